/*
 * Lists the users returned by "hrm/attendance/userListByType" for one attendance date and type,
 * both passed as intent extras by navHrmContactListActivity. initData shows a dialog and sends the
 * request. A non-empty result is stored and gets a new adapter; otherwise the list is hidden and
 * the empty view is shown. Each row shows an avatar, a name and a department.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.model.AttendanceUserItem;
import com.pelvara.app.oa.hrm.model.AttendanceUsers;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.HashMap;
import java.util.List;

public class HrmContactListActivity extends BaseActivity {

    @BindView(R.id.list)
    RecyclerView recyclerView;

    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    /**
     * Stays null until a non-empty response arrives, and the adapter is created only after it is
     * set.
     */
    List<AttendanceUserItem> attendanceUsers;

    HrmContactListAdapter adapter;

    private void initData() {
        // Missing extras fall back to 0 for both the type and the date.
        final int type = getIntent().getIntExtra("_intent_type", 0);
        final long time = getIntent().getLongExtra("_intent_params_time", 0);

        final HashMap<String, String> params = new HashMap<>();
        params.put("attendanceDate", String.valueOf(time));
        params.put("type", String.valueOf(type));
        showDialog();
        PelvaraRestClient.getWithAbsCallback(this, "hrm/attendance/userListByType", params,
                new WbgResponseCallback<WbgResponse<AttendanceUsers>>() {
                    @Override
                    public void onFinish() {
                        // Dismissing in onFinish closes the dialog whether the request succeeded
                        // or not.
                        super.onFinish();
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<AttendanceUsers> response) {
                        super.onSuccess(response);
                        // A null response, null data, null items or an empty list all lead to the
                        // empty view.
                        if (response != null && response.data != null && response.data.items != null && response.data.items.size() > 0) {
                            attendanceUsers = response.data.items;
                            adapter = new HrmContactListAdapter();
                            recyclerView.setAdapter(adapter);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initView() {
        setTitle(R.string.hrm_title);
        final String title = getIntent().getStringExtra("_intent_title");
        // The title from the intent replaces the resource title set just before.
        setTitle(title);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    /**
     * The extra keys here must match the ones read in initView and initData.
     */
    public static void navHrmContactListActivity(Context context, String title, long time, int type) {
        Intent intent = new Intent(context, HrmContactListActivity.class);
        intent.putExtra("_intent_title", title);
        intent.putExtra("_intent_params_time", time);
        intent.putExtra("_intent_type", type);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_contact_list_activity_layout);
        ButterKnife.bind(this);
        initToolbar();
        initView();
        initData();
    }


    static class HrmContactListViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.avatar)
        public SimpleDraweeView avatar;

        @BindView(R.id.name)
        public TextView name;

        @BindView(R.id.title)
        public TextView title;


        public HrmContactListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(AttendanceUserItem item) {
            // A null item clears every field, so a recycled holder shows no leftover data.
            if (item == null) {
                avatar.setImageURI("");
                name.setText("");
                title.setText("");
            } else {
                avatar.setImageURI(ImageUtil.getImageUrl(item.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                name.setText(item.name);
                title.setText(item.department);
            }
        }
    }

    class HrmContactListAdapter extends RecyclerView.Adapter<HrmContactListViewHolder> {

        @Override
        public void onBindViewHolder(HrmContactListViewHolder holder, int position) {
            holder.bind(attendanceUsers.get(position));

        }

        @Override
        public HrmContactListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new HrmContactListViewHolder(inflater.inflate(R.layout.hrm_contact_list_item,
                    parent,
                    false));

        }

        @Override
        public int getItemCount() {
            // Returns 0 until data has been loaded.
            if (attendanceUsers != null) {
                return attendanceUsers.size();
            }
            return 0;
        }
    }
}
