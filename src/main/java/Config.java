/*
 * Plays one sound resource at a time through MMAPI, choosing the file extension and MIME type by
 * the format index given to the constructor. Each playSound call closes the previous player before
 * creating, realizing and starting a new one; stop pauses without freeing it, while release closes
 * it and clears the field.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Sound player (MMAPI): the menu, level and game-over tunes
public final class Config {
    static boolean soundOn = false;
    private static final String[] extensions = {".mid", ".wav", ".amr", ".mp3"};
    private static final String[] mimeTypes = {"audio/midi", "audio/x-wav", "audio/amr", "audio/mpeg"};
    private String[] paths;
    private int type;
    int priority;
    int index = -1;
    Player player;

    public Config(String[] paths, int type) {
        this.paths = paths;
        // An out-of-range type falls back to 0, so a type of 7 uses ".mid" with "audio/midi".
        this.type = type >= 0 && type < extensions.length ? type : 0;
    }

    public void setPriority(String value) {
        try {
            this.priority = Integer.parseInt(value.trim());
        } catch (Exception e) {
            // Non-numeric text, or a null value whose trim throws, leaves priority at 0.
            this.priority = 0;
        }
    }

    public void playSound(int index, int loops) {
        release();
        this.index = index;
        try {
            this.player = Manager.createPlayer(Config.class.getResourceAsStream(this.paths[index] + extensions[this.type]), mimeTypes[this.type]);
            this.player.realize();
            this.player.setLoopCount(loops);
            this.player.start();
        } catch (Throwable t) {
            // After a failure, index still names the requested sound but player is null.
            release();
        }
    }

    public void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (Throwable t) {
            }
        }
    }

    public void release() {
        if (this.player != null) {
            try {
                this.player.close();
            } catch (Throwable t) {
            }
            this.player = null;
        }
    }
}
