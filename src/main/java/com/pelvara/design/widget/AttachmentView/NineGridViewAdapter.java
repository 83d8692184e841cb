package com.pelvara.design.widget.AttachmentView;

// SHELL
public abstract class NineGridViewAdapter {
}
