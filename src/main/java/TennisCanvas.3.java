import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Tennis game canvas with fixed-point ball physics, rally flow and scoring.
 */
public final class TennisCanvas extends FullCanvas implements Runnable {
    public Image bufferImage;
    public boolean running2 = true;

    private static int keyState2;
    private static Graphics g;
    private Font font = Font.getDefaultFont();


    public ResourcePack state = new ResourcePack((byte) 0);

    public int originX, originY;

    public int screenWidth = 176;


    public int screenHeight = 208;

    public Player music;
    public Sprite actionDataA;
    public Sprite actionDataB;

    public static boolean musicOn;
    public static int[] sizes = new int[]{
            80, // [0] maxY
            42, // [1] maxX
            55, // [2] maxX2
            43,
            16, // [4] base height
            145, // [5] maxY2
            70   // [6] maxX3
    };
    public static int[][] ball = new int[4][3];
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
    public static int resetDelay = 23, menuDelay = 20;

    // Game image resources
    public Image[] spriteImages = new Image[9];
    public static Image backgroundImage;
    public static Image boardImage, arrowImage, ballImage;
    public static Image atlas, ballImage2, digitImage;
    public short[][] frameDataA, cardFrames, frameDataB;
    public int currentLevel = 1;

    public static long ballX;
    public static final Random random = new Random(System.currentTimeMillis());
    public static long curvature, deltaX, accumX, accumY, baseAltitude, baseY, intercept, bestTime, lapTime, gameTime;
    public static int pendingPower, delay = 10, decay = 1, landingLimit = 48;
    public int counter;
    public static int comboCount, bonus;
    public static int[][] cardData = new int[2][3]; // per player: [0] points, [1] games
    public static boolean airborne, ballInPlay, hitFlag, bonusFlag;
    public static int side, turn, courtIndex;
    public static int[][] ranges = new int[][]{{sizes[0] / 10, sizes[0] * 3 / 10}, {sizes[0] * 3 / 10, sizes[0] * 8 / 10}, {sizes[0] * 7 / 10, sizes[0]}};
    public static int[] outcomes = new int[2];
    public static int[] actionCode = new int[2];
    public static int countdown = 10;
    public static boolean dragging;
    public static int dragStart;
    public boolean autoPlay = false;
    public static int cursorY;
    public static long elapsedTime;
    public static int aiState;
    public static boolean hintShown = false;
    public static int[][] lastPos = new int[2][2];
    public static int[][] actionFlags = new int[2][2];
    public static boolean gameOver2;
    public static int currentScreen;
    public static boolean aiEnabled;
    public static int currentStage = 1, chosen, nextState;
    public static boolean continueAllowed;
    public static int[][] levelSpeeds, levelTimes;

    /**
     * Forces each player's y onto the side of the net set by turn, then clamps x and y to court
     * limits; the allowed x for player 1 widens in three bands as |y| grows, 50 and 70 being the
     * band edges.
     */
    private static void clampSpeeds(int index) {
        if (turn == 0) {
            if (counters[0][1] <= 0) {
                counters[0][1] = 1;
            }

            if (counters[1][1] >= 0) {
                counters[1][1] = -5;
            }
        } else if (turn == 1) {
            if (counters[0][1] >= 0) {
                counters[0][1] = -1;
            }

            if (counters[1][1] <= 0) {
                counters[1][1] = 5;
            }
        }

        if (counters[0][0] < -sizes[6]) {
            counters[0][0] = -sizes[6];
        } else if (counters[0][0] > sizes[6]) {
            counters[0][0] = sizes[6];
        }

        // The far limit is asymmetric: -sizes[5] + 30 = -115 on the negative side against 145 on
        // the positive side.
        if (counters[index][1] < -sizes[5] + 30) {
            counters[index][1] = -sizes[5] + 30;
        } else if (counters[index][1] > sizes[5]) {
            counters[index][1] = sizes[5];
        }

        if (Math.abs(counters[1][1]) < 50) {
            if (counters[1][0] > sizes[1]) {
                counters[1][0] = sizes[1];
            }

            if (counters[1][0] < -sizes[1]) {
                counters[1][0] = -sizes[1];
            }
        } else if (Math.abs(counters[1][1]) < 70) {
            if (counters[1][0] > sizes[2]) {
                counters[1][0] = sizes[2];
            }

            if (counters[1][0] < -sizes[2]) {
                counters[1][0] = -sizes[2];
            }
        } else if (Math.abs(counters[1][1]) <= sizes[5]) {
            if (counters[1][0] > sizes[6] - 10) {
                counters[1][0] = sizes[6] - 10;
            }

            if (counters[1][0] < -sizes[6] + 10) {
                counters[1][0] = -sizes[6] + 10;
            }
        }
    }

