/*
 * Pairs local files with remote disk entries that have the same name, producing the list of name
 * clashes. from walks each local file in order and keeps it only when a remote entry of equal name
 * exists, pairing it with the first such entry. Local files with no match are left out.
 */
package com.pelvara.app.oa.networkdisk.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileComparator {

    List<FileEntity> files = new ArrayList<>();

    private FileComparator() {

    }

    /**
     * A null list on either side logs an error and returns a comparator with an empty list. With
     * local [a, b] and remote [b, b, c], the result holds one entry, pairing b with the first
     * remote b.
     */
    public static FileComparator from(List<File> localFiles, List<NetDiskFileModel>
            remoteFiles) {
        if (localFiles == null || remoteFiles == null) {
            PelvaraLog.error(FileComparator.class, "IllegalArguments, empty list");
            return new FileComparator();
        }
        int size = CollectionUtils.size(localFiles);
        FileComparator fileComparator = new FileComparator();
        List<FileEntity> entities = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            FileEntity fileEntity = new FileEntity();
            File localFile = localFiles.get(i);
            for (int j = 0; j < remoteFiles.size(); j++) {
                if (TextUtils.equals(localFile.getName(), remoteFiles.get(j).name)) {
                    fileEntity.localFile = localFile;
                    fileEntity.remoteFile = remoteFiles.get(j);
                    entities.add(fileEntity);
                    break;
                }
            }
        }
        fileComparator.files = entities;
        return fileComparator;
    }

    public List<FileEntity> getFiles() {
        return files;
    }

    public static class FileEntity {

        File localFile;
        NetDiskFileModel remoteFile;

        public File getLocalFile() {
            return localFile;
        }
    }
}
