/*
 * Holds file metadata as six strings that Gson serializes through their @Expose fields. The static
 * helpers split a mixed collection into a local part and an uploaded part. An element counts as
 * local if it is a LocalFileWrapper or if FileUtils.isFileUri accepts its url; every other element
 * counts as uploaded. Each helper keeps the input order. equals and hashCode cover all six fields.
 */
package com.pelvara.app.oa.core.model;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A file reference that is either local or uploaded. The static helpers sort elements by
 * instanceof LocalFileWrapper and by FileUtils.isFileUri(url).
 */
public class CommonFileModel implements Serializable {
    private static final long serialVersionUID = 8869683371279245059L;
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String type;
    @Expose
    public String length;
    @Expose
    public String createdAt;
    @Expose
    public String url;

    public CommonFileModel() {
    }

    /**
     * All fields other than url stay null; the type adapters omit null fields when writing.
     */
    public CommonFileModel(String url) {
        this.url = url;
    }

    public CommonFileModel(String id, String name, String type, String length, String createdAt, String url) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.length = length;
        this.createdAt = createdAt;
        this.url = url;
    }

    public static LocalFileWrapper fromLocalPath(String path) {
        return new LocalFileWrapper(path);
    }

    /**
     * The path is first normalized with FileUtils.toUri. If that gives a file URI, the original
     * path, not the URI, is wrapped. Otherwise the result is a remote model whose id comes from
     * ImageUtil.getIdFromUrl, with empty strings for name, type, length and createdAt.
     */
    public static CommonFileModel fromConfusePath(String path) {
        String uri = FileUtils.toUri(path);
        return FileUtils.isFileUri(uri) ? fromLocalPath(path) : new CommonFileModel(ImageUtil.getIdFromUrl(uri), "", "", "", "", uri);
    }

    /**
     * A LocalFileWrapper is kept as is, even when FileUtils.isFileUri on its url is false; any other element is
     * wrapped only when FileUtils.isFileUri(url) is true. A null collection or element throws.
     */
    public static List<LocalFileWrapper> filterLocalFileWrapper(Collection<CommonFileModel> models) {
        List<LocalFileWrapper> wrappers = new ArrayList<>();
        for (CommonFileModel e : models) {
            if (e instanceof LocalFileWrapper) {
                wrappers.add((LocalFileWrapper) e);
            } else if (FileUtils.isFileUri(e.url)) {
                wrappers.add(new LocalFileWrapper(e.url));
            }
        }

        return wrappers;
    }

    /**
     * Keeps exactly the elements that filterLocalFileWrapper drops, so each element lands in
     * exactly one of the two lists. A null collection or a null element throws.
     */
    public static List<CommonFileModel> filterUploadedFileModel(Collection<CommonFileModel> models) {
        List<CommonFileModel> uploadedFiles = new ArrayList<>();

        for (CommonFileModel c : models) {
            if (!(c instanceof LocalFileWrapper) && !FileUtils.isFileUri(c.url)) {
                uploadedFiles.add(c);
            }
        }

        return uploadedFiles;
    }

    /**
     * Chooses elements the same way as filterLocalFileWrapper. A wrapper contributes getPath(),
     * which falls back to its url's path or to an empty string when it holds no File. A plain
     * model with a file URI contributes the path part of its url. Remote elements are skipped.
     */
    public static List<String> convert2PathList(Collection<CommonFileModel> models) {
        List<String> list = new ArrayList<>();

        for (CommonFileModel cm : models) {
            if (cm instanceof LocalFileWrapper) {
                list.add(((LocalFileWrapper) cm).getPath());
            } else if (FileUtils.isFileUri(cm.url)) {
                list.add(Uri.parse(cm.url).getPath());
            }
        }

        return list;
    }

    /**
     * A wrapper contributes its own File object, so this is null for a wrapper whose File was
     * never set. A plain model with a file URI gets a new File built from the url's path.
     */
    public static List<File> convert2FileList(Collection<CommonFileModel> models) {
        List<File> list = new ArrayList<>();
        for (CommonFileModel cm : models) {
            if (cm instanceof LocalFileWrapper) {
                list.add(((LocalFileWrapper) cm).get());
            } else if (FileUtils.isFileUri(cm.url)) {
                list.add(new File(Uri.parse(cm.url).getPath()));
            }
        }

        return list;
    }

    /**
     * Unlike the helpers above, a null collection gives an empty list. Wrappers are included too
     * when FileUtils.isFileUri on their url is false.
     */
    public static List<String> convert2UrlList(Collection<CommonFileModel> models) {
        List<String> list = new ArrayList<>();

        if (models != null) {
            for (CommonFileModel e : models) {
                if (!FileUtils.isFileUri(e.url)) {
                    list.add(e.url);
                }
            }
        }

        return list;
    }

    /**
     * Runs every url through FileUtils.toUri with no filtering, so local and remote entries both
     * appear. A null collection gives an empty list.
     */
    public static List<String> convert2URIList(Collection<CommonFileModel> models) {
        List<String> list = new ArrayList<>();

        if (models != null) {
            for (CommonFileModel e : models) {
                list.add(FileUtils.toUri(e.url));
            }
        }

        return list;
    }

    /**
     * Built from convert2UrlList, so a null collection gives an empty array.
     */
    public static String[] convert2UrlArrays(Collection<CommonFileModel> models) {
        List<String> list = convert2UrlList(models);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Returns true for every instance; no field is checked here.
     */
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The check uses getClass rather than instanceof, so a LocalFileWrapper never equals a
        // plain CommonFileModel even when all six fields match.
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
        if (length != null ? !length.equals(that.length) : that.length != null) {
            return false;
        }
        if (createdAt != null ? !createdAt.equals(that.createdAt) : that.createdAt != null) {
            return false;
        }
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields that equals compares, in the same order, using the 31
        // multiplier; a null field contributes 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (length != null ? length.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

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
}
