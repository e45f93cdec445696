/*
 * Checks that NoxBridge reports free and total disk space of the data directory in bytes, by
 * multiplying block counts that Robolectric's StatFs shadow returns by its block size.
 */
package com.ralrilor.game.android.bridge;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class NoxBridgeTest {

    @Test
    public void diskSpaceIsBlocksTimesBlockSizeOfTheDataPartition() {
        // Registers 1000 total, 300 free and 250 available blocks; free space uses the available
        // count, so it equals 250 × BLOCK_SIZE and not 300 × BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);

        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, NoxBridge.GetFreeDiskSpace());
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, NoxBridge.GetTotalDiskSpace());
    }
}