    /**
     * Shifting right by one clears the sign bit so the modulo is never negative; the result lies
     * in [low, high] inclusive, for example (0, 100) gives 0..100.
     */
    private static int randomInRange(int low, int high) {
        // Requires high >= low; with high == low - 1 the divisor is zero and this throws.
        return (random.nextInt() >>> 1) % (high - low + 1) + low;
    }

    /**
     * Integer square root by subtracting successive odd numbers, with the input first shifted down
     * two bits at a time until at most 65536 so the loop stays short; the root is shifted back by
     * the same count.
     */
    private static long fixedSqrt(long value) {
        long total = value;
        long odd = 3L;
        long root = 0L;
        int shift = 0;

        total -= odd;
        while (total > 65536L) {
            total >>= 2;
            ++shift;
        }

        while (total > 0L) {
            odd += 2L;
            total -= odd;
        }

        root = odd - 1L;
        root /= 2L;
        root <<= shift;
        // The final << 10 turns a root of a 20-bit fixed value into a 20-bit fixed result, since
        // sqrt(v * 2^20) = sqrt(v) * 2^10.
        return root << 10;
    }

    /**
     * Product of two 20-bit fixed values, shifted back by 20: 2.0 * 2.0 is (2<<20)*(2<<20)>>20 =
     * 4<<20. Inputs above about 2^21.5 overflow the long.
     */
    private static long fixedSquare(long value) {
        return value * value >> 20;
    }

    /**
     * Tests |value| in [lower, upper] on either sign; zero is always outside.
     */
    private static boolean isWithinBounds(int value, int lower, int upper) {
        if (value > 0 && value >= lower && value <= upper) {
            return true;
        }

        return value < 0 && value <= -lower && value >= -upper;
    }

    private static boolean isStrictlyBetween(int value, int lower, int upper) {
        return value > lower && value < upper;
    }

    /**
     * Sign of player index's y, falling back to the last stored y when the current y is exactly on
     * the net line.
     */
    private static int directionOf(int index) {
        if (counters[index][1] == 0) {
            return lastPos[index][1] > 0 ? 1 : -1;
        }

        return counters[index][1] > 0 ? 1 : -1;
    }

    /**
     * Lifts the held ball by a falling step each frame, delay dropping by decay, and launches the
     * shot once it comes back down to landingLimit; the delay < 0 test stops it launching on the
     * way up.
     */
    private void updateCharge() {
        switch (turn) {
            case 0:
                if (actionFlags[0][0] != 1 || !ballInPlay) {
                    return;
                }

                ball[0][2] += delay;
                delay -= decay;
                if (ball[0][2] <= landingLimit && delay < 0) {
                    startMove(0);
                    airborne = true;
                    ballInPlay = false;
                }
                break;
            case 1:
                if (actionFlags[1][0] != 1 || !ballInPlay) {
                    return;
                }

                ball[0][2] += delay;
                delay -= decay;
                if (ball[0][2] <= landingLimit && delay < 0) {
                    startMove(1);
                    airborne = true;
                    ballInPlay = false;
                }
        }
    }

