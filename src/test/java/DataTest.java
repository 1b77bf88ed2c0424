/*
 * Checks the readers of the shipped data and the small encoders against fixed values. Phone starts
 * the midlet and reaches GameLoop's private methods and fields by reflection, so the loaders run
 * exactly as the game calls them and leave their results in static fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

// The readers of the shipped data, and the codecs
public class DataTest {
    @BeforeClass
    public static void menu() {
        Phone.toMenu();
    }

    @Test
    public void theLevelTableGivesEachLevelColoursBonusesAndABackdrop() {
        Phone.call("loadLevelTable");
        int[] table = (int[]) Phone.field(GameLoop.class, "levelTable");
        for (int n = 1; n <= 40; n++) {
            int entry = table[n - 1];
            // Each entry must be nonzero in its low 16 bits and in the 0x7f000000 and 0x1f0000
            // fields, and bit 0x100000 must be set on exactly levels 6, 11, 16, 21, 26, 31 and 36.
            assertTrue((entry & 0xffff) != 0 && (entry & 0x7f000000) != 0 && (entry & 0x1f0000) != 0);
            boolean timed = n % 5 == 1 && n > 1 && n < 40;
            assertEquals("level " + n, timed, (entry & 0x100000) != 0);
        }
        assertEquals("level 1 (little-endian)", 0x2001001F, table[0]);
    }

    @Test
    public void everyLevelMapLoadsWithTilesSourcesAndWalledEdges() {
        Phone.call("loadLevelTable");
        for (int n = 1; n <= 40; n++) {
            GameLoop.levelNumber = n;
            // Passing no rows resets the board to all walls with fresh flags before each load.
            Phone.board();
            Phone.call("loadLevel", n + ".dat");
            int tiles = 0, sources = 0;
            for (int r = 0; r < 11; r++) {
                assertEquals(Phone.WALL, GameLoop.boardCells[r][0]);
                assertEquals(Phone.WALL, GameLoop.boardCells[r][12]);
                for (int c = 0; c < 13; c++) {
                    // 0x6C0000 is SILVER, GOLD, SILVER_LOCK and GOLD_LOCK together (0x40000 +
                    // 0x80000 + 0x200000 + 0x400000), so any tile kind counts.
                    tiles += (GameLoop.boardCells[r][c] & 0x6C0000) != 0 ? 1 : 0;
                    sources += (GameLoop.boardCells[r][c] & Phone.SOURCE) != 0 ? 1 : 0;
                    // 255 is what an unknown map code becomes, as mapCodesBecomeCells shows.
                    assertTrue(GameLoop.boardCells[r][c] != 255);
                }
            }
            assertTrue("level " + n, tiles > 0 && sources > 0);
            assertTrue("the board fits the screen", GameLoop.boardOriginX + 3 * GameLoop.cellWidth >= 0);
        }
    }

    @Test
    public void mapCodesBecomeCells() {
        GameLoop.levelNumber = 1;
        // Clearing sparkData first makes its length reflect this load alone.
        GameLoop.sparkData = null;
        Phone.board();
        Phone.call("loadLevel", "codes.dat");
        assertEquals(Phone.FREE, GameLoop.boardCells[0][12]);
        int[] row = GameLoop.boardCells[1];
        assertEquals(Phone.WALL, row[0]);
        assertEquals(Phone.SOURCE, row[1]);
        assertEquals(Phone.SILVER, row[2]);
        assertEquals(Phone.GOLD, row[3]);
        assertEquals(Phone.SILVER_LOCK, row[4] & 0xffff0000);
        assertTrue("a lock holds a gem", (row[4] & 0xffff) != 0);
        assertEquals(Phone.GOLD_LOCK, row[5] & 0xffff0000);
        assertEquals(Phone.STONE | Phone.SILVER, row[6]);
        assertEquals("unknown code", 255, row[7]);
        assertEquals("locks sparkle", 8, GameLoop.sparkData.length);
    }

    @Test
    public void propertiesReadKeyColonSpaceValue() {
        assertEquals("New game", AppProperties.getProperty("menu1"));
        assertEquals("http://localhost:8087/top", AppProperties.getProperty("SCORES_GET"));
        assertEquals("a missing key reads as itself", "NO_SUCH", AppProperties.getProperty("NO_SUCH"));
        assertEquals("", AppProperties.getPropertyOrDefault("NO_SUCH", ""));
        assertEquals(1, AppProperties.getIntProperty("SMS", 0));
        assertEquals(-6, AppProperties.getIntProperty("LSK1", -6));
        // split keeps the empty field between two adjacent separators.
        assertArrayEquals(new String[] {"a", "", "b"}, AppProperties.split("a||b", '|'));
    }

    @Test
    public void hexIsDecodedWithTheXorKeyAndTheAdConfigIsSplit() {
        // Each byte is XORed with the key: 0x00 ^ 0xFC = 0xFC and 0xFF ^ 0xFC = 0x03. With the
        // flag true, the bytes 0 and 1 come before the decoded byte.
        assertArrayEquals(new byte[] {(byte) 0xFC, 0x03}, AppProperties.hexToBytes("00ff", 252, false));
        assertArrayEquals(new byte[] {0, 1, 0x41 ^ 7}, AppProperties.hexToBytes("41", 7, true));
        String[] ad = (String[]) Phone.call("parseAdConfig", AppProperties.getProperty("SSE"), 252, true);
        assertEquals("Full version", ad[0]);
        assertEquals("5555", ad[2]);
        assertEquals("AOJBUY", ad[3]);
        assertEquals(null, Phone.call("parseAdConfig", "00", 252, true));
    }

    @Test
    public void base64AndCrc32() {
        assertEquals("TWFu", new String(GameMenu.encodeBase64("Man".getBytes())));
        // Padding: three bytes give four characters, two bytes end in one '=', and one byte ends
        // in two.
        assertEquals("TWE=", new String(GameMenu.encodeBase64("Ma".getBytes())));
        assertEquals("TQ==", new String(GameMenu.encodeBase64("M".getBytes())));
        // 0xCBF43926 is the standard CRC-32 check value for "123456789", and 3421780262 is the
        // same number in decimal; the empty string gives 0.
        assertEquals(0xCBF43926L, Crc32.compute("123456789"));
        assertEquals(0L, Crc32.compute(""));
        assertEquals("3421780262", Crc32.computeString("123456789"));
    }

    @Test
    public void phoneKeysMapToGameKeys() throws Exception {
        Method mapKey = GameScreen.class.getDeclaredMethod("mapKey", int.class);
        // mapKey is private, so it is reached by reflection and invoked on the running screen.
        mapKey.setAccessible(true);
        int[][] pairs = {{-6, 1}, {-7, 2}, {'2', 5}, {'4', 3}, {'5', 7}, {'6', 4}, {'8', 6}, {'*', 8}, {'#', 9},
            {'0', 10}, {'1', 11}, {'3', 12}, {'7', 13}, {'9', 14}, {'x', 0}};
        for (int[] pair : pairs) {
            assertEquals("key " + pair[0], pair[1], mapKey.invoke(GameMidlet.mainScreen, pair[0]));
        }
        int upArrow = GameMidlet.mainScreen.getKeyCode(javax.microedition.lcdui.Canvas.UP);
        // The Canvas UP game-action code maps to 5, just as the 2 key does.
        assertEquals(5, mapKey.invoke(GameMidlet.mainScreen, upArrow));
    }

    @Test
    public void textWrapsAtSpacesAndHashesAndFillsInTheVersion() {
        Vector lines = GameLoop.textFont.wrapText(new Vector(), "one two three four five six seven#eight", 60);
        // The '#' forces a break, so eight ends up on a line of its own.
        assertEquals("eight", lines.lastElement());
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(GameLoop.textFont.getStringWidth((String) lines.elementAt(i)) <= 60);
        }
        assertTrue(lines.size() > 2);
        // %VER% is filled in before wrapping, and a width of 500 keeps the result on one line.
        assertEquals("v Version 1.0 (0)", GameLoop.textFont.wrapText(new Vector(), "v %VER%", 500).elementAt(0));
    }
}
