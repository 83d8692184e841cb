/*
 * Screen for renaming a netdisk folder or file. The item arrives as a serializable intent extra
 * and pre-fills a single text field, which is capped at 50 characters. On a file, only the part
 * before the last dot can be edited; the extension is held aside and passed back to the presenter
 * with the new name. The presenter reports an empty name or a successful rename through the view
 * callbacks at the end. On success, the screen returns RESULT_OK to its caller.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDRenamePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskRenameView;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.lib.sdk.utils.Utils;

import java.io.Serializable;

/**
 * description：文件夹重命名页面
 */

public class DiskFolderRenameActivity extends MVPBaseActivity<IDiskRenameView, NDRenamePresenter> implements IDiskRenameView {
    @BindView(R.id.folder_name_et)
    EditText mEditTextName;
    @BindView(R.id.name_layout)
    View mNameLayout;

    private Object target;
    private String extension;

    /**
     * The context is cast to Activity, so callers must pass an Activity or a ClassCastException
     * follows; the item travels under the "bundle" key that onCreate reads back.
     */
    public static void runActivityForResult(Context context, Serializable serializable, int requestCode) {
        Intent intent = new Intent(context, DiskFolderRenameActivity.class);
        intent.putExtra("bundle", serializable);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected NDRenamePresenter createPresenter() {
        return new NDRenamePresenter(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_folder_rename_activity);
        // Read before initView, because initView uses target to fill the field; when the extra is
        // absent, the field stays empty and extension stays null.
        target = getIntent().getSerializableExtra("bundle");
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        initTitle("重命名", 0x00000010);
        setOnMenuItemSelectedListener(this);
        if (target != null) {
            if (target instanceof FolderModel) {
                FolderModel f = (FolderModel) target;
                mEditTextName.setText(f.name);
            } else if (target instanceof NetDiskFileModel) {
                String name = ((NetDiskFileModel) target).name;
                int last = name.lastIndexOf('.');
                // A dot at index 0 (".profile") or at the end ("notes.") leaves the whole name
                // editable with no extension. For "report.pdf", last is 6, extension becomes
                // ".pdf" and the field shows "report".
                if (last > 0 && last < name.length() - 1) {
                    extension = name.substring(last);
                    mEditTextName.setText(name.substring(0, last));
                } else {
                    mEditTextName.setText(name);
                }
            }
            // Puts the caret after the pre-filled text.
            mEditTextName.setSelection(mEditTextName.getText().length());
        }
        mEditTextName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mEditTextName.getText();
                // Calling setText here fires this watcher again, but the second pass sees exactly
                // 50 characters and does nothing, so there is no loop.
                if (editable.length() > 50) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString().substring(0, 50);
                    mEditTextName.setText(str);
                    editable = mEditTextName.getText();

                    int newLen = editable.length();
                    // The caret could lie beyond the cut, for example after pasting a long string,
                    // so it is clamped to the new length to keep setSelection in range.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                    showToast(getString(R.string.folder_name_too_long, 50));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onMenuItemSelected(final int featureId) {
        if (featureId == R.id.ok) {
            // The name is trimmed, so an entry of only spaces reaches the presenter as an empty
            // string; extension may be null for folders or names without a usable dot.
            presenter.renameFile(target, extension, mEditTextName.getText().toString().trim());
        }
        return false;
    }

    @Override
    public void onEmptyName() {
        Utils.shakeView(mNameLayout);
        showToast("请输入名称");
    }

    @Override
    public void onSuccessRenameFolder() {
        // An empty Intent is returned because the caller only needs RESULT_OK to know it should
        // refresh.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
