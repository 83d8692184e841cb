package com.pelvara.oa.sdk.image.display;

public class BitmapDisplayer {
}
