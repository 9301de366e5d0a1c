import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class TennisCanvas extends FullCanvas implements Runnable {

    public int[][] colorTable = new int[][]{
            {98, 76, 75}, {82, 89, 99}, {95, 89, 71}, {71, 97, 81},
            {87, 69, 48}, {87, 79, 94}, {82, 34, 30}, {91, 72, 78}
    };
    public Image image;
    public int score = 0;
    public boolean running2 = true;
    /**
     * Indexed by chosen - 1 when a round-4 win adds points, so it needs one entry for each of the
     * 8 players.
     */
    public int[] speedTable = new int[]{100, 75, 66, 55, 50, 43, 23, 14};
    private static int keyState;
    private static Graphics graphics;
    private Font font = Font.getDefaultFont();

    private static int cursorIndex = 1;

    public ResourcePack state = new ResourcePack((byte) 0);
    public int originX;
    public int originY;
    public int screenWidth = 176;
    public int screenHeight = 208;
    public Entity firstEntity;
    public Entity secondEntity;
    public static boolean ready;
    public static int[][] groupData = new int[4][3];

    public static int[][] hitBoxes = new int[9][4];

    public static Image mainImage;
    public static Image ballImage;
    public static Image atlas;
    public short[][] animFrames;
    public short[][] cardFrames;
    public short[][] digitRects;

    public static int currentRound;
    public static int roundIndex;
    public int cursorRow = 0;
    public int currentLevel = 1;

    public static boolean paused = false;
    public static int difficulty = 1;
    /**
     * The loading screens move on once difficulty reaches this value.
     */
    public static int stepLimit = 7;

    public static long startTime;
    public static long endTime;
    public static long lastTime;
    public static long currentTime;
    public static long elapsedTime;
    public static long totalTime;
    public static int counter;
    public static int interval = 10;
    public static int step = 1;
    public static int offset = 48;
    public int value;

    public static int comboCount;
    public static int bonus;

    public static int[][] cardData = new int[2][3];
    public static boolean airborne;
    public static boolean active;
    public static int timer;
    public boolean tableDrawn = false;
    public static int cursorY;

    public static int[][] lastPos = new int[2][2];
    public static int[][] targetPos = new int[2][2];
    public static boolean finished;

    public static int currentScreen;
    public static boolean aiEnabled;

    public static int matchIndex = 8;
    public static int currentStage = 1;

    /**
     * Each row is one player: [0] is the player number, [1] is the seeding slot from 1 to 8, and
     * [2] is the code that round 4 and round 5 use to find opponents.
     */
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
    /**
     * Indexed by seeding slot 1 to 8. Entries 0 and 9 hold the second pair of round 4.
     */
    public static int[] highScores = new int[10];
    public static int otherPlayerA;
    public static int otherPlayerB;

    public static boolean continueAllowed;
    public static int menuCursor;
    public static int loadStatus;
    public static boolean hasRecord;

    public static int nextPhase;
    public static boolean gameOver3;

    /**
     * Draws one pairing centred on x, in the order card A, score A, separator, score B, card B.
     * The gap is 3 px between the separator and each score, and 1 px between each score and its
     * card. Players are 1-based indices into cardFrames. Scores index digitRects directly, with
     * row 10 used as the separator, so a score must be one of the digit rows below it.
     */
    private void drawBracket(int playerA, int playerB, int scoreA, int scoreB, int x, int y) {
        // 宽度较大的一方放到右侧
        if (cardFrames[playerA - 1][2] > cardFrames[playerB - 1][2]) {
            // The scores are swapped along with the players so that each score stays next to its
            // own card.
            int swapPlayer = playerA;
            playerA = playerB;
            playerB = swapPlayer;
            int swapScore = scoreA;
            scoreA = scoreB;
            scoreB = swapScore;
        }

        this.drawSprite(atlas, digitRects[10], x - digitRects[10][2] / 2, y, 0);
        this.drawSprite(atlas, digitRects[scoreA], x - digitRects[10][2] / 2 - 3 - digitRects[0][2], y - digitRects[0][3] / 2, 0);
        this.drawSprite(atlas, digitRects[scoreB], x + digitRects[10][2] / 2 + 3, y - digitRects[0][3] / 2, 0);
        this.drawSprite(ballImage, cardFrames[playerA - 1], x - digitRects[10][2] / 2 - 3 - digitRects[0][2] - cardFrames[playerA - 1][2] - 1, y - digitRects[0][3] / 2, 0);
        if (aiEnabled) {
            this.drawSprite(ballImage, cardFrames[playerB - 1], x + digitRects[10][2] / 2 + 3 + digitRects[0][2] + 1, y - digitRects[0][3] / 2, 0);
        }

        // The label is placed with originX and originY added, because drawString draws in raw
        // screen coordinates instead of going through drawSprite.
        if (continueAllowed) {
            graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
            graphics.setColor(16711680);
            graphics.drawString("选手", this.originX + x + digitRects[10][2] / 2 + 3 + digitRects[0][2] + 1, this.originY + y - digitRects[0][3] / 2, 0);
        }

    }

    /**
     * Draws the group table or the knockout pairing for the current round (gameSpeed). The yellow
     * dot marks the top row, which always holds slot 1, the player.
     */
    private void drawStage() {
        this.resetViewport();
        this.paintFrame(graphics, 0, 0, 0);
        int slot1 = 0;
        int slot2 = 0;
        int slot3 = 0;
        int slot4 = 0;
        int slot5 = 0;
        int slot6 = 0;
        int slot7 = 0;
        int slot8 = 0;

        // 按位置取出选手编号
        for (int i = 0; i < 8; ++i) {
            if (bracket[i][1] == 1) {
                slot1 = bracket[i][0];
            }

            if (bracket[i][1] == 2) {
                slot2 = bracket[i][0];
            }

            if (bracket[i][1] == 3) {
                slot3 = bracket[i][0];
            }

            if (bracket[i][1] == 4) {
                slot4 = bracket[i][0];
            }

            if (bracket[i][1] == 5) {
                slot5 = bracket[i][0];
            }

            if (bracket[i][1] == 6) {
                slot6 = bracket[i][0];
            }

            if (bracket[i][1] == 7) {
                slot7 = bracket[i][0];
            }

            if (bracket[i][1] == 8) {
                slot8 = bracket[i][0];
            }
        }

        System.out.println(gameSpeed);
        tableDrawn = true;
        // Rounds 1 to 3 draw four rows spaced 40 px apart. Round 4 draws two rows and round 5
        // draws one. Any other round draws the frame only.
        if (gameSpeed <= 3) {
            this.drawFrame(this.screenWidth / 2 - 82, this.screenHeight / 2 - 80, 164, 160);
            this.drawHLine(this.screenWidth / 2 - 80, this.screenHeight / 2, 164);
            this.drawHLine(this.screenWidth / 2 - 80, this.screenHeight / 2 - 40, 164);
            this.drawHLine(this.screenWidth / 2 - 80, this.screenHeight / 2 + 40, 164);
        } else if (gameSpeed == 4) {
            this.drawFrame(this.screenWidth / 2 - 82, this.screenHeight / 2 - 40, 164, 80);
            this.drawHLine(this.screenWidth / 2 - 80, this.screenHeight / 2, 164);
        } else if (gameSpeed == 5) {
            this.drawFrame(this.screenWidth / 2 - 82, this.screenHeight / 2 - 20, 164, 40);
        }


        int lastA;
        int lastB;
        int lastScoreA;
        int lastScoreB;
        int lastX;
        int lastY;
        // Rounds 1 to 3 play each group of four slots in turn: first 1-2 and 3-4, then 1-3 and
        // 2-4, then 1-4 and 2-3, with the same pattern for slots 5 to 8. highScores is indexed by
        // slot number, so each score follows its slot through every pairing.
        switch (gameSpeed) {
            case 1:
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, this.screenHeight / 2 - 62, 6, 6, 0, 360);
                this.drawBracket(slot1, slot2, highScores[1], highScores[2], this.screenWidth / 2 - 7, this.screenHeight / 2 - 60);
                this.drawBracket(slot3, slot4, highScores[3], highScores[4], this.screenWidth / 2 - 7, this.screenHeight / 2 - 20);
                this.drawBracket(slot5, slot6, highScores[5], highScores[6], this.screenWidth / 2 - 7, this.screenHeight / 2 + 19);
                lastA = slot7;
                lastB = slot8;
                lastScoreA = highScores[7];
                lastScoreB = highScores[8];
                lastX = this.screenWidth / 2 - 7;
                lastY = this.screenHeight / 2 + 59;
                break;
            case 2:
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, this.screenHeight / 2 - 62, 6, 6, 0, 360);
                this.drawBracket(slot1, slot3, highScores[1], highScores[3], this.screenWidth / 2 - 7, this.screenHeight / 2 - 60);
                this.drawBracket(slot2, slot4, highScores[2], highScores[4], this.screenWidth / 2 - 7, this.screenHeight / 2 - 20);
                this.drawBracket(slot5, slot7, highScores[5], highScores[7], this.screenWidth / 2 - 7, this.screenHeight / 2 + 19);
                lastA = slot6;
                lastB = slot8;
                lastScoreA = highScores[6];
                lastScoreB = highScores[8];
                lastX = this.screenWidth / 2 - 7;
                lastY = this.screenHeight / 2 + 59;
                break;
            case 3:
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, this.screenHeight / 2 - 62, 6, 6, 0, 360);
                this.drawBracket(slot1, slot4, highScores[1], highScores[4], this.screenWidth / 2 - 7, this.screenHeight / 2 - 60);
                this.drawBracket(slot2, slot3, highScores[2], highScores[3], this.screenWidth / 2 - 7, this.screenHeight / 2 - 20);
                this.drawBracket(slot5, slot8, highScores[5], highScores[8], this.screenWidth / 2 - 7, this.screenHeight / 2 + 19);
                lastA = slot6;
                lastB = slot7;
                lastScoreA = highScores[6];
                lastScoreB = highScores[7];
                lastX = this.screenWidth / 2 - 7;
                lastY = this.screenHeight / 2 + 59;
                break;
            case 4:
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, this.screenHeight / 2 - 22, 6, 6, 0, 360);
                // Round 4 shows the player against chosen using cardData scores. The other pair
                // uses highScores[0] and highScores[9], the two entries that no slot uses.
                this.drawBracket(slot1, chosen, cardData[0][1], cardData[1][1], this.screenWidth / 2 - 7, this.screenHeight / 2 - 20);
                lastA = otherPlayerA;
                lastB = otherPlayerB;
                lastScoreA = highScores[0];
                lastScoreB = highScores[9];
                lastX = this.screenWidth / 2 - 7;
                lastY = this.screenHeight / 2 + 19;
                break;
            case 5:
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, this.screenHeight / 2 - 2, 6, 6, 0, 360);
                lastA = slot1;
                lastB = chosen;
                lastScoreA = cardData[0][1];
                lastScoreB = cardData[1][1];
                lastX = this.screenWidth / 2 - 7;
                lastY = this.screenHeight / 2;
                break;
            // Any other round returns before the final drawBracket runs.
            default:
                return;
        }

        this.drawBracket(lastA, lastB, lastScoreA, lastScoreB, lastX, lastY);
    }

    private void drawMenu(int startX, int startY, int lineHeight) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(8, 24, 22);
        graphics.fillRect(0, 0, 176, 208);
        this.drawFrame(1, 1, this.screenWidth - 7, this.screenHeight - 7);
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(16777215);
        graphics.setFont(this.font);
        if (aiEnabled) {
            graphics.fillArc(startX - 10, startY + (menuIndex - 1) * lineHeight, 8, 8, 0, 360);
        }

        if (continueAllowed) {
            graphics.fillArc(startX - 10, startY + (menuCursor - 1) * lineHeight, 8, 8, 0, 360);
        }

        String[] items = new String[]{"新游戏", "继续"};
        graphics.setFont(this.font);

        for (int i = 0; i < 2; ++i) {
            graphics.drawString(items[i], startX, startY, 0);
            startY += lineHeight;
        }

    }

    /**
     * keyState is compared for equality here, so a frame that holds two keys at once matches no
     * case. Up (4) and down (256) wrap menuIndex within 1..medalLevel.
     */
    private void handleMenuKey() {
        switch (keyState) {
            case 4:
                menuIndex = menuIndex - 1 <= 0 ? medalLevel : menuIndex - 1;
                return;
            case 256:
                menuIndex = menuIndex + 1 > medalLevel ? 1 : menuIndex + 1;
                return;
            case 4096:
            case 32:
                // The "new game" choice resets the round, the level and the bracket size before
                // the loading screen runs. The "continue" choice goes to screen 2, which looks for
                // a saved record.
                switch (menuIndex) {
                    case 1:
                        currentRound = 1;
                        cursorRow = 0;
                        currentLevel = 1;
                        matchIndex = 8;
                        roundIndex = matchIndex;
                        gameSpeed = 1;
                        difficulty = 1;
                        currentScreen = 1;
                        break;
                    case 2:
                        difficulty = 1;
                        currentScreen = 2;
                }

                // Every confirm clears the running score, whichever menu item was picked.
                score = 0;
                return;
            case 8192:
                // This case falls through to the empty default.
                nextPhase = 7;
            default:
        }
    }

    private void updateState2() {
        System.out.println(currentScreen);
        int nextScreen;
        switch (currentScreen) {
            case 0:
                this.drawMenu(this.screenWidth / 2 - 20, this.screenHeight / 2 - this.font.getHeight() - 12, this.font.getHeight() + 8);
                this.handleMenuKey();
                return;
            case 1:
                this.onFrame();
                // Loading counts difficulty up to stepLimit (7), one step per frame. The frame
                // that reaches 7 also copies the rankings and moves to screen 8. The copy
                // therefore runs once, after the last loading step has been drawn.
                if (difficulty < stepLimit) {
                    this.drawLoading(difficulty, stepLimit);
                    ++difficulty;
                }

                if (difficulty == 7) {
                    this.copyRankings();
                    cursorY = 1;
                }

                if (difficulty == stepLimit) {
                    currentScreen = 8;
                }

                return;
            case 2:
                try {
                    // Passing true creates the store if it is missing, so an empty store counts as
                    // "no record". Only the record count is read here, and the actual load happens
                    // on screen 14.
                    RecordStore store = RecordStore.openRecordStore("Tennis", true);
                    int numRecords;
                    if ((numRecords = store.getNumRecords()) <= 0) {
                        hasRecord = false;
                    } else {
                        hasRecord = true;
                        gameOver3 = false;
                    }

                    store.closeRecordStore();
                } catch (Exception exception) {
                    System.out.println("asdf");
                    exception.printStackTrace();
                }

                currentScreen = 14;
                return;
            case 3:
                this.drawGroupStage();
                // Confirming is ignored while the pause menu is open (gameOver3).
                if (!gameOver3 && (keyState & 32) != 0) {
                    currentScreen = 4;
                }

                if (gameOver3 && paused) {
                    this.drawMainMenu2();
                }

                switch (cursorY) {
                    case 1:
                        // The code returns right after opening the pause menu, so the same key
                        // press is not also handled by handleSetupKeys on this frame.
                        if ((keyState & 4096) != 0) {
                            gameOver3 = true;
                            paused = true;
                            cursorY = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (paused) {
                            this.handleSetupKeys();
                            break;
                        }
                }
                return;
            case 4:
                // 找出本轮的对手
                for (int i = 0; i < 8; ++i) {
                    switch (gameSpeed) {
                        case 1:
                            if (bracket[i][1] != 2) {
                                continue;
                            }
                            break;
                        case 2:
                            if (bracket[i][1] != 3) {
                                continue;
                            }
                            break;
                        case 3:
                            if (bracket[i][1] != 4) {
                                continue;
                            }
                            break;
                        case 4:
                            // This assignment happens here because the check below continues past
                            // every row that is not a 10-to-11 match.
                            if (bracket[currentStage - 1][2] == 9 && bracket[i][2] == 12) {
                                chosen = bracket[i][0];
                            }

                            if (bracket[currentStage - 1][2] != 10 || bracket[i][2] != 11) {
                                continue;
                            }
                            break;
                        case 5:
                            if (bracket[i][2] != 13) {
                                continue;
                            }
                            break;
                        default:
                            continue;
                    }

                    chosen = bracket[i][0];
                }

                this.drawMatchInfo();
                if (!gameOver3 && ((keyState & 32) != 0 || (keyState & 4096) != 0)) {
                    this.releaseMenuImages();
                    currentScreen = 9;
                }

                if (gameOver3 && paused) {
                    this.drawMainMenu2();
                }

                switch (cursorY) {
                    case 1:
                        if ((keyState & 4096) != 0) {
                            gameOver3 = true;
                            paused = true;
                            cursorY = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (paused) {
                            this.handleSetupKeys();
                            break;
                        }
                }
                return;
            case 5:
                this.drawGameScene(36, 69);
                // The camera is clamped only while play is running and the ball is in the air.
                if (!gameOver3 && airborne) {
                    this.clampCamera(36, 69);
                }

                this.renderFrame();
                checkMatchEnd();
                if (gameOver3 && paused) {
                    this.drawMainMenu2();
                }

                switch (cursorY) {
                    case 1:
                        if ((keyState & 4096) != 0) {
                            gameOver3 = true;
                            paused = true;
                            cursorY = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (paused) {
                            this.handleSetupKeys();
                            break;
                        }
                }
                return;
            case 6:
                // firstVisit makes the round results apply and sort only once per visit to this
                // screen. It is set back to true when the screen is left.
                if (gameSpeed <= 3 && firstVisit) {
                    try {
                        applyChoices();
                        sortRows();
                    } catch (Exception exception) {
                        System.out.println(6);
                    }

                    firstVisit = false;
                    pageIndex = 3;
                    if (gameSpeed == 3) {
                        for (int i = 0; i < 8; ++i) {
                            if (bracket[i][1] == 1 && bracket[i][2] <= 8) {
                                isSpecial = false;
                                pageIndex = 10;
                            }
                        }
                    }
                }

                // running2 makes sure round 4 adds points only once, even though this screen
                // repeats every frame. It is set back to true by screen 11 and by screen 10.
                if (gameSpeed == 4) {
                    if (cardData[1][1] == 2) {
                        isSpecial = false;
                        pageIndex = 10;
                        if (running2) {
                            if (cardData[0][1] == 1) {
                                score += 60;
                            } else {
                                score += 40;
                            }
                        }
                    } else {
                        pageIndex = 3;
                        resolvePairs();
                        if (running2) {
                            // speedTable is indexed by chosen - 1, so chosen must be from 1 to 8.
                            // For example, with chosen 3 and cardData[1][1] not equal to 1, the
                            // player gains 66 + 100 = 166.
                            this.score += speedTable[chosen - 1];
                            if (cardData[1][1] == 1) {
                                score += 80;
                            } else {
                                score += 100;
                            }
                        }
                    }

                    running2 = false;
                }

                if (gameSpeed == 5) {
                    applyRound();
                }

                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                this.drawStage();
                releaseResources2();
                if (!gameOver3 && (keyState & 32) != 0) {
                    nextPhase2();
                    this.resetViewport();
                    choiceA = -1;
                    choiceB = -1;
                    choiceC = -1;
                    firstVisit = true;
                    // Leaving the screen restarts loading at step 2. Screen 11 then shows the
                    // loading steps and goes on to pageIndex, which is 3 to continue or 10 for the
                    // end screen.
                    difficulty = 2;
                    currentScreen = 11;
                }

                if (gameOver3 && paused) {
                    this.drawMainMenu2();
                }

                switch (cursorY) {
                    case 1:
                        if ((keyState & 4096) != 0) {
                            gameOver3 = true;
                            paused = true;
                            cursorY = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (paused) {
                            this.handleSetupKeys();
                            break;
                        }
                }
                return;
            case 7:
                this.releaseResources2();
                this.releaseMenuImages();
                this.loadAssets();
                currentScreen = 0;
                nextPhase = 7;
                HighScoreCanvas board;
                // A score is submitted only if the player earned points. The menu is shown again
                // either way.
                if (score > 0) {
                    board = new HighScoreCanvas(Display.getDisplay(GTSMIDlet.midlet), this);
                    board.submitScore(130, score);
                }
                return;
            case 8:
                gameOver3 = false;
                this.drawLevelInfo();
                if (!gameOver3) {
                    paused = false;
                    this.handleKey();
                }

                return;
            case 9:
                this.startRound();
                nextScreen = 5;
                break;
            case 10:
                switch (gameSpeed) {
                    case 3:
                    case 4:
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(8, 24, 22);
                        graphics.fillRect(0, 0, 176, 208);
                        graphics.setColor(16777215);
                        String message = "游戏失败";
                        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 - 12, 0);
                        // Any key leaves this screen. Unlike the case below, this path returns
                        // before running2 is reset.
                        if (keyState != 0) {
                            nextPhase = 7;
                            currentScreen = 0;
                            HighScoreCanvas lostBoard;
                            (lostBoard = new HighScoreCanvas(Display.getDisplay(GTSMIDlet.midlet), this)).submitScore(110, score);
                            return;
                        }
                        break;
                    case 5:
                        if (isSpecial) {
                            this.clearScreen(false);
                            moveCursor();
                            this.drawTextLines(graphics, cursorIndex, 6, 6);
                            if (keyState != 0) {
                                this.resetText();
                                currentScreen = 7;
                            }
                        } else {
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(8, 24, 22);
                            graphics.fillRect(0, 0, 176, 208);
                            graphics.setColor(16777215);
                            message = "游戏失败";
                            graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 - 12, 0);
                            if (keyState != 0) {
                                nextPhase = 7;
                                currentScreen = 0;
                                HighScoreCanvas finalBoard;
                                (finalBoard = new HighScoreCanvas(Display.getDisplay(GTSMIDlet.midlet), this)).submitScore(130, score);
                            }
                        }

                        // Reached on every frame of the round-5 end screen, whichever branch was
                        // drawn.
                        this.running2 = true;
                }

                return;
            case 11:
                this.loadStageImages();
                // Step 6 is skipped. Starting from difficulty 2, the steps drawn are 2, 3, 4 and
                // 5. The frame that finds 6 moves it to 7 and switches to pageIndex on that same
                // frame.
                if (difficulty == 6) {
                    difficulty = 7;
                }

                if (difficulty < stepLimit) {
                    this.drawLoading(difficulty, stepLimit);
                    ++difficulty;
                }

                if (difficulty == stepLimit) {
                    currentScreen = pageIndex;
                    running2 = true;
                }

                return;
            case 12:
                this.resetViewport();
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(8, 24, 22);
                graphics.fillRect(0, 0, 176, 208);
                graphics.setColor(16777215);
                graphics.drawString("存储中...", this.screenWidth / 2 - this.font.stringWidth("存储中...") / 2, this.screenHeight / 2 - this.font.getHeight() / 2, 0);
                saveRecords();
                // The game leaves this screen only when saveRecords reports loadStatus 1.
                // Otherwise the screen stays at 12 and the saving text is drawn again on the next
                // frame.
                if (loadStatus == 1) {
                    nextScreen = 7;
                    break;
                }
                nextPhase = 5;
                return;
            case 13:
                this.clearScreen(false);
                collectGarbage();
                this.releaseLevelImages();
                this.releaseResources2();
                // Images and resources are released before System.gc() so that the memory they
                // held can be reclaimed before screen 11 loads the stage images.
                System.gc();
                aiEnabled = true;
                continueAllowed = false;
                cursorY = 1;
                difficulty = 2;
                pageIndex = 3;
                nextScreen = 11;
                break;
            case 14:
                this.clearScreen(false);
                if (hasRecord) {
                    String loadingText = "读取中...";
                    graphics.drawString(loadingText, this.screenWidth / 2 - this.font.stringWidth(loadingText) / 2, this.screenHeight / 2 - this.font.getHeight() - 1, 0);
                    this.loadHighScores();
                    currentScreen = 13;
                } else {
                    String emptyText = "没有记录!";
                    graphics.drawString(emptyText, this.screenWidth / 2 - this.font.stringWidth(emptyText) / 2, this.screenHeight / 2 - this.font.getHeight() - 1, 0);
                    String hintText = "按任意键返回";
                    graphics.drawString(hintText, this.screenWidth / 2 - this.font.stringWidth(hintText) / 2, this.screenHeight / 2 + 1, 0);
                }

                // Without a saved record, any key goes back to the menu. With a record, the loaded
                // game continues on screen 13.
                if (!hasRecord && keyState != 0) {
                    nextScreen = 0;
                    break;
                }

                return;
            default:
                return;
        }

        currentScreen = nextScreen;
    }

    /**
     * Copies the first matchIndex rows of colorTable into columns 1 to 3 of hitBoxes, leaving
     * column 0 as it was. colorTable has 8 rows, so matchIndex must not be larger than 8.
     */
    private void copyRankings() {
        for (int i = 0; i <= matchIndex - 1; ++i) {
            hitBoxes[i][1] = colorTable[i][0];
            hitBoxes[i][2] = colorTable[i][1];
            hitBoxes[i][3] = colorTable[i][2];
        }

    }

    /**
     * Gives each of the first roundIndex rows its 1-based player number and clears its slot and
     * code, before assignSeeds fills in the slots.
     */
    private static void resetBoard() {
        for (int p = 0; p < roundIndex; ++p) {
            bracket[p][0] = p + 1;
            bracket[p][1] = 0;
            bracket[p][2] = 0;
        }
    }

    /**
     * Seeds every entry except the player's own row (index currentStage - 1), which keeps slot 1.
     * Slots 2 to 4 form the first half and slots 5 to 8 the second half. Each entry picks a half
     * at random, and when that half is full it goes to the other one. With matchIndex 8 there are
     * seven entries to place, and 3 + 4 = 7, so both halves end exactly full and no slot repeats.
     */
    private static void assignSeeds() {
        int lo = 2;
        int hi = 5;

        // 玩家自己的位置不参与分配；前半 2~4，后半 5~8，一边满了就放另一边
        for (int p = 0; p <= matchIndex - 1; ++p) {
            if (p != currentStage - 1) {
                switch (randomInRange(1, 2)) {
                    case 1:
                        // lo passes 4 once slots 2, 3 and 4 are all taken, so this entry falls
                        // through to the second half.
                        if (lo > 4) {
                            bracket[p][1] = hi;
                            ++hi;
                            continue;
                        }

                        bracket[p][1] = lo;
                        ++lo;
                        break;
                    case 2:
                        // hi passes 8 once slots 5 to 8 are all taken, so this entry falls back to
                        // the first half.
                        if (hi > 8) {
                            bracket[p][1] = lo;
                            ++lo;
                            continue;
                        }

                        bracket[p][1] = hi;
                        ++hi;
                }
            }
        }

    }
}
