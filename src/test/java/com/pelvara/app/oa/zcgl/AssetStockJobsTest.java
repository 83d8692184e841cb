/*
 * Exercises the asset stock screens against rows inserted straight into StandInServer tables.
 * Before each test it seeds an item class, an item and a batch of five, and some tests add laptops
 * tracked by serial number. Screens are reached by wbg links or from the card workbench, and each
 * step opens the activity the previous one started. Results are read from toasts, server calls and
 * the seeded JsonObjects, whose fields the tests expect the server to change in place. Helpers
 * handle the filter popup, pickers whose choices load late, and the lent-laptop setup.
 */
package com.pelvara.app.oa.zcgl;

import static com.pelvara.app.oa.projects.ProjectsFixture.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.projects.ProjectsFixture;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.WorkActivityTest;
import com.pelvara.app.oa.work.adapter.QuickGroupSettingAdaper;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The asset stock jobs from the workbench (its apps, its link): the stock list and putting stock
 * in.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetStockJobsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * store keeps the batch row inserted in signIn. Tests read its available field after stock
     * moves and expect the server's changes to show in this object.
     */
    private StandInServer server;
    private JsonObject store;

    /**
     * An item class and an item that the administrator defined, with one batch of five in stock.
     */
    @Before
    public void signIn() throws Exception {
        standIn.signIn();
        server = standIn.server();
        // Every seeded row carries the member's orgId, which links it to the signed-in company.
        String orgId = StandInServer.str(standIn.me(), "orgId");
        JsonObject specific = new JsonObject();
        specific.addProperty("orgId", orgId);
        specific.addProperty("itemSpecificName", "办公用品");
        specific.add("specificField", new JsonArray());
        server.insert("assetSpecifics", specific);
        JsonObject item = new JsonObject();
        item.addProperty("orgId", orgId);
        // The id read here is the one that insert gave to specific.
        item.addProperty("itemSpecificId", StandInServer.str(specific, "id"));
        item.addProperty("name", "签字笔");
        item.addProperty("model", "0.5mm");
        item.addProperty("unit", "支");
        // needReturn is 0 for the pens. The laptops below use 1 and are lent out and returned.
        item.addProperty("needReturn", 0);
        server.insert("assetItems", item);
        store = new JsonObject();
        store.addProperty("orgId", orgId);
        store.addProperty("itemInfoId", StandInServer.str(item, "id"));
        // One batch, B2024-01, of five at a price of 100 each. The list's amount and every later
        // available count start from these values.
        store.addProperty("batch", "B2024-01");
        store.addProperty("price", "100");
        store.addProperty("total", "5");
        store.addProperty("available", "5");
        server.insert("assetStores", store);
    }

    /**
     * Taps the list row's button (stock in or out) and waits for the page to pick the only batch.
     */
    private android.app.Activity openFromRow(int button) {
        // Opens the stock list by its link and taps the button on row 0, which is the pen. It then
        // waits until the started page shows B2024-01, the only batch, before the caller types
        // into it.
        ZCGLListActivity list = (ZCGLListActivity) StandIn.open(link("wbg://zcgl/list"));
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        StandIn.await("the items", () -> ProjectsFixture.rows(rows).contains("签字笔"));
        ProjectsFixture.row(rows, 0).findViewById(button).performClick();
        android.app.Activity page = StandIn.open(StandIn.startedBy(list));
        TextView batch = page.findViewById(R.id.tvBatchSn);
        StandIn.await("the batch", () -> "B2024-01".contentEquals(batch.getText()));
        return page;
    }

    @Test
    public void assetsOpenFromTheCardWorkbenchsApps() throws Exception {
        // The member is already signed in by the @Before method, so OAActivity is opened directly
        // once workbench 2 is chosen on the server.
        standIn.call(com.pelvara.lib.account.model.Account.getInstance().getAccessToken(), "POST", "api/hp/wb/use/2", "{}");
        android.app.Activity oa = WorkActivityTest.workbench(StandIn.open(new android.content.Intent(App.context, OAActivity.class)
                .putExtra("initial_tab", OAActivity.TAB_WORK)));
        StandIn.await("the card workbench", () -> oa.findViewById(R.id.tab_apps) != null);
        oa.findViewById(R.id.tab_apps).performClick();
        RecyclerView[] apps = new RecyclerView[1];
        StandIn.await("the apps", () -> (apps[0] = WorkActivityTest.list(oa.getWindow().getDecorView(), QuickGroupSettingAdaper.class)) != null
                && apps[0].getAdapter().getItemCount() == 4);
        RecyclerView administration = (RecyclerView) WorkActivityTest.row(apps[0], 2).findViewById(R.id.recycler);
        // Assets is the last entry of the administration group, found through the group's item
        // count rather than a fixed index.
        android.view.View assets = WorkActivityTest.row(administration, administration.getAdapter().getItemCount() - 1);
        assertEquals("资产", ((TextView) assets.findViewById(R.id.tvName)).getText().toString());
        assets.performClick();

        ZCGLListActivity list = (ZCGLListActivity) StandIn.open(link(StandIn.startedBy(oa).getDataString()));
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        StandIn.await("the items", () -> ProjectsFixture.rows(rows).contains("签字笔"));
    }

    @Test
    public void theStockListShowsTheItemsAndTheirValue() {
        ZCGLListActivity list = (ZCGLListActivity) StandIn.open(link("wbg://zcgl/list"));
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        StandIn.await("the items", () -> ProjectsFixture.rows(rows).contains("签字笔"));
        String shown = ProjectsFixture.rows(rows);
        // 500.0 is the batch's price of 100 times its 5 units, expected both on the row and as the
        // screen's total.
        assertTrue(shown, shown.contains("办公用品") && shown.contains("金额 " + StringUtils.formatMoney("500.0")));
        assertTrue(ProjectsFixture.texts(list.getWindow().getDecorView()).contains("资产总额 " + StringUtils.formatMoney("500.0")));
    }

    @Test
    public void stockIsPutIn() {
        ZCGLInActivity in = (ZCGLInActivity) openFromRow(R.id.tvIn);
        ((EditText) in.findViewById(R.id.etCount)).setText("3");
        // On the stock-in page the submit button has the id tvOut.
        in.findViewById(R.id.tvOut).performClick();
        // Putting 3 in on top of the batch's 5 gives 8.0 available, read from store.
        StandIn.await("the stock", () -> "8.0".equals(StandInServer.str(store, "available")));
        StandIn.await("the page to close", in::isFinishing);
        assertEquals("入库成功", ShadowToast.getTextOfLatestToast());
        // The put-in writes exactly one movement record.
        assertEquals(1, server.table("assetRecords").size());
    }

    @Test
    public void stockInWithoutQuantityIsNotSent() {
        ZCGLInActivity in = (ZCGLInActivity) openFromRow(R.id.tvIn);
        // With etCount left empty, the page only shows a toast and sends no POST to
        // asset/store/increase.
        in.findViewById(R.id.tvOut).performClick();
        assertEquals("请添加入库数量", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCall("POST", "asset/store/increase"));
    }
    @Test
    public void theStockHistoryListsTheMovements() {
        // Seeds one type 1 movement of 5 units for the batch, made by the member, so the history
        // has a row without going through the stock-in page.
        JsonObject record = new JsonObject();
        record.addProperty("orgId", StandInServer.str(store, "orgId"));
        record.addProperty("itemInfoId", StandInServer.str(store, "itemInfoId"));
        record.addProperty("storeId", StandInServer.str(store, "id"));
        record.addProperty("type", 1);
        record.addProperty("quantity", "5");
        record.addProperty("createdById", StandInServer.str(standIn.me(), "id"));
        record.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        server.insert("assetRecords", record);

        ZCGLListActivity list = (ZCGLListActivity) StandIn.open(link("wbg://zcgl/list"));
        Screen.tap(list, R.id.history);
        ZCGLHistoryActivity history = (ZCGLHistoryActivity) StandIn.open(StandIn.startedBy(list));
        RecyclerView rows = history.findViewById(R.id.pull_refresh_list);
        StandIn.await("the movements", () -> ProjectsFixture.rows(rows).contains("签字笔"));
        String shown = ProjectsFixture.rows(rows);
        // The row shows the movement kind on a line of its own, the quantity as 5.0 and the
        // operator's name.
        assertTrue(shown, shown.contains("入库\n") && shown.contains("入库数量 5.0"));
        assertTrue(shown, shown.contains("操作人 " + StandIn.NAME));
    }
    /**
     * The screen's filter panel, shown from its bar, and the rows it lists.
     */
    private static RecyclerView filterRows(android.app.Activity screen) {
        // The search tap shows a popup, so the panel is the application's latest PopupWindow and
        // the helper returns its recycler.
        Screen.tap(screen, R.id.search);
        android.widget.PopupWindow filter = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return filter.getContentView().findViewById(R.id.recycler);
    }

    /**
     * Taps the filter's row and the choice of the picker it opens.
     */
    private static void choose(android.app.Activity screen, RecyclerView rows, int position, String choice) {
        // The filter row starts a picker. Once the picker's rows include the wanted text, the loop
        // scans for the first row that contains it, which must exist after the wait. The picker
        // must then finish on that tap.
        ProjectsFixture.clickRow(rows, position);
        android.app.Activity picker = StandIn.open(StandIn.startedBy(screen));
        RecyclerView choices = picker.findViewById(R.id.recycler);
        StandIn.await("the choice " + choice, () -> ProjectsFixture.rows(choices).contains(choice));
        int row = 0;
        while (!ProjectsFixture.texts(ProjectsFixture.row(choices, row)).contains(choice)) {
            row++;
        }
        ProjectsFixture.clickRow(choices, row);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aClosedStockFilterKeepsItsChoiceWhileTheHistoryIsFiltered() {
        ZCGLListActivity list = (ZCGLListActivity) StandIn.open(link("wbg://zcgl/list"));
        StandIn.await("the items", () -> ProjectsFixture.rows((RecyclerView) list.findViewById(R.id.pull_refresh_list)).contains("签字笔"));
        RecyclerView stockFilter = filterRows(list);
        // Row 3 of the stock filter is set to "是", and the panel is then closed through its
        // backView.
        choose(list, stockFilter, 3, "是");
        assertTrue(ProjectsFixture.rows(stockFilter).contains("是"));
        stockFilter.getRootView().findViewById(R.id.backView).performClick();

        Screen.tap(list, R.id.history);
        ZCGLHistoryActivity history = (ZCGLHistoryActivity) StandIn.open(StandIn.startedBy(list));
        RecyclerView historyFilter = filterRows(history);
        // The history screen's own filter, row 0, is set to "入库" before the history is closed.
        choose(history, historyFilter, 0, "入库");
        assertTrue(ProjectsFixture.rows(historyFilter).contains("入库"));
        history.finish();

        // Reopening the stock list's filter shows its earlier choice and not the history's, so the
        // two screens keep separate filter state.
        String shown = ProjectsFixture.rows(filterRows(list));
        assertTrue(shown, shown.contains("是") && !shown.contains("入库"));
    }

    @Test
    public void aLinkThatNamesNoItemIsRefused() {
        // The link's params give an id for a form page, and the detail activity opens and finishes
        // straight away.
        android.app.Activity detail = StandIn.open(link("wbg://reactnative/run?module=zcgl&param="
                + android.net.Uri.encode("{initPage:formPost,params:{id:'42'}}")));
        assertTrue(detail instanceof ZCGLDetailActivity);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void stockIsNotIssuedWithoutARecipient() {
        ZCGLOutActivity out = (ZCGLOutActivity) openFromRow(R.id.tvOut);
        // Without a recipient, the issue is refused by a toast and no POST to asset/store/decrease
        // is sent.
        out.findViewById(R.id.tvOut).performClick();
        assertEquals("请选择领用人", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCall("POST", "asset/store/decrease"));
    }
    @Test
    public void stockIsIssuedToAColleaguePickedInTheContactBook() throws Exception {
        // Colleagues.join returns the colleague's id, which is later matched against the record's
        // belongTo.
        String li = Colleagues.join(standIn, "李工", "13800000002");
        ZCGLOutActivity out = (ZCGLOutActivity) openFromRow(R.id.tvOut);
        ((EditText) out.findViewById(R.id.etCount)).setText("2");
        out.findViewById(R.id.llUser).performClick();
        // The contact picker is the activity that llUser started. After 李工 is picked there, the
        // name shows in tvUser.
        Colleagues.pick(StandIn.open(StandIn.startedBy(out)), "李工");
        assertEquals("李工", ((TextView) out.findViewById(R.id.tvUser)).getText().toString());
        out.findViewById(R.id.tvOut).performClick();
        StandIn.await("the page to close", out::isFinishing);
        assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
        // Issuing 2 of the 5 leaves 3.0, and the type 2 record names the colleague as belongTo.
        assertEquals("3.0", StandInServer.str(store, "available"));
        assertEquals(li, StandInServer.str(server.find("assetRecords", "type", "2"), "belongTo"));
    }

    /**
     * Picks the choice in the picker that the row's tap starts, tapping again until the page has
     * loaded its choices.
     */
    private static void pick(android.app.Activity page, int row, String choice) {
        // The wait retries the whole tap. If the picker's choices have not loaded yet, the picker
        // is finished so the next try starts a fresh one. Once the choice is there, row 0 is
        // tapped, so the wanted choice must come first in the picker.
        StandIn.await("the choice " + choice, () -> {
            page.findViewById(row).performClick();
            android.app.Activity picker = StandIn.open(StandIn.startedBy(page));
            RecyclerView choices = picker.findViewById(R.id.recycler);
            if (!ProjectsFixture.rows(choices).contains(choice)) {
                picker.finish();
                return false;
            }
            ProjectsFixture.clickRow(choices, 0);
            return true;
        });
    }

    @Test
    public void aBatchOfItemsIsIssuedToAColleague() throws Exception {
        String li = Colleagues.join(standIn, "李工", "13800000002");
        ZCGLListActivity list = (ZCGLListActivity) StandIn.open(link("wbg://zcgl/list"));
        list.findViewById(R.id.fab).performClick();
        android.app.Activity menu = StandIn.open(StandIn.startedBy(list));
        menu.findViewById(R.id.llBatchCreate).performClick();
        BatchCreateActivity batch = (BatchCreateActivity) StandIn.open(StandIn.startedBy(menu));
        batch.findViewById(R.id.tvAdd).performClick();
        ItemAddActivity add = (ItemAddActivity) StandIn.open(StandIn.startedBy(batch));
        // Class, item and model are picked in that order, each from its own picker.
        pick(add, R.id.llStruc, "办公用品");
        pick(add, R.id.llItem, "签字笔");
        pick(add, R.id.llModel, "0.5mm");
        // The page settles on B2024-01, the pen's only batch, before the count is typed.
        StandIn.await("the batch", () -> "B2024-01".contentEquals(((TextView) add.findViewById(R.id.tvBatchSn)).getText()));
        ((EditText) add.findViewById(R.id.etUseCount)).setText("2");
        Screen.tap(add, R.id.sure);
        // Confirming the item page adds one line to the batch page, shown in its total.
        assertEquals("共计1项", ((TextView) batch.findViewById(R.id.tvTotal)).getText().toString());

        batch.findViewById(R.id.llUser).performClick();
        Colleagues.pick(StandIn.open(StandIn.startedBy(batch)), "李工");
        batch.findViewById(R.id.tvOut).performClick();
        StandIn.await("the page to close", batch::isFinishing);
        assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
        // As in the single issue, issuing 2 of the 5 leaves 3.0.
        assertEquals("3.0", StandInServer.str(store, "available"));
        assertEquals(li, StandInServer.str(server.find("assetRecords", "type", "2"), "belongTo"));
    }

    /**
     * A laptop, an item lent out and returned by serial number, with two units in stock.
     */
    private JsonObject laptops() {
        JsonObject item = new JsonObject();
        item.addProperty("orgId", StandInServer.str(store, "orgId"));
        // The laptop reuses the first item class seeded in signIn.
        item.addProperty("itemSpecificId", server.table("assetSpecifics").get(0).get("id").getAsString());
        item.addProperty("name", "笔记本电脑");
        item.addProperty("model", "T14");
        item.addProperty("unit", "台");
        item.addProperty("needReturn", 1);
        server.insert("assetItems", item);
        // Each serial number is a store row of its own with total and available set to 1, so
        // NB-001 and NB-002 make two units.
        for (String sn : new String[]{"NB-001", "NB-002"}) {
            JsonObject unit = new JsonObject();
            unit.addProperty("orgId", StandInServer.str(store, "orgId"));
            unit.addProperty("itemInfoId", StandInServer.str(item, "id"));
            unit.addProperty("sn", sn);
            unit.addProperty("price", "6000");
            unit.addProperty("total", "1");
            unit.addProperty("available", "1");
            unit.addProperty("createdById", StandInServer.str(standIn.me(), "id"));
            server.insert("assetStores", unit);
        }
        return item;
    }

    /**
     * The laptops' units, opened from their row of the stock list.
     */
    private static ZCGLList2Activity laptopUnits() {
        ZCGLListActivity list = (ZCGLListActivity) StandIn.open(link("wbg://zcgl/list"));
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        StandIn.await("the items", () -> ProjectsFixture.rows(rows).contains("笔记本电脑"));
        // Row 1 is the laptop, after the pen on row 0, and tapping it starts the units page.
        ProjectsFixture.clickRow(rows, 1);
        return (ZCGLList2Activity) StandIn.open(StandIn.startedBy(list));
    }

    /**
     * The laptops' units on the lent tab, NB-001 as its issue to a colleague left it.
     */
    private ZCGLList2Activity lentLaptop() throws Exception {
        String li = Colleagues.join(standIn, "李工", "13800000002");
        laptops();
        JsonObject lent = server.find("assetStores", "sn", "NB-001");
        // NB-001 is edited in the table itself to show as lent: nothing available, with belongTo
        // set to the colleague.
        lent.addProperty("available", "0");
        lent.addProperty("belongTo", li);
        // A type 2 record matching the lending is added alongside, as an issue of that unit would
        // have written.
        JsonObject issued = new JsonObject();
        issued.addProperty("orgId", StandInServer.str(lent, "orgId"));
        issued.addProperty("itemInfoId", StandInServer.str(lent, "itemInfoId"));
        issued.addProperty("storeId", StandInServer.str(lent, "id"));
        issued.addProperty("type", 2);
        issued.addProperty("quantity", "1");
        issued.addProperty("belongTo", li);
        issued.addProperty("createdById", StandInServer.str(standIn.me(), "id"));
        server.insert("assetRecords", issued);
        ZCGLList2Activity units = laptopUnits();
        RecyclerView unitRows = units.findViewById(R.id.pull_refresh_list);
        // Tab 0 lists NB-002 as in stock. Tab 1 then lists the lent NB-001, and the helper returns
        // with that tab selected.
        StandIn.await("the unit in stock", () -> ProjectsFixture.rows(unitRows).contains("物品编号 NB-002"));
        ((android.support.design.widget.TabLayout) units.findViewById(R.id.tabs)).getTabAt(1).select();
        StandIn.await("the lent unit", () -> ProjectsFixture.rows(unitRows).contains("物品编号 NB-001"));
        return units;
    }

    @Test
    public void aLentLaptopIsReturnedIntoStock() throws Exception {
        ZCGLList2Activity units = lentLaptop();
        RecyclerView unitRows = units.findViewById(R.id.pull_refresh_list);
        // The lent tab does not show the unit that is still in stock.
        assertTrue(!ProjectsFixture.rows(unitRows).contains("NB-002"));

        // tvReturn asks for confirmation in an AlertDialog, and its positive button sends the
        // return.
        ProjectsFixture.row(unitRows, 0).findViewById(R.id.tvReturn).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await("the return", () -> "归还成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the return, NB-001 leaves the lent tab and appears on the stock tab, and its
        // available goes from 0 back to 1.0.
        StandIn.await("the unit off the lent tab", () -> !ProjectsFixture.rows(unitRows).contains("NB-001"));
        ((android.support.design.widget.TabLayout) units.findViewById(R.id.tabs)).getTabAt(0).select();
        StandIn.await("the unit in stock", () -> ProjectsFixture.rows(unitRows).contains("物品编号 NB-001"));
        assertEquals("1.0", StandInServer.str(server.find("assetStores", "sn", "NB-001"), "available"));
    }

    @Test
    public void aLentLaptopIsReturnedFromItsDetailPage() throws Exception {
        ZCGLList2Activity units = lentLaptop();
        ProjectsFixture.clickRow((RecyclerView) units.findViewById(R.id.pull_refresh_list), 0);
        android.app.Activity detail = StandIn.open(StandIn.startedBy(units));
        RecyclerView fields = detail.findViewById(R.id.recycler);
        // The detail page shows the unit as 待归还, and tvUser ends with the borrower's name.
        StandIn.await("the unit's fields", () -> ProjectsFixture.rows(fields).contains("待归还"));
        assertTrue(((TextView) detail.findViewById(R.id.tvUser)).getText().toString().endsWith("李工"));

        // The same button returns the unit. Afterwards the fields show 闲置 and the button reads 出库,
        // ready to issue the unit again.
        detail.findViewById(R.id.tvOutOrReturn).performClick();
        StandIn.await("the return", () -> ProjectsFixture.rows(fields).contains("闲置"));
        assertEquals("出库", ((TextView) detail.findViewById(R.id.tvOutOrReturn)).getText().toString());
        assertEquals("1.0", StandInServer.str(server.find("assetStores", "sn", "NB-001"), "available"));
    }

    @Test
    public void anItemsUnitsAreListedAndOneIsDeleted() {
        laptops();
        ZCGLList2Activity units = laptopUnits();
        RecyclerView unitRows = units.findViewById(R.id.pull_refresh_list);
        StandIn.await("the units", () -> ProjectsFixture.rows(unitRows).contains("物品编号 NB-002"));
        String shown = ProjectsFixture.rows(unitRows);
        assertTrue(shown, shown.contains("物品编号 NB-001") && shown.contains("操作人 " + StandIn.NAME));

        // Row 1 is NB-002. After the confirmed delete, its list row and its store row are gone and
        // a toast reports the deletion.
        ProjectsFixture.row(unitRows, 1).findViewById(R.id.tvDelete).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await("the deletion", () -> !ProjectsFixture.rows(unitRows).contains("NB-002"));
        assertNull(server.find("assetStores", "sn", "NB-002"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOnlyLaptopInStockIsIssuedFromTheStockList() throws Exception {
        String li = Colleagues.join(standIn, "李工", "13800000002");
        laptops();
        // Removing NB-002 from the table leaves NB-001 as the laptop's only unit in stock.
        server.table("assetStores").remove(server.find("assetStores", "sn", "NB-002"));
        ZCGLListActivity list = (ZCGLListActivity) StandIn.open(link("wbg://zcgl/list"));
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        StandIn.await("the items", () -> ProjectsFixture.rows(rows).contains("笔记本电脑"));
        ProjectsFixture.row(rows, 1).findViewById(R.id.tvOut).performClick();
        ZCGLOutActivity out = (ZCGLOutActivity) StandIn.open(StandIn.startedBy(list));
        TextView unit = out.findViewById(R.id.tvBatchSn);
        // The out page selects that single unit by itself and shows its serial number in
        // tvBatchSn.
        StandIn.await("the unit", () -> "NB-001".contentEquals(unit.getText()));
        out.findViewById(R.id.llUser).performClick();
        Colleagues.pick(StandIn.open(StandIn.startedBy(out)), "李工");
        out.findViewById(R.id.tvOut).performClick();
        StandIn.await("the page to close", out::isFinishing);
        assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
        // For a unit tracked by serial number, the issue writes the colleague into the store row's
        // own belongTo.
        assertEquals(li, StandInServer.str(server.find("assetStores", "sn", "NB-001"), "belongTo"));
    }
}
