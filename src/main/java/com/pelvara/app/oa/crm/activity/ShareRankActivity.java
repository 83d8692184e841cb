/*
 * Shows a ranking list for the ShareRankParam passed in the intent, lets the user choose how many
 * entries and a text description, and sends a picture of the card view as a chat image message to
 * one chosen contact. onCreate reads the param, sets up the list and header texts, then
 * loadRankData turns rankScope into a size and order and calls one fetch method chosen by
 * rankType. rankCallback appends the results, gives the adapter its top value and redraws the
 * watermark. A scope pick returns through EventBus as an OnSelectDictEvent with request code 4152
 * and reloads the list. The menu item opens a contact picker, and a single pick leads to
 * confirmShare, which captures, saves and sends the message.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCcRankAdapter;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.ShareRankParam;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.utils.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*
 * 分享工作看板
 */
public class ShareRankActivity extends RootActivity {
    @BindView(R.id.rv_rank_list)
    RecyclerView rvRankList;
    @BindView(R.id.layout_share_card)
    ViewGroup layoutShareCard;
    @BindView(R.id.tv_rank_type)
    TextView tvRankType;
    @BindView(R.id.layout_rank_scope)
    CrmCustomEditText layoutRankScope;
    @BindView(R.id.et_description)
    CrmCustomEditText layoutDescription;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.tv_rank_param)
    TextView tvRankParam;
    /**
     * Created in initData over the same rankItems list object, so clearing or appending rankItems
     * followed by a notify call is all the adapter needs.
     */
    private CrmCcRankAdapter rankAdapter;
    private List<StatisticRankItem> rankItems = new ArrayList<>();
    /**
     * Read from the intent in initData; when it is null the activity finishes before any view
     * setup or loading.
     */
    private ShareRankParam rankParam;
    /**
     * Set by loadRankData to "DESC" or "ASC" and read later by getTopValue to decide which end of
     * the list holds the largest value.
     */
    private String rankOrder;
    /**
     * Scope ids 1 to 4 map to top three, top five, top ten and bottom ten in loadRankData; the
     * default 2 matches the "前五名" text set in initView.
     */
    private int rankScope = 2;

    /**
     * Rebuilds the watermark over layoutShareCard after its content changes, such as new rows or a
     * new description. On API 21 and up the list's elevation is passed along; older versions get
     * 0.
     */
    private void updateWaterMark() {
        SafeWaterMarkUtils.removeWaterMark(this, layoutShareCard);
        // add the watermark again on the next main-loop pass
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWaterMark(ShareRankActivity.this, layoutShareCard, Build.VERSION.SDK_INT >= 21 ? rvRankList.getElevation() : 0.f);
            }
        }, 0);

    }

    /**
     * Returns null for an invalid path. Decoding with inJustDecodeBounds fills in only outWidth
     * and outHeight, without loading the pixels. If decoding fails, both stay 0 and the size falls
     * back to "400" by "400".
     */
    private ChatMessage buildShareMessage(String image, long contact) {
        if (!Utils.isValidPath(image)) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, opts);

        ChatContent chatContent = new ChatContent();
        chatContent.localPath = image;
        chatContent.type = "1";
        chatContent.height = opts.outHeight == 0 ? "400" : ("" + opts.outHeight);
        chatContent.width = opts.outWidth == 0 ? "400" : ("" + opts.outWidth);


        // Later checks override earlier ones: a group gives "1" and anything else gives "2", then
        // isDepart sets "11" and isWeimi sets "7". A contact that passes both of the last two
        // checks ends with "7".
        String targetType = "1";
        Contact fromId = Contact.fromId(contact);
        if (fromId.isGroup()) {
            targetType = "1";
        } else {
            targetType = "2";
        }

        if (fromId.isDepart()) {
            targetType = "11";
        }

        if (fromId.isWeimi()) {
            targetType = "7";
        }


        ChatMessage chatMessage = new ChatMessage();
        // The message id is set to the same random uuid, and the target id is the contact id
        // written as a decimal string.
        chatMessage.createdAt = "" + System.currentTimeMillis();
        chatMessage.uuid = UUID.randomUUID().toString();
        chatMessage.id = chatMessage.uuid;
        chatMessage.sourceId = Account.getInstance().getUserId();

        chatMessage.targetId = String.valueOf(contact);
        chatMessage.targetType = targetType;
        chatMessage.contentType = "1";
        chatMessage.content = Convert.toJson(chatContent);
        chatMessage.sendStatus = 1;

        chatMessage.chatContent = chatContent;
        return chatMessage;
    }


    /**
     * Finds the value the adapter uses as its maximum. Types 3 to 5 parse the amount string, and
     * other types use count. A DESC list takes the first item and an ASC list the last, which is
     * the largest when the list arrives sorted in that order. For example, ASC counts [2, 5, 9]
     * give 9. An empty list gives 0. It is called with rankItems, so the emptiness check and the
     * reads use the same list.
     */
    private double getTopValue(List<StatisticRankItem> items) {
        double total = 0;
        if (ArrayUtils.isNotEmpty(items)) {
            switch (rankParam.rankType) {
                case 3:
                case 4:
                case 5:
                    if (TextUtils.equals(rankOrder, "DESC")) {
                        total = StringUtils.toDouble(rankItems.get(0).amount);
                    } else {
                        total = StringUtils.toDouble(rankItems.get(rankItems.size() - 1).amount);
                    }
                    break;
                default:
                    if (TextUtils.equals(rankOrder, "DESC")) {
                        total = rankItems.get(0).count;
                    } else {
                        total = rankItems.get(rankItems.size() - 1).count;
                    }
                    break;
            }
        }
        return total;
    }

    /**
     * Maps rankScope to a page size and order: 1 gives 3 DESC, 2 gives 5 DESC, 3 gives 10 DESC and
     * 4 gives 10 ASC. An unknown scope returns before anything is cleared or loaded. Every request
     * starts at offset 0 and reports to rankCallback, which appends to the list.
     */
    private void loadRankData() {
        int rankSize = 0;
        switch (rankScope) {
            case 1:
                rankSize = 3;
                rankOrder = "DESC";
                break;
            case 2:
                rankSize = 5;
                rankOrder = "DESC";
                break;
            case 3:
                rankSize = 10;
                rankOrder = "DESC";
                break;
            case 4:
                rankSize = 10;
                rankOrder = "ASC";
                break;
            default:
                return;
        }

        // The old rows are cleared before the request so that appended results never mix with the
        // previous scope's rows.
        rankItems.clear();
        rankAdapter.notifyDataSetChanged();

        showLoading();

        // Types 1 and 3 choose their endpoint by comparing rankSubType with fixed labels, type 2
        // also passes recordType, and types 3 to 5 pass contractScopeType.
        switch (rankParam.rankType) {
            case 1:
                if (TextUtils.equals(rankParam.rankSubType, "录入客户数")) {
                    CrmStatisticApiController.fetchCustomerRating(this,
                            rankParam.year,
                            rankParam.resultType,
                            rankParam.dateIndex,
                            rankParam.scope, rankOrder, 0, rankSize, rankCallback);
                } else if (TextUtils.equals(rankParam.rankSubType, "录入联系人数")) {
                    CrmStatisticApiController.fetchContactRating(this,
                            rankParam.year,
                            rankParam.resultType,
                            rankParam.dateIndex,
                            rankParam.scope, rankOrder, 0, rankSize, rankCallback);
                }
                break;
            case 2:
                CrmStatisticApiController.fetchCommentRatingByType(this,
                        rankParam.year,
                        rankParam.resultType,
                        rankParam.dateIndex,
                        rankParam.scope, rankOrder, 0, rankSize, rankParam.recordType,
                        rankCallback);
                break;
            case 3:
                if (TextUtils.equals(rankParam.rankSubType, "合同金额")) {
                    CrmStatisticApiController.fetchContractAmountRating(this,
                            rankParam.year,
                            rankParam.resultType,
                            rankParam.dateIndex,
                            rankParam.scope, rankOrder, 0, rankSize, rankParam.contractScopeType, rankCallback);
                } else if (TextUtils.equals(rankParam.rankSubType, "回款金额")) {
                    CrmStatisticApiController.fetchContractPaidRating(this,
                            rankParam.year,
                            rankParam.resultType,
                            rankParam.dateIndex,
                            rankParam.scope, rankOrder, 0, rankSize, rankParam.contractScopeType, rankCallback);
                }

                break;
            case 4:
                CrmStatisticApiController.fetchContractAmountRating(this,
                        rankParam.year,
                        rankParam.resultType,
                        rankParam.dateIndex,
                        rankParam.scope, rankOrder, 0, rankSize, rankParam.contractScopeType, rankCallback);
                break;
            case 5:
                CrmStatisticApiController.fetchContractPaidRating(this,
                        rankParam.year,
                        rankParam.resultType,
                        rankParam.dateIndex,
                        rankParam.scope, rankOrder, 0, rankSize, rankParam.contractScopeType, rankCallback);
                break;
            case 6:
                // The customer endpoint takes a numeric sort instead of the order string: ASC
                // gives 1, and any other order gives 2.
                int sortType = TextUtils.equals(rankOrder, "ASC") ? 1 : 2;
                CustomerApiController.listOwnedCustomerRating(this, rankParam.scope, 0, rankSize, sortType, rankCallback);
                break;
        }

    }


    /**
     * Builds the subtitle under the rank title. Types 3 to 5 insert the scope label, which carries
     * its own " | ". For example, subtype "合同金额" with contractScopeType 1 and time text T gives
     * "合同金额 | 按负责人统计 | T". A null param or an unlisted type gives "", and initView then hides the
     * subtitle.
     */
    private String buildParamText(ShareRankParam rankParam) {
        if (rankParam == null) {
            return "";
        }

        switch (rankParam.rankType) {
            case 1://录入排行榜
                return rankParam.rankSubType + " | " + rankParam.timeText;
            case 2://执行力
                return rankParam.rankSubType + " | " + rankParam.timeText;
            case 6://客户存量排行榜
                return rankParam.timeText;
            case 3://销售龙虎榜
            case 4:
            case 5:
                return rankParam.rankSubType + " | " + getScopeLabel(this.rankParam.contractScopeType) + rankParam.timeText;
        }
        return "";
    }


    //排行范围选择
    private void openScopePicker() {
        // The ids 1 to 4 must match the cases in loadRankData. The checked item carries only the
        // current rankScope id. Request code 4152 is the value onEvent checks for, so both places
        // must change together.
        ArrayList<DictItem> labels = new ArrayList<>();
        ArrayList<DictItem> checkedItems = new ArrayList<>();
        labels.add(new DictItem("前三名", 1));
        labels.add(new DictItem("前五名", 2));
        labels.add(new DictItem("前十名", 3));
        labels.add(new DictItem("后十名", 4));

        checkedItems.add(new DictItem("", rankScope));
        startActivity(CrmDictsActivity.getIntent(
                this,
                checkedItems,
                labels, true, "数据范围", true, 4152
        ));
    }


    /**
     * The dialog is built on App.getCurrentActivity() rather than this activity. On confirm it
     * captures layoutShareCard as a bitmap, saves it to a file, builds a message for that path,
     * stores it locally and sends it. It then closes the contact book screens and finishes this
     * screen.
     */
    private void confirmShare(final Contact contact) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(App.getCurrentActivity());
        builder.content("确定发送给" + contact.getFullName());

        builder.positiveText("确定");
        builder.negativeText("取消");

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                String imagePath = PhotoUtils.saveBitmap(CrmUtils.captureView(layoutShareCard));
                ChatMessage shareMessage = buildShareMessage(imagePath, contact.getId());
                ChatMessageManager.getInstance().saveNewMessage(shareMessage);
                MessageAction.getInstance().sendImageRepeat(imagePath, shareMessage);

                ContactBookActivity.closeAllActivity();
                Toast.makeText(ShareRankActivity.this, "已分享", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        builder.build().show();
    }

    /**
     * The param goes under "rank_param", the same key initData reads with getSerializableExtra.
     */
    public static Intent buildIntent(Context context, ShareRankParam param) {
        Intent intent = new Intent(context, ShareRankActivity.class);
        intent.putExtra("rank_param", param);
        return intent;
    }

    private void initData() {
        rankParam = (ShareRankParam) getIntent().getSerializableExtra("rank_param");
        if (rankParam == null) {
            finish();
            return;
        }

        // The adapter gets rankType so it can render rows for that ranking kind. Its list is the
        // shared rankItems field.
        rankAdapter = new CrmCcRankAdapter(this, rankItems, rankParam.rankType);
        rvRankList.setLayoutManager(new LinearLayoutManager(this));
        rvRankList.setAdapter(rankAdapter);
    }


    /**
     * Both fields are set non-editable, so a tap reaches scopeClickListener instead of opening a
     * keyboard. This must run after initData, because it reads rankParam.
     */
    private void initView() {
        initToolbar();
        setTitle("分享工作看板");
        layoutRankScope.setEditable(false);
        layoutRankScope.setText("前五名");
        layoutDescription.setEditable(false);
        layoutRankScope.setOnClickListener(scopeClickListener);
        layoutDescription.setOnClickListener(scopeClickListener);
        tvRankType.setText(getRankTitle(rankParam.rankType));
        tvRankParam.setText(buildParamText(rankParam));
        // The subtitle is hidden when buildParamText produced an empty string.
        tvRankParam.setVisibility(TextUtils.isEmpty(tvRankParam.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Routes a tap by view id. The scope field opens the dict picker. The description field opens
     * an edit screen, and its callback writes the text into both the form field and the card's
     * tvDescription, then rebuilds the watermark because the card's content changed.
     */
    private View.OnClickListener scopeClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.layout_rank_scope) {
                openScopePicker();
            } else if (v.getId() == R.id.et_description) {
                startActivity(CrmUpdateActivity.getIntent(
                        ShareRankActivity.this, "文字描述", 20,
                        false, layoutDescription.getContent(), layoutDescription.getInputType(),
                        new CrmUpdateActivity.OnUpdateCallback() {
                            @Override
                            public void onUpdate(String content) {
                                layoutDescription.setText(content);
                                tvDescription.setText(content);
                                updateWaterMark();
                            }
                        }));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_rank);
        ButterKnife.bind(this);
        // Registration happens before initData can finish the activity. onDestroy unregisters in
        // every case, including the early return below.
        EventBus.getDefault().register(this);

        initData();
        if (rankParam == null) {
            return;
        }
        initView();
        loadRankData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem item = menu.findItem(R.id.tv_right);
        item.setTitle("下一步");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers to this onEvent method by name. Only request code 4152 is handled, and
     * only the first selected item is used. Its id becomes rankScope and the list reloads. An
     * empty selection changes nothing.
     */
    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode == 4152) {
            List<DictItem> items = event.selectedItems;
            if (ArrayUtils.isNotEmpty(items)) {
                DictItem target = items.get(0);
                layoutRankScope.setText(target.getName());
                rankScope = target.getId();
                loadRankData();
            }
        }
    }

    /**
     * Opens a single-select forward picker seeded with the visible chat ids. Only a selection of
     * exactly one contact leads to the confirm dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            ContactBookActivity.runActivity(this,
                    ContactBookParam.buildSingleSelectForForword(
                            "选择联系人",
                            ChatListManager.getInstance().getVisibleChatIds(), new ContactBookParam.ISelect() {
                                @Override
                                public boolean onSelect(List<Long> select, int rs) {
                                    //发送图片消息
                                    if (ArrayUtils.sizeOf(select) == 1) {
                                        Contact contact = Contact.fromId(select.get(0));
                                        confirmShare(contact);
                                    }

                                    return false;
                                }
                            }),
                    false);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The label includes its trailing separator, so buildParamText can put the time text directly
     * after it. Values other than 1 and 2 give "".
     */
    private String getScopeLabel(int scope) {
        if (scope == 1) {
            return "按负责人统计 | ";
        } else if (scope == 2) {
            return "按签约人统计 | ";
        }
        return "";
    }


    /**
     * Types 3, 4 and 5 share one title. An unlisted type gives "".
     */
    private String getRankTitle(int rankType) {
        switch (rankType) {
            case 1://录入排行榜
                return "录入客户&联系人排行榜";
            case 2://执行力
                return "执行力排行榜";
            case 6://客户存量排行榜
                return "客户存量排行榜";
            case 3://销售龙虎榜
            case 4:
            case 5:
                return "销售龙虎榜";
        }
        return "";
    }


    /**
     * params[0] is cast to the item list. A non-empty result is appended to the list cleared in
     * loadRankData, then the top value is refreshed before the redraw. An empty result leaves the
     * list empty and skips the watermark update. Both paths dismiss the loading indicator.
     */
    private CrmApiCallback rankCallback = new CrmApiCallback() {
        @Override
        public void onResult(Object... params) {
            dismissLoading();

            List<StatisticRankItem> items = (List<StatisticRankItem>) params[0];
            if (ArrayUtils.isNotEmpty(items)) {
                rankItems.addAll(items);
                rankAdapter.setMaxAmount(getTopValue(rankItems));
                rankAdapter.notifyDataSetChanged();
                updateWaterMark();
            }
        }

        @Override
        public void onError(String error) {
            Toast.makeText(ShareRankActivity.this, error, Toast.LENGTH_SHORT).show();
            dismissLoading();
        }
    };
}
