package com.pelvara.uicomp.widget.dialog;

public class TitleContentDialog {
}
