package com.pelvara.oa.chat;

public class ConfigStore {
}
