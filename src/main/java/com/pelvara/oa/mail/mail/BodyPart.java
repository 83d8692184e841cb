package com.pelvara.oa.mail.mail;

public abstract class BodyPart implements Part {
}
