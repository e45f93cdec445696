// Stand-in for the launch SDK's task activity (outside code, not served): a plain Activity.
package en.hance.launchsdk.launch;

import android.app.Activity;

public class TaskActivity extends Activity {
}
