/*
 * Base for form elements: each subclass builds its own row view from an EModel, reports whether it
 * holds data, highlights its layout through hideLayout and may turn its input into an
 * ElementModel. Subclasses read editable while building their views, so setEditable has to be
 * called before createView. bind hands over a settings helper and key, which ContactElement reads.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;

/**
 * 表单元素抽象类，每种类型的元素需要继承之
 */
public abstract class AbstractElement {

    /**
     * 元素数据模型
     */
    protected EModel model;
    protected boolean editable;

    public AbstractElement(EModel model) {
        this.model = model;
    }

    /**
     * default setting support, used by elements such as ContactElement
     */
    DefaultSettingUtil settingUtil;
    String settingKey;

    /**
     * bind setting keys
     */
    public void bind(String key, DefaultSettingUtil settingUtil) {
        this.settingKey = key;
        this.settingUtil = settingUtil;
    }

    public EModel getModel() {
        return model;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 构建元素View
     */
    public abstract View createView(ViewGroup parent);

    /**
     * 判断元素数据是否为空
     */
    public boolean isEmpty() {
        // The default reports data as present; subclasses that hold user input override this.
        return false;
    }

    public abstract void hideLayout();

    /**
     * 转换为ElementModel对象
     */
    public ElementModel toElementModel() {
        // The default yields null; only subclasses that override this produce a model.
        return null;
    }
}
