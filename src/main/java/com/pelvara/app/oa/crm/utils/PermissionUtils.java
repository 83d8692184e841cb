package com.pelvara.app.oa.crm.utils;

public class PermissionUtils {
}
