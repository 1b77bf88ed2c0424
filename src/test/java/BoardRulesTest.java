/*
 * Drives GameLoop's board rules directly: each test lays out cells with Phone.board or set, calls
 * the private rules through Phone.call, and checks the marks, cells, score or flags left in
 * GameLoop's static fields. resolveMatches sets the MARK bit in boardFlags, and the scoring,
 * filling and breaking rules then act on those marks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The board rules, called on boards built here while the game waits in its menu
public class BoardRulesTest {

    @Before
    public void menu() {
        // GameLoop's fields are static and the midlet runs once per JVM, so each test starts from
        // the menu and clears the score and modes an earlier test may have left.
        Phone.toMenu();
        GameLoop.bonusMode = false;
        GameLoop.totalScore = 0;
        GameLoop.colorChangerActive = false;
    }

    private static void set(int row, String cells) {
        // Each call starts again from a copy of QUIET, so cells set in an earlier step of a test
        // are gone.
        String[] rows = Phone.QUIET.clone();
        rows[row] = cells;
        Phone.board(rows);
    }

    private static boolean marked(int row, int col) {
        return (GameLoop.boardFlags[row][col] & Phone.MARK) != 0;
    }

    private static int markedCount() {
        int n = 0;
        for (int r = 0; r < 11; r++) {
            for (int c = 0; c < 13; c++) {
                n += marked(r, c) ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean resolve() {
        // Passing false asks for a normal check rather than one made during a swap, so matches get
        // marked.
        return (Boolean) Phone.call("resolveMatches", false);
    }

    @Test
    public void matchesAreFoundInRowsColumnsAndCornersOnly() {
        Phone.board(Phone.QUIET);
        assertFalse(resolve());
        assertEquals(0, markedCount());

        set(4, "###fffeabc###");
        assertTrue(resolve());
        assertTrue(marked(4, 3) && marked(4, 4) && marked(4, 5));
        assertEquals(3, markedCount());

        Phone.board(Phone.QUIET);
        // 1 << 6 is colour g, which QUIET never uses, so rows 1 to 3 of column 4 form the only
        // run.
        GameLoop.boardCells[1][4] = Phone.FREE | 1 << 6;
        GameLoop.boardCells[2][4] = Phone.FREE | 1 << 6;
        GameLoop.boardCells[3][4] = Phone.FREE | 1 << 6;
        assertTrue(resolve());
        assertTrue(marked(1, 4) && marked(2, 4) && marked(3, 4));
        assertEquals(3, markedCount());

        set(7, "###fffabcd###");
        // Colour f at rows 6 and 8 of column 3 crosses the row run at (7,3): three in the row plus
        // two more in the column give five marks.
        GameLoop.boardCells[8][3] = Phone.FREE | 1 << 5;
        GameLoop.boardCells[6][3] = Phone.FREE | 1 << 5;
        assertTrue("corner", resolve());
        assertEquals(5, markedCount());

        // a match checked during a swap leaves nothing marked
        set(4, "###fffeabc###");
        assertTrue((Boolean) Phone.call("resolveMatches", true));
        assertEquals(0, markedCount());

        // walls and sources break a row
        set(4, "###ff#ffbc###");
        // The wall at column 5 splits the f's into two runs of two.
        assertFalse(resolve());
    }

    @Test
    public void theWildcardMatchesAnyColour() {
        set(4, "###f.feabc###");
        GameLoop.boardCells[4][4] = Phone.FREE | 0x2000000 | 0xffff;
        assertTrue(resolve());
        assertTrue(marked(4, 3) && marked(4, 4) && marked(4, 5));
    }

    @Test
    public void eachGroupScoresTenAGemAndTheMultipliersApply() {
        set(4, "###fffeabc###");
        for (int c = 3; c <= 6; c++) {
            // Four g's in row 7 score 40 beside the 30 of the three f's, which is ten per gem in
            // each group.
            GameLoop.boardCells[7][c] = Phone.FREE | 1 << 6;
        }
        resolve();
        Phone.call("scoreMatches");
        assertEquals(30 + 40, GameLoop.totalScore);

        GameLoop.totalScore = 0;
        set(4, "###fffeabc###");
        GameLoop.boardCells[4][4] |= 0x20000000;
        resolve();
        Phone.call("scoreMatches");
        assertEquals("x2", 60, GameLoop.totalScore);

        GameLoop.totalScore = 0;
        set(4, "###fffeabc###");
        GameLoop.boardCells[4][4] |= 0x40000000;
        GameLoop.boardCells[4][5] |= 0x20000000;
        resolve();
        Phone.call("scoreMatches");
        // When a group holds two multipliers, only the larger counts: 30 times 3 is 90, not the
        // 180 a product would give.
        assertEquals("x3 wins over x2", 90, GameLoop.totalScore);
    }

    @Test
    public void gemsFallIntoGapsAndSourcesRefillTheTop() {
        Phone.board(Phone.QUIET);
        int gem = Phone.gem(4, 5);
        // Masking with 0xff0000 keeps the cell's kind and drops its gem, leaving a gap under the
        // gem at (4,5).
        GameLoop.boardCells[5][5] &= 0xff0000;
        assertTrue((Boolean) Phone.call("fillBoard"));
        assertEquals("the gem above falls", gem, Phone.gem(5, 5));
        // Each fillBoard call moves gems one step and returns whether anything moved, so looping
        // until false drains the board.
        while ((Boolean) Phone.call("fillBoard")) {
        }
        for (int r = 1; r <= 8; r++) {
            assertTrue(Phone.gem(r, 5) != 0);
        }
        assertEquals("a source holds no gem", 0, Phone.gem(0, 5));
        assertFalse((Boolean) Phone.call("canFall"));
        GameLoop.boardCells[8][4] &= 0xff0000;
        assertTrue((Boolean) Phone.call("canFall"));

        // a board as wide as the screen: gems slide down diagonally into the outer columns
        String full = "abcdeabcdeabc";
        // Rows 4 and 5 have walls over empty cells at columns 0 and 12, so nothing falls straight
        // into those gaps; the gems at (4,1) and (4,11) slide diagonally into them instead.
        Phone.board(full, full, full, full, "#bcdeabcdeab#", ".cdeabcdeabc.", full, full, full, full, full);
        int right = Phone.gem(4, 11);
        int left = Phone.gem(4, 1);
        assertTrue((Boolean) Phone.call("fillBoard"));
        assertEquals(right, Phone.gem(5, 12));
        assertEquals(left, Phone.gem(5, 0));
        while ((Boolean) Phone.call("fillBoard")) {
        }
    }

    @Test
    public void newGemsTakeOnlyTheColoursOfTheLevel() {
        Phone.call("loadLevelTable");
        GameLoop.levelNumber = 1;
        Phone.call("loadLevel", "1.dat");
        for (int i = 0; i < 200; i++) {
            int bits = (Integer) Phone.call("nextRandomBit");
            assertTrue(bits != 0 && (bits & ~0x1F) == 0);
        }
    }

    @Test
    public void brokenCellsLoseOneTileLevel() {
        Phone.board(Phone.QUIET);
        GameLoop.boardCells[2][3] = Phone.SILVER | 1;
        GameLoop.boardCells[2][4] = Phone.GOLD | 1;
        // Expected after breaking: silver becomes free, gold becomes silver, a silver lock becomes
        // a free cell without its gem, and a gold lock becomes a silver lock still holding gem 1.
        GameLoop.boardCells[2][5] = Phone.SILVER_LOCK | 1;
        GameLoop.boardCells[2][6] = Phone.GOLD_LOCK | 1;
        // A marked free cell with the 0x8000000 bit loses that bit and uses up colorChangerActive.
        GameLoop.boardCells[2][7] = Phone.FREE | 1 | 0x8000000;
        GameLoop.colorChangerActive = true;
        for (int c = 3; c <= 7; c++) {
            GameLoop.boardFlags[2][c] |= Phone.MARK;
        }
        GameLoop.breakMarkedCells();
        assertEquals(Phone.FREE, GameLoop.boardCells[2][3]);
        assertEquals(Phone.SILVER, GameLoop.boardCells[2][4]);
        assertEquals(Phone.FREE, GameLoop.boardCells[2][5]);
        assertEquals(Phone.SILVER_LOCK | 1, GameLoop.boardCells[2][6]);
        assertEquals(Phone.FREE, GameLoop.boardCells[2][7]);
        assertFalse("the colour changer is used up", GameLoop.colorChangerActive);

        // a marked stone is let go; an unmarked one stays
        GameLoop.boardCells[3][3] = Phone.STONE | Phone.SILVER;
        GameLoop.boardCells[3][4] = Phone.STONE | Phone.SILVER;
        GameLoop.boardFlags[3][3] |= Phone.MARK;
        GameLoop.releaseMarkedGlobes();
        assertEquals(Phone.SILVER, GameLoop.boardCells[3][3]);
        assertEquals(Phone.STONE | Phone.SILVER, GameLoop.boardCells[3][4]);
    }

    @Test
    public void aStoneFallsOnlyInBonusModeAndBreaksOnTheFloor() {
        Phone.board(Phone.QUIET);
        GameLoop.boardCells[7][6] = Phone.STONE | Phone.SILVER;
        GameLoop.boardCells[8][6] &= 0xff0000;
        while ((Boolean) Phone.call("fillBoard")) {
        }
        // Outside bonus mode the stone stays in place and the neighbouring gems fill the gap below
        // it.
        assertTrue("the gems around fill the gap; the stone stays", (GameLoop.boardCells[7][6] & Phone.STONE) != 0);
        GameLoop.boardCells[7][6] = Phone.STONE | Phone.SILVER;
        GameLoop.boardCells[8][6] &= 0xff0000;
        GameLoop.bonusMode = true;
        assertTrue((Boolean) Phone.call("fillBoard"));
        assertEquals(0, GameLoop.boardCells[7][6] & Phone.STONE);
        assertEquals("it broke on the wall below", 0, GameLoop.boardCells[8][6] & Phone.STONE);
        // forceFall is static and the stone leaves it set, so it is cleared before the next case.
        assertTrue(GameLoop.forceFall);
        GameLoop.forceFall = false;

        // the bottom row of the board is a floor too
        Phone.board(Phone.QUIET);
        GameLoop.boardCells[9][6] = Phone.STONE | Phone.SILVER;
        GameLoop.boardCells[10][6] = Phone.FREE;
        assertTrue((Boolean) Phone.call("fillBoard"));
        assertEquals(0, GameLoop.boardCells[10][6] & Phone.STONE);
        assertTrue(GameLoop.forceFall);
        GameLoop.forceFall = false;
        GameLoop.boardChanged = false;
    }

    @Test
    public void bonusesSpreadShakeAndAddTime() {
        set(4, "###fffeabc###");
        GameLoop.boardCells[4][4] |= 0x1000000;
        resolve();
        // The middle gem's eight neighbours include the two already matched, so 3 + 6 = 9 cells
        // are marked.
        assertEquals("the three and the neighbours of the middle one", 9, markedCount());

        set(4, "###fffeabc###");
        GameLoop.boardCells[4][4] |= 0x4000000;
        resolve();
        assertTrue(GameLoop.bombActive);
        assertTrue(GameLoop.chainPoints > 0);
        int points = GameLoop.chainPoints;
        Phone.call("scoreMatches");
        assertEquals(points, GameLoop.totalScore);
        // bombActive is static, and leaving it set could keep Phone.settle waiting in a later
        // test.
        GameLoop.bombActive = false;

        set(4, "###fffeabc###");
        GameLoop.boardCells[4][4] |= 0x10000000;
        GameLoop.timeLeft = 100;
        Phone.setField(GameLoop.class, "timeBonusStep", 10);
        resolve();
        assertEquals(110, GameLoop.timeLeft);
    }

    @Test
    public void theIdleGlintMarksOneGem() {
        Phone.board(Phone.QUIET);
        GameLoop.addGlint();
        int glints = 0;
        for (int r = 0; r < 11; r++) {
            for (int c = 0; c < 13; c++) {
                if ((GameLoop.boardFlags[r][c] & 0x20000) != 0) {
                    glints++;
                    assertTrue(Phone.gem(r, c) != 0);
                }
            }
        }
        assertTrue(glints <= 1);
    }

    @Test
    public void theCursorWrapsAndSkipsWalls() {
        Phone.board(Phone.QUIET);
        GameLoop.cursorRow = 1;
        GameLoop.cursorColumn = 3;
        GameLoop.cursorMoveLeft = true;
        Phone.call("moveCursor");
        // Row 1 is free from column 3 to 9 and walled at 0 to 2 and 10 to 12, so moving left from
        // column 3 wraps round to 9.
        assertEquals("wrapped past the walls", 9, GameLoop.cursorColumn);
        GameLoop.cursorMoveUp = true;
        Phone.call("moveCursor");
        // Moving up from row 1 passes source row 0 and walled rows 10 and 9, and lands on row 8.
        assertEquals("the source row is skipped too", 8, GameLoop.cursorRow);
    }
}
