/*
 * Activity base for network-disk screens that locks portrait orientation and wraps every content
 * view under a shared toolbar header. onCreate builds a vertical layout holding the header and a
 * content frame. The overridden setContentView variants put the subclass view into that frame and
 * then run initToolbar(), which the initTitle(View...) forms depend on. Menu item visibility comes
 * from a bit-flag field, read in onPrepareOptionsMenu and changed through initMenu or initTitle,
 * and item clicks go to a registered listener.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.view.widget.OnMenuItemSelectedListener;
import com.pelvara.design.app.BaseActivity;

/**
 * 基础Activity
 */

public class NetDiskBaseActivity extends BaseActivity implements OnMenuItemSelectedListener {
    /**
     * Receives the subclass content. It exists only after onCreate, so setContentView must come
     * after super.onCreate.
     */
    private FrameLayout contentLayout;
    public SearchView mSearchView;
    /**
     * Bit mask of optional menu items. The default 0x1 matches no bit tested in
     * onPrepareOptionsMenu, so by default no item is made visible.
     */
    private int menuFlags = 0x00000001;
    private OnMenuItemSelectedListener menuItemSelectedListener;

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu run again with the new flags.
     */
    public void initMenu(int menuFlags) {
        this.menuFlags = menuFlags;
        invalidateOptionsMenu();
    }

    /**
     * Replaces anything in the toolbar's custom_layout frame with the given view and blanks the
     * normal title. toolbar must already be set; setContentView calls initToolbar(), so set the
     * content first.
     */
    public void initTitle(View title) {
        setTitle("");
        if (toolbar == null) {
            throw new IllegalStateException("you have to call initToolbar() first, or you layout file does not contain a Toolbar");
        }
        FrameLayout layout = toolbar.findViewById(R.id.custom_layout);
        layout.removeAllViews();
        layout.addView(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //关闭屏幕旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LinearLayout layout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);

        View headerView = LayoutInflater.from(this).inflate(R.layout.app_toolbar, null);

        contentLayout = new FrameLayout(this);
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);

        layout.addView(headerView);
        layout.addView(contentLayout);

        // super is called so the wrapper becomes the window content. This class's own override
        // would try to nest the wrapper inside its own content frame.
        super.setContentView(layout);
    }

    //初始化菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.netdisk_menu, menu);
        MenuItem mMenuItem = menu.findItem(R.id.action_search);
        // The search view shows expanded rather than as an icon. Its text field is looked up by
        // search_src_text so the typed text can be recoloured.
        mSearchView = (SearchView) MenuItemCompat.getActionView(mMenuItem);
        mSearchView.setIconifiedByDefault(false);
        SearchView.SearchAutoComplete theTextArea = mSearchView.findViewById(R.id.search_src_text);
        theTextArea.setTextColor(getResources().getColor(R.color.color_333333));
        return super.onCreateOptionsMenu(menu);
    }

    //菜单点击监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuItemSelectedListener != null) {
            // When a listener is set, its answer is returned for every item and super is skipped,
            // even for items super would handle.
            return menuItemSelectedListener.onMenuItemSelected(item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }

    //menuFlags用于控制显示菜单item
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each set bit only calls setVisible(true); a clear bit leaves the item as the menu
        // resource defines it. For example, flags 0x30 (0x10 | 0x20) make ok and cancel visible
        // and leave the rest untouched.
        if ((menuFlags & 0x00000002) == 0x00000002) {
            menu.findItem(R.id.rank).setVisible(true);
        }
        if ((menuFlags & 0x00000004) == 0x00000004) {
            menu.findItem(R.id.create_folder).setVisible(true);
        }
        if ((menuFlags & 0x00000008) == 0x00000008) {
            menu.findItem(R.id.netdisk_search).setVisible(true);
        }
        if ((menuFlags & 0x00000010) == 0x00000010) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        if ((menuFlags & 0x00000020) == 0x00000020) {
            menu.findItem(R.id.cancel).setVisible(true);
        }
        if ((menuFlags & 0x00000040) == 0x00000040) {
            menu.findItem(R.id.action_search).setVisible(true);
        }
        if ((menuFlags & 0x00000080) == 0x00000080) {
            menu.findItem(R.id.netdisk_transmission_list).setVisible(true);
        }
        if ((menuFlags & 0x00000200) == 0x00000200) {
            menu.findItem(R.id.netdisk_change_folder).setVisible(true);
        }
        if ((menuFlags & 0x00000400) == 0x00000400) {
            menu.findItem(R.id.create_root_folder).setVisible(true);
        }
        if ((menuFlags & 0x00000100) == 0x00000100) {
            menu.findItem(R.id.edit).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and passes the result to setContentView(View), so layout
        // resources also end up in the content frame.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    //设置MenuItem点击监听
    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        menuItemSelectedListener = listener;
    }

    //设置监听
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Every toolbar passed in gets a navigation click that acts like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setContentView(View view) {
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        // initToolbar() runs after each content change; initTitle(View...) relies on it.
        initToolbar();
    }

    /**
     * Does initTitle(View) and initMenu(menuFlags) in a single call.
     */
    public void initTitle(View title, int menuFlags) {
        setTitle("");
        if (toolbar == null) {
            throw new IllegalStateException("you have to call initToolbar() first, or your layout does not contain a Toolbar");
        }
        FrameLayout layout = toolbar.findViewById(R.id.custom_layout);
        layout.removeAllViews();
        layout.addView(title);
        this.menuFlags = menuFlags;
        invalidateOptionsMenu();

    }

    @Override
    public boolean onMenuItemSelected(int itemId) {
        // Default answer; it is used only if a subclass passes itself to
        // setOnMenuItemSelectedListener.
        return false;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
        initToolbar();
    }

    /**
     * Sets the plain activity title and leaves any custom title view in the toolbar in place. No
     * toolbar is required.
     */
    public void initTitle(String title, int menuFlags) {
        setTitle(title);
        this.menuFlags = menuFlags;
        invalidateOptionsMenu();
    }
}
