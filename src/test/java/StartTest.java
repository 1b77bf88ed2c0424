/*
 * Checks start-up: the sound question comes first with endReason 7, and declining it with
 * RIGHT_SOFT leads to the menu in state 6 with sound off and action 0 selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughTheAdStandInAndAsksForSoundThenShowsTheMenu() {
        Phone.start();
        assertEquals("sound question", 7, GameLoop.endReason);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(() -> GameLoop.getGameState() == 6);
        assertFalse(Config.soundOn);
        assertEquals("New game is selected", 0, GameMenu.actions[ScreenRenderer.menuIndex]);
    }
}
