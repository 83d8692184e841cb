/*
 * Read-only screen listing a folder's authority groups. A header shows the folder name, and each
 * row shows one group's formatted authorities next to its member ids from Contact.buildIdsString.
 * The OK item closes the screen. A missing folder shows a toast and finishes. A missing group list
 * shows the same toast, and the screen then lists no groups.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.lanritor.contact.Contact;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseToolBarActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NDViewAuthorityActivity extends NetDiskBaseToolBarActivity {

    private FolderModel folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nd_view_authority);
        // readIntent has to come first, because setupViews reads folder.
        this.readIntent(getIntent());
        this.setupViews();
    }

    public static void runActivity(Context context, FolderModel folder) {
        Intent intent = new Intent(context, NDViewAuthorityActivity.class);
        intent.putExtra("bundle", folder);
        context.startActivity(intent);
    }

    private void readIntent(Intent intent) {
        // Null when the extra is absent, which setupViews handles.
        this.folder = (FolderModel) intent.getSerializableExtra("bundle");
    }

    private void setupViews() {
        // Mask 0x10 shows only the OK item.
        initTitle("查看权限", 0x10);
        setRightClickListener(new NetDiskBaseToolBarActivity.SimpleMenuItemSelectListener() {
            @Override
            public boolean OnMenuItemSelect(int itemId) {
                if (R.id.ok == itemId) {
                    finish();
                }
                // Returns true for every item, so every menu click counts as handled.
                return true;
            }
        });
        ListView listView = (ListView) findViewById(R.id.list_view);
        // finish does not return early, which is why the rest of the setup sits in the else
        // branch.
        if (folder == null) {
            Toast.makeText(NDViewAuthorityActivity.this, "查看权限失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (folder.authorityGroups == null) {
                Toast.makeText(NDViewAuthorityActivity.this, "查看权限失败", Toast.LENGTH_SHORT).show();
                // Replacing null with an empty list on the model itself lets the loop below run
                // zero times, so only the header is shown.
                folder.authorityGroups = new ArrayList<>();
            }
            // Checked only when Java assertions are enabled.
            assert listView != null;
            View header = LayoutInflater.from(NDViewAuthorityActivity.this).inflate(R.layout.authority_header, null);
            TextView folderName = (TextView) header.findViewById(R.id.tv_name);
            folderName.setText(folder.name);
            // The header is added before setAdapter, which older ListView versions require.
            listView.addHeaderView(header);
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            for (AuthorityGroup group : folder.authorityGroups) {
                Map<String, String> temp = new HashMap<>();
                temp.put("authority", Access.buildAccessString(group.getAuthorities(), true));
                temp.put("group", Contact.buildIdsString(group.getGroups()));
                data.add(temp);
            }
            String[] from = new String[]{"authority", "group"};
            int[] to = new int[]{R.id.tv_authority, R.id.tv_group_name};
            // Each row's map keys match from, so "authority" fills tv_authority and "group" fills
            // tv_group_name in authority_item.
            SimpleAdapter simpleAdapter = new SimpleAdapter(NDViewAuthorityActivity.this, data, R.layout.authority_item, from, to);
            listView.setAdapter(simpleAdapter);
        }
    }
}
