// Stand-in for the back-end calls of the "crm" part (customers, contacts, opportunities, contracts,
// follow-ups, deal approvals, leads and the CRM statistics); see StandInServer for how routes and
// state work.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables kept here (rows are JSON objects with numeric ids, times in milliseconds, all of one
 * company by orgId):
 * <ul>
 * <li>customers {id, orgId, name, phone, qq, weChat, fax, address, url, zipcode, description,
 * status, source, category, level, viewId, owner (member id, 0 while in the open sea), openseaId,
 * joint [member ids], createdById, createdAt, updatedAt, followupAt, coordinate, place}</li>
 * <li>crmContacts {id, orgId, name, customerId, phone (numbers separated by commas), title, department, email,
 * address, description, owner, createdById, createdAt, updatedAt}</li>
 * <li>opportunities {id, orgId, name, customerId, expectedAmount, expectedTime, level, progressId,
 * stageId, changesType (1 lost, 2 won), description, owner, createdAt, updatedAt}</li>
 * <li>contracts, contractPlans, contractRecords, crmComments (follow-ups with their replies and
 * likes), dealApprovals, layouts (a member's CRM home), crmSettings (a member's switches)</li>
 * </ul>
 * A company's dictionaries, views and field rules are the defaults the server gives a new company.
 * Rights: the owner, the creator and the administrator may do everything with a record, a joint
 * follower may read it and follow it up; others see nothing.
 */
public class CrmRoutes implements StandInServer.Routes {

    static final String[] STATUSES = {"初访", "意向", "报价", "成交", "搁置"};
    static final String[] SOURCES = {"电话来访", "客户介绍", "独立开发", "媒体宣传", "促销活动"};
    static final String[] CATEGORIES = {"重点客户", "普通客户", "潜在客户"};
    static final String[] LEVELS = {"A", "B", "C"};
    static final String[][] STAGES = {{"初步接洽", "10"}, {"需求确定", "30"}, {"方案报价", "60"}, {"谈判审核", "80"}, {"赢单", "100"}, {"输单", "0"}};
    static final String[] OPPORTUNITY_LEVELS = {"重要", "一般", "较低"};
    static final String[] CUSTOMER_OPS = {"CUSTOMER_ACCESS", "CUSTOMER_EDIT", "CUSTOMER_OWNER", "CUSTOMER_PUT_OPENSEA", "OWNER_CHANGE",
            "JOINT_ACCESS", "JOINT_CHANGE", "COMMENT_CREATE", "COMMENT_ACCESS", "CONTACT_CREATE", "OPPORTUNITY_CREATE", "CONTRACT_CREATE",
            "APPROVAL_CREATE"};

    private StandInServer server;

