/*
 * Coordinates calculated fields. A create event carries the numeric elements and the keys of the
 * math elements. A calculate event carries the key of the element that changed. The sender also
 * receives what it posts, so isSelfMsg checks a key against mMathElementKeys.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.core.IElement;

import java.util.List;

/**
 * 创建该事件的时候需要注意
 * 触发事件的元素也会同时接收到该事件
 * 所以要判断是否是自己发的事件
 */

public class MathEvent {
    private static final int MATH_EVENT_TYPE_CREATE = 0;
    private static final int MATH_EVENT_TYPE_CALCULATE = 1;
    private int _status;
    private String _key = "";

    public List<IElement> numList;
    public List<String> mMathElementKeys;

    private MathEvent(int status) {
        this._status = status;
    }

    public static MathEvent buildCalculate(String key) {
        MathEvent event = new MathEvent(MATH_EVENT_TYPE_CALCULATE);
        event._key = key;
        return event;
    }


    public static MathEvent buildCreate(List<IElement> nums, List<String> mathElementKeys) {
        MathEvent event = new MathEvent(MATH_EVENT_TYPE_CREATE);

        event.numList = nums;
        event.mMathElementKeys = mathElementKeys;
        return event;
    }

    public String getKey() {
        return _key;
    }


    /**
     * The private constructor plus two builders means any instance is either create (0) or
     * calculate (1).
     */
    public boolean isCreate() {
        return _status == MATH_EVENT_TYPE_CREATE;
    }


    /**
     * Calculate events never set mMathElementKeys, so for them this always returns false.
     */
    public boolean isSelfMsg(String key) {
        if (mMathElementKeys != null) {
            return mMathElementKeys.contains(key);
        }
        return false;
    }
}
