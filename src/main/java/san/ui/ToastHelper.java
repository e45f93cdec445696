package san.ui;

import android.widget.Toast;

import san.util.ContextHolder;

/**
 * Short notices to the user.
 */
public class ToastHelper {

    /**
     * Shows the string resource for the given Toast duration (Toast.LENGTH_SHORT or LENGTH_LONG).
     */
    public static void show(int resId, int duration) {
        Toast.makeText(ContextHolder.getContext(), resId, duration).show();
    }
}
