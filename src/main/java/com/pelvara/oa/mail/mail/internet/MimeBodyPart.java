package com.pelvara.oa.mail.mail.internet;

public class MimeBodyPart extends com.pelvara.oa.mail.mail.BodyPart {
}
