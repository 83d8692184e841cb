package com.pelvara.oa.mail;

public class EmailAddressValidator {
}
