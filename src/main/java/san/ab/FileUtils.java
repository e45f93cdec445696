/*
 * File helpers: a coarse size-bucket label, base-name extraction, recursive directory delete,
 * stream copy and move through FileHandle, free-space lookup via StatFs, and locating the app's
 * external files directory under a given storage root. formatFileSize goes through formatSize,
 * which calls formatValue for each bound. copyFile opens both handles, moves 16 KiB chunks, and
 * always closes both handles.
 */
package san.ab;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

import san.am.Logger;
import san.av.FileHandle;
import san.av.StorageHelper;

public class FileUtils {
    /**
     * Ascending bucket bounds in bytes, from 10 KiB up to 200 GiB. formatSize depends on this
     * ascending order.
     */
    private static final long[] SIZE_THRESHOLDS = new long[]{10240L, 51200L, 102400L, 307200L, 512000L, 1048576L, 2097152L, 3145728L, 5242880L, 10485760L, 15728640L, 20971520L, 31457280L, 52428800L, 104857600L, 314572800L, 524288000L, 1073741824L, 2147483648L, 3221225472L, 5368709120L, 10737418240L, 21474836480L, 32212254720L, 53687091200L, 107374182400L, 214748364800L};

    public FileUtils() {
    }

    /**
     * This gives a range, not an exact size. For 60000, the first bound above it is 102400 at
     * index 2, so the label joins ">=" with 51200 scaled to 50K and "<" with 102400 scaled to
     * 100K.
     */
    public static String formatFileSize(long size) {
        return formatSize(size, SIZE_THRESHOLDS);
    }

    public static String getFileNameWithoutExtension(String path) {
        if (path == null) {
            return null;
        } else {
            // The directory part is cut off first, so a dot in a folder name is never taken as the
            // extension.
            int index = path.lastIndexOf(File.separatorChar);
            if (index >= 0) {
                path = path.substring(index + 1);
            }

            // 46 is the '.' character. Only the last dot is cut: "b.tar.gz" gives "b.tar", a name
            // with no dot is returned whole, and ".rc" gives an empty string.
            index = path.lastIndexOf(46);
            return index >= 0 ? path.substring(0, index) : path;
        }
    }

    public static void deleteDir(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] children;
            // Depth-first. Children are deleted before their directory, because a directory that
            // still has entries is not removed. Delete results are not checked.
            // A directory that cannot be listed gives null, and is then only tried for delete.
            int length = (children = dir.listFiles()) == null ? 0 : children.length;

            for(int i = 0; i < length; ++i) {
                File child = children[i];
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteDir(child);
                }
            }

            dir.delete();
        }

    }

    public static void moveFile(FileHandle source, FileHandle target) throws IOException {
        copyFile(source, target);
        // The source is deleted only when copyFile returns normally. A thrown exception leaves the
        // source in place.
        source.delete();
    }

    public static void copyFile(FileHandle source, FileHandle target) throws IOException {
        if (source == null) {
            throw new RuntimeException("source file is null.");
        } else if (!source.exists()) {
            throw new RuntimeException("source file[" + source.getAbsolutePath() + "] is not exists.");
        } else {
            try {
                source.open(FileHandle.OpenMode.Read);
                target.open(FileHandle.OpenMode.Write);
                byte[] buffer = new byte[16384];
                int count;

                while(true) {
                    // The return inside the loop still runs the finally block, so both handles are
                    // closed on success as well as on failure.
                    if ((count = source.read(buffer)) == -1) {
                        return;
                    }

                    target.write(buffer, 0, count);
                }
            } catch (Exception e) {
                Logger.warn("FileUtils", "copy exception=" + e.getMessage());
                // The caught exception is rethrown unchanged. Java's precise rethrow lets it leave
                // as the declared IOException or as an unchecked exception.
                throw e;
            } finally {
                source.close();
                target.close();
            }

        }
    }

    private static String formatSize(long size, long[] thresholds) {
        for(int i = 0; i < thresholds.length; ++i) {
            if (size < thresholds[i]) {
                // A size below the first bound gives only "<10K". The loop finds the first bound
                // greater than size, and the label pairs it with the bound before it.
                return i == 0 ? "<" + formatValue((float)thresholds[i]) : ">=" + formatValue((float)thresholds[i - 1]) + ", <" + formatValue((float)thresholds[i]);
            }
        }

        // This is reached only when size is at or above the last bound, which is 200 GiB.
        return ">=" + formatValue((float)thresholds[thresholds.length - 1]);
    }

    private static String formatValue(float value) {
        long unit = 1L;
        String suffix = "";
        // The checks run in ascending order and each one overwrites the previous one, so the
        // largest unit that is not above value wins. 1.07374182E9F is 2^30 as a float.
        if (value >= 1024.0F) {
            suffix = "K";
            unit = 1024L;
        }

        if (value >= 1048576.0F) {
            suffix = "M";
            unit = 1048576L;
        }

        if (value >= 1.07374182E9F) {
            suffix = "G";
            unit = 1073741824L;
        }

        return NumberFormatter.format("#.#", value / (float)unit) + suffix;
    }

    public static String getStoragePath(Context context) {
        return StorageHelper.getStorageInfo(context).path;
    }

    public static long getAvailableStorage(Context context) {
        return getAvailableBytes(getStoragePath(context));
    }

    public static File findExternalDir(Context context, String rootPath) {
        File dir = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                File[] dirs;
                // getExternalFilesDirs can hold null entries for storage that is not available.
                // Those are skipped, and the first directory whose path starts with rootPath is
                // used.
                int length = (dirs = context.getExternalFilesDirs(null)).length;

                for(int i = 0; i < length; ++i) {
                    File candidate;
                    if ((candidate = dirs[i]) != null && candidate.getAbsolutePath().startsWith(rootPath)) {
                        dir = candidate;
                        break;
                    }
                }
            } catch (NoSuchMethodError | SecurityException | NullPointerException e) {
            }
        }

        if (dir == null) {
            try {
                if (Build.VERSION.SDK_INT < 19) {
                    // result unused, called for its side effect only
                    context.getExternalFilesDir(null);
                }
            } catch (NoSuchMethodError | SecurityException e) {
            }

            // If no match is found, or the API level is below 19, the path is built by hand as
            // rootPath/Android/data/<package name>, and that directory may not exist.
            dir = getAndroidDataDir(context, rootPath);
        }

        return dir;
    }

    private static File getAndroidDataDir(Context context, String rootPath) {
        return new File(rootPath, "/Android/data/" + context.getPackageName());
    }

    public static long getAvailableBytes(String path) {
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            int availableBlocks = statFs.getAvailableBlocks();
            // The int block count is widened to long before the multiply, so large volumes do not
            // overflow. Any failure, such as a bad path, gives 0.
            return availableBlocks * blockSize;
        } catch (Exception e) {
            return 0L;
        }
    }
}
