/*
 * Image downloader for the universal image loader that opens HTTP or HTTPS connections itself. It
 * applies the base class's connect and read timeouts and wraps the response stream in buffered and
 * flushed streams.
 */
package com.alibaba.alimeeting.uisdk.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class AuthImageDownloader extends BaseImageDownloader {

    public static final String TAG = "com.alibaba.alimeeting.uisdk.util.AuthImageDownloader";

    @Override
    protected InputStream getStreamFromNetwork(String uri, Object extra)
            throws IOException {
        URL url = null;
        try {
            url = new URL(uri);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // A URI that cannot be parsed yields an empty stream that reports end of data at once,
        // instead of throwing.
        if (url == null) {
            return new InputStream() {
                @Override
                public int read() {
                    return -1;
                }
            };
        }
        HttpURLConnection conn = null;
        // HTTPS URIs are cast to HttpsURLConnection; both branches then share the same timeout and
        // connect steps.
        if (ImageDownloader.Scheme.ofUri(uri) == ImageDownloader.Scheme.HTTPS) {
            conn = (HttpsURLConnection) url.openConnection();
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }

        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.connect();

        return new FlushedInputStream(new BufferedInputStream(conn.getInputStream()));
    }

    protected AuthImageDownloader() {
        super(null);
    }

}
