package com.pelvara.oa.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvara.oa.SelectLocationActivity;
import com.pelvara.oa.sdk.log.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Picture helpers of the screens that take or pick photos: camera launch, decoding at a bounded
 * size (turned upright), saving as JPEG and handing a picture to the photo editor.
 */
public class CameraPhotoUtils {

    /** Request code the camera and the photo editor answer with. */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_PHOTO_EDITOR = 2;

    /** Action of the photo editor; it answers with the edited file under "path". */
    public static final String ACTION_PHOTO_EDITOR = "com.pelvara.oa.action.PHOTO_EDITOR";

    /** Longest side, in pixels, of a decoded picture. */
    private static final int MAX_SIZE = 1280;

    /** Where the last camera picture is written. */
    public static String cameraPath;
    public static String cameraPhotoPath;

    /** Authority of the app's FileProvider (manifest), used to hand files to the camera. */
    public static final String FILE_PROVIDER_AUTHORITY = "com.pelvara.oa.fileprovider";

    /**
     * Opens the camera; the picture is written to cameraPath (and cameraPhotoPath) and the result
     * comes back as REQUEST_CAMERA.
     */
    public static void openCamera(Activity activity) {
        File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "camera");
        openCamera(activity, new File(dir, UUID.randomUUID().toString() + ".jpg").getAbsolutePath());
    }

    /**
     * Opens the camera writing to the given path (cameraPath and cameraPhotoPath are set to it);
     * the result comes back as REQUEST_CAMERA.
     */
    public static void openCamera(Activity activity, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        cameraPath = file.getAbsolutePath();
        cameraPhotoPath = cameraPath;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getShareableUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            AppLogger.e("CallUtils", "no camera app: " + e);
        }
    }

    /** A content:// uri of the file through the app's FileProvider, or file:// when it is not served. */
    public static Uri getShareableUri(android.content.Context context, File file) {
        try {
            return android.support.v4.content.FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }

    /**
     * Opens the location picker.
     */
    public static void openLocation(Activity activity) {
        activity.startActivity(new Intent(activity, SelectLocationActivity.class));
    }

    public static Bitmap decodeBitmap(String path) {
        return decode(path);
    }

    public static Bitmap decodeCameraBitmap(String path) {
        return decode(path);
    }

    public static Bitmap decodeImage(String path) {
        return decode(path);
    }

    public static Bitmap decodeCameraImage(String path) {
        return decode(path);
    }

    /**
     * The picture at path, at most MAX_SIZE on its longest side and turned as its EXIF
     * orientation says; null when it cannot be read.
     */
    private static Bitmap decode(String path) {
        path = preparePath(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * Saves the picture as a JPEG; returns its path, or null.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File file = BitmapFileUtils.saveToFile(bitmap, 90);
        return file != null ? file.getAbsolutePath() : null;
    }

    public static String saveImage(Bitmap bitmap) {
        return saveBitmap(bitmap);
    }

    /**
     * Saves the picture as a smaller JPEG for upload; returns its path, or null.
     */
    public static String saveCompressedBitmap(Bitmap bitmap) {
        File file = BitmapFileUtils.saveToFile(bitmap, 70);
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * A file path from a path or a file: uri.
     */
    public static String preparePath(String path) {
        if (path != null && path.startsWith("file://")) {
            return Uri.parse(path).getPath();
        }
        return path;
    }

    /**
     * The camera picture turned upright and saved again; its path.
     */
    public static String prepareCapturedPath(String path) {
        String saved = saveBitmap(decode(path));
        return saved != null ? saved : path;
    }

    /**
     * Opens the photo editor on the picture; the edited file comes back as REQUEST_PHOTO_EDITOR
     * with "path".
     */
    public static void startPhotoEditor(Activity activity, Activity caller, String path) {
        Intent intent = new Intent(ACTION_PHOTO_EDITOR);
        intent.putExtra("path", path);
        try {
            caller.startActivityForResult(intent, REQUEST_PHOTO_EDITOR);
        } catch (ActivityNotFoundException e) {
            AppLogger.warn("CallUtils", "no photo editor for " + path, e);
        }
    }

    public static void handlePickedImage(Activity activity, Activity caller, String path) {
        startPhotoEditor(activity, caller, path);
    }
}
