import javax.microedition.lcdui.Image;

public final class SeasonBackdrop {
    /**
     * Kept between calls so that buildLayout(-1) reuses it; only values 0 to 3 change spawnMode.
     */
    static int season = 0;                          // 当前季节
    private static Image springImage;               // 春季装饰
    private static Image summerImage1;              // 夏季装饰1
    private static Image summerImage2;              // 夏季装饰2
    private static Image autumnImage1;              // 秋季装饰1
    private static Image autumnImage2;              // 秋季装饰2
    private static Image autumnImage3;              // 秋季装饰3
    private static Image winterImage;               // 冬季装饰

    // 初始化季节精灵
    public static void initSprites() {
        // Seven sequences, one per seasonFrames row, shared as a single array by all seven season
        // sprites, so sequenceIndex selects the row.
        SmsSender[] seasonSequences = new SmsSender[7];
        seasonSequences[0] = new SmsSender(2, 101, 10, GameLoop.seasonFrames[0]);
        seasonSequences[1] = new SmsSender(2, 101, 10, GameLoop.seasonFrames[1]);
        seasonSequences[2] = new SmsSender(2, 101, 10, GameLoop.seasonFrames[2]);
        seasonSequences[3] = new SmsSender(2, 101, 10, GameLoop.seasonFrames[3]);
        seasonSequences[4] = new SmsSender(2, 101, 10, GameLoop.seasonFrames[4]);
        seasonSequences[5] = new SmsSender(2, 101, 10, GameLoop.seasonFrames[5]);
        seasonSequences[6] = new SmsSender(2, 101, 10, GameLoop.seasonFrames[6]);
        // loadImages must run before this; otherwise each sprite is built with whatever the image
        // field holds, null if it was never loaded.
        GameLoop.spriteSpring = new AnimatedSprite(springImage, seasonSequences);
        GameLoop.spriteSpring.cellWidth = 7;
        GameLoop.spriteSpring.cellHeight = 6;
        GameLoop.spriteSpring.columns = 7;
        GameLoop.spriteSpring.frameIndex = 0;
        GameLoop.spriteSpring.sequenceIndex = 0;
        GameLoop.spriteSummer1 = new AnimatedSprite(summerImage1, seasonSequences);
        GameLoop.spriteSummer1.cellWidth = 21;
        GameLoop.spriteSummer1.cellHeight = 11;
        GameLoop.spriteSummer1.columns = 6;
        GameLoop.spriteSummer1.frameIndex = 0;
        GameLoop.spriteSummer1.sequenceIndex = 0;
        GameLoop.spriteSummer2 = new AnimatedSprite(summerImage2, seasonSequences);
        GameLoop.spriteSummer2.cellWidth = 21;
        GameLoop.spriteSummer2.cellHeight = 11;
        GameLoop.spriteSummer2.columns = 6;
        GameLoop.spriteSummer2.frameIndex = 0;
        GameLoop.spriteSummer2.sequenceIndex = 0;
        GameLoop.spriteAutumn1 = new AnimatedSprite(autumnImage1, seasonSequences);
        GameLoop.spriteAutumn1.cellWidth = 10;
        GameLoop.spriteAutumn1.cellHeight = 8;
        GameLoop.spriteAutumn1.columns = 15;
        GameLoop.spriteAutumn1.frameIndex = 0;
        GameLoop.spriteAutumn1.sequenceIndex = 0;
        GameLoop.spriteAutumn2 = new AnimatedSprite(autumnImage2, seasonSequences);
        GameLoop.spriteAutumn2.cellWidth = 11;
        GameLoop.spriteAutumn2.cellHeight = 9;
        GameLoop.spriteAutumn2.columns = 15;
        GameLoop.spriteAutumn2.frameIndex = 0;
        GameLoop.spriteAutumn2.sequenceIndex = 0;
        GameLoop.spriteAutumn3 = new AnimatedSprite(autumnImage3, seasonSequences);
        GameLoop.spriteAutumn3.cellWidth = 7;
        GameLoop.spriteAutumn3.cellHeight = 6;
        GameLoop.spriteAutumn3.columns = 15;
        GameLoop.spriteAutumn3.frameIndex = 0;
        GameLoop.spriteAutumn3.sequenceIndex = 0;
        GameLoop.spriteWinter = new AnimatedSprite(winterImage, seasonSequences);
        GameLoop.spriteWinter.cellWidth = 6;
        GameLoop.spriteWinter.cellHeight = 6;
        GameLoop.spriteWinter.columns = 10;
        GameLoop.spriteWinter.frameIndex = 0;
        GameLoop.spriteWinter.sequenceIndex = 0;
    }

