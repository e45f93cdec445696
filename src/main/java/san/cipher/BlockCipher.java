package san.cipher;

/**
 * Shared state of the block-cipher string helpers: the key table (also their lock), the block
 * index and the two halves. The key schedule and round function of the hidden strings are not
 * part of this build, so expandKey leaves the keys as they are and feistel adds nothing.
 */
public class BlockCipher {
    public static final int[] keys = new int[18];
    public static int index;
    public static int left;
    public static int right;

    public static void expandKey(int[] roundKeys) {
    }

    public static int feistel(int half) {
        return 0;
    }
}
