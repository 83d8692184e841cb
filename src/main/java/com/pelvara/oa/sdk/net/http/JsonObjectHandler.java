package com.pelvara.oa.sdk.net.http;

public class JsonObjectHandler {
}
