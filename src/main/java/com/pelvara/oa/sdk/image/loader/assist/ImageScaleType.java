package com.pelvara.oa.sdk.image.loader.assist;

public class ImageScaleType {
}
