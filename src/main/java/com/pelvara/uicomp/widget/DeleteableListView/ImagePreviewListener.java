package com.pelvara.uicomp.widget.DeleteableListView;

public interface ImagePreviewListener {
}
