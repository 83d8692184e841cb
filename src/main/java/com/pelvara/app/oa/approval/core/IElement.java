package com.pelvara.app.oa.approval.core;

import android.view.View;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * A form control of an approval; T is the type returned by getData.
 */
public interface IElement<T> {
    /**
     * @return 获得控件类型
     */
    String getType();
    /**
     * @return 获取控件标签
     */
    String getLabel();
    /**
     * @return 获取KEY值
     */
    String getKey();
    /**
     * @return 获取数据
     */
    T getData();
    /**
     * @return 获取View
     */
    View getView();

    /**
     * @return 是否为空
     */
    boolean isEmpty();

    /**
     * @return 是否已填写
     */
    boolean isValid();

    /**
     * @return 获得配置
     */
    ApprovalOptionsModel getOptionsModel();

    /**
     * 当控件被移除时候执行
     */
    void onDetachedFromWindow();

    /**
     * 设置数据改变监听器
     */
    void setOnDataChangedListener(OnDataChangedListener listener);

    /**
     * Set through setOnDataChangedListener; onDataChanged receives a key string.
     */
    interface OnDataChangedListener{
        void onDataChanged(String key);
    }
}
