package com.pelvara.design.view;

// SHELL
public class CategorySelector {
    public static class CategoryItem {}
    public interface OnTypeChangedListener {}
}
