/*
 * Cursor-backed list adapter for finished approvals. newView inflates a row and sets up its
 * ApprovalCompleteHolder; bindView reads that holder back from the view tag and fills it from the
 * current cursor row. For each row it resolves the owner through UserModel and
 * UserDepartmentRelationModel to show name, avatar and department-job text, then chooses a status
 * line from the numeric status column. It also tags the row with its approvalId and type.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalCompleteListAdapter extends PageCursorAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    private final DisplayImageOptions mImageDisplayOptions;

    /**
     * Built once per adapter and shared by all rows: a circular avatar displayer, with the
     * standard user icon used both while loading and for an empty URL.
     */
    public ApprovalCompleteListAdapter(Context context, Cursor cursor,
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
        // bindView casts view.getTag() to ApprovalCompleteHolder, so the view returned here must
        // already carry that holder as its tag.
        final View v = mInflater.inflate(R.layout.complete_item, null);
        ApprovalCompleteHolder.initViews(v);
        return v;
    }

    @Override
    public void bindView(View view, Context context, AdapterCursor cursor) {
        ApprovalCompleteHolder holder = (ApprovalCompleteHolder) view.getTag();
        // The approval id and type are stored on the row view, so code that only has the view can
        // find which approval it shows.
        view.setTag(R.id.BIND_ITEM_APPROVALID,
                cursor.getString(cursor.getColumnIndex("approvalId")));

        String startTimeStr = cursor.getString(cursor.getColumnIndex("startTime"));
        String lastUpdateTimeStr = cursor.getString(cursor.getColumnIndex("lastUpdateTime"));
        //取最新的时间
        String useTimeStr = lastUpdateTimeStr.compareTo(startTimeStr) > 0 ? lastUpdateTimeStr : startTimeStr;
        useTimeStr = ScreenTextUtils.formatDisplayTime(useTimeStr);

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

        // An owner missing from the local user table leaves position, name and avatar URL empty;
        // the empty URL makes the loader show the default user icon.
        User user = null;
        String positionName = "";
        String owner = cursor.getString(cursor.getColumnIndex("owner"));
        user = UserModel.getInstance(mContext).queryUserByUserId(owner);
        if (user != null) {
            UserDepartmentRelationModel uDRModel = UserDepartmentRelationModel.getInstance(mContext);
            String name = uDRModel.getDepNamesByOrganizations(uDRModel.queryOrgsByUserId(owner));
            if (name != null && !TextUtils.isEmpty(name)) {
                // Department names and job title are joined with a hyphen, for example "Sales" and
                // "Manager" give "Sales-Manager"; without departments only the job title is shown.
                positionName = name + "-" + user.getJobTitle();
            } else {
                positionName = user.getJobTitle();
            }
        }
        //岗位
        holder.positionView.setText(positionName);
        //头像
        String avatar = user == null ? "" : user.getAvatar() + "/small";
        ImageLoader.getInstance().displayImage(avatar, holder.avatarView, mImageDisplayOptions);
        //名字
        String userName = user == null ? "" : user.getFullname();
        holder.nameView.setText(userName);
        // The status column must hold an integer string; anything else throws
        // NumberFormatException from bindView.
        int status = Integer.parseInt(cursor.getString(cursor.getColumnIndex("status")));
        switch (status) {
            case 3:
            case 5:
                // The prefix "审批记录： " is 6 characters (indices 0–5), so span 5..8 colors the
                // trailing space plus "驳回" at indices 6 and 7.
                SpannableString reject = new SpannableString("审批记录： " + String.format("驳回(%s)", useTimeStr));
                reject.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(2131362105)), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.statusView.setText(reject);
                break;
            case 4:
                String approver = cursor.getString(cursor.getColumnIndex("approver"));
                // Only an approval approved by the current user gets the colored "审批通过" line; span
                // 5..10 covers the space and the four characters at indices 6–9. Approvals by
                // others show plain text.
                if (YXUser.isCurrentUserId(mContext, approver)) {
                    SpannableString easy = new SpannableString("审批记录： " + String.format("审批通过(%s)", useTimeStr));
                    easy.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tv_blue)), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.statusView.setText(easy);
                } else {
                    String approvedStr = mContext.getString(R.string.approval_approved) + "(" + useTimeStr + ")";
                    holder.statusView.setText(approvedStr);
                }
                break;
            case 1:
                String pending = mContext.getString(R.string.pent) + "(" + useTimeStr + ")";
                holder.statusView.setText(pending);
                break;
            case 7:
                String revoked = mContext.getString(R.string.approval_status_revoked) + "(" + useTimeStr + ")";
                holder.statusView.setText(revoked);
                break;
            case 2:
                String canceled = mContext.getString(R.string.approval_status_canceled) + "(" + useTimeStr + ")";
                holder.statusView.setText(canceled);
                break;
            default:
                // Any status not listed above, including 6, falls back to the approved text.
                String cept = mContext.getString(R.string.approval_approved) + "(" + useTimeStr + ")";
                holder.statusView.setText(cept);
                break;

        }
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
}
