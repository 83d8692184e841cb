package com.pelvara.oa.mail.mail.transport;

public class SmtpTransport extends com.pelvara.oa.mail.mail.Transport {
}
