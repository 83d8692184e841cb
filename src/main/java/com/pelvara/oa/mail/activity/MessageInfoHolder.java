package com.pelvara.oa.mail.activity;

public class MessageInfoHolder {
}