    /**
     * Picks the landing depth from ranges (0 short, 1 mid, 2 deep), a peak height in ball[3][2],
     * and a power band as a share of the player's power stat; the target goes to the side opposite
     * the player.
     */
    private static void planShot(int index) {
        int dir = -directionOf(index);
        int low, high;
        switch (actionCode[index]) {
            case 1:
                ball[2][1] = dir * randomInRange(ranges[1][0], ranges[1][1]);
                ball[3][2] = randomInRange(sizes[4], sizes[4] + 4);
                // Ranges and power in tenths: case 1 lands mid at 80-90 % power, case 2 deep at
                // 90-100 %, case 3 short at 70-80 %.
                low = counters[index][3] * 8 / 10;
                high = counters[index][3] * 9 / 10;
                break;
            case 2:
                ball[2][1] = dir * randomInRange(ranges[2][0], ranges[2][1]);
                ball[3][2] = randomInRange(sizes[4] + 3, sizes[4] + 7);
                low = counters[index][3] * 9 / 10;
                high = counters[index][3];
                break;
            case 3:
                ball[2][1] = dir * randomInRange(ranges[0][0], ranges[0][1]);
                ball[3][2] = randomInRange(sizes[4] - 1, sizes[4] + 2);
                low = counters[index][3] * 7 / 10;
                high = counters[index][3] * 8 / 10;
                break;
            case 4:
                // For outcome 2 the peak height is left from an earlier shot and the depth is
                // pushed 4 units deeper.
                if (outcomes[index] == 1) {
                    ball[2][1] = dir * randomInRange(ranges[2][0], ranges[2][1]);
                    ball[3][2] = randomInRange(sizes[4] + 50, sizes[4] + 65);
                } else if (outcomes[index] == 2) {
                    ball[2][1] = dir * randomInRange(ranges[2][0] + 4, ranges[2][1] + 4);
                }

                low = counters[index][3] * 5 / 10;
                high = counters[index][3] * 6 / 10;
                break;
            case 5:
                ball[2][1] = dir * randomInRange(ranges[2][0], ranges[2][1]);
                // Case 5 scales counters[index][2] instead of [3] and sets no peak height;
                // startMove gives it a parabola through start and target only.
                low = counters[index][2] * 9 / 10;
                high = counters[index][2];
                break;
            // Unknown action codes leave pendingPower and the target unchanged.
            default:
                return;
        }

        pendingPower = randomInRange(low, high);
    }

    /**
     * Rotates the direction vector by elapsedTime, then reprojects the landing x onto the chosen
     * target depth along the new line from the start point.
     */
    private static void stepTrajectory(int index) {
        long previousAccumX = accumX;
        // Uses the value before this frame's update for both parts of the rotation, so the x
        // change is not fed into the y change.
        accumX = previousAccumX - elapsedTime * deltaX;
        deltaX += elapsedTime * previousAccumX;
        // A zero x direction means a straight shot down the y axis, so the landing x equals the
        // start x.
        if (deltaX == 0L) {
            ball[2][0] = ball[1][0];
        } else {
            intercept = (ball[1][1] << 20) - (accumX * ball[1][0] << 20) / deltaX;
            ball[2][0] = (int) (((ball[2][1] << 20) - intercept) * deltaX / accumX >> 20);
        }

        // A clean hit (outcome 1) is kept inside the singles width, but player 1 may miss wide
        // when a 0..100 roll beats its skill stat + 30; a weak hit (outcome 2) may land anywhere
        // out to sizes[6].
        switch (outcomes[index]) {
            case 1:
                if (ball[2][0] < -sizes[1]) {
                    if (index == 1 && randomInRange(0, 100) > counters[1][9] + 30) {
                        ball[2][0] = randomInRange(-sizes[2] - 5, -sizes[1]);
                    } else {
                        ball[2][0] = -sizes[1];
                    }
                }

                if (ball[2][0] > sizes[1]) {
                    if (index == 1) {
                        if (randomInRange(0, 100) > counters[1][9] + 30) {
                            ball[2][0] = randomInRange(sizes[1], sizes[2] + 5);
                        } else {
                            ball[2][0] = sizes[1];
                        }
                    } else {
                        ball[2][0] = sizes[1];
                    }
                }
                break;
            case 2:
                if (ball[2][0] < -sizes[1]) {
                    ball[2][0] = randomInRange(-sizes[6], -sizes[1]);
                }

                if (ball[2][0] > sizes[1]) {
                    ball[2][0] = randomInRange(sizes[1], sizes[6]);
                }
        }

        ball[2][2] = 0;
    }

