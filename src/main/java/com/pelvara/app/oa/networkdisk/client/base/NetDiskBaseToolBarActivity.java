/*
 * Builds each screen from a vertical root holding app_toolbar above a FrameLayout. The
 * setContentView overloads put the content into that frame and then call initToolbar. The options
 * menu is inflated from netdisk_menu, and onPrepareOptionsMenu shows items according to the
 * menuFlags bit mask. initTitle and setRightMenu change the mask and invalidate the menu so the
 * new mask is applied. Item clicks go to the listener registered with setRightClickListener;
 * without one, they fall back to the superclass.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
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

public class NetDiskBaseToolBarActivity extends NetDiskBaseActivity {
    /**
     * Set in onCreateOptionsMenu, so it stays null until the menu has been created.
     */
    public SearchView mSearchView;
    private FrameLayout contentLayout;

    // Bit flags selecting which menu items are made visible
    private int menuFlags = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        View toolbarView = LayoutInflater.from(this).inflate(R.layout.app_toolbar, null);
        contentLayout = new FrameLayout(this);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(toolbarView);
        root.addView(contentLayout);
        // Goes to the delegate, so root replaces the toolbar wrapper that super.onCreate installed;
        // super's setContentView(View) would nest it, second toolbar and all, inside that wrapper.
        getDelegate().setContentView(root);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.netdisk_menu, menu);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Keeps the search field expanded instead of collapsing it to an icon.
        mSearchView.setIconifiedByDefault(false);
        // search_src_text is AppCompat's id for the SearchView's text field; it is looked up here
        // only to set the text colour.
        SearchView.SearchAutoComplete textView = mSearchView.findViewById(R.id.search_src_text);
        textView.setTextColor(getResources().getColor(R.color.color_333333));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final MenuItemSelectListener rightListener = getRightClickListener();
        if (rightListener == null) {
            return super.onOptionsItemSelected(item);
        } else {
            // The stored listener is typed SimpleMenuItemSelectListener, so any non-null listener
            // passes this check. Its return value is returned directly, without calling super.
            if (rightListener instanceof SimpleMenuItemSelectListener) {
                return rightListener.OnMenuItemSelect(item.getItemId());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each bit only sets an item to visible. For example, a mask of 0x10 gives 0x10 & 0x10 ==
        // 0x10, so only R.id.ok is shown, and 0x10 & 0x02 == 0, so rank is skipped.
        if ((menuFlags & 0x02) == 0x02) {
            menu.findItem(R.id.rank).setVisible(true);
        }

        if ((menuFlags & 0x04) == 0x04) {
            menu.findItem(R.id.create_folder).setVisible(true);
        }

        if ((menuFlags & 0x08) == 0x08) {
            menu.findItem(R.id.netdisk_search).setVisible(true);
        }

        if ((menuFlags & 0x10) == 0x10) {
            menu.findItem(R.id.ok).setVisible(true);
        }

        if ((menuFlags & 0x20) == 0x20) {
            menu.findItem(R.id.cancel).setVisible(true);
        }

        if ((menuFlags & 0x40) == 0x40) {
            menu.findItem(R.id.action_search).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Its default reports every item as not handled; the anonymous subclasses in the screens
     * override it.
     */
    public static class SimpleMenuItemSelectListener implements MenuItemSelectListener {

        @Override
        public boolean OnMenuItemSelect(int itemId) {
            return false;
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        // initToolbar runs on every content swap, after the new view is in place.
        initToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params){
        contentLayout.removeAllViews();
        contentLayout.addView(view,params);
        initToolbar();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar){
        super.setSupportActionBar(toolbar);
        // The toolbar's navigation icon acts the same as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Needs toolbar, otherwise it throws IllegalStateException. It blanks the text title and
     * replaces anything already in custom_layout.
     */
    public void initTitle(View customView) {
        setTitle("");

        FrameLayout mCustomViewLayout;
        // The exception message points to initToolbar, which the setContentView overloads call.
        // That is why screens call initTitle after setContentView.
        if (toolbar == null) {
            throw new IllegalStateException(
                    "you have to call initToolbar() first, or you layout file does not contain a Toolbar");
        } else {
            mCustomViewLayout = toolbar.findViewById(R.id.custom_layout);
        }

        mCustomViewLayout.removeAllViews();
        mCustomViewLayout.addView(customView);
    }

    public void initTitle(View customView, int menuFlags) {
        setTitle("");

        FrameLayout mCustomViewLayout;
        if (toolbar == null) {
            throw new IllegalStateException(
                    "you have to call initToolbar() first, or your layout does not contain a Toolbar");
        } else {
            mCustomViewLayout = toolbar.findViewById(R.id.custom_layout);
        }

        mCustomViewLayout.removeAllViews();
        mCustomViewLayout.addView(customView);

        this.menuFlags = menuFlags;
        // Makes the menu be prepared again, so onPrepareOptionsMenu applies the new mask.
        invalidateOptionsMenu();
    }

    /**
     * Unlike the View overloads, this one sets a text title and has no toolbar check.
     */
    public void initTitle(String title, int menuFlags) {
        setTitle(title);
        this.menuFlags = menuFlags;
        invalidateOptionsMenu();
    }

    /**
     * Changes only the menu mask and leaves the title alone.
     */
    public void setRightMenu(int menuFlags) {
        this.menuFlags = menuFlags;
        invalidateOptionsMenu();
    }

    /**
     * Only one listener is kept; registering another one replaces it.
     */
    private SimpleMenuItemSelectListener rightClickListener;

    protected void setRightClickListener(SimpleMenuItemSelectListener listener) {
        rightClickListener = listener;
    }

    public MenuItemSelectListener getRightClickListener() {
        return rightClickListener;
    }

    public interface MenuItemSelectListener {
        boolean OnMenuItemSelect(int itemId);
    }
}
