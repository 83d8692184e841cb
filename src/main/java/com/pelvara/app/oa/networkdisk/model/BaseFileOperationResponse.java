/*
 * JSON-mapped result of a file operation. Each FilesEntity pairs the file being moved or copied
 * with the same-named file already at the destination, and sizes arrive as int lengths.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * 复制、移动、上传等文件操作的返回：hasDuplicate 表示目标文件夹中有重名文件，files 为重名的文件
 */
@JsonSerializable
public class BaseFileOperationResponse implements Serializable {
    /**
     * Arrives as a String, so callers compare its text rather than test a boolean.
     */
    public String hasDuplicate;
    public String to;
    public List<FilesEntity> files;

    @JsonSerializable
    public static class FilesEntity implements Serializable {
        public ToMoveOrCopyEntity toMoveOrCopy;
        public ExistEntity exist;

        @JsonSerializable
        public static class ToMoveOrCopyEntity implements Serializable {
            public String id;
            public String name;
            public int length;
            public String createdAt;
        }

        @JsonSerializable
        public static class ExistEntity implements Serializable {
            public String name;
            public int length;
            public String createdAt;
        }
    }
}
