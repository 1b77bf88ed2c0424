// Stand-in for the Vserv ad SDK: shows no ad. At start it hands on to GameMidlet.startMainApp(),
// at the end it ends the MIDlet (once, though both destroyApp and GameLoop.shutdownApp call it).
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
    public static boolean startMainApp = false;
    private static MIDlet ended;
    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        ((GameMidlet) this.midlet).startMainApp();
    }

    public void showAtEnd() {
        if (ended != this.midlet) {
            ended = this.midlet;
            this.midlet.notifyDestroyed();
        }
    }
}
