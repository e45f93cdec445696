package san.preinstall;

import android.content.pm.ApplicationInfo;

import org.json.JSONArray;

import san.util.ContextHolder;

/**
 * Lists the package names of the apps on the device.
 */
public class PreInstallCollector {

    /**
     * @param all every installed app; false gives only the pre-installed (system) ones
     */
    public static JSONArray collect(boolean all) {
        JSONArray packages = new JSONArray();
        for (ApplicationInfo info : ContextHolder.getContext().getPackageManager().getInstalledApplications(0)) {
            if (all || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                packages.put(info.packageName);
            }
        }
        return packages;
    }
}
