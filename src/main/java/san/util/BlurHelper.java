package san.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Blurs the image an ImageView shows: scaled down to an eighth and back up with filtering.
 */
public class BlurHelper {

    public interface BlurCallback {
        void onBlurred(Bitmap bitmap);
    }

    /**
     * The callback is not called when the view shows no bitmap.
     */
    public static void blur(ImageView imageView, BlurCallback callback) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 8),
                Math.max(1, source.getHeight() / 8), true);
        callback.onBlurred(Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true));
    }
}
