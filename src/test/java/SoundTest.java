/*
 * Tests the tunes played through GameLoop.soundPlayer in the menu, a level and game over, the
 * options switch that stops them, and a Config player where playback may not start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    /**
     * Polls until the shared player exists and holds the expected tune index, then requires it to
     * be started.
     */
    private static void assertPlaying(int tune) {
        Phone.await(() -> GameLoop.soundPlayer.player != null && GameLoop.soundPlayer.index == tune);
        assertEquals(Player.STARTED, GameLoop.soundPlayer.player.getState());
    }

    @Test
    public void playsTheMenuLevelAndGameOverTunesAndOptionsTurnThemOff() {
        Phone.start();
        // LEFT_SOFT answers the sound question with yes, and StartTest shows RIGHT_SOFT leaves
        // sound off.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Config.soundOn);
        assertPlaying(0);
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.getGameState() == 14 || GameLoop.getGameState() == 15);
        assertPlaying(1);
        Phone.await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 2);
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.getGameState() == 12);
        GameLoop.totalScore = 500;
        GameLoop.timeLeft = 0;
        assertPlaying(2);
        GameLoop.setGameState(6);
        ScreenRenderer.menuIndex = 0;
        // The loop has no bound, so it needs action 3 to be among GameMenu.actions.
        while (GameMenu.actions[ScreenRenderer.menuIndex] != 3) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.await(() -> GameLoop.getGameState() == 10);
        Phone.press(Phone.UP, Phone.FIRE);
        // With sound off the player is left PREFETCHED, so it still exists but no longer plays.
        Phone.await(() -> !Config.soundOn && !GameLoop.stopSoundPending);
        assertEquals(Player.PREFETCHED, GameLoop.soundPlayer.player.getState());
    }

    @Test
    public void theGameGoesOnSilentWhereNoPlayerCanBeMade() {
        Phone.start();
        Config wav = new Config(RandomUtil.soundPaths, 1);
        wav.setPriority("SOUND_PRIORITY");
        wav.playSound(0, -1);
        // The test passes whether no player is made or one is made but not started, and stop and
        // release are called either way.
        assertTrue(wav.player == null || wav.player.getState() != Player.STARTED);
        wav.stop();
        wav.release();
    }
}
