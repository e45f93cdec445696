package san.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.brivatix.R;

/**
 * Asks whether a rewarded video is closed before its reward: closing loses the reward, continuing
 * plays on.
 */
public class RewardCloseDialog extends AlertDialog {

    public RewardCloseDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.san_reward_close_message));
    }

    public RewardCloseDialog setOnCloseListener(Runnable listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.san_reward_close), (d, which) -> listener.run());
        return this;
    }

    public RewardCloseDialog setOnContinueListener(Runnable listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.san_reward_continue), (d, which) -> listener.run());
        return this;
    }
}
