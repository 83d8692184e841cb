/*
 * Checks that the customer status chart counts customers of the first status, first for the whole
 * company and then for a department picked in the address book. The setup creates three customers
 * as the signed-in administrator and two colleagues. It creates a department holding one colleague
 * and a sub-department under it holding the other. Each colleague then creates one first-status
 * customer through their own login. The address book is synced and awaited before the chart opens,
 * so the department picker can list the new department.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.contact.Colleagues;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrmCustomerStatusStatisticsActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChartCountsTheCustomersOfTheFirstStatusInThePickedDepartment() throws Exception {
        Crm.signIn(standIn);
        Crm.customer("星河贸易有限公司", "", 1);
        Crm.customer("远山科技", "", 1);
        Crm.customer("海岸物流", "", 2);
        // 李雷 in 销售部, 韩梅梅 in its 华东组, each with a customer of the first status
        String admin = Account.getInstance().getAccessToken();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        String han = Colleagues.join(standIn, "韩梅梅", "13900000012");
        Colleagues.api(standIn, admin, "POST", "organizations", "{\"fullname\":\"销售部\",\"parentId\":\""
                + Account.getInstance().getOrganizationId() + "\",\"contactIds\":[\"" + li + "\"]}");
        // The department id is read back from the server record because the create call's reply is
        // not used; it becomes the parent of the sub-department and the key of the address-book
        // wait.
        String sales = StandInServer.str(standIn.server().find("departments", "fullname", "销售部"), "id");
        Colleagues.api(standIn, admin, "POST", "organizations", "{\"fullname\":\"华东组\",\"parentId\":\"" + sales
                + "\",\"contactIds\":[\"" + han + "\"]}");
        Colleagues.api(standIn, Colleagues.logIn(standIn, "13900000011"), "POST", "customer/create",
                "{\"name\":\"北辰电子\",\"status\":1,\"newContacts\":[],\"ownedContacts\":[]}");
        Colleagues.api(standIn, Colleagues.logIn(standIn, "13900000012"), "POST", "customer/create",
                "{\"name\":\"南湖食品\",\"status\":1,\"newContacts\":[],\"ownedContacts\":[]}");
        ContactDoc.getInstance().syncFromServer();
        StandIn.await("the department in the address book", () -> !ContactDoc.getInstance()
                .getContactsFromCollection(Collections.singleton(Long.parseLong(sales))).isEmpty());

        Activity chart = Crm.open("wbg://crm/statistics/customerstatus");
        TextView name = chart.findViewById(R.id.tv_status_name);
        TextView count = chart.findViewById(R.id.tv_status_count);
        // Company-wide there are four customers of the first status: the two administrator
        // customers created with 1 as last argument and one per colleague, while the third
        // administrator customer has 2.
        StandIn.await("the company's first status", () -> "初访".equals(name.getText().toString()) && "4".equals(count.getText().toString()));

        chart.findViewById(R.id.condition_department).performClick();
        Activity book = StandIn.open(StandIn.startedBy(chart));
        Crm.awaitShown(book, "销售部");
        ListView list = book.findViewById(R.id.mListView);
        // For each Contact row whose full name is the department's, a row view is built through
        // getView and its checkbox is clicked to select it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Contact && "销售部".equals(((Contact) item).getFullName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.mCheckbox).performClick();
            }
        }
        book.findViewById(R.id.mSelectOk).performClick();
        // With the department picked only the two colleagues' customers remain, one from the
        // department and one from its sub-department, so the count of 2 also shows the
        // sub-department is included.
        StandIn.await("the department's first status", () -> "初访".equals(name.getText().toString()) && "2".equals(count.getText().toString()));
    }
}
