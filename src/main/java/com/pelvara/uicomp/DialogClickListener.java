package com.pelvara.uicomp;

public class DialogClickListener<T0, T1> {
}