    /**
     * Launches a shot from the ball's current position; when the ball is not yet in play the
     * target and power are planned first.
     */
    private void startMove(int index) {
        ball[1][0] = ball[0][0];
        ball[1][1] = ball[0][1];
        ball[1][2] = ball[0][2];
        comboCount = 0;
        if (ballInPlay) {
            ball[2][0] = ball[2][0];
            ball[2][1] = ball[2][1];
        } else {
            planShot(side);
            stepTrajectory(side);
        }

        computeCoefficients();
        // Shots other than code 5 fit a parabola through start, peak and landing; code 5 and
        // in-play shots use a simpler curve that ends at the target height.
        if (!ballInPlay && actionCode[index] != 5) {
            solveParabola();
        } else {
            initParabola();
        }

        // Moves the current position into fixed point for updatePhysics.
        bestTime = ball[1][0] << 20;
        lapTime = ball[1][1] << 20;
        gameTime = ball[1][2] << 20;
        // After the side switch, aiState and hint are set for whoever now receives.
        toggleSide();
        if (side == 1) {
            aiState = 1;
            hintShown = true;
            checkBounds();
        } else {
            aiState = ballInPlay ? 0 : 2;
            hintShown = true;
        }

        if (hitFlag && isWithinBounds(ball[2][0], 0, sizes[1])) {
            hitFlag = false;
        }

    }

    /**
     * Builds the ground direction vector and its length; a vertical line (deltaX == 0) keeps the
     * old intercept.
     */
    private static void computeCoefficients() {
        deltaX = ball[2][0] - ball[1][0] << 20;
        accumX = ball[2][1] - ball[1][1] << 20;
        if (deltaX != 0L) {
            intercept = (ball[1][1] << 20) - (accumX * (ball[1][0] << 20)) / deltaX;
        }

        accumY = fixedSqrt(fixedSquare(deltaX) + fixedSquare(accumX));
    }

    /**
     * Advances the ball one step of pendingPower along the unit ground vector and takes altitude
     * from the parabola over y.
     */
    private void updatePhysics() {
        try {
            if (airborne) {
                lapTime += (pendingPower << 20) * accumX / accumY;
                bestTime += (pendingPower << 20) * deltaX / accumY;
                gameTime = (curvature * fixedSquare(lapTime - baseY) >> 20) + baseAltitude;
                // On reaching the ground the ball snaps to the target, the parabola is mirrored
                // about the landing y for a bounce, and power drops to 80 %.
                if (gameTime < 0L) {
                    gameTime = 0L;
                    lapTime = ball[2][1] << 20;
                    bestTime = ball[2][0] << 20;
                    bounceBaseY();
                    pendingPower = pendingPower * 8 / 10;
                }

                ball[0][0] = (int) (bestTime >> 20);
                ball[0][1] = (int) (lapTime >> 20);
                ball[0][2] = (int) (gameTime >> 20);
                // Rules run in this order so the end checks see the state set by the earlier ones;
                // checkStopped only runs if resolveShotEnd did not end the shot.
                checkStartZone();
                checkMissedGuard();
                checkOutOfBounds();
                checkFinished();
                checkOffField();
                if (!resolveShotEnd()) {
                    checkStopped();
                }

                frame = ball[0][2];
            }
        } catch (Exception e) {
            System.out.println(counter);
        }
    }

