package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Writes a post (动态) in a project: text with @-mentions of the project members, and
 * attachments. The project id comes as "request_project_id" in the extras; the members handed to
 * runActivity are the only people offered for @-mentions. A sent post is announced with
 * OnProjectChangedEvent.projectCreateNews so the project home reloads its posts.
 */
public class ProjectNewsCreateActivity extends BaseCreateActivity {

    public static final String EXTRA_PROJECT_ID = "request_project_id";

    private long projectId;
    private EditText contentEdit;

    public static void runActivity(Activity activity, Bundle bundle, Long[] memberIds) {
        App.putData(ProjectNewsCreateActivity.class, memberIds);
        Intent intent = new Intent(activity, ProjectNewsCreateActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_news_create_activity);
        initToolbar();
        setTitle("发布动态");
        projectId = getIntent().getLongExtra(EXTRA_PROJECT_ID, 0);

        Object members = App.getData(ProjectNewsCreateActivity.class);
        if (members instanceof Long[]) {
            ContactBookParam param = new ContactBookParam();
            param.sourceItems = ContactDoc.getInstance().getContactsFromCollection(Arrays.asList((Long[]) members));
            delegate.setContactParam(param);
        }

        contentEdit = findViewById(R.id.content_edit);
        bindInputView(contentEdit);
        ViewGroup attachments = findViewById(R.id.attachment_container);
        attachments.addView(delegate.getFileListView());
    }

    @Override
    protected EditText getEditText() {
        return contentEdit;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem item = menu.findItem(R.id.tv_right);
        if (item != null) {
            item.setTitle("发布");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            if (isSubmitting()) {
                return true;
            }
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())
                    && delegate.getSelectedFiles().isEmpty()) {
                Toast.makeText(this, "请输入动态内容", Toast.LENGTH_SHORT).show();
                return true;
            }
            mode = 0;
            // Attachments are uploaded first; getApi then builds the request.
            delegateHelper.uploadAttachments();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String buildBody() {
        String content = contentEdit.getText().toString();
        delegate.pruneContacts(content);
        BasicCreateModel model = new BasicCreateModel();
        model.content = content;
        model.attachments = delegate.getImagePaths();
        model.newAttachments = delegate.getOtherFiles();
        model.buildAtScope(delegate.getSelectedContactIds());
        try {
            JSONObject body = new JSONObject(Convert.toJson(model));
            body.put("projectId", projectId);
            return body.toString();
        } catch (JSONException e) {
            return Convert.toJson(model);
        }
    }

    @Override
    protected RequestBuilder getApi() {
        showDialog();
        setSubmitting(true);
        RequestBuilder builder = new RequestBuilder();
        builder.setTag(this);
        builder.setMethod(2);
        builder.setUrl("project/projects/news");
        builder.setBody(buildBody());
        builder.setCallback(new WbgResponseCallback<WbgResponse<Object>>() {
            @Override
            public void onError(String code, String message) {
                Toast.makeText(ProjectNewsCreateActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                setSubmitting(false);
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Object> response) {
                Toast.makeText(ProjectNewsCreateActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(OnProjectChangedEvent.projectCreateNews(projectId));
                finish();
            }
        });
        return builder;
    }
}
