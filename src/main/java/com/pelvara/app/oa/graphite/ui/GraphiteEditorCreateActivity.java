/*
 * Provides a name-entry screen for creating a new document or sheet, or for renaming an existing
 * editor file. newDoc and newXls launch it with only a type, while rename passes the model plus
 * its type. initView decides the mode from those extras and throws if both are missing. The done
 * action checks the trimmed name, then sends a PUT create or a POST update. On success it finishes
 * and posts EventGraphiteCreateOrUpdateInfo on the default EventBus with the model the server
 * returned.
 */
package com.pelvara.app.oa.graphite.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.app.oa.graphite.model.EventGraphiteCreateOrUpdateInfo;
import com.pelvara.app.oa.graphite.model.GraphiteEditorCreateRequestBody;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.Collections;

public class GraphiteEditorCreateActivity extends BaseActivity {

    /**
     * Only feeds the too-long message. The filter in initView is given 50 directly, so changing
     * this constant alone changes just the message.
     */
    private static final int DOCUMENT_NAME_MAX = 50;
    private EditText nameInput;
    /**
     * Null in create mode. When non-null, the screen is in rename mode and the done action
     * compares against its name.
     */
    private GraphiteEditorModel editingModel;
    /**
     * Comes from the intent. For new files it is "document" or "sheet", and in rename mode it is
     * copied from model.type.
     */
    private String fileType;

    public static void newDoc(Context context) {
        start(context, "document");
    }

    public static void newXls(Context context) {
        start(context, "sheet");
    }

    /**
     * Private, so new files can only be started with one of the two types set by newDoc and
     * newXls.
     */
    private static void start(Context context, String type) {
        Intent intent = new Intent(context, GraphiteEditorCreateActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void rename(Context context, GraphiteEditorModel model) {
        Intent intent = new Intent(context, GraphiteEditorCreateActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("type", model.type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_document_create);
        initToolbar();
        initView();
    }

    private void initView() {
        nameInput = findViewById(R.id.item_name);
        Intent intent = getIntent();
        fileType = intent.getStringExtra("type");
        editingModel = (GraphiteEditorModel) intent.getSerializableExtra("model");

        // Any type other than the two known ones leaves this empty, so the title and hint lose
        // their prefix.
        String name = "";
        if (TextUtils.equals(fileType, "document")) {
            name = "文档";
        } else if (TextUtils.equals(fileType, "sheet")) {
            name = "表格";
        }
        setTitle(name + "名称");
        // The filter gets the limit and a message formatted from DOCUMENT_NAME_MAX.
        nameInput.setFilters(new InputFilter[]{new MaxLengthInputFilter(50,
                getString(R.string.editor_file_name_too_long, DOCUMENT_NAME_MAX))});

        if (editingModel != null) {
            // Prefills the stored name after NetDiskFileUtils.stripExtension and places the cursor
            // at the trimmed length of that text.
            String text = NetDiskFileUtils.stripExtension(editingModel.name);
            nameInput.setText(text);
            nameInput.setSelection(TextUtils.getTrimmedLength(text));
            nameInput.setHint("请输入" + name + "名称");

        } else if (fileType != null) {
            nameInput.setHint("请输入" + name + "名称");
        } else {
            // Thrown from onCreate, so launching without either extra crashes the screen at start.
            throw new IllegalArgumentException("model and type cannot be null at the same time");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu_create, menu);
        return true;
    }

    @Override
    protected boolean onOptionsItemSingleSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // Whitespace-only input counts as empty. The keyboard is reopened so the user can type
            // again.
            if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                Toast.makeText(this, "文件名不能为空", Toast.LENGTH_SHORT).show();
                Utils.showSoftInput(this, nameInput);
                return true;
            } else if (editingModel != null && !TextUtils.equals(editingModel.name, nameInput.getText().toString().trim())) {
                renameFile();
                return true;
            } else if (editingModel == null && fileType != null) {
                createFile();
                return true;
            }
        }
        return super.onOptionsItemSingleSelected(item);
    }

    private void createFile() {
        showDialog(300);
        // New files start with empty collaborator and reader lists and shareType 1.
        GraphiteEditorCreateRequestBody body = GraphiteEditorCreateRequestBody.newBuilder()
                .name(nameInput.getText().toString().trim())
                .collators(Collections.<String>emptyList())
                .readableUsers(Collections.<String>emptyList())
                .type(fileType)
                .shareType(1)
                .build();

        // Creation uses PUT on a fixed path, while renaming uses POST with the file id in the
        // path.
        PutRequest request = PelvaraRestClient.put("api/v2/editor/create");
        request.tag(this);
        request.body(Convert.toJson(body));
        request.execute(new WbgResponseCallback<WbgResponse<GraphiteEditorModel>>() {
            @Override
            public void onError(String code, String msg) {
                // onError dismisses the dialog and shows the server message, and onFinish
                // dismisses it again.
                dismissDialog();
                showToast(msg);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<GraphiteEditorModel> response) {
                // The screen finishes before the event is posted. Subscribers receive
                // response.data, the model from the server, not the request body.
                showToast("新建成功");
                PelvaraAgent.trackEvent("M10608");
                finish();
                EventBus.getDefault().post(new EventGraphiteCreateOrUpdateInfo(response.data));
            }
        });
    }

    private void renameFile() {
        showDialog(300);
        // The model's current collaborators, readers, share type and type are sent back unchanged,
        // so only the name differs from the stored file.
        GraphiteEditorCreateRequestBody body = GraphiteEditorCreateRequestBody.newBuilder()
                .name(nameInput.getText().toString().trim())
                .collators(editingModel.collators)
                .readableUsers(editingModel.readableUsers)
                .shareType(editingModel.shareType)
                .type(editingModel.type)
                .build();
        PostRequest request = PelvaraRestClient.post(String.format("api/v2/editor/update/%s", editingModel.fileId));
        request.body(Convert.toJson(body));
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<GraphiteEditorModel>>() {
            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                showToast(msg);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<GraphiteEditorModel> response) {
                showToast("重命名成功");
                finish();
                // Unlike createFile, the event is tracked after finish(). Both paths still post
                // the same event type.
                PelvaraAgent.trackEvent("M10611");
                EventBus.getDefault().post(new EventGraphiteCreateOrUpdateInfo(response.data));
            }
        });
    }
}
