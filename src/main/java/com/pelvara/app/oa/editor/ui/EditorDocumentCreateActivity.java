/*
 * Screen for naming an editor document, used both to create one of a given type and to rename an
 * existing one. Static starters put a type, plus the serialized model for rename, into the intent.
 * initView reads them, sets the title and hint from the type and pre-fills the name without its
 * extension when renaming. The done menu item checks the name, then renames when a model is
 * present and otherwise creates. On success both paths finish the screen and post
 * EventCreateOrUpdateEditorDocSuccess with the returned model.
 */
package com.pelvara.app.oa.editor.ui;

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
import com.pelvara.app.oa.editor.model.EditorCreateRequestBody;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.app.oa.editor.model.EventCreateOrUpdateEditorDocSuccess;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Collections;

public class EditorDocumentCreateActivity extends BaseActivity {

    private EditText nameInput;
    /**
     * Document type from the intent; it picks the title word and is sent as the type on create.
     */
    private String type;
    /**
     * A non-null model means rename mode; a null model means create mode.
     */
    private EditorModel model;

    /**
     * newDoc and newXls differ only in the type string they put in the intent.
     */
    public static void newDoc(Context context) {
        start(context, "ydoc");
    }

    public static void newXls(Context context) {
        start(context, "yxls");
    }

    /**
     * Rename passes the whole model so the update can resend its other fields unchanged.
     */
    public static void rename(Context context, EditorModel model) {
        Intent i = new Intent(context, EditorDocumentCreateActivity.class);
        i.putExtra("model", model);
        i.putExtra("type", model.type);
        context.startActivity(i);
    }

    private static void start(Context context, String type) {
        Intent i = new Intent(context, EditorDocumentCreateActivity.class);
        i.putExtra("type", type);
        context.startActivity(i);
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
        Intent i = getIntent();
        type = i.getStringExtra("type");
        model = (EditorModel) i.getSerializableExtra("model");
        String typeString = "";
        if (TextUtils.equals("ydoc", type)) {
            typeString = "文档";
        } else if (TextUtils.equals("yxls", type)) {
            typeString = "表格";
        }
        setTitle(typeString + "名称");

        // Names are capped at 50 characters; the filter supplies the too-long message built with
        // the same limit.
        nameInput.setFilters(new InputFilter[]{new MaxLengthInputFilter(50, getString(R.string.editor_file_name_too_long, 50))});
        if (model != null) {
            // The name is shown without its extension, and the cursor is placed at the end of the
            // trimmed text.
            String name = NetDiskFileUtils.stripExtension(model.name);
            nameInput.setText(name);
            nameInput.setSelection(TextUtils.getTrimmedLength(name));
            nameInput.setHint("请输入" + typeString + "名称");
        } else {
            if (type == null) {
                // A missing model and a missing type leave nothing to create or rename, so the
                // screen fails at launch.
                throw new IllegalArgumentException("model and type cannot be null at the same time");
            } else {
                nameInput.setHint("请输入" + typeString + "名称");
            }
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
            // Blank or whitespace-only names are rejected and the keyboard is reopened for a
            // retry.
            if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                Toast.makeText(this, "文件名不能为空", Toast.LENGTH_SHORT).show();
                Utils.showSoftInput(this, nameInput);
                return true;
            } else if (model != null) {
                // The request is sent only when the trimmed input differs from the stored name.
                // Either way the tap is consumed and the screen stays open until a request
                // succeeds.
                if (!TextUtils.equals(model.name, nameInput.getText().toString().trim())) {
                    renameDocument();
                }
                return true;
            } else if (type != null) {
                createDocument();
                return true;
            }
        }
        return super.onOptionsItemSingleSelected(item);
    }

    private void createDocument() {
        showDialog(300L);
        // New documents start with empty collaborator and readable-user lists and share type 1.
        EditorCreateRequestBody body = EditorCreateRequestBody.newBuilder()
                .name(nameInput.getText().toString().trim())
                .collators(Collections.<String>emptyList())
                .readableUsers(Collections.<String>emptyList())
                .type(type)
                .shareType(1)
                .build();
        // Create uses PUT on editor/create, while rename uses POST on editor/update with the file
        // id in the path.
        PutRequest request = PelvaraRestClient.put("editor/create");
        request.tag(this);
        request.body(Convert.toJson(body));
        request.execute(new WbgResponseCallback<WbgResponse<EditorModel>>() {
            @Override
            public void onSuccess(WbgResponse<EditorModel> response) {
                showToast("新建成功");
                // The screen closes before the event is posted, and subscribers get the server's
                // returned model, not the local input.
                finish();
                EventBus.getDefault().post(new EventCreateOrUpdateEditorDocSuccess(response.data));
            }

            @Override
            public void onError(String e, String message) {
                dismissDialog();
                showToast(message);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void renameDocument() {
        showDialog(300L);
        // Collaborators, readable users, share type and type are copied from the model, so the
        // update changes only the name.
        EditorCreateRequestBody body = EditorCreateRequestBody.newBuilder()
                .name(nameInput.getText().toString().trim())
                .collators(model.collators)
                .readableUsers(model.readableUsers)
                .shareType(model.shareType)
                .type(model.type)
                .build();
        PostRequest request = PelvaraRestClient.post(String.format("editor/update/%s", model.fileId));
        request.body(Convert.toJson(body));
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<EditorModel>>() {
            @Override
            public void onSuccess(WbgResponse<EditorModel> response) {
                showToast("重命名成功");
                finish();
                // Rename posts the same event as create, so listeners handle both cases with one
                // subscription.
                EventBus.getDefault().post(new EventCreateOrUpdateEditorDocSuccess(response.data));
            }

            @Override
            public void onError(String e, String message) {
                dismissDialog();
                showToast(message);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }
}
