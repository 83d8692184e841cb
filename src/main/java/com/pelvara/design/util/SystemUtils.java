package com.pelvara.design.util;

// SHELL
public class SystemUtils {
}
