/*
 * Encrypts one block of a Feistel network made of two 32-bit words, using four substitution tables
 * of at least 256 entries as the round function, and writes the final words swapped into a
 * two-element array. When lastBlock is false, the caller's roundKeys array is reversed in place
 * for the run and reversed back afterwards.
 */
package san.a;

public class BlockCipher {

    // Runs a Feistel network over one block; the round keys are used in reverse order when lastBlock is false.
    public static void encrypt(int leftWord, int rightWord, boolean lastBlock,
                        int rounds, int[] roundKeys, int[][] substitutionTables, int[] encryptedBlock) {

        if (!lastBlock) {
            reverse(roundKeys);
        }

        // Keys feed the rounds from index 0 upward and the last two keys whiten the output; with
        // 18 keys and 16 rounds, indices 0 to 15 drive the rounds and 16 and 17 go into the final
        // XOR.
        for (int i = 0; i < rounds; i++) {
            int xored = leftWord
                    ^ roundKeys[i];

            leftWord = rightWord ^ feistel(xored, substitutionTables);

            // The new right word is the keyed left word rather than the original, and together
            // with the line above this performs the round's swap.
            rightWord = xored;
        }

        leftWord = leftWord ^ roundKeys[roundKeys.length - 2];
        rightWord = rightWord ^ roundKeys[roundKeys.length - 1];
        if (!lastBlock) {
            // Restores the caller's key order, so the array is as it was passed when the method
            // returns.
            reverse(roundKeys);
        }

        encryptedBlock[0] = rightWord;
        encryptedBlock[1] = leftWord;
    }

    private static void reverse(int[] roundKeys) {
        for (int i = 0; i < roundKeys.length / 2; i++) {

            int temp = roundKeys[i];
            roundKeys[i] = roundKeys[roundKeys.length - i - 1];
            roundKeys[roundKeys.length - i - 1] = temp;
        }
    }

    private static int feistel(int feistelOutput, int[][] substitutionTables) {

        // Each input byte, high byte first, indexes one table, and the results combine as ((S0 +
        // S1) ^ S2) + S3 with int overflow wrapping.
        int res = substitutionTables[0][feistelOutput >>> 24]
                + substitutionTables[1][(feistelOutput >>> 16) & 0xff];

        res = res
                ^ substitutionTables[2][(feistelOutput >>> 8) & 0xff];

        res = res + substitutionTables[3][feistelOutput & 0xff];

        return res;
    }
}
