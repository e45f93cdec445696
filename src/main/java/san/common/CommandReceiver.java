package san.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import san.event.EventBus;
import san.settings.PrefsHelper;

/**
 * Receives the debug "puppy" broadcast: its extras are stored in the "puppy" settings (the log
 * level "l", "ls", "sale" and the command "cmd"), then "r_p" is posted so the SDK acts on them.
 */
public class CommandReceiver extends BroadcastReceiver {

    private final Context context;

    public CommandReceiver(Context context) {
        this.context = context;
    }

    public static String readCommand(Context context) {
        return new PrefsHelper(context, "puppy").getString("cmd");
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        PrefsHelper prefs = new PrefsHelper(context, "puppy");
        for (String key : extras.keySet()) {
            prefs.putString(key, String.valueOf(extras.get(key)));
        }
        EventBus.getInstance().post("r_p", extras.getString("cmd"));
    }
}
