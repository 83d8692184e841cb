package com.pelvara.uicomp.widget.switchbutton.view;

public class SwitchButton {
}