    /**
     * Parabola altitude = curvature * (y - baseY)^2 + baseAltitude with its vertex at the start,
     * through the target point; the start and target y must differ.
     */
    private static void initParabola() {
        baseAltitude = ball[1][2] << 20;
        baseY = ball[1][1] << 20;
        curvature = ((ball[2][2] << 20) - baseAltitude << 20) / fixedSquare((ball[2][1] << 20) - baseY);
    }

    /**
     * Reflects the vertex y about the landing y: vertex 10 with landing 30 gives 50.
     */
    private static void bounceBaseY() {
        baseY -= (baseY - (ball[2][1] << 20)) * 2L;
    }

    /**
     * Solves the curvature, vertex y and vertex altitude of a parabola through the start and end
     * points with the given peak height; the start and end y must differ and be nonzero.
     */
    private static void solveParabola() {
        long startAlt = ball[1][2] << 20;
        long startY = ball[1][1] << 20;
        long midAlt = ball[3][2] << 20;
        long endY = ball[2][1] << 20;
        curvature = ((startAlt * endY >> 20) + (midAlt * startY >> 20) - (midAlt * endY >> 20) << 20) / ((endY * fixedSquare(startY) >> 20) - (startY * fixedSquare(endY) >> 20));
        baseY = ((curvature * fixedSquare(startY) >> 20) - (curvature * fixedSquare(endY) >> 20) - startAlt << 20) / (2L * curvature * (startY - endY) >> 20);
        baseAltitude = midAlt - (curvature * fixedSquare(baseY) >> 20);
    }

    /**
     * Sorts the ball's distance from the player into bands: within counters[7] is outcome 1, up to
     * counters[8] is outcome 2, beyond is 3; above height 33 the height gap also counts.
     */
    private static void updateZone(int index) {
        long dist2;
        if (ball[0][2] > 33) {
            dist2 = fixedSquare((long) (ball[0][0] - counters[index][0] << 20)) + fixedSquare((long) (ball[0][1] - counters[index][1] << 20)) + fixedSquare((long) (ball[0][2] - 33 << 20));
            if (dist2 > fixedSquare((long) (counters[index][8] << 20))) {
                outcomes[index] = 3;
            } else if (dist2 > fixedSquare((long) (counters[index][7] << 20)) && dist2 <= fixedSquare((long) (counters[index][8] << 20))) {
                outcomes[index] = 2;
            } else {
                if (dist2 > fixedSquare((long) (counters[index][7] << 20))) {
                    return;
                }

                outcomes[index] = 1;
            }
        } else {
            dist2 = fixedSquare((long) (ball[0][0] - counters[index][0] << 20)) + fixedSquare((long) (ball[0][1] - counters[index][1] << 20));
            if (dist2 > fixedSquare((long) (counters[index][8] << 20))) {
                outcomes[index] = 3;
            } else if (dist2 > fixedSquare((long) (counters[index][7] << 20)) && dist2 <= fixedSquare((long) (counters[index][8] << 20))) {
                outcomes[index] = 2;
            } else {
                if (dist2 > fixedSquare((long) (counters[index][7] << 20))) {
                    return;
                }

                outcomes[index] = 1;
            }
        }

    }

    private static boolean isLeadingA() {
        return ball[0][2] >= 50 && outcomes[0] == 1;
    }

    private static void checkStartZone() {
        if (ball[0][1] == 0 && ball[0][2] < sizes[4]) {
            comboCount = 1;
            dragStart = 1;
        }

    }

    private static void checkOutOfBounds() {
        // Landing outside the court rectangle ends the shot as out, unless it has already stopped.
        if (!hitFlag && comboCount != 4 && ball[0][2] == 0 && (ball[0][0] < -sizes[1] || ball[0][0] > sizes[1] || ball[0][1] < -sizes[0] || ball[0][1] > sizes[0])) {
            comboCount = 2;
            dragStart = 2;
        }

    }

    private static void checkMissedGuard() {
        // With hitFlag set, the landing must also fall within the narrower |x| <= sizes[1] band.
        if (hitFlag && comboCount != 4 && ball[0][2] == 0 && !isWithinBounds(ball[0][0], 0, sizes[1])) {
            comboCount = 2;
            dragStart = 3;
        }

    }

