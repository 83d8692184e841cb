package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.app.oa.crm.dialog.HasNoContactCountDialog;
import com.pelvara.app.oa.crm.view.SalesLeadContactPopupWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ClueListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * A company of the business register, as the register's data names it.
     */
    private void registered() {
        JsonObject company = new JsonObject();
        company.addProperty("name", "星河贸易有限公司");
        company.addProperty("person", "陈立");
        company.addProperty("address", "上海市浦东新区世纪大道100号");
        company.addProperty("registerDate", "2015-03-01");
        company.addProperty("capital", "500万");
        company.addProperty("scope", "办公用品批发");
        // Province and city are both 上海市, the pair the city-filter test picks. That keeps this
        // company listed after the filter.
        company.addProperty("province", "上海市");
        company.addProperty("city", "上海市");
        company.addProperty("industry", "批发和零售业");
        // The contact has the same name as the person, which is the text openedLead waits for on
        // the detail page.
        company.addProperty("contact", "陈立");
        company.addProperty("mobile", "13800001111");
        standIn.server().insert("register", company);
    }

    /**
     * The lead library that openedLead opened.
     */
    private Activity list;

    /**
     * The lead of the registered company, opened from the lead library.
     */
    private Activity openedLead() {
        registered();
        // The library is kept in a field so a test can read its contact counter after the detail
        // has been opened on top of it.
        list = Crm.open("wbg://crm/clue");
        Crm.awaitShown(list, "星河贸易有限公司");
        Crm.touch(list.getWindow().getDecorView(), "星河贸易有限公司");
        Activity detail = StandIn.open(StandIn.startedBy(list));
        // The touch must start ClueDetailActivity; any other started activity fails here, before
        // the detail is waited on.
        assertEquals(ClueDetailActivity.class, detail.getClass());
        Crm.awaitShown(detail, "陈立");
        return detail;
    }

    /**
     * The lead opened while the company's package leaves it the contacts, the button tapped once
     * the page has loaded.
     */
    private Activity tappedOnLead(int contacts, int button) throws Exception {
        // contacts is the package's lead-contact allowance, for example 20 to convert and 1 to use
        // up the last contact. button is a view id on ClueDetailActivity, such as
        // btn_convert_customer or btn_contact_company.
        standIn.buy("clueContacts", contacts);
        Crm.signIn(standIn);
        Activity detail = openedLead();
        // awaitLoaded comes before the click so the button acts on the loaded lead and not on a
        // page still fetching it.
        Crm.awaitLoaded();
        detail.findViewById(button).performClick();
        return detail;
    }

    @Test
    public void aLeadOfTheRegisterIsListedAndOpened() throws Exception {
        Crm.signIn(standIn);
        Activity detail = openedLead();
        Crm.awaitShown(detail, "办公用品批发");

        // a trial company has no contacts left: converting the lead shows that, nothing is fetched
        StandIn.await("the contacts left", () -> standIn.server().lastCall("GET", "api/tourc/clue/left_time") != null);
        Crm.awaitLoaded();
        detail.findViewById(R.id.btn_convert_customer).performClick();
        // Idling the main looper runs the posted work, so the dialog exists when getLatestDialog
        // is read.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HasNoContactCountDialog);
        // The message view is reached as the first child of the confirm button's parent layout in
        // the dialog.
        android.view.ViewGroup message = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).getParent();
        assertEquals("剩余联系次数已用完", ((android.widget.TextView) message.getChildAt(0)).getText().toString());
        // the lead list counts the contacts left
        Crm.awaitShown(list, "剩余联系次数：\n0\n");
        // No contact_phone call must be recorded, showing that converting with zero contacts left
        // fetches nothing.
        assertNull(standIn.server().lastCall("GET", "api/tourc/clue/contact_phone"));
    }

    @Test
    public void aLeadIsConvertedToACustomerWhileThePackageLeavesContacts() throws Exception {
        // the company bought the lead package, which leaves it contacts of leads
        Activity detail = tappedOnLead(20, R.id.btn_convert_customer);
        // With 20 contacts, the convert click fetches the lead's contact phone. The next-step
        // button then sits in the popup that follows.
        StandIn.await("the lead's contacts", () -> standIn.server().lastCall("GET", "api/tourc/clue/contact_phone") != null);
        Crm.awaitLoaded();
        Crm.tapInPopup(R.id.btn_next_step);
        Activity create = StandIn.open(StandIn.startedBy(detail));
        assertEquals(CrmCustomerActivity.class, create.getClass());
        Crm.awaitShown(create, "星河贸易有限公司");
    }

    @Test
    public void contactingALeadUsesUpAContactOfThePackageAndMarksTheLeadCalled() throws Exception {
        // the package leaves the company one contact of a lead
        tappedOnLead(1, R.id.btn_contact_company);
        // contactsShown(null) accepts any showing SalesLeadContactPopupWindow. The instance is
        // kept as first so the later contact can demand a new one.
        StandIn.await("the lead's contacts", () -> contactsShown(null));
        PopupWindow first = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        first.dismiss();
        Crm.awaitLoaded();

        // the lead library opened again: none left, the lead called
        Activity list = Crm.open("wbg://crm/clue");
        // 继续联系 is the label a lead carries once it has been called.
        Crm.awaitShown(list, "继续联系");
        TextView left = list.findViewById(R.id.tv_contact_count);
        // With a package of one contact, the counter must read 0 after the single use. It is
        // polled because it is filled after the page opens.
        StandIn.await("none left", () -> "0".equals(left.getText().toString()));

        // a lead already called is still contacted with none left
        Crm.touch(list.getWindow().getDecorView(), "星河贸易有限公司");
        Activity again = StandIn.open(StandIn.startedBy(list));
        Crm.awaitShown(again, "继续联系");
        Crm.awaitLoaded();
        // Contacting a called lead with none left must still show a contact popup.
        // contactsShown(first) only passes for a new one, not the popup from before.
        again.findViewById(R.id.btn_contact_company).performClick();
        StandIn.await("the lead's contacts again", () -> contactsShown(first));
    }

    @Test
    public void theSavedCityStaysWhenOnlyTheIndustryIsPickedLater() throws Exception {
        Crm.signIn(standIn);
        registered();
        // The second company is in Hangzhou but has the same industry, so only the city filter can
        // remove it. Its absence after the industry pick shows that the saved city still applies.
        JsonObject other = new JsonObject();
        other.addProperty("name", "钱塘贸易有限公司");
        other.addProperty("address", "杭州市上城区解放路8号");
        other.addProperty("registerDate", "2018-06-01");
        other.addProperty("province", "浙江省");
        other.addProperty("city", "杭州市");
        other.addProperty("industry", "批发和零售业");
        standIn.server().insert("register", other);

        // the lead library narrowed to Shanghai
        Activity first = Crm.open("wbg://crm/clue");
        Crm.awaitShown(first, "钱塘贸易有限公司");
        Crm.awaitLoaded();
        first.findViewById(R.id.layout_city).performClick();
        View picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The picker popup holds two lists, and 上海市 is picked in both the left and the right one.
        pick(picker.findViewById(R.id.list_left), "上海市");
        pick(picker.findViewById(R.id.list_right), "上海市");
        StandIn.await("the Shanghai leads", () -> !Crm.shown(first).contains("钱塘贸易有限公司"));

        // opened again, the saved filter loads and only the industry is picked
        Activity again = Crm.open("wbg://crm/clue");
        Crm.awaitShown(again, "星河贸易有限公司");
        Crm.awaitLoaded();
        // The count of calls so far marks where listedSince starts, so list fetches made before
        // the industry pick do not count.
        int lists = standIn.server().calls().size();
        again.findViewById(R.id.layout_industry).performClick();
        ShadowLooper.idleMainLooper();
        Crm.tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "批发和零售业");
        StandIn.await("the list reloaded", () -> listedSince(lists));
        Crm.awaitLoaded();
        // After only the industry was picked, the city label must still read 上海市 and the Hangzhou
        // company must stay hidden.
        assertEquals("上海市", ((TextView) again.findViewById(R.id.tv_city)).getText().toString());
        Crm.awaitShown(again, "星河贸易有限公司");
        assertFalse(Crm.shown(again).contains("钱塘贸易有限公司"));
    }

    private static void pick(ListView list, String text) {
        // Scans the adapter for the item equal to text. The child index is shifted by
        // getFirstVisiblePosition because ListView children cover only the visible rows: for
        // example, item 5 with first visible 3 is child 2. It idles the looper so the click's
        // effects run, and throws AssertionError when no item matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("the picker lists no " + text);
    }

    /**
     * Whether the leads were fetched after the filter was saved, since the first calls.
     */
    private boolean listedSince(int from) {
        List<StandInServer.Call> calls = standIn.server().calls();
        boolean saved = false;
        // Only calls from index from onward are scanned, and saved stays true once a POST to the
        // condition path is seen. A GET of the list counts only after that. So [POST condition,
        // GET list] returns true, while [GET list, POST condition] returns false.
        for (StandInServer.Call call : calls.subList(from, calls.size())) {
            saved |= "POST".equals(call.method) && "api/tourc/clue/condition".equals(call.path);
            if (saved && "GET".equals(call.method) && "api/tourc/clue/list".equals(call.path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contactsShown(PopupWindow before) {
        // True only for a showing SalesLeadContactPopupWindow that is a different instance from
        // before. Passing null accepts any such popup.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup instanceof SalesLeadContactPopupWindow && popup != before && popup.isShowing();
    }
}
