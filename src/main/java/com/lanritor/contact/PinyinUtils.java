/*
 * Turns text into pinyin. Each character is first looked up in a small in-memory table. Other
 * characters from U+4E00 to U+9FA5 are read from a fixed-width file that is copied out of the app
 * assets when the singleton is first built. Any other character is copied unchanged. The singleton
 * uses double-checked locking on a volatile field.
 */
package com.lanritor.contact;

import com.pelvara.lib.sdk.utils.App;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class PinyinUtils {
    private static HashMap<Character, String> charToPinyin;
    private RandomAccessFile pinyinFile;
    private static volatile PinyinUtils instance;
    static {
        initPinyinTable();
    }

    /**
     * Copies the asset into the app files directory each time the singleton is built, then opens
     * the copy read-only. If an IOException occurs, pinyinFile stays null.
     */
    private PinyinUtils() {
        try {
            // copy assets file to local file
            InputStream is = App.context.getResources().getAssets().open("pinyin__.txt");
            try {
                OutputStream os = new FileOutputStream(App.context.getFilesDir() + "/pinyin.txt");
                try {
                    byte[] buffer = new byte[1024];
                    int count = is.read(buffer);
                    while (count > 0) {
                        os.write(buffer, 0, count);
                        count = is.read(buffer);
                    }
                    os.flush();
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            pinyinFile = new RandomAccessFile(App.context.getFilesDir() + "/pinyin.txt", "r");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The table is checked before the file, so its entries win over the file for these characters.
     */
    private static void initPinyinTable() {
        charToPinyin = new HashMap<Character, String>();
        charToPinyin.put('不', "fou");
        charToPinyin.put('么', "yao");
        charToPinyin.put('仇', "qiu");
        charToPinyin.put('会', "kuai");
        charToPinyin.put('区', "ou");
        charToPinyin.put('千', "jian");
        charToPinyin.put('单', "shan");
        charToPinyin.put('居', "gou");
        charToPinyin.put('可', "ku");
        charToPinyin.put('曾', "zeng");
        charToPinyin.put('查', "zha");
        charToPinyin.put('洗', "xian");
        charToPinyin.put('祭', "zhai");
        charToPinyin.put('种', "chong");
        charToPinyin.put('秘', "bi");
        charToPinyin.put('繁', "po");
        charToPinyin.put('莘', "shen");
        charToPinyin.put('解', "xie");
        charToPinyin.put('适', "kuo");
        charToPinyin.put('食', "si");
    }

    private static PinyinUtils getInstance() {
        if (instance == null) {
            synchronized (PinyinUtils.class) {
                if (instance == null)
                    instance = new PinyinUtils();
            }
        }
        return instance;
    }

    /**
     * Each character not found in the table is followed by a space unless it is the last one,
     * while table entries get none. For example, "ab" gives "a b". Any exception is caught, and
     * whatever was built so far is returned.
     */
    public static String toPinyin(String str) {
        int len = str.length();
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < len; ++i) {
                char ch = str.charAt(i);
                String py = charToPinyin.get(ch);
                if (py != null) {
                    sb.append(py);
                } else {
                    if (ch >= 0x4e00 && ch <= 0x9fa5) {
                        // each entry in the pinyin file is 6 chars, padded with spaces
                        synchronized (getInstance().pinyinFile) {
                            // Each entry takes 6 bytes, so U+4E01 seeks to offset 6 and reads
                            // bytes 6 to 11. Each read gives one byte, and spaces are dropped.
                            // Locking the shared file keeps this seek and the reads that follow it
                            // together when threads call in at the same time.
                            getInstance().pinyinFile.seek((ch - 0x4e00) * 6);
                            for (int j = 0; j < 6; ++j) {
                                char chr = (char) getInstance().pinyinFile.read();
                                if (chr != ' ')
                                    sb.append(chr);
                            }
                        }
                    } else {
                        sb.append(ch);
                    }
                    if (i < len - 1)
                        sb.append(' ');
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}
