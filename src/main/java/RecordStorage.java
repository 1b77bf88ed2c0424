/*
 * Saves and loads the options flags and the level progress in two RMS record stores, each opened,
 * used and closed within a single call. Options hold one byte of featureFlags. Level data holds
 * six bytes: the level number, a 32-bit score stored low byte first, and the move bonus. A store
 * with no records gives defaults: flags 15, or level 0, score 0 and bonus 5. Saves add a new
 * record each time, while loads read only record 1, the first record added after the store was
 * created.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
    /**
     * Non-null only while a method has the store open; load and save do nothing unless it is null.
     */
    private static RecordStore optionsStore = null;
    private static RecordStore levelStore = null;
    private static ByteArrayInputStream readBuffer;
    private static ByteArrayOutputStream writeBuffer;
    private static DataInputStream reader;
    private static DataOutputStream writer;

    public static void loadOptions() {
        if (optionsStore == null) {
            try {
                // Passing true creates the store if absent. Zero records means nothing has been
                // saved yet.
                if ((optionsStore = RecordStore.openRecordStore("Options", true)).getNumRecords() == 0) {
                    GameLoop.featureFlags = 15;
                } else {
                    try {
                        readBuffer = new ByteArrayInputStream(optionsStore.getRecord(1));
                        reader = new DataInputStream(readBuffer);
                        // The buffer is sized to the whole record, but only its first byte is
                        // used.
                        byte[] temp = new byte[optionsStore.getRecordSize(1)];
                        reader.read(temp);
                        GameLoop.featureFlags = temp[0];
                        reader.close();
                        readBuffer.close();
                    } catch (Exception e1) {}
                }
                closeOptionsStore();
            } catch (RecordStoreException es) {
            }
            System.gc();
        }
    }

    public static void saveOptions() {
        if (optionsStore == null) {
            try {
                optionsStore = RecordStore.openRecordStore("Options", true);
                try {
                    writeBuffer = new ByteArrayOutputStream();
                    writer = new DataOutputStream(writeBuffer);
                    // DataOutputStream.write(int) stores only the low 8 bits, so only that byte of
                    // featureFlags is kept.
                    writer.write(GameLoop.featureFlags);
                    byte[] optData = writeBuffer.toByteArray();
                    optionsStore.addRecord(optData, 0, optData.length);
                    writer.close();
                    writeBuffer.close();
                } catch (Exception e1) {}
                closeOptionsStore();
            } catch (RecordStoreException es) {
            }
            System.gc();
        }
    }

    public static void deleteOptions() {
        try {
            RecordStore.deleteRecordStore("Options");
        } catch (RecordStoreException e) {
        }
        System.gc();
    }

    public static void loadLevel() {
        if (levelStore == null) {
            try {
                if ((levelStore = RecordStore.openRecordStore("Level", true)).getNumRecords() == 0) {
                    GameLoop.levelNumber = 0;
                    GameLoop.totalScore = 0;
                    GameLoop.moveBonus = 5;
                } else {
                    try {
                        readBuffer = new ByteArrayInputStream(levelStore.getRecord(1));
                        reader = new DataInputStream(readBuffer);
                        byte[] temp = new byte[levelStore.getRecordSize(1)];
                        reader.read(temp);
                        GameLoop.levelNumber = temp[0];
                        // Rebuilds the score from bytes stored low byte first. Each & 0xFF stops
                        // sign extension: bytes 0x10, 0x27, 0, 0 give 10000.
                        GameLoop.totalScore = temp[1] & 0x000000FF;
                        GameLoop.totalScore += (temp[2] & 0x000000FF) << 8;
                        GameLoop.totalScore += (temp[3] & 0x000000FF) << 16;
                        GameLoop.totalScore += (temp[4] & 0x000000FF) << 24;
                        // Signed byte, as are the level number and the flags byte.
                        GameLoop.moveBonus = temp[5];
                        reader.close();
                        readBuffer.close();
                    } catch (Exception e1) {}
                }
                closeLevelStore();
            } catch (RecordStoreException es) {
            }
            System.gc();
            // Waits half a second after the store work, as saveLevel does.
            GameLoop.sleepMillis(500L);
        }
    }

    public static void saveLevel() {
        if (levelStore == null) {
            try {
                levelStore = RecordStore.openRecordStore("Level", true);
                try {
                    writeBuffer = new ByteArrayOutputStream();
                    writer = new DataOutputStream(writeBuffer);
                    // Six-byte layout matching loadLevel: [0] level, [1..4] score low byte first,
                    // [5] move bonus. Level and bonus are cut to one byte each.
                    byte[] levelData = new byte[6];
                    levelData[0] = (byte) GameLoop.levelNumber;
                    levelData[1] = (byte) GameLoop.totalScore;
                    levelData[2] = (byte) (GameLoop.totalScore >> 8 & 0x000000FF);
                    levelData[3] = (byte) (GameLoop.totalScore >> 16 & 0x000000FF);
                    // Shifting by 24 leaves the top byte in the low bits, and the cast keeps only
                    // those bits.
                    levelData[4] = (byte) (GameLoop.totalScore >> 24);
                    levelData[5] = (byte) GameLoop.moveBonus;
                    writer.write(levelData);
                    byte[] lvlData = writeBuffer.toByteArray();
                    // Adds a new record rather than replacing record 1.
                    levelStore.addRecord(lvlData, 0, lvlData.length);
                    writer.close();
                    writeBuffer.close();
                } catch (Exception e1) {}
                closeLevelStore();
            } catch (RecordStoreException es) {
            }
            System.gc();
            GameLoop.sleepMillis(500L);
        }
    }

    private static void closeOptionsStore() {
        try {
            // The reference is cleared only when close succeeds. If close throws, it stays set and
            // later load or save calls on that store do nothing.
            optionsStore.closeRecordStore();
            optionsStore = null;
        } catch (RecordStoreException es) {
        }
    }

    private static void closeLevelStore() {
        try {
            levelStore.closeRecordStore();
            levelStore = null;
        } catch (RecordStoreException es) {
        }
    }

    /**
     * Deleting the store lets the next loadLevel find zero records and fall back to its defaults.
     */
    public static void deleteLevel() {
        try {
            RecordStore.deleteRecordStore("Level");
        } catch (RecordStoreException e) {
        }
        System.gc();
    }
}
