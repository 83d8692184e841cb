package com.pelvara.uicomp.widget.SrollableLinearLayout;

public class ScrollableTabView {
}
