package com.pelvara.oa.sdk.adapter;

public class AdapterCursor {
}
