/*
 * Runs score submission against a local HTTP server, and the SMS jobs through the emulator's list
 * of sent messages. Each job starts by setting game state 14 with an end reason and is confirmed
 * with the left soft key. The outcome is then read back from endReason and the message lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// Score submission against the score-server stand-in, and the SMS jobs through the phone's SMS stand-in
public class NetworkTest {
    @Before
    public void menu() {
        Phone.toMenu();
    }

    private static void submit() {
        GameLoop.setGameState(14);
        GameLoop.endReason = 9;
        // State 14 with reason 9 turns into the state-15 question, and the wait after pressing
        // ends once the reason moves on from 9.
        Phone.await(() -> GameLoop.getGameState() == 15);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason != 9);
    }

    private static String text() {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < GameLoop.messageLines.size(); i++) {
            out.append(GameLoop.messageLines.elementAt(i)).append('\n');
        }
        return out.toString();
    }

    @Test
    public void submittingShowsTheRanksOrTheRefusalOrTheFailure() throws Exception {
        ScoreServer server = new ScoreServer().start(18087);
        try {
            AppProperties.setProperty("SCORES_SEND", "http://localhost:18087/scores");
            Scores.pendingName = "AB";
            GameLoop.totalScore = 500;
            submit();
            GameLoop.totalScore = 300;
            // The second, lower score ranks 2 overall behind 500, and Scores.recordId ends at 2.
            submit();
            assertEquals(10, GameLoop.endReason);
            assertTrue(text(), text().contains("Rank overall: 2"));
            assertEquals(2, Scores.recordId);
            Scores.pendingName = "";
            // An empty name is answered as a refusal, end reason 12.
            submit();
            assertEquals("refused", 12, GameLoop.endReason);
        } finally {
            server.stop();
        }
        Scores.pendingName = "AB";
        // With the server stopped, the connection fails and the end reason is 11.
        submit();
        assertEquals("no server", 11, GameLoop.endReason);
    }

    @Test
    public void tellAFriendSendsTheTextToTheNumberTyped() {
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
        GameLoop.setGameState(14);
        GameLoop.endReason = 13;
        Phone.await(() -> GameLoop.getGameState() == 15);
        Phone.press(Phone.LEFT_SOFT);
        InputDialog dialog = Phone.dialog();
        // A number made only of spaces is not accepted.
        dialog.textBox.setString("  ");
        dialog.commandAction(dialog.okCommand, dialog.textBox);
        assertFalse("an empty number is refused", dialog.accepted);
        dialog.textBox.setString("+15551234");
        dialog.commandAction(dialog.okCommand, dialog.textBox);
        Phone.await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 14);
        assertEquals("SMS to +15551234: " + AppProperties.getProperty("FRNDT"), org.microemu.cldc.sms.Connection.sent.lastElement());
    }

    @Test(timeout = 60000)
    public void theScoreSmsCarriesTheCrcOfItsText() {
        assertEquals("a--b", AppProperties.replaceAll("a-b", "-", "--"));
        // An empty search string leaves the text unchanged.
        assertEquals("ab", AppProperties.replaceAll("ab", "", "-"));
        org.microemu.cldc.sms.Connection.sent.removeAllElements();
        AppProperties.setProperty("SMSSCRSNTX", "AOJ [NAME] [SCORE] [CRC32]");
        AppProperties.setProperty("SMSSCRGAMEID", "7");
        GameLoop.smsScoreNumber = "5556";
        GameLoop.smsScoreQuestion = "Send the score by SMS?";
        HelpScreen.name = "AB";
        GameLoop.totalScore = 500;
        GameLoop.setGameState(14);
        GameLoop.endReason = 17;
        Phone.await(() -> GameLoop.getGameState() == 15);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 18);
        // The CRC is taken over the text with [CRC32] replaced by nothing, trailing space
        // included, and is then appended in decimal.
        assertEquals("SMS to 5556: AOJ AB 500 " + Crc32.computeString("AOJ AB 500 "), org.microemu.cldc.sms.Connection.sent.lastElement());
    }
}
