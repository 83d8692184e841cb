package com.pelvara.oa.mail.activity;

/**
 * Indexes of the file browser icons, as ThemeModeManage.IconSet orders them.
 */
final class IconsByTheme {
    static final int FOLDER = 0;
    static final int TEXT = 1;
    static final int IMAGE = 2;
    static final int AUDIO = 3;
    static final int VIDEO = 4;
    static final int ARCHIVE = 5;
    static final int DOCUMENT = 6;
    static final int OTHER = 7;

    private IconsByTheme() {
    }
}
