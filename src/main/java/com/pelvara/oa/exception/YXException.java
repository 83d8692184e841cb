package com.pelvara.oa.exception;

public class YXException {
}
