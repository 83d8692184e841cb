package com.pelvara.oa.mail.controller;

public class MessagingListener {
}
