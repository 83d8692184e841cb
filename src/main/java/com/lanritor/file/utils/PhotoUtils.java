/*
 * Captures, picks, compresses, saves and copies images for the app, with all state held in static
 * fields. takePhoto and recordVideo start the camera and record where the result will land, either
 * as pendingPhotoPath (a local file) or, on API 29 and above, as pendingPhotoUri (a MediaStore
 * row); copyPendingPhoto later turns that into one local path and always clears the URI.
 * compressImage and compressImageFile both decode a down-sampled bitmap sized by isOversized and
 * calculateInSampleSize and rotate it by getExifRotation before writing a JPEG. saveImageToAlbum
 * copies an image from the Fresco disk cache or a file URI, or else downloads it on a background
 * thread. ensureLocalPath turns content URIs into local copies through copyContentUriToFile,
 * getSaveDir and uniqueFile.
 */
package com.lanritor.file.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.pelvara.lib.camera.CameraActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.app.oa.photo.activity.ImageFactoryActivity;
import com.pelvara.app.oa.photo.activity.PhotoAlbumActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

public class PhotoUtils {
    /**
     * Folder set by setStorageDir and cleared by clearStorageDir; in this class it is only read
     * back through getStorageDir, and no save path here uses it.
     */
    private static String storageDir;
    /**
     * MediaStore row the camera writes into on API 29 and above. It is set by takePhoto, and set
     * to null by recordVideo, the pre-29 branch of takePhoto, clearCachedCameraPath and every call
     * of copyPendingPhoto. Being static, it holds one pending capture for the whole process.
     */
    public static Uri pendingPhotoUri;
    /**
     * Local file of the pending capture, or empty when the capture went to a MediaStore row.
     * copyPendingPhoto returns it as soon as it is non-empty, so it must be reset before a new
     * capture is read.
     */
    public static String pendingPhotoPath = "";
    /**
     * The form field that the pending capture belongs to, so that only that field takes the photo.
     */
    public static String cameraFieldKey;

    /**
     * Only stores the key; nothing else in this class reads cameraFieldKey.
     */
    public static void setCameraFieldKey(String key) {
        cameraFieldKey = key;
    }

    /**
     * Forgets the pending capture once it has been used.
     */
    public static void clearCachedCameraPath() {
        // Both fields are reset, so a later copyPendingPhoto with no new capture returns the empty
        // path instead of an old photo.
        pendingPhotoUri = null;
        pendingPhotoPath = "";
    }

    /**
     * Runs on the background thread that saveImageToAlbum starts when the image is neither in the
     * Fresco disk cache nor a file URI. It downloads the URL with a blocking OkHttp call and saves
     * the bytes as a new random-name JPEG in the photo folder.
     */
    private static class ImageDownloader implements Runnable {
        String url;

        private ImageDownloader(Uri uri) {
            this.url = uri.toString();
        }

