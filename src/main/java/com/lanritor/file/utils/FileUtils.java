/*
 * Maps a file name to an icon resource by its extension, and formats byte counts as text with the
 * unit B, K, M or G in powers of 1024. formatSizeWithUnit keeps one decimal place, formatSizeInt
 * truncates to a whole number, and formatLengthText applies the first to a size held as text.
 */
package com.lanritor.file.utils;

import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.R;

import java.util.Locale;

public class FileUtils {
    public static int getFileIconRes(String fileName) {
        if (fileName == null) {
            return R.drawable.unknown;
        }
        // The extension is taken from the last dot onwards, dot included. For example,
        // "Report.Final.DOCX" gives ".DOCX", which is lowered to ".docx" and mapped to the word
        // icon. A name without a dot gets the unknown icon.
        String end = null;
        if (fileName.contains(".")) {
            end = fileName.substring(fileName.lastIndexOf("."));
        }
        if (end == null) {
            return R.drawable.unknown;
        }
        // Locale.ROOT keeps the lowercasing independent of the device language, so the comparisons
        // below match the same way everywhere.
        end = end.toLowerCase(Locale.ROOT);
        if (".doc".equals(end) || ".docx".equals(end)) {
            return R.drawable.word;
        } else if (".ppt".equals(end) || ".pptx".equals(end)) {
            return R.drawable.ppt;
        } else if (".xls".equals(end) || ".xlsx".equals(end)) {
            return R.drawable.excel;
        } else if (".zip".equals(end)) {
            return R.drawable.zip;
        } else if (".rar".equals(end)) {
            return R.drawable.rar;
        } else if (".pdf".equals(end)) {
            return R.drawable.pdf;
        } else if (".rtf".equals(end)) {
            return R.drawable.rtf;
        } else if (".keynote".equals(end)) {
            return R.drawable.keynote;
        } else if (".numbers".equals(end)) {
            return R.drawable.numbers;
        } else if (".pages".equals(end)) {
            return R.drawable.pages;
        } else if (".txt".equals(end)) {
            return R.drawable.txt;
        } else if (".jpg".equals(end) || ".png".equals(end) || ".gif".equals(end) || ".jpeg".equals(end) || ".tiff".equals(end) || ".swf".equals(end) || ".svg".equals(end)) {
            return R.drawable.photo;
        }

        return R.drawable.unknown;
    }

    /**
     * Each range divides by the largest unit it reaches. For example, 0 gives "0B", 1536 gives
     * 1536 / 1024 = 1.5 and "1.5K", and 1048576 gives "1.0M". Sizes of a terabyte or more stay in
     * G, so 5 * 1024^4 gives "5120.0G". String.format uses the default locale, so the decimal mark
     * follows the device setting.
     */
    public static String formatSizeWithUnit(long size) {
        //文件单位数据数字结果输出的计算数据
        double resultSize = 0.0;
        //单位递增量
        long singeCount = 1024;
        //最终输出的字符串
        String strResult = "";

        //负数
        if (size < 0) {
            return "0B";
        }

        //长度小于1K，单位是B
        if (size < singeCount) {
            strResult = String.format("%dB", size);
        }
        //长度大于等于1K，小于1M,单位是K
        else if (size >= singeCount && size < (singeCount * singeCount)) {
            resultSize = size / (double) singeCount;
            strResult = String.format("%.1fK", resultSize);
        }
        //长度大于等于1M,小于1G,单位是M
        else if (size >= (singeCount * singeCount) && size < (singeCount * singeCount * singeCount)) {
            resultSize = size / (double) (singeCount * singeCount);
            strResult = String.format("%.1fM", resultSize);
        }
        //大于等于1G单位是G
        else if (size >= (singeCount * singeCount * singeCount)) {
            resultSize = size / (double) (singeCount * singeCount * singeCount);
            strResult = String.format("%.1fG", resultSize);
        }

        return strResult;
    }

    public static String formatLengthText(String sizeText) {
        return formatSizeWithUnit(StringUtils.toLong(sizeText));
    }

    /**
     * Uses the same ranges as formatSizeWithUnit, but integer division truncates. For example,
     * 1535 gives 1535 / 1024 = 1 and "1K", and 1048575 gives "1023K".
     */
    public static String formatSizeInt(long size) {
        //文件单位数据数字结果输出的计算数据
        int resultSize = 0;
        //单位递增量
        long singeCount = 1024;
        //最终输出的字符串
        String strResult = "";

        //负数
        if (size < 0) {
            return "0B";
        }

        //长度小于1K，单位是B
        if (size < singeCount) {
            strResult = String.format("%dB", size);
        }
        //长度大于等于1K，小于1M,单位是K
        else if (size >= singeCount && size < (singeCount * singeCount)) {
            resultSize = (int) (size / singeCount);
            strResult = String.format("%dK", resultSize);
        }
        //长度大于等于1M,小于1G,单位是M
        else if (size >= (singeCount * singeCount) && size < (singeCount * singeCount * singeCount)) {
            resultSize = (int) (size / (singeCount * singeCount));
            strResult = String.format("%dM", resultSize);
        }
        //大于等于1G单位是G
        else if (size >= (singeCount * singeCount * singeCount)) {
            resultSize = (int) (size / (singeCount * singeCount * singeCount));
            strResult = String.format("%dG", resultSize);
        }

        return strResult;
    }
}
