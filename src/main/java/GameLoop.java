/*
 * Runs the whole game on one thread: the constructor starts run(), which waits for canvas
 * graphics, initializes resources once, then loops on a virtual clock and dispatches on gameState
 * to intro, menu, level-reveal, play, name-entry and message logic before flushing the screen.
 * Nearly all state is static and is read and written by GameScreen, GameMenu, GameUpdater,
 * BonusManager and the other classes this code calls. The board is two 11x13 int grids: boardCells
 * packs a gem colour bit, cell-kind bits and bonus bits into each cell, while boardFlags holds
 * clear marks, score marks and glint bits. On a settled board each check tick runs the swap, then
 * falling through fillBoard and propagateFall, then resolveMatches, scoreMatches and the
 * level-clear test. Requests such as pickRequested, singleClear, moveRequested or a pending size
 * are only consumed and reset here, on the game thread, at the next frame.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

//  Main game thread -- initialization, state updates and board logic

public final class GameLoop implements Runnable {

  // --- Score submission texts ---
  public static String smsScoreQuestion;
  /**
   * Null unless SMS is enabled and both the number and the question properties are set; initGame
   * nulls the number when the question is missing, so a non-null number implies smsScoreQuestion
   * is set.
   */
  public static String smsScoreNumber;
  /**
   * Same rule as the SMS pair: initGame nulls the URL when the question is absent, so a non-null
   * URL implies globalScoreQuestion is set.
   */
  public static String globalScoreUrl;
  private static String globalScoreQuestion;
  public static Image sharedImage = null;
  public static Image splashImage = null;

  // --- Application flags ---
  private static int orientation = 0;  // 1 = portrait only, landscape is refused
  /**
   * Set when a portrait-only build sees a screen wider than tall; while set, run() skips all
   * updates for states above 4 but still flushes and paces frames.
   */
  public static boolean wrongOrientation = false;
  private static int pendingWidth = -1;  // deferred resize
  private static int pendingHeight = -1;
  /**
   * Size last applied by a resize; run() compares each pending size with it to tell a return to
   * the size in use from a real change.
   */
  private static int lastWidth;
  private static int lastHeight;
  private static int savedGameState;  // state to resume on un-pause
  /**
   * From NOTDRAW: true flushes every frame and uses animateSwap, false flushes every other frame
   * and uses instantSwap.
   */
  private static boolean drawEveryFrame = true;
  /**
   * From NOTPA: lets run() drop play back to the menu when a frame ends more than 3 s behind its
   * 30 ms budget.
   */
  private static boolean paEnabled = true;
  /**
   * From NOTSNST: whether pauseGame stops the sound player.
   */
  private static boolean snstEnabled = true;
  /**
   * Set in loadStrings from NETSND; decides whether the options list has five entries and whether
   * the intro ends on message 7 or goes straight to the menu.
   */
  private static boolean netSoundEnabled = true;

  /**
   * Set by resumeGame; run() consumes it on the next unpaused frame to restart the music that fits
   * the current state, then clears it.
   */
  public boolean resumeFlag = false;

  public static boolean notSpaceFlag = false;

  // --- Fonts ---
  public static BitmapFont scoreFont;
  public static BitmapFont textFont;
  public static int textLineHeight = 0;

  // --- Sound ---
  public static boolean soundEnabled;

  // --- Remote config / promo ---
  private static boolean hasShareUrl = false;
  private static boolean hasFriendTask = false;
  private static boolean smsEnabled = false;

  // --- Message text ---
  public static Vector messageLines = null;
  /**
   * When set, the endReason 6 message puts the completion text before the final score.
   */
  public static boolean gameCompleted = false;
  public static int frameCount = 0;

  // --- Timers ---
  private static long currentTimeMillis;
  /**
   * Virtual-clock time of the last countdown tick; timeLeft drops by one each time frameClock
   * passes it by more than 2000.
   */
  private static long lastCountdownTime = 0L;
  private static long lastIntroTime = 0L;
  private static long lastFlashTime = 0L;
  private static long lastCheckTime = 0L;
  public static long lastMoveTime = 0L;
  public static long lastSpinTime = 0L;
  public static long lastTimerTime = 0L;
  private static long lastPopupTime = 0L;
  private static long lastColorChangeTime = 0L;
  public static long lastTimeBonusAnimTime = 0L;
  public static long lastBonusBackAnimTime = 0L;
  public static long lastEffectTime = 0L;
  public static long lastTickTime = 0L;
  public static long lastStoneAnimTime = 0L;
  public static long lastAdTime = 0L;
  public static long lastHelpTime = 0L;
  public static long lastSpriteTick = 0L;
  public static long lastSparkTick = 0L;
  public static long lastGlintTick = 0L;
  public static long lastGlintFrameTick = 0L;
  public static long lastBombTick = 0L;
  private static long lastRevealTime = 0L;
  private static long lastBonusIntroTime = 0L;

  // --- Main run flag ---
  private static boolean running = true;

  // --- Level state ---
  public static boolean levelPending = true;
  public static boolean pendingSeasonUpdate;

  // --- Initialization ---
  private static boolean firstRun = true;
  /**
   * When true, updateMenu advances the menu backdrop season once and clears it.
   */
  static boolean seasonChanged = true;

  // --- Board/game flags ---
  public static boolean falling = false;
  static boolean repaintNeeded;
  static boolean pendingRedraw = false;
  static int cursorColumn;
  static int cursorRow;
  static int swapFromColumn;
  static int swapFromRow;
  static int swapToColumn;
  static int swapToRow;
  static boolean isSelecting = false;
  /**
   * Requests an exchange of the from and to cells; animateSwap and instantSwap turn it off once
   * the bits are exchanged or the pair is rejected.
   */
  static boolean swapActive = false;
  /**
   * Set while an unmatched animated swap waits one check tick before animateSwap exchanges the
   * cells back.
   */
  private static boolean swapDone = false;
  /**
   * True between the animateSwap call that sets the slide offsets and the call that exchanges the
   * cells.
   */
  private static boolean swapFirstPicked = false;

  // --- Cursor movement ---
  static boolean cursorMoveUp = false;
  static boolean cursorMoveDown = false;
  static boolean cursorMoveLeft = false;
  static boolean cursorMoveRight = false;
  static boolean moveRequested = false;

  // --- Exit / state flags ---
  static boolean exitRequested = false;
  public static boolean boardRedrawNeeded;
  /**
   * True while marked cells are being cleared; updatePlay then runs GameUpdater.updateClearing and
   * holds back swaps, falls and match checks.
   */
  static boolean boardChanged = false;
  public static boolean forceFall = false;
  /**
   * Lets updatePlay clear all glints once when the board starts clearing or falling, instead of on
   * every such frame.
   */
  public static boolean glintsShown = false;
  static boolean flagsDirty = false;
  static int glintDelay = 0;
  /**
   * False after loadLevel and set true on the first settled board of the level; in bonus mode
   * falling blocks (cell bit 0x800000) can move and moveMask also blocks that bit.
   */
  public static boolean bonusMode;
  /**
   * At most one colour changer at a time: nextBonusBits sets this when it deals one,
   * breakMarkedCells clears it when that cell is hit.
   */
  public static boolean colorChangerActive = false;
  /**
   * Set by a real resolveMatches pass when a marked cell carries the bomb bonus 0x4000000;
   * scoreMatches then scores only the bomb's chainPoints and clears it.
   */
  private static boolean bonusFired;
  public static boolean bombActive = false;
  static boolean removeGemRequested = false;
  static boolean pickRequested = false;
  /**
   * Progress of the level reveal; computeBoardOffsets starts it at the number of empty left
   * columns and state 11 raises it until it equals revealEnd.
   */
  static int revealStep;
  private static int bonusIntroTicks;
  /**
   * Twice the larger of the last used row index and the last used column index, set by
   * computeBoardOffsets.
   */
  static int revealEnd;
  /**
   * Count of all-wall columns at the left edge of the current map.
   */
  static int leftEmptyColumns;
  static int revealPattern;

  // --- Board storage (11 rows x 13 columns) ---
  static int[][] boardCells;
  /**
   * One packed int per level, indexed by levelNumber - 1: bits 0-15 the allowed gem colours, bits
   * 16-20 background and timed-level flags, bits 24-30 the allowed bonuses.
   */
  private static int[] levelTable;
  /**
   * Marks parallel to boardCells: 0x10000 marks a cell for clearing, 0x1000000 a matched cell not
   * yet scored, 0x20000 a glint whose x and y variant sit in bits 0x40000 to 0x800000.
   */
  public static int[][] boardFlags;

  static boolean singleClear = false;
  static boolean columnClear = false;
  static boolean seasonCycle = false;
  /**
   * Values handled here: -1 paused, 3-5 intro, 6-10 and 16 menus, 11 level reveal, 12 play, 13
   * name entry, 14 builds a message, 15 shows it.
   */
  private static int gameState = 1;
  static int cursorMode = 0;
  static int levelNumber;
  /**
   * Extra moves: a restart sets 5, each removed gem spends one, and every fourth consecutive
   * cascade adds one up to 99.
   */
  static int moveBonus = 5;
  /**
   * Counted in 2000 ms ticks of the virtual clock: 60 on timed levels, 300 otherwise.
   */
  static int timeLeft;
  /**
   * Added to timeLeft for each matched time-bonus cell; startLevel sets it to 10.
   */
  private static int timeBonusStep;
  public static int displayValue;
  static int totalScore = 0;
  private static int levelScore;
  private static int bestChain;
  private static int bonusMoves;
  /**
   * Scratch total for the group countChain is walking, or for the cells a bomb marks.
   */
  static int chainPoints;
  public static int bombStep;
  private static int gemMask;  // gem colours allowed on the level
  static int bonusMask;        // bonus kinds allowed on the level
  /**
   * Bits 0x10000-0x80000 choose a fixed background; 0x100000 marks a timed level with a 60-tick
   * clock and a background chosen by level decade.
   */
  static int levelFlags;

  // --- Popups, effects and sparks (flat arrays of records) ---
  public static int[] popupData;
  /**
   * Scratch array used to grow or shrink popupData, five ints per record.
   */
  private static int[] popupTemp;
  /**
   * Grows by four ints per addEffect; GameUpdater.updateEffects runs only while it is non-null.
   */
  public static int[] effectData;
  public static int[] effectTemp;
  /**
   * Filled while loading a level, one record per tile cell; startLevel drops the previous level's
   * list first.
   */
  public static int[] sparkData;
  private static int[] sparkTemp;

  // --- Board images ---
  static Image backImage;
  static Image offscreenImage;
  static Image hudImage;
  static Image hudImageBottom;
  static Image elementsImage;
  static Image elementsDelImage;
  static Image elementsSparkImage;
  static Image silverBreakingImage;
  static Image goldBreakingImage;
  static Image cursorImage;
  static Image broomImage;
  static Image bonusBackImage;
  static Image locksImage;
  static Image stoneImage;
  static Image popupCornersImage;

  // --- Cell dimensions ---
  public static int cellWidth;
  public static int cellHeight;
  public static int initialCountdown;
  public static int logoCounter = 0;

  /**
   * Consecutive cascades; any settled check that finds no match resets it to 0.
   */
  private static int comboCounter;

  // --- Swap animation offsets ---
  public static int swapFromDx;
  public static int swapFromDy;
  public static int swapToDx;
  public static int swapToDy;

  // Movement mask
  private static int moveMask;

  // --- Board rendering position ---
  public static int boardOriginX;
  public static int boardOriginY;
  public static int confirmKey = 1;
  public static int cancelKey = 2;

  // --- Music scheduling flags ---
  public static boolean stopSoundPending = false;
  /**
   * Music requests are acted on once per frame by run() after states 0 and 1: menu restarts track
   * 0, level track 1, game over plays track 2 with argument 1.
   */
  public static boolean menuMusicPending = false;
  public static boolean levelMusicPending = false;
  public static boolean gameOverMusicPending = false;
  private static boolean reservedFlag = false;
  /**
   * Created at the end of initGame and null before it, which pauseGame and the frame-overrun check
   * test.
   */
  public static Config soundPlayer = null;

  // --- Animated sprite objects ---
  public static AnimatedSprite arrowSprite;
  public static AnimatedSprite clearSprite;
  public static AnimatedSprite cursorSprite;
  public static AnimatedSprite lockSprite;
  public static AnimatedSprite stoneSprite;
  public static AnimatedSprite brokenSprite;
  public static AnimatedSprite timeSprite;
  public static AnimatedSprite glintSprite;
  public static AnimatedSprite broomSprite;
  public static AnimatedSprite silverBreakSprite;
  public static AnimatedSprite goldBreakSprite;
  public static AnimatedSprite popupSprite;
  public static AnimatedSprite bonusBackSprite;
  public static AnimatedSprite deleteSprite;
  public static AnimatedSprite spriteSpring;
  public static AnimatedSprite spriteSummer1;
  public static AnimatedSprite spriteSummer2;
  public static AnimatedSprite spriteAutumn1;
  public static AnimatedSprite spriteAutumn2;
  public static AnimatedSprite spriteAutumn3;
  public static AnimatedSprite spriteWinter;

  // --- Frame tables of the sprites ---
  static int[][] arrowFrames;
  static int[] clearFrames;
  static int[] glintFrames;
  static int[] breakFrames;
  static int[][] bonusBackFrames;
  static int[] timeFrames;
  static int[][] lockFrames;
  static int[] stoneFrames;
  static int[][] seasonFrames;
  static int[][] spriteData;
  static int spawnMode = 0;

  public static boolean levelRunning;

  // --- Splash and menu images ---
  static Image introImage = null;
  static Image logoImage = null;
  static Image logoHorImage = null;
  static Image menuTitleImage;
  static Image menuBack1Image;
  static Image menuBack3Image;
  static Image menuBack2LeftImage;
  static Image menuBack2RightImage;
  static Image menuCircleImage;
  static Image menuArrowsImage;
  static Image venikImage;

  // --- Derived layout dimensions ---
  static int leftArtWidth;
  /**
   * These layout values are all set in intro state 5 from the menu frame images and the arrow
   * sprite size.
   */
  static int topArtHeight;
  static int boardAreaWidth;
  static int boardAreaHeight;
  static int arrowX;
  static int topArrowY;
  static int bottomArrowY;
  static int listLeft;
  static int listTop;
  static int textWidth;
  static int textAreaHeight;
  /**
   * First visible row of the score or info text; scoresOverflow counts from it.
   */
  static int scrollPos;
  static boolean canScrollDown;
  static boolean canScrollUp;
  private static int seasonIndex;

  // --- Blinking scroll arrows ---
  static boolean upArrowBlink = false;
  static boolean downArrowBlink = false;

  // --- Menu rows ---
  static int maxVisibleRows;
  static int highlightIndex = -1;
  static int menuRows;
  static int altMenuRows;
  static int altMenuY;
  static int menuY;
  static int optionVisibleCount;
  static int optionsY;
  static int helpVisibleCount;
  static int helpY;

  // --- Feature flags ---
  static int featureFlags = 15; // bitmask of available features
  /**
   * True when GameMenu.actions points at backupActions, false for the shorter defaultActions list
   * used while totalScore is 0.
   */
  static boolean altActions;
  static String[] optionStrings;
  /**
   * Consumed by updateMenu, which rewrites the options record and clears it.
   */
  static boolean saveRequested = false;
  /**
   * Selects the text prepareMessage builds and the music restored on resume: 2 level intro, 3
   * timed-level intro, 4 level cleared, 5 timed level out of time, 6 final score; 10 keeps the
   * previous lines.
   */
  static int endReason;

  // --- Strings ---
  static String onText;
  static String offText;
  private static String[] seasonNames;
  static String[] labels;
  private static String[] bonusNames;
  /**
   * Seen in state 15, it restarts from level 1: levelNumber becomes 0 and the next startLevel
   * increments it.
   */
  static boolean restartRequested = false;
  static int helpState;

  // --- Cheat flags ---
  static boolean codeStep1 = false;
  static boolean codeStep2 = false;
  static boolean codeComplete = false;

  // --- Frame timing ---
  private long frameDelay = 0L;
  /**
   * Starts at real time, then advances by exactly 60 per frame; every timer in this class compares
   * against it through currentTimeMillis.
   */
  private static long frameClock;

  // --- Config hashtable ---
  static Hashtable configHashTable;

  // --- MIDlet reference ---
  static MIDlet vservMidlet;

  // --- Singleton check ---
  static boolean isEndInstanceRunning;

  /**
   * Construction alone starts the game; the new thread runs run() on this instance, which owns
   * resumeFlag and frameDelay.
   */
  public GameLoop() {
    // Launch the game thread immediately
    new Thread(this).start();
  }

  /**
   * Every state change through here clears GameScreen's cache; pauseGame and the restore in
   * resumeGame write gameState directly and skip that clear.
   */
  public static void setGameState(int newState) {
    GameScreen.clearCache(-1);
    gameState = newState;
  }

  public static int getGameState() {
    return gameState;
  }

  // --- Process pending actions (single/column clear, season cycle) ---
  private static void processPendingActions() {
    // Carries out three board requests on the game thread. A single clear turns the cursor cell
    // into a plain 0x10000 cell, dropping gem, kind and bonus bits, marks it and restarts the
    // clear animation and move timer; the column clear does the same to qualifying cells of the
    // cursor column; the season cycle moves the backdrop to the next of four seasons, e.g. 3 to 0,
    // and rebuilds it for the current level.
    if (singleClear) {
      int row = cursorRow;
      int col = cursorColumn;
      boardCells[row][col] = 65536;
      // Clearing old marks first leaves this cell as the only one marked for the clearing pass.
      clearMarks();
      boardFlags[row][col] |= 0x10000;
      boardChanged = true;
      clearSprite.frameIndex = 0;
      clearSprite.sequenceIndex = 0;
      lastMoveTime = currentTimeMillis;
      singleClear = false;
    }

    if (columnClear) {
      int col = cursorColumn;
      clearMarks();
      for (int r = 0; r < 11; r++) {
        // A cell qualifies when it has none of the 0xf20000 bits (falling block, both tile stages,
        // source, wall) or when it holds the 0x200000 tile bit; a 0x400000 tile without 0x200000
        // stays.
        if ((boardCells[r][col] & 0xf20000) == 0 || (boardCells[r][col] & 0x200000) == 2097152) {
          boardCells[r][col] = 65536;
          boardFlags[r][col] |= 0x10000;
        }
      }
      boardChanged = true;
      clearSprite.frameIndex = 0;
      clearSprite.sequenceIndex = 0;
      lastMoveTime = currentTimeMillis;
      columnClear = false;
    }

    if (seasonCycle) {
      SeasonBackdrop.season = ++SeasonBackdrop.season % 4;
      SeasonBackdrop.buildLayout(levelNumber);
      seasonCycle = false;
    }
  }

  /**
   * Initialize game resources -- fonts, board, images, sound, level data.
   */
  private static void initGame() {
    // Loads everything once, in an order later steps rely on: screen size, fonts (textLineHeight
    // feeds all layouts), board arrays, strings and level table, images, options, then the
    // application properties that tune keys, fonts, orientation, sound and menus, and last the
    // sound player. Each image group has its own try block, so a missing file leaves the rest of
    // that group null without stopping the others; the GameInit, BonusManager and SeasonBackdrop
    // setup runs only if every board image loaded.
    GameMidlet.mainScreen.updateSize();

    scoreFont = BitmapFont.load(GameMidlet.instance, "/fonts/scores/font_", 0, 1);
    textFont = BitmapFont.load(GameMidlet.instance, "/fonts/texts/font_", 0, 3);
    textLineHeight = textFont.getHeight();

    boardCells = new int[11][13];
    boardFlags = new int[11][13];

    messageLines = new Vector();

    loadStrings();
    loadLevelTable();

    try {
      introImage = Image.createImage("/intro.png");
      menuArrowsImage = Image.createImage("/menu_arrows.png");
      venikImage = Image.createImage("/venik.png");
    } catch (Exception e) {}

    try {
      menuTitleImage = Image.createImage("/menu_age_of_japan.png");
      menuBack1Image = Image.createImage("/menu_back_1.png");
      menuBack3Image = Image.createImage("/menu_back_3.png");
      menuBack2LeftImage = Image.createImage("/menu_back_2_l.png");
      menuBack2RightImage = Image.createImage("/menu_back_2_r.png");
      menuCircleImage = Image.createImage("/menu_circle.png");
    } catch (Exception e) {}

    try {
      hudImage = Image.createImage("/text_bar_1.png");
      hudImageBottom = Image.createImage("/text_bar_2.png");
      elementsImage = Image.createImage("/elements.png");
      elementsDelImage = Image.createImage("/elements_del.png");
      elementsSparkImage = Image.createImage("/elements_spark.png");
      silverBreakingImage = Image.createImage("/elements_silver_breaking.png");
      goldBreakingImage = Image.createImage("/elements_gold_breaking.png");
      cursorImage = Image.createImage("/cursor.png");
      broomImage = Image.createImage("/broom.png");
      bonusBackImage = Image.createImage("/bonus_back.png");
      locksImage = Image.createImage("/elements_locks.png");
      stoneImage = Image.createImage("/elements_stone.png");
      popupCornersImage = Image.createImage("/popup_corners.png");

      GameInit.setDefaults();
      BonusManager.loadImages();
      SeasonBackdrop.loadImages();

      System.gc();
      sleepMillis(500L);
    } catch (Exception e) {}

    // Runs even when image loading failed, because it sits outside the image try block.
    GameInit.initTables();

    Scores.loadRecords();

    helpState = 0;

    try {
      RecordStorage.loadOptions();
    } catch (Exception e) {}

    // Soft-key codes come from LSK1, RSK1, LSK2 and RSK2, defaulting to -6 and -7.
    GameScreen.softLeftKey = AppProperties.getIntProperty("LSK1", -6);
    GameScreen.softRightKey = AppProperties.getIntProperty("RSK1", -7);
    GameScreen.altLeftSoftKey = AppProperties.getIntProperty("LSK2", -6);
    GameScreen.altRightSoftKey = AppProperties.getIntProperty("RSK2", -7);
    GameScreen.setKeyCodes(GameScreen.softLeftKey, GameScreen.softRightKey);

    BitmapFont.useSystemFont = AppProperties.getIntProperty("defaultFont", 0) == 1;
    notSpaceFlag = AppProperties.getIntProperty("notSpace", 0) == 1;

    // With the system font the colours switch to the BitmapFont palette and textLineHeight is
    // measured again, so layouts use the system font's height.
    if (BitmapFont.useSystemFont) {
      scoreFont.textColor = BitmapFont.lightColor;
      textFont.textColor = BitmapFont.mutedColor;
      textFont.shadowColor = BitmapFont.paleColor;
      textLineHeight = textFont.getHeight();
    }

    // CMLDR adds the two soft-key commands to the main screen and forces the key codes back to -6
    // and -7; INV_CMLDR sets GameScreen.invertCommands.
    if (AppProperties.getIntProperty("CMLDR", 0) == 1) {
      GameScreen.invertCommands = AppProperties.getIntProperty("INV_CMLDR", 0) == 1;
      GameScreen.softLeftKey = -6;
      GameScreen.softRightKey = -7;
      GameMidlet.mainScreen.addCommand(GameScreen.leftSoftCommand);
      GameMidlet.mainScreen.addCommand(GameScreen.rightSoftCommand);
      GameMidlet.mainScreen.setCommandListener(GameMidlet.mainScreen);
    }

    orientation = AppProperties.getIntProperty("ORIENT", 0);
    // Checked once here; later size changes arrive through onSizeChanged.
    if (orientation == 1 && GameScreen.screenWidth > GameScreen.screenHeight) {
      wrongOrientation = true;
    }

    // Resize bookkeeping starts from the current size with nothing pending.
    pendingHeight = -1;
    pendingWidth = -1;
    lastWidth = GameScreen.screenWidth;
    lastHeight = GameScreen.screenHeight;

    drawEveryFrame = AppProperties.getIntProperty("NOTDRAW", 0) != 1;
    AppProperties.getIntProperty("LGKP265", 0);
    paEnabled = AppProperties.getIntProperty("NOTPA", 0) != 1;
    snstEnabled = AppProperties.getIntProperty("NOTSNST", 0) != 1;

    // The assignment inside the condition stores the CHEAT setting in GameMidlet.cheatMode and,
    // when it is on, marks all three code steps as entered.
    if (GameMidlet.cheatMode = AppProperties.getIntProperty("CHEAT", 0) == 1) {
      codeComplete = true;
      codeStep2 = true;
      codeStep1 = true;
    }

    // Bar offsets change only for an exact 220x176 screen.
    if (GameScreen.screenWidth == 220 && GameScreen.screenHeight == 176) {
      GameInit.softKeyBarDx = -5;
      GameInit.softKeyBarDy = 5;
      GameInit.topBarDx = -5;
      GameInit.topBarDy = -5;
      GameInit.bottomBarDx = -5;
      GameInit.bottomBarDy = 5;
    }

    soundEnabled = AppProperties.getIntProperty("SE", 1) == 1;

    // Each of the four checks below gets a third of the screen width, or a third of ESW when that
    // property is positive and differs from the width; e.g. ESW 176 on a 240 screen passes 58.
    int centerX = GameScreen.screenWidth / 3;
    int altCenterX;
    if ((altCenterX = AppProperties.getIntProperty("ESW", -1)) > 0 && GameScreen.screenWidth != altCenterX) {
      centerX = altCenterX / 3;
    }

    ScreenRenderer.offsets[0] = AppProperties.checkVersionProperty(GameMidlet.instance, AppProperties.properties, "DVV", centerX);
    ScreenRenderer.offsets[1] = AppProperties.checkHostProperty(GameMidlet.instance, AppProperties.properties, "MPE", centerX);
    ScreenRenderer.offsets[2] = AppProperties.checkJadProperty(GameMidlet.instance, AppProperties.properties, "HJS", centerX);
    ScreenRenderer.offsets[3] = AppProperties.checkVendorProperty(GameMidlet.instance, AppProperties.properties, "DSU", centerX);

    // soundEnabled survives only if all four offsets are negative; any non-negative one turns it
    // off even when SE is 1.
    for (int i = 0; i < 4; i++) {
      soundEnabled &= ScreenRenderer.offsets[i] < 0;
    }

    if (AppProperties.getProperty("WJ").equals("1") && AppProperties.getProperty("DMGU").startsWith("http://")) {
      hasShareUrl = true;
    }

    if (AppProperties.getIntProperty("SMS", 0) != 0) {
      smsEnabled = true;
    }

    String friendText = AppProperties.getProperty("FRNDT");
    // A property whose value equals its own key name counts as unset, here and for the score texts
    // below.
    if (smsEnabled && friendText != null && friendText.length() > 0 && !"FRNDT".equals(friendText)) {
      hasFriendTask = true;
    }

    // parseAdConfig gives null when SSE is missing, malformed or matches no SMS centre, and
    // exceptions are swallowed; only a non-null result turns on ScreenRenderer.flagActive and
    // fills its four texts.
    String[] adParts = null;
    try {
      adParts = parseAdConfig(AppProperties.getProperty("SSE"), 252, smsEnabled);
    } catch (Exception e) {}

    if (adParts != null) {
      ScreenRenderer.flagActive = true;
      ScreenRenderer.versionName = adParts[0];
      ScreenRenderer.vendorName = adParts[1];
      ScreenRenderer.sizeText = adParts[2];
      ScreenRenderer.urlText = adParts[3];
    }

    if (AppProperties.getProperty("WJ").equals("1")) {
      globalScoreUrl = AppProperties.getProperty("GLOBSCRURL");
      if (globalScoreUrl == null || globalScoreUrl.length() == 0 || "GLOBSCRURL".equals(globalScoreUrl)) {
        globalScoreUrl = null;
      }
      globalScoreQuestion = AppProperties.getProperty("GLOBSCRQSTN");
      if (globalScoreQuestion == null || globalScoreQuestion.length() == 0 || "GLOBSCRQSTN".equals(globalScoreQuestion)) {
        globalScoreQuestion = null;
        globalScoreUrl = null;
      }
    } else {
      globalScoreUrl = null;
      globalScoreQuestion = null;
    }

    if (smsEnabled) {
      smsScoreNumber = AppProperties.getProperty("SMSSCRNMBR");
      if (smsScoreNumber == null || smsScoreNumber.length() == 0 || "SMSSCRNMBR".equals(smsScoreNumber)) {
        smsScoreNumber = null;
      }
      smsScoreQuestion = AppProperties.getProperty("SMSSCRQSTN");
      if (smsScoreQuestion == null || smsScoreQuestion.length() == 0 || "SMSSCRQSTN".equals(smsScoreQuestion)) {
        smsScoreQuestion = null;
        smsScoreNumber = null;
      }
    } else {
      smsScoreNumber = null;
      smsScoreQuestion = null;
    }

    // The full menu has the nine action codes 0-8; code 2 is left out without a share URL and code
    // 5 without a friend task, e.g. with neither the list is 0, 1, 3, 4, 6, 7, 8. The writes below
    // must match actionCount exactly or the last index falls outside the array.
    int actionCount = 9;
    if (!hasShareUrl) { actionCount--; }
    if (!hasFriendTask) { actionCount--; }

    GameMenu.backupActions = new byte[actionCount];
    int ai = 0;
    GameMenu.backupActions[ai++] = 0;
    GameMenu.backupActions[ai++] = 1;
    if (hasShareUrl) { GameMenu.backupActions[ai++] = 2; }
    GameMenu.backupActions[ai++] = 3;
    GameMenu.backupActions[ai++] = 4;
    if (hasFriendTask) { GameMenu.backupActions[ai++] = 5; }
    GameMenu.backupActions[ai++] = 6;
    GameMenu.backupActions[ai++] = 7;
    GameMenu.backupActions[ai] = 8;

    // Config.soundOn is false after this, so none of the music request flags play anything until
    // it is switched on.
    int smType = AppProperties.getIntProperty("SMTYPE", 0);
    soundPlayer = new Config(RandomUtil.soundPaths, smType);
    soundPlayer.setPriority(AppProperties.getProperty("SOUND_PRIORITY"));
    Config.soundOn = false;
  }

  /**
   * Start a new level -- load data, build layout, setup board.
   */
  private static void startLevel() {
    // Advances to the next level and resets its state. Before the increment levelNumber is the
    // level just finished: when non-zero the saved level record is deleted and written again, when
    // zero (a new game) it is only deleted. The new level then comes from its table entry and a
    // file named after its number, e.g. level 3 reads levelTable[2] and 3.dat.
    if (levelNumber != 0) {
      try {
        RecordStorage.deleteLevel();
        RecordStorage.saveLevel();
      } catch (Exception e) {}
    } else {
      RecordStorage.deleteLevel();
    }

    // Reset all level state
    sparkData = null;
    levelNumber++;
    initialCountdown = 500;
    timeBonusStep = 10;
    comboCounter = 0;
    levelScore = 0;
    bestChain = 0;
    bonusMoves = 0;
    helpState = 0;
    levelRunning = false;

    // findStartCell scans the freshly loaded board, so it must follow loadLevel; clearMarks drops
    // flags left over from the previous level.
    loadLevel(levelNumber + ".dat");
    SeasonBackdrop.buildLayout(levelNumber);
    clearMarks();
    findStartCell();

    popupData = null;
    // The bonus countdown restarts at 25 plus a random amount; nextBonusBits spends one per value
    // a source cell feeds in.
    BonusManager.bonusCount = 25 + RandomUtil.nextRandom(25);

    if ((levelFlags & 0x100000) == 1048576) {
      timeLeft = 60;
    } else {
      timeLeft = 300;
    }

    boardRedrawNeeded = true;
  }

  /**
   * Main thread entry point -- the clock advances 60 ms per frame, frames are paced at 30 ms.
   */
  public final void run() {
    // Waits for canvas graphics, initializes once, picks the first intro state by which logo
    // images exist (3 provider logo, 4 game logo, 5 straight to layout), then loops until running
    // is cleared. Each pass advances the virtual clock, handles orientation and deferred resizes,
    // restarts music after a resume, lets GameMenu handle keys, runs the current state's update,
    // ticks the countdown, flushes and sleeps. An exception ends the loop and is only printed.
    try {
      // Wait for graphics to become available
      while ((GameScreen.graphics = GameScreen.canvasGraphics()) == null) {
        Thread.sleep(30L);
      }

      // Because the clock then moves a fixed 60 per frame, a slow device runs the game slower
      // instead of skipping animation steps.
      frameClock = System.currentTimeMillis();

      if (firstRun) {
        initGame();
        firstRun = false;

        // Logo images are optional: a missing file falls through to the next intro state.
        try { logoImage = Image.createImage("/prov.png"); } catch (Exception e) { logoImage = null; }

        if (logoImage != null) {
          setGameState(3); // provider logo
        } else {
          try { logoImage = Image.createImage("/logo.png"); } catch (Exception e) { logoImage = null; }
          if (logoImage != null) {
            setGameState(4); // game logo
            // The horizontal logo is loaded only for portrait-only builds.
            if (orientation == 1) {
              try { logoHorImage = Image.createImage("/logo_hor.png"); } catch (Exception e) { logoHorImage = null; }
            }
          } else {
            setGameState(5);
          }
        }
      }

      int alternate = 0;

      // --- Main game loop ---
      while (running) {
        long frameStart = System.currentTimeMillis();
        currentTimeMillis = frameClock += 60L;
        GameUpdater.currentTime = currentTimeMillis;

        // States 3-5 keep running so the intro can finish; later states freeze until onSizeChanged
        // clears the flag.
        if (wrongOrientation && gameState > 4) {
          try { Thread.sleep(100L); } catch (Throwable t) {}

        } else if (pendingWidth != -1 && pendingHeight != -1) {
          // Handle deferred screen resize
          GameScreen.screenWidth = pendingWidth;
          GameScreen.screenHeight = pendingHeight;
          pendingHeight = -1;
          pendingWidth = -1;

          // Equal sizes mean the screen returned to the size in use, so everything is redrawn and
          // play drops to menu state 6 at menuIndex 1; a different size is only recorded and
          // flushed.
          if (lastWidth == GameScreen.screenWidth && lastHeight == GameScreen.screenHeight) {
            repaintNeeded = true;
            HelpScreen.needsRedraw = true;
            pendingRedraw = true;
            if (gameState == 12) {
              seasonChanged = true;
              setGameState(6);
              ScreenRenderer.menuIndex = 1;
              ScreenRenderer.menuOffset = 0;
              if (Config.soundOn) {
                menuMusicPending = true;
              }
            }
          } else {
            lastWidth = GameScreen.screenWidth;
            lastHeight = GameScreen.screenHeight;
            GameScreen.flushScreen();
          }

        } else {
          // Resume handling
          if (resumeFlag && gameState != -1) {
            if (Config.soundOn) {
              if (gameState == 6 || gameState == 7 || gameState == 8
                  || gameState == 16 || gameState == 9 || gameState == 10
                  || ((gameState == 14 || gameState == 15)
                      && (endReason == 1 || endReason == 8))) {
                soundPlayer.stop();
                sleepMillis(500L);
                soundPlayer.playSound(0, -1);
              }
              if ((gameState == 14 || gameState == 15)
                  && (endReason == 2 || endReason == 3 || endReason == 4 || endReason == 5)) {
                soundPlayer.stop();
                sleepMillis(500L);
                soundPlayer.playSound(1, -1);
              }
            }
            resumeFlag = false;
          }

          // Keys are handled on every frame that is not taken by a resize or wrong orientation,
          // including while paused.
          GameMenu.handleKeyEvent();

          // stopSoundPending acts even with sound off; the three music requests act only when
          // Config.soundOn is set and stay queued otherwise.
          if (gameState != 1 && gameState != 0) {
            if (stopSoundPending) {
              soundPlayer.stop();
              stopSoundPending = false;
            }

            if (Config.soundOn) {
              if (menuMusicPending) {
                soundPlayer.stop();
                soundPlayer.playSound(0, -1);
                menuMusicPending = false;
              }
              if (levelMusicPending) {
                soundPlayer.stop();
                soundPlayer.playSound(1, -1);
                levelMusicPending = false;
              }
              if (gameOverMusicPending) {
                soundPlayer.stop();
                soundPlayer.playSound(2, 1);
                gameOverMusicPending = false;
              }
            }
          }

          switch (gameState) {
            case 3:
            case 4:
            case 5:
              updateIntro();
              break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 16:
              updateMenu();
              break;

            case 11: // level intro
              // Covers entering state 11 with a level still pending; updatePlay normally runs
              // startLevel before switching here.
              if (levelPending) {
                startLevel();
                levelPending = false;
              }
              // The reveal advances on every step over 60 ms of clock, which is every second
              // frame; with revealEnd 24 and no empty left columns it takes 24 steps, 48 frames,
              // before the intro message (endReason 3 for timed levels, 2 otherwise).
              if (currentTimeMillis - lastRevealTime > 60L) {
                if (++revealStep == revealEnd) {
                  setGameState(14); // message screen
                  if ((levelFlags & 0x100000) == 1048576) {
                    endReason = 3;
                  } else {
                    endReason = 2;
                  }
                }
                lastRevealTime = currentTimeMillis;
              }
              break;

            case 12: // play state
              // Usage counters stored in the properties; when one runs out the info screen is shown
              if (ScreenRenderer.expiryValue < 0L) {
                for (int i = 0; i < ScreenRenderer.keyNames.length; i++) {
                  long value = AppProperties.getIntProperty(ScreenRenderer.keyNames[i], 4682);
                  if ((value & 0xFFFFFFFF80000000L) == 0L) {
                    value--;
                    if (value <= 0L) {
                      ScreenRenderer.expiryValue = System.currentTimeMillis();
                      System.out.println("Defence i = " + i);
                    }
                    AppProperties.setProperty(ScreenRenderer.keyNames[i], String.valueOf(value));
                  }
                }
              }

              // The info text is versionName#vendorName when the promo config was accepted,
              // otherwise the credits property built once; scrolling down is offered when the
              // lines exceed textAreaHeight / (textLineHeight + 1), e.g. 120 / 12 = 10 lines. Play
              // then gives way to state 9.
              if (ScreenRenderer.expiryValue > 0L) {
                canScrollUp = false;
                if (ScreenRenderer.flagActive) {
                  if (ScreenRenderer.infoLines == null) {
                    ScreenRenderer.infoLines = new Vector();
                  } else {
                    ScreenRenderer.infoLines.removeAllElements();
                  }
                  ScreenRenderer.infoLines = textFont.wrapText(
                      ScreenRenderer.infoLines,
                      new StringBuffer().append(ScreenRenderer.versionName).append("#").append(ScreenRenderer.vendorName).toString(),
                      textWidth);
                } else if (ScreenRenderer.infoLines == null) {
                  ScreenRenderer.infoLines = new Vector();
                  ScreenRenderer.infoLines = textFont.wrapText(
                      ScreenRenderer.infoLines,
                      AppProperties.getProperty("credits"),
                      textWidth);
                }
                canScrollDown = ScreenRenderer.infoLines.size() > textAreaHeight / (textLineHeight + 1);
                setGameState(9);
                repaintNeeded = true;
                scrollPos = 0;
              } else {
                updatePlay();
              }
              break;

            case 13:
              // Arrows blink through frames 0, 1 and 2 on steps over 60 ms and then reset to 0,
              // clearing the up flag first when both are set.
              if ((upArrowBlink || downArrowBlink) && currentTimeMillis - lastFlashTime > 60L) {
                arrowSprite.frameIndex++;
                if (arrowSprite.frameIndex == 2) {
                  HelpScreen.needsRedraw = true;
                  arrowSprite.frameIndex = 0;
                  if (upArrowBlink) {
                    upArrowBlink = false;
                  } else {
                    downArrowBlink = false;
                  }
                }
                lastFlashTime = currentTimeMillis;
              }
              HelpScreen.commitName();
              break;

            case 14: // message screen
              prepareMessage();
              break;

            case 15:
              if ((upArrowBlink || downArrowBlink) && currentTimeMillis - lastFlashTime > 60L) {
                arrowSprite.frameIndex++;
                if (arrowSprite.frameIndex == 2) {
                  arrowSprite.frameIndex = 0;
                  if (upArrowBlink) {
                    upArrowBlink = false;
                  } else {
                    downArrowBlink = false;
                  }
                }
                lastFlashTime = currentTimeMillis;
              }
              // levelNumber 0 makes the startLevel call in updatePlay, triggered by levelPending,
              // delete the saved level record and load level 1.
              if (restartRequested) {
                setGameState(12);
                pendingSeasonUpdate = true;
                levelNumber = 0;
                levelPending = true;
                moveBonus = 5;
                totalScore = 0;
                cursorMode = 0;
                restartRequested = false;
              }
              // A timed-level intro message closes itself after 16 steps over 90 ms of clock,
              // about 32 frames; computeBoardOffsets resets bonusIntroTicks for each level.
              if (endReason == 3 && currentTimeMillis - lastBonusIntroTime > 90L) {
                if (++bonusIntroTicks == 16) {
                  setGameState(12);
                }
                lastBonusIntroTime = currentTimeMillis;
              }
              break;

            default:
              break;
          }

          // 2-second timer tick
          if (frameClock - lastCountdownTime > 2000L) {
            frameCount = 0;
            if (gameState == 12) {
              if (timeLeft != 0) {
                timeLeft--;
              } else if ((levelFlags & 0x100000) == 1048576) {
                setGameState(14);
                endReason = 5;
              } else {
                handleLevelEnd();
              }
            }
            lastCountdownTime = frameClock;
          }
        }

        // Checked after the update so an exit requested during this frame stops the thread before
        // another flush.
        if (exitRequested) {
          shutdownApp();
          return;
        }

        // Flush screen -- every frame or every other frame
        if (drawEveryFrame) {
          GameScreen.flushScreen();
        } else if (alternate == 0) {
          GameScreen.flushScreen();
          alternate++;
        } else {
          alternate = 0;
        }

        // Frame timing -- target 30 ms per frame
        frameDelay = 30L - (System.currentTimeMillis() - frameStart);
        if (frameDelay < 0L) frameDelay = 1L;
        sleepMillis(frameDelay);

        // A frame far behind schedule (e.g. after an interruption) drops play back to the menu
        frameDelay = 30L - (System.currentTimeMillis() - frameStart);
        // frameDelay below -3000 means this frame, sleep included, took more than 3030 ms of real
        // time.
        if (paEnabled && frameDelay < -3000L && gameState == 12) {
          ScreenRenderer.menuIndex = 1;
          ScreenRenderer.menuOffset = 0;
          setGameState(6);
          if (soundPlayer != null && Config.soundOn) {
            soundPlayer.stop();
            menuMusicPending = true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A second pause keeps the first saved state. While gameState is -1 the state switch in run()
   * does nothing and no countdown runs.
   */
  static void pauseGame() {
    if (gameState == -1) return;

    if (snstEnabled && soundPlayer != null) {
      soundPlayer.stop();
    }

    savedGameState = gameState;
    gameState = -1;
  }

  /**
   * Play is never resumed directly: state 12 becomes menu state 6. resumeFlag makes run() restart
   * the music, and the three redraw flags force full repaints.
   */
  public final void resumeGame() {
    if (gameState == -1) {
      gameState = savedGameState;
    }

    resumeFlag = true;

    if (gameState == 12) {
      ScreenRenderer.menuIndex = 1;
      ScreenRenderer.menuOffset = 0;
      setGameState(6);
    }

    repaintNeeded = true;
    HelpScreen.needsRedraw = true;
    pendingRedraw = true;
    System.gc();
  }

  /**
   * An interruption only ends the sleep early.
   */
  public static void sleepMillis(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {}
  }

  /**
   * Runs when an untimed level's clock reaches zero. A high score goes to name entry (state 13)
   * with the game-over music; otherwise the board is restored from the saved level record,
   * timeLeft goes back to 300, the menu list is chosen by whether any score exists, and state 7
   * opens with the next play start queued through levelPending.
   */
  private static void handleLevelEnd() {
    if (Scores.isHighScore(totalScore)) {
      setGameState(13);
      if (Config.soundOn) {
        gameOverMusicPending = true;
      }
    } else {
      timeLeft = 300;
      try {
        RecordStorage.loadLevel();
      } catch (Exception e) {}

      if (totalScore == 0) {
        altActions = false;
        GameMenu.actions = GameMenu.defaultActions;
      } else {
        altActions = true;
        GameMenu.actions = GameMenu.backupActions;
      }

      levelPending = true;
      seasonChanged = true;
      scrollPos = 0;
      canScrollDown = scoresOverflow();
      canScrollUp = false;
      setGameState(7);
      repaintNeeded = true;

      if (Config.soundOn) {
        menuMusicPending = true;
      }
    }
  }

  // Counts the rows the score table needs (long entries take two) against the visible rows
  public static boolean scoresOverflow() {
    // Each of the entries from scrollPos to 9 takes one row, plus one more when name and score
    // together are wider than boardAreaWidth - 10; e.g. from scrollPos 0 with three long entries
    // the table needs 13 rows, more than maxVisibleRows, which is at most 10.
    int count = 0;
    for (int i = scrollPos; i < 10; i++) {
      if (textFont.getStringWidth(Scores.scoreNames[i])
          + textFont.getStringWidth("" + Scores.scoreValues[i]) > boardAreaWidth - 10) {
        count++;
      }
      count++;
    }
    if (count > maxVisibleRows) {
      return true;
    }
    return false;
  }

  // --- Intro state logic ---
  private static void updateIntro() {
    // Each step over 100 ms of clock, every second frame, raises logoCounter; the 20th step, about
    // 40 frames, moves state 3 to 4 (or to 5 without a game logo), 4 to 5, and in 5 computes the
    // menu layout and leaves the intro.
    if (currentTimeMillis - lastIntroTime > 100L) {
      logoCounter++;
      if (logoCounter != 20) {
        lastIntroTime = currentTimeMillis;
        return;
      }

      switch (gameState) {
        case 3:
          // The provider logo is released before the game logo is loaded into the same field.
          logoImage = null;
          try { logoImage = Image.createImage("/logo.png"); } catch (Exception e) { logoImage = null; }
          if (logoImage != null) {
            if (orientation == 1) {
              try { logoHorImage = Image.createImage("/logo_hor.png"); } catch (Exception e) { logoHorImage = null; }
            }
            setGameState(4);
          } else {
            setGameState(5);
          }
          logoCounter = 0;
          break;

        case 4:
          setGameState(5);
          logoCounter = 0;
          break;

        case 5: // compute menu layout, then leave the intro
          // The board area is the screen minus the side and the top and bottom menu art; e.g. a
          // 240x320 screen with 20-pixel sides and 40-pixel top and bottom art gives 200x240.
          leftArtWidth = menuBack2LeftImage.getWidth();
          topArtHeight = menuBack1Image.getHeight();
          boardAreaWidth = GameScreen.screenWidth
              - (menuBack2LeftImage.getWidth()
                  + menuBack2RightImage.getWidth());
          boardAreaHeight = GameScreen.screenHeight
              - (menuBack1Image.getHeight()
                  + menuBack3Image.getHeight());

          seasonIndex = RandomUtil.nextRandom(3);

          // Margins are thirds of the arrow cell height; e.g. boardAreaWidth 200 and a 20-pixel
          // arrow put arrowX at leftArtWidth + 90.
          arrowX = leftArtWidth + (boardAreaWidth - arrowSprite.cellWidth >> 1);
          topArrowY = topArtHeight + arrowSprite.cellHeight / 3;
          bottomArrowY = topArtHeight + boardAreaHeight
              - arrowSprite.cellHeight - arrowSprite.cellHeight / 3;
          listLeft = leftArtWidth + arrowSprite.cellHeight / 3;
          listTop = topArrowY + arrowSprite.cellHeight + arrowSprite.cellHeight / 3;
          textWidth = boardAreaWidth - 2 * (arrowSprite.cellHeight / 3);
          // The text area is the board area minus both arrows and four margins; with a 240 area
          // and 24-pixel arrows that is 240 - 4 * 8 - 48 = 160.
          textAreaHeight = boardAreaHeight - 4 * (arrowSprite.cellHeight / 3)
              - 2 * arrowSprite.cellHeight;

          // The default menu leaves out the second action of the full menu
          GameMenu.defaultActions = new byte[GameMenu.backupActions.length - 1];
          GameMenu.defaultActions[0] = GameMenu.backupActions[0];
          for (int i = 2; i < GameMenu.backupActions.length; i++) {
            GameMenu.defaultActions[i - 1] = GameMenu.backupActions[i];
          }

          try {
            RecordStorage.loadLevel();
          } catch (Exception e) {}

          // A list that fits the whole board area at textLineHeight + 3 per row is centred there;
          // a longer one is limited to the rows between the arrows and centred in the text area.
          // E.g. area 150 and line height 12 give 10 rows, so 7 actions start at topArtHeight +
          // (150 - 105) / 2 = topArtHeight + 22.
          int textLines = boardAreaHeight / (textLineHeight + 3);
          altMenuY = menuY = topArtHeight;

          if (GameMenu.backupActions.length > textLines) {
            altMenuRows = textAreaHeight / (textLineHeight + 3);
            altMenuY = listTop + (textAreaHeight - altMenuRows * (textLineHeight + 3) >> 1);
          } else {
            altMenuRows = GameMenu.backupActions.length;
            altMenuY += boardAreaHeight - altMenuRows * (textLineHeight + 3) >> 1;
          }

          if (GameMenu.defaultActions.length > textLines) {
            menuRows = textAreaHeight / (textLineHeight + 3);
            menuY = listTop + (textAreaHeight - menuRows * (textLineHeight + 3) >> 1);
          } else {
            menuRows = GameMenu.defaultActions.length;
            menuY += boardAreaHeight - menuRows * (textLineHeight + 3) >> 1;
          }

          optionsY = topArtHeight;
          if (optionStrings.length > textLines) {
            optionVisibleCount = textAreaHeight / (textLineHeight + 3);
            optionsY = listTop + (textAreaHeight - optionVisibleCount * (textLineHeight + 3) >> 1);
          } else {
            optionVisibleCount = optionStrings.length;
            optionsY += boardAreaHeight - optionVisibleCount * (textLineHeight + 3) >> 1;
          }

          helpY = topArtHeight;
          if (4 > textLines) {
            helpVisibleCount = textAreaHeight / (textLineHeight + 3);
            helpY = listTop + (textAreaHeight - helpVisibleCount * (textLineHeight + 3) >> 1);
          } else {
            helpVisibleCount = 4;
            helpY += boardAreaHeight - helpVisibleCount * (textLineHeight + 3) >> 1;
          }

          if (totalScore == 0) {
            altActions = false;
            GameMenu.actions = GameMenu.defaultActions;
          } else {
            altActions = true;
            GameMenu.actions = GameMenu.backupActions;
          }

          // Score rows use textLineHeight + 1 and never exceed the 10 table entries.
          maxVisibleRows = textAreaHeight / (textLineHeight + 1);
          if (maxVisibleRows > 10) {
            maxVisibleRows = 10;
          }

          HelpScreen.initLayout();
          logoImage = null;
          logoHorImage = null;

          // With netSoundEnabled the intro ends on message 7; otherwise sound is forced off, the
          // intro image is freed and the menu opens.
          if (netSoundEnabled) {
            setGameState(14); // message screen
            endReason = 7;
            System.gc();
          } else {
            Config.soundOn = false;
            setGameState(6);
            introImage = null;
            System.gc();
            sleepMillis(500L);
          }
          break;

        default:
          break;
      }

      lastIntroTime = currentTimeMillis;
    }
  }

  // --- Menu state logic ---
  private static void updateMenu() {
    // Each backdrop change advances seasonIndex but skips 3, so 2 goes to 0 and 1 goes to 2;
    // buildLayout(-1) builds it without a level.
    if (seasonChanged) {
      seasonIndex++;
      if (seasonIndex == 3) seasonIndex++;
      SeasonBackdrop.season = seasonIndex %= 4;
      SeasonBackdrop.buildLayout(-1);
      seasonChanged = false;
    }

    if ((upArrowBlink || downArrowBlink) && currentTimeMillis - lastFlashTime > 60L) {
      arrowSprite.frameIndex++;
      if (arrowSprite.frameIndex == 2) {
        repaintNeeded = true;
        arrowSprite.frameIndex = 0;
        if (upArrowBlink) {
          upArrowBlink = false;
        } else {
          downArrowBlink = false;
        }
      }
      lastFlashTime = currentTimeMillis;
    }

    // Options are saved on the game thread by deleting and rewriting the record; a failure is
    // ignored and the request is still cleared.
    if (saveRequested) {
      try {
        RecordStorage.deleteOptions();
        RecordStorage.saveOptions();
      } catch (Exception e) {}
      saveRequested = false;
    }

    GameUpdater.animate();

    if (exitRequested) {
      shutdownApp();
    }
  }

  // --- Play state logic ---
  private static void updatePlay() {
    // One play frame: request flags first (pending clears, gem removal, pick, season, level start,
    // cursor move), then animations unless a bomb is going off, then every 120 ms of clock on a
    // settled board the swap, fall and match steps in that order. The first play frame switches
    // the menu to the full action list.
    if (!altActions) {
      altActions = true;
      GameMenu.actions = GameMenu.backupActions;
    }

    processPendingActions();

    // Only the colour bits are dropped; kind and bonus bits stay, and one bonus move is spent.
    if (removeGemRequested) {
      int row = cursorRow;
      int col = cursorColumn;
      boardCells[row][col] &= ~0xffff;
      clearMarks();
      boardFlags[row][col] |= 0x10000;
      boardChanged = true;
      clearSprite.frameIndex = 0;
      clearSprite.sequenceIndex = 0;
      lastMoveTime = currentTimeMillis;
      moveBonus--;
      cursorMode = 0;
      removeGemRequested = false;
    }

    // Pick: the gem stays selected when a swap with a neighbour makes a match
    if (pickRequested) {
      boolean swapped = false;

      // Each try exchanges colour and bonus bits (0x7f00ffff) with a free neighbour holding a gem,
      // asks resolveMatches in test mode, then exchanges them back, leaving the board as it was;
      // later directions are skipped once one try matches.
      if (cursorRow != 0 && (boardCells[cursorRow - 1][cursorColumn] & 0xf20000) == 0
          && (boardCells[cursorRow - 1][cursorColumn] & 0xffff) != 0) {
        int current = boardCells[cursorRow][cursorColumn] & 0x7f00ffff;
        int neighbor = boardCells[cursorRow - 1][cursorColumn] & 0x7f00ffff;
        boardCells[cursorRow - 1][cursorColumn] &= ~neighbor;
        boardCells[cursorRow - 1][cursorColumn] |= current;
        boardCells[cursorRow][cursorColumn] &= ~current;
        boardCells[cursorRow][cursorColumn] |= neighbor;
        if (resolveMatches(true)) swapped = true;
        boardCells[cursorRow - 1][cursorColumn] &= ~current;
        boardCells[cursorRow - 1][cursorColumn] |= neighbor;
        boardCells[cursorRow][cursorColumn] &= ~neighbor;
        boardCells[cursorRow][cursorColumn] |= current;
      }

      if (cursorRow < 10 && !swapped && (boardCells[cursorRow + 1][cursorColumn] & 0xf20000) == 0
          && (boardCells[cursorRow + 1][cursorColumn] & 0xffff) != 0) {
        int current = boardCells[cursorRow][cursorColumn] & 0x7f00ffff;
        int neighbor = boardCells[cursorRow + 1][cursorColumn] & 0x7f00ffff;
        boardCells[cursorRow + 1][cursorColumn] &= ~neighbor;
        boardCells[cursorRow + 1][cursorColumn] |= current;
        boardCells[cursorRow][cursorColumn] &= ~current;
        boardCells[cursorRow][cursorColumn] |= neighbor;
        if (resolveMatches(true)) swapped = true;
        boardCells[cursorRow + 1][cursorColumn] &= ~current;
        boardCells[cursorRow + 1][cursorColumn] |= neighbor;
        boardCells[cursorRow][cursorColumn] &= ~neighbor;
        boardCells[cursorRow][cursorColumn] |= current;
      }

      if (cursorColumn != 0 && !swapped && (boardCells[cursorRow][cursorColumn - 1] & 0xf20000) == 0
          && (boardCells[cursorRow][cursorColumn - 1] & 0xffff) != 0) {
        int current = boardCells[cursorRow][cursorColumn] & 0x7f00ffff;
        int neighbor = boardCells[cursorRow][cursorColumn - 1] & 0x7f00ffff;
        boardCells[cursorRow][cursorColumn - 1] &= ~neighbor;
        boardCells[cursorRow][cursorColumn - 1] |= current;
        boardCells[cursorRow][cursorColumn] &= ~current;
        boardCells[cursorRow][cursorColumn] |= neighbor;
        if (resolveMatches(true)) swapped = true;
        boardCells[cursorRow][cursorColumn - 1] &= ~current;
        boardCells[cursorRow][cursorColumn - 1] |= neighbor;
        boardCells[cursorRow][cursorColumn] &= ~neighbor;
        boardCells[cursorRow][cursorColumn] |= current;
      }

      if (cursorColumn < 12 && !swapped && (boardCells[cursorRow][cursorColumn + 1] & 0xf20000) == 0
          && (boardCells[cursorRow][cursorColumn + 1] & 0xffff) != 0) {
        int current = boardCells[cursorRow][cursorColumn] & 0x7f00ffff;
        int neighbor = boardCells[cursorRow][cursorColumn + 1] & 0x7f00ffff;
        boardCells[cursorRow][cursorColumn + 1] &= ~neighbor;
        boardCells[cursorRow][cursorColumn + 1] |= current;
        boardCells[cursorRow][cursorColumn] &= ~current;
        boardCells[cursorRow][cursorColumn] |= neighbor;
        if (resolveMatches(true)) swapped = true;
        boardCells[cursorRow][cursorColumn + 1] &= ~current;
        boardCells[cursorRow][cursorColumn + 1] |= neighbor;
        boardCells[cursorRow][cursorColumn] &= ~neighbor;
        boardCells[cursorRow][cursorColumn] |= current;
      }

      // Only a cell that still holds a gem, and only when nothing is selected yet, becomes the
      // swap source.
      if (!isSelecting && swapped && (boardCells[cursorRow][cursorColumn] & 0xffff) != 0) {
        isSelecting = true;
        swapFromColumn = cursorColumn;
        swapFromRow = cursorRow;
      }

      pickRequested = false;
    }

    // Set by a restart: the season shown in the menu becomes the play backdrop.
    if (pendingSeasonUpdate) {
      SeasonBackdrop.season = seasonIndex;
      SeasonBackdrop.buildLayout(levelNumber);
      pendingSeasonUpdate = false;
    }

    // After startLevel the state moves to the level reveal, which leads to the intro message.
    if (levelPending) {
      startLevel();
      levelPending = false;
      setGameState(11);
    }

    if (moveRequested && !bombActive) {
      moveCursor();
      moveRequested = false;
    }

    GameUpdater.animate();

    // Sprite frames wrap at the length of sequence 0; featureFlags bit 4 enables sparks and
    // effects, bit 2 glints, and glints are shown only while nothing clears or falls.
    if (!bombActive) {
      if (GameUpdater.currentTime - lastTimeBonusAnimTime > 60L) {
        timeSprite.frameIndex++;
        timeSprite.frameIndex %= timeSprite.sequences[0].frames.length;
        lastTimeBonusAnimTime = GameUpdater.currentTime;
      }
      if (GameUpdater.currentTime - lastBonusBackAnimTime > 120L) {
        bonusBackSprite.frameIndex++;
        bonusBackSprite.frameIndex %= bonusBackSprite.sequences[0].frames.length;
        lastBonusBackAnimTime = GameUpdater.currentTime;
      }
      if (GameUpdater.currentTime - lastStoneAnimTime > 120L) {
        stoneSprite.frameIndex++;
        stoneSprite.frameIndex %= stoneSprite.sequences[0].frames.length;
        lastStoneAnimTime = GameUpdater.currentTime;
      }
      if ((featureFlags & 4) == 4) {
        if (sparkData != null) {
          GameUpdater.updateSparks();
        }
        if (effectData != null) {
          GameUpdater.updateEffects();
        }
      }
      if (boardChanged) {
        GameUpdater.updateClearing();
      }
      if ((featureFlags & 2) == 2) {
        if (!boardChanged && !falling) {
          GameUpdater.updateGlints();
        } else if (glintsShown) {
          clearGlints();
          glintsShown = false;
        }
      }
    } else {
      GameUpdater.updateBomb();
    }

    // swap mode follows drawEveryFrame; fillBoard runs only when canFall finds a gap, and falling
    // drops back to false if nothing could move. Only a settled board is matched: a match is
    // scored and starts clearing, no match resets the combo and tests for a cleared level.
    if (currentTimeMillis - lastCheckTime > 120L && !boardChanged && !bombActive) {
      if (drawEveryFrame) {
        animateSwap();
      } else {
        instantSwap();
      }
      if ((falling = canFall()) && !boardChanged && !fillBoard()) {
        falling = false;
      }
      if (!falling && !boardChanged) {
        // Set on the first settled board of a level, letting falling blocks move from then on.
        bonusMode = true;
        if (resolveMatches(false)) {
          scoreMatches();
          boardChanged = true;
          clearSprite.frameIndex = 0;
          clearSprite.sequenceIndex = 0;
          // Every fourth cascade in a row grants an extra move
          if (++comboCounter % 4 == 0) {
            // moveBonus stops at 99; the popup shows the extra move at x 20 near the bottom of the
            // screen.
            if (moveBonus != 99) {
              moveBonus++;
              bonusMoves++;
            }
            if ((featureFlags & 8) == 8) {
              addMovePopup(1, 20, GameScreen.screenHeight - 20);
            }
          }
          lastMoveTime = currentTimeMillis;
        } else {
          comboCounter = 0;
          checkLevelClear();
        }
      }
      lastCheckTime = currentTimeMillis;
    }

    if (!bombActive) {
      if ((featureFlags & 8) == 8) {
        updatePopups();
      }
      if (colorChangerActive) {
        cycleColorChangers();
      }
    }

    if (exitRequested) {
      shutdownApp();
    }
  }

  // --- Message text preparation ---
  private static void prepareMessage() {
    // Builds messageLines for endReason, wrapping each property text at 200 pixels, then lays the
    // screen out and moves to state 15. endReason 10 skips the rebuild so the previous lines show
    // again; any reason without a case leaves the list empty.
    if (endReason != 10) {
      messageLines.removeAllElements();

      switch (endReason) {
        case 1:
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("str1"), 200);
          break;

        case 2:
          // Level intro: level number, the task text (task1 for the listed levels, task2
          // otherwise), then for some levels a new-bonus text and a new-element text, each
          // followed by a literal marker line and a blank line.
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("level") + " " + levelNumber, 200);
          messageLines.addElement(" ");
          if (levelNumber >= 1 && levelNumber <= 5 || levelNumber == 18 || levelNumber == 20
              || levelNumber == 30 || levelNumber == 35 || levelNumber == 37 || levelNumber == 38) {
            messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("task1"), 200);
          } else {
            messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("task2"), 200);
          }
          messageLines.addElement(" ");
          if (levelNumber == 1 || levelNumber == 2 || levelNumber == 3 || levelNumber == 5
              || levelNumber == 8 || levelNumber == 12 || levelNumber == 14) {
            messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("novbon"), 200);
            switch (levelNumber) {
              case 1:
                messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("bonus1"), 200);
                break;
              case 2:
                messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("bonus2"), 200);
                break;
              case 3:
                messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("bonus3"), 200);
                break;
              case 5:
                messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("bonus4"), 200);
                break;
              case 8:
                messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("bonus5"), 200);
                break;
              case 12:
                messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("bonus6"), 200);
                break;
              case 14:
                messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("bonus7"), 200);
                break;
              default:
                break;
            }
            messageLines.addElement("+p1+");
            messageLines.addElement(" ");
          }
          // Only levels 5, 9 and 17 add the new-element section.
          if (levelNumber != 5 && levelNumber != 9 && levelNumber != 17) {
            break;
          }
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("novelem"), 200);
          switch (levelNumber) {
            case 5:
              messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("elem1"), 200);
              break;
            case 9:
              messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("elem2"), 200);
              break;
            case 17:
              messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("elem3"), 200);
              break;
            default:
              break;
          }
          messageLines.addElement("+p2+");
          messageLines.addElement(" ");
          break;

        case 3:
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("str2"), 200);
          break;

        case 4: {
          String text = AppProperties.getProperty("str3");
          int index;
          // Only the first occurrence of each placeholder is replaced; %n% becomes a line break on
          // screens taller than 130 pixels and is dropped otherwise.
          if ((index = text.indexOf("%n%")) != -1) {
            if (GameScreen.screenHeight > 130) {
              text = text.substring(0, index) + "\n" + text.substring(index + "%n%".length());
            } else {
              text = text.substring(0, index) + text.substring(index + "%n%".length());
            }
          }
          if ((index = text.indexOf("%c%")) != -1) {
            text = text.substring(0, index) + levelScore + text.substring(index + "%c%".length());
          }
          if ((index = text.indexOf("%t%")) != -1) {
            // Elapsed time is the level's starting time minus timeLeft, shown as mm:ss; e.g.
            // timeLeft 235 on a 300 level gives 65, shown as 01:05.
            int elapsed;
            if ((levelFlags & 0x100000) == 1048576) {
              elapsed = 60 - timeLeft;
            } else {
              elapsed = 300 - timeLeft;
            }
            int minutes = elapsed / 60;
            int seconds = elapsed - minutes * 60;
            String minutesText;
            if (minutes < 10) {
              minutesText = "0" + minutes + ":";
            } else {
              minutesText = minutes + ":";
            }
            String timeText;
            if (seconds < 10) {
              timeText = minutesText + "0" + seconds;
            } else {
              timeText = minutesText + seconds;
            }
            text = text.substring(0, index) + timeText + text.substring(index + "%t%".length());
          }
          if ((index = text.indexOf("%k%")) != -1) {
            text = text.substring(0, index) + bestChain + text.substring(index + "%k%".length());
          }
          String[] lines = AppProperties.split(text, '\n');
          for (int i = 0; i < lines.length; i++) {
            messageLines = textFont.wrapText(messageLines, lines[i], 200);
          }
          if (GameScreen.screenHeight > 130) {
            messageLines.addElement(" ");
          }
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("press"), 200);
          break;
        }

        case 5: {
          String text = AppProperties.getProperty("str4");
          int index;
          if ((index = text.indexOf("%n%")) != -1) {
            if (GameScreen.screenHeight > 130) {
              text = text.substring(0, index) + "\n" + text.substring(index + "%n%".length());
            } else {
              text = text.substring(0, index) + text.substring(index + "%n%".length());
            }
          }
          if ((index = text.indexOf("%c%")) != -1) {
            text = text.substring(0, index) + levelScore + text.substring(index + "%c%".length());
          }
          if ((index = text.indexOf("%k%")) != -1) {
            text = text.substring(0, index) + bestChain + text.substring(index + "%k%".length());
          }
          // %b% shows the bonus moves earned this level with a plus sign, e.g. +2.
          if ((index = text.indexOf("%b%")) != -1) {
            text = text.substring(0, index) + "+" + bonusMoves + text.substring(index + "%b%".length());
          }
          String[] lines = AppProperties.split(text, '\n');
          for (int i = 0; i < lines.length; i++) {
            messageLines = textFont.wrapText(messageLines, lines[i], 200);
          }
          if (GameScreen.screenHeight > 130) {
            messageLines.addElement(" ");
          }
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("press"), 200);
          break;
        }

        case 6: {
          // The completion text comes first, then a blank line, when gameCompleted is set.
          if (gameCompleted) {
            String[] completedLines = AppProperties.split(AppProperties.getProperty("gcompl"), '\n');
            for (int i = 0; i < completedLines.length; i++) {
              messageLines = textFont.wrapText(messageLines, completedLines[i], 200);
            }
            messageLines.addElement(" ");
          }
          String text = AppProperties.getProperty("str5");
          int index;
          if ((index = text.indexOf("%c%")) != -1) {
            text = text.substring(0, index) + totalScore + text.substring(index + "%c%".length());
          }
          text.indexOf("%k%");
          String[] lines = AppProperties.split(text, '\n');
          for (int i = 0; i < lines.length; i++) {
            messageLines = textFont.wrapText(messageLines, lines[i], 200);
          }
          messageLines.addElement(" ");
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("press"), 200);
          break;
        }

        case 7:
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("str6"), 200);
          break;

        case 8:
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("str7"), 200);
          break;

        case 9:
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("str8"), 200);
          break;

        case 11:
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("str10"), 200);
          messageLines.addElement(" ");
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("press"), 200);
          break;

        case 12:
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("str11"), 200);
          messageLines.addElement(" ");
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("press"), 200);
          break;

        case 13:
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("FRNDQ"), 200);
          break;

        case 14:
        case 18:
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("sms_ok"), 200);
          messageLines.addElement(" ");
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("press"), 200);
          break;

        case 15:
        case 19:
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("sms_fail"), 200);
          messageLines.addElement(" ");
          messageLines = textFont.wrapText(messageLines, AppProperties.getProperty("press"), 200);
          break;

        case 16:
          messageLines = textFont.wrapText(messageLines, globalScoreQuestion, 200);
          break;

        case 17:
          messageLines = textFont.wrapText(messageLines, smsScoreQuestion, 200);
          break;

        default:
          break;
      }
    }

    MenuLayout.layout();
    setGameState(15);
  }

  // --- Score popups drift upwards and vanish after 50 pixels ---
  private static void updatePopups() {
    // On each step over 60 ms of clock every popup rises one pixel and its phase cycles 0, 1, 2,
    // -3, -2, -1, 0; a finished popup is removed by copying the other records into an array five
    // ints shorter.
    if (currentTimeMillis - lastPopupTime > 60L) {
      if (popupData != null) {
        for (int i = 0; i < popupData.length / 5; i++) {
          int base = i * 5;
          popupData[base + 1]--;
          // Score popups start level with their start y and last 50 steps; move popups start 20
          // above it and last 30.
          if (popupData[base + 3] - popupData[base + 1] >= 50) {
            popupTemp = null;
            // Removing the only record leaves popupData null and ends the scan.
            if (popupData.length == 5) {
              popupData = null;
              break;
            }
            popupTemp = new int[popupData.length - 5];
            System.arraycopy(popupData, 0, popupTemp, 0, base);
            System.arraycopy(popupData, base + 5, popupTemp, base, popupData.length - base - 5);
            popupData = null;
            popupData = popupTemp;
          } else {
            popupData[base + 2]++;
            if (popupData[base + 2] == 3) {
              popupData[base + 2] = -popupData[base + 2];
            }
          }
        }
      }
      lastPopupTime = currentTimeMillis;
    }
  }

  // --- Colour-changing gems take a new colour every 3 seconds ---
  private static void cycleColorChangers() {
    // On steps over 3000 of virtual clock each cell with bit 0x8000000 redraws colours until one
    // differs from its own, so gemMask must allow at least two colours.
    if (currentTimeMillis - lastColorChangeTime > 3000L) {
      for (int r = 10; r >= 0; r--) {
        for (int c = 12; c >= 0; c--) {
          if ((boardCells[r][c] & 0x8000000) == 134217728) {
            int color;
            for (color = nextRandomBit(); color == (boardCells[r][c] & 0xffff); color = nextRandomBit()) {}
            boardCells[r][c] &= ~0xffff;
            boardCells[r][c] |= color;
          }
        }
      }
      lastColorChangeTime = currentTimeMillis;
    }
  }

  /**
   * Tries to start one glint on a random cell. A pick on a falling block, either tile stage, or an
   * empty playable cell ends the attempt with no glint; a pick on a wall, a source or a gem
   * already glinting draws again; a gem without a glint gets the glint bit plus one of three x and
   * three y variant bits.
   */
  public static void addGlint() {
    boolean placed = false;
    boolean conflict = false;

    int glintX = RandomUtil.nextRandom(3);
    int glintY = RandomUtil.nextRandom(3);

    while (!placed && !conflict) {
      // The draw covers the 143 cells; e.g. 100 gives row 7, column 9.
      int rand = RandomUtil.nextRandom(143);
      int row = rand / 13;
      int col = rand - row * 13;

      if ((boardCells[row][col] & 0x00E00000) != 0
          || ((boardCells[row][col] & 65535) == 0
              && (boardCells[row][col] & 1179648) == 0)) {
        conflict = true;
      }

      if ((boardCells[row][col] & 65535) != 0
          && (boardFlags[row][col] & 131072) != 131072
          && !conflict) {
        boardFlags[row][col] |= 131072;
        // Old variant bits are cleared first so exactly one x bit and one y bit remain.
        boardFlags[row][col] &= ~16515072;

        if (glintX == 0) {
          boardFlags[row][col] |= 262144;
        } else if (glintX == 1) {
          boardFlags[row][col] |= 524288;
        } else {
          boardFlags[row][col] |= 1048576;
        }

        if (glintY == 0) {
          boardFlags[row][col] |= 2097152;
        } else if (glintY == 1) {
          boardFlags[row][col] |= 4194304;
        } else {
          boardFlags[row][col] |= 8388608;
        }

        // Keeps only bits 16-23 of the flags, which also drops the 0x1000000 score mark and
        // everything below 0x10000.
        boardFlags[row][col] &= 16711680;
        placed = true;
      }
    }
  }

  /**
   * Clears the glint bit and its six variant bits on every cell, keeping clear and score marks.
   */
  private static void clearGlints() {
    for (int r = 10; r >= 0; r--) {
      for (int c = 12; c >= 0; c--) {
        boardFlags[r][c] &= ~0xFC0000 & ~0x20000;
      }
    }
  }

  /**
   * Clears only the 0x10000 mark in boardFlags; the 0x10000 cell bit in boardCells is a different
   * thing and stays.
   */
  public static void clearMarks() {
    for (int r = 10; r >= 0; r--) {
      for (int c = 12; c >= 0; c--) {
        boardFlags[r][c] &= ~65536;
      }
    }
  }

  /**
   * A level counts as cleared when no cell holds any of 0x400000, 0x200000, 0x80000 or 0x40000.
   */
  private static void checkLevelClear() {
    boolean cleared = true;

    for (int r = 10; r >= 0; r--) {
      for (int c = 12; c >= 0; c--) {
        if ((boardCells[r][c] & 0x006C0000) != 0) {
          cleared = false;
          break;
        }
      }
      if (!cleared) break;
    }

    // These seven levels can't end through this check; their end comes from the countdown.
    if (levelNumber == 6 || levelNumber == 11 || levelNumber == 16
        || levelNumber == 21 || levelNumber == 26 || levelNumber == 31
        || levelNumber == 36) {
      cleared = false;
    }

    if (cleared) {
      setGameState(14); // message screen
      endReason = 4;
    }
  }

  // --- Animated swap: first call starts the slide, the second one swaps ---
  private static void animateSwap() {
    // Runs on successive 120 ms check ticks. The first valid call sets the slide offsets; the next
    // exchanges colour and bonus bits, keeping each cell's kind bits (0x80FF0000), and tests for a
    // match, moving the cursor to the target on success; without a match swapDone stays set and
    // the call after that exchanges the bits back, so a failed swap stays visible for one tick.
    if (!swapActive || swapDone) {
      if (!swapDone) {
        return;
      }

      // Swap made no match: put the cells back
      int tmp = boardCells[swapFromRow][swapFromColumn];
      boardCells[swapFromRow][swapFromColumn] &= 0x80FF0000;
      boardCells[swapFromRow][swapFromColumn] |= boardCells[swapToRow][swapToColumn] & 0x7F00FFFF;
      boardCells[swapToRow][swapToColumn] &= 0x80FF0000;
      boardCells[swapToRow][swapToColumn] |= tmp & 0x7F00FFFF;
      swapDone = false;
      return;
    }

    // Only orthogonal neighbours are accepted; a diagonal or a gap of two cancels the selection.
    if (Math.abs(swapFromColumn - swapToColumn) > 1
        || Math.abs(swapFromRow - swapToRow) > 1
        || swapFromRow != swapToRow && swapFromColumn != swapToColumn) {
      isSelecting = false;
      swapActive = false;
      return;
    }

    if (swapFirstPicked) {
      swapDone = true;
      int tmp = boardCells[swapFromRow][swapFromColumn];
      boardCells[swapFromRow][swapFromColumn] &= 0x80FF0000;
      boardCells[swapFromRow][swapFromColumn] |= boardCells[swapToRow][swapToColumn] & 0x7F00FFFF;
      boardCells[swapToRow][swapToColumn] &= 0x80FF0000;
      boardCells[swapToRow][swapToColumn] |= tmp & 0x7F00FFFF;
      isSelecting = false;
      swapActive = false;

      if (resolveMatches(true)) {
        swapDone = false;
        cursorColumn = swapToColumn;
        cursorRow = swapToRow;
      }

      swapFirstPicked = false;
      swapFromDx = 0;
      swapFromDy = 0;
      swapToDx = 0;
      swapToDy = 0;
      return;
    }

    swapFirstPicked = true;
    // Each cell is pushed half a cell toward the other; e.g. with cellWidth 20 and the target one
    // column right, the from cell moves +10 and the target -10.
    if (swapFromColumn < swapToColumn) {
      swapToDx = -(swapFromDx = cellWidth >> 1);
    } else if (swapFromColumn > swapToColumn) {
      swapFromDx = -(swapToDx = cellWidth >> 1);
    } else {
      swapFromDx = 0;
      swapToDx = 0;
    }
    if (swapFromRow < swapToRow) {
      swapToDy = -(swapFromDy = cellHeight >> 1);
    } else if (swapFromRow > swapToRow) {
      swapFromDy = -(swapToDy = cellHeight >> 1);
    } else {
      swapFromDy = 0;
      swapToDy = 0;
    }
  }

  // --- Instant swap, undone at once when it makes no match ---
  private static void instantSwap() {
    // Same adjacency rule and bit exchange as animateSwap, but done, and undone without a match,
    // within one call and with no slide offsets; swapDone is never set here.
    if (!swapActive || swapDone) return;

    if (Math.abs(swapFromColumn - swapToColumn) > 1
        || Math.abs(swapFromRow - swapToRow) > 1
        || swapFromRow != swapToRow && swapFromColumn != swapToColumn) {
      isSelecting = false;
      swapActive = false;
      return;
    }

    int tmp = boardCells[swapFromRow][swapFromColumn];
    boardCells[swapFromRow][swapFromColumn] &= 0x80FF0000;
    boardCells[swapFromRow][swapFromColumn] |= boardCells[swapToRow][swapToColumn] & 0x7F00FFFF;
    boardCells[swapToRow][swapToColumn] &= 0x80FF0000;
    boardCells[swapToRow][swapToColumn] |= tmp & 0x7F00FFFF;
    isSelecting = false;
    swapActive = false;

    if (resolveMatches(true)) {
      cursorColumn = swapToColumn;
      cursorRow = swapToRow;
    } else {
      tmp = boardCells[swapFromRow][swapFromColumn];
      boardCells[swapFromRow][swapFromColumn] &= 0x80FF0000;
      boardCells[swapFromRow][swapFromColumn] |= boardCells[swapToRow][swapToColumn] & 0x7F00FFFF;
      boardCells[swapToRow][swapToColumn] &= 0x80FF0000;
      boardCells[swapToRow][swapToColumn] |= tmp & 0x7F00FFFF;
    }

    swapFromDx = 0;
    swapFromDy = 0;
    swapToDx = 0;
    swapToDy = 0;
  }

  // --- Cursor movement (wraps around, skips blocked cells) ---
  private static void moveCursor() {
    // Handles only the first set direction in the order up, down, left, right; other direction
    // flags stay set for a later call. A column or row that is blocked all round reaches 20 tries
    // after nearly two laps of its 11 or 13 cells, and then the cursor stays where it was.
    if (cursorMoveUp) {
      int row;
      if ((row = cursorRow) != 0) {
        row--;
      } else {
        row = 10;
      }

      int tries = 1;
      while ((boardCells[row][cursorColumn] & 0x00F20000) != 0) {
        if (row != 0) {
          row--;
        } else {
          row = 10;
        }
        if (++tries == 20) break;
      }

      if (tries != 20) {
        cursorRow = row;
      }
      cursorMoveUp = false;

    } else if (cursorMoveDown) {
      int row = cursorRow;
      row++;
      row %= 11;

      int tries = 1;
      while ((boardCells[row][cursorColumn] & 0x00F20000) != 0) {
        row++;
        row %= 11;
        if (++tries == 20) break;
      }

      if (tries != 20) {
        cursorRow = row;
      }
      cursorMoveDown = false;

    } else if (cursorMoveLeft) {
      int col;
      if ((col = cursorColumn) != 0) {
        col--;
      } else {
        col = 12;
      }

      int tries = 1;
      while ((boardCells[cursorRow][col] & 0x00F20000) != 0) {
        if (col != 0) {
          col--;
        } else {
          col = 12;
        }
        if (++tries == 20) break;
      }

      if (tries != 20) {
        cursorColumn = col;
      }
      cursorMoveLeft = false;

    } else if (cursorMoveRight) {
      int col = cursorColumn;
      col++;
      col %= 13;

      int tries = 1;
      while ((boardCells[cursorRow][col] & 0x00F20000) != 0) {
        col++;
        col %= 13;
        if (++tries == 20) break;
      }

      if (tries != 20) {
        cursorColumn = col;
      }
      cursorMoveRight = false;
    }
  }

  // Checks whether any gem or source cell has a free cell below it to fall into
  private static boolean canFall() {
    // A gap is an empty cell with no moveMask bits directly or diagonally below a non-source gem,
    // or below any source cell, above the bottom row. moveMask is whatever the last fillBoard call
    // set, which is 0 before the first call.
    boolean found = false;

    for (int r = 10; r >= 0; r--) {
      for (int c = 12; c >= 0; c--) {
        if ((boardCells[r][c] & 0xffff) != 0
            && (boardCells[r][c] & 0x100000) == 0
            && r != 10) {
          if ((boardCells[r + 1][c] & 0xffff) == 0 && (boardCells[r + 1][c] & moveMask) == 0) {
            found = true;
          } else {
            if (c != 0 && (boardCells[r + 1][c - 1] & 0xffff) == 0
                && (boardCells[r + 1][c - 1] & moveMask) == 0) {
              found = true;
            }
            if (c != 12 && !found && (boardCells[r + 1][c + 1] & 0xffff) == 0
                && (boardCells[r + 1][c + 1] & moveMask) == 0) {
              found = true;
            }
          }
        }

        if ((boardCells[r][c] & 0x100000) != 0 && r != 10) {
          if ((boardCells[r + 1][c] & 0xffff) == 0 && (boardCells[r + 1][c] & moveMask) == 0) {
            found = true;
          } else {
            if (c != 0 && (boardCells[r + 1][c - 1] & 0xffff) == 0
                && (boardCells[r + 1][c - 1] & moveMask) == 0) {
              found = true;
            }
            if (c != 12 && !found && (boardCells[r + 1][c + 1] & 0xffff) == 0
                && (boardCells[r + 1][c + 1] & moveMask) == 0) {
              found = true;
            }
          }
        }

        // Rows are scanned bottom-up and the scan stops at the first gap found.
        if (found) break;
      }
      if (found) return found;
    }

    return found;
  }

  // --- Fall propagation (recursive): fills (row, col) from above ---
  private static void propagateFall(int row, int col) {
    // Fills the empty cell (row, col) and then the cell it emptied, climbing upward. Straight
    // above is preferred, then the upper right, then the upper left; a source cell feeds a fresh
    // value from nextBonusBits and keeps its own. The upper-right branch recurses and returns,
    // while the upper-left branch continues the loop one row up and one column left. The target
    // must hold no gem, since bits are ORed in.
    while (true) {
      if (row == 0) {
        return;
      }

      // Straight above can feed when it holds a gem, is a source, or is a falling block in bonus
      // mode, when it is unmasked (or that falling block) and the target itself is unmasked.
      if (((boardCells[row - 1][col] & 0xffff) != 0
          || (boardCells[row - 1][col] & 0x100000) == 1048576
          || bonusMode && (boardCells[row - 1][col] & 0x800000) == 8388608)
          && ((boardCells[row - 1][col] & moveMask) == 0
              || bonusMode && (boardCells[row - 1][col] & 0x800000) == 8388608)
          && (boardCells[row][col] & moveMask) == 0) {
        break;
      }

      boolean moved = false;

      // Take from the upper right
      if (col != 12 && ((boardCells[row - 1][col + 1] & 0xffff) != 0
          || (boardCells[row - 1][col + 1] & 0x100000) == 1048576)
          && (boardCells[row - 1][col + 1] & moveMask) == 0
          && (boardCells[row][col] & moveMask) == 0) {
        if ((boardCells[row - 1][col + 1] & 0x100000) == 1048576) {
          boardCells[row][col] |= nextBonusBits();
        } else {
          boardCells[row][col] |= boardCells[row - 1][col + 1] & 0x7f00ffff;
          // Keeping 0xff0000 leaves the donor's kind bits and clears its gem, bonus bits and bit
          // 31.
          boardCells[row - 1][col + 1] &= 0xff0000;
        }
        propagateFall(row - 1, col + 1);
        moved = true;
      }

      // Take from the upper left
      if (col == 0 || (boardCells[row - 1][col - 1] & 0xffff) == 0
          && (boardCells[row - 1][col - 1] & 0x100000) != 1048576
          || (boardCells[row - 1][col - 1] & moveMask) != 0
          || (boardCells[row][col] & moveMask) != 0
          || moved) {
        return;
      }
      if ((boardCells[row - 1][col - 1] & 0x100000) == 1048576) {
        boardCells[row][col] |= nextBonusBits();
      } else {
        boardCells[row][col] |= boardCells[row - 1][col - 1] & 0x7f00ffff;
        boardCells[row - 1][col - 1] &= 0xff0000;
      }
      col--;
      row--;
    }

    // Take from straight above
    if ((boardCells[row - 1][col] & 0x100000) == 1048576) {
      boardCells[row][col] |= nextBonusBits();
    } else if (bonusMode && (boardCells[row - 1][col] & 0x800000) == 8388608) {
      // Move the falling block down
      boardCells[row][col] |= 0x800000;
      boardCells[row - 1][col] &= ~0x800000;
      boardCells[row - 1][col] &= ~0xffff;

      // It breaks when it lands on a wall cell or on the bottom row
      if (row == 10 || (boardCells[row + 1][col] & 0x20000) == 131072) {
        boardCells[row][col] &= ~0x800000;
        boardCells[row][col] &= ~0xffff;
        forceFall = true;
        clearMarks();
        boardFlags[row][col] |= 0x10000;
        boardChanged = true;
        clearSprite.frameIndex = 0;
        clearSprite.sequenceIndex = 0;
        lastMoveTime = currentTimeMillis;
      }
    } else {
      // Normal cell transfer
      boardCells[row][col] |= boardCells[row - 1][col] & 0x7f00ffff;
      boardCells[row - 1][col] &= 0xff0000;
    }

    // Each call climbs one row, so nesting depth is at most 10.
    propagateFall(row - 1, col);
  }

  // --- Fill board: starts one fall per column, or one diagonal fall ---
  private static boolean fillBoard() {
    // Pass one goes over the columns right to left and in each starts one vertical fall at the
    // topmost empty, unmasked cell whose upper neighbour can feed it. Only if no column had one,
    // pass two scans rows from 9 upward for unmasked gems or sources with an empty, unmasked cell
    // diagonally below, preferring the lower right, and returns after the first row where any fall
    // began; several columns of that row may start one.
    boolean filled = false;

    // Bonus mode adds the falling-block bit 0x800000 to the wall and tile bits 0x620000.
    if (bonusMode) {
      moveMask = 14811136;
    } else {
      moveMask = 6422528;
    }

    boolean placed = false;

    for (int c = 12; c >= 0; c--) {
      boolean done = false;

      for (int r = 1; r <= 10; r++) {
        if ((boardCells[r][c] & 0xffff) == 0
            && (boardCells[r][c] & moveMask) == 0
            && ((boardCells[r - 1][c] & moveMask) == 0
                || bonusMode && (boardCells[r - 1][c] & 0x800000) == 8388608)
            && ((boardCells[r - 1][c] & 0xffff) != 0
                || (boardCells[r - 1][c] & 0x100000) == 1048576
                || bonusMode && (boardCells[r - 1][c] & 0x800000) == 8388608)) {
          placed = true;
          done = true;
          filled = true;
          propagateFall(r, c);
        }
        if (done) break;
      }
    }

    if (!placed) {
      boolean done = false;
      for (int r = 9; r >= 0; r--) {
        for (int c = 12; c >= 0; c--) {
          if ((boardCells[r][c] & moveMask) == 0
              && ((boardCells[r][c] & 0xffff) != 0
                  || (boardCells[r][c] & 0x100000) == 1048576)) {
            if (c != 12 && (boardCells[r + 1][c + 1] & 0xffff) == 0
                && (boardCells[r + 1][c + 1] & moveMask) == 0) {
              done = true;
              filled = true;
              propagateFall(r + 1, c + 1);
            } else if (c != 0 && (boardCells[r + 1][c - 1] & 0xffff) == 0
                && (boardCells[r + 1][c - 1] & moveMask) == 0) {
              done = true;
              filled = true;
              propagateFall(r + 1, c - 1);
            }
          }
        }
        if (done) return filled;
      }
    }

    return filled;
  }

  // --- Random gem colour bit, limited to the colours of the level ---
  private static int nextRandomBit() {
    // Draws one of the eleven colour bits 1 to 1024 and draws again until gemMask allows it, so
    // gemMask must contain at least one of them; e.g. gemMask 0x0007 only ever yields 1, 2 or 4.
    int result = 0;
    boolean found = false;

    while (!found) {
      int pick;
      if ((pick = RandomUtil.nextRandom(11)) == 0) {
        result = 1;
      } else if (pick == 1) {
        result = 2;
      } else if (pick == 2) {
        result = 4;
      } else if (pick == 3) {
        result = 8;
      } else if (pick == 4) {
        result = 16;
      } else if (pick == 5) {
        result = 32;
      } else if (pick == 6) {
        result = 64;
      } else if (pick == 7) {
        result = 128;
      } else if (pick == 8) {
        result = 256;
      } else if (pick == 9) {
        result = 512;
      } else if (pick == 10) {
        result = 1024;
      }

      if ((gemMask & result) != 0) found = true;
    }

    return result;
  }

  // --- New gem for a source cell, now and then carrying a bonus ---
  private static int nextBonusBits() {
    // Every call takes a colour; when BonusManager.bonusCount counts down to zero it also draws a
    // bonus kind until bonusMask allows it, then restarts the counter, so bonusMask must allow at
    // least one of the seven bonus bits by then. Pick 3 gives a colour changer only while none is
    // active and the double bonus otherwise, and the 0x2000000 bonus replaces the colour with
    // 0xffff.
    int gemBits = nextRandomBit();
    int bonusBits = 0;

    if (--BonusManager.bonusCount == 0) {
      int bonusFlag = 0;
      boolean found = false;

      while (!found) {
        int pick;
        if ((pick = RandomUtil.nextRandom(7)) == 0) {
          bonusFlag = 16777216;
        } else if (pick == 1) {
          bonusFlag = 33554432;
        } else if (pick == 2) {
          bonusFlag = 67108864;
        } else if (pick == 3) {
          if (!colorChangerActive) {
            bonusFlag = 134217728;
          } else {
            bonusFlag = 536870912;
          }
        } else if (pick == 4) {
          bonusFlag = 268435456;
        } else if (pick == 5) {
          bonusFlag = 536870912;
        } else if (pick == 6) {
          bonusFlag = 1073741824;
        }

        if ((bonusMask & bonusFlag) != 0) found = true;
      }

      if (bonusFlag == 134217728) {
        colorChangerActive = true;
      }

      bonusBits = bonusFlag;
      BonusManager.bonusCount = 25 + RandomUtil.nextRandom(25);
    }

    int result;
    if ((bonusBits & 0x2000000) == 33554432) {
      result = bonusBits | 0xffff;
    } else {
      result = gemBits | bonusBits;
    }

    return result;
  }

  // --- Match resolution -- flags gems that are in 3+ runs ---
  private static boolean resolveMatches(boolean swapInProgress) {
    // Each cell is compared with two neighbours on each side, horizontally and vertically.
    // Wildcards read as -1 and match any colour, except that a wildcard centre already marked
    // reads as 0; walls, sources and falling blocks read as 0 and never match. In test mode marks
    // are only used to detect a match and removed at once; otherwise each marked cell also gets
    // the 0x1000000 score mark and its bonuses act. The result says whether any cell was marked.
    boolean matchFound = false;
    boolean hasGlobe = false;
    bonusFired = false;

    for (int r = 10; r >= 0; r--) {
      for (int c = 12; c >= 0; c--) {
        // Colour of the cell and of two cells on each side; -1 is a wildcard
        int center;
        if (BonusManager.isWildcard(r, c)) {
          if ((boardFlags[r][c] & 0x10000) != 65536) {
            center = -1;
          } else {
            center = 0;
          }
        } else if ((boardCells[r][c] & 0x920000) == 0) {
          center = boardCells[r][c] & 0xffff;
        } else {
          center = 0;
        }

        int left2;
        if (c >= 2) {
          if (BonusManager.isWildcard(r, c - 2)) {
            left2 = -1;
          } else if ((boardCells[r][c - 2] & 0x920000) == 0) {
            left2 = boardCells[r][c - 2] & 0xffff;
          } else {
            left2 = 0;
          }
        } else {
          left2 = 0;
        }

        int left1;
        if (c >= 1) {
          if (BonusManager.isWildcard(r, c - 1)) {
            left1 = -1;
          } else if ((boardCells[r][c - 1] & 0x920000) == 0) {
            left1 = boardCells[r][c - 1] & 0xffff;
          } else {
            left1 = 0;
          }
        } else {
          left1 = 0;
        }

        int right1;
        if (c <= 11) {
          if (BonusManager.isWildcard(r, c + 1)) {
            right1 = -1;
          } else if ((boardCells[r][c + 1] & 0x920000) == 0) {
            right1 = boardCells[r][c + 1] & 0xffff;
          } else {
            right1 = 0;
          }
        } else {
          right1 = 0;
        }

        int right2;
        if (c <= 10) {
          if (BonusManager.isWildcard(r, c + 2)) {
            right2 = -1;
          } else if ((boardCells[r][c + 2] & 0x920000) == 0) {
            right2 = boardCells[r][c + 2] & 0xffff;
          } else {
            right2 = 0;
          }
        } else {
          right2 = 0;
        }

        int up2;
        if (r >= 2) {
          if (BonusManager.isWildcard(r - 2, c)) {
            up2 = -1;
          } else if ((boardCells[r - 2][c] & 0x920000) == 0) {
            up2 = boardCells[r - 2][c] & 0xffff;
          } else {
            up2 = 0;
          }
        } else {
          up2 = 0;
        }

        int up1;
        if (r >= 1) {
          if (BonusManager.isWildcard(r - 1, c)) {
            up1 = -1;
          } else if ((boardCells[r - 1][c] & 0x920000) == 0) {
            up1 = boardCells[r - 1][c] & 0xffff;
          } else {
            up1 = 0;
          }
        } else {
          up1 = 0;
        }

        int down1;
        if (r <= 9) {
          if (BonusManager.isWildcard(r + 1, c)) {
            down1 = -1;
          } else if ((boardCells[r + 1][c] & 0x920000) == 0) {
            down1 = boardCells[r + 1][c] & 0xffff;
          } else {
            down1 = 0;
          }
        } else {
          down1 = 0;
        }

        int down2;
        if (r <= 8) {
          if (BonusManager.isWildcard(r + 2, c)) {
            down2 = -1;
          } else if ((boardCells[r + 2][c] & 0x920000) == 0) {
            down2 = boardCells[r + 2][c] & 0xffff;
          } else {
            down2 = 0;
          }
        } else {
          down2 = 0;
        }

        // Example: colour 4 at columns 2, 3 and 4 marks column 3 through left1 == center == right1
        // and the two ends through the one-sided rules; with a wildcard at column 3, center is -1
        // and left1 == right1 == 4 marks it too.
        if (center != 0) {
          if (left2 == -1 && left1 == center || left1 == -1 && left2 == center || left1 == -1 && center == right1
              || center == -1 && left2 == left1 && left2 != 0 || center == -1 && left1 == right1 && left1 != 0
              || center == -1 && right1 == right2 && right1 != 0 || right1 == -1 && left1 == center
              || right1 == -1 && center == right2 || right2 == -1 && center == right1) {
            boardFlags[r][c] |= 0x10000;
          } else if (up2 == -1 && up1 == center || up1 == -1 && up2 == center || up1 == -1 && center == down1
              || center == -1 && up2 == up1 && up2 != 0 || center == -1 && up1 == down1 && up1 != 0
              || center == -1 && down1 == down2 && down1 != 0 || down1 == -1 && up1 == center
              || down1 == -1 && center == down2 || down2 == -1 && center == down1) {
            boardFlags[r][c] |= 0x10000;
          } else if (left2 == left1 && left1 == center) {
            boardFlags[r][c] |= 0x10000;
          } else if (left1 == center && center == right1) {
            boardFlags[r][c] |= 0x10000;
          } else if (center == right1 && right1 == right2) {
            boardFlags[r][c] |= 0x10000;
          } else if (up2 == up1 && up1 == center) {
            boardFlags[r][c] |= 0x10000;
          } else if (up1 == center && center == down1) {
            boardFlags[r][c] |= 0x10000;
          } else if (center == down1 && down1 == down2) {
            boardFlags[r][c] |= 0x10000;
          } else {
            boardFlags[r][c] &= ~0x10000;
          }

          if (!matchFound && (boardFlags[r][c] & 0x10000) == 65536) {
            matchFound = true;
          }

          if (swapInProgress && (boardFlags[r][c] & 0x10000) == 65536) {
            boardFlags[r][c] &= ~0x10000;
          }

          if (!swapInProgress && (boardFlags[r][c] & 0x10000) == 65536) {
            // Cell bits, not flag bits, are tested here: 0x1000000 queues
            // BonusManager.spreadFlags, 0x4000000 fires the bomb, and each 0x10000000 cell adds
            // timeBonusStep to timeLeft. The same value 0x1000000 in boardFlags is the score mark.
            if ((boardCells[r][c] & 0x1000000) == 16777216) hasGlobe = true;
            if ((boardCells[r][c] & 0x4000000) == 67108864) bonusFired = true;
            if ((boardCells[r][c] & 0x10000000) == 268435456) {
              timeLeft += timeBonusStep;
            }
            boardFlags[r][c] |= 0x1000000;
          }
        }
      }
    }

    if (!swapInProgress) {
      if (hasGlobe) {
        BonusManager.spreadFlags();
      }

      // The bomb bonus marks about a third of the free gems
      if (bonusFired) {
        chainPoints = 0;
        for (int r = 10; r >= 0; r--) {
          for (int c = 12; c >= 0; c--) {
            // Each free gem cell is marked when nextRandom(3) gives 0 and adds 10 to chainPoints;
            // the first such cell starts the bomb at step 0.
            boolean rand3 = RandomUtil.nextRandom(3) == 0;
            if (rand3 && (boardCells[r][c] & 0x920000) == 0
                && (boardCells[r][c] & 0xffff) != 0) {
              boardFlags[r][c] |= 0x10000;
              boardFlags[r][c] |= 0x1000000;
              if (!bombActive) {
                bombActive = true;
                bombStep = 0;
              }
              chainPoints += 10;
            }
          }
        }
      }
    }

    return matchFound;
  }

  // --- Adds the points of the marked groups ---
  private static void scoreMatches() {
    // After a bomb only its chainPoints are scored, with one popup at column 5 row 2, and every
    // score mark is dropped, so the matched groups themselves earn nothing. Otherwise groups are
    // found in row-major order, counted by countChain and tripled for a triple or else doubled for
    // a double; e.g. a group of 4 holding a double gem scores 80, shown at the group's first cell.
    if (bonusFired) {
      totalScore += chainPoints;
      levelScore += chainPoints;
      if (bestChain < chainPoints) {
        bestChain = chainPoints;
      }
      if ((featureFlags & 8) == 8) {
        addScorePopup(chainPoints, 5, 2);
      }
      for (int r = 10; r >= 0; r--) {
        for (int c = 12; c >= 0; c--) {
          boardFlags[r][c] &= 0xfeffffff;
        }
      }
      bonusFired = false;
      return;
    }

    for (int r = 0; r < 11; r++) {
      for (int c = 0; c < 13; c++) {
        if ((boardFlags[r][c] & 0x1000000) == 16777216) {
          chainPoints = 0;
          BonusManager.doubleScore = false;
          BonusManager.tripleScore = false;
          countChain(r, c);
          if (BonusManager.doubleScore & !BonusManager.tripleScore) {
            chainPoints = 2 * chainPoints;
            BonusManager.doubleScore = false;
          }
          if (BonusManager.tripleScore) {
            chainPoints = 3 * chainPoints;
            BonusManager.tripleScore = false;
          }
          totalScore += chainPoints;
          levelScore += chainPoints;
          if (bestChain < chainPoints) {
            bestChain = chainPoints;
          }
          if ((featureFlags & 8) == 8) {
            addScorePopup(chainPoints, c, r);
          }
        }
      }
    }
  }

  // --- Counts a connected group of marked cells, 10 points each ---
  private static void countChain(int row, int col) {
    // Each visited cell loses its score mark as it is counted, so no cell counts twice; the walk
    // recurses up, right and down and loops to the left. A double or triple bonus anywhere in the
    // group sets the matching BonusManager flag. E.g. a run at row 2, columns 4-6, entered at
    // column 4 gives 30.
    for (; (boardFlags[row][col] & 0x1000000) == 16777216; col--) {
      chainPoints += 10;
      boardFlags[row][col] &= 0xfeffffff;
      if ((boardCells[row][col] & 0x20000000) == 536870912) {
        BonusManager.doubleScore = true;
      }
      if ((boardCells[row][col] & 0x40000000) == 1073741824) {
        BonusManager.tripleScore = true;
      }
      if (row - 1 >= 0) {
        countChain(row - 1, col);
      }
      if (col + 1 < 13) {
        countChain(row, col + 1);
      }
      if (row + 1 < 11) {
        countChain(row + 1, col);
      }
      // Column 0 ends the loop before col - 1 would index outside the row.
      if (col - 1 < 0) {
        return;
      }
    }
  }

  // Popup record: x, y, phase, start y, value
  private static void addScorePopup(int value, int col, int row) {
    // Position is the cell's pixel corner; each add copies the whole list into an array five ints
    // longer.
    if (popupData == null) {
      popupData = new int[5];
      popupData[0] = boardOriginX + col * cellWidth;
      popupData[1] = boardOriginY + row * cellHeight;
      popupData[2] = 0;
      popupData[3] = boardOriginY + row * cellHeight;
      popupData[4] = value;
      return;
    }
    popupTemp = null;
    popupTemp = new int[popupData.length + 5];
    System.arraycopy(popupData, 0, popupTemp, 0, popupData.length);
    popupTemp[popupTemp.length - 5] = boardOriginX + col * cellWidth;
    popupTemp[popupTemp.length - 4] = boardOriginY + row * cellHeight;
    popupTemp[popupTemp.length - 3] = 0;
    popupTemp[popupTemp.length - 2] = boardOriginY + row * cellHeight;
    popupTemp[popupTemp.length - 1] = value;
    popupData = null;
    popupData = popupTemp;
  }

  /**
   * Records x 20 and value 1; the start y lies 20 below y, so the popup has already risen 20 of
   * its 50 pixels and lasts 30 steps.
   */
  private static void addMovePopup(int value, int x, int y) {
    if (popupData == null) {
      popupData = new int[5];
      popupData[0] = 20;
      popupData[1] = y;
      popupData[2] = 0;
      popupData[3] = y + 20;
      popupData[4] = 1;
      return;
    }
    popupTemp = null;
    popupTemp = new int[popupData.length + 5];
    System.arraycopy(popupData, 0, popupTemp, 0, popupData.length);
    popupTemp[popupTemp.length - 5] = 20;
    popupTemp[popupTemp.length - 4] = y;
    popupTemp[popupTemp.length - 3] = 0;
    popupTemp[popupTemp.length - 2] = y + 20;
    popupTemp[popupTemp.length - 1] = 1;
    popupData = null;
    popupData = popupTemp;
  }

  // Effect record: type, x, y, random variant
  private static void addEffect(int type, int col, int row) {
    // The position is the cell's pixel corner moved 8 left and 1 up; lastEffectTime restarts so
    // effect timing counts from this add.
    if (effectData == null) {
      effectData = new int[4];
      effectData[0] = type;
      effectData[1] = boardOriginX + col * cellWidth - 8;
      effectData[2] = boardOriginY + row * cellHeight - 1;
      effectData[3] = RandomUtil.nextRandom(2);
    } else {
      effectTemp = null;
      effectTemp = new int[effectData.length + 4];
      System.arraycopy(effectData, 0, effectTemp, 0, effectData.length);
      effectTemp[effectTemp.length - 4] = type;
      effectTemp[effectTemp.length - 3] = boardOriginX + col * cellWidth - 8;
      effectTemp[effectTemp.length - 2] = boardOriginY + row * cellHeight - 1;
      effectTemp[effectTemp.length - 1] = RandomUtil.nextRandom(2);
      effectData = null;
      effectData = effectTemp;
    }
    lastEffectTime = currentTimeMillis;
  }

  // Spark record: delay, column, row, frame
  private static void addSpark(int col, int row) {
    // Each spark starts with a delay of 22 plus a random amount; only loadLevel adds sparks, one
    // per tile cell.
    if (sparkData == null) {
      sparkData = new int[4];
      sparkData[0] = 22 + RandomUtil.nextRandom(44);
      sparkData[1] = col;
      sparkData[2] = row;
      sparkData[3] = 0;
      return;
    }
    sparkTemp = null;
    sparkTemp = new int[sparkData.length + 4];
    System.arraycopy(sparkData, 0, sparkTemp, 0, sparkData.length);
    sparkTemp[sparkTemp.length - 4] = 22 + RandomUtil.nextRandom(44);
    sparkTemp[sparkTemp.length - 3] = col;
    sparkTemp[sparkTemp.length - 2] = row;
    sparkTemp[sparkTemp.length - 1] = 0;
    sparkData = null;
    sparkData = sparkTemp;
  }

  /**
   * Removes the falling-block bit 0x800000 from every cell carrying the 0x10000 clear mark and
   * leaves its other bits.
   */
  public static void releaseMarkedGlobes() {
    for (int r = 10; r >= 0; r--) {
      for (int c = 12; c >= 0; c--) {
        if ((boardFlags[r][c] & 0x10000) == 65536 && (boardCells[r][c] & 0x800000) == 8388608) {
          boardCells[r][c] &= ~0x800000;
        }
      }
    }
  }

  // --- Breaks marked cells; locks and silver/gold tiles lose one level ---
  public static void breakMarkedCells() {
    // An active colour changer hit here loses its bit and frees colorChangerActive. A 0x400000
    // tile drops to 0x200000 and keeps its gem; a 0x200000 tile loses gem, bonuses and the tile
    // bit and becomes a 0x10000 cell; any other cell loses gem and bonuses, a 0x40000 layer
    // becoming 0x10000 and a 0x80000 layer becoming 0x40000. Each change adds effect 0 or 1 at the
    // cell.
    boardRedrawNeeded = true;
    for (int r = 10; r >= 0; r--) {
      for (int c = 12; c >= 0; c--) {
        if ((boardFlags[r][c] & 0x10000) == 65536) {
          if (colorChangerActive && (boardCells[r][c] & 0x8000000) == 134217728) {
            boardCells[r][c] &= 0xf7ffffff;
            colorChangerActive = false;
          }
          if ((boardCells[r][c] & 0x400000) != 0) {
            boardCells[r][c] &= ~0x400000;
            boardCells[r][c] |= 0x200000;
            addEffect(0, c, r);
          } else if ((boardCells[r][c] & 0x200000) != 0) {
            boardCells[r][c] &= 0xff0000;
            boardCells[r][c] &= ~0x200000;
            boardCells[r][c] |= 0x10000;
            addEffect(1, c, r);
          } else {
            boardCells[r][c] &= 0xff0000;
            // The 0x40000 test runs before the 0x80000 change sets that bit, so a 0x80000 layer
            // loses exactly one level per clear.
            if ((boardCells[r][c] & 0x40000) != 0) {
              addEffect(1, c, r);
              boardCells[r][c] &= ~0x40000;
              boardCells[r][c] |= 0x10000;
            }
            if ((boardCells[r][c] & 0x80000) != 0) {
              addEffect(0, c, r);
              boardCells[r][c] &= ~0x80000;
              boardCells[r][c] |= 0x40000;
            }
          }
        }
      }
    }
  }

  // --- Puts the cursor on the last free cell, scanning from the bottom right ---
  private static void findStartCell() {
    // Free means none of the 0xf20000 bits; with no free cell the cursor keeps its old position.
    // Any selection is dropped.
    boolean found = false;
    for (int r = 10; r >= 0; r--) {
      for (int c = 12; c >= 0; c--) {
        if ((boardCells[r][c] & 0xf20000) == 0) {
          cursorColumn = c;
          cursorRow = r;
          found = true;
          break;
        }
      }
      if (found) {
        break;
      }
    }
    isSelecting = false;
  }

  /**
   * Loads /s1 and caches option, season, block and bonus labels; netSoundEnabled is set here as a
   * side effect and sizes the options array. An exception leaves the remaining arrays null or
   * partly filled.
   */
  private static void loadStrings() {
    try {
      AppProperties.loadProperties("/s1", true);
      if (netSoundEnabled = AppProperties.getIntProperty("NETSND", 0) != 1) {
        optionStrings = new String[5];
      } else {
        optionStrings = new String[4];
      }
      for (int i = 0; i < optionStrings.length; i++) {
        optionStrings[i] = AppProperties.getProperty("options" + (i + 1));
      }
      onText = AppProperties.getProperty("str_sub_3");
      offText = AppProperties.getProperty("str_sub_4");
      seasonNames = new String[4];
      for (int i = 0; i < seasonNames.length; i++) {
        seasonNames[i] = AppProperties.getProperty("season" + (i + 1));
      }
      labels = new String[13];
      for (int i = 0; i < labels.length; i++) {
        labels[i] = AppProperties.getProperty("block" + (i + 1));
      }
      bonusNames = new String[7];
      for (int i = 0; i < bonusNames.length; i++) {
        bonusNames[i] = AppProperties.getProperty("bonus" + (i + 1));
      }
    } catch (Exception e) {}
  }

  // --- Level table: 40 little-endian ints of gem, background and bonus masks ---
  private static void loadLevelTable() {
    // E.g. bytes 07 00 01 02 give 0x02010007: colours 1, 2 and 4, background flag 0x10000 and
    // bonus bit 0x2000000. Past the end of the stream read() returns -1, so each missing byte
    // reads as 0xff.
    levelTable = new int[40];
    try {
      DataInputStream stream = new DataInputStream(GameMidlet.instance.getClass().getResourceAsStream("d1"));
      for (int i = 0; i < 40; i++) {
        levelTable[i] = stream.read() & 0xff;
        levelTable[i] += (stream.read() & 0xff) << 8;
        levelTable[i] += (stream.read() & 0xff) << 16;
        levelTable[i] += (stream.read() & 0xff) << 24;
      }
      stream.close();
    } catch (Exception e) {}
  }

  /**
   * levelNumber must be 1 to 40 to index the table. A fixed background is reloaded only when its
   * flag was not set on the previous level; a timed level without a fixed flag always reloads by
   * decade, e.g. level 27 uses back_3.png. The offscreen image is created once, sized to the first
   * background.
   */
  private static void loadLevel(String fileName) {
    gemMask = levelTable[levelNumber - 1] & 0xffff;
    bonusMask = levelTable[levelNumber - 1] & 0x7f000000;
    int previousFlags = levelFlags;
    levelFlags = levelTable[levelNumber - 1] & 0x1f0000;

    // Background, reloaded only when it changes
    try {
      if ((levelFlags & 0x10000) != 0) {
        if ((previousFlags & 0x10000) == 0) {
          backImage = null;
          backImage = Image.createImage("/back_1.png");
        }
      } else if ((levelFlags & 0x20000) != 0) {
        if ((previousFlags & 0x20000) == 0) {
          backImage = null;
          backImage = Image.createImage("/back_2.png");
        }
      } else if ((levelFlags & 0x40000) != 0) {
        if ((previousFlags & 0x40000) == 0) {
          backImage = null;
          backImage = Image.createImage("/back_3.png");
        }
      } else if ((levelFlags & 0x80000) != 0) {
        if ((previousFlags & 0x80000) == 0) {
          backImage = null;
          backImage = Image.createImage("/back_4.png");
        }
      } else if ((levelFlags & 0x100000) != 0) {
        backImage = null;
        backImage = Image.createImage("/back_" + (levelNumber / 10 + 1) + ".png");
      }
      if (offscreenImage == null) {
        offscreenImage = Image.createImage(backImage.getWidth(), backImage.getHeight());
      }
    } catch (Exception e) {}

    // Board map: one character per cell, one line per row
    try {
      // Reads until a 255 byte or end of stream (read() gives -1, masked to 255). CR is ignored,
      // LF starts the next row, and every other byte fills the next cell: recognised codes give a
      // plain, wall, source or layered cell, a tile with a random colour and a spark, or a falling
      // block; unknown bytes store 255. The map must fit 11 rows of 13 cells; cells it does not
      // reach keep the previous level's values.
      DataInputStream stream = new DataInputStream(GameMidlet.instance.getClass().getResourceAsStream(fileName));
      int row = 0;
      int col = 0;
      int ch;
      while ((ch = stream.read() & 0xff) != 255) {
        if (ch != 13 && ch != 10) {
          if (ch == 98) {
            boardCells[row][col] = 65536;
          } else if (ch == 48) {
            boardCells[row][col] = 131072;
          } else if (ch == 115) {
            boardCells[row][col] = 1048576;
          } else if (ch == 49) {
            boardCells[row][col] = 262144;
          } else if (ch == 50) {
            boardCells[row][col] = 524288;
          } else if (ch == 122) {
            boardCells[row][col] = 2097152;
            boardCells[row][col] |= nextRandomBit();
            addSpark(col, row);
          } else if (ch == 90) {
            boardCells[row][col] = 4194304;
            boardCells[row][col] |= nextRandomBit();
            addSpark(col, row);
          } else if (ch == 116) {
            boardCells[row][col] = 8388608;
            boardCells[row][col] |= 0x40000;
          } else {
            boardCells[row][col] = 255;
          }
          col++;
          continue;
        }
        if (ch == 10) {
          col = 0;
          row++;
        }
      }
      stream.close();
    } catch (Exception e) {}

    computeBoardOffsets();
    bonusMode = false;
  }

  // --- Centres the board, leaving out empty outer columns and rows ---
  private static void computeBoardOffsets() {
    // Starts with the full 13x11 grid centred and lifted half a cell, then shifts half a cell left
    // per all-wall column on the left, right per all-wall column on the right, and down per
    // all-wall row at the bottom; e.g. cellWidth 16 with two empty left columns moves the origin
    // 16 left. Only cells exactly equal to 131072 count as empty. The reveal ends at twice the
    // larger of the last used row and column, e.g. 2 x 12 = 24.
    boardOriginX = GameScreen.screenWidth - 13 * cellWidth >> 1;
    boardOriginY = (GameScreen.screenHeight - 11 * cellHeight >> 1) - (cellHeight >> 1);
    revealStep = 0;
    for (int c = 0; c < 13; c++) {
      boolean empty = true;
      for (int r = 0; r < 11; r++) {
        if (boardCells[r][c] != 131072) {
          empty = false;
          break;
        }
      }
      if (!empty) {
        break;
      }
      boardOriginX -= cellWidth >> 1;
      revealStep++;
    }
    leftEmptyColumns = revealStep;

    int lastColumn = 12;
    for (int c = 12; c >= 0; c--) {
      boolean empty = true;
      for (int r = 0; r < 11; r++) {
        if (boardCells[r][c] != 131072) {
          empty = false;
          break;
        }
      }
      if (!empty) {
        break;
      }
      boardOriginX += cellWidth >> 1;
      lastColumn--;
    }

    revealEnd = 10;
    for (int r = 10; r >= 0; r--) {
      boolean empty = true;
      for (int c = 0; c < 13; c++) {
        if (boardCells[r][c] != 131072) {
          empty = false;
          break;
        }
      }
      if (!empty) {
        break;
      }
      boardOriginY += cellHeight >> 1;
      revealEnd--;
    }

    if (lastColumn > revealEnd) {
      revealEnd = lastColumn;
    }
    revealEnd <<= 1;
    bonusIntroTicks = 0;
    revealPattern = RandomUtil.nextRandom(4);
  }

  // --- Releases resources, ends the MIDlet and shows the closing ad ---
  private static void shutdownApp() {
    // Clearing running ends the loop in run(); images are dropped and the MIDlet destroyed, then
    // the closing manager configured by configHashTable is built and shown at most once, guarded
    // by isEndInstanceRunning.
    running = false;
    menuTitleImage = null;
    menuBack1Image = null;
    menuBack3Image = null;
    menuBack2LeftImage = null;
    menuBack2RightImage = null;
    menuCircleImage = null;
    menuArrowsImage = null;
    venikImage = null;
    backImage = null;
    offscreenImage = null;
    hudImage = null;
    hudImageBottom = null;
    elementsImage = null;
    elementsDelImage = null;
    elementsSparkImage = null;
    silverBreakingImage = null;
    goldBreakingImage = null;
    cursorImage = null;
    broomImage = null;
    bonusBackImage = null;
    locksImage = null;
    stoneImage = null;
    popupCornersImage = null;
    BonusManager.imageX2 = null;
    BonusManager.imageX3 = null;
    BonusManager.imageMulticolor = null;
    BonusManager.imageBomb = null;
    BonusManager.imageQuake = null;
    BonusManager.imageTimeMove = null;
    SeasonBackdrop.unloadImages();
    GameMidlet.instance.destroyApp(true);
    vservMidlet = GameMidlet.instance;
    if (isEndInstanceRunning) {
      return;
    }
    isEndInstanceRunning = true;
    configHashTable = new Hashtable();
    configHashTable.put("staticAdOnlyOnFailure", "false");
    configHashTable.put("zoneId", "YOUR_ZONE_ID");
    configHashTable.put("viewMandatory", "true");
    configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
    configHashTable.put("staticAdPosition", "0");
    configHashTable.put("staticAdTemplate", "staticAd_end.txt");
    configHashTable.put("showAds", "true");
    new VservManager(vservMidlet, configHashTable).showAtEnd();
  }

  // --- Decodes the "|"-separated promo config; SMS fields may depend on the SMS centre ---
  private static String[] parseAdConfig(String config, int key, boolean withSms) {
    // The hex text is turned into bytes, one UTF string is read and split on '|'; fewer than eight
    // fields gives null. Fields 0 and 1 fill slots 0 and 1; with SMS, fields 5 and 6 fill slots 4
    // and 5, without it field 7 fills slot 4. With exactly ten fields the SMS centre picks, by the
    // first matching prefix in field 8, one entry of the ';' lists in fields 3, 4 and 9.
    // Otherwise, with SMS, fields 2-4 are used directly.
    if (config == null) {
      return null;
    }
    String[] result = null;
    byte[] data = AppProperties.hexToBytes(config, 252, true);
    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
    DataInputStream stream = new DataInputStream(byteStream);
    String text;
    try {
      text = stream.readUTF();
    } catch (Exception e) {
      return null;
    } finally {
      try {
        stream.close();
        byteStream.close();
      } catch (Exception e) {}
    }
    String[] parts;
    if ((parts = AppProperties.split(text, '|')).length > 7) {
      result = new String[6];
      result[0] = parts[0];
      result[1] = parts[1];
      if (withSms) {
        result[4] = parts[5];
        result[5] = parts[6];
      } else {
        result[4] = parts[7];
      }
      if (parts.length == 10) {
        String smsc;
        // The Wireless Messaging API property for the SMS centre; without it no entry can be
        // chosen, and a centre matching no prefix also gives null.
        if ((smsc = System.getProperty("wireless.messaging.sms.smsc")) == null) {
          return null;
        }
        if (smsc.startsWith("+")) {
          smsc = smsc.substring(1);
        }
        String[] numbers = AppProperties.split(parts[3], ';');
        String[] messages = AppProperties.split(parts[4], ';');
        String[] prefixes = AppProperties.split(parts[8], ';');
        String[] prices = AppProperties.split(parts[9], ';');
        for (int i = 0; i < prefixes.length; i++) {
          if (smsc.startsWith(prefixes[i])) {
            result[1] = result[1] + numbers[i] + " (" + prices[i] + ").";
            if (withSms) {
              result[1] = result[1] + " " + parts[2];
            }
            result[2] = numbers[i];
            result[3] = messages[i];
            return result;
          }
        }
        return null;
      }
      if (withSms) {
        result[1] = result[1] + " " + parts[2];
        result[2] = parts[3];
        result[3] = parts[4];
      }
    }
    return result;
  }

  /**
   * Landscape on a portrait-only build drops any pending size and flags wrongOrientation;
   * otherwise the size waits for run() to apply it, except in states below 5, where it takes
   * effect at once so the layout built in state 5 sees it.
   */
  public static void onSizeChanged(int width, int height) {
    if (orientation == 1 && width > height) {
      pendingHeight = -1;
      pendingWidth = -1;
      wrongOrientation = true;
      try {
        GameScreen.flushScreen();
      } catch (Exception e) {}
      return;
    }
    pendingWidth = width;
    pendingHeight = height;
    if (gameState < 5) {
      GameScreen.screenWidth = width;
      GameScreen.screenHeight = height;
    }
    wrongOrientation = false;
  }

  // --- Asks for a friend's phone number; 0 = cancelled, 1 = accepted, 2 = rejected ---
  public static int askFriendNumber() {
    // Stops the music when sound is on, shows a phone-number box of up to 12 characters prefilled
    // with +, and blocks the calling thread, polling every 5 ms, until the dialog reports accepted
    // or cancelled. An accepted number is sent the FRNDT text through SmsSender.
    int result = 0;
    if (Config.soundOn) {
      soundPlayer.stop();
    }
    InputDialog dialog = new InputDialog(AppProperties.getProperty("str_sub_3"), AppProperties.getProperty("block8"),
        AppProperties.getIntProperty("PANAS", 0) == 0);
    String title = AppProperties.getProperty("frnd_hd");
    try {
      dialog.textBox = new TextBox(title, "+", 12, TextField.PHONENUMBER);
      dialog.textBox.addCommand(dialog.okCommand);
      dialog.textBox.addCommand(dialog.cancelCommand);
      dialog.textBox.setCommandListener(dialog);
      Display.getDisplay(GameMidlet.instance).setCurrent(dialog.textBox);
    } catch (Exception e) {}
    while (!dialog.accepted && !dialog.cancelled) {
      try {
        Thread.sleep(5L);
      } catch (Exception e) {}
    }
    if (dialog.accepted) {
      if (SmsSender.sendSms(dialog.inputText, AppProperties.getProperty("FRNDT"))) {
        result = 1;
      } else {
        result = 2;
      }
    }
    return result;
  }
}
