/*
 * About screen: it shows a back button, a title and the version from getVersionName, hides the
 * right button, and attaches listeners to the logo, feedback and update-check buttons. clickCount
 * is package-visible, and resetClickCount sets it to 0 and returns 0.
 */
package com.pelvara.oa;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class YXAboutActivity extends YXActivity {

	Button feedbackButton;
	Button updateButton;
	private ImageView logoView;
	int clickCount = 0;

	static int resetClickCount(YXAboutActivity activity) {
		activity.clickCount = 0;
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		// Must follow setContentView, because initBackButton looks up btn_left_back in this
		// layout.
		initBackButton();
		setTitle("关于");

		View version = findViewById(R.id.title_bar_version);
		// setRightVisibility casts btn_right to TextView, so this layout must supply one.
		setRightVisibility(View.GONE);

		((TextView) version).setText(getVersionName());

		feedbackButton = findViewById(R.id.btn_feedback);
		updateButton = findViewById(R.id.btn_check_update);

		logoView = findViewById(R.id.about_logo);
		logoView.setOnClickListener(new AboutLogoClickListener(this));

		feedbackButton.setOnClickListener(new FeedbackClickListener(this));

		updateButton.setOnClickListener(new CheckUpdateClickListener(this));
	}

	/**
	 * Formats the version as "V" plus versionName, e.g. "2.3" becomes "V2.3". The lookup uses the
	 * fixed package name "com.pelvara.oa" and returns null when it fails.
	 */
	private String getVersionName() {
		String version = null;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo("com.pelvara.oa", PackageManager.GET_CONFIGURATIONS);
			version = String.format("V%s", packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
