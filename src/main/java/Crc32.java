// CRC-32 (IEEE) of a string's bytes: the update URL's port and the score SMS's [CRC32] field
public final class Crc32 {
    private static int[] table;

    public static long compute(String text) {
        if (table == null) {
            table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                table[n] = c;
            }
        }
        byte[] bytes = text.getBytes();
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < bytes.length; i++) {
            crc = table[(crc ^ bytes[i]) & 0xFF] ^ (crc >>> 8);
        }
        return (crc ^ 0xFFFFFFFF) & 0xFFFFFFFFL;
    }

    public static String computeString(String text) {
        return Long.toString(compute(text));
    }
}
