package com.pelvara.design.utils;

// SHELL
public class SDKUtils {
}
