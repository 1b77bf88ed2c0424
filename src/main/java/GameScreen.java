/*
 * Runs a full-screen GameCanvas that turns device key codes into the game's own key numbers and
 * queues them in a 16-slot ring buffer. It repaints by drawing ScreenRenderer output into its
 * off-screen graphics and flushing. Soft keys are matched against configurable codes, and command
 * events are replayed through keyPressed, swapped when invertCommands is set. Hiding the canvas
 * pauses the game and showing it resumes it. Size changes reach GameLoop except for the second
 * sizeChanged call.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements CommandListener {
    public static int screenWidth;
    public static int screenHeight;

    public static Graphics graphics;
    /**
     * Ring buffer: queueHead is the next write slot, indices wrap with & 15, and a full check
     * keeps one slot free so full and empty differ.
     */
    static final int[] keyQueue = new int[16];
    static int queueHead;
    static int queueTail;
    /**
     * Default soft key codes; setKeyCodes replaces them.
     */
    static int softLeftKey = -6;
    static int softRightKey = -7;
    static int altLeftSoftKey = 0;
    static int altRightSoftKey = 0;
    private static int spareKey = 0;
    public static Command leftSoftCommand = new Command(" ", Command.OK, 1);
    public static Command rightSoftCommand = new Command(" ", Command.SCREEN, 2);
    static boolean invertCommands = false;
    private static int[] keyCodes = {
        GameLoop.confirmKey, GameLoop.cancelKey, KEY_NUM5, KEY_NUM6, KEY_NUM4, KEY_NUM2, KEY_NUM8, KEY_POUND, KEY_STAR, 0};
    /**
     * Slots released by clearCache.
     */
    private static int[][] entryCache = new int[150][];
    
    /**
     * Counts sizeChanged calls so the second one can be ignored.
     */
    static int vservDisplaybleSet;


    public GameScreen() {
        // Passing false keeps key events flowing to keyPressed instead of suppressing game keys.
        super(false);
        graphics = this.getGraphics();
        this.setFullScreenMode(true);
    }

    public static Graphics canvasGraphics() {
        return GameMidlet.mainScreen.getGraphics();
    }

    public static void flushScreen() {
        // Resets the clip first so narrow clips left by glyph or sprite drawing do not crop the
        // frame.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        ScreenRenderer.paint(graphics);
        GameMidlet.mainScreen.flushGraphics();
    }

    protected void hideNotify() {
        GameLoop.pauseGame();
        GameMidlet.gameView.resumeFlag = true;
    }

    protected void showNotify() {
        GameMidlet.gameView.resumeGame();
    }

    private int mapKey(int keyCode) {
        int key = 0;
        int uiKey = 0;
        // Soft keys are checked before every other mapping, so they confirm or cancel even if
        // their code matches another key.
        if (keyCode == GameScreen.softLeftKey || keyCode == altLeftSoftKey) {
            key = GameLoop.confirmKey;
        } else if (keyCode == softRightKey || keyCode == altRightSoftKey) {
            key = GameLoop.cancelKey;
        } else {
            try {
                // getGameAction may throw for unknown codes. The exception is swallowed and uiKey
                // stays 0.
                uiKey = this.getGameAction(keyCode);
            } catch (Exception e) {
            }
            // Digit keys are checked before game actions, so KEY_NUM2 gives 5 just as UP does.
            // Unmatched keys return 0, and keyPressed drops them.
            if (keyCode == KEY_STAR) {
                key = 8;
            } else if (keyCode == KEY_POUND) {
                key = 9;
            } else if (keyCode == KEY_NUM0) {
                key = 10;
            } else if (keyCode == KEY_NUM1) {
                key = 11;
            } else if (keyCode == KEY_NUM2) {
                key = 5;
            } else if (keyCode == KEY_NUM3) {
                key = 12;
            } else if (keyCode == KEY_NUM4) {
                key = 3;
            } else if (keyCode == KEY_NUM5) {
                key = 7;
            } else if (keyCode == KEY_NUM6) {
                key = 4;
            } else if (keyCode == KEY_NUM7) {
                key = 13;
            } else if (keyCode == KEY_NUM8) {
                key = 6;
            } else if (keyCode == KEY_NUM9) {
                key = 14;
            } else if (uiKey == UP) {
                key = 5;
            } else if (uiKey == LEFT) {
                key = 3;
            } else if (uiKey == FIRE) {
                key = 7;
            } else if (uiKey == RIGHT) {
                key = 4;
            } else if (uiKey == DOWN) {
                key = 6;
            }
        }
        return key;
    }

    protected final void keyPressed(int keyCode) {
        int key;
        if ((key = this.mapKey(keyCode)) != 0) {
            // The queue is full when advancing the head would meet the tail, and the key is then
            // discarded. For example, head 15 and tail 0 gives (16 & 15) = 0.
            if ((queueHead + 1 & 15) == queueTail) {
                return;
            }

            keyQueue[queueHead] = key;
            // After advancing, a 0 is written into the new head slot, so the slot after the last
            // key reads as no key.
            keyQueue[queueHead = queueHead + 1 & 15] = 0;
        }
    }

    protected final void pointerPressed(int x, int y) {
    }

    public final boolean updateSize() {
        GameScreen.screenHeight = this.getHeight();
        GameScreen.screenWidth = this.getWidth();
        return true;
    }

    public static boolean openUrl(final String link) {
        boolean result = false;
        try {
            result = GameMidlet.instance.platformRequest(link);
        } catch (Exception e) {
        }
        return result;
    }

    public void sizeChangedMainApp(int w, int h) {
        GameLoop.onSizeChanged(w, h);
    }

    public static void setKeyCodes(int softLeftKey, int softRightKey) {
        GameScreen.softLeftKey = softLeftKey;
        GameScreen.softRightKey = softRightKey;
    }

    public void commandAction(Command command, Displayable screen) {
        // OK and SCREEN commands are replayed as left and right soft key presses, swapped when
        // invertCommands is set.
        if (command.getCommandType() == Command.OK) {
            if (!invertCommands) {
                this.keyPressed(GameScreen.softLeftKey);
            } else {
                this.keyPressed(GameScreen.softRightKey);
            }
        } else if (command.getCommandType() == Command.SCREEN) {
            if (invertCommands) {
                this.keyPressed(GameScreen.softLeftKey);
            } else {
                this.keyPressed(GameScreen.softRightKey);
            }
        }
    }

    public static void clearCache(int n) {
        // -1 clears all 150 slots; any other n clears only that slot and must be in 0 to 149.
        if (n == -1) {
            for (int i = 0; i < entryCache.length; ++i) {
                entryCache[i] = null;
            }
            return;
        }
        entryCache[n] = null;
    }

    public void sizeChanged(int w, int h) {
    	vservDisplaybleSet++;
    	// Only the second call is skipped; the first and any later calls reach
    	// GameLoop.onSizeChanged.
    	if(vservDisplaybleSet==2) return;
        this.sizeChangedMainApp(w, h);
    }



}
