/*
 * Serves the SDK's cloud-config interface from one local preferences file, san_sdk_cloud_config.
 * Each method opens a fresh PrefsHelper over that file and makes one read or write, so the object
 * holds no state. setConfig writes strings only.
 */
package san.init;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.ads.base.ICloudConfigListener;

import san.settings.PrefsHelper;

public class CloudConfigListenerImpl implements ICloudConfigListener {

    private PrefsHelper getPrefs(Context context) {
        return new PrefsHelper(context, "san_sdk_cloud_config");
    }

    @Override
    public boolean getBooleanConfig(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    @Override
    public int getIntConfig(Context context, String key, int def) {
        return getPrefs(context).getInt(key, def);
    }

    @Override
    public long getLongConfig(Context context, String key, long def) {
        return getPrefs(context).getLong(key, def);
    }

    @Override
    public String getStringConfig(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    @Override
    public boolean hasConfig(Context context, String key) {
        // A key counts as present only when its raw stored value is non-empty, so a key saved as
        // an empty string reports false.
        return !TextUtils.isEmpty(getPrefs(context).getRaw(key));
    }

    @Override
    public void setConfig(Context context, String key, String value) {
        getPrefs(context).putString(key, value);
    }
}