    private static void checkFinished() {
        if (comboCount == 4 && ball[0][2] == 0 && frame != 0) {
            comboCount = 3;
        }

    }

    private static void checkOffField() {
        // Passing 20 units beyond the outer field limits ends the shot.
        if (ball[0][0] < -sizes[6] - 20 || ball[0][0] > sizes[6] + 20 || ball[0][1] < -sizes[5] - 20 || ball[0][1] > sizes[5] + 20) {
            comboCount = 3;
        }

    }

    private static void checkStopped() {
        if (ball[0][2] <= 0) {
            comboCount = 4;
        }

    }

    /**
     * Codes 1 and 2 end the shot through a result panel (state 4); code 3 goes straight to scoring
     * (state 2). Otherwise the rally goes on in state 1, except state 8 is kept.
     */
    private static boolean resolveShotEnd() {
        if (comboCount == 1 || comboCount == 2 || comboCount == 3) {
            if (comboCount != 3) {
                if (hitFlag && !bonusFlag) {
                    dragStart = 3;
                }

                if (hitFlag && bonusFlag) {
                    dragStart = 4;
                }

                bonus = 4;
            } else {
                bonus = 2;
            }

            airborne = false;
            gameOver2 = false;
            return true;
        } else {
            bonus = bonus == 8 ? 8 : 1;
            return false;
        }
    }

    /**
     * A game needs at least 4 points and a lead of at least two, counting 4-2 as done; 4-3 goes
     * on. Both point tallies reset and dragging marks the game as won.
     */
    private static void checkRoundWin() {
        if (cardData[0][0] >= 4 && (cardData[1][0] <= 2 || cardData[0][0] - cardData[1][0] > 1)) {
            cardData[0][1]++;
            cardData[0][0] = 0;
            cardData[0][2] = 0;
            cardData[1][0] = 0;
            cardData[1][2] = 0;
            dragging = true;
        } else if (cardData[1][0] >= 4 && (cardData[0][0] <= 2 || cardData[1][0] - cardData[0][0] > 1)) {
            cardData[1][1]++;
            cardData[0][0] = 0;
            cardData[0][2] = 0;
            cardData[1][0] = 0;
            cardData[1][2] = 0;
            dragging = true;
        } else {
            dragging = false;
        }

    }

    /**
     * Two games end the match; screen or next state 5 continues, 6 ends.
     */
    private static void checkMatchEnd() {
        if (cardData[0][1] != 2 && cardData[1][1] != 2) {
            if (aiEnabled) {
                currentScreen = 5;
            }

            if (!continueAllowed) {
                return;
            }

            nextState = 5;
        } else {
            if (aiEnabled) {
                currentScreen = 6;
            }

            if (!continueAllowed) {
                return;
            }

            nextState = 6;
        }

    }

