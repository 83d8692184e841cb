package com.pelvara.oa.dialog;

public class FreeUserTipDialogHandler {
}
