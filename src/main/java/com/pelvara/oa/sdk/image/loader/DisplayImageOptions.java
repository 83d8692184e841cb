package com.pelvara.oa.sdk.image.loader;

public class DisplayImageOptions {
}
