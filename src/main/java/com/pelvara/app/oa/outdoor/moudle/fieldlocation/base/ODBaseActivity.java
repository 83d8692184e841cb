/*
 * Base screen that wraps each subclass layout in a shared frame with a toolbar. onCreate puts the
 * od_base_activity layout on the superclass, fixes the orientation to portrait, makes the toolbar
 * the action bar with an up arrow that calls onBackPressed, and colours the status bar. The
 * setContentView overloads are overridden, so a subclass's content replaces whatever is in the
 * content FrameLayout rather than the whole window.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

public class ODBaseActivity extends BaseActivity {

    /**
     * A null or empty title is ignored and the previous title stays. onCreate starts it as empty.
     */
    protected void setToolbarTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
    }

    private FrameLayout contentContainer;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super because this class's own setContentView would add the view to
        // contentContainer, which is still null at this point.
        super.setContentView(R.layout.od_base_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        contentContainer = findViewById(R.id.content);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setToolbarStatusColor(R.color.user_blue_color);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so layout params from the layout's root tag are not applied.
        // The view is then placed by setContentView(View).
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Sets the listener on the toolbar field, not on the argument, so the field must be
        // assigned before this runs, as onCreate does.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setToolbarStatusColor(int colorId) {
        // setStatusBarColor exists only from API 21. On older versions the call is skipped and the
        // status bar keeps its theme colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        }
    }

    @Override
    public void setContentView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
    }
}
