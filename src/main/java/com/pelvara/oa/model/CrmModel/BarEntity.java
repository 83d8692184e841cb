/*
 * Bundles a DictItem with an integer value and an integer color, all set once by the constructor.
 */
package com.pelvara.oa.model.CrmModel;

public class BarEntity {
    public DictItem dictItem;
    public int value;
    public int color;

    public BarEntity(DictItem mDictItem, int mValue, int mColor){
        dictItem = mDictItem;
        value = mValue;
        color = mColor;
    }
}
