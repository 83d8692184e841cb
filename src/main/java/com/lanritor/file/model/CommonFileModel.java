/*
 * Models a file record that points either at a remote URL or, through the LocalFileWrapper
 * subclass, at a file on the device. Its static helpers convert mixed collections of records into
 * Files, paths, URLs or URIs. They split each collection with two tests: whether an entry is a
 * LocalFileWrapper, and whether its url passes FileUtils.isFileUri. The factory methods build
 * records from a loose path string or from a decoded map, while the Builder sets only id and url.
 * Equality and hashing use the same six string fields.
 */
package com.lanritor.file.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CommonFileModel implements Serializable {

    private static final long serialVersionUID = 8869683371279245059L;

    /**
     * A wrapper contributes its wrapped File, which is null if the wrapper never received one. Any
     * other entry contributes a File only when its url is a file URI, so remote URLs are dropped.
     * dataList must not be null.
     */
    public static List<File> convert2FileList(Collection<CommonFileModel> dataList) {
        ArrayList<File> fileList = new ArrayList<>();
        for (CommonFileModel data : dataList) {
            if (data instanceof LocalFileWrapper) {
                fileList.add(((LocalFileWrapper) data).get());
            } else {
                if (FileUtils.isFileUri(data.url)) {
                    Uri uri = Uri.parse(data.url);
                    fileList.add(new File(uri.getPath()));
                }
            }
        }
        return fileList;
    }

    /**
     * Uses the same selection as convert2FileList but yields paths: a wrapper's getPath(), or the
     * path part of a file URI. Remote URLs are skipped.
     */
    public static List<String> convert2PathList(Collection<CommonFileModel> dataList) {
        List<String> pathList = new ArrayList<>();
        for (CommonFileModel data : dataList) {
            if (data instanceof LocalFileWrapper) {
                pathList.add(data.getPath());
            } else {
                if (FileUtils.isFileUri(data.url)) {
                    Uri uri = Uri.parse(data.url);
                    pathList.add(uri.getPath());
                }
            }
        }
        return pathList;
    }

    /**
     * Keeps, in input order, only the urls that are not file URIs. A null collection gives an
     * empty list.
     */
    public static List<String> convert2UrlList(Collection<CommonFileModel> data) {
        List<String> urlList = new ArrayList<>();
        if (data == null) {
            return urlList;
        }
        for (CommonFileModel commonFileModel : data) {
            if (FileUtils.isFileUri(commonFileModel.url)) {
                continue;
            }
            urlList.add(commonFileModel.url);
        }
        return urlList;
    }

    /**
     * Passes every url through FileUtils.toUri, so the result has one entry per input. A null
     * collection gives an empty list.
     */
    public static List<String> convert2URIList(Collection<CommonFileModel> data) {
        List<String> urlList = new ArrayList<>();
        if (data == null) {
            return urlList;
        }
        for (CommonFileModel commonFileModel : data) {
            urlList.add(FileUtils.toUri(commonFileModel.url));
        }
        return urlList;
    }

    /**
     * Existing wrappers are returned as they are. Plain records with a file URI become new
     * wrappers built from that url, and remote entries are left out.
     */
    public static List<LocalFileWrapper> filterLocalFileWrapper(Collection<CommonFileModel> dataList) {
        List<LocalFileWrapper> list = new ArrayList<>();
        for (CommonFileModel data : dataList) {
            if (data instanceof LocalFileWrapper) {
                list.add(((LocalFileWrapper) data));
            } else {
                if (FileUtils.isFileUri(data.url)) {
                    list.add(new LocalFileWrapper(data.url));
                }
            }
        }
        return list;
    }

    public static List<CommonFileModel> filterUploadedFileModel(List<CommonFileModel> commonFileModels) {
        List<CommonFileModel> result = new ArrayList<>();
        // Iterates over a copy of the input, which is not modified. The result keeps only records
        // that are neither wrappers nor carry a file URI.
        List<CommonFileModel> copy = new ArrayList<>(commonFileModels);
        for (CommonFileModel model : copy) {
            if (model instanceof LocalFileWrapper) {
                continue;
            }
            if (FileUtils.isFileUri(model.url)) {
                continue;
            }
            result.add(model);
        }

        return result;
    }

    /**
     * 兼容旧文件和空字符串
     *
     * @return 可用的 CommonFileModel 或者 LocalFileWrapper
     */
    public static CommonFileModel fromConfusePath(String confusePath) {
        // toUri normalises the input first, so a plain path and a URI are tested the same way. For
        // a file URI, the original string, not realPath, is wrapped, and null is returned when no
        // wrapper could be built. Otherwise the normalised value becomes the url, and
        // ImageUtil.getIdFromUrl derives the id from it.
        String realPath = FileUtils.toUri(confusePath);
        if (FileUtils.isFileUri(realPath)) {
            //有可能是原来内部目录的文件
            LocalFileWrapper localFileWrapper = fromLocalPath(confusePath);
            if (localFileWrapper != null) {
                return localFileWrapper;
            }
        } else {
            Builder builder = CommonFileModel.newBuilder();
            builder.setId(ImageUtil.getIdFromUrl(realPath));
            builder.setUrl(realPath);
            return builder.build();
        }
        return null;
    }

    /**
     * LocalFileWrapper.from returns null only for a null or empty path. This method therefore
     * returns null for such input and a wrapper for any other string, even one naming a file that
     * does not exist.
     */
    public static LocalFileWrapper fromLocalPath(String localPath) {
        LocalFileWrapper filePathWrapper = LocalFileWrapper.from(localPath);
        if (filePathWrapper == null) {
            if (!TextUtils.isEmpty(localPath)) {
                return new LocalFileWrapper(localPath);
            }
        }
        return filePathWrapper;
    }

    /**
     * Each value is cast to String, so a non-string value under one of these keys throws
     * ClassCastException. A missing key leaves its field null, and editable and sourceIdInfo are
     * not read. raw must not be null.
     */
    public static CommonFileModel fromMap(Map raw) {
        CommonFileModel commonFileModel = new CommonFileModel();
        commonFileModel.id = (String) raw.get("id");
        commonFileModel.name = (String) raw.get("name");
        commonFileModel.type = (String) raw.get("type");
        commonFileModel.length = (String) raw.get("length");
        commonFileModel.url = (String) raw.get("url");
        commonFileModel.createdAt = (String) raw.get("createdAt");
        return commonFileModel;
    }

    /**
     * Expose marks a field for Gson when Gson is configured to honour the annotation; all eight
     * fields carry it.
     */
    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public String type;

    /**
     * The size is held as text; length() parses it into a number.
     */
    @Expose
    public String length;

    @Expose
    public String createdAt;

    @Expose//该文件url
    public String url;

    @Expose
    public boolean editable;

    @Expose
    public FileUserMeta sourceIdInfo;

    @Override
    public String toString() {
        return "CommonFileModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", length='" + length + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * Copies every builder field, but the Builder has setters only for id and url. As a result,
     * name, type, length and createdAt come out null, and editable comes out false.
     */
    private CommonFileModel(Builder builder) {
        id = builder.id;
        name = builder.name;
        type = builder.type;
        length = builder.length;
        createdAt = builder.createdAt;
        url = builder.url;
        editable = builder.editable;
    }

    public CommonFileModel() {
    }

    public CommonFileModel(String url) {
        this.url = url;
    }

    /**
     * The base class accepts every record; PreviewParam.addFile checks this before adding one.
     */
    public boolean isValid() {
        return true;
    }

    public boolean isLocalFile() {
        return FileUtils.isFileUri(url);
    }


    /**
     * Compares id, name, type, length, createdAt and url, treating two nulls as equal; editable
     * and sourceIdInfo are ignored. Because of the getClass check, a LocalFileWrapper never equals
     * a plain CommonFileModel, even when all six fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CommonFileModel that = (CommonFileModel) o;

        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (type != null ? !type.equals(that.type) : that.type != null) {
            return false;
        }
        if (length != null ? !length.equals(that.length) : that.length != null)
            return false;
        if (createdAt != null ? !createdAt.equals(that.createdAt) : that.createdAt != null)
            return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    /**
     * Returns 0 when the text is null, empty or not a valid long. For example, "2048" gives 2048,
     * while "2 KB" throws inside the try and falls back to 0.
     */
    public long length() {
        long length = 0;
        if (this.length != null && !"".equals(this.length)) {
            try {
                length = Long.valueOf(this.length);
            } catch (Exception e) {
            }
        }
        return length;
    }

    /**
     * A plain record has no separate path, so the url is returned as is; LocalFileWrapper returns
     * a file system path instead.
     */
    public String getPath() {
        return url;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal records get the same hash. Each
     * step multiplies the running result by 31 and adds the next field's hash, or 0 for null.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (length != null ? length.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String id;
        private String name;
        private String type;
        private String length;
        private String createdAt;
        private String url;
        private boolean editable;

        private Builder() {
        }

        public Builder setId(String val) {
            id = val;
            return this;
        }

        public Builder setUrl(String val) {
            url = val;
            return this;
        }

        public CommonFileModel build() {
            return new CommonFileModel(this);
        }
    }

    /**
     * This is a non-static inner class, so each instance belongs to an enclosing CommonFileModel.
     * Its fields are exposed to Gson like the outer ones.
     */
    public class FileUserMeta implements Serializable {
        @Expose
        public String avatar;
        @Expose
        public String fullname;
        @Expose
        public String id;
    }
}
