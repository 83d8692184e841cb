/*
 * Extends the file operation result with folder name clashes. Each FoldersEntity pairs the folder
 * being moved or copied with the existing folder of the same name. Its nested classes reuse the
 * names used under FilesEntity but are distinct types.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * 复制、移动的返回，除文件外还带有重名的文件夹
 */
@JsonSerializable
public class CopyFilesResponseModel extends BaseFileOperationResponse {
    public List<FoldersEntity> folders;

    @JsonSerializable
    public static class FoldersEntity implements Serializable {
        public ToMoveOrCopyEntity toMoveOrCopy;
        public ExistEntity exist;

        /**
         * Folders carry an id, an update time and an updater in place of a file's length.
         */
        @JsonSerializable
        public static class ToMoveOrCopyEntity implements Serializable {
            public String id;
            public String name;
            public String createdOrUpdatedAt;
            public String updatedById;
        }

        @JsonSerializable
        public static class ExistEntity implements Serializable {
            public String id;
            public String name;
            public String createdOrUpdatedAt;
            public String updatedById;
        }
    }
}
