/*
 * Reads the battery level and charger type from the sticky battery-changed broadcast and keeps the
 * result in a shared TimedCache. Later calls reuse that result until the cache reports it has
 * expired.
 */
package san.ab;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.TimeUnit;

import san.ad.TimedCache;

public class BatteryUtils {
    /**
     * Shared by every caller. It stays null until the first successful read.
     */
    private static TimedCache batteryCache;

    public BatteryUtils() {
    }

    public static BatteryInfo getBatteryInfo(Context context) {
        // The cache is checked before the context, so an unexpired value is returned even when
        // context is null.
        if (batteryCache != null && !batteryCache.isExpired()) {
            return (BatteryInfo)batteryCache.get();
        } else if (context == null) {
            return null;
        } else {
            BatteryInfo info = new BatteryInfo();
            IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            Intent intent;
            // Registering a null receiver does not listen for broadcasts; it only returns the last
            // sticky battery intent, or null if there is none.
            if ((intent = context.getApplicationContext().registerReceiver(null, filter)) == null) {
                return null;
            } else {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int plugged = intent.getIntExtra("plugged", -1);
                // Integer percent, rounded down. For example, level 45 with scale 50 gives 45 *
                // 100 / 50 = 90.
                int percent = level * 100 / scale;
                // These match the BatteryManager plug constants: 1 is AC and 2 is USB. Any other
                // value, including the default -1, sets both flags false.
                boolean usbCharge = plugged == 2;
                boolean acCharge = plugged == 1;
                info.setBatteryPercent(percent);
                info.setAcCharge(acCharge);
                info.setUsbCharge(usbCharge);
                // The first fill creates the cache with a one-minute span. Every later refresh
                // reuses the same object through update, passing two minutes.
                if (batteryCache == null) {
                    batteryCache = new TimedCache(info, false, TimeUnit.MINUTES.toMillis(1L));
                } else {
                    batteryCache.update(info, TimeUnit.MINUTES.toMillis(2L));
                }

                return info;
            }
        }
    }

    public static class BatteryInfo {
        private int batteryPercent;
        private boolean isUsbCharge;
        private boolean isAcCharge;

        public BatteryInfo() {
        }

        public void setUsbCharge(boolean usbCharge) {
            this.isUsbCharge = usbCharge;
        }

        public void setBatteryPercent(int batteryPercent) {
            this.batteryPercent = batteryPercent;
        }

        public void setAcCharge(boolean acCharge) {
            this.isAcCharge = acCharge;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("BatteryInfo{");
            builder.append("batteryPercent=").append(this.batteryPercent);
            builder.append(", isUsbCharge=").append(this.isUsbCharge);
            builder.append(", isAcCharge=").append(this.isAcCharge);
            builder.append('}');
            return builder.toString();
        }
    }
}
