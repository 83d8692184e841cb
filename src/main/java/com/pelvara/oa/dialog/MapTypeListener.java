package com.pelvara.oa.dialog;

public interface MapTypeListener {
}
