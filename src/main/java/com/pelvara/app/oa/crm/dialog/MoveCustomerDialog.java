/*
 * Asks which open sea a customer should be moved to and submits the move through
 * OpenSeaApiController. The list adapter and the confirm button share selectedResource: the
 * adapter writes it whenever it draws the row at selectedPosition, and confirm reads it. Tapping a
 * row or its checkbox only changes selectedPosition and redraws the list, so the new choice
 * reaches selectedResource on the next bind. On success or failure the optional callback is told
 * and the dialog closes.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.event.OnPutCustomerToOpenseaEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerResourceModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 将客户移入公海
 */

public class MoveCustomerDialog extends Dialog {

    private Context context;

    private CustomerModel customer;
    /**
     * Holds the open seas in display order; list positions index straight into it.
     */
    private List<CustomerResourceModel> resources;
    /**
     * Null until the selected row has been drawn. Confirm refuses to submit while it is null.
     */
    private CustomerResourceModel selectedResource;
    /**
     * Optional. The success event is posted only inside the check for this callback, so with no
     * callback set no event is sent.
     */
    private MoveCustomerCallback callback;

    public MoveCustomerDialog(Context context, CustomerModel customer, List<CustomerResourceModel> resources) {
        super(context, R.style.CustomerDialog);
        this.context = context;
        this.customer = customer;
        this.resources = resources;
    }

    public void setCallback(MoveCustomerCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_crm_move_customer, null));
        Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Dims the screen behind to 40%. The width is 85% of the screen, so a 1080 px screen gives
        // 918 px.
        wl.dimAmount = 0.4f;
        wl.gravity = Gravity.CENTER;
        wl.width = (int) (Utils.getScreenWidth(getContext()) * 0.85);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        TextView title = findViewById(R.id.remove_customer_title);
        title.setText("将客户「" + customer.getName() + "」放到公海");

        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        ListView listView = findViewById(R.id.opensea_choice_listview);
        listView.setAdapter(new OpenSeaChoiceAdapter());

        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With an empty resource list no row is ever bound, so selectedResource stays null
                // and the toast is shown instead.
                if (selectedResource != null) {
                    OpenSeaApiController.putCustomerToOpenSea(context, customer.getId(), selectedResource.getId(), new CrmApiCallback() {
                        @Override
                        public void onError(String error) {
                            // Shows the API's error text before notifying the callback and
                            // dismissing.
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onFailure();
                            }
                            dismiss();
                        }

                        @Override
                        public void onResult(Object... result) {
                            if (callback != null) {
                                callback.onSuccess();
                                // The event is queued through App.post instead of being sent
                                // straight from this API callback, and it follows onSuccess.
                                App.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new OnPutCustomerToOpenseaEvent());
                                    }
                                });

                            }
                            dismiss();
                        }
                    });
                } else {
                    Toast.makeText(context, "请选择一个公海", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class OpenSeaChoiceAdapter extends BaseAdapter {

        /**
         * Starts at 0, so the first open sea is preselected as soon as its row is drawn.
         */
        private int selectedPosition = 0;

        @Override
        public CustomerResourceModel getItem(int position) {
            return resources.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return resources.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.opensea_choice_listview_item, null);
                viewHolder.nameView = convertView.findViewById(R.id.customer_resource_name);
                viewHolder.checkBox = convertView.findViewById(R.id.opensea_choice_btn);
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(param);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CustomerResourceModel resource = getItem(position);
            viewHolder.nameView.setText(resource.getName());

            // Only the row at selectedPosition is checked. Every other row is unchecked explicitly
            // because recycled views keep their last state.
            if (position == selectedPosition) {
                viewHolder.checkBox.setChecked(true);
                // Binding is where the shared selection is written. For example, tapping row 2
                // sets selectedPosition to 2, notifyDataSetChanged redraws the list, and this line
                // then stores resources[2].
                selectedResource = getItem(position);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // The checkbox and the row run the same handler body, so tapping either one picks the
            // row identified by the captured final position.
            viewHolder.checkBox.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            convertView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            CheckBox checkBox;
        }
    }

    public interface MoveCustomerCallback {
        void onSuccess();
        void onFailure();
    }
}
