package com.pelvara.design.widget.appmsg;

// SHELL
public class AppMsg {
    public static class Style {}
}
