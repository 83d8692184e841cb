package com.pelvara.oa.sdk.image.loader.assist;

/**
 * How a picture is scaled while decoding: EXACTLY down to the view's size, EXACTLY_STRETCHED
 * down or up to it.
 */
public enum ImageScaleType {
    EXACTLY, EXACTLY_STRETCHED
}
