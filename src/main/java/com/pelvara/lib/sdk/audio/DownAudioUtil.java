package com.pelvara.lib.sdk.audio;

import android.os.Handler;
import android.os.Looper;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads voice messages into the app's audio cache, one file per url, and keeps recordings
 * under their message id until they are uploaded.
 */
public class DownAudioUtil {

    /**
     * Download events, on the main thread; override the ones needed.
     */
    public abstract static class DownResultListener {
        public void onStart() {
        }

        public void onSuccess() {
        }

        public void onFailure() {
        }

        public void onCancel() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DownResultListener listener;

    public DownAudioUtil(DownResultListener listener) {
        this.listener = listener;
    }

    private static File getAudioDir() {
        File base = App.context.getExternalCacheDir();
        File dir = new File(base != null ? base : App.context.getCacheDir(), "audio");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Where the audio of this url is kept: the cache directory and the url's MD5.
     */
    public static String getLocalPath(String url) {
        return new File(getAudioDir(), MD5.encode(url) + ".amr").getAbsolutePath();
    }

    public static boolean isDownloaded(String url) {
        File file = new File(getLocalPath(url));
        return file.isFile() && file.length() > 0;
    }

    /**
     * Where a recording with this id is written before it is sent.
     */
    public static String getAudioPath(String id) {
        return new File(getAudioDir(), id + ".amr").getAbsolutePath();
    }

    /**
     * Files the recording of this id under the url it was uploaded to, so it plays without a
     * download.
     */
    public static void cacheAudioUrl(String id, String url) {
        File recording = new File(getAudioPath(id));
        if (recording.isFile()) {
            recording.renameTo(new File(getLocalPath(url)));
        }
    }

    /**
     * Fetches the url into getLocalPath(url); a partial file is never left there.
     */
    public void download(final String url) {
        post(0);
        Request request = new Request.Builder().url(url).build();
        PelvaraRestClient.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(call.isCanceled() ? 3 : 2);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File target = new File(getLocalPath(url));
                File temp = new File(target.getPath() + ".tmp");
                try {
                    if (!response.isSuccessful()) {
                        post(2);
                        return;
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                    post(temp.renameTo(target) ? 1 : 2);
                } catch (IOException e) {
                    temp.delete();
                    post(call.isCanceled() ? 3 : 2);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * 0 start, 1 success, 2 failure, 3 cancel.
     */
    private void post(final int event) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 0:
                        listener.onStart();
                        break;
                    case 1:
                        listener.onSuccess();
                        break;
                    case 2:
                        listener.onFailure();
                        break;
                    default:
                        listener.onCancel();
                        break;
                }
            }
        });
    }
}
