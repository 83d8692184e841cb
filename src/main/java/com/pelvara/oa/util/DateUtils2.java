package com.pelvara.oa.util;

public class DateUtils2 {
}
