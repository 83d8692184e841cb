package com.jallerex.imagedownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads local pictures (file: and content: uris) into image views on one background thread,
 * scaled down to the size shown. The newest request is served first, and a view only gets the
 * picture it asked for last.
 */
public final class LocalImageLoadTask implements Runnable {

    /** Longest side, in pixels, when the caller gives no size. */
    private static final int DEFAULT_SIZE = 256;

    private static LocalImageLoadTask sInstance;

    private final Context mContext;
    private final MemoryCache mCache = new MemoryCache();
    private final PhotosQueue mQueue = new PhotosQueue(PhotosQueue$QueueMethod.STACK);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Thread mWorker;

    private LocalImageLoadTask(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LocalImageLoadTask getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalImageLoadTask(context);
        }
        return sInstance;
    }

    /**
     * Starts the loading thread, if it is not running.
     */
    public synchronized void prepare() {
        if (mWorker == null || !mWorker.isAlive()) {
            mWorker = new Thread(this, "LocalImageLoadTask");
            mWorker.setDaemon(true);
            mWorker.start();
        }
    }

    /**
     * Shows the picture at uri in view, scaled to the view's size; cache keeps the picture in
     * memory for the next request.
     */
    public void displayImage(String uri, ImageView view, boolean cache) {
        displayImage(uri, view, 0, cache, false);
    }

    /**
     * Shows the picture at uri in view with its longest side at most size pixels (0: the view's
     * size); square crops it to the middle square.
     */
    public void displayImage(String uri, ImageView view, int size, boolean cache, boolean square) {
        view.setTag(uri);
        Bitmap cached = mCache.getBitmap(key(uri, size, square));
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        synchronized (mQueue.tasks) {
            mQueue.tasks.add(new PhotoTask(uri, view, size, cache, square));
            mQueue.tasks.notifyAll();
        }
        prepare();
    }

    private static String key(String uri, int size, boolean square) {
        return uri + "#" + size + (square ? "s" : "");
    }

    @Override
    public void run() {
        while (true) {
            PhotoTask task;
            synchronized (mQueue.tasks) {
                while (mQueue.tasks.isEmpty()) {
                    try {
                        mQueue.tasks.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = mQueue.tasks.next();
            }
            if (!task.uri.equals(task.view.getTag())) {
                continue;
            }
            final Bitmap bitmap = decode(task);
            if (bitmap == null) {
                continue;
            }
            if (task.cache) {
                mCache.putBitmap(key(task.uri, task.size, task.square), bitmap);
            }
            final PhotoTask done = task;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (done.uri.equals(done.view.getTag())) {
                        done.view.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    private Bitmap decode(PhotoTask task) {
        int size = task.size;
        if (size <= 0) {
            size = Math.max(task.view.getWidth(), task.view.getHeight());
        }
        if (size <= 0) {
            size = DEFAULT_SIZE;
        }
        Uri uri = Uri.parse(task.uri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            int longest = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longest / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = mContext.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap != null && task.square) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
