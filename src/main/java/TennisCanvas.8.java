import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class TennisCanvas extends FullCanvas implements Runnable {
  public Image background;
  public int score = 0;
  public boolean running2 = true;
  public int[] speedTable = { 100, 75, 66, 55, 50, 43, 23, 14 };
  private static int keyState2;
  private static Graphics graphics;
  private Font font = Font.getDefaultFont();
  private static int cursorIndex = 1;
  private static int cursorMax;
  public ResourcePack state = new ResourcePack((byte) 0);
  public int originX;
  public int originY;
  public int screenWidth = 176;
  public int screenHeight = 208;
  public Sprite actionDataA;
  public Sprite actionDataB;
  private int lineAdvance;
  public static boolean musicOn;
  public static int[][] ball = new int[4][3];
  public static int[][] hitBoxes = new int[9][4];
  public Image[] spriteImages = new Image[9];
  public static Image arrowImage;
  public static Image ballImage;
  public static Image atlas;
  public short[][] animFrames;
  public short[][] cardFrames;
  public short[][] digitRects;
  public static int recordRound;
  public static int currentRound;
  public static int roundIndex;
  public int cursorRow = 0;
  public int currentLevel = 1;
  public static boolean paused = false;
  public static int difficulty = 1;
  public static int stepLimit = 7;
  public static int[] cardValues = new int[3];
  public static int cellWidth = 24;
  public static int cellHeight = 24;
  public static int gap = 30;
  public static int gapY = 30;
  public static int[][] cardData = new int[2][3];
  public static boolean airborne;
  public static boolean ballInPlay;
  public static boolean gameOver;
  public static boolean hitFlag;
  public static boolean bonusFlag;
  public static int side;
  public static int turn;
  public static int courtIndex;
  // Corner offsets derived from the court dimensions.
  public static int[][] courtCorners = { { TennisCanvas.courtSize[1] / 2, TennisCanvas.courtSize[0] },
      { -TennisCanvas.courtSize[1] / 2, TennisCanvas.courtSize[0] },
      { -TennisCanvas.courtSize[1] / 2, -TennisCanvas.courtSize[0] },
      { TennisCanvas.courtSize[1] / 2, -TennisCanvas.courtSize[0] } };
  public static int[][] arrowOffsets = { { -TennisCanvas.courtSize[1] / 2, -TennisCanvas.courtSize[3] },
      { TennisCanvas.courtSize[1] / 2, -TennisCanvas.courtSize[3] } };
  /**
   * Overlapping bands along courtSize[0]. For example, with courtSize[0] = 100 they are {10,30},
   * {30,80} and {70,100}, and borderSize below is 20.
   */
  public static int[][] ranges = { { TennisCanvas.courtSize[0] / 10, TennisCanvas.courtSize[0] * 3 / 10 },
      { TennisCanvas.courtSize[0] * 3 / 10, TennisCanvas.courtSize[0] * 8 / 10 },
      { TennisCanvas.courtSize[0] * 7 / 10, TennisCanvas.courtSize[0] } };
  public static int borderSize = TennisCanvas.courtSize[0] * 2 / 10;
  public static int[] outcomes = new int[2];
  public static int[] actionCode = new int[2];
  public static boolean dirtyFlag;
  public static boolean ballInPlay2;
  public static int countdown = 10;
  public static boolean dragging;
  public static int dragStart;
  public static int cursorY;
  public static int[][] lastPos = new int[2][2];
  public static int[][] actionFlags = new int[2][2];
  public static boolean gameOver2;
  public static int currentScreen;
  public static boolean aiEnabled;
  public static int matchIndex = 8;
  public static int currentStage = 1;
  public static int[][] bracket = new int[8][4];
  public static int gameSpeed = 1;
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
  public static int returnState;
  public static boolean redrawNeeded;
  public static int roundNumber;
  public static boolean hasRecord;
  public static int nextPhase;
  public static boolean gameOver3;

  private void drawPlayerSelect() {
    this.paintFrame(graphics, 0, 0, 0);
    this.drawFrame(this.screenWidth / 2 - 54, this.screenHeight / 2 - 54, 108, 108);
    this.drawHLine(this.screenWidth / 2 - 52, this.screenHeight / 2, 108);
    graphics.setClip(this.originX, this.originY, this.screenWidth, this.screenHeight);
    graphics.setColor(16711680);
    graphics.drawString("\u9009\u624b", this.screenWidth / 2 + 14, this.screenHeight / 2 + 6, 0);
    this.drawNumber(levelSpeeds[1][0], this.screenWidth / 2 + 14, this.screenHeight / 2 + 6 + gapY);
    this.drawImageColumn(this.screenWidth / 2 + 5 - this.digitRects[0][2] * 2 - 2 - this.animFrames[8][2],
        this.screenHeight / 2 + 6, this.animFrames[8][3] + 2);

    for (int i = 0; i < 3; ++i) {
      // levelSpeeds[1] columns 3 to 5 hold the rolled opponent stats from rollPlayerStats.
      cardValues[i] = levelSpeeds[1][3 + i];
    }

    this.drawNumberRow(cardValues, this.screenWidth / 2 + 5 - this.digitRects[0][2] * 2,
        this.screenHeight / 2 + 6, this.animFrames[8][3] + 2);
    this.drawFrame(this.screenWidth / 2 - 32, this.screenHeight / 2 - 50, cellWidth, cellHeight);
    // The stored values are 1-based, so 1 is subtracted to index the image and frame arrays.
    this.drawImageAt(this.spriteImages[levelTimes[0][0] - 1], this.screenWidth / 2 - 30,
        this.screenHeight / 2 - 48, 0);
    this.drawSprite(ballImage, this.cardFrames[levelSpeeds[0][0] - 1],
        this.screenWidth / 2 - 30 + gap - this.cardFrames[currentRound - 1][2] - 4,
        this.screenHeight / 2 - 48 + 1 + gapY, 0);
    this.drawImageColumn(this.screenWidth / 2 - 1, this.screenHeight / 2 - 48,
        this.animFrames[8][3] + 2);

    for (int i = 0; i < 3; ++i) {
      cardValues[i] = levelTimes[0][3 + i];
    }

    this.drawNumberRow(cardValues, this.screenWidth / 2 - 1 + this.animFrames[8][2] + 2,
        this.screenHeight / 2 - 48, this.animFrames[8][3] + 2);
  }

  private void handleCourtMenu() {
    switch (keyState2) {
    case 4:
      // The cursor wraps within 1 to difficultyLevel in both directions.
      menuCursor = menuCursor - 1 < 1 ? difficultyLevel : menuCursor - 1;
      break;
    case 32:
    case 4096:
      switch (menuCursor) {
      case 1:
        loadTaggedText("/word.txt", 5, "7", this.font, 3, 164, 113);
        cursorMax = this.lineAdvance;
        cursorIndex = 1;
        currentRound = 1;
        cursorRow = 0;
        this.currentLevel = 1;
        roundIndex = imageCount;
        difficulty = 1;
        nextState = 1;
        break;
      case 2:
        difficulty = 1;
        nextState = 2;
      }
      break;
    case 256:
      menuCursor = menuCursor + 1 > difficultyLevel ? 1 : menuCursor + 1;
      break;
    case 8192:
      nextPhase = 7;
    }

  }

  private void handleSetupKeys() {
    switch (keyState2) {
    case 4:
      // Wraps within 1 to maxPlayers. Values at or below 0 wrap to the top.
      loadStatus = loadStatus - 1 <= 0 ? maxPlayers : loadStatus - 1;
      break;
    case 16:
      // Row 3 toggles music from either horizontal key and applies the new setting immediately.
      if (loadStatus == 3) {
        musicOn = !musicOn;
        this.setMusicVolume(musicOn);
      }
      break;
    case 32:
    case 4096:
      switch (loadStatus) {
      case 1:
        if (aiEnabled) {
          nextPhase = 7;
          this.loadAssets();
        }

        if (continueAllowed) {
          nextState = 15;
        }

        gameOver3 = false;
        paused = false;
        cursorY = 1;
        break;
      case 2:
        gameOver3 = false;
        paused = false;
        cursorY = 1;
        break;
      case 3:
        gameOver3 = false;
        paused = false;
        cursorY = 1;
      }

      break;
    case 64:
      if (loadStatus == 3) {
        musicOn = !musicOn;
        this.setMusicVolume(musicOn);
      }
      break;
    case 256:
      loadStatus = loadStatus + 1 > maxPlayers ? 1 : loadStatus + 1;
      break;
    case 8192:
      gameOver3 = false;
      paused = false;
      cursorY = 1;
    }

    // Marker beside the selected menu row.
    int rowY = 63 + (loadStatus - 1) * 25;
    graphics.fillArc(this.originX + 60 - 6, this.originY + rowY + 12, 6, 6, 0, 360);
  }

  private static void randomizeRecords() {
    // Only rows 0 to matchIndex - 1 are rolled, and column 0 of each row is left untouched. Each
    // value is drawn with bounds 20 and 30.
    for (int i = 0; i <= matchIndex - 1; ++i) {
      hitBoxes[i][1] = randomInRange(20, 30);
      hitBoxes[i][2] = randomInRange(20, 30);
      hitBoxes[i][3] = randomInRange(20, 30);
    }

  }

  private void runState() {
    switch (nextState) {
    case 0:
      this.drawMenu(this.screenWidth / 2 - 20, this.screenHeight / 2 - this.font.getHeight() - 12,
          this.font.getHeight() + 8);
      this.handleCourtMenu();
      return;
    case 1:
      this.updateState3();
      // Each frame advances the loading counter by one step until it reaches stepLimit.
      if (difficulty < stepLimit) {
        this.drawLoading(difficulty, stepLimit);
        moveCursor();
        graphics.setColor(16711680);
        this.drawTextLines(graphics, cursorIndex, 6, 96);
        ++difficulty;
      }

      // This fires on the call where difficulty first equals 7, the same call that moves the state
      // to 8, so the records are randomized once per loading pass.
      if (difficulty == 7) {
        randomizeRecords();
        cursorY = 1;
      }

      if (difficulty == stepLimit) {
        nextState = 8;
      }

      return;
    case 2:
      try {
        // Opening with create set to true makes an empty store on first run, so hasRecord is false
        // rather than an error.
        RecordStore nextRecordId = RecordStore.openRecordStore("Tennis1", true);
        hasRecord = nextRecordId.getNumRecords() > 0;
        nextRecordId.closeRecordStore();
      } catch (Exception e) {
        System.out.println("asdf");
        e.printStackTrace();
      }

      nextState = 13;
      return;
    case 3:
      if (!gameOver3) {
        this.handleMatchMenu();
        this.paintScreen();
      }

      if (gameOver3 && paused) {
        this.drawMainMenu2();
      }

      // The same pause pattern appears in each in-game state. The 4096 bit opens the overlay and
      // sets cursorY to 2, and handleSetupKeys clears gameOver3 and paused to close it.
      switch (cursorY) {
      case 1:
        if ((keyState2 & 4096) != 0) {
          gameOver3 = true;
          paused = true;
          cursorY = 2;
          return;
        }

        return;
      case 2:
        if (paused) {
          this.handleSetupKeys();
        }

        return;
      default:
        return;
      }
    case 4:
      this.drawPlayerSelect();
      // The 32 and 4096 bits are ignored while the overlay is open, so confirming in the overlay
      // does not also leave this screen.
      if (!gameOver3 && ((keyState2 & 32) != 0 || (keyState2 & 4096) != 0)) {
        nextState = 9;
        this.releaseLevelImages();
      }

      if (gameOver3 && paused) {
        this.drawMainMenu2();
      }

      switch (cursorY) {
      case 1:
        if ((keyState2 & 4096) != 0) {
          gameOver3 = true;
          paused = true;
          cursorY = 2;
          return;
        }

        return;
      case 2:
        if (paused) {
          this.handleSetupKeys();
        }

        return;
      default:
        return;
      }
    case 5:
      this.drawGameScene(36, 69);
      if (!gameOver3) {
        this.clampCamera(36, 69);
      }

      this.renderFrame();
      TennisCanvas.checkMatchEnd();
      redrawNeeded = true;
      if (gameOver3 && paused) {
        this.drawMainMenu2();
      }

      switch (cursorY) {
      case 1:
        if ((keyState2 & 4096) != 0) {
          gameOver3 = true;
          paused = true;
          cursorY = 2;
          return;
        }

        return;
      case 2:
        if (paused) {
          this.handleSetupKeys();
        }

        return;
      default:
        return;
      }
    case 6:
      this.releaseResources2();
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.drawMatchResult();
      // redrawNeeded is set each frame of state 5 and cleared here, so the result is applied
      // exactly once even though state 6 redraws every frame.
      if (redrawNeeded) {
        TennisCanvas.applyMatchResult();
        redrawNeeded = false;
      }

      if (!gameOver3 && ((keyState2 & 32) != 0 || (keyState2 & 4096) != 0)) {
        returnState = 3;
        this.advanceMatch();
        difficulty = 2;
        nextState = 12;
      }

      if (gameOver3 && paused) {
        this.drawMainMenu2();
      }

      switch (cursorY) {
      case 1:
        if ((keyState2 & 4096) != 0) {
          gameOver3 = true;
          paused = true;
          cursorY = 2;
          return;
        }

        return;
      case 2:
        if (paused) {
          this.handleSetupKeys();
        }

        return;
      default:
        return;
      }
    // Saves before releasing images and reloading assets, then returns to the main menu.
    case 7:
      TennisCanvas.saveGame();
      this.releaseResources2();
      this.releaseLevelImages();
      this.loadAssets();
      nextState = 0;
      nextPhase = 7;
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
      nextState = 5;
      return;
    case 10:
      loadTaggedText("/word.txt", 5, new StringBuffer().append(roundNumber).toString(), this.font, 3, 164, 181);
      cursorMax = this.lineAdvance;
      cursorIndex = 1;
      nextState = 11;
      return;
    case 11:
      this.clearScreen(false);
      moveCursor();
      this.drawTextLines(graphics, cursorIndex, 6, 6);
      // Any key dismisses the text and returns to the match menu.
      if (keyState2 != 0) {
        this.resetText();
        nextState = 3;
      }

      return;
    case 12:
      this.loadLevelImages();
      // This loader skips step 6, so it takes one fewer frame than case 1 before returning to
      // returnState.
      if (difficulty == 6) {
        difficulty = 7;
      }

      if (difficulty < stepLimit) {
        this.drawLoading(difficulty, stepLimit);
        ++difficulty;
      }

      if (difficulty == stepLimit) {
        nextState = returnState;
      }

      return;
    case 13:
      this.clearScreen(false);
      String message;
      if (hasRecord) {
        message = "\u8bfb\u53d6\u4e2d...";
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2,
            this.screenHeight / 2 - this.font.getHeight() - 1, 0);
        this.loadGame();
        nextState = 14;
      } else {
        message = "\u6ca1\u6709\u8bb0\u5f55!";
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2,
            this.screenHeight / 2 - this.font.getHeight() - 1, 0);
        message = "\u6309\u4efb\u610f\u952e\u8fd4\u56de";
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2,
            this.screenHeight / 2 + 1, 0);
      }

      // With no save, any key returns to state 0. With a save, loading starts immediately without
      // waiting for a key.
      if (!hasRecord && keyState2 != 0) {
        nextState = 0;
      }

      return;
    case 14:
      this.clearScreen(false);
      TennisCanvas.collectGarbage();
      this.releaseMenuImages();
      this.releaseResources2();
      System.gc();
      aiEnabled = false;
      continueAllowed = true;
      cursorY = 1;
      difficulty = 2;
      returnState = 3;
      TennisCanvas.copyPlayerData();
      // configReady picks the larger menu with four rows and starts the cursor on row 4. Otherwise
      // the menu has three rows and starts on row 1.
      if (configReady) {
        nextState = 12;
        menuCount = 4;
        level = 4;
      } else {
        nextState = 12;
        menuCount = 3;
        level = 1;
      }

      return;
    case 15:
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(8, 24, 22);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(16777215);
      this.resetViewport();
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(8, 24, 22);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(16777215);
      graphics.drawString("\u5b58\u50a8\u4e2d...", this.screenWidth / 2 - this.font.stringWidth("\u5b58\u50a8\u4e2d...") / 2,
          this.screenHeight / 2 - this.font.getHeight() / 2, 0);

      // Copies the committed snapshot in levelTimes[1], not the working row, into the saved player
      // row before writing.
      for (int i = 0; i < levelSpeeds[0].length; ++i) {
        levelSpeeds[0][i] = levelTimes[1][i];
      }

      TennisCanvas.saveGame();
      // Row 1 returns to the menu through state 7. The other rows hand control to phase 5.
      if (loadStatus == 1) {
        nextState = 7;
      } else {
        nextPhase = 5;
      }
    }

  }

  /**
   * currentRound is used as a 1-based row into hitBoxes, so it must be at least 1.
   */
  private static void copyPlayerFromRecord() {
    levelSpeeds[0][0] = pendingRowValue;
    levelSpeeds[0][1] = 0;
    levelSpeeds[0][2] = 8;
    levelSpeeds[0][3] = hitBoxes[currentRound - 1][1];
    levelSpeeds[0][4] = hitBoxes[currentRound - 1][2];
    levelSpeeds[0][5] = hitBoxes[currentRound - 1][3];
    levelSpeeds[0][6] = 0;
    levelSpeeds[0][7] = 0;
    levelSpeeds[0][8] = 0;
    levelSpeeds[0][9] = 0;
    levelSpeeds[0][10] = 0;
  }

  /**
   * The stat range depends on the tier in levelSpeeds[0][1]. For example, tier 2 rolls each of
   * columns 3 to 5 in 50 to 65, and any tier outside 0 to 4 falls back to 20 to 25.
   */
  private static void rollPlayerStats() {
    int min = 20;
    int max = 25;
    switch (levelSpeeds[0][1]) {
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

    levelSpeeds[1][0] = randomInRange(1, 100);
    levelSpeeds[1][3] = randomInRange(min, max);
    levelSpeeds[1][4] = randomInRange(min, max);
    levelSpeeds[1][5] = randomInRange(min, max);
  }

  /**
   * Fills both rows of levelTimes, so row 1 becomes the baseline that handleMatchMenu uses as the
   * lower bound and that copyMatchData later refreshes.
   */
  private static void copyPlayerData() {
    for (int i = 0; i < levelSpeeds[0].length; ++i) {
      levelTimes[0][i] = levelSpeeds[0][i];
      levelTimes[1][i] = levelSpeeds[0][i];
    }

  }

  private void handleMatchMenu() {
    switch (keyState2) {
    case 4:
      level = level - 1 > 0 ? level - 1 : menuCount;
      break;
    case 16:
      if (level == 4) {
        if (levelTimes[0][9] <= 0) {
          levelTimes[0][9] = 0;
          return;
        }

        --levelTimes[0][9];
        return;
      }

      // Rows 1 to 3 map to stat columns 3 to 5. A stat can't drop below its committed value in
      // levelTimes[1], and each point removed goes back to the pool in column 6.
      if (levelTimes[0][level + 2] <= levelTimes[1][level + 2]) {
        levelTimes[0][level + 2] = levelTimes[1][level + 2];
        return;
      }

      --levelTimes[0][level + 2];
      ++levelTimes[0][6];
      return;
    case 32:
    case 4096:
      TennisCanvas.copyMatchData();
      TennisCanvas.rollPlayerStats();
      nextState = 4;
      break;
    case 64:
      if (level == 4) {
        // Row 4 moves column 9 between 0 and the current tier in column 1. Reaching the top sets
        // it to levelSpeeds[0][1].
        if (levelTimes[0][9] >= levelTimes[0][1]) {
          levelTimes[0][9] = levelSpeeds[0][1];
          return;
        }

        ++levelTimes[0][9];
        return;
      }

      // A stat can only rise while the pool in column 6 has points, and each point moved out of
      // the pool is moved into the stat.
      if (levelTimes[0][6] <= 0) {
        levelTimes[0][level + 2] = levelTimes[0][level + 2];
        return;
      }

      ++levelTimes[0][level + 2];
      --levelTimes[0][6];
      return;
    case 256:
      level = level + 1 > menuCount ? 1 : level + 1;
    }

  }

  private static void applyMatchResult() {
    // Points are awarded only when column 9 equals the tier in column 1. cardData[0][1] == 2
    // selects the config columns 1 and 3, otherwise columns 2 and 4 are used. The matches-left
    // counter in column 2 drops on every call.
    if (levelTimes[0][9] == levelTimes[0][1]) {
      if (cardData[0][1] == 2) {
        levelTimes[0][7] = levelTimes[0][7] + levelConfigs[levelTimes[0][1]][1];
        levelTimes[0][6] = levelTimes[0][6] + levelConfigs[levelTimes[0][1]][3];
        ++levelTimes[0][8];
        levelTimes[0][10] = levelTimes[0][10] + 1;
      } else {
        levelTimes[0][7] = levelTimes[0][7] + levelConfigs[levelTimes[0][1]][2];
        levelTimes[0][6] = levelTimes[0][6] + levelConfigs[levelTimes[0][1]][4];
      }
    }

    int[] stats = levelTimes[0];
    --stats[2];
  }

  private void drawMatchResult() {
    String message;
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(8, 24, 22);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(16777215);
    // Shows the same config columns that applyMatchResult adds, so the two methods must be changed
    // together.
    if (levelTimes[0][9] == levelTimes[0][1]) {
      if (cardData[0][1] == 2) {
        message = new StringBuffer("\u80dc\u5229\uff0c\u83b7\u5f97").append(levelConfigs[levelTimes[0][1]][1]).append("\u79ef\u5206").toString();
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 - 12, 0);
        message = new StringBuffer("\u83b7\u5f97").append(levelConfigs[levelTimes[0][1]][3]).append("\u6280\u80fd\u70b9\u6570").toString();
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 + 3, 0);
      } else {
        message = new StringBuffer("\u5931\u8d25\uff0c\u83b7\u5f97").append(levelConfigs[levelTimes[0][1]][2]).append("\u79ef\u5206").toString();
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 - 12, 0);
        message = new StringBuffer("\u83b7\u5f97").append(levelConfigs[levelTimes[0][1]][4]).append("\u6280\u80fd\u70b9\u6570").toString();
        graphics.drawString(message, this.screenWidth / 2 - this.font.stringWidth(message) / 2, this.screenHeight / 2 + 3, 0);
      }
    }

  }

  private void advanceMatch() {
    // Column 2 counts the matches left in the block. Once it reaches 0, the player is promoted,
    // ends the game, or is sent to text screen 10, and a promotion refills the counter to 8.
    if (levelTimes[0][2] == 0) {
      if (levelTimes[0][9] != levelTimes[0][1]) {
        configReady = true;
        nextState = 10;
      } else if (levelTimes[0][8] < 7) {
        TennisCanvas.copyMatchData();
        graphics.drawString("\u6e38\u620f\u7ed3\u675f", 0, 0, 0);
        returnState = 7;
        return;
      } else {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(1604360);
        switch (levelTimes[0][1]) {
        case 0:
          ++levelTimes[0][1];
          roundNumber = 1;
          break;
        case 1:
          ++levelTimes[0][1];
          roundNumber = 1;
          break;
        case 2:
          ++levelTimes[0][1];
          roundNumber = 1;
          break;
        case 3:
          // Tier 3 advances only once column 10, which applyMatchResult raises by one per win,
          // reaches 29. Otherwise the tier stays at 3.
          if (levelTimes[0][10] >= 29) {
            ++levelTimes[0][1];
            roundNumber = 4;
          } else {
            levelTimes[0][1] = 3;
            roundNumber = 3;
          }
          break;
        case 4:
          // At tier 4, a count of 8 in column 8 adds 50 to the pool in column 6 instead of setting
          // roundNumber.
          if (levelTimes[0][8] == 8) {
            levelTimes[0][6] += 50;
          } else {
            roundNumber = 5;
          }
        }

        levelTimes[0][2] = 8;
        TennisCanvas.copyMatchData();
        configReady = true;
        returnState = 3;
      }
    } else {
      configReady = false;
      nextState = 3;
    }

    TennisCanvas.clearFlags();
  }

  private static void copyMatchData() {
    for (int i = 0; i < levelTimes[0].length; ++i) {
      levelTimes[1][i] = levelTimes[0][i];
    }

  }

  private static void clearFlags() {
    configReady = false;
    ballInPlay2 = false;
  }

  /**
   * Persists the player row first, then recordRound and currentRound, all as ints. loadGame reads
   * them back in this exact order, so any change to the layout or to the length of levelSpeeds[0]
   * must be made on both sides, or old saves will load shifted.
   */
  private static void saveGame() {
    try {
      RecordStore ex = RecordStore.openRecordStore("Tennis1", true);
      int recordCount = ex.getNumRecords();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // Record layout: player row, then recordRound and currentRound.
      for (int i = 0; i < levelSpeeds[0].length; ++i) {
        dos.writeInt(levelSpeeds[0][i]);
      }

      dos.writeInt(recordRound);
      dos.writeInt(currentRound);
      byte[]  data = baos.toByteArray();
      // An empty store gets a new record, which becomes record 1 in a fresh store. After that,
      // record 1 is overwritten, so the store never holds more than one save.
      if (recordCount <= 0) {
        ex.addRecord(data, 0, data.length);
      } else {
        ex.setRecord(1, data, 0, data.length);
      }

      baos.close();
      dos.close();
      ex.closeRecordStore();
    } catch (Exception e) {
      System.out.println("asdf");
      e.printStackTrace();
    }

  }

  private void loadGame() {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(1604360);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(16764932);
    graphics.setFont(this.font);

    try {
      RecordStore ex = RecordStore.openRecordStore("Tennis1", true);
      int recordCount = ex.getNumRecords();
      if (recordCount > 0) {
        hasRecord = true;
        byte[]  data = ex.getRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        // Must mirror the write order in saveGame. If an exception stops reading partway, the
        // fields already read keep their new values and the rest keep their old ones.
        for (int i = 0; i < levelSpeeds[0].length; ++i) {
          levelSpeeds[0][i] = dis.readInt();
        }

        recordRound = dis.readInt();
        currentRound = dis.readInt();
        bais.close();
        dis.close();
      } else {
        hasRecord = false;
      }

      ex.closeRecordStore();
    } catch (Exception e) {
      System.out.println("asdf");
      e.printStackTrace();
    }

  }

  private void loadHighScores() {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(1604360);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(16764932);
    graphics.setFont(this.font);

    try {
      RecordStore ex = RecordStore.openRecordStore("Tennis", true);
      int recordCount = ex.getNumRecords();
      if (recordCount > 0) {
        hasRecord = true;
        byte[]  data = ex.getRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        // Reads eight rows of bracket, then eight rows of hitBoxes, then four trailing ints. The
        // order and row widths must match whatever wrote the "Tennis" store. hitBoxes has nine
        // rows, but only rows 0 to 7 are restored here.
        int j;
        for (j = 0; j < 8; ++j) {
          for (int i = 0; i < bracket[j].length; ++i) {
            bracket[j][i] = dis.readInt();
          }
        }

        for (j = 0; j < 8; ++j) {
          for (int i = 0; i < hitBoxes[j].length; ++i) {
            hitBoxes[j][i] = dis.readInt();
          }
        }

        gameSpeed = dis.readInt();
        recordRound = dis.readInt();
        currentStage = dis.readInt();
        currentRound = dis.readInt();
        bais.close();
        dis.close();
      } else {
        hasRecord = false;
      }

      ex.closeRecordStore();
    } catch (Exception e) {
      System.out.println("asdf");
      e.printStackTrace();
    }

  }

}
