package com.pelvara.oa.dialog;

public class MapTypeDialog {
}
