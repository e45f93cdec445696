/*
 * Reorders a char array by the bits of a long, keeping relative order within each group; also
 * holds two static markers and a lock.
 */
package san.a;

public class CharShuffler {

    public static final Object LOCK = new Object();

    public static int markerA;
    public static int markerB;

    // Chars whose bit in scalar equals checkValue fill the first four slots; the rest follow.
    public static char[] shuffle(long scalar, char[] input, int checkValue) {

        int sgLimit = 4;
        int charLimit = input.length;

        int regularIdx = 0;
        int checkIdx = sgLimit;

        char[] output = new char[charLimit];

        for (int i = 0; i < input.length; i++) {
            // Bit i of scalar classes char i, and once the tail is full the rest go to the front.
            // For six chars, scalar 0b000101 and checkValue 1, the output is c0 c2 c4 c5 c1 c3.
            // Inputs of four chars or fewer keep their order. Past index 63, the shift wraps to
            // bit 0.
            if (((scalar >>> i) & 1) == checkValue && regularIdx < sgLimit
                    || checkIdx >= charLimit) {

                output[regularIdx++] = input[i];

            } else {
                output[checkIdx++] = input[i];
            }
        }

        return output;
    }
}
