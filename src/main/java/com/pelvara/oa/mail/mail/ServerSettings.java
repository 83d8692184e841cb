package com.pelvara.oa.mail.mail;

public class ServerSettings {
}
