/*
 * Collects the folders and files that clashed during a disk operation and sorts them into result
 * buckets keyed by an int flag. The constructor copies the two input lists into the holder's own
 * lists. The add methods then file entries under a flag in one of two SparseArrays, creating a
 * bucket on first use. duplicatedSize counts the copied inputs, not the buckets. The nested
 * FileInfoHolder turns a clash record of one of three shapes into side-by-side current and
 * existing name, length and timestamp.
 */
package com.pelvara.app.oa.networkdisk.model;

import android.util.SparseArray;

import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * FOLDER and FILE are left open, so one holder works with any pair of folder and file record
 * types.
 */
public class DuplicateFileHolder<FOLDER, FILE> {

    /**
     * Maps one input element to one result element for convertResult; returning null drops that
     * element.
     */
    public interface Converter<RESULT, FILE> {
        RESULT convert(FILE file);
    }

    public List<FOLDER> mDuplicateFolders;
    public List<FILE> mDuplicateFiles;

    /**
     * Result buckets keyed by a caller-chosen flag; a flag missing from an array means nothing has
     * been filed under it yet.
     */
    public SparseArray<List<FOLDER>> mDuplicateFolderResult;
    public SparseArray<List<FILE>> mDuplicateFileResult;

    public DuplicateFileHolder(List<FOLDER> folders, List<FILE> files) {
        mDuplicateFolders = new ArrayList<>();
        mDuplicateFiles = new ArrayList<>();
        mDuplicateFolderResult = new SparseArray<>();
        mDuplicateFileResult = new SparseArray<>();
        mDuplicateFolders.clear();
        mDuplicateFiles.clear();
        mDuplicateFolderResult.clear();
        mDuplicateFileResult.clear();

        // Contents go into lists created above, so the holder never keeps the caller's list
        // objects themselves.
        CollectionUtils.addAll(mDuplicateFolders, folders);
        CollectionUtils.addAll(mDuplicateFiles, files);

    }

    /**
     * Converts element by element, keeping order and skipping null results; a null source gives an
     * empty list, never null. For example, source [a, b, c] with a converter that returns null for
     * b gives [convert(a), convert(c)]. A null converter with a non-empty source throws
     * NullPointerException.
     */
    public static <R, F> List<R> convertResult(List<F> source, Converter<R, F> converter) {
        List<R> result = new ArrayList<>();
        if (source != null) {
            for (F f : source) {
                R r = converter.convert(f);
                if (r != null) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    /**
     * Appends to the bucket for flag, creating it when missing. The put is what stores a newly
     * created bucket; for an existing one it rewrites the same reference. Two calls with flag 1
     * leave one bucket holding two files.
     */
    public void addFileToResult(FILE file, int flag) {
        List<FILE> files = mDuplicateFileResult.get(flag);
        if (files == null) {
            files = new ArrayList<>();
        }
        files.add(file);
        mDuplicateFileResult.put(flag, files);
    }

    /**
     * Same get-or-create step as addFileToResult, but appends a whole list. A null fs makes addAll
     * throw NullPointerException before the put, so the array is left unchanged.
     */
    public void addFilesToResult(List<FILE> fs, int flag) {
        List<FILE> files = mDuplicateFileResult.get(flag);
        if (files == null) {
            files = new ArrayList<>();
        }
        files.addAll(fs);
        mDuplicateFileResult.put(flag, files);
    }

    public void addFolderToResult(FOLDER data, int flag) {
        List<FOLDER> folders = mDuplicateFolderResult.get(flag);
        if (folders == null) {
            folders = new ArrayList<>();
        }
        folders.add(data);
        mDuplicateFolderResult.put(flag, folders);
    }

    /**
     * Folder counterpart of addFilesToResult, with the same null behaviour for fs.
     */
    public void addFoldersToResult(List<FOLDER> fs, int flag) {
        List<FOLDER> folders = mDuplicateFolderResult.get(flag);
        if (folders == null) {
            folders = new ArrayList<>();
        }
        folders.addAll(fs);
        mDuplicateFolderResult.put(flag, folders);
    }

    /**
     * Counts only the lists given to the constructor, so the number does not change however many
     * entries are later filed into buckets; 2 folders and 3 files give 5.
     */
    public int duplicatedSize() {
        return CollectionUtils.size(mDuplicateFolders) +
                CollectionUtils.size(mDuplicateFiles);
    }


    /**
     * Fields that the chosen source does not fill keep Java defaults: null strings and 0 lengths.
     */
    public static class FileInfoHolder {
        public String currentName; // 当前文件名
        public String existName;

        public long currentLength;
        public long existLength; // 已存在文件大小

        public String currentCreatedAt;
        public String existCreatedAt;

        /**
         * Picks a buildFrom overload by the runtime type of object. A null object, or one of any
         * other type, returns a holder with every field at its default.
         */
        public static FileInfoHolder build(Object object) {
            FileInfoHolder holder = new FileInfoHolder();
            if (object instanceof CopyFilesResponseModel.FoldersEntity) {
                return holder.buildFrom((CopyFilesResponseModel.FoldersEntity) object);
            }
            if (object instanceof BaseFileOperationResponse.FilesEntity) {
                return holder.buildFrom((BaseFileOperationResponse.FilesEntity) object);
            }

            if (object instanceof FileComparator.FileEntity) {
                return holder.buildFrom((FileComparator.FileEntity) object);
            }
            return holder;
        }

        /**
         * Folder records supply no length here, so both length fields stay 0.
         */
        private FileInfoHolder buildFrom(CopyFilesResponseModel.FoldersEntity object) {
            CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity beMoved = object.toMoveOrCopy;
            currentName = beMoved.name;

            CopyFilesResponseModel.FoldersEntity.ExistEntity exist = object.exist;
            existName = exist.name;

            currentCreatedAt = beMoved.createdOrUpdatedAt;
            existCreatedAt = exist.createdOrUpdatedAt;
            return this;
        }

        private FileInfoHolder buildFrom(BaseFileOperationResponse.FilesEntity object) {
            BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity beMoved =
                    object.toMoveOrCopy;
            currentName = beMoved.name;

            BaseFileOperationResponse.FilesEntity.ExistEntity exist = object.exist;
            existName = exist.name;

            currentLength = beMoved.length;
            existLength = exist.length;

            currentCreatedAt = beMoved.createdAt;
            existCreatedAt = exist.createdAt;
            return this;
        }

        /**
         * The two timestamps differ in form. currentCreatedAt is the local file's last-modified
         * time in epoch milliseconds, written as a decimal string, while existCreatedAt is the
         * remote string as received. File.length() and lastModified() return 0 for a missing local
         * file.
         */
        private FileInfoHolder buildFrom(FileComparator.FileEntity object) {
            currentName = object.localFile.getName();
            existName = object.remoteFile.name;
            currentLength = object.localFile.length();
            existLength = StringUtils.toLong(object.remoteFile.length);
            currentCreatedAt = String.valueOf(object.localFile.lastModified());
            existCreatedAt = object.remoteFile.createdAt;
            return this;
        }
    }
}
