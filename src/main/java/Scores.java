/*
 * Keeps a ten-row high-score table in static arrays, stored as a single record, and sends one
 * score at a time to a server over HTTP. loadRecords fills the table, pendingName and recordId.
 * addScore inserts pendingName and rewrites everything through saveRecords, so the two methods
 * must read and write the fields in the same order. submitScore turns the server's one-line answer
 * into integers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// High-score table (top 10, record store "Scores") and score submission over HTTP (setting SCORES_SEND)
public final class Scores {
    /**
     * Rows run from best at index 0 to lowest at index 9; the read, write and shift loops all
     * assume ten entries.
     */
    static String[] scoreNames = {"", "", "", "", "", "", "", "", "", ""};
    static int[] scoreValues = new int[10];
    static String pendingName = "";
    static int recordId = 0;

    public static void loadRecords() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("Scores", true);
            if (store.getNumRecords() > 0) {
                // Only record 1 is read; saveRecords recreates the store each time, so its one
                // record gets id 1 again.
                DataInputStream reader = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                pendingName = reader.readUTF();
                recordId = reader.readInt();
                for (int i = 0; i < 10; i++) {
                    scoreNames[i] = reader.readUTF();
                    scoreValues[i] = reader.readInt();
                }
                reader.close();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }

    private static void saveRecords() {
        try {
            // Deleting first keeps the store at a single record; a missing store throws and is
            // ignored.
            RecordStore.deleteRecordStore("Scores");
        } catch (RecordStoreException e) {
        }
        try {
            ByteArrayOutputStream writeBuffer = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(writeBuffer);
            writer.writeUTF(pendingName);
            writer.writeInt(recordId);
            for (int i = 0; i < 10; i++) {
                writer.writeUTF(scoreNames[i]);
                writer.writeInt(scoreValues[i]);
            }
            byte[] data = writeBuffer.toByteArray();
            RecordStore store = RecordStore.openRecordStore("Scores", true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            writer.close();
        } catch (Exception e) {
        }
    }

    public static boolean isHighScore(int score) {
        // Strictly greater: a tie with the tenth row does not qualify, while on a table of zeros
        // any positive score does.
        return score > scoreValues[9];
    }

    // Puts pendingName with the score at its place in the table, saves it, and returns the row or -1
    public static int addScore(int score) {
        int row = 0;
        // Stops at the first row the score beats, so ties go below equal scores. Example: with
        // values 500, 300, 300, 0, a score of 300 gives row 3.
        while (row < 10 && score <= scoreValues[row]) {
            row++;
        }
        if (row == 10) {
            return -1;
        }
        // Copying from the bottom up moves each row down before it is overwritten, and the old
        // tenth row falls off.
        for (int i = 9; i > row; i--) {
            scoreNames[i] = scoreNames[i - 1];
            scoreValues[i] = scoreValues[i - 1];
        }
        scoreNames[row] = pendingName;
        scoreValues[row] = score;
        saveRecords();
        return row;
    }

    // Sends the score; null when the server can't be reached, {-1} when it refuses,
    // else {record id, rank 1, rank 2, rank 3} as the server answers them in one line
    public static int[] submitScore(String table, String name, int score) {
        HttpConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpConnection) Connector.open(new StringBuffer().append(AppProperties.getPropertyOrDefault("SCORES_SEND", "")).append("?game_id=").append(AppProperties.getProperty("gameID")).append("&table=").append(table).append("&name=").append(urlEncode(name)).append("&score=").append(score).toString());
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            input = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;
            while ((b = input.read()) != -1) {
                body.write(b);
            }
            // Parts are split on single spaces, so a double space gives an empty part whose parse
            // throws and returns null. Missing parts stay 0: an answer of -1 alone yields -1, 0,
            // 0, 0.
            String[] parts = AppProperties.split(new String(body.toByteArray()).trim(), ' ');
            int[] results = new int[4];
            for (int i = 0; i < 4 && i < parts.length; i++) {
                results[i] = Integer.parseInt(parts[i].trim());
            }
            return results;
        } catch (Exception e) {
            return null;
        } finally {
            // Closing failures are swallowed so they cannot replace the result already chosen.
            try {
                if (input != null) {
                    input.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static String urlEncode(String text) {
        StringBuffer out = new StringBuffer();
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            // Only ASCII letters and digits pass; every other byte, space included, becomes % plus
            // two uppercase hex digits, so "A B" becomes A%20B.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                out.append((char) c);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }
}
