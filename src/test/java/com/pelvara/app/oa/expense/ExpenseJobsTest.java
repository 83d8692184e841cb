/*
 * Before each test, a project with a budget of 50000 is created, and two approved expenses are
 * inserted into the StandIn server's expenses table: 1200 of type 1 and 300 of type 2. The first
 * test checks the overview card's budget, total and per-type amounts. The second clicks the type-1
 * entry in the project row and checks that the detail list holds only that type's record.
 */
package com.pelvara.app.oa.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.projects.ProjectsFixture;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import server.StandInServer;

/**
 * The expense jobs: the overview of each project's budget and spending, and the detail list of
 * one project's expenses of one type.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseJobsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Set in signIn before each test and used by expense to insert rows.
     */
    private StandInServer server;
    private JsonObject project;

    @Before
    public void signIn() throws Exception {
        standIn.signIn();
        server = standIn.server();
        JsonObject me = standIn.me();
        project = ProjectsFixture.project(server, me, "新产品研发");
        project.addProperty("budget", "50000");
        // expense reads the project field, so it must run after project has been assigned above.
        expense(me, 1, "差旅费", "1200", "BX-001");
        expense(me, 2, "办公费", "300", "BX-002");
    }

    /**
     * An expense of the project as an approved reimbursement leaves it.
     */
    private void expense(JsonObject me, int typeId, String type, String money, String number) {
        // The row ties the expense to the user's organisation, the current project and the user as
        // applicant, is stamped with the current time and marked approved, and goes straight into
        // the server table.
        JsonObject expense = new JsonObject();
        expense.addProperty("orgId", StandInServer.str(me, "orgId"));
        expense.addProperty("projectId", StandInServer.str(project, "id"));
        expense.addProperty("expenseTypeId", typeId);
        expense.addProperty("expenseName", type);
        expense.addProperty("money", money);
        expense.addProperty("singleNumber", number);
        expense.addProperty("applyUserId", StandInServer.str(me, "id"));
        expense.addProperty("applyAt", System.currentTimeMillis());
        expense.addProperty("approvalState", "审批通过");
        server.insert("expenses", expense);
    }

    /**
     * Formats through the app's own StringUtils.formatMoney, so expected amounts carry whatever
     * separators and decimals the screens use.
     */
    private static String money(String amount) {
        return StringUtils.formatMoney(new BigDecimal(amount), false);
    }

    @Test
    public void theOverviewShowsEachProjectsBudgetAndSpending() {
        ExpenseMainActivity main = (ExpenseMainActivity) StandIn.open(new Intent(App.context, ExpenseMainActivity.class));
        RecyclerView list = main.findViewById(R.id.title_bar_title);
        StandIn.await("the projects", () -> ProjectsFixture.rows(list).contains("新产品研发"));
        String card = ProjectsFixture.rows(list);
        assertTrue(card, card.contains("预算费用:" + money("50000")));
        // The total is 1200 + 300 = 1500.
        assertTrue(card, card.contains("总费用:" + money("1500")));
        assertTrue(card, card.contains("差旅费") && card.contains(money("1200")));
        assertEquals(money("1500"), ((TextView) main.findViewById(R.id.scrollerlayout)).getText().toString());
    }

    @Test
    public void aProjectsExpensesOfOneTypeAreListed() {
        ExpenseMainActivity main = (ExpenseMainActivity) StandIn.open(new Intent(App.context, ExpenseMainActivity.class));
        RecyclerView list = main.findViewById(R.id.title_bar_title);
        // the row's types are bound once the list has laid it out
        StandIn.await("the project's expense types", () -> list.getAdapter().getItemCount() > 0 && ProjectsFixture.rows(list) != null
                && list.findViewHolderForAdapterPosition(0) != null && list.findViewHolderForAdapterPosition(0).itemView.findViewWithTag(1) != null);
        // findViewWithTag(1) picks the type whose tag equals expenseTypeId 1, the 1200 expense;
        // the wait above ensures row 0 is laid out and holds that tag before the click.
        ProjectsFixture.row(list, 0).findViewWithTag(1).performClick();

        // The detail list is shown by another ExpenseMainActivity, titled with the project and
        // type names joined by a hyphen.
        ExpenseMainActivity details = (ExpenseMainActivity) StandIn.open(StandIn.startedBy(main));
        assertEquals("新产品研发-差旅费", details.getTitle().toString());
        RecyclerView rows = details.findViewById(R.id.title_bar_title);
        StandIn.await("the expenses", () -> ProjectsFixture.rows(rows).contains("BX-001"));
        // BX-002 is the type 2 expense, so it is left out, and the footer count reports a single
        // record.
        assertFalse(ProjectsFixture.rows(rows).contains("BX-002"));
        assertTrue(((TextView) details.findViewById(R.id.image_delete)).getText().toString().contains("共计1条记录"));
    }
}
