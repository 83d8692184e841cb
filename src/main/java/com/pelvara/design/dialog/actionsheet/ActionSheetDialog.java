package com.pelvara.design.dialog.actionsheet;

// SHELL
public class ActionSheetDialog {
}
