/**
 * Holds start-up setup for the game's shared animation state, all written into static fields of
 * GameLoop. setDefaults sets the board cell size to 23 by 23. initTables first fills GameLoop's
 * frame-index tables and then builds each AnimatedSprite from those tables and from images already
 * stored in GameLoop or BonusManager, so those images must be loaded before it runs. Every
 * sequence is an SmsSender built with the same three leading arguments and one frame list. The
 * last step hands off to SeasonBackdrop.initSprites, which reads GameLoop.seasonFrames, so that
 * table must be filled first.
 */
public final class GameInit {
    static int softKeyBarDx = 0;
    static int softKeyBarDy = 0;
    static int topBarDx = 0;
    static int topBarDy = 0;
    static int bottomBarDx = 0;
    static int bottomBarDy = 0;

    // 初始化默认值
    public static void setDefaults() {
        GameLoop.cellWidth = 23;
        GameLoop.cellHeight = 23;
    }

    // 初始化图形数组表
    public static void initTables() {
        // Four arrow sequences: rows 0 and 2 hold one still frame, and rows 1 and 3 alternate two
        // frames.
        GameLoop.arrowFrames = new int[][]{{0}, {0, 1}, {2}, {2, 3}};
        GameLoop.clearFrames = new int[]{0, 1, 2, 3, 4, 5, 6};
        GameLoop.glintFrames = new int[]{-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        GameLoop.breakFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
        GameLoop.bonusBackFrames = new int[][]{{0, 1, 2, 3, 4, 5}, {6, 7, 8, 9, 10, 11}};
        GameLoop.timeFrames = new int[]{0, 1, 2, 3};
        GameLoop.lockFrames = new int[][]{{0, 1, 2, 3}, {4, 5, 6, 7}};
        GameLoop.stoneFrames = new int[]{0, 1, 2, 3, 4, 5};
        // Seven rows with 7, 6, 6, 15, 15, 15 and 10 frames; each row becomes one season sequence
        // in SeasonBackdrop.initSprites, and buildLayout uses rows 0, 1, 3 and 6 to bound random
        // start frames.
        GameLoop.seasonFrames = new int[][]{{0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};

        // One sequence per arrowFrames row, so the sprite's sequenceIndex (0 to 3) picks which
        // arrow animation plays.
        SmsSender[] arrowSequences = new SmsSender[4];
        arrowSequences[0] = new SmsSender(2, 101, 10, GameLoop.arrowFrames[0]);
        arrowSequences[1] = new SmsSender(2, 101, 10, GameLoop.arrowFrames[1]);
        arrowSequences[2] = new SmsSender(2, 101, 10, GameLoop.arrowFrames[2]);
        arrowSequences[3] = new SmsSender(2, 101, 10, GameLoop.arrowFrames[3]);
        // menuArrowsImage must already be loaded, because the sprite is built from whatever
        // reference the field holds now.
        GameLoop.arrowSprite = new AnimatedSprite(GameLoop.menuArrowsImage, arrowSequences);
        GameLoop.arrowSprite.cellWidth = 13;
        GameLoop.arrowSprite.cellHeight = 10;
        GameLoop.arrowSprite.columns = 2;
        GameLoop.arrowSprite.frameIndex = 0;

        SmsSender[] clearSequences = new SmsSender[1];
        clearSequences[0] = new SmsSender(2, 101, 10, GameLoop.clearFrames);
        // The clear and glint sprites set no frameIndex or sequenceIndex, so these keep whatever
        // value the AnimatedSprite constructor leaves.
        GameLoop.clearSprite = new AnimatedSprite(GameLoop.elementsDelImage, clearSequences);
        GameLoop.clearSprite.cellWidth = 24;
        GameLoop.clearSprite.cellHeight = 24;
        GameLoop.clearSprite.columns = 7;

        SmsSender[] glintSequences = new SmsSender[1];
        glintSequences[0] = new SmsSender(2, 101, 10, GameLoop.glintFrames);
        GameLoop.glintSprite = new AnimatedSprite(GameLoop.elementsSparkImage, glintSequences);
        GameLoop.glintSprite.cellWidth = 7;
        GameLoop.glintSprite.cellHeight = 7;
        GameLoop.glintSprite.columns = 10;

        SmsSender[] breakSequences = new SmsSender[1];
        breakSequences[0] = new SmsSender(2, 101, 10, GameLoop.breakFrames);
        GameLoop.silverBreakSprite = new AnimatedSprite(GameLoop.silverBreakingImage, breakSequences);
        // Cell width is derived from the image: the strip is split into 9 equal frames to match
        // the 9 entries of breakFrames; for example, a 216-pixel-wide strip gives 24-pixel cells,
        // and integer division drops any remainder.
        GameLoop.silverBreakSprite.cellWidth = GameLoop.silverBreakingImage.getWidth() / 9;
        GameLoop.silverBreakSprite.cellHeight = GameLoop.silverBreakingImage.getHeight();
        GameLoop.silverBreakSprite.columns = 9;
        GameLoop.silverBreakSprite.frameIndex = 0;
        GameLoop.silverBreakSprite.sequenceIndex = 0;
        // The gold sprite reuses the same breakSequences array as the silver one, so both play the
        // identical 9-frame list over different images.
        GameLoop.goldBreakSprite = new AnimatedSprite(GameLoop.goldBreakingImage, breakSequences);
        GameLoop.goldBreakSprite.cellWidth = GameLoop.goldBreakingImage.getWidth() / 9;
        GameLoop.goldBreakSprite.cellHeight = GameLoop.goldBreakingImage.getHeight();
        GameLoop.goldBreakSprite.columns = 9;
        GameLoop.goldBreakSprite.frameIndex = 0;
        GameLoop.goldBreakSprite.sequenceIndex = 0;

        // Two six-frame sequences, frames 0 to 5 and 6 to 11, chosen through sequenceIndex.
        SmsSender[] bonusBackSequences = new SmsSender[2];
        bonusBackSequences[0] = new SmsSender(2, 101, 10, GameLoop.bonusBackFrames[0]);
        bonusBackSequences[1] = new SmsSender(2, 101, 10, GameLoop.bonusBackFrames[1]);
        GameLoop.bonusBackSprite = new AnimatedSprite(GameLoop.bonusBackImage, bonusBackSequences);
        GameLoop.bonusBackSprite.cellWidth = 27;
        GameLoop.bonusBackSprite.cellHeight = 27;
        GameLoop.bonusBackSprite.columns = 6;
        GameLoop.bonusBackSprite.frameIndex = 0;
        GameLoop.bonusBackSprite.sequenceIndex = 0;

        SmsSender[] timeSequences = new SmsSender[1];
        timeSequences[0] = new SmsSender(2, 101, 10, GameLoop.timeFrames);
        // This image comes from BonusManager rather than GameLoop, so BonusManager's image must be
        // loaded before initTables as well.
        GameLoop.timeSprite = new AnimatedSprite(BonusManager.imageTimeMove, timeSequences);
        GameLoop.timeSprite.cellWidth = 24;
        GameLoop.timeSprite.cellHeight = 24;
        GameLoop.timeSprite.columns = 4;
        GameLoop.timeSprite.frameIndex = 0;
        GameLoop.timeSprite.sequenceIndex = 0;

        // Two lock sequences, frames 0 to 3 and 4 to 7, selected by sequenceIndex.
        SmsSender[] lockSequences = new SmsSender[2];
        lockSequences[0] = new SmsSender(2, 101, 10, GameLoop.lockFrames[0]);
        lockSequences[1] = new SmsSender(2, 101, 10, GameLoop.lockFrames[1]);
        GameLoop.lockSprite = new AnimatedSprite(GameLoop.locksImage, lockSequences);
        GameLoop.lockSprite.cellWidth = 24;
        GameLoop.lockSprite.cellHeight = 24;
        GameLoop.lockSprite.columns = 4;
        GameLoop.lockSprite.frameIndex = 0;

        SmsSender[] stoneSequences = new SmsSender[1];
        stoneSequences[0] = new SmsSender(2, 101, 10, GameLoop.stoneFrames);
        GameLoop.stoneSprite = new AnimatedSprite(GameLoop.stoneImage, stoneSequences);
        GameLoop.stoneSprite.cellWidth = 24;
        GameLoop.stoneSprite.cellHeight = 24;
        GameLoop.stoneSprite.columns = 6;
        GameLoop.stoneSprite.frameIndex = 0;
        GameLoop.stoneSprite.sequenceIndex = 0;

        // 初始化季节精灵
        SeasonBackdrop.initSprites();
    }
}
