/*
 * A Glide transformation that center-crops the image to the requested size, then draws it as a
 * rounded rectangle with the given radius. Glide's pool.get returns a cleared bitmap, so the area
 * outside the rounded corners stays transparent.
 */
package san.ab;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundCornerTransformation extends BitmapTransformation {
    private final float radius;

    public RoundCornerTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The crop runs first, so the bitmap being rounded already measures outWidth by outHeight.
        return roundBitmap(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader samples the source at the same coordinates as the canvas, so the rounded
        // rectangle is filled with the image itself.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());

        canvas.drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    /**
     * Nothing is written to the digest, so the radius does not form part of Glide's cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // no-op
    }
}
