package com.lanritor.module;

/**
 * Log texts shared by the modules.
 */
public class ModuleConstants {
    public static final String TAG = "Module";
    public static final String MODULE_CREATED = "module created";
    public static final String LOG_CLASS_CONSTRUCTER = "class constructed";
}
