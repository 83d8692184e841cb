/*
 * Base for presenters: the view is held only through a weak reference, which attachView sets and
 * detachView releases.
 */
package com.pelvara.app.oa.networkdisk.client.mvp;

import com.pelvara.app.oa.networkdisk.client.mvp.view.BaseView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Presenter基类
 */
public abstract class BasePresenter<V extends BaseView> {

    /**
     * viewRef is null before attachView and after detachView, and viewRef.get() can return null
     * once the view has been collected.
     */
    protected Reference<V> viewRef;

    /**
     * 关联View
     * @param view  View层接口
     */
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * 回收View资源
     */
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

}
