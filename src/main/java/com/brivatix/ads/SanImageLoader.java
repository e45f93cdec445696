/*
 * Fetches an image off the main thread and sets it on an ImageView on the main thread. loadUri
 * wraps the work in a TaskHelper UICallBackTask. Its execute opens and decodes the stream into the
 * task's bitmap field. callBackOnUIThread then reads that field to set the view and answer the
 * callback, so that field is the only state the two halves share. loadLandingRoundCornerUrl first
 * sets the placeholder and a rounded clip outline, then calls the same loadUri.
 */
package com.brivatix.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import san.log.Logger;

/**
 * Loads the ads' images off the main thread and sets them on their views.
 */
public class SanImageLoader {

    private static final SanImageLoader INSTANCE = new SanImageLoader();

    public static SanImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadUri(Context context, String uri, ImageView imageView) {
        loadUri(context, uri, imageView, null);
    }

    /**
     * Takes http(s), file and content URIs. The callback, when given, learns on the main thread
     * whether the image arrived.
     */
    public void loadUri(final Context context, final String uri, final ImageView imageView, final LoadCallback callback) {
        TaskHelper.getInstance().run(new Task.UICallBackTask() {
            Bitmap bitmap;

            @Override
            public void execute() {
                // An empty or null URI leaves bitmap null, so the callback later gets false and
                // the view keeps what it shows.
                if (TextUtils.isEmpty(uri)) {
                    return;
                }
                // Any URI that starts with http, https included, is read over the network;
                // everything else goes through the content resolver, which opens file and content
                // URIs. The try-with-resources closes the stream even when decoding throws.
                try (InputStream in = uri.startsWith("http")
                        ? new URL(uri).openStream()
                        : context.getContentResolver().openInputStream(Uri.parse(uri))) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Logger.d("SanImageLoader", "load failed " + uri + ": " + e);
                }
            }

            @Override
            public void callBackOnUIThread() {
                // With no bitmap the view is left as it is, so a placeholder set beforehand stays
                // visible.
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (callback != null) {
                    callback.onResult(bitmap != null);
                }
            }
        });
    }

    /**
     * Shows the placeholder until the image arrives, both with corners rounded to the radius.
     */
    public void loadLandingRoundCornerUrl(Context context, String uri, ImageView imageView, int placeholderRes, final int radiusPx) {
        imageView.setImageResource(placeholderRes);
        // The outline is computed from the view's current size each time it is asked for, so the
        // rounding follows later size changes; clipping to it rounds the placeholder and the
        // loaded image alike.
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
        imageView.setClipToOutline(true);
        loadUri(context, uri, imageView);
    }

    public interface LoadCallback {
        void onResult(boolean success);
    }
}
