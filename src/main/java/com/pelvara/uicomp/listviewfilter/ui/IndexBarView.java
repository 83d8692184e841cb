package com.pelvara.uicomp.listviewfilter.ui;

public class IndexBarView {
}
