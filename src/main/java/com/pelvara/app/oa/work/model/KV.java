package com.pelvara.app.oa.work.model;

/**
 * 名称与取值一对，如消息分类“审批”与其类型值 -3
 */
public class KV {
    private String key;
    private int value;

    public KV(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
