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
        GameLoop.pieceCells = new int[][]{{0}, {0, 1}, {2}, {2, 3}};
        GameLoop.lineIndexes = new int[]{0, 1, 2, 3, 4, 5, 6};
        GameLoop.columnIndexes = new int[]{-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        GameLoop.rowIndexes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
        GameLoop.pairGroups = new int[][]{{0, 1, 2, 3, 4, 5}, {6, 7, 8, 9, 10, 11}};
        GameLoop.quadIndexes = new int[]{0, 1, 2, 3};
        GameLoop.pairQuads = new int[][]{{0, 1, 2, 3}, {4, 5, 6, 7}};
        GameLoop.sixIndexes = new int[]{0, 1, 2, 3, 4, 5};
        GameLoop.blockFrames = new int[][]{{0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};

        SmsSender[] idSequences4 = new SmsSender[4];
        idSequences4[0] = new SmsSender(2, 101, 10, GameLoop.pieceCells[0]);
        idSequences4[1] = new SmsSender(2, 101, 10, GameLoop.pieceCells[1]);
        idSequences4[2] = new SmsSender(2, 101, 10, GameLoop.pieceCells[2]);
        idSequences4[3] = new SmsSender(2, 101, 10, GameLoop.pieceCells[3]);
        GameLoop.arrowSprite = new AnimatedSprite(GameLoop.menuArrowsImage, idSequences4);
        GameLoop.arrowSprite.cellWidth = 13;
        GameLoop.arrowSprite.cellHeight = 10;
        GameLoop.arrowSprite.columns = 2;
        GameLoop.arrowSprite.frameIndex = 0;

        SmsSender[] idSequences1a = new SmsSender[1];
        idSequences1a[0] = new SmsSender(2, 101, 10, GameLoop.lineIndexes);
        GameLoop.clearSprite = new AnimatedSprite(GameLoop.elementsDelImage, idSequences1a);
        GameLoop.clearSprite.cellWidth = 24;
        GameLoop.clearSprite.cellHeight = 24;
        GameLoop.clearSprite.columns = 7;

        SmsSender[] idSequences1b = new SmsSender[1];
        idSequences1b[0] = new SmsSender(2, 101, 10, GameLoop.columnIndexes);
        GameLoop.dotSprite = new AnimatedSprite(GameLoop.elementsSparkImage, idSequences1b);
        GameLoop.dotSprite.cellWidth = 7;
        GameLoop.dotSprite.cellHeight = 7;
        GameLoop.dotSprite.columns = 10;

        SmsSender[] idSequences1c = new SmsSender[1];
        idSequences1c[0] = new SmsSender(2, 101, 10, GameLoop.rowIndexes);
        GameLoop.digitSprite = new AnimatedSprite(GameLoop.silverBreakingImage, idSequences1c);
        GameLoop.digitSprite.cellWidth = GameLoop.silverBreakingImage.getWidth() / 9;
        GameLoop.digitSprite.cellHeight = GameLoop.silverBreakingImage.getHeight();
        GameLoop.digitSprite.columns = 9;
        GameLoop.digitSprite.frameIndex = 0;
        GameLoop.digitSprite.sequenceIndex = 0;
        GameLoop.altDigitSprite = new AnimatedSprite(GameLoop.goldBreakingImage, idSequences1c);
        GameLoop.altDigitSprite.cellWidth = GameLoop.goldBreakingImage.getWidth() / 9;
        GameLoop.altDigitSprite.cellHeight = GameLoop.goldBreakingImage.getHeight();
        GameLoop.altDigitSprite.columns = 9;
        GameLoop.altDigitSprite.frameIndex = 0;
        GameLoop.altDigitSprite.sequenceIndex = 0;

        SmsSender[] idSequences2a = new SmsSender[2];
        idSequences2a[0] = new SmsSender(2, 101, 10, GameLoop.pairGroups[0]);
        idSequences2a[1] = new SmsSender(2, 101, 10, GameLoop.pairGroups[1]);
        GameLoop.pairSprite = new AnimatedSprite(GameLoop.bonusBackImage, idSequences2a);
        GameLoop.pairSprite.cellWidth = 27;
        GameLoop.pairSprite.cellHeight = 27;
        GameLoop.pairSprite.columns = 6;
        GameLoop.pairSprite.frameIndex = 0;
        GameLoop.pairSprite.sequenceIndex = 0;

        SmsSender[] idSequences1d = new SmsSender[1];
        idSequences1d[0] = new SmsSender(2, 101, 10, GameLoop.quadIndexes);
        GameLoop.timeSprite = new AnimatedSprite(BonusManager.imageTimeMove, idSequences1d);
        GameLoop.timeSprite.cellWidth = 24;
        GameLoop.timeSprite.cellHeight = 24;
        GameLoop.timeSprite.columns = 4;
        GameLoop.timeSprite.frameIndex = 0;
        GameLoop.timeSprite.sequenceIndex = 0;

        SmsSender[] idSequences2b = new SmsSender[2];
        idSequences2b[0] = new SmsSender(2, 101, 10, GameLoop.pairQuads[0]);
        idSequences2b[1] = new SmsSender(2, 101, 10, GameLoop.pairQuads[1]);
        GameLoop.zmSprite = new AnimatedSprite(GameLoop.locksImage, idSequences2b);
        GameLoop.zmSprite.cellWidth = 24;
        GameLoop.zmSprite.cellHeight = 24;
        GameLoop.zmSprite.columns = 4;
        GameLoop.zmSprite.frameIndex = 0;

        SmsSender[] idSequences1e = new SmsSender[1];
        idSequences1e[0] = new SmsSender(2, 101, 10, GameLoop.sixIndexes);
        GameLoop.sixSprite = new AnimatedSprite(GameLoop.stoneImage, idSequences1e);
        GameLoop.sixSprite.cellWidth = 24;
        GameLoop.sixSprite.cellHeight = 24;
        GameLoop.sixSprite.columns = 6;
        GameLoop.sixSprite.frameIndex = 0;
        GameLoop.sixSprite.sequenceIndex = 0;

        // 初始化季节精灵
        SeasonBackdrop.initSprites();
    }
}
