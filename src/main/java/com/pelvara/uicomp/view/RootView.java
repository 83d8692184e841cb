package com.pelvara.uicomp.view;

public class RootView {
}
