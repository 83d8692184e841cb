package com.pelvara.uicomp.widget.listview.AutoLineList;

public class AutoLineItemClickListener {
}
