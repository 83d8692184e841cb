package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.fragment.CrmNotificationFragment;
import com.pelvara.app.oa.crm.fragment.DashboardFragment;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.crm.model.DictItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CRMActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theHomeCountsTheCustomersEnteredThisMonthAndListsThem() throws Exception {
        Crm.signIn(standIn);
        Crm.customer("星河贸易有限公司", "02166668888");
        // The second customer has an empty phone, so the expected count of 2 covers customers both
        // with and without a number.
        Crm.customer("远山科技", "");

        Activity home = Crm.open("wbg://crm");
        // The count is polled instead of read once because it may still be unset when the activity
        // is returned. The view may also be missing at that point, hence the null check.
        StandIn.await("the customer count", () -> {
            TextView count = home.findViewById(R.id.tv_create_customer_count);
            return count != null && "2".equals(count.getText().toString());
        });

        // The click goes to the counter's layout, not the number view. The intent it starts is
        // then opened by hand through StandIn.open.
        home.findViewById(R.id.layout_create_customer_count).performClick();
        Activity list = StandIn.open(StandIn.startedBy(home));
        assertEquals(PlatformSalesInfoListActivity.class, list.getClass());
        Crm.awaitShown(list, "星河贸易有限公司");
        Crm.awaitShown(list, "远山科技");
    }

    @Test
    public void theHomeListsTheContractsEnteredThisMonthWithTheirCustomers() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        // The contract is tied to the customer created just before, so the list is expected to
        // show both the contract name and the customer name.
        Crm.contract(customer, "2024年度供货合同", 80000);

        Activity home = Crm.open("wbg://crm");
        StandIn.await("the contract count", () -> {
            TextView count = home.findViewById(R.id.tv_create_contract_count);
            return count != null && "1".equals(count.getText().toString());
        });
        home.findViewById(R.id.layout_create_contract_count).performClick();
        Activity list = StandIn.open(StandIn.startedBy(home));
        Crm.awaitShown(list, "2024年度供货合同");
        Crm.awaitShown(list, "星河贸易有限公司");
    }

    @Test
    public void theSetupFetchesTheCompanyDictionariesAgain() throws Exception {
        Crm.signIn(standIn);
        Activity home = Crm.open("wbg://crm");
        Screen.tap(home, R.id.tv_right);
        Activity setup = StandIn.open(StandIn.startedBy(home));

        setup.findViewById(R.id.clear_data_btn).performClick();
        // The clear-data button opens a MaterialDialog, and the sync starts only after its
        // positive action is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();

        StandIn.await("the sync", () -> "手动同步数据成功".equals(ShadowToast.getTextOfLatestToast()));
        // The dictionary manager is read through getInstance and filled after the sync, so its
        // status list is polled until it holds five items. Only then is the first item checked,
        // which must be 初访.
        StandIn.await("the dictionaries", () -> CustomerDictsManager.getInstance().getStatusItems().size() == 5);
        DictItem first = CustomerDictsManager.getInstance().getStatusItems().get(0);
        assertEquals("初访", first.getName());
    }

    @Test
    public void theToDoLinkOpensTheHomeOnTheNotificationsTab() throws Exception {
        Crm.signIn(standIn);
        Activity home = Crm.open("wbg://crm?isNotification=true");
        // awaitReplies lets outstanding server replies finish before the tab state is read.
        StandIn.awaitReplies();

        assertTrue(home.findViewById(R.id.tv_tab_notification).isSelected());
        // Only the notification and dashboard fragments are checked: the dashboard must be hidden
        // and the notification fragment shown. Any other fragment in the manager is ignored.
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CrmNotificationFragment || fragment instanceof DashboardFragment) {
                assertEquals(fragment instanceof DashboardFragment, fragment.isHidden());
            }
        }
    }
}
