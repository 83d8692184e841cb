package com.pelvara.uicomp;

public class ViewClickListener {
}
