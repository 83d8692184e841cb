package com.pelvara.oa.util;

public interface PhotoEditorView {
}
