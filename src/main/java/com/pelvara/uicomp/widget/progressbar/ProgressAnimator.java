package com.pelvara.uicomp.widget.progressbar;

public class ProgressAnimator {
}
