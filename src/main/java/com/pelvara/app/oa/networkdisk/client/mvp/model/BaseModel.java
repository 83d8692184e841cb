/*
 * Base for the disk models. Each subclass gets the Context passed to its constructor as a
 * protected field.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.content.Context;

/**
 * Model 基类，context 用作网络请求的 tag 和读取资源
 */
public abstract class BaseModel {
    protected Context context;

    public BaseModel(Context context) {
        this.context = context;
    }
}
