package com.pelvara.design.widget.selectitem;

// SHELL
public interface EditableView {
}
