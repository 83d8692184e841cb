/*
 * Queries MediaStore for files of a FileCategory: counting them, listing them page by page, and
 * also listing a plain directory on disk. Each query method resolves a content Uri with
 * getContentUri, then takes a matching selection and arguments from buildSelection and
 * buildSelectionArgs, which must agree on the number of ? placeholders. Image, Video and Audio
 * read their own media tables with no filter. Doc, Rar and Apk share the generic files table,
 * filtered by MIME lists from Utility or by a path suffix. When a row has no file path on Android
 * 10 or later, copyToCache copies its content into the app cache and that copy is returned
 * instead.
 */
package com.lanritor.fileexplorer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class FileCategoryHelper
{

    /**
     * Used by countFiles and queryFilesPage. queryFiles takes its own context argument.
     */
    private Context context;

    /**
     * Rejecting null here is what lets QueryTask turn a detached fragment's null context into a
     * caught IllegalArgumentException.
     */
    FileCategoryHelper(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("argument 'context' should not be null");
        }
        this.context = context;
    }

    /**
     * Returns null for any category not listed, meaning no filter, so every row of that table
     * matches. If the Doc list held three types, the result would be "mime_type IN (?,?,?)".
     */
    private String buildSelection(FileCategory fc)
    {
        String selection = null;
        switch (fc)
        {
            case Doc:
            {
                int size = Utility.DOC_MIME_TYPES.size();
                // makePlaceholders throws on a size below 1, so the Utility lists must each hold
                // at least one type.
                selection = "mime_type IN (" + makePlaceholders(size) + ")";
            }
            break;
            case Rar:
            {
                int size = Utility.ARCHIVE_MIME_TYPES.size();
                selection = "mime_type IN (" + makePlaceholders(size) + ")";
            }
            break;
            case Apk:
                // '%.apk' matches paths ending in .apk. SQLite's LIKE ignores ASCII case by
                // default, so ".APK" also matches.
                selection = "_data LIKE ? ";
                break;
            default:
                break;
        }
        return selection;
    }

    private String[] buildSelectionArgs(FileCategory fc)
    {
        String[] ret = null;
        switch (fc)
        {
            case Doc:
                // Built from the same list as the placeholders in buildSelection, so the length
                // and order line up.
                ret = Utility.DOC_MIME_TYPES.toArray(new String[0]);
                break;
            case Rar:
            {
                ret = Utility.ARCHIVE_MIME_TYPES.toArray(new String[0]);
            }
            break;
            case Apk:
                ret = new String[]
                        { "%.apk" };
                break;
            default:
                break;
        }
        return ret;
    }

    // 获取分类对应的查询 Uri
    private Uri getContentUri(FileCategory fc)
    {
        // Doc, Rar and Apk share the "external" files table because their filters use its
        // mime_type and _data columns. Any other category gives null, which every caller treats as
        // no results.
        switch (fc)
        {
            case Doc:
            case Rar:
            case Apk:
                return MediaStore.Files.getContentUri("external");
            case Image:
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case Video:
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case Audio:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            default:
        }
        return null;
    }

    /**
     * Returns the absolute path of the copy, or null below Android 10, when no stream opens, or on
     * an IOException. Every call makes a new temp file, even for a row copied before.
     */
    private String copyToCache(Context context, Uri sourceUri, String fileName)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            return null;
        }

        try (InputStream in = context.getContentResolver().openInputStream(sourceUri))
        {
            if (in == null)
            {
                return null;
            }

            String extension = null;
            if (!TextUtils.isEmpty(fileName))
            {
                // Only the last extension is kept, so "a.tar.gz" gives ".gz".
                int index = fileName.lastIndexOf('.');
                if (index >= 0)
                {
                    extension = fileName.substring(index);
                }
            }

            // "report.pdf" gives a unique ms_<random>.pdf. With no dot in the name, createTempFile
            // uses its default ".tmp" suffix.
            File cacheFile = File.createTempFile("ms_", extension, context.getCacheDir());

            try (FileOutputStream out = new FileOutputStream(cacheFile))
            {
                byte[] buffer = new byte[8192];
                int len;
                // Copies until read reports no more bytes; the final partial buffer is written
                // using len.
                while ((len = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }

            return cacheFile.getAbsolutePath();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a comma-separated list of n question marks. For n = 3 it gives "?,?,?", which fills
     * the 2*3-1 = 5 character capacity exactly. Zero or a negative n throws.
     */
    private String makePlaceholders(int len)
    {
        if (len < 1)
        {
            throw new IllegalArgumentException("No placeholders");
        }

        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++)
        {
            sb.append(",").append("?");
        }
        return sb.toString();
    }

    /**
     * Pages on the client: it fetches every matching row, newest modified first, jumps to row
     * offset and collects up to limit files that exist on disk. Rows whose files are missing do
     * not count toward limit. An offset past the last row makes moveToPosition fail and returns an
     * empty list.
     */
    public List<File> queryFiles(Context context, FileCategory category, int limit, int offset)
    {
        List<File> files = new ArrayList<>();

        Uri baseUri = getContentUri(category);
        if (baseUri == null)
        {
            return files;
        }

        TimingLogger logger = new TimingLogger("file_category", "query all files");

        String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE};

        String selection = buildSelection(category);
        String[] selectionArgs = buildSelectionArgs(category);
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

        try (Cursor cursor = context.getContentResolver().query(baseUri, projection, selection, selectionArgs, sortOrder))
        {
            logger.addSplit("query");
            if (cursor != null && cursor.moveToPosition(offset))
            {
                int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);

                int count = 0;
                do
                {
                    String path = null;

                    if (dataIndex >= 0)
                    {
                        path = cursor.getString(dataIndex);
                    }

                    if (path == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        long id = cursor.getLong(idIndex);
                        String displayName = (nameIndex >= 0) ? cursor.getString(nameIndex) : null;
                        Uri fileUri = ContentUris.withAppendedId(baseUri, id);
                        path = copyToCache(context, fileUri, displayName);
                    }

                    if (path != null)
                    {
                        File file = new File(path);
                        if (file.exists())
                        {
                            files.add(file);
                            count++;
                            // With limit 0 or below, the first existing file is still added before
                            // the break.
                            if (count >= limit) break;
                        }
                    }

                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            // Any failure returns the files gathered before it.
            e.printStackTrace();
            Log.e("IMAGE_CHECK", "Error querying images", e);
        }
        logger.addSplit("loop");
        logger.dumpToLog();

        return files;
    }

    // 统计分类
    int countFiles(FileCategory fc)
    {
        Uri uri = getContentUri(fc);
        if (uri == null)
        {
            return 0;
        }
        String selection = buildSelection(fc);
        String[] selectionArgs = buildSelectionArgs(fc);
        // Before Android 10, the COUNT projection makes the provider return one row whose first
        // column is the total. From Android 10 the projection is null, and rows are counted one by
        // one below.
        String[] picProjection = { "COUNT (*) " };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            picProjection = null;
        }
        Cursor c = context.getContentResolver().query(uri, picProjection, selection, selectionArgs, null);
        int count = 0;
        // This must use the same version test as the projection above, since the two branches
        // expect differently shaped cursors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (c != null)
            {
                while (c.moveToNext())
                {
                    count++;
                }
                c.close();
            }
        }
        else
        {
            // A null or empty cursor leaves the count at 0.
            if (c != null && c.moveToNext())
            {
                count = c.getInt(0);
                c.close();
            }
        }
        return count;
    }

    List<File> queryFilesPage(FileCategory fc, int limit, int offset)
    {
        // Pages on the provider side, newest _ID first. Rows whose files do not exist are dropped,
        // so a page can hold fewer than limit files.
        List<File> returnList = new ArrayList<>();

        Uri uri = getContentUri(fc);
        if (uri == null)
        {
            return returnList;
        }

        TimingLogger logger = new TimingLogger("file_category", "query all files");

        String selection = buildSelection(fc);
        String[] selectionArgs = buildSelectionArgs(fc);
        String[] projection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED };

        // 构建分页排序参数
        String sortOrder = String.format(Locale.getDefault(), "%s DESC LIMIT %d OFFSET %d", MediaStore.Files.FileColumns._ID, limit, offset);

        try
        {
            Cursor c;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                // From Android 11 the limit, offset and sort are passed as query arguments instead
                // of being appended to the sort string.
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{ MediaStore.Files.FileColumns._ID });
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
                c = context.getContentResolver().query(uri, projection, queryArgs, null);
            }
            else
            {
                c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            }
            logger.addSplit("query");
            if (c != null)
            {
                while (c.moveToNext())
                {
                    int idIndex = c.getColumnIndex(MediaStore.Files.FileColumns._ID);
                    int dataIndex = c.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int nameIndex = c.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);

                    String path = null;
                    if (dataIndex >= 0)
                    {
                        path = c.getString(dataIndex);
                    }

                    String displayName = null;
                    if (nameIndex >= 0)
                    {
                        displayName = c.getString(nameIndex);
                    }

                    // Missing paths fall back to a cache copy named after the display name's
                    // extension.
                    if (path == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        long id = c.getLong(idIndex);
                        Uri fileUri = ContentUris.withAppendedId(uri, id);
                        path = copyToCache(context, fileUri, displayName);
                    }
                    if (path != null)
                    {
                        try
                        {
                            File file = new File(path);
                            if (file.exists())
                            {
                                returnList.add(file);
                            }
                        }
                        catch (Exception e)
                        {
                            PelvaraLog.error(e);
                        }
                    }
                }
                c.close();
            }
        }
        catch (Exception e)
        {
            // Any failure returns the files collected so far.
            e.printStackTrace();
        }

        logger.addSplit("loop");
        logger.dumpToLog();

        return returnList;
    }

    // 获取给定目录下的非隐藏文件，目录在前、文件在后
    List<File> listDirectory(String directory)
    {
        List<File> returnList = new ArrayList<>();
        // A null or empty path falls back to the system download cache directory.
        if (TextUtils.isEmpty(directory))
        {
            directory = Environment.getDownloadCacheDirectory().getAbsolutePath();
        }
        File fileDir = new File(directory);

        // listFiles returns null when the path is not a readable directory, which skips that
        // group. Listing with the directory filter first and the file filter second keeps
        // directories ahead of files, each group sorted by Utility.NAME_COMPARATOR.
        File[] listDir = fileDir.listFiles(Utility.DIRECTORY_FILTER);
        if (listDir != null)
        {
            Arrays.sort(listDir, Utility.NAME_COMPARATOR);
            for (File aListDir : listDir)
            {
                if (!aListDir.getName().startsWith("."))
                {
                    returnList.add(aListDir);
                }
            }
        }

        File[] listFile = fileDir.listFiles(Utility.FILE_FILTER);
        if (listFile != null)
        {
            Arrays.sort(listFile, Utility.NAME_COMPARATOR);
            for (File aListFile : listFile)
            {
                if (!aListFile.getName().startsWith("."))
                {
                    returnList.add(aListFile);
                }
            }
        }
        return returnList;
    }

}
