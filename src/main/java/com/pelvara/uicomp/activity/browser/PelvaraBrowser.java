package com.pelvara.uicomp.activity.browser;

public class PelvaraBrowser {
}
