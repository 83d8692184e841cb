package com.pelvara.design.widget.guide;

// SHELL
public class NewFeatureAdapter {
}
