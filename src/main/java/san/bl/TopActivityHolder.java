package san.bl;

/**
 * Names an activity the SDK waits for; cleared once that activity resumes. Nothing in this SDK
 * names one, so the name stays null.
 */
public class TopActivityHolder {

    private static volatile String name;

    public static String getName() {
        return name;
    }

    public static void clear() {
        name = null;
    }
}
