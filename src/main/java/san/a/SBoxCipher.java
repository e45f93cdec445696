/*
 * Holds three static counters and a lock, plus a key-array reversal and a round function that
 * matches BlockCipher's, except that the four S-boxes come from CipherContext.current.
 */
package san.a;

public class SBoxCipher {

    public static final Object LOCK = new Object();

    public static int counterA;
    public static int counterB;
    public static int counterC;

    /**
     * Reverses in place, so calling it twice restores the original order.
     */
    public static void reverse(int[] roundKeys) {
        for (int i = 0; i < roundKeys.length / 2; i++) {

            int temp = roundKeys[i];
            roundKeys[i] = roundKeys[roundKeys.length - i - 1];
            roundKeys[roundKeys.length - i - 1] = temp;
        }
    }

    public static int feistel(int feistelOutput) {

        // Reads current once so all four lookups use the same context, which must be non-null.
        CipherContext sBoxHelper = CipherContext.current;
        int res = sBoxHelper.sBoxes[0][feistelOutput >>> 24]
                + sBoxHelper.sBoxes[1][(feistelOutput >>> 16) & 0xff];

        res = res
                ^ sBoxHelper.sBoxes[2][(feistelOutput >>> 8) & 0xff];

        res = res + sBoxHelper.sBoxes[3][feistelOutput & 0xff];

        return res;
    }
}
