package com.pelvara.oa.wxapi;

public class WeChatShareHelper {
}
