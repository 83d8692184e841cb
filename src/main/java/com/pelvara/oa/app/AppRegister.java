/*
 * Registers the app id from AppEnvironment with the WeChat Open SDK each time this receiver gets a
 * broadcast, whatever its action.
 */
package com.pelvara.oa.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(com.pelvara.oa.AppEnvironment.getWxAppId()); // 将该app注册到微信
	}
}
