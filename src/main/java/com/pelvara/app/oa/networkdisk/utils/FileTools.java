/*
 * Static helpers that turn byte counts into short speed and size text, map a file name's last
 * extension to a drawable icon, and compute a SHA-1 digest of a string's UTF-8 bytes. The helpers
 * share no state and can be called in any order.
 */
package com.pelvara.app.oa.networkdisk.utils;

import android.annotation.SuppressLint;

import com.pelvara.app.oa.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class FileTools {

  /**
   * 计算文件传输的速度
   * @param size 文件的大小
   * @param millis 耗费的毫秒数
   */
  public static String formatSpeed(double size, double millis) {
    // Bytes per millisecond times 1000 gives bytes per second, and dividing by 1024 gives KB/s.
    // For example, 2,097,152 bytes in 1000 ms gives 2048 KB/s, which passes the check below and
    // prints as "2 MB/s".
    double speed = (size * 1000) / millis / 1024;
    String result = String.format(Locale.getDefault(), "%.0f KB/s", speed);
    // The truncated value is compared, so up to 1024.99 KB/s stays in KB.
    if (((int) speed) > 1024) {
      result = String.format(Locale.getDefault(), "%.0f MB/s", (speed / 1024));
    }
    return result;
  }

  public static int getFileIcon(String filename) {
    if (filename == null) {

      return R.drawable.unknown;
    }
    String suffix = null;
    if (filename.contains(".")) {
      // The suffix starts at the last dot and keeps it, so "a.tar.zip" yields ".zip". A name
      // ending in a dot yields "." and falls through to the unknown icon.
      suffix = filename.substring(filename.lastIndexOf("."));
    }

    if (suffix == null) {
      return R.drawable.unknown;
    }

    // Lowercasing with the root locale keeps matching independent of the device language, so
    // "Report.DOCX" still maps to the Word icon.
    suffix = suffix.toLowerCase(Locale.ROOT);

    if (".doc".equals(suffix) || ".docx".equals(suffix)) {
      return R.drawable.word;
    } else if (".ppt".equals(suffix) || ".pptx".equals(suffix)) {
      return R.drawable.ppt;
    } else if (".xls".equals(suffix) || ".xlsx".equals(suffix)) {
      return R.drawable.excel;
    } else if (".zip".equals(suffix)) {
      return R.drawable.zip;
    } else if (".rar".equals(suffix)) {
      return R.drawable.rar;
    } else if (".pdf".equals(suffix)) {
      return R.drawable.pdf;
    } else if (".rtf".equals(suffix)) {
      return R.drawable.rtf;
    } else if (".keynote".equals(suffix)) {
      return R.drawable.keynote;
    } else if (".numbers".equals(suffix)) {
      return R.drawable.numbers;
    } else if (".pages".equals(suffix)) {
      return R.drawable.pages;
    } else if (".txt".equals(suffix)) {
      return R.drawable.txt;
    } else if (".jpg".equals(suffix) || ".png".equals(suffix) || ".gif".equals(suffix) ||
        ".jpeg".equals(suffix) || ".tiff".equals(suffix) || ".swf".equals(suffix) ||
        ".svg".equals(suffix)) {
      return R.drawable.photo;
    } else if (".apk".equals(suffix)) {
      return R.drawable.file_install_icon;
    } else if (".3gp".equals(suffix) || ".asf".equals(suffix) || ".avi".equals(suffix) ||
        ".m4u".equals(suffix) || ".m4v".equals(suffix) || ".mov".equals(suffix) ||
        ".mp4".equals(suffix) || ".mpe".equals(suffix) || ".mpeg".equals(suffix) ||
        ".mpg".equals(suffix) || ".mpg4".equals(suffix) || ".rmvb".equals(suffix)) {
      return R.drawable.file_video_icon;
    } else if (".m3u".equals(suffix) || ".m4a".equals(suffix) || ".m4b".equals(suffix) ||
        ".m4p".equals(suffix) || ".m4p".equals(suffix) || ".mp2".equals(suffix) ||
        ".mp3".equals(suffix) || ".mpga".equals(suffix) || ".ogg".equals(suffix) ||
        ".wav".equals(suffix) || ".wma".equals(suffix) || ".wmv".equals(suffix)) {
      return R.drawable.file_music_icon;
    }
    return R.drawable.unknown;
  }

  @SuppressLint("DefaultLocale")
  public static String formatFileSize(long size) {
    // Negative sizes are clamped to "0B"; the branches below cover every non-negative value.
    if (size < 0) {
      return "0B";
    }
    if (size < 1024) {
      return String.format("%dB", size);
    } else if (size >= 1024 && size < 1024 * 1024) {
      // Units are 1024-based with one decimal: 1536 gives "1.5K" and 1,572,864 gives "1.5M".
      return String.format("%.1fK", size / 1024.0);
    } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
      return String.format("%.1fM", size / 1024.0 / 1024);
    } else if (size >= 1024 * 1024 * 1024) {
      return String.format("%.1fG", size / 1024.0 / 1024 / 1024);
    }
    return "";
  }

  public static int getOfficeIcon(String fileName) {
    // 根据文件的扩展名判断文件类型，返回相应的图标
    if (fileName == null) {

      return R.drawable.unknown;
    }
    String suffix = null;
    if (fileName.contains(".")) {
      suffix = fileName.substring(fileName.lastIndexOf("."));
    }

    if (suffix == null) {
      return R.drawable.unknown;
    }

    suffix = suffix.toLowerCase(Locale.ROOT);

    // Only these two extension pairs are recognised; every other name, including .doc and .xls,
    // gets the unknown icon.
    if (".ydoc".equals(suffix) || ".docx".equals(suffix)) {
      return R.drawable.word;
    } else if (".yxls".equals(suffix) || ".xlsx".equals(suffix)) {
      return R.drawable.excel;
    }
    return R.drawable.unknown;
  }

  /**
   * Returns the raw digest bytes, not hex text; a null password throws NullPointerException.
   */
  public static byte[] sha1(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    byte[] bt = password.getBytes("utf-8");
    MessageDigest md = MessageDigest.getInstance("sha1");
    return md.digest(bt);
  }

}
