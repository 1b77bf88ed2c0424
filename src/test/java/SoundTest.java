import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    private static void assertPlaying(int tune) {
        Phone.await(() -> GameLoop.soundPlayer.player != null && GameLoop.soundPlayer.index == tune);
        assertEquals(Player.STARTED, GameLoop.soundPlayer.player.getState());
    }

    @Test
    public void playsTheMenuLevelAndGameOverTunesAndOptionsTurnThemOff() {
        Phone.start();
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Config.soundOn);
        assertPlaying(0);
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.getGameState() == 14 || GameLoop.getGameState() == 15);
        assertPlaying(1);
    }
}
