/*
 * A broadcast receiver that, on any broadcast it receives, creates a WeChat API instance and
 * registers the app id with it.
 */
package com.pelvara.lib.account.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}
}
