package com.pelvara.oa.mail.mail.internet;

public class MimeMultipart extends com.pelvara.oa.mail.mail.Multipart {
}
