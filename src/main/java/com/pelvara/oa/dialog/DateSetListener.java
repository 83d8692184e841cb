package com.pelvara.oa.dialog;

public class DateSetListener {
}
