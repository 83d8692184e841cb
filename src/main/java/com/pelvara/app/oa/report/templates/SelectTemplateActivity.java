/*
 * Shows the report templates fetched from the server in a three-column grid under a header, and
 * opens the report editor for the template the user taps. onCreate first checks deep-link extras;
 * when one of them already says what to create, the incoming intent is re-targeted at
 * ReportCreateActivity and started directly. Otherwise it builds the grid, wraps the template
 * adapter in a header-and-footer adapter and then calls loadTemplates. That order is needed
 * because the success callback casts the RecyclerView's adapter to the wrapper. Loaded templates
 * are inserted one at a time into the shared templates list, so each insertion is animated
 * separately.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.views.recyclerview.animator.BottomInAnimator;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.calrovel.wbg.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectTemplateActivity extends BaseActivity {
    @BindView(R.id.layout_content)
    View mLayoutContent;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    @BindView(R.id.tv_close)
    TextView closeBtn;
    @BindView(R.id.template_list)
    RecyclerView mRecyclerView;
    LayoutInflater layoutInflater;
    /**
     * Starts empty and grows by one entry per delayed runnable posted in loadTemplates; the inner
     * adapter reads names, icons and click targets from it by position.
     */
    List<Template> templates = new ArrayList<>();
    /**
     * The unwrapped template adapter; the delayed insert runnables notify it directly, using
     * positions in templates rather than positions in the header wrapper.
     */
    RecyclerView.Adapter adapter;
    /**
     * Set from the is_deep_link_flag extra in onCreate and read again in the item click handler.
     */
    private boolean isDeepLink;

    /**
     * Fetches the templates and fills the grid; the progress dialog shown here is dismissed on
     * both the error path and the success path.
     */
    private void loadTemplates() {
        showDialog();
        PelvaraRestClient.getWithAbsCallback(this, "reports/templates", null, new WbgResponseCallback<WbgResponse<List<Template>>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {

                super.onError(errorCode, errorMsg);
                dismissDialog();
                Toast.makeText(SelectTemplateActivity.this, R.string.get_template_failed, Toast.LENGTH_SHORT).show();
                // On failure the grid area is swapped for the empty view.
                hideView(mLayoutContent);
                showView(mEmptyView);
            }

            @Override
            public void onSuccess(final WbgResponse<List<Template>> response) {
                super.onSuccess(response);
                if (response.data != null) {
                    View headerView = LayoutInflater.from(SelectTemplateActivity.this).inflate(R.layout.select_template_title, mRecyclerView, false);
                    int paddingTop = headerView.getPaddingTop();

                    // The fewer templates there are, the larger the factor applied to the header's
                    // top padding. With a layout padding of 20, five templates give 20 * 1.8 = 36,
                    // while ten or more keep 20. The compound assignment truncates to int, so 7 *
                    // 2.4 = 16.8 becomes 16.
                    if (response.data.size() <= 3) {
                        paddingTop *= 2.4;
                    } else if (response.data.size() <= 6) {
                        paddingTop *= 1.8;
                    } else if (response.data.size() <= 9) {
                        paddingTop *= 1.2;
                    }

                    headerView.setPadding(headerView.getPaddingLeft(), paddingTop, headerView.getPaddingRight(), headerView.getPaddingBottom());

                    ((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter()).addHeaderView(headerView);

                    // Each template is added by its own runnable, delayed 50 ms more than the one
                    // before it, so three templates land at 50, 100 and 150 ms and
                    // BottomInAnimator plays once per item. The runnables fire in delay order, so
                    // index equals the list size at the moment of insertion.
                    for (int i = 0; i < response.data.size(); i++)

                    {
                        final int index = i;
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                templates.add(response.data.get(index));
                                adapter.notifyItemInserted(index);
                            }
                        }, 50 * (i + 1));
                    }
                } else

                {
                    // A null data list is treated as no templates being available: the empty view
                    // is shown with this message set and its title cleared.
                    Toast.makeText(SelectTemplateActivity.this, "糟糕！没有可用模板？", Toast.LENGTH_SHORT).show();
                    hideView(mLayoutContent);
                    mEmptyView.setMessage("糟糕！没有可用模板？");
                    mEmptyView.setTitle("");
                    showView(mEmptyView);
                }

                dismissDialog();

            }
        });

    }

    /**
     * Launch from a customer context: the from_customer extra makes a tapped template open
     * ReportCreateActivity with the given RelateModel and the value 3, instead of the plain route.
     */
    public static void runActivity(Context context, RelateModel relateMode) {
        Intent intent = new Intent(context, SelectTemplateActivity.class);
        intent.putExtra("relate_mode", relateMode);
        intent.putExtra("from_customer", true);
        context.startActivity(intent);
    }


    /**
     * Every finish replaces the default exit transition with the animations looked up by name.
     * This includes the finish after forwarding a deep link and the one after a tap.
     */
    @Override
    public void finish() {
        super.finish();
        super.overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim"));
    }

    /**
     * Applies the same named transition when a child activity started for a result is finished
     * through this activity.
     */
    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        // The incoming intent may be reused below to launch ReportCreateActivity with all its
        // extras. Clearing the set returned by getCategories keeps the categories it arrived with
        // from travelling along.
        Intent intent = getIntent();
        if (intent.getCategories() != null) {
            intent.getCategories().clear();
        }

        // Three deep-link cases skip the grid, checked in order. They are a non-empty templateId,
        // from equal to conference (previous_flag 4), and a non-empty questionnaireId or type
        // (previous_flag 6). In each case the incoming intent is sent to ReportCreateActivity and
        // this activity finishes.
        isDeepLink = intent.getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink && !TextUtils.isEmpty(getIntent().getStringExtra("templateId"))) {
            intent.setClass(this, ReportCreateActivity.class);
            // FLAG_ACTIVITY_FORWARD_RESULT is added only when a caller is waiting for a result, so
            // ReportCreateActivity's result goes straight back to that caller instead of to this
            // finishing activity.
            if (getCallingActivity() != null) {
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            startActivity(intent);
            this.finish();
        } else {
            if (isDeepLink && "conference".equals(intent.getStringExtra("from"))) {
                intent.setClass(this, ReportCreateActivity.class);
                intent.putExtra("previous_flag", 4);
                if (getCallingActivity() != null) {
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }
                startActivity(intent);
                this.finish();

            } else {
                //直接发起调研
                if (isDeepLink && (!TextUtils.isEmpty(intent.getStringExtra("questionnaireId")) || !TextUtils.isEmpty(intent.getStringExtra("type")))) {
                    intent.setClass(this, ReportCreateActivity.class);
                    intent.putExtra("previous_flag", 6);
                    if (getCallingActivity() != null) {
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    }
                    startActivity(intent);
                    this.finish();

                }
            }
        }


        setContentView(R.layout.layout_select_report_template);
        ButterKnife.bind(this);
        layoutInflater = getLayoutInflater();


        // Three columns. Adapter position 0, the header added in loadTemplates, spans the whole
        // row, while each template takes one cell.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 3;
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(manager);


        // BottomInAnimator animates each insertion over 250 ms; the staggered inserts in
        // loadTemplates trigger it once per template.
        RecyclerView.ItemAnimator itemAnimator = new BottomInAnimator(mRecyclerView);
        itemAnimator.setAddDuration(250);


        mRecyclerView.setItemAnimator(itemAnimator);
        adapter = new RecyclerView.Adapter<MViewHolder>() {
            @Override
            public void onBindViewHolder(MViewHolder holder, final int position) {
                // Only the first row, templates 0 to 2, keeps the item layout's top padding; later
                // positions have it set to zero.
                if (position >= 3) {
                    holder.setTopPadding(0);
                }
                holder.name.setText(templates.get(position).getName());
                holder.icon.setImageResource(getIconResource(templates.get(position).getIcon()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There are three launch routes, checked in order. A customer launch
                        // passes the RelateModel from the extras and 3. A deep link reuses the
                        // incoming intent with the chosen template added under report_template.
                        // Otherwise the template opens with no RelateModel and -1. The picker
                        // finishes after any of them.
                        if (getIntent().getBooleanExtra("from_customer", false)) {
                            ReportCreateActivity.runActivity(SelectTemplateActivity.this, templates.get(position), (RelateModel) getIntent().getSerializableExtra("relate_mode"), 3);
                        } else if (isDeepLink) {
                            Intent intent = getIntent();
                            if (getCallingActivity() != null) {
                                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            }
                            intent.setClass(SelectTemplateActivity.this, ReportCreateActivity.class);
                            intent.putExtra("report_template", templates.get(position));
                            startActivity(intent);
                        } else {
                            ReportCreateActivity.runActivity(SelectTemplateActivity.this, templates.get(position), null, -1);
                        }
                        SelectTemplateActivity.this.finish();
                    }
                });

            }

            @Override
            public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Uses the inflater cached in onCreate; the item layout must contain item_icon and
                // item_name, which MViewHolder looks up.
                View view = layoutInflater.inflate(R.layout.layout_template_item, parent, false);
                return new MViewHolder(view);
            }

            @Override
            public int getItemCount() {
                return templates.size();
            }
        };

        // The template adapter is wrapped so the header can be added once the templates load;
        // loadTemplates depends on this wrapper being in place.
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);


        mRecyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        loadTemplates();
        closeBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SelectTemplateActivity.this.finish();
            }
        });
    }

    /**
     * Plain launch with no from_customer or deep-link extras, so a tap takes the default route.
     */
    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, SelectTemplateActivity.class));
    }

    /**
     * Holds the name and icon views of one grid cell. itemView is a separate field here that
     * points at the same view as the one inherited from RecyclerView.ViewHolder.
     */
    class MViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView icon;
        View itemView;

        public MViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            name = itemView.findViewById(R.id.item_name);
            this.itemView = itemView;
        }

        /**
         * Replaces only the top padding; the current left, right and bottom values are read first
         * so they are kept.
         */
        public void setTopPadding(int paddingTop) {

            int paddingBottom = itemView.getPaddingBottom();
            int paddingLeft = itemView.getPaddingLeft();
            int paddingRight = itemView.getPaddingRight();

            itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Maps a template's icon number to a drawable. Numbers 1 to 12 each have their own image, and
     * any other value, such as 0 or 13, falls back to the general icon, the same one used for 1.
     */
    private int getIconResource(int iconID) {
        int resID = R.drawable.report_icon_general;
        switch (iconID) {
            case 1:
                resID = R.drawable.report_icon_general;
                break;
            case 2:
                resID = R.drawable.report_icon_day;
                break;
            case 3:
                resID = R.drawable.report_icon_week;
                break;
            case 4:
                resID = R.drawable.report_icon_month;
                break;
            case 5:
                resID = R.drawable.report_icon_education;
                break;
            case 6:
                resID = R.drawable.report_icon_science;
                break;
            case 7:
                resID = R.drawable.report_icon_travel;
                break;
            case 8:
                resID = R.drawable.report_icon_service;
                break;
            case 9:
                resID = R.drawable.report_icon_sale;
                break;
            case 10:
                resID = R.drawable.report_icon_goverment;
                break;
            case 11:
                resID = R.drawable.report_icon_manufacture;
                break;
            case 12:
                resID = R.drawable.report_icon_other;
                break;

        }

        return resID;

    }


}
