/*
 * Binds CustomerModel rows to a single item layout in a RecyclerView. Each row shows the name,
 * owner and status, a time line chosen by the current sort field, an approval icon and, when
 * enabled, a distance and a score. The sort field and the two display flags are plain fields set
 * by the constructor and setters, and they take effect on the next bind. Tapping either phone
 * button calls loadPhonesAndCall. It fetches the phones of the customer and of its contacts
 * through CustomerApiController, shows a loading indicator when the host is a RootActivity, and
 * then hands both lists to showPhonePopup. Row clicks and long clicks go to optional listeners.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.view.CallPhonePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Declares no extra view types, so every holder it creates and binds is a MyViewHolder.
 */
public class CrmCustomerAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference. A null list counts as empty in getItemCount.
     */
    private List<CustomerModel> customers;
    private Context context;

    /**
     * Created once from the constructor's context and reused for every row that onCreateViewHolder
     * inflates.
     */
    private LayoutInflater inflater;

    private RecyclerViewOnItemClickListener itemClickListener;
    private RecyclerViewOnItemLongClickListener itemLongClickListener;

    /**
     * Chooses which timestamp buildTimeText shows. A null or unrecognised value falls back to
     * updatedAt.
     */
    private String sortField;
    /**
     * Both flags start false, so the score and the distance stay hidden until their setters are
     * called.
     */
    private boolean showScore;
    private boolean showDistance;

    public CrmCustomerAdapter(List<CustomerModel> customers, Context context, String sortField) {
        this.customers = customers;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sortField = sortField;
    }

    /**
     * Picks one timestamp by sortField and appends a label after it. Each timestamp reaches
     * DateUtils as its decimal string: formatTime is used for the created, follow-up and updated
     * times, and formatDate for the two fall times. A zero follow-up time shows only "未跟进", and a
     * zero fall time shows "--" before the label. A separate space is appended before labels that
     * themselves start with a space, so a formatted time and its label are joined by two spaces.
     */
    private String buildTimeText(int position) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.equals(sortField, "createdAt")) {
            builder.append(DateUtils.formatTime(String.valueOf(customers.get(position).createdAt)));
            builder.append(" ");
            builder.append(" 录入");
        } else if (TextUtils.equals(sortField, "followupAt")) {
            if (customers.get(position).followupAt == 0) {
                builder.append("未跟进");
            } else {
                builder.append(DateUtils.formatTime(String.valueOf(customers.get(position).followupAt)));
                builder.append(" ");
                builder.append(" 最后跟进");
            }
        } else if (TextUtils.equals(sortField, "fallAtDeal")) {
            if (customers.get(position).fallAtDeal == 0) {
                builder.append("--").append(" 掉保");
            } else {
                builder.append(DateUtils.formatDate(String.valueOf(customers.get(position).fallAtDeal)));
                builder.append(" ");
                builder.append(" 掉保");
            }
        } else if (TextUtils.equals(sortField, "fallAtComment")) {
            if (customers.get(position).fallAtComment == 0) {
                builder.append("--").append(" 掉保");
            } else {
                builder.append(DateUtils.formatDate(String.valueOf(customers.get(position).fallAtComment)));
                builder.append(" ");
                builder.append(" 掉保");
            }
        } else {
            builder.append(DateUtils.formatTime(String.valueOf(customers.get(position).updatedAt)));
            builder.append(" ");
            builder.append(" 更新");
        }

        return builder.toString();
    }

    /**
     * Shows the toast only when both lists are empty; one non-empty list is enough to open the
     * popup. Both lists are read with size() without a null check, so the callback must deliver
     * two lists.
     */
    private void showPhonePopup(List<CustomerAndContactPhone> customerPhones, List<CustomerAndContactPhone> contactPhones, int type) {
        if (customerPhones.size() == 0 && contactPhones.size() == 0) {
            Toast.makeText(context, "该客户没有电话", Toast.LENGTH_SHORT).show();
        } else if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            PopupWindow window = new CallPhonePopupWindow(context, customerPhones, contactPhones, type);
            window.showAtLocation(activity.getWindow().getDecorView(),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // CrmUtils.setWindowAlpha gets .6f on show and 1f on dismiss, so each shown popup ends with the 1f
            // call.
            CrmUtils.setWindowAlpha(activity, .6f);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CrmUtils.setWindowAlpha(activity, 1f);
                }
            });
        }
    }

    /**
     * Requests phones by the customer's id, passed as a string. The loading indicator appears only
     * on a RootActivity host and is dismissed in both callbacks: after the error toast on failure,
     * and before the popup on success.
     */
    private void loadPhonesAndCall(CustomerModel customer, final int type) {
        if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }
        CustomerApiController.getCustomerPhones(context, Long.toString(customer.getId()),
                new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onError(String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if (context instanceof RootActivity) {
                            ((RootActivity) context).dismissLoading();
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(Object... values) {
                        if (context instanceof RootActivity) {
                            ((RootActivity) context).dismissLoading();
                        }
                        // values[0] must hold the customer's own phones and values[1] the contact
                        // phones, matching the parameter order of showPhonePopup.
                        List<CustomerAndContactPhone> customerPhones = (List<CustomerAndContactPhone>) values[0];
                        List<CustomerAndContactPhone> contactPhones = (List<CustomerAndContactPhone>) values[1];
                        showPhonePopup(customerPhones, contactPhones, type);
                    }
                }
        );
    }

    /**
     * Only stores the value. Rows already on screen keep their old time text until they are
     * rebound.
     */
    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        // Uses the holder's adapter position instead of the index argument. The click guards below
        // compare it with -1, which RecyclerView returns when a holder has no position.
        final int position = holder.getAdapterPosition();
        final CustomerModel model = customers.get(position);
        // Always true here, because onCreateViewHolder makes only MyViewHolder. Inside this block,
        // any nonzero dealStatus shows the approved icon and only 0 hides it.
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).titleView.setText(model.getName());

            // A missing owner shows as empty text instead of throwing.
            String ownerName = model.getOwnerInfo() == null ? "" : model.getOwnerInfo().fullname;
            ((MyViewHolder) holder).ownerView.setText(ownerName);
            ((MyViewHolder) holder).statusView.setText(CustomerDictsManager.getInstance().getStatusOrUnknown(model.getStatus()).getName());

            ((MyViewHolder) holder).dialPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraAgent.trackEvent("M10240");
                    // Looks the customer up again at click time by the position captured at bind,
                    // so the fetch uses whatever row sits at that index when tapped.
                    loadPhonesAndCall(customers.get(position), 1);
                }
            });
            ((MyViewHolder) holder).dialMessageButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    loadPhonesAndCall(customers.get(position), 2);
                }
            });
            ((MyViewHolder) holder).timeView.setText(buildTimeText(holder.getAdapterPosition()));

            ((MyViewHolder) holder).approvedIcon.setVisibility(model.dealStatus == 0 ? View.GONE
                    : View.VISIBLE);
            if (showDistance) {
                // Treats the distance as kilometres. Any value below 0.1, negatives included,
                // shows "<100m". Values below 1 show truncated metres, so 0.25 gives "250m". From
                // 1 up the value gets two decimals, so 12.5 gives "12.50km". The final text is
                // prefixed with a bar separator.
                double kmDistance = StringUtils.toDouble(model.getDistance());
                String distanceStr;
                if (kmDistance < 0.1) {
                    distanceStr = "<100m";
                } else if (kmDistance >= 0.1 && kmDistance < 1) {
                    distanceStr = (int) (kmDistance * 1000) + "m";
                } else {
                    DecimalFormat df = new DecimalFormat("#.00");
                    distanceStr = df.format(kmDistance) + "km";
                }
                ((MyViewHolder) holder).distanceView.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).distanceView.setText("| " + distanceStr);
            } else {
                ((MyViewHolder) holder).distanceView.setVisibility(View.GONE);
            }
            // The score is truncated to an int before display, so 87.9 shows as "87".
            if (showScore) {
                ((MyViewHolder) holder).dealIndexLayout.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).dealIndexView.setText(String.valueOf(((int) model.customerScore)));
            } else {
                ((MyViewHolder) holder).dealIndexLayout.setVisibility(View.GONE);
            }
        }

        // Listeners are replaced on every bind, so each one captures the position of the current
        // bind. The -1 checks skip clicks from a holder that has lost its position.
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && position != -1) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null && position != -1) {
                    return itemLongClickListener.onItemLongClick(v, position);
                }
                return false;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is ignored because every row shares this one layout.
        View itemView = inflater.inflate(R.layout.customer_list_item, parent, false);
        return new MyViewHolder(itemView);

    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Looks up every view once per inflated row. The layout must contain all ten ids, since bind
     * uses each view without a null check.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView statusView;
        public TextView timeView;
        public TextView ownerView;
        public TextView distanceView;

        public RelativeLayout dialMessageButton;
        public ImageView approvedIcon;
        public LinearLayout dealIndexLayout;
        public TextView dealIndexView;
        public RelativeLayout dialPhoneButton;

        public MyViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            dialPhoneButton = itemView.findViewById(R.id.dial_phone_btn);
            statusView = itemView.findViewById(R.id.customer_status_tv);
            timeView = itemView.findViewById(R.id.tv_time);
            ownerView = itemView.findViewById(R.id.tv_owner);
            distanceView = itemView.findViewById(R.id.tv_distance);
            dialMessageButton = itemView.findViewById(R.id.dial_message_btn);
            approvedIcon = itemView.findViewById(R.id.iv_approved);
            dealIndexLayout = itemView.findViewById(R.id.ll_deal_index);
            dealIndexView = itemView.findViewById(R.id.tv_deal_index);
        }
    }

}
