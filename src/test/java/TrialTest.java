/*
 * Checks that a positive usage counter stored under ScreenRenderer.keyNames[2] counts down during
 * play and then leads to state 9, where LEFT_SOFT sends one SMS before the MIDlet's end runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrialTest {
    @Test
    public void aUsageCounterCountsDownInPlayThenOnlyBuyingIsOffered() {
        Phone.toPlay();
        // the checks at start-up store a negative counter when they pass; a positive one counts down
        assertTrue(AppProperties.getIntProperty(ScreenRenderer.keyNames[2], 0) < 0);
        AppProperties.setProperty(ScreenRenderer.keyNames[2], "40");
        Phone.await(() -> AppProperties.getIntProperty(ScreenRenderer.keyNames[2], 0) < 40);
        Phone.await(() -> GameLoop.getGameState() == 9);
        assertTrue(ScreenRenderer.expiryValue > 0L);
        assertEquals("Full version", ScreenRenderer.infoLines.elementAt(0));
        // The shared sent list is cleared first so that the count of one belongs to this press.
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(() -> org.microemu.cldc.sms.Connection.sent.size() == 1);
        assertEquals("SMS to 5555: AOJBUYa0000", org.microemu.cldc.sms.Connection.sent.elementAt(0));
        Phone.await(() -> GameMidlet.isEndInstanceRunning);
    }
}
