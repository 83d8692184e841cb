package com.pelvara.oa.app;

public class AppController {
}
