package com.pelvara.oa.sdk.image.display;

public class BitmapDisplayerImpl {
}
