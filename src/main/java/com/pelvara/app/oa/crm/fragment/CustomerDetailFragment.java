/*
 * Shows one CRM customer: a row of shortcut buttons, a paged list of follow-up comments with an
 * inline voice-note player, and a floating button whose action depends on mode (0 adds a record
 * through a popup, 1 takes the customer from the open sea). onCreateView reads customerId and
 * mode, wires every view helper through initListeners, then loads the customer detail, the first
 * comment page and the package count only for a CustomerDetailActivity host or the selected page
 * of a CustomerDetailListActivity. The operations list of the loaded detail gates editing,
 * commenting and opening comments, while the comment feed's own operations drive the empty view.
 * EventBus handlers reload data, most of them only while this page is visible to the user.
 */
package com.pelvara.app.oa.crm.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.BusinessDetailActivity;
import com.pelvara.app.oa.crm.activity.BusinessSearchActivity;
import com.pelvara.app.oa.crm.activity.CreateFollowRecordActivity;
import com.pelvara.app.oa.crm.activity.CustomerApprovalListActivity;
import com.pelvara.app.oa.crm.activity.CustomerContractsListActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailListActivity;
import com.pelvara.app.oa.crm.activity.CustomerLocationActivity;
import com.pelvara.app.oa.crm.activity.CustomerOpportunityListActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.activity.JointPeopleActivity;
import com.pelvara.app.oa.crm.activity.ShowSpecialContactActivity;
import com.pelvara.app.oa.crm.activity.TourcActivity;
import com.pelvara.app.oa.crm.adapter.CommentAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.FollowupApiController;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.event.OnCustomerScoreChanged;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnJointFollowUpPeopleChangedEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerDetailModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerPrincipal;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.CustomerDetailAddPopupWindow;
import com.pelvara.app.oa.crm.view.CustomerDetailPopupWindow;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter's item clicks, the load-more callback and pull-to-refresh all come back to this
 * fragment, so paging and navigation from the comment list are handled here.
 */
