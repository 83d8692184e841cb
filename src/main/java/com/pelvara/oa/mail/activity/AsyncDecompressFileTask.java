/*
 * Unpacks a RAR or ZIP archive off the UI thread and shows what came out in FileBrowser. The task
 * writes straight into the browser's fields. It shows the progress dialog first and picks the
 * unpacker by extension in the background. Back on the UI thread it sets isEncrypted, replaces
 * fileList and fileNameArray, and installs a fresh adapter and click listener.
 */
package com.pelvara.oa.mail.activity;

import android.os.AsyncTask;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.utils.FileDecompress.RarDecompression;
import com.pelvara.oa.mail.utils.FileDecompress.ZipDecompression;

import java.io.File;
import java.util.ArrayList;

/**
 * Unpacks an archive for the file browser in the background and shows its entries.
 */
class AsyncDecompressFileTask extends AsyncTask<Void, Void, ArrayList<File>> {
    /** The id of FileBrowser's progress dialog. */
    private static final int DIALOG_PROGRESS = 1;

    private final FileBrowser browser;
    private final String archivePath;
    private final String destinationDir;
    private final String extension;

    AsyncDecompressFileTask(FileBrowser browser, String archivePath, String destinationDir, String extension) {
        this.browser = browser;
        this.archivePath = archivePath;
        this.destinationDir = destinationDir;
        this.extension = extension;
    }

    @Override
    protected void onPreExecute() {
        browser.showDialog(DIALOG_PROGRESS);
    }

    @Override
    protected ArrayList<File> doInBackground(Void... params) {
        // Any extension other than rar, compared ignoring case, goes to the ZIP unpacker, which
        // also gets the browser's current encodeType.
        if ("rar".equalsIgnoreCase(extension)) {
            return RarDecompression.unRar(archivePath, destinationDir);
        }
        return ZipDecompression.unZip(archivePath, destinationDir, FileBrowser.encodeType);
    }

    /**
     * Lists the entries; null means the archive is encrypted and shows nothing.
     */
    @Override
    protected void onPostExecute(ArrayList<File> files) {
        browser.removeDialog(DIALOG_PROGRESS);
        browser.isEncrypted = files == null;
        // An empty list stands in for null so the list view is still reset, and the old archive's
        // entries disappear.
        if (files == null) {
            files = new ArrayList<File>();
            browser.showToast(browser.getString(R.string.cannot_change_encoding_encrypted));
        }
        // Clearing before addAll keeps entries of an earlier archive from staying in the list.
        browser.fileList.clear();
        browser.fileList.addAll(files);
        browser.fileNameArray = browser.convertToArray(files);
        browser.fileListView.setAdapter(browser.new FileListAdapter(browser));
        browser.fileListView.setOnItemClickListener(browser);
    }
}
