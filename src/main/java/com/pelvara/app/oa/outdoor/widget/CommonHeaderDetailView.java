/*
 * Renders one detail record (a BasicDetailModel) as a header: title, creator, report-to and copied
 * users, times, @-mention content, attachments, related items, a location block, labels, read
 * receipts and likes. Callers hand the model in through setUpData or setBasicDetailModel. Both
 * cache the current user's like state and then call initView, which fills every view from the
 * model and ends with hideOutdoorFiled, so OutdoorFieldDelegate's flags override what the data
 * made visible. The like button toggles through LikeUtils and reports back through
 * HeaderDetailCallback, and onDestory unregisters the AssociateProcessor's bus.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.dialog.LikesDialog;
import com.pelvara.app.oa.core.dialog.ReceiptDialog;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.outdoor.OutdoorFieldDelegate;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.StringUtil;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommonHeaderDetailView extends FrameLayout {
    @BindView(R.id.attachment_container)
    LinearLayout mContainerLayout;
    @BindView(R.id.layout_more_info)
    View mViewMoreInfo;
    @BindView(R.id.layout_hide_info)
    View mViewHideInfo;
    @BindView(R.id.text_view_work_title)
    TextView mTitleTV;
    @BindView(R.id.textview_create_name)
    TextView mCreateNameTV;
    @BindView(R.id.textview_accepter)
    TextView mReportNameTV;
    @BindView(R.id.textview_more_creater)
    TextView mCreateNameHideTV;
    @BindView(R.id.textview_more_accepter)
    TextView mReportNameHideTV;
    @BindView(R.id.textview_more_scoper)
    TextView mCopyNameHideTV;
    @BindView(R.id.textview_more_createtimes)
    TextView mCreateInOutTimesTV;
    @BindView(R.id.textview_more_createtime)
    TextView mCreateTimeTV;
    @BindView(R.id.text_view_work_content)
    TextView mContentTV;
    @BindView(R.id.textview_hide_btn)
    View mTvHideBtn;
    @BindView(R.id.textview_more_in_out_createtime)
    TextView mCreateInOutTimeTV;
    @BindView(R.id.layout_more_accepter)
    View layoutMoreAccepter;
    @BindView(R.id.layout_more_scoper)
    View layoutMoreScoper;
    @BindView(R.id.label_view)
    LabelView mLabelView;
    @BindView(R.id.text_view_receipt_content)
    TextView mReceiptTV;
    @BindView(R.id.layout_receipt)
    View mReceiptView;
    @BindView(R.id.textview_like_content)
    TextView mLikedContentTV;
    @BindView(R.id.btn_like)
    ImageView mLikedIV;
    @BindView(R.id.in_out_view)
    View mOutInView;
    /**
     * These five views are not bound by ButterKnife. init takes them from a separately inflated
     * map layout, and initView inserts that layout as the first child of mContainerLayout.
     */
    View mAddressView;
    TextView mPoiTV;
    TextView mAddressTV;
    TextView mAddressWarnTV;
    ImageView mAddressLogoIV;
    @BindView(R.id.layout_like)
    View mLikedView;

    private AttachmentContainer mAttachmentContainer;
    private AssociateProcessor mAssociateProcessor;

    private BasicDetailModel mBasicDetailModel;

    private LikesDialog mLikesDialog;
    private ReceiptDialog mReceiptDialog;

    private Context mContext;

    /**
     * The object type starts at 106. It decides whether the location block is filled, it is sent
     * with like requests, and it gates whether like results reach mHeaderDetailCallback.
     */
    private int mObjectType = 106;

    private HeaderDetailCallback mHeaderDetailCallback;

    /**
     * Holds whether the current user likes the record. isLiked recomputes it whenever a model is
     * set, each like result overwrites it, and clickLikedIV passes it so sendLike knows which way
     * to toggle.
     */
    private boolean mLiked;

    public CommonHeaderDetailView(Context context) {
        this(context, null);
    }

    public CommonHeaderDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonHeaderDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * Runs after the data has been applied, so these flags win over the visibility initView chose.
     * When reports are hidden, the hide-info layout and its toggle button are removed and the
     * more-info layout is shown without its accepter row, so the user cannot switch back.
     */
    private void hideOutdoorFiled() {
        if (OutdoorFieldDelegate.isTitleHidden()){
            mTitleTV.setVisibility(GONE);
        }
        if(OutdoorFieldDelegate.isReportHidden()){
            mViewHideInfo.setVisibility(GONE);
            mTvHideBtn.setVisibility(GONE);
            layoutMoreAccepter.setVisibility(GONE);
            mViewMoreInfo.setVisibility(VISIBLE);
        }
        if (OutdoorFieldDelegate.isCopyHidden()){
            layoutMoreScoper.setVisibility(GONE);
        }

        if (OutdoorFieldDelegate.isTagHidden()){
            mLabelView.setVisibility(GONE);
        }
        OutdoorFieldDelegate.isRelateHidden();
        if (OutdoorFieldDelegate.isDescribeHidden()){
            mContentTV.setVisibility(GONE);
        }
    }

    /**
     * The context is cast to Activity for the attachment container, so this view has to be created
     * with an Activity context or a ClassCastException follows. The map layout is inflated with no
     * parent so that initView can add it into mContainerLayout.
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.outdoor_header, this, true);
        ButterKnife.bind(this, view);
        mAttachmentContainer = new AttachmentContainer((Activity) mContext, false);
        AssociateProcessor.Builder builder = new AssociateProcessor.Builder(mContext);
        builder.editable(false);
        mAssociateProcessor = builder.build();
        mAddressView = LayoutInflater.from(mContext).inflate(R.layout.outdoor_detail_map, null);
        mAddressLogoIV = mAddressView.findViewById(R.id.pic_default);
        mPoiTV = mAddressView.findViewById(R.id.poi);
        mAddressWarnTV = mAddressView.findViewById(R.id.address_warn);
        mAddressTV = mAddressView.findViewById(R.id.address);
    }

    private void initView() {
        // Nothing is rendered until a model has been set.
        if (mBasicDetailModel == null) return;
        // Title and content are only made visible when they have text. Otherwise they keep the
        // layout's default visibility.
        if (!TextUtils.isEmpty(mBasicDetailModel.title)) {
            mTitleTV.setVisibility(VISIBLE);
            mTitleTV.setText(mBasicDetailModel.title);
        }
        mCreateNameTV.setText(mBasicDetailModel.getCreatedByName());

        mCreateNameHideTV.setText(mBasicDetailModel.getCreatedByName());
        String reportNamesValue = UserMetaUtils.joinNames(mBasicDetailModel.reportToIdsInfo);
        if (!TextUtils.isEmpty(reportNamesValue)) {
            mReportNameTV.setText(reportNamesValue);
            mReportNameHideTV.setText(reportNamesValue);
        }
        // Copied users are the scope and @-scope lists merged by mergeUserMeta. A user who appears
        // in both lists is named once.
        String scopeNamesValue = UserMetaUtils.joinNames(mergeUserMeta(mBasicDetailModel.scopeInfo, mBasicDetailModel.atScopeInfo));
        if (!TextUtils.isEmpty(scopeNamesValue)) {
            mCopyNameHideTV.setText(scopeNamesValue);
        }
        mCreateTimeTV.setText(DateUtils.formatDateTime(mBasicDetailModel.createdAt));

        if (!TextUtils.isEmpty(mBasicDetailModel.content)) {
            mContentTV.setVisibility(VISIBLE);
            AtUtils.showUserMetaText(mContext, mContentTV, getResources().getColor(R.color.replay_to_color),
                    mBasicDetailModel.content, mBasicDetailModel.atUserInfo, mBasicDetailModel.atGroupInfo);
        }

        // The container is cleared and rebuilt in a fixed order: address view, attachment
        // container, then the associate view. Calling initView again therefore does not stack
        // duplicate children.
        mContainerLayout.removeAllViews();
        mContainerLayout.addView(mAddressView);
        mContainerLayout.addView(mAttachmentContainer.getContainer());
        if (mBasicDetailModel.attachments != null) {
            List<String> paths = Arrays.asList(mBasicDetailModel.attachments);
            mAttachmentContainer.setAttachmentPaths(paths);
        }
        if (mBasicDetailModel.newAttachments != null) {
            mAttachmentContainer.setFileList(mBasicDetailModel.newAttachments);
        }

        if (mBasicDetailModel.relate != null && !OutdoorFieldDelegate.isRelateHidden()) {
            mAssociateProcessor.loadModel(mBasicDetailModel.relate);
        }
        // The associate view is added even when no relate model was loaded, for example when
        // isRelateHidden is true.
        View associateView = mAssociateProcessor.getDetailView().getView();
        associateView.setPadding(0, Utils.dp2px(10f), 0, 0);
        mContainerLayout.addView(associateView);
        if (mContainerLayout.getChildCount() == 0) {
            mContainerLayout.setVisibility(GONE);
        }
        //Address
        if (mObjectType == 106) {
            if (mBasicDetailModel instanceof OutdoorDetail) {
                final OutdoorDetail outdoorDetail = (OutdoorDetail) mBasicDetailModel;
                mAddressView.setVisibility(VISIBLE);
                mAddressLogoIV.setVisibility(VISIBLE);
                // For rootStatus 3, the POI line shows the forbid text, the address line is hidden
                // and no click listener is attached.
                if (outdoorDetail.rootStatus == 3) {//权限控制权限为无时显示
                    mPoiTV.setText(mContext.getString(R.string.outside_root_forbid_text));
                    mAddressTV.setVisibility(View.GONE);
                    mAddressView.setClickable(false);
                    mAddressView.setVisibility(View.VISIBLE);
                } else {
                    // The POI line prefers poi and falls back to place. For example, if poi is
                    // empty and place is set, both the POI and address lines show place.
                    if (!TextUtils.isEmpty(outdoorDetail.poi)) {
                        mPoiTV.setText(outdoorDetail.poi);
                    } else if (!TextUtils.isEmpty(outdoorDetail.place)) {
                        mPoiTV.setText(outdoorDetail.place);
                    }
                    if (!TextUtils.isEmpty(outdoorDetail.place)) {
                        mAddressTV.setText(outdoorDetail.place);
                    }
                    // A non-empty startToEnd swaps the single create time for the in/out times
                    // block. A leaveException of 11 or 12 picks the warning text, and any other
                    // value leaves the warning view as it was.
                    if (!TextUtils.isEmpty(outdoorDetail.startToEnd)) {
                        mCreateTimeTV.setVisibility(GONE);
                        mOutInView.setVisibility(VISIBLE);
                        String time = StringUtil.formatTimeRange(outdoorDetail.startAt, outdoorDetail.endAt);
                        if (!TextUtils.isEmpty(time)) {
                            mCreateInOutTimeTV.setText(time);
                        }
                        mCreateInOutTimesTV.setText(outdoorDetail.startToEnd);
                        if (outdoorDetail.leaveException == 11) {
                            mAddressWarnTV.setVisibility(View.VISIBLE);
                            mAddressWarnTV.setText(mContext.getString(R.string.od_detail_location_address_error));
                        } else if (outdoorDetail.leaveException == 12) {
                            mAddressWarnTV.setVisibility(View.VISIBLE);
                            mAddressWarnTV.setText(mContext.getString(R.string.od_detail_no_location_address_error));
                        }
                    } else {
                        mAddressWarnTV.setVisibility(GONE);
                    }
                    // Tapping the block opens the map screen with the whole detail and
                    // locationType 100 in a Bundle.
                    mAddressView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("outdoorDetail", outdoorDetail);
                            bundle.putSerializable("locationType",100);
                            MapActivity.runOutdoorLocationActivity(mContext, bundle);
                        }
                    });
                }
            }
        } else {
            mAddressView.setVisibility(GONE);
        }
        //Labels
        if (Account.getInstance().isCurrentUserId(mBasicDetailModel.createdById)) {
            //显示添加标签
            mLabelView.setVisibility(VISIBLE);
            findViewById(R.id.label_view_divider).setVisibility(VISIBLE);
            mLabelView.setEditable(true);
            mLabelView.setUpdatePath("outdoor/" + mBasicDetailModel.id);
            mLabelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> list) {
                    if (list != null && !list.isEmpty()) {
                        mLabelView.setTitle(R.string.label);
                    } else {
                        mLabelView.setTitle(R.string.label_add);
                    }
                    EventBus.getDefault().post("refresh_outdoor_list");
                }
            });
            mLabelView.setDataList(mBasicDetailModel.tagList);
        } else {
            // Other users see the labels read-only, and only when at least one label exists.
            if (mBasicDetailModel.tagList != null && !mBasicDetailModel.tagList.isEmpty()) {
                mLabelView.setEditable(false);
                mLabelView.setVisibility(VISIBLE);
                findViewById(R.id.label_view_divider).setVisibility(VISIBLE);
                mLabelView.setDataList(mBasicDetailModel.tagList);
            }
        }
        //Read status
        final ArrayList<UserMeta> readUsers = mBasicDetailModel.readReceiptInfo;
        final ArrayList<UserMeta> unreadUsers = mBasicDetailModel.unreadReceiptInfo;
        if (readUsers != null && unreadUsers != null) {
            String readStatus = "";
            // Both sides differ only by unreadUsers.size(), so this holds exactly when the unread
            // list is empty.
            if (readUsers.size() == readUsers.size() + unreadUsers.size()) {
                readStatus = String.format(mContext.getString(R.string.all_readed),
                        String.valueOf(readUsers.size() + unreadUsers.size()));
            } else {
                readStatus = String.format(mContext.getString(R.string.receiptstatus),
                        String.valueOf(unreadUsers.size()),
                        String.valueOf(readUsers.size() + unreadUsers.size()));
            }
            mReceiptView.setVisibility(VISIBLE);
            mReceiptTV.setText(readStatus);
            mReceiptView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is created on first tap and reused after that. Its data is
                    // refreshed only when it is not already showing, and it always uses the lists
                    // captured when initView ran.
                    if (mReceiptDialog == null) {
                        mReceiptDialog = new ReceiptDialog((Activity) mContext);
                        mReceiptDialog.setData(readUsers, unreadUsers);
                        mReceiptDialog.show();
                    } else if (!mReceiptDialog.isShowing()) {
                        mReceiptDialog.setData(readUsers, unreadUsers);
                        mReceiptDialog.show();
                    }
                }
            });
        } else {
            mReceiptView.setVisibility(GONE);
        }
        //Liked status
        if (!TextUtils.isEmpty(mBasicDetailModel.likeCount)) {
            mLikedView.setVisibility(VISIBLE);
            String value = mContext.getResources().getString(R.string.text_like_count);
            value = String.format(value, mBasicDetailModel.likeCount);
            mLikedContentTV.setText(value);
            final List<BasicDetailModel.Liker> likers = mBasicDetailModel.likeList;
            mLikedContentTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (likers == null || likers.isEmpty()) {
                        return;
                    }
                    if (mLikesDialog == null) {
                        mLikesDialog = new LikesDialog((Activity) mContext);
                        mLikesDialog.setLikers(likers);
                        mLikesDialog.show();
                    } else if (!mLikesDialog.isShowing()) {
                        mLikesDialog.showLikers(likers);
                        mLikesDialog.show();
                    }
                }
            });

        } else {
            mLikedView.setVisibility(GONE);
        }
        // The icon follows isLiked on the current model rather than mLiked, although the two agree
        // right after a model is set.
        if (isLiked()) {
            mLikedIV.setImageResource(R.drawable.work_liked_bg);
        } else {
            mLikedIV.setImageResource(R.drawable.work_unlike_bg);
        }
        // This must stay last so the delegate's hidden flags override the visibility set above.
        hideOutdoorFiled();
    }

    /**
     * Scans likeList for an entry created by the logged-in account. It returns false when the
     * model or the list is null.
     */
    private boolean isLiked() {
        if (mBasicDetailModel != null && mBasicDetailModel.likeList != null) {
            for (BasicDetailModel.Liker likeId : mBasicDetailModel.likeList) {
                if (Account.getInstance().isCurrentUserId(likeId.createdById)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the hide-info layout and hides the more-info layout. clickMoreTV does the reverse.
     */
    @OnClick(R.id.textview_hide_btn)
    void clickHideTV() {
        mViewHideInfo.setVisibility(VISIBLE);
        mViewMoreInfo.setVisibility(GONE);
    }

    @OnClick(R.id.btn_like)
    void clickLikedIV() {
        if (mBasicDetailModel == null) return;
        // The current liked state tells sendLike which way to toggle. The object type is sent as
        // its string form, for example "106".
        LikeUtils.sendLike(mContext, mLiked, mBasicDetailModel.id,
                String.valueOf(mObjectType), new LikeUtils.LikeActionCallBack() {
                    @Override
                    public void onLikeResult(String id, boolean isLike) {
                        // Storing the result makes the next tap toggle the other way. The callback
                        // fires only for object type 106 and only when a callback has been set.
                        mLiked = isLike;
                        if (isLike) {
                            mLikedIV.setImageResource(R.drawable.work_liked_bg);
                            Toast.makeText(mContext, R.string.like_success, Toast.LENGTH_SHORT).show();
                        } else {
                            mLikedIV.setImageResource(R.drawable.work_unlike_bg);
                            Toast.makeText(mContext, R.string.unliked, Toast.LENGTH_SHORT).show();
                        }
                        if (mObjectType == 106 && mHeaderDetailCallback != null) {
                            mHeaderDetailCallback.onLikeUpdated();
                        }

                    }
                });
    }

    @OnClick(R.id.textview_more_btn)
    void clickMoreTV() {
        // Records the analytics event before the layouts are swapped.
        PelvaraAgent.trackEvent("M10123");
        mViewHideInfo.setVisibility(GONE);
        mViewMoreInfo.setVisibility(VISIBLE);
    }


    /**
     * The type is stored before initView because initView reads mObjectType to decide on the
     * location block.
     */
    public void setUpData(BasicDetailModel basicDetailModel, int objectType) {
        mBasicDetailModel = basicDetailModel;
        mLiked = isLiked();
        mObjectType = objectType;
        initView();

    }

    /**
     * Only OutdoorDetail models are rendered here, and they force object type 106. Any other model
     * updates the like state but leaves the views untouched.
     */
    public void setBasicDetailModel(BasicDetailModel basicDetailModel) {
        mBasicDetailModel = basicDetailModel;
        mLiked = isLiked();
        if (mBasicDetailModel instanceof OutdoorDetail) {
            mObjectType = 106;
            initView();
        }
    }

    public void setHeaderDetailCallback(HeaderDetailCallback headerDetailCallback) {
        mHeaderDetailCallback = headerDetailCallback;
    }

    /**
     * The new type takes effect only at the next initView or like tap. It does not redraw.
     */
    public void setObjectType(int objectType) {
        mObjectType = objectType;
    }

    /**
     * Returns the union of both lists in order, keeping the first occurrence by equals. For
     * example, [A,B] and [B,C] give [A,B,C]. If only one list is non-null, that same list is
     * returned, and if both are null, an immutable empty list is returned.
     */
    protected List<UserMeta> mergeUserMeta(List<UserMeta> originList, List<UserMeta> targetList) {
        if (originList != null && targetList != null) {
            ArrayList<UserMeta> userMetas = new ArrayList<>();
            List<UserMeta> lists = new ArrayList<UserMeta>(originList.size() + targetList.size());
            lists.addAll(originList);
            lists.addAll(targetList);
            for (UserMeta user : lists) {
                if (!userMetas.contains(user)) {
                    userMetas.add(user);
                }
            }
            return userMetas;
        } else if (originList != null) {
            return originList;
        } else if (targetList != null) {
            return targetList;
        } else {
            return Collections.emptyList();
        }
    }

    public void onDestory() {
        mAssociateProcessor.unregisterBus();
    }

    /**
     * Called after a like toggle result for object type 106, so the host can react to the new like
     * state.
     */
    public interface HeaderDetailCallback {
        void onLikeUpdated();
    }

}
