package san.action;

/**
 * The click type of a tap on the action button: bit 1 when the ad was clicked before, bit 2 when
 * it was displayed completely.
 */
public class ActionHelper {

    public static int getActionType(boolean adClicked, boolean completeDisplay) {
        return (adClicked ? 1 : 0) | (completeDisplay ? 2 : 0);
    }
}
