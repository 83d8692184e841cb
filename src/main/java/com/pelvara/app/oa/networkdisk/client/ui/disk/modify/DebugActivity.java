/*
 * Shows the access data of a folder or file model passed in the intent: its name, its access
 * value, and the current user's authorities in both raw and formatted form. For a folder, it also
 * lists each authority group. The two runActivity overloads store the model under the "bundle" key
 * together with a type code, and onCreate uses that code to decide which cast and display method
 * to use.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.lanritor.contact.Contact;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseToolBarActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugActivity extends NetDiskBaseToolBarActivity {

    /**
     * Intent key for the model type; the two codes below are its only handled values.
     */
    public static final String TYPE = "type";
    public static final int TYPE_FOLDER = 9001;
    public static final int TYPE_FILE = 9002;

    @BindView(R.id.tv_name)
    TextView mName;

    @BindView(R.id.tv_access)
    TextView mAccess;

    @BindView(R.id.tv_current_user_authority)
    TextView mCurrentUserAuthority;

    @BindView(R.id.lv_authority_groups)
    ListView mListView;

    private FolderModel folderModel;

    private NetDiskFileModel fileModel;


    /**
     * The model is read back with getSerializableExtra, so it has to travel as a Serializable.
     */
    public static void runActivity(Context context, FolderModel model) {
        Intent intent = new Intent(context, DebugActivity.class);
        intent.putExtra("bundle", model);
        intent.putExtra(TYPE, TYPE_FOLDER);
        context.startActivity(intent);
    }

    public static void runActivity(Context context, NetDiskFileModel model) {
        Intent intent = new Intent(context, DebugActivity.class);
        intent.putExtra("bundle", model);
        intent.putExtra(TYPE, TYPE_FILE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        // Binding must follow setContentView so the bound ids are present in the view tree.
        ButterKnife.bind(this);

        // -1 when the extra is missing; then neither branch runs and the views keep their layout
        // defaults.
        int type = getIntent().getIntExtra(TYPE, -1);
        setTitle("Debug权限");
        initToolbar();

        // A missing model skips the display entirely.
        if (getIntent().getSerializableExtra("bundle") != null) {
            if (type == TYPE_FILE) {
                fileModel = (NetDiskFileModel) getIntent().getSerializableExtra("bundle");
                showFile(fileModel);
            } else if (type == TYPE_FOLDER) {
                folderModel = (FolderModel) getIntent().getSerializableExtra("bundle");
                showFolder(folderModel);
            }
        }

    }

    private void showFolder(FolderModel folderModel) {
        mName.setText(folderModel.name);
        mAccess.setText(folderModel.access.toString());
        // Two lines: the collection's own toString, then the same entries copied into a list and
        // formatted by Access.buildAccessString.
        String auth = folderModel.currentUserAuthorities.toString() + "\n" + Access.buildAccessString(new ArrayList<>(folderModel.currentUserAuthorities), true);
        mCurrentUserAuthority.setText(auth);
        showAuthorityGroups(folderModel.authorityGroups);
    }

    /**
     * Files have no group list, so the list view stays empty.
     */
    private void showFile(NetDiskFileModel fileModel) {
        mName.setText(fileModel.name);
        mAccess.setText(fileModel.access.toString());
        String auth = fileModel.currentUserAuthorities.toString() + "\n" + Access.buildAccessString(new ArrayList<>(fileModel.currentUserAuthorities), true);
        mCurrentUserAuthority.setText(auth);
    }

    /**
     * Builds one map per group. The keys in from line up with the ids in to, so "authority" fills
     * tv_authority and "group" fills tv_group_name in authority_item. The list must not be null.
     */
    private void showAuthorityGroups(List<AuthorityGroup> authorityGroups) {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (AuthorityGroup group : authorityGroups) {
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("authority", Access.buildAccessString(group.getAuthorities(), true));
            temp.put("group", Contact.buildIdsString(group.getGroups()));
            data.add(temp);
        }
        String[] from = new String[]{"authority", "group"};
        int[] to = new int[]{R.id.tv_authority, R.id.tv_group_name};
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.authority_item, from, to);
        mListView.setAdapter(simpleAdapter);
    }
}
