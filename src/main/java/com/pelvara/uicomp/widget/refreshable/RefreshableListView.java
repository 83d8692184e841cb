package com.pelvara.uicomp.widget.refreshable;

public class RefreshableListView {
}
