/*
 * Cursor-backed list adapter for approvals in progress. bindView fills each row's ApprovalHolder
 * with title, owner, department-job text, avatar, time and an attachment icon. The status line is
 * built by setForegroundColorSpan from a formatted resource string. Each row's unread dot and
 * status line are reset at the start of bindView, so recycled rows never keep the previous item's
 * state. The status line becomes visible again only for recognized status values.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserDepartmentRelationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.adapter.AdapterCursor;
import com.pelvara.oa.sdk.adapter.PageCursorAdapter;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.ImageNameHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalListAdapter extends PageCursorAdapter {
    private final LayoutInflater mInflater;
    private final DisplayImageOptions mImageDisplayOptions;
    private Context mContext;

    /**
     * The avatar options are created once here and shared by every row; the standard user icon is
     * used while loading and for an empty URL.
     */
    public ApprovalListAdapter(Context context, Cursor cursor,
                               boolean autoRequery) {
        super(context, cursor, autoRequery);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(
                DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
        displayer.setRoundPixels(10);
        // 创建头像加载属性
        mImageDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(displayer)
                .showStubImage(R.drawable.icons_user_standard)
                .showImageForEmptyUri(R.drawable.icons_user_standard)
                .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View newView(Context context, AdapterCursor cursor, ViewGroup group) {
        final View v = mInflater.inflate(R.layout.item_for_approvallist, null);
        // bindView casts view.getTag() to ApprovalHolder, so the inflated view must already carry
        // that holder as its tag.
        ApprovalHolder.initViews(v);
        return v;
    }

    @Override
    public void bindView(View view, Context context, AdapterCursor cursor) {
        ApprovalHolder holder = (ApprovalHolder) view.getTag();
        view.setTag(R.id.BIND_ITEM_APPROVALID,
                cursor.getString(cursor.getColumnIndex("approvalId")));

        /**处理时间*/
        String startTimeStr = cursor.getString(cursor.getColumnIndex("startTime"));
        String lastUpdateTimeStr = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
        //取最新的时间
        String useTimeStr = lastUpdateTimeStr.compareTo(startTimeStr) > 0 ? lastUpdateTimeStr : startTimeStr;
        String timeStr = ScreenTextUtils.formatDisplayTime(useTimeStr);

        holder.timeView.setText(timeStr);
        // These resets are needed because rows are recycled: the unread dot is always hidden here,
        // and statusView stays hidden unless a status case below shows it.
        holder.unreadDot.setVisibility(View.INVISIBLE);
        holder.statusView.setVisibility(View.GONE);

        holder.titleView.setText("");
        try {
            // Malformed meta is logged and skipped. A missing "title" key leaves the title text
            // empty.
            JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("meta")));
            if (jsonObject.has("title")) {
                holder.titleView.setText(jsonObject.getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.setTag(R.id.BIND_ITEM_TYPE, cursor.getString(cursor.getColumnIndex("type")));

        User user = null;
        String positionName = "";
        String owner = cursor.getString(cursor.getColumnIndex("owner"));
        user = UserModel.getInstance(mContext).queryUserByUserId(owner);
        if (user != null) {
            UserDepartmentRelationModel uDRModel = UserDepartmentRelationModel.getInstance(mContext);
            String name = uDRModel.getDepNamesByOrganizations(uDRModel.queryOrgsByUserId(owner));
            if (name != null && !TextUtils.isEmpty(name)) {
                positionName = (name + "-" + user.getJobTitle());
            } else {
                positionName = user.getJobTitle();
            }
        }
        //头像
        if (user == null) {
            ImageLoader.getInstance().displayImage("", holder.avatarView, mImageDisplayOptions);
        } else {
            String avatar = ImageNameHelper.appendSizeSuffix(user.getAvatar(), ImageNameHelper.ImageType.IAMGAE_SMALL);
            ImageLoader.getInstance().displayImage(avatar, holder.avatarView, mImageDisplayOptions);
        }

        //名字
        String userName = user == null ? "" : user.getFullname();
        holder.nameView.setText(userName);
        //部门-岗位
        holder.departmentView.setText(positionName);

        /**状态*/
        //审批者
        String approver = cursor.getString(cursor.getColumnIndex("approver"));
        // Computed before the switch; only status 2 uses it.
        boolean isCurrentUser = YXUser.isCurrentUserId(mContext, approver);
        // The status column must hold an integer string, or bindView throws NumberFormatException.
        int status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("status")));
        switch (status) {
            case 0:
                holder.statusView.setVisibility(View.VISIBLE);
                // Each case formats one resource string with a status word and colors from index 3
                // to the end of the text.
                setForegroundColorSpan(holder.statusView,
                        mContext.getString(2131230834, mContext.getString(2131231522)),
                        mContext.getResources().getColor(R.color.tv_blue), 3);
                break;
            case 1:
                holder.statusView.setVisibility(View.VISIBLE);
                setForegroundColorSpan(holder.statusView,
                        mContext.getString(2131230834, mContext.getString(2131231721)),
                        mContext.getResources().getColor(R.color.tv_blue), 3);
                break;
            case 2:
                // When the current user is the approver, the line shows the own-approval wording.
                // Otherwise it names the approver as "审批中-" plus full name, and stays hidden if
                // the approver id is empty or unknown.
                if (isCurrentUser) {//需要自己审批
                    holder.statusView.setVisibility(View.VISIBLE);
                    setForegroundColorSpan(holder.statusView,
                            mContext.getString(2131230834, mContext.getString(2131231628)),
                            mContext.getResources().getColor(R.color.tv_blue), 3);
                } else {
                    if (!TextUtils.isEmpty(approver)) {
                        User approveUser = UserModel.getInstance(mContext).queryUserByUserId(approver);
                        if (approveUser != null) {
                            holder.statusView.setVisibility(View.VISIBLE);
                            String tmp = "审批中-" + approveUser.getFullname();
                            setForegroundColorSpan(holder.statusView, mContext.getString(2131230834, tmp),
                                    mContext.getResources().getColor(R.color.tv_blue), 3);
                        }
                    }
                }
                break;
            case 3:
                holder.statusView.setVisibility(View.VISIBLE);
                setForegroundColorSpan(holder.statusView,
                        mContext.getString(2131230834, mContext.getString(2131231994)), -65536, 3);
                break;
            case 5:
                holder.statusView.setVisibility(View.VISIBLE);
                setForegroundColorSpan(holder.statusView,
                        mContext.getString(2131230834, mContext.getString(2131231995)), -65536, 3);
                break;
            case 6:
                holder.statusView.setVisibility(View.VISIBLE);
                setForegroundColorSpan(holder.statusView,
                        mContext.getString(2131230834, mContext.getString(2131230828)),
                        mContext.getResources().getColor(R.color.tv_blue), 3);
                break;
            case 7:
                holder.statusView.setVisibility(View.VISIBLE);
                setForegroundColorSpan(holder.statusView,
                        mContext.getString(2131230834, mContext.getString(2131231081)),
                        mContext.getResources().getColor(R.color.tv_blue), 3);
                break;
            // Unlisted statuses, including 4, leave statusView hidden because of the reset made
            // earlier in bindView.
            default:
                break;
        }

        //附件
        String json = cursor.getString(cursor.getColumnIndex("newAttachments"));
        // The attachment icon shows only for a non-empty JSON array. Invalid JSON hides the
        // icon.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {
                    holder.attachmentView.setVisibility(View.VISIBLE);
                } else {
                    holder.attachmentView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                holder.attachmentView.setVisibility(View.GONE);
            }
        } else {
            holder.attachmentView.setVisibility(View.GONE);
        }
    }

    // 从 start 到末尾着色
    private void setForegroundColorSpan(TextView view, CharSequence text, int color, int start) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new ForegroundColorSpan(color), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(string);
    }

}
