/*
 * Read-only view of a file record, built from a MyFile DAO entity by copying its id, size, type,
 * time, remote source and name. The no-argument constructor leaves every field null. Equality and
 * hashing depend only on the id, so two models with the same file id count as one in sets and
 * maps. The COLUMN_ constants name the stored file columns as strings.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.dao.MyFile;

public class MyFileModel {
    public final static String COLUMN_MYFILE_ID = "fileid";
    public final static String COLUMN_NAME = "fname";
    public final static String COLUMN_FROM = "ffrom";
    public final static String COLUMN_RECORDID = "recordid";
    public final static String COLUMN_VERSION = "fversion";
    public final static String COLUMN_SIZE = "fsize";
    public final static String COLUMN_REMOTESRC = "remotesrc";
    public final static String COLUMN_TYPE = "type";
    public final static String COLUMN_TIME = "ftime";
    public final static String COLUMN_COMMNENTUSERNAME ="commentusername";
    public final static String COLUMN_CREATEDBYME = "createdByMe";
    public final static String COLUMN_CARRIERTYPE = "carriertype";
    public final static String COLUMN_CARRIERID =  "carrierId";
    public static final long sDefaultCacheExpiredTime = 30 * 1000L;
    public static final String sDefaultUrl = "myFiles";
    private String id;
    private String length;
    private String type;
    private String createdAt;
    private String url;
    private String version;
    private String name;

    public MyFileModel() {
        super();
    }

    /**
     * Field mapping: fsize becomes length, ftime becomes createdAt, remotesrc becomes url, and
     * fname becomes name.
     */
    public MyFileModel(MyFile file) {
        id = file.getFileid();
        length = file.getFsize();
        type = file.getType();
        createdAt = file.getFtime();
        url = file.getRemotesrc();
        // Version is always the string "1" here; the entity's own version value is not read.
        version = "1";
        name = file.getFname();
    }

    public String getId() {
        return id;
    }

    public String getLength() {
        return length;
    }

    public String getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MyFileModel) {
            // Only ids are compared; length, name, url and the other fields play no part in
            // equality.
            return ((MyFileModel) o).getId().equals(id);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and a set id uses its String hash, which keeps hashing consistent
        // with the id-only equals.
        return id == null ? 0 : id.hashCode();
    }

}
