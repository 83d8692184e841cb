package com.pelvara.oa.sdk.adapter;

public interface CompleteBtnCallBack {
}
