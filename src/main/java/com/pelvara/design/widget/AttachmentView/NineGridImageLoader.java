package com.pelvara.design.widget.AttachmentView;

// SHELL
public class NineGridImageLoader {
}
