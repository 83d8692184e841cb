/*
 * Carries file metadata and converts it to the MyFile DAO entity and to a list FileItem; the
 * MyFile constructor maps the same seven fields back. Two models are equal when their ids match.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.io.File;
import java.io.Serializable;

public class CommonFileModel implements Serializable {
    public String id;
    public String version;
    public String name;
    public String type;
    public String length;
    public String createdAt;
    public String url;

    /**
     * Copies field by field: length goes to fsize, createdAt to ftime and url to remotesrc.
     * recordid is always set to -11.
     */
    public static MyFile build(CommonFileModel model) {
        MyFile file = new MyFile();

        file.setFileid(model.id);
        file.setFversion(model.version);
        file.setFname(model.name);
        file.setType(model.type);
        file.setFsize(model.length);
        file.setFtime(model.createdAt);
        file.setRemotesrc(model.url);
        file.setRecordid(-11L);
        return file;
    }

    /**
     * Looks up a local copy through a MyFile built from this model, then picks the icon from the
     * file name.
     */
    public static FileItem buildAbstractDataItem(CommonFileModel model) {

        File f = GlobalModel.getInst().attachmentDownloadManager.getLocalFile(new BasicDetailModel$AttachmentNew(build(model)));
        // This is true only if the download manager returns a path that is a regular file. Null, a
        // directory or a file absent from disk all give false.
        boolean exists = null != f && f.isFile();

        return new FileItem(model.name, model.length,
                CustomeDetailAttachmentView.getAttachmentIcon(model.name),
                model.id, model.url, exists);
    }

    public CommonFileModel() {
    }

    public CommonFileModel(String id, String version, String name, String type, String length, String createdAt, String url) {
        this.id = id;
        this.version = version;
        this.name = name;
        this.type = type;
        this.length = length;
        this.createdAt = createdAt;
        this.url = url;
    }

    public CommonFileModel(MyFile file) {
        this.id = file.getFileid();
        this.version = file.getFversion();
        this.name = file.getFname();
        this.type = file.getType();
        this.length = file.getFsize();
        this.createdAt = file.getFtime();
        this.url = file.getRemotesrc();
    }

    /**
     * Compares only ids, so two versions of one file count as equal, and version and the other
     * fields are ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (null == other || !(other instanceof CommonFileModel)) {
            return false;
        }

        CommonFileModel model = (CommonFileModel) other;
        return id.equals(model.id);
    }
}