        @Override
        public void run() {
            Response response = null;
            try {
                Request request = new Request.Builder().url(this.url).build();
                // execute() blocks until the response arrives, which is why this runs off the main
                // thread.
                response = PelvaraRestClient.getOkHttpClient().newCall(request).execute();
                // Only status 200 counts as success; a redirect left unfollowed or any other code
                // falls through to the failure toast.
                if (response.code() == 200) {
                    InputStream inputStream = response.body().byteStream();
                    String path = SDCardUtils.getWbgPhotoPath();
                    FileUtils.createDir(path);
                    String fileName = UUID.randomUUID().toString() + ".jpg";
                    // The folder and name are joined with an explicit "/", unlike saveBitmap and
                    // saveImageToAlbum, which append the name straight onto the folder string.
                    String filePath = path + "/" + fileName;
                    File targetFile = FileUtils.createFile(filePath);
                    if (targetFile != null) {
                        // Try-with-resources closes the file even if a read fails; the response
                        // stream is closed again by the finally block through the body.
                        try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, len);
                            }
                        }
                        inputStream.close();
                        // Toasts must be shown from the main thread, so each message is posted
                        // through App.runOnUiThread rather than shown from this worker.
                        App.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.showToast("图片已保存到" + SDCardUtils.getWbgPhotoPath());
                            }
                        });
                        // The new file is announced three ways, through MediaScannerConnection, a
                        // directory-scan broadcast and a single-file broadcast, so that galleries
                        // can pick it up.
                        MediaScannerConnection.scanFile(App.context, new String[]{targetFile.getAbsolutePath()}, null, null);
                        Intent scanDirIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
                        scanDirIntent.setData(Uri.parse(path));
                        App.context.sendBroadcast(scanDirIntent);
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanFileIntent.setData(Uri.parse("file://" + filePath));
                        App.context.sendBroadcast(scanFileIntent);
                    } else {
                        App.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.showToast("保存失败~");
                            }
                        });
                    }
                } else {
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.showToast("保存失败~");
                        }
                    });
                }
            } catch (Exception e) {
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        App.showToast("保存失败~");
                    }
                });
            } finally {
                // The body is closed here on every path, including non-200 responses, which frees
                // the connection.
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        }
    }

    /**
     * Writes the bitmap as a quality-60 JPEG with a random name in the photo folder, then returns
     * its path, or "" on a null bitmap, no mounted card or a failed file creation. Once file
     * creation succeeds the bitmap is recycled on every path, so the caller must not draw it
     * afterwards.
     */
    public static String saveBitmap(Bitmap bitmap) {
        String iconPath = "";
        if (bitmap == null) return iconPath;
        if (!FileUtils.isSdCardMounted())
            return iconPath;
        FileOutputStream fileOutputStream = null;
        String path = SDCardUtils.getWbgPhotoPath();
        FileUtils.createDir(path);
        String fileName = UUID.randomUUID().toString() + ".jpg";
        String filePath = path + fileName;
        File targetFile = FileUtils.createFile(filePath);
        if (targetFile == null) {
            return iconPath; //获取缓存file失败
        }
        try {
            fileOutputStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
            // The media-scan broadcast is sent right after compress, while the stream is still
            // open.
            scanMediaFile(filePath);
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // The path is reported only when a stream was opened and both flush and close
                    // succeeded; a FileNotFoundException leaves the stream null, so "" is
                    // returned.
                    iconPath = filePath;
                }
            } catch (IOException ioException) {
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return iconPath;

    }

    /**
     * Saves the image behind the URI into the photo folder and tells the media scanner. A local
     * copy is made when getCachedFile finds a file; otherwise the empty target is deleted and
     * ImageDownloader fetches the URI on a new thread, which makes its own file and shows its own
     * toast. This method must run on the main thread because it shows toasts directly.
     */
    public static void saveImageToAlbum(Uri imageUri, Context context) {
        if (imageUri != null) {
            if (!FileUtils.isSdCardMounted()) {
                Toast.makeText(context, "SD卡不存在，保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            String path = SDCardUtils.getWbgPhotoPath();
            FileUtils.createDir(path);
            String fileName = UUID.randomUUID().toString() + ".jpg";
            String filePath = path + fileName;
            // An empty target file is created first so that a creation failure can be reported
            // before any copying starts.
            File targetFile = FileUtils.createFile(filePath);
            if (targetFile == null) {
                Toast.makeText(context, "保存失败~", Toast.LENGTH_SHORT).show();
                return; //获取缓存file失败
            }
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                File cachedFile = getCachedFile(imageUri);

                if (cachedFile != null) {
                    inputStream = new FileInputStream(cachedFile);
                    outputStream = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, len);
                    }
                    // The streams are closed here and again in the finally block; closing a file
                    // stream twice has no further effect.
                    inputStream.close();
                    outputStream.close();
                    Toast.makeText(context, "图片已保存到" + path, Toast.LENGTH_LONG).show();
                } else {
                    targetFile.delete();
                    new Thread(new ImageDownloader(imageUri)).start();
                }
            } catch (FileNotFoundException e) {
                // The placeholder is removed and the method returns early, so nothing is scanned
                // for a failed copy.
                targetFile.delete();
                Toast.makeText(context, "保存失败~", Toast.LENGTH_SHORT).show();
                return;
            } catch (IOException e) {
                PelvaraLog.logException(e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (IOException e) {
                    PelvaraLog.logException(e);
                }
            }
            // These scans run after both the copy branch and the download branch, using the target
            // path chosen above.
            MediaScannerConnection.scanFile(App.context, new String[]{targetFile.getAbsolutePath()}, null, null);
            Intent scanDirIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
            scanDirIntent.setData(Uri.parse(path));
            App.context.sendBroadcast(scanDirIntent);

            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(Uri.parse("file://" + filePath));
            App.context.sendBroadcast(scanFileIntent);
        } else {
            Toast.makeText(context, "保存图片错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Behaves like saveBitmap but also rejects an already recycled bitmap, writes into
     * getDefaultDir() and sends no media-scan broadcast. The bitmap is recycled on every path that
     * gets past file creation.
     */
    public static String saveCompressedBitmap(Bitmap bitmap) {
        String iconPath = "";
        if (bitmap == null || bitmap.isRecycled()) return iconPath;
        if (!FileUtils.isSdCardMounted())
            return iconPath;
        FileOutputStream fileOutputStream = null;
        FileUtils.createDir(getDefaultDir());
        String fileName = UUID.randomUUID().toString() + ".jpg";
        String filePath = getDefaultDir() + fileName;
        File targetFile = FileUtils.createFile(filePath);
        if (targetFile == null) {
            return iconPath; //获取缓存file失败
        }
        try {
            fileOutputStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    iconPath = filePath;
                }
            } catch (IOException ioException) {
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return iconPath;
    }

    /**
     * Returns the path of a compressed copy, the original path for a GIF, or "" on empty input or
     * any failure. The GIF test reads the file's content, not its extension. GIFs pass through
     * untouched because BitmapFactory decodes only one frame and the animation would be lost. A
     * missing file is not a GIF, so its decode yields null and saveCompressedBitmap returns "".
     */
    public static String compressImage(String originPath) {
        if (TextUtils.isEmpty(originPath)) {
            return "";
        }
        if (TextUtils.equals(getImageType(originPath), "gif")) {
            return originPath;
        }
        return saveCompressedBitmap(decodeScaledBitmap(originPath));
    }

    /**
     * Each album launcher starts PhotoAlbumActivity with request code 3, so the result handler
     * must tell album results apart from camera (1), crop (2) and in-app camera (4) results.
     */
    @RequiresPermission("android.permission.READ_EXTERNAL_STORAGE")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        activity.startActivityForResult(intent, 3);
    }

    @RequiresPermission("android.permission.READ_EXTERNAL_STORAGE")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void openAlbumWithSelectNum(Activity activity, int selectNum) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        // The selection count goes in as the "selectednum" extra.
        intent.putExtra("selectednum", selectNum);
        activity.startActivityForResult(intent, 3);
    }

    @RequiresPermission("android.permission.READ_EXTERNAL_STORAGE")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void openAlbumWithMaxNum(Activity activity, int selectNum, int maxImageNum) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        intent.putExtra("selectednum", selectNum);
        // Adds the "maxImageNum" extra on top of "selectednum".
        intent.putExtra("maxImageNum", maxImageNum);
        activity.startActivityForResult(intent, 3);
    }

    @RequiresPermission("android.permission.READ_EXTERNAL_STORAGE")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void openAlbumWithKey(Activity activity, int selectNum, String key) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        // The key goes in as the "_key" extra next to the selection count.
        intent.putExtra("_key", key);
        intent.putExtra("selectednum", selectNum);
        activity.startActivityForResult(intent, 3);
    }

    @RequiresPermission("android.permission.READ_EXTERNAL_STORAGE")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void openAlbumFromFragment(Fragment fragment, int selectNum) {
        Intent intent = new Intent(fragment.getActivity(), PhotoAlbumActivity.class);
        intent.putExtra("selectednum", selectNum);
        // Started from the fragment, so the result comes back to the fragment's onActivityResult
        // with request code 3.
        fragment.startActivityForResult(intent, 3);
    }

    @RequiresPermission("android.permission.READ_EXTERNAL_STORAGE")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void openNetworkDiskAlbum(Activity activity) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        // Only the boolean "isNetworkDisk" extra is added; no selection count is passed.
        intent.putExtra("isNetworkDisk", true);
        activity.startActivityForResult(intent, 3);
    }

    public static void setStorageDir(String storageDir) {
        PhotoUtils.storageDir = storageDir;
    }

    @RequiresPermission("android.permission.CAMERA")
    public static String takePhoto(Activity activity) {
        String fileName = UUID.randomUUID().toString() + ".jpg";
        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // From API 29 the camera writes into a new MediaStore row under Pictures/WBG, so no
        // storage permission is needed for the output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/WBG");
            Uri uri = activity.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // If the insert fails, no EXTRA_OUTPUT is set and the pending fields are left as they
            // were.
            if (uri != null) {
                in.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                pendingPhotoUri = uri;
                pendingPhotoPath = "";
            }
        } else {
            FileUtils.createDir(getDefaultDir());
            String filePath = getDefaultDir() + fileName;
            File targetFile = FileUtils.createFile(filePath);
            Uri mImageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mImageUri = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", targetFile);
                in.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                mImageUri = Uri.fromFile(targetFile);
            }
            in.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            pendingPhotoPath = filePath;
            pendingPhotoUri = null;
        }

        // When no camera app can handle the intent the exception is logged and a toast is shown,
        // but the pending path set above is still returned.
        try {
            activity.startActivityForResult(in, 1);
        } catch (Exception e) {
            PelvaraLog.logException(e);
            App.showToast("相机启动失败");
        }

        return pendingPhotoPath;
    }

    /**
     * Starts the system camera for a video into a new file of the default folder. The result
     * arrives with request code 1, like takePhoto, and copyPendingPhoto returns the file's path.
     */
    @RequiresPermission("android.permission.CAMERA")
    public static void recordVideo(Activity activity) {
        FileUtils.createDir(getDefaultDir());
        // A random UUID name with .mp4 in the default folder.
        String filePath = getDefaultDir() + UUID.randomUUID().toString() + ".mp4";
        File targetFile = FileUtils.createFile(filePath);
        Intent in = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        in.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", targetFile));
        in.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Setting the path and clearing the URI makes copyPendingPhoto return this file directly.
        pendingPhotoPath = filePath;
        pendingPhotoUri = null;
        try {
            activity.startActivityForResult(in, 1);
        } catch (Exception e) {
            PelvaraLog.logException(e);
            App.showToast("相机启动失败");
        }
    }

    /**
     * Starts the in-app CameraActivity with request code 4; no output path is recorded in the
     * pending fields.
     */
    @RequiresPermission("android.permission.CAMERA")
    public static void openCamera(Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        activity.startActivityForResult(intent, 4);
    }

    @RequiresPermission("android.permission.CAMERA")
    public static void openCameraFromFragment(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), CameraActivity.class);
        fragment.startActivityForResult(intent, 4);
    }

    /**
     * Appends File.separator unless it is already present, so "/a/b" becomes "/a/b/" and a name
     * can be concatenated directly. Empty or null input gives "", which getSaveDir then treats as
     * a folder that cannot be created.
     */
    private static String withTrailingSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String separator = File.separator;
        if (path.endsWith(separator)) {
            return path;
        }
        return path + separator;
    }

    /**
     * Returns a power-of-two sample size that brings the image within the requested box. The
     * nearer of the two rounded ratios is taken, then rounded up to a power of two. Example:
     * 4000x3000 into 1500x1125 gives ratios round(2.67)=3 and round(2.67)=3, so 3, rounded up to
     * 4, which decodes at 1000x750. An image already inside the box keeps 1, and 2^0 = 1 is
     * returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int screenWidth,
                                            int screenHeight) {
        //Raw height and width of image  
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > screenHeight || width > screenWidth) {

            //Calculate ratios of height and width to requested height and width  
            final int heightRatio = Math.round((float) height
                    / screenHeight);
            final int widthRatio = Math.round((float) width / screenWidth);

            //Choose the smallest ratio as inSampleSize value  
            inSampleSize = heightRatio < widthRatio ?
                    heightRatio
                    :
                    widthRatio;
        }

        // Round up to the next power of two
        int power = 0;
        // Tries 1, 2, 4, ... and returns the first power not below inSampleSize; a value of 0 or
        // less also returns 1.
        while (true) {
            int m = (int) Math.pow(2, power);
            if (inSampleSize <= m) {
                return m;
            }
            power++;
        }
    }

    public static void clearStorageDir() {
        storageDir = null;
    }

    /**
     * Decodes the file in two passes and writes it to outfile as a quality-100 JPEG. The sampled
     * bitmap is returned, or null when the second decode fails. A failed write is swallowed, so a
     * non-null result does not prove that outfile was written.
     */
    public static Bitmap decodeAndSaveSampled(String info,
                                              int width, int height, File outfile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // pixels.
        BitmapFactory.decodeFile(info, options);

        // The smaller of the two size ratios, truncated to int: 4000x3000 into 1000x1000 gives
        // min(4.0, 3.0) = 3. A source smaller than the target gives 0, which the decoder treats as
        // no subsampling.
        options.inSampleSize = (int) Math.min((float) options.outWidth / width,
                (float) options.outHeight / height);

        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(info, options);
        if (bmp == null) return null;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outfile));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.close();
        } catch (Exception e) {
        }
        return bmp;
    }

    /**
     * Wraps compressImage with a storage permission check below API 30 and toasts on failure. A
     * GIF comes back as a File for its original path, since compressImage passes it through.
     */
    public static File compressToFile(String originPath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            boolean permissionGranted = Utils.hasPermission(App.context,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (!permissionGranted) {
                App.showToast("没有权限");
                return null;
            }
        }
        String path = compressImage(originPath);
        if (!TextUtils.isEmpty(path)) {
            return new File(path);
        }
        App.showToast("压缩失败");
        return null;
    }

    /**
     * Unlike compressToFile, this returns null for a GIF or a missing file, and returns the
     * original file untouched when neither side exceeds 1500. Larger images are scaled, rotated
     * and written as a quality-60 JPEG under the compress folder with the source's file name. Any
     * exception is logged and gives null.
     */
    public static File compressImageFile(String originPath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            boolean permissionGranted = Utils.hasPermission(App.context,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (!permissionGranted) {
                App.showToast("没有权限");
                return null;
            }
        }
        try {
            if (TextUtils.isEmpty(originPath)) {
                return null;
            }
            if (TextUtils.equals(getImageType(originPath), "gif")) {
                return null;
            }
            File file = new File(originPath);
            if (!file.exists()) return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originPath, options);
            // The same scaling rule as decodeScaledBitmap: the longer side becomes 1500 and the
            // other keeps the aspect ratio. For example, 4000x3000 becomes 1500x1125, sample size
            // 4, and decodes at 1000x750.
            if (isOversized(options.outWidth, options.outHeight)) {
                int width = 1500;
                int height = 1500;
                if (options.outWidth > options.outHeight) {
                    width = 1500;
                    height = 1500 * options.outHeight / options.outWidth;
                } else {
                    height = 1500;
                    width = 1500 * options.outWidth / options.outHeight;
                }
                options.inSampleSize = calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                options.inInputShareable = true;
                // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which suits the
                // JPEG output.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                Bitmap bmp = BitmapFactory.decodeFile(originPath, options);
                int degree = getExifRotation(originPath);
                if (degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    // createBitmap with the rotation matrix returns a new bitmap; for 90 or 270
                    // degrees its width and height are swapped.
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                }
                if (bmp == null || bmp.isRecycled()) return null;
                if (!FileUtils.isSdCardMounted())
                    return null;
                FileUtils.createDir(SDCardUtils.getCompressDir());
                // The output keeps the source's file name, so compressing two sources with the
                // same name into this folder writes to the same path.
                String filePath = SDCardUtils.getCompressDir() + file.getName();
                File targetFile = FileUtils.createFile(filePath);
                if (targetFile == null) {
                    return null; //获取缓存file失败
                }
                FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                return targetFile;
            }
            return file;
        } catch (Exception e) {
            PelvaraLog.error(PhotoUtils.class, e.getMessage());
        }
        return null;
    }

    private static String copyContentUriToFile(Context context, Uri uri) {
        Context appContext = getAppContext(context);
        if (appContext == null || uri == null) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();
        if (resolver == null) {
            return null;
        }

        // fileNameOnly drops any directory part of the provider's name, so the copy cannot land
        // outside saveDir.
        String displayName = fileNameOnly(queryDisplayName(resolver, uri));
        String mimeType = resolver.getType(uri);
        String ext = resolveFileExtension(displayName, mimeType, uri);
        // Without a display name the base is "IMG_" plus the current milliseconds; the extension
        // chosen above is then appended.
        if (TextUtils.isEmpty(displayName)) {
            displayName = "IMG_" + System.currentTimeMillis();
        }
        if (!TextUtils.isEmpty(ext) && !displayName.endsWith(ext)) {
            displayName = displayName + ext;
        }
        // Stripped a second time because the appended extension could, in principle, add path
        // separators; a "." or ".." result becomes null and falls back to a .jpg name.
        displayName = fileNameOnly(displayName);
        if (TextUtils.isEmpty(displayName)) {
            displayName = "IMG_" + System.currentTimeMillis() + ".jpg";
        }

        String saveDir = getSaveDir(appContext);
        File dir = new File(saveDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        // The output stream is opened only when the input stream exists, so a provider that yields
        // no stream leaves no file behind.
        File targetFile = uniqueFile(new File(saveDir, displayName));
        try (InputStream inputStream = resolver.openInputStream(uri);
             OutputStream outputStream = inputStream != null ? new FileOutputStream(targetFile) : null) {
            if (inputStream != null && outputStream != null) {
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                return targetFile.getAbsolutePath();
            }
            // Reached only when the provider returned no stream; the delete is a guard in case a
            // file exists at this point.
            if (targetFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                targetFile.delete();
            }
        } catch (Exception e) {
            // A copy that fails midway deletes the partial file so that no truncated image is left
            // in the folder.
            PelvaraLog.log("PhotoUtils", "copyContentUriToFile failed: " + uri, e);
            if (targetFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                targetFile.delete();
            }
        }
        return null;
    }

    /**
     * Starts ImageFactoryActivity in "crop" mode for the file with request code 2; a null or empty
     * path starts nothing. The context only builds the intent, and the result goes to the
     * activity.
     */
    public static void startCrop(Context context, Activity activity, String filePath) {
        Intent intent = new Intent(context, ImageFactoryActivity.class);
        if (filePath == null || TextUtils.isEmpty(filePath)) return;
        intent.putExtra("path", filePath);
        intent.putExtra("type", "crop");
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Returns a path that plain file APIs can open. A content URI is copied locally, giving null
     * if the copy fails; a file URI becomes its path; anything else, such as a bare path, goes
     * through stripFileScheme unchanged. Empty or null input comes back as it is.
     */
    public static String ensureLocalPath(Context context, String rawPath) {
        if (TextUtils.isEmpty(rawPath)) {
            return rawPath;
        }
        try {
            Uri uri = Uri.parse(rawPath);
            if (uri != null) {
                String scheme = uri.getScheme();
                // A bare path like "/sdcard/a.jpg" parses with a null scheme, so neither branch
                // matches and it falls through to the return below.
                if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                    String copiedPath = copyContentUriToFile(context, uri);
                    if (TextUtils.isEmpty(copiedPath)) {
                        return null;
                    }
                    return copiedPath;
                }
                if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                    return uri.getPath();
                }
            }
        } catch (Exception e) {
            PelvaraLog.log("PhotoUtils", "ensureLocalAccessiblePath parse error: " + rawPath, e);
        }
        return stripFileScheme(rawPath);
    }

    /**
     * Chooses the extension, with its leading dot, in this order: the display name's last dot, the
     * MIME type through MimeTypeMap, the URI path's last dot, then ".jpg". Example: name "photo"
     * with type "image/png" gives ".png".
     */
    private static String resolveFileExtension(String displayName, String mimeType, Uri uri) {
        String ext = null;
        if (!TextUtils.isEmpty(displayName) && displayName.contains(".")) {
            ext = displayName.substring(displayName.lastIndexOf('.'));
        }
        if (TextUtils.isEmpty(ext) && !TextUtils.isEmpty(mimeType)) {
            String mapped = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (!TextUtils.isEmpty(mapped)) {
                ext = "." + mapped;
            }
        }
        if (TextUtils.isEmpty(ext) && uri != null) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path) && path.contains(".")) {
                ext = path.substring(path.lastIndexOf('.'));
            }
        }
        if (TextUtils.isEmpty(ext)) {
            ext = ".jpg";
        }
        return ext;
    }

    public static void scanMediaFile(String filePath) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(Uri.fromFile(new File(filePath)));
        App.context.sendBroadcast(scanFileIntent);
    }

    /**
     * Decodes the file upright: at full size when both sides are at most 1500, or sampled to fit
     * 1500 on its longer side otherwise. Any failure, including a null decode that then needs
     * rotating, is logged and gives null.
     */
    public static Bitmap decodeScaledBitmap(String originPath) {
        BitmapFactory.Options options = null;
        try {

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originPath, options);
            if (isOversized(options.outWidth, options.outHeight)) {
                int width = 1500;
                int height = 1500;
                if (options.outWidth > options.outHeight) {
                    width = 1500;
                    height = 1500 * options.outHeight / options.outWidth;
                } else {
                    height = 1500;
                    width = 1500 * options.outWidth / options.outHeight;
                }
                options.inSampleSize = calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
            } else {
                // Dropping the options makes the small-image case a plain decodeFile with default
                // settings (ARGB_8888, no sampling).
                options = null;
            }
            Bitmap bitmap = options == null ? BitmapFactory.decodeFile(originPath)
                    : BitmapFactory.decodeFile(originPath, options);
            int degree = getExifRotation(originPath);
            // Orientation 0 returns the decoded bitmap as it is, which may itself be null.
            if (degree == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        return null;
    }

    public static File getCachedFile(Uri imageUri) {
        File cachedFile = null;
        if (imageUri != null) {
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(imageUri), null);
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(
                        cacheKey);
                if (resource != null) {
                    // The cast assumes the disk cache stores its entries as FileBinaryResource.
                    cachedFile = ((FileBinaryResource) resource).getFile();
                }
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(
                        cacheKey);
                if (resource != null) {
                    cachedFile = ((FileBinaryResource) resource).getFile();
                }
            } else if (ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())) {
                cachedFile = new File(imageUri.getPath());
            }
        }

        return cachedFile;
    }

    /**
     * True when either side is strictly over 1500, so a 1500x1500 image is not oversized.
     */
    public static boolean isOversized(int width, int height) {
        return width > 1500 || height > 1500;
    }

    public static String getStorageDir() {
        return storageDir;
    }

    /**
     * Detects the format from the file's leading bytes through Fresco's ImageFormatChecker, so a
     * renamed GIF is still found. A missing file or a read error gives null.
     */
    private static String getImageType(String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return null;
        }
        File file = new File(imgPath);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream is = new FileInputStream(file)) {
            return ImageFormatChecker.getImageFormat(is).getFileExtension();
        } catch (IOException e) {
            PelvaraLog.logException(e);
        }
        return null;
    }

    /**
     * Folder used by takePhoto, recordVideo and saveCompressedBitmap; file names are appended
     * straight onto this string.
     */
    private static String getDefaultDir() {
        return SDCardUtils.getPhotoPath();
    }

    private static String stripFileScheme(String rawPath) {
        if (TextUtils.isEmpty(rawPath)) {
            return rawPath;
        }
        if (rawPath.startsWith("file://")) {
            Uri uri = Uri.parse(rawPath);
            if (uri != null) {
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }
        }
        return rawPath;
    }

    /**
     * Reads DISPLAY_NAME from the first row of the provider's query, or null when there is no row,
     * no such column or an error; the cursor is always closed.
     */
    private static String queryDisplayName(ContentResolver resolver, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            PelvaraLog.log("PhotoUtils", "queryDisplayName error: " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the EXIF DateTime tag as epoch milliseconds, or 0 when the tag is absent, the file
     * cannot be read or the text does not match the pattern.
     */
    public static long getExifDateTime(String filePath) {
        long dateTime = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            String date =
                    exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            dateTime = parseDateTime(date);
        } catch (IOException | ParseException exception) {
            PelvaraLog.logException(exception);
        }
        return dateTime;
    }

    /**
     * Picks the first usable folder: the photo path, then the app's external Pictures folder, then
     * its internal files folder, each with a trailing separator because callers append a file name
     * directly. If none can be created, the unusable photo path is still returned and the later
     * file write fails.
     */
    private static String getSaveDir(Context context) {
        String primaryDir = withTrailingSeparator(SDCardUtils.getPhotoPath());
        File primaryFile = new File(primaryDir);
        if (primaryFile.exists() || primaryFile.mkdirs()) {
            return primaryDir;
        }
        if (context != null) {
            File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (externalDir != null && (externalDir.exists() || externalDir.mkdirs())) {
                return withTrailingSeparator(externalDir.getAbsolutePath());
            }
            File filesDir = context.getFilesDir();
            if (filesDir != null && (filesDir.exists() || filesDir.mkdirs())) {
                return withTrailingSeparator(filesDir.getAbsolutePath());
            }
        }
        return primaryDir;
    }

    /**
     * Parses the EXIF text form with colons in the date part, using the device's default time
     * zone; empty input gives 0 rather than an exception.
     */
    public static long parseDateTime(String dateTimeString) throws ParseException {
        if (TextUtils.isEmpty(dateTimeString)) {
            return 0;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        return dateFormat.parse(dateTimeString).getTime();
    }

    /**
     * Gives the local path of the pending capture. A non-empty pendingPhotoPath is returned as is.
     * Otherwise the MediaStore row is copied into a random-name JPEG in the save folder, which
     * becomes the new pendingPhotoPath. The finally block clears the URI on every path, so a
     * second call returns the copied path without copying again, or "" when the copy failed.
     */
    public static String copyPendingPhoto(Context context) {
        try {
            if (!TextUtils.isEmpty(pendingPhotoPath)) {
                return pendingPhotoPath;
            }
            if (pendingPhotoUri == null) {
                return pendingPhotoPath;
            }
            try {
                Context appContext = getAppContext(context);
                String fileName = UUID.randomUUID().toString() + ".jpg";
                String saveDir = getSaveDir(appContext);
                String targetPath = saveDir + fileName;
                // With no context the input is null and no output file is opened, so the path
                // stays empty.
                try (InputStream inputStream = appContext != null ? appContext.getContentResolver().openInputStream(pendingPhotoUri) : null;
                     OutputStream outputStream = inputStream != null ? new FileOutputStream(targetPath) : null) {
                    if (inputStream != null && outputStream != null) {
                        byte[] buffer = new byte[8 * 1024];
                        int len;
                        // Copying stops on a read of 0 or -1; FileInputStream-style reads with a
                        // non-empty buffer return 0 only at the end.
                        while ((len = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }
                        outputStream.flush();
                        pendingPhotoPath = targetPath;
                    }
                }
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
            return pendingPhotoPath;
        } finally {
            pendingPhotoUri = null;
        }
    }

    /**
     * Keeps only the last path segment: "a/b/c.jpg" becomes "c.jpg", and "." or ".." becomes null.
     * Empty or null input is returned unchanged.
     */
    private static String fileNameOnly(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        String fileName = new File(name).getName();
        if (".".equals(fileName) || "..".equals(fileName)) {
            return null;
        }
        return fileName;
    }

    /**
     * Prefers the application context, so a long copy does not hold on to an activity; with a null
     * argument it falls back to App.context.
     */
    private static Context getAppContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            return app != null ? app : context;
        }
        return App.context;
    }

    /**
     * Returns the file itself when it is free; otherwise it appends "_<millis>_<n>" before the
     * extension, raising n until a name is free. Example: taken "a.jpg" becomes
     * "a_<millis>_1.jpg". A dot-first name like ".x" gets an empty base and the suffix ".x".
     */
    private static File uniqueFile(File file) {
        if (!file.exists()) {
            return file;
        }
        String parent = file.getParent();
        String name = file.getName();
        String base = name;
        String ext = "";
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        int index = 1;
        File candidate;
        do {
            candidate = new File(parent, base + "_" + System.currentTimeMillis() + "_" + index + ext);
            index++;
        } while (candidate.exists());
        return candidate;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Mirrored orientations, a missing
     * tag and read errors all give 0, so those images are not rotated.
     */
    public static int getExifRotation(String filePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            PelvaraLog.logException(e);
        }
        return degree;
    }
}
