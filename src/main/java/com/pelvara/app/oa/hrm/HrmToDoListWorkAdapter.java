/*
 * Shows HR reminder items in a list, one row per RemindItem, and reuses rows through a view holder
 * kept in each row's tag. Each row shows the avatar, the formatted update time and a message
 * chosen by receiveType and remindType. Tapping a row either opens the regularization screen when
 * receiveType is 2, or saves the reminder id and loads approval options for an entry of the string
 * array read once in the constructor.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.app.oa.hrm.utils.HrmDataUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

public class HrmToDoListWorkAdapter extends BaseAdapter {

    private Context context;
    private List<RemindItem> data;
    /**
     * Read once from resources; the click handler uses indexes 3 and 4, so the array needs at
     * least five entries.
     */
    private String[] approvalType;

    public HrmToDoListWorkAdapter(Context context, List<RemindItem> data) {
        this.context = context;
        this.data = data;
        this.approvalType = context.getResources().getStringArray(R.array.hrm_approval_type);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row in that case.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HrmTodoViewHolder hrmTodoViewHolder;

        // A row is inflated only when there is no recycled view; its holder is stored as the tag
        // so later calls reuse the bound views.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hrm_work_todo_list_item_layout, parent, false);
            hrmTodoViewHolder = new HrmTodoViewHolder(convertView);
            convertView.setTag(hrmTodoViewHolder);

        } else {
            hrmTodoViewHolder = (HrmTodoViewHolder) convertView.getTag();
        }

        // The list element itself may be null; bind clears the row in that case.
        hrmTodoViewHolder.bind(data.get(position));

        return convertView;
    }

    class HrmTodoViewHolder {

        @BindView (R.id.avatar)
        public SimpleDraweeView avatar;
        @BindView (R.id.name)
        public TextView name;
        @BindView (R.id.time)
        public TextView time;
        @BindView (R.id.content)
        public TextView content;

        public View rootView;

        public HrmTodoViewHolder(View rootView) {
            this.rootView = rootView;
            ButterKnife.bind(this, rootView);
        }

        public void bind(final RemindItem remindItem) {
            // All fields are cleared for a null item so a recycled row does not keep the previous
            // item's text or image.
            if (remindItem == null) {
                name.setText("");
                content.setText("");
                time.setText("");
                avatar.setImageURI("");
            } else {

                // updateTime is turned into a String before formatting.
                time.setText(DateUtils.formatTime(String.valueOf(remindItem.updateTime)));

                avatar.setImageURI(ImageUtil.getImageUrl(remindItem.wmAvatar, ImageUtil.ImageType.IAMGAE_SMALL));
                // Cleared first because a remindType other than 1 or 2 matches no branch below,
                // which would otherwise leave a recycled row's old message.
                content.setText("");

                // receiveType 2: reminder addressed to a manager about another employee
                if (2 == remindItem.receiveType) {
                    if (1 == remindItem.remindType) {
                        content.setText(String.format("%s员工转正日期为%s，请及时处理",
                                remindItem.remindUserName,
                                DateUtils.formatDate(remindItem.remindUserRegularDate, "MM月dd日")));

                    } else if (2 == remindItem.remindType) {
                        content.setText(String.format("%s人事合同到期提醒", remindItem.remindUserName));
                    }
                } else {
                    // Any receiveType other than 2 takes this branch, which words the
                    // regularization message for the viewer.
                    if (1 == remindItem.remindType) {
                        content.setText(String.format("你的转正日期为%s，请及时处理",
                                DateUtils.formatDate(remindItem.remindUserRegularDate, "MM月dd日")));

                    } else if (2 == remindItem.remindType) {
                        content.setText(String.format("%s人事合同到期提醒", remindItem.remindUserName));
                    }
                }
            }

            // A new listener is set on every bind so it captures the item currently shown in this
            // recycled row.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (remindItem == null) {
                        return;
                    }

                    // receiveType 2 navigates whatever the remindType is.
                    if (2 == remindItem.receiveType) {
                        HrmRegularizationActivity.navHrmRegularizationActivity(context, remindItem);

                    } else {
                        if (1 == remindItem.remindType) {
                            // The reminder id is saved before the approval options load;
                            // remindType 1 uses approvalType[3], 2 uses approvalType[4], and any
                            // other value does nothing on tap.
                            HrmDataUtils.saveRemindId(remindItem.id);
                            DataPreprocessUtil.loadApprovalOptions(context, approvalType[3], HrmDataUtils.buildRemindUserParams(remindItem));
                        } else if (2 == remindItem.remindType) {
                            HrmDataUtils.saveRemindId(remindItem.id);
                            DataPreprocessUtil.loadApprovalOptions(context, approvalType[4], HrmDataUtils.buildRemindUserParams(remindItem));
                        }
                    }
                }
            });
        }
    }
}
