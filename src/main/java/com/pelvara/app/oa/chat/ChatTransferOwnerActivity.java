/*
 * Reuses the contact list screen to pick a new owner for a group. The group is passed in
 * param.extra as a GroupParam. Tapping a user who is not blocked or deleted asks for confirmation,
 * then calls the group transfer endpoint. On success it updates the local GroupObj, posts a
 * TransferOwnerResult on EventBus, shows a success indicator whose callback finishes the screens,
 * and starts a contact sync. User rows are drawn with the holder pattern through
 * ContactUserHolder.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.ProgressIndicatorDialog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactListActivity;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTransferOwnerActivity extends ContactListActivity {
    /**
     * Carries the group to transfer; OnClickContact does nothing unless param.extra is one of
     * these.
     */
    public static class GroupParam {
        public String groupId;
        public String groupName;
    }

    /**
     * The activity argument is the screen the tap came from, which may not be this one; the
     * progress dialog is shown and dismissed on it.
     */
    private void transferOwner(final String groupId, final String ownerId, final ContactListActivity activity) {
        activity.showDialog();
        PelvaraRestClient.postResult(this, "group/transfer/" + groupId + "/" + ownerId,
                null, null, new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String err, JSONObject jobj, JSONArray jarr, String url) {
                        activity.dismissDialog();
                        // A null err marks success; otherwise err is shown as a toast and no local
                        // state changes.
                        if (err == null) {
                            GroupObj group = GroupObj.fromGroupId(groupId);
                            // The owner id arrives as a string and is converted with
                            // StringUtils.toLong before the local group record is updated.
                            group.transferOwner(StringUtils.toLong(ownerId));
                            TransferOwnerResult result = new TransferOwnerResult();
                            result.data = jobj;
                            // Subscribers receive the raw response object in data.
                            EventBus.getDefault().post(result);

                            ProgressIndicatorDialog.showProgress("转让成功", R.drawable.ic_checked, new Runnable() {
                                @Override
                                public void run() {
                                    // When the tap came from another activity, both screens close;
                                    // when it is this one, finish is called only once.
                                    if (activity != ChatTransferOwnerActivity.this) {
                                        activity.finish();
                                    }
                                    finish();
                                }
                            });
                            // Runs right after the indicator is shown, without waiting for its
                            // callback to finish the screens.
                            ContactDoc.getInstance().syncFromServer();
                        } else {
                            App.showToast(err);
                        }
                    }
                });
    }

    @Override
    public void OnClickContact(final Contact ct, final Context context) {
        if (!(param.extra instanceof GroupParam)) return;
        // The cast assumes every tapped contact here is a UserObj; any other Contact type would
        // throw ClassCastException.
        UserObj userObj = (UserObj) ct;
        if (userObj.isBlocked() || userObj.isDeleted()) {
            App.showToast("该账号已被停用，无法转移");
            return;
        }
        final GroupParam groupParam = (GroupParam) param.extra;
        String title = "确定将 " + groupParam.groupName + " 转让给 " + ct.getFullName() + "?";
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(title);
        builder.positiveText(getString(R.string.confirm));
        builder.negativeText(getString(R.string.cancel));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The click context must be a ContactListActivity, since it is cast and used to
                // show and hide the progress dialog.
                transferOwner(groupParam.groupId, ct.getSId(), (ContactListActivity) context);
            }
        });
        builder.build().show();
    }

    @Override
    protected View getUserView(Contact contact, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ContactUserHolder vh = null;
        if (convertView != null) {
            vh = (ContactUserHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contacts_item_new, parent, false);
            vh = new ContactUserHolder(convertView);
            convertView.setTag(vh);
        }
        // Only UserObj contacts are bound; any other contact gets the view back unchanged.
        if (contact instanceof UserObj) {
            UserObj userObj = (UserObj) contact;
            // Passing false keeps the job title and status icon visible.
            vh.bindData(userObj, false);
            bindAvatar(vh.mAvatarView, vh.mDepartText, userObj);
            vh.mManagerView.setVisibility(View.GONE);
            hideCheckBox(vh.mCheckBox, userObj);
            vh.mUnderlineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ContactUserHolder {
        @BindView(R.id.photo_layout)
        RelativeLayout photoLayout;
        @BindView(R.id.row_layout)
        RelativeLayout rowLayout;
        @BindView(R.id.mAvatarView)
        SimpleDraweeView mAvatarView;
        @BindView(R.id.mDepartText)
        TextView mDepartText;
        @BindView(R.id.mNameView)
        TextView mNameView;
        @BindView(R.id.mJobTitleView)
        TextView mJobTitleView;
        @BindView(R.id.mStatusIcon)
        ImageView mStatusIcon;
        @BindView(R.id.mManagerView)
        TextView mManagerView;
        @BindView(R.id.mUnderlineView)
        View mUnderlineView;
        @BindView(R.id.mCheckBox)
        CheckBox mCheckBox;

        ContactUserHolder(View v) {
            ButterKnife.bind(this, v);
        }

        /**
         * Order sets priority: root, then unactivated, blocked, admin. A user who is both blocked
         * and admin gets the blocked icon, and 0 means no icon.
         */
        int getStatusIconRes(UserObj userObj) {
            if (userObj.isRoot()) {
                return R.drawable.contact_status_root;
            }
            if (userObj.isUnActivated()) {
                return R.drawable.contact_status_unactivated;
            }
            if (userObj.isBlocked()) {
                return R.drawable.contact_status_block;
            }
            if (userObj.isAdmin()) {
                return R.drawable.contact_status_admin;
            }

            return 0;
        }

        void bindData(UserObj userObj, boolean displayFullName) {
            if (TextUtils.isEmpty(userObj.getFullName())) {
                mNameView.setText("未设置名称");
            } else {
                mNameView.setText(userObj.getFullName());
            }

            if (displayFullName) {
                mJobTitleView.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            } else {
                mJobTitleView.setText(userObj.getJobTitle());
                // getJobTitle must not return null here; an empty title hides the line.
                mJobTitleView.setVisibility(userObj.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);
                int statusIconRes = getStatusIconRes(userObj);
                if (statusIconRes != 0) {
                    mStatusIcon.setImageResource(statusIconRes);
                    mStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    mStatusIcon.setVisibility(View.GONE);
                }
            }
            // A focusable child inside a list row stops the row's own click from firing, so the
            // checkbox is made non-focusable.
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Event posted on EventBus after a transfer succeeds, holding the server response.
     */
    public static class TransferOwnerResult {
        public JSONObject data;
    }
}
