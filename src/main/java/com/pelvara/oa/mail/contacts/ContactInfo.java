package com.pelvara.oa.mail.contacts;

public class ContactInfo {
}
