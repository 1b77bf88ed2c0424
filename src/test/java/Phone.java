import org.microemu.app.Headless;

// Test helper: runs GameMidlet once per JVM in MicroEmulator's headless phone, and presses its keys
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5';
    private static boolean started;

    interface Condition {
        boolean holds();
    }

    static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
            await(() -> GameLoop.getGameState() == 15 && GameLoop.endReason == 7);
        }
    }

    // from the sound question, or any state, to the main menu
    static void toMenu() {
        start();
        GameLoop.setGameState(6);
        await(() -> GameLoop.getGameState() == 6);
    }

    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            GameMidlet.mainScreen.keyPressed(keyCode);
            await(() -> GameScreen.queueHead == GameScreen.queueTail);
            sleep(120);
        }
    }

    static void await(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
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
