/*
 * Reads zip archives through java.util.zip.ZipFile using a chosen charset for entry names.
 * getAllDecodeResult opens the archive as ISO-8859-1 to recover the first entry name's stored
 * bytes, then decodes them with each offered encoding so the user can compare the results. unZip
 * then lists the entries under the chosen encoding and writes picture entries at once, and
 * unZipSelectedFile writes a single named entry later. unZip skips any entry whose path would lead
 * outside the destination directory.
 */
package com.pelvara.oa.mail.utils.FileDecompress;

import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.sdk.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives whose entry names may be in a legacy encoding (java.util.zip).
 */
public class ZipDecompression {
    private static final String TAG = "ZipDecompression";
    /**
     * ISO-8859-1 maps each byte to exactly one char, so getBytes with it returns the stored name
     * bytes unchanged.
     */
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /**
     * The encodings the file browser offers for entry names, in popup order.
     */
    public static final String[] encodeTypeArray = {"GBK", "UTF-8", "BIG5", "Shift_JIS", "EUC-KR"};

    /**
     * For each offered encoding, the archive's first entry name decoded with it. An empty
     * archive, or one that cannot be read, gives an empty decoding for each.
     */
    public static ArrayList<DecodeResult> getAllDecodeResult(String archivePath, boolean isEmpty) {
        ArrayList<DecodeResult> results = new ArrayList<DecodeResult>();
        // Stays null when isEmpty is set, when the archive cannot be read or when it has no
        // entries, and every encoding then gets an empty string.
        byte[] rawName = null;
        if (!isEmpty) {
            ZipFile zip = null;
            try {
                zip = new ZipFile(new File(archivePath), LATIN1);
                Enumeration<? extends ZipEntry> entries = zip.entries();
                if (entries.hasMoreElements()) {
                    rawName = entries.nextElement().getName().getBytes(LATIN1);
                }
            } catch (IOException e) {
                AppLogger.logError(TAG, "unable to read " + archivePath, e);
            } finally {
                close(zip);
            }
        }
        for (String encoding : encodeTypeArray) {
            // Gives one result per offered encoding, in array order, so five in all.
            results.add(new DecodeResult(encoding, rawName == null ? "" : new String(rawName, Charset.forName(encoding))));
        }
        return results;
    }

    /**
     * Lists every entry of the archive under destinationDir, with names in the given encoding,
     * and writes only the pictures; other files are unpacked on demand by unZipSelectedFile.
     * Returns null when the archive is encrypted.
     */
    public static ArrayList<File> unZip(String archive, String destinationDir, String encoding) {
        ArrayList<File> files = new ArrayList<File>();
        File destination = new File(destinationDir);
        ZipFile zip = null;
        try {
            // An unknown charset, or entry names that do not decode in it, raises
            // IllegalArgumentException, which is handled below.
            zip = new ZipFile(new File(archive), Charset.forName(encoding));
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Backslash separators become slashes so such entries create subdirectories.
                File target = new File(destination, entry.getName().replace('\\', '/'));
                // An entry such as "../x" resolves outside the destination and is skipped; the
                // appended separator keeps a sibling folder such as "dest2" from matching "dest".
                if (!target.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
                    AppLogger.logMessage(TAG, "entry is outside of the target dir: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    // Directories are created but not added to the returned list.
                    target.mkdirs();
                    continue;
                }
                // Every file entry is listed, even if it is not written now.
                files.add(target);
                String name = target.getName();
                // An existing file is kept, so a repeat call does not rewrite it. The extension is
                // the text after the last dot, or the whole name when there is no dot (−1 + 1 =
                // 0).
                if (!target.exists() && Util.isAttachmentPic(name.substring(name.lastIndexOf('.') + 1))) {
                    extract(zip, entry, target);
                }
            }
        } catch (ZipException e) {
            AppLogger.logError(TAG, "encrypted or damaged archive " + archive, e);
            return null;
        } catch (IOException e) {
            // Other I/O and name-decoding failures return the entries listed so far.
            AppLogger.logError(TAG, "error extracting " + archive, e);
        } catch (IllegalArgumentException e) {
            AppLogger.logMessage(TAG, "entry names cannot be read as " + encoding + " in " + archive);
        } finally {
            close(zip);
        }
        return files;
    }

    /**
     * Writes the entry whose bare name is filename into destinationDir.
     */
    public static ArrayList<File> unZipSelectedFile(File archive, String destinationDir, String filename,
            String encoding) throws IOException {
        ArrayList<File> files = new ArrayList<File>();
        // Unlike unZip, failures here propagate to the caller.
        ZipFile zip = new ZipFile(archive, Charset.forName(encoding));
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Only the last path element is compared, so the first entry with that name in any
                // folder wins and the search stops there.
                String name = new File(entry.getName().replace('\\', '/')).getName();
                if (!entry.isDirectory() && name.equals(filename)) {
                    // The entry is written straight into destinationDir, without its folders, and
                    // replaces any file already there.
                    File target = new File(destinationDir, name);
                    extract(zip, entry, target);
                    files.add(target);
                    break;
                }
            }
        } finally {
            close(zip);
        }
        return files;
    }

    private static void extract(ZipFile zip, ZipEntry entry, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = zip.getInputStream(entry);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Accepts null because opening may have failed, and close errors are ignored.
     */
    private static void close(ZipFile zip) {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
