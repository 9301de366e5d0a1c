import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class TennisCanvas extends FullCanvas implements Runnable {
    public int[][] AB_INIT_POS = {{98, 76, 75}, {82, 89, 99}, {95, 89, 71}, {71, 97, 81}, {87, 69, 48}, {87, 79, 94},
            {82, 34, 30}, {91, 72, 78}};
    public Image selectImage;
    public int score = 0;
    public boolean running2 = true;
    public int[] levelSpeeds_m = {100, 75, 66, 55, 50, 43, 23, 14};
    private boolean running = true;
    private boolean repaintPending;
    private boolean painting = false;
    private static int keyState;
    private static int keyLatch;
    private static int actionMask;
    private static int keyState2;
    private static int keyDelay;
    private static int screenState = 0;
    private static Graphics graphics;
    private Font font = Font.getDefaultFont();
    private static int cursorIndex = 1;
    private static int cursorMax;
    private Image[] effectImages = new Image[4];
    public ResourcePack state = new ResourcePack((byte) 0);
    public int originX;
    public int originY;
    public int screenWidth = 176;
    public int screenHeight = 208;
    public Player music;
    public Sprite actionDataA;
    public Sprite actionDataB;
    public static boolean musicOn;
    public static int[] sizes = {80, 42, 55, 43, 16, 145, 70};
    public static int[][] lastPressTimes = new int[4][3];
    public static int frame;
    public static int[][] hitBoxes = new int[9][4];
    public static int[][] counters = new int[2][10];
    public static int baseCol = 9;
    public static int baseRow = 7;
    public static int baseY2 = 3;
    public static int baseDepth = 1;
    public static int fixedOne = 262144;
    public static int fixedLimit = 786432;
    public static int smallBaseCol = 10;
    public static int resetDelay = 23;
    public static int menuDelay = 20;
    public Image[] spriteImages = new Image[9];
    public static Image backgroundImage;
    public static Image boardImage;
    public static Image arrowImage;
    public static Image ballImage;
    public static Image atlas;
    public static Image ballImage2;
    public static Image digitImage;
    public short[][] mainFrames;
    public short[][] animFrames;
    public short[][] frameDataA;
    public short[][] cardFrames;
    public short[][] digitRects;
    public short[][] frameDataB;
    public short[][] stageDataE;
    public static int variant;
    public static int roundIndex;
    public static int stageIndex;
    public int tickCount = 0;
    public int pageNumber = 1;
    public static boolean paused = false;
    public static int difficulty = 1;
    public static int stepLimit = 7;
    public static int[] results = new int[3];
    public static int cellWidth = 24;
    public static int cellHeight = 24;
    public static int gap = 30;
    public static int gapY = 30;
    public static long ballX;
    public static long ballY;
    public static final Random random = new Random(System.currentTimeMillis());
    public static long curvature;
    public static long deltaX;
    public static long accumX;
    public static long accumY;
    public static long baseAltitude;
    public static long baseY;
    public static long intercept;
    public static long bestTime;
    public static long lapTime;
    public static long gameTime;
    public static int pendingPower;
    public static int delay = 10;
    public static int decay = 1;
    public static int landingLimit = 48;
    public int counter;
    public static int comboCount;
    public static int bonus;
    public static int[][] cardData = new int[2][3];
    public static boolean ballInPlay;
    public static boolean gameOver;
    public static boolean hitFlag;
    public static boolean bonusFlag;
    public static boolean pointOver;
    public static int side;
    public static int turn;
    public static int courtIndex;
    public static int[][] courtCorners = {{sizes[1] / 2, sizes[0]}, {-sizes[1] / 2, sizes[0]},
            {-sizes[1] / 2, -sizes[0]}, {sizes[1] / 2, -sizes[0]}};
    public static int[][] arrowOffsets = {{-sizes[1] / 2, -sizes[3]}, {sizes[1] / 2, -sizes[3]}};
    public static int[][] ranges = {{sizes[0] / 10, sizes[0] * 3 / 10},
            {sizes[0] * 3 / 10, sizes[0] * 8 / 10}, {sizes[0] * 7 / 10, sizes[0]}};
    public static int borderSize = sizes[0] * 2 / 10;
    public static int[] outcomes = new int[2];
    public static int[] actionCode = new int[2];
    public static boolean dirtyFlag;
    public static boolean ballInPlay2;
    public static int countdown = 10;
    public static boolean dragging;
    public static int dragStart;
    public boolean autoPlay = false;
    public static int cursorX;
    public static int cursorY;
    public static long elapsedTime;
    public static int aimOffset;
    public static int[][] ballPos = new int[3][2];
    public static int[] aimRange = {sizes[1] * 6 / 10, sizes[0] * 9 / 10};
    public static int aiState;
    public static boolean hintShown = false;
    public static boolean debugMode;
    public static int ballX2;
    public static int ballY2;
    public static int[][] lastPos = new int[2][2];
    public static int[][] actionFlags = new int[2][2];
    public static boolean gameOver2;
    public static int playerCount = 2;
    public static int currentScreen;
    public static boolean aiEnabled;
    public static int matchIndex = 8;
    public static int currentStage = 1;
    public static int[][] bracket = new int[8][4];
    public static int gameSpeed = 1;
    public static boolean firstVisit = true;
    public static int choiceA = -1;
    public static int choiceB = -1;
    public static int choiceC = -1;
    public static int menuIndex = 1;
    public static int medalLevel = 2;
    public static int chosen;
    public static boolean isSpecial;
    public static int pageIndex;
    public static int[] highScores = new int[10];
    public static int coinCount;
    public static int curB;
    public static int nextState;
    public static boolean continueAllowed;
    public static int[][] levelConfigs;
    public static boolean configReady;
    public static int[][] levelSpeeds;
    public static int imageCount;
    public static int pendingRowValue;
    public static int menuCount;
    public static int level;
    public static int[][] levelTimes;
    public static int menuCursor;
    public static int difficultyLevel;
    public static int loadStatus;
    public static int maxPlayers;
    public String[] leagueNames = {"\u4e19\u7ea7\u8054\u8d5b", "\u4e59\u7ea7\u8054\u8d5b", "\u7532\u7ea7\u8054\u8d5b",
            "\u8d85\u7ea7\u8054\u8d5b", "\u5927\u5e08\u8054\u8d5b"};
    public static int returnState;
    public static boolean showWindCountdown;
    public static int roundNumber;
    public static boolean hasRecord;
    public static int nextPhase;
    public Image logo60Image;
    public static int menuStage;
    public static int countdownTicks;
    public static int menuCursor2;
    public static int menuCount2;
    public static int levelCursor;
    public static int levelCount;
    public Image arrowImage2;
    public Image frameImage;
    public static boolean gameOver3;
    public static final char[][] glyphMap;
    public static final char[] codeChars;
    private char[] text;
    private int textLength;
    private int lineAdvance;
    private int lineCount;
    private int textHeight;
    private int textRow;
    private int textCol;
    private int[] lineStarts;
    private int[] colOffsets;
    private int[] pageStarts;
    private int[] heightTable;
    private int lineSpacing;
    private int alignMode;
    private int cursorRow;
    private int cursorCol;

    static {
        int[][] configs = new int[5][];
        int[] config1 = new int[5];
        config1[0] = 8;
        config1[1] = 10;
        config1[3] = 3;
        config1[4] = 1;
        configs[0] = config1;
        int[] config2 = new int[5];
        config2[0] = 8;
        config2[1] = 20;
        config2[3] = 4;
        config2[4] = 1;
        configs[1] = config2;
        configs[2] = new int[]{8, 30, 10, 5, 2};
        configs[3] = new int[]{8, 50, 10, 6, 2};
        configs[4] = new int[]{8, 100, 20, 7, 3};
        levelConfigs = configs;
        levelSpeeds = new int[2][11];
        imageCount = 8;
        pendingRowValue = 1;
        levelTimes = new int[2][11];
        menuCursor = 1;
        difficultyLevel = 2;
        loadStatus = 1;
        maxPlayers = 3;
        showWindCountdown = false;
        hasRecord = false;
        menuStage = 2;
        countdownTicks = 25;
        menuCursor2 = 1;
        menuCount2 = 6;
        levelCursor = 1;
        levelCount = 4;
        gameOver3 = false;
        glyphMap = new char[][]{{'H'}, {'A'}, {'S'}, {'P'}, {'E'}, {'D'}, {'I'}, {'G'}, {'C'}};
        codeChars = new char[]{'n', 'p'};
    }

    public final void paint(final Graphics g) {
        // Reentrancy guard: a paint arriving while one is still running is dropped rather than
        // queued. stopGame sets this flag permanently, so after stopping no frame is ever drawn
        // again.
        if (this.painting) {
            return;
        }
        this.painting = true;
        // keys newly pressed since the previous frame
        keyState2 = (~actionMask & keyState);
        actionMask = keyState;
        graphics = g;
        graphics.setFont(this.font);
        if (!gameOver3) {
            SpriteLoader.updateSprites();
        }
        switch (screenState) {
            // The first frame loads logos and assets, then switches to the tick state, so loading
            // happens once, on the paint thread, before any game logic runs.
            case 0: {
                loadLogos();
                screenState = 1;
                loadAssets();
                break;
            }

            case 1: {
                tick();
                break;
            }
        }

        // A key released before any frame saw it pressed is only latched, not cleared, so the
        // press survives one full frame and then keyState is wiped here. A quick tap is therefore
        // never lost between frames.
        if ((keyLatch) != 0) {
            keyState = 0;
        }
        // The latch lasts exactly one frame whether or not it caused a clear.
        keyLatch = 0;
        // The static Graphics is valid only inside paint; nulling it makes any draw helper called
        // outside a frame fail instead of drawing on a stale context.
        graphics = null;
        this.painting = false;
    }

    /**
     * Game loop: one repaint-and-service per pass, then busy-yield until 80 ms have passed since
     * the pass began, giving at most 12.5 frames per second. A pass longer than 80 ms is not
     * compensated, so slow frames simply lower the rate.
     */
    public final void run() {
        Thread.yield();
        while (this.running) {
            final long currentTimeMillis = System.currentTimeMillis();
            // keyDelay counts down in loop passes, about 80 ms each; while it is positive, presses
            // and repeats are ignored.
            if (TennisCanvas.keyDelay > 0) {
                --TennisCanvas.keyDelay;
            }
            this.repaintAndService();
            while (System.currentTimeMillis() - currentTimeMillis < 80L) {
                Thread.yield();
            }
            System.currentTimeMillis();
        }
        // Reached only after stopGame clears running; the MIDlet is destroyed from this worker
        // thread.
        GTSMIDlet.midlet.destroyApp(true);
    }

    public final void refreshDisplay() {
        // A pending request makes the canvas current again before repainting, so the display
        // switch and the repaint happen on the same call.
        if (this.repaintPending) {
            this.repaintPending = false;
            Display.getDisplay(GTSMIDlet.midlet).setCurrent(this);
        }
        ((Canvas) this).repaint();
    }

    public static void clearDisplay() {
        Display.getDisplay(GTSMIDlet.midlet).setCurrent(null);
    }

    public final void requestDisplay() {
        this.repaintPending = true;
    }

    /**
     * On losing the screen: held keys are cleared so none stay stuck on return, music is muted,
     * sprite updates stop through gameOver3, and the game is paused.
     */
    public final void hideNotify() {
        actionMask = 0;
        keyState = 0;
        keyState2 = 0;
        this.setMusicVolume(false);
        gameOver3 = true;
        TennisCanvas.paused = true;
        TennisCanvas.cursorY = 2;
    }

    /**
     * Volume is restored only if the music setting is on. Sprite updates resume only when the
     * current or next screen is 8; on other screens they stay frozen until code elsewhere clears
     * gameOver3.
     */
    public final void showNotify() {
        this.setMusicVolume(TennisCanvas.musicOn);
        if (TennisCanvas.currentScreen == 8 || nextState == 8) {
            gameOver3 = false;
        }
    }

    /**
     * Passing true sets volume 70 only if musicOn is also set; anything else sets 0. Failures from
     * the control, including a player without a VolumeControl, are ignored.
     */
    private void setMusicVolume(final boolean b) {
        if (this.music != null) {
            try {
                if (b && TennisCanvas.musicOn) {
                    ((VolumeControl) ((Controllable) this.music).getControl("VolumeControl")).setLevel(70);
                }
                else {
                    ((VolumeControl) ((Controllable) this.music).getControl("VolumeControl")).setLevel(0);
                }
            }
            catch (Exception e) {}
        }
    }

    private void repaintAndService() {
        ((Canvas) this).repaint();
        ((Canvas) this).serviceRepaints();
    }

    private void stopGame() {
        this.running = false;
        this.painting = true;
    }

    /**
     * Maps a key code to a single-bit mask. Digit characters, positive game-action codes and
     * negative device soft-key and direction codes share bits, so 2, up and -1 all give 4. Unknown
     * codes give 0, which then clears keyState on press.
     */
    private static int keyCodeToMask(final int keyCode) {
        switch (keyCode) {

            case 48: {
                return 1;
            }
            case 49: {
                return 2;
            }
            case 50:
            case -1:
            case 1: {
                return 4;
            }
            case 52:
            case -3:
            case 3: {
                return 16;
            }
            case 53:
            case -5:
            case 5: {
                return 32;
            }
            case 54:
            case -4:
            case 4: {
                return 64;
            }
            case 55: {
                return 128;
            }
            case 56:
            case -2:
            case 2: {
                return 256;
            }
            case 57: {
                return 512;
            }
            case 42: {
                return 1024;
            }
            case -7:
            case 7: {
                return 8192;
            }
            case -6:
            case 6: {
                return 4096;
            }
            case 51: {
                return 8;
            }
            case 35: {
                return 2048;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * A press replaces the whole state with one bit, so only the most recent key is held; chords
     * are not tracked.
     */
    public final void keyPressed(final int keyCode) {
        if (TennisCanvas.keyDelay > 0) {
            return;
        }
        keyState = keyCodeToMask(keyCode);
    }

    public final void keyRepeated(final int keyCode) {
        if (TennisCanvas.keyDelay > 0) {
            return;
        }
        keyState = keyCodeToMask(keyCode);
    }

    /**
     * If the key was already seen by a frame (present in actionMask), it is cleared at once;
     * otherwise clearing is deferred through keyLatch so that paint sees the press at least once.
     */
    public final void keyReleased(final int keyCode) {
        final int keyCodeToMask = keyCodeToMask(keyCode);
        if ((actionMask & keyCodeToMask) != 0x0) {
            keyState &= ~keyCodeToMask;
        }
        else {
            keyLatch |= keyCodeToMask;
        }
    }

    /**
     * Draws the sub-rectangle (n,n2) of size n3 by n4 of the image at screen (n5,n6) by clipping
     * and offsetting the whole image. Anchor 20 is TOP|LEFT. The clip is left set for the caller.
     */
    private static void drawImageClipped(final Image image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        graphics.setClip(n5, n6, n3, n4);
        graphics.drawImage(image, n5 - n, n6 - n2, 20);
    }

    /**
     * n3 is unused; the whole image is drawn at (n, n2).
     */
    private static void drawImageAt(final Image image, final int n, final int n2, final int n3) {
        drawImageClipped(image, 0, 0, image.getWidth(), image.getHeight(), n, n2);
    }

    /**
     * Returns null on any failure, so callers must tolerate missing images.
     */
    private static Image loadImage(final String name) {
        try {
            return Image.createImage(name);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * The player starts looping forever at volume 70 but is immediately muted because musicOn
     * starts false. Media errors leave music possibly null, which setMusicVolume tolerates.
     */
    public TennisCanvas() {
        try {
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
            this.music.realize();
            this.music.prefetch();
            ((VolumeControl) ((Controllable) this.music).getControl("VolumeControl")).setLevel(70);
            this.music.setLoopCount(-1);
            TennisCanvas.musicOn = false;
            this.music.start();
            this.setMusicVolume(TennisCanvas.musicOn);
        }
        catch (IOException ex) {}
        catch (MediaException ex2) {}

        Display.getDisplay(GTSMIDlet.midlet).setCurrent(this);

        // The loop thread is started last, after the canvas is current.
        new Thread(this).start();
    }

    /**
     * Reads /n.sid: a count byte, then per record one skipped byte and four little-endian shorts.
     * On any error the array is returned as filled so far, which is null if the count was never
     * read or the resource is missing. A negative count byte also gives null.
     */
    private static short[][] loadSidData(final int n) {
        short[][] array = null;
        try {
            final DataInputStream dataInputStream = new DataInputStream("a".getClass().getResourceAsStream(new StringBuffer().append("/").append(new Integer(n).toString()).append(".sid").toString()));
            array = new short[dataInputStream.readByte()][4];
            for (int i = 0; i < array.length; ++i) {
                dataInputStream.readByte();
                for (int j = 0; j < 4; ++j) {
                    array[i][j] = readShort(dataInputStream);
                }
            }
            dataInputStream.close();
            return array;
        }
        catch (Exception ex) {
            return array;
        }
    }

    /**
     * Little-endian read, unlike DataInputStream.readShort, which is big-endian. Bytes 0x34 then
     * 0x12 give 0x1234.
     */
    private static short readShort(final DataInputStream dataInputStream) throws IOException {
        final int read = dataInputStream.read();
        final int read2 = dataInputStream.read();
        if ((read | read2) < 0) {
            throw new EOFException();
        }
        return (short) ((read2 << 8) + (read << 0));
    }

    /**
     * The clip queries' results are discarded and the clip is not restored. The translate is
     * cumulative, so the caller must undo it.
     */
    private void paintFrame(final Graphics graphics, final int n, final int n2, final int n3) {
        graphics.getClipX();
        graphics.getClipY();
        graphics.getClipWidth();
        graphics.getClipHeight();
        graphics.setClip(n, n2, this.screenWidth, this.screenHeight);
        graphics.translate(n - this.originX, n2 - this.originY);
        this.state.paint(graphics, n3);
    }

    private void releaseResources2() {
        SpriteLoader.unloadAll();
        this.actionDataA = null;
        this.actionDataB = null;
        TennisCanvas.backgroundImage = null;
        this.originX = 0;
        this.originY = 0;
        System.gc();
    }

    private void loadGameAssets(final int n, final int n2) {
        // Centres the view: on the default 176 by 208 screen, originX = 84 - 88 + n = n - 4 and
        // originY = 92 - 104 + n2 = n2 - 12.
        this.originX = 84 - this.screenWidth / 2 + n;
        this.originY = 92 - this.screenHeight / 2 + n2;
        TennisCanvas.backgroundImage = loadImage("/927qiuwang60.png");
        TennisCanvas.ballImage2 = loadImage("/gameRule.png");
        this.frameDataA = loadSidData(4);
        TennisCanvas.atlas = loadImage("/number.png");
        TennisCanvas.digitImage = loadImage("/shuzi1.png");
        this.frameDataB = loadSidData(9);
        SpriteLoader.addImagePath("/dongzuo.png");
        SpriteLoader.addImagePath("/dongzuo60zhen.png");
        this.actionDataA = SpriteLoader.loadSprite("/dongzuo.sfb");
        this.actionDataB = SpriteLoader.loadSprite("/dongzuo60.sfb");
        SpriteLoader.loadImages();
    }

    private void releaseMenuImages() {
        // Clears matchIndex slots; spriteImages holds 9, so matchIndex must stay at or below 9.
        for (int i = 0; i < TennisCanvas.matchIndex; ++i) {
            this.spriteImages[i] = null;
        }
        TennisCanvas.boardImage = null;
        System.gc();
    }

    private void loadStageImages() {
        if (TennisCanvas.difficulty == 2) {
            if (TennisCanvas.variant == 0) {
                // A variant is picked once at random and kept while it is non-zero, so reloading
                // shows the same stage.
                TennisCanvas.variant = randomInRange(1, 3);
            }
            switch (TennisCanvas.variant) {
                case 1: {
                    this.state.load("/1.m10", 1, 1, 0);
                    break;
                }
                case 2: {
                    this.state.load("/2.m10", 1, 1, 0);
                    break;
                }
                case 3: {
                    this.state.load("/3.m10", 1, 1, 0);
                    break;
                }
            }
        }
        if (TennisCanvas.difficulty == 3) {
            for (int i = 0; i < TennisCanvas.matchIndex; ++i) {
                this.spriteImages[i] = loadImage(new StringBuffer().append("/da_").append(i + 1).append(".png").toString());
            }
        }
        if (TennisCanvas.difficulty == 4) {
            TennisCanvas.boardImage = loadImage("/mainMenu.png");
            TennisCanvas.arrowImage = loadImage("/subMenu.png");
            TennisCanvas.ballImage = loadImage("/characterName.png");
            TennisCanvas.atlas = loadImage("/number.png");
            loadImage("/selectMenu.png");
            this.selectImage = loadImage("/select.png");
        }
        if (TennisCanvas.difficulty == 5) {
            this.mainFrames = loadSidData(0);
            this.animFrames = loadSidData(1);
            loadSidData(7);
            this.cardFrames = loadSidData(2);
            this.digitRects = loadSidData(5);
            this.stageDataE = loadSidData(10);
        }
    }

    private void loadLevelImages() {
        if (TennisCanvas.difficulty == 2) {
            if (TennisCanvas.variant == 0) {
                TennisCanvas.variant = randomInRange(1, 3);
            }
            switch (TennisCanvas.variant) {
                case 1: {
                    this.state.load("/1.m10", 1, 1, 0);
                    break;
                }
                case 2: {
                    this.state.load("/2.m10", 1, 1, 0);
                    break;
                }
                case 3: {
                    this.state.load("/3.m10", 1, 1, 0);
                    break;
                }
            }
        }
        if (TennisCanvas.difficulty == 3) {
            // imageCount starts at 8, loading /1.png to /8.png; it must not exceed the 9-slot
            // array.
            for (int i = 0; i < TennisCanvas.imageCount; ++i) {
                this.spriteImages[i] = loadImage(new StringBuffer().append("/").append(i + 1).append(".png").toString());
            }
        }
        if (TennisCanvas.difficulty == 4) {
            TennisCanvas.boardImage = loadImage("/mainMenu.png");
            TennisCanvas.arrowImage = loadImage("/subMenu.png");
            TennisCanvas.ballImage = loadImage("/characterName.png");
            TennisCanvas.atlas = loadImage("/number.png");
            loadImage("/selectMenu.png");
        }
        if (TennisCanvas.difficulty == 5) {
            this.mainFrames = loadSidData(0);
            this.animFrames = loadSidData(1);
            loadSidData(7);
            loadSidData(3);
            this.cardFrames = loadSidData(2);
            this.digitRects = loadSidData(5);
        }
    }

    private void releaseLevelImages() {
        for (int i = 0; i < TennisCanvas.matchIndex; ++i) {
            this.spriteImages[i] = null;
        }
        TennisCanvas.boardImage = null;
        System.gc();
    }

    /**
     * Bucket converters map a value in steps of 20 above 20 to an offset from the base. For
     * example, toCol(60) is (60-20)/20 + 9, which gives 11. Integer division truncates toward
     * zero, so values from 1 to 39 all map to the base.
     */
    private static int toCol(final int n) {
        return (n - 20) / 20 + TennisCanvas.baseCol;
    }

    private static int toRow(final int n) {
        return (n - 20) / 20 + TennisCanvas.baseRow;
    }

    private static int toY(final int n) {
        return (n - 20) / 20 + TennisCanvas.baseY2;
    }

    private static int toBaseX(final int n) {
        return (n - 20) / 20 + TennisCanvas.baseDepth;
    }

    /**
     * Linear from fixedOne at 0 to fixedLimit at 120. For example, 60 gives 524288/2 + 262144,
     * which is 524288. The product is done in int and overflows when n exceeds about 4096.
     */
    private static int interpolateX(final int n) {
        return (TennisCanvas.fixedLimit - TennisCanvas.fixedOne) * n / 120 + TennisCanvas.fixedOne;
    }

    private static int toSmallCol(final int n) {
        return (n - 20) / 5 + TennisCanvas.smallBaseCol;
    }

    /**
     * Uses resetDelay, 23, as the base, and toDepth uses menuDelay, 20, despite their names.
     */
    private static int toSmallRow(final int n) {
        return (n - 20) / 5 + TennisCanvas.resetDelay;
    }

    private static int toDepth(final int n) {
        return (n - 20) / 2 + TennisCanvas.menuDelay;
    }

    /**
     * Side 1 gets the computed cells shifted down by 1 or 2. The tests at counters[1][2] and
     * [1][1] read values from before this call except for the row step, which reads the column
     * just written. counters rows have 10 slots, so index 9 is the last.
     */
    private void setSpriteBounds(final int n, final int n2, final int n3, final int n4) {
        if (n == 1) {
            if (TennisCanvas.counters[n][2] <= 60) {
                TennisCanvas.counters[n][2] = toCol(n2) - 1;
            } else {
                TennisCanvas.counters[n][2] = toCol(n2) - 2;
            }
        } else {
            TennisCanvas.counters[n][2] = toCol(n2);
        }
        if (n == 1) {
            if (TennisCanvas.counters[n][2] <= 60) {
                TennisCanvas.counters[n][3] = toRow(n2) - 1;
            } else {
                TennisCanvas.counters[n][3] = toRow(n2) - 2;
            }
        } else {
            TennisCanvas.counters[n][3] = toRow(n2);
        }
        if (n == 1) {
            if (TennisCanvas.counters[n][1] <= 70) {
                TennisCanvas.counters[n][4] = toY(n3) - 1;
            } else {
                TennisCanvas.counters[n][4] = toY(n3) - 2;
            }
        } else {
            TennisCanvas.counters[n][4] = toY(n3);
        }
        TennisCanvas.counters[n][5] = toBaseX(n4);
        TennisCanvas.counters[n][6] = interpolateX(n4);
        TennisCanvas.counters[n][7] = (n == 1) ? toSmallCol(n4) - 5 : toSmallCol(n4);
        TennisCanvas.counters[n][8] = (n == 1) ? toSmallRow(n4) - 5 : toSmallRow(n4);
        TennisCanvas.counters[n][9] = toDepth(n4);
    }
}
