/*
 * Runs a complete tennis game on one full-screen canvas. A thread started by the constructor
 * repaints synchronously and waits until at least 80 ms have passed before the next pass. Each
 * paint turns raw key events into bit masks: keyState holds the key that is down, and newKeys
 * holds keys first seen in this frame. The frame then dispatches on nextPhase to the logos, the
 * main menu, the cup (runCupState on currentScreen), the league (runState on leagueState), help
 * text or options. During a match, updateState steps matchState, updatePhysics flies the ball in
 * 20-bit fixed point, and the rule checks set shotResult for scoring. Nearly all state is static
 * and shared, so call order within a frame matters; cup and league progress persist as ints in the
 * "Tennis" and "Tennis1" record stores.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Implementing Runnable lets the constructor start a thread on this same object; run only paces
 * the frames, and paint holds all of the game logic.
 */
public final class TennisCanvas extends FullCanvas implements Runnable {
    /**
     * Stat table of eight entries, each with three values that are passed on as power, speed and
     * skill. copyDefaultStats copies row i into playerStats[i][1..3], and startRound hands those
     * three columns to setPlayerStats.
     */
    public int[][] defaultPlayerStats = {{98, 76, 75}, {82, 89, 99}, {95, 89, 71}, {71, 97, 81}, {87, 69, 48}, {87, 79, 94},
            {82, 34, 30}, {91, 72, 78}};
    /**
     * Loaded at loading step 4 by loadStageImages. drawPlayerGrid draws it as the full background,
     * and the bracket screens cut thumbnails from it through thumbnailFrames.
     */
    public Image selectImage;
    /**
     * Cup score. playRoundResults, the round-4 branch of screen 6 and applyPlayerResult add to it,
     * and it is handed to HighScoreCanvas when a cup ends.
     */
    public int score = 0;
    /**
     * Guards the knockout rewards. Screen 6 redraws every frame, so a reward is added only while
     * this is true, and then it is cleared; screens 10 and 11 set it true again.
     */
    public boolean rewardPending = true;
    /**
     * Score bonus for beating an opponent, eight entries. Knockout rewards index it by
     * opponentNumber - 1 and group rounds by the schedule row, so both indexes must stay within
     * 0..7.
     */
    public int[] opponentBonus = {100, 75, 66, 55, 50, 43, 23, 14};
    /**
     * Keeps run looping; stopGame clears it, after which run destroys the midlet.
     */
    private boolean running = true;
    /**
     * Set by requestDisplay and consumed by the next refreshDisplay, which makes this canvas
     * current exactly once.
     */
    private boolean displayPending;
    /**
     * Reentrancy guard for paint. stopGame leaves it true, so every paint after shutdown returns
     * at once.
     */
    private boolean painting = false;
    /**
     * Bit mask of the key currently held, one bit per key from keyCodeToMask. keyPressed assigns
     * rather than ORs, so only the latest key counts as held.
     */
    private static int keyState;
    /**
     * Bits released before any frame saw the press; paint zeroes keyState after a frame in which
     * this is non-zero.
     */
    private static int keyLatch;
    /**
     * keyState as it was at the start of the previous paint, used to find keys pressed since then.
     */
    private static int previousKeyState;
    /**
     * Keys pressed since the previous frame. It is non-zero for a single paint per press, which is
     * why menus test it instead of keyState.
     */
    private static int newKeys;
    /**
     * While positive, keyPressed and keyRepeated ignore input; run lowers it by one per pass.
     */
    private static int keyDelay;
    /**
     * 0 until the first paint has loaded logos and menu assets, then 1 for every frame after that.
     */
    private static int screenState = 0;
    /**
     * Graphics of the paint in progress. It is null outside paint, so every drawing helper may
     * only run from inside paint.
     */
    private static Graphics graphics;
    private Font font = Font.getDefaultFont();
    /**
     * 1-based page shown by drawTextPage; turnPage keeps it between 1 and lastTextPage.
     */
    private static int textPage = 1;
    private static int lastTextPage;
    /**
     * Four logo frames shown in turn by tick's phase 0 and dropped by releaseLogos.
     */
    private Image[] logoImages = new Image[4];
    /**
     * Court map drawn by paintFrame; loadStageImages and loadLevelImages load one of three maps
     * depending on variant.
     */
    public ResourcePack backgroundMap = new ResourcePack((byte) 0);
    /**
     * Scroll offset of the view over the larger court picture. Screen-space helpers add it, and
     * score-box drawing subtracts it so the box stays fixed on the screen.
     */
    public int originX;
    public int originY;
    /**
     * Assumed screen size; the centring and clipping arithmetic throughout the class is derived
     * from these two values.
     */
    public int screenWidth = 176;
    public int screenHeight = 208;
    /**
     * Looping MIDI player, or null when it could not be created; setMusicVolume checks for null
     * before touching it.
     */
    public Player music;
    /**
     * Animation for a player drawn with heading 1; farSprite serves heading 2. Both come from
     * loadGameAssets and are dropped by releaseGameAssets.
     */
    public Sprite nearSprite;
    public Sprite farSprite;
    /**
     * Music setting. The player keeps running, and setMusicVolume only switches its level between
     * 70 and 0.
     */
    public static boolean musicOn;
    /**
     * Court dimensions in court units, by position: [0] 80 baseline depth, [1] 42 sideline
     * half-width, [2] 55 wider side limit and projection divisor, [3] 43 service line depth, [4]
     * 16 net height, [5] 145 field depth limit, [6] 70 field side limit.
     */
    public static int[] sizes = {80, 42, 55, 43, 16, 145, 70};
    /**
     * Ball rows: [0] current x, y, height; [1] start of the current shot; [2] landing target at
     * height 0; [3] only [3][2] is used, the height solveParabola makes the flight have at y = 0,
     * the net line.
     */
    public static int[][] ball = new int[4][3];
    /**
     * Ball height on the previous frame; checkSecondBounce needs it so that a landing counts only
     * on the frame the height first reaches 0.
     */
    public static int previousBallHeight;
    /**
     * Stat rows indexed by player number minus 1. Columns 1..3 hold power, speed and skill, and
     * column 0 is written by neither copyDefaultStats nor randomizeRecords.
     */
    public static int[][] playerStats = new int[9][4];
    /**
     * Per-player match values: [0] x and [1] y, then what setPlayerStats derives: [2] serve power,
     * [3] stroke power, [4] move step, [5] aim step, [6] curve range, [7] clean-hit radius, [8]
     * reach radius, [9] skill chance in percent.
     */
    public static int[][] players = new int[2][10];
    /**
     * Base values for the stat converters; each converter adds a bucket offset of the stat to one
     * of these.
     */
    public static int servePowerBase = 9;
    public static int strokePowerBase = 7;
    public static int moveStepBase = 3;
    public static int aimStepBase = 1;
    /**
     * Curve range bounds in 20-bit fixed point, 0.25 and 0.75; toCurveRange interpolates between
     * them.
     */
    public static int curveRangeMin = 262144;
    public static int curveRangeMax = 786432;
    /**
     * Radius and chance bases, read by toCleanHitRadius, toReachRadius and toSkillChance.
     */
    public static int cleanHitRadiusBase = 10;
    public static int reachRadiusBase = 23;
    public static int skillChanceBase = 20;
    /**
     * Portraits indexed by player number minus 1. There are nine slots, but the loading loops fill
     * only rosterSize or imageCount of them.
     */
    public Image[] playerImages = new Image[9];
    public static Image netImage;
    public static Image mainMenuImage;
    public static Image statLabelImage;
    public static Image nameImage;
    public static Image atlas;
    public static Image captionImage;
    public static Image digitImage;
    /**
     * Source rectangles loaded from .sid files, each row x, y, width, height on its image:
     * mainFrames from file 0, subMenuFrames 1, cardFrames 2, captionFrames 4, digitRects 5,
     * digitImageRects 9, thumbnailFrames 10.
     */
    public short[][] mainFrames;
    public short[][] subMenuFrames;
    public short[][] captionFrames;
    public short[][] cardFrames;
    public short[][] digitRects;
    public short[][] digitImageRects;
    public short[][] thumbnailFrames;
    /**
     * Court map choice 1..3, where 0 means pick one at random at loading step 2. It is saved and
     * restored with both cup and league records, so a resumed game keeps its court.
     */
    public static int variant;
    /**
     * Grid choice 1..8, recomputed by handleKey as selectColumn + 4 * selectRow.
     */
    public static int selectedPlayer;
    /**
     * Number of bracket rows resetBoard initialises.
     */
    public static int bracketSize;
    /**
     * Grid cursor: row 0 or 1, column 1 to 4.
     */
    public int selectRow = 0;
    public int selectColumn = 1;
    public static boolean paused = false;
    /**
     * Loading progress 1..7. Each frame loads one part and draws the bar, and reaching stepLimit
     * ends loading.
     */
    public static int loadStep = 1;
    public static int stepLimit = 7;
    /**
     * Scratch space for the three stat values passed to drawNumberColumn.
     */
    public static int[] statValues = new int[3];
    public static int cellWidth = 24;
    public static int cellHeight = 24;
    public static int gap = 30;
    public static int gapY = 30;
    /**
     * Output of project, as screen offsets in 20-bit fixed point. Each call overwrites them, so
     * callers must use them before projecting again.
     */
    public static long projectedX;
    public static long projectedY;
    /**
     * Shared generator; randomInRange draws from it.
     */
    public static final Random random = new Random(System.currentTimeMillis());
    /**
     * Height curve of the current flight in 20-bit fixed point: height = curvature * (y - baseY)^2
     * + baseAltitude.
     */
    public static long curvature;
    /**
     * Direction of the current shot from ball[1] to ball[2], shifted into 20-bit fixed point;
     * updatePhysics divides by pathLength to step the ball along it.
     */
    public static long deltaX;
    public static long deltaY;
    /**
     * Length of (deltaX, deltaY) from fixedSqrt; zero when the start and the target coincide.
     */
    public static long pathLength;
    public static long baseAltitude;
    public static long baseY;
    /**
     * y at x = 0 of the shot line, so y = intercept + x * deltaY / deltaX; it is only recomputed
     * while deltaX is non-zero.
     */
    public static long intercept;
    /**
     * Ball position and height during flight in 20-bit fixed point; updatePhysics copies their
     * whole parts into ball[0] each frame.
     */
    public static long flightX;
    public static long flightY;
    public static long flightHeight;
    /**
     * Ball speed for the current shot, in court units per frame; each bounce cuts it to 80%.
     */
    public static int pendingPower;
    /**
     * Upward speed of the serve toss; reset sets it to 10, and updateServeToss lowers it by decay
     * each frame.
     */
    public static int tossVelocity = 10;
    public static int decay = 1;
    /**
     * A falling toss launches the serve at or below this height; steerServe accepts steering only
     * above it.
     */
    public static int serveHitHeight = 48;
    /**
     * Only printed when updatePhysics catches an exception.
     */
    public int counter;
    /**
     * Outcome of the current shot: 0 flying, 1 net, 2 out, 3 ended by a second bounce or by
     * leaving the field, 4 bounced once in court.
     */
    public static int shotResult;
    /**
     * Rally state read by updateState, which lists the meaning of each value.
     */
    public static int matchState;
    /**
     * Per player: [0] points in the current game, [1] games won, [2] displayed point value 0, 15,
     * 30 or 40.
     */
    public static int[][] matchScore = new int[2][3];
    /**
     * True while the ball flies; physics, the camera and ball drawing depend on it.
     */
    public static boolean ballInPlay;
    public static boolean serving;
    public static boolean hitFlag;
    /**
     * Set when a serve is struck. checkOutOfBounds then steps aside and checkServeWide judges the
     * landing instead, and launchShot clears it when the target x lies inside the sidelines.
     */
    public static boolean serveFault;
    /**
     * True when the current point is a second serve; reset(1) sets it after a first-serve fault.
     */
    public static boolean secondServe;
    /**
     * Player who must play the ball next: reset sets it to the server, and launchShot flips it at
     * every hit.
     */
    public static int side;
    /**
     * Serving player, 0 or 1; updateState swaps it after each game.
     */
    public static int turn;
    /**
     * Serving half, 0 or 1. It alternates between points and returns to 0 after a game, and reset
     * indexes baselinePositions with it and with it plus 2.
     */
    public static int courtIndex;
    /**
     * Four corner spots (x, y): (21, 80), (-21, 80), (-21, -80), (21, -80). Entries 0 and 2 lie
     * diagonally opposite, as do 1 and 3, which is how reset places server and receiver.
     */
    public static int[][] baselinePositions = {{sizes[1] / 2, sizes[0]}, {-sizes[1] / 2, sizes[0]},
            {-sizes[1] / 2, -sizes[0]}, {sizes[1] / 2, -sizes[0]}};
    /**
     * Serve landing targets: (-21, -43) for courtIndex 0 and (21, -43) for courtIndex 1, each
     * across from the matching serving corner.
     */
    public static int[][] serveTargets = {{-sizes[1] / 2, -sizes[3]}, {sizes[1] / 2, -sizes[3]}};
    /**
     * Depth bands for shot targets, from sizes[0] = 80: [8, 24] short, [24, 64] middle, [56, 80]
     * deep. planShot draws the target depth from one of them.
     */
    public static int[][] ranges = {{sizes[0] / 10, sizes[0] * 3 / 10},
            {sizes[0] * 3 / 10, sizes[0] * 8 / 10}, {sizes[0] * 7 / 10, sizes[0]}};
    /**
     * 16: getZone treats a player this close to the net as at the net.
     */
    public static int netZoneDepth = sizes[0] * 2 / 10;
    /**
     * Per-player reach result from updateZone: 1 clean, 2 stretch, 3 out of reach. resolveSwing
     * can set 4 for a miss, and drawPlayerAction resets it to 0 after choosing an animation.
     */
    public static int[] outcomes = new int[2];
    /**
     * Per-player shot type 1..5 for planShot: 1 middle, 2 deep, 3 short, 4 high and deep, 5 deep
     * with the serve-style curve.
     */
    public static int[] actionCode = new int[2];
    /**
     * Set by resolveSwing when the ball is coming but not yet in reach; resolveReturn hits it on
     * the first frame it is.
     */
    public static boolean returnPending;
    /**
     * Blocks handlePlayerKeys. A serve or swing sets it, and tickCooldown, reset or clearFlags
     * clear it.
     */
    public static boolean inputLocked;
    /**
     * Frames a panel stays up, 10 by default; each panel state counts it down and sets it back to
     * 10 when moving on.
     */
    public static int countdown = 10;
    public static boolean gameWon;
    /**
     * Result caption for matchState 4: 1 net, 2 out, 3 or 4 for serve faults.
     */
    public static int resultPanel;
    /**
     * One-shot request to fill the next frame that drawFrame draws; the panels set it just before
     * calling drawFrame.
     */
    public boolean fillNextFrame = false;
    public static int advantageCaption;
    /**
     * 1 while the pause menu is closed, 2 while it is open and handlePauseMenuKey receives the
     * keys.
     */
    public static int pauseMenuState;
    /**
     * Sideways curve of the next shot; stepTrajectory turns the shot direction by it.
     */
    public static long spin;
    /**
     * Offset of player 0's swing window, computed by resolveSwing; resolveReturn reuses the value
     * stored at the swing.
     */
    public static int reachOffset;
    /**
     * Opponent movement, as x and y per row: [0] target in court units, [1] velocity and [2]
     * position in 20-bit fixed point.
     */
    public static int[][] aiMotion = new int[3][2];
    /**
     * Opponent aiming limits: 25 across (sizes[1] * 6 / 10) and 72 in depth (sizes[0] * 9 / 10).
     */
    public static int[] aimRange = {sizes[1] * 6 / 10, sizes[0] * 9 / 10};
    /**
     * Opponent plan chosen through updateAi: 0 random spot, 1 intercept, 2 stay if in range, 3
     * follow player 0's x, 4 hold, 5 meet a high ball, 6 go to the landing spot.
     */
    public static int aiState;
    public static boolean aiNeedsTarget = false;
    /**
     * Set when checkBounds finds the target out; it stops renderFrame from calling decideAction.
     */
    public static boolean ballGoingOut;
    /**
     * Sprite set per player, 1 or 2. setHeadingA picks player 0's from its half, and setHeadingB
     * gives the opponent the other one.
     */
    public static int headingA;
    public static int headingB;
    /**
     * Each player's position when last drawn. drawPlayerSprite compares against it to pick a
     * walking direction, and directionOf falls back on it at y = 0.
     */
    public static int[][] lastPos = new int[2][2];
    /**
     * Per player: [0] an action animation is running, [1] its sequence has been chosen. The last
     * frame of the animation clears both.
     */
    public static int[][] actionFlags = new int[2][2];
    /**
     * Marks player 0's swing as spent for this shot; tickCooldown clears it a couple of frames
     * after the action ends.
     */
    public static boolean swingDone;
    /**
     * Frames tickCooldown waits before clearing swingDone; it is restored to 2 each time.
     */
    public static int cooldownTicks = 2;
    public static int currentScreen;
    public static boolean cupMode;
    /**
     * Entries in the roster, 8 in play. The loops over playerStats, bracket and playerImages run
     * up to it.
     */
    public static int rosterSize = 8;
    public static int playerNumber = 1;
    /**
     * Cup rows, one per entry: [0] player number from 1, [1] slot 1..8 (slot 1 is the player), [2]
     * points, later seed 9..12 and 13 for a place in the final, [3] group rounds settled.
     */
    public static int[][] bracket = new int[8][4];
    /**
     * Cup stage: 1 to 3 are group rounds, 4 the semifinal, 5 the final.
     */
    public static int cupRound = 1;
    /**
     * Lets screen 6 settle group results on its first frame only; it is cleared there and set
     * again when the screen is left.
     */
    public static boolean firstVisit = true;
    /**
     * Shared coin flips for the simulated matches, -1 meaning not drawn yet; screen 6 resets all
     * three when it is left.
     */
    public static int choiceA = -1;
    public static int choiceB = -1;
    public static int choiceC = -1;
    public static int menuIndex = 1;
    public static int cupMenuSize = 2;
    /**
     * Player number of the current cup opponent, found each frame of screen 4.
     */
    public static int opponentNumber;
    public static boolean cupWon;
    /**
     * Cup screen to enter when screen 11's loading finishes.
     */
    public static int screenAfterLoading;
    /**
     * Games won per bracket slot in the latest round, indexed by slot 1..8, with 0 and 9 used for
     * the other semifinal.
     */
    public static int[] slotScores = new int[10];
    /**
     * The other semifinal's two entries, written by advanceRound and playSemifinals and drawn by
     * drawGroupStage and drawStage.
     */
    public static int otherSemifinalA;
    public static int otherSemifinalB;
    /**
     * League state read by runState.
     */
    public static int leagueState;
    public static boolean leagueMode;
    /**
     * Per-tier league rewards: [1] credits for a win, [2] credits for a loss, [3] points for a
     * win, [4] points for a loss.
     */
    public static int[][] levelConfigs;
    public static boolean blockEnded;
    /**
     * League rows of 11 values: [0] the saved player, [1] the rolled opponent, of which only
     * columns 0 and 3..5 are used.
     */
    public static int[][] leaguePlayers;
    /**
     * Count of portraits loadLevelImages loads, also used as the league bracket size.
     */
    public static int imageCount;
    /**
     * Player number picked in the league grid, stored in leaguePlayers[0][0].
     */
    public static int pickedPlayer;
    public static int menuCount;
    public static int matchMenuRow;
    /**
     * League rows: [0] the working copy changed by the menu and results, [1] the committed copy.
     * Columns: 0 player number, 1 tier, 2 matches left in the block, 3..5 stats, 6 unspent points,
     * 7 credits, 8 and 10 win counts, 9 level chosen to play.
     */
    public static int[][] leagueProgress;
    public static int menuCursor;
    public static int leagueMenuSize;
    /**
     * Pause menu row 1..3; the saving screens read it to choose between the menu and exiting.
     */
    public static int pauseMenuRow;
    public static int pauseMenuSize;
    /**
     * League tier names indexed by leagueProgress[0][1], five entries for tiers 0..4.
     */
    public String[] leagueNames = {"\u4e19\u7ea7\u8054\u8d5b", "\u4e59\u7ea7\u8054\u8d5b", "\u7532\u7ea7\u8054\u8d5b",
            "\u8d85\u7ea7\u8054\u8d5b", "\u5927\u5e08\u8054\u8d5b"};
    /**
     * League state to enter when the loading in state 12 finishes.
     */
    public static int returnState;
    /**
     * Set on every frame of league play so that state 6 applies the result exactly once.
     */
    public static boolean resultPending;
    /**
     * Suffix for the text tag that state 10 loads; advanceMatch sets it.
     */
    public static int leagueTextNumber;
    public static boolean hasRecord;
    /**
     * Top-level phase that tick switches on: 0 logos, 1 cup, 2 league, 3 help menu, 4 and 6 text
     * pages, 5 exit, 7 main menu, 8 options.
     */
    public static int nextPhase;
    public Image logo60Image;
    /**
     * Logo sequence step. countdownTick advances it every 25 frames up to 4, after which tick
     * waits for a key.
     */
    public static int logoStep;
    public static int countdownTicks;
    public static int mainMenuIndex;
    public static int mainMenuCount;
    public static int helpIndex;
    public static int helpCount;
    public Image optionImage;
    public Image highScoreImage;
    /**
     * Stops sprite updates and game logic while set; the pause menu and hideNotify set it.
     */
    public static boolean frozen;
    /**
     * Tag name per text section index. readText looks for a closing tag with this name, with extra
     * text appended for section 5.
     */
    public static final char[][] sectionTags;
    /**
     * Letters that may follow a backslash in text: the first ends the line, the second ends the
     * page and starts a new paragraph.
     */
    public static final char[] escapeChars;
    /**
     * Text loaded by readText together with its layout from layoutText; drawTextPage reads all of
     * it.
     */
    private char[] text;
    private int textLength;
    /**
     * Number of pages and lines produced by the last layout.
     */
    private int pageCount;
    private int lineCount;
    private int textHeight;
    private int textBoxWidth;
    private int textBoxHeight;
    /**
     * Start and end offsets into text for each line; pageStarts holds the 1-based first line of
     * each page.
     */
    private int[] lineStarts;
    private int[] lineEnds;
    private int[] pageStarts;
    /**
     * 1-based page at which each paragraph starts; layoutText adds one whenever a page-break
     * escape begins a new paragraph.
     */
    private int[] paragraphStartPages;
    /**
     * Font height plus 3, the vertical distance between text lines.
     */
    private int lineSpacing;
    /**
     * Alignment passed to layoutText: 3 centres each line, 4 scrolls, and anything else aligns
     * left.
     */
    private int alignMode;
    /**
     * Vertical scroll position for alignMode 4; -1 makes the next draw restart the scroll.
     */
    private int scrollOffset;
    /**
     * 0 wraps by character; anything else wraps at spaces.
     */
    private int textWrapMode;

    static {
        // Rewards per league tier 0..4. The first two rows leave index 2 at 0, so a loss in those
        // tiers gives no credits; a win in tier 2 gives 30 credits and 5 points.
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
        // League rows hold 11 columns, the count that saveGame and loadGame loop over.
        leaguePlayers = new int[2][11];
        imageCount = 8;
        pickedPlayer = 1;
        leagueProgress = new int[2][11];
        menuCursor = 1;
        leagueMenuSize = 2;
        pauseMenuRow = 1;
        pauseMenuSize = 3;
        resultPending = false;
        hasRecord = false;
        logoStep = 2;
        countdownTicks = 25;
        mainMenuIndex = 1;
        mainMenuCount = 6;
        helpIndex = 1;
        helpCount = 4;
        frozen = false;
        // Section 5 has the tag 'D', and readText appends the caller's extra text to it, so an
        // extra of "6" looks for "D6".
        sectionTags = new char[][]{{'H'}, {'A'}, {'S'}, {'P'}, {'E'}, {'D'}, {'I'}, {'G'}, {'C'}};
        escapeChars = new char[]{'n', 'p'};
    }

    /**
     * Runs a whole frame: new-key detection, sprite updates, the screen logic through tick, then
     * release handling. All game state changes happen in this paint callback, not on the run
     * thread.
     */
    public final void paint(final Graphics g) {
        if (this.painting) {
            return;
        }
        this.painting = true;
        // keys newly pressed since the previous frame
        newKeys = (~previousKeyState & keyState);
        // Because previousKeyState is updated before the dispatch, a held key shows in newKeys for
        // one frame only.
        previousKeyState = keyState;
        graphics = g;
        graphics.setFont(this.font);
        if (!frozen) {
            // Sprite animations step once per frame unless the pause menu or hideNotify has frozen
            // them.
            SpriteLoader.updateSprites();
        }
        switch (screenState) {
            // The first frame loads the logos and menu assets; every later frame runs tick.
            case 0: {
                loadLogos();
                screenState = 1;
                loadMenuAssets();
                break;
            }

            case 1: {
                tick();
                break;
            }
        }

        // A release that arrived before the press was seen is applied only now, after this frame
        // has used the key. keyState is zeroed as a whole.
        if ((keyLatch) != 0) {
            keyState = 0;
        }
        keyLatch = 0;
        // Dropped so that nothing draws through a stale Graphics after the frame.
        graphics = null;
        this.painting = false;
    }

    /**
     * Frame loop on its own thread. Each pass repaints synchronously and then yields until at
     * least 80 ms have passed since the pass began, so there are at most about 12 frames per
     * second.
     */
    public final void run() {
        Thread.yield();
        while (this.running) {
            final long passStart = System.currentTimeMillis();
            // keyDelay counts passes of this loop, not milliseconds.
            if (TennisCanvas.keyDelay > 0) {
                --TennisCanvas.keyDelay;
            }
            this.repaintAndService();
            while (System.currentTimeMillis() - passStart < 80L) {
                Thread.yield();
            }
            System.currentTimeMillis();
        }
        GTSMIDlet.midlet.destroyApp(true);
    }

    /**
     * Puts this canvas back on the display if requestDisplay asked for it, then queues a repaint.
     */
    public final void refreshDisplay() {
        if (this.displayPending) {
            this.displayPending = false;
            Display.getDisplay(GTSMIDlet.midlet).setCurrent(this);
        }
        this.repaint();
    }

    /**
     * Makes no displayable current; requestDisplay followed by refreshDisplay brings the canvas
     * back.
     */
    public static void clearDisplay() {
        Display.getDisplay(GTSMIDlet.midlet).setCurrent(null);
    }

