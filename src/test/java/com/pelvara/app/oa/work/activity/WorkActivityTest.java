/*
 * Each test opens OAActivity on TAB_WORK and reaches the embedded WorkActivity through
 * workbench(), which reads OAActivity's private activity manager by reflection. Server replies
 * arrive asynchronously, so every step that depends on them waits on StandIn.await. Views are
 * found by recursive searches by type (list, find, grid) and by module code (position) rather than
 * by fixed positions. Card-workbench tests switch to workbench 2 with a direct POST before the
 * main screen opens. list and row are public static because the fragment and asset tests reuse
 * them.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.app.oa.core.views.SelectCreatePopupWindow;
import com.pelvara.app.oa.work.adapter.QuickSettingAdaper;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The workbench tab of the main screen (initial_tab 3, as ShareActivity opens it): the classic
 * workbench, its "+" popup and the grid of the company's modules, the switch to the card workbench
 * and its quick entries.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Returns WorkActivity, not OAActivity, once its module container exists, so later view
     * lookups search the workbench's own layout.
     */
    private Activity openWorkbench() throws Exception {
        Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        Activity oa = workbench(StandIn.open(main));
        StandIn.await("the classic workbench", () -> oa.findViewById(R.id.office_app_grid) != null);
        return oa;
    }

    /**
     * The workbench screen (WorkActivity) that the main screen shows in its workbench tab.
     */
    public static Activity workbench(Activity oa) throws ReflectiveOperationException {
        // Reads OAActivity's private localActivityManager and asks it for the activity stored
        // under the id "workbeach". Renaming the field throws NoSuchFieldException, and a
        // different id makes getActivity return null.
        Field tabs = OAActivity.class.getDeclaredField("localActivityManager");
        tabs.setAccessible(true);
        return ((LocalActivityManager) tabs.get(oa)).getActivity("workbeach");
    }

    @Test
    public void theClassicWorkbenchShowsTheModulesAndItsCreatePopup() throws Exception {
        Activity oa = openWorkbench();
        // The default grid holds 14 modules. The module with code 15 only has to be somewhere
        // among them, so its position is checked to be non-negative.
        StandIn.await("the module grid", () -> grid(oa) != null && grid(oa).getCount() == 14);
        assertTrue(position(grid(oa), 15) >= 0);

        oa.findViewById(R.id.add).performClick();
        // The "+" button shows a popup instead of starting an activity, so the test takes the
        // application's latest PopupWindow from Robolectric's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof SelectCreatePopupWindow);
        assertTrue(popup.isShowing());
        GridView entries = popup.getContentView().findViewById(R.id.gridView);
        assertTrue(entries.getAdapter().getCount() > 0);
    }

    @Test
    public void aWorkbenchIconOpensItsModule() throws Exception {
        Activity oa = openWorkbench();
        StandIn.await("the module grid", () -> grid(oa) != null && grid(oa).getCount() == 14);
        AdapterView<?> grid = grid(oa);
        // Code 7 is the announcements module, and its position is looked up rather than fixed. The
        // view argument below is null, so the click handler has to work from the position alone.
        int announcements = position(grid, 7);
        grid.performItemClick(null, announcements, announcements);
        assertEquals(AnnounceListActivity.class.getName(), StandIn.startedBy(oa).getComponent().getClassName());
    }

    @Test
    public void anIconHiddenFromTheClassicGridStaysHiddenOnANewStart() throws Exception {
        Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        // The activity is built with Robolectric.buildActivity so the test keeps the controller
        // and can later pause and stop this first instance.
        org.robolectric.android.controller.ActivityController<OAActivity> first = org.robolectric.Robolectric.buildActivity(OAActivity.class, main).setup();
        Activity oa = workbench(first.get());
        StandIn.await("the module grid", () -> grid(oa) != null && grid(oa).getCount() == 14);
        // the long-press's hide mark on the announcements' icon
        AdapterView<?> grid = grid(oa);
        // getView builds a detached row for code 7, and clicking its option_icon marks that module
        // hidden; only the row's click listener matters here.
        grid.getAdapter().getView(position(grid, 7), null, grid).findViewById(R.id.option_icon).performClick();
        // After the pause and stop the test expects a PUT to workbench/update and waits for the
        // replies, so the hidden state is on the server before the second start.
        first.pause().stop();
        StandIn.await("the update", () -> standIn.server().lastCall("PUT", "workbench/update") != null);
        StandIn.awaitReplies();

        // The number of "workbench" calls is taken before reopening, so the wait below ends on the
        // new start's own fetch and not on the first one.
        long asked = gridCalls();
        Activity again = workbench(StandIn.open(main));
        StandIn.await("the grid from the server", () -> gridCalls() > asked);
        StandIn.awaitReplies();
        // Hiding code 7 from the 14 modules leaves 13, and position returns -1 because no item
        // carries that code any more.
        assertEquals(13, grid(again).getCount());
        assertEquals(-1, position(grid(again), 7));
    }

    @Test
    public void theClassicGridWithEveryIconHiddenShowsItsPlaceholderAndTakesATouch() throws Exception {
        Activity oa = openWorkbench();
        StandIn.await("the module grid", () -> grid(oa) != null && grid(oa).getCount() == 14);
        // Each click hides the first remaining module, so position 0 is the next one each time.
        // The grid is looked up again on every pass in case hiding rebuilt it.
        for (int i = 0; i < 14; i++) {
            AdapterView<?> grid = grid(oa);
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.option_icon).performClick();
        }
        ViewGroup modules = oa.findViewById(R.id.office_app_grid);
        // With all 14 modules hidden, the container holds a single ImageView placeholder. The
        // ACTION_DOWN at (1, 1) only has to be dispatched without an exception, since nothing is
        // asserted after it.
        assertTrue(modules.getChildCount() == 1 && modules.getChildAt(0) instanceof ImageView);
        modules.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void switchingToTheCardWorkbenchShowsItsCards() throws Exception {
        Activity oa = openWorkbench();
        oa.findViewById(R.id.tvWorkSetting).performClick();
        // tvWorkSetting starts the workbench settings screen, which is opened from the intent that
        // OAActivity started.
        Activity settings = StandIn.open(StandIn.startedBy(oa));
        RecyclerView list = settings.findViewById(R.id.recycler);
        // Two workbenches are offered. Position 1 also needs a laid-out holder before its tvUse
        // button can be reached.
        StandIn.await("the workbenches", () -> list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvUse).performClick();

        StandIn.await("the switch", settings::isFinishing);
        // After the switch the member's record names workbench 2. The card layout then shows two
        // cards fetched from GET api/hp/wb/card/all/2.
        assertEquals("2", standIn.me().get("workbenchId").getAsString());
        StandIn.await("the cards", () -> oa.findViewById(R.id.llContainer) != null
                && ((LinearLayout) oa.findViewById(R.id.llContainer)).getChildCount() == 2);
        assertNotNull(standIn.server().lastCall("GET", "api/hp/wb/card/all/2"));
    }

    /**
     * Signs in and switches to the card workbench, whose two cards show.
     */
    private Activity cardWorkbench() throws Exception {
        Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        // The switch is posted straight to the server before the main screen opens, so the
        // workbench starts in card mode without going through the settings screen.
        standIn.call(Account.getInstance().getAccessToken(), "POST", "api/hp/wb/use/2", "{}");
        Activity oa = workbench(StandIn.open(main));
        // cards returns -1 while llContainer is absent, so this wait also covers the card layout
        // not being shown yet.
        StandIn.await("the cards", () -> cards(oa) == 2);
        return oa;
    }

    private static Activity cardSettings(Activity oa) {
        oa.findViewById(R.id.tvCardSetting).performClick();
        return StandIn.open(StandIn.startedBy(oa));
    }

    @Test
    public void aCardRemovedInTheCardSettingsLeavesTheCardWorkbench() throws Exception {
        Activity oa = cardWorkbench();
        Activity settings = cardSettings(oa);
        // rvCardAdd lists the cards already on the workbench. iv_operation on its first row takes
        // that card off before the save.
        RecyclerView added = settings.findViewById(R.id.rvCardAdd);
        StandIn.await("the card list", () -> added.getAdapter().getItemCount() == 2
                && added.findViewHolderForAdapterPosition(0) != null);
        added.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_operation).performClick();
        Screen.tap(settings, R.id.save);

        StandIn.await("the saved cards", settings::isFinishing);
        // The test reads the last element of the posted array, which must describe the removed
        // card: type 1 with status 2.
        JsonArray saved = standIn.server().lastCall("POST", "api/hp/wb/card/2").jsonElement().getAsJsonArray();
        assertEquals(1, saved.get(saved.size() - 1).getAsJsonObject().get("type").getAsInt());
        assertEquals(2, saved.get(saved.size() - 1).getAsJsonObject().get("status").getAsInt());
        // Two cards less the removed one leaves one child in llContainer.
        StandIn.await("the workbench without the card", () -> cards(oa) == 1);
    }

    @Test
    public void theToDoCardIsAddedInTheCardSettings() throws Exception {
        Activity oa = cardWorkbench();
        Activity settings = cardSettings(oa);
        RecyclerView offered = settings.findViewById(R.id.rvCardDelete);
        // rvCardDelete lists the 15 cards that can still be added.
        StandIn.await("the cards to add", () -> offered.getAdapter().getItemCount() == 15);
        // the whole list, as the page scrolls it
        offered.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        offered.layout(0, 0, 1080, 4000);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < 15; i++) {
            names.add(((TextView) offered.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        // The collected titles serve as the failure message, so a missing "日程" shows what was
        // listed instead.
        assertTrue(names.toString(), names.contains("日程"));
        // The row is found by its title "我的待办" rather than a fixed index, so a change in the order
        // of offered cards does not break the tap.
        offered.findViewHolderForAdapterPosition(names.indexOf("我的待办")).itemView.findViewById(R.id.iv_operation).performClick();
        Screen.tap(settings, R.id.save);

        StandIn.await("the saved cards", settings::isFinishing);
        StandIn.await("the to-do card", () -> cards(oa) == 3 && list(oa.getWindow().getDecorView(), com.pelvara.app.oa.work.adapter.ToDoAdaper.class) != null
                && list(oa.getWindow().getDecorView(), com.pelvara.app.oa.work.adapter.ToDoAdaper.class).getAdapter().getItemCount() == 3);
        assertNotNull(com.pelvara.app.oa.attendance.Screen.find(oa.getWindow().getDecorView(), "我的待办"));
    }

    @Test
    public void aQuickEntryOfTheCardWorkbenchOpensItsModule() throws Exception {
        Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        standIn.call(Account.getInstance().getAccessToken(), "POST", "api/hp/wb/use/2", "{}");
        Activity oa = workbench(StandIn.open(main));
        // A one-element array lets the lambda keep the list it finds, since a lambda can only
        // capture effectively final locals. The card workbench offers four quick entries.
        RecyclerView[] quick = new RecyclerView[1];
        StandIn.await("the quick entries", () -> (quick[0] = list(oa.getWindow().getDecorView(), QuickSettingAdaper.class)) != null
                && quick[0].getAdapter().getItemCount() == 4);
        // row binds position 0 into a fresh view, so the entry can be read and clicked even if the
        // list has not laid it out.
        View approvals = row(quick[0], 0);
        assertEquals("审批", ((TextView) approvals.findViewById(R.id.tvName)).getText().toString());
        approvals.performClick();
        assertEquals(ApprovalListActivity.class.getName(), StandIn.startedBy(oa).getComponent().getClassName());
    }

    @Test
    public void theBannerCardShowsTheCompanysBanner() throws Exception {
        // the banner as the company's admin sets it
        String banner = standIn.server().url() + "avatars/default.bmp";
        standIn.buy("bannerUrl", banner);
        Intent main = standIn.signIn().putExtra("initial_tab", OAActivity.TAB_WORK);
        String token = Account.getInstance().getAccessToken();
        standIn.call(token, "POST", "api/hp/wb/use/2", "{}");
        // Posting a card list that holds only the type-12 card "横幅" leaves exactly one card, so
        // the banner is child 0 of llContainer.
        standIn.call(token, "POST", "api/hp/wb/card/2", "[{\"name\":\"横幅\",\"type\":12,\"status\":1,\"orders\":1}]");
        Activity oa = workbench(StandIn.open(main));
        StandIn.await("the banner card", () -> cards(oa) == 1);
        View picture = ((ViewGroup) oa.findViewById(R.id.llContainer)).getChildAt(0).findViewById(R.id.img);
        // The test compares the image request held by the SimpleDraweeView with a controller built
        // for the same URI, not any loaded pixels.
        assertTrue(((PipelineDraweeController) ((SimpleDraweeView) picture).getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(banner)).build()));
    }

    /**
     * The first list under the view whose adapter is of the type.
     */
    public static RecyclerView list(View view, Class<?> adapter) {
        // Searches depth-first in child order and checks the view itself first, so an outer
        // matching list wins over one nested in its rows. Returns null when nothing matches.
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The list's row at the position, as its adapter binds it.
     */
    public static View row(RecyclerView list, int position) {
        // A new holder is created for the position's view type and then bound, so the row exists
        // even when the RecyclerView has not laid it out. The returned view is not a child of the
        // list.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Linear search by module code. Every item must be an OfficeAppItem or the cast throws, and -1
     * means no item has the code.
     */
    private static int position(AdapterView<?> grid, int code) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((OfficeAppItem) grid.getItemAtPosition(i)).getCode() == code) {
                return i;
            }
        }
        return -1;
    }

    private long gridCalls() {
        // Counts recorded server calls whose path is exactly "workbench", whatever their method.
        // Tests use it as a before-and-after mark.
        return standIn.server().calls().stream().filter(call -> call.path.equals("workbench")).count();
    }

    private static int cards(Activity oa) {
        View container = oa.findViewById(R.id.llContainer);
        // -1 marks the card container as absent, so a wait for a count never mistakes a missing
        // layout for zero cards.
        return container == null ? -1 : ((LinearLayout) container).getChildCount();
    }

    /**
     * The first section's grid of the classic workbench.
     */
    private static AdapterView<?> grid(Activity oa) {
        return find((ViewGroup) oa.findViewById(R.id.office_app_grid));
    }

    private static AdapterView<?> find(ViewGroup group) {
        // Returns the first AdapterView met depth-first in child order. A child group is searched
        // once to test it and again to return its match, and both searches give the same result.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AdapterView) {
                return (AdapterView<?>) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }
}
