package com.pelvara.uicomp.widget.DeleteableListView;

public class ImageAddListener {
}
