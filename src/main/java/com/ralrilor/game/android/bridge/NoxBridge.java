/*
 * Reports free and total bytes on the volume that holds the app data directory, each as StatFs
 * block size times a block count.
 */
package com.ralrilor.game.android.bridge;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class NoxBridge  {
    public static long GetFreeDiskSpace()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        // Counts only blocks available to applications, which can be fewer than all free blocks on
        // the volume.
        long availableBlocks = stat.getAvailableBlocksLong();
        return blockSize * availableBlocks;
    }
    public static long GetTotalDiskSpace()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return blockSize * totalBlocks;
    }
}
