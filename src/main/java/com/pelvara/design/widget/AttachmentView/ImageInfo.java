package com.pelvara.design.widget.AttachmentView;

// SHELL
public class ImageInfo implements java.io.Serializable {
}