    /**
     * Per-frame state machine on bonus: 0 serve, 1 rally, 2 scoring, 3 new round, 4 result panel,
     * 5 scoreboard, 6 match result, 7 court-change notice, 8 aiming then rally.
     */
    private void updateState() {
        switch (bonus) {
            case 0:
                if (turn == 0) {
                    updatePaddle(0);
                    applySpin(0);
                } else {
                    planTarget();
                    updatePaddle(0);
                }
                break;
            case 1:
                updatePaddle(0);
                updateAi();
                break;
            case 2:
                if (hitFlag && !bonusFlag) {
                    setupRound(1);
                    bonus = 0;
                    break;
                }

                if (!hitFlag || bonusFlag) {
                    countHit(side);
                    resetStats();
                    checkRoundWin();
                    if (dragging) {
                        bonus = 6;
                    } else {
                        bonus = 5;
                    }
                    break;
                }
                // otherwise falls through to the court change below
            case 3:
                if (dragging) {
                    cardData[0][0] = 0;
                    cardData[1][0] = 0;
                    cardData[0][2] = 0;
                    cardData[1][2] = 0;
                    courtIndex = 0;
                    if (turn == 0) {
                        turn = 1;
                    } else {
                        turn = 0;
                    }
                } else {
                    courtIndex = courtIndex == 0 ? 1 : 0;
                }

                setupRound(0);
                break;
            case 4:
                switch (dragStart) {
                    case 1:
                        drawResultPanel(1);
                        break;
                    case 2:
                        drawResultPanel(2);
                        break;
                    case 3:
                        drawResultPanel(3);
                        break;
                    case 4:
                        drawResultPanel(4);
                }

                // Timed panels advance after 10 frames or on any key, and set countdown back to 10
                // for the next panel.
                --countdown;
                if (countdown == 0) {
                    bonus = 2;
                    dragStart = 0;
                    countdown = 10;
                }

                if (keyState2 != 0) {
                    bonus = 2;
                    dragStart = 0;
                    countdown = 10;
                }
                break;
            case 5:
                drawScoreboard();
                --countdown;
                if (countdown == 0) {
                    bonus = 3;
                    countdown = 10;
                }

                if (keyState2 != 0) {
                    bonus = 3;
                    countdown = 10;
                }
                break;
            case 6:
                autoPlay = true;
                drawFrame(screenWidth / 2 - 82, screenHeight / 2 - 20, 164, 40);
                if (aiEnabled) {
                    drawChoicePanel(1, chosen, cardData[0][1], cardData[1][1], screenWidth / 2 - 7, screenHeight / 2);
                }

                if (continueAllowed) {
                    drawChoicePanel(levelTimes[0][0], 1, cardData[0][1], cardData[1][1], screenWidth / 2 - 7, screenHeight / 2);
                }

                --countdown;
                if (countdown == 0) {
                    bonus = 7;
                    countdown = 10;
                }

                if (keyState2 != 0) {
                    bonus = 7;
                    countdown = 10;
                }
                break;
            case 7:
                g.setClip(originX, originY, screenWidth, screenHeight);
                g.setColor(16776960);
                g.fillRect(originX + screenWidth / 2 - 32 - 6, originY + screenHeight / 2 - 22, 75, 43);
                g.setClip(originX, originY, screenWidth, screenHeight);
                autoPlay = true;
                drawFrame(screenWidth / 2 - 32 - 6, screenHeight / 2 - 22, 72, 40);
                g.setColor(16777215);
                String text = "\u4ea4\u6362\u573a\u5730";
                g.drawString(text, originX + screenWidth / 2 - font.stringWidth(text) / 2 - 1, originY + screenHeight / 2 - font.getHeight() / 2, 0);
                --countdown;
                if (countdown == 0) {
                    bonus = 3;
                    countdown = 10;
                }

                if (keyState2 != 0) {
                    bonus = 3;
                    countdown = 10;
                }
                break;
            case 8:
                computeAim();
                updateAi();
                bonus = 1;
        }

    }

    /**
     * Resets score and turn, takes player sizes from the stage tables, then sets up the first
     * round.
     */
    private void startRound() {
        loadGameAssets(36, 69);
        cursorY = 1;
        turn = 0;
        courtIndex = 0;
        if (aiEnabled) {
            setSpriteBounds(0, hitBoxes[currentStage - 1][1], hitBoxes[currentStage - 1][2], hitBoxes[currentStage - 1][3]);
            setSpriteBounds(1, hitBoxes[chosen - 1][1], hitBoxes[chosen - 1][2], hitBoxes[chosen - 1][3]);
        }

        if (continueAllowed) {
            setSpriteBounds(0, levelTimes[1][3], levelTimes[1][4], levelTimes[1][5]);
            setSpriteBounds(1, levelSpeeds[1][3], levelSpeeds[1][4], levelSpeeds[1][5]);
        }

        cardData[0][0] = 0;
        cardData[0][1] = 0;
        cardData[1][0] = 0;
        cardData[1][1] = 0;
        cardData[0][2] = 0;
        cardData[1][2] = 0;
        setupRound(0);
    }
}
