/*
 * Lays out a horizontally scrolling row of member avatars with names, optionally led by an add
 * tile that opens the contact book in multi-select mode. `init` builds one horizontal
 * `LinearLayout` child with side padding. `setMembers` rebuilds that child's items on every call.
 * Each item is sized to a sixth of the padded measured width, so more than six items scroll
 * sideways. Taps on a member photo go to the caller's callback.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 传入的成员（类型为UserMeta）list，个数大于一行时，左右滑动；需要时第一项为添加加号，当加号点击时，会进入通讯录
 */

public class HorizontalMembersView extends HorizontalScrollView {

    /**
     * Single child of the scroll view; `setMembers` clears and refills it on each call.
     */
    private LinearLayout mContainer;
    private LayoutInflater mInflater;


    public HorizontalMembersView(Context context) {
        super(context);
        init();
    }

    public HorizontalMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Hides the scroll bar and pads the row by 16dp on each side; `setMembers` subtracts that
     * padding when sizing items.
     */
    private void init() {
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(getContext());
        int padding = Utils.dp2px(16.0F);
        mContainer.setPadding(padding, 0, padding, 0);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer);
        mInflater = LayoutInflater.from(getContext());
    }

    public void setMembers(boolean isAddButton,
                           final List<UserMeta> users,
                           final ContactBookParam.ISelect select,
                           final String title,
                           final Callback<UserMeta> callback){
        // Old items are dropped before the empty check, so passing null or an empty list leaves
        // the row blank, even when an add tile was requested.
        mContainer.removeAllViews();

        if( users == null || users.isEmpty() ){
            return;
        }

        // The add tile takes slot 0 and shifts members right by one, e.g. 3 users with the add
        // tile give 4 slots.
        final int size = isAddButton ? users.size() + 1 : users.size();
        // The width is read from the last measure pass, so it reflects the view's size when the
        // call is made. For example, 1080 px measured with 48 px padding per side gives (1080 -
        // 96) / 6 = 164 px per item.
        int itemWidth = (getMeasuredWidth()
                - mContainer.getPaddingLeft() - mContainer.getPaddingRight()) / 6;
        for(int i = 0; i < size; i++){
            final View itemView = mInflater.inflate(R.layout.item_project_user, mContainer, false);
            SimpleDraweeView photo = itemView.findViewById(R.id.user_photo);
            TextView tvName = itemView.findViewById(R.id.user_name);
            // The add tile keeps its name view INVISIBLE rather than GONE, so it reserves the same
            // height as member items.
            if(isAddButton && i <= 0){

                tvName.setVisibility(View.INVISIBLE);
                photo.setImageURI(Uri.parse("res:///2131232176"));
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进入通讯录
                        final ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(title, select);
                        // Every member id is pre-selected. Only the member whose id string equals
                        // the current user id also goes into `selectedGrayIds`.
                        param.selectedIds = new ArrayList<>(users.size());
                        param.selectedGrayIds = new ArrayList<>(users.size());
                        for (UserMeta meta : users) {
                            if(TextUtils.equals(meta.id,String.valueOf(ContactDoc.getUserIdLong()))){
                                param.selectedGrayIds.add(StringUtils.toLong(meta.id));
                            }
                            param.selectedIds.add(StringUtils.toLong(meta.id));
                        }
                        ContactBookActivity.runActivity(getContext(), param);
                    }
                });

            }else{
                // Maps the slot back to the member index; with the add tile, slot 1 reads
                // `users.get(0)`.
                final UserMeta meta = users.get(isAddButton ? i - 1 : i);
                // A null entry still adds an item, with no image, name or listener, so slot
                // positions stay aligned with the list.
                if(meta != null){
                    if (!TextUtils.isEmpty(meta.avatar)) {
                        photo.setImageURI(ImageUtil.getImageUrl(meta.avatar,ImageUtil.ImageType.IAMGAE_SMALL));
                    } else {
                        photo.setImageURI(Uri.parse("res:///2131232536"));
                    }
                    // The click is bound to the photo, not the whole item. `callback` is called
                    // without a null check, so it must be non-null whenever members are shown.
                    photo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callback.call(meta);
                        }
                    });

                    tvName.setText(meta.fullname);
                }
            }
            // Uses the shared `itemWidth` and wraps the height, which keeps every item the same
            // width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContainer.addView(itemView,lp);
        }
    }


}
