import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class TennisCanvas extends FullCanvas implements Runnable {

    public int[] speedTable = {100, 75, 66, 55, 50, 43, 23, 14};

    public  static int[] sizes = {80, 42, 55, 43, 16, 145, 70};
    public  static int[][] ball = new int[4][3];
    public  static int[][] hitBoxes = new int[9][4];
    public  static int[][] counters = new int[2][10];
    public  static boolean musicOn;
    public  Sprite actionDataB;
    public  Player music;
    public  int screenWidth  = 176;
    public  int screenHeight = 208;
    public  Sprite actionDataA;

   public static Image  backgroundImage;
    public static Image  ballImage;
    public  static Image  arrowImage;
    public static Image  atlas;
    public static  Image  digitImage;
    public Image   background;
    public Image  spriteImages[] = new Image[9];
    public short frameDataA[][];
    public short frameDataB[][];
    public short frameDataC[][];
    public  short digitRects[][];
    public  static boolean airborne;
    public  static int turn;
    public  boolean autoPlay = false;
    public  static int[][] actionFlags = new int[2][2];
    public static int[][] bracket = new int[8][4];
    public  static boolean continueAllowed;
    public  ResourcePack state = new ResourcePack((byte) 0);


    public  int originX,originY;
    private  Font font = Font.getDefaultFont();
    public  int score = 0;
    public  static int currentRound;
    public  int cursorRow    = 0;
    public  int currentLevel = 1;
    public  static boolean paused    = false;
    public  static int[] cardValues = new int[3];
    public  static long ballX,  ballY;
    public  static int decay   = 1;
    public  static int[][] cardData = new int[2][3];
    public  static int courtIndex,currentStage = 1, nextState, pendingRowValue;
    private  static Graphics graphics;
    public  boolean running2 = true;
    public  static int[][] arrowOffsets = {
            {-TennisCanvas.sizes[1] / 2, -TennisCanvas.sizes[3]},
            {TennisCanvas.sizes[1] / 2, -TennisCanvas.sizes[3]}
    };
   public static int currentScreen;
   private static int keyState2;
   public static boolean aiEnabled;

    private void drawGameScene(int ox, int oy) {
        paintFrame(graphics, 0, 0, 0);
        graphics.setColor(0xffffff);

        graphics.drawLine(21 + ox - 18,140 + oy + (18 + 22),    146 + ox + 18,140 + oy + (18 + 22));
        graphics.drawLine(21 + ox - 18,140 + oy + (18 + 22) - 1,    146 + ox + 18,140 + oy + (18 + 22) - 1);

        graphics.drawLine(35 + ox - 14,43 + oy + (-22 -8),  132 + ox + 14,43 + oy + (-22 -8));
        graphics.drawLine(35 + ox - 14,43 + oy + (-22 -8) + 1,  132 + ox + 14,43 + oy + (-22 -8) + 1);

        graphics.drawLine(21 + ox - 18,140 + oy + (18 + 22),    35 + ox - 14,43 + oy + (-22 -8));
        graphics.drawLine(21 + ox - (18 - 1),140 + oy + (18 + 22),    35 + ox - (14 - 1),43 + oy + (-22 -8));

        graphics.drawLine(146 + ox + 18,    140 + oy + (18 + 22),  132 + ox + 14,  43 + oy + (-22 -8));
        graphics.drawLine(146 + ox + 18 - 1,140 + oy + (18 + 22),  132 + ox + 14 - 1,  43 + oy + (-22 -8));

        graphics.drawLine( 145 + ox,140 + oy + (18 + 22),  132 + ox,43 + oy + (-22 -8) );
        graphics.drawLine( 144 + ox,140 + oy + (18 + 22),  132 + ox - 1,43 + oy + (-22 -8) );

        graphics.drawLine( 21 + ox + 2,140 + oy + (18 + 22),   -49 + ox + 84,  43 + oy + (-22 -8));
        graphics.drawLine( 21 + ox + 2 + 1,140 + oy + (18 + 22),   -49 + ox + 84 + 1,  43 + oy + (-22 -8));

        graphics.drawLine(142 + ox,52 + oy + 91 - 4,  26 + ox,52 + oy + 91 - 4);
        graphics.drawLine(142 + ox,52 + oy + 91 - 4 - 1,  26 + ox,52 + oy + 91 - 4 - 1);

        graphics.drawLine(135 + ox,-41 + oy + 91 - 2,    -52 + ox + 84,-41 + oy + 91 - 2);
        graphics.drawLine(135 + ox,-40 + oy + 91 - 2,    -52 + ox + 84,-40 + oy + 91 - 2);

        graphics.drawLine(139 + ox,6 + oy + 91 - 4,  29 + ox,6 + oy + 91 - 4);
        graphics.drawLine(139 + ox,5 + oy + 91 - 4,  29 + ox,5 + oy + 91 - 4);


        graphics.drawLine(142 + ox - (142 - 84),52 + oy + 91 - 4,  26 + ox + (84 - 26),-41 + oy + 91 - 2);
        graphics.drawLine(142 + ox - (142 - 84) + 1,52 + oy + 91 - 4,  26 + ox + (84 - 26) + 1,-41 + oy + 91 - 2);

        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
        // counters[0] is projected here first and drawn as a small yellow marker. Later ball[0] is
        // projected, which overwrites ballX and ballY, so the marker must be drawn before line
        // 121.
        project(counters[0][0], counters[0][1]);

        // When the depth value is positive, the marker is pushed down by 30*depth/sizes[5] pixels.
        // For example, depth 145 gives a drop of 30. When depth is zero or negative, the marker is
        // drawn with no drop.
        if(counters[0][1] > 0){
            // The marker is offset by +120/+160, while the ball below uses +84+ox/+91+oy. So the
            // marker is placed without the scene offset passed in.
            dg.fillTriangle(  ((int) (ballX >> 20) + 120), 1 + ((int) (ballY >> 20) + 160) + 30*counters[0][1]/sizes[5],
                    ((int) (ballX >> 20) + 120) - 3, 4 + ((int) (ballY >> 20) + 160) + 30*counters[0][1]/sizes[5],
                    ((int) (ballX >> 20) + 120) + 3, 4 + ((int) (ballY >> 20) + 160) + 30*counters[0][1]/sizes[5],
                    0xffffff00);
        }
        if(counters[0][1] <= 0){
            dg.fillTriangle( ((int) (ballX >> 20) + 120), 1 + ((int) (ballY >> 20) + 160),
                    ((int) (ballX >> 20) + 120) - 3, 4 + ((int) (ballY >> 20) + 160),
                    ((int) (ballX >> 20) + 120) + 3, 4 + ((int) (ballY >> 20) + 160),
                    0xffffff00);
        }

        drawImageAt(backgroundImage, ox, 73 + oy, 0);

        // The clip is widened by the current origin so that the translated ball can still be drawn
        // near the right and bottom edges.
        graphics.setClip(0, 0, this.originX + this.screenWidth, this.originY + this.screenHeight);
        project(ball[0][0], ball[0][1]);
        // The ball and its shadow are drawn only while the ball is airborne, or while the current
        // player's first action flag is 1.
        if (airborne || actionFlags[turn][0] == 1) {
            graphics.setColor(0);
            if (ball[0][1] > 0) {
                // The dark 5x2 ellipse is the ground shadow. The 5x5 disc is the ball itself,
                // raised by ball[0][2] (its height). Both get the same depth drop so the height is
                // measured from the shadow.
                graphics.fillArc((int) (ballX >> 20) + 84 - 2 + ox, (int) (ballY >> 20) + 91 + oy - 1 + 30 * ball[0][1] / sizes[5],
                        5, 2, 0, 360);
                graphics.setColor(13827840);
                graphics.fillArc((int) (ballX >> 20) + 84 - 2 + ox, (int) (ballY >> 20) + 91 + oy - ball[0][2] - 2 + 30 * ball[0][1] / sizes[5],
                        5, 5, 0, 360);
            } else {
                graphics.fillArc((int) (ballX >> 20) + 84 - 2 + ox, (int) (ballY >> 20) + 91 + oy - 1,
                        5, 2, 0, 360);
                graphics.setColor(13827840);
                graphics.fillArc((int) (ballX >> 20) + 84 - 2 + ox, (int) (ballY >> 20) + 91 + oy - ball[0][2] - 2,
                        5, 5, 0, 360);
            }

        }
    }

    private void drawControls() {
       graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(10, screenHeight - 22, 32, 22);
       drawShadowFrame(10, screenHeight - 22, 26, 16);
        drawHLines(12, screenHeight - 12, 26);
        drawVLines(18, screenHeight - 20, 6);
        drawVLines(26, screenHeight - 20, 6);
        drawVLines(18, screenHeight - 10, 6);

        drawVLines(26, screenHeight - 10, 6);
        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
        if (turn == 0) {
           drawTwoDigit(cardData[1][2], 29, screenHeight - 20);
            drawTwoDigit(cardData[0][2], 29, screenHeight - 10);

            // cardData[p][1] is shown as 0, 1 or 2 marker sprites. Whichever player's turn it is
            // goes on the lower row, and the yellow triangle points at that row.
            if (cardData[0][1] >= 1) {
                drawSprite(digitImage, frameDataB[10], 12 - originX, screenHeight - 10 - originY, 0);
                if (cardData[0][1] == 2) {
                    drawSprite(digitImage, frameDataB[10], 20 - originX, screenHeight - 10 - originY, 0);
                }
            }

            if (cardData[1][1] >= 1) {
                drawSprite(digitImage, frameDataB[10], 12 - originX, screenHeight - 20 - originY, 0);
                if (cardData[1][1] == 2) {
                    drawSprite(digitImage, frameDataB[10], 20 - originX, screenHeight - 20 - originY, 0);
                }
            }
           graphics.setClip(0, 0, screenWidth, screenHeight);
            dg.fillTriangle(2, screenHeight - 9, 2, screenHeight - 3,6, screenHeight - 6, 0xffffff00);
        }
        if (turn == 1) {
            drawTwoDigit(cardData[0][2], 29, screenHeight - 20);
            drawTwoDigit(cardData[1][2], 29, screenHeight - 10);

            if (cardData[0][1] >= 1) {
                drawSprite(digitImage, frameDataB[10], 12 - originX, screenHeight - 20 - originY, 0);
                if (cardData[0][1] == 2) {
                    drawSprite(digitImage, frameDataB[10], 20 - originX, screenHeight - 20 - originY, 0);
                }
            }

            if (cardData[1][1] >= 1) {
                drawSprite(digitImage, frameDataB[10], 12 - originX, screenHeight - 10 - originY, 0);
                if (cardData[1][1] == 2) {
                    drawSprite(digitImage, frameDataB[10], 20 - originX, screenHeight - 10 - originY, 0);
                }
            }
           graphics.setClip(0, 0, screenWidth, screenHeight);
            dg.fillTriangle(2, screenHeight - 19, 2, screenHeight - 13, 6, screenHeight - 16, 0xffffff00);
        }
    }

    private void drawImageColumn(int x, int y, int spacingY) {
        for (int i = 0; i < 3; i++) {
            drawSprite(arrowImage, frameDataA[8 - i], x, y, 0);
            y += spacingY;
        }
    }

    private void drawNumberRow(int[] values, int x, int y, int spacingY) {
        for (int i = 0; i < 3; i++) {
            drawNumber(values[i], x, y);
            y += spacingY;
        }
    }

    private void handleKey() {
        if (!paused) {
            switch (keyState2) {
                // Key mask 32 confirms the selection. With aiEnabled, the chosen round becomes the
                // stage and bracket slot (stage - 1) is marked. With continueAllowed, the round is
                // queued in pendingRowValue instead. Both can apply at once.
                case 32:
                    if (aiEnabled) {
                        currentStage = currentRound;
                        currentScreen = 3;
                        bracket[currentStage - 1][1] = 1;
                        assignSeeds();
                    }
                    if (continueAllowed) {
                        pendingRowValue = currentRound;
                        nextState = 3;
                        copyPlayerFromRecord();
                        copyPlayerData();
                    }
                    break;

                case 256:
                    // cursorRow wraps between 0 and 1. currentLevel wraps within 1..4 below.
                    cursorRow = (cursorRow + 1 > 1) ? 0 : cursorRow + 1;
                    break;

                case 4:
                    cursorRow = (cursorRow - 1 < 0) ? 1 : cursorRow - 1;
                    break;

                case 16:
                    currentLevel = (currentLevel - 1 < 1) ? 4 : currentLevel - 1;
                    break;

                case 64:
                    currentLevel = (currentLevel + 1 > 4) ? 1 : currentLevel + 1;
                    break;

                // Pausing stops all further key handling, because the whole switch is skipped
                // while paused.
                case 8192:
                    paused = true;
                    break;

                default:
                    break;
            }
            // currentRound is recomputed after every key while the game is not paused, giving 1..8
            // (level + 4 * row). Its minus-one value indexes bracket, spriteImages, frameDataC and
            // hitBoxes elsewhere.
            currentRound = currentLevel + 4 * cursorRow;
        }
    }

    private void drawMainMenu2() {
       graphics.setClip(originX,originY,screenWidth,screenHeight);
        graphics.setColor(0x1d564d);
        graphics.fillRect(originX + screenWidth / 2 - 40, originY + screenHeight / 2 - 44, 73, 83);
       graphics.setClip(originX,originY,screenWidth,screenHeight);
       drawFrame(screenWidth / 2 - 40, screenHeight / 2 - 44,  70, 80);
       graphics.setFont(font);
       graphics.setColor(0xffffff);
        String[] menuOptions = {"主菜单" , "继续", "音乐" };
       graphics.setClip(originX,originY,176,208);
        int menuX = screenWidth / 2 - font.stringWidth(menuOptions[0]) / 2 - 10;
        int menuY = 40;
        for (int i = 0; i < menuOptions.length; i++) {
           graphics.drawString(menuOptions[i], originX + menuX + 10, originY + menuY + 30, Graphics.LEFT | Graphics.TOP);
            menuY += 25;
        }
        graphics.setClip(originX,originY,176,208);
        graphics.drawString(musicOn ? "开" : "关", originX + menuX + 45, originY + menuY - 25 + 30, Graphics.LEFT | Graphics.TOP);
    }

    private void resetViewport() {
        // The origin is zeroed first, so the translate by its negative moves nothing.
        originY = originX = 0;
        graphics.translate( -originX,  -originY);
        graphics.setClip(originX, originY, screenWidth, screenHeight);
    }

    private void drawTitleBar() {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0x08, 0x18, 0x16);
        graphics.fillRect(0, 0, 176, 208);

       graphics.setColor(0xffff00);
       graphics.fillRect(0, 0, screenWidth, 30);
       graphics.setColor(0xffffff);
       graphics.drawString("菜单", 5, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
    }

    private void drawLoading(int progress, int total) {
        resetViewport();
        graphics.setClip(0, 0, screenWidth, screenHeight);

        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0x08, 0x18, 0x16);

        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(0xffffff);
       graphics.drawString("载入中...", screenWidth / 2  - 25,
                screenHeight / 2 - 10 - font.getHeight() - 4 - 20, 0);
       drawFrame(screenWidth / 2 - 40, screenHeight / 2 - 10 - 20, 80, 12);
       graphics.setClip(0, 0, screenWidth, screenHeight);
       graphics.setColor(0xffff00);
       // The bar width is 80 * progress / total. For example, 3 of 4 gives 60 pixels. A total of 0
       // would throw an exception.
       graphics.fillRect(screenWidth / 2 - 36, screenHeight / 2 - 7 - 20, 80 * progress / total, 11);
    }

    private void drawLevelInfo() {
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawImageAt(spriteImages[currentRound - 1], 20, 38, 0);
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(255, 255, 255);
        // The highlight box is placed on a 4-wide grid: the column is (round - 1) % 4 at 34-pixel
        // pitch, and the row is (round - 1) / 4 at 28-pixel pitch. For example, round 6 is column
        // 1, row 1, so the box starts at (56, 168).
        graphics.drawRect(22 + ((currentRound - 1) % 4) * 34, 140 + (((currentRound - 1) / 4) * 28), 27, 27);
        drawSprite(ballImage, frameDataC[currentRound - 1], 125 - frameDataC[currentRound - 1][2] / 2, 50, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < 3; i++) {
            // Columns 1..3 of the round's hitBoxes row are copied for display. Column 0 is not
            // shown.
            cardValues[i] = hitBoxes[currentRound - 1][i + 1];
        }
        drawNumberRow(cardValues, 135, 68, frameDataA[8][3] + 8);
    }

    private void drawFrame(int x, int y, int width, int height) {
       graphics.setClip(originX,originY,screenWidth,screenHeight);

        int drawX = originX + x;
        int drawY = originY + y;

       // autoPlay here only triggers a single background fill. It is cleared right after use, so
       // only the first frame drawn after it is set gets filled.
       if (this.autoPlay) {
            graphics.setColor(0x1d564d);
            graphics.fillRect(drawX, drawY, width + 3, height + 3);
            this.autoPlay = false;
        }

        graphics.setColor(0x79e5c4);
        graphics.drawLine(drawX + 1, drawY + 1, drawX + 1, drawY + 3 + height);
        graphics.drawLine(drawX + 1, drawY + 3 + height, drawX + 3 + width, drawY + 3 + height);
        graphics.drawLine(drawX + 3 + width, drawY + 3 + height, drawX + 3 + width, drawY + 1);
        graphics.drawLine(drawX + 3 + width, drawY + 1, drawX + 1, drawY + 1);

        graphics.setClip(originX,originY,screenWidth,screenHeight);
        graphics.setClip(originX,originY,screenWidth,screenHeight);

        graphics.setColor(0xb1ccff);
        graphics.drawLine(drawX, drawY, drawX, drawY + 4 + height);
        graphics.drawLine(drawX, drawY + 4 + height, drawX + 4 + width, drawY + 4 + height);
        graphics.drawLine(drawX + 4 + width, drawY + 4 + height, drawX + 4 + width, drawY);
        graphics.drawLine(drawX + 4 + width, drawY, drawX, drawY);
    }

    private void drawHLine(int x, int y, int length) {
        graphics.setClip(originX,originY,screenWidth,screenHeight);
        int startX = x + originX;
        int startY = y + originY;

        graphics.setColor(0x597e8e);
        graphics.drawLine(startX, startY + 2, startX + length, startY + 2);
        graphics.drawLine(startX, startY - 2, startX + length, startY - 2);

        graphics.setClip(originX,originY,screenWidth,screenHeight);

        graphics.setColor(0x79e5c4);
        graphics.drawLine(startX, startY + 1, startX + length, startY + 1);
        graphics.drawLine(startX, startY - 1, startX + length, startY - 1);

        graphics.setClip(originX,originY,screenWidth,screenHeight);

        graphics.setColor(0xb1ccff);
        graphics.drawLine(startX, startY, startX + length, startY);
    }

    private void drawShadowFrame(int x, int y, int width, int height) {
       graphics.setClip(0,0,screenWidth,screenHeight);
        graphics.setColor(0x2c2c5c);
        graphics.drawLine(x + 2, y + 2, x + 2, y + 2 + height);
        graphics.drawLine(x + 2, y + 2 + height, x + 2 + width, y + 2 + height);
        graphics.drawLine(x + 2 + width, y + 2 + height, x + 2 + width, y + 2);
        graphics.drawLine(x + 2 + width, y + 2, x + 2, y + 2);

        graphics.setColor(0x6c6490);
        graphics.drawLine(x + 1, y + 1, x + 1, y + 3 + height);
        graphics.drawLine(x + 1, y + 3 + height, x + 3 + width, y + 3 + height);
        graphics.drawLine(x + 3 + width, y + 3 + height, x + 3 + width, y + 1);
        graphics.drawLine(x + 3 + width, y + 1, x + 1, y + 1);

        graphics.setColor(0xe9ebf4);
        graphics.drawLine(x, y, x, y + 4 + height);
        graphics.drawLine(x, y + 4 + height, x + 4 + width, y + 4 + height);
        graphics.drawLine(x + 4 + width, y + 4 + height, x + 4 + width, y);
        graphics.drawLine(x + 4 + width, y, x, y);
    }

    private void drawHLines(int x, int y, int length) {
       graphics.setClip(0,0,screenWidth,screenHeight);
       graphics.setColor(0x2c2c5c);
        graphics.drawLine(x, y + 2, x + length, y + 2);
        graphics.drawLine(x, y - 2, x + length, y - 2);

       graphics.setClip(0,0,screenWidth,screenHeight);

       graphics.setColor(0x6c6490);
        graphics.drawLine(x, y + 1, x + length, y + 1);
        graphics.drawLine(x, y - 1, x + length, y - 1);

       graphics.setClip(0,0,screenWidth,screenHeight);

       graphics.setColor(0xe9ebf4);
        graphics.drawLine(x, y, x + length, y);
    }

    private void drawVLines(int x, int y, int length) {
       graphics.setClip(0,0,screenWidth,screenHeight);
       graphics.setColor(0x2c2c5c);
        graphics.drawLine(x + 2, y, x + 2, y + length);
        graphics.drawLine(x - 2, y, x - 2, y + length);

       graphics.setClip(0,0,screenWidth,screenHeight);
       graphics.setColor(0x6c6490);
        graphics.drawLine(x + 1, y, x + 1, y + length);
        graphics.drawLine(x - 1, y, x - 1, y + length);

       graphics.setClip(0,0,screenWidth,screenHeight);
       graphics.setColor(0xe9ebf4);
        graphics.drawLine(x, y, x, y + length);
    }

    private void drawTriangleButton(int x, int y, int width, int height, int spacing, int yOffset) {
       graphics.setClip(0,0,screenWidth,screenHeight);
        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);


        // Two arrowheads are drawn facing away from each other. The right one starts at width +
        // spacing + 8 from x.
        dg.drawTriangle(x, y + height / 2 + yOffset, x + width, y + yOffset, x + width, y + height + yOffset, 0xffff0000);
        dg.fillTriangle(x + 1, y + height / 2 + yOffset, x + width, y + 1 + yOffset,
                x + width, y + height - 1 + yOffset,  0xffffd004);

        int rightX = x + width + 4 + spacing + 4;
        dg.drawTriangle(rightX + width, y + height / 2 + yOffset, rightX, y + yOffset, rightX, y + height + yOffset, 0xffff0000);
        dg.fillTriangle(rightX + width - 1, y + height / 2 + yOffset, rightX, y + 1 + yOffset,
                rightX,  y + height - 1 + yOffset, 0xffffd004);
    }


    /**
     * Coordinates are shifted by the current origin. The anchor argument is not used; frame holds
     * the source rectangle as x, y, width, height.
     */
    private void drawSprite(Image image, short[] frame, int x, int y, int anchor) {
       graphics.setClip(0,0,screenWidth,screenHeight);
        int begX = x + originX;
        int begY = y + originY;
        drawImageClipped(image, frame[0], frame[1], frame[2], frame[3], begX, begY);
    }

    /**
     * drawNumber handles values 0..999. Below 100, two digits are always drawn, so 7 appears as
     * "07". The ones digit is placed after the tens glyph width (digitRects[d][2]) plus 1 pixel.
     */
    private void drawNumber(int value, int x, int y) {
        if (value / 100 == 0) {
            drawSprite(atlas, digitRects[value % 10], x + digitRects[value / 10][2] + 1, y, 0);
            drawSprite(atlas, digitRects[value / 10], x, y, 0);
        } else {
            drawSprite(atlas, digitRects[value / 100], x, y, 0);
            // The ones-digit x position uses digitRects[value / 10], which is indexed by the full
            // tens-and-hundreds count. For values of 100 and above, that index exceeds 9.
            drawSprite(atlas, digitRects[value % 100 % 10], x + digitRects[value / 10][2] + 1 + digitRects[value % 100 / 10][2] + 1, y, 0);
            drawSprite(atlas, digitRects[value % 100 / 10], x + digitRects[value / 100][2] + 1, y, 0);
        }
    }

    private void drawTwoDigit(int value, int x, int y) {
        // drawTwoDigit shows 0..99 with a leading zero. The subtraction of originX and originY
        // cancels the origin that drawSprite adds back, so these stay fixed to the screen.
        drawSprite(digitImage, frameDataB[value % 10], x + frameDataB[value / 10][2] + 1 - originX,  y - originY, 0);
        drawSprite(digitImage, frameDataB[value / 10], x - originX,  y - originY, 0);
    }

    // Projects court coordinates to fixed-point (<< 20) screen offsets in ballX / ballY
    private static void project(int x, int y) {
        long scale = -0x18000;
        // The horizontal offset narrows with depth. The x term is shifted left by 20, then
        // adjusted by a y*x product and an x-only term, both divided by sizes[2]. With x = 0 every
        // term is zero, so the centre line stays at offset 0 at any depth.
        ballX = (x << 20) - y * (-0x18000L * x / sizes[2]) + 0x1200000 * x / sizes[2];
        // The vertical offset is y in 20-bit fixed point plus 0xC00000 * (sizes[5] + y) / (2 *
        // sizes[5]). With sizes[5] = 145 and y = 0 the extra term is 0xC00000 / 2 = 0x600000,
        // which is 6 pixels once shifted right by 20.
        ballY = y * 0x100000L + 0xC00000 * (sizes[5] + y) / (2 * sizes[5]);
    }

    // Scrolls the view toward the projected position, kept inside a 240 x 288 area
    private  void clampCamera(int ox, int oy) {
        // The camera steps only 1 pixel per call across and 5 pixels per call down, so it follows
        // the ball gradually instead of jumping to it.
        if ((ballX >> 20) + 84 + ox < this.originX + screenWidth / 2) {
            this.originX--;
        } else if ((ballX >> 20) + 84 + ox > this.originX + screenWidth / 2) {
            this.originX++;
        }

        // Scrolling up is allowed only while originY > 0. Moving down has no such check here, so
        // the clamp below must stay after both steps.
        if ((ballY >> 20) + 91 + oy < this.originY + screenHeight / 2 && this.originY > 0) {
            this.originY -= 5;
        } else if ((ballY >> 20) + 91 + oy > this.originY + screenHeight / 2) {
            this.originY += 5;
        }

        // The clamps run last so that a step taken above can never leave the view outside the
        // area. With screenWidth 176, originX can range over 0..64 (240 - 176). With screenHeight
        // 208, originY can range over 0..80 (288 - 208).
        if (this.originX <= 0) {
            this.originX = 0;
        } else if (this.originX > 240 - screenWidth) {
            this.originX = 240 - screenWidth;
        }

        if (this.originY <= 0) {
            this.originY = 0;
        } else if (this.originY + screenHeight >= 288) {
            this.originY = 288 - screenHeight;
        }
    }
}
