package com.pelvara.oa.sdk.image.loader;

public interface ImageLoader {
}
