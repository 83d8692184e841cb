package com.pelvara.oa.mail.utils;

public class ThemeModeManage {
    public enum ThemeMode {}
}
