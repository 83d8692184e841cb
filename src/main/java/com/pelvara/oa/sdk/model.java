package com.pelvara.oa.sdk;

public class model {
}
