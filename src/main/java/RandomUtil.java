/*
 * Returns a value in [0, limit) by clearing the sign bit of Random.nextInt before taking the
 * remainder.
 */
import java.util.Random;

public final class RandomUtil {
    static String[] soundPaths = new String[]{"/menu", "/level", "/game_over"};
    private static Random random = new Random(System.currentTimeMillis());

    public static int nextRandom(int limit) {
        return (random.nextInt() & 0x7FFFFFFF) % limit;
    }
}
