package com.pelvara.oa.sdk;

public interface image {
}
