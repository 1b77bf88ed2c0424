/*
 * JUnit tests that drive a running level through simulated key presses and check the board, score,
 * time, level and stored records. Each test starts from Phone.toPlay() in the @Before method, then
 * sets GameLoop's static fields or loads SWAP_BOARD, presses keys with Phone.press and polls with
 * Phone.await. Because the game runs on its own, assertions follow an await, settle or sleep
 * rather than the press itself.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    // columns 3..9 play, row 0 sources; (7,4) 'a' makes a row of three when swapped down with (8,4)
    static final String[] SWAP_BOARD = {
        "###sssssss###",
        "###cdcdcdc=##",
        "###abababa###",
        "###cdcdcdc###",
        "###abababa###",
        "###cdcdcdc###",
        "###abababa###",
        "###cacdcdc###",
        "###abababa###",
        "#############",
        "#############"};

    @Before
    public void play() {
        Phone.toPlay();
    }

    /**
     * Each row is copied on its own, so the snapshot keeps the old cells while the game goes on
     * writing GameLoop.boardCells.
     */
    private static int[][] copy(int[][] cells) {
        int[][] out = new int[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            out[i] = cells[i].clone();
        }
        return out;
    }

    /**
     * cursorMode is reset to 0 first because in mode 1, entered with LEFT_SOFT in the broom test,
     * FIRE spends a broom instead of selecting.
     */
    private static void select(int row, int col) {
        GameLoop.cursorMode = 0;
        GameLoop.cursorRow = row;
        GameLoop.cursorColumn = col;
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.isSelecting);
    }

    @Test
    public void aSwapThatMatchesClearsRefillsAndScores() {
        Phone.board(SWAP_BOARD);
        int score = GameLoop.totalScore;
        select(8, 4);
        Phone.press(Phone.UP);
        // Moving (8,4) up brings the 'a' from (7,4) between the 'a' at (8,3) and (8,5), a row of
        // three, so the score rises by at least 30.
        Phone.await(() -> GameLoop.totalScore >= score + 30);
        Phone.settle();
        // Row 0 holds the sources and is skipped, and every playable cell must hold a gem again.
        for (int r = 1; r <= 8; r++) {
            for (int c = 3; c <= 9; c++) {
                assertTrue("refilled " + r + "," + c, Phone.gem(r, c) != 0);
            }
        }
        assertEquals(12, GameLoop.getGameState());
    }

    @Test
    public void aSwapThatDoesNotMatchGoesBack() {
        Phone.board(SWAP_BOARD);
        int[][] before = copy(GameLoop.boardCells);
        int score = GameLoop.totalScore;
        // fire picks only a gem that some swap would match
        GameLoop.cursorRow = 1;
        GameLoop.cursorColumn = 4;
        Phone.press(Phone.FIRE);
        // Waiting for pickRequested to clear shows the press was handled, and the 'd' at (1,4)
        // stays unselected.
        Phone.await(() -> !GameLoop.pickRequested);
        assertTrue(!GameLoop.isSelecting);
        select(8, 4);
        // Moving right swaps (8,4)'s 'b' with the 'a' at (8,5), so row 8 reads a a b and column 4
        // has only two 'a', which gives no match and the swap must undo.
        Phone.press(Phone.RIGHT);
        Phone.await(() -> !GameLoop.swapActive);
        // The sleep gives the swap-back time to finish after swapActive drops, before the board is
        // compared with the snapshot.
        Phone.sleep(500);
        Phone.settle();
        for (int r = 0; r < 11; r++) {
            assertArrayEquals(before[r], GameLoop.boardCells[r]);
        }
        assertEquals(score, GameLoop.totalScore);
    }

    @Test
    public void pickingAGemNextToATimeBonusAddsNoTimeTillTheSwap() {
        Phone.board(SWAP_BOARD);
        GameLoop.boardCells[8][3] |= 0x10000000; // +10 s on the 'a' that the swap of (8,4) up matches
        int[][] before = copy(GameLoop.boardCells);
        int time = GameLoop.timeLeft;
        select(8, 4);
        Phone.sleep(500);
        // While the gem is only selected the bonus is not collected, so the clock can only have
        // run down and the bonus bit stays in (8,3).
        assertTrue(GameLoop.timeLeft <= time);
        for (int r = 0; r < 11; r++) {
            assertArrayEquals(before[r], GameLoop.boardCells[r]);
        }
        assertTrue(GameLoop.isSelecting);
        Phone.press(Phone.UP);
        Phone.settle();
        // The lower bound of time + 5 leaves room for the clock to run for up to 5 s while the 10
        // s bonus is collected.
        assertTrue(GameLoop.timeLeft > time + 5 && GameLoop.timeLeft <= time + 10);
    }

    @Test
    public void clearingTheLastTileEndsTheLevelAndTheNextOneIsSavedAndContinued() {
        // Row 1 loses the '=' at column 10 and (8,3) becomes 'A', the cell whose SILVER bit must
        // be clear after the match ends the level.
        String[] board = SWAP_BOARD.clone();
        board[1] = "###cdcdcdc###";
        board[8] = "###Abababa###";
        Phone.board(board);
        select(8, 4);
        Phone.press(Phone.UP);
        Phone.await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 4);
        int score = GameLoop.totalScore;
        assertTrue((GameLoop.boardCells[8][3] & Phone.SILVER) == 0);
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.levelNumber == 2 && GameLoop.getGameState() == 15 && GameLoop.endReason == 2);
        // the finished level and the score are saved for Continue
        GameLoop.levelNumber = 0;
        GameLoop.totalScore = 0;
        // With both fields zeroed, loadLevel must bring back level 1 and the score from the end
        // screen from storage.
        RecordStorage.loadLevel();
        assertEquals(1, GameLoop.levelNumber);
        assertEquals(score, GameLoop.totalScore);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(() -> GameLoop.getGameState() == 6);
        assertEquals("Continue is offered", 1, GameMenu.actions[ScreenRenderer.menuIndex]);
        GameLoop.levelPending = true;
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.levelNumber == 2 && GameLoop.getGameState() == 15 && GameLoop.endReason == 2);
        assertEquals(score, GameLoop.totalScore);
    }

    @Test
    public void aTimedLevelThatRunsOutGoesOnToTheNextLevel() {
        // With bit 0x100000 set in levelFlags, timeLeft 0 gives endReason 5 and FIRE leads to
        // level 2, while the game-over tests leave it unset.
        GameLoop.levelFlags |= 0x100000;
        GameLoop.timeLeft = 0;
        Phone.await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 5);
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.levelNumber == 2);
    }

    @Test
    public void gameOverWithATopScoreAsksForTheNameAndSavesTheTable() {
        AppProperties.setProperty("SCORES_SEND", "");
        GameLoop.totalScore = 500;
        GameLoop.timeLeft = 0;
        Phone.await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 6);
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.getGameState() == 13);
        // These keys enter the name "AB" checked below, and LEFT_SOFT ends the entry.
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.LEFT_SOFT);
        Phone.await(() -> GameLoop.getGameState() == 7);
        assertEquals("AB", Scores.scoreNames[0]);
        assertEquals(500, Scores.scoreValues[0]);
        assertEquals(0, GameLoop.highlightIndex);
        // Blanking the first row and reloading shows the entry was written to storage.
        Scores.scoreNames[0] = "";
        Scores.scoreValues[0] = 0;
        Scores.loadRecords();
        assertEquals("AB", Scores.scoreNames[0]);
        assertEquals(500, Scores.scoreValues[0]);
    }

    @Test
    public void gameOverWithALowScoreGoesStraightToTheTable() {
        // A score of 0 asks for no name, so state 7 comes without state 13 and highlightIndex -1
        // marks no row.
        GameLoop.totalScore = 0;
        GameLoop.timeLeft = 0;
        Phone.await(() -> GameLoop.getGameState() == 7);
        assertEquals(-1, GameLoop.highlightIndex);
    }

    @Test
    public void pauseAndResumeReturnToTheMenuWithContinue() {
        int level = GameLoop.levelNumber;
        // hideNotify sets state -1 at once, and showNotify returns to the menu with action 1
        // selected.
        GameMidlet.mainScreen.hideNotify();
        assertEquals(-1, GameLoop.getGameState());
        GameMidlet.mainScreen.showNotify();
        Phone.await(() -> GameLoop.getGameState() == 6);
        assertEquals(1, GameMenu.actions[ScreenRenderer.menuIndex]);
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.getGameState() == 12);
        assertEquals(level, GameLoop.levelNumber);
    }

    @Test
    public void theBroomRemovesTheGemUnderTheCursor() {
        Phone.board(SWAP_BOARD);
        int brooms = GameLoop.moveBonus;
        // The cursor is set directly rather than with select(), which would reset cursorMode to 0.
        GameLoop.cursorRow = 4;
        GameLoop.cursorColumn = 6;
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, GameLoop.cursorMode);
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.moveBonus == brooms - 1);
        assertEquals(0, GameLoop.cursorMode);
    }
}
