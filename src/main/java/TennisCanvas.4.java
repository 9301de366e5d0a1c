import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * This class is the main game canvas
 */
public final class TennisCanvas
        extends FullCanvas
        implements Runnable {

    public Image bgImage; // background image
    public boolean inLoop = true;
    public int[] delaySpdLst = new int[]{100, 75, 66, 55, 50, 43, 23, 14}; // delay speed list

    private static int keyState;
    private static Graphics g;
    public ResourcePack rp = new ResourcePack((byte) 0); // resource pack use to load resources
    public int ofsXv;
    public int ofsYv;
    public int screenX1 = 176;
    public int screenY1 = 208;
    public Player playerVoice; // player voice
    public Sprite textSprite;

    public static int[] valStaLst = new int[]{80, 42, 55, 43, 16, 145, 70}; // court measurements
    public static int[][] ball = new int[4][3];
    public static int fort1;
    public static int[][] regionTable = new int[9][4];
    public static int[][] runningStatus = new int[2][10]; // per-player state
    public static int maxRows = 9;
    public static int maxColumns = 7;
    public static int maxLines = 3;

    public static Image imgCrt; // number image
    public static Image imgCrt2; // text image
    public static Image imgCrt1;
    public short[][] appendEffectLst;
    public short[][] appendEffectLst2;
    public short[][] appendEffectLst1;
    public short[][] animationNumberLst;
    public short[][] avnumber;
    public short[][] serveAnimation;
    public short[][] extraFrames;

    public static int round;
    public static int turn;
    public static int startx;
    public int cmp = 0;
    public int cmpStep = 1;

    public static boolean playerIsLeft = false;
    public static int optionLevel = 1;
    public static int optionLimit = 7;
    public static int[] optionValues = new int[3];
    public static int optionSize = 24;

    public static long gameTime;
    public static long timeScale;
    // ball path as a line in 20-bit fixed point: x = (y - lineOffset) * slopeDx / slopeDy
    public static long slopeDx;
    public static long slopeDy;
    public static long tickTime;
    public static long timeOffset;
    public static long baseY;
    public static long lineOffset;

    public static int shotPower;
    public static int cc2 = 10;
    public static int gr = 48; // ball height above which spin can still be applied
    public static int pointResult;
    public static int swingTimer;
    public static int[][] statusCn = new int[2][3]; // score per player: points, flag, displayed value
    public static boolean rallyStarted;
    public static boolean serving;
    public static boolean newPoint;
    public static boolean serveHit;
    public static boolean scorePending;
    public static int activeSide;
    public static int server;
    public static int groundIdx;

    public static int[][] groundArLst = new int[][]{{valStaLst[1] / 2, valStaLst[0]}, {-valStaLst[1] / 2, valStaLst[0]}, {-valStaLst[1] / 2, -valStaLst[0]}, {valStaLst[1] / 2, -valStaLst[0]}}; // serve positions
    public static int[][] groundAr1 = new int[][]{{-valStaLst[1] / 2, -valStaLst[3]}, {valStaLst[1] / 2, -valStaLst[3]}}; // serve targets
    public static int[] aiDecision = new int[2];
    public static int[] shotType = new int[2];
    public static boolean pendingReturn;
    public static boolean inputLocked;

    public boolean overlayShown = false;
    public static int advantageType;
    public static long spinOffset;
    public static int reachOffset;
    public static int[][] aiTarget = new int[3][2]; // [0] target point, [2] position in 20-bit fixed point
    public static int[] ofsXLst = new int[]{valStaLst[1] * 6 / 10, valStaLst[0] * 9 / 10};
    public static int aiState;
    public static boolean needsTarget = false;
    public static boolean ballOut;
    public static int[][] startPositions = new int[2][2];
    public static int[][] hitState = new int[2][2];
    public static boolean hitDone;
    public static boolean showNumber;
    public static int inning = 1;
    public static int rivalIndex;
    public static boolean showPlayerLabel;
    public static boolean frozen;

    /**
     * Places both players and the ball for a new point. The server stands at
     * groundArLst[groundIdx] and the receiver at the diagonally opposite entry groundIdx + 2, so
     * groundIdx must be 0 or 1.
     */
    private void reset(int reset) {
        serving = true;
        newPoint = true;
        // A non-zero argument marks the previous point as still to be counted.
        scorePending = reset != 0;
        rallyStarted = false;
        hitDone = false;
        // Centres the screenX1 by screenY1 view on a 240 by 320 area, for example 120 - 176 / 2 =
        // 32 and 160 - 208 / 2 = 56.
        this.ofsXv = 120 - this.screenX1 / 2;
        this.ofsYv = 160 - this.screenY1 / 2;
        if (server == 0) {
            runningStatus[0][0] = groundArLst[groundIdx][0];
            runningStatus[0][1] = groundArLst[groundIdx][1];
            runningStatus[1][0] = groundArLst[groundIdx + 2][0];
            runningStatus[1][1] = groundArLst[groundIdx + 2][1];
        } else {
            runningStatus[1][0] = groundArLst[groundIdx][0];
            runningStatus[1][1] = groundArLst[groundIdx][1];
            runningStatus[0][0] = groundArLst[groundIdx + 2][0];
            runningStatus[0][1] = groundArLst[groundIdx + 2][1];
        }
        startPositions[0][0] = runningStatus[0][0];
        startPositions[0][1] = runningStatus[0][1];
        startPositions[1][0] = runningStatus[1][0];
        startPositions[1][1] = runningStatus[1][1];
        this.preparePlayers();
        this.prepareRally();
        // The ball starts at the server's position at height 12, and its landing target is the
        // serve target that matches groundIdx.
        ball[0][0] = (runningStatus[server][0]);
        ball[0][1] = (runningStatus[server][1]);
        ball[0][2] = 12;
        ball[2][0] = groundAr1[groundIdx][0];
        ball[2][1] = groundAr1[groundIdx][1];
        ball[2][2] = 0;
        hitState[0][0] = 0;
        hitState[1][0] = 0;
        inputLocked = false;
        serveHit = false;
        activeSide = server;
        cc2 = 10;
        pointResult = 0;
        // The opponent's position is kept in 20-bit fixed point so movement steps smaller than one
        // unit can add up; updateAi reads it back with >> 20.
        aiTarget[2][0] = (runningStatus[1][0] << 20);
        aiTarget[2][1] = (runningStatus[1][1] << 20);
        ballOut = false;
        this.ofsXv = 120 - this.screenX1 / 2;
        this.ofsYv = 160 - this.screenY1 / 2;
        swingTimer = 0;
    }

    private void drawScore(int value) {
        g.setClip(this.ofsXv, this.ofsYv, this.screenX1, this.screenY1);
        g.setClip(this.ofsXv, this.ofsYv, this.screenX1, this.screenY1);
        this.overlayShown = true;
        fill(this.screenX1 / 2 - 32, this.screenY1 / 2 - 22, 60, 40);
        switch (value) {
            case 1:
                this.sendmessage(imgCrt2, this.appendEffectLst1[3], (this.screenX1 / 2) - this.appendEffectLst1[3][2] / 2, this.screenY1 / 2 - (this.appendEffectLst1[3][3] / 2), 0);
                break;
            case 2:
                this.sendmessage(imgCrt2, this.appendEffectLst1[2], this.screenX1 / 2 - this.appendEffectLst1[2][2] / 2, this.screenY1 / 2 - (this.appendEffectLst1[2][3] / 2), 0);
                break;
            default:
                if (value == 3) {
                    this.sendmessage(imgCrt2, this.appendEffectLst1[6], this.screenX1 / 2 - this.appendEffectLst1[6][2] - 1, this.screenY1 / 2 - this.appendEffectLst1[6][3] / 2, 0);
                    this.sendmessage(imgCrt2, this.appendEffectLst1[8], this.screenX1 / 2 + 1, this.screenY1 / 2 - this.appendEffectLst1[6][3] / 2, 0);
                } else if (value == 4) {
                    this.sendmessage(imgCrt2, this.appendEffectLst1[7], this.screenX1 / 2 - this.appendEffectLst1[7][2] - 1, this.screenY1 / 2 - this.appendEffectLst1[7][3] / 2, 0);
                    this.sendmessage(imgCrt2, this.appendEffectLst1[8], this.screenX1 / 2 + 1, this.screenY1 / 2 - this.appendEffectLst1[7][3] / 2, 0);
                }
        }
    }

    // converts point counts into the displayed tennis values 0, 15, 30, 40
    private static void updatePointValues() {
        // Counts of 4 or more still show 40; advantage is drawn separately by scores() from the
        // raw counts.
        if (statusCn[0][0] == 0) {
            statusCn[0][2] = 0;
        } else if (statusCn[0][0] == 1) {
            statusCn[0][2] = 15;
        } else if (statusCn[0][0] == 2) {
            statusCn[0][2] = 30;
        } else if (statusCn[0][0] == 3) {
            statusCn[0][2] = 40;
        } else {
            statusCn[0][2] = 40;
        }

        if (statusCn[1][0] == 0) {
            statusCn[1][2] = 0;
        } else if (statusCn[1][0] == 1) {
            statusCn[1][2] = 15;
        } else if (statusCn[1][0] == 2) {
            statusCn[1][2] = 30;
        } else if (statusCn[1][0] == 3) {
            statusCn[1][2] = 40;
        } else {
            statusCn[1][2] = 40;
        }
    }

    private void scores() {
        g.setClip(this.ofsXv, this.ofsYv, this.screenX1, this.screenY1);
        this.overlayShown = true;
        fill(this.screenX1 / 2 - 70, this.screenY1 / 2 - 22, 120, 40);
        // When both players have at least 3 points, only the deuce or advantage caption is drawn
        // and the numeric score rows are skipped.
        if (statusCn[0][0] >= 3 && statusCn[1][0] >= 3) {
            if (statusCn[0][0] == statusCn[1][0]) {
                sendmessage(imgCrt2, this.appendEffectLst1[0], this.screenX1 / 2 - this.appendEffectLst1[0][2] / 2 - 8, this.screenY1 / 2 - this.appendEffectLst1[0][3] / 2, 0);
            }
            if (statusCn[0][0] > statusCn[1][0]) {
                sendmessage(imgCrt, animationNumberLst[(inning - 1)], this.screenX1 / 2 - 26 - animationNumberLst[turn - 1][2] / 2, this.screenY1 / 2 - animationNumberLst[(inning - 1)][3] / 2, 0);
                sendmessage(imgCrt2, this.appendEffectLst1[1], this.screenX1 / 2 + 25, this.screenY1 / 2 - this.appendEffectLst1[1][3] / 2, 0);
            }
            if (statusCn[0][0] < statusCn[1][0]) {
                if (showNumber) {
                    sendmessage(imgCrt, animationNumberLst[(rivalIndex - 1)], this.screenX1 / 2 - 26 - animationNumberLst[turn - 1][2] / 2, this.screenY1 / 2 - animationNumberLst[rivalIndex - 1][3] / 2, 0);
                }
                if (showPlayerLabel) {
                    g.setColor(0xff0000);
                    g.setClip(this.ofsXv, this.ofsYv, this.screenX1, this.screenY1);
                    g.drawString("选手", this.ofsXv + this.screenX1 / 2 - 1 - animationNumberLst[turn - 1][2], this.ofsYv + this.screenY1 / 2 - animationNumberLst[turn - 1][3] / 2, 0);
                }
                sendmessage(imgCrt2, this.appendEffectLst1[1], this.screenX1 / 2 + 25, this.screenY1 / 2 - this.appendEffectLst1[1][3] / 2, 0);
            }
        } else {
            drawLine(this.screenX1 / 2 - 68, this.screenY1 / 2, 120); // line between the two score rows
            sendmessage(imgCrt, animationNumberLst[(turn - 1)], this.screenX1 / 2 - 26 - animationNumberLst[turn - 1][2] / 2, this.screenY1 / 2 + 5, 0);
            g.setColor(0xffff00);
            g.setClip(this.ofsXv, this.ofsYv, this.ofsXv + this.screenX1, this.ofsYv + this.screenY1);
            g.fillArc(this.screenX1 / 2 + 40 - this.avnumber[0][2] * 2 + this.ofsXv - 10, this.ofsYv + this.screenY1 / 2 + 7, 5, 5, 0, 360);
            if (showNumber) {
                sendmessage(imgCrt, animationNumberLst[(rivalIndex - 1)], this.screenX1 / 2 - 26 - animationNumberLst[rivalIndex - 1][2] / 2, this.screenY1 / 2 - animationNumberLst[2][3] - 4, 0);
            }
            if (showPlayerLabel) {
                g.setColor(0xff0000);
                g.setClip(this.ofsXv, this.ofsYv, this.screenX1, this.screenY1);
                g.drawString("选手", this.ofsXv + this.screenX1 / 2 - 26, this.ofsYv + this.screenY1 / 2 - animationNumberLst[2][3] - 4, 0);
            }
            drawNumber(statusCn[0][2], this.screenX1 / 2 + 40 - this.avnumber[0][2] * 2, this.screenY1 / 2 + 5);
            drawNumber(statusCn[1][2], this.screenX1 / 2 + 40 - this.avnumber[0][2] * 2, this.screenY1 / 2 - animationNumberLst[2][3] - 4);
        }
        // advantageType is cleared first because computeAdvantage only ever raises it to a
        // non-zero value.
        advantageType = 0;
        computeAdvantage();
        switch (advantageType) {
            case 1:
                this.sendmessage(imgCrt2, this.appendEffectLst1[9], this.screenX1 / 2 - this.appendEffectLst1[9][2] - 1, this.screenY1 / 2 - 26 - this.appendEffectLst1[9][3], 0);
                this.sendmessage(imgCrt2, this.appendEffectLst1[10], this.screenX1 / 2 + 1, this.screenY1 / 2 - 26 - this.appendEffectLst1[9][3], 0);
                break;
            case 2:
                this.sendmessage(imgCrt2, this.appendEffectLst1[11], this.screenX1 / 2 - this.appendEffectLst1[11][2] - 1, this.screenY1 / 2 - 26 - this.appendEffectLst1[11][3], 0);
                this.sendmessage(imgCrt2, this.appendEffectLst1[10], this.screenX1 / 2 + 1, this.screenY1 / 2 - 26 - this.appendEffectLst1[11][3], 0);
                break;
            case 3:
                this.sendmessage(imgCrt2, this.appendEffectLst1[12], this.screenX1 / 2 - this.appendEffectLst1[12][2] - 1 - this.appendEffectLst1[4][2] / 2, this.screenY1 / 2 - 26 - this.appendEffectLst1[4][3], 0);
                this.sendmessage(imgCrt2, this.appendEffectLst1[4], this.screenX1 / 2 - this.appendEffectLst1[4][2] / 2, this.screenY1 / 2 - 26 - this.appendEffectLst1[4][3], 0);
                this.sendmessage(imgCrt2, this.appendEffectLst1[10], this.screenX1 / 2 + 1 + this.appendEffectLst1[4][2] / 2, this.screenY1 / 2 - 26 - this.appendEffectLst1[4][3], 0);
                break;
            default:
                break;
        }
    }

    // decides which advantage caption is shown above the score
    private static void computeAdvantage() {
        // A flag of 1 in statusCn[n][1] gives that player caption 2; otherwise the caption is 1 or
        // 3 depending on who leads and who serves. Player 1's checks run last, so they win when
        // both apply.
        if (statusCn[0][1] == 1) {
            if (statusCn[0][0] == 3 && statusCn[1][0] != 3 || statusCn[0][0] > 3 && statusCn[0][0] - statusCn[1][0] > 0) {
                advantageType = 2;
            }
        } else {
            if (statusCn[0][0] == 3 && statusCn[1][0] != 3 && server == 0 || statusCn[0][0] > 3 && statusCn[0][0] - statusCn[1][0] > 0) {
                advantageType = 1;
            }
            if (statusCn[1][0] == 3 && statusCn[0][0] != 3 && server == 0 || statusCn[1][0] > 3 && statusCn[1][0] - statusCn[0][0] > 0) {
                advantageType = 3;
            }
        }
        if (statusCn[1][1] == 1) {
            if (statusCn[1][0] == 3 && statusCn[0][0] != 3 || statusCn[1][0] > 3 && statusCn[1][0] - statusCn[0][0] > 0) {
                advantageType = 2;
            }
        } else {
            if (statusCn[1][0] == 3 && statusCn[0][0] != 3 && server == 1 || statusCn[1][0] > 3 && statusCn[1][0] - statusCn[0][0] > 0) {
                advantageType = 1;
            }
            if (statusCn[0][0] == 3 && statusCn[1][0] != 3 && server == 1 || statusCn[0][0] > 3 && statusCn[0][0] - statusCn[1][0] > 0) {
                advantageType = 3;
            }
        }
    }

    private void renderFrame() {
        if (!frozen) {
            this.start();
        }
        // Clears any translation left by the last frame before drawing at screen coordinates, then
        // shifts by the view offset for the court.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, 176, 208);
        this.drawPlayers();
        this.repaint_control();
        g.translate(-this.ofsXv, -this.ofsYv);
        // While frozen, only drawing happens; game state is not advanced.
        if (!frozen) {
            this.fortAStuff();
        }
        if (!frozen) {
            updateMan();
            this.update_bap();
            this.resolveReturn();
            // Runs the opponent's decision only when the ball is in play and on its side, within 5
            // units of its row and within its reach (runningStatus[1][8]) plus 3 on either side of
            // its x.
            if (!serving && !ballOut && activeSide == 1 && Math.abs(ball[0][1]) >= Math.abs(runningStatus[1][1]) - 5 && Math.abs(ball[0][1]) <= Math.abs(runningStatus[1][1]) + 5 && isStrictlyBetween(ball[0][0], runningStatus[1][0] - runningStatus[1][8] - 3, runningStatus[1][0] + runningStatus[1][8] + 3)) {
                this.decideAction();
            }
        }
    }

    private void updatePaddle(int action) {
        if (!inputLocked) {
            switch (keyState) {
                case 4: // forward
                    if (!serving) {
                        runningStatus[action][1] -= (runningStatus[action][4]);
                        // Keeps player 0 on its own half: its y must stay above 0 (the net) when
                        // it is the server.
                        if (server == 0 && runningStatus[0][1] <= 0) {
                            runningStatus[0][1] = 1;
                        }
                    }
                    break;
                case 8:
                    if (!serving) {
                        if (hitState[0][0] == 0 && !hitDone) {
                            shotType[0] = 4;
                            // A fresh swing gets a random offset within a third of
                            // runningStatus[action][6] either way; later presses only restart the
                            // swing timer.
                            spinOffset = randomInRange(-runningStatus[action][6] / 3, runningStatus[action][6] / 3);
                        }
                        swingTimer = 8;
                    }
                    break;
                case 16: // left
                    runningStatus[action][0] -= (runningStatus[action][4]);
                    // While serving, sideways movement is limited to the serving half chosen by
                    // groundIdx: [-valStaLst[1], 0] for 1, [0, valStaLst[1]] otherwise.
                    if (serving && server == 0) {
                        if (groundIdx == 1) {
                            if (runningStatus[action][0] < -valStaLst[1]) {
                                runningStatus[action][0] = -valStaLst[1];
                            }
                        } else if (runningStatus[action][0] < 0) {
                            runningStatus[action][0] = 0;
                        }
                    }
                    break;
                case 32: // hit or serve
                    if (serving) {
                        // A serve press locks input until the next reset, so the serve can only be
                        // taken once.
                        inputLocked = true;
                        hitDone = true;
                        hitState[0][0] = 1;
                        if (server == 0) {
                            serveHit = true;
                            // Serve power is picked from 90% to 100% of the player's power stat.
                            shotPower = randomInRange((runningStatus[action][2] * 9) / 10, runningStatus[action][2]);
                            ball[0][0] = runningStatus[action][0] + 2;
                            ball[0][1] = (runningStatus[action][1]);
                            ball[0][2] = 12;
                        }
                        break;
                    }
                    if (hitState[0][0] == 0 && !hitDone) {
                        shotType[0] = 1;
                        spinOffset = randomInRange(-runningStatus[action][6] / 3, runningStatus[action][6] / 3);
                    }
                    swingTimer = 8;
                    break;
                case 64: // right
                    runningStatus[action][0] += (runningStatus[action][4]);
                    if (serving && server == 0) {
                        if (groundIdx == 1) {
                            if (runningStatus[action][0] > 0) {
                                runningStatus[action][0] = 0;
                            }
                        } else if (runningStatus[action][0] > valStaLst[1]) {
                            runningStatus[action][0] = valStaLst[1];
                        }
                    }
                    break;
                case 256: // back
                    if (!serving) {
                        runningStatus[action][1] += (runningStatus[action][4]);
                        // Keeps player 1 below the net (y < 0) when player 0 serves.
                        if (server == 0 && runningStatus[1][1] >= 0) {
                            runningStatus[1][1] = -1;
                        }
                    }
                    break;

                default:
                    break;
            }
            clampSpeeds(0);
        }
    }

    private static void applySpin(int action) {
        if (hitState[0][0] == 1 && server == 0) {
            switch (keyState) {
                case 16:                // Push to the left
                    // Steering only works while the ball is still above height gr.
                    if (ball[0][2] > gr) {
                        ball[2][0] = (ball[2][0] - runningStatus[action][5]);
                    }
                    break;
                case 64:                // Push to the right
                    if (ball[0][2] > gr) {
                        ball[2][0] = (ball[2][0] + runningStatus[action][5]);
                    }
                    break;
                case 256:
                    if (ball[0][2] > gr) {
                        // A back press while the serve is in the air softens it to 80% to 90%
                        // power and pushes the target deeper.
                        shotPower = randomInRange(runningStatus[action][2] * 8 / 10, runningStatus[action][2] * 9 / 10);
                        ball[2][1] = (ball[2][1] + runningStatus[action][5]);
                    }
                    break;
                default:
            }
        }
    }

    private void finish2(int action) {
        if (activeSide == 0) {
            switch (keyState) {
                case 4:
                    if (isWithinBounds(ball[0][1], 0, Math.abs(runningStatus[0][1]))) {
                        shotType[0] = 2;
                    }
                    break;
                case 16:
                    if (isWithinBounds(ball[0][1], 0, Math.abs(runningStatus[0][1]))) {
                        // The sign of the spin comes from the ball's direction in y, so ball[2][1]
                        // must not be 0 here.
                        spinOffset = (-auxCal(0) * (-ball[2][1]) / Math.abs(ball[2][1]) * randomInRange(runningStatus[action][6] * 2 / 3, runningStatus[action][6]));
                    }
                    break;
                case 64:
                    if (isWithinBounds(ball[0][1], 0, Math.abs(runningStatus[0][1]))) {
                        spinOffset = (-auxCal(0) * (-ball[2][1]) / Math.abs(ball[2][1]) * randomInRange(runningStatus[action][6] * 2 / 3, runningStatus[action][6]));
                    }
                    break;
                case 256:
                    if (isWithinBounds(ball[0][1], 0, Math.abs(runningStatus[0][1]))) {
                        shotType[0] = 3;
                    }
                    break;
                default:
            }
            this.startMove(0);
        }
    }

    /**
     * Results 1 and 2 give the point to the given player, and 3 gives it to the other one;
     * scorePending is cleared in every case so a point is counted only once.
     */
    private static void countHit(int player) {
        if (pointResult == 1 || pointResult == 2) {
            statusCn[player][0] += 1;
        } else if (pointResult == 3) {
            if (player == 0) {
                statusCn[1][0] += 1;
            } else {
                statusCn[0][0] += 1;
            }
        }
        scorePending = false;
    }

    private static void toggleSide() {
        activeSide = (activeSide == 0) ? 1 : 0;
    }

    private void computeAim() {
        reachOffset = 40 * (runningStatus[0][1] - 80) / 160;

        // reachOffset moves the contact point with the player's depth, for example y = 160 gives
        // 40 * 80 / 160 = 20 and y = 0 gives -20; the ball must be within 40 of that point.
        if (activeSide != 1 && Math.abs(ball[0][1] - (runningStatus[0][1] - reachOffset)) <= 40) {
            updateZone(0);
            // A ball that is no longer between the net and the player counts as missed, whatever
            // was decided before.
            if (!isWithinBounds(ball[0][1], 0, Math.abs(runningStatus[0][1]))) {
                aiDecision[0] = 4;
            }
            if (aiDecision[0] == 1) {
                this.finish2(0);
            } else {
                // Any decision other than 1 or 2 locks the player out for the rest of this point
                // without setting hitDone.
                if (aiDecision[0] != 2) {
                    hitState[0][0] = 1;
                    inputLocked = true;
                    return;
                }
                // A zero slopeDx means a path parallel to the y axis, where the slope form would
                // divide by zero, so only the distance along y is checked.
                if (slopeDx == 0L) {
                    if (Math.abs(runningStatus[0][1] - reachOffset - ball[0][1]) <= 40) {
                        // The return is deferred: resolveReturn completes it once the ball comes
                        // within 40 of the contact point.
                        pendingReturn = true;
                        inputLocked = true;
                        return;
                    }
                    this.finish2(0);
                    aiDecision[0] = 4;
                } else {
                    // quadratic coefficients in 20-bit fixed point; a non-negative discriminant means the path reaches the player
                    long temp1 = 1048576L + fixedSquare((slopeDy << 20) / slopeDx);
                    long temp2 = -2 * (runningStatus[0][0] << 20) - (2 * runningStatus[0][1] << 20) * slopeDy / slopeDx - 2L * slopeDy * lineOffset / slopeDx;
                    long temp3 = fixedSquare((long) (runningStatus[0][0] << 20)) + fixedSquare((long) (runningStatus[0][1] << 20)) + 2 * runningStatus[0][1] * lineOffset + fixedSquare(lineOffset)
                            - fixedSquare((long) (runningStatus[0][7] << 20));
                    // fixedSquare already drops 20 bits, but 4*temp1*temp3 is a raw product of two
                    // fixed-point values, so it needs the explicit >> 20 to share temp2's scale.
                    if (fixedSquare(temp2) - (4L * temp1 * temp3 >> 20) >= 0L) {
                        pendingReturn = true;
                        inputLocked = true;
                        return;
                    }
                    this.finish2(0);
                    aiDecision[0] = 4;
                }
            }
        }
        // Reached both after a swing and when the ball was out of range, so hitState and hitDone
        // are set on every path that does not return early.
        hitState[0][0] = 1;
        inputLocked = true;
        hitDone = true;
    }

    private void resolveReturn() {
        // Uses the same 40-unit window as computeAim, so a deferred return fires on the first
        // frame the ball is in reach.
        if (pendingReturn && Math.abs(ball[0][1] - (runningStatus[0][1] - reachOffset)) <= 40) {
            pendingReturn = false;
            aiDecision[0] = 1;
            this.finish2(0);
            hitState[0][0] = 1;
            hitDone = true;
        }
    }

    private static void checkBounds() {// check the boundary related to the ball
        int bh;
        if (serving) {
            // On a serve, the ball must land in x range [0, valStaLst[1]] and not beyond the
            // service line -valStaLst[3]; otherwise aiState 4 resets the ball to its start.
            if (!isWithinBounds(ball[2][0], 0, valStaLst[1]) || ball[2][1] < -valStaLst[3]) {
                bh = 4;
                aiState = bh;
                ballOut = true;
            }
        } else if (ball[2][0] < -valStaLst[1] || ball[2][0] > valStaLst[1] || ball[2][1] < -valStaLst[0]
                || ball[2][1] > valStaLst[0]) {
            bh = 6;
            aiState = bh;
            ballOut = true;
        }

        // Shot type 4 always switches the opponent to the time-based aim, even when the ball was
        // marked out.
        if (shotType[0] == 4) {
            aiState = 5;
        }
    }

    private static void aimAtPlayer() {
        // Strong shots, or a player already between depth 20 and 50, are aimed straight at;
        // otherwise the aim is pulled back 3 to 5 units toward the player's side.
        if (shotPower > 6) {
            aiTarget[0][1] = (runningStatus[1][1]);
        } else if (isWithinBounds(runningStatus[1][1], 20, 50)) {
            aiTarget[0][1] = (runningStatus[1][1]);
        } else {
            aiTarget[0][1] = ((runningStatus[1][1] - auxCal(1) * randomInRange(3, 5)));
        }
        if (slopeDx == 0L) {
            aiTarget[0][0] = (ball[2][0]);
        } else {
            // Solves the path line for x at the target row: both terms are shifted into 20-bit
            // fixed point, and the result is shifted back to whole units.
            long x = ((aiTarget[0][1] << 20) - lineOffset) * slopeDx / slopeDy;
            aiTarget[0][0] = (int) (x >> 20);
        }

        // If the computed point is within half a step of the player, it snaps to the player's
        // position so the approach ends exactly there.
        if (isStrictlyBetween(aiTarget[0][1], runningStatus[1][1] - runningStatus[1][4] / 2 - 1, runningStatus[1][1] + runningStatus[1][4] / 2 + 1)
                && isStrictlyBetween(aiTarget[0][0], runningStatus[1][0] - runningStatus[1][4] / 2 - 1, runningStatus[1][0] + runningStatus[1][4] / 2 + 1)) {
            aiTarget[0][0] = (runningStatus[1][0]);
            aiTarget[0][1] = (runningStatus[1][1]);
        }
        needsTarget = false;
    }

    private static void aimRandom() {
        aiTarget[0][0] = (randomInRange(-ofsXLst[0], ofsXLst[0]));
        // runningStatus[1][9] is the percent chance of aiming short (depth 20 to 50) instead of
        // deep.
        if (randomInRange(1, 100) > runningStatus[1][9]) {
            aiTarget[0][1] = (auxCal(1) * randomInRange(50, ofsXLst[1]));
        } else {
            aiTarget[0][1] = (auxCal(1) * randomInRange(20, 50));
        }
        needsTarget = false;
    }

    private static void aimWithinRange() {
        // Falls back to a random aim (state 0) on the next frame when the player is outside the
        // range the opponent covers.
        if (!isWithinBounds(runningStatus[1][1], 20, ofsXLst[1]) ||
                !isStrictlyBetween(runningStatus[1][0], -ofsXLst[0], ofsXLst[0])) {
            aiState = 0;
            needsTarget = true;
        } else {
            aiTarget[0][0] = (runningStatus[1][0]);
            aiTarget[0][1] = (runningStatus[1][1] + randomInRange(-2, 2));
            // Keeps the aim at least 20 units from the net.
            if (Math.abs(aiTarget[0][1]) < 20) {
                aiTarget[0][1] = 20;
            }
            needsTarget = false;
        }
    }

    private static void aimByTime() {
        long time = randomInRange(0, 60) << 20;
        // Inverts the time curve: the offset-adjusted time, scaled by timeScale, gives the squared
        // distance, and the fixed-point root gives the distance travelled along y.
        long dy = fixedSqrt((time - timeOffset << 20) / timeScale);
        // auxCal(1) gives the sign for the opponent's half, and baseY sets where the distance is
        // counted from.
        long y = auxCal(1) * dy + baseY;
        long x = (y - lineOffset) * slopeDx / slopeDy;
        aiTarget[0][0] = ((int) (x >> 20));
        aiTarget[0][1] = ((int) (y >> 20));
        needsTarget = false;
    }

    private static void aimAtBall() {
        aiTarget[0][0] = ball[2][0];
        aiTarget[0][1] = ball[2][1];
        needsTarget = false;
    }

    private void updateAi() {
        if (needsTarget) {
            switch (aiState) {
                case 0:
                    aimRandom();
                    break;
                case 1:
                    aimAtPlayer();
                    break;
                case 2:
                    aimWithinRange();
                    break;
                case 3:
                    resetBallToKick();
                    break;
                case 4:
                    resetBallToStart();
                    break;
                case 5:
                    aimByTime();
                    break;
                case 6:
                    aimAtBall();
                    break;
                default:
                    break;
            }
            // State 1 is aimed twice: once in the switch and once here.
            if (aiState == 1) {
                aimAtPlayer();
            }
            clampSpeeds(1);
            updateVelocity();
        }
        applyVelocity();
        // Takes the whole-unit position from the fixed-point position, then snaps to the target
        // within half a step, so reaching it is found by a range check and not by an exact match.
        runningStatus[1][0] = aiTarget[2][0] >> 20;
        runningStatus[1][1] = aiTarget[2][1] >> 20;
        if (isStrictlyBetween(runningStatus[1][1], aiTarget[0][1] - runningStatus[1][4] / 2 - 1, aiTarget[0][1] + runningStatus[1][4] / 2 + 1)
                && isStrictlyBetween(runningStatus[1][0], aiTarget[0][0] - runningStatus[1][4] / 2 - 1, aiTarget[0][0] + runningStatus[1][4] / 2 + 1)) {
            runningStatus[1][1] = aiTarget[0][1];
            runningStatus[1][0] = aiTarget[0][0];
            nextPhase();
        }
        clampSpeeds(1);
    }

}