    @Override
    public void register(final StandInServer server) {
        this.server = server;
        // CRM home
        server.on("GET", "crm/preference/layout/feed", call -> layouts(call.requireUser()));
        server.on("POST", "crm/preference/layout", call -> {
            JsonObject me = call.requireUser();
            JsonObject saved = server.find("layouts", "userId", str(me, "id"));
            if (saved == null) {
                saved = new JsonObject();
                saved.addProperty("userId", str(me, "id"));
                server.insert("layouts", saved);
            }
            saved.add("items", call.json().get("items"));
            return 1;
        });
        server.on("POST", "crm/platform/stats/present/{type}", call -> present(call, call.path("type")).size());
        server.on("POST", "crm/customer/feed/platform/present", call -> items(page(call, present(call, "CUSTOMER"))));
        server.on("POST", "crm/contact/feed/platform/present", call -> items(page(call, present(call, "CONTACT"))));
        server.on("POST", "crm/contract/feed/platform/present", call -> items(page(call, present(call, "CONTRACT"))));
        server.on("POST", "crm/opportunity/feed/platform/present", call -> items(page(call, present(call, "OPPORTUNITY"))));
        server.on("POST", "crm/approval/deal/feed/platform/present", call -> items(page(call, present(call, "DEAL"))));
        server.on("POST", "crm/comment/feed/platform/statistics/present/OUTDOOR", call -> items(new ArrayList<>()));
        server.on("POST", "crm/platform/stats/customer", call -> {
            List<JsonObject> mine = visible(call, "customers", inScope(call));
            JsonObject stats = new JsonObject();
            stats.addProperty("ownedDeal", count(mine, row -> num(row, "dealStatus") == 1));
            stats.addProperty("ownedUnDeal", count(mine, row -> num(row, "dealStatus") != 1));
            stats.addProperty("retention", 0);
            stats.addProperty("joint", count(mine, row -> row.getAsJsonArray("joint").size() > 0));
            return stats;
        });
        server.on("POST", "crm/platform/stats/contract", call -> {
            double total = 0, paid = 0;
            for (JsonObject contract : visible(call, "contracts", inScope(call))) {
                total += dbl(contract, "totalAmount");
                paid += dbl(contract, "paidAmount");
            }
            JsonObject data = new JsonObject();
            data.addProperty("targetAmount", "0");
            data.addProperty("totalAmount", String.valueOf(total));
            data.addProperty("paidAmount", String.valueOf(paid));
            return data;
        });
        server.on("POST", "api/tourc/spectrum_insight", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("goal_status", "");
            data.add("insight", new JsonArray());
            return data;
        });
        server.on("POST", "crm/platform/stats/tourc/customer", call -> items(new ArrayList<>()));
        server.on("POST", "crm/customer/feed/platform/statistics/{type}", call -> items(new ArrayList<>()));
        server.on("POST", "crm/customer/feed/platform/tourc/{type}", call -> items(new ArrayList<>()));
        server.on("POST", "crm/customer/feed/platform/retention/fall/{type}", call -> items(new ArrayList<>()));
        server.on("POST", "crm/platform/feed/customer/followed/un", call -> {
            long before = System.currentTimeMillis() - call.json().get("days").getAsLong() * 86400000L;
            List<JsonObject> customers = visible(call, "customers", inScope(call).and(row -> lng(row, "followupAt") < before));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject customer : page(call, customers)) {
                JsonObject item = new JsonObject();
                item.add("id", customer.get("id"));
                item.add("name", customer.get("name"));
                item.add("dealStatus", customer.get("dealStatus"));
                item.add("followupAt", customer.get("followupAt"));
                item.addProperty("days", (System.currentTimeMillis() - Math.max(lng(customer, "followupAt"), lng(customer, "createdAt"))) / 86400000L);
                items.add(item);
            }
            return items(items);
        });
        server.on("GET", "customer/statics/amount", call -> {
            JsonObject me = call.requireUser();
            JsonObject counts = new JsonObject();
            counts.addProperty("ownedCustomerCount", visible(call, "customers", row -> str(row, "owner").equals(str(me, "id"))).size());
            counts.addProperty("jointCustomerCount", visible(call, "customers", row -> has(row.getAsJsonArray("joint"), str(me, "id"))).size());
            counts.addProperty("subCustomerCount", 0);
            counts.addProperty("retention", 0);
            return counts;
        });
        // dictionaries, views and rules
        server.on("GET", "customer/dict", call -> {
            call.requireUser();
            JsonObject dict = new JsonObject();
            dict.addProperty("version", 1);
            dict.addProperty("statusDefault", 1);
            dict.add("status", dict(STATUSES));
            dict.add("source", dict(SOURCES));
            dict.add("category", dict(CATEGORIES));
            dict.add("level", dict(LEVELS));
            dict.addProperty("statusName", "客户状态");
            dict.addProperty("sourceName", "客户来源");
            dict.addProperty("categoryName", "客户分类");
            dict.addProperty("levelName", "客户级别");
            return dict;
        });
        server.on("GET", "opportunity/rule/feed", call -> {
            call.requireUser();
            JsonObject rule = new JsonObject();
            rule.add("fieldItems", opportunityRules());
            rule.add("customFieldItems", new JsonArray());
            rule.add("progressView", progressViews());
            return rule;
        });
        server.on("GET", "crm/customer/rule/feed", call -> {
            call.requireUser();
            JsonObject rule = new JsonObject();
            rule.add("fieldItems", items(customerRules()).get("items"));
            rule.add("customFieldItems", new JsonArray());
            rule.addProperty("isRetentionFall", 0);
            rule.addProperty("isRetentionFallComment", 0);
            return rule;
        });
        server.on("GET", "crm/view/customer/view/my", call -> {
            call.requireUser();
            JsonArray views = new JsonArray();
            views.add(customerView());
            return views;
        });
        server.on("GET", "customer/create/pre", call -> {
            call.requireUser();
            JsonObject pre = new JsonObject();
            pre.addProperty("isCreateCustomer", 1);
            JsonArray views = new JsonArray();
            views.add(customerView());
            pre.add("viewList", views);
            pre.add("customFieldView", new JsonArray());
            pre.add("fieldRule", items(customerRules()));
            return pre;
        });
        server.on("GET", "crm/preference/scene/customer/feed/my", call -> items(new ArrayList<>()));
        server.on("GET", "crm/package/tourc", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("count", 0);
            return data;
        });
        server.on("GET", "crm-authorize/customer/principalIds", call -> {
            JsonObject me = call.requireUser();
            JsonObject data = new JsonObject();
            data.add("departmentIdFeed", new JsonArray());
            JsonArray employees = new JsonArray();
            employees.add(lngOf(str(me, "id")));
            data.add("employeeIdFeed", employees);
            return data;
        });
        // customers
        server.on("POST", "customer/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            require(body, "name", "客户名称不能为空");
            if (!findAll("customers", me, row -> str(row, "name").equals(str(body, "name"))).isEmpty()) {
                throw new StandInServer.Fail("1", "客户名称已存在");
            }
            JsonObject customer = newRecord(me, body, "customers");
            customer.addProperty("owner", lngOf(str(me, "id")));
            customer.addProperty("openseaId", 0);
            customer.add("joint", new JsonArray());
            customer.addProperty("dealStatus", 0);
            customer.addProperty("followupAt", 0);
            for (JsonElement contact : body.getAsJsonArray("newContacts")) {
                JsonObject row = newRecord(me, contact.getAsJsonObject(), "crmContacts");
                row.add("customerId", customer.get("id"));
            }
            for (JsonElement contactId : body.getAsJsonArray("ownedContacts")) {
                JsonObject contact = server.find("crmContacts", "id", contactId.getAsString());
                if (contact != null) {
                    contact.add("customerId", customer.get("id"));
                }
            }
            return customer.get("id");
        });
        server.on("POST", "customer/{id}/update", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "CUSTOMER_EDIT");
            for (Map.Entry<String, JsonElement> field : call.json().entrySet()) {
                customer.add(field.getKey(), field.getValue());
            }
            customer.addProperty("updatedAt", System.currentTimeMillis());
            return null;
        });
        server.on("POST", "customer/coordinate/update", call -> {
            JsonObject body = call.json();
            JsonObject customer = record(call, "customers", str(body, "customerId"), "CUSTOMER_EDIT");
            for (String key : new String[]{"coordinate", "place", "poiProvince", "poiCity", "poiDistrict"}) {
                if (body.has(key)) {
                    customer.add(key, body.get(key));
                }
            }
            return null;
        });
        server.on("POST", "customer/web/filter/my", call -> {
            JsonObject me = call.requireUser();
            String category = call.param("category");
            String id = str(me, "id");
            Predicate<JsonObject> mine = "OWNED".equals(category) ? row -> id.equals(str(row, "owner"))
                    : "JOINT".equals(category) ? row -> has(row.getAsJsonArray("joint"), id)
                    : row -> id.equals(str(row, "owner")) || has(row.getAsJsonArray("joint"), id);
            return items(page(call, filter(call, findAll("customers", me, mine))));
        });
        server.on("POST", "customer/web/filter/sub", call -> {
            JsonObject me = call.requireUser();
            // a member's subordinates: the administrator sees every other member's customers
            return items(page(call, filter(call, findAll("customers", me,
                    row -> isAdmin(me) && lng(row, "owner") != 0 && !str(row, "owner").equals(str(me, "id"))))));
        });
        server.on("GET", "customer/{id}", call -> {
            JsonObject customer = server.find("customers", "id", call.path("id"));
            JsonObject data = new JsonObject();
            List<String> ops = customerOps(call.requireUser(), customer);
            if (ops.isEmpty()) {
                data.addProperty("message", "没有查看该客户的权限");
                data.add("operations", new JsonArray());
                return data;
            }
            JsonObject item = withOwner(customer);
            item.addProperty("jointCount", customer.getAsJsonArray("joint").size());
            data.add("item", item);
            data.add("operations", array(ops));
            return data;
        });
        server.on("GET", "customer/{id}/view", call -> {
            JsonObject customer = server.find("customers", "id", call.path("id"));
            List<String> ops = customerOps(call.requireUser(), customer);
            JsonObject data = new JsonObject();
            data.add("operations", array(ops));
            data.addProperty("code", ops.isEmpty() ? 1 : 0);
            data.addProperty("message", ops.isEmpty() ? "没有查看该客户的权限" : "");
            if (!ops.isEmpty()) {
                JsonObject item = withOwner(customer);
                item.addProperty("createdAt", time(lng(customer, "createdAt")));
                item.addProperty("updatedAt", time(lng(customer, "updatedAt")));
                item.add("customFieldList", new JsonArray());
                data.add("item", item);
            }
            data.add("fieldRule", items(customerRules()));
            return data;
        });
        server.on("GET", "customer/{id}/mobile", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "CUSTOMER_ACCESS");
            JsonObject data = new JsonObject();
            JsonArray phone = new JsonArray();
            if (!isEmpty(str(customer, "phone"))) {
                phone.add(str(customer, "phone"));
            }
            data.add("phone", phone);
            JsonArray contactPhone = new JsonArray();
            for (JsonObject contact : server.findAll("crmContacts", "customerId", call.path("id"))) {
                for (String number : phones(contact)) {
                    JsonObject entry = new JsonObject();
                    entry.add("name", contact.get("name"));
                    entry.addProperty("phone", number);
                    contactPhone.add(entry);
                }
            }
            data.add("contactPhone", contactPhone);
            return data;
        });
        server.on("POST", "customer/feed/groups/aggr", call -> {
            JsonArray items = new JsonArray();
            for (JsonElement id : call.json().getAsJsonArray("customerIds")) {
                JsonObject customer = server.find("customers", "id", id.getAsString());
                if (customer == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("id", customer.get("id"));
                item.add("address", customer.get("address"));
                JsonArray contacts = new JsonArray();
                for (JsonObject contact : server.findAll("crmContacts", "customerId", id.getAsString())) {
                    contacts.add(contact);
                }
                item.add("contacts", contacts);
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return data;
        });
        server.on("POST", "crm/customer/feed/exist", call -> {
            String term = call.param("term");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject customer : findAll("customers", call.requireUser(), row -> matches(row, term))) {
                found.add(checking(customer, term));
            }
            return items(page(call, found));
        });
        server.on("POST", "customer/search/check", call -> {
            String term = call.param("item");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject customer : findAll("customers", call.requireUser(), row -> matches(row, term))) {
                found.add(checking(customer, term));
            }
            return items(page(call, found));
        });
        server.on("POST", "customer/search/all", call -> {
            JsonObject body = call.json();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject customer : visible(call, "customers", inScope(call))) {
                boolean ok = true;
                for (String key : new String[]{"source", "category", "level", "status"}) {
                    JsonArray wanted = body.getAsJsonArray(key);
                    ok &= wanted == null || wanted.size() == 0 || has(wanted, str(customer, key));
                }
                if (ok) {
                    found.add(withOwner(customer));
                }
            }
            return items(page(call, found));
        });
        server.on("POST", "customer/search/owned/rating", call -> {
            JsonObject data = new JsonObject();
            data.add("ratingItemList", rating(call, "customers", "owner", false));
            return data;
        });
        // joint followers and owner
        server.on("GET", "customer/{id}/joint/view", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "JOINT_ACCESS");
            JsonArray principals = new JsonArray();
            for (JsonElement id : customer.getAsJsonArray("joint")) {
                JsonObject principal = new JsonObject();
                principal.add("principalId", id);
                principal.add("principalIdInfo", userMeta(id.getAsString()));
                JsonObject options = customer.has("jointOptions") ? customer.getAsJsonObject("jointOptions") : new JsonObject();
                for (String key : new String[]{"optionsCustomer", "optionsContact", "optionsContract"}) {
                    principal.addProperty(key, options.has(key) ? options.get(key).getAsInt() : 1);
                }
                principals.add(principal);
            }
            JsonObject item = new JsonObject();
            item.add("customerId", customer.get("id"));
            item.add("owner", customer.get("owner"));
            item.add("ownerInfo", userMeta(str(customer, "owner")));
            item.add("principals", principals);
            JsonObject data = new JsonObject();
            data.add("item", item);
            data.add("operations", array(customerOps(call.requireUser(), customer)));
            return data;
        });
        server.on("POST", "customer/{id}/joint", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "JOINT_CHANGE");
            JsonElement ids = call.json().get("principalIds");
            if (ids == null || !ids.isJsonArray()) {
                throw new StandInServer.Fail("1", "请选择联合跟进人");
            }
            for (JsonElement id : ids.getAsJsonArray()) {
                if (!has(customer.getAsJsonArray("joint"), id.getAsString()) && !id.getAsString().equals(str(customer, "owner"))) {
                    customer.getAsJsonArray("joint").add(lngOf(id.getAsString()));
                }
            }
            return null;
        });
        server.on("DELETE", "customer/{id}/joint", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "JOINT_CHANGE");
            String principal = call.query("principalId");
            JsonArray left = new JsonArray();
            for (JsonElement id : customer.getAsJsonArray("joint")) {
                if (!id.getAsString().equals(principal)) {
                    left.add(id);
                }
            }
            customer.add("joint", left);
            return null;
        });
        server.on("POST", "customer/{id}/joint/options", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "JOINT_CHANGE");
            customer.add("jointOptions", call.jsonElement());
            return null;
        });
        server.on("PUT", "customer/{id}/owner", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "OWNER_CHANGE");
            String owner = call.param("principalId");
            if (server.find("users", "id", owner) == null) {
                throw new StandInServer.Fail("1", "负责人不存在");
            }
            if ("1".equals(call.param("addToJoint")) && !has(customer.getAsJsonArray("joint"), str(customer, "owner"))) {
                customer.getAsJsonArray("joint").add(customer.get("owner"));
            }
            customer.addProperty("owner", lngOf(owner));
            JsonArray joint = new JsonArray();
            for (JsonElement id : customer.getAsJsonArray("joint")) {
                if (!id.getAsString().equals(owner)) {
                    joint.add(id);
                }
            }
            customer.add("joint", joint);
            return null;
        });
        // open sea
        server.on("GET", "opensea", call -> {
            call.requireUser();
            JsonObject sea = new JsonObject();
            sea.addProperty("id", 1);
            sea.addProperty("name", "公海");
            List<JsonObject> seas = new ArrayList<>();
            seas.add(sea);
            return items(seas);
        });
        server.on("POST", "opensea/customer/put", call -> {
            JsonObject body = call.json();
            JsonObject customer = record(call, "customers", str(body, "customerId"), "CUSTOMER_PUT_OPENSEA");
            customer.addProperty("owner", 0);
            customer.addProperty("openseaId", body.has("openseaId") && lng(body, "openseaId") > 0 ? lng(body, "openseaId") : 1);
            customer.add("joint", new JsonArray());
            customer.addProperty("updatedAt", System.currentTimeMillis());
            return null;
        });
        server.on("POST", "opensea/customer/grouplist", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonArray ids = body.getAsJsonArray("ids");
            String item = call.param("item");
            List<JsonObject> sea = new ArrayList<>();
            for (JsonObject customer : findAll("customers", me, row -> lng(row, "owner") == 0)) {
                if ((ids == null || ids.size() == 0 || has(ids, str(customer, "openseaId"))) && (isEmpty(item) || str(customer, "name").contains(item))) {
                    JsonObject row = copy(customer);
                    row.addProperty("openSeaScore", 0);
                    row.addProperty("openSeaStar", 0);
                    sea.add(row);
                }
            }
            JsonObject data = items(page(call, sea));
            data.add("operations", array(listOf("CUSTOMER_ACCESS", "CUSTOMER_ACQUIRE")));
            return data;
        });
        server.on("POST", "opensea/customer/acquire", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject customer = server.find("customers", "id", str(body, "customerId"));
            if (customer == null || !str(customer, "orgId").equals(str(me, "orgId"))) {
                throw new StandInServer.Fail("1", "客户不存在");
            }
            if (lng(customer, "owner") != 0) {
                throw new StandInServer.Fail("1", "该客户已被领取");
            }
            customer.addProperty("owner", lngOf(str(me, "id")));
            customer.addProperty("openseaId", 0);
            customer.addProperty("updatedAt", System.currentTimeMillis());
            return null;
        });
        server.on("POST", "rush/api/opensea/reduce/score", call -> null);
        // contacts
        server.on("GET", "crm/contact/create/pre", call -> {
            JsonObject me = call.requireUser();
            String customerId = call.query("customerId");
            JsonObject pre = new JsonObject();
            if (customerId != null && !customerOps(me, server.find("customers", "id", customerId)).contains("CONTACT_CREATE")) {
                pre.addProperty("isCreate", 0);
                pre.addProperty("message", "没有为该客户新建联系人的权限");
                return pre;
            }
            pre.addProperty("isCreate", 1);
            pre.add("customFieldView", new JsonArray());
            pre.add("fieldRule", items(contactRules()));
            return pre;
        });
        server.on("POST", "contact/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            require(body, "name", "联系人姓名不能为空");
            if (body.has("customerId")) {
                record(call, "customers", str(body, "customerId"), "CONTACT_CREATE");
            }
            JsonObject contact = newRecord(me, body, "crmContacts");
            return contact.get("id");
        });
        server.on("POST", "contact/{id}/update", call -> {
            JsonObject contact = contact(call, call.path("id"), "CONTACT_EDIT");
            for (Map.Entry<String, JsonElement> field : call.json().entrySet()) {
                contact.add(field.getKey(), field.getValue());
            }
            contact.addProperty("updatedAt", System.currentTimeMillis());
            return null;
        });
        server.on("POST", "contact/filter/my", call -> items(page(call, filter(call, contacts(call)))));
        server.on("POST", "crm/contact/search/my/sub", call -> items(page(call, filter(call, contacts(call)))));
        server.on("GET", "contact/feed/customer/{id}", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "CUSTOMER_ACCESS");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject contact : server.findAll("crmContacts", "customerId", call.path("id"))) {
                rows.add(contactRow(call.requireUser(), contact));
            }
            JsonObject data = items(page(call, rows));
            data.add("operations", array(customerOps(call.requireUser(), customer)));
            return data;
        });
        server.on("GET", "crm/contact/{id}/view", call -> {
            JsonObject me = call.requireUser();
            JsonObject contact = server.find("crmContacts", "id", call.path("id"));
            List<String> ops = contactOps(me, contact);
            JsonObject data = new JsonObject();
            data.add("operations", array(ops));
            if (!ops.isEmpty()) {
                JsonObject item = contactRow(me, contact);
                item.add("customFieldList", new JsonArray());
                data.add("item", item);
                data.add("fieldRule", items(contactRules()));
            }
            return data;
        });
        server.on("POST", "contact/import", call -> {
            JsonObject me = call.requireUser();
            JsonArray ids = new JsonArray();
            for (JsonElement item : call.json().getAsJsonArray("items")) {
                JsonObject contact = newRecord(me, item.getAsJsonObject(), "crmContacts");
                ids.add(str(contact, "id"));
            }
            return ids;
        });
        server.on("POST", "crm/comment/create/customer/{id}/contact", call -> null);
        // opportunities
        server.on("GET", "opportunity/create/pre", call -> {
            call.requireUser();
            JsonObject pre = new JsonObject();
            pre.add("customFieldView", new JsonArray());
            JsonObject rules = new JsonObject();
            rules.add("items", opportunityRules());
            pre.add("fieldRule", rules);
            pre.add("progressView", progressViews());
            return pre;
        });
        server.on("POST", "opportunity/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            require(body, "name", "商机名称不能为空");
            if (lng(body, "customerId") == 0) {
                throw new StandInServer.Fail("1", "请选择客户");
            }
            JsonObject customer = record(call, "customers", str(body, "customerId"), "OPPORTUNITY_CREATE");
            if (!customerOps(me, customer).contains("OPPORTUNITY_CREATE")) {
                throw new StandInServer.Fail("403", "没有为该客户新建商机的权限");
            }
            JsonObject opportunity = newRecord(me, body, "opportunities");
            setStage(opportunity, num(body, "stageId"));
            return opportunity.get("id");
        });
        server.on("POST", "opportunity/{id}/update", call -> {
            JsonObject opportunity = opportunity(call, call.path("id"), "OPPORTUNITY_EDIT");
            for (Map.Entry<String, JsonElement> field : call.json().entrySet()) {
                opportunity.add(field.getKey(), field.getValue());
            }
            setStage(opportunity, num(opportunity, "stageId"));
            return null;
        });
        server.on("POST", "crm/opportunity/{id}/progress/update", call -> {
            JsonObject opportunity = opportunity(call, call.path("id"), "OPPORTUNITY_EDIT");
            int stage = parse(call.param("stageId"), 0);
            if (stage < 1 || stage > STAGES.length) {
                throw new StandInServer.Fail("1", "销售阶段不存在");
            }
            opportunity.addProperty("progressId", parse(call.param("progressId"), 1));
            setStage(opportunity, stage);
            return null;
        });
        server.on("DELETE", "opportunity/{id}/delete", call -> {
            server.table("opportunities").remove(opportunity(call, call.path("id"), "OPPORTUNITY_DELETE"));
            return null;
        });
        server.on("GET", "opportunity/{id}/view", call -> portal(call, server.find("opportunities", "id", call.path("id"))));
        server.on("GET", "opportunity/{id}/portal", call -> portal(call, server.find("opportunities", "id", call.path("id"))));
        server.on("POST", "opportunity/feed/my", call -> {
            JsonObject me = call.requireUser();
            return items(page(call, filter(call, opportunities(call, row -> str(row, "owner").equals(str(me, "id"))))));
        });
        server.on("POST", "opportunity/feed/sub", call -> {
            JsonObject me = call.requireUser();
            return items(page(call, filter(call, opportunities(call, row -> isAdmin(me) && !str(row, "owner").equals(str(me, "id"))))));
        });
        server.on("GET", "opportunity/feed/customer/{id}", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "CUSTOMER_ACCESS");
            JsonObject data = items(page(call, opportunities(call, row -> str(row, "customerId").equals(call.path("id")))));
            data.add("operations", array(customerOps(call.requireUser(), customer)));
            return data;
        });
        server.on("POST", "opportunity/feed/scope/progress", call -> {
            JsonArray stages = call.json().getAsJsonArray("stage");
            long[] range = range(call.param("time"));
            return items(page(call, opportunities(call, inScope(call).and(row -> (stages == null || stages.size() == 0
                    || has(stages, str(row, "stageId"))) && lng(row, "createdAt") >= range[0] && lng(row, "createdAt") < range[1]))));
        });
        server.on("POST", "crm/platform/feed/opportunity/done/un", call -> {
            long until = System.currentTimeMillis() + call.json().get("days").getAsLong() * 86400000L;
            return items(page(call, opportunities(call, inScope(call).and(row -> num(row, "changesType") == 0
                    && lng(row, "expectedTime") > 0 && lng(row, "expectedTime") <= until))));
        });
        server.on("POST", "crm/opportunity/statics/funnel", call -> {
            long[] range = range(call.param("time"));
            List<JsonObject> rows = opportunities(call, inScope(call).and(row -> lng(row, "createdAt") >= range[0]
                    && lng(row, "createdAt") < range[1]));
            List<JsonObject> funnel = new ArrayList<>();
            for (int i = 0; i < STAGES.length; i++) {
                int stage = i + 1;
                double amount = 0;
                int count = 0;
                for (JsonObject row : rows) {
                    if (num(row, "stageId") == stage) {
                        count++;
                        amount += dbl(row, "expectedAmount");
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("progress", stage);
                item.addProperty("name", STAGES[i][0]);
                item.addProperty("type", i == 4 ? "SUCCESS" : i == 5 ? "FAIL" : "DEFAULT");
                item.addProperty("count", count);
                item.addProperty("percentage", Integer.parseInt(STAGES[i][1]));
                item.addProperty("stageAmount", String.valueOf(amount));
                funnel.add(item);
            }
            return items(funnel);
        });
    }

    // ---- opportunities

    /**
     * Moves the opportunity to the stage of the default process: its name, percentage and whether
     * it is won (changesType 2) or lost (1).
     */
    static void setStage(JsonObject opportunity, int stage) {
        if (stage < 1 || stage > STAGES.length) {
            stage = 1;
        }
        opportunity.addProperty("stageId", stage);
        opportunity.addProperty("progressId", 1);
        opportunity.addProperty("progressName", STAGES[stage - 1][0]);
        opportunity.addProperty("progress", Integer.parseInt(STAGES[stage - 1][1]));
        opportunity.addProperty("changesType", stage == 5 ? 2 : stage == 6 ? 1 : 0);
        opportunity.addProperty("updatedAt", System.currentTimeMillis());
    }

    /**
     * An opportunity's rights: those of its customer (creating on a customer lets one edit what
     * one created).
     */
    List<String> opportunityOps(JsonObject me, JsonObject opportunity) {
        List<String> ops = new ArrayList<>();
        if (opportunity == null || !str(opportunity, "orgId").equals(str(me, "orgId"))) {
            return ops;
        }
        List<String> customer = customerOps(me, server.find("customers", "id", str(opportunity, "customerId")));
        boolean own = str(opportunity, "owner").equals(str(me, "id"));
        if (customer.contains("CUSTOMER_ACCESS") || own) {
            Collections.addAll(ops, "OPPORTUNITY_ACCESS", "COMMENT_ACCESS", "COMMENT_CREATE");
        }
        if (customer.contains("CUSTOMER_EDIT") || own) {
            Collections.addAll(ops, "OPPORTUNITY_EDIT", "OPPORTUNITY_DELETE", "CONTRACT_CREATE");
        }
        return ops;
    }

    JsonObject opportunity(StandInServer.Call call, String id, String operation) {
        JsonObject opportunity = server.find("opportunities", "id", id);
        if (opportunity == null) {
            throw new StandInServer.Fail("404", "该商机不存在或已被删除");
        }
        if (!opportunityOps(call.requireUser(), opportunity).contains(operation)) {
            throw new StandInServer.Fail("403", "没有权限");
        }
        return opportunity;
    }

    JsonObject opportunityRow(JsonObject me, JsonObject opportunity) {
        JsonObject row = copy(opportunity);
        row.remove("customValueList");
        JsonObject customer = server.find("customers", "id", str(opportunity, "customerId"));
        row.add("customerName", customer == null ? null : customer.get("name"));
        row.add("customerOwnerIdInfo", customer == null || lng(customer, "owner") == 0 ? null : userMeta(str(customer, "owner")));
        row.add("ownerInfo", userMeta(str(opportunity, "owner")));
        int level = num(opportunity, "level");
        row.addProperty("levelName", level >= 1 && level <= OPPORTUNITY_LEVELS.length ? OPPORTUNITY_LEVELS[level - 1] : "");
        row.addProperty("stageAmount", str(opportunity, "expectedAmount"));
        row.add("operations", array(opportunityOps(me, opportunity)));
        return row;
    }

    List<JsonObject> opportunities(StandInServer.Call call, Predicate<JsonObject> match) {
        JsonObject me = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject opportunity : findAll("opportunities", me, match)) {
            if (opportunityOps(me, opportunity).contains("OPPORTUNITY_ACCESS")) {
                rows.add(opportunityRow(me, opportunity));
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> lng(row, "createdAt")).reversed());
        return rows;
    }

    /**
     * An opportunity with the caller's rights, its sales process and its field rules; without the
     * item when the caller may not see it.
     */
    JsonObject portal(StandInServer.Call call, JsonObject opportunity) {
        JsonObject me = call.requireUser();
        List<String> ops = opportunityOps(me, opportunity);
        JsonObject data = new JsonObject();
        data.add("operations", array(ops));
        data.add("item", opportunity == null ? new JsonObject() : opportunityRow(me, opportunity));
        data.add("progressStage", progressViews().get(0));
        JsonObject rules = new JsonObject();
        rules.add("items", opportunityRules());
        data.add("fieldRule", rules);
        return data;
    }

    // ---- contacts

    static List<JsonObject> contactRules() {
        List<JsonObject> rules = new ArrayList<>();
        rules.add(rule("name", "姓名", 1));
        rules.add(rule("phone", "电话", 0));
        rules.add(rule("title", "职位", 0));
        rules.add(rule("department", "部门", 0));
        rules.add(rule("email", "邮箱", 0));
        rules.add(rule("address", "地址", 0));
        rules.add(rule("description", "备注", 0));
        return rules;
    }

    /**
     * A contact's rights: those of its customer, or all of them for its owner and the
     * administrator when it has none.
     */
    List<String> contactOps(JsonObject me, JsonObject contact) {
        List<String> ops = new ArrayList<>();
        if (contact == null || !str(contact, "orgId").equals(str(me, "orgId"))) {
            return ops;
        }
        JsonObject customer = server.find("customers", "id", str(contact, "customerId"));
        boolean full = customer == null ? str(contact, "owner").equals(str(me, "id")) || isAdmin(me)
                : customerOps(me, customer).contains("CUSTOMER_EDIT");
        boolean read = full || customer != null && customerOps(me, customer).contains("CUSTOMER_ACCESS");
        if (read) {
            Collections.addAll(ops, "CONTACT_ACCESS", "COMMENT_ACCESS", "COMMENT_CREATE");
        }
        if (full) {
            Collections.addAll(ops, "CONTACT_EDIT", "CONTACT_DELETE");
        }
        return ops;
    }

    JsonObject contactRow(JsonObject me, JsonObject contact) {
        JsonObject row = copy(contact);
        JsonObject customer = server.find("customers", "id", str(contact, "customerId"));
        if (customer != null) {
            row.add("customerName", customer.get("name"));
        }
        row.add("operations", array(contactOps(me, contact)));
        row.add("ownerInfo", userMeta(str(contact, "owner")));
        return row;
    }

    List<JsonObject> contacts(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject contact : findAll("crmContacts", me, row -> true)) {
            if (!contactOps(me, contact).isEmpty()) {
                rows.add(contactRow(me, contact));
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> lng(row, "createdAt")).reversed());
        return rows;
    }

    JsonObject contact(StandInServer.Call call, String id, String operation) {
        JsonObject contact = server.find("crmContacts", "id", id);
        if (!contactOps(call.requireUser(), contact).contains(operation)) {
            throw new StandInServer.Fail("403", "没有权限");
        }
        return contact;
    }

    // ---- the company's defaults

    private JsonObject layouts(JsonObject me) {
        JsonObject saved = server.find("layouts", "userId", str(me, "id"));
        JsonObject data = new JsonObject();
        if (saved != null) {
            data.add("items", saved.get("items"));
            return data;
        }
        JsonArray items = new JsonArray();
        items.add(layout(1, 1, "销售漏斗", "销售趋势", "业绩排行", "执行力排行", "客户排行", "存量客户"));
        items.add(layout(2, 0, "客户资源", "跟进记录", "回款计划", "客户跟进", "未跟进客户", "成交客户", "商机提醒"));
        data.add("items", items);
        return data;
    }

    private static JsonObject layout(int id, int defaultCheck, String... names) {
        JsonObject layout = new JsonObject();
        layout.addProperty("id", id);
        layout.addProperty("defaultCheck", defaultCheck);
        JsonArray cards = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject card = new JsonObject();
            card.addProperty("id", i + 1);
            card.addProperty("name", names[i]);
            card.addProperty("hidden", 0);
            cards.add(card);
        }
        layout.add("item", cards);
        return layout;
    }

    static JsonArray dict(String[] names) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", i + 1);
            item.addProperty("name", names[i]);
            item.addProperty("orderIndex", i);
            items.add(item);
        }
        return items;
    }

    static JsonObject rule(String field, String name, int required) {
        JsonObject rule = new JsonObject();
        rule.addProperty("field", field);
        rule.addProperty("fieldName", name);
        rule.addProperty("hidden", 0);
        rule.addProperty("required", required);
        return rule;
    }

    static List<JsonObject> customerRules() {
        List<JsonObject> rules = new ArrayList<>();
        rules.add(rule("name", "客户名称", 1));
        rules.add(rule("phone", "电话", 0));
        rules.add(rule("fax", "传真", 0));
        rules.add(rule("url", "网址", 0));
        rules.add(rule("address", "地址", 0));
        rules.add(rule("zipcode", "邮编", 0));
        rules.add(rule("qq", "QQ", 0));
        rules.add(rule("weChat", "微信", 0));
        rules.add(rule("description", "备注", 0));
        rules.add(rule("status", "客户状态", 0));
        rules.add(rule("source", "客户来源", 0));
        rules.add(rule("category", "客户分类", 0));
        rules.add(rule("level", "客户级别", 0));
        return rules;
    }

    static JsonObject customerView() {
        JsonObject view = new JsonObject();
        view.addProperty("viewId", -1);
        view.addProperty("viewName", "默认视图");
        view.add("customField", new JsonArray());
        JsonArray rules = new JsonArray();
        for (JsonObject rule : customerRules()) {
            rules.add(rule);
        }
        view.add("fieldRule", rules);
        return view;
    }

    static JsonArray opportunityRules() {
        JsonArray rules = new JsonArray();
        rules.add(rule("name", "商机名称", 1));
        rules.add(rule("customerId", "客户名称", 1));
        rules.add(rule("expectedAmount", "预计成交金额", 0));
        rules.add(rule("expectedTime", "预计成交时间", 0));
        JsonObject level = rule("level", "商机级别", 0);
        level.add("options", dict(OPPORTUNITY_LEVELS));
        rules.add(level);
        rules.add(rule("progressId", "销售阶段", 1));
        rules.add(rule("description", "备注", 0));
        return rules;
    }

    static JsonArray progressViews() {
        JsonArray views = new JsonArray();
        JsonObject progress = new JsonObject();
        progress.addProperty("id", 1);
        progress.addProperty("progressName", "默认销售流程");
        progress.addProperty("type", 1);
        JsonArray stages = new JsonArray();
        for (int i = 0; i < STAGES.length; i++) {
            JsonObject stage = new JsonObject();
            stage.addProperty("id", i + 1);
            stage.addProperty("stageName", STAGES[i][0]);
            stage.addProperty("percentage", Integer.parseInt(STAGES[i][1]));
            stage.addProperty("order", i + 1);
            // type 0 a stage on the way, 2 won, 1 lost
            stage.addProperty("type", i == 4 ? 2 : i == 5 ? 1 : 0);
            stages.add(stage);
        }
        progress.add("progressStageItem", stages);
        views.add(progress);
        return views;
    }

    // ---- records and rights

    private JsonObject newRecord(JsonObject me, JsonObject body, String table) {
        JsonObject row = copy(body);
        row.remove("id");
        row.addProperty("id", lngOf(server.newId()));
        row.addProperty("orgId", str(me, "orgId"));
        row.addProperty("createdById", lngOf(str(me, "id")));
        if (!row.has("owner")) {
            row.addProperty("owner", lngOf(str(me, "id")));
        }
        long now = System.currentTimeMillis();
        row.addProperty("createdAt", now);
        row.addProperty("updatedAt", now);
        return server.insert(table, row);
    }

    static boolean isAdmin(JsonObject user) {
        JsonElement roles = user.get("roles");
        return roles != null && roles.toString().contains("\"1\"");
    }

    /**
     * The rights of the member on a customer: all of them for its owner, its creator while it has
     * no other owner, and the administrator; reading and following up for a joint follower.
     */
    List<String> customerOps(JsonObject me, JsonObject customer) {
        List<String> ops = new ArrayList<>();
        if (customer == null || !str(customer, "orgId").equals(str(me, "orgId"))) {
            return ops;
        }
        String id = str(me, "id");
        if (lng(customer, "owner") == 0) {
            ops.add("CUSTOMER_ACCESS");
            ops.add("COMMENT_ACCESS");
            ops.add("COMMENT_CREATE");
            ops.add("CUSTOMER_ACQUIRE");
        } else if (id.equals(str(customer, "owner")) || isAdmin(me)) {
            Collections.addAll(ops, CUSTOMER_OPS);
        } else if (has(customer.getAsJsonArray("joint"), id)) {
            Collections.addAll(ops, "CUSTOMER_ACCESS", "COMMENT_ACCESS", "COMMENT_CREATE", "JOINT_ACCESS", "CONTACT_CREATE",
                    "OPPORTUNITY_CREATE");
        }
        return ops;
    }

    /**
     * The record of the caller's company that the caller may use for the operation; an error
     * reply otherwise.
     */
    JsonObject record(StandInServer.Call call, String table, String id, String operation) {
        JsonObject me = call.requireUser();
        JsonObject row = server.find(table, "id", id);
        if (row == null || !str(row, "orgId").equals(str(me, "orgId"))) {
            throw new StandInServer.Fail("404", "该记录不存在或已被删除");
        }
        JsonObject customer = "customers".equals(table) ? row : server.find("customers", "id", str(row, "customerId"));
        boolean allowed = customerOps(me, customer).contains(operation.startsWith("CUSTOMER") || operation.startsWith("JOINT")
                || operation.startsWith("OWNER") ? operation : "CUSTOMER_ACCESS")
                || str(row, "owner").equals(str(me, "id")) || isAdmin(me);
        if (!allowed) {
            throw new StandInServer.Fail("403", "没有权限");
        }
        return row;
    }

    /**
     * The rows of the table in the caller's company that the caller may see and that match.
     */
    List<JsonObject> visible(StandInServer.Call call, String table, Predicate<JsonObject> match) {
        JsonObject me = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : findAll(table, me, match)) {
            JsonObject customer = "customers".equals(table) ? row : server.find("customers", "id", str(row, "customerId"));
            if (customer == null ? str(row, "owner").equals(str(me, "id")) || isAdmin(me) : !customerOps(me, customer).isEmpty()
                    && lng(customer, "owner") != 0) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> lng(row, "createdAt")).reversed());
        return rows;
    }

    List<JsonObject> findAll(String table, JsonObject me, Predicate<JsonObject> match) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.findAll(table, "orgId", str(me, "orgId"))) {
            if (match.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Rows whose owner is in the call's scope (member ids; the company's or a department's id, or
     * none, stands for everyone).
     */
    Predicate<JsonObject> inScope(StandInServer.Call call) {
        JsonElement scope = call.json().get("scope");
        List<String> members = new ArrayList<>();
        if (scope != null && scope.isJsonArray()) {
            for (JsonElement id : scope.getAsJsonArray()) {
                if (server.find("users", "id", id.getAsString()) != null) {
                    members.add(id.getAsString());
                } else {
                    return row -> true;
                }
            }
        }
        return row -> members.isEmpty() || members.contains(str(row, "owner")) || members.contains(str(row, "createdById"));
    }

    /**
     * The records of one kind entered in the call's time range (e.g. MONTH_THIS) by the scope.
     */
    List<JsonObject> present(StandInServer.Call call, String type) {
        long[] range = range(call.param("time") != null ? call.param("time") : call.param("filterTime"));
        Predicate<JsonObject> when = row -> lng(row, "createdAt") >= range[0] && lng(row, "createdAt") < range[1];
        String table = "CUSTOMER".equals(type) ? "customers" : "CONTACT".equals(type) ? "crmContacts" : "CONTRACT".equals(type)
                ? "contracts" : "OPPORTUNITY".equals(type) ? "opportunities" : "DEAL".equals(type) ? "dealApprovals" : "outdoor";
        Predicate<JsonObject> match = inScope(call).and(when);
        if ("DEAL".equals(type)) {
            match = match.and(row -> num(row, "status") == 2 && "DEAL".equals(str(row, "approvalType")));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : visible(call, table, match)) {
            rows.add("customers".equals(table) ? withOwner(row) : row);
        }
        return rows;
    }

    /**
     * The start and end of a named time range (WEEK_THIS, MONTH_LAST, QUARTER_THIS, YEAR_LAST ...);
     * all time for an unknown name.
     */
    static long[] range(String name) {
        if (name == null || !name.contains("_")) {
            return new long[]{0, Long.MAX_VALUE};
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        String unit = name.substring(0, name.indexOf('_'));
        int field;
        int length = 1;
        if ("WEEK".equals(unit)) {
            start.setFirstDayOfWeek(Calendar.MONDAY);
            start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            field = Calendar.WEEK_OF_YEAR;
        } else if ("QUARTER".equals(unit)) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3);
            field = Calendar.MONTH;
            length = 3;
        } else if ("YEAR".equals(unit)) {
            start.set(Calendar.DAY_OF_YEAR, 1);
            field = Calendar.YEAR;
        } else if ("MONTH".equals(unit)) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            field = Calendar.MONTH;
        } else {
            return new long[]{0, Long.MAX_VALUE};
        }
        if (name.endsWith("_LAST")) {
            start.add(field, -length);
        }
        Calendar end = (Calendar) start.clone();
        end.add(field, length);
        return new long[]{start.getTimeInMillis(), end.getTimeInMillis()};
    }

    /**
     * A list call's filter: items {field: value} (dictionary ids separated by commas, or a text
     * that the field contains), the search word "item", and the order (orderField,
     * orderDirection).
     */
    List<JsonObject> filter(StandInServer.Call call, List<JsonObject> rows) {
        JsonObject body = call.json();
        List<JsonObject> found = new ArrayList<>();
        Predicate<JsonObject> scope = inScope(call);
        for (JsonObject row : rows) {
            boolean ok = scope.test(row);
            if (body.has("items") && body.get("items").isJsonObject()) {
                for (Map.Entry<String, JsonElement> item : body.getAsJsonObject("items").entrySet()) {
                    String value = item.getValue().getAsString();
                    String field = str(row, item.getKey());
                    if (value.matches("[0-9,]+") && field != null && field.matches("[0-9]+")) {
                        ok &= ("," + value + ",").contains("," + field + ",");
                    } else if (!value.contains("|")) {
                        ok &= field != null && field.contains(value);
                    }
                }
            }
            String item = str(body, "item");
            ok &= isEmpty(item) || matches(row, item);
            if (ok) {
                found.add("customers".equals(tableOf(row)) ? withOwner(row) : row);
            }
        }
        String field = str(body, "orderField");
        if (!isEmpty(field)) {
            Comparator<JsonObject> order = Comparator.comparing((JsonObject row) -> {
                JsonElement value = row.get(field);
                return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                        ? String.format(Locale.ROOT, "%020.2f", value.getAsDouble()) : value.getAsString();
            });
            found.sort("ASC".equalsIgnoreCase(str(body, "orderDirection")) ? order : order.reversed());
        }
        return found;
    }

    private String tableOf(JsonObject row) {
        return row.has("openseaId") ? "customers" : "";
    }

    static boolean matches(JsonObject row, String term) {
        if (isEmpty(term)) {
            return true;
        }
        for (String key : new String[]{"name", "phone", "qq", "weChat", "customerName", "companyName"}) {
            String value = str(row, key);
            if (value != null && value.contains(term)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The duplicate check's answer for a customer: who has it and which of its numbers match.
     */
    JsonObject checking(JsonObject customer, String term) {
        JsonObject item = new JsonObject();
        item.add("customerId", customer.get("id"));
        item.add("customerName", customer.get("name"));
        item.add("owner", customer.get("owner"));
        item.add("ownerInfo", lng(customer, "owner") == 0 ? new JsonObject() : userMeta(str(customer, "owner")));
        item.add("openseaId", customer.get("openseaId"));
        item.addProperty("openseaName", lng(customer, "openseaId") == 0 ? "" : "公海");
        item.addProperty("customerPhoneCount", term.equals(str(customer, "phone")) ? 1 : 0);
        item.addProperty("customerQQCount", term.equals(str(customer, "qq")) ? 1 : 0);
        item.addProperty("customerWeChatCount", term.equals(str(customer, "weChat")) ? 1 : 0);
        int contactPhones = 0;
        for (JsonObject contact : server.findAll("crmContacts", "customerId", str(customer, "id"))) {
            contactPhones += phones(contact).contains(term) ? 1 : 0;
        }
        item.addProperty("contactPhoneCount", contactPhones);
        return item;
    }

    /**
     * Top members by the number of rows they own in the table (or by the amount field), for the
     * rating lists.
     */
    JsonArray rating(StandInServer.Call call, String table, String byField, boolean amount) {
        JsonObject me = call.requireUser();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
            if (!"1".equals(str(user, "audit"))) {
                continue;
            }
            int count = 0;
            double sum = 0;
            for (JsonObject row : findAll(table, me, row -> str(row, byField).equals(str(user, "id")))) {
                count++;
                sum += amount ? dbl(row, "totalAmount") : 0;
            }
            JsonObject item = new JsonObject();
            item.addProperty("principalId", lngOf(str(user, "id")));
            item.add("principalIdInfo", userMeta(str(user, "id")));
            item.add("principalInfo", userMeta(str(user, "id")));
            item.addProperty("count", count);
            item.addProperty("amount", String.valueOf(sum));
            items.add(item);
        }
        items.sort(Comparator.comparingDouble((JsonObject item) -> amount ? dbl(item, "amount") : num(item, "count")).reversed());
        JsonArray ranked = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).addProperty("rating", i + 1);
            items.get(i).addProperty("index", i + 1);
            ranked.add(items.get(i));
        }
        return ranked;
    }

    // ---- JSON helpers

    /**
     * A copy of the customer with its owner's and creator's name cards.
     */
    JsonObject withOwner(JsonObject row) {
        JsonObject copy = copy(row);
        copy.add("ownerInfo", lng(row, "owner") == 0 ? JsonNullish() : userMeta(str(row, "owner")));
        copy.add("createdByIdInfo", userMeta(str(row, "createdById")));
        return copy;
    }

    private static JsonElement JsonNullish() {
        return com.google.gson.JsonNull.INSTANCE;
    }

    /**
     * A member's name card (UserMeta).
     */
    JsonObject userMeta(String userId) {
        JsonObject user = server.find("users", "id", userId);
        JsonObject meta = new JsonObject();
        meta.addProperty("id", userId);
        meta.addProperty("fullname", user == null ? "" : str(user, "fullname"));
        meta.addProperty("avatar", "");
        meta.addProperty("status", "1");
        meta.addProperty("tenantId", user == null ? "" : str(user, "orgId"));
        meta.addProperty("type", 2);
        return meta;
    }

    /**
     * The list of offset/limit of the call (body or query).
     */
    static List<JsonObject> page(StandInServer.Call call, List<JsonObject> rows) {
        int offset = parse(call.param("offset"), 0);
        int limit = parse(call.param("limit"), 20);
        if (call.param("pageIndex") != null) {
            limit = parse(call.param("pageSize"), 20);
            offset = parse(call.param("pageIndex"), 0) * limit;
        }
        return rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size()));
    }

    static JsonObject items(List<JsonObject> rows) {
        JsonArray items = new JsonArray();
        for (JsonObject row : rows) {
            items.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("total", rows.size());
        return data;
    }

    static JsonArray array(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    static List<String> listOf(String... values) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, values);
        return list;
    }

    static JsonObject copy(JsonObject row) {
        return new JsonParser().parse(row.toString()).getAsJsonObject();
    }

    static boolean has(JsonArray array, String value) {
        if (array == null) {
            return false;
        }
        for (JsonElement element : array) {
            if (element.isJsonPrimitive() && element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A contact's numbers (kept separated by commas).
     */
    static List<String> phones(JsonObject contact) {
        List<String> numbers = new ArrayList<>();
        if (!isEmpty(str(contact, "phone"))) {
            for (String number : str(contact, "phone").split(",")) {
                numbers.add(number.trim());
            }
        }
        return numbers;
    }

    static int count(List<JsonObject> rows, Predicate<JsonObject> match) {
        int count = 0;
        for (JsonObject row : rows) {
            count += match.test(row) ? 1 : 0;
        }
        return count;
    }

    static void require(JsonObject body, String key, String message) {
        if (isEmpty(str(body, key))) {
            throw new StandInServer.Fail("1", message);
        }
    }

    static String str(JsonObject row, String key) {
        return StandInServer.str(row, key);
    }

    static long lng(JsonObject row, String key) {
        String value = str(row, key);
        try {
            return value == null || value.isEmpty() ? 0 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int num(JsonObject row, String key) {
        return (int) lng(row, key);
    }

    static double dbl(JsonObject row, String key) {
        String value = str(row, key);
        try {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Long lngOf(String id) {
        return Long.parseLong(id);
    }

    static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
