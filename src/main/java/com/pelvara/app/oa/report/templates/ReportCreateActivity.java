/*
 * Builds and runs the screen for writing a report, either a general, day, week or month report or
 * one laid out by a template, and sends it, saves it as a server draft or keeps a local backup.
 * onCreate reads the launch extras, and requestTemplate either fetches a template first or lets
 * initData and setupViews run at once. Fields filled during setup are later read by
 * buildCreateModel and buildDraftModel, and the inherited mode field picks which of those models
 * getApi turns into a request. A timer saves a cached backup every ten seconds, and that backup is
 * restored on the next launch with the same backup key.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.draft.DraftOptionInterface;
import com.pelvara.app.oa.draft.DraftUtil;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.report.model.CreateReportModel;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.elements.AssociateElement;
import com.pelvara.app.oa.report.templates.elements.ContactElement;
import com.pelvara.app.oa.report.templates.elements.TextElement;
import com.pelvara.app.oa.report.templates.elements.TimeLabelElement;
import com.pelvara.app.oa.report.templates.elements.TitleElement;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.design.OnSingleMenuItemClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ReportCreateActivity extends BaseCreateActivity {
    /**
     * Launch source read from REPORT_PREVIOUS_FLAG and compared with the FLAG_ constants below; it
     * is -1 when the extra is absent.
     */
    int previousFlag;
    public static final String REPORT_PREVIOUS_FLAG = "previous_flag";
    public static final String REPORT_TEMPLATE = "report_template";
    public static final String REPORT_TITLE = "title";
    public static final String REPORT_TYPE = "type";
    public static final String REPORT_TEMPLATE_ID = "templateId";
    public static final String REPORT_DRAFT_DATA = "draft_data";
    public static final String CONFERENCE_ID = "conferenceId";
    public static final String QUESTIONNAIRE_ID = "questionnaireId";
    public static final String REFRESH_LIST = "refresh_list_report";

    /**
     * Values for previousFlag. Of these, only FLAG_DRAFT, FLAG_CONFERENCE and FLAG_COMMON change
     * behaviour in this class.
     */
    public static final int FLAG_VOTE = 1;
    public static final int FLAG_DRAFT = 2;
    public static final int FLAG_CUSTOMER = 3;
    public static final int FLAG_CONFERENCE = 4;
    public static final int FLAG_CHAT = 5;
    public static final int FLAG_COMMON = 6;

    /**
     * Template id from the intent, used only to build the request path when a template has to be
     * fetched.
     */
    String templateIdExtra;
    Template template;
    ContactElement reportToElement;
    ContactElement copyToElement;
    AssociateElement associateElement;
    TitleElement titleElement;
    TimeLabelElement dateElement;
    TextElement contentElement;
    @BindView(R.id.element_container)
    TemplateAtomLayout container;
    @BindView(R.id.body)
    LinearLayout body;
    @BindView(R.id.scrollview)
    ScrollView scrollview;
    @BindView(R.id.content_header)
    LinearLayout headers;
    @BindView(R.id.content_tail)
    LinearLayout tails;
    /**
     * Label picker whose ids go into both models and whose data list is stored in the backup.
     */
    LabelView tagView;
    /**
     * Set to true at the end of setupViews. Until then, back exits directly and the send menu item
     * stays hidden.
     */
    boolean initialized;
    /**
     * True when the form was rebuilt from a cached backup rather than from a server draft, which
     * is marked by the inherited flag field instead.
     */
    private boolean fromDraft = false;
    /**
     * Created with the activity and cancelled in onDestroy. A task is scheduled on it only once
     * setupViews runs.
     */
    private Timer autoSaveTimer = new Timer();
    /**
     * Server draft id. It stays null for a new report, and getApi uses it for deleting and
     * updating the draft.
     */
    private String draftId;
    private DraftModel draftModel;
    private AssociateProcessor associateProcessor;
    private DefaultSettingUtil defaultSettingUtil;
    private String conferenceId;
    /**
     * Prefix of the cache key for the local backup; backupKey appends the template id or the
     * report type.
     */
    public static final String BACKUP_KEY_PRE = "com.weibangong.report.realTime_";

    /**
     * 0 general, 1 day, 2 week, 3 month, as mapped by parseReportType. It is overwritten in turn
     * by draft, backup and template values in initData.
     */
    int reportType = 0;

    /**
     * Collects the current form into a draft model for the draft create and update requests and
     * for saveBackup. Unlike buildCreateModel, it uses the draft attachment list and carries the
     * draft id, but not the autoOpen choice.
     */
    private DraftModel buildDraftModel() {
        DraftModel model = new DraftModel();
        if (titleElement != null) {
            model.title = titleElement.getContent().trim();
        }
        // The same 101 is used as the default-setting type, as the associate event code and as
        // objectType in the result data.
        model.workType = String.valueOf(101);
        model.type = String.valueOf(reportType);
        model.reportToIds = new ArrayList<>(reportToElement.getAllIds());
        model.buildScope(copyToElement.getAllIds());
        model.buildAtScope(delegate.getSelectedContactIds());
        model.attachments = delegate.getDraftAttachments();
        model.newAttachments = delegate.getNewAttachments();
        model.receiptRequired = delegate.isReceiptRequired() ? "1" : "0";
        model.id = draftId;
        model.elementsObject = elementsObject;
        model.relate = associateProcessor.getCreateModel();
        model.templateFormattedContent = container.toModel();
        if (template != null) model.templateId = template.getId();
        if (contentElement != null)
            model.content = contentElement.getContent();
        if (dateElement != null)
            model.reportDate = String.valueOf(dateElement.getTime());
        else {
            // With no date element (general or template report), the moment of saving stands in as
            // the report date.
            model.reportDate = String.valueOf(System.currentTimeMillis());
        }
        model.conferenceId = conferenceId;
        model.tags = tagView.getIdString();
        return model;
    }

    /**
     * Builds the body of the send request from the same form fields as the draft model. The main
     * differences are the regular attachment list and autoOpen, which is 1 when the inherited file
     * check box is checked.
     */
    private BasicCreateModel buildCreateModel() {
        CreateReportModel model = new CreateReportModel();
        model.type = reportType;
        model.reportToIds = new ArrayList<>(reportToElement.getAllIds());
        model.attachments = delegate.getAttachments();
        model.newAttachments = delegate.getNewAttachments();
        model.buildScope(copyToElement.getAllIds());
        model.buildAtScope(delegate.getSelectedContactIds());
        model.receiptRequired = delegate.isReceiptRequired() ? "1" : "0";
        model.elementsObject = elementsObject;
        model.relate = associateProcessor.getCreateModel();
        model.autoOpen = fileCheckBox.isChecked() ? 1 : 0;
        if (titleElement != null) {
            model.title = titleElement.getContent().trim();
        }
        if (contentElement != null) {
            model.content = contentElement.getContent();
        }
        if (dateElement != null)
            model.reportDate = String.valueOf(String.valueOf(dateElement.getTime()));
        else {
            model.reportDate = String.valueOf(System.currentTimeMillis());
        }
        model.templateFormattedContent = container.toModel();
        if (template != null) model.templateId = template.getId();
        model.conferenceId = conferenceId;
        model.tags = tagView.getIdString();
        return model;
    }

    /**
     * Checks the title, then the report-to recipients, then the content (only if there are no
     * attachments), and finally the template items. It stops at the first failure, scrolls to that
     * field and shows a toast, so only one problem is reported per attempt.
     */
    private boolean checkValid() {
        if (titleElement != null && titleElement.isEmpty()) {
            final View anchor = titleElement.createView(headers);
            scrollview.scrollTo(0, anchor.getTop());
            titleElement.hideLayout();
            showToast(R.string.no_report_title);
            return false;
        }
        if (reportToElement.isEmpty()) {
            final View anchor = reportToElement.createView(headers);
            // The scroll for missing recipients is posted with a 100 ms delay, unlike the title
            // case, and it adds a 10 dp offset to the anchor's top.
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollview.scrollTo(0, anchor.getTop() + Utils.dp2px(10));
                    reportToElement.hideLayout();
                    showToast(R.string.no_report_to);
                }
            }, 100);
            return false;
        }
        // Content may be empty only when at least one old or new attachment exists.
        if (delegate.getAttachments().isEmpty() && delegate.getNewAttachments().isEmpty()) {
            if (contentElement != null && contentElement.isEmpty()) {
                View anchor = contentElement.createView(headers);
                // The content view lives inside container, so its top is offset by the container's
                // own top.
                scrollview.scrollTo(0, container.getTop() + anchor.getTop());
                contentElement.hideLayout();
                showToast(R.string.no_report_content);
                return false;
            }
        }
        return container.checkValidAndScroll(scrollview);
    }

    @Override
    protected void applyBlacklistState(boolean isBlocked) {
        super.applyBlacklistState(isBlocked);
        if (reportToElement != null)
            reportToElement.setLocked(isBlocked);
        if (copyToElement != null)
            copyToElement.setLocked(isBlocked);
    }

    @Override
    public RequestBuilder getApi() {
        setSubmitting(true);
        if (inputView != null)
            delegate.pruneContacts(inputView.getText().toString());
        showDialog();
        if (delegate.getVoteElement() != null) {
            // Votes are added to elementsObject here because both model builders copy that object.
            elementsObject.addVotes(delegate.getVoteModels());
        }
        RequestBuilder builder = null;
        switch (mode) {
            case 0:
                builder = new RequestBuilder();
                builder.setMethod(2);
                builder.setTag(this);
                builder.setUrl("reports");
                builder.setBody(Convert.toJson(buildCreateModel()));
                builder.setCallback(new WbgResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onError(String code, String message) {
                        dismissDialog();
                        setSubmitting(false);
                        Toast.makeText(ReportCreateActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        dismissDialog();
                        setSubmitting(false);
                        Toast.makeText(ReportCreateActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(AssociateStatusEvent.create(101));
                        EventBus.getDefault().post(REFRESH_LIST);
                        // flag marks a report opened from a server draft, so the draft is removed
                        // once the report is sent.
                        if (flag) {
                            DraftUtil.deleteDraft(ReportCreateActivity.this, draftId);
                        }
                        // Clears the local backup so the sent report is not offered again on the
                        // next launch with the same key.
                        deleteBackup();
                        setResultData(response.data);
                        finish();
                    }
                });
                break;
            case 1:
                builder = DraftUtil.createDraftRequest(this, buildDraftModel());
                builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(ReportCreateActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    // Draft modes reset the dialog and submitting state in onFinish, which covers
                    // both the error and the success path.
                    @Override
                    public void onFinish() {
                        dismissDialog();
                        setSubmitting(false);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(ReportCreateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        deleteBackup();
                        finish();
                    }
                });
                break;
            case 2:
                builder = DraftUtil.updateDraftRequest(this, buildDraftModel());
                builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(ReportCreateActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                        setSubmitting(false);
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        DraftUtil.postRefreshEvent();
                        Toast.makeText(ReportCreateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        deleteBackup();
                        finish();
                    }
                });
                break;
        }
        return builder;
    }

    @Override
    public void onBackPressed() {
        if (!initialized) {
            super.onBackPressed();
            return;
        }

        if (flag) {
            DraftUtil.showDraftChangeDialog(this, new DraftListener());
        } else if (!isContentEmpty()) {
            DraftUtil.showUnsavedDraftDialog(this, new DraftListener());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_create_report);
        ButterKnife.bind(this);
        initBaseViews();

        // The template is read before requestTemplate, because a passed template skips the network
        // fetch.
        previousFlag = getIntent().getIntExtra(REPORT_PREVIOUS_FLAG, -1);
        template = (Template) getIntent().getSerializableExtra(REPORT_TEMPLATE);
        // requestTemplate returns true when it has taken over setup (asynchronously) or has
        // finished the activity; otherwise the form is set up right away.
        if (!requestTemplate()) {
            initData();
            setupViews();
        }
    }

    private void deleteBackup() {
        CacheManager.getInstance().deleteByKey(backupKey());
        PelvaraLog.debug("Backup", System.currentTimeMillis() + " delete --> key = " + backupKey());
    }

    /**
     * Returns the cached DraftModel stored by saveBackup under the current backupKey, or null when
     * nothing is stored.
     */
    private DraftModel loadBackup() {
        CacheEntity e = CacheManager.getInstance().getCacheEntity(backupKey());
        DraftModel model = (e != null) ? (DraftModel) e.getData() : null;
        PelvaraLog.debug("Backup", System.currentTimeMillis() + " get --> key = " + backupKey() + "\n" + model);
        return model;
    }

    /**
     * For example, template id "T" gives the prefix plus "T", and no template with reportType 2
     * gives the prefix plus "2". The key therefore depends on template and reportType being
     * settled, which happens in initData.
     */
    private String backupKey() {
        return BACKUP_KEY_PRE + (template != null ? template.getId() : String.valueOf(reportType));
    }

    /**
     * Only reached when previousFlag is FLAG_DRAFT. draftModel must be present in the intent,
     * since its type is read at once.
     */
    private void initFromDraft() {
        flag = true;
        draftModel = (DraftModel) getIntent().getSerializableExtra(REPORT_DRAFT_DATA);
        reportType = StringUtils.toInt(draftModel.type);
    }

    /**
     * Expects initData to have run, because defaultSettingUtil, template, reportType and
     * draftModel are used throughout. Header rows are added in order: title or date, report-to,
     * copy-to, associate, then tags. Template items or a single content field go into container,
     * and the file list and receipt rows go into tails.
     */
    private void setupViews() {
        setupActionBarTitle();
        addTitleOrDateView();

        addReportToView();
        addCopyToView();
        addAssociateView();
        addTagView();

        container.setNeedDivider(true);

        // A single required free-text content field replaces the template body when there is no
        // template or the template has no items.
        if (template == null || !template.hasItem()) {
            EModel model = new EModel();
            model.setName(getString(R.string.report_content));
            model.setSimpleProperty(getString(R.string.report_input_hint));
            model.setRequired(true);
            model.setSimpleContent(getIntent().getStringExtra("content"));
            contentElement = new TextElement(model) {
                // Before returning the @-ids, removes contacts whose mention is no longer in this
                // field's text.
                @Override
                public List<Long> getAtToIds() {
                    delegate.pruneContacts(contentElement.getContent());
                    return delegate.getSelectedContactIds();
                }
            };
            contentElement.setMinLines(5);
            contentElement.setEditable(true);
            contentElement.setShowTitle(true);
            contentElement.setDarkTitle(true);

            // Registering the element as an observer and binding it under a key lets
            // defaultSettingUtil push default values into it. The same pattern is used for title,
            // report-to and copy-to.
            defaultSettingUtil.addObserver(contentElement);
            contentElement.bind("content", defaultSettingUtil);
        }

        if (contentElement != null) {
            container.addView(contentElement.createView(headers));
        } else {
            container.addTemplateItem(template.getItems(), true);
        }

        if (reportType == 0 && (template == null || template.isBasicTemplate())) {
            bottomBar.showFeature(16);
        }

        if (contentElement != null) {
            bottomBar.showFeature(4);
            // The bound field is the inputView whose text getApi later passes to pruneContacts.
            bindInputView(contentElement.getEditText());
        } else {
            // With a template, the first editable text view found in container is bound instead;
            // if there is none, feature 4 is not shown.
            TextView et = container.findFirstEditText();
            if (et != null) {
                bottomBar.showFeature(4);
                bindInputView(et);
            }
        }

        bottomBar.showFeature(163);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Utils.dp2px(10), 0, Utils.dp2px(10));
        tails.addView(delegate.getFileListView(), params);
        tails.addView(delegate.createReceiptView(tails));

        // 默认人员配置
        if (!flag && !fromDraft) {
            // Defaults are fetched only for a new report opened without preset recipients, title
            // or content, so explicit intent values are not mixed with them. Only the @-contacts
            // of the first returned setting are applied here.
            if (!hasPresetExtras()) {
                defaultSettingUtil.loadDefaults(new DefaultSettingUtil.OnHttpFinished() {
                    @Override
                    public void onFinished(String url, List<DefaultSettingModel> defaultSettingModels, String errorTip) {
                        if (!defaultSettingModels.isEmpty()) {
                            if (defaultSettingModels.size() > 0) {
                                DefaultSettingModel m = defaultSettingModels.get(0);
                                delegate.addContactIds(CollectionUtils.toList(m.getAtTo()));
                            }
                        }
                    }
                });
            }
        } else {
            // Restoring from a server draft or backup: @-users, content with rendered mention
            // spans, receipt choice and both attachment lists come from draftModel.
            delegate.addContactIds(draftModel.atUser);
            if (!TextUtils.isEmpty(draftModel.content) && contentElement != null) {
                contentElement.getEditText().setText(AtUtils.createContactText(this, getResources().getColor(R.color.replay_to_color)
                        , draftModel.content, draftModel.atUser, draftModel.atGroup));
                // Puts the cursor after the restored text.
                contentElement.getEditText().setSelection(contentElement.getContent().length());
            }
            PelvaraLog.debug("ReportCreate", "mTaskDetail.receiptRequired == " + draftModel.receiptRequired);
            if (!TextUtils.isEmpty(draftModel.receiptRequired)) {
                delegate.setReceiptRequired("1".equals(draftModel.receiptRequired));
            }
            delegate.setNewAttachments(draftModel.newAttachments);
            delegate.setAttachments(draftModel.attachments);
        }

        // 定时保存草稿
        autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Fires on the Timer's own thread, first 10 s after setup and then every 10 s,
                // until onDestroy cancels the timer; the views and lists are read on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveBackup();
                    }
                });
            }
        }, 10 * 1000, 10 * 1000);

        initialized = true;
        // Rebuilds the options menu so the send item becomes visible now that initialized is true.
        invalidateOptionsMenu();
    }

    /**
     * A template's name takes precedence. Otherwise the title follows reportType, and a value
     * outside 0 to 3 leaves the title unchanged.
     */
    private void setupActionBarTitle() {
        if (template != null) {
            setTitle(template.getName());
        } else {
            switch (reportType) {
                case 1:
                    setTitle(R.string.day_report);
                    break;
                case 2:
                    setTitle(R.string.week_report);
                    break;
                case 3:
                    setTitle(R.string.month_report);
                    break;
                case 0:
                    setTitle(R.string.report_title);
                    break;
            }
        }
    }

    /**
     * The processor accepts the types "customer" and "project", and it is seeded from the draft or
     * backup's relate model or else from the "intent_related" extra. It must be created before
     * buildDraftModel or buildCreateModel call getCreateModel.
     */
    private void addAssociateView() {
        AssociateProcessor.Builder builder = new AssociateProcessor.Builder(this);
        builder.types("customer", "project");
        associateProcessor = builder.build();

        if (flag || fromDraft) {
            associateProcessor.loadModel(draftModel.relate);
        } else {
            associateProcessor.loadModel((RelateModel) getIntent().getSerializableExtra("intent_related"));
        }

        EModel model = new EModel();
        model.setName(getString(R.string.associate));
        associateElement = new AssociateElement(model, associateProcessor);
        associateElement.setEditable(true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, Utils.dp2px(10), 0, Utils.dp2px(10));
        headers.addView(associateElement.createView(headers), params);
    }

    private void addCopyToView() {
        EModel model = new EModel();
        model.setName(getString(R.string.copy_object));
        model.setRequired(false);
        copyToElement = new ContactElement(model);
        copyToElement.setIconRes(R.drawable.ic_cc);
        copyToElement.setEditable(true);

        if (flag || fromDraft) {
            // Draft scope is stored as separate user and group lists; setSelectedIds takes the
            // users and addSelectedIds appends the groups.
            copyToElement.setSelectedIds(draftModel.userScope);
            copyToElement.addSelectedIds(draftModel.groupScope);
        } else {
            // For a new report, the optional "copyids" extra is turned into ids by Contact.toIds.
            copyToElement.setSelectedIds(Contact.toIds(getIntent().getStringExtra("copyids")));
        }

        defaultSettingUtil.addObserver(copyToElement);
        copyToElement.bind("copyTo", defaultSettingUtil);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.list_divider_height), 0, 0);
        headers.addView(copyToElement.createView(headers), params);
    }

    private void addTagView() {
        tagView = new LabelView(this);
        tagView.setEditable(true);
        tagView.setIcon(R.drawable.ic_label);
        tagView.setIconMarginRight(Utils.dp2px(8));
        tagView.setDefaultLayoutParams();
        tagView.setTitle(R.string.label, R.color.color_666666, R.dimen.h4);
        tagView.setTitleMarginRight(Utils.dp2px(8));
        tagView.setBackgroundResource(R.drawable.list_item_selector);
        if (flag || fromDraft) {
            // The extra null check matters for a server draft, whose draftModel comes straight
            // from the intent.
            if (draftModel != null) {
                tagView.setDataList(draftModel.tagList);
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.list_divider_height), 0, Utils.dp2px(10));
        headers.addView(tagView, params);
    }

    /**
     * Day, week and month reports without a template, or with a basic one, get a date picker
     * instead of a title. All other cases get a title of at most 100 characters that receives
     * focus.
     */
    private void addTitleOrDateView() {
        if (reportType != 0 && (template == null || template.isBasicTemplate())) {
            EModel model = new EModel();
            model.setName("日期");
            dateElement = new TimeLabelElement(model);
            dateElement.setEditable(true);
            dateElement.setMode(reportType);
            dateElement.setIconRes(R.drawable.ic_task_due_date_normal);

            if (flag || fromDraft) {
                // A restored date is applied only if it lies in the allowed window for its type.
                // For a day report, a date from yesterday is kept, but one from today or from
                // before the start of six days ago is not, and the element is left without that
                // content.
                long time = StringUtils.toLong(draftModel.reportDate);
                if (reportType == 1) {
                    if (time - ReportDateUtils.getTodayStartMillis() < 0
                            && time - ReportDateUtils.getStartMillisSixDaysAgo() >= 0) {
                        model.setSimpleContent(String.valueOf(time));
                    }
                } else if (reportType == 2) {
                    // Weekly window: before this Monday and not earlier than the week end three
                    // weeks ago, both computed from the current calendar.
                    if (time - ReportDateUtils.getMondayMillis(new GregorianCalendar()) < 0
                            && time - ReportDateUtils.getWeekEndMillisThreeWeeksAgo(new GregorianCalendar()) >= 0) {
                        model.setSimpleContent(String.valueOf(time));
                    }
                } else if (reportType == 3) {
                    if (time - ReportDateUtils.getMonthStartMillis() < 0
                            && time - ReportDateUtils.getMonthStartMillisThreeMonthsAgo() >= 0) {
                        model.setSimpleContent(String.valueOf(time));
                    }
                }
            }

            headers.addView(dateElement.createView(headers));
        } else {

            EModel model = new EModel();
            model.setName(getString(R.string.report_text_title));
            model.setSimpleProperty(getString(R.string.please_input_title));
            model.setSimpleContent(getIntent().getStringExtra("title"));
            model.setRequired(true);

            titleElement = new TitleElement(model);
            titleElement.setMaxLength(100, String.format(getString(R.string.report_title_too_long), 100));
            titleElement.setIconRes(R.drawable.schedule_theme);

            defaultSettingUtil.addObserver(titleElement);
            titleElement.bind("title", defaultSettingUtil);
            // The draft title replaces the "title" extra set on the model above.
            if (flag || fromDraft) {
                model.setSimpleContent(draftModel.title);
            }
            headers.addView(titleElement.createView(headers));

            titleElement.getInputView().requestFocus();
        }
    }

    /**
     * Recipients come from the draft, backup or "toids" extra. If the template fixes its own
     * report-to list, the selection is cleared, replaced by the template's user data and locked,
     * and a click only shows a toast. This override comes after the draft ids, so it always wins.
     */
    private void addReportToView() {
        EModel model = new EModel();
        model.setName(getString(R.string.report_object));
        model.setRequired(true);
        boolean lockStatus = false;
        reportToElement = new ContactElement(model);
        reportToElement.setIconRes(R.drawable.schedule_invite);
        reportToElement.setEditable(true);

        if (flag || fromDraft) {
            reportToElement.setSelectedIds(draftModel.reportToIds);
        } else
            reportToElement.setSelectedIds(Contact.toIds(getIntent().getStringExtra("toids")));
        // Reports started from the "IM" source keep their preset recipients and cannot be edited.
        if ("IM".equals(getIntent().getStringExtra("from")))
            reportToElement.setEditable(false);

        if (template != null && !template.getReportToIds().isEmpty()) {
            lockStatus = true;
            reportToElement.setSelectedIds(null);
            reportToElement.setUserMetas(template.getReportToInfos());
            reportToElement.setEditable(false);
        }

        defaultSettingUtil.addObserver(reportToElement);
        reportToElement.bind("reportTo", defaultSettingUtil);

        View view = reportToElement.createView(headers);
        if (lockStatus) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast(R.string.report_force_report_to);
                }
            });
            reportToElement.setLocked(true);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.list_divider_height), 0, 0);
        headers.addView(view, params);
    }


    /**
     * Sets the activity result to JSON describing the new report. The name and title come from the
     * title element, or from the date element when there is no title, and attach is 0 only when
     * both attachment lists are empty.
     */
    private void setResultData(String newId) {
        JSONObject object = new JSONObject();
        JsonHelp.put(object, "id", newId);
        String content = "";
        if (titleElement != null) {
            content = titleElement.getContent();
        } else {
            if (dateElement != null) {
                content = dateElement.getContent();
            }
        }
        JsonHelp.put(object, "name", content);
        JsonHelp.put(object, "createTime", System.currentTimeMillis());
        JsonHelp.put(object, "objectType", "101");
        JsonHelp.put(object, "title", titleElement == null ? dateElement.getContent() : titleElement.getContent());
        JsonHelp.put(object, "attach", (delegate.getAttachments().isEmpty() && delegate.getNewAttachments().isEmpty()) ? 0 : 1);

        Intent intent = new Intent();
        intent.putExtra("create_result_data", object.toString());
        setResult(RESULT_OK, intent);
    }

    /**
     * Returns false when setup can continue at once: launched from a common entry or a draft, or
     * with a template already passed. Otherwise it needs a template id, unless this is a
     * conference launch, and fetches the template. initData and setupViews then run only from
     * onSuccess, so on error the form stays unbuilt.
     */
    private boolean requestTemplate() {
        if (previousFlag == FLAG_COMMON || previousFlag == FLAG_DRAFT)
            return false;

        if (template != null)
            return false;
        templateIdExtra = getIntent().getStringExtra(REPORT_TEMPLATE_ID);
        final boolean meeting = previousFlag == FLAG_CONFERENCE;
        if (!meeting && TextUtils.isEmpty(templateIdExtra)) {
            showToast("发起汇报参数错误！");
            finish();
            return true;
        }
        String apiPath = meeting ? "reportTemplate/" + "whoKnows" : "reportTemplate/" + templateIdExtra;
        showDialog();
        BaseRequest br = PelvaraRestClient.get(apiPath);

        // The conference launch asks for the meeting-summary template class rather than a template
        // by id.
        if (meeting)
            br.param("classType", "meetingSummary");
        br.execute(new WbgResponseCallback<WbgResponse<Template>>() {
            @Override
            public void onError(String code, String message) {
                ReportCreateActivity.this.showToast(message);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Template> response) {
                ReportCreateActivity.this.template = response.data;
                if (meeting) {
                    // No form is built when no meeting-summary template comes back, so initialized
                    // stays false.
                    if (template == null) {
                        showToast("未找到会议纪要模板！");
                        return;
                    }
                    // Prefills template items by exact name from the "content" and "chamberName"
                    // extras. Items with other names are left as they are.
                    for (EModel m : template.getItems()) {
                        switch (m.getName()) {
                            case "会议内容":
                                m.setSimpleContent(getIntent().getStringExtra("content"));
                                break;
                            case "会议室名称":
                                m.setSimpleContent(getIntent().getStringExtra("chamberName"));
                                break;
                        }
                    }
                }
                initData();
                setupViews();
            }
        });
        return true;
    }

    /**
     * The order here sets reportType's final value: the intent type first, then a server draft's
     * type, then a backup's type, then the draft or backup's template type or repeatType, and
     * finally the template's type. defaultSettingUtil is created here because setupViews registers
     * elements with it.
     */
    private void initData() {
        reportType = parseReportType(getIntent().getStringExtra(REPORT_TYPE));
        conferenceId = getIntent().getStringExtra(CONFERENCE_ID);
        String voteID = getIntent().getStringExtra(QUESTIONNAIRE_ID);
        if (!TextUtils.isEmpty(voteID)) {
            delegate.addVote(new VoteModel(voteID, getIntent().getStringExtra("questionnaireTitle")));
        }

        // from draft
        if (previousFlag == FLAG_DRAFT)
            initFromDraft();

        // 从缓存草稿重建
        if (!flag) {
            // A stored backup restores the form even for a new launch, as long as no server draft
            // was opened.
            DraftModel model = loadBackup();
            if (model != null) {
                fromDraft = true;
                draftModel = model;
                reportType = StringUtils.toInt(draftModel.type);
            }
        }

        // from draft or backup
        if (fromDraft || flag) {
            if (draftModel != null) {
                // A backup stores the whole template (see saveBackup), which is rebuilt with the
                // saved id and filled with the saved formatted content.
                Template reportTemplateDTO = draftModel.reportTemplateDTO;
                if (reportTemplateDTO != null) {
                    template = reportTemplateDTO;
                    template.setId(draftModel.templateId);
                    template.initDefault(draftModel.templateFormattedContent);
                    reportType = template.getType();
                } else {
                    reportType = draftModel.repeatType;
                }
                draftId = draftModel.id;
                conferenceId = draftModel.conferenceId;
            }
        }

        if (template == null)
            defaultSettingUtil = new DefaultSettingUtil(this, 101, "" + reportType, null);
        else {
            reportType = template.getType();
            defaultSettingUtil = new DefaultSettingUtil(this, 101, "" + reportType, template.getId());
        }

        // The auto layout row is shown only for accounts whose organization id is one of these
        // fixed values.
        if (Account.getInstance().getOrganizationId().equals("3443744") || Account.getInstance().getOrganizationId().equals("803013") ||
                Account.getInstance().getOrganizationId().equals("861785") || Account.getInstance().getOrganizationId().equals("884720") ||
                Account.getInstance().getOrganizationId().equals("884971") || Account.getInstance().getOrganizationId().equals("885045") ||
                Account.getInstance().getOrganizationId().equals("885274")) {
            autoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the intent type string to reportType. For example, "week" gives 2, while null or an
     * unknown string such as "quarter" falls to 0 through the default branch.
     */
    private int parseReportType(String type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            default:
            case "general":
                return 0;
            case "day":
                return 1;
            case "week":
                return 2;
            case "month":
                return 3;
        }
    }

    /**
     * Starts a report for a chosen template. Because the template is in the intent,
     * requestTemplate does no fetch.
     */
    public static void runActivity(Context context, @NonNull Template template, @Nullable RelateModel relateModel, int previousFlag) {
        Intent intent = new Intent(context, ReportCreateActivity.class);
        intent.putExtra(REPORT_PREVIOUS_FLAG, previousFlag);
        intent.putExtra(REPORT_TEMPLATE, template);
        if (relateModel != null) {
            intent.putExtra("intent_related", relateModel);
        }
        context.startActivity(intent);
    }

    /**
     * Reopens a server draft. FLAG_DRAFT sends initData through initFromDraft and skips the local
     * backup.
     */
    public static void runActivity(Context context, @NonNull DraftModel draftModel) {
        Intent intent = new Intent(context, ReportCreateActivity.class);
        intent.putExtra(REPORT_PREVIOUS_FLAG, FLAG_DRAFT);
        intent.putExtra(REPORT_DRAFT_DATA, draftModel);
        context.startActivity(intent);
    }

    /**
     * Called every ten seconds by the timer. Nothing is written while isContentEmpty holds, so an
     * emptied form keeps any earlier backup until deleteBackup runs.
     */
    private void saveBackup() {
        if (isContentEmpty()) return;
        DraftModel model = buildDraftModel();
        // The id is cleared so that a restored backup is not bound to a server draft. The template
        // itself is stored so that initData can rebuild it from reportTemplateDTO, and the type as
        // repeatType, which initData takes when there is no template.
        model.id = null;
        model.reportTemplateDTO = template;
        model.repeatType = reportType;
        // New lists are built so the cached model holds its own lists rather than the live view
        // and delegate lists.
        model.tagList = new ArrayList<>(tagView.getDataList());
        model.attachments = new ArrayList<>(delegate.getDraftAttachments());
        model.newAttachments = new ArrayList<>(delegate.getNewAttachments());
        CacheEntity<DraftModel> entity = new CacheEntity<>();
        entity.setResponseHeaders(new HttpHeaders());
        entity.setLocalExpire(-1);
        entity.setData(model);
        CacheManager.getInstance().saveEntity(backupKey(), entity);
        PelvaraLog.debug("Backup", System.currentTimeMillis() + " save --> key = " + backupKey() + "\n" + model);
    }

    /**
     * True if any of the four preset extras is non-empty; setupViews then skips loading default
     * settings.
     */
    boolean hasPresetExtras() {
        Intent intent = getIntent();
        return !TextUtils.isEmpty(intent.getStringExtra("toids"))
                || !TextUtils.isEmpty(intent.getStringExtra("copyids"))
                || !TextUtils.isEmpty(intent.getStringExtra("title"))
                || !TextUtils.isEmpty(intent.getStringExtra("content"));
    }

    /**
     * True only when there are no attachments, the associate element is empty and every title,
     * content and template field present is empty. Recipients and tags are not checked, so a form
     * with only those counts as empty for the back dialog and for the backup.
     */
    boolean isContentEmpty() {
        boolean flag = delegate.getAttachments().isEmpty() && delegate.getNewAttachments().isEmpty() &&
                associateElement.isEmpty()
                ;

        if (titleElement != null) {
            flag = flag && titleElement.isEmpty();
        }

        if (contentElement != null) {
            flag = flag && contentElement.isEmpty();
        }

        if (container != null) {
            flag = flag && container.isEmpty();
        }

        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.next_step);
        menuItem.setTitle(R.string.send);
        // Send is offered only once setupViews has built the form it reads.
        menuItem.setVisible(initialized);
        menuItem.setOnMenuItemClickListener(new OnSingleMenuItemClickListener() {
            @Override
            public boolean onSingleClick(MenuItem item) {
                if (checkValid()) {
                    // send, also after a draft save that failed left mode at 1 or 2
                    mode = 0;
                    // Attachments are uploaded first; the mode set just before tells getApi which
                    // request to build.
                    delegateHelper.uploadAttachments();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further backups after the activity is gone, because the timer thread would
        // otherwise keep posting saveBackup to the UI.
        autoSaveTimer.cancel();
    }

    /**
     * Handles the draft dialog choices. Save and update set mode to 1 or 2 and start the
     * attachment upload, discard drops the backup and closes the screen, and delete removes both
     * the backup and the server draft with draftId without calling finish here.
     */
    class DraftListener implements DraftOptionInterface {
        @Override
        public void onSaveDraft() {
            mode = 1;
            delegateHelper.uploadAttachments();
        }

        @Override
        public void onDeleteDraft() {
            deleteBackup();
            DraftUtil.deleteDraft(ReportCreateActivity.this, draftId);
        }

        @Override
        public void onDiscard() {
            deleteBackup();
            finish();
        }

        @Override
        public void onUpdateDraft() {
            mode = 2;
            delegateHelper.uploadAttachments();
        }
    }
}
