/*
 * A serializable attachment record of name, length, url and id strings. Its constructors copy
 * these four values from a MyFile, a MyFileModel or a DeleteableListView FileItem.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.io.Serializable;

public class BasicDetailModel$AttachmentNew implements Serializable {
    public String name;
    public String length;
    public String url;
    public String id;

    /**
     * Leaves every field null.
     */
    public BasicDetailModel$AttachmentNew() {

    }

    public BasicDetailModel$AttachmentNew(String name, String length, String url, String id) {
        this.name = name;
        this.length = length;
        this.url = url;
        this.id = id;
    }

    /**
     * Each copying constructor dereferences its argument, so a null source throws
     * NullPointerException.
     */
    public BasicDetailModel$AttachmentNew(MyFile file) {
        this.name = file.getFname();
        // The numeric size becomes its decimal string, so length is text here just as in the other
        // sources.
        this.length = String.valueOf(file.getFsize());
        this.url = file.getRemotesrc();
        this.id = file.getFileid();
    }

    public BasicDetailModel$AttachmentNew(MyFileModel file) {
        this.name = file.getName();
        this.length = file.getLength();
        this.url = file.getUrl();
        this.id = file.getId();
    }

    public BasicDetailModel$AttachmentNew(FileItem fileItem) {
        this.name = fileItem.getName();
        this.length = fileItem.getLength();
        this.url = fileItem.getUrl();
        this.id = fileItem.getId();
    }

}
