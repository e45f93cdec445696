package san.postinit;

/**
 * Step run at the end of SDK init. No part of this SDK needs work at this point, so it does
 * nothing.
 */
public class PostInit {

    public static void run() {
    }
}
