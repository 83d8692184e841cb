package com.pelvara.uicomp.widget.DeleteableListView;

public interface ImageItemClickListener {
}
