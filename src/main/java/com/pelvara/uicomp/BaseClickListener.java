package com.pelvara.uicomp;

public class BaseClickListener {
}
