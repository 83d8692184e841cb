/*
 * Base for the mail screens: it tracks each live instance in MailActivityMgr and provides helpers
 * for a shared navigation bar, an unread badge, text views and a title/content dialog. Every
 * navigation helper looks up its views by id and skips any that the current layout lacks. The
 * right side has three slots: a text button, a search icon and a user icon. Each right-side helper
 * shows some of these and hides the rest.
 */
package com.pelvara.app.oa.mail.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.MailActivityMgr;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TitleContentDialog;
import com.pelvara.lib.sdk.utils.Utils;

public class EmailBaseActivity extends BaseActivity {
    public TitleContentDialog mCustomTitleContentDialog;
    public TextView rightBtnTxt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered on create and removed on destroy, before super, so the
        // manager holds each mail screen only while it is alive.
        MailActivityMgr.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MailActivityMgr.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Counts 1 to 99 are shown as the number, 100 or more as "99+" (e.g. 150), and 0 or less hides
     * the badge. Layouts without a badge make this a no-op.
     */
    public void setMailUnread(int unreadCount) {
        TextView mailUnreadWidget = findViewById(R.id.mail_unread);

        if (mailUnreadWidget == null) {
            return;
        }

        if (unreadCount > 0) {
            String content = unreadCount < 100 ? String.valueOf(unreadCount) : "99+";
            mailUnreadWidget.setText(content);
            mailUnreadWidget.setVisibility(View.VISIBLE);
        } else {
            mailUnreadWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the left text for the image. A resource id of 0 or less keeps the current image. The
     * swap runs only when the text view exists, but the listener is attached either way.
     */
    public void setNaviImgLeft(OnSingleClickListener onSingleClickListener, int resLeftImg) {
        TextView mRightButtonText = findViewById(R.id.nav_txtbutton_left);
        ImageView mRightButtonImage = findViewById(R.id.nav_imagebutton_left);
        if (mRightButtonText != null) {
            if (resLeftImg > 0) {
                mRightButtonImage.setImageResource(resLeftImg);
            }
            mRightButtonText.setVisibility(View.GONE);
            mRightButtonImage.setVisibility(View.VISIBLE);
        }
        setNaviLeftListener(onSingleClickListener);
    }

    public void setNaviLeftListener(OnSingleClickListener onSingleClickListener) {
        final RelativeLayout leftButton = findViewById(R.id.nav_left_parent);
        if (leftButton != null) {
            leftButton.setOnClickListener(onSingleClickListener);
        }
    }

    /**
     * The text is shown only when rmb is not null, while both right icons are hidden regardless.
     * This is the only helper that assigns the rightBtnTxt field; the others use a local of the
     * same name.
     */
    public void setNaviRightListener(String rmb, OnSingleClickListener onSingleClickListener) {
        rightBtnTxt = findViewById(R.id.nav_button_right);
        if (rightBtnTxt != null && rmb != null) {
            rightBtnTxt.setText(rmb);
            rightBtnTxt.setOnClickListener(onSingleClickListener);
            rightBtnTxt.setVisibility(View.VISIBLE);
        }
        ImageView rightImageView = findViewById(R.id.nav_imagebutton_right);
        if (rightImageView != null) {
            rightImageView.setVisibility(View.GONE);
        }
        ImageView searchImageView = findViewById(R.id.nav_imagebutton_right_search);
        if (searchImageView != null) {
            searchImageView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows both the search and user icons and hides the text button. An id of 0 or less keeps
     * each icon's current image.
     */
    public void setNaviRightTowBarListener(int resSearchId, OnSingleClickListener onClickSearchListener,
                                           int resUserSettingId, OnSingleClickListener onClickUserSettingListener) {
        ImageView searchImageView = findViewById(R.id.nav_imagebutton_right_search);
        if (searchImageView != null) {
            if (resSearchId > 0) {
                searchImageView.setImageResource(resSearchId);
            }
            searchImageView.setVisibility(View.VISIBLE);
            searchImageView.setOnClickListener(onClickSearchListener);
        }

        ImageView userSettingImageView = findViewById(R.id.nav_imagebutton_right);
        if (userSettingImageView != null) {
            if (resUserSettingId > 0) {
                userSettingImageView.setImageResource(resUserSettingId);
            }
            userSettingImageView.setVisibility(View.VISIBLE);
            userSettingImageView.setOnClickListener(onClickUserSettingListener);
        }

        TextView rightBtnTxt = findViewById(R.id.nav_button_right);
        if (rightBtnTxt != null) {
            rightBtnTxt.setVisibility(View.GONE);
        }
    }

    public void setNaviTitle(String title) {
        setNaviTitle(title, 0);
    }

    public void setNaviTitleListener(String title, int color, boolean isTitleListener) {
        // Order matters: setNaviTitle hides the title image, and the lines below then show it
        // again according to the flag.
        setNaviTitle(title, color);
        final ImageView titleImg = findViewById(R.id.nav_title_img);
        if (titleImg != null) {
            int visibility = isTitleListener ? View.VISIBLE : View.GONE;
            titleImg.setVisibility(visibility);
        }
    }

    /**
     * The setTextView overloads cast the found view, so an id missing from the layout throws
     * NullPointerException.
     */
    public void setTextView(@IdRes final int id, @StringRes final int resString) {
        ((TextView) findViewById(id)).setText(getString(resString));
    }

    public void setTextView(@IdRes final int id, final String content) {
        ((TextView) findViewById(id)).setText(content);
    }

    public void setTextView(@IdRes final int id, final Spanned content) {
        ((TextView) findViewById(id)).setText(content);
    }

    /**
     * Shows only the user icon and hides the text button and the search icon.
     */
    public void setNaviRightListener(int rmb, OnSingleClickListener onSingleClickListener) {
        ImageView rightButton = findViewById(R.id.nav_imagebutton_right);
        if (rightButton != null) {
            if (rmb > 0) {
                rightButton.setImageResource(rmb);
            }
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(onSingleClickListener);
        }
        TextView rightBtnTxt = findViewById(R.id.nav_button_right);
        if (rightBtnTxt != null) {
            rightBtnTxt.setVisibility(View.GONE);
        }
        ImageView rightImageView = findViewById(R.id.nav_imagebutton_right_search);
        if (rightImageView != null) {
            rightImageView.setVisibility(View.GONE);
        }

    }

    /**
     * color is a resource id; 0 keeps the current text color. The title image is always hidden
     * here.
     */
    public void setNaviTitle(String title, @ColorRes int color) {
        final TextView titleTextView = findViewById(R.id.nav_title_textview);
        if (titleTextView != null) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
            if (color != 0) {
                titleTextView.setTextColor(getResources().getColor(color));
            }
        }
        final ImageView titleImg = findViewById(R.id.nav_title_img);
        if (titleImg != null) {
            titleImg.setVisibility(View.GONE);
        }
    }

    /**
     * The 15dp size is converted to pixels and applied in px units, with a 1.2 line-spacing
     * multiplier. Each call replaces mCustomTitleContentDialog with a new dialog.
     */
    public void showDialog(String title, boolean isCancelable, String msg, String positive, OnSingleClickListener clickPositiveButtonListener, String negative, OnSingleClickListener clickNegativeButtonListener) {
        TextView contentView = new TextView(this);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextColor(Color.parseColor("#4a4a4a"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dp2px(15f));
        contentView.setLineSpacing(0, 1.2f);
        contentView.setText(msg);

        mCustomTitleContentDialog = new TitleContentDialog(this);
        mCustomTitleContentDialog.setTitleText(title);
        mCustomTitleContentDialog.setContentView(contentView);
        mCustomTitleContentDialog.setCancelable(isCancelable);
        mCustomTitleContentDialog.setPositiveButton(positive, clickPositiveButtonListener);
        mCustomTitleContentDialog.setNegativeButton(negative, clickNegativeButtonListener);
        mCustomTitleContentDialog.show();
    }
}
