package com.pelvara.design.widget.guide;

// SHELL
public class UserGuideWindow {
    public static class Builder {}
    public interface OnItemCloseListener {}
}
