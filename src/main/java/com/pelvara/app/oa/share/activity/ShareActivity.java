/*
 * Screen for composing a share post with a recipient scope, text, attachments, votes and tags.
 * Every submit path sets mode and then starts delegateHelper.uploadAttachments(). getApi switches
 * on mode to build one of three requests: 0 publishes to "posts", 1 creates a draft, and 2 updates
 * the draft the screen was opened from. The from_draft extra sets flag, which makes onCreate
 * restore the draft's fields. flag also changes what the back button and a successful send do.
 * scopeIds is the shared recipient list read by the required-field check, both model builders and
 * the contact picker.
 */
package com.pelvara.app.oa.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.core.views.items.MultiLineEditableItemView;
import com.pelvara.app.oa.draft.DraftOptionInterface;
import com.pelvara.app.oa.draft.DraftUtil;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.share.event.OnRefreshEvent;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareActivity extends BaseCreateActivity implements View.OnClickListener {
    private Context activityContext;
    private CommonItemView scopeItem;
    private MultiLineEditableItemView contentItem;
    private ScrollView scrollView;
    /**
     * selectedScopeIds is only a scratch copy handed to the contact picker as its preselection,
     * and it is refilled on every click. scopeIds is the list that actually gets submitted.
     */
    private ArrayList<Long> selectedScopeIds = new ArrayList<>();
    private ArrayList<Long> scopeIds = new ArrayList<>();
    /**
     * Stays null unless restoreDraft sets it. It is the id written into saved draft models and the
     * one passed to DraftUtil.deleteDraft.
     */
    private String draftId;
    private LabelView labelView;
    /**
     * Set in onCreate when the "share_form_other_app" text extra is present. initViews then
     * prefills the content from it, and openWorkTab only acts when this is true.
     */
    private boolean sharedFromOtherApp;

    public static void runActivity(Context context) {
        // Passing an empty Bundle still gives the intent non-null extras, which onCreate needs
        // because it calls getExtras().getBoolean directly.
        runActivity(context, new Bundle());
    }

    public static void runActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void runActivity(Context context, DraftModel draft) {
        Intent intent = new Intent(context, ShareActivity.class);
        // from_draft makes onCreate set flag and run restoreDraft on the passed draft.
        intent.putExtra("from_draft", true);
        intent.putExtra("draft", draft);
        context.startActivity(intent);
    }

    /**
     * Unlike the post model, this one carries draftId, a workType and getDraftAttachments. The
     * post model uses getAttachments instead.
     */
    private DraftModel createDraftModel() {
        DraftModel draft = new DraftModel();
        draft.workType = "105";
        draft.content = contentItem.getContent();
        draft.buildScope(scopeIds);
        draft.buildAtScope(delegate.getSelectedContactIds());
        draft.attachments = delegate.getDraftAttachments();
        draft.newAttachments = delegate.getNewAttachments();
        draft.id = draftId;
        draft.elementsObject = elementsObject;
        draft.tags = labelView.getIdString();
        return draft;
    }

    private BasicCreateModel createBasicCreateModel() {
        BasicCreateModel model = new BasicCreateModel();
        model.content = contentItem.getContent();
        model.buildScope(scopeIds);
        model.buildAtScope(delegate.getSelectedContactIds());
        model.attachments = delegate.getAttachments();
        model.newAttachments = delegate.getNewAttachments();
        model.elementsObject = elementsObject;
        model.tags = labelView.getIdString();
        return model;
    }

    /**
     * 检查必填字段
     */
    private boolean checkRequiredFields() {
        // Scope is checked first. An empty scope scrolls to the scope item and returns before the
        // content check runs. Content passes if there is text or at least one draft or new
        // attachment. Example: empty text with one new attachment is accepted.
        if (scopeIds.size() == 0) {
            scopeItem.checkRequiredFiledValid();
            scrollView.scrollTo(0, scopeItem.getTop());
            Toast.makeText(this, getResources().getString(R.string.no_share_scope), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(contentItem.getContent()) && delegate.getDraftAttachments().isEmpty() && delegate.getNewAttachments().isEmpty()) {
            contentItem.checkRequiredFiledValid();
            Toast.makeText(this, getResources().getString(R.string.no_share_content), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void restoreDraft() {
        Bundle extras = getIntent().getExtras();
        // Reads the "draft" extra. A missing draft leaves every field untouched.
        DraftModel draftModel = (DraftModel) extras.getSerializable("draft");
        if (draftModel != null) {
            draftId = draftModel.id;
            if (draftModel.attachments != null) {
                delegate.setAttachments(draftModel.attachments);
            }
            if (draftModel.newAttachments != null) {
                delegate.setNewAttachments(draftModel.newAttachments);
            }
            if (!TextUtils.isEmpty(draftModel.content)) {
                // The text is rebuilt through AtUtils so the draft's at-users and at-groups are
                // shown in the reply colour, and the cursor is then placed at the end.
                contentItem.setContent(AtUtils.createContactText(this, getResources().getColor(R.color.replay_to_color),
                        draftModel.content, draftModel.atUser, draftModel.atGroup));
                contentItem.setSelection(contentItem.getContent().length());
            }
            // This local list shadows the field. The field is then cleared and refilled, so the
            // draft's user and group scopes replace the current recipients instead of being
            // appended.
            ArrayList<Long> scopeIds = new ArrayList<>();
            if (draftModel.userScope != null && !draftModel.userScope.isEmpty()) {
                scopeIds.addAll(draftModel.userScope);
            }
            if (draftModel.groupScope != null && !draftModel.groupScope.isEmpty()) {
                scopeIds.addAll(draftModel.groupScope);
            }
            this.scopeIds.clear();
            this.scopeIds.addAll(scopeIds);
            scopeItem.setContent(Contact.buildIdsString(this.scopeIds));
            // Only a non-empty value changes the receipt setting: "1" turns it on and any other
            // value turns it off.
            if (!TextUtils.isEmpty(draftModel.receiptRequired)) {
                delegate.setReceiptRequired("1".equals(draftModel.receiptRequired));
            }
            if (draftModel.elementsObject != null)
                delegate.addVotes(draftModel.elementsObject.getVotes());
            delegate.addContactIds(draftModel.atUser);
            // Tags are restored only while the label view is visible.
            if (labelView.getVisibility() == View.VISIBLE) {
                labelView.setDataList(draftModel.tagList);
            }
        }
    }

    private void openWorkTab(){
        // Only a share that came from another app opens OAActivity with an initial_tab extra.
        // Finishing this screen is left to the callers.
        if(sharedFromOtherApp){
            Intent intent = new Intent(ShareActivity.this, OAActivity.class);
            intent.putExtra("initial_tab", 3);
            startActivity(intent);
        }

    }

    private void setCreateResult(String id) {
        // Returns the new post's id with an empty name and the current time in millis as a JSON
        // string under "create_result_data", with RESULT_OK.
        JSONObject object = new JSONObject();
        JsonHelp.put(object, "id", id);
        JsonHelp.put(object, "name", "");
        JsonHelp.put(object, "createTime", System.currentTimeMillis());
        Intent intent = new Intent();
        intent.putExtra("create_result_data", object.toString());
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected EditText getEditText() {
        return contentItem.getEditableView();
    }

    @Override
    protected RequestBuilder getApi() {
        // Runs before either model is built, so the contact selection read through
        // getSelectedContactIds reflects the current text. Pending votes are added to
        // elementsObject for the same reason, because both builders copy elementsObject.
        delegate.pruneContacts(contentItem.getContent());
        List<VoteModel> voteModels = delegate.getVoteModels();
        if (voteModels != null && !voteModels.isEmpty()) {
            elementsObject.addVotes(voteModels);
        }
        RequestBuilder requestBuilder = null;
        // The progress dialog and the submitting state are set here, and every callback's onFinish
        // clears both again, whether the request succeeds or fails.
        showDialog();
        setSubmitting(true);
        switch (mode) {
            case 1:
                // Mode 1 saves the screen as a new draft. On success it broadcasts OnRefreshEvent,
                // opens the work tab when shared from another app, and closes.
                requestBuilder = DraftUtil.createDraftRequest(this, createDraftModel());
                requestBuilder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String s, String message) {
                        Toast.makeText(ShareActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        setSubmitting(false);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(ShareActivity.this, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new OnRefreshEvent());
                        openWorkTab();
                        finish();
                    }
                });
                break;
            case 0:
                // Mode 0 builds the publish request by hand. The activity is the request tag, and
                // the body is the JSON of createBasicCreateModel.
                requestBuilder = new RequestBuilder();
                requestBuilder.setTag(this);
                requestBuilder.setMethod(2);
                requestBuilder.setUrl("posts");
                requestBuilder.setBody(Convert.toJson(createBasicCreateModel()));
                requestBuilder.setCallback(new WbgResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onError(String s, String message) {
                        Toast.makeText(ShareActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        setSubmitting(false);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        Toast.makeText(ShareActivity.this, "\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new OnRefreshEvent());
                        openWorkTab();
                        // A post sent from a draft deletes that draft by draftId instead of
                        // returning a result here. A fresh post returns response.data as the
                        // created id and then finishes.
                        if (flag) {
                            DraftUtil.deleteDraft(ShareActivity.this, draftId);
                        } else {
                            setCreateResult(response.data);
                            finish();
                        }
                    }
                });
                break;
            case 2:
                // Mode 2 rewrites the existing draft with the same draftId. On success it uses
                // DraftUtil.postRefreshEvent instead of OnRefreshEvent and does not open the work
                // tab.
                requestBuilder = DraftUtil.updateDraftRequest(this, createDraftModel());
                requestBuilder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String s, String message) {
                        Toast.makeText(ShareActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        setSubmitting(false);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(ShareActivity.this, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
                        DraftUtil.postRefreshEvent();
                        finish();
                    }
                });
                break;
        }
        return requestBuilder;
    }

    @Override
    public void onBackPressed() {
        // A screen opened from a draft always asks how to handle the draft. A new share with text
        // or any attachment asks whether to save it. Only an empty new share leaves directly. Both
        // dialogs report back through DraftListener.
        if (flag) {
            DraftUtil.showDraftChangeDialog(this, new DraftListener());
        } else if (!TextUtils.isEmpty(contentItem.getContent())
                || !delegate.getDraftAttachments().isEmpty()
                || !delegate.getNewAttachments().isEmpty()) {
            DraftUtil.showUnsavedDraftDialog(this, new DraftListener());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.item_scope) {
            // Copies the current recipients into the scratch list so the picker starts with them
            // preselected. onSelect replaces scopeIds wholesale and refreshes the scope label.
            selectedScopeIds.clear();
            selectedScopeIds.addAll(scopeIds);
            ContactBookParam p = ContactBookParam.buildMultiSelectParam(activityContext
                    .getResources().getString(R.string.select_title), selectedScopeIds, new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> ids, int type) {
                    scopeIds.clear();
                    scopeIds.addAll(ids);
                    scopeItem.setContent(Contact.buildIdsString(scopeIds));
                    return true;
                }
            });
            // When the delegate asks for it, the organisation's own id is excluded from the
            // picker.
            if (delegate.shouldExcludeOrg()) {
                p.excludeIds = new ArrayList<>();
                p.excludeIds.add(ContactDoc.getOrgIdLong());
            }
            ContactBookActivity.runActivity(activityContext, p);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        initToolbar();
        activityContext = this;
        // getExtras() must be non-null here, which all three runActivity overloads ensure.
        flag = getIntent().getExtras().getBoolean("from_draft");
        // The extra only needs to be present; even an empty string marks the share as coming from
        // another app. This must be set before initViews, which reads it.
        if (getIntent().getStringExtra("share_form_other_app") != null) {
            sharedFromOtherApp = true;
        }
        initViews();
        // restoreDraft writes into views, so it must run after initViews.
        if (flag) {
            restoreDraft();
        }
        // Deep-link recipients are appended after any restored draft scope. A non-empty
        // questionnaireId adds one vote, using questionnaireTitle as its title.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            scopeIds.addAll(Contact.toIds(getIntent().getStringExtra("toids")));
            scopeItem.setContent(Contact.buildIdsString(scopeIds));
            String questionnaireId = getIntent().getStringExtra("questionnaireId");
            if (!TextUtils.isEmpty(questionnaireId)) {
                delegate.addVote(new VoteModel(questionnaireId, getIntent().getStringExtra("questionnaireTitle")));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next_step:
                // mode is set to 0 and the upload started only when the required fields pass. A
                // failed check leaves the toast and the highlight showing.
                if (checkRequiredFields()) {
                    mode = 0;
                    delegateHelper.uploadAttachments();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The send title is applied on every menu preparation, and the invalidateOptionsMenu call
        // in initViews triggers one.
        menu.findItem(R.id.next_step).setTitle("\u53d1\u9001");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean needsBlacklistCheck() {
        return true;
    }

    protected void initViews() {
        scrollView = findViewById(R.id.scrollview);
        contentItem = (MultiLineEditableItemView) findViewById(R.id.item_content);
        // Content is capped at 5000 characters, and the too_much_words message is passed to the
        // filter.
        contentItem.setInputFilter(new InputFilter[]{new MaxLengthInputFilter(5000, getString(R.string.too_much_words))});
        contentItem.getFocus();
        setTitle(R.string.share_title);
        invalidateOptionsMenu();
        scopeItem = findViewById(R.id.item_scope);
        scopeItem.setOnClickListener(this);
        if (sharedFromOtherApp) {
            contentItem.setContent(getIntent().getStringExtra("share_form_other_app"));
        }
        labelView = findViewById(R.id.label_view);
        labelView.setEditable(true);
        bottomBar.showFeature(151);
        ViewGroup attachmentContainer = findViewById(R.id.attachment_container);
        // Hooks the editor into the base class's input handling. The file list is then added to
        // the attachment container, followed by the vote view, in that order.
        bindInputView(contentItem.getEditableView());
        attachmentContainer.addView(delegate.getFileListView());
        attachmentContainer.addView(delegate.createVoteView(attachmentContainer));
    }

    /**
     * Maps the draft dialog choices to actions. Save and update set mode to 1 or 2 and go through
     * the attachment upload. Delete removes the draft by draftId, and discard just closes the
     * screen.
     */
    class DraftListener implements DraftOptionInterface {
        @Override
        public void onSaveDraft() {
            mode = 1;
            delegateHelper.uploadAttachments();
        }

        @Override
        public void onDeleteDraft() {
            DraftUtil.deleteDraft(ShareActivity.this, draftId);
        }

        @Override
        public void onDiscard() {
            finish();
        }

        @Override
        public void onUpdateDraft() {
            mode = 2;
            delegateHelper.uploadAttachments();
        }
    }
}
