package com.pelvara.oa.app;

public class AppContext {
}
