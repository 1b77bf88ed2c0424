import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

// Test helper: runs GameMidlet once per JVM in MicroEmulator's headless phone, presses its keys,
// builds boards and calls GameLoop's private rules
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5';
    static final int FREE = 0x10000, WALL = 0x20000, SILVER = 0x40000, GOLD = 0x80000, SOURCE = 0x100000;
    /**
     * MARK shares FREE's value but is a boardFlags bit, not a cell bit.
     */
    static final int SILVER_LOCK = 0x200000, GOLD_LOCK = 0x400000, STONE = 0x800000, MARK = 0x10000;
    // five colours a..e with no match; '=' keeps the level from being cleared
    static final String[] QUIET = {
        "###sssssss###",
        "###abcdeab=##",
        "###cdeabcd###",
        "###eabcdea###",
        "###bcdeabc###",
        "###deabcde###",
        "###abcdeab###",
        "###cdeabcd###",
        "###eabcdea###",
        "#############",
        "#############"};
    /**
     * The midlet runs once per JVM; all tests share its state.
     */
    private static boolean started;

    interface Condition {
        boolean holds();
    }

    static synchronized void start() {
        if (!started) {
            started = true;
            // An in-memory record store starts empty in each JVM; the system class loader makes
            // the midlet use the same GameLoop statics the tests read and set.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
            // State 15 with end reason 7 is the opening sound question.
            await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 7);
        }
    }

    // start, answer the sound question with No, and wait for the main menu
    static void toMenu() {
        start();
        if (GameLoop.endReason == 7 && GameLoop.getGameState() == 15) {
            press(RIGHT_SOFT);
        } else if (GameLoop.getGameState() != 6) {
            // Forces the menu from any other state.
            GameLoop.setGameState(6);
        }
        await(() -> GameLoop.getGameState() == 6);
    }

    // a level in play on the QUIET board: from the main menu New game (confirmed when a game is
    // in progress), then through the level intro
    static void toPlay() {
        start();
        if (GameLoop.getGameState() != 12) {
            toMenu();
            ScreenRenderer.menuIndex = 0;
            press(FIRE);
            // With a game in progress, New game first asks for confirmation.
            if (GameLoop.altActions) {
                await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 1);
                press(LEFT_SOFT);
            }
            await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 2);
            press(FIRE);
            await(() -> GameLoop.getGameState() == 12);
            // Replaces the loaded level so play starts from a board with no match.
            board(QUIET);
        }
        settle();
    }

    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            GameMidlet.mainScreen.keyPressed(keyCode);
            // Waits until the game thread has taken the key, then gives it a frame to act.
            await(() -> GameScreen.queueHead == GameScreen.queueTail);
            sleep(150);
        }
    }

    // waits until nothing falls, clears or moves on the board
    static void settle() {
        await(() -> {
            // Idle is checked twice 300 ms apart, so a pause between two steps is not read as
            // settled.
            boolean idle = !GameLoop.boardChanged && !GameLoop.falling && !GameLoop.swapActive && !GameLoop.bombActive;
            sleep(300);
            return idle && !GameLoop.boardChanged && !GameLoop.falling && !GameLoop.swapActive && !GameLoop.bombActive;
        });
    }

    // 11 rows of 13: a..k a gem on a free cell, A..K a gem on a silver tile, '#' wall, 's' source, '.' empty free cell,
    // '=' a silver tile under a wall
    static void board(String... rows) {
        int[][] cells = new int[11][13];
        for (int r = 0; r < 11; r++) {
            for (int c = 0; c < 13; c++) {
                // Rows must be 13 characters; rows past the ones given are walls.
                char ch = r < rows.length ? rows[r].charAt(c) : '#';
                if (ch == '#') {
                    cells[r][c] = WALL;
                } else if (ch == 's') {
                    cells[r][c] = SOURCE;
                } else if (ch == '=') {
                    cells[r][c] = WALL | SILVER; // a tile no match reaches: keeps the level from being cleared
                } else if (ch == '.') {
                    cells[r][c] = FREE;
                } else if (ch >= 'a' && ch <= 'k') {
                    // a..k set gem bits 0..10; uppercase letters put that gem on a silver tile.
                    cells[r][c] = FREE | 1 << (ch - 'a');
                } else {
                    cells[r][c] = SILVER | 1 << (ch - 'A');
                }
            }
        }
        // Fresh flags, so no mark or glint from an earlier board survives.
        GameLoop.boardFlags = new int[11][13];
        GameLoop.boardCells = cells;
    }

    static int gem(int row, int col) {
        return GameLoop.boardCells[row][col] & 0xffff;
    }

    static Object call(String name, Object... args) {
        try {
            // The first method with that name is called; arguments must fit its parameters as
            // boxed values.
            for (Method m : GameLoop.class.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(name);
    }

    static Object field(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void setField(Class<?> owner, String name, Object value) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // the InputDialog behind the TextBox on the display
    static InputDialog dialog() {
        await(() -> Display.getDisplay(GameMidlet.instance).getCurrent() instanceof javax.microedition.lcdui.TextBox);
        try {
            // The InputDialog is the command listener of the TextBox on the display.
            Field f = Displayable.class.getDeclaredField("listener");
            f.setAccessible(true);
            return (InputDialog) f.get(Display.getDisplay(GameMidlet.instance).getCurrent());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void await(Condition condition) {
        // Gives up after 20 seconds and reports the state the game is stuck in.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + GameLoop.getGameState() + ", end reason " + GameLoop.endReason);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
