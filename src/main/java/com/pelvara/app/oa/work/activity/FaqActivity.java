/*
 * Shows the help-and-feedback page in a WebView and offers a menu entry that opens
 * FeedBackActivity. onCreate builds the toolbar and runs initView, then setupWebView, then loads
 * the FAQ page under the account's HTTPS base URL. setupWebView must follow initView because it
 * uses both view fields. Titles reported by the chrome client replace the toolbar title. The
 * hardware back key walks web history before leaving.
 */
package com.pelvara.app.oa.work.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.webactivity.BaseWebChromeClient;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 帮助与反馈
 */
public class FaqActivity extends BaseActivity {

	private WebView webView;
	private SwipeRefreshLayout refreshLayout;
	
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	protected void setupWebView() {
		// Puts a HZUID cookie carrying the user id on the account's base URL before any page
		// loads, so the FAQ request carries it; the sync manager then flushes the cookie store.
		CookieManager.getInstance().setCookie(Account.getInstance().getSslHttpUrl(), "HZUID=" + SecurePref.getInstance().getUid());
		CookieSyncManager.createInstance(this);
		CookieSyncManager.createInstance(this).sync();

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Never allow mixed content
			settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webView.setWebChromeClient(new MyWebChromeClient(this));

		webView.setWebViewClient(new WebViewClient());
		
		// Returning true consumes every long press, so the WebView's default long-press handling
		// never runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			/**
			 * Called when a swipe gesture triggers a refresh.
			 */
			@Override
			public void onRefresh() {
				// The spinner is cleared right after the reload is requested, not when the page
				// finishes loading.
				webView.reload();
				refreshLayout.setRefreshing(false);
			}
		});
	}
	
	protected void initView() {
		webView = findViewById(R.id.webview_container);
		refreshLayout = findViewById(R.id.refresh_view);
		refreshLayout.setEnabled(true);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (webView.canGoBack())
			webView.goBack();
		else
			finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_activity);
		initToolbar();
		initView();
		setupWebView();
		setTitle("帮助与反馈");
		// The base URL is used directly as a prefix, so it has to end with a slash for this path
		// to form a valid address.
		webView.loadUrl(Account.getInstance().getSslHttpUrl() + "h5/faq/index.html");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
		menu.findItem(R.id.next_step).setTitle("反馈");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps through the WebView history; the activity's default key
		// handling runs only when there is no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.next_step) {
			Intent intent = new Intent(FaqActivity.this, FeedBackActivity.class);
			startActivity(intent);
			PelvaraAgent.trackEvent("");
		}
		return super.onOptionsItemSelected(item);
	}

	public class MyWebChromeClient extends BaseWebChromeClient {

		public MyWebChromeClient(Context context) {
			super(context);
		}

		@Override
		public void onReceivedTitle(WebView webview, String s) {
			super.onReceivedTitle(webview, s);
			// Empty titles are ignored so the toolbar keeps its last title.
			if (!TextUtils.isEmpty(s)) {
				FaqActivity.this.setTitle(s);
			}
		}

	}

}
