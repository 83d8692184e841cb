package com.pelvara.lib.sdk.utils;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * Base of the app's X5 chrome clients; the X5 defaults apply until a subclass overrides them.
 */
public class WbgWebChromeClient extends WebChromeClient {
}