public class CustomerDetailFragment extends BaseFragment implements CommentAdapter.OnRecyclerViewItemClickListener, CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    //客户详情
    @BindView(R.id.tv_customer_name)
    TextView mTitle;
    //添加记录
    @BindView(R.id.fab)
    FloatingActionButton mFloatBtn;
    /**
     * Second button, made visible only in mode 1 when the loaded detail grants COMMENT_CREATE; it
     * opens CreateFollowRecordActivity directly instead of the add popup.
     */
    @BindView(R.id.fab_add_opensea_comment)
    FloatingActionButton mBtnAddOpenseaComment;

    /**
     * Dimming layer faded in while the more popup is open; a touch-down on it dismisses the popup.
     */
    @BindView(R.id.cover_layout)
    View mCoverLayout;

    /**
     * Wrapped in a HeaderAndFooterRecyclerViewAdapter by initRecyclerView; while it scrolls, both
     * floating buttons slide down by floatBtnOffset.
     */
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;

    /**
     * Provides both pull-to-refresh (onRefresh) and load-more (onLoad); loadComments sets state 2
     * when a later page comes back empty and state 1 otherwise.
     */
    @BindView(R.id.custom_swipe_refresh_view)
    CustomSwipeRefreshView mRefreshView;

    /**
     * Made visible by updateEmptyView only when comments is empty, with texts chosen from
     * commentOperations.
     */
    @BindView(R.id.emptyView)
    View mEmptyView;

    //录音播放
    @BindView(R.id.tv_record_time)
    TextView mTvRecordTime;
    //播放器按钮
    @BindView(R.id.iv_record_operation)
    ImageView mIvRecordOperation;
    //停止播放
    @BindView(R.id.iv_record_close)
    ImageView mIvRecordClose;
    //seekbar
    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;
    /**
     * Container for the player controls; onPrepare and onStart show it, while onStop and
     * onComplete hide it again.
     */
    @BindView(R.id.layout_seekbar)
    View mLayoutSeekBar;

    //详情入口
    @BindView(R.id.btnDetail)
    View mDetailBtn;

    /**
     * The more popup drops down anchored beneath this row of buttons.
     */
    @BindView(R.id.ll_buttons)
    LinearLayout layoutButtons;

    @BindView(R.id.ll_customer_contacts)
    View layoutContacts;

    @BindView(R.id.iv_customer_contacts)
    ImageView ivContacts;

    @BindView(R.id.ll_customer_joint)
    View layoutJoint;

    @BindView(R.id.iv_customer_joint)
    ImageView ivJoint;

    @BindView(R.id.ll_business)
    View layoutBusiness;

    @BindView(R.id.iv_business)
    ImageView ivBusiness;

    /**
     * Shown only when loadTourc receives a count of exactly 1, and hidden otherwise or on error.
     */
    @BindView(R.id.rl_tourc)
    View layoutTourc;

    @BindView(R.id.iv_tourc)
    ImageView ivTourc;

    @BindView(R.id.ll_contract)
    View layoutContract;

    @BindView(R.id.iv_contract)
    ImageView ivContract;

    @BindView(R.id.ll_more)
    View layoutMore;

    @BindView(R.id.iv_more)
    ImageView ivMore;

    /**
     * Holds the score text; its visibility follows loadTourc in the same way as layoutTourc, and a
     * click opens TourcActivity.
     */
    @BindView(R.id.layout_deal_index)
    View mLayoutDealIndex;
    /**
     * Anchor for the add popup, which is shown at the bottom of this layout.
     */
    @BindView(R.id.rl_customer_detail)
    RelativeLayout layoutCustomerDetail;
    @BindView(R.id.tv_deal_index)
    TextView mTvDealIndex;
    @BindView(R.id.tv_more)
    TextView tvMore;
    /**
     * Both are sized to a 30dp square in initListeners.
     */
    Drawable moreIcon, upIcon;
    /**
     * Cached so that a second onCreateView returns the same tree without binding, wiring or
     * loading again.
     */
    private View rootView;
    /**
     * Host cast in onAttach; every launch, toast, dialog and API call in this class goes through
     * it.
     */
    private AppCompatActivity activity;
    private CommentAdapter commentAdapter;
    /**
     * Comes from the arguments; a missing value defaults to -1 and, like 0, makes onCreateView
     * finish the host.
     */
    private long customerId;
    /**
     * 0 (the default) means add follow-up records; 1 means the floating button takes the customer
     * from the open sea.
     */
    private int mode;
    /**
     * 列表滚动时悬浮按钮下移的距离
     */
    private int floatBtnOffset;
    /**
     * Guards refreshComments so that a second full reload is ignored while one is in flight; every
     * loadComments callback clears it, on success and on error.
     */
    private boolean refreshing;//是否在刷新评论
    /**
     * Set once the matching response has been handled: comments only on a successful feed call,
     * tourc only on a successful count call, and the customer on any detail result, including a
     * denied one.
     */
    private boolean commentsLoaded,//是否加载过评论
            tourcLoaded,//是否加载过tourc状态
            customerLoaded;//是否加载过客户信息
    /**
     * Package-private because CustomerPositionGeoCoderListener writes its poi data; created with
     * only the id, then filled by loadCustomerDetail and passed to popups and launched screens.
     */
    CustomerModel mCustomerModel;
    /**
     * Error text from a denied detail load, kept so setUserVisibleHint can show it once the page
     * becomes visible.
     */
    private String permissionError;
    /**
     * Built lazily on the first location click when the customer has no poi data, then reused; it
     * keeps the editable value from the time it was built.
     */
    private MaterialDialog locationDialog;
    /**
     * Released and set to null in onDestroyView; onResume builds a new one when the cached view is
     * reused.
     */
    private AudioPlayer audioPlayer;

    /**
     * These getters expose the loaded flags to callers outside the fragment.
     */
    public boolean isTourcLoaded() {
        return tourcLoaded;
    }

    public boolean isCommentsLoaded() {
        return commentsLoaded;
    }

    public boolean isCustomerLoaded() {
        return customerLoaded;
    }

    /**
     * Starts true; loadCustomerDetail sets it false only when access is denied while this is an
     * invisible page of a CustomerDetailListActivity.
     */
    private boolean permitted = true;

    /**
     * Both popups are created in initPopupWindows; the more popup is needed by loadTourc and the
     * cover and toolbar touch handlers, and the add popup by the floating button.
     */
    private CustomerDetailPopupWindow morePopupWindow;
    private CustomerDetailAddPopupWindow addPopupWindow;

    /**
     * The host must be an AppCompatActivity, or this cast throws a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        this.activity = (AppCompatActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so the handlers below also run while this
        // is an off-screen pager page; the visibility checks inside them limit most reloads to the
        // visible page.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the view is recreated, the cached tree is returned with its bindings, listeners and
        // loaded data intact.
        if (this.rootView != null) {
            return this.rootView;
        }
        this.rootView = inflater.inflate(R.layout.fragment_customer_detail, null);
        ButterKnife.bind(this, this.rootView);
        Bundle arguments = getArguments();
        this.customerId = arguments.getLong("customerId", -1);
        mode = arguments.getInt("mode", 0);
        // Without a valid id the host is finished and the view is returned without any listeners
        // or data.
        if (this.customerId == 0L || this.customerId == -1L) {
            this.activity.finish();
            return this.rootView;
        }
        // Placeholder model holding only the id until loadCustomerDetail fills in the name, owner,
        // poi, open-sea id and operations.
        mCustomerModel = new CustomerModel();
        mCustomerModel.setId(customerId);
        this.activity.setSupportActionBar(this.mToolbar);
        this.activity.setTitle("");

        // initListeners also creates the adapter, the player and the popups, which the load
        // callbacks below dereference, so it has to run before them.
        initListeners();//初始化所有监听事件,在获取数据前

        // In a list pager only the page of the currently selected customer loads right away; other
        // pages skip loading here and keep their loaded flags false.
        if ((this.activity instanceof CustomerDetailListActivity && CustomerRepository.getInstance().isSelectedCustomer(this.customerId))
                || this.activity instanceof CustomerDetailActivity) {
            loadCustomerDetail();//加载客户详情
            refreshComments();//评论
            loadTourc();
        }
        return this.rootView;
    }

    /**
     * Fades the cover from 1 to 0 over 200 ms and sets it to GONE when the fade ends, so it no
     * longer catches touches; the other animator callbacks are left empty.
     */
    private void hideCover() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 1f, 0f);
        oa.setDuration(200);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mCoverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        oa.start();
    }

    /**
     * Each playback state change swaps the play or pause icon or toggles the seek bar layout, then
     * calls notifyDataSetChanged so that list rows redraw their playing state.
     */
    private void initAudioPlayer() {
        audioPlayer = new AudioPlayer(activity, mSeekBar);
        audioPlayer.setListener(new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onPause() {
                mIvRecordOperation.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_play_small));
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStart() {
                mIvRecordOperation.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_pause_small));
                if (mLayoutSeekBar.getVisibility() == View.GONE) {
                    mLayoutSeekBar.setVisibility(View.VISIBLE);
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStop() {
                // Stopping resets the seek bar to 0 and the time text to a formatted zero;
                // completion only hides the layout.
                mLayoutSeekBar.setVisibility(View.GONE);
                mSeekBar.setProgress(0);
                mTvRecordTime.setText(TimeUtils.formatDuration(0));
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                mLayoutSeekBar.setVisibility(View.GONE);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepare() {
                mLayoutSeekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(int progress) {
                mTvRecordTime.setText(TimeUtils.formatDuration(progress));
            }

            @Override
            public void onError() {

            }
        });
        // Consumes touches that reach the container itself, so they do not fall through to the
        // list behind it.
        mLayoutSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The icon depends on mode, and the offset is computed after layout because getMeasuredHeight
     * is 0 before the first measure pass.
     */
    private void initFloatButton() {
        if (mode == 1) {
            mFloatBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.acquire_customer_from_customerdetail));
        } else {
            mFloatBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_add_white_24dp));
        }
        this.mFloatBtn.post(new Runnable() {
            @Override
            public void run() {
                // Example: at 3x density with a button 168 px tall, the offset is 96 + 168 = 264
                // px, enough to push the button off the bottom edge while scrolling.
                floatBtnOffset = Utils.dp2px(32) + mFloatBtn.getMeasuredHeight();
            }
        });
    }

    /**
     * The more popup routes approvals, refunds, opportunities and location to their screens, and
     * is made non-touch-modal so that outside touches reach the cover and toolbar listeners.
     */
    private void initPopupWindows() {
        this.addPopupWindow = new CustomerDetailAddPopupWindow(activity);
        this.morePopupWindow = new CustomerDetailPopupWindow(activity, new CustomerDetailPopupWindow.OnClickCallback() {
            @Override
            public void onClickCrmApproval() {
                // The "DEAL" and "REFUND" keys select which approval list
                // CustomerApprovalListActivity shows for the same customer.
                activity.startActivity(CustomerApprovalListActivity.buildIntent(CustomerDetailFragment.this.activity, mCustomerModel, "DEAL"));
            }

            @Override
            public void onClickContractRefund() {
                activity.startActivity(CustomerApprovalListActivity.buildIntent(CustomerDetailFragment.this.activity, mCustomerModel, "REFUND"));
            }

            @Override
            public void onClickOpportunity() {
                PelvaraAgent.trackEvent("M10245");
                Intent intent = new Intent(CustomerDetailFragment.this.activity, CustomerOpportunityListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("customerModel", mCustomerModel);
                intent.putExtras(bundle);
                CustomerDetailFragment.this.activity.startActivity(intent);
            }

            @Override
            public void onClickLocation() {
                // Does nothing until a detail response has arrived; location editing is allowed
                // only when the operations contain CUSTOMER_EDIT.
                if (customerLoaded) {
                    PelvaraAgent.trackEvent("M10583");
                    boolean editable = customerDetail.operations.contains("CUSTOMER_EDIT");
                    PoiData poiData = mCustomerModel.getPoiData();
                    if (poiData != null) {
                        // Started from the host activity, so the result for request code 4139 is
                        // delivered to the activity rather than to this fragment.
                        activity.startActivityForResult(CustomerLocationActivity.buildIntent(CustomerDetailFragment.this.activity, "客户标记位置", "", poiData, false, editable), 4139);
                    } else {
                        // The first click without poi data builds the dialog; after that the same
                        // instance is only shown again if it is not already showing.
                        if (locationDialog == null) {
                            showLocationDialog(editable);
                        }
                        if (!locationDialog.isShowing()) {
                            locationDialog.show();
                        }
                    }
                }
            }
        });
        // setTouchModal is reached through reflection; with touch modal off, touches outside the
        // popup go to the window behind it, where the cover and toolbar listeners dismiss it.
        this.setTouchModal(this.morePopupWindow, false);
        // Dismissal restores the more icon and label, enables pager swiping again and fades the
        // cover out; isAdded keeps this from touching the pager after the fragment has been
        // detached.
        this.morePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivMore.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_more_selector));
                tvMore.setText("更多");
                if (activity instanceof CustomerDetailListActivity && isAdded()) {
                    ((CustomerDetailListActivity) activity).mViewPager.setScrollble(true);
                }
                hideCover();
            }
        });
        // A touch-down on the cover closes an open popup and consumes the event, so the tap does
        // not also act on what lies underneath.
        this.mCoverLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    if (morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Same rule as the cover: a touch-down on the toolbar while the popup is open only
        // dismisses the popup.
        this.mToolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    if (morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Both floating buttons slide down by floatBtnOffset whenever the list is moving and return to
     * 0 once scrolling goes idle, each over 200 ms.
     */
    private void initRecyclerView() {
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    ViewCompat.animate(mFloatBtn).translationY(0f).setDuration(200);
                    ViewCompat.animate(mBtnAddOpenseaComment).translationY(0f).setDuration(200);
                } else {
                    ViewCompat.animate(mFloatBtn).translationY(floatBtnOffset).setDuration(200);
                    ViewCompat.animate(mBtnAddOpenseaComment).translationY(floatBtnOffset).setDuration(200);
                }
            }
        });
        this.mRefreshView.setOnLoadListener(this);
        this.mRefreshView.setOnRefreshListener(this);
        // The adapter gets the same comments list instance, so appending pages or clearing the
        // list changes what it shows without a new adapter.
        this.commentAdapter = new CommentAdapter(comments, activity);
        this.commentAdapter.setOnItemClickListener(this);
        this.commentAdapter.setAudioPlayer(audioPlayer);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        this.mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(this.commentAdapter));
    }

    /**
     * With editing allowed, confirm opens CustomerLocationActivity in new-mark mode with no poi
     * data and a cancel button is added; without it the dialog only has a confirm button that
     * closes it.
     */
    private void showLocationDialog(final boolean editable) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(editable ? "客户暂未标记位置，是否标记？" : "客户暂未标记位置");
        builder.positiveText(getString(R.string.confirm));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (editable) {
                    activity.startActivityForResult(CustomerLocationActivity.buildIntent(CustomerDetailFragment.this.activity, "客户标记位置", "", null, true, true), 4139);
                }
                if (locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
            }
        });
        if (editable) {
            builder.negativeText(getString(R.string.cancel));
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (locationDialog.isShowing()) {
                        locationDialog.dismiss();
                    }
                }
            });
        }
        this.locationDialog = builder.build();
    }

    /**
     * Shows the up arrow and makes the navigation button finish the host.
     */
    private void initToolbar() {
        ActionBar act = activity.getSupportActionBar();
        if (act != null) {
            act.setDisplayHomeAsUpEnabled(true);// add back arrow to toolbar
        }
        this.mToolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Skips finish when the host is already finishing, for example after a second tap.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * One handler serves every clickable view in the layout, choosing its branch by view id; both
     * a layout and its icon map to the same action.
     */
    private final OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.tv_customer_name
                    || v.getId() == R.id.btnDetail) {
                CrmPageUtils.openCustomerListById(activity, customerId);//客户详情
            } else if (v.getId() == R.id.ll_customer_contacts
                    || v.getId() == R.id.iv_customer_contacts) {//联系人
                PelvaraAgent.trackEvent("M10244");
                activity.startActivity(ShowSpecialContactActivity.getIntent(activity, mCustomerModel));
            } else if (v.getId() == R.id.ll_customer_joint
                    || v.getId() == R.id.iv_customer_joint) {//协作人
                PelvaraAgent.trackEvent("M10247");
                activity.startActivity(JointPeopleActivity.getIntent(activity, customerId));
            } else if (v.getId() == R.id.iv_business
                    || v.getId() == R.id.ll_business) {
                PelvaraAgent.trackEvent("M10568");
                // The business search gets the current title text, trimmed, and a mode that allows
                // renaming only when the detail grants CUSTOMER_EDIT.
                boolean isEditable = customerDetail != null
                        && customerDetail.operations != null
                        && customerDetail.operations.contains("CUSTOMER_EDIT");
                activity.startActivity(BusinessSearchActivity.buildIntent(activity, true
                        ,String.valueOf(mTitle.getText()).trim()
                        , isEditable ? BusinessDetailActivity.CHANGE_NAME : BusinessDetailActivity.CAN_DO_NOTHING));
            } else if (v.getId() == R.id.iv_tourc
                    || v.getId() == R.id.rl_tourc
                    || v.getId() == R.id.layout_deal_index) {
                activity.startActivity(TourcActivity.buildIntent(activity, mCustomerModel, 1));
            } else if (v.getId() == R.id.fab) {//添加记录
                // Mode 1 takes the customer from the open sea; mode 0 opens the add popup only
                // with COMMENT_CREATE and shows a no-permission toast otherwise; any other mode
                // does nothing.
                if (mode == 1) {
                    acquireCustomerFromOpensea();
                } else if (mode == 0) {
                    if (customerDetail != null && customerDetail.operations != null
                            && customerDetail.operations.contains("COMMENT_CREATE")) {
                        addPopupWindow.showAtLocation(layoutCustomerDetail, Gravity.BOTTOM, 0, 0);
                    } else {
                        Toast.makeText(activity, R.string.crm_no_permission_create_comment, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (v.getId() == R.id.fab_add_opensea_comment) {
                if (customerDetail != null && customerDetail.operations != null
                        && customerDetail.operations.contains("COMMENT_CREATE")) {
                    activity.startActivity(CreateFollowRecordActivity.buildIntent(activity,
                            mCustomerModel.getId(), mCustomerModel.getName(), 1));
                } else {
                    Toast.makeText(activity, R.string.crm_no_permission_create_comment, Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.ll_contract || v.getId() == R.id.iv_contract) {
                PelvaraAgent.trackEvent("M10246");
                Intent intent = new Intent(activity, CustomerContractsListActivity.class);
                intent.putExtra("customer", mCustomerModel);
                activity.startActivity(intent);
            } else if (v.getId() == R.id.ll_more
                    || v.getId() == R.id.iv_more) {
                // The button toggles the popup; opening it shows the up icon and collapse label,
                // stops pager swiping so a swipe cannot change customers, and fades in the cover.
                if (morePopupWindow.isShowing()) {
                    morePopupWindow.dismiss();
                } else {
                    ivMore.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_up_selector));
                    morePopupWindow.showAsDropDown(layoutButtons);
                    if (activity instanceof CustomerDetailListActivity && isAdded()) {
                        ((CustomerDetailListActivity) activity).mViewPager.setScrollble(false);
                    }
                    tvMore.setText("收起");
                    showCover();
                }
            } else if (v.getId() == R.id.iv_record_operation) {
                // Pauses while playing and resumes while paused; in any other player state only
                // the list is redrawn.
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                } else if (audioPlayer.isPaused()) {
                    audioPlayer.resume();
                }
                commentAdapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.iv_record_close) {
                // Stopping fires the player's onStop callback, which hides the seek bar and resets
                // the time.
                audioPlayer.stop();
            }
        }
    };

    /**
     * The initialisation order matters: the player has to exist before initRecyclerView hands it
     * to the adapter, and the popups are created last.
     */
    private void initListeners() {
        this.mTitle.setOnClickListener(clickListener);
        this.mFloatBtn.setOnClickListener(clickListener);
        this.mBtnAddOpenseaComment.setOnClickListener(clickListener);
        this.mDetailBtn.setOnClickListener(clickListener);

        this.layoutContacts.setOnClickListener(clickListener);
        this.ivContacts.setOnClickListener(clickListener);
        this.layoutJoint.setOnClickListener(clickListener);
        this.ivJoint.setOnClickListener(clickListener);
        this.layoutBusiness.setOnClickListener(clickListener);
        this.ivBusiness.setOnClickListener(clickListener);
        this.layoutTourc.setOnClickListener(clickListener);
        this.ivTourc.setOnClickListener(clickListener);
        this.layoutContract.setOnClickListener(clickListener);
        this.ivContract.setOnClickListener(clickListener);
        this.layoutMore.setOnClickListener(clickListener);
        this.ivMore.setOnClickListener(clickListener);

        this.mIvRecordClose.setOnClickListener(clickListener);
        this.mIvRecordOperation.setOnClickListener(clickListener);
        this.mLayoutDealIndex.setOnClickListener(clickListener);

        moreIcon = getResources().getDrawable(R.drawable.icon_customer_detail_more);
        moreIcon.setBounds(0, 0, Utils.dp2px(30), Utils.dp2px(30));
        upIcon = getResources().getDrawable(R.drawable.icon_customer_detail_up);
        upIcon.setBounds(0, 0, Utils.dp2px(30), Utils.dp2px(30));
        initToolbar();
        initFloatButton();
        initAudioPlayer();
        initRecyclerView();
        initPopupWindows();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Closes an open more popup before the view is torn down and releases the player; onResume
        // rebuilds the player if the cached view comes back.
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismissImmediately();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroyView();
    }

    /**
     * 刷新评论列表
     */
    private void refreshComments() {
        // A full reload clears the list first so that loadComments requests offset 0; the call is
        // ignored while a reload is already pending.
        if (!this.refreshing) {
            comments.clear();
            mRefreshView.setState(1);
            this.refreshing = true;
            loadComments();
        }
    }

    /**
     * Shared with the adapter; it grows only by appended pages and is emptied by refreshComments
     * or by a feed response without COMMENT_ACCESS.
     */
    private final List<CrmCommentModel> comments = new ArrayList<>();

    /**
     * Replaced with the operations from each feed response and read only by updateEmptyView and
     * loadComments.
     */
    private final List<String> commentOperations = new ArrayList<>();

    /**
     * Picks among three messages: access and create allowed (hint to use the button), access only
     * (no hint), or no access (asks the user to contact the owner).
     */
    private void updateEmptyView() {//判空, 无评论的情况
        if (comments.isEmpty()) {
            ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
            TextView emptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
            TextView emptyHint = mEmptyView.findViewById(R.id.tv_empty_hint);
            mEmptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.crm_empty_follow);
            if (commentOperations.contains("COMMENT_ACCESS")) {
                if (commentOperations.contains("COMMENT_CREATE")) {
                    emptyTitle.setText("还没有跟进记录哦");
                    emptyHint.setText("点击右下方的按钮添加跟进吧");
                } else {
                    emptyTitle.setText("还没有跟进记录哦");
                    emptyHint.setText("");
                }
            } else {//没有查看评论的权限
                emptyTitle.setText("您无权查看和编辑这个客户的跟进记录");
                // The owner name is left blank when the detail has not loaded yet or has no owner
                // info.
                emptyHint.setText(String.format("请联系客户的负责人%s授权", mCustomerModel != null && mCustomerModel.getOwnerInfo() != null ? mCustomerModel.getOwnerInfo().fullname : ""));
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Pages are fetched by offset, which is the current list size, with a limit of 20; for
     * example, after two full pages the next request asks for offset 40.
     */
    public void loadComments() {
        Map<String, String> map = new HashMap<>();
        map.put("offset", String.valueOf(comments.size()));
        map.put("limit", String.valueOf(20));
        PelvaraRestClient.getResult(activity, String.format("crm/comment/feed/customer/%s", customerId), map, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String code, JSONObject object, JSONArray array, String msg) {
                // A non-null code means failure and is shown as a toast; the list stays as it is,
                // and the spinner and guard are still reset below.
                if (code != null) {
                    App.showToast(code);
                } else {
                    List<CrmCommentModel> newComments = new ArrayList<>();
                    List<String> operations = new ArrayList<>();
                    try {
                        // Missing fields fall back to the opt* defaults, 0 for numbers and an
                        // empty string for text.
                        JSONArray items = object.optJSONArray("items");
                        if (items != null) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject itemObj = items.getJSONObject(i);
                                CrmCommentModel model = new CrmCommentModel();
                                model.setId(itemObj.optLong("id"));
                                model.setCustomerId(itemObj.optLong("customerId"));
                                model.setCreatedById(itemObj.optLong("createdById"));
                                model.setContent(itemObj.optString("content"));
                                model.setCreatedAt(itemObj.optLong("createdAt"));
                                model.setSubType(itemObj.optInt("subType"));
                                model.setOwnerId(itemObj.optLong("ownerId"));
                                model.setSenderName(itemObj.optString("senderName"));
                                model.setAvatarUrl(itemObj.optString("avatarUrl"));
                                model.setAttachment(itemObj.optString("attachment"));
                                model.setSubId(itemObj.optLong("subId"));
                                model.setAssociateId(itemObj.optString("associateId"));
                                model.setReplyCount(itemObj.optInt("replyCount"));
                                model.setLikeCount(itemObj.optInt("likeCount"));
                                model.setIsLike(itemObj.optInt("isLike"));
                                model.setStatus(itemObj.optInt("status"));
                                JSONObject createdByIdInfo = itemObj.optJSONObject("createdByIdInfo");
                                if (createdByIdInfo != null) {
                                    model.setCreatedByIdInfo(Convert.fromJson(createdByIdInfo.toString(), UserMeta.class));
                                }
                                JSONArray newAttachments = itemObj.optJSONArray("newAttachments");
                                if (newAttachments != null) {
                                    // Gson needs the TypeToken to know the list's element type
                                    // when parsing the attachments array.
                                    List<CommonFileModel> cmf = (List<CommonFileModel>) Convert.fromJson(newAttachments.toString(), new TypeToken<List<CommonFileModel>>() {
                                    }.getType());
                                    model.setNewAttachments(cmf);
                                }
                                newComments.add(model);
                            }
                        }
                        JSONArray operationArray = object.optJSONArray("operations");
                        if (operationArray != null) {
                            for (int i = 0; i < operationArray.length(); i++) {
                                operations.add(operationArray.optString(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    commentOperations.clear();
                    commentOperations.addAll(operations);
                    // With access, a non-empty page is appended; an empty page after earlier pages
                    // sets state 2, and an empty first page leaves the state alone; without access
                    // the list is cleared.
                    if (commentOperations.contains("COMMENT_ACCESS")) {
                        if (!newComments.isEmpty()) {
                            comments.addAll(newComments);
                            mRefreshView.setState(1);
                        } else {
                            if (comments.size() > 0 && newComments.isEmpty()) {
                                mRefreshView.setState(2);
                            }
                        }
                    } else {
                        comments.clear();
                        mRefreshView.setState(1);
                    }
                    updateEmptyView();
                    commentsLoaded = true;
                }
                // Runs for both success and error, so the spinner stops and the refreshing guard
                // opens again.
                mRefreshView.setRefreshing(false);
                refreshing = false;
            }
        });
    }

    /**
     * A count of exactly 1 shows the package entries and the popup placeholder; any other count or
     * an error hides them, and tourcLoaded is set only on success.
     */
    public void loadTourc() {
        TourcApiController.getPackageCount(activity, new CrmApiCallback() {
            @Override
            public void onResult(Object... data) {
                tourcLoaded = true;
                if ((int) data[0] == 1) {
                    morePopupWindow.showPlaceHolder();
                    layoutTourc.setVisibility(View.VISIBLE);
                    mLayoutDealIndex.setVisibility(View.VISIBLE);
                } else {
                    morePopupWindow.hidePlaceHolder();
                    layoutTourc.setVisibility(View.GONE);
                    mLayoutDealIndex.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                morePopupWindow.hidePlaceHolder();
                layoutTourc.setVisibility(View.GONE);
                mLayoutDealIndex.setVisibility(View.GONE);
            }
        });
    }

    /**
     * After a comment change, only the last clicked comment is fetched again and its counts
     * patched in place; with no selection, or when it is no longer in the list, the whole list
     * reloads.
     */
    public void refreshCommentLike() {
        if (selectedComment != null) {
            FollowupApiController.getCommentDetail(activity, selectedComment.getId(), new CrmApiCallback() {
                @Override
                public void onResult(Object... data) {
                    int index = comments.indexOf(selectedComment);
                    if (index >= 0) {
                        CrmCommentModel model = (CrmCommentModel) data[0];
                        selectedComment.setReplyCount(model.getReplyCount());
                        selectedComment.setLikeCount(model.getLikeCount());
                        selectedComment.setIsLike(model.getIsLike());
                        // Removing and re-inserting the same object keeps its position while the
                        // loaded pages stay as they are.
                        comments.remove(index);
                        comments.add(index, selectedComment);
                        mRefreshView.setState(1);
                    } else {
                        refreshComments();
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            refreshComments();
        }
    }


    /**
     * Two targets: the floating button, with its label shifted up 28dp, and the detail button.
     */
    private void showFollowRecordGuide() {
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(activity, "first_time_add_follow_recode");
        builder.addTarget(this.mFloatBtn, 0, -Utils.dp2px(28), this.getResources().getString(R.string.guide_for_crm_add_follow_record));
        builder.addTargetAt(this.mDetailBtn, 1, this.activity.getString(R.string.guide_for_crm_customer_edit));
        builder.build().show();
    }

    /**
     * The cover is made visible before it fades from 0 to 1, so the 200 ms fade can be seen.
     */
    private void showCover() {
        mCoverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator oa = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 0f, 1f);
        oa.setDuration(200);
        oa.start();
    }

    private void showAcquireGuide() {
        UserGuideWindow.Builder builder = new UserGuideWindow.Builder(activity, "first_time_acquire_customer");
        builder.addTarget(mFloatBtn, 0, -Utils.dp2px(28), getResources().getString(R.string.guide_for_acquire_customer));
        builder.build().show();
    }

    /**
     * Shows loading if the host supports it; on success, a list host gets an event with false and
     * moves to the next page, while any other host gets true and finishes; both steps run on the
     * UI thread.
     */
    private void acquireCustomerFromOpensea() {
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        OpenSeaApiController.acquireCustomer(activity, customerId, mCustomerModel.getOpenseaId(), new CrmApiCallback() {
            @Override
            public void onResult(Object... data) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                if (mCustomerModel != null) {
                    Toast.makeText(activity, "你已成为[" + mCustomerModel.getName() + "]的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_SHORT).show();
                }
                if (activity instanceof CustomerDetailListActivity) {
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(false));
                            ((CustomerDetailListActivity) activity).toNextPage();
                        }
                    });
                } else {
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(true));
                            activity.finish();
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                App.showToast(error);
            }
        });
    }

    /**
     * Read by setUserVisibleHint, which finishes the host once a denied page becomes visible.
     */
    public void setPermitted(boolean permitted) {
        this.permitted = permitted;
    }

    public boolean isPermitted() {
        return this.permitted;
    }

    /**
     * Calls the hidden PopupWindow method through reflection; any failure is only logged and
     * leaves the popup's default behaviour in place.
     */
    public void setTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (popupWindow == null) {
            return;
        }
        try {
            Method setTouchModalMethod = PopupWindow.class.getDeclaredMethod("setTouchModal", new Class[]{Boolean.TYPE});
            setTouchModalMethod.setAccessible(true);
            setTouchModalMethod.invoke(popupWindow, new Object[]{Boolean.valueOf(touchModal)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The local poi data changes only after the server confirms the update, so a failed call
     * leaves the model as it was.
     */
    public void updateCustomerLocation(final PoiData poiData) {
        CustomerApiController.updateCustomerCoordinate(activity, mCustomerModel, poiData, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onResult(Object... data) {
                Toast.makeText(activity, "客户位置信息更新成功", Toast.LENGTH_SHORT).show();
                if (mCustomerModel != null) {
                    mCustomerModel.setPoiData(poiData);
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * In greenrobot EventBus, onEvent handlers run on the posting thread and onEventMainThread
     * handlers on the main thread.
     */
    public void onEvent(final OnOpportunityChangedEvent event) {
        if (getUserVisibleHint()) {
            loadCustomerDetail();
        }
    }

    public void onEventMainThread(OnContactListChangedEvent event) {
        if (getUserVisibleHint()) {
            loadCustomerDetail();
        }
    }

    /**
     * Set by the last item click so that refreshCommentLike can patch that one comment after its
     * detail screen changes it.
     */
    private CrmCommentModel selectedComment;

    /**
     * The tag carries the row position as text, e.g. "3" selects comments.get(3) only if the list
     * has more than 3 items; nothing opens without COMMENT_ENTER in the detail's operations.
     */
    @Override
    public void onItemClick(View view, String tag) {
        String id = "";
        String type = "";
        if (customerDetail != null) {
            List<String> operations = customerDetail.operations;
            if (operations != null && operations.contains("COMMENT_ENTER")) {
                int position = StringUtils.toInt(tag);
                if (position >= 0 && position < ArrayUtils.sizeOf(comments)) {
                    selectedComment = comments.get(position);
                    if (mCustomerModel != null) {
                        selectedComment.setCustomerId(mCustomerModel.getId());
                        selectedComment.setCustomerName(mCustomerModel.getName());
                    }
                    // Subtypes 10 to 14 open the linked record by subId through the router or a
                    // detail screen; 15 is an approval; 0 to 4 open the follow-up detail; other
                    // values are ignored.
                    int commentType = selectedComment.getSubType();
                    if (commentType == 10) {
                        Router.Builder routerBuilder = new Router.Builder();
                        routerBuilder.setContext(activity);
                        routerBuilder.setUrl("wbg://outdoor/detail");
                        routerBuilder.setId(String.valueOf(selectedComment.getSubId()));
                        routerBuilder.open();
                    } else if (commentType == 11) {
                        ReportDetailActivity.runActivity(activity, String.valueOf(selectedComment.getSubId()));
                    } else if (commentType == 12) {
                        Router.Builder routerBuilder = new Router.Builder();
                        routerBuilder.setContext(activity);
                        routerBuilder.setUrl("wbg://task/detail");
                        routerBuilder.setId(Long.toString(selectedComment.getSubId()));
                        routerBuilder.open();
                    } else if (commentType == 13) {
                        ScheduleDetailActivity.navScheduleDetailActivity(activity, String.valueOf(selectedComment.getSubId()));
                    } else if (commentType == 14) {
                        Router.Builder routerBuilder = new Router.Builder();
                        routerBuilder.setContext(activity);
                        routerBuilder.setUrl("wbg://project/detail");
                        routerBuilder.putParam("projectId", String.valueOf(selectedComment.getSubId()));
                        routerBuilder.open();
                    } else if (commentType == 15) {
                        // For subtype 15 the content is JSON with approvalType and id; if parsing
                        // fails both stay empty and ApprovalDetailActivity is opened with empty
                        // values.
                        String content = selectedComment.getContent();
                        try {
                            JSONObject json = new JSONObject(content);
                            type = json.optString("approvalType");
                            id = json.optString("id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //报销单的详情页
                        if ("reimburse".equals(type)) {
                            ReimburseDetailActivity.navReimburseDetailActivity(activity, id, type);
                        } else {
                            ApprovalDetailActivity.navApprovalDetailActivity(activity, id, type);
                        }
                    } else if (commentType == 0
                            || commentType == 2
                            || commentType == 1
                            || commentType == 3
                            || commentType == 4) {
                        PelvaraAgent.trackEvent("M10243");
                        Intent i = FollowRecordDetailActivity.getIntent(activity, selectedComment);
                        activity.startActivity(i);
                    }
                }
            }
        }
    }

    /**
     * Only the visible page reacts, patching the selected comment instead of reloading every page.
     */
    public void onEvent(OnCrmCommentChangeEvent onCrmCommentChangeEvent) {
        if (getUserVisibleHint()) {
            refreshCommentLike();
        }
    }

    /**
     * Only creations of types 5, 6 and 7 reload the comments.
     */
    public void onEvent(OnCreateEvent event) {
        if (getUserVisibleHint()) {
            if (event.type == 5
                    || event.type == 6
                    || event.type == 7) {
                refreshComments();
            }
        }
    }

    public void onEvent(OnDeleteEvent event) {
        if (getUserVisibleHint()) {
            // Types 3 and 4 both reload the detail and the comments.
            if (event.type == 3) {
                loadCustomerDetail();
                refreshComments();
            } else if (event.type == 4) {
                loadCustomerDetail();
                refreshComments();
            }
        }
    }

    public void onEvent(OnTaskChangedEvent event) {
        if (getUserVisibleHint()) {
            refreshComments();
        }
    }

    public void onEvent(CommentAndLikeActionEvent event) {
        if (getUserVisibleHint()) {
            refreshComments();
        }
    }

    /**
     * Unlike most handlers there is no visibility check; the joint count is the principals plus
     * one for the owner, e.g. 2 principals and an owner give 3, applied only to the matching
     * customer.
     */
    public void onEvent(OnJointFollowUpPeopleChangedEvent event) {
        CustomerPrincipal customerPrincipal = event.mPrincipal;
        if (mCustomerModel != null && customerPrincipal.customerId == customerId) {
            if (customerDetail == null) return;
            int followUpNum = customerPrincipal.principals == null ? 0 : customerPrincipal.principals.size();
            if (customerPrincipal.ownerInfo != null) {
                followUpNum++;
            }
            customerDetail.jointCount = followUpNum;
        }
    }

    /**
     * A change of owner closes the visible page.
     */
    public void onEvent(OnOwnerChangedEvent event) {
        if (getUserVisibleHint()) {
            activity.finish();
        }
    }

    public void onEvent(AssociateStatusEvent event) {
        if (getUserVisibleHint()) {
            // Only statuses 101, 103, 106 and 107 reload the comments.
            if (event.status == 103
                    || event.status == 101
                    || event.status == 106
                    || event.status == 107) {
                refreshComments();
            }
        }
    }

    public void onEvent(OnUpdateEvent event) {
        if (getUserVisibleHint()) {
            if (event.type == 4) {
                loadCustomerDetail();
            }
        }
    }

    @Override
    public void onLoad() {
        loadComments();
    }

    public void onEvent(OnMyCustomerChangedEvent event) {
        if (getUserVisibleHint()) {
            loadCustomerDetail();
        }
    }

    public void onEvent(final ReplaceCustomerEvent event) {
        // Renames only on the visible page and only with CUSTOMER_EDIT; on success the model is
        // updated on the UI thread and OnMyCustomerChangedEvent is posted, which this fragment
        // also handles by reloading the detail.
        if (getUserVisibleHint() && customerDetail != null && customerDetail.operations.contains("CUSTOMER_EDIT")) {
            if (mCustomerModel == null) return;
            CustomerApiController.updateCustomerName(activity, customerId, event.model.companyName, new CustomerApiController.CustomerApiCallback() {
                @Override
                public void onResult(Object... data) {
                    Toast.makeText(activity, "客户名称更新成功", Toast.LENGTH_SHORT).show();
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCustomerModel.setName(event.model.companyName);
                            OnMyCustomerChangedEvent onMyCustomerChangedEvent = new OnMyCustomerChangedEvent();
                            onMyCustomerChangedEvent.customerModel = mCustomerModel;
                            EventBus.getDefault().post(onMyCustomerChangedEvent);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    /**
     * Null until a detail response grants CUSTOMER_ACCESS; the click and event handlers check it
     * before reading operations.
     */
    private CustomerDetailModel customerDetail;

    public void loadCustomerDetail() {
        CustomerApiController.getCustomerDetail(activity, customerId, new CustomerApiController.CustomerApiCallback() {
            // data[0] holds the detail model and data[1] the error text; the model is accepted
            // only when its operations include CUSTOMER_ACCESS.
            @Override
            public void onResult(Object... data) {
                CustomerDetailModel customerDetailModel = (CustomerDetailModel) data[0];
                String error = (String) data[1];
                if (mCustomerModel != null && customerDetailModel != null && customerDetailModel.operations != null
                        && customerDetailModel.operations.contains("CUSTOMER_ACCESS")) {
                    CustomerDetailFragment.this.customerDetail = customerDetailModel;
                    mCustomerModel.setOwnerInfo(customerDetailModel.ownerInfo);
                    mCustomerModel.setName(customerDetailModel.name);
                    mCustomerModel.setPoiData(customerDetailModel.poiData);
                    mCustomerModel.setOpenseaId(customerDetailModel.openseaId);
                    // The existing operations list is cleared and refilled rather than replaced.
                    if (mCustomerModel.getOperations() == null) {
                        mCustomerModel.setOperations(new ArrayList<String>());
                    }
                    mCustomerModel.getOperations().clear();
                    mCustomerModel.getOperations().addAll(customerDetailModel.operations);
                    // The title is reset to 20sp on each load; after the next layout pass it drops
                    // to 14sp if the name wraps, and the listener removes itself so that check
                    // runs once per load.
                    mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTitle.setText(customerDetail.name);
                    mTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (mTitle.getLineCount() > 1) {
                                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            }
                        }
                    });
                    // The int cast drops any fraction, e.g. 87.9 is shown as 87.
                    mTvDealIndex.setText(String.valueOf((int) customerDetailModel.customerScore));
                    addPopupWindow.setCustomer(mCustomerModel);
                    addPopupWindow.setOperationList(mCustomerModel.getOperations());

                    if (mode == 1
                            && customerDetailModel.operations.contains("COMMENT_CREATE")) {
                        // The visibility check keeps repeated loads from adding to the offset
                        // again; the added 16dp plus the button height lets the upper button also
                        // clear the screen while scrolling.
                        if (mBtnAddOpenseaComment.getVisibility() != View.VISIBLE) {
                            mBtnAddOpenseaComment.setVisibility(View.VISIBLE);
                            floatBtnOffset += Utils.dp2px(16) + mFloatBtn.getMeasuredHeight();
                        }
                    } else {
                        mBtnAddOpenseaComment.setVisibility(View.GONE);
                    }
                } else {
                    // When access is denied on an invisible page of a list host, the error is
                    // deferred through the permitted flag; otherwise it is shown and the host
                    // finishes.
                    permissionError = error;
                    if (CustomerDetailFragment.this.activity instanceof CustomerDetailListActivity
                            && !CustomerDetailFragment.this.getUserVisibleHint()) {
                        CustomerDetailFragment.this.setPermitted(false);
                    } else {
                        Toast.makeText(activity, permissionError, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }

                // Set on both branches, so the flag means a response has arrived, not that access
                // was granted.
                customerLoaded = true;

                if (mode == 1) {
                    // Posted so the guide is placed after layout; isAdded skips it if the fragment
                    // has been detached by then.
                    mFloatBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                showAcquireGuide();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }

    /**
     * No visibility check; any page showing the same customer id updates its score text.
     */
    public void onEvent(OnCustomerScoreChanged event) {
        if (mCustomerModel.getId() == event.customerId) {
            mTvDealIndex.setText(String.valueOf((int) event.customerScore));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the fragment leaves the foreground.
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In mode 0 the follow-record guide is requested again on every resume.
        if (this.mFloatBtn != null && mode == 0) {
            this.mFloatBtn.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        showFollowRecordGuide();
                    }
                }
            });
        }
        // Rebuilds the player released in onDestroyView; the adapter check limits this to views
        // that went through initListeners.
        if (audioPlayer == null && commentAdapter != null) {
            initAudioPlayer();
            commentAdapter.setAudioPlayer(audioPlayer);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!this.isPermitted()) {
                App.showToast(permissionError == null ? "没有权限" : permissionError);
                activity.finish();
            }
        } else {
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
        }
    }
}
