package san.backup;

import san.settings.PrefsHelper;
import san.util.ContextHolder;

/**
 * Second copy of settings records, kept in their own file apart from the settings they back up.
 */
public class BackupStore {

    public static void put(String key, String value) {
        new PrefsHelper(ContextHolder.getContext(), "san_backup").putString(key, value);
    }
}
