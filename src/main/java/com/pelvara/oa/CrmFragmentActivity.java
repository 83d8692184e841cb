/*
 * Hosts one CRM list or search screen, chosen by the "flag" extra that start() puts into the
 * launching intent. onCreate reads that flag once, adds the matching fragment, and sets up the
 * title bar and its action button for it. onActionClick matches the flag it is given against the
 * same fragment_* strings to decide what the action button does. One listener instance serves both
 * top-bar buttons. There are two overlays: the cover_layout view, switched by the CanCoverLayout
 * methods, and the sales-leads hint that ensureCoverLayout passes to showCover. Activity results
 * go to the CRM controller before the default handling.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.chat.ConfigStore;
import com.pelvara.oa.crm.controller.CrmController;
import com.pelvara.oa.crm.fragment.CustomerSearchFragment;
import com.pelvara.oa.crm.view.CanCoverLayout;
import com.pelvara.oa.fragment.CRMFragment.ContactListFragment;
import com.pelvara.oa.fragment.CRMFragment.ContractListFragment;
import com.pelvara.oa.fragment.CRMFragment.SalesLeadsFragment;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.oa.views.crm.DropDownPopupWindow;
import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.util.ArrayList;
import java.util.List;

public class CrmFragmentActivity extends RootActivity implements CanCoverLayout {
    private TextView backButton;
    private TextView titleView;
    ImageView actionButton;

    private FragmentManager fragmentManager;
    CrmController controller;

    /**
     * Screen selector read from the intent; onCreate compares it against fragment_* strings, so a
     * new screen needs a branch here and in onActionClick.
     */
    String flag;
    /**
     * The fragment created for the flag, added once in onCreate.
     */
    Fragment contentFragment;

    private View coverView;
    /**
     * Sales-leads hint view, inflated the first time it is needed and reused by every later
     * ensureCoverLayout call.
     */
    private View popupView;
    /**
     * Built during field initialisation with this activity; it is shared by the back and action
     * buttons, which are wired only after the fragment transaction is committed.
     */
    private DialogClickListener clickListener = new TopBarClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contacts);

        // start() is the launcher that puts this extra; every branch below reads it through
        // fragmentTag.
        flag = getIntent().getStringExtra("flag");
        fragmentManager = getSupportFragmentManager();
        controller = new CrmController(this);

        backButton = findViewById(R.id.top_back_layout_tv_back);
        titleView = findViewById(2131427729);
        actionButton = findViewById(R.id.right_action);
        coverView = findViewById(R.id.cover_layout);

        String fragmentTag = this.flag;
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Contacts screen: onActionClick turns the visible action button into a drop-down of
        // create options.
        if (fragmentTag.equals("fragment_contact")) {
            contentFragment = new ContactListFragment();
            titleView.setText("联系人");
            actionButton.setImageResource(R.drawable.bt_contact_add);
            actionButton.setVisibility(View.VISIBLE);

        } else if (fragmentTag.equals("fragment_salesleads")) {
            contentFragment = new SalesLeadsFragment();
            titleView.setText("线索库");
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageResource(R.drawable.bt_salesleads_add);

            // Shows the sales-leads hint only while the stored value is 0, then stores 1 so later
            // visits skip it; the action button can still reopen it through onActionClick.
            if (ConfigStore.getInstance().getInt("sales_leads_warn") == 0) {
                ConfigStore.getInstance().putLong("sales_leads_warn", 1l);
                ensureCoverLayout();
            }
        } else if (fragmentTag.equals("fragment_contract")) {
            // Contract screen: the title becomes a drop-down with a down arrow on its right,
            // offering two contract scopes through an OptionMenu that reports choices to
            // ContractTypeSelectListener.
            IconCompoundText ictTitle = findViewById(R.id.ict_manage);
            ictTitle.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.bt_arrow_down), null);

            List<MenuItem> items = new ArrayList<MenuItem>();
            items.add(new MenuItem(0, "我的合同"));
            items.add(new MenuItem(1, "我下属的合同"));

            OptionMenu menu = new OptionMenu(this, ictTitle, items, new ContractTypeSelectListener(this, ictTitle));
            ictTitle.setText(menu.getSelectedTitle());
            ictTitle.setDrawableMode(1);

            contentFragment = new ContractListFragment();
            Bundle bundle = new Bundle();
            // The list starts with contract_type 1, set as fragment arguments before the
            // transaction adds the fragment.
            bundle.putInt("contract_type", 1);
            contentFragment.setArguments(bundle);


            actionButton.setImageResource(R.drawable.bt_create_contract);
            actionButton.setVisibility(View.VISIBLE);
        } else if (fragmentTag.startsWith("fragment_search")) {
            contentFragment = new CustomerSearchFragment();

            Bundle args = new Bundle();
            // The last character of the flag picks the search type: "fragment_search2" gives 2,
            // while "fragment_search" ends in "h", fails the digit check and gives 0. Only one
            // character is read, so a suffix of 12 yields 2.
            String type = fragmentTag.substring(fragmentTag.length() - 1);
            if (TextUtils.isDigitsOnly(type)) {
                args.putInt("type", Integer.parseInt(type));
            } else {
                args.putInt("type", 0);
            }

            contentFragment.setArguments(args);
            // Search screens hide the whole top bar, so the title and action button set up below
            // are not visible there.
            findViewById(R.id.layout_top_title).setVisibility(View.GONE);
        }

        // commit() schedules the transaction, so the fragment attaches after this point rather
        // than at once.
        transaction.add(R.id.layout_fragment, contentFragment);
        transaction.commit();
        titleView.setVisibility(View.VISIBLE);


        backButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
    }

    public static void start(Activity context, String flag) {
        Intent intent = new Intent(context, CrmFragmentActivity.class);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    /**
     * Both CanCoverLayout methods do nothing when the layout has no cover_layout view, and each
     * changes visibility only when isShown differs from the state it wants.
     */
    @Override
    public void showCoverLayout() {
        if (coverView != null && !coverView.isShown()) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCoverLayout() {
        if (coverView != null && coverView.isShown()) {
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller sees every result first, including request 4125 from the contract branch
        // of onActionClick; the default activity handling runs only when the controller returns
        // false.
        if (!controller.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Handles the top-bar action button depending on the current screen
    static void onActionClick(CrmFragmentActivity activity, String flag) {
        // Contacts screen: builds a drop-down with three entries. Each entry gets a 20 dp square
        // icon and 10 dp of icon padding, and its listener receives the popup.
        if (flag.equals("fragment_contact")) {
            DropDownPopupWindow popup = new DropDownPopupWindow(activity);
            View contentView = activity.getLayoutInflater().inflate(2130903384, null);

            TextView scanCardItem = contentView.findViewById(2131428785);
            scanCardItem.setText("拍摄名片");
            Drawable scanCardIcon = activity.getResources().getDrawable(2130838453);
            scanCardIcon.setBounds(0, 0, DensityUtils.dip2px(activity, 20.0f), DensityUtils.dip2px(activity, 20.0f));
            scanCardItem.setCompoundDrawablePadding(DensityUtils.dip2px(activity, 10.0f));
            scanCardItem.setCompoundDrawables(scanCardIcon, null, null, null);
            scanCardItem.setOnClickListener(new ScanCardClickListener(activity, popup));

            TextView manualCreateItem = contentView.findViewById(2131427748);
            manualCreateItem.setText("手动创建");
            Drawable manualCreateIcon = activity.getResources().getDrawable(2130837835);
            manualCreateIcon.setBounds(0, 0, DensityUtils.dip2px(activity, 20.0f), DensityUtils.dip2px(activity, 20.0f));
            manualCreateItem.setCompoundDrawablePadding(DensityUtils.dip2px(activity, 10.0f));
            manualCreateItem.setCompoundDrawables(manualCreateIcon, null, null, null);
            manualCreateItem.setOnClickListener(new ManualCreateClickListener(activity, popup));

            TextView phoneImportItem = contentView.findViewById(2131427749);
            phoneImportItem.setText("手机导入");
            Drawable phoneImportIcon = activity.getResources().getDrawable(2130838074);
            phoneImportIcon.setBounds(0, 0, DensityUtils.dip2px(activity, 20.0f), DensityUtils.dip2px(activity, 20.0f));
            phoneImportItem.setCompoundDrawablePadding(DensityUtils.dip2px(activity, 10.0f));
            phoneImportItem.setCompoundDrawables(phoneImportIcon, null, null, null);
            phoneImportItem.setOnClickListener(new PhoneImportClickListener(activity, popup));

            popup.setContentView(contentView);
            // The vertical offset is the dimension minus the anchor's bottom minus 15 px: with a
            // 144 px dimension and a 130 px anchor bottom it is 144 - 130 - 15 = -1.
            int topBarHeight = activity.getResources().getDimensionPixelSize(2131099898);
            View anchor = activity.findViewById(R.id.right_action);
            popup.showAsDropDown(anchor, 0, topBarHeight - anchor.getBottom() - 15);
        } else if (flag.equals("fragment_salesleads")) {
            // Sales-leads screen: reopens the same hint overlay that onCreate shows on the first
            // visit.
            activity.ensureCoverLayout();
        } else if (flag.equals("fragment_contract")) {
            // Contract screen: opens the contract activity under request code 4125; its result
            // comes back through onActivityResult.
            activity.startActivityForResult(CrmContractActivity.createIntent(activity), 4125);
        }
    }

    /**
     * Shows the sales-leads hint centred, in a frame 75% of the screen width: on a 1080 px screen
     * that is (int)(1080 * 0.75) = 810 px. The -1 passed to addRule is RelativeLayout.TRUE.
     */
    final void ensureCoverLayout() {

        if (popupView == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.top_salesleads_antique, null);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (DensityUtils.getScreenWidth(this) * 0.75f), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        showCover(popupView, params, true);
    }
}
