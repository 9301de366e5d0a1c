import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class TennisCanvas extends FullCanvas implements Runnable {
    public Image bk;
    public int score = 0;
    public boolean musicOn = true;
    public int[] speeds = {100, 75, 66, 55, 50, 43, 23, 14};
    // 当前按键
    private static int keyPressed;
    private static Graphics graphics;
    private Font font = Font.getDefaultFont();
    // 文字页码与总页数
    private static int pageIndex = 1;
    private static int maxPages;
    // logo 图片
    private Image[] tips = new Image[4];
    public SoundManager sound = new SoundManager((byte) 0);
    //屏幕的宽
    public int screenW = 176;
    //屏幕的高
    public int screenH = 208;
    public static boolean soundEnabled;
    public static int[][] bgTable = new int[9][4];
    public static int gameMode = 1;
    public Image[] frameImages = new Image[9];
    public static Image bgImage;
    public static Image menuImage;
    public static Image spriteImage;
    public static Image ballImage;
    public static Image effectImage;
    public short[][] mainFrames;
    public static int bestScore;
    public static int stageIndex;
    public static int roundsLeft;
    public int matchRound = 0;
    public int setNumber = 1;
    public static int stage = 1;
    public static long lastTick;
    public static int tickCount;
    public boolean paused = false;
    public static int offsetX;
    public static int offsetY;
    public static long animationTime;
    public static int animationFrame;
    public static int[][] positions = new int[3][2];
    public static int[] startPosition = {sizes[1] * 6 / 10, sizes[0] * 9 / 10};
    public static int targetIndex;
    public static boolean started = false;
    public static boolean hit;
    public static int targetX;
    public static int targetY;
    public static int[][] playerPositions = new int[2][2];
    public static int[][] playerSpeeds = new int[2][2];
    public static boolean serving;
    public static int serveCount = 2;
    public static int turn;
    public static boolean newGame;
    public static int roundTotal = 8;
    public static int chapterIndex = 1;
    public static int[][] shipMatrix = new int[8][4];
    public static int speed = 1;
    public static boolean demoMode;
    // 当前界面状态
    public static int gameState;
    public Image logoTexts;
    // logo 播放步骤与计时
    public static int logoStep;
    public static int logoTimer;
    // 主菜单选项
    public static int menuIndex;
    public static int menuCount;
    // 帮助菜单选项
    public static int helpIndex;
    public static int helpCount;
    public Image optionImage;
    public Image scoreBoardImage;
    public static final char[][] sectionTags;
    public static final char[] escapeChars;
    // 文字排版数据
    private char[] text;
    private int textLength;
    private int pageCount;
    private int lineCount;
    private int textHeight;
    private int boxWidth;
    private int boxHeight;
    private int[] lineStarts;
    private int[] lineEnds;
    private int[] pageStarts;
    private int[] paragraphStarts;
    private int lineHeight;
    private int alignMode;
    private int scrollOffset;
    private int wrapMode;

    /**
     * Writes all settings as one record: 8x4 ints of shipMatrix, the first 8 rows of bgTable, then
     * speed, bestScore, chapterIndex and stageIndex; with 4-int rows that is 68 ints, 272 bytes.
     * Any reader must use this order.
     */
    private static void saveSettings() {
        try {
            RecordStore recordStore;
            int numRecords = (recordStore = RecordStore.openRecordStore("Tennis", true)).getNumRecords();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < shipMatrix[i].length; j++) {
                    dataOutputStream.writeInt(shipMatrix[i][j]);
                }
            }
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < bgTable[i].length; j++) {
                    dataOutputStream.writeInt(bgTable[i][j]);
                }
            }
            dataOutputStream.writeInt(speed);
            dataOutputStream.writeInt(bestScore);
            dataOutputStream.writeInt(chapterIndex);
            dataOutputStream.writeInt(stageIndex);
            byte[] data = byteArrayOutputStream.toByteArray();
            // A new store gets its first record; after that record 1 is overwritten each time.
            if (numRecords <= 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            byteArrayOutputStream.close();
            dataOutputStream.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("asdf");
            e.printStackTrace();
        }
    }

    // 按当前状态绘制并处理按键
    private void tick() {
        System.out.println(new StringBuffer("score = ").append(score).toString());
        switch (gameState) {
            case 0:
                if (logoStep == 3) {
                    graphics.setClip(0, 0, screenW, screenH);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenW, screenH);
                    drawImageAt(tips[0], screenW / 2 - tips[0].getWidth() / 2, screenH / 2 - tips[0].getHeight() / 2, 0);
                }
                if (logoStep == 1) {
                    graphics.setClip(0, 0, screenW, screenH);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenW, screenH);
                    drawImageAt(tips[1], screenW / 2 - tips[1].getWidth() / 2, screenH / 2 - tips[1].getHeight() / 2 + 6, 0);
                    drawImageAt(tips[3], 0, 0, 0);
                }
                if (logoStep == 2) {
                    graphics.setClip(0, 0, screenW, screenH);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenW, screenH);
                    drawImageAt(tips[2], screenW / 2 - tips[2].getWidth() / 2, screenH / 2 - tips[2].getHeight() / 2, 0);
                }
                // Step 4 is a single pass that turns into step 5, where any key opens the main
                // menu and frees the logo images.
                if (logoStep == 4) {
                    logoStep = 5;
                    gameState = 0;
                } else if (logoStep == 5) {
                    drawPressAnyKey();
                    if (keyPressed != 0) {
                        soundEnabled = true;
                        gameState = 7;
                        releaseLogos();
                    }
                }
                countdownTick();
                return;
            case 1:
                updatePlay();
                return;
            case 2:
                updateResult();
                return;
            case 3:
                drawHelpMenu();
                levelSelect();
                return;
            case 4:
                clearScreenBack(false);
                moveCursor();
                drawTextPage(graphics, pageIndex, 6, 6);
                // Bit 0x2000 leaves the text page; the text buffers are freed before the state
                // changes.
                if ((keyPressed & 0x2000) != 0) {
                    clearText();
                    gameState = 7;
                    return;
                }
                break;
            case 5:
                releaseResources();
                exitGame();
                return;
            case 6:
                clearScreenBack(false);
                moveCursor();
                drawTextPage(graphics, pageIndex, 6, 6);
                if ((keyPressed & 0x2000) != 0) {
                    clearText();
                    gameState = 3;
                    return;
                }
                break;
            case 7:
                prepareMainMenu();
                drawMainMenu();
                handleMenuSelect();
                // Runs every frame in the menu so the sound setting always matches soundEnabled.
                setPlaySet(soundEnabled);
                return;
            case 8:
                drawOptions();
                handleOptions();
                break;
            default:
                break;
        }
    }

    // 声音设置界面
    private void drawOptions() {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(8, 24, 22);
        graphics.fillRect(0, 0, 176, 208);
        // The clip shows only one part of optionImage; the drawing offset shifts the image so the
        // wanted part lies inside the clip.
        graphics.setClip(this.screenW / 2 - 24, 40, 30, 13);
        graphics.drawImage(this.optionImage, this.screenW / 2 - 24 - 27, 40, 20);
        graphics.setClip(this.screenW / 2 + 14, 40, 17, 13);
        // The same sheet gives the on or off label depending on soundEnabled, shifted by 57 or 76
        // pixels.
        if (soundEnabled) {
            graphics.drawImage(this.optionImage, this.screenW / 2 + 14 - 57, 40, 20);
        } else {
            graphics.drawImage(this.optionImage, this.screenW / 2 + 14 - 76, 40, 20);
        }
        graphics.setColor(16777215);
        graphics.drawString("\u786e\u5b9a", 5, screenH - 20, 20);
        graphics.drawString("\u8fd4\u56de", this.screenW - 55, screenH - 20, 20);
    }

    private void handleOptions() {
        switch (keyPressed) {
            // 4096 toggles sound and applies it at once; 8192 returns to the main menu.
            case 4096:
                soundEnabled = !soundEnabled;
                setPlaySet(soundEnabled);
                return;
            case 8192:
                gameState = 7;
                break;
            default:
                break;
        }
    }

    // logo 计时，每 25 帧切换下一张
    private static void countdownTick() {
        // Each logo stays for 25 ticks; once logoStep reaches 4 the timer stops and tick moves on
        // to the key prompt.
        if (logoStep <= 3) {
            logoTimer--;
            if (logoTimer == 0) {
                logoStep++;
                logoTimer = 25;
            }
        }
    }

    private void loadLogos() {
        for (int i = 0; i < 4; i++) {
            tips[i] = loadImage(new StringBuffer("/logo_").append(i + 1).append(".png").toString());
        }
        logoTexts = loadImage("/logo60.png");
    }

    private void releaseLogos() {
        for (int i = 0; i < 4; i++) {
            tips[i] = null;
        }
        System.gc();
    }

    //显示按任意键继续
    private void drawPressAnyKey() {
        drawImageAt(logoTexts, 0, 0, 0);
        String str = "\u6309\u4efb\u610f\u952e\u7ee7\u7eed";
        graphics.setClip(0, 0, screenW, screenH);
        graphics.setColor(16777215);
        graphics.drawString(str, screenW / 2 - font.stringWidth(str) / 2, screenH - font.getHeight() - 16, 0);
    }

    // 主菜单：当前选项与左右箭头
    private void drawMainMenu() {
        drawImageAt(logoTexts, 0, 0, 0);
        int x = this.screenW / 2 - 15;
        int y = screenH - font.getHeight() - 16 + 4;
        // menuIndex is 1-based, so case 0 is the first menu entry.
        switch (menuIndex - 1) {
            case 0:
                drawFrame(menuImage, mainFrames[0], x - 20, y, 17);
                // The second piece of the entry is placed 2 pixels after the first piece's width,
                // taken from mainFrames[0][2].
                drawFrame(menuImage, mainFrames[1], x - 20 + 2 + mainFrames[0][2], y, 0);
                break;
            case 1:
                graphics.setClip(x, y, 26, 13);
                graphics.drawImage(optionImage, x, y, 20);
                break;
            case 2:
                drawFrame(menuImage, mainFrames[3], x, y, 20);
                break;
            case 3:
                drawFrame(menuImage, mainFrames[8], x, y, 0);
                drawFrame(menuImage, mainFrames[9], x + 2 + mainFrames[8][2], y, 0);
                break;
            case 4:
                graphics.setClip(x - 3, y, 38, 13);
                graphics.drawImage(scoreBoardImage, x - 3, y, 20);
                break;
            case 5:
                drawFrame(menuImage, mainFrames[5], x, y, 0);
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(255, 255, 255);
        // The two triangles are the left and right arrows around the current entry.
        graphics.fillTriangle(this.screenW / 2 - 40, y + 2, this.screenW / 2 - 40, y + 10, this.screenW / 2 - 50, y + 6);
        graphics.fillTriangle(this.screenW / 2 + 35, y + 2, this.screenW / 2 + 35, y + 10, this.screenW / 2 + 45, y + 6);
    }

    private void handleMenuSelect() {
        switch (keyPressed) {
            case 16:
                // 16 and 64 step through entries 1..menuCount and wrap around at either end.
                menuIndex = menuIndex - 1 <= 0 ? menuCount : menuIndex - 1;
                return;
            case 32:
            case 4096:
                switch (menuIndex) {
                    // Starting a game resets stage, round, speed, turn and score so nothing
                    // carries over from the last match.
                    case 1:
                        gameState = 1;
                        newGame = true;
                        demoMode = false;
                        stageIndex = 1;
                        matchRound = 0;
                        setNumber = 1;
                        roundTotal = 8;
                        roundsLeft = roundTotal;
                        speed = 1;
                        stage = 1;
                        turn = 1;
                        score = 0;
                        return;
                    case 2:
                        gameState = 8;
                        return;
                    case 3:
                        gameState = 3;
                        return;
                    case 4:
                        loadText("/word.txt", 1, font, 3, 164, 181);
                        maxPages = pageCount;
                        pageIndex = 1;
                        gameState = 4;
                        return;
                    case 5:
                        {
                            HighScoreCanvas highScores;
                            (highScores = new HighScoreCanvas(Display.getDisplay(GTSMIDlet.midlet), this)).startQuery(130);
                            return;
                        }
                    case 6:
                        gameState = 5;
                        return;
                    default:
                        return;
                }
            case 64:
                menuIndex = menuIndex + 1 > menuCount ? 1 : menuIndex + 1;
                return;
            default:
                break;
        }
    }

    private void drawHelpMenu() {
        String[] items = {"\u6e38\u620f\u7b80\u4ecb", "\u64cd\u4f5c\u8bf4\u660e", "\u73a9\u6cd5\u6307\u5357",
                "\u5236\u4f5c"};
        graphics.setClip(0, 0, 176, 208);
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(8, 24, 22);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(16777215);
        graphics.setFont(font);
        // All help entries start at the x that centres the first item, so they line up on the
        // left.
        int x = this.screenW / 2 - font.stringWidth(items[0]) / 2;
        int y = 55;
        for (int i = 0; i < items.length; i++) {
            graphics.drawString(items[i], x, y, 20);
            y += 25;
        }
    }

    // 帮助菜单按键，选中后读入对应段落
    private void levelSelect() {
        graphics.setColor(16711680);
        switch (keyPressed) {
            case 4:
                // Keys 4 and 256 step through help entries 1..helpCount with wrap-around.
                helpIndex = helpIndex - 1 <= 0 ? helpCount : helpIndex - 1;
                break;
            case 32:
            case 4096:
                switch (helpIndex) {
                    case 1:
                        loadText("/word.txt", 6, font, 3, 164, 181);
                        maxPages = pageCount;
                        pageIndex = 1;
                        break;
                    case 2:
                        loadText("/word.txt", 8, font, 3, 164, 181);
                        maxPages = pageCount;
                        pageIndex = 1;
                        break;
                    case 3:
                        loadText("/word.txt", 7, font, 3, 164, 181);
                        maxPages = pageCount;
                        pageIndex = 1;
                        break;
                    case 4:
                        loadText("/word.txt", 2, font, 3, 164, 181);
                        maxPages = pageCount;
                        pageIndex = 1;
                        break;
                    default:
                        break;
                }
                // The text view opens for any selection, with the section picked by helpIndex.
                gameState = 6;
                break;
            case 256:
                helpIndex = helpIndex + 1 > helpCount ? 1 : helpIndex + 1;
                break;
            case 8192:
                gameState = 7;
                break;
            default:
                break;
        }
        // Dot y follows the item rows drawn from y = 55 every 25 pixels, shifted 2 pixels down.
        int y = 57 + (helpIndex - 1) * 25;
        graphics.fillArc(30, y, 6, 6, 0, 360);
    }

    private static void moveCursor() {
        // Bit 4 turns back and bit 0x100 turns forward one page; pageIndex stays within
        // 1..maxPages.
        if ((keyPressed & 4) != 0) {
            pageIndex = --pageIndex < 1 ? 1 : pageIndex;
            return;
        }
        if ((keyPressed & 0x100) != 0) {
            pageIndex = ++pageIndex > maxPages ? maxPages : pageIndex;
        }
    }

    private void clearScreenBack(boolean z) {
        graphics.setClip(0, 0, 176, 208);
        if (!z) {
            graphics.setClip(0, 0, 176, 208);
        }
        graphics.setColor(8, 24, 22);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(16777215);
        graphics.setFont(font);
    }

    //加载主界面画面
    private void loadAssets2() {
        loadImage("/bk.png");
        menuImage = loadImage("/mainMenu.png");
        optionImage = loadImage("/option.png");
        scoreBoardImage = loadImage("/jifenbang.png");
        mainFrames = loadSidData(0);
        // Sets the text line height from the default font before any text is laid out.
        setLineSpacing(font.getHeight());
    }

    private static void collectGarbage() {
        System.gc();
    }

    /**
     * Drops image references and stops sound before collecting garbage, so the memory can be
     * reclaimed before exit.
     */
    private void releaseResources() {
        logoTexts = null;
        sound.stop();
        for (int i = 0; i < roundTotal; i++) {
            frameImages[i] = null;
        }
        menuImage = null;
        ballImage = null;
        spriteImage = null;
        effectImage = null;
        bgImage = null;
        System.gc();
    }

    private void setLineSpacing(int height) {
        setTextLayout(height, 0);
    }

    // wrapMode 为 0 时按字换行，否则按空格分词换行
    private void setTextLayout(int height, int wrapMode) {
        // lineHeight is the font height plus a 3-pixel gap between lines.
        lineHeight = height + 3;
        this.wrapMode = wrapMode;
    }

    private void clearText() {
        textLength = 0;
        text = null;
        lineStarts = null;
        pageStarts = null;
        // -1 makes the next scrolling draw restart from the bottom.
        scrollOffset = -1;
    }

    // 绘制一页文字：3 居中，4 向上滚动，其余左对齐
    private void drawTextPage(Graphics graphics, int page, int x, int y) {
        // page is 1-based; line and lastLine are 1-based indexes into lineStarts and lineEnds,
        // with lastLine inclusive.
        int lineY = y;
        char[] text = this.text;
        int line = pageStarts[page - 1];
        // The last page runs to the final line; earlier pages stop just before the next page's
        // first line.
        int lastLine = page < pageCount ? pageStarts[page] - 1 : this.lineCount;
        Font font = graphics.getFont();
        switch (alignMode) {
            case 3:
                // do-while draws at least one line even if the page is empty.
                do {
                    int start = lineStarts[line - 1];
                    int length = lineEnds[line - 1] - start;
                    // Empty lines, such as those made only of an escape, take up height but draw
                    // nothing.
                    if (length != 0) {
                        graphics.drawChars(text, start, length, x + (boxWidth - font.charsWidth(text, start, length)) / 2, lineY, 20);
                    }
                    lineY += lineHeight;
                } while (line++ < lastLine);
                return;
            case 4:
                {
                    // Mode 4 ignores the page and scrolls the whole text upward by one pixel per
                    // call.
                    int scrollLine = pageStarts[0];
                    int totalLines = this.lineCount;
                    int bottom = y + boxHeight;
                    // clearText leaves scrollOffset at -1, so the first draw after loading starts
                    // at lineHeight; after the text has scrolled past the top by textHeight +
                    // boxHeight, it restarts.
                    if (scrollOffset >= 0 && scrollOffset <= textHeight + boxHeight) {
                        scrollOffset = scrollOffset + 1;
                    } else {
                        scrollOffset = lineHeight;
                    }
                    int scrollY = bottom - scrollOffset;
                    graphics.setClip(x, y, boxWidth, boxHeight);
                    do {
                        int start = lineStarts[scrollLine - 1];
                        int length = lineEnds[scrollLine - 1] - start;
                        // Only lines at least partly inside the box are drawn; the clip set above
                        // cuts the rest.
                        if (length != 0 && scrollY > y - lineHeight && scrollY < bottom) {
                            graphics.drawChars(text, start, length, x + (boxWidth - font.charsWidth(text, start, length)) / 2, scrollY, 20);
                        }
                        scrollY += lineHeight;
                    } while (scrollLine++ < totalLines);
                    return;
                }
            default:
                do {
                    int start = lineStarts[line - 1];
                    int length = lineEnds[line - 1] - start;
                    if (length != 0) {
                        graphics.drawChars(text, start, length, x, lineY, 20);
                    }
                    lineY += lineHeight;
                } while (line++ < lastLine);
                return;
        }
    }

    // 按文本框大小把文字分行、分页
    private void layoutText(Font font, int alignMode, int boxWidth, int boxHeight) {
        if (this.text == null) {
            throw new NullPointerException();
        }
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        char[] text = this.text;
        this.alignMode = alignMode;
        // Fixed scratch sizes: at most 100 lines, 30 pages and 100 paragraphs per text; layout
        // copies out only the used part below.
        int[] starts = new int[100];
        int[] ends = new int[100];
        int[] pages = new int[30];
        int[] paragraphs = new int[100];
        int lines = 0;
        int pageTotal = 0;
        int pos = 0;
        int paragraphTotal = 0;
        int lineWidth = 0;
        int pageY = boxHeight;
        int length = this.textLength;
        int escaped = 0;
        int newParagraph = 1;
        // wrapMode 0 fills each line char by char until the box width is reached; any other mode
        // breaks only at spaces.
        if (wrapMode == 0) {
            while (pos < length) {
                starts[lines++] = pos;
                // pageY at or past boxHeight starts a new page; pages records the 1-based number
                // of the page's first line.
                if (pageY >= boxHeight) {
                    pages[pageTotal++] = lines;
                    // The first line of a page counts only the font height, since lineHeight adds
                    // 3 pixels of gap.
                    pageY = lineHeight - 3;
                    if (newParagraph != 0) {
                        paragraphs[paragraphTotal++] = pageTotal;
                        newParagraph = 0;
                    }
                }
                int width = font.charWidth(text[pos]);
                while (width < boxWidth && pos < length) {
                    // A backslash followed by escapeChars[0] ends the line; followed by
                    // escapeChars[1] it also forces a new page and a new paragraph.
                    if (text[pos++] == '\\') {
                        char next;
                        if ((next = text[pos]) == escapeChars[0]) {
                            pos++;
                            escaped = 1;
                            break;
                        }
                        if (next == escapeChars[1]) {
                            pos++;
                            escaped = 1;
                            pageY = boxHeight;
                            newParagraph = 1;
                            break;
                        }
                    }
                    // Near the end the index is clamped to length - 1 so the width lookup stays in
                    // range.
                    width += font.charWidth(text[pos < length ? pos : length - 1]);
                }
                // When an escape ended the line, its two characters are left out of the line's
                // end.
                ends[lines - 1] = escaped != 0 ? pos - 2 : pos;
                escaped = 0;
                pageY += lineHeight;
            }
        } else {
            int lineStart = 0;
            int lineEnd = 0;
            int wordWidth = 0;
            while (pos < length) {
                starts[lines++] = lineStart;
                if (pageY >= boxHeight) {
                    pages[pageTotal++] = lines;
                    pageY = lineHeight - 3;
                    if (newParagraph != 0) {
                        paragraphs[paragraphTotal++] = pageTotal;
                        newParagraph = 0;
                    }
                }
                while (pos < length) {
                    char ch;
                    if ((ch = text[pos++]) == '\\') {
                        char next;
                        if ((next = text[pos]) == escapeChars[0]) {
                            pos++;
                            escaped = 1;
                            lineStart = pos;
                            lineEnd = pos - 2;
                            lineWidth = wordWidth;
                            wordWidth = 0;
                            break;
                        }
                        if (next == escapeChars[1]) {
                            pos++;
                            pageY = boxHeight;
                            escaped = 1;
                            newParagraph = 1;
                            lineStart = pos;
                            lineEnd = pos - 2;
                            lineWidth = wordWidth;
                            wordWidth = 0;
                            break;
                        }
                    } else if (ch == ' ' || pos >= length) {
                        if (lineWidth + wordWidth > boxWidth) {
                            lineWidth = wordWidth;
                            wordWidth = 0;
                            pos--;
                            break;
                        }
                        lineWidth += wordWidth;
                        wordWidth = 0;
                        lineStart = pos;
                        lineEnd = pos - 1;
                    }
                    wordWidth += font.charWidth(text[pos < length ? pos : length - 1]);
                }
                // The last line runs to the end of the text unless an escape already set its end.
                if (pos >= length && escaped == 0) {
                    lineEnd = length;
                }
                escaped = 0;
                ends[lines - 1] = lineEnd;
                pageY += lineHeight;
            }
        }
        lineStarts = new int[lines];
        System.arraycopy(starts, 0, lineStarts, 0, lines);
        lineEnds = new int[lines];
        System.arraycopy(ends, 0, lineEnds, 0, lines);
        pageStarts = new int[pageTotal];
        System.arraycopy(pages, 0, pageStarts, 0, pageTotal);
        paragraphStarts = new int[paragraphTotal];
        System.arraycopy(paragraphs, 0, paragraphStarts, 0, paragraphTotal);
        lineCount = lines;
        pageCount = pageTotal;
        // Total scroll height; for example lineHeight 15 with 20 lines gives 15 * 20 + 10 = 310
        // pixels.
        textHeight = lineHeight * lines + 10;
    }

    private void loadText(String fileName, int section, Font font, int alignMode, int boxWidth, int boxHeight) {
        readText(fileName, section, null);
        layoutText(font, alignMode, boxWidth, boxHeight);
    }

    private void loadText(String fileName, int section, String extra, Font font, int alignMode, int boxWidth, int boxHeight) {
        readText(fileName, section, extra);
        layoutText(font, alignMode, boxWidth, boxHeight);
    }

    // 从 UTF-16LE 文本中读出两个同名结束标签之间的内容，第 5 段的标签后接 extra
    private void readText(String fileName, int section, String extra) {
        try {
            DataInputStream stream = new DataInputStream("a".getClass().getResourceAsStream(fileName));
            int tagLength = sectionTags[section].length;
            char[] tag;
            // Section 5 is looked up by its base tag followed by the extra string, so the same tag
            // can select several sub-sections.
            if (section == 5) {
                int baseLength = tagLength;
                tag = new char[tagLength += extra.length()];
                System.arraycopy(sectionTags[section], 0, tag, 0, baseLength);
                char[] extraChars = extra.toCharArray();
                System.arraycopy(extraChars, 0, tag, baseLength, extraChars.length);
            } else {
                tag = new char[tagLength];
                System.arraycopy(sectionTags[section], 0, tag, 0, tagLength);
            }
            char[] closeTag = new char[10];
            char[] buffer = new char[1024];
            int tagPos = 0;
            int count = 0;
            int inSection = 0;
            int sectionDone = 0;
            int hasContent = 0;
            // 跳过文件开头的字节序标记
            readChar(stream);
            try {
                while (true) {
                    char ch;
                    // Line breaks are never copied, so the layout only sees the backslash escapes
                    // as line and page breaks.
                    if ((ch = readChar(stream)) != '\n' && ch != '\r') {
                        if (ch == '<') {
                            // Only closing tags "</...>" are matched; the first match opens the
                            // section and the second one closes it, so each section is framed by
                            // two identical closing tags.
                            if ((ch = readChar(stream)) == '/') {
                                do {
                                    // closeTag holds 10 chars including the '>', so a closing tag
                                    // longer than 9 characters overruns it.
                                    closeTag[tagPos++] = readChar(stream);
                                } while (closeTag[tagPos - 1] != '>');
                                // Drop the '>' before comparing; only tags of exactly the wanted
                                // length are checked char by char.
                                if (--tagPos == tagLength) {
                                    for (int k = 0; k < tagPos; k++) {
                                        if (closeTag[k] != tag[k]) {
                                            // Setting tagPos to 0 marks a mismatch, so the test
                                            // below skips the open/close toggle.
                                            tagPos = 0;
                                            break;
                                        }
                                    }
                                    if (tagPos != 0) {
                                        if (inSection != 0) {
                                            sectionDone = 1;
                                        } else {
                                            inSection = 1;
                                        }
                                    }
                                }
                                tagPos = 0;
                            }
                        } else if (inSection != 0) {
                            hasContent = 1;
                        }
                        // Characters are stored only once a non-'<' character has been seen inside
                        // the section, and storing stops at the closing tag without adding it.
                        if (inSection != 0 && hasContent != 0) {
                            if (sectionDone != 0) {
                                break;
                            }
                            // buffer holds at most 1024 chars, so a section longer than that
                            // cannot be read.
                            buffer[count++] = ch;
                        }
                    }
                }
            } catch (EOFException e) {}
            stream.close();
            text = null;
            textLength = count;
            // Trim the text to its real length so layout and drawing can use text.length-sized
            // data.
            text = new char[textLength];
            System.arraycopy(buffer, 0, text, 0, textLength);
            System.gc();
        } catch (IOException e) {
            // Any read failure, including a missing resource, is reported to the caller as
            // IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }

    // 读一个小端序的双字节字符
    private static char readChar(DataInputStream stream) throws IOException {
        int low = stream.read();
        int high = stream.read();
        // read() returns -1 at end of stream, so a negative OR means either byte was missing; a
        // dangling odd byte is treated as end of file, not as a half character.
        if ((low | high) < 0) {
            throw new EOFException();
        }
        // Assemble a little-endian UTF-16 unit from two bytes; for example bytes 0x41, 0x00 give
        // (0x00 << 8) + 0x41 = 'A'.
        return (char) ((high << 8) + (low << 0));
    }
}
