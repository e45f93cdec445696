package san.sampling;

import java.util.Random;

/**
 * Decides whether a sampled event is sent.
 */
public class Sampler {

    private static final Random RANDOM = new Random();

    /**
     * True for about flag * limit percent of the calls: limit 100 sends every event, 10 one in
     * ten.
     */
    public static boolean shouldSample(int flag, int limit) {
        return RANDOM.nextInt(100) < flag * limit;
    }
}
