package san.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import san.log.Logger;
import san.util.ContextHolder;

/**
 * Downloads a file into the device's Downloads folder through the system's DownloadManager, which
 * shows the progress and the finished file in a notification.
 */
public class Downloader {

    /**
     * The task id and the expected length are only logged: DownloadManager keeps its own.
     */
    public static void startDownload(String id, String fileName, long contentLength, String url,
                                     String mimeType, String sourceTag) {
        Logger.d("Downloader", "start " + id + " (" + contentLength + " bytes) from " + sourceTag + ": " + url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimeType)
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        Context context = ContextHolder.getContext();
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
