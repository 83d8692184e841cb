/*
 * Shows the user info string passed in the "userInfo" extra, with a confirm button and a back
 * button, each handled by its own listener that is given this activity.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CorporationRegisterInfo extends Activity{
	private TextView infoView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporation_register_info);
		infoView = findViewById(R.id.register_info_view_user_name);
		infoView.setText(getIntent().getStringExtra("userInfo"));
		findViewById(R.id.register_info_confirm).setOnClickListener(new RegisterConfirmListener(this));
		findViewById(R.id.topbarBack).setOnClickListener(new RegisterBackListener(this));
	}

}
