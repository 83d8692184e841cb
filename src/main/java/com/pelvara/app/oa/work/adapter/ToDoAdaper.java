/*
 * Shows to-do counters as RecyclerView rows and, depending on a mode fixed at construction, either
 * opens a screen for a tapped entry or shows an operation icon on each row. setItems supplies the
 * list, which onBindViewHolder reads by position. The icon reports the row's current adapter
 * position to an OperationListener and then rebinds that row. Drag support reorders the same list
 * in place through onItemMove and rebinds everything in onMoveFinished. In mode 0 a row tap goes
 * to handleEntityClick, which routes on the entry's type string to an activity, a route path, an
 * attendance web page or a toast.
 */
package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceDayStatistcActivity;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.crm.activity.CustomerListActivity;
import com.pelvara.app.oa.projects.contract.ContractApplyListActivity;
import com.pelvara.app.oa.projects.contract.ContractListCustomActivity;
import com.pelvara.app.oa.projects.contract.ContractPlanListActivity;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.app.oa.work.model.ToDoEntity;
import com.pelvara.design.widget.DraggableRecyclerView.ItemTouchHelperAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import java.util.List;

public class ToDoAdaper extends RecyclerView.Adapter<ToDoAdaper.ToDoHolder> implements ItemTouchHelperAdapter {

    private List<ToDoEntity> items;
    /**
     * Set only by the constructor, so every row of one adapter uses the same mode; values other
     * than 0, 1 and 2 leave the icon visible with whatever image and background the layout or a
     * recycled row had.
     */
    private int mode = 0;   //0 查看模式，2 添加模式，1 编辑模式
    private Context context;
    /**
     * May stay null; onOperationClick then only rebinds the row.
     */
    private OperationListener listener;

    public ToDoAdaper(Context context) {
        this.context = context;
    }

