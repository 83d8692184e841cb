/*
 * Debug screen whose bottom navigation bar changes the title text on each tab, and on the contact
 * and share tabs also opens a paged dialog that introduces features. The listener field exists
 * from construction but only takes effect once onCreate attaches it to the navigation view, and it
 * writes to titleView, so onCreate must look that view up first. showFeatureDialog turns the first
 * N entries of three parallel arrays into NewFeatureInfo items and shows them through a
 * NewFeatureAdapter in a HorizontalPagerDialog.
 */
package com.pelvara.app.oa.debug;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.HorizontalPagerDialog;
import com.pelvara.design.widget.guide.NewFeatureAdapter;
import com.pelvara.design.widget.guide.NewFeatureInfo;

import java.util.ArrayList;
import java.util.List;

public class DebugMainActivity extends BaseActivity {

    private TextView titleView;
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Returning true lets the tab show as selected; an id matching no case falls
                    // through to return false, so that selection is rejected.
                    switch (item.getItemId()) {
                        case R.id.navigation_chat:
                            titleView.setText(R.string.tab_chat);
                            return true;
                        case R.id.navigation_contact:
                            titleView.setText(R.string.tab_contact);
                            // Passes 5, so every entry of the three arrays becomes a page.
                            showFeatureDialog(5);
                            return true;
                        case R.id.navigation_share:
                            titleView.setText(R.string.tab_share);
                            // Passes 1, so the dialog has a single page built from index 0 of each
                            // array.
                            showFeatureDialog(1);
                            return true;
                        case R.id.navigation_home:
                            titleView.setText(R.string.tab_me);
                            return true;
                    }
                    return false;
                }
            };


    /**
     * counts sets how many leading entries are used. The arrays are parallel, so index i of
     * titles, contents and drawables describes the same page. counts must stay within their length
     * of five.
     */
    private void showFeatureDialog(int counts) {
        String[] titles = {"外勤", "公告", "审批", "客户管理", "邮箱"};
        String[] contents = {getString(R.string.outdoor_desc),
                getString(R.string.announcement_desc),
                getString(R.string.approval),
                getString(R.string.crm_desc),
                getString(R.string.email_desc)};
        String[] drawables = {"res:///2131233084", "res:///2131233087", "res:///2131233086", "res:///2131233082", "res:///2131233081",};
        List<NewFeatureInfo> lstTmp = new ArrayList<>();
        for (int i = 0; i < counts; i++) {
            NewFeatureInfo info = new NewFeatureInfo();
            info.title = titles[i];
            info.description = contents[i];
            // The strings are parsed into Uri objects, because the adapter takes an image Uri for
            // each page rather than a resource id.
            info.imageUri = Uri.parse(drawables[i]);
            lstTmp.add(info);
        }
        NewFeatureAdapter adapter = new NewFeatureAdapter(this, lstTmp);
        HorizontalPagerDialog dialog = new HorizontalPagerDialog(this);
        dialog.setAdapter(adapter);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_main);
        // Must be set before any tab can be selected, because the listener writes the tab title
        // into it.
        titleView = findViewById(R.id.title);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
    }
}
