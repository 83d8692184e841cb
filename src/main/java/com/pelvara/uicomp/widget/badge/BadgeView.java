package com.pelvara.uicomp.widget.badge;

public class BadgeView {
}
