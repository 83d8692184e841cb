package com.lanritor.libzxing;

// SHELL
public class CaptureActivity extends android.app.Activity {
}
