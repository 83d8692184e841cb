/*
 * Screen used to move or copy netdisk items. It hosts a DiskFragment in content_frame and gives it
 * the action code and the selected folder and file lists from the launching intent. The activity
 * adds the fragment once in initView. It forwards every activity result to that fragment. The
 * cancel menu item closes the screen.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.move;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskFragment;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * description：文件移动界面
 */

public class DiskFolderMoveActivity extends NetDiskBaseActivity {
    /**
     * Kept so that onActivityResult can forward results to the hosted fragment.
     */
    private Fragment diskFragment;
    /**
     * Defaults to 0 when the intent has no "action" extra, for example when the screen is started
     * through runActivity.
     */
    private int action;


    public static void runActivity(Context context, FolderModel folder) {
        Intent intent = new Intent(context, DiskFolderMoveActivity.class);
        intent.putExtra("bundle", folder);
        context.startActivity(intent);
    }

    /**
     * Nothing happens when the context is not an Activity. The lists are cast to ArrayList for
     * putExtra, so callers must pass ArrayList instances.
     */
    public static void runActivityForResult(Context context, List<FolderModel> folderModels, List<NetDiskFileModel> fileModels, int action, int requestCode) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, DiskFolderMoveActivity.class);
            intent.putExtra("action", action);
            intent.putExtra("folder_list", (ArrayList<FolderModel>) folderModels);
            intent.putExtra("file_list", (ArrayList<NetDiskFileModel>) fileModels);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is needed because DiskFragment receives results only through this call;
        // diskFragment is set in initView during onCreate, before any result can arrive.
        diskFragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_folder_move_activity);
        action = getIntent().getIntExtra("action", 0);
        initView();
    }

    private void initView() {
        View titleView = LayoutInflater.from(this).inflate(R.layout.net_disk_action_title_view, null);
        // The inflated view has no parent, so the title is built from a standalone view, and its
        // subtitle is set just below.
        initTitle(titleView, 0x00000020);
        setOnMenuItemSelectedListener(this);
        ((TextView) titleView.findViewById(R.id.subtitle)).setText("网盘");
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        diskFragment = new DiskFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putSerializable("folder_list", getIntent().getSerializableExtra("folder_list"));
        bundle.putSerializable("file_list", getIntent().getSerializableExtra("file_list"));
        // Forwarded as it is, so the fragment gets null when the intent has no folder path list.
        bundle.putSerializable("folder_path_list", getIntent().getSerializableExtra("folder_path_list"));
        diskFragment.setArguments(bundle);
        ft.add(R.id.content_frame, diskFragment, DiskFragment.class.getName());
        ft.commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    public boolean onMenuItemSelected(final int featureId) {
        if (featureId == R.id.cancel) {
            finish();
        }
        // Returns true for every item, including those this method does not handle.
        return true;
    }
}