    public ToDoAdaper(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @NonNull
    @Override
    public ToDoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToDoHolder(LayoutInflater.from(context).inflate(R.layout.adapter_todo, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull ToDoHolder holder, int position) {
        // Items must have been set before the first bind; getItemCount returns 0 while the list is
        // null, so no bind happens until then.
        final ToDoEntity entity = items.get(position);
        holder.tvKey.setText(entity.getName());
        holder.tvValue.setText(entity.getCount() + "");
        // Visibility is reset on every bind because holders are recycled, and mode 0 hides it
        // again right below.
        holder.imgOperation.setVisibility(View.VISIBLE);
        if (mode == 0) {
            holder.imgOperation.setVisibility(View.GONE);
        } else if (mode == 1) {
            holder.imgOperation.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_delete_workbench));
            holder.rLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_f5f5f5_radius_10));
        } else if (mode == 2) {
            holder.imgOperation.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_quick_add));
            holder.rLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_white_radius_10));

        }
        // The lambda captures this bind's entity, but the position is read at click time, since
        // drags can move the row after binding.
        holder.imgOperation.setOnClickListener((View v) -> {
            onOperationClick(entity, holder, v);
        });
        // Only mode 0 rows open a detail screen; the mode never changes, so a recycled holder
        // never carries a row listener into another mode.
        if (mode == 0) {
            holder.itemView.setOnClickListener((View v) -> {
                onItemClick(entity, v);
            });
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The list is kept by reference, not copied, and onItemMove removes and inserts into it, so it
     * must be a mutable list.
     */
    public void setItems(List<ToDoEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    class ToDoHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rLayout)
        RelativeLayout rLayout;
        @BindView(R.id.tvKey)
        TextView tvKey;
        @BindView(R.id.tvValue)
        TextView tvValue;
        @BindView(R.id.imgOperation)
        ImageView imgOperation;

        public ToDoHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private void onOperationClick(ToDoEntity entity, ToDoHolder holder, View view) {
        // In mode 2, entries with status 1 ignore the icon tap, and the listener is not called.
        if (mode == 2)
            if (1 == entity.getStatus())
                return;
        int position = holder.getAdapterPosition();
        // NO_POSITION means the holder is no longer tied to a row, for example during a pending
        // layout, so the tap is dropped.
        if (position == RecyclerView.NO_POSITION)
            return;
        if (listener != null) {
            listener.onOperation(position);
        }
        // Rebinding lets the row show any change the listener made to the entity at that position.
        notifyItemChanged(position);
    }

    private void onItemClick(ToDoEntity entity, View view) {
        handleEntityClick(context,entity);

    }
    //拖拽相关方法
    @Override
    public void onItemDismiss(int position) {
        // Swipe dismissal leaves the list and the view unchanged.
        return;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == toPosition)
            return;
        // Moves with either index outside the list are ignored. For example, with [A, B, C] and a
        // move from 0 to 2, A is removed giving [B, C], then inserted at 2 giving [B, C, A].
        if (fromPosition < items.size() && toPosition < items.size()) {
            ToDoEntity item = items.get(fromPosition);
            items.remove(fromPosition);
            items.add(toPosition, item);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onMoveFinished() {
        // Rebinds every row once dragging ends, so each row's listeners and text match its final
        // position.
        notifyDataSetChanged();
    }

    /**
     * Builds login data from the account's attendance token and company id with the current time,
     * then opens the page formed from that data and the given path. If either value is null,
     * nothing opens and the user gets no message.
     */
    private static void openAttendanceH5(Context mContext,String paths) {
        AttendanceLogin data = new AttendanceLogin();
        data.timestamp = System.currentTimeMillis();
        data.access_token = Account.getInstance().getKaoQinToken();
        data.company_id = Account.getInstance().getKaoQinCompanyId();
        if(data.getAccess_token()==null||data.getCompany_id()==null)
        { return; }
        String h5Url= AttendanceDayStatistcActivity.spliceH5Url(data,paths);
        AttendanceWebActivity.loadUrl(mContext,h5Url);
    }
    private void handleEntityClick(Context mContext, ToDoEntity item) {
        // A switch on a String throws NullPointerException when the type is null; an unlisted type
        // does nothing.
        switch (item.getType()){
            //我的审批类型
            case "approval_outbox":
                // The number passed picks the approval list to show: 1 for outbox, 2 for inbox and
                // 3 for remind.
                ApprovalListActivity.navApprovalList(mContext, 1);
                break;

            case "approval_inbox":
                ApprovalListActivity.navApprovalList(mContext, 2);
                break;

            case "approval_remind":
                ApprovalListActivity.navApprovalList(mContext, 3);
                break;

            case "customer_followed_un":
                mContext.startActivity(CustomerListActivity.getIntent(mContext,0));
                break;


            case "delay_task":
                RoutePath.open("wbg://task/list");
                break;
            case "paycolrecord_grant":  //回款分配类型
                // When the organization's plan equals 48, each contract, payment and failed-deal
                // case shows the same toast and returns without navigating.
                if(Account.getInstance().getProfile().organization.plan==48){
                    App.showToast("请联系您的实施工程师升级产品，联系电话：400-0123456");
                    return;
                }
                ContractApplyListActivity.startAction(mContext, 2);
                break;
            case "invoice_grant":
                if(Account.getInstance().getProfile().organization.plan==48){
                    App.showToast("请联系您的实施工程师升级产品，联系电话：400-0123456");
                    return;
                }
                ContractApplyListActivity.startAction(mContext, 3);
                break;
            case "contract_grant":
                if(Account.getInstance().getProfile().organization.plan==48){
                    App.showToast("请联系您的实施工程师升级产品，联系电话：400-0123456");
                    return;
                }
                ContractApplyListActivity.startAction(mContext, 1);
                break;


            // Both contract reminder types fall through to the same list screen.
            case "contract_pay_expired": //合同提醒
            case "contract_col_expired":
                if(Account.getInstance().getProfile().organization.plan==48){
                    App.showToast("请联系您的实施工程师升级产品，联系电话：400-0123456");
                    return;
                }
                ContractListCustomActivity.startAction(mContext);
                break;


            case "contract_un_expired": //待履行合同
            case "contract_un_feture7": //7日内到期合同
                if(Account.getInstance().getProfile().organization.plan==48){
                    App.showToast("请联系您的实施工程师升级产品，联系电话：400-0123456");
                    return;
                }
                ContractPlanListActivity.startAction(mContext, 2);
                break;


            // These types have no screen; the tap only shows a toast.
            case "today_birtyday_key":
            case "join_company_key":
                App.showToast("暂无详情");
                break;
            case "become_renewal_key":
            case "become_regular_key":
                App.showToast("请在【智能提醒】卡片查看详情");
                break;
            case "today_kaoqin_exception": //考勤卡片
                // Both attendance cases open the web page through openAttendanceH5 with a
                // different summary path.
                openAttendanceH5(mContext,"/summary.html?currentTab=abnormal");
                break;
            case "attendance_exception_month":
                openAttendanceH5(mContext,"/summary.html?identity=mine&type=month");
                break;

            case "schedule_today":
                RoutePath.open("wbg://schedule/list");
                break;


            case "customer_fallatdeal": //成交失败
            case "customer_fallatcomment": //成交失败理由
                if(Account.getInstance().getProfile().organization.plan==48){
                    App.showToast("请联系您的实施工程师升级产品，联系电话：400-0123456");
                    return;
                }
                RoutePath.open("wbg://crm?isNotification=true");
                break;

        }

    }

    /**
     * Receives the adapter position of the tapped row at click time, not the position it had when
     * bound.
     */
    public interface OperationListener {
        void onOperation(int position);
    }
}
