/*
 * Walks the exit question twice: the right soft key opens it and then declines back to the menu,
 * and the second time the left soft key accepts, which stops the game loop and releases the sound
 * player and element image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksAndThenEndsTheGameThreadAndTheMidlet() {
        Phone.toMenu();
        GameMidlet.mainScreen.keyPressed(Phone.RIGHT_SOFT);
        Phone.await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 8);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(() -> GameLoop.getGameState() == 6);
        GameMidlet.mainScreen.keyPressed(Phone.RIGHT_SOFT);
        Phone.await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 8);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(() -> !(Boolean) Phone.field(GameLoop.class, "running"));
        assertTrue(GameLoop.isEndInstanceRunning);
        assertEquals(null, GameLoop.soundPlayer);
        assertEquals(null, GameLoop.elementsImage);
    }
}
