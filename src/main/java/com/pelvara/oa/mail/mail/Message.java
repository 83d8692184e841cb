package com.pelvara.oa.mail.mail;

public abstract class Message implements Part, Body {
}
