/*
 * Hosts the field-track screen and decides which of two fragments to show in the container from
 * the caller's flag and the account's admin right. Admins opened for their own track get a
 * category selector in the custom title, which swaps between the all-tracks and my-track fragments
 * through switchFragment. Admins opened otherwise see only all tracks, and non-admins see only
 * their own track. currentFragment records which fragment is attached, so switching to the one
 * already shown does nothing.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.AllFieldFragment;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.FieldLocationFragment;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.account.model.Account;

import java.util.ArrayList;
import java.util.List;

public class ODFieldLocationActivity extends BaseOrientationActivity {
    private static final int SELECTION_ALL = 0x00;

    private static final int SELECTION_ME = 0x01;

    @BindView(R.id.custom_title)
    TextView mCustomTitle;
    private Fragment currentFragment;
    private AllFieldFragment allFieldFragment;
    private FieldLocationFragment fieldLocationFragment;
    private boolean isMyTrack;

    public static void runActivity(Context context) {
        // The one-argument form passes false, so an admin opened this way sees all tracks without
        // the selector.
        runActivity(context, false);
    }

    public static void runActivity(Context context, boolean isMyTrack) {
        if (context == null) { return; }
        Intent intent = new Intent(context, ODFieldLocationActivity.class);
        intent.putExtra("bundle_key", isMyTrack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.od_field_location_activity);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        ButterKnife.bind(ODFieldLocationActivity.this);
        // The flag defaults to true when the intent lacks the extra, unlike the false passed by
        // the one-argument runActivity.
        isMyTrack = getIntent().getBooleanExtra("bundle_key", true);
        initView();
    }

    private void initView() {
        initToolbar();
        // Both fragments are built up front, so switchFragment can compare against and reuse the
        // same instances.
        allFieldFragment = new AllFieldFragment();
        fieldLocationFragment = new FieldLocationFragment();

        if (Account.getInstance().isFieldLocationAdmin()) {
            if (isMyTrack) {
                setTitle("");
                // The selector is set up only for an admin viewing their own track; its callback
                // forwards the chosen type and label to switchFragment.
                new CategorySelector(this, mCustomTitle,
                        getCategoryList(), new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String text) {
                        mCustomTitle.setText(text);
                        switchFragment(type, text);
                    }
                });
                mCustomTitle.setVisibility(View.VISIBLE);
                mCustomTitle.setText("我的轨迹");
                currentFragment = fieldLocationFragment;
                // The first fragment is added, while later switches use replace, so the container
                // holds one fragment at a time.
                getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();
            } else {
                setTitle("全部轨迹");
                currentFragment = allFieldFragment;
                getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();
            }
        } else {
            setTitle("我的轨迹");
            currentFragment = fieldLocationFragment;
            getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment).commit();
        }
    }

    protected void switchFragment(int type, String text) {
        mCustomTitle.setText(text);
        switch (type) {
            case SELECTION_ALL:
                // The identity check skips the replace transaction when the selected fragment is
                // already shown.
                if (currentFragment != allFieldFragment) {
                    currentFragment = allFieldFragment;
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, allFieldFragment).commit();
                }
                break;
            case SELECTION_ME:
                if (currentFragment != fieldLocationFragment) {
                    currentFragment = fieldLocationFragment;
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fieldLocationFragment).commit();
                }
                break;
            default:
                // Any type other than the two selection constants throws, so the selector must
                // report one of them.
                throw new IllegalArgumentException();
        }
    }

    protected List<CategorySelector.CategoryItem> getCategoryList() {
        List<CategorySelector.CategoryItem> categoryItemList = new ArrayList<>();
        // Item ids use the same constants that switchFragment switches on.
        categoryItemList.add(new CategorySelector.CategoryItem(SELECTION_ALL, "全部轨迹"));
        categoryItemList.add(new CategorySelector.CategoryItem(SELECTION_ME, "我的轨迹"));
        return categoryItemList;
    }
}
