/*
 * Handles download requests from a web view: registers the MIME type, shows a downloading notice
 * and passes the file to the downloader with the source tag given to the constructor.
 */
package com.brivatix.mads.webview;

import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.brivatix.R;

import san.download.DownloadUtils;
import san.downloader.Downloader;
import san.ui.ToastHelper;

/**
 * Starts a download for files requested by a web view and shows a short notice.
 */

public class DownloadHandler implements DownloadListener {

    private final String mSourceTag;

    public DownloadHandler(String sourceTag) {
        mSourceTag = sourceTag;
    }

    @Override
    public void onDownloadStart(String url, String contentDisposition, String userAgent,
                                String contentType, long contentLength) {
        // A null or empty url is ignored and no notice is shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadUtils.registerMimeType(url, contentType);
        ToastHelper.show(R.string.san_common_operate_downloading, 0);
        // The id is the url's hash code in decimal, so the url "a" gives "97", and the same url
        // always maps to the same id.
        Downloader.startDownload(url.hashCode() + "", DownloadUtils.getFileName(url), contentLength, url, contentType, mSourceTag);
    }
}
