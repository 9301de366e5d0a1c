import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TennisCanvas extends FullCanvas implements Runnable {

    // --- Images ---
    public Image background;

    public int score = 0;
    public boolean rewardPending = true;
    public int[] speedTable = {100, 75, 66, 55, 50, 43, 23, 14};

    private static Graphics graphics;
    private Font font = Font.getDefaultFont();

    private static int selector = 1;
    private static int maxSelector;

    // --- Image resource pack ---
    public ResourcePack res = new ResourcePack((byte) 0);

    public int originX;
    public int originY;
    public int screenWidth = 176;
    public int screenHeight = 208;

    public static boolean paused;

    public static int[] baseSpeeds = {80, 42, 55, 43, 16, 145, 70};

    public Image[] images = new Image[9];
    public static Image ball;
    public short[][] frameRects;
    public short[][] anim;
    public short[][] digitRects;

    public static int gameState = 1;
    public static int[] digits = new int[3];
    public static int gap = 30;
    public static int max = 48;
    public int menuIndex;
    public static int cursorX;
    public static int cursorY;

    // [0] = player's match, [1] = opponent's match; column 1 holds the outcome (2 = win)
    public static int[][] matchResults = new int[2][3];
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean leagueCleared;
    public static boolean matchRunning;

    // --- Tournament/game flow ---
    public static int scheduleSize = 8;
    // schedule rows: [0] team, [1] slot (1 = player), [2] points, [3] rounds played
    public static int[][] schedule = new int[8][4];
    public static int roundRate = 1;
    public static int tactic1 = -1;
    public static int tactic2 = -1;
    public static int tactic3 = -1;

    public static int playerSlot;
    public static boolean playerWon;
    public static int nextScreen;
    public static int[] matchOutcomes = new int[10];
    public static int opponentSlotA;
    public static int opponentSlotB;
    public static boolean resultPending;
    public static boolean seasonFinished;
    public static int levelCount;
    public static int level;
    public static int[][] levelTimes;

    public String[] leagueNames = {"丙级联赛", "乙级联赛", "甲级联赛", "超级联赛", "大师联赛"};

    private int textLineCount;

    /**
     * Settles one round of the eight-row schedule. roundRate picks the round (1..3); a row is
     * settled only while its rounds-played column still equals roundRate - 1, so calling this
     * twice in the same round changes nothing.
     */
    private void playRoundResults() {
        for (int i = 0; i <= scheduleSize - 1; i++) {
            switch (roundRate) {
                case 1:
                    // Slot 1 is always the player and takes its outcome from matchResults[0]; the
                    // row's points rise only on a win (outcome 2).
                    if (schedule[i][1] == 1 && schedule[i][3] == 0) {
                        if (matchResults[0][1] == 2) {
                            // A win pays 40 when the other match's outcome is 0, 30 when it is 1,
                            // and nothing extra when it is 2.
                            schedule[i][2]++;
                            switch (matchResults[1][1]) {
                                case 0:
                                    score += 40;
                                    break;
                                case 1:
                                    score += 30;
                                    break;
                                default:
                                    break;
                            }
                        } else if (matchResults[0][1] == 1) {
                            score += 20;
                        } else {
                            score += 10;
                        }
                        matchOutcomes[1] = matchResults[0][1];
                        schedule[i][3] = 1;
                    }
                    // The slot fed by matchResults[1] moves each round: slot 2 in round 1, slot 3
                    // in round 2, slot 4 in round 3.
                    if (schedule[i][1] == 2 && schedule[i][3] == 0) {
                        if (matchResults[1][1] == 2) {
                            schedule[i][2]++;
                        } else {
                            // speedTable is indexed by the schedule row, not the slot, so the
                            // bonus depends on where sorting left this row; a row index of 7 adds
                            // 14.
                            score += speedTable[i];
                        }
                        matchOutcomes[2] = matchResults[1][1];
                        schedule[i][3] = 1;
                    }
                    // The other slots are decided by the shared tactic values. Each is drawn once,
                    // as 0 or 1, and then kept. Two slots read the same tactic with opposite
                    // tests, so exactly one of them wins, and the loser gets a random outcome of 0
                    // or 1.
                    if (schedule[i][1] == 3 && schedule[i][3] == 0) {
                        if (tactic1 == -1) {
                            tactic1 = randomInt(0, 1);
                        }
                        if (tactic1 == 1) {
                            schedule[i][2]++;
                            matchOutcomes[3] = 2;
                        } else {
                            matchOutcomes[3] = randomInt(0, 1);
                        }
                        schedule[i][3] = 1;
                    }
                    if (schedule[i][1] == 4 && schedule[i][3] == 0) {
                        if (tactic1 == -1) {
                            tactic1 = randomInt(0, 1);
                        }
                        if (tactic1 == 0) {
                            schedule[i][2]++;
                            matchOutcomes[4] = 2;
                        } else {
                            matchOutcomes[4] = randomInt(0, 1);
                        }
                        schedule[i][3] = 1;
                    }
                    if (schedule[i][1] == 5 && schedule[i][3] == 0) {
                        if (tactic2 == -1) {
                            tactic2 = randomInt(0, 1);
                        }
                        if (tactic2 == 1) {
                            schedule[i][2]++;
                            matchOutcomes[5] = 2;
                        } else {
                            matchOutcomes[5] = randomInt(0, 1);
                        }
                        schedule[i][3] = 1;
                    }
                    if (schedule[i][1] == 6 && schedule[i][3] == 0) {
                        if (tactic2 == -1) {
                            tactic2 = randomInt(0, 1);
                        }
                        if (tactic2 == 0) {
                            schedule[i][2]++;
                            matchOutcomes[6] = 2;
                        } else {
                            matchOutcomes[6] = randomInt(0, 1);
                        }
                        schedule[i][3] = 1;
                    }
                    if (schedule[i][1] == 7 && schedule[i][3] == 0) {
                        if (tactic3 == -1) {
                            tactic3 = randomInt(0, 1);
                        }
                        if (tactic3 == 1) {
                            schedule[i][2]++;
                            matchOutcomes[7] = 2;
                        } else {
                            matchOutcomes[7] = randomInt(0, 1);
                        }
                        schedule[i][3] = 1;
                    }
                    if (schedule[i][1] == 8 && schedule[i][3] == 0) {
                        if (tactic3 == -1) {
                            tactic3 = randomInt(0, 1);
                        }
                        if (tactic3 == 0) {
                            schedule[i][2]++;
                            matchOutcomes[8] = 2;
                        } else {
                            matchOutcomes[8] = randomInt(0, 1);
                        }
                        schedule[i][3] = 1;
                    }
                    break;
                case 2:
                    // Round 2 pairs the slots differently from round 1, so tactic1, tactic2 and
                    // tactic3 are shared by other slot pairs here. They are reused only if they
                    // were not reset to -1 between rounds.
                    if (schedule[i][1] == 1 && schedule[i][3] == 1) {
                        if (matchResults[0][1] == 2) {
                            schedule[i][2]++;
                            switch (matchResults[1][1]) {
                                case 0:
                                    score += 40;
                                    break;
                                case 1:
                                    score += 30;
                                    break;
                                default:
                                    break;
                            }
                        } else if (matchResults[0][1] == 1) {
                            score += 20;
                        } else {
                            score += 10;
                        }
                        matchOutcomes[1] = matchResults[0][1];
                        schedule[i][3] = 2;
                    }
                    if (schedule[i][1] == 2 && schedule[i][3] == 1) {
                        if (tactic1 == -1) {
                            tactic1 = randomInt(0, 1);
                        }
                        if (tactic1 == 1) {
                            schedule[i][2]++;
                            matchOutcomes[2] = 2;
                        } else {
                            matchOutcomes[2] = randomInt(0, 1);
                        }
                        schedule[i][3] = 2;
                    }
                    if (schedule[i][1] == 3 && schedule[i][3] == 1) {
                        if (matchResults[1][1] == 2) {
                            schedule[i][2]++;
                        } else {
                            score += speedTable[i];
                        }
                        matchOutcomes[3] = matchResults[1][1];
                        schedule[i][3] = 2;
                    }
                    if (schedule[i][1] == 4 && schedule[i][3] == 1) {
                        if (tactic1 == -1) {
                            tactic1 = randomInt(0, 1);
                        }
                        if (tactic1 == 0) {
                            schedule[i][2]++;
                            matchOutcomes[4] = 2;
                        } else {
                            matchOutcomes[4] = randomInt(0, 1);
                        }
                        schedule[i][3] = 2;
                    }
                    if (schedule[i][1] == 5 && schedule[i][3] == 1) {
                        if (tactic2 == -1) {
                            tactic2 = randomInt(0, 1);
                        }
                        if (tactic2 == 1) {
                            schedule[i][2]++;
                            matchOutcomes[5] = 2;
                        } else {
                            matchOutcomes[5] = randomInt(0, 1);
                        }
                        schedule[i][3] = 2;
                    }
                    if (schedule[i][1] == 6 && schedule[i][3] == 1) {
                        if (tactic3 == -1) {
                            tactic3 = randomInt(0, 1);
                        }
                        if (tactic3 == 1) {
                            schedule[i][2]++;
                            matchOutcomes[6] = 2;
                        } else {
                            matchOutcomes[6] = randomInt(0, 1);
                        }
                        schedule[i][3] = 2;
                    }
                    if (schedule[i][1] == 7 && schedule[i][3] == 1) {
                        if (tactic2 == -1) {
                            tactic2 = randomInt(0, 1);
                        }
                        if (tactic2 == 0) {
                            schedule[i][2]++;
                            matchOutcomes[7] = 2;
                        } else {
                            matchOutcomes[7] = randomInt(0, 1);
                        }
                        schedule[i][3] = 2;
                    }
                    if (schedule[i][1] == 8 && schedule[i][3] == 1) {
                        if (tactic3 == -1) {
                            tactic3 = randomInt(0, 1);
                        }
                        if (tactic3 == 0) {
                            schedule[i][2]++;
                            matchOutcomes[8] = 2;
                        } else {
                            matchOutcomes[8] = randomInt(0, 1);
                        }
                        schedule[i][3] = 2;
                    }
                    break;
                case 3:
                    // Round 3 accepts only rows that have played two rounds, and marks each
                    // settled row as played three times.
                    if (schedule[i][1] == 1 && schedule[i][3] == 2) {
                        if (matchResults[0][1] == 2) {
                            schedule[i][2]++;
                            switch (matchResults[1][1]) {
                                case 0:
                                    score += 40;
                                    break;
                                case 1:
                                    score += 30;
                                    break;
                                default:
                                    break;
                            }
                        } else if (matchResults[0][1] == 1) {
                            score += 20;
                        } else {
                            score += 10;
                        }
                        matchOutcomes[1] = matchResults[0][1];
                        schedule[i][3] = 3;
                    }
                    if (schedule[i][1] == 2 && schedule[i][3] == 2) {
                        if (tactic1 == -1) {
                            tactic1 = randomInt(0, 1);
                        }
                        if (tactic1 == 1) {
                            schedule[i][2]++;
                            matchOutcomes[2] = 2;
                        } else {
                            matchOutcomes[2] = randomInt(0, 1);
                        }
                        schedule[i][3] = 3;
                    }
                    if (schedule[i][1] == 3 && schedule[i][3] == 2) {
                        if (tactic1 == -1) {
                            tactic1 = randomInt(0, 1);
                        }
                        if (tactic1 == 0) {
                            schedule[i][2]++;
                            matchOutcomes[3] = 2;
                        } else {
                            matchOutcomes[3] = randomInt(0, 1);
                        }
                        schedule[i][3] = 3;
                    }
                    if (schedule[i][1] == 4 && schedule[i][3] == 2) {
                        if (matchResults[1][1] == 2) {
                            schedule[i][2]++;
                        } else {
                            score += speedTable[i];
                        }
                        matchOutcomes[4] = matchResults[1][1];
                        schedule[i][3] = 3;
                    }
                    if (schedule[i][1] == 5 && schedule[i][3] == 2) {
                        if (tactic2 == -1) {
                            tactic2 = randomInt(0, 1);
                        }
                        if (tactic2 == 1) {
                            schedule[i][2]++;
                            matchOutcomes[5] = 2;
                        } else {
                            matchOutcomes[5] = randomInt(0, 1);
                        }
                        schedule[i][3] = 3;
                    }
                    if (schedule[i][1] == 6 && schedule[i][3] == 2) {
                        if (tactic3 == -1) {
                            tactic3 = randomInt(0, 1);
                        }
                        if (tactic3 == 1) {
                            schedule[i][2]++;
                            matchOutcomes[6] = 2;
                        } else {
                            matchOutcomes[6] = randomInt(0, 1);
                        }
                        schedule[i][3] = 3;
                    }
                    if (schedule[i][1] == 7 && schedule[i][3] == 2) {
                        if (tactic3 == -1) {
                            tactic3 = randomInt(0, 1);
                        }
                        if (tactic3 == 0) {
                            schedule[i][2]++;
                            matchOutcomes[7] = 2;
                        } else {
                            matchOutcomes[7] = randomInt(0, 1);
                        }
                        schedule[i][3] = 3;
                    }
                    if (schedule[i][1] == 8 && schedule[i][3] == 2) {
                        if (tactic2 == -1) {
                            tactic2 = randomInt(0, 1);
                        }
                        if (tactic2 == 0) {
                            schedule[i][2]++;
                            matchOutcomes[8] = 2;
                        } else {
                            matchOutcomes[8] = randomInt(0, 1);
                        }
                        schedule[i][3] = 3;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Sorts the schedule rows by points, highest first
    private static void sortScheduleByPoints() {
        for (int i = 0; i <= scheduleSize - 1; i++) {
            for (int j = i; j <= scheduleSize - 1; j++) {
                if (schedule[i][2] < schedule[j][2]) {
                    int team = schedule[i][0];
                    int slot = schedule[i][1];
                    int points = schedule[i][2];
                    schedule[i][0] = schedule[j][0];
                    schedule[i][1] = schedule[j][1];
                    schedule[i][2] = schedule[j][2];
                    schedule[j][0] = team;
                    schedule[j][1] = slot;
                    schedule[j][2] = points;
                }
            }
        }
    }

    /**
     * Moves the tournament on after a round and sets nextScreen. Screen 3 continues the tournament
     * and screen 10 ends it for the player.
     */
    private static void advanceRound() {
        int screen;
        switch (roundRate) {
            case 1:
                roundRate++;
                screen = 3;
                break;
            case 2:
                roundRate++;
                screen = 3;
                break;
            // After round 3 the points column is overwritten, so this runs only after the rows are
            // sorted by points. The first two rows from slots 1..4 get 9 and 10, and the first two
            // from slots 5..8 get 11 and 12. A row that is not seeded keeps its old points.
            case 3:
                {
                    // The top two of each half get seeded points 9..12
                    int lowerSeed = 1;
                    int upperSeed = 1;
                    for (int k = 0; k <= scheduleSize - 1; k++) {
                        if (schedule[k][1] <= 4) {
                            if (lowerSeed <= 2) {
                                schedule[k][2] = 8 + lowerSeed;
                                lowerSeed++;
                            }
                        } else if (schedule[k][1] >= 5 && upperSeed <= 2) {
                            schedule[k][2] = 10 + upperSeed;
                            // Runs for each upper seed, so the last upper seed placed ends up in
                            // opponentSlotA and opponentSlotB.
                            opponentSlotA = schedule[k][0];
                            opponentSlotB = schedule[k][1];
                            upperSeed++;
                        }
                    }
                    roundRate++;
                    nextScreen = 3;
                    // The player goes on only when seeded
                    for (int k = 0; k <= scheduleSize - 1; k++) {
                        if (schedule[k][1] == 1) {
                            if (schedule[k][2] >= 9) {
                                return;
                            }
                            nextScreen = 10;
                        }
                    }
                    return;
                }
            // In round 4 only a player win advances to round 5. In round 5 every outcome leads to
            // screen 10.
            case 4:
                if (matchResults[0][1] == 2) {
                    roundRate++;
                    screen = 3;
                    break;
                }
                screen = 10;
                break;
            case 5:
                if (matchResults[0][1] == 2) {}
                screen = 10;
                break;
            default:
                return;
        }
        nextScreen = screen;
    }

    /**
     * Settles the other semifinal and the upper-half match around the player's seed. A player
     * seeded 9 is paired against 10 and 11, and a player seeded 10 against 9 and 12. The winner's
     * points become 13, and rounds-played is reset to 1 so that a row is settled only once. This
     * needs the rounds-played column to be 3 for each row, as the round 3 pass leaves it.
     */
    private static void playSemifinals() {
        int playerRow = 0;
        // If no row holds slot 1, playerRow stays 0.
        for (int k = 0; k <= scheduleSize - 1; k++) {
            if (schedule[k][1] == 1) {
                playerRow = k;
            }
        }
        for (int k = 0; k <= scheduleSize - 1; k++) {
            if (schedule[playerRow][2] == 9) {
                if (schedule[k][2] == 10 && schedule[k][3] == 3) {
                    opponentSlotA = schedule[k][1];
                    if (tactic1 == -1) {
                        tactic1 = randomInt(0, 1);
                    }
                    // tactic1 is shared by both matches, and they test it with opposite values, so
                    // exactly one of them produces a 13.
                    if (tactic1 == 0) {
                        schedule[k][2] = 13;
                        matchOutcomes[0] = 2;
                    } else {
                        matchOutcomes[0] = randomInt(0, 1);
                    }
                    schedule[k][3] = 1;
                }
                if (schedule[k][2] == 11 && schedule[k][3] == 3) {
                    opponentSlotB = schedule[k][1];
                    if (tactic1 == -1) {
                        tactic1 = randomInt(0, 1);
                    }
                    if (tactic1 == 1) {
                        schedule[k][2] = 13;
                        matchOutcomes[9] = 2;
                    } else {
                        matchOutcomes[9] = randomInt(0, 1);
                    }
                    schedule[k][3] = 1;
                }
            }
            if (schedule[playerRow][2] == 10) {
                if (schedule[k][2] == 9 && schedule[k][3] == 3) {
                    opponentSlotA = schedule[k][1];
                    if (tactic1 == -1) {
                        tactic1 = randomInt(0, 1);
                    }
                    if (tactic1 == 0) {
                        schedule[k][2] = 13;
                        matchOutcomes[0] = 2;
                    } else {
                        matchOutcomes[0] = randomInt(0, 1);
                    }
                    schedule[k][3] = 1;
                }
                if (schedule[k][2] == 12 && schedule[k][3] == 3) {
                    opponentSlotB = schedule[k][1];
                    if (tactic1 == -1) {
                        tactic1 = randomInt(0, 1);
                    }
                    if (tactic1 == 1) {
                        schedule[k][2] = 13;
                        matchOutcomes[9] = 2;
                    } else {
                        matchOutcomes[9] = randomInt(0, 1);
                    }
                    schedule[k][3] = 1;
                }
            }
        }
    }

    /**
     * Records the player's result and pays the match reward once. rewardPending is cleared on
     * every call, so later calls change only the stored outcomes.
     */
    private void applyPlayerResult() {
        matchOutcomes[1] = matchResults[0][1];
        // playerSlot must be 1..8 here: it indexes matchOutcomes directly and speedTable at
        // playerSlot - 1.
        matchOutcomes[playerSlot] = matchResults[1][1];
        if (matchResults[0][1] == 2) {
            playerWon = true;
            // Loads the win text and puts the selector back on its first line, with its limit
            // taken from the number of lines loaded.
            loadText("/word.txt", 5, "6", font, 3, 164, 181);
            maxSelector = textLineCount;
            selector = 1;
            if (rewardPending) {
                score += speedTable[playerSlot - 1];
                // An opponent-side outcome of 1 pays 80; any other value pays 100.
                if (matchResults[1][1] == 1) {
                    score += 80;
                } else {
                    score += 100;
                }
            }
        } else {
            playerWon = false;
            if (rewardPending) {
                if (matchResults[0][1] == 1) {
                    score += 60;
                } else {
                    score += 40;
                }
            }
        }
        rewardPending = false;
    }

    /**
     * Coming from state 1, the match assets are released and garbage collection runs before the
     * menu resources load, which keeps the two sets from sitting in memory together.
     */
    private void leaveMatch() {
        if (gameState == 1) {
            releaseStaticResources();
            releaseImages();
            releaseSprites();
            System.gc();
        }
        loadMenuResources();
        // In state 6 the match ends and a result is pending. A finished season sets levelCount and
        // level to 4, and otherwise they are 3 and 1.
        if (gameState == 6) {
            matchRunning = false;
            resultPending = true;
            if (seasonFinished) {
                levelCount = 4;
                level = 4;
            } else {
                levelCount = 3;
                level = 1;
            }
        }
    }

    private void paint() {
        resetViewport();
        drawTitleBar();

        graphics.setColor(0xff0000);
        graphics.setClip(0, 0, this.screenWidth, screenHeight);
        // The x position is centred on the width of leagueNames[0], not the league that is drawn,
        // so other names may sit a little off centre.
        graphics.drawString(leagueNames[levelTimes[0][1]], this.screenWidth / 2 - font.stringWidth(leagueNames[0]) / 2, 4, 0);

        graphics.setClip(originX, originY, this.screenWidth, screenHeight);
        graphics.setColor(0xffff00);
        String pointsLabel = "点数";
        graphics.drawString(pointsLabel, 2, originY + screenHeight - 20, 20);
        drawNumber(levelTimes[0][6], 2 + font.stringWidth(pointsLabel) + 3, originY + screenHeight - 20);

        String creditsLabel = "积分";
        graphics.setClip(originX, originY, this.screenWidth, screenHeight);
        graphics.setColor(0xffff00);
        // The label's x leaves space for three digit widths from digitRects[0][2], with two
        // 2-pixel margins between it and the right edge.
        graphics.drawString(creditsLabel, this.screenWidth - font.stringWidth(creditsLabel) - 2 - 2 - digitRects[0][2] * 3, originY + screenHeight - 20, 20);
        drawNumber(levelTimes[0][7], this.screenWidth - 2 - digitRects[0][2] * 3, originY + screenHeight - 20);

        // The marker's y moves one digit height plus 8 for each level after the first, so level 1
        // puts it at offset 2.
        drawTriangleButton(this.screenWidth / 2 - 2, 100, 6, 8, 20, (level - 1) * (digitRects[0][3] + 8) + 2);

        // levelTimes[0][0] is 1-based: it picks images and anim at index minus 1, so it must be
        // 1..9.
        drawFrame(this.screenWidth / 2 - 10 - 1 - gap - 4, 47, images[levelTimes[0][0] - 1].getWidth(), images[levelTimes[0][0] - 1].getHeight());
        drawImageAt(images[levelTimes[0][0] - 1], this.screenWidth / 2 - 10 - 1 - gap - 2, 50, 0);
        drawSprite(ball, anim[levelTimes[0][0] - 1], this.screenWidth / 2 + 10, 54, 0);
        drawImageColumn(this.screenWidth / 2 - 10 - 1 - gap - 2, 100, frameRects[8][3] + 8);
        // levelTimes[0][3..5] are copied into the three digits drawn in one row.
        for (int i = 0; i < 3; i++) {
            digits[i] = levelTimes[0][i + 3];
        }
        drawNumberRow(digits, this.screenWidth / 2 + 10, 100, frameRects[8][3] + 8);
    }
}
