/*
 * Serializable model of one change entry: option id, content, display name, operator, free-form
 * extra data, a row number, and lists of image and attachment files. Every field carries @Expose,
 * which matters only to a Gson instance built to exclude unexposed fields. The two list setters
 * copy the caller's elements into a list this object owns instead of keeping the caller's list.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程变更项模型
 */
public class ChangeOperation implements Serializable {

    /**
     * 变更选项ID
     */
    @Expose
    private String changeOptionId;

    /**
     * 变更内容
     */
    @Expose
    private String changeOptionContent;
    /**
     * 图片
     */
    @Expose
    private List<CommonFileModel> images;

    /**
     * 附件
     */
    @Expose
    private List<CommonFileModel> attachments;

    /**
     * 操作人
     */
    @Expose
    private String operator;

    /**
     * 额外数据
     */
    @Expose
    private Object changeData;
    /**
     * 变更显示名称
     */
    @Expose
    private String changeOptionName;

    /**
     * rowno has a getter but no setter, so outside this class it can only be filled reflectively,
     * as Gson does.
     */
    @Expose
    private int rowno;


    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    public Object getChangeData() {
        return changeData;
    }

    public String getChangeOptionContent() {
        return changeOptionContent;
    }

    public String getChangeOptionId() {
        return changeOptionId;
    }

    public String getChangeOptionName() {
        return changeOptionName;
    }

    public List<CommonFileModel> getImages() {
        return images;
    }

    public String getOperator() {
        return operator;
    }

    public int getRowno() {
        return rowno;
    }

    /**
     * The first call creates the list; later calls clear and refill that same instance, so a list
     * obtained earlier from getAttachments shows the new contents. A null argument throws
     * NullPointerException from addAll after clear has already emptied the list.
     */
    public void setAttachments(List<CommonFileModel> attachments) {
        if (null == this.attachments) {
            this.attachments = new ArrayList<>();
        }
        this.attachments.clear();
        //noinspection ConstantConditions
        this.attachments.addAll(attachments);
    }

    public void setChangeData(Object changeData) {
        this.changeData = changeData;
    }

    public void setChangeOptionContent(String changeOptionContent) {
        this.changeOptionContent = changeOptionContent;
    }

    public void setChangeOptionId(String changeOptionId) {
        this.changeOptionId = changeOptionId;
    }

    public void setChangeOptionName(String changeOptionName) {
        this.changeOptionName = changeOptionName;
    }

    /**
     * Same copy-in behavior as setAttachments, applied to images.
     */
    public void setImages(List<CommonFileModel> images) {
        if (null == this.images) {
            this.images = new ArrayList<>();
        }
        this.images.clear();
        //noinspection ConstantConditions
        this.images.addAll(images);
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

}
