package com.pelvara.oa.mail;

public class PreferencesManager {
}
