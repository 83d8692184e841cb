/*
 * Filter choice for image editing, with an image resource id. Two filters are equal when their
 * filterClassName strings match, and the hash uses the same field, so equal filters behave alike
 * in hash-based collections.
 */
package com.pelvara.oa.model;

import java.io.Serializable;

public class ImageEffectFilterModel extends ImageEffectModel implements Serializable {
    public int filterImgRes;
    public String filterClassName = "";

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageEffectFilterModel)) {
            return false;
        }
        ImageEffectFilterModel filter = (ImageEffectFilterModel) o;
        return filterClassName.equals(filter.filterClassName);
    }

    @Override
    public int hashCode() {
        return filterClassName == null ? 0 : filterClassName.hashCode();
    }
}
