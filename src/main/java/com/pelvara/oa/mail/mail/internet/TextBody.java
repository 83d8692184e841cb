package com.pelvara.oa.mail.mail.internet;

public class TextBody implements com.pelvara.oa.mail.mail.Body {
}
