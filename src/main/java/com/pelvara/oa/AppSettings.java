package com.pelvara.oa;

public class AppSettings {
}