    /**
     * Only marks the request; the switch happens on the next refreshDisplay.
     */
    public final void requestDisplay() {
        this.displayPending = true;
    }

    /**
     * On losing the screen: held keys are cleared so none stay stuck on return, music is muted,
     * sprite updates stop through frozen, and the game is paused.
     */
    public final void hideNotify() {
        previousKeyState = 0;
        keyState = 0;
        newKeys = 0;
        this.setMusicVolume(false);
        frozen = true;
        TennisCanvas.paused = true;
        // pauseMenuState 2 means the pause menu is already open when the canvas comes back.
        TennisCanvas.pauseMenuState = 2;
    }

    /**
     * Volume is restored only if the music setting is on. Sprite updates resume only when the
     * current or next screen is 8; on other screens they stay frozen until code elsewhere clears
     * frozen.
     */
    public final void showNotify() {
        this.setMusicVolume(TennisCanvas.musicOn);
        if (TennisCanvas.currentScreen == 8 || leagueState == 8) {
            frozen = false;
        }
    }

    /**
     * Applies the music setting: level 70 when both the argument and musicOn are true, 0
     * otherwise. A missing player is skipped, and any exception from the control is ignored.
     */
    private void setMusicVolume(final boolean audible) {
        if (this.music != null) {
            try {
                if (audible && TennisCanvas.musicOn) {
                    ((VolumeControl) this.music.getControl("VolumeControl")).setLevel(70);
                }
                else {
                    ((VolumeControl) this.music.getControl("VolumeControl")).setLevel(0);
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * serviceRepaints blocks until paint has run, so one frame finishes before run starts timing
     * the next.
     */
    private void repaintAndService() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Ends the loop in run; painting stays true so no frame runs while the midlet is being
     * destroyed.
     */
    private void stopGame() {
        this.running = false;
        this.painting = true;
    }

    /**
     * Maps a key code to a single-bit mask. Digit key codes, the negative device codes of the
     * direction, fire and soft keys, and the same numbers without their sign share bits, so
     * '2' (50), -1 and 1 all give 4. Unknown codes give 0, which then clears keyState on press.
     */
    private static int keyCodeToMask(final int keyCode) {
        switch (keyCode) {

            case KEY_NUM0: {
                return 1;
            }
            case KEY_NUM1: {
                return 2;
            }
            case KEY_NUM2:
            case -1:
            case 1: {
                return 4;
            }
            case KEY_NUM4:
            case -3:
            case 3: {
                return 16;
            }
            case KEY_NUM5:
            case -5:
            case 5: {
                return 32;
            }
            case KEY_NUM6:
            case -4:
            case 4: {
                return 64;
            }
            case KEY_NUM7: {
                return 128;
            }
            case KEY_NUM8:
            case -2:
            case 2: {
                return 256;
            }
            case KEY_NUM9: {
                return 512;
            }
            case KEY_STAR: {
                return 1024;
            }
            // 7 and 6 map to 8192 and 4096; the handlers treat 8192 as back and 4096 as select or
            // pause.
            case -7:
            case 7: {
                return 8192;
            }
            case -6:
            case 6: {
                return 4096;
            }
            case KEY_NUM3: {
                return 8;
            }
            case KEY_POUND: {
                return 2048;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Replaces keyState with this key's mask, so pressing a second key drops the first.
     */
    public final void keyPressed(final int keyCode) {
        if (TennisCanvas.keyDelay > 0) {
            return;
        }
        keyState = keyCodeToMask(keyCode);
    }

    /**
     * A repeat sets the same mask again, which restores it if a release has cleared it in between.
     */
    public final void keyRepeated(final int keyCode) {
        if (TennisCanvas.keyDelay > 0) {
            return;
        }
        keyState = keyCodeToMask(keyCode);
    }

    /**
     * If the key was already seen by a frame (present in previousKeyState), it is cleared at once;
     * otherwise clearing is deferred through keyLatch so that paint sees the press at least once.
     */
    public final void keyReleased(final int keyCode) {
        final int mask = keyCodeToMask(keyCode);
        if ((previousKeyState & mask) != 0x0) {
            keyState &= ~mask;
        }
        else {
            keyLatch |= mask;
        }
    }

    /**
     * Draws the sub-rectangle (srcX,srcY) of size clipWidth by clipHeight of the image at screen
     * (destX,destY) by clipping
     * and offsetting the whole image. The clip is left set for the caller.
     */
    private static void drawImageClipped(final Image image, final int srcX, final int srcY, final int clipWidth, final int clipHeight, final int destX, final int destY) {
        graphics.setClip(destX, destY, clipWidth, clipHeight);
        graphics.drawImage(image, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * anchor is unused; the whole image is drawn at (destX, destY).
     */
    private static void drawImageAt(final Image image, final int destX, final int destY, final int anchor) {
        drawImageClipped(image, 0, 0, image.getWidth(), image.getHeight(), destX, destY);
    }

    /**
     * Returns null instead of throwing when the image can't be created, for example when the
     * resource is absent.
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
     * starts false. Media errors leave music possibly null, and a player without a VolumeControl
     * leaves it unstarted; setMusicVolume tolerates both.
     */
    public TennisCanvas() {
        try {
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
            this.music.realize();
            this.music.prefetch();
            ((VolumeControl) this.music.getControl("VolumeControl")).setLevel(70);
            this.music.setLoopCount(-1);
            TennisCanvas.musicOn = false;
            this.music.start();
            this.setMusicVolume(TennisCanvas.musicOn);
        }
        catch (IOException ex) {}
        catch (MediaException ex2) {}
        catch (NullPointerException ex3) {}

        // Shows the canvas and starts the frame thread; its first paint then loads the logos.
        Display.getDisplay(GTSMIDlet.midlet).setCurrent(this);

        new Thread(this).start();
    }

    /**
     * Reads rectangle table N from /N.sid: a count byte, then for each entry one ignored byte and
     * four little-endian shorts x, y, width, height. On any failure it returns what it has, which
     * may be null or a partly filled table.
     */
    private static short[][] loadSidData(final int fileNumber) {
        short[][] rects = null;
        try {
            final DataInputStream dataInputStream = new DataInputStream("a".getClass().getResourceAsStream(new StringBuffer().append("/").append(new Integer(fileNumber).toString()).append(".sid").toString()));
            // The count is a signed byte, so a table holds at most 127 entries.
            rects = new short[dataInputStream.readByte()][4];
            for (int i = 0; i < rects.length; ++i) {
                dataInputStream.readByte();
                for (int j = 0; j < 4; ++j) {
                    rects[i][j] = readShort(dataInputStream);
                }
            }
            dataInputStream.close();
            return rects;
        }
        catch (Exception ex) {
            return rects;
        }
    }

    /**
     * Reads a little-endian 16-bit value, since DataInputStream.readShort is big-endian. The bytes
     * 0x10, 0x02 give 0x0210, which is 528.
     */
    private static short readShort(final DataInputStream dataInputStream) throws IOException {
        final int lowByte = dataInputStream.read();
        final int highByte = dataInputStream.read();
        // read returns -1 at end of stream, so an OR below zero means at least one byte was
        // missing.
        if ((lowByte | highByte) < 0) {
            throw new EOFException();
        }
        return (short) ((highByte << 8) + (lowByte << 0));
    }

    /**
     * Draws the court map in a screen-sized window at (screenX, screenY), shifted by the scroll
     * origin. Graphics.translate adds to the current translation and is left in place, so the
     * result depends on what the caller has already applied.
     */
    private void paintFrame(final Graphics graphics, final int screenX, final int screenY, final int cellIndex) {
        graphics.getClipX();
        graphics.getClipY();
        graphics.getClipWidth();
        graphics.getClipHeight();
        graphics.setClip(screenX, screenY, this.screenWidth, this.screenHeight);
        graphics.translate(screenX - this.originX, screenY - this.originY);
        this.backgroundMap.paint(graphics, cellIndex);
    }

    /**
     * Frees the match sprites and images and returns the scroll origin to 0 before collecting
     * garbage.
     */
    private void releaseGameAssets() {
        SpriteLoader.unloadAll();
        this.nearSprite = null;
        this.farSprite = null;
        TennisCanvas.netImage = null;
        this.originX = 0;
        this.originY = 0;
        System.gc();
    }

    private void loadGameAssets(final int offsetX, final int offsetY) {
        // Centres the view: on the default 176 by 208 screen, originX = 84 - 88 + offsetX =
        // offsetX - 4 and originY = 92 - 104 + offsetY = offsetY - 12.
        this.originX = 84 - this.screenWidth / 2 + offsetX;
        this.originY = 92 - this.screenHeight / 2 + offsetY;
        // Match resources: net, captions (table 4), digits (table 9) and the two animation sheets.
        // The sheet paths are registered before the .sfb files load, and SpriteLoader.loadImages
        // runs last.
        TennisCanvas.netImage = loadImage("/927qiuwang60.png");
        TennisCanvas.captionImage = loadImage("/gameRule.png");
        this.captionFrames = loadSidData(4);
        TennisCanvas.atlas = loadImage("/number.png");
        TennisCanvas.digitImage = loadImage("/shuzi1.png");
        this.digitImageRects = loadSidData(9);
        SpriteLoader.addImagePath("/dongzuo.png");
        SpriteLoader.addImagePath("/dongzuo60zhen.png");
        this.nearSprite = SpriteLoader.loadSprite("/dongzuo.sfb");
        this.farSprite = SpriteLoader.loadSprite("/dongzuo60.sfb");
        SpriteLoader.loadImages();
    }

    private void releaseMenuImages() {
        // Clears rosterSize slots; playerImages holds 9, so rosterSize must stay at or below 9.
        for (int i = 0; i < TennisCanvas.rosterSize; ++i) {
            this.playerImages[i] = null;
        }
        TennisCanvas.mainMenuImage = null;
        System.gc();
    }

    /**
     * Loads one part per loadStep so the loading bar moves each frame: 2 the court map, 3 the cup
     * portraits /da_N.png, 4 the menu images and selectImage, 5 the rectangle tables. Other steps
     * load nothing here.
     */
    private void loadStageImages() {
        if (TennisCanvas.loadStep == 2) {
            // A variant restored from a save is non-zero and keeps its map.
            if (TennisCanvas.variant == 0) {
                TennisCanvas.variant = randomInRange(1, 3);
            }
            switch (TennisCanvas.variant) {
                case 1: {
                    this.backgroundMap.load("/1.m10", 1, 1, 0);
                    break;
                }
                case 2: {
                    this.backgroundMap.load("/2.m10", 1, 1, 0);
                    break;
                }
                case 3: {
                    this.backgroundMap.load("/3.m10", 1, 1, 0);
                    break;
                }
            }
        }
        if (TennisCanvas.loadStep == 3) {
            // Portraits are numbered from 1 in the file names and stored from index 0.
            for (int i = 0; i < TennisCanvas.rosterSize; ++i) {
                this.playerImages[i] = loadImage(new StringBuffer().append("/da_").append(i + 1).append(".png").toString());
            }
        }
        if (TennisCanvas.loadStep == 4) {
            TennisCanvas.mainMenuImage = loadImage("/mainMenu.png");
            TennisCanvas.statLabelImage = loadImage("/subMenu.png");
            TennisCanvas.nameImage = loadImage("/characterName.png");
            TennisCanvas.atlas = loadImage("/number.png");
            loadImage("/selectMenu.png");
            this.selectImage = loadImage("/select.png");
        }
        if (TennisCanvas.loadStep == 5) {
            this.mainFrames = loadSidData(0);
            this.subMenuFrames = loadSidData(1);
            loadSidData(7);
            this.cardFrames = loadSidData(2);
            this.digitRects = loadSidData(5);
            this.thumbnailFrames = loadSidData(10);
        }
    }

    /**
     * League version of loadStageImages with the same steps, but portraits come from /N.png for
     * imageCount entries, and selectImage and thumbnailFrames are not loaded.
     */
    private void loadLevelImages() {
        if (TennisCanvas.loadStep == 2) {
            if (TennisCanvas.variant == 0) {
                TennisCanvas.variant = randomInRange(1, 3);
            }
            switch (TennisCanvas.variant) {
                case 1: {
                    this.backgroundMap.load("/1.m10", 1, 1, 0);
                    break;
                }
                case 2: {
                    this.backgroundMap.load("/2.m10", 1, 1, 0);
                    break;
                }
                case 3: {
                    this.backgroundMap.load("/3.m10", 1, 1, 0);
                    break;
                }
            }
        }
        if (TennisCanvas.loadStep == 3) {
            for (int i = 0; i < TennisCanvas.imageCount; ++i) {
                this.playerImages[i] = loadImage(new StringBuffer().append("/").append(i + 1).append(".png").toString());
            }
        }
        if (TennisCanvas.loadStep == 4) {
            TennisCanvas.mainMenuImage = loadImage("/mainMenu.png");
            TennisCanvas.statLabelImage = loadImage("/subMenu.png");
            TennisCanvas.nameImage = loadImage("/characterName.png");
            TennisCanvas.atlas = loadImage("/number.png");
            loadImage("/selectMenu.png");
        }
        if (TennisCanvas.loadStep == 5) {
            this.mainFrames = loadSidData(0);
            this.subMenuFrames = loadSidData(1);
            loadSidData(7);
            loadSidData(3);
            this.cardFrames = loadSidData(2);
            this.digitRects = loadSidData(5);
        }
    }

    /**
     * Same release as releaseMenuImages, used on the league paths.
     */
    private void releaseLevelImages() {
        for (int i = 0; i < TennisCanvas.rosterSize; ++i) {
            this.playerImages[i] = null;
        }
        TennisCanvas.mainMenuImage = null;
        System.gc();
    }

    /**
     * Bucket converters map a value in steps of 20 above 20 to an offset from the base. For
     * example, toServePower(60) is (60-20)/20 + 9, which gives 11. Integer division truncates toward
     * zero, so values from 1 to 39 all map to the base.
     */
    private static int toServePower(final int stat) {
        return (stat - 20) / 20 + TennisCanvas.servePowerBase;
    }

    /**
     * Stroke power from power with base 7: a stat of 98 gives 78 / 20 + 7 = 10.
     */
    private static int toStrokePower(final int stat) {
        return (stat - 20) / 20 + TennisCanvas.strokePowerBase;
    }

    /**
     * Move step from speed with base 3: a stat of 89 gives 69 / 20 + 3 = 6 units per frame.
     */
    private static int toMoveStep(final int stat) {
        return (stat - 20) / 20 + TennisCanvas.moveStepBase;
    }

    /**
     * Aim step from skill with base 1: a stat of 71 gives 51 / 20 + 1 = 3.
     */
    private static int toAimStep(final int stat) {
        return (stat - 20) / 20 + TennisCanvas.aimStepBase;
    }

    /**
     * Linear from curveRangeMin at 0 to curveRangeMax at 120. For example, 60 gives 524288/2 + 262144,
     * which is 524288. The product is done in int and overflows when stat exceeds about 4096.
     */
    private static int toCurveRange(final int stat) {
        return (TennisCanvas.curveRangeMax - TennisCanvas.curveRangeMin) * stat / 120 + TennisCanvas.curveRangeMin;
    }

    /**
     * Steps of 5 above 20, from base 10: a skill of 71 gives 51 / 5 + 10 = 20.
     */
    private static int toCleanHitRadius(final int stat) {
        return (stat - 20) / 5 + TennisCanvas.cleanHitRadiusBase;
    }

    /**
     * Same steps from base 23: a skill of 71 gives 33.
     */
    private static int toReachRadius(final int stat) {
        return (stat - 20) / 5 + TennisCanvas.reachRadiusBase;
    }

    /**
     * Half the stat above 20, added to base 20 and used as a percent: a skill of 71 gives 25 + 20
     * = 45.
     */
    private static int toSkillChance(final int stat) {
        return (stat - 20) / 2 + TennisCanvas.skillChanceBase;
    }

    /**
     * Player 1 gets the computed values lowered by 1 or 2. The tests at players[1][2] and [1][1]
     * read values from before this call, except the one for players[p][3], which reads the
     * players[p][2] just written. players rows have 10 slots, so index 9 is the last.
     */
    private void setPlayerStats(final int playerIndex, final int powerStat, final int speedStat, final int skillStat) {
        if (playerIndex == 1) {
            if (TennisCanvas.players[playerIndex][2] <= 60) {
                TennisCanvas.players[playerIndex][2] = toServePower(powerStat) - 1;
            } else {
                TennisCanvas.players[playerIndex][2] = toServePower(powerStat) - 2;
            }
        } else {
            TennisCanvas.players[playerIndex][2] = toServePower(powerStat);
        }
        if (playerIndex == 1) {
            if (TennisCanvas.players[playerIndex][2] <= 60) {
                TennisCanvas.players[playerIndex][3] = toStrokePower(powerStat) - 1;
            } else {
                TennisCanvas.players[playerIndex][3] = toStrokePower(powerStat) - 2;
            }
        } else {
            TennisCanvas.players[playerIndex][3] = toStrokePower(powerStat);
        }
        if (playerIndex == 1) {
            if (TennisCanvas.players[playerIndex][1] <= 70) {
                TennisCanvas.players[playerIndex][4] = toMoveStep(speedStat) - 1;
            } else {
                TennisCanvas.players[playerIndex][4] = toMoveStep(speedStat) - 2;
            }
        } else {
            TennisCanvas.players[playerIndex][4] = toMoveStep(speedStat);
        }
        // Skill feeds all the remaining columns. A skill of 71 gives aim 3, curve 262144 + 524288
        // * 71 / 120 = 572347, clean radius 20 and reach 33 (15 and 28 for player 1), and a 45%
        // skill chance.
        TennisCanvas.players[playerIndex][5] = toAimStep(skillStat);
        TennisCanvas.players[playerIndex][6] = toCurveRange(skillStat);
        TennisCanvas.players[playerIndex][7] = (playerIndex == 1) ? toCleanHitRadius(skillStat) - 5 : toCleanHitRadius(skillStat);
        TennisCanvas.players[playerIndex][8] = (playerIndex == 1) ? toReachRadius(skillStat) - 5 : toReachRadius(skillStat);
        TennisCanvas.players[playerIndex][9] = toSkillChance(skillStat);
    }


    /**
     * Draws the match scene: court map, court lines, player 0's marker, the net, then the ball and
     * its shadow. ox and oy place the court within the picture; callers pass 36 and 69.
     */
    private void drawGameScene(int ox, int oy) {
        paintFrame(graphics, 0, 0, 0);
        graphics.setColor(0xffffff);

        // Each court line is drawn twice, one pixel apart, to make it two pixels thick. This first
        // pair is the near baseline at y 180 + oy.
        graphics.drawLine(21 + ox - 18,140 + oy + (18 + 22),    146 + ox + 18,140 + oy + (18 + 22));
        graphics.drawLine(21 + ox - 18,140 + oy + (18 + 22) - 1,    146 + ox + 18,140 + oy + (18 + 22) - 1);

        // Far baseline pair at y 13 + oy.
        graphics.drawLine(35 + ox - 14,43 + oy + (-22 -8),  132 + ox + 14,43 + oy + (-22 -8));
        graphics.drawLine(35 + ox - 14,43 + oy + (-22 -8) + 1,  132 + ox + 14,43 + oy + (-22 -8) + 1);

        // Outer sidelines join the ends of the two baselines, so the court narrows toward the far
        // side.
        graphics.drawLine(21 + ox - 18,140 + oy + (18 + 22),    35 + ox - 14,43 + oy + (-22 -8));
        graphics.drawLine(21 + ox - (18 - 1),140 + oy + (18 + 22),    35 + ox - (14 - 1),43 + oy + (-22 -8));

        graphics.drawLine(146 + ox + 18,    140 + oy + (18 + 22),  132 + ox + 14,  43 + oy + (-22 -8));
        graphics.drawLine(146 + ox + 18 - 1,140 + oy + (18 + 22),  132 + ox + 14 - 1,  43 + oy + (-22 -8));

        // Inner sidelines, also two pixels thick.
        graphics.drawLine( 145 + ox,140 + oy + (18 + 22),  132 + ox,43 + oy + (-22 -8) );
        graphics.drawLine( 144 + ox,140 + oy + (18 + 22),  132 + ox - 1,43 + oy + (-22 -8) );

        graphics.drawLine( 21 + ox + 2,140 + oy + (18 + 22),   -49 + ox + 84,  43 + oy + (-22 -8));
        graphics.drawLine( 21 + ox + 2 + 1,140 + oy + (18 + 22),   -49 + ox + 84 + 1,  43 + oy + (-22 -8));

        // Cross lines at y 139, 48 and 93 plus oy.
        graphics.drawLine(142 + ox,52 + oy + 91 - 4,  26 + ox,52 + oy + 91 - 4);
        graphics.drawLine(142 + ox,52 + oy + 91 - 4 - 1,  26 + ox,52 + oy + 91 - 4 - 1);

        graphics.drawLine(135 + ox,-41 + oy + 91 - 2,    -52 + ox + 84,-41 + oy + 91 - 2);
        graphics.drawLine(135 + ox,-40 + oy + 91 - 2,    -52 + ox + 84,-40 + oy + 91 - 2);

        graphics.drawLine(139 + ox,6 + oy + 91 - 4,  29 + ox,6 + oy + 91 - 4);
        graphics.drawLine(139 + ox,5 + oy + 91 - 4,  29 + ox,5 + oy + 91 - 4);


        // Centre line at x 84 + ox, from y 139 + oy up to 48 + oy.
        graphics.drawLine(142 + ox - (142 - 84),52 + oy + 91 - 4,  26 + ox + (84 - 26),-41 + oy + 91 - 2);
        graphics.drawLine(142 + ox - (142 - 84) + 1,52 + oy + 91 - 4,  26 + ox + (84 - 26) + 1,-41 + oy + 91 - 2);

        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
        // players[0] is projected here first and drawn as a small yellow marker. Later
        // ball[0] (the ball) is projected, which overwrites projectedX and projectedY, so the
        // marker must be drawn before that.
        project(players[0][0], players[0][1]);

        // On the positive-y half the marker is pushed down by 30 * y / sizes[5], the same depth
        // shift the near sprite uses; y 80 adds 30 * 80 / 145 = 16 pixels. The offsets 120 and 160
        // equal 84 + 36 and 91 + 69, the ball's anchor with the callers' ox and oy.
        if(players[0][1] > 0){
            dg.fillTriangle(  ((int) (projectedX >> 20) + 120), 1 + ((int) (projectedY >> 20) + 160) + 30*players[0][1]/sizes[5],
                    ((int) (projectedX >> 20) + 120) - 3, 4 + ((int) (projectedY >> 20) + 160) + 30*players[0][1]/sizes[5],
                    ((int) (projectedX >> 20) + 120) + 3, 4 + ((int) (projectedY >> 20) + 160) + 30*players[0][1]/sizes[5],
                    0xffffff00);
        }
        if(players[0][1] <= 0){
            dg.fillTriangle( ((int) (projectedX >> 20) + 120), 1 + ((int) (projectedY >> 20) + 160),
                    ((int) (projectedX >> 20) + 120) - 3, 4 + ((int) (projectedY >> 20) + 160),
                    ((int) (projectedX >> 20) + 120) + 3, 4 + ((int) (projectedY >> 20) + 160),
                    0xffffff00);
        }

        // The net is drawn after the marker and before the ball, so the ball passes in front of
        // it.
        drawImageAt(netImage, ox, 73 + oy, 0);

        // The clip is widened by the origin so the ball isn't cut off at the screen edge while the
        // view is scrolled.
        graphics.setClip(0, 0, this.originX + this.screenWidth, this.originY + this.screenHeight);
        project(ball[0][0], ball[0][1]);
        // The ball shows while in flight, and also while a toss is animated before the serve
        // leaves the racket.
        if (ballInPlay || actionFlags[turn][0] == 1) {
            graphics.setColor(0);
            // A black 5 by 2 shadow sits at ground level, and the ball is drawn ball[0][2] pixels
            // above it; the depth shift applies only on the positive-y half, as for the marker.
            if (ball[0][1] > 0) {
                graphics.fillArc((int) (projectedX >> 20) + 84 - 2 + ox, (int) (projectedY >> 20) + 91 + oy - 1 + 30 * ball[0][1] / sizes[5],
                        5, 2, 0, 360);
                graphics.setColor(13827840);
                graphics.fillArc((int) (projectedX >> 20) + 84 - 2 + ox, (int) (projectedY >> 20) + 91 + oy - ball[0][2] - 2 + 30 * ball[0][1] / sizes[5],
                        5, 5, 0, 360);
            } else {
                graphics.fillArc((int) (projectedX >> 20) + 84 - 2 + ox, (int) (projectedY >> 20) + 91 + oy - 1,
                        5, 2, 0, 360);
                graphics.setColor(13827840);
                graphics.fillArc((int) (projectedX >> 20) + 84 - 2 + ox, (int) (projectedY >> 20) + 91 + oy - ball[0][2] - 2,
                        5, 5, 0, 360);
            }

        }
    }

    /**
     * Screen-fixed score box at the bottom left, with two rows, each showing the displayed point
     * value and up to two game markers.
     */
    private void drawScoreBox() {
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
           drawTwoDigit(matchScore[1][2], 29, screenHeight - 20);
            drawTwoDigit(matchScore[0][2], 29, screenHeight - 10);

            // matchScore[p][1] is shown as 0, 1 or 2 marker sprites. Whichever player's turn it is
            // goes on the lower row, and the yellow triangle points at that row.
            if (matchScore[0][1] >= 1) {
                // drawSprite adds originX and originY, so subtracting them here keeps the markers
                // fixed on the screen.
                drawSprite(digitImage, digitImageRects[10], 12 - originX, screenHeight - 10 - originY, 0);
                if (matchScore[0][1] == 2) {
                    drawSprite(digitImage, digitImageRects[10], 20 - originX, screenHeight - 10 - originY, 0);
                }
            }

            if (matchScore[1][1] >= 1) {
                drawSprite(digitImage, digitImageRects[10], 12 - originX, screenHeight - 20 - originY, 0);
                if (matchScore[1][1] == 2) {
                    drawSprite(digitImage, digitImageRects[10], 20 - originX, screenHeight - 20 - originY, 0);
                }
            }
           graphics.setClip(0, 0, screenWidth, screenHeight);
            dg.fillTriangle(2, screenHeight - 9, 2, screenHeight - 3,6, screenHeight - 6, 0xffffff00);
        }
        if (turn == 1) {
            // With turn 1, player 0's value and markers move to the upper row, and the triangle is
            // drawn beside that row.
            drawTwoDigit(matchScore[0][2], 29, screenHeight - 20);
            drawTwoDigit(matchScore[1][2], 29, screenHeight - 10);

            if (matchScore[0][1] >= 1) {
                drawSprite(digitImage, digitImageRects[10], 12 - originX, screenHeight - 20 - originY, 0);
                if (matchScore[0][1] == 2) {
                    drawSprite(digitImage, digitImageRects[10], 20 - originX, screenHeight - 20 - originY, 0);
                }
            }

            if (matchScore[1][1] >= 1) {
                drawSprite(digitImage, digitImageRects[10], 12 - originX, screenHeight - 10 - originY, 0);
                if (matchScore[1][1] == 2) {
                    drawSprite(digitImage, digitImageRects[10], 20 - originX, screenHeight - 10 - originY, 0);
                }
            }
           graphics.setClip(0, 0, screenWidth, screenHeight);
            dg.fillTriangle(2, screenHeight - 19, 2, screenHeight - 13, 6, screenHeight - 16, 0xffffff00);
        }
    }

    /**
     * Stacks three stat labels, frames 8, 7 and 6 of subMenuFrames, spacingY apart.
     */
    private void drawImageColumn(int x, int y, int spacingY) {
        for (int i = 0; i < 3; i++) {
            drawSprite(statLabelImage, subMenuFrames[8 - i], x, y, 0);
            y += spacingY;
        }
    }

    /**
     * Draws values[0..2] with drawNumber, spacingY apart, to sit beside a label column.
     */
    private void drawNumberColumn(int[] values, int x, int y, int spacingY) {
        for (int i = 0; i < 3; i++) {
            drawNumber(values[i], x, y);
            y += spacingY;
        }
    }

    /**
     * Grid key handler for choosing a player in cup and league. It compares newKeys for equality,
     * so a frame that brings two new keys at once matches none of the cases.
     */
    private void handleKey() {
        if (!paused) {
            switch (newKeys) {
                // Key mask 32 confirms the selection. With cupMode, the chosen round becomes the
                // stage and bracket slot (stage - 1) is marked. With leagueMode, the round is
                // queued in pickedPlayer instead. Both can apply at once.
                case 32:
                    if (cupMode) {
                        playerNumber = selectedPlayer;
                        currentScreen = 3;
                        // Marks the picked row as slot 1 before assignSeeds, which deals slots
                        // 2..8 to every other row.
                        bracket[playerNumber - 1][1] = 1;
                        assignSeeds();
                    }
                    if (leagueMode) {
                        pickedPlayer = selectedPlayer;
                        leagueState = 3;
                        // copyPlayerFromRecord builds the saved row from the picked stats, and
                        // copyPlayerData copies that row into both leagueProgress rows, so it must
                        // run second.
                        copyPlayerFromRecord();
                        copyPlayerData();
                    }
                    break;

                case 256:
                    // selectRow wraps between 0 and 1. selectColumn wraps within 1..4 below.
                    selectRow = (selectRow + 1 > 1) ? 0 : selectRow + 1;
                    break;

                case 4:
                    selectRow = (selectRow - 1 < 0) ? 1 : selectRow - 1;
                    break;

                case 16:
                    selectColumn = (selectColumn - 1 < 1) ? 4 : selectColumn - 1;
                    break;

                case 64:
                    selectColumn = (selectColumn + 1 > 4) ? 1 : selectColumn + 1;
                    break;

                case 8192:
                    // paused stops this handler; the calling screens clear it again on their next
                    // frame.
                    paused = true;
                    break;

                default:
                    break;
            }
            // selectedPlayer is recomputed after every key while the game is not paused, giving 1..8
            // (selectColumn + 4 * selectRow). Its minus-one value indexes bracket, playerImages,
            // cardFrames and playerStats elsewhere.
            selectedPlayer = selectColumn + 4 * selectRow;
        }
    }

    /**
     * Pause overlay: a filled box, a frame and three labels 25 pixels apart, with the music state
     * drawn beside the third label.
     */
    private void drawPauseMenu() {
       graphics.setClip(originX,originY,screenWidth,screenHeight);
        graphics.setColor(0x1d564d);
        graphics.fillRect(originX + screenWidth / 2 - 40, originY + screenHeight / 2 - 44, 73, 83);
       graphics.setClip(originX,originY,screenWidth,screenHeight);
       drawFrame(screenWidth / 2 - 40, screenHeight / 2 - 44,  70, 80);
       graphics.setFont(font);
       graphics.setColor(0xffffff);
        String[] menuOptions = {"主菜单" , "继续", "音乐" };
       graphics.setClip(originX,originY,screenWidth,screenHeight);
        int menuX = screenWidth / 2 - font.stringWidth(menuOptions[0]) / 2 - 10;
        int menuY = 40;
        for (int i = 0; i < menuOptions.length; i++) {
           graphics.drawString(menuOptions[i], originX + menuX + 10, originY + menuY + 30, Graphics.LEFT | Graphics.TOP);
            menuY += 25;
        }
        graphics.setClip(originX,originY,screenWidth,screenHeight);
        // After the loop menuY is 40 + 3 * 25 = 115, so menuY - 25 + 30 = 120 puts the on/off
        // label on the third row.
        graphics.drawString(musicOn ? "开" : "关", originX + menuX + 45, originY + menuY - 25 + 30, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * originX and originY are zeroed first, so the translate by their negation adds nothing, and
     * the net effect is a full-screen clip with a zero origin.
     */
    private void resetViewport() {
        originY = originX = 0;
        graphics.translate( -originX,  -originY);
        graphics.setClip(originX, originY, screenWidth, screenHeight);
    }

    /**
     * Clears the screen to the dark menu colour, draws a 30-pixel yellow bar at the top and puts a
     * label in the bottom-left corner.
     */
    private void drawTitleBar() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x08, 0x18, 0x16);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

       graphics.setColor(0xffff00);
       graphics.fillRect(0, 0, screenWidth, 30);
       graphics.setColor(0xffffff);
       graphics.drawString("菜单", 5, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Loading screen with a bar that is 80 pixels wide when full; progress 3 of 7 fills 80 * 3 / 7
     * = 34 pixels.
     */
    private void drawLoading(int progress, int total) {
        resetViewport();
        graphics.setClip(0, 0, screenWidth, screenHeight);

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x08, 0x18, 0x16);

        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);
       graphics.drawString("载入中...", screenWidth / 2  - 25,
                screenHeight / 2 - 10 - font.getHeight() - 4 - 20, 0);
       drawFrame(screenWidth / 2 - 40, screenHeight / 2 - 10 - 20, 80, 12);
       graphics.setClip(0, 0, screenWidth, screenHeight);
       graphics.setColor(0xffff00);
       graphics.fillRect(screenWidth / 2 - 36, screenHeight / 2 - 7 - 20, 80 * progress / total, 11);
    }

    /**
     * Player grid: background, large portrait, a white box on the chosen cell, the name and three
     * stats.
     */
    private void drawPlayerGrid() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(selectImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawImageAt(playerImages[selectedPlayer - 1], 20, 38, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(255, 255, 255);
        // Cells are 34 pixels apart across and 28 down, starting at (22, 140). selectedPlayer 6 is
        // index 5, column 1, row 1, so its box goes at (56, 168).
        graphics.drawRect(22 + ((selectedPlayer - 1) % 4) * 34, 140 + (((selectedPlayer - 1) / 4) * 28), 27, 27);
        drawSprite(nameImage, cardFrames[selectedPlayer - 1], 125 - cardFrames[selectedPlayer - 1][2] / 2, 50, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < 3; i++) {
            // Columns 1..3 of the round's playerStats row are copied for display. Column 0 is not
            // shown.
            statValues[i] = playerStats[selectedPlayer - 1][i + 1];
        }
        drawNumberColumn(statValues, 135, 68, subMenuFrames[8][3] + 8);
    }

    /**
     * Two-tone frame of width + 4 by height + 4 at (x, y), relative to the scroll origin: an inner
     * outline one pixel in and an outer one on the edge.
     */
    private void drawFrame(int x, int y, int width, int height) {
       graphics.setClip(originX,originY,screenWidth,screenHeight);

        int drawX = originX + x;
        int drawY = originY + y;

       // fillNextFrame here only triggers a single background fill. It is cleared right after use, so
       // only the first frame drawn after it is set gets filled.
       if (this.fillNextFrame) {
            graphics.setColor(0x1d564d);
            graphics.fillRect(drawX, drawY, width + 3, height + 3);
            this.fillNextFrame = false;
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

    /**
     * Embossed horizontal rule, five pixels high and centred on y: darkest at ±2, middle tone at
     * ±1, lightest on y. Its position is relative to the scroll origin.
     */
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

    /**
     * Screen-fixed frame of three outlines with the outermost lightest; unlike drawFrame it
     * ignores the scroll origin.
     */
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

    /**
     * Screen-fixed horizontal rule built like drawHLine's five lines.
     */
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

    /**
     * The same five-line rule drawn vertically, used for the score box dividers.
     */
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

    /**
     * A pair of arrows: one pointing left at x, one pointing right starting at x + width + 8 +
     * spacing. The DirectGraphics colours are ARGB with a leading 0xff, so both are opaque.
     */
    private void drawTriangleButton(int x, int y, int width, int height, int spacing, int yOffset) {
       graphics.setClip(0,0,screenWidth,screenHeight);
        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);


        dg.drawTriangle(x, y + height / 2 + yOffset, x + width, y + yOffset, x + width, y + height + yOffset, 0xffff0000);
        dg.fillTriangle(x + 1, y + height / 2 + yOffset, x + width, y + 1 + yOffset,
                x + width, y + height - 1 + yOffset,  0xffffd004);

        int rightX = x + width + 4 + spacing + 4;
        dg.drawTriangle(rightX + width, y + height / 2 + yOffset, rightX, y + yOffset, rightX, y + height + yOffset, 0xffff0000);
        dg.fillTriangle(rightX + width - 1, y + height / 2 + yOffset, rightX, y + 1 + yOffset,
                rightX,  y + height - 1 + yOffset, 0xffffd004);
    }


    /**
     * Draws the rectangle frame (x, y, w, h) of image at (x, y) relative to the scroll origin; the
     * anchor argument is not used.
     */
    private void drawSprite(Image image, short[] frame, int x, int y, int anchor) {
       graphics.setClip(0,0,screenWidth,screenHeight);
        drawImageClipped(image, frame[0], frame[1], frame[2], frame[3], x + originX, y + originY);
    }

    /**
     * Draws a number from digit glyphs. Values below 100 always get two digits, so 7 shows as 07,
     * and values of 100 or more get three, so the value must stay below 1000.
     */
    private void drawNumber(int value, int x, int y) {
        if (value / 100 == 0) {
            // The ones glyph goes after the tens glyph's width plus 1 pixel: for 45, the 5 sits at
            // x plus the width of the 4 plus 1.
            drawSprite(atlas, digitRects[value % 10], x + digitRects[value / 10][2] + 1, y, 0);
            drawSprite(atlas, digitRects[value / 10], x, y, 0);
        } else {
            drawSprite(atlas, digitRects[value / 100], x, y, 0);
            // The ones digit goes after the hundreds and tens glyphs, each plus 1 pixel.
            drawSprite(atlas, digitRects[value % 100 % 10], x + digitRects[value / 100][2] + 1 + digitRects[value % 100 / 10][2] + 1, y, 0);
            drawSprite(atlas, digitRects[value % 100 / 10], x + digitRects[value / 100][2] + 1, y, 0);
        }
    }

    /**
     * Two-digit value from the score-box digit sheet. It subtracts the origin, as the markers do,
     * so it stays on the screen; 40 draws 4 and then 0.
     */
    private void drawTwoDigit(int value, int x, int y) {
        drawSprite(digitImage, digitImageRects[value % 10], x + digitImageRects[value / 10][2] + 1 - originX,  y - originY, 0);
        drawSprite(digitImage, digitImageRects[value / 10], x - originX,  y - originY, 0);
    }

    // Projects court coordinates to fixed-point (<< 20) screen offsets in projectedX / projectedY
    private static void project(int x, int y) {
        // In whole units projectedX is x * (1 + 18 / 55) plus a depth term y * x * 0.09375 / 55,
        // so the positive-y side spreads wider; projectedY is y + 12 * (145 + y) / 290. For x 42
        // and y 0 the results are 55 and 6.
        projectedX = (x << 20) - y * (-0x18000L * x / sizes[2]) + 0x1200000L * x / sizes[2];
        projectedY = y * 0x100000L + 0xC00000L * (sizes[5] + y) / (2 * sizes[5]);
    }

    // Scrolls the view toward the projected position, kept inside a 240 x 288 area
    private  void clampCamera(int ox, int oy) {
        // projectedX and projectedY still hold the ball, the last point drawGameScene projected.
        // The origin moves toward centring it by 1 pixel per frame across and 5 along the court.
        if ((projectedX >> 20) + 84 + ox < this.originX + screenWidth / 2) {
            this.originX--;
        } else if ((projectedX >> 20) + 84 + ox > this.originX + screenWidth / 2) {
            this.originX++;
        }

        if ((projectedY >> 20) + 91 + oy < this.originY + screenHeight / 2 && this.originY > 0) {
            this.originY -= 5;
        } else if ((projectedY >> 20) + 91 + oy > this.originY + screenHeight / 2) {
            this.originY += 5;
        }

        // The view stays over a 240 by 288 picture: originX stays within 0..64 and originY within
        // 0..80 on the 176 by 208 screen.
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


    /**
     * Keeps the players on their halves and inside the field. The half rules depend on turn, and
     * index chooses whose depth is limited to -115..145.
     */
    private static void clampPositions(int index) {
        // While player 0 serves it must stay at y >= 1 and the opponent at y <= -1, and with turn
        // 1 the halves swap. A value out of bounds jumps to 1, -5, -1 or 5.
        if (turn == 0) {
            if (players[0][1] <= 0) {
                players[0][1] = 1;
            }

            if (players[1][1] >= 0) {
                players[1][1] = -5;
            }
        } else if (turn == 1) {
            if (players[0][1] >= 0) {
                players[0][1] = -1;
            }

            if (players[1][1] <= 0) {
                players[1][1] = 5;
            }
        }

        if (players[0][0] < -sizes[6]) {
            players[0][0] = -sizes[6];
        } else if (players[0][0] > sizes[6]) {
            players[0][0] = sizes[6];
        }

        if (players[index][1] < -sizes[5] + 30) {
            players[index][1] = -sizes[5] + 30;
        } else if (players[index][1] > sizes[5]) {
            players[index][1] = sizes[5];
        }

        // The opponent's side limit widens with its distance from the net: ±42 within 50 units,
        // ±55 within 70, ±60 up to 145.
        if (Math.abs(players[1][1]) < 50) {
            if (players[1][0] > sizes[1]) {
                players[1][0] = sizes[1];
            }

            if (players[1][0] < -sizes[1]) {
                players[1][0] = -sizes[1];
            }
        } else if (Math.abs(players[1][1]) < 70) {
            if (players[1][0] > sizes[2]) {
                players[1][0] = sizes[2];
            }

            if (players[1][0] < -sizes[2]) {
                players[1][0] = -sizes[2];
            }
        } else if (Math.abs(players[1][1]) <= sizes[5]) {
            if (players[1][0] > sizes[6] - 10) {
                players[1][0] = sizes[6] - 10;
            }

            if (players[1][0] < -sizes[6] + 10) {
                players[1][0] = -sizes[6] + 10;
            }
        }
    }

    /**
     * Inclusive at both ends. >>> 1 clears the sign bit so the remainder can't be negative;
     * randomInRange(1, 3) returns 1, 2 or 3.
     */
    private static int randomInRange(int low, int high) {
        return (random.nextInt() >>> 1) % (high - low + 1) + low;
    }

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
        return root << 10;
    }

    private static long fixedSquare(long value) {
        return value * value >> 20;
    }

    /**
     * Tests |value| in [lower, upper] on either sign; zero is inside only when lower is 0.
     */
    private static boolean isWithinBounds(int value, int lower, int upper) {
        if (value >= 0 && value >= lower && value <= upper) {
            return true;
        }

        return value < 0 && value <= -lower && value >= -upper;
    }

    private static boolean isStrictlyBetween(int value, int lower, int upper) {
        return value > lower && value < upper;
    }

    private static int directionOf(int index) {
        if (players[index][1] == 0) {
            return lastPos[index][1] > 0 ? 1 : -1;
        }

        return players[index][1] > 0 ? 1 : -1;
    }

    /**
     * Lifts the held ball by a falling step each frame, tossVelocity dropping by decay, and launches the
     * shot once it comes back down to serveHitHeight; the tossVelocity < 0 test stops it launching on the
     * way up.
     */
    private void updateServeToss() {
        switch (turn) {
            case 0:
                if (actionFlags[0][0] != 1 || !serving) {
                    return;
                }

                ball[0][2] += tossVelocity;
                tossVelocity -= decay;
                if (ball[0][2] <= serveHitHeight && tossVelocity < 0) {
                    launchShot(0);
                    ballInPlay = true;
                    serving = false;
                }
                break;
            case 1:
                if (actionFlags[1][0] != 1 || !serving) {
                    return;
                }

                ball[0][2] += tossVelocity;
                tossVelocity -= decay;
                if (ball[0][2] <= serveHitHeight && tossVelocity < 0) {
                    launchShot(1);
                    ballInPlay = true;
                    serving = false;
                }
        }
    }

    private static void planShot(int index) {
        int dir = -directionOf(index);
        int low, high;
        switch (actionCode[index]) {
            case 1:
                ball[2][1] = dir * randomInRange(ranges[1][0], ranges[1][1]);
                ball[3][2] = randomInRange(sizes[4], sizes[4] + 4);
                low = players[index][3] * 8 / 10;
                high = players[index][3] * 9 / 10;
                break;
            case 2:
                ball[2][1] = dir * randomInRange(ranges[2][0], ranges[2][1]);
                ball[3][2] = randomInRange(sizes[4] + 3, sizes[4] + 7);
                low = players[index][3] * 9 / 10;
                high = players[index][3];
                break;
            case 3:
                ball[2][1] = dir * randomInRange(ranges[0][0], ranges[0][1]);
                ball[3][2] = randomInRange(sizes[4] - 1, sizes[4] + 2);
                low = players[index][3] * 7 / 10;
                high = players[index][3] * 8 / 10;
                break;
            case 4:
                if (outcomes[index] == 1) {
                    ball[2][1] = dir * randomInRange(ranges[2][0], ranges[2][1]);
                    ball[3][2] = randomInRange(sizes[4] + 50, sizes[4] + 65);
                } else if (outcomes[index] == 2) {
                    ball[2][1] = dir * randomInRange(ranges[2][0] + 4, ranges[2][1] + 4);
                }

                low = players[index][3] * 5 / 10;
                high = players[index][3] * 6 / 10;
                break;
            case 5:
                ball[2][1] = dir * randomInRange(ranges[2][0], ranges[2][1]);
                // Case 5 scales players[index][2] instead of [3] and sets no peak height;
                // launchShot gives it a parabola through start and target only.
                low = players[index][2] * 9 / 10;
                high = players[index][2];
                break;
            default:
                return;
        }

        pendingPower = randomInRange(low, high);
    }

    /**
     * Rotates the direction vector by spin, then reprojects the landing x onto the chosen
     * target depth along the new line from the start point.
     */
    private static void stepTrajectory(int index) {
        long previousDeltaY = deltaY;
        deltaY = previousDeltaY - spin * deltaX;
        deltaX += spin * previousDeltaY;
        if (deltaX == 0L) {
            ball[2][0] = ball[1][0];
        } else {
            intercept = (ball[1][1] << 20) - (deltaY * ball[1][0] << 20) / deltaX;
            ball[2][0] = (int) (((ball[2][1] << 20) - intercept) * deltaX / deltaY >> 20);
        }

        switch (outcomes[index]) {
            case 1:
                if (ball[2][0] < -sizes[1]) {
                    if (index == 1 && randomInRange(0, 100) > players[1][9] + 30) {
                        ball[2][0] = randomInRange(-sizes[2] - 5, -sizes[1]);
                    } else {
                        ball[2][0] = -sizes[1];
                    }
                }

                if (ball[2][0] > sizes[1]) {
                    if (index == 1) {
                        if (randomInRange(0, 100) > players[1][9] + 30) {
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
     * Launches a shot from the ball's current position; a serve (serving) keeps the target set by
     * reset, and any other shot plans its target and power first.
     */
    private void launchShot(int index) {
        ball[1][0] = ball[0][0];
        ball[1][1] = ball[0][1];
        ball[1][2] = ball[0][2];
        shotResult = 0;
        if (serving) {
            ball[2][0] = ball[2][0];
            ball[2][1] = ball[2][1];
        } else {
            planShot(side);
            stepTrajectory(side);
        }

        computeCoefficients();
        // Shots other than code 5 fit a parabola through start, peak and landing; code 5 and
        // serves (serving) use a simpler curve that ends at the target height.
        if (!serving && actionCode[index] != 5) {
            solveParabola();
        } else {
            initParabola();
        }

        flightX = ball[1][0] << 20;
        flightY = ball[1][1] << 20;
        flightHeight = ball[1][2] << 20;
        // After the side switch, aiState and aiNeedsTarget are set for whoever now receives.
        toggleSide();
        if (side == 1) {
            aiState = 1;
            aiNeedsTarget = true;
            checkBounds();
        } else {
            aiState = serving ? 0 : 2;
            aiNeedsTarget = true;
        }

        if (serveFault && isWithinBounds(ball[2][0], 0, sizes[1])) {
            serveFault = false;
        }

    }

    private static void computeCoefficients() {
        deltaX = ball[2][0] - ball[1][0] << 20;
        deltaY = ball[2][1] - ball[1][1] << 20;
        if (deltaX != 0L) {
            intercept = (ball[1][1] << 20) - (deltaY * (ball[1][0] << 20)) / deltaX;
        }

        pathLength = fixedSqrt(fixedSquare(deltaX) + fixedSquare(deltaY));
    }

    private void updatePhysics() {
        try {
            if (ballInPlay) {
                flightY += (pendingPower << 20) * deltaY / pathLength;
                flightX += (pendingPower << 20) * deltaX / pathLength;
                flightHeight = (curvature * fixedSquare(flightY - baseY) >> 20) + baseAltitude;
                if (flightHeight < 0L) {
                    flightHeight = 0L;
                    flightY = ball[2][1] << 20;
                    flightX = ball[2][0] << 20;
                    bounceBaseY();
                    pendingPower = pendingPower * 8 / 10;
                }

                ball[0][0] = (int) (flightX >> 20);
                ball[0][1] = (int) (flightY >> 20);
                ball[0][2] = (int) (flightHeight >> 20);
                // Rules run in this order so the end checks see the state set by the earlier ones;
                // checkBounce only runs if resolveShotEnd did not end the shot.
                checkNet();
                checkServeWide();
                checkOutOfBounds();
                checkSecondBounce();
                checkOffField();
                if (!resolveShotEnd()) {
                    checkBounce();
                }

                previousBallHeight = ball[0][2];
            }
        } catch (Exception e) {
            System.out.println(counter);
        }
    }

    private static void initParabola() {
        baseAltitude = ball[1][2] << 20;
        baseY = ball[1][1] << 20;
        curvature = ((ball[2][2] << 20) - baseAltitude << 20) / fixedSquare((ball[2][1] << 20) - baseY);
    }

    private static void bounceBaseY() {
        baseY -= (baseY - (ball[2][1] << 20)) * 2L;
    }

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
     * Sorts the ball's distance from the player into bands: within players[7] is outcome 1, up to
     * players[8] is outcome 2, beyond is 3; above height 33 the height gap also counts.
     */
    private static void updateZone(int index) {
        long dist2;
        if (ball[0][2] > 33) {
            dist2 = fixedSquare(ball[0][0] - players[index][0] << 20) + fixedSquare(ball[0][1] - players[index][1] << 20) + fixedSquare(ball[0][2] - 33 << 20);
            if (dist2 > fixedSquare(players[index][8] << 20)) {
                outcomes[index] = 3;
            } else if (dist2 > fixedSquare(players[index][7] << 20) && dist2 <= fixedSquare(players[index][8] << 20)) {
                outcomes[index] = 2;
            } else {
                if (dist2 > fixedSquare(players[index][7] << 20)) {
                    return;
                }

                outcomes[index] = 1;
            }
        } else {
            dist2 = fixedSquare(ball[0][0] - players[index][0] << 20) + fixedSquare(ball[0][1] - players[index][1] << 20);
            if (dist2 > fixedSquare(players[index][8] << 20)) {
                outcomes[index] = 3;
            } else if (dist2 > fixedSquare(players[index][7] << 20) && dist2 <= fixedSquare(players[index][8] << 20)) {
                outcomes[index] = 2;
            } else {
                if (dist2 > fixedSquare(players[index][7] << 20)) {
                    return;
                }

                outcomes[index] = 1;
            }
        }

    }

    private static boolean isLeadingA() {
        return ball[0][2] >= 50 && outcomes[0] == 1;
    }

    private static void checkNet() {
        if (ball[0][1] == 0 && ball[0][2] < sizes[4]) {
            shotResult = 1;
            resultPanel = 1;
        }

    }

    private static void checkOutOfBounds() {
        // Landing outside the court rectangle ends the shot as out, unless it has already bounced
        // (shotResult 4); a serve with serveFault set is judged by checkServeWide instead.
        if (!serveFault && shotResult != 4 && ball[0][2] == 0 && (ball[0][0] < -sizes[1] || ball[0][0] > sizes[1] || ball[0][1] < -sizes[0] || ball[0][1] > sizes[0])) {
            shotResult = 2;
            resultPanel = 2;
        }

    }

    private static void checkServeWide() {
        // With serveFault set, the landing must also fall within the narrower |x| <= sizes[1] band.
        if (serveFault && shotResult != 4 && ball[0][2] == 0 && !isWithinBounds(ball[0][0], 0, sizes[1])) {
            shotResult = 2;
            resultPanel = 3;
        }

    }

    private static void checkSecondBounce() {
        if (shotResult == 4 && ball[0][2] == 0 && previousBallHeight != 0) {
            shotResult = 3;
        }

    }

    private static void checkOffField() {
        if (ball[0][0] < -sizes[6] - 20 || ball[0][0] > sizes[6] + 20 || ball[0][1] < -sizes[5] - 20 || ball[0][1] > sizes[5] + 20) {
            shotResult = 3;
        }

    }

    private static void checkBounce() {
        if (ball[0][2] <= 0) {
            shotResult = 4;
        }

    }

    private static boolean resolveShotEnd() {
        if (shotResult == 1 || shotResult == 2 || shotResult == 3) {
            if (shotResult != 3) {
                if (serveFault && !secondServe) {
                    resultPanel = 3;
                }

                if (serveFault && secondServe) {
                    resultPanel = 4;
                }

                matchState = 4;
            } else {
                matchState = 2;
            }

            ballInPlay = false;
            swingDone = false;
            return true;
        } else {
            matchState = matchState == 8 ? 8 : 1;
            return false;
        }
    }

    /**
     * A game needs at least 4 points and a lead of at least two, counting 4-2 as done; 4-3 goes
     * on. Both point tallies reset and gameWon marks the game as won.
     */
    private static void checkRoundWin() {
        if (matchScore[0][0] >= 4 && (matchScore[1][0] <= 2 || matchScore[0][0] - matchScore[1][0] > 1)) {
            matchScore[0][1]++;
            matchScore[0][0] = 0;
            matchScore[0][2] = 0;
            matchScore[1][0] = 0;
            matchScore[1][2] = 0;
            gameWon = true;
        } else if (matchScore[1][0] >= 4 && (matchScore[0][0] <= 2 || matchScore[1][0] - matchScore[0][0] > 1)) {
            matchScore[1][1]++;
            matchScore[0][0] = 0;
            matchScore[0][2] = 0;
            matchScore[1][0] = 0;
            matchScore[1][2] = 0;
            gameWon = true;
        } else {
            gameWon = false;
        }

    }

    private static void checkMatchEnd() {
        if (matchScore[0][1] != 2 && matchScore[1][1] != 2) {
            if (cupMode) {
                currentScreen = 5;
            }

            if (!leagueMode) {
                return;
            }

            leagueState = 5;
        } else {
            if (cupMode) {
                currentScreen = 6;
            }

            if (!leagueMode) {
                return;
            }

            leagueState = 6;
        }

    }

    /**
     * Per-frame state machine on matchState: 0 serve, 1 rally, 2 scoring, 3 new round, 4 result panel,
     * 5 scoreboard, 6 match result, 7 court-change notice, 8 aiming then rally.
     */
    private void updateState() {
        switch (matchState) {
            case 0:
                if (turn == 0) {
                    handlePlayerKeys(0);
                    steerServe(0);
                } else {
                    planTarget();
                    handlePlayerKeys(0);
                }
                break;
            case 1:
                handlePlayerKeys(0);
                updateAi();
                break;
            case 2:
                if (serveFault && !secondServe) {
                    reset(1);
                    matchState = 0;
                    break;
                }

                if (!serveFault || secondServe) {
                    awardPoint(side);
                    updatePointValues();
                    checkRoundWin();
                    if (gameWon) {
                        matchState = 6;
                    } else {
                        matchState = 5;
                    }
                    break;
                }
                // not reached: one of the two tests above always holds
            case 3:
                if (gameWon) {
                    matchScore[0][0] = 0;
                    matchScore[1][0] = 0;
                    matchScore[0][2] = 0;
                    matchScore[1][2] = 0;
                    courtIndex = 0;
                    if (turn == 0) {
                        turn = 1;
                    } else {
                        turn = 0;
                    }
                } else {
                    courtIndex = courtIndex == 0 ? 1 : 0;
                }

                reset(0);
                break;
            case 4:
                switch (resultPanel) {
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

                --countdown;
                if (countdown == 0) {
                    matchState = 2;
                    resultPanel = 0;
                    countdown = 10;
                }

                if (newKeys != 0) {
                    matchState = 2;
                    resultPanel = 0;
                    countdown = 10;
                }
                break;
            case 5:
                drawScoreboard();
                --countdown;
                if (countdown == 0) {
                    matchState = 3;
                    countdown = 10;
                }

                if (newKeys != 0) {
                    matchState = 3;
                    countdown = 10;
                }
                break;
            case 6:
                fillNextFrame = true;
                drawFrame(screenWidth / 2 - 82, screenHeight / 2 - 20, 164, 40);
                if (cupMode) {
                    drawBracket(playerNumber, opponentNumber, matchScore[0][1], matchScore[1][1], screenWidth / 2 - 7, screenHeight / 2);
                }

                if (leagueMode) {
                    drawBracket(leagueProgress[0][0], 1, matchScore[0][1], matchScore[1][1], screenWidth / 2 - 7, screenHeight / 2);
                }

                --countdown;
                if (countdown == 0) {
                    matchState = 7;
                    countdown = 10;
                }

                if (newKeys != 0) {
                    matchState = 7;
                    countdown = 10;
                }
                break;
            case 7:
                graphics.setClip(originX, originY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.fillRect(originX + screenWidth / 2 - 32 - 6, originY + screenHeight / 2 - 22, 75, 43);
                graphics.setClip(originX, originY, screenWidth, screenHeight);
                fillNextFrame = true;
                drawFrame(screenWidth / 2 - 32 - 6, screenHeight / 2 - 22, 72, 40);
                graphics.setColor(16777215);
                String text = "\u4ea4\u6362\u573a\u5730";
                graphics.drawString(text, originX + screenWidth / 2 - font.stringWidth(text) / 2 - 1, originY + screenHeight / 2 - font.getHeight() / 2, 0);
                --countdown;
                if (countdown == 0) {
                    matchState = 3;
                    countdown = 10;
                }

                if (newKeys != 0) {
                    matchState = 3;
                    countdown = 10;
                }
                break;
            case 8:
                resolveSwing();
                updateAi();
                matchState = 1;
        }

    }

    /**
     * Resets score and turn, takes the player stats from playerStats (cup) or leagueProgress/leaguePlayers
     * (league) through setPlayerStats, then sets up the first point.
     */
    private void startRound() {
        loadGameAssets(36, 69);
        pauseMenuState = 1;
        turn = 0;
        courtIndex = 0;
        if (cupMode) {
            setPlayerStats(0, playerStats[playerNumber - 1][1], playerStats[playerNumber - 1][2], playerStats[playerNumber - 1][3]);
            setPlayerStats(1, playerStats[opponentNumber - 1][1], playerStats[opponentNumber - 1][2], playerStats[opponentNumber - 1][3]);
        }

        if (leagueMode) {
            setPlayerStats(0, leagueProgress[1][3], leagueProgress[1][4], leagueProgress[1][5]);
            setPlayerStats(1, leaguePlayers[1][3], leaguePlayers[1][4], leaguePlayers[1][5]);
        }

        matchScore[0][0] = 0;
        matchScore[0][1] = 0;
        matchScore[1][0] = 0;
        matchScore[1][1] = 0;
        matchScore[0][2] = 0;
        matchScore[1][2] = 0;
        reset(0);
    }


    /**
     * Places both players and the ball for a new point. The server stands at
     * baselinePositions[courtIndex] and the receiver at the diagonally opposite entry courtIndex + 2, so
     * courtIndex must be 0 or 1.
     */
    private void reset(int serveIndex) {
        serving = true;
        hitFlag = true;
        // A non-zero argument marks this point as the second serve after a fault.
        secondServe = serveIndex != 0;
        ballInPlay = false;
        swingDone = false;
        // Centres the screenWidth by screenHeight view on a 240 by 320 area, for example
        // 120 - 176 / 2 = 32 and 160 - 208 / 2 = 56.
        this.originX = 120 - this.screenWidth / 2;
        this.originY = 160 - this.screenHeight / 2;
        if (turn == 0) {
            players[0][0] = baselinePositions[courtIndex][0];
            players[0][1] = baselinePositions[courtIndex][1];
            players[1][0] = baselinePositions[courtIndex + 2][0];
            players[1][1] = baselinePositions[courtIndex + 2][1];
        } else {
            players[1][0] = baselinePositions[courtIndex][0];
            players[1][1] = baselinePositions[courtIndex][1];
            players[0][0] = baselinePositions[courtIndex + 2][0];
            players[0][1] = baselinePositions[courtIndex + 2][1];
        }
        lastPos[0][0] = players[0][0];
        lastPos[0][1] = players[0][1];
        lastPos[1][0] = players[1][0];
        lastPos[1][1] = players[1][1];
        this.setHeadingA();
        this.setHeadingB();
        // The ball starts at the server's position at height 12, and its landing target is the
        // serve target that matches courtIndex.
        ball[0][0] = (players[turn][0]);
        ball[0][1] = (players[turn][1]);
        ball[0][2] = 12;
        ball[2][0] = serveTargets[courtIndex][0];
        ball[2][1] = serveTargets[courtIndex][1];
        ball[2][2] = 0;
        actionFlags[0][0] = 0;
        actionFlags[1][0] = 0;
        inputLocked = false;
        serveFault = false;
        side = turn;
        tossVelocity = 10;
        shotResult = 0;
        aiMotion[2][0] = (players[1][0] << 20);
        aiMotion[2][1] = (players[1][1] << 20);
        ballGoingOut = false;
        this.originX = 120 - this.screenWidth / 2;
        this.originY = 160 - this.screenHeight / 2;
        matchState = 0;
    }

    private void drawResultPanel(int panel) {
        graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
        graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
        this.fillNextFrame = true;
        drawFrame(this.screenWidth / 2 - 32, this.screenHeight / 2 - 22, 60, 40);
        switch (panel) {
            case 1:
                this.drawSprite(captionImage, this.captionFrames[3], (this.screenWidth / 2) - this.captionFrames[3][2] / 2, this.screenHeight / 2 - (this.captionFrames[3][3] / 2), 0);
                break;
            case 2:
                this.drawSprite(captionImage, this.captionFrames[2], this.screenWidth / 2 - this.captionFrames[2][2] / 2, this.screenHeight / 2 - (this.captionFrames[2][3] / 2), 0);
                break;
            default:
                if (panel == 3) {
                    this.drawSprite(captionImage, this.captionFrames[6], this.screenWidth / 2 - this.captionFrames[6][2] - 1, this.screenHeight / 2 - this.captionFrames[6][3] / 2, 0);
                    this.drawSprite(captionImage, this.captionFrames[8], this.screenWidth / 2 + 1, this.screenHeight / 2 - this.captionFrames[6][3] / 2, 0);
                } else if (panel == 4) {
                    this.drawSprite(captionImage, this.captionFrames[7], this.screenWidth / 2 - this.captionFrames[7][2] - 1, this.screenHeight / 2 - this.captionFrames[7][3] / 2, 0);
                    this.drawSprite(captionImage, this.captionFrames[8], this.screenWidth / 2 + 1, this.screenHeight / 2 - this.captionFrames[7][3] / 2, 0);
                }
        }
    }

    // converts point counts into the displayed tennis values 0, 15, 30, 40
    private static void updatePointValues() {
        // Counts of 4 or more still show 40; advantage is drawn separately by drawScoreboard() from the
        // raw counts.
        if (matchScore[0][0] == 0) {
            matchScore[0][2] = 0;
        } else if (matchScore[0][0] == 1) {
            matchScore[0][2] = 15;
        } else if (matchScore[0][0] == 2) {
            matchScore[0][2] = 30;
        } else if (matchScore[0][0] == 3) {
            matchScore[0][2] = 40;
        } else {
            matchScore[0][2] = 40;
        }

        if (matchScore[1][0] == 0) {
            matchScore[1][2] = 0;
        } else if (matchScore[1][0] == 1) {
            matchScore[1][2] = 15;
        } else if (matchScore[1][0] == 2) {
            matchScore[1][2] = 30;
        } else if (matchScore[1][0] == 3) {
            matchScore[1][2] = 40;
        } else {
            matchScore[1][2] = 40;
        }
    }

    private void drawScoreboard() {
        graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
        this.fillNextFrame = true;
        drawFrame(this.screenWidth / 2 - 70, this.screenHeight / 2 - 22, 120, 40);
        if (matchScore[0][0] >= 3 && matchScore[1][0] >= 3) {
            if (matchScore[0][0] == matchScore[1][0]) {
                drawSprite(captionImage, this.captionFrames[0], this.screenWidth / 2 - this.captionFrames[0][2] / 2 - 8, this.screenHeight / 2 - this.captionFrames[0][3] / 2, 0);
            }
            if (matchScore[0][0] > matchScore[1][0]) {
                drawSprite(nameImage, cardFrames[(playerNumber - 1)], this.screenWidth / 2 - 26 - cardFrames[selectedPlayer - 1][2] / 2, this.screenHeight / 2 - cardFrames[(playerNumber - 1)][3] / 2, 0);
                drawSprite(captionImage, this.captionFrames[1], this.screenWidth / 2 + 25, this.screenHeight / 2 - this.captionFrames[1][3] / 2, 0);
            }
            if (matchScore[0][0] < matchScore[1][0]) {
                if (cupMode) {
                    drawSprite(nameImage, cardFrames[(opponentNumber - 1)], this.screenWidth / 2 - 26 - cardFrames[selectedPlayer - 1][2] / 2, this.screenHeight / 2 - cardFrames[opponentNumber - 1][3] / 2, 0);
                }
                if (leagueMode) {
                    graphics.setColor(0xff0000);
                    graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                    graphics.drawString("选手", this.originX + this.screenWidth / 2 - 1 - cardFrames[selectedPlayer - 1][2], this.originY + this.screenHeight / 2 - cardFrames[selectedPlayer - 1][3] / 2, 0);
                }
                drawSprite(captionImage, this.captionFrames[1], this.screenWidth / 2 + 25, this.screenHeight / 2 - this.captionFrames[1][3] / 2, 0);
            }
        } else {
            drawHLine(this.screenWidth / 2 - 68, this.screenHeight / 2, 120); // line between the two score rows
            drawSprite(nameImage, cardFrames[(selectedPlayer - 1)], this.screenWidth / 2 - 26 - cardFrames[selectedPlayer - 1][2] / 2, this.screenHeight / 2 + 5, 0);
            graphics.setColor(0xffff00);
            graphics.setClip(this.originX, this.originY, this.originX + this.screenWidth, this.originY + this.screenHeight);
            graphics.fillArc(this.screenWidth / 2 + 40 - this.digitRects[0][2] * 2 + this.originX - 10, this.originY + this.screenHeight / 2 + 7, 5, 5, 0, 360);
            if (cupMode) {
                drawSprite(nameImage, cardFrames[(opponentNumber - 1)], this.screenWidth / 2 - 26 - cardFrames[opponentNumber - 1][2] / 2, this.screenHeight / 2 - cardFrames[2][3] - 4, 0);
            }
            if (leagueMode) {
                graphics.setColor(0xff0000);
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.drawString("选手", this.originX + this.screenWidth / 2 - 26, this.originY + this.screenHeight / 2 - cardFrames[2][3] - 4, 0);
            }
            drawNumber(matchScore[0][2], this.screenWidth / 2 + 40 - this.digitRects[0][2] * 2, this.screenHeight / 2 + 5);
            drawNumber(matchScore[1][2], this.screenWidth / 2 + 40 - this.digitRects[0][2] * 2, this.screenHeight / 2 - cardFrames[2][3] - 4);
        }
        // advantageCaption is cleared first because computeAdvantage only ever raises it to a
        // non-zero value.
        advantageCaption = 0;
        computeAdvantage();
        switch (advantageCaption) {
            case 1:
                this.drawSprite(captionImage, this.captionFrames[9], this.screenWidth / 2 - this.captionFrames[9][2] - 1, this.screenHeight / 2 - 26 - this.captionFrames[9][3], 0);
                this.drawSprite(captionImage, this.captionFrames[10], this.screenWidth / 2 + 1, this.screenHeight / 2 - 26 - this.captionFrames[9][3], 0);
                break;
            case 2:
                this.drawSprite(captionImage, this.captionFrames[11], this.screenWidth / 2 - this.captionFrames[11][2] - 1, this.screenHeight / 2 - 26 - this.captionFrames[11][3], 0);
                this.drawSprite(captionImage, this.captionFrames[10], this.screenWidth / 2 + 1, this.screenHeight / 2 - 26 - this.captionFrames[11][3], 0);
                break;
            case 3:
                this.drawSprite(captionImage, this.captionFrames[12], this.screenWidth / 2 - this.captionFrames[12][2] - 1 - this.captionFrames[4][2] / 2, this.screenHeight / 2 - 26 - this.captionFrames[4][3], 0);
                this.drawSprite(captionImage, this.captionFrames[4], this.screenWidth / 2 - this.captionFrames[4][2] / 2, this.screenHeight / 2 - 26 - this.captionFrames[4][3], 0);
                this.drawSprite(captionImage, this.captionFrames[10], this.screenWidth / 2 + 1 + this.captionFrames[4][2] / 2, this.screenHeight / 2 - 26 - this.captionFrames[4][3], 0);
                break;
            default:
                break;
        }
    }

    // decides which advantage caption is shown above the score
    private static void computeAdvantage() {
        // A game count of 1 in matchScore[n][1] gives that player caption 2; otherwise the caption
        // is 1 or 3 depending on who leads and who serves. Player 1's checks run last, so they win
        // when both apply.
        if (matchScore[0][1] == 1) {
            if (matchScore[0][0] == 3 && matchScore[1][0] != 3 || matchScore[0][0] > 3 && matchScore[0][0] - matchScore[1][0] > 0) {
                advantageCaption = 2;
            }
        } else {
            if (matchScore[0][0] == 3 && matchScore[1][0] != 3 && turn == 0 || matchScore[0][0] > 3 && matchScore[0][0] - matchScore[1][0] > 0) {
                advantageCaption = 1;
            }
            if (matchScore[1][0] == 3 && matchScore[0][0] != 3 && turn == 0 || matchScore[1][0] > 3 && matchScore[1][0] - matchScore[0][0] > 0) {
                advantageCaption = 3;
            }
        }
        if (matchScore[1][1] == 1) {
            if (matchScore[1][0] == 3 && matchScore[0][0] != 3 || matchScore[1][0] > 3 && matchScore[1][0] - matchScore[0][0] > 0) {
                advantageCaption = 2;
            }
        } else {
            if (matchScore[1][0] == 3 && matchScore[0][0] != 3 && turn == 1 || matchScore[1][0] > 3 && matchScore[1][0] - matchScore[0][0] > 0) {
                advantageCaption = 1;
            }
            if (matchScore[0][0] == 3 && matchScore[1][0] != 3 && turn == 1 || matchScore[0][0] > 3 && matchScore[0][0] - matchScore[1][0] > 0) {
                advantageCaption = 3;
            }
        }
    }

    private void renderFrame() {
        if (!frozen) {
            this.tickCooldown();
        }
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.drawPlayers();
        this.drawScoreBox();
        graphics.translate(-this.originX, -this.originY);
        if (!frozen) {
            this.updateState();
        }
        if (!frozen) {
            updateServeToss();
            this.updatePhysics();
            this.resolveReturn();
            // Runs the opponent's decision only when the ball is in play and on its side, within 5
            // units of its row and within its reach (players[1][8]) plus 3 on either side of
            // its x.
            if (!serving && !ballGoingOut && side == 1 && Math.abs(ball[0][1]) >= Math.abs(players[1][1]) - 5 && Math.abs(ball[0][1]) <= Math.abs(players[1][1]) + 5 && isStrictlyBetween(ball[0][0], players[1][0] - players[1][8] - 3, players[1][0] + players[1][8] + 3)) {
                this.decideAction();
            }
        }
    }

    private void handlePlayerKeys(int player) {
        if (!inputLocked) {
            switch (keyState) {
                case 4: // forward
                    if (!serving) {
                        players[player][1] -= (players[player][4]);
                        if (turn == 0 && players[0][1] <= 0) {
                            players[0][1] = 1;
                        }
                    }
                    break;
                case 8:
                    if (!serving) {
                        if (actionFlags[0][0] == 0 && !swingDone) {
                            actionCode[0] = 4;
                            // A fresh swing gets a random offset within a third of
                            // players[player][6] either way; later presses only set state 8
                            // again.
                            spin = randomInRange(-players[player][6] / 3, players[player][6] / 3);
                        }
                        matchState = 8;
                    }
                    break;
                case 16: // left
                    players[player][0] -= (players[player][4]);
                    // While serving, sideways movement is limited to the serving half chosen by
                    // courtIndex: [-sizes[1], 0] for 1, [0, sizes[1]] otherwise.
                    if (serving && turn == 0) {
                        if (courtIndex == 1) {
                            if (players[player][0] < -sizes[1]) {
                                players[player][0] = -sizes[1];
                            }
                        } else if (players[player][0] < 0) {
                            players[player][0] = 0;
                        }
                    }
                    break;
                case 32: // hit or serve
                    if (serving) {
                        // A serve press locks input until tickCooldown unlocks it after the
                        // serve action, so the serve can only be taken once.
                        inputLocked = true;
                        swingDone = true;
                        actionFlags[0][0] = 1;
                        if (turn == 0) {
                            serveFault = true;
                            pendingPower = randomInRange((players[player][2] * 9) / 10, players[player][2]);
                            ball[0][0] = players[player][0] + 2;
                            ball[0][1] = (players[player][1]);
                            ball[0][2] = 12;
                        }
                        break;
                    }
                    if (actionFlags[0][0] == 0 && !swingDone) {
                        actionCode[0] = 1;
                        spin = randomInRange(-players[player][6] / 3, players[player][6] / 3);
                    }
                    matchState = 8;
                    break;
                case 64: // right
                    players[player][0] += (players[player][4]);
                    if (serving && turn == 0) {
                        if (courtIndex == 1) {
                            if (players[player][0] > 0) {
                                players[player][0] = 0;
                            }
                        } else if (players[player][0] > sizes[1]) {
                            players[player][0] = sizes[1];
                        }
                    }
                    break;
                case 256: // back
                    if (!serving) {
                        players[player][1] += (players[player][4]);
                        if (turn == 0 && players[1][1] >= 0) {
                            players[1][1] = -1;
                        }
                    }
                    break;

                default:
                    break;
            }
            clampPositions(0);
        }
    }

    private static void steerServe(int player) {
        if (actionFlags[0][0] == 1 && turn == 0) {
            switch (keyState) {
                case 16:                // Push to the left
                    // Steering only works while the ball is still above height serveHitHeight.
                    if (ball[0][2] > serveHitHeight) {
                        ball[2][0] = (ball[2][0] - players[player][5]);
                    }
                    break;
                case 64:                // Push to the right
                    if (ball[0][2] > serveHitHeight) {
                        ball[2][0] = (ball[2][0] + players[player][5]);
                    }
                    break;
                case 256:
                    if (ball[0][2] > serveHitHeight) {
                        pendingPower = randomInRange(players[player][2] * 8 / 10, players[player][2] * 9 / 10);
                        ball[2][1] = (ball[2][1] + players[player][5]);
                    }
                    break;
                default:
            }
        }
    }

    private void hitReturn(int player) {
        if (side == 0) {
            switch (keyState) {
                case 4:
                    if (isWithinBounds(ball[0][1], 0, Math.abs(players[0][1]))) {
                        actionCode[0] = 2;
                    }
                    break;
                case 16:
                    if (isWithinBounds(ball[0][1], 0, Math.abs(players[0][1]))) {
                        spin = (-directionOf(0) * (-ball[2][1]) / Math.abs(ball[2][1]) * randomInRange(players[player][6] * 2 / 3, players[player][6]));
                    }
                    break;
                case 64:
                    if (isWithinBounds(ball[0][1], 0, Math.abs(players[0][1]))) {
                        spin = (-directionOf(0) * (-ball[2][1]) / Math.abs(ball[2][1]) * randomInRange(players[player][6] * 2 / 3, players[player][6]));
                    }
                    break;
                case 256:
                    if (isWithinBounds(ball[0][1], 0, Math.abs(players[0][1]))) {
                        actionCode[0] = 3;
                    }
                    break;
                default:
            }
            this.launchShot(0);
        }
    }

    /**
     * Results 1 and 2 give the point to the given player, and 3 gives it to the other one;
     * secondServe is cleared in every case, so the next point starts with a first serve.
     */
    private static void awardPoint(int player) {
        if (shotResult == 1 || shotResult == 2) {
            matchScore[player][0] += 1;
        } else if (shotResult == 3) {
            if (player == 0) {
                matchScore[1][0] += 1;
            } else {
                matchScore[0][0] += 1;
            }
        }
        secondServe = false;
    }

    private static void toggleSide() {
        side = (side == 0) ? 1 : 0;
    }

    private void resolveSwing() {
        reachOffset = 40 * (players[0][1] - 80) / 160;

        if (side != 1 && Math.abs(ball[0][1] - (players[0][1] - reachOffset)) <= 40) {
            updateZone(0);
            if (!isWithinBounds(ball[0][1], 0, Math.abs(players[0][1]))) {
                outcomes[0] = 4;
            }
            if (outcomes[0] == 1) {
                this.hitReturn(0);
            } else {
                // Any decision other than 1 or 2 locks the player out for the rest of this point
                // without setting swingDone.
                if (outcomes[0] != 2) {
                    actionFlags[0][0] = 1;
                    inputLocked = true;
                    return;
                }
                // A zero deltaX means a path parallel to the y axis, where the slope form would
                // divide by zero, so only the distance along y is checked.
                if (deltaX == 0L) {
                    if (Math.abs(players[0][1] - reachOffset - ball[0][1]) <= 40) {
                        returnPending = true;
                        inputLocked = true;
                        return;
                    }
                    this.hitReturn(0);
                    outcomes[0] = 4;
                } else {
                    // quadratic coefficients in 20-bit fixed point; a non-negative discriminant means the path reaches the player
                    long quadA = 1048576L + fixedSquare((deltaY << 20) / deltaX);
                    long quadB = -2 * (players[0][0] << 20) - (2 * players[0][1] << 20) * deltaY / deltaX - 2L * deltaY * intercept / deltaX;
                    long quadC = fixedSquare(players[0][0] << 20) + fixedSquare(players[0][1] << 20) + 2 * players[0][1] * intercept + fixedSquare(intercept)
                            - fixedSquare(players[0][7] << 20);
                    // fixedSquare already drops 20 bits, but 4*quadA*quadC is a raw product of two
                    // fixed-point values, so it needs the explicit >> 20 to share quadB's scale.
                    if (fixedSquare(quadB) - (4L * quadA * quadC >> 20) >= 0L) {
                        returnPending = true;
                        inputLocked = true;
                        return;
                    }
                    this.hitReturn(0);
                    outcomes[0] = 4;
                }
            }
        }
        // Reached both after a swing and when the ball was out of range, so actionFlags[0][0],
        // inputLocked and swingDone are set on every path that does not return early.
        actionFlags[0][0] = 1;
        inputLocked = true;
        swingDone = true;
    }

    private void resolveReturn() {
        // Uses the same 40-unit window as resolveSwing, so a deferred return fires on the first
        // frame the ball is in reach.
        if (returnPending && Math.abs(ball[0][1] - (players[0][1] - reachOffset)) <= 40) {
            returnPending = false;
            outcomes[0] = 1;
            this.hitReturn(0);
            actionFlags[0][0] = 1;
            swingDone = true;
        }
    }

    private static void checkBounds() {// check the boundary related to the ball
        if (serving) {
            // On a serve, the target must have |x| <= sizes[1] and not lie beyond the service
            // line -sizes[3]; otherwise aiState 4 keeps the opponent where it stands and ballGoingOut
            // is set.
            if (!isWithinBounds(ball[2][0], 0, sizes[1]) || ball[2][1] < -sizes[3]) {
                aiState = 4;
                ballGoingOut = true;
            }
        } else if (ball[2][0] < -sizes[1] || ball[2][0] > sizes[1] || ball[2][1] < -sizes[0]
                || ball[2][1] > sizes[0]) {
            aiState = 6;
            ballGoingOut = true;
        }

        // Shot type 4 always switches the opponent to aimAtRandomHeight (state 5), even when the ball was
        // marked out.
        if (actionCode[0] == 4) {
            aiState = 5;
        }
    }

    private static void aimAtPlayer() {
        if (pendingPower > 6) {
            aiMotion[0][1] = (players[1][1]);
        } else if (isWithinBounds(players[1][1], 20, 50)) {
            aiMotion[0][1] = (players[1][1]);
        } else {
            aiMotion[0][1] = ((players[1][1] - directionOf(1) * randomInRange(3, 5)));
        }
        if (deltaX == 0L) {
            aiMotion[0][0] = (ball[2][0]);
        } else {
            long x = ((aiMotion[0][1] << 20) - intercept) * deltaX / deltaY;
            aiMotion[0][0] = (int) (x >> 20);
        }

        if (isStrictlyBetween(aiMotion[0][1], players[1][1] - players[1][4] / 2 - 1, players[1][1] + players[1][4] / 2 + 1)
                && isStrictlyBetween(aiMotion[0][0], players[1][0] - players[1][4] / 2 - 1, players[1][0] + players[1][4] / 2 + 1)) {
            aiMotion[0][0] = (players[1][0]);
            aiMotion[0][1] = (players[1][1]);
        }
        aiNeedsTarget = false;
    }

    private static void aimRandom() {
        aiMotion[0][0] = (randomInRange(-aimRange[0], aimRange[0]));
        // players[1][9] is the percent chance of aiming short (depth 20 to 50) instead of
        // deep.
        if (randomInRange(1, 100) > players[1][9]) {
            aiMotion[0][1] = (directionOf(1) * randomInRange(50, aimRange[1]));
        } else {
            aiMotion[0][1] = (directionOf(1) * randomInRange(20, 50));
        }
        aiNeedsTarget = false;
    }

    private static void aimWithinRange() {
        if (!isWithinBounds(players[1][1], 20, aimRange[1]) ||
                !isStrictlyBetween(players[1][0], -aimRange[0], aimRange[0])) {
            aiState = 0;
            aiNeedsTarget = true;
        } else {
            aiMotion[0][0] = (players[1][0]);
            aiMotion[0][1] = (players[1][1] + randomInRange(-2, 2));
            if (Math.abs(aiMotion[0][1]) < 20) {
                aiMotion[0][1] = 20;
            }
            aiNeedsTarget = false;
        }
    }

    private static void aimAtRandomHeight() {
        long height = randomInRange(0, 60) << 20;
        // Inverts the height parabola: a random height minus baseAltitude, divided by
        // curvature, gives the squared distance from baseY, and the fixed-point root gives that
        // distance along y.
        long dy = fixedSqrt((height - baseAltitude << 20) / curvature);
        // directionOf(1) gives the sign for the opponent's half, and baseY sets where the distance
        // is counted from.
        long y = directionOf(1) * dy + baseY;
        long x = (y - intercept) * deltaX / deltaY;
        aiMotion[0][0] = ((int) (x >> 20));
        aiMotion[0][1] = ((int) (y >> 20));
        aiNeedsTarget = false;
    }

    private static void aimAtBall() {
        aiMotion[0][0] = ball[2][0];
        aiMotion[0][1] = ball[2][1];
        aiNeedsTarget = false;
    }

    private void updateAi() {
        if (aiNeedsTarget) {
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
                    targetPlayerA();
                    break;
                case 4:
                    targetPlayerB();
                    break;
                case 5:
                    aimAtRandomHeight();
                    break;
                case 6:
                    aimAtBall();
                    break;
                default:
                    break;
            }
            if (aiState == 1) {
                aimAtPlayer();
            }
            clampPositions(1);
            computeHitVelocity();
        }
        advanceHitPoint();
        players[1][0] = aiMotion[2][0] >> 20;
        players[1][1] = aiMotion[2][1] >> 20;
        if (isStrictlyBetween(players[1][1], aiMotion[0][1] - players[1][4] / 2 - 1, aiMotion[0][1] + players[1][4] / 2 + 1)
                && isStrictlyBetween(players[1][0], aiMotion[0][0] - players[1][4] / 2 - 1, aiMotion[0][0] + players[1][4] / 2 + 1)) {
            players[1][1] = aiMotion[0][1];
            players[1][0] = aiMotion[0][0];
            advanceEnemyState();
        }
        clampPositions(1);
    }


	/**
	 * Each state moves on to 3 or 4 and sets aiNeedsTarget; state 4 is terminal and leaves the
	 * flag untouched, and values outside 0..6 are ignored.
	 */
	private static void advanceEnemyState() {
		switch (aiState) {
			case 0:
				aiState = 3;
				aiNeedsTarget = true;
				break;
			case 1:
				aiState = 4;
				aiNeedsTarget = true;
				break;
			case 2:
				aiState = 3;
				aiNeedsTarget = true;
				break;
			case 3:
				aiState = 4;
				aiNeedsTarget = true;
				break;
			case 4:
				break;
			case 5:
				aiState = 4;
				aiNeedsTarget = true;
				break;
			case 6:
				aiState = 4;
				aiNeedsTarget = true;
				break;
		}
	}

	private static void computeHitVelocity() {
		// Positions are shifted left 20 bits into fixed point, so offsetX and offsetY carry 20 fraction bits
		// values; the shift binds after the subtraction, so the difference is scaled, not just the
		// second term.
		long offsetX = aiMotion[0][0] - players[1][0] << 20;
		long offsetY = aiMotion[0][1] - players[1][1] << 20;
		final long distance = fixedSqrt(fixedSquare(offsetX) + fixedSquare(offsetY));
		// Scales the unit direction (offsetX/distance, offsetY/distance) by the speed in
		// players[1][4], also in fixed point; distance is zero when the target equals the player's
		// position, and this division then throws ArithmeticException.
		final long velocityX = offsetX * (players[1][4] << 20) / distance;
		final long velocityY = offsetY * (players[1][4] << 20) / distance;
		aiMotion[1][0] = (int) velocityX;
		aiMotion[1][1] = (int) velocityY;
	}

	private static void advanceHitPoint() {
		// Called once per step; the position in aiMotion[2] moves by the velocity in aiMotion[1]
		// computed by computeHitVelocity.
		aiMotion[2][0] += aiMotion[1][0];
		aiMotion[2][1] += aiMotion[1][1];
	}

	private static void targetPlayerA() {
		aiMotion[0][0] = players[0][0];
		// The target row takes its y from players[1] and not players[0], the same as in
		// targetPlayerB.
		aiMotion[0][1] = players[1][1];
		aiNeedsTarget = false;
	}

	private static void targetPlayerB() {
		aiMotion[0][0] = players[1][0];
		aiMotion[0][1] = players[1][1];
		aiNeedsTarget = false;
	}

	/**
	 * Returns 1 when player A is within netZoneDepth of the net on either side, 2 when A lies
	 * strictly between netZoneDepth and the baseline at sizes[0], and 0 otherwise; a y exactly equal
	 * to netZoneDepth or to the baseline falls to 0.
	 */
	private static int getZone() {
		if (players[0][1] > 0) {
			return (players[0][1] < netZoneDepth) ? 1 : (players[0][1] < sizes[0] && players[0][1] > netZoneDepth) ? 2 : 0;
		} else {
			return (players[0][1] > -netZoneDepth) ? 1 : (players[0][1] > -sizes[0] && players[0][1] < -netZoneDepth) ? 2 : 0;
		}
	}

	/**
	 * Chooses the swing for player B from the zone of player A: the skill in players[1][9] is
	 * the percent chance of the stronger shot. When isLeadingA holds (ball at height 50 or more and
	 * outcomes[0] == 1), swing 5 is always chosen, overriding the zone choice.
	 */
	private void chooseMove() {
		switch (outcomes[1]) {
			case 1:
				switch (getZone()) {
					case 0:
						if (randomInRange(0x0, 100) <= players[1][9]) {
							actionCode[1] = 2;
						} else {
							actionCode[1] = 1;
						}
						break;
					case 1:
						if (randomInRange(0x0, 100) <= players[1][9]) {
							actionCode[1] = 4;
						} else if (randomInRange(0x0, 100) <= players[1][9]) {
							actionCode[1] = 2;
						} else {
							actionCode[1] = 1;
						}
						break;
					case 2:
						if (randomInRange(0x0, 100) <= players[1][9] / 2) {
							actionCode[1] = 3;
						} else if (randomInRange(0x0, 100) <= players[1][9]) {
							actionCode[1] = 2;
						} else {
							actionCode[1] = 1;
						}
						break;
				}

				if (isLeadingA()) {
					actionCode[1] = 5;
				}
				return;
			case 2:
				actionCode[1] = 4;
				return;
			default:
		}
	}

	/**
	 * The spread is drawn either from the top fifth of the range in players[1][5] (a skilled
	 * shot) or from anywhere between minus the full range and four fifths of it; the sign mirrors
	 * the side player A stands on. For a range of 50: 40..50, or -50..40.
	 */
	private static long computeSpin() {
		int roll = randomInRange(0x0, 100);
		if (roll <= players[1][9]) {
			if (players[0][0] > 0) {
				// The result is also kept in the static spin, so callers may read either.
				spin = directionOf(1) * randomInRange(players[1][5] * 4 / 5, players[1][5]);
			} else {
				spin = -directionOf(1) * randomInRange(players[1][5] * 4 / 5, players[1][5]);
			}
		} else if (players[0][0] > 0) {
			spin = directionOf(1) * randomInRange(-players[1][5], players[1][5] * 4 / 5);
		} else {
			spin = -directionOf(1) * randomInRange(-players[1][5], players[1][5] * 4 / 5);
		}
		return spin;
	}

	/**
	 * A skilled shot aims at a sideline away from player A and hits at 90..100% of
	 * players[1][2]; otherwise x = randomInRange(serveTargets[courtIndex][0], 0), which is -21..0
	 * for courtIndex 0 but 21..40 for courtIndex 1 (reversed bounds), at 80..90% power.
	 */
	private static void planTarget() {
		int roll = randomInRange(0x0, 100);
		if (roll <= players[1][9]) {
			if (players[0][0] >= 0) {
				ball[2][0] = (players[0][0] > baselinePositions[courtIndex + 2][0]) ? 1 : sizes[1];
			}
			if (players[0][0] <= 0) {
				ball[2][0] = (players[0][0] < baselinePositions[courtIndex + 2][0]) ? -sizes[1] : -1;
			}
			ball[2][1] = serveTargets[courtIndex][1];
			roll = randomInRange(0x0, 100);
			if (roll <= players[1][9]) {
				pendingPower = randomInRange(players[1][2] * 9 / 10, players[1][2]);
			} else {
				pendingPower = randomInRange(players[1][2] * 8 / 10, players[1][2] * 9 / 10);
			}
		} else {
			ball[2][0] = randomInRange(serveTargets[courtIndex][0], 0);
			// The bounds are given high first (y, then y - 10), so randomInRange divides by -9 and
			// returns y + 0..8: up to 8 units from the service line toward the net.
			ball[2][1] = randomInRange(serveTargets[courtIndex][1], serveTargets[courtIndex][1] - 10);
			pendingPower = randomInRange(players[1][2] * 8 / 10, players[1][2] * 9 / 10);
		}
		if (actionFlags[1][0] != 1) {
			ball[0][0] = players[1][0] + 2;
			ball[0][1] = players[1][1];
			ball[0][2] = 12;
			serveFault = true;
			actionFlags[1][0] = 1;
		}
	}

	private void decideAction() {
		updateZone(1);
		if (outcomes[1] <= 2) {
			computeSpin();
			chooseMove();
			launchShot(1);
			actionFlags[1][0] = 1;
		} else if (outcomes[1] == 3) {
			// Player B swings only when the ball lies within reach (players[1][8] + 3) across
			// and within 5 units along the court.
			if (Math.abs(ball[0][0] - players[1][0]) <= players[1][8] + 3 && Math.abs(ball[0][1] - players[1][1]) <= 5) {
				actionFlags[1][0] = 1;
			} else {
				actionFlags[1][0] = 0;
			}
		}
	}

	private void drawServe() {
		project(players[turn][0], players[turn][1]);
		nearSprite.play(0);
		// The first frame is held while the ball is above serveHitHeight or tossVelocity is still >= 0
		// (the toss is rising), so the serve swing starts only once the toss drops.
		if (ball[0][2] > serveHitHeight || tossVelocity >= 0) {
			nearSprite.frameIndex = 1;
		}
		// Positions are fixed point with 20 fraction bits; the extra 30 * y / sizes[5] term
		// shifts the sprite down the screen with court depth to fake perspective.
		nearSprite.draw((int) (projectedX >> 20) + 120 - originX, (int) (projectedY >> 20) + 160 + 30 * players[turn][1] / sizes[5] - originY, graphics);
		// On the last serve frame the serve phase ends (serving = false) and the server's action
		// flags clear, so the next frame draws the idle sprite.
		if (nearSprite.frameIndex == nearSprite.sequences[0].length - 1) {
			nearSprite.play(10);
			serving = false;
			swingDone = true;
			actionFlags[turn][0] = 0;
			actionFlags[turn][1] = 0;
		}
	}

	private static void setHeadingA() {
		headingA = players[0][1] < 0 ? 2 : 1;
	}

	private static void setHeadingB() {
		headingB = headingA == 1 ? 2 : 1;
	}

	private void drawPlayerSprite(int player, int heading) {
		try {
			project(players[player][0], players[player][1]);
			switch (heading) {
				case 1:
					if (players[player][0] < lastPos[player][0]) {
						nearSprite.play(2);
					} else if (players[player][0] > lastPos[player][0]) {
						nearSprite.play(3);
					} else if (players[player][1] > lastPos[player][1]) {
						nearSprite.play(9);
					} else if (players[player][1] < lastPos[player][1]) {
						nearSprite.play(4);
					} else {
						if (serving) {
							nearSprite.play(0);
							nearSprite.frameIndex = 0;
						} else {
							nearSprite.play(10);
						}
					}
					nearSprite.draw((int) (projectedX >> 20) + 120 - originX, (int) (projectedY >> 20) + 160 + 30 * players[turn][1] / sizes[5] - originY, graphics);
					break;
				case 2:
					if (players[player][0] < lastPos[player][0]) {
						farSprite.play(4);
					} else if (players[player][0] > lastPos[player][0]) {
						farSprite.play(3);
					} else if (players[player][1] > lastPos[player][1]) {
						farSprite.play(5);
					} else if (players[player][1] < lastPos[player][1]) {
						farSprite.play(6);
					} else {
						farSprite.play(11);
					}
					farSprite.draw((int) (projectedX >> 20) + 120 - originX, (int) (projectedY >> 20) + 160 - originY, graphics);
					break;
			}
			lastPos[player][0] = players[player][0];
			lastPos[player][1] = players[player][1];
		} catch (Exception e) {
			// drawing errors are ignored
		}
	}

	/**
	* @param player player index, 0 or 1
	* @param heading 1 near sprite (nearSprite), 2 far sprite (farSprite)
	*/
	private void drawPlayerAction(int player, int heading) {
		try {
			project(players[player][0], players[player][1]);
			switch (heading) {
				case 1:
					if (actionFlags[player][1] == 0) {
						switch (outcomes[player]) {
							case 2:
								if (ball[0][2] <= 33) {
									if (ball[0][0] < players[player][0]) {
										nearSprite.play(6);
									}
									if (ball[0][0] > players[player][0]) {
										nearSprite.play(7);
									}
								}
								break;
							case 3:
								if (ball[0][2] <= 33) {
									if (ball[0][0] < players[player][0]) {
										nearSprite.play(6);
									}
									if (ball[0][0] > players[player][0]) {
										nearSprite.play(7);
									}
								}
								break;
							case 1:
								if (ball[0][0] <= players[player][0] - 3) {
									nearSprite.play(1);
								}
								if (ball[0][0] > players[player][0] - 3 && ball[0][0] < players[player][0] + 2) {
									nearSprite.play(11);
								}
								if (ball[0][0] >= players[player][0] - 1) {
									nearSprite.play(5);
								}
								if (actionCode[player] == 5) {
									nearSprite.play(8);
								}
								break;
							default:
								nearSprite.play(8);
						}
						// The swing sequence is chosen only once per action; clearing outcomes[player]
						// stops it being chosen again.
						actionFlags[player][1] = 1;
						outcomes[player] = 0;
					}
					nearSprite.draw((int) (projectedX >> 20) + 120 - originX, (int) (projectedY >> 20) + 160 + 30 * players[turn][1] / sizes[5] - originY, graphics);
					if (nearSprite.frameIndex == nearSprite.sequences[nearSprite.currentSequence].length - 1) {
						actionFlags[player][0] = 0;
						actionFlags[player][1] = 0;
					}
					break;
				case 2:
					if (actionFlags[player][1] == 0) {
						switch (outcomes[player]) {
							case 1:
								if (ball[0][0] > players[player][0] + 1) {
									farSprite.play(1);
								}
								if (ball[0][0] <= players[player][0] + 1) {
									farSprite.play(0);
								}
								if (actionCode[player] == 5) {
									farSprite.play(2);
								}
								break;
							case 2:
								if (ball[0][2] <= 33) {
									if (ball[0][0] <= players[player][0]) {
										farSprite.play(7);
									}
									if (ball[0][0] > players[player][0]) {
										farSprite.play(8);
									}
								}
								break;
							case 3:
								if (ball[0][2] <= 33) {
									if (ball[0][0] < players[player][0]) {
										farSprite.play(7);
									}
									if (ball[0][0] > players[player][0]) {
										farSprite.play(8);
									}
								}
								break;
							default:
								farSprite.play(0);
						}
						actionFlags[player][1] = 1;
						outcomes[player] = 0;
					}
					farSprite.draw((int) (projectedX >> 20) + 120 - originX, (int) (projectedY >> 20) + 160 - originY, graphics);
					if (farSprite.frameIndex == farSprite.sequences[farSprite.currentSequence].length - 1) {
						actionFlags[player][0] = 0;
						actionFlags[player][1] = 0;
					}
					break;
			}
		} catch (Exception e) {
			// drawing errors are ignored
		}
	}

	/**
	 * Once player A's swing is used (swingDone) and its action has ended, input unlocks at once;
	 * swingDone clears after two calls, when cooldownTicks is set back to 2.
	 */
	private static void tickCooldown() {
		if (swingDone && actionFlags[0][0] == 0) {
			inputLocked = false;
			cooldownTicks--;
			if (cooldownTicks <= 0) {
				swingDone = false;
				cooldownTicks = 2;
			}
		}
	}

	private void drawPlayers() {
		// draw player A
		if (actionFlags[0][0] == 1) {
			if (serving) {
				if (turn == 0) {
					drawServe();
				} else {
					drawPlayerAction(0, headingA);
				}
			} else {
				drawPlayerAction(0, headingA);
			}
		} else {
			drawPlayerSprite(0, headingA);
		}
		// draw player B
		if (actionFlags[1][0] == 1) {
			if (serving) {
				if (turn == 1) {
					drawServe();
				}
			} else {
				drawPlayerAction(1, headingB);
			}
		} else {
			drawPlayerSprite(1, headingB);
		}
	}

	private void loadCupStep() {
		if (loadStep == 1) {
			collectGarbage();
			releaseLevelImages();
			releaseGameAssets();
			System.gc();
		}
		loadStageImages();
		if (loadStep == 6) {
			cupMode = true;
			leagueMode = false;
			resetBoard();
		}
	}

	private void drawGroupStage() {
		drawTitleBar();
		drawSprite(mainMenuImage, mainFrames[0], screenWidth / 2 - mainFrames[0][2] - 1, 4, 0);
		drawSprite(mainMenuImage, mainFrames[1], screenWidth / 2 + 1, 4, 0);
		if (cupRound <= 3) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xFFFFFF);
			graphics.drawString("小 组 赛", screenWidth / 2, 32, Graphics.HCENTER | Graphics.TOP);
			for (int i = 0; i < 8; i++) {
				switch (bracket[i][1]) {
					case 1:
						drawFrame(screenWidth / 2 - 1 - gap - 1 - gap - 2, 53, 24, 24);
						// bracket rows hold a team number from 1, hence the - 1 when picking
						// its image; column 1 is the slot 1..8 on the board.
						drawSprite(selectImage, thumbnailFrames[bracket[i][0] - 1], screenWidth / 2 - 1 - gap - 1 - gap + 1, 55, 0);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.setColor(0xFFFF00);
						graphics.fillArc(screenWidth / 2 - 1 - gap - 1 - gap / 2 - 5, 87, 6, 6, 0, 360);
						break;
					case 2:
						drawSprite(selectImage, thumbnailFrames[bracket[i][0] - 1], screenWidth / 2 - 1 - gap + 2, 55, 0);
						break;
					case 3:
						drawSprite(selectImage, thumbnailFrames[bracket[i][0] - 1], screenWidth / 2 + 1 + 2, 55, 0);
						break;
					case 4:
						drawSprite(selectImage, thumbnailFrames[bracket[i][0] - 1], screenWidth / 2 + 1 + gap + 1 + 2, 55, 0);
						break;
					case 5:
						drawSprite(selectImage, thumbnailFrames[bracket[i][0] - 1], screenWidth / 2 - 1 - gap - 1 - gap + 2, screenHeight - gapY - 20, 0);
						break;
					case 6:
						drawSprite(selectImage, thumbnailFrames[bracket[i][0] - 1], screenWidth / 2 - 1 - gap + 2, screenHeight - gapY - 20, 0);
						break;
					case 7:
						drawSprite(selectImage, thumbnailFrames[bracket[i][0] - 1], screenWidth / 2 + 1 + 2, screenHeight - gapY - 20, 0);
						break;
					case 8:
						drawSprite(selectImage, thumbnailFrames[bracket[i][0] - 1], screenWidth / 2 + 1 + gap + 1 + 2, screenHeight - gapY - 20, 0);
						break;
				}
			}
			graphics.setColor(0xFFFF00);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawString("第一小组", screenWidth / 2 - 28, screenHeight / 2 - 12 + 5, 0);
			graphics.drawString("第二小组", screenWidth / 2 - 28, screenHeight / 2 + 22 + 5, 0);
			drawHLine(0, screenHeight / 2 + 14 + 5, screenWidth);
			graphics.setColor(255, 0, 0);
			graphics.fillArc(screenWidth / 2 - 1 - gap - 1 - gap / 2 - 5 + cupRound * 32, 87, 6, 6, 0, 360);
		} else if (cupRound == 4) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xFFFFFF);
			graphics.drawString("半 决 赛", screenWidth / 2, 42, Graphics.HCENTER | Graphics.TOP);
			// Here otherSemifinalA and otherSemifinalB index thumbnailFrames without the - 1 used elsewhere.
			drawSprite(selectImage, thumbnailFrames[playerNumber - 1], 50, screenHeight / 2 - 15, 20);
			drawSprite(selectImage, thumbnailFrames[opponentNumber - 1], screenWidth - 70, screenHeight / 2 - 15, 20);
			drawSprite(selectImage, thumbnailFrames[otherSemifinalA], 50, screenHeight / 2 + 40, 20);
			drawSprite(selectImage, thumbnailFrames[otherSemifinalB], screenWidth - 70, screenHeight / 2 + 40, 20);
		} else if (cupRound == 5) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xFFFFFF);
			graphics.drawString("决 赛", screenWidth / 2, 42, Graphics.HCENTER | Graphics.TOP);
			drawSprite(selectImage, thumbnailFrames[playerNumber - 1], 50, screenHeight / 2 + 15, 20);
			drawSprite(selectImage, thumbnailFrames[opponentNumber - 1], screenWidth - 70, screenHeight / 2 + 15, 20);

		}
	}

	private void drawMatchInfo() {
		paintFrame(graphics, 0, 0, 0);
		graphics.setColor(0x1D564D);
		graphics.fillRect(screenWidth / 2 - 74 + 2, screenHeight / 2 - 54 + 2, 152, 108);
		drawFrame(screenWidth / 2 - 74, screenHeight / 2 - 54, 152, 108);
		drawHLine(screenWidth / 2 - 72, screenHeight / 2, 152);
		int anchor = 0;
		drawFrame(screenWidth / 2 - 47, screenHeight / 2 - 50, cellWidth, cellHeight);
		drawSprite(selectImage, thumbnailFrames[playerNumber - 1], screenWidth / 2 - 45, screenHeight / 2 - 48, 0);
		drawSprite(nameImage, cardFrames[playerNumber - 1], screenWidth / 2 - 25 + gap - 31 - cardFrames[playerNumber - 1][2] / 2 - 4, screenHeight / 2 - 48 + 1 + gapY, 0);
		drawImageColumn(screenWidth / 2 + 17, screenHeight / 2 - 48, subMenuFrames[8][3] + 2);
		for (int i = 0; i < 3; i++) {
			statValues[i] = playerStats[playerNumber - 1][i + 1];
		}

		drawNumberColumn(statValues, screenWidth / 2 + 17 + subMenuFrames[8][2] + 2, screenHeight / 2 - 48, subMenuFrames[8][3] + 2);
		drawSprite(selectImage, thumbnailFrames[opponentNumber - 1], screenWidth / 2 + 29, screenHeight / 2 + 6, anchor);
		drawSprite(nameImage, cardFrames[opponentNumber - 1], screenWidth / 2 + 41 - cardFrames[opponentNumber - 1][2] / 2, screenHeight / 2 + 6 + gapY, anchor);
		drawImageColumn(screenWidth / 2 - 10 - digitRects[0][2] * 2 - 2 - subMenuFrames[8][2], screenHeight / 2 + 6, subMenuFrames[8][3] + 2);
		for (int j = 0; j < 3; j++) {
			statValues[j] = playerStats[opponentNumber - 1][j + 1];
		}

		drawNumberColumn(statValues, screenWidth / 2 - 10 - digitRects[0][2] * 2, screenHeight / 2 + 6, subMenuFrames[8][3] + 2);
	}


    private void drawBracket(int playerA, int playerB, int scoreA, int scoreB, int x, int y) {
        // 宽度较大的一方放到右侧
        if (cardFrames[playerA - 1][2] > cardFrames[playerB - 1][2]) {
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
        this.drawSprite(nameImage, cardFrames[playerA - 1], x - digitRects[10][2] / 2 - 3 - digitRects[0][2] - cardFrames[playerA - 1][2] - 1, y - digitRects[0][3] / 2, 0);
        if (cupMode) {
            this.drawSprite(nameImage, cardFrames[playerB - 1], x + digitRects[10][2] / 2 + 3 + digitRects[0][2] + 1, y - digitRects[0][3] / 2, 0);
        }

        if (leagueMode) {
            graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
            graphics.setColor(16711680);
            graphics.drawString("选手", this.originX + x + digitRects[10][2] / 2 + 3 + digitRects[0][2] + 1, this.originY + y - digitRects[0][3] / 2, 0);
        }

    }

    /**
     * Draws the group table or the knockout pairing for the current round (cupRound). The yellow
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

        System.out.println(cupRound);
        fillNextFrame = true;
        if (cupRound <= 3) {
            this.drawFrame(this.screenWidth / 2 - 82, this.screenHeight / 2 - 80, 164, 160);
            this.drawHLine(this.screenWidth / 2 - 80, this.screenHeight / 2, 164);
            this.drawHLine(this.screenWidth / 2 - 80, this.screenHeight / 2 - 40, 164);
            this.drawHLine(this.screenWidth / 2 - 80, this.screenHeight / 2 + 40, 164);
        } else if (cupRound == 4) {
            this.drawFrame(this.screenWidth / 2 - 82, this.screenHeight / 2 - 40, 164, 80);
            this.drawHLine(this.screenWidth / 2 - 80, this.screenHeight / 2, 164);
        } else if (cupRound == 5) {
            this.drawFrame(this.screenWidth / 2 - 82, this.screenHeight / 2 - 20, 164, 40);
        }


        int lastA;
        int lastB;
        int lastScoreA;
        int lastScoreB;
        int lastX;
        int lastY;
        // Rounds 1 to 3 play each group of four slots in turn: first 1-2 and 3-4, then 1-3 and
        // 2-4, then 1-4 and 2-3, with the same pattern for slots 5 to 8. slotScores is indexed by
        // slot number, so each score follows its slot through every pairing.
        switch (cupRound) {
            case 1:
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, this.screenHeight / 2 - 62, 6, 6, 0, 360);
                this.drawBracket(slot1, slot2, slotScores[1], slotScores[2], this.screenWidth / 2 - 7, this.screenHeight / 2 - 60);
                this.drawBracket(slot3, slot4, slotScores[3], slotScores[4], this.screenWidth / 2 - 7, this.screenHeight / 2 - 20);
                this.drawBracket(slot5, slot6, slotScores[5], slotScores[6], this.screenWidth / 2 - 7, this.screenHeight / 2 + 19);
                lastA = slot7;
                lastB = slot8;
                lastScoreA = slotScores[7];
                lastScoreB = slotScores[8];
                lastX = this.screenWidth / 2 - 7;
                lastY = this.screenHeight / 2 + 59;
                break;
            case 2:
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, this.screenHeight / 2 - 62, 6, 6, 0, 360);
                this.drawBracket(slot1, slot3, slotScores[1], slotScores[3], this.screenWidth / 2 - 7, this.screenHeight / 2 - 60);
                this.drawBracket(slot2, slot4, slotScores[2], slotScores[4], this.screenWidth / 2 - 7, this.screenHeight / 2 - 20);
                this.drawBracket(slot5, slot7, slotScores[5], slotScores[7], this.screenWidth / 2 - 7, this.screenHeight / 2 + 19);
                lastA = slot6;
                lastB = slot8;
                lastScoreA = slotScores[6];
                lastScoreB = slotScores[8];
                lastX = this.screenWidth / 2 - 7;
                lastY = this.screenHeight / 2 + 59;
                break;
            case 3:
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, this.screenHeight / 2 - 62, 6, 6, 0, 360);
                this.drawBracket(slot1, slot4, slotScores[1], slotScores[4], this.screenWidth / 2 - 7, this.screenHeight / 2 - 60);
                this.drawBracket(slot2, slot3, slotScores[2], slotScores[3], this.screenWidth / 2 - 7, this.screenHeight / 2 - 20);
                this.drawBracket(slot5, slot8, slotScores[5], slotScores[8], this.screenWidth / 2 - 7, this.screenHeight / 2 + 19);
                lastA = slot6;
                lastB = slot7;
                lastScoreA = slotScores[6];
                lastScoreB = slotScores[7];
                lastX = this.screenWidth / 2 - 7;
                lastY = this.screenHeight / 2 + 59;
                break;
            case 4:
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, this.screenHeight / 2 - 22, 6, 6, 0, 360);
                // Round 4 shows the player against opponentNumber using matchScore. The other pair
                // uses slotScores[0] and slotScores[9], the two entries that no slot uses.
                this.drawBracket(slot1, opponentNumber, matchScore[0][1], matchScore[1][1], this.screenWidth / 2 - 7, this.screenHeight / 2 - 20);
                lastA = otherSemifinalA;
                lastB = otherSemifinalB;
                lastScoreA = slotScores[0];
                lastScoreB = slotScores[9];
                lastX = this.screenWidth / 2 - 7;
                lastY = this.screenHeight / 2 + 19;
                break;
            case 5:
                graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, this.screenHeight / 2 - 2, 6, 6, 0, 360);
                lastA = slot1;
                lastB = opponentNumber;
                lastScoreA = matchScore[0][1];
                lastScoreB = matchScore[1][1];
                lastX = this.screenWidth / 2 - 7;
                lastY = this.screenHeight / 2;
                break;
            default:
                return;
        }

        this.drawBracket(lastA, lastB, lastScoreA, lastScoreB, lastX, lastY);
    }

    private void drawMenu(int startX, int startY, int lineHeight) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(8, 24, 22);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        this.drawFrame(1, 1, this.screenWidth - 7, this.screenHeight - 7);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.setFont(this.font);
        if (cupMode) {
            graphics.fillArc(startX - 10, startY + (menuIndex - 1) * lineHeight, 8, 8, 0, 360);
        }

        if (leagueMode) {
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
     * newKeys is compared for equality here, so a frame that holds two keys at once matches no
     * case. Up (4) and down (256) wrap menuIndex within 1..cupMenuSize.
     */
    private void handleMenuKey() {
        switch (newKeys) {
            case 4:
                menuIndex = menuIndex - 1 <= 0 ? cupMenuSize : menuIndex - 1;
                return;
            case 256:
                menuIndex = menuIndex + 1 > cupMenuSize ? 1 : menuIndex + 1;
                return;
            case 4096:
            case 32:
                // The "new game" choice resets the player selection, the bracket size and the cup
                // round before the loading screen runs. The "continue" choice goes to screen 2,
                // which looks for a saved record.
                switch (menuIndex) {
                    case 1:
                        selectedPlayer = 1;
                        selectRow = 0;
                        selectColumn = 1;
                        rosterSize = 8;
                        bracketSize = rosterSize;
                        cupRound = 1;
                        loadStep = 1;
                        currentScreen = 1;
                        break;
                    case 2:
                        loadStep = 1;
                        currentScreen = 2;
                }

                score = 0;
                return;
            case 8192:
                nextPhase = 7;
            default:
        }
    }

    private void runCupState() {
        System.out.println(currentScreen);
        int nextScreen;
        switch (currentScreen) {
            case 0:
                this.drawMenu(this.screenWidth / 2 - 20, this.screenHeight / 2 - this.font.getHeight() - 12, this.font.getHeight() + 8);
                this.handleMenuKey();
                return;
            case 1:
                this.loadCupStep();
                // Loading counts loadStep up to stepLimit (7), one step per frame. The frame
                // that reaches 7 also copies the rankings and moves to screen 8. The copy
                // therefore runs once, after the last loading step has been drawn.
                if (loadStep < stepLimit) {
                    this.drawLoading(loadStep, stepLimit);
                    ++loadStep;
                }

                if (loadStep == stepLimit) {
                    this.copyDefaultStats();
                    pauseMenuState = 1;
                }

                if (loadStep == stepLimit) {
                    currentScreen = 8;
                }

                return;
            case 2:
                try {
                    RecordStore store = RecordStore.openRecordStore("Tennis", true);
                    if (store.getNumRecords() <= 0) {
                        hasRecord = false;
                    } else {
                        hasRecord = true;
                        frozen = false;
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
                // Confirming is ignored while the pause menu is open (frozen).
                if (!frozen && (newKeys & 32) != 0) {
                    currentScreen = 4;
                }

                if (frozen && paused) {
                    this.drawPauseMenu();
                }

                switch (pauseMenuState) {
                    case 1:
                        // The code returns right after opening the pause menu, so the same key
                        // press is not also handled by handlePauseMenuKey on this frame.
                        if ((newKeys & 4096) != 0) {
                            frozen = true;
                            paused = true;
                            pauseMenuState = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (paused) {
                            this.handlePauseMenuKey();
                            break;
                        }
                }
                return;
            case 4:
                // The rows are sorted by points after each group round: the player's row is the
                // one in slot 1.
                int playerRow = 0;
                for (int i = 0; i < 8; ++i) {
                    if (bracket[i][1] == 1) {
                        playerRow = i;
                    }
                }
                // 找出本轮的对手
                for (int i = 0; i < 8; ++i) {
                    switch (cupRound) {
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
                            if (bracket[playerRow][2] == 9 && bracket[i][2] == 12) {
                                opponentNumber = bracket[i][0];
                            }

                            if (bracket[playerRow][2] != 10 || bracket[i][2] != 11) {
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

                    opponentNumber = bracket[i][0];
                }

                this.drawMatchInfo();
                if (!frozen && ((newKeys & 32) != 0 || (newKeys & 4096) != 0)) {
                    this.releaseMenuImages();
                    currentScreen = 9;
                    // The soft key that leaves this screen does not also open the pause menu.
                    return;
                }

                if (frozen && paused) {
                    this.drawPauseMenu();
                }

                switch (pauseMenuState) {
                    case 1:
                        if ((newKeys & 4096) != 0) {
                            frozen = true;
                            paused = true;
                            pauseMenuState = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (paused) {
                            this.handlePauseMenuKey();
                            break;
                        }
                }
                return;
            case 5:
                this.drawGameScene(36, 69);
                if (!frozen && ballInPlay) {
                    this.clampCamera(36, 69);
                }

                this.renderFrame();
                checkMatchEnd();
                if (frozen && paused) {
                    this.drawPauseMenu();
                }

                switch (pauseMenuState) {
                    case 1:
                        if ((newKeys & 4096) != 0) {
                            frozen = true;
                            paused = true;
                            pauseMenuState = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (paused) {
                            this.handlePauseMenuKey();
                            break;
                        }
                }
                return;
            case 6:
                if (cupRound <= 3 && firstVisit) {
                    try {
                        playRoundResults();
                        sortScheduleByPoints();
                    } catch (Exception exception) {
                        System.out.println(6);
                    }

                    firstVisit = false;
                    screenAfterLoading = 3;
                    if (cupRound == 3) {
                        for (int i = 0; i < 8; ++i) {
                            if (bracket[i][1] == 1 && bracket[i][2] <= 8) {
                                cupWon = false;
                                screenAfterLoading = 10;
                            }
                        }
                    }
                }

                // rewardPending makes sure round 4 adds points only once, even though this screen
                // repeats every frame. It is set back to true by screen 11 and by screen 10.
                if (cupRound == 4) {
                    if (matchScore[1][1] == 2) {
                        cupWon = false;
                        screenAfterLoading = 10;
                        if (rewardPending) {
                            if (matchScore[0][1] == 1) {
                                score += 60;
                            } else {
                                score += 40;
                            }
                        }
                    } else {
                        screenAfterLoading = 3;
                        playSemifinals();
                        if (rewardPending) {
                            // opponentBonus is indexed by opponentNumber - 1, so opponentNumber must be from 1 to 8.
                            // For example, with opponentNumber 3 and matchScore[1][1] not equal to 1, the
                            // player gains 66 + 100 = 166.
                            this.score += opponentBonus[opponentNumber - 1];
                            if (matchScore[1][1] == 1) {
                                score += 80;
                            } else {
                                score += 100;
                            }
                        }
                    }

                    rewardPending = false;
                }

                if (cupRound == 5) {
                    applyPlayerResult();
                }

                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                this.drawStage();
                releaseGameAssets();
                if (!frozen && (newKeys & 32) != 0) {
                    advanceRound();
                    this.resetViewport();
                    choiceA = -1;
                    choiceB = -1;
                    choiceC = -1;
                    firstVisit = true;
                    // Leaving the screen restarts loading at step 2. Screen 11 then shows the
                    // loading steps and goes on to screenAfterLoading, which is 3 to continue or 10 for the
                    // end screen.
                    loadStep = 2;
                    currentScreen = 11;
                }

                if (frozen && paused) {
                    this.drawPauseMenu();
                }

                switch (pauseMenuState) {
                    case 1:
                        if ((newKeys & 4096) != 0) {
                            frozen = true;
                            paused = true;
                            pauseMenuState = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (paused) {
                            this.handlePauseMenuKey();
                            break;
                        }
                }
                return;
            case 7:
                this.releaseGameAssets();
                this.releaseMenuImages();
                this.loadMenuAssets();
                currentScreen = 0;
                nextPhase = 7;
                if (score > 0) {
                    new HighScoreCanvas(Display.getDisplay(GTSMIDlet.midlet), this).submitScore(130, score);
                }
                return;
            case 8:
                frozen = false;
                this.drawPlayerGrid();
                if (!frozen) {
                    paused = false;
                    this.handleKey();
                }

                return;
            case 9:
                this.startRound();
                nextScreen = 5;
                break;
            case 10:
                switch (cupRound) {
                    case 3:
                    case 4:
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(8, 24, 22);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setColor(16777215);
                        String message = "游戏失败";
                        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 - 12, 0);
                        // Any key leaves this screen. Unlike the case below, this path returns
                        // before rewardPending is reset.
                        if (newKeys != 0) {
                            nextPhase = 7;
                            currentScreen = 0;
                            new HighScoreCanvas(Display.getDisplay(GTSMIDlet.midlet), this).submitScore(110, score);
                            return;
                        }
                        break;
                    case 5:
                        if (cupWon) {
                            this.clearScreenBack(false);
                            turnPage();
                            this.drawTextPage(graphics, textPage, 6, 6);
                            if (newKeys != 0) {
                                this.clearText();
                                currentScreen = 7;
                            }
                        } else {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(8, 24, 22);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            graphics.setColor(16777215);
                            message = "游戏失败";
                            graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 - 12, 0);
                            if (newKeys != 0) {
                                nextPhase = 7;
                                currentScreen = 0;
                                new HighScoreCanvas(Display.getDisplay(GTSMIDlet.midlet), this).submitScore(130, score);
                            }
                        }

                        this.rewardPending = true;
                }

                return;
            case 11:
                this.loadStageImages();
                // Step 6 is skipped. Starting from loadStep 2, the steps drawn are 2, 3, 4 and
                // 5. The frame that finds 6 moves it to 7 and switches to screenAfterLoading on that same
                // frame.
                if (loadStep == 6) {
                    loadStep = 7;
                }

                if (loadStep < stepLimit) {
                    this.drawLoading(loadStep, stepLimit);
                    ++loadStep;
                }

                if (loadStep == stepLimit) {
                    currentScreen = screenAfterLoading;
                    rewardPending = true;
                }

                return;
            case 12:
                this.resetViewport();
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(8, 24, 22);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("存储中...", this.screenWidth / 2 - this.font.stringWidth("存储中...") / 2, this.screenHeight / 2 - this.font.getHeight() / 2, 0);
                saveCupGame();
                // Pause row 1 (pauseMenuRow 1) goes on to screen 7 and the menu; any other row sets
                // phase 5, which ends the game.
                if (pauseMenuRow == 1) {
                    nextScreen = 7;
                    break;
                }
                nextPhase = 5;
                return;
            case 13:
                this.clearScreenBack(false);
                collectGarbage();
                this.releaseLevelImages();
                this.releaseGameAssets();
                System.gc();
                cupMode = true;
                leagueMode = false;
                pauseMenuState = 1;
                loadStep = 2;
                screenAfterLoading = 3;
                nextScreen = 11;
                break;
            case 14:
                this.clearScreenBack(false);
                if (hasRecord) {
                    String loadingText = "读取中...";
                    graphics.drawString(loadingText, this.screenWidth / 2 - this.font.stringWidth(loadingText) / 2, this.screenHeight / 2 - this.font.getHeight() - 1, 0);
                    this.loadCupGame();
                    currentScreen = 13;
                } else {
                    String emptyText = "没有记录!";
                    graphics.drawString(emptyText, this.screenWidth / 2 - this.font.stringWidth(emptyText) / 2, this.screenHeight / 2 - this.font.getHeight() - 1, 0);
                    String hintText = "按任意键返回";
                    graphics.drawString(hintText, this.screenWidth / 2 - this.font.stringWidth(hintText) / 2, this.screenHeight / 2 + 1, 0);
                }

                if (!hasRecord && newKeys != 0) {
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
     * Copies the first rosterSize rows of defaultPlayerStats into columns 1 to 3 of playerStats, leaving
     * column 0 as it was. defaultPlayerStats has 8 rows, so rosterSize must not be larger than 8.
     */
    private void copyDefaultStats() {
        for (int i = 0; i <= rosterSize - 1; ++i) {
            playerStats[i][1] = defaultPlayerStats[i][0];
            playerStats[i][2] = defaultPlayerStats[i][1];
            playerStats[i][3] = defaultPlayerStats[i][2];
        }

    }

    /**
     * Gives each of the first bracketSize rows its 1-based player number and clears its slot and
     * code, before assignSeeds fills in the slots.
     */
    private static void resetBoard() {
        for (int p = 0; p < bracketSize; ++p) {
            bracket[p][0] = p + 1;
            bracket[p][1] = 0;
            bracket[p][2] = 0;
        }
    }

    /**
     * Seeds every entry except the player's own row (index playerNumber - 1), which keeps slot 1.
     * Slots 2 to 4 form the first half and slots 5 to 8 the second half. Each entry picks a half
     * at random, and when that half is full it goes to the other one. With rosterSize 8 there are
     * seven entries to place, and 3 + 4 = 7, so both halves end exactly full and no slot repeats.
     */
    private static void assignSeeds() {
        int lo = 2;
        int hi = 5;

        // 玩家自己的位置不参与分配；前半 2~4，后半 5~8，一边满了就放另一边
        for (int p = 0; p <= rosterSize - 1; ++p) {
            if (p != playerNumber - 1) {
                switch (randomInRange(1, 2)) {
                    case 1:
                        if (lo > 4) {
                            bracket[p][1] = hi;
                            ++hi;
                            continue;
                        }

                        bracket[p][1] = lo;
                        ++lo;
                        break;
                    case 2:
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


    /**
     * Settles one round of the eight-row schedule. cupRound picks the round (1..3); a row is
     * settled only while its rounds-played column still equals cupRound - 1, so calling this
     * twice in the same round changes nothing.
     */
    private void playRoundResults() {
        for (int i = 0; i <= rosterSize - 1; i++) {
            switch (cupRound) {
                case 1:
                    // Slot 1 is always the player and takes its outcome from matchScore[0][1]; the
                    // row's points rise only on a win (outcome 2).
                    if (bracket[i][1] == 1 && bracket[i][3] == 0) {
                        if (matchScore[0][1] == 2) {
                            bracket[i][2]++;
                            switch (matchScore[1][1]) {
                                case 0:
                                    score += 40;
                                    break;
                                case 1:
                                    score += 30;
                                    break;
                                default:
                                    break;
                            }
                        } else if (matchScore[0][1] == 1) {
                            score += 20;
                        } else {
                            score += 10;
                        }
                        slotScores[1] = matchScore[0][1];
                        bracket[i][3] = 1;
                    }
                    // The slot fed by matchScore[1][1] moves each round: slot 2 in round 1, slot 3
                    // in round 2, slot 4 in round 3.
                    if (bracket[i][1] == 2 && bracket[i][3] == 0) {
                        if (matchScore[1][1] == 2) {
                            bracket[i][2]++;
                        } else {
                            // opponentBonus is indexed by the schedule row, not the slot, so the
                            // bonus depends on where sorting left this row; a row index of 7 adds
                            // 14.
                            score += opponentBonus[i];
                        }
                        slotScores[2] = matchScore[1][1];
                        bracket[i][3] = 1;
                    }
                    // The other slots are decided by choiceA, choiceB and choiceC. Each is drawn
                    // once, as 0 or 1, and then kept. Two slots read the same choice with opposite
                    // tests, so exactly one of them wins, and the loser gets a random outcome of 0
                    // or 1.
                    if (bracket[i][1] == 3 && bracket[i][3] == 0) {
                        if (choiceA == -1) {
                            choiceA = randomInRange(0, 1);
                        }
                        if (choiceA == 1) {
                            bracket[i][2]++;
                            slotScores[3] = 2;
                        } else {
                            slotScores[3] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 1;
                    }
                    if (bracket[i][1] == 4 && bracket[i][3] == 0) {
                        if (choiceA == -1) {
                            choiceA = randomInRange(0, 1);
                        }
                        if (choiceA == 0) {
                            bracket[i][2]++;
                            slotScores[4] = 2;
                        } else {
                            slotScores[4] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 1;
                    }
                    if (bracket[i][1] == 5 && bracket[i][3] == 0) {
                        if (choiceB == -1) {
                            choiceB = randomInRange(0, 1);
                        }
                        if (choiceB == 1) {
                            bracket[i][2]++;
                            slotScores[5] = 2;
                        } else {
                            slotScores[5] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 1;
                    }
                    if (bracket[i][1] == 6 && bracket[i][3] == 0) {
                        if (choiceB == -1) {
                            choiceB = randomInRange(0, 1);
                        }
                        if (choiceB == 0) {
                            bracket[i][2]++;
                            slotScores[6] = 2;
                        } else {
                            slotScores[6] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 1;
                    }
                    if (bracket[i][1] == 7 && bracket[i][3] == 0) {
                        if (choiceC == -1) {
                            choiceC = randomInRange(0, 1);
                        }
                        if (choiceC == 1) {
                            bracket[i][2]++;
                            slotScores[7] = 2;
                        } else {
                            slotScores[7] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 1;
                    }
                    if (bracket[i][1] == 8 && bracket[i][3] == 0) {
                        if (choiceC == -1) {
                            choiceC = randomInRange(0, 1);
                        }
                        if (choiceC == 0) {
                            bracket[i][2]++;
                            slotScores[8] = 2;
                        } else {
                            slotScores[8] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 1;
                    }
                    break;
                case 2:
                    // Round 2 pairs the slots differently from round 1, so choiceA, choiceB and
                    // choiceC are shared by other slot pairs here. They are reused only if they
                    // were not reset to -1 between rounds.
                    if (bracket[i][1] == 1 && bracket[i][3] == 1) {
                        if (matchScore[0][1] == 2) {
                            bracket[i][2]++;
                            switch (matchScore[1][1]) {
                                case 0:
                                    score += 40;
                                    break;
                                case 1:
                                    score += 30;
                                    break;
                                default:
                                    break;
                            }
                        } else if (matchScore[0][1] == 1) {
                            score += 20;
                        } else {
                            score += 10;
                        }
                        slotScores[1] = matchScore[0][1];
                        bracket[i][3] = 2;
                    }
                    if (bracket[i][1] == 2 && bracket[i][3] == 1) {
                        if (choiceA == -1) {
                            choiceA = randomInRange(0, 1);
                        }
                        if (choiceA == 1) {
                            bracket[i][2]++;
                            slotScores[2] = 2;
                        } else {
                            slotScores[2] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 2;
                    }
                    if (bracket[i][1] == 3 && bracket[i][3] == 1) {
                        if (matchScore[1][1] == 2) {
                            bracket[i][2]++;
                        } else {
                            score += opponentBonus[i];
                        }
                        slotScores[3] = matchScore[1][1];
                        bracket[i][3] = 2;
                    }
                    if (bracket[i][1] == 4 && bracket[i][3] == 1) {
                        if (choiceA == -1) {
                            choiceA = randomInRange(0, 1);
                        }
                        if (choiceA == 0) {
                            bracket[i][2]++;
                            slotScores[4] = 2;
                        } else {
                            slotScores[4] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 2;
                    }
                    if (bracket[i][1] == 5 && bracket[i][3] == 1) {
                        if (choiceB == -1) {
                            choiceB = randomInRange(0, 1);
                        }
                        if (choiceB == 1) {
                            bracket[i][2]++;
                            slotScores[5] = 2;
                        } else {
                            slotScores[5] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 2;
                    }
                    if (bracket[i][1] == 6 && bracket[i][3] == 1) {
                        if (choiceC == -1) {
                            choiceC = randomInRange(0, 1);
                        }
                        if (choiceC == 1) {
                            bracket[i][2]++;
                            slotScores[6] = 2;
                        } else {
                            slotScores[6] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 2;
                    }
                    if (bracket[i][1] == 7 && bracket[i][3] == 1) {
                        if (choiceB == -1) {
                            choiceB = randomInRange(0, 1);
                        }
                        if (choiceB == 0) {
                            bracket[i][2]++;
                            slotScores[7] = 2;
                        } else {
                            slotScores[7] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 2;
                    }
                    if (bracket[i][1] == 8 && bracket[i][3] == 1) {
                        if (choiceC == -1) {
                            choiceC = randomInRange(0, 1);
                        }
                        if (choiceC == 0) {
                            bracket[i][2]++;
                            slotScores[8] = 2;
                        } else {
                            slotScores[8] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 2;
                    }
                    break;
                case 3:
                    if (bracket[i][1] == 1 && bracket[i][3] == 2) {
                        if (matchScore[0][1] == 2) {
                            bracket[i][2]++;
                            switch (matchScore[1][1]) {
                                case 0:
                                    score += 40;
                                    break;
                                case 1:
                                    score += 30;
                                    break;
                                default:
                                    break;
                            }
                        } else if (matchScore[0][1] == 1) {
                            score += 20;
                        } else {
                            score += 10;
                        }
                        slotScores[1] = matchScore[0][1];
                        bracket[i][3] = 3;
                    }
                    if (bracket[i][1] == 2 && bracket[i][3] == 2) {
                        if (choiceA == -1) {
                            choiceA = randomInRange(0, 1);
                        }
                        if (choiceA == 1) {
                            bracket[i][2]++;
                            slotScores[2] = 2;
                        } else {
                            slotScores[2] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 3;
                    }
                    if (bracket[i][1] == 3 && bracket[i][3] == 2) {
                        if (choiceA == -1) {
                            choiceA = randomInRange(0, 1);
                        }
                        if (choiceA == 0) {
                            bracket[i][2]++;
                            slotScores[3] = 2;
                        } else {
                            slotScores[3] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 3;
                    }
                    if (bracket[i][1] == 4 && bracket[i][3] == 2) {
                        if (matchScore[1][1] == 2) {
                            bracket[i][2]++;
                        } else {
                            score += opponentBonus[i];
                        }
                        slotScores[4] = matchScore[1][1];
                        bracket[i][3] = 3;
                    }
                    if (bracket[i][1] == 5 && bracket[i][3] == 2) {
                        if (choiceB == -1) {
                            choiceB = randomInRange(0, 1);
                        }
                        if (choiceB == 1) {
                            bracket[i][2]++;
                            slotScores[5] = 2;
                        } else {
                            slotScores[5] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 3;
                    }
                    if (bracket[i][1] == 6 && bracket[i][3] == 2) {
                        if (choiceC == -1) {
                            choiceC = randomInRange(0, 1);
                        }
                        if (choiceC == 1) {
                            bracket[i][2]++;
                            slotScores[6] = 2;
                        } else {
                            slotScores[6] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 3;
                    }
                    if (bracket[i][1] == 7 && bracket[i][3] == 2) {
                        if (choiceC == -1) {
                            choiceC = randomInRange(0, 1);
                        }
                        if (choiceC == 0) {
                            bracket[i][2]++;
                            slotScores[7] = 2;
                        } else {
                            slotScores[7] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 3;
                    }
                    if (bracket[i][1] == 8 && bracket[i][3] == 2) {
                        if (choiceB == -1) {
                            choiceB = randomInRange(0, 1);
                        }
                        if (choiceB == 0) {
                            bracket[i][2]++;
                            slotScores[8] = 2;
                        } else {
                            slotScores[8] = randomInRange(0, 1);
                        }
                        bracket[i][3] = 3;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Sorts the schedule rows by points, highest first
    private static void sortScheduleByPoints() {
        for (int i = 0; i <= rosterSize - 1; i++) {
            for (int j = i; j <= rosterSize - 1; j++) {
                if (bracket[i][2] < bracket[j][2]) {
                    int team = bracket[i][0];
                    int slot = bracket[i][1];
                    int points = bracket[i][2];
                    bracket[i][0] = bracket[j][0];
                    bracket[i][1] = bracket[j][1];
                    bracket[i][2] = bracket[j][2];
                    bracket[j][0] = team;
                    bracket[j][1] = slot;
                    bracket[j][2] = points;
                }
            }
        }
    }

    /**
     * Moves the tournament on after a round and sets screenAfterLoading. Screen 3 continues the tournament
     * and screen 10 ends it for the player.
     */
    private static void advanceRound() {
        int screen;
        switch (cupRound) {
            case 1:
                cupRound++;
                screen = 3;
                break;
            case 2:
                cupRound++;
                screen = 3;
                break;
            case 3:
                {
                    // The top two of each half get seeded points 9..12
                    int lowerSeed = 1;
                    int upperSeed = 1;
                    for (int k = 0; k <= rosterSize - 1; k++) {
                        if (bracket[k][1] <= 4) {
                            if (lowerSeed <= 2) {
                                bracket[k][2] = 8 + lowerSeed;
                                lowerSeed++;
                            }
                        } else if (bracket[k][1] >= 5 && upperSeed <= 2) {
                            bracket[k][2] = 10 + upperSeed;
                            // Runs for each upper seed, so the last upper seed placed ends up in
                            // otherSemifinalA and otherSemifinalB.
                            otherSemifinalA = bracket[k][0];
                            otherSemifinalB = bracket[k][1];
                            upperSeed++;
                        }
                    }
                    cupRound++;
                    screenAfterLoading = 3;
                    // The player goes on only when seeded
                    for (int k = 0; k <= rosterSize - 1; k++) {
                        if (bracket[k][1] == 1) {
                            if (bracket[k][2] >= 9) {
                                return;
                            }
                            screenAfterLoading = 10;
                        }
                    }
                    return;
                }
            case 4:
                if (matchScore[0][1] == 2) {
                    cupRound++;
                    screen = 3;
                    break;
                }
                screen = 10;
                break;
            case 5:
                if (matchScore[0][1] == 2) {}
                screen = 10;
                break;
            default:
                return;
        }
        screenAfterLoading = screen;
    }

    /**
     * Settles the other semifinal, which depends on the player's seed: 10 against 11 when the
     * player is seeded 9, and 9 against 12 when the player is seeded 10. The winner's
     * points become 13, and rounds-played is reset to 1 so that a row is settled only once. This
     * needs the rounds-played column to be 3 for each row, as the round 3 pass leaves it.
     */
    private static void playSemifinals() {
        int playerRow = 0;
        for (int k = 0; k <= rosterSize - 1; k++) {
            if (bracket[k][1] == 1) {
                playerRow = k;
            }
        }
        for (int k = 0; k <= rosterSize - 1; k++) {
            if (bracket[playerRow][2] == 9) {
                if (bracket[k][2] == 10 && bracket[k][3] == 3) {
                    otherSemifinalA = bracket[k][1];
                    if (choiceA == -1) {
                        choiceA = randomInRange(0, 1);
                    }
                    // choiceA is shared by both matches, and they test it with opposite values, so
                    // exactly one of them produces a 13.
                    if (choiceA == 0) {
                        bracket[k][2] = 13;
                        slotScores[0] = 2;
                    } else {
                        slotScores[0] = randomInRange(0, 1);
                    }
                    bracket[k][3] = 1;
                }
                if (bracket[k][2] == 11 && bracket[k][3] == 3) {
                    otherSemifinalB = bracket[k][1];
                    if (choiceA == -1) {
                        choiceA = randomInRange(0, 1);
                    }
                    if (choiceA == 1) {
                        bracket[k][2] = 13;
                        slotScores[9] = 2;
                    } else {
                        slotScores[9] = randomInRange(0, 1);
                    }
                    bracket[k][3] = 1;
                }
            }
            if (bracket[playerRow][2] == 10) {
                if (bracket[k][2] == 9 && bracket[k][3] == 3) {
                    otherSemifinalA = bracket[k][1];
                    if (choiceA == -1) {
                        choiceA = randomInRange(0, 1);
                    }
                    if (choiceA == 0) {
                        bracket[k][2] = 13;
                        slotScores[0] = 2;
                    } else {
                        slotScores[0] = randomInRange(0, 1);
                    }
                    bracket[k][3] = 1;
                }
                if (bracket[k][2] == 12 && bracket[k][3] == 3) {
                    otherSemifinalB = bracket[k][1];
                    if (choiceA == -1) {
                        choiceA = randomInRange(0, 1);
                    }
                    if (choiceA == 1) {
                        bracket[k][2] = 13;
                        slotScores[9] = 2;
                    } else {
                        slotScores[9] = randomInRange(0, 1);
                    }
                    bracket[k][3] = 1;
                }
            }
        }
    }

    private void applyPlayerResult() {
        slotScores[1] = matchScore[0][1];
        // opponentNumber must be 1..8 here: it indexes slotScores directly and opponentBonus at
        // opponentNumber - 1.
        slotScores[opponentNumber] = matchScore[1][1];
        if (matchScore[0][1] == 2) {
            cupWon = true;
            // Loads the win text and shows its first page, with the page limit taken from the
            // pages laid out.
            loadText("/word.txt", 5, "6", font, 3, 164, 181);
            lastTextPage = pageCount;
            textPage = 1;
            if (rewardPending) {
                score += opponentBonus[opponentNumber - 1];
                if (matchScore[1][1] == 1) {
                    score += 80;
                } else {
                    score += 100;
                }
            }
        } else {
            cupWon = false;
            if (rewardPending) {
                if (matchScore[0][1] == 1) {
                    score += 60;
                } else {
                    score += 40;
                }
            }
        }
        rewardPending = false;
    }

    /**
     * At loading step 1, the match assets are released and garbage collection runs before the
     * menu resources load, which keeps the two sets from sitting in memory together.
     */
    private void loadLeagueStep() {
        if (loadStep == 1) {
            collectGarbage();
            releaseMenuImages();
            releaseGameAssets();
            System.gc();
        }
        loadStageImages();
        // Loading step 6 switches to league mode. With blockEnded the match menu gets 4 rows and
        // matchMenuRow starts at 4; otherwise menuCount and matchMenuRow are 3 and 1.
        if (loadStep == 6) {
            cupMode = false;
            leagueMode = true;
            if (blockEnded) {
                menuCount = 4;
                matchMenuRow = 4;
            } else {
                menuCount = 3;
                matchMenuRow = 1;
            }
        }
    }

    private void drawMatchMenu() {
        resetViewport();
        drawTitleBar();

        graphics.setColor(0xff0000);
        graphics.setClip(0, 0, this.screenWidth, screenHeight);
        graphics.drawString(leagueNames[leagueProgress[0][1]], this.screenWidth / 2 - font.stringWidth(leagueNames[0]) / 2, 4, 0);

        graphics.setClip(originX, originY, this.screenWidth, screenHeight);
        graphics.setColor(0xffff00);
        String pointsLabel = "点数";
        graphics.drawString(pointsLabel, 2, originY + screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        drawNumber(leagueProgress[0][6], 2 + font.stringWidth(pointsLabel) + 3, originY + screenHeight - 20);

        String creditsLabel = "积分";
        graphics.setClip(originX, originY, this.screenWidth, screenHeight);
        graphics.setColor(0xffff00);
        graphics.drawString(creditsLabel, this.screenWidth - font.stringWidth(creditsLabel) - 2 - 2 - digitRects[0][2] * 3, originY + screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        drawNumber(leagueProgress[0][7], this.screenWidth - 2 - digitRects[0][2] * 3, originY + screenHeight - 20);

        // The marker's y moves one digit height plus 8 for each row after the first, so row 1
        // puts it at offset 2.
        drawTriangleButton(this.screenWidth / 2 - 2, 100, 6, 8, 20, (matchMenuRow - 1) * (digitRects[0][3] + 8) + 2);

        // leagueProgress[0][0] is 1-based: it picks playerImages and cardFrames at index minus 1, so
        // it must be 1..9.
        drawFrame(this.screenWidth / 2 - 10 - 1 - gap - 4, 47, playerImages[leagueProgress[0][0] - 1].getWidth(), playerImages[leagueProgress[0][0] - 1].getHeight());
        drawImageAt(playerImages[leagueProgress[0][0] - 1], this.screenWidth / 2 - 10 - 1 - gap - 2, 50, 0);
        drawSprite(nameImage, cardFrames[leagueProgress[0][0] - 1], this.screenWidth / 2 + 10, 54, 0);
        drawImageColumn(this.screenWidth / 2 - 10 - 1 - gap - 2, 100, subMenuFrames[8][3] + 8);
        // leagueProgress[0][3..5] are copied into the three digits drawn in one row.
        for (int i = 0; i < 3; i++) {
            statValues[i] = leagueProgress[0][i + 3];
        }
        drawNumberColumn(statValues, this.screenWidth / 2 + 10, 100, subMenuFrames[8][3] + 8);
    }


  private void drawLeagueMatchInfo() {
    this.paintFrame(graphics, 0, 0, 0);
    this.drawFrame(this.screenWidth / 2 - 54, this.screenHeight / 2 - 54, 108, 108);
    this.drawHLine(this.screenWidth / 2 - 52, this.screenHeight / 2, 108);
    graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
    graphics.setColor(16711680);
    graphics.drawString("\u9009\u624b", this.screenWidth / 2 + 14, this.screenHeight / 2 + 6, 0);
    this.drawNumber(leaguePlayers[1][0], this.screenWidth / 2 + 14, this.screenHeight / 2 + 6 + gapY);
    this.drawImageColumn(this.screenWidth / 2 + 5 - this.digitRects[0][2] * 2 - 2 - this.subMenuFrames[8][2],
        this.screenHeight / 2 + 6, this.subMenuFrames[8][3] + 2);

    for (int i = 0; i < 3; ++i) {
      // leaguePlayers[1] columns 3 to 5 hold the rolled opponent stats from rollOpponent.
      statValues[i] = leaguePlayers[1][3 + i];
    }

    this.drawNumberColumn(statValues, this.screenWidth / 2 + 5 - this.digitRects[0][2] * 2,
        this.screenHeight / 2 + 6, this.subMenuFrames[8][3] + 2);
    this.drawFrame(this.screenWidth / 2 - 32, this.screenHeight / 2 - 50, cellWidth, cellHeight);
    this.drawImageAt(this.playerImages[leagueProgress[0][0] - 1], this.screenWidth / 2 - 30,
        this.screenHeight / 2 - 48, 0);
    this.drawSprite(nameImage, this.cardFrames[leaguePlayers[0][0] - 1],
        this.screenWidth / 2 - 30 + gap - this.cardFrames[selectedPlayer - 1][2] - 4,
        this.screenHeight / 2 - 48 + 1 + gapY, 0);
    this.drawImageColumn(this.screenWidth / 2 - 1, this.screenHeight / 2 - 48,
        this.subMenuFrames[8][3] + 2);

    for (int i = 0; i < 3; ++i) {
      statValues[i] = leagueProgress[0][3 + i];
    }

    this.drawNumberColumn(statValues, this.screenWidth / 2 - 1 + this.subMenuFrames[8][2] + 2,
        this.screenHeight / 2 - 48, this.subMenuFrames[8][3] + 2);
  }

  private void handleLeagueMenuKey() {
    switch (newKeys) {
    case 4:
      // The cursor wraps within 1 to leagueMenuSize in both directions.
      menuCursor = menuCursor - 1 < 1 ? leagueMenuSize : menuCursor - 1;
      break;
    case 32:
    case 4096:
      switch (menuCursor) {
      case 1:
        loadText("/word.txt", 5, "7", this.font, 3, 164, 113);
        lastTextPage = this.pageCount;
        textPage = 1;
        selectedPlayer = 1;
        selectRow = 0;
        this.selectColumn = 1;
        bracketSize = imageCount;
        loadStep = 1;
        leagueState = 1;
        break;
      case 2:
        loadStep = 1;
        leagueState = 2;
      }
      break;
    case 256:
      menuCursor = menuCursor + 1 > leagueMenuSize ? 1 : menuCursor + 1;
      break;
    case 8192:
      nextPhase = 7;
    }

  }

  private void handlePauseMenuKey() {
    switch (newKeys) {
    case 4:
      // Wraps within 1 to pauseMenuSize. Values at or below 0 wrap to the top.
      pauseMenuRow = pauseMenuRow - 1 <= 0 ? pauseMenuSize : pauseMenuRow - 1;
      break;
    case 16:
      if (pauseMenuRow == 3) {
        musicOn = !musicOn;
        this.setMusicVolume(musicOn);
      }
      break;
    case 32:
    case 4096:
      switch (pauseMenuRow) {
      case 1:
        if (cupMode) {
          nextPhase = 7;
          this.loadMenuAssets();
        }

        if (leagueMode) {
          leagueState = 15;
        }

        frozen = false;
        paused = false;
        pauseMenuState = 1;
        break;
      case 2:
        frozen = false;
        paused = false;
        pauseMenuState = 1;
        break;
      case 3:
        frozen = false;
        paused = false;
        pauseMenuState = 1;
      }

      break;
    case 64:
      if (pauseMenuRow == 3) {
        musicOn = !musicOn;
        this.setMusicVolume(musicOn);
      }
      break;
    case 256:
      pauseMenuRow = pauseMenuRow + 1 > pauseMenuSize ? 1 : pauseMenuRow + 1;
      break;
    case 8192:
      frozen = false;
      paused = false;
      pauseMenuState = 1;
    }

    // Marker beside the selected menu row.
    int rowY = 63 + (pauseMenuRow - 1) * 25;
    graphics.fillArc(this.originX + 60 - 6, this.originY + rowY + 12, 6, 6, 0, 360);
  }

  private static void randomizeRecords() {
    // Only rows 0 to rosterSize - 1 are rolled, and column 0 of each row is left untouched. Each
    // value is drawn with bounds 20 and 30.
    for (int i = 0; i <= rosterSize - 1; ++i) {
      playerStats[i][1] = randomInRange(20, 30);
      playerStats[i][2] = randomInRange(20, 30);
      playerStats[i][3] = randomInRange(20, 30);
    }

  }

  private void runState() {
    switch (leagueState) {
    case 0:
      this.drawMenu(this.screenWidth / 2 - 20, this.screenHeight / 2 - this.font.getHeight() - 12,
          this.font.getHeight() + 8);
      this.handleLeagueMenuKey();
      return;
    case 1:
      this.loadLeagueStep();
      if (loadStep < stepLimit) {
        this.drawLoading(loadStep, stepLimit);
        turnPage();
        graphics.setColor(16711680);
        this.drawTextPage(graphics, textPage, 6, 96);
        ++loadStep;
      }

      // This fires on the call where loadStep first equals 7, the same call that moves the state
      // to 8, so the records are randomized once per loading pass.
      if (loadStep == stepLimit) {
        randomizeRecords();
        pauseMenuState = 1;
      }

      if (loadStep == stepLimit) {
        leagueState = 8;
      }

      return;
    case 2:
      try {
        RecordStore leagueStore = RecordStore.openRecordStore("Tennis1", true);
        hasRecord = leagueStore.getNumRecords() > 0;
        leagueStore.closeRecordStore();
      } catch (Exception e) {
        System.out.println("asdf");
        e.printStackTrace();
      }

      leagueState = 13;
      return;
    case 3:
      if (!frozen) {
        this.handleMatchMenu();
        this.drawMatchMenu();
      }

      if (frozen && paused) {
        this.drawPauseMenu();
      }

      // The same pause pattern appears in each in-game state. The 4096 bit opens the overlay and
      // sets pauseMenuState to 2, and handlePauseMenuKey clears frozen and paused to close it.
      switch (pauseMenuState) {
      case 1:
        if ((newKeys & 4096) != 0) {
          frozen = true;
          paused = true;
          pauseMenuState = 2;
          return;
        }

        return;
      case 2:
        if (paused) {
          this.handlePauseMenuKey();
        }

        return;
      default:
        return;
      }
    case 4:
      this.drawLeagueMatchInfo();
      if (!frozen && ((newKeys & 32) != 0 || (newKeys & 4096) != 0)) {
        leagueState = 9;
        this.releaseLevelImages();
        return;
      }

      if (frozen && paused) {
        this.drawPauseMenu();
      }

      switch (pauseMenuState) {
      case 1:
        if ((newKeys & 4096) != 0) {
          frozen = true;
          paused = true;
          pauseMenuState = 2;
          return;
        }

        return;
      case 2:
        if (paused) {
          this.handlePauseMenuKey();
        }

        return;
      default:
        return;
      }
    case 5:
      this.drawGameScene(36, 69);
      if (!frozen) {
        this.clampCamera(36, 69);
      }

      this.renderFrame();
      TennisCanvas.checkMatchEnd();
      resultPending = true;
      if (frozen && paused) {
        this.drawPauseMenu();
      }

      switch (pauseMenuState) {
      case 1:
        if ((newKeys & 4096) != 0) {
          frozen = true;
          paused = true;
          pauseMenuState = 2;
          return;
        }

        return;
      case 2:
        if (paused) {
          this.handlePauseMenuKey();
        }

        return;
      default:
        return;
      }
    case 6:
      this.releaseGameAssets();
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.drawMatchResult();
      // resultPending is set each frame of state 5 and cleared here, so the result is applied
      // exactly once even though state 6 redraws every frame.
      if (resultPending) {
        TennisCanvas.applyMatchResult();
        resultPending = false;
      }

      if (!frozen && ((newKeys & 32) != 0 || (newKeys & 4096) != 0)) {
        returnState = 3;
        this.advanceMatch();
        loadStep = 2;
        leagueState = 12;
        return;
      }

      if (frozen && paused) {
        this.drawPauseMenu();
      }

      switch (pauseMenuState) {
      case 1:
        if ((newKeys & 4096) != 0) {
          frozen = true;
          paused = true;
          pauseMenuState = 2;
          return;
        }

        return;
      case 2:
        if (paused) {
          this.handlePauseMenuKey();
        }

        return;
      default:
        return;
      }
    case 7:
      TennisCanvas.saveGame();
      this.releaseGameAssets();
      this.releaseLevelImages();
      this.loadMenuAssets();
      leagueState = 0;
      nextPhase = 7;
      return;
    case 8:
      frozen = false;
      this.drawPlayerGrid();
      if (!frozen) {
        paused = false;
        this.handleKey();
      }

      return;
    case 9:
      this.startRound();
      leagueState = 5;
      return;
    case 10:
      loadText("/word.txt", 5, new StringBuffer().append(leagueTextNumber).toString(), this.font, 3, 164, 181);
      lastTextPage = this.pageCount;
      textPage = 1;
      leagueState = 11;
      return;
    case 11:
      this.clearScreenBack(false);
      turnPage();
      this.drawTextPage(graphics, textPage, 6, 6);
      if (newKeys != 0) {
        this.clearText();
        leagueState = 3;
      }

      return;
    case 12:
      this.loadLevelImages();
      if (loadStep == 6) {
        loadStep = 7;
      }

      if (loadStep < stepLimit) {
        this.drawLoading(loadStep, stepLimit);
        ++loadStep;
      }

      if (loadStep == stepLimit) {
        leagueState = returnState;
      }

      return;
    case 13:
      this.clearScreenBack(false);
      String message;
      if (hasRecord) {
        message = "\u8bfb\u53d6\u4e2d...";
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2,
            this.screenHeight / 2 - this.font.getHeight() - 1, 0);
        this.loadGame();
        leagueState = 14;
      } else {
        message = "\u6ca1\u6709\u8bb0\u5f55!";
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2,
            this.screenHeight / 2 - this.font.getHeight() - 1, 0);
        message = "\u6309\u4efb\u610f\u952e\u8fd4\u56de";
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2,
            this.screenHeight / 2 + 1, 0);
      }

      if (!hasRecord && newKeys != 0) {
        leagueState = 0;
      }

      return;
    case 14:
      this.clearScreenBack(false);
      TennisCanvas.collectGarbage();
      this.releaseMenuImages();
      this.releaseGameAssets();
      System.gc();
      cupMode = false;
      leagueMode = true;
      pauseMenuState = 1;
      loadStep = 2;
      returnState = 3;
      TennisCanvas.copyPlayerData();
      // blockEnded picks the larger menu with four rows and starts the cursor on row 4. Otherwise
      // the menu has three rows and starts on row 1.
      if (blockEnded) {
        leagueState = 12;
        menuCount = 4;
        matchMenuRow = 4;
      } else {
        leagueState = 12;
        menuCount = 3;
        matchMenuRow = 1;
      }

      return;
    case 15:
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(8, 24, 22);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      this.resetViewport();
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(8, 24, 22);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      graphics.drawString("\u5b58\u50a8\u4e2d...", this.screenWidth / 2 - this.font.stringWidth("\u5b58\u50a8\u4e2d...") / 2,
          this.screenHeight / 2 - this.font.getHeight() / 2, 0);

      // Copies the committed snapshot in leagueProgress[1], not the working row, into the saved player
      // row before writing.
      for (int i = 0; i < leaguePlayers[0].length; ++i) {
        leaguePlayers[0][i] = leagueProgress[1][i];
      }

      TennisCanvas.saveGame();
      if (pauseMenuRow == 1) {
        leagueState = 7;
      } else {
        nextPhase = 5;
      }
    }

  }

  /**
   * selectedPlayer is used as a 1-based row into playerStats, so it must be at least 1.
   */
  private static void copyPlayerFromRecord() {
    leaguePlayers[0][0] = pickedPlayer;
    leaguePlayers[0][1] = 0;
    leaguePlayers[0][2] = 8;
    leaguePlayers[0][3] = playerStats[selectedPlayer - 1][1];
    leaguePlayers[0][4] = playerStats[selectedPlayer - 1][2];
    leaguePlayers[0][5] = playerStats[selectedPlayer - 1][3];
    leaguePlayers[0][6] = 0;
    leaguePlayers[0][7] = 0;
    leaguePlayers[0][8] = 0;
    leaguePlayers[0][9] = 0;
    leaguePlayers[0][10] = 0;
  }

  /**
   * The stat range depends on the current tier in leagueProgress[0][1]. For example, tier 2 rolls
   * each of columns 3 to 5 in 50 to 65, and any tier outside 0 to 4 falls back to 20 to 25.
   */
  private static void rollOpponent() {
    int min = 20;
    int max = 25;
    switch (leagueProgress[0][1]) {
    case 0:
      min = 25;
      max = 30;
      break;
    case 1:
      min = 30;
      max = 45;
      break;
    case 2:
      min = 50;
      max = 65;
      break;
    case 3:
      min = 70;
      max = 85;
      break;
    case 4:
      min = 90;
      max = 110;
    }

    leaguePlayers[1][0] = randomInRange(1, 100);
    leaguePlayers[1][3] = randomInRange(min, max);
    leaguePlayers[1][4] = randomInRange(min, max);
    leaguePlayers[1][5] = randomInRange(min, max);
  }

  /**
   * Fills both rows of leagueProgress, so row 1 becomes the baseline that handleMatchMenu uses as the
   * lower bound and that copyMatchData later refreshes.
   */
  private static void copyPlayerData() {
    for (int i = 0; i < leaguePlayers[0].length; ++i) {
      leagueProgress[0][i] = leaguePlayers[0][i];
      leagueProgress[1][i] = leaguePlayers[0][i];
    }

  }

  private void handleMatchMenu() {
    switch (newKeys) {
    case 4:
      matchMenuRow = matchMenuRow - 1 > 0 ? matchMenuRow - 1 : menuCount;
      break;
    case 16:
      if (matchMenuRow == 4) {
        if (leagueProgress[0][9] <= 0) {
          leagueProgress[0][9] = 0;
          return;
        }

        --leagueProgress[0][9];
        return;
      }

      // Rows 1 to 3 map to stat columns 3 to 5. A stat can't drop below its committed value in
      // leagueProgress[1], and each point removed goes back to the pool in column 6.
      if (leagueProgress[0][matchMenuRow + 2] <= leagueProgress[1][matchMenuRow + 2]) {
        leagueProgress[0][matchMenuRow + 2] = leagueProgress[1][matchMenuRow + 2];
        return;
      }

      --leagueProgress[0][matchMenuRow + 2];
      ++leagueProgress[0][6];
      return;
    case 32:
    case 4096:
      TennisCanvas.copyMatchData();
      TennisCanvas.rollOpponent();
      leagueState = 4;
      break;
    case 64:
      if (matchMenuRow == 4) {
        // Row 4 moves column 9 between 0 and the current tier in column 1. Reaching the top sets
        // it to that tier.
        if (leagueProgress[0][9] >= leagueProgress[0][1]) {
          leagueProgress[0][9] = leagueProgress[0][1];
          return;
        }

        ++leagueProgress[0][9];
        return;
      }

      if (leagueProgress[0][6] <= 0) {
        leagueProgress[0][matchMenuRow + 2] = leagueProgress[0][matchMenuRow + 2];
        return;
      }

      ++leagueProgress[0][matchMenuRow + 2];
      --leagueProgress[0][6];
      return;
    case 256:
      matchMenuRow = matchMenuRow + 1 > menuCount ? 1 : matchMenuRow + 1;
    }

  }

  private static void applyMatchResult() {
    // Points are awarded only when column 9 equals the tier in column 1. matchScore[0][1] == 2
    // selects the config columns 1 and 3, otherwise columns 2 and 4 are used. The matches-left
    // counter in column 2 drops on every call.
    if (leagueProgress[0][9] == leagueProgress[0][1]) {
      if (matchScore[0][1] == 2) {
        leagueProgress[0][7] = leagueProgress[0][7] + levelConfigs[leagueProgress[0][1]][1];
        leagueProgress[0][6] = leagueProgress[0][6] + levelConfigs[leagueProgress[0][1]][3];
        ++leagueProgress[0][8];
        leagueProgress[0][10] = leagueProgress[0][10] + 1;
      } else {
        leagueProgress[0][7] = leagueProgress[0][7] + levelConfigs[leagueProgress[0][1]][2];
        leagueProgress[0][6] = leagueProgress[0][6] + levelConfigs[leagueProgress[0][1]][4];
      }
    }

    --leagueProgress[0][2];
  }

  private void drawMatchResult() {
    String message;
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(8, 24, 22);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(16777215);
    if (leagueProgress[0][9] == leagueProgress[0][1]) {
      if (matchScore[0][1] == 2) {
        message = new StringBuffer("\u80dc\u5229\uff0c\u83b7\u5f97").append(levelConfigs[leagueProgress[0][1]][1]).append("\u79ef\u5206").toString();
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 - 12, 0);
        message = new StringBuffer("\u83b7\u5f97").append(levelConfigs[leagueProgress[0][1]][3]).append("\u6280\u80fd\u70b9\u6570").toString();
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 + 3, 0);
      } else {
        message = new StringBuffer("\u5931\u8d25\uff0c\u83b7\u5f97").append(levelConfigs[leagueProgress[0][1]][2]).append("\u79ef\u5206").toString();
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 - 12, 0);
        message = new StringBuffer("\u83b7\u5f97").append(levelConfigs[leagueProgress[0][1]][4]).append("\u6280\u80fd\u70b9\u6570").toString();
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 + 3, 0);
      }
    }

  }

  private void advanceMatch() {
    if (leagueProgress[0][2] == 0) {
      if (leagueProgress[0][9] != leagueProgress[0][1]) {
        blockEnded = true;
        returnState = 10;
      } else if (leagueProgress[0][8] < 7) {
        TennisCanvas.copyMatchData();
        graphics.drawString("\u6e38\u620f\u7ed3\u675f", 0, 0, 0);
        returnState = 7;
        return;
      } else {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(1604360);
        switch (leagueProgress[0][1]) {
        case 0:
          ++leagueProgress[0][1];
          leagueTextNumber = 1;
          break;
        case 1:
          ++leagueProgress[0][1];
          leagueTextNumber = 1;
          break;
        case 2:
          ++leagueProgress[0][1];
          leagueTextNumber = 1;
          break;
        case 3:
          if (leagueProgress[0][10] >= 29) {
            ++leagueProgress[0][1];
            leagueTextNumber = 4;
          } else {
            leagueProgress[0][1] = 3;
            leagueTextNumber = 3;
          }
          break;
        case 4:
          // At tier 4, a count of 8 in column 8 adds 50 to the pool in column 6 instead of setting
          // leagueTextNumber.
          if (leagueProgress[0][8] == 8) {
            leagueProgress[0][6] += 50;
          } else {
            leagueTextNumber = 5;
          }
        }

        leagueProgress[0][2] = 8;
        TennisCanvas.copyMatchData();
        blockEnded = true;
        returnState = 3;
      }
    } else {
      blockEnded = false;
      leagueState = 3;
    }

    TennisCanvas.clearFlags();
  }

  private static void copyMatchData() {
    for (int i = 0; i < leagueProgress[0].length; ++i) {
      leagueProgress[1][i] = leagueProgress[0][i];
    }

  }

  private static void clearFlags() {
    blockEnded = false;
    inputLocked = false;
  }

  /**
   * Persists the player row first, then variant and selectedPlayer, all as ints. loadGame reads
   * them back in this exact order, so any change to the layout or to the length of leaguePlayers[0]
   * must be made on both sides, or old saves will load shifted.
   */
  private static void saveGame() {
    try {
      RecordStore leagueStore = RecordStore.openRecordStore("Tennis1", true);
      int recordCount = leagueStore.getNumRecords();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // Record layout: player row, then variant and selectedPlayer.
      for (int i = 0; i < leaguePlayers[0].length; ++i) {
        dos.writeInt(leaguePlayers[0][i]);
      }

      dos.writeInt(variant);
      dos.writeInt(selectedPlayer);
      byte[]  data = baos.toByteArray();
      if (recordCount <= 0) {
        leagueStore.addRecord(data, 0, data.length);
      } else {
        leagueStore.setRecord(1, data, 0, data.length);
      }

      baos.close();
      dos.close();
      leagueStore.closeRecordStore();
    } catch (Exception e) {
      System.out.println("asdf");
      e.printStackTrace();
    }

  }

  private void loadGame() {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(1604360);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(16764932);
    graphics.setFont(this.font);

    try {
      RecordStore leagueStore = RecordStore.openRecordStore("Tennis1", true);
      if (leagueStore.getNumRecords() > 0) {
        hasRecord = true;
        byte[]  data = leagueStore.getRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        for (int i = 0; i < leaguePlayers[0].length; ++i) {
          leaguePlayers[0][i] = dis.readInt();
        }

        variant = dis.readInt();
        selectedPlayer = dis.readInt();
        bais.close();
        dis.close();
      } else {
        hasRecord = false;
      }

      leagueStore.closeRecordStore();
    } catch (Exception e) {
      System.out.println("asdf");
      e.printStackTrace();
    }

  }

  private void loadCupGame() {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(1604360);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(16764932);
    graphics.setFont(this.font);

    try {
      RecordStore cupStore = RecordStore.openRecordStore("Tennis", true);
      if (cupStore.getNumRecords() > 0) {
        hasRecord = true;
        byte[]  data = cupStore.getRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        // Reads eight rows of bracket, then eight rows of playerStats, then four trailing ints. The
        // order and row widths must match whatever wrote the "Tennis" store. playerStats has nine
        // rows, but only rows 0 to 7 are restored here.
        int j;
        for (j = 0; j < 8; ++j) {
          for (int i = 0; i < bracket[j].length; ++i) {
            bracket[j][i] = dis.readInt();
          }
        }

        for (j = 0; j < 8; ++j) {
          for (int i = 0; i < playerStats[j].length; ++i) {
            playerStats[j][i] = dis.readInt();
          }
        }

        cupRound = dis.readInt();
        variant = dis.readInt();
        playerNumber = dis.readInt();
        selectedPlayer = dis.readInt();
        bais.close();
        dis.close();
      } else {
        hasRecord = false;
      }

      cupStore.closeRecordStore();
    } catch (Exception e) {
      System.out.println("asdf");
      e.printStackTrace();
    }

  }


    /**
     * Writes the "Tennis" record: the 8x4 ints of bracket, the first 8 rows of playerStats, then
     * cupRound, variant, playerNumber and selectedPlayer; with 4-int rows that is 68 ints, 272 bytes.
     * loadCupGame reads it back in this order.
     */
    private static void saveCupGame() {
        try {
            RecordStore recordStore;
            int numRecords = (recordStore = RecordStore.openRecordStore("Tennis", true)).getNumRecords();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < bracket[i].length; j++) {
                    dataOutputStream.writeInt(bracket[i][j]);
                }
            }
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < playerStats[i].length; j++) {
                    dataOutputStream.writeInt(playerStats[i][j]);
                }
            }
            dataOutputStream.writeInt(cupRound);
            dataOutputStream.writeInt(variant);
            dataOutputStream.writeInt(playerNumber);
            dataOutputStream.writeInt(selectedPlayer);
            byte[] data = byteArrayOutputStream.toByteArray();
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
        switch (nextPhase) {
            case 0:
                if (logoStep == 3) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawImageAt(logoImages[0], screenWidth / 2 - logoImages[0].getWidth() / 2, screenHeight / 2 - logoImages[0].getHeight() / 2, 0);
                }
                if (logoStep == 1) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawImageAt(logoImages[1], screenWidth / 2 - logoImages[1].getWidth() / 2, screenHeight / 2 - logoImages[1].getHeight() / 2 + 6, 0);
                    drawImageAt(logoImages[3], 0, 0, 0);
                }
                if (logoStep == 2) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawImageAt(logoImages[2], screenWidth / 2 - logoImages[2].getWidth() / 2, screenHeight / 2 - logoImages[2].getHeight() / 2, 0);
                }
                // logoStep 4 is a single pass that turns into logoStep 5, where any key opens
                // the main menu and frees the logo images.
                if (logoStep == 4) {
                    logoStep = 5;
                    nextPhase = 0;
                } else if (logoStep == 5) {
                    drawPressAnyKey();
                    if (newKeys != 0) {
                        musicOn = true;
                        nextPhase = 7;
                        releaseLogos();
                    }
                }
                countdownTick();
                return;
            case 1:
                runCupState();
                return;
            case 2:
                runState();
                return;
            case 3:
                drawHelpMenu();
                handleHelpMenu();
                return;
            case 4:
                clearScreenBack(false);
                turnPage();
                drawTextPage(graphics, textPage, 6, 6);
                if ((newKeys & 0x2000) != 0) {
                    clearText();
                    nextPhase = 7;
                    return;
                }
                break;
            case 5:
                releaseResources();
                stopGame();
                return;
            case 6:
                clearScreenBack(false);
                turnPage();
                drawTextPage(graphics, textPage, 6, 6);
                if ((newKeys & 0x2000) != 0) {
                    clearText();
                    nextPhase = 3;
                    return;
                }
                break;
            case 7:
                resetViewport();
                drawMainMenu();
                handleMenuSelect();
                // Runs every frame in the menu so the sound setting always matches musicOn.
                setMusicVolume(musicOn);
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
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(8, 24, 22);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setClip(this.screenWidth / 2 - 24, 40, 30, 13);
        graphics.drawImage(this.optionImage, this.screenWidth / 2 - 24 - 27, 40, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(this.screenWidth / 2 + 14, 40, 17, 13);
        // The same sheet gives the on or off label depending on musicOn, shifted by 57 or 76
        // pixels.
        if (musicOn) {
            graphics.drawImage(this.optionImage, this.screenWidth / 2 + 14 - 57, 40, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(this.optionImage, this.screenWidth / 2 + 14 - 76, 40, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(16777215);
        graphics.drawString("\u786e\u5b9a", 5, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("\u8fd4\u56de", this.screenWidth - 55, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
    }

    private void handleOptions() {
        switch (newKeys) {
            case 4096:
                musicOn = !musicOn;
                setMusicVolume(musicOn);
                return;
            case 8192:
                nextPhase = 7;
                break;
            default:
                break;
        }
    }

    // logo 计时，每 25 帧切换下一张
    private static void countdownTick() {
        if (logoStep <= 3) {
            countdownTicks--;
            if (countdownTicks == 0) {
                logoStep++;
                countdownTicks = 25;
            }
        }
    }

    private void loadLogos() {
        for (int i = 0; i < 4; i++) {
            logoImages[i] = loadImage(new StringBuffer("/logo_").append(i + 1).append(".png").toString());
        }
        logo60Image = loadImage("/logo60.png");
    }

    private void releaseLogos() {
        for (int i = 0; i < 4; i++) {
            logoImages[i] = null;
        }
        System.gc();
    }

    //显示按任意键继续
    private void drawPressAnyKey() {
        drawImageAt(logo60Image, 0, 0, 0);
        String str = "\u6309\u4efb\u610f\u952e\u7ee7\u7eed";
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.drawString(str, screenWidth / 2 - font.stringWidth(str) / 2, screenHeight - font.getHeight() - 16, 0);
    }

    // 主菜单：当前选项与左右箭头
    private void drawMainMenu() {
        drawImageAt(logo60Image, 0, 0, 0);
        int x = this.screenWidth / 2 - 15;
        int y = screenHeight - font.getHeight() - 16 + 4;
        // mainMenuIndex is 1-based, so case 0 is the first menu entry.
        switch (mainMenuIndex - 1) {
            case 0:
                drawSprite(mainMenuImage, mainFrames[0], x - 20, y, 17);
                drawSprite(mainMenuImage, mainFrames[1], x - 20 + 2 + mainFrames[0][2], y, 0);
                break;
            case 1:
                graphics.setClip(x, y, 26, 13);
                graphics.drawImage(optionImage, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                drawSprite(mainMenuImage, mainFrames[3], x, y, 20);
                break;
            case 3:
                drawSprite(mainMenuImage, mainFrames[8], x, y, 0);
                drawSprite(mainMenuImage, mainFrames[9], x + 2 + mainFrames[8][2], y, 0);
                break;
            case 4:
                graphics.setClip(x - 3, y, 38, 13);
                graphics.drawImage(highScoreImage, x - 3, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                drawSprite(mainMenuImage, mainFrames[5], x, y, 0);
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.fillTriangle(this.screenWidth / 2 - 40, y + 2, this.screenWidth / 2 - 40, y + 10, this.screenWidth / 2 - 50, y + 6);
        graphics.fillTriangle(this.screenWidth / 2 + 35, y + 2, this.screenWidth / 2 + 35, y + 10, this.screenWidth / 2 + 45, y + 6);
    }

    private void handleMenuSelect() {
        switch (newKeys) {
            case 16:
                // 16 and 64 step through entries 1..mainMenuCount and wrap around at either end.
                mainMenuIndex = mainMenuIndex - 1 <= 0 ? mainMenuCount : mainMenuIndex - 1;
                return;
            case 32:
            case 4096:
                switch (mainMenuIndex) {
                    // Starting a game resets round, stage, speed, screen and score so nothing
                    // carries over from the last match.
                    case 1:
                        nextPhase = 1;
                        cupMode = true;
                        leagueMode = false;
                        selectedPlayer = 1;
                        selectRow = 0;
                        selectColumn = 1;
                        rosterSize = 8;
                        bracketSize = rosterSize;
                        cupRound = 1;
                        loadStep = 1;
                        currentScreen = 1;
                        score = 0;
                        return;
                    case 2:
                        nextPhase = 8;
                        return;
                    case 3:
                        nextPhase = 3;
                        return;
                    case 4:
                        loadText("/word.txt", 1, font, 3, 164, 181);
                        lastTextPage = pageCount;
                        textPage = 1;
                        nextPhase = 4;
                        return;
                    case 5:
                        {
                            new HighScoreCanvas(Display.getDisplay(GTSMIDlet.midlet), this).startQuery(130);
                            return;
                        }
                    case 6:
                        nextPhase = 5;
                        return;
                    default:
                        return;
                }
            case 64:
                mainMenuIndex = mainMenuIndex + 1 > mainMenuCount ? 1 : mainMenuIndex + 1;
                return;
            default:
                break;
        }
    }

    private void drawHelpMenu() {
        String[] items = {"\u6e38\u620f\u7b80\u4ecb", "\u64cd\u4f5c\u8bf4\u660e", "\u73a9\u6cd5\u6307\u5357",
                "\u5236\u4f5c"};
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(8, 24, 22);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.setFont(font);
        int x = this.screenWidth / 2 - font.stringWidth(items[0]) / 2;
        int y = 55;
        for (int i = 0; i < items.length; i++) {
            graphics.drawString(items[i], x, y, Graphics.TOP | Graphics.LEFT);
            y += 25;
        }
    }

    // 帮助菜单按键，选中后读入对应段落
    private void handleHelpMenu() {
        graphics.setColor(16711680);
        switch (newKeys) {
            case 4:
                helpIndex = helpIndex - 1 <= 0 ? helpCount : helpIndex - 1;
                break;
            case 32:
            case 4096:
                switch (helpIndex) {
                    case 1:
                        loadText("/word.txt", 6, font, 3, 164, 181);
                        lastTextPage = pageCount;
                        textPage = 1;
                        break;
                    case 2:
                        loadText("/word.txt", 8, font, 3, 164, 181);
                        lastTextPage = pageCount;
                        textPage = 1;
                        break;
                    case 3:
                        loadText("/word.txt", 7, font, 3, 164, 181);
                        lastTextPage = pageCount;
                        textPage = 1;
                        break;
                    case 4:
                        loadText("/word.txt", 2, font, 3, 164, 181);
                        lastTextPage = pageCount;
                        textPage = 1;
                        break;
                    default:
                        break;
                }
                nextPhase = 6;
                break;
            case 256:
                helpIndex = helpIndex + 1 > helpCount ? 1 : helpIndex + 1;
                break;
            case 8192:
                nextPhase = 7;
                break;
            default:
                break;
        }
        int y = 57 + (helpIndex - 1) * 25;
        graphics.fillArc(30, y, 6, 6, 0, 360);
    }

    private static void turnPage() {
        // Bit 4 turns back and bit 0x100 turns forward one page; textPage stays within
        // 1..lastTextPage.
        if ((newKeys & 4) != 0) {
            textPage = --textPage < 1 ? 1 : textPage;
            return;
        }
        if ((newKeys & 0x100) != 0) {
            textPage = ++textPage > lastTextPage ? lastTextPage : textPage;
        }
    }

    private void clearScreenBack(boolean z) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (!z) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        graphics.setColor(8, 24, 22);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16777215);
        graphics.setFont(font);
    }

    //加载主界面画面
    private void loadMenuAssets() {
        loadImage("/bk.png");
        mainMenuImage = loadImage("/mainMenu.png");
        optionImage = loadImage("/option.png");
        highScoreImage = loadImage("/jifenbang.png");
        mainFrames = loadSidData(0);
        setLineSpacing(font.getHeight());
    }

    private static void collectGarbage() {
        System.gc();
    }

    /**
     * Drops image references and the resource pack's data before collecting garbage, so the
     * memory can be reclaimed before exit.
     */
    private void releaseResources() {
        logo60Image = null;
        backgroundMap.release();
        for (int i = 0; i < rosterSize; i++) {
            playerImages[i] = null;
        }
        mainMenuImage = null;
        nameImage = null;
        statLabelImage = null;
        atlas = null;
        netImage = null;
        System.gc();
    }

    private void setLineSpacing(int height) {
        setTextLayout(height, 0);
    }

    // wrapMode 为 0 时按字换行，否则按空格分词换行
    private void setTextLayout(int height, int wrapMode) {
        // lineSpacing is the font height plus a 3-pixel gap between lines.
        lineSpacing = height + 3;
        this.textWrapMode = wrapMode;
    }

    private void clearText() {
        textLength = 0;
        text = null;
        lineStarts = null;
        pageStarts = null;
        scrollOffset = -1;
    }

    // 绘制一页文字：3 居中，4 向上滚动，其余左对齐
    private void drawTextPage(Graphics graphics, int page, int x, int y) {
        int lineY = y;
        char[] text = this.text;
        int line = pageStarts[page - 1];
        int lastLine = page < pageCount ? pageStarts[page] - 1 : this.lineCount;
        Font font = graphics.getFont();
        switch (alignMode) {
            case 3:
                do {
                    int start = lineStarts[line - 1];
                    int length = lineEnds[line - 1] - start;
                    if (length != 0) {
                        graphics.drawChars(text, start, length, x + (textBoxWidth - font.charsWidth(text, start, length)) / 2, lineY, Graphics.TOP | Graphics.LEFT);
                    }
                    lineY += lineSpacing;
                } while (line++ < lastLine);
                return;
            case 4:
                {
                    int scrollLine = pageStarts[0];
                    int totalLines = this.lineCount;
                    int bottom = y + textBoxHeight;
                    // clearText leaves scrollOffset at -1, so the first draw after loading starts
                    // at lineSpacing; after the text has scrolled past the top by textHeight +
                    // textBoxHeight, it restarts.
                    if (scrollOffset >= 0 && scrollOffset <= textHeight + textBoxHeight) {
                        scrollOffset = scrollOffset + 1;
                    } else {
                        scrollOffset = lineSpacing;
                    }
                    int scrollY = bottom - scrollOffset;
                    graphics.setClip(x, y, textBoxWidth, textBoxHeight);
                    do {
                        int start = lineStarts[scrollLine - 1];
                        int length = lineEnds[scrollLine - 1] - start;
                        if (length != 0 && scrollY > y - lineSpacing && scrollY < bottom) {
                            graphics.drawChars(text, start, length, x + (textBoxWidth - font.charsWidth(text, start, length)) / 2, scrollY, Graphics.TOP | Graphics.LEFT);
                        }
                        scrollY += lineSpacing;
                    } while (scrollLine++ < totalLines);
                    return;
                }
            default:
                do {
                    int start = lineStarts[line - 1];
                    int length = lineEnds[line - 1] - start;
                    if (length != 0) {
                        graphics.drawChars(text, start, length, x, lineY, Graphics.TOP | Graphics.LEFT);
                    }
                    lineY += lineSpacing;
                } while (line++ < lastLine);
                return;
        }
    }

    // 按文本框大小把文字分行、分页
    private void layoutText(Font font, int alignMode, int boxWidth, int boxHeight) {
        if (this.text == null) {
            throw new NullPointerException();
        }
        this.textBoxWidth = boxWidth;
        this.textBoxHeight = boxHeight;
        char[] text = this.text;
        this.alignMode = alignMode;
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
        // textWrapMode 0 fills each line char by char until the box width is reached; any other mode
        // breaks only at spaces.
        if (textWrapMode == 0) {
            while (pos < length) {
                starts[lines++] = pos;
                if (pageY >= boxHeight) {
                    pages[pageTotal++] = lines;
                    // The first line of a page counts only the font height, since lineSpacing adds
                    // 3 pixels of gap.
                    pageY = lineSpacing - 3;
                    if (newParagraph != 0) {
                        paragraphs[paragraphTotal++] = pageTotal;
                        newParagraph = 0;
                    }
                }
                int width = font.charWidth(text[pos]);
                while (width < boxWidth && pos < length) {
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
                    width += font.charWidth(text[pos < length ? pos : length - 1]);
                }
                ends[lines - 1] = escaped != 0 ? pos - 2 : pos;
                escaped = 0;
                pageY += lineSpacing;
            }
        } else {
            int lineStart = 0;
            int lineEnd = 0;
            int wordWidth = 0;
            while (pos < length) {
                starts[lines++] = lineStart;
                if (pageY >= boxHeight) {
                    pages[pageTotal++] = lines;
                    pageY = lineSpacing - 3;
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
                if (pos >= length && escaped == 0) {
                    lineEnd = length;
                }
                escaped = 0;
                ends[lines - 1] = lineEnd;
                pageY += lineSpacing;
            }
        }
        lineStarts = new int[lines];
        System.arraycopy(starts, 0, lineStarts, 0, lines);
        lineEnds = new int[lines];
        System.arraycopy(ends, 0, lineEnds, 0, lines);
        pageStarts = new int[pageTotal];
        System.arraycopy(pages, 0, pageStarts, 0, pageTotal);
        paragraphStartPages = new int[paragraphTotal];
        System.arraycopy(paragraphs, 0, paragraphStartPages, 0, paragraphTotal);
        lineCount = lines;
        pageCount = pageTotal;
        // Total scroll height; for example lineSpacing 15 with 20 lines gives 15 * 20 + 10 = 310
        // pixels.
        textHeight = lineSpacing * lines + 10;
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
                    if ((ch = readChar(stream)) != '\n' && ch != '\r') {
                        if (ch == '<') {
                            if ((ch = readChar(stream)) == '/') {
                                do {
                                    closeTag[tagPos++] = readChar(stream);
                                } while (closeTag[tagPos - 1] != '>');
                                if (--tagPos == tagLength) {
                                    for (int k = 0; k < tagPos; k++) {
                                        if (closeTag[k] != tag[k]) {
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
                        if (inSection != 0 && hasContent != 0) {
                            if (sectionDone != 0) {
                                break;
                            }
                            buffer[count++] = ch;
                        }
                    }
                }
            } catch (EOFException e) {}
            stream.close();
            text = null;
            textLength = count;
            text = new char[textLength];
            System.arraycopy(buffer, 0, text, 0, textLength);
            System.gc();
        } catch (IOException e) {
            // A read failure (IOException) is reported to the caller as IllegalArgumentException;
            // a missing resource gives a null stream, and the first readChar throws
            // NullPointerException.
            throw new IllegalArgumentException();
        }
    }

    // 读一个小端序的双字节字符
    private static char readChar(DataInputStream stream) throws IOException {
        int low = stream.read();
        int high = stream.read();
        if ((low | high) < 0) {
            throw new EOFException();
        }
        return (char) ((high << 8) + (low << 0));
    }
}
