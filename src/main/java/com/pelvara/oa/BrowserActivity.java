/*
 * Hosts an embedded browser fragment and feeds it the page URL, an override scheme prefix and a
 * user agent taken from the launching intent. createIntent builds that intent. onCreate either
 * recovers the fragment the system restored or adds a new one with those values as arguments. Back
 * presses go to the fragment's own history first and close the screen only when it has nothing to
 * go back to. onDestroy removes the fragment before the activity goes away.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvara.uicomp.activity.browser.PelvaraBrowser;
import com.pelvara.uicomp.activity.browser.OnTitleChangedListener;

/**
 * Hosts a PelvaraBrowser fragment under a title bar. The title comes from the intent first, then
 * from the page through onTitleChanged.
 */
public class BrowserActivity extends FragmentActivity implements View.OnClickListener, OnTitleChangedListener {

    /**
     * Either recovered from the fragment manager after recreation or created fresh in onCreate;
     * onBackPressed and onDestroy both use it, so it must be set once onCreate returns.
     */
    private com.pelvara.uicomp.activity.browser.PelvaraBrowser browser;
    private TextView backButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_browser);

        backButton = findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.titleView);
        String title = getIntent().getStringExtra("Browser_Title_Text");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here; adding another one would put a second browser into the same container.
        if (savedInstanceState != null) {
            browser = (PelvaraBrowser) fm.findFragmentById(R.id.pelvara_browser);
        }
        if (browser == null) {
            FragmentTransaction t = fm.beginTransaction();
            browser = new PelvaraBrowser();
            browser.setOnTitleChangedListener(this);
            Bundle bundle = new Bundle();
            Intent intent = getIntent();
            // Missing extras come back as null, so the fragment may receive null for any of these
            // three keys.
            bundle.putString("browser_url", intent.getStringExtra("browser_url"));
            bundle.putString("override_scheme_prefix", intent.getStringExtra("override_scheme_prefix"));
            bundle.putString("user_agent", intent.getStringExtra("user_agent"));
            browser.setArguments(bundle);
            t.add(R.id.pelvara_browser, browser);
            t.commit();
            // Runs the add now, so the fragment is attached before onCreate returns rather than on
            // a later pass of the main loop.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        // commitAllowingStateLoss is used because onDestroy can run after the activity state has
        // been saved, when a plain commit would throw.
        getSupportFragmentManager().beginTransaction().remove(browser).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // goBack returns false when the page has no history to go back to; only then is the
        // activity closed.
        if (!browser.goBack()) {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public final void onTitleChanged(String str) {
        if (titleView != null) {
            titleView.setText(str);
        }
    }

    public static Intent createIntent(Context from, String url, String title) {
        Intent intent = new Intent(from, BrowserActivity.class);
        intent.putExtra("browser_url", url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("Browser_Title_Text", title);
        }
        // The prefix is explicitly stored as null, so the fragment receives a null prefix for
        // every intent built here.
        intent.putExtra("override_scheme_prefix", (String) null);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

}
