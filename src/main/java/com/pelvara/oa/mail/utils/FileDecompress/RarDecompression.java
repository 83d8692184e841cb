package com.pelvara.oa.mail.utils.FileDecompress;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.sdk.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class RarDecompression {
    private final static String TAG = "RarDecompression";

    /**
     * 解压一个rar格式的压缩文件
     * 
     * @param archive
     *            原压缩文件
     * @param destinationDir
     *            解压目录
     * @param filename
     *            指定文件名
     * @return 解压出的文件列表,压缩包加密时返回null
     */
    public static ArrayList<File> unRarSelectedFile(File archive, String destinationDir, String filename) throws IOException {
        // Entries are flattened to their bare name in destinationDir, so archive subfolders never
        // appear on disk. Returns after writing the first regular file that passes the filters.
        Archive rarfile = null;
        ArrayList<File> unZipFileSuc = new ArrayList<File>();
        boolean isEncrypted = false;
        boolean extractAll = false;

        try {
            rarfile = new Archive(archive);
        } catch (RarException e) {
            AppLogger.logError(TAG,"",e);
        } catch (IOException e) {
            AppLogger.logError(TAG,"",e);
        }
        // If the Archive cannot be opened, the error is only logged and an empty list is returned.
        if (rarfile != null) {
            // When d() is true, null is returned before any header is read.
            if (isEncrypted(rarfile)) {
                AppLogger.logMessage(TAG,"archive is encrypted cannot extreact");
                return null;
            }
            FileHeader fh = null;
            while (true) {
                fh = rarfile.nextFileHeader();
                if (fh == null) {
                    break;
                }
                // Once q() is true for any header, extractAll stays true and later entries are
                // taken whatever their name.
                if (!extractAll) {
                    extractAll = fh.isSolid();
                }
                // Skipped entries still set isEncrypted, which turns an empty result into null at
                // the end.
                if (fh.isEncrypted()) {
                    isEncrypted = true;
                    AppLogger.logMessage(TAG,"file is encrypted cannot extract: " + fh.getFileNameString());
                    continue;
                }
                String fileName = null;
                if (fh.isFileHeader() && fh.isUnicode())
                    fileName = fh.getFileNameW();
                else
                    fileName = fh.getFileNameString();
                // Backslash separators become "/" so File can split the name. For example,
                // "a\\b.txt" yields the name "b.txt".
                fileName = fileName.replaceAll("\\\\", "/");
                String after = new File(destinationDir, new File(fileName).getName()).getName();
                if (after.startsWith(".")) {
                    continue;// 过滤掉.开头的文件名
                }
                // filename must match the bare entry name, such as "b.txt" rather than "a/b.txt".
                if (!extractAll && !after.equals(filename)){
                    continue;
                }

                File dstFile = null;
                File parent = new File(destinationDir);

                try {
                    // A directory entry only makes an empty folder with its bare name, and the
                    // loop goes on.
                    if (fh.isDirectory()) {
                        createDirectory(new File(fileName).getName(), parent);
                    } else {
                        dstFile = createFile(new File(fileName).getName(), parent);
                        OutputStream os = new FileOutputStream(dstFile);
                        rarfile.extractFile(fh, os);
                        os.close();
                        unZipFileSuc.add(dstFile);
                        return unZipFileSuc;
                    }
                } catch (IOException e) {
                    AppLogger.logError(TAG,"error extracting the file",e);
                } catch (RarException e) {
                    AppLogger.logError(TAG,"error extracting the file",e);
                }
            }
        }
        System.out.println("@@" + unZipFileSuc.size());
        // Null only when some entry was encrypted and nothing was written. An archive with no
        // matching entry gives an empty list.
        if (isEncrypted && unZipFileSuc.isEmpty()) {
            unZipFileSuc = null;
        }

        return unZipFileSuc;

    }

    /**
     * Throws for a null or empty argument or a missing archive. Creates destinationDir if it is
     * absent.
     */
    public static ArrayList<File> unRar(String archive, String destinationDir) {
        if (StringUtils.isNullOrEmpty(archive) || StringUtils.isNullOrEmpty(destinationDir)) {
            throw new RuntimeException("archive and destination must me set");
        }
        File arch = new File(archive);
        if (!arch.exists()) {
            throw new RuntimeException("the archive does not exit: " + archive);
        }
        File file = new File(destinationDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        ArrayList<File> fileArray = null;
        fileArray = unRar(arch, file);
        return fileArray;
    }

    /**
     * Keeps the archive's folder structure under destinationDir, unlike unRarSelectedFile.
     */
    @SuppressWarnings("resource")
    private static ArrayList<File> unRar(File archive, File destinationDir) {
        Archive rarfile = null;
        ArrayList<File> unZipFileSuc = new ArrayList<File>();
        boolean isEncrypted = false;
        boolean extractAll = false;

        try {
            rarfile = new Archive(archive);
        } catch (RarException e) {
            AppLogger.logError(TAG,"",e);
        } catch (IOException e) {
            AppLogger.logError(TAG,"",e);
        }
        if (rarfile != null) {
            if (isEncrypted(rarfile)) {
                AppLogger.logMessage(TAG,"archive is encrypted cannot extreact");
                return null;
            }
            FileHeader fh = null;
            while (true) {
                fh = rarfile.nextFileHeader();
                if (fh == null) {
                    break;
                }
                if (!extractAll) {
                    extractAll = fh.isSolid();
                }
                if (fh.isEncrypted()) {
                    isEncrypted = true;
                    AppLogger.logMessage(TAG,"file is encrypted cannot extract: " + fh.getFileNameString());
                    continue;
                }
                String fileName = null;
                if (fh.isFileHeader() && fh.isUnicode())
                    fileName = fh.getFileNameW();
                else
                    fileName = fh.getFileNameString();
                fileName = fileName.replaceAll("\\\\", "/");
                File dstFile = null;
                try {
                    // 跳过会写到解压目录之外的条目
                    File target = new File(destinationDir, fileName);
                    // Canonical paths resolve ".." and links, and the added separator stops a
                    // sibling like "/out2" from matching "/out". For example, "../x" under "/out"
                    // resolves to "/x" and is skipped.
                    if (!target.getCanonicalPath().startsWith(destinationDir.getCanonicalPath() + File.separator)) {
                        AppLogger.logMessage(TAG,"entry is outside of the target dir: " + fileName);
                        continue;
                    }
                    if (fh.isDirectory()) {
                        createDirectory(fileName, destinationDir);
                    } else {
                        File parent = new File(destinationDir, fileName);
                        // Files that already exist are left untouched and are not added to the
                        // result.
                        if (!parent.exists()) {
                            String filePath = parent.getName();
                            // Without a dot, lastIndexOf gives -1, so the whole name is used, as
                            // with "README". "a.tar.gz" gives "gz".
                            String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
                            // The path is listed even when nothing is written, since content is
                            // only extracted when extractAll is set or Util.isAttachmentPic
                            // accepts the extension.
                            unZipFileSuc.add(parent);
                            if (extractAll || Util.isAttachmentPic(fileExtension)) {
                                dstFile = createFile(fileName, destinationDir);
                                OutputStream os = new FileOutputStream(dstFile);
                                rarfile.extractFile(fh, os);
                                os.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    AppLogger.logError(TAG,"error extracting the file",e);
                } catch (RarException e) {
                    AppLogger.logError(TAG,"error extraction the file",e);
                }
            }
        }

        if (isEncrypted && unZipFileSuc.isEmpty()) {
            unZipFileSuc = null;
        }

        return unZipFileSuc;
    }

    /**
     * An archive whose header cannot be read counts as encrypted.
     */
    private static boolean isEncrypted(Archive rarfile) {
        try {
            return rarfile.isEncrypted();
        } catch (RarException e) {
            AppLogger.logError(TAG, "", e);
            return true;
        }
    }

    /**
     * Returns the File even if creating it failed. An existing file is reused and overwritten by
     * the output stream.
     */
    private static File createFile(String fileName, File destinationDir) {
        File destinationFile = null;

        destinationFile = new File(destinationDir, fileName);
        if (!destinationFile.exists()) {
            try {
                destinationFile = makeFile(destinationDir, fileName);
            } catch (IOException e) {
                AppLogger.logError(TAG,"error creating the new file: " + destinationFile.getName(),e);
            }
        }
        return destinationFile;

    }

    private static File makeFile(File destination, String name) throws IOException {

        File ret = new File(destination, name);
        // Missing parent folders are made first, because createNewFile throws without them.
        File fileDir = new File(ret.getParent());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        ret.createNewFile();
        return ret;

    }

    private static void createDirectory(String fileName, File destinationDir) {
        File f = new File(destinationDir, fileName);
        System.out.println("DDD " + f.getAbsolutePath());
        if (!f.exists()) {
            // mkdirs makes the whole path, including nested parents.
            f.mkdirs();
        }

    }
}
