package com.pelvara.design.dialog;

// SHELL
public class SmallLoadingDialog extends android.app.Dialog {
    public SmallLoadingDialog(android.content.Context c) { super(c); }
}
