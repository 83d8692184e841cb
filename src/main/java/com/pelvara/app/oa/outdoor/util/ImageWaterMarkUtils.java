/*
 * Stamps a photo with a semi-transparent rounded box in its lower right corner that holds white
 * text lines: the date and time, the user name with a shot-or-album label, and an address.
 * addWaterMark picks the time source and builds the address. wrapLines then splits over-wide
 * lines, and measureMaxLineWidth sizes the box and may shrink the shared text paint. drawTextLines
 * right-aligns each line inside the box. The stamped copy is saved through SDCardUtils, and the
 * resulting file is returned.
 */
package com.pelvara.app.oa.outdoor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.text.SimpleDateFormatThreadSafe;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ImageWaterMarkUtils {

    private static final int backgroundColor = Color.parseColor("#55000000");

    private static void drawTextLines(List<String> lines, int width, Paint textPaint, Canvas canvas, RectF rt, Rect timeTextRect, int textHeight) {
        if (lines == null || lines.isEmpty())
            return;

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            float lineWidth = textPaint.measureText(line);
            if (i == 0) {
                canvas.drawText(line, width - 50 - (timeTextRect.right - timeTextRect.left), rt.top + 20 + textHeight, textPaint);
                continue;
            }
            canvas.drawText(line, width - 50 - lineWidth, rt.top + 20 + (textHeight + 20) * i + textHeight, textPaint);
        }
    }

    /**
     * s is a time in epoch milliseconds, given as a decimal string. Empty or null input returns
     * "", and non-numeric input throws. The output is "yyyy-MM-dd <weekday> HH:mm". The short
     * name of the default zone at that time is appended unless it reads GMT+8 or GMT+08:00.
     */
    public static String formatDateTime(String s) {
        if (TextUtils.isEmpty(s))
            return "";

        StringBuilder time = new StringBuilder();
        Long date = Long.valueOf(s);
        SimpleDateFormat sdf = new SimpleDateFormatThreadSafe();
        sdf.setTimeZone(TimeZone.getDefault());
        sdf.applyPattern("yyyy-MM-dd");
        time.append(sdf.format(date));
        time.append(" ");
        time.append(DateUtils.getWeekDay(date));
        sdf.applyPattern("HH:mm");
        time.append(" ");
        time.append(sdf.format(date));

        // Daylight time is checked at the given instant, so the zone name matches that moment
        // rather than the current one.
        String tz = TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date(date)), TimeZone.SHORT, Locale.getDefault()).trim();
        PelvaraLog.info("时区", "" + tz);
        if (!"GMT+8".equals(tz) && !"GMT+08:00".equals(tz)) {
            time.append(" ");
            time.append(tz);
        }

        return time.toString();
    }

    /**
     * Lines no wider than width - 100 pass through unchanged. A wider line is cut into chunks
     * whose character count equals the first positive per-character width found from index 1,
     * truncated to int. Example: a 50-character line with that width at 24 gives 50 % 24 = 2, so 3
     * chunks of 24, 24 and 2 characters. The last chunk always runs to the end of the line.
     */
    private static List<String> wrapLines(int width, Paint textPaint, List<String> originalLines) {
        List<String> lines = new ArrayList<>();
        for (String line : originalLines) {
            float lineWidth = textPaint.measureText(line);
            float[] data = new float[1024];
            if (lineWidth > width - 100) {
                textPaint.getTextWidths(line, 0, line.length() - 1, data);
                int avgLetterWidth = 0;
                for (int j = 1; j < 1024; j++) {
                    if (data[j] > 0) {
                        avgLetterWidth = (int) data[j];
                        break;
                    }
                }
                int lineCount = line.length() % avgLetterWidth > 0 ? line.length() / avgLetterWidth + 1 : line.length() / avgLetterWidth;
                int charCount = 0;
                for (int j = 0; j < lineCount; j++) {
                    String newLine = line.substring(charCount, j == lineCount - 1 ? line.length() : charCount + avgLetterWidth);
                    charCount += avgLetterWidth;
                    lines.add(newLine);
                }
            } else {
                lines.add(line);
            }
        }

        return lines;
    }

    private static float measureMaxLineWidth(List<String> lines, int width, Paint textPaint) {
        float maxWidth = 0;
        float maxWidthSacle = 0;

        // Resets the shared paint to size 24 on each call. Once the running maximum exceeds width
        // - 100, the paint switches to size 9 and stays there, so the remaining lines, the later
        // time-text bounds and the drawing all use size 9.
        textPaint.setTextSize(24);
        for (String line : lines) {
            float lineWidth = textPaint.measureText(line);
            maxWidth = Math.max(maxWidth, lineWidth);
            if (maxWidth > width - 100) {
                textPaint.setTextSize(9);
                lineWidth = textPaint.measureText(line);
                maxWidthSacle = Math.max(maxWidthSacle, lineWidth);
            }
        }

        // Returns the largest size-9 width if any shrink happened, otherwise the largest size-24
        // width.
        return maxWidthSacle == 0 ? maxWidth : maxWidthSacle;

    }

    /**
     * 图片加水印处理
     */
    public static File addWaterMark(String path, boolean isShot, boolean isNoGeoInfo, QiniuFileToken item, Map<String, Object> mess) {
        File file = new File(path);
        if (!file.exists())
            return null;
        Bitmap originBitmap = PhotoUtils.decodeScaledBitmap(file.getAbsolutePath());
        if (originBitmap == null)
            return null;
        // Draws onto a new RGB_565 bitmap of the same size rather than onto the decoded one, so
        // the result carries no alpha.
        Bitmap bitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.RGB_565);
        StringBuilder userAndType = new StringBuilder(Account.getInstance().getUserName());
        userAndType.append(' ');
        if (isShot) {
            userAndType.append("现场拍摄");
        } else {
            userAndType.append("相册图片");
        }
        String userTimeText = userAndType.toString();
        String time;
        if (isShot) {
            time = formatDateTime(String.valueOf(item.createdAt));
        } else {
            // For album pictures the time falls back from the EXIF time to the file's modification
            // time to item.createdAt, with 0 meaning absent at each step.
            long photoTime = PhotoUtils.getExifDateTime(path);
            if (photoTime == 0) {
                File localFile = new File(path);
                if (localFile.lastModified() == 0) {
                    time = formatDateTime(String.valueOf(item.createdAt));
                } else {
                    time = formatDateTime(String.valueOf(localFile.lastModified()));
                }
            } else {
                time = formatDateTime(String.valueOf(photoTime));
            }
        }

        String addressText;
        if (!isNoGeoInfo) {
            String province = (String) mess.get("province");
            String city = (String) mess.get("city");
            String district = (String) mess.get("district");
            String address = (String) mess.get("address");
            StringBuilder addressTextBuilder = new StringBuilder();
            if (TextUtils.isEmpty(address))
                address = "";

            // Province, city and district are prepended only if the address does not already
            // contain them; city also needs a non-empty province that differs from it. Example:
            // province P, city P, district D and address "D Road 1" give "PD Road 1".
            if (!TextUtils.isEmpty(province) && !address.contains(province))
                addressTextBuilder.append(province);

            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(province) && !address.contains(city) && !city.equals(province))
                addressTextBuilder.append(city);

            if (!TextUtils.isEmpty(district) && !address.contains(district))
                addressTextBuilder.append(district);

            addressTextBuilder.append(address);
            addressText = addressTextBuilder.toString();
        } else {
            addressText = "该位置无地理信息描述";
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(originBitmap, 0, 0, null);
        Paint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24);
        textPaint.setAntiAlias(true);

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        List<String> originalLines = new ArrayList<>();
        originalLines.add(time);
        originalLines.add(userTimeText);
        originalLines.add(addressText);

        List<String> newLines = wrapLines(width, textPaint, originalLines);

        float maxWidth = measureMaxLineWidth(newLines, width, textPaint);

        Paint rtPaint = new Paint();
        rtPaint.setColor(backgroundColor);
        rtPaint.setAntiAlias(true);
        Rect timeTextRect = new Rect();
        // Measured after measureMaxLineWidth, so these bounds and textHeight reflect the size the
        // paint was left at.
        textPaint.getTextBounds(time, 0, time.length(), timeTextRect);
        final int textHeight = timeTextRect.bottom - timeTextRect.top;
        // Each line takes its text height plus 13.5 px, with 40.5 px of padding, truncated to int:
        // 3 lines of height 18 give 54 + 40.5 + 40.5 = 135.
        final int totalHeight = (int) (newLines.size() * textHeight + newLines.size() * 13.5 + 40.5);
        // The box is inset 30 px from the right and bottom edges and is (int)(maxWidth + 40.5) + 0
        // px wide, growing leftward and upward from that corner.
        RectF rt = new RectF(width - (int) (maxWidth + 40.5) - 30, height - totalHeight - 30, width - 30, height - 30);
        canvas.drawRoundRect(rt, 10, 10, rtPaint);

        drawTextLines(newLines, width, textPaint, canvas, rt, timeTextRect, textHeight);

        return SDCardUtils.saveBitmap(bitmap);
    }


}
