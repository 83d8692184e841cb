package com.pelvara.oa.manager;

public class ChatDataManager {
}
