package com.lanritor.contact;

import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * View helpers shared by the contact screens.
 */
public class ViewUtil {

    /**
     * Shows the user's small avatar, or the default head when the user has none.
     */
    public static void setAvatar(SimpleDraweeView view, Contact contact) {
        setAvatar(view, contact == null ? null : contact.getAvatar());
    }

    public static void setAvatar(SimpleDraweeView view, UserMeta user) {
        setAvatar(view, user == null ? null : user.avatar);
    }

    private static void setAvatar(SimpleDraweeView view, String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            view.setImageURI(Uri.parse("res:///" + R.drawable.man100));
        } else {
            view.setImageURI(ImageUtil.getImageUrl(avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        }
    }

    /**
     * Lifts the toolbar (shadow) while the list is scrolled away from its top, and lays it flat
     * again when the first row is back in place. The list's own scroll listener is left alone.
     */
    public static void bindToolbarToListView(final View toolbar, final AbsListView listView) {
        final float elevation = Utils.dp2px(4);
        listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                boolean atTop = listView.getChildCount() == 0
                        || (listView.getFirstVisiblePosition() == 0
                        && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
                ViewCompat.setElevation(toolbar, atTop ? 0 : elevation);
            }
        });
    }
}
