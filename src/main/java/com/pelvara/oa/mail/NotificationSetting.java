package com.pelvara.oa.mail;

public class NotificationSetting {
}
