/*
 * Renders follow-up comments as list rows, choosing one of four row layouts from each comment's
 * subtype. getItemViewType hands the raw subtype to onCreateViewHolder, which maps 0–4 to the
 * common layout, 10–15 to the special layout, 9 to the call-record layout and anything else to an
 * unknown-type row that reuses the common layout. onBindViewHolder first fills the creator, time
 * and customer fields that every row shares, then fills the body according to the holder class.
 * Special and record rows get their body by parsing the comment content as JSON. The click
 * listener and total count come in through setters and are read at bind and click time.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.UserMeta;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmPlatformFollowAdapter extends RecyclerView.Adapter {
    private List<CrmCommentModel> comments;
    private Context context;
    private RecyclerViewOnItemClickListener itemClickListener;

    /**
     * Total count given by the caller through setTotalCount, kept apart from the list size; it
     * only decides which background the last row gets.
     */
    private int totalCount;

    public CrmPlatformFollowAdapter(Context context, List<CrmCommentModel> comments) {
        this.comments = comments;
        this.context = context;
    }

    /**
     * Yields an empty string when ArrayUtils reports no entries; a single name is shown as is, and
     * several collapse to the first name plus a count, e.g. [A, B, C] gives "A等3个客户".
     */
    private String formatCustomerNames(List<String> customerNames) {
        if (!ArrayUtils.isNotEmpty(customerNames)) return "";
        int size = customerNames.size();
        return size > 1 ? customerNames.get(0) + "等" + size + "个客户" : customerNames.get(0);
    }

    /**
     * Pulls the display text for subtypes 10–15 out of the JSON content: schedules (13) read the
     * content key, approvals (15) the name key, the rest the title key. A missing key gives an
     * empty string from optString, and any other subtype or unparseable content leaves the initial
     * empty string because the exception is caught.
     */
    private String getSpecialContent(int subType, String content) {
        String specialContent = "";
        try {
            switch (subType) {
                case 10: //外勤
                    specialContent = new JSONObject(content).optString("title");
                    break;
                case 11: //汇报
                    specialContent = new JSONObject(content).optString("title");
                    break;
                case 12: //任务
                    specialContent = new JSONObject(content).optString("title");
                    break;
                case 13: //日程
                    specialContent = new JSONObject(content).optString("content");
                    break;
                case 14: //项目
                    specialContent = new JSONObject(content).optString("title");
                    break;
                case 15: //审批
                    specialContent = new JSONObject(content).optString("name");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return specialContent;
    }

    /**
     * Maps subtypes 10–15 to their label text; any other subtype yields an empty label.
     */
    private String getSpecialTypeName(int subType) {
        String name = "";
        switch (subType) {
            case 10: //外勤
                name = "外勤";
                break;
            case 11: //汇报
                name = "汇报";
                break;
            case 12: //任务
                name = "任务";
                break;
            case 13: //日程
                name = "日程";
                break;
            case 14: //项目
                name = "项目";
                break;
            case 15: //审批
                name = "审批";
                break;
        }
        return name;
    }

    private int getSpecialIconRes(int subType) {
        // Starts from the field-work icon, so subtype 10 and any subtype not listed below both get
        // it.
        int res = R.drawable.crm_comment_outside_icon;
        switch (subType) {
            case 11: //汇报
                res = R.drawable.crm_comment_report_icon;
                break;
            case 12: //任务
                res = R.drawable.crm_comment_task_icon;
                break;
            case 13: //日程
                res = R.drawable.crm_comment_schedule_icon;
                break;
            case 14: //项目
                res = R.drawable.crm_comment_project_icon;
                break;
            case 15: //审批
                res = R.drawable.crm_comment_approval_icon;
                break;
        }
        return res;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The subtype itself is the view type, so onCreateViewHolder must recognise the same
        // numbers this returns.
        return comments.get(position).getSubType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        // Copied into a final local so the click listener below can capture it; the listener
        // therefore reports the position as it was at bind time.
        final int position = p;

        CrmCommentModel comment = comments.get(position);

        UserMeta user = comment.getCreatedByIdInfo();
        // The creator name stays empty when the comment carries no creator info.
        String createdByName = "";
        if (user != null) {
            createdByName = user.fullname;
        }

        String createdTime = DateUtils.formatTime(String.valueOf(comment.getCreatedAt()));

        String customerNames = formatCustomerNames(comment.getCustomerNames());

        // The last row uses the "more" background only while the caller's total count is below 4;
        // every other row uses the normal button background.
        if (p == comments.size() - 1 && totalCount < 4) {
            holder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.crm_platform_button_selector);
        }

        // A new listener is set on every bind, replacing the one a recycled view held; taps do
        // nothing until a listener is registered.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        // All four holder classes extend CommentBaseViewHolder, so the shared header fields are
        // filled for every row.
        if (holder instanceof CommentBaseViewHolder) {
            CommentBaseViewHolder viewHolder = (CommentBaseViewHolder) holder;
            viewHolder.tvOwner.setText(createdByName);
            viewHolder.tvCreatedTime.setText(createdTime);
            viewHolder.tvCustomerName.setText(customerNames);
            // The divider under the last row is hidden when the list itself holds fewer than 4
            // comments; this test uses the list size, not totalCount.
            if (position == comments.size() - 1 && comments.size() < 4) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        // Unknown subtypes show a fixed grey notice instead of their content, since their format
        // is not handled here.
        if (holder instanceof UnknownViewHolder) {
            UnknownViewHolder viewHolder = (UnknownViewHolder) holder;
            viewHolder.tvContent.setTextColor(context.getResources().getColor(R.color.color_999999));
            viewHolder.tvContent.setText("不支持显示该类型，建议升级客户端版本");
        } else if (holder instanceof CommonViewHolder) {
            CommonViewHolder viewHolder = (CommonViewHolder) holder;
            // Empty text content shows a prompt to open the item for images or attachments instead
            // of a blank line.
            if (TextUtils.isEmpty(comment.getContent())) {
                viewHolder.tvContent.setText("点击查看图片或附件");
            } else {
                viewHolder.tvContent.setText(comment.getContent());
            }
        } else if (holder instanceof SpecialViewHolder) {
            SpecialViewHolder viewHolder = (SpecialViewHolder) holder;
            // Icon, label and body all come from the same subtype, so a new special subtype needs
            // matching cases in getSpecialIconRes, getSpecialTypeName, getSpecialContent and
            // onCreateViewHolder.
            viewHolder.tvType.setBackgroundDrawable(context.getResources().getDrawable(getSpecialIconRes(comment.getSubType())));
            viewHolder.tvType.setText(getSpecialTypeName(comment.getSubType()));
            viewHolder.tvContent.setText(getSpecialContent(comment.getSubType(), comment.getContent()));
            // The delete tag is shown for any status other than 0.
            viewHolder.tvDelete.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);
            //任务图标
            if (comment.getSubType() == 12) {
                // Only task rows (subtype 12) touch the completion badge: status 2 in the content
                // JSON shows it, any other value, or a missing one that optInt reads as 0, hides
                // it.
                try {
                    JSONObject jsonObject = new JSONObject(comment.getContent());
                    int status = jsonObject.optInt("status");
                    if (status == 2) {
                        viewHolder.ivTaskComplete.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ivTaskComplete.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (holder instanceof RecordViewHolder) {
            RecordViewHolder viewHolder = (RecordViewHolder) holder;
            try {
                // Call-record content is JSON; the principal name is read from its nested
                // principalIdInfo object and stays empty if that object is absent or converts to
                // null.
                JSONObject jsonRecord = new JSONObject(comment.getContent());
                JSONObject jsonPrincipal = jsonRecord.optJSONObject("principalIdInfo");
                UserMeta principal = null;
                String principalName = "";
                if (jsonPrincipal != null) {
                    principal = Convert.fromJson(String.valueOf(jsonPrincipal), UserMeta.class);
                    if (principal != null) {
                        principalName = principal.fullname;
                    }
                }
                String callType = jsonRecord.optString("callType");
                // Only the dialout and dialTransfer call types count as outgoing; any other value,
                // including a missing one, is shown as incoming.
                if (TextUtils.equals(callType, "dialout") || TextUtils.equals(callType, "dialTransfer")) {
                    viewHolder.ivCallType.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_call_out));
                    viewHolder.tvContent.setText("呼出人  " + principalName);
                } else {
                    viewHolder.ivCallType.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_call_in));
                    viewHolder.tvContent.setText("呼入人  " + principalName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Subtypes 0–4 share the plain text layout.
        if (viewType == 0
                || viewType == 2
                || viewType == 1
                || viewType == 3
                || viewType == 4) {  //普通类型
            return new CommonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_common, parent, false));

        } else if (viewType == 10    //外勤
                || viewType == 11      //汇报
                || viewType == 12        //任务
                || viewType == 13   //日程
                || viewType == 14    //项目
                || viewType == 15) {   //审批
            // Subtypes 10–15 use the special layout, which holds the type tag, delete tag and task
            // badge.
            return new SpecialViewHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_special, parent, false));

        } else if (viewType == 9) {  //通话记录
            // Subtype 9 is a call record.
            return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_record, parent, false));

        } else {
            // Any other subtype reuses the common layout but is bound through UnknownViewHolder,
            // which shows the fixed notice instead of content.
            return new UnknownViewHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_common, parent, false));

        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Looks up the header views that onBindViewHolder sets on every row, so each layout inflated
     * in onCreateViewHolder must provide these ids.
     */
    private static class CommentBaseViewHolder extends RecyclerView.ViewHolder {

        TextView tvOwner;
        TextView tvCreatedTime;
        TextView tvCustomerName;
        TextView tvContent;
        View divider;

        public CommentBaseViewHolder(View itemView) {
            super(itemView);
            tvOwner = itemView.findViewById(R.id.tv_owner);
            tvCustomerName = itemView.findViewById(R.id.tv_customer_name);
            tvCreatedTime = itemView.findViewById(R.id.tv_created_time);
            tvContent = itemView.findViewById(R.id.tv_content);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Adds no views; its class alone tells onBindViewHolder to show the unsupported-type notice.
     */
    private static class UnknownViewHolder extends CommentBaseViewHolder {

        public UnknownViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class CommonViewHolder extends CommentBaseViewHolder {

        public CommonViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the type tag, delete tag and task-completion badge found only in the special layout.
     */
    private static class SpecialViewHolder extends CommentBaseViewHolder {
        TextView tvType;
        TextView tvDelete;
        ImageView ivTaskComplete;

        public SpecialViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            ivTaskComplete = itemView.findViewById(R.id.iv_task_complete);
        }
    }

    /**
     * Adds the call-direction icon from the record layout.
     */
    private static class RecordViewHolder extends CommentBaseViewHolder {
        ImageView ivCallType;

        public RecordViewHolder(View itemView) {
            super(itemView);
            ivCallType = itemView.findViewById(R.id.iv_call_type);
        }
    }
}
