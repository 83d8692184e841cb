package com.pelvara.oa.sdk.model;

public class SQLParamToServerAPIParam {
}
