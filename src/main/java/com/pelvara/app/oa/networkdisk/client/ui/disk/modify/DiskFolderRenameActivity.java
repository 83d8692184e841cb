/*
 * Rename screen for a folder or file model, started for a result. The name field is pre-filled,
 * with the file extension held back. The toolbar shows only the OK item. Tapping OK passes the
 * model, the held extension and the trimmed text to RenamePresenter. When the presenter reports
 * success through onSuccessRenameFolder, the screen returns RESULT_OK and closes.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseToolBarActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.RenamePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.RenameFolderView;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

import java.io.Serializable;

public class DiskFolderRenameActivity extends MVPBaseActivity implements RenameFolderView {

    @BindView(R.id.folder_name_et)
    EditText mEditTextName;

    /**
     * Any Serializable is accepted, but only FolderModel and NetDiskFileModel get a pre-filled
     * name.
     */
    private Object folderOrFile;
    /**
     * Includes the leading dot. It stays null for folders and for file names without a usable
     * extension.
     */
    private String fileExtension;

    @Override
    protected MVPPresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * context is cast to Activity, so any other Context throws ClassCastException.
     */
    public static void runActivityForResult(Context context, Serializable serializable, int requestCode) {
        Intent intent = new Intent(context, DiskFolderRenameActivity.class);
        intent.putExtra("bundle", serializable);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_folder_rename_activity);
        // Read before setupTitleAndName, which uses both the model and the bound field.
        folderOrFile = getIntent().getSerializableExtra("bundle");
        ButterKnife.bind(this);
        setupTitleAndName();
    }

    protected RenamePresenter buildPresenter() {
        return new RenamePresenter(this, this);
    }

    private void setupTitleAndName() {
        // Mask 0x10 makes only the OK item visible.
        initTitle("重命名", 0x10);
        setRightClickListener(new NetDiskBaseToolBarActivity.SimpleMenuItemSelectListener() {
            @Override
            public boolean OnMenuItemSelect(int itemId) {
                if (itemId == R.id.ok) {
                    ((RenamePresenter) mPresenter).rename(folderOrFile, fileExtension, mEditTextName.getText().toString().trim());
                }
                // The base listener returns false, so OK is reported as not handled even after the
                // rename has been started.
                return super.OnMenuItemSelect(itemId);
            }
        });

        if (folderOrFile != null) {
            if (folderOrFile instanceof FolderModel) {
                FolderModel temp = (FolderModel) folderOrFile;
                mEditTextName.setText(temp.name);
            } else if (folderOrFile instanceof NetDiskFileModel) {
                NetDiskFileModel temp = (NetDiskFileModel) folderOrFile;
                String name = temp.name;
                // Example: for "report.final.pdf", i is 12, which is less than 15, so
                // fileExtension is ".pdf" and the field shows "report.final". For ".bashrc" (i =
                // 0) or "notes." (i = 5, the last index), the whole name is shown.
                int i = name.lastIndexOf('.');
                if (i > 0 && i < name.length() - 1) {
                    fileExtension = name.substring(i);
                    mEditTextName.setText(name.substring(0, i));
                } else {
                    mEditTextName.setText(name);
                }
            }
            // Moves the cursor to the end of the pre-filled text.
            mEditTextName.setSelection(mEditTextName.getText().length());
        }
    }

    @Override
    public void onSuccessRenameFolder() {
        // The result intent has no extras; callers learn only that the rename succeeded.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
