/*
 * Lets the user write a comment or a reply on an object identified by an id and a numeric flag,
 * with optional attachments and mentioned contacts. The static getIntent overloads pack the
 * extras, onCreate reads them in initData and then builds the screen in initViews, and the flag
 * plus any referenced comment decide the title, hint, input features and toast texts. The send
 * menu item rejects empty input and otherwise starts the attachment upload; getApi supplies the
 * request carrying the JSON body to the comments endpoint. On success it posts a
 * CommentAndLikeActionEvent with the caller's list position and finishes with RESULT_OK.
 */
package com.pelvara.app.oa.comment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentAndLikeActionEvent;
import com.pelvara.app.oa.comment.CommentReferenceAdapter;
import com.pelvara.app.oa.comment.CommentReferenceGridLayoutManager;
import com.pelvara.app.oa.comment.CommentReferenceSpanSizeLookUp;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseCreateActivity {

    /**
     * Each flag is sent as objectType and also selects titles, hints, bottom-bar features and
     * whether needsBlacklistCheck returns true.
     */
    public static final int FLAG_REPORT_COMMENT = 101;
    public static final int FLAG_CRM_FOLLOW_COMMENT = 407;
    public static final int FLAG_TASK_COMMENT = 103;
    public static final int FLAG_ANNOUNCEMENT_COMMENT = 104;
    public static final int FLAG_POST_COMMENT = 105;
    public static final int FLAG_ATTENDANCE_OUTSIDE_COMMENT = 106;
    public static final int FLAG_SCHEDULE_COMMENT = 107;
    public static final int FLAG_PROJECT_COMMENT = 602;//项目评论flag

    public static final String INTENT_FLAG = "flag";
    public static final String INTENT_COMMENT = "comment";
    public static final String INTENT_OBJECT_ID = "objectId";
    /**
     * Only the position overload of getIntent sets this; otherwise the success event carries -1.
     */
    public static final String INTENT_LIST_POSITION = ".position";

    protected Activity activity;
    protected int commentFlag;
    protected String objectId;
    protected Comment comment;
    public static final String FROM_PROJECT_TASK = "from_project_task";
    public static final String PROJECT_MEMBER = "project_member";
    public static final String INTENT_SCHEDULE_REPEAT = "_intent_schedule_repeat";

    protected EditText commentEditText;
    protected boolean fromProjectTask;
    protected long scheduleRepeat = 0;

    public static Intent getIntent(Context context, Comment comment, String objectId, int flag) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(INTENT_COMMENT, comment);
        intent.putExtra(INTENT_OBJECT_ID, objectId);
        intent.putExtra(INTENT_FLAG, flag);
        return intent;
    }

    /**
     * Adds the project-task marker and member ids on top of the basic extras; initData reads the
     * members only when fromProjectTask is true.
     */
    public static Intent getIntent(Context context, Comment comment, String objectId,
                                   int flag, boolean fromProjectTask, Long[] memberIds) {
        Intent intent = getIntent(context, comment, objectId, flag);
        intent.putExtra(FROM_PROJECT_TASK, fromProjectTask);
        // 成员 id 以 long[] 传递
        intent.putExtra(PROJECT_MEMBER, CollectionUtils.toPrimitive(memberIds));
        return intent;
    }

    public static Intent getIntent(Context context, String objectId, int flag, int position) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(INTENT_OBJECT_ID, objectId);
        intent.putExtra(INTENT_FLAG, flag);
        intent.putExtra(INTENT_LIST_POSITION, position);
        return intent;
    }

    /**
     * Parcelable bundle of launch values; the constructor must read fields in the exact order
     * writeToParcel writes them (flag, position, objectAt, memberIds, comment), or every later
     * field is misread.
     */
    public static class Params implements Parcelable {

        int flag;
        int position;
        Comment comment;
        long objectAt;
        long[] memberIds;

        protected Params(Parcel in) {
            flag = in.readInt();
            position = in.readInt();
            objectAt = in.readLong();
            memberIds = in.createLongArray();
            comment = (Comment) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(flag);
            dest.writeInt(position);
            dest.writeLong(objectAt);
            dest.writeLongArray(memberIds);
            dest.writeSerializable(comment);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }


    /**
     * Shows the referenced comment in a grid of 100 spans; type 4 entries take 17 spans each, so
     * at most five fit in a row (5×17 = 85, a sixth would need 102), and other types use the
     * superclass sizes.
     */
    private void setupReferenceView(final Comment comment, RecyclerView rv) {
        final CommentReferenceAdapter adapter = new CommentReferenceAdapter(activity, comment);
        CommentReferenceGridLayoutManager layoutManager =
                new CommentReferenceGridLayoutManager(activity, 100);
        // Lets the RecyclerView measure its items so a wrap-content size follows the grid's
        // contents.
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSpanSizeLookup(new CommentReferenceSpanSizeLookUp(adapter.getItems()) {
            @Override
            protected int getSpanSizeForType(int type) {
                switch (type) {
                    case 4: {
                        return 17;
                    }
                }
                return super.getSpanSizeForType(type);

            }
        });
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        rv.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before initViews, which reads commentFlag and comment. A missing flag gives -1, which
     * matches no FLAG_ constant.
     */
    private void initData() {
        final Intent intent = getIntent();
        commentFlag = intent.getIntExtra(INTENT_FLAG, -1);
        objectId = intent.getStringExtra(INTENT_OBJECT_ID);
        comment = (Comment) intent.getSerializableExtra(INTENT_COMMENT);
        fromProjectTask = getIntent().getBooleanExtra(FROM_PROJECT_TASK, false);
        scheduleRepeat = intent.getLongExtra(INTENT_SCHEDULE_REPEAT, 0);
        // With project members supplied, the contact param gets them as source items with global
        // search off; a missing or empty array leaves the delegate's contact param unchanged.
        if (fromProjectTask) {
            Long[] memberIds = CollectionUtils.toObject(intent.getLongArrayExtra(PROJECT_MEMBER));
            if (memberIds != null && memberIds.length > 0) {
                ContactBookParam param = new ContactBookParam();
                param.bGlobalSearch = false;
                param.sourceItems = ContactDoc.getInstance().getContactsFromCollection(Arrays.asList(memberIds));
                delegate.setContactParam(param);
            }
        }
    }

    @Override
    protected EditText getEditText() {
        return this.commentEditText;
    }

    /**
     * Reads the flag from the intent itself rather than relying on initData having already set
     * commentFlag.
     */
    @Override
    protected boolean needsBlacklistCheck() {
        commentFlag = getIntent().getIntExtra(INTENT_FLAG, -1);
        // True for task, report, post, outside-attendance and project flags; false for schedule,
        // announcement, CRM follow-up and a missing flag.
        return commentFlag == FLAG_TASK_COMMENT || commentFlag == FLAG_REPORT_COMMENT ||
                commentFlag == FLAG_POST_COMMENT || commentFlag == FLAG_ATTENDANCE_OUTSIDE_COMMENT
                || commentFlag == FLAG_PROJECT_COMMENT;
    }

    protected void initViews() {
        commentEditText = findViewById(R.id.report_content);
        // Caps the text at 5000 characters, and the filter carries the too-long message, which
        // also quotes 5000.
        commentEditText.setFilters(new InputFilter[]{
                new MaxLengthInputFilter(5000, getString(R.string.comment_content_too_long, 5000))});

        // Schedule and CRM follow-up comments show bottom-bar feature 131 and skip bindInputView;
        // every other flag shows 135 and binds the edit text.
        if (commentFlag == CommentActivity.FLAG_SCHEDULE_COMMENT ||
                commentFlag == CommentActivity.FLAG_CRM_FOLLOW_COMMENT) {
            bottomBar.showFeature(131);
        } else {
            bottomBar.showFeature(135);

            bindInputView(commentEditText);
        }

        // A referenced comment with creator info always means a reply; without creator info the
        // flag decides, so such a comment is titled like a new one.
        if (comment != null && comment.createdByIdInfo != null) {
            setTitle(R.string.reply);
            commentEditText.setHint(getResources().getString(R.string.input_comment));
        } else {
            if (FLAG_POST_COMMENT == commentFlag || FLAG_SCHEDULE_COMMENT == commentFlag || FLAG_ANNOUNCEMENT_COMMENT == commentFlag || FLAG_TASK_COMMENT == commentFlag) {
                setTitle(R.string.comment);
                commentEditText.setHint(getResources().getString(R.string.input_comment));
            } else {
                // Report, CRM follow-up, outside-attendance, project and unknown flags land here.
                setTitle(R.string.reply);
                commentEditText.setHint(getResources().getString(R.string.input_replay));
            }
        }
        final ViewGroup attachmentContainer = findViewById(R.id.attachment_container);
        attachmentContainer.addView(delegate.getFileListView());

        // The reply-to stub is inflated only when a comment is referenced, and since initViews
        // runs once per onCreate it is inflated at most once.
        if (comment != null) {
            ((ViewStub) findViewById(R.id.reply_to_layout)).inflate();
            RecyclerView rvCommentRef = findViewById(R.id.rv_comment_ref);
            setupReferenceView(comment, rvCommentRef);
        }
    }

    @Override
    protected RequestBuilder getApi() {
        // Marks the screen as submitting and shows the dialog; onFinish in the callback below
        // undoes both.
        setSubmitting(true);
        // Hands the delegate the final text before the selected contact ids are read further down.
        delegate.pruneContacts(this.commentEditText.getText().toString());
        showDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("objectId", objectId);
            object.put("objectType", commentFlag);
            if (comment != null) {
                object.put("commentToId", comment.id);
                // JSONObject.put with a null value removes the key, so replyToId is left out when
                // the comment has no creator info.
                object.put("replyToId", comment.createdByIdInfo != null ? comment.createdByIdInfo.id : null);
            }
            object.put("content", commentEditText.getText().toString());

            // Existing attachments go as plain id strings and new uploads as objects with a fixed
            // version of 1; each array is added only when non-empty.
            if (!delegate.getAttachments().isEmpty()) {
                JSONArray array = new JSONArray();
                for (Iterator<String> iterator = delegate.getAttachments().iterator(); iterator.hasNext(); ) {
                    String id = iterator.next();
                    array.put(id);
                }
                object.put("attachments", array);
            }

            if (!delegate.getNewAttachments().isEmpty()) {
                JSONArray array = new JSONArray();
                for (Iterator<CommonFileModel> iterator = delegate.getNewAttachments().iterator(); iterator.hasNext(); ) {
                    CommonFileModel portfolioModel = iterator.next();
                    JSONObject attachment = new JSONObject();
                    attachment.put("id", portfolioModel.id);
                    attachment.put("version", "1");
                    attachment.put("name", portfolioModel.name);
                    attachment.put("type", portfolioModel.type);
                    attachment.put("length", portfolioModel.length);
                    attachment.put("createdAt", portfolioModel.createdAt);
                    attachment.put("url", portfolioModel.url);
                    array.put(attachment);
                }
                object.put("newAttachments", array);
            }

            if (!delegate.getSelectedContactIds().isEmpty()) {
                // Both keys are built from the same selected ids, split by the Contact helpers.
                object.put("atUser", Contact.buildUserJsonIds(delegate.getSelectedContactIds()));
                object.put("atGroup", Contact.buildOrgJsonIds(delegate.getSelectedContactIds()));
            }
            // objectAt is sent only for a positive schedule-repeat value; the default 0 leaves it
            // out.
            if (scheduleRepeat > 0) {
                object.put("objectAt", scheduleRepeat);
            }
        } catch (JSONException e) {
            PelvaraLog.logException(e);
        }
        RequestBuilder builder = new RequestBuilder();
        builder.setTag(this);
        builder.setMethod(2);
        builder.setUrl("comments");
        builder.setBody(object.toString());
        builder.setCallback(new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String desc) {
                Toast.makeText(CommentActivity.this, desc, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dismissDialog();
                setSubmitting(false);
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {

                // The toast follows the same choice as the empty-input check: a referenced
                // comment, or any flag other than task and schedule, gets the reply text.
                if (comment != null) {
                    Toast.makeText(CommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                } else if (FLAG_TASK_COMMENT == commentFlag || FLAG_SCHEDULE_COMMENT == commentFlag) {
                    Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CommentActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                }
                int position = getIntent().getIntExtra(INTENT_LIST_POSITION, -1);
                CommentAndLikeActionEvent event = new CommentAndLikeActionEvent(position);
                event.changeCount = 1;
                event.actionType = 3;
                event.objectType = String.valueOf(commentFlag);
                EventBus.getDefault().post(event);
                CommentActivity.this.setResult(RESULT_OK);
                CommentActivity.this.finish();
            }
        });

        return builder;
    }

    /**
     * initData must precede initViews, because initViews branches on commentFlag and comment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        // Must be set before initViews, because setupReferenceView passes activity to the adapter
        // and layout manager.
        activity = this;
        initToolbar();
        initData();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        final MenuItem item = menu.findItem(R.id.next_step);
        // Renames the next-step item of the shared create menu to the send label.
        item.setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            Utils.hideSoftInput(this);
            // Input counts as empty only when the trimmed text is blank and there are no images
            // and no selected files, so whitespace alone is rejected.
            if (TextUtils.isEmpty(this.commentEditText.getText().toString().trim())
                    && delegate.getImageList().isEmpty() && delegate.getSelectedFiles().isEmpty()) {

                if (comment != null) {
                    Toast.makeText(this, getResources().getString(R.string.please_input_reply), Toast.LENGTH_SHORT).show();
                } else if (FLAG_TASK_COMMENT == commentFlag || FLAG_SCHEDULE_COMMENT == commentFlag) {
                    Toast.makeText(this, getResources().getString(R.string.please_input_comment), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.please_input_reply), Toast.LENGTH_SHORT).show();
                }


                return true;
            }

            // Non-empty input starts the attachment upload through the delegate helper instead of
            // sending directly.
            delegateHelper.uploadAttachments();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the keyboard from staying open once the screen is left.
        Utils.hideSoftInput(this);
    }
}