    // 根据模式标志选择季节（-1 时沿用当前季节）并生成装饰数据表
    public static void buildLayout(int request) {
        // Any value other than -1 makes the season be re-read from the level flags.
        if (request != -1) {
            // Bits are tested from 65536 upward and the first set bit wins, so flags holding both
            // 65536 and 524288 give season 0; the 1048576 bit derives the season from the level
            // number, e.g. level 25 gives 25 / 10 = 2; if no bit is set, season keeps its old
            // value.
            if ((GameLoop.levelFlags & 65536) == 65536) season = 0;
            else if ((GameLoop.levelFlags & 131072) == 131072) season = 1;
            else if ((GameLoop.levelFlags & 262144) == 262144) season = 2;
            else if ((GameLoop.levelFlags & 524288) == 524288) season = 3;
            else if ((GameLoop.levelFlags & 1048576) == 1048576) season = GameLoop.levelNumber / 10;
        }
        // 根据季节设置生成模式
        if (season == 0) {
            // spawnMode reuses the same bit values that select the season; a season outside 0 to 3
            // leaves spawnMode unchanged, and then the matching earlier layout is rebuilt.
            GameLoop.spawnMode = 65536;
        } else if (season == 1) {
            GameLoop.spawnMode = 131072;
        } else if (season == 2) {
            GameLoop.spawnMode = 262144;
        } else if (season == 3) {
            GameLoop.spawnMode = 524288;
        }
        // Each mode replaces spriteData with one row per decoration; column 0 comes from screen
        // width, column 1 from screen height, and the other columns are random small values or
        // zero.
        if (GameLoop.spawnMode == 65536) {
            GameLoop.spriteData = new int[8][5];
            for (int i = 0; i < 8; i++) {
                // x falls on one of 8 evenly spaced slots: on a 240-pixel-wide screen, 240 / 8 =
                // 30, so x is 0, 30, … or 210.
                GameLoop.spriteData[i][0] = RandomUtil.nextRandom(8) * (GameScreen.screenWidth / 8);
                // y values are zero or negative and staggered by one eighth of the height, e.g. 0,
                // -40, …, -280 for a 320-pixel screen.
                GameLoop.spriteData[i][1] = -i * (GameScreen.screenHeight / 8);
                GameLoop.spriteData[i][2] = RandomUtil.nextRandom(2);
                GameLoop.spriteData[i][3] = 0;
                // Start frame is drawn from the 7 frames of seasonFrames row 0, giving 0 to 6.
                GameLoop.spriteData[i][4] = RandomUtil.nextRandom(GameLoop.seasonFrames[0].length);
            }
        } else if (GameLoop.spawnMode == 131072) {
            GameLoop.spriteData = new int[3][6];
            for (int i = 0; i < 3; i++) {
                // Three rows spread diagonally: x steps back by a third of the width (0, -w/3,
                // -2w/3) while y steps down by a third of the height (0, h/3, 2h/3).
                GameLoop.spriteData[i][0] = -i * (GameScreen.screenWidth / 3);
                GameLoop.spriteData[i][1] = i * (GameScreen.screenHeight / 3);
                GameLoop.spriteData[i][2] = RandomUtil.nextRandom(2);
                GameLoop.spriteData[i][3] = 0;
                GameLoop.spriteData[i][4] = RandomUtil.nextRandom(GameLoop.seasonFrames[1].length);
                // A sixth column, random 0 or 1, which the spring and winter layouts do not have.
                GameLoop.spriteData[i][5] = RandomUtil.nextRandom(2);
            }
        } else if (GameLoop.spawnMode == 262144) {
            GameLoop.spriteData = new int[10][6];
            for (int i = 0; i < 10; i++) {
                GameLoop.spriteData[i][0] = RandomUtil.nextRandom(10) * (GameScreen.screenWidth / 10);
                GameLoop.spriteData[i][1] = -i * (GameScreen.screenHeight / 10);
                GameLoop.spriteData[i][2] = RandomUtil.nextRandom(2);
                GameLoop.spriteData[i][3] = 0;
                // Start frame comes from the 15-frame row 3; column 5 is random 0, 1 or 2.
                GameLoop.spriteData[i][4] = RandomUtil.nextRandom(GameLoop.seasonFrames[3].length);
                GameLoop.spriteData[i][5] = RandomUtil.nextRandom(3);
            }
        } else if (GameLoop.spawnMode == 524288) {
            // Twenty rows; unlike the other modes, column 3 starts random in 0 to 11 instead of 0,
            // and the start frame comes from the 10 frames of row 6.
            GameLoop.spriteData = new int[20][5];
            for (int i = 0; i < 20; i++) {
                GameLoop.spriteData[i][0] = RandomUtil.nextRandom(20) * (GameScreen.screenWidth / 20);
                GameLoop.spriteData[i][1] = -i * (GameScreen.screenHeight / 20);
                GameLoop.spriteData[i][2] = RandomUtil.nextRandom(2);
                GameLoop.spriteData[i][3] = RandomUtil.nextRandom(12);
                GameLoop.spriteData[i][4] = RandomUtil.nextRandom(GameLoop.seasonFrames[6].length);
            }
        }
    }

    // 加载季节装饰图片
    public static void loadImages() {
        // Images load in order and any exception ends the sequence silently, so the images before
        // the failing one are replaced while the rest keep their previous values, null if never
        // loaded.
        try {
            springImage = Image.createImage("/season_spring.png");
            summerImage1 = Image.createImage("/season_summer_1.png");
            summerImage2 = Image.createImage("/season_summer_2.png");
            autumnImage1 = Image.createImage("/season_autumn_1.png");
            autumnImage2 = Image.createImage("/season_autumn_2.png");
            autumnImage3 = Image.createImage("/season_autumn_3.png");
            winterImage = Image.createImage("/season_winter.png");
        } catch (Exception e) {
        }
    }

    // 释放季节装饰图片
    public static void unloadImages() {
        // Only these fields are cleared; sprites already built in GameLoop are untouched, and
        // calling initSprites again before loadImages would build them from null images.
        springImage = null;
        summerImage1 = null;
        summerImage2 = null;
        autumnImage1 = null;
        autumnImage2 = null;
        autumnImage3 = null;
        winterImage = null;
    }
}
