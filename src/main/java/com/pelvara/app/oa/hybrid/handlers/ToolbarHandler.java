/*
 * Lets a web page restyle and rewire the host activity's toolbar: colours, visibility, title,
 * left-button back handling and a right-side menu. Each handle call applies the request to the
 * toolbar and app bar. It also records whether back presses go to JavaScript and which callback
 * receives them, and rebuilds the menu so each item replies with its index. The activity's back
 * paths call onHardBackPressed and onToolbarBackPressed, which read that stored state, so the
 * latest handle call decides whether a back press is consumed.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.IconUtil;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsHandler
public class ToolbarHandler extends BaseHandler<ToolbarHandler.Params> {

    /**
     * A null leftButton or rightButton has its own meaning in handle: a missing leftButton resets
     * back handling, and a missing rightButton keeps the current menu.
     */
    class Params {
        String title;
        String bgColor;
        String textColor;

        boolean hidden;
        LeftButton leftButton;
        RightButton rightButton;
        boolean disableHardback;
    }

    class LeftButton {
        String text;
        boolean icon;
        boolean handleByJs; // 默认为false
    }

    /**
     * A type of "inline" puts each button directly on the toolbar; any other value, including
     * null, groups the buttons under one submenu built from groupTitle and groupIcon.
     */
    class RightButton {
        String type;
        String groupTitle;
        String groupIcon;
        List<Button> buttons;
    }

    class Button {
        String icon;
        String text;
    }

    private Toolbar mToolbar;
    private AppBarLayout mAppbar;
    /**
     * Back-press state written by handle and read by the two back methods; mCallback is the
     * callback of the last handle call that carried a leftButton.
     */
    private boolean mDisableHardback = false;
    private boolean mHandleByJs = false;
    private JSCallback mCallback = null;

    public ToolbarHandler(BaseHybridFragment fragment) {
        super(fragment);
        // The activity must contain R.id.appbar and provide a toolbar; the navigation arrow is
        // forwarded through a cast to HybridActivity, which throws ClassCastException for any
        // other activity type.
        mAppbar = mActivity.findViewById(R.id.appbar);
        mToolbar = mActivity.getToolbar();
        mToolbar.setPopupTheme(R.style.ToolbarPopupThemeBelowToolbar);
        mToolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                ((HybridActivity) mActivity).onToolbarBackPressed();
            }
        });
    }

    /**
     * Builds the click payload: {"button":"left"} for the back button, or
     * {"button":"right","buttonIndex":i} for menu item i. The index is dropped for any other
     * position, and a JSONException is only logged, returning whatever was put before it.
     */
    private JSONObject buildResponse(String buttonPos, int index) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("button", buttonPos);
            if ("right".equals(buttonPos)) {
                jsonObject.put("buttonIndex", index);
            }
        } catch (JSONException e) {
            PelvaraLog.error(TAG, e.toString());
        }
        return jsonObject;
    }

    /**
     * Returns true, consuming the hardware back press, when the page disabled it; otherwise it
     * defers to the same JavaScript routing as the toolbar arrow.
     */
    public boolean onHardBackPressed() {
        return mDisableHardback || onToolbarBackPressed();
    }

    /**
     * When the page handles the left button, this sends {"button":"left"} to the stored callback
     * and reports the press as consumed even if no callback is stored; otherwise it returns false
     * so the default back behaviour runs.
     */
    public boolean onToolbarBackPressed() {
        if (mHandleByJs) {
            JSONObject jsonObject = buildResponse("left", 0);
            if (mCallback != null) {
                mCallback.respond(NativeResponse.withData(jsonObject));
            }
            return true;
        }
        return false;
    }

    @Override
    public void handle(WBGWebView view, Params params, final JSCallback callback, String action) {
        if (params == null) {
            PelvaraLog.warn(TAG, "params is null!");
            return;
        }
        if (mToolbar == null) {
            PelvaraLog.warn(TAG, "toolbar is null");
            return;
        }
        HybridUtils.applyToolbarStyle(mActivity, mToolbar, params.bgColor, params.textColor);
        // hidden hides the whole app bar, not just the toolbar; visibility is set on every call,
        // so a later request with hidden false shows it again.
        mAppbar.setVisibility(params.hidden ? View.GONE : View.VISIBLE);
        // An empty title leaves the previous title in place.
        if (!TextUtils.isEmpty(params.title)) {
            mToolbar.setTitle(params.title);
        }

        // Without a leftButton, JavaScript back handling is turned off and the stored callback is
        // dropped.
        if (params.leftButton == null) {
            mHandleByJs = false;
            mCallback = null;
        } else {
            mHandleByJs = params.leftButton.handleByJs;
            mCallback = callback;
            if (!TextUtils.isEmpty(params.leftButton.text)) {
                PelvaraLog.warn(TAG, "左边文字");
            }
            if (!params.leftButton.icon) {
                PelvaraLog.warn(TAG, "左边图标");
            }
        }

        // Set on every call, so a later request with disableHardback false re-enables the hardware
        // back.
        mDisableHardback = params.disableHardback;
        Menu menu = mToolbar.getMenu();
        // The menu is rebuilt only when rightButton is given; otherwise the existing items stay.
        // Clearing first is what makes menu.getItem(i) below return the item just added at
        // position i.
        if (menu != null && params.rightButton != null) {
            menu.clear();
            RightButton rightButton = params.rightButton;
            List<Button> buttons = rightButton.buttons;
            // A missing or empty button list leaves the cleared menu empty.
            if (buttons == null || buttons.size() <= 0) return;
            if ("inline".equals(rightButton.type)) {
                for (int i = 0; i < buttons.size(); i++) {
                    Button button = buttons.get(i);
                    menu.add(Menu.NONE, Menu.NONE, i, button.text);
                    MenuItem menuItem = menu.getItem(i);
                    if (!TextUtils.isEmpty(button.icon)) {
                        int drawable = IconUtil.getIconResId(button.icon);
                        if (drawable != -1) {
                            menuItem.setIcon(drawable);
                        }
                    }
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    // The payload is built per item, outside the listener, so each click reports
                    // its own index: the third button sends buttonIndex 2. These listeners use
                    // this call's callback, not mCallback.
                    final JSONObject jsonObject = buildResponse("right", i);
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            callback.respond(NativeResponse.withData(jsonObject));
                            return true;
                        }
                    });
                }
                return;
            } else {
                // In group mode the cleared menu holds only the submenu, so item 0 is its entry
                // and is pinned to the toolbar. A groupIcon that resolves to -1 leaves that entry
                // with its title only.
                String groupTitle = TextUtils.isEmpty(rightButton.groupTitle) ? "" : rightButton.groupTitle;
                int groupIcon = TextUtils.isEmpty(rightButton.groupIcon) ? -1 : IconUtil.getIconResId(rightButton.groupIcon);
                SubMenu subMenu = menu.addSubMenu(groupTitle);
                if (groupIcon != -1) {
                    subMenu.setHeaderTitle("");
                    subMenu.setIcon(groupIcon);
                }
                menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                for (int i = 0; i < buttons.size(); i++) {
                    Button button = buttons.get(i);
                    subMenu.add(button.text);
                    MenuItem menuItem = subMenu.getItem(i);
                    if (!TextUtils.isEmpty(button.icon)) {
                        int drawable = IconUtil.getIconResId(button.icon);
                        if (drawable != -1) {
                            menuItem.setIcon(drawable);
                        }
                    }
                    final JSONObject jsonObject = buildResponse("right", i);
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            callback.respond(NativeResponse.withData(jsonObject));
                            return true;
                        }
                    });
                }
            }
        }
    }
}
