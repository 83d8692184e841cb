package com.lanritor.libzxing;

// SHELL
public class ZXingDeepLinkModuleLoader {
}
