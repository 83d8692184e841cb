package com.pelvara.oa.mail.helper;

public abstract class NotificationBuilder {
}
