package com.pelvara.oa.mail.mail.internet;

public class MimeUtility {
}
