package com.pelvara.oa.mail.mail.internet;

public class MimeMessage extends com.pelvara.oa.mail.mail.Message {
}
