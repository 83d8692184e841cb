package com.pelvara.uicomp.widget.photoview;

public class ImageAttacher {
}
