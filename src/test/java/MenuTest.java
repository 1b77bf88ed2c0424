/*
 * Drives the main menu with Phone.press, which waits for the key queue to drain, and checks menu
 * position, game state and option flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    @Before
    public void menu() {
        Phone.toMenu();
        // Menu position is static and would otherwise carry over from the previous test.
        ScreenRenderer.menuIndex = 0;
        ScreenRenderer.menuOffset = 0;
    }

    private static void open(int action) {
        // Presses down until the highlighted row's action matches, then selects it; the action
        // must be present in GameMenu.actions.
        while (GameMenu.actions[ScreenRenderer.menuIndex] != action) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void upAndDownMoveThroughTheMenuAndWrapAround() {
        Phone.press(Phone.DOWN);
        assertEquals("Options", 3, GameMenu.actions[ScreenRenderer.menuIndex]);
        Phone.press(Phone.UP, Phone.UP);
        // From index 1, two ups pass index 0 and wrap to the last row, whose action is 8.
        assertEquals("Exit", 8, GameMenu.actions[ScreenRenderer.menuIndex]);
        Phone.press(Phone.DOWN);
        assertEquals(0, ScreenRenderer.menuIndex);
    }

    @Test
    public void anOptionToggledIsSavedAndReadBack() {
        open(3);
        Phone.await(() -> GameLoop.getGameState() == 10);
        int flags = GameLoop.featureFlags;
        // FIRE flips bit 0 of featureFlags.
        Phone.press(Phone.FIRE);
        assertEquals(flags ^ 1, GameLoop.featureFlags);
        // a phone whose soft keys send other codes
        GameScreen.setKeyCodes(-21, -22);
        Phone.press(-22);
        GameScreen.setKeyCodes(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
        // Leaving the options saves them; saveRequested going false shows the save has finished.
        Phone.await(() -> GameLoop.getGameState() == 6 && !GameLoop.saveRequested);
        // Overwriting featureFlags with 15 proves the value comes back from the store, not from
        // memory.
        GameLoop.featureFlags = 15;
        RecordStorage.loadOptions();
        assertEquals(flags ^ 1, GameLoop.featureFlags);
    }

    @Test
    public void helpOpensATopicAndAboutShowsTheCredits() {
        open(6);
        Phone.await(() -> GameLoop.getGameState() == 8);
        // Down then FIRE opens the second help topic, whose text starts like the help2t property.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.await(() -> GameLoop.getGameState() == 16);
        assertEquals(AppProperties.getProperty("help2t").substring(0, 10), ((String) ScreenRenderer.textLines.elementAt(0)).substring(0, 10));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(() -> GameLoop.getGameState() == 8);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(() -> GameLoop.getGameState() == 6);
        open(7);
        Phone.await(() -> GameLoop.getGameState() == 9);
        assertEquals("Age of Japan", ScreenRenderer.infoLines.elementAt(0));
        assertTrue("%VER% is filled in", ((String) ScreenRenderer.infoLines.elementAt(1)).startsWith("Version 1.0"));
    }

    @Test
    public void theCheatCodeUnlocksTheBoardKeysOnlyInOrder() {
        GameLoop.codeStep1 = GameLoop.codeStep2 = GameLoop.codeComplete = false;
        Phone.press(Phone.LEFT, Phone.DOWN);
        // LEFT then DOWN does not begin the code, so the first step stays unset.
        assertFalse(GameLoop.codeStep1);
        // an idle frame resets the sequence, so the three keys must reach the key queue together
        GameMidlet.mainScreen.keyPressed(Phone.LEFT);
        GameMidlet.mainScreen.keyPressed(Phone.RIGHT);
        GameMidlet.mainScreen.keyPressed('0');
        Phone.await(() -> GameLoop.codeComplete);
        Phone.toPlay();
        int level = GameLoop.levelNumber;
        // Once the code is complete, '#' during play moves on to the next level.
        Phone.press('#');
        Phone.await(() -> GameLoop.levelNumber == level + 1);
    }
}
