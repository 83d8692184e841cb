package com.pelvara.app.oa.crm.helper;

public class LinkageDataHelper {
}
