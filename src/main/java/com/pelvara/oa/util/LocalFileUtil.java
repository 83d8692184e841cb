package com.pelvara.oa.util;

public class LocalFileUtil {
}
