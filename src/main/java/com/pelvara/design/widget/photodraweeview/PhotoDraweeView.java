package com.pelvara.design.widget.photodraweeview;

// SHELL
public class PhotoDraweeView extends com.facebook.drawee.view.SimpleDraweeView {
    public PhotoDraweeView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
