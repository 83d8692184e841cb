package com.pelvara.oa.model;

/**
 * This base is not Serializable, so effectType and effectName are not written when a subclass is
 * serialized. They come back as 0 and "".
 */
public class ImageEffectModel {
    public static final int EFFECT_TYPE_FILTER = 0;
    public static final int EFFECT_TYPE_STAMP = 1;
    
    public int effectType;
    public String effectName = "";  //for filter:class name for stamp: id
}
