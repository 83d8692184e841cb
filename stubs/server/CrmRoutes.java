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
import java.util.function.BiFunction;
import java.util.function.Predicate;

import static server.StandInServer.isAdmin;
import static server.StandInServer.isEmpty;
import static server.StandInServer.merge;
import static server.StandInServer.str;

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
 * <li>clueCalls (a lead's contacts taken: its clueId, by whom, when), likes {key (member id/story
 * id), value (1 有帮助, -1 没帮助, 0 none)}</li>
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
            JsonObject saved = server.findOrAdd("layouts", "userId", str(me, "id"));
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
        // the lead-finding package (customer insight, the deal index) is bought separately: the
        // company's row says so (tourcPackage 1), a new company has none
        server.on("GET", "crm/package/tourc", call -> num(company(call), "tourcPackage"));
        server.on("GET", "crm-authorize/customer/principalIds", call -> {
            JsonObject me = call.requireUser();
            JsonObject data = new JsonObject();
            JsonArray departments = new JsonArray();
            JsonArray employees = new JsonArray();
            if (isAdmin(me)) {
                // the company's id stands for the whole company, then its departments and members
                departments.add(lngOf(str(me, "orgId")));
                for (JsonObject dept : server.findAll("departments", "orgId", str(me, "orgId"))) {
                    departments.add(lngOf(str(dept, "id")));
                }
                for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
                    if ("1".equals(str(user, "audit"))) {
                        employees.add(lngOf(str(user, "id")));
                    }
                }
            } else {
                employees.add(lngOf(str(me, "id")));
            }
            data.add("departmentIdFeed", StandInServer.objectOf("items", departments));
            data.add("employeeIdFeed", StandInServer.objectOf("items", employees));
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
        server.on("POST", "customer/{id}/update", call -> updated(record(call, "customers", call.path("id"), "CUSTOMER_EDIT"), call));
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
            return StandInServer.objectOf("items", items);
        });
        server.on("POST", "crm/customer/feed/exist", call -> checkings(call, call.param("term")));
        server.on("POST", "customer/search/check", call -> checkings(call, call.param("item")));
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
            return StandInServer.objectOf("ratingItemList", rating(call, "customers", "owner", false));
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
            return withOps(items(page(call, sea)), listOf("CUSTOMER_ACCESS", "CUSTOMER_ACQUIRE"));
        });
        server.on("POST", "opensea/customer/acquire", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            JsonObject customer = server.findInOrg("customers", str(body, "customerId"), me, "1", "客户不存在");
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
        server.on("GET", "crm/contact/create/pre", call -> createPre(call, "CONTACT_CREATE", "没有为该客户新建联系人的权限", contactRules()));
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
        server.on("POST", "contact/{id}/update", call -> updated(contact(call, call.path("id"), "CONTACT_EDIT"), call));
        server.on("POST", "contact/filter/my", call -> items(page(call, filter(call, contacts(call)))));
        server.on("POST", "crm/contact/search/my/sub", call -> items(page(call, filter(call, contacts(call)))));
        server.on("GET", "contact/feed/customer/{id}", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "CUSTOMER_ACCESS");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject contact : server.findAll("crmContacts", "customerId", call.path("id"))) {
                rows.add(contactRow(call.requireUser(), contact));
            }
            return withOps(items(page(call, rows)), customerOps(call.requireUser(), customer));
        });
        server.on("GET", "crm/contact/{id}/view", call -> {
            JsonObject contact = server.find("crmContacts", "id", call.path("id"));
            return view(call, contact, contactOps(call.requireUser(), contact), "CONTACT_ACCESS", this::contactRow, contactRules());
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
            merge(opportunity, call.json());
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
        server.on("POST", "opportunity/feed/my", call -> items(page(call, filter(call, opportunities(call, owned(call.requireUser()))))));
        server.on("POST", "opportunity/feed/sub", call -> items(page(call, filter(call, opportunities(call, others(call.requireUser()))))));
        server.on("GET", "opportunity/feed/customer/{id}", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "CUSTOMER_ACCESS");
            return withOps(items(page(call, opportunities(call, row -> str(row, "customerId").equals(call.path("id"))))),
                    customerOps(call.requireUser(), customer));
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
        // contracts, payment plans and money received
        server.on("GET", "crm/contract/create/pre", call -> createPre(call, "CONTRACT_CREATE", "没有为该客户新建合同的权限", contractRules()));
        server.on("POST", "contract/create", call -> {
            JsonObject me = call.requireUser();
            JsonObject body = call.json();
            require(body, "name", "合同名称不能为空");
            if (lng(body, "customerId") == 0) {
                throw new StandInServer.Fail("1", "请选择客户");
            }
            if (!customerOps(me, server.find("customers", "id", str(body, "customerId"))).contains("CONTRACT_CREATE")) {
                throw new StandInServer.Fail("403", "没有为该客户新建合同的权限");
            }
            JsonObject contract = newRecord(me, body, "contracts");
            contract.addProperty("paidAmount", 0);
            return contract.get("id");
        });
        server.on("POST", "contract/{id}/update", call -> updated(contract(call, call.path("id"), "CONTRACT_EDIT"), call));
        server.on("POST", "contract/{id}/delete", call -> {
            server.table("contracts").remove(contract(call, call.path("id"), "CONTRACT_DELETE"));
            return null;
        });
        server.on("GET", "crm/contract/{id}/view", call -> {
            JsonObject contract = server.find("contracts", "id", call.path("id"));
            return view(call, contract, contractOps(call.requireUser(), contract), "CONTRACT_ACCESS", this::contractRow, contractRules());
        });
        server.on("GET", "contract/{id}/portal", call -> {
            JsonObject me = call.requireUser();
            JsonObject contract = server.find("contracts", "id", call.path("id"));
            List<String> ops = contractOps(me, contract);
            JsonObject data = new JsonObject();
            data.add("operations", array(ops));
            if (ops.contains("CONTRACT_ACCESS")) {
                data.add("item", contractRow(me, contract));
            } else {
                data.addProperty("message", "没有查看该合同的权限");
            }
            return data;
        });
        server.on("POST", "contract/web/filter/my", call -> items(page(call, filter(call, contracts(call, owned(call.requireUser()))))));
        server.on("POST", "contract/web/filter/sub", call -> items(page(call, filter(call, contracts(call, others(call.requireUser()))))));
        server.on("GET", "contract/feed/customer/{id}", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "CUSTOMER_ACCESS");
            List<String> ops = new ArrayList<>(customerOps(call.requireUser(), customer));
            ops.add("CONTRACT_ACCESS");
            return withOps(items(page(call, contracts(call, row -> str(row, "customerId").equals(call.path("id"))))), ops);
        });
        server.on("POST", "crm/contract/feed/statistics/amount", call -> items(page(call, contracts(call, inScope(call)))));
        server.on("GET", "contract/{id}/plan/feed", call -> planFeed(call, "contractPlans", "CONTRACT_PLAN_ACCESS"));
        server.on("POST", "contract/plan/create", call -> {
            JsonObject body = call.json();
            JsonObject contract = contract(call, str(body, "contractId"), "CONTRACT_PLAN_CREATE");
            if (dbl(body, "receivable") <= 0) {
                throw new StandInServer.Fail("1", "请填写应收金额");
            }
            JsonObject plan = newRecord(call.requireUser(), body, "contractPlans");
            plan.add("customerId", contract.get("customerId"));
            return null;
        });
        server.on("GET", "contract/plan/{id}/view", call -> planView(call, "contractPlans", "CONTRACT_PLAN_ACCESS"));
        server.on("POST", "contract/plan/{id}/update", call -> {
            JsonObject plan = plan(call, "contractPlans", call.path("id"), "CONTRACT_PLAN_EDIT");
            merge(plan, call.json());
            return null;
        });
        server.on("POST", "contract/plan/{id}/delete", call -> {
            server.table("contractPlans").remove(plan(call, "contractPlans", call.path("id"), "CONTRACT_PLAN_DELETE"));
            return null;
        });
        server.on("GET", "contract/{id}/record/feed", call -> planFeed(call, "contractRecords", "CONTRACT_RECORD_ACCESS"));
        server.on("POST", "contract/record/create", call -> {
            JsonObject body = call.json();
            JsonObject contract = contract(call, str(body, "contractId"), "CONTRACT_RECORD_CREATE");
            if (dbl(body, "paidAmount") <= 0) {
                throw new StandInServer.Fail("1", "请填写回款金额");
            }
            JsonObject record = newRecord(call.requireUser(), body, "contractRecords");
            record.add("customerId", contract.get("customerId"));
            contract.addProperty("paidAmount", dbl(contract, "paidAmount") + dbl(body, "paidAmount"));
            return null;
        });
        server.on("GET", "contract/record/{id}/view", call -> planView(call, "contractRecords", "CONTRACT_RECORD_ACCESS"));
        server.on("POST", "contract/record/{id}/update", call -> {
            JsonObject record = plan(call, "contractRecords", call.path("id"), "CONTRACT_RECORD_EDIT");
            JsonObject contract = server.find("contracts", "id", str(record, "contractId"));
            contract.addProperty("paidAmount", dbl(contract, "paidAmount") - dbl(record, "paidAmount") + dbl(call.json(), "paidAmount"));
            merge(record, call.json());
            return null;
        });
        server.on("POST", "contract/record/{id}/delete", call -> {
            JsonObject record = plan(call, "contractRecords", call.path("id"), "CONTRACT_RECORD_DELETE");
            JsonObject contract = server.find("contracts", "id", str(record, "contractId"));
            contract.addProperty("paidAmount", dbl(contract, "paidAmount") - dbl(record, "paidAmount"));
            server.table("contractRecords").remove(record);
            return null;
        });
        server.on("POST", "crm/platform/feed/contract/pay/un", call -> {
            long until = System.currentTimeMillis() + Math.max(1, lng(call.json(), "day")) * 86400000L;
            return items(page(call, plans(call, "contractPlans", inScope(call).and(row -> lng(row, "paidDate") <= until
                    && paid(row) < dbl(row, "receivable")))));
        });
        // follow-up records
        server.on("GET", "crm/auth/comment/relation", call -> {
            call.requireUser();
            JsonObject rules = new JsonObject();
            rules.addProperty("isCommentAttach", 0);
            rules.addProperty("isCommentPic", 0);
            rules.addProperty("isCommentContact", 0);
            return rules;
        });
        server.on("POST", "customer/{id}/comment", call -> followUp(call, 0, record(call, "customers", call.path("id"), "CUSTOMER_ACCESS"), null));
        server.on("POST", "crm/comment/create/customer/{id}/contact", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "CUSTOMER_ACCESS");
            return followUp(call, 3, customer, call.json().getAsJsonArray("contactIds"));
        });
        server.on("POST", "opportunity/{id}/comment", call -> {
            JsonObject opportunity = opportunity(call, call.path("id"), "COMMENT_CREATE");
            return followUp(call, 1, opportunity, null);
        });
        server.on("POST", "contract/{id}/comment", call -> followUp(call, 2, contract(call, call.path("id"), "COMMENT_CREATE"), null));
        server.on("POST", "crm/contact/{id}/comment", call -> {
            JsonObject contact = contact(call, call.path("id"), "COMMENT_CREATE");
            JsonArray ids = new JsonArray();
            ids.add(contact.get("id"));
            return followUp(call, 4, contact, ids);
        });
        server.on("GET", "crm/comment/feed/customer/{id}", call -> {
            JsonObject customer = record(call, "customers", call.path("id"), "CUSTOMER_ACCESS");
            return withOps(items(page(call, followUps(call, row -> str(row, "customerId").equals(call.path("id"))))),
                    customerOps(call.requireUser(), customer));
        });
        server.on("GET", "followup/feed/opportunity/{id}", call -> {
            JsonObject opportunity = opportunity(call, call.path("id"), "COMMENT_ACCESS");
            return withOps(items(page(call, followUps(call, row -> num(row, "subType") == 1 && str(row, "subId").equals(call.path("id"))))),
                    opportunityOps(call.requireUser(), opportunity));
        });
        server.on("GET", "followup/feed/contract/{id}", call -> {
            JsonObject contract = contract(call, call.path("id"), "COMMENT_ACCESS");
            return withOps(items(page(call, followUps(call, row -> num(row, "subType") == 2 && str(row, "subId").equals(call.path("id"))))),
                    contractOps(call.requireUser(), contract));
        });
        server.on("GET", "followup/feed/contact/{id}", call -> {
            JsonObject contact = contact(call, call.path("id"), "COMMENT_ACCESS");
            return withOps(items(page(call, followUps(call, row -> has(row.getAsJsonArray("contactIds"), call.path("id"))))),
                    contactOps(call.requireUser(), contact));
        });
        server.on("POST", "crm/comment/feed/platform", call -> items(page(call, followUps(call, inScope(call)))));
        server.on("GET", "crm/comment/{id}/view", call -> {
            JsonObject comment = server.find("crmComments", "id", call.path("id"));
            if (comment == null || customerOps(call.requireUser(), server.find("customers", "id", str(comment, "customerId"))).isEmpty()) {
                throw new StandInServer.Fail("404", "该跟进记录不存在或已被删除");
            }
            JsonObject view = followUpRow(comment);
            JsonObject associations = new JsonObject();
            JsonArray customers = new JsonArray();
            customers.add(withOwner(server.find("customers", "id", str(comment, "customerId"))));
            associations.add("customer", customers);
            JsonArray contacts = new JsonArray();
            for (JsonElement id : comment.has("contactIds") ? comment.getAsJsonArray("contactIds") : new JsonArray()) {
                JsonObject contact = server.find("crmContacts", "id", id.getAsString());
                if (contact != null) {
                    contacts.add(contact);
                }
            }
            associations.add("contact", contacts);
            JsonObject subject = num(comment, "subType") == 1 ? server.find("opportunities", "id", str(comment, "subId"))
                    : num(comment, "subType") == 2 ? server.find("contracts", "id", str(comment, "subId")) : null;
            if (subject != null) {
                JsonArray subjects = new JsonArray();
                JsonObject row = copy(subject);
                row.remove("customValueList");
                subjects.add(row);
                associations.add(num(comment, "subType") == 1 ? "opportunity" : "contract", subjects);
            }
            view.add("associations", associations);
            view.add("likeList", comment.has("likeList") ? comment.get("likeList") : new JsonArray());
            return view;
        });
        // deal and refund approvals: status 0 waiting, 1 passed, 2 rejected, 3 cancelled
        server.on("GET", "customer/auth/approval/my", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> approvers = new ArrayList<>();
            for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
                if ("1".equals(str(user, "audit"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("principalId", lngOf(str(user, "id")));
                    item.add("principalIdInfo", userMeta(str(user, "id")));
                    approvers.add(item);
                }
            }
            return items(approvers);
        });
        server.on("POST", "customer/approval/deal/create", call -> submitApproval(call, "DEAL"));
        server.on("POST", "customer/approval/deal/refund/create", call -> submitApproval(call, "REFUND"));
        server.on("POST", "customer/approval/deal/process", call -> processApproval(call));
        server.on("POST", "customer/approval/deal/refund/process", call -> processApproval(call));
        server.on("GET", "customer/approval/deal/{id}", call -> {
            JsonObject me = call.requireUser();
            JsonObject approval = server.find("dealApprovals", "id", call.path("id"));
            List<String> ops = approvalOps(me, approval);
            if (ops.isEmpty()) {
                throw new StandInServer.Fail("403", "没有查看该审批的权限");
            }
            JsonObject data = new JsonObject();
            data.add("item", approvalRow(approval));
            data.add("operations", array(ops));
            return data;
        });
        server.on("POST", "crm-platform/schedule/approval/deal", call -> {
            JsonObject me = call.requireUser();
            boolean todo = "TODO".equals(call.param("category"));
            boolean waiting = !"COMPLETED".equals(call.param("status"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject approval : findAll("dealApprovals", me, row -> str(row, todo ? "approvedById" : "createdById").equals(str(me, "id"))
                    && (num(row, "status") == 0) == waiting)) {
                rows.add(0, approvalRow(approval));
            }
            return items(page(call, rows));
        });
        server.on("GET", "customer/approval/deal/feed/{id}", call -> approvalFeed(call, "DEAL"));
        server.on("GET", "customer/approval/deal/refund/feed/{id}", call -> approvalFeed(call, "REFUND"));
        // statistics and leaderboards
        server.on("POST", "crm/customer/statistics/curve/union", call -> {
            JsonObject data = new JsonObject();
            data.add("customers", curve(call, "customers", "createdById", null));
            data.add("contacts", curve(call, "crmContacts", "createdById", null));
            return data;
        });
        server.on("POST", "crm/comment/statistics/curve", call -> {
            JsonObject data = new JsonObject();
            data.add("normal", curve(call, "crmComments", "createdById", null));
            for (String key : new String[]{"outdoor", "report", "task", "schedule", "project", "approval"}) {
                data.add(key, curve(call, "none", "createdById", null));
            }
            return data;
        });
        server.on("POST", "crm/contract/statistics/amount/curve", call -> paidBeside(curve(call, "contractRecords", "owner", "paidAmount"),
                "totalAmount", curve(call, "contracts", contractScope(call), "totalAmount")));
        server.on("POST", "crm/contract/statistics/amount/paid/curve", call -> paidBeside(curve(call, "contractRecords", "owner", "paidAmount"),
                "receivable", curve(call, "contractPlans", "owner", "receivable")));
        server.on("POST", "crm/customer/statistics/rating", call -> ranking(call, "customers", "createdById", null));
        server.on("POST", "crm/contact/statistics/rating", call -> ranking(call, "crmContacts", "createdById", null));
        server.on("POST", "crm/comment/statistics/rating/type", call -> ranking(call, "crmComments", "createdById", null));
        server.on("POST", "crm/contract/statistics/amount/rating", call -> ranking(call, "contracts", contractScope(call), "totalAmount"));
        server.on("POST", "crm/contract/statistics/amount/paid/rating", call -> ranking(call, "contractRecords", "owner", "paidAmount"));
        server.on("POST", "crm/comment/statistics/rating", call -> {
            JsonObject ranked = ranking(call, "crmComments", "createdById", null);
            JsonArray items = new JsonArray();
            for (JsonElement element : ranked.getAsJsonArray("items")) {
                JsonObject rating = element.getAsJsonObject().getAsJsonObject("rating");
                rating.add("principalInfo", rating.get("principalIdInfo"));
                rating.add("totalCount", rating.get("count"));
                rating.add("normalCount", rating.get("count"));
                for (String key : new String[]{"outdoorCount", "reportCount", "taskCount", "scheduleCount", "projectCount", "approvalCount"}) {
                    rating.addProperty(key, 0);
                }
                JsonObject item = new JsonObject();
                item.add("rating", rating);
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", String.valueOf(items.size()));
            data.add("items", items);
            return data;
        });
        server.on("POST", "customer/statics", call -> {
            List<JsonObject> customers = visible(call, "customers", inScope(call));
            List<JsonObject> items = new ArrayList<>();
            for (int i = 0; i < STATUSES.length; i++) {
                int status = i + 1;
                JsonObject item = new JsonObject();
                item.addProperty("status", status);
                item.addProperty("name", STATUSES[i]);
                item.addProperty("count", count(customers, row -> num(row, "status") == status));
                items.add(item);
            }
            return items(items);
        });
        // nearby customers
        server.on("POST", "customer/lbs/my", call -> nearby(call, row -> str(row, "owner").equals(str(call.requireUser(), "id"))
                || has(row.getAsJsonArray("joint"), str(call.requireUser(), "id"))));
        server.on("POST", "customer/lbs/sub", call -> nearby(call, row -> isAdmin(call.requireUser()) && lng(row, "owner") != 0
                && !str(row, "owner").equals(str(call.requireUser(), "id"))));
        // customers by region (客户分布): those of the scope in the call's province (city) counted
        // by province, city or district one level down; those without a place there are unmarked
        server.on("POST", "customer/lbs/region/statistics", call -> {
            JsonObject body = call.json();
            String field = isEmpty(str(body, "poiProvince")) ? "poiProvince" : isEmpty(str(body, "poiCity")) ? "poiCity" : "poiDistrict";
            Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            int unknown = 0;
            for (JsonObject customer : visible(call, "customers", inScope(call).and(inRegion(body)))) {
                if (isEmpty(str(customer, field))) {
                    unknown++;
                } else {
                    counts.merge(str(customer, field), 1, Integer::sum);
                }
            }
            JsonArray statics = new JsonArray();
            counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(count -> {
                JsonObject region = StandInServer.objectOf("name", count.getKey());
                region.addProperty("count", count.getValue());
                statics.add(region);
            });
            JsonObject data = StandInServer.objectOf("statics", statics);
            data.addProperty("unknownPoiTotal", unknown);
            return data;
        });
        server.on("POST", "customer/lbs/region/feed", call -> {
            List<JsonObject> customers = new ArrayList<>();
            for (JsonObject customer : visible(call, "customers", inScope(call).and(inRegion(call.json())))) {
                customers.add(withOwner(customer));
            }
            return items(page(call, customers));
        });
        // customer insight: a score from what the company did with the customer
        server.on("POST", "api/tourc/score", call -> {
            JsonObject customer = record(call, "customers", call.param("customer_id"), "CUSTOMER_ACCESS");
            JsonObject data = new JsonObject();
            JsonArray increased = new JsonArray();
            JsonArray decreased = new JsonArray();
            data.addProperty("score", score(customer, increased, decreased));
            data.add("inc_reason", increased);
            data.add("dec_reason", decreased);
            return data;
        });
        server.on("GET", "api/tourc/score", call -> {
            JsonObject customer = record(call, "customers", call.query("customer_id"), "CUSTOMER_ACCESS");
            JsonArray scores = new JsonArray();
            JsonArray created = new JsonArray();
            created.add(20);
            created.add(time(lng(customer, "createdAt")));
            scores.add(created);
            JsonArray now = new JsonArray();
            now.add(score(customer, new JsonArray(), new JsonArray()));
            now.add(time(System.currentTimeMillis()));
            scores.add(now);
            return StandInServer.objectOf("scores", scores);
        });
        server.on("GET", "api/tourc/topk", call -> {
            JsonObject me = call.requireUser();
            List<JsonObject> top = new ArrayList<>();
            for (JsonObject customer : findAll("customers", me, row -> str(row, "owner").equals(str(me, "id")))) {
                JsonObject item = new JsonObject();
                item.add("id", customer.get("id"));
                item.add("name", customer.get("name"));
                item.add("owner", customer.get("owner"));
                item.add("status", customer.get("status"));
                item.addProperty("customer_score", score(customer, new JsonArray(), new JsonArray()));
                item.addProperty("updated_at", time(lng(customer, "updatedAt")));
                top.add(item);
            }
            top.sort(Comparator.comparingDouble((JsonObject item) -> dbl(item, "customer_score")).reversed());
            return items(top.subList(0, Math.min(10, top.size())));
        });
        // sales leads and the business register they come from (the register is outside data: the
        // "register" table, one row a company {name, person, status, address, registerDate,
        // capital, scope, province, city, industry, contact, mobile, phone, coordinate})
        server.on("GET", "rush/api/shuidi/name/search", call -> {
            call.requireUser();
            String keywords = call.query("keywords");
            if (isEmpty(keywords)) {
                throw new StandInServer.Fail("1", "请输入有效的关键字");
            }
            JsonArray docs = new JsonArray();
            for (JsonObject company : server.table("register")) {
                if (str(company, "name").contains(keywords)) {
                    JsonObject doc = new JsonObject();
                    doc.add("name", company.get("name"));
                    doc.addProperty("hl_name", str(company, "name").replace(keywords, "<hl>" + keywords + "</hl>"));
                    doc.add("person", company.get("person"));
                    doc.add("status", company.get("status"));
                    docs.add(doc);
                }
            }
            JsonObject data = new JsonObject();
            data.add("docs", docs);
            data.addProperty("numFound", docs.size());
            return data;
        });
        server.on("GET", "rush/api/shuidi/info/search", call -> {
            call.requireUser();
            String name = call.query("name");
            if (name != null && name.contains("%")) {
                name = java.net.URLDecoder.decode(name, "UTF-8");
            }
            JsonObject company = server.find("register", "name", name);
            if (company == null) {
                throw new StandInServer.Fail("1", "未查询到该企业的工商信息");
            }
            JsonObject result = new JsonObject();
            result.add("companyname", company.get("name"));
            result.add("fddb", company.get("person"));
            result.add("address", company.get("address"));
            result.add("register_date", company.get("registerDate"));
            result.add("zczb", company.get("capital"));
            result.add("zyfw", company.get("scope"));
            return StandInServer.objectOf("result", result);
        });
        server.on("GET", "api/tourc/clue/city", call -> {
            call.requireUser();
            JsonArray provinces = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject company : server.table("register")) {
                if (seen.contains(str(company, "province"))) {
                    continue;
                }
                seen.add(str(company, "province"));
                JsonObject province = new JsonObject();
                province.add("province_name", company.get("province"));
                JsonArray cities = new JsonArray();
                List<String> names = new ArrayList<>();
                for (JsonObject other : server.table("register")) {
                    if (str(other, "province").equals(str(company, "province")) && !names.contains(str(other, "city"))) {
                        names.add(str(other, "city"));
                        JsonObject city = new JsonObject();
                        city.add("city_id", other.get("city"));
                        city.add("city_name", other.get("city"));
                        cities.add(city);
                    }
                }
                province.add("city_list", cities);
                provinces.add(province);
            }
            return StandInServer.objectOf("province_list", provinces);
        });
        server.on("GET", "api/tourc/clue/industry", call -> {
            call.requireUser();
            JsonArray industries = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject company : server.table("register")) {
                if (!seen.contains(str(company, "industry"))) {
                    seen.add(str(company, "industry"));
                    JsonObject industry = new JsonObject();
                    industry.add("industry_id", company.get("industry"));
                    industry.add("industry_name", company.get("industry"));
                    industries.add(industry);
                }
            }
            return StandInServer.objectOf("industry_list", industries);
        });
        server.on("GET", "api/tourc/clue/condition", call -> {
            JsonObject saved = server.find("clueConditions", "userId", str(call.requireUser(), "id"));
            JsonObject data = new JsonObject();
            for (String key : new String[]{"area_id", "industry_id"}) {
                data.addProperty(key, saved == null ? "" : str(saved, key));
            }
            data.addProperty("area", saved == null ? "" : str(saved, "area_id"));
            data.addProperty("industry", saved == null ? "" : str(saved, "industry_id"));
            return data;
        });
        server.on("POST", "api/tourc/clue/condition", call -> {
            JsonObject me = call.requireUser();
            JsonObject saved = server.findOrAdd("clueConditions", "userId", str(me, "id"));
            saved.addProperty("area_id", call.param("area_id"));
            saved.addProperty("industry_id", call.param("industry_id"));
            return null;
        });
        // the contacts of leads that the company's package leaves (clueContacts on its row; none
        // for a new company)
        server.on("GET", "api/tourc/clue/left_time", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("left_time", num(company(call), "clueContacts"));
            data.addProperty("left_desc", "");
            return data;
        });
        server.on("GET", "api/tourc/clue/list", call -> {
            JsonObject saved = server.find("clueConditions", "userId", str(call.requireUser(), "id"));
            List<JsonObject> clues = new ArrayList<>();
            for (JsonObject company : server.table("register")) {
                if (saved == null || (isEmpty(str(saved, "area_id")) || str(saved, "area_id").equals(str(company, "city")))
                        && (isEmpty(str(saved, "industry_id")) || str(saved, "industry_id").equals(str(company, "industry")))) {
                    clues.add(clue(company, call));
                }
            }
            int skip = parse(call.query("to_skip"), 0);
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject clue : clues.subList(Math.min(skip, clues.size()), Math.min(skip + parse(call.query("to_return"), 20), clues.size()))) {
                list.add(clue);
            }
            data.add("clue_list", list);
            return data;
        });
        server.on("GET", "api/tourc/clue/detail", call -> {
            call.requireUser();
            JsonObject company = server.findById("register", call.query("clue_id"), "1", "线索不存在");
            JsonObject detail = clue(company, call);
            JsonObject base = new JsonObject();
            base.add("legal_person", company.get("person"));
            base.add("found_time", company.get("registerDate"));
            base.add("main_scope", company.get("scope"));
            base.add("reg_capital", company.get("capital"));
            base.addProperty("shareholder_info", "");
            detail.add("base_info", base);
            JsonArray addresses = new JsonArray();
            JsonObject address = new JsonObject();
            address.add("addr", company.get("address"));
            addresses.add(address);
            detail.add("coordinate_addr", addresses);
            return detail;
        });
        server.on("GET", "api/tourc/clue/contact_phone", call -> {
            JsonObject me = call.requireUser();
            JsonObject company = server.find("register", "id", call.query("clue_id"));
            JsonArray contacts = new JsonArray();
            if (company != null && !isEmpty(str(company, "mobile"))) {
                // a lead the company has not called yet uses up one of the contacts its package leaves
                if (clue(company, call).get("called").getAsInt() == 0) {
                    JsonObject org = company(call);
                    if (num(org, "clueContacts") <= 0) {
                        throw new StandInServer.Fail("1", "线索联系次数已用完");
                    }
                    org.addProperty("clueContacts", num(org, "clueContacts") - 1);
                }
                newRecord(me, new JsonObject(), "clueCalls").addProperty("clueId", str(company, "id"));
                JsonObject contact = new JsonObject();
                contact.add("contact_name", company.get("contact"));
                contact.addProperty("contact_type", 1);
                contact.add("contact_value", company.get("mobile"));
                contacts.add(contact);
            }
            return StandInServer.objectOf("contact_info", contacts);
        });
        server.on("GET", "api/tourc/clue/tourcrecomm", call -> clueList(call, null));
        server.on("GET", "api/tourc/clue/simrec", call -> {
            JsonObject company = server.find("register", "id", call.query("clue_id"));
            return clueList(call, row -> company != null && row != company && str(row, "industry").equals(str(company, "industry")));
        });
        server.on("GET", "api/tourc/clue/nearby", call -> clueList(call, row -> isEmpty(call.query("industry"))
                || call.query("industry").equals(str(row, "industry"))));
        server.on("GET", "api/tourc/ia/nearby_customer", call -> clueList(call, row -> !str(row, "name").equals(call.query("companyname"))));
        // the member's like of each story asked, in the order asked (0 for none)
        server.on("POST", "rush/api/like/get", call -> {
            String me = str(call.requireUser(), "id");
            JsonArray values = new JsonArray();
            for (JsonElement tid : call.json().getAsJsonArray("tid")) {
                values.add(num(server.find("likes", "key", me + "/" + tid.getAsString()), "value"));
            }
            return StandInServer.objectOf("tid", values);
        });
        server.on("POST", "rush/api/like/set", call -> {
            JsonObject body = call.json();
            server.findOrAdd("likes", "key", str(call.requireUser(), "id") + "/" + str(body, "tid"))
                    .addProperty("value", num(body, "value"));
            return null;
        });
        server.on("GET", "api/tourc/recommend", call -> {
            JsonObject me = call.requireUser();
            JsonArray won = new JsonArray();
            for (JsonObject customer : findAll("customers", me, row -> num(row, "dealStatus") == 1
                    && !str(row, "name").equals(call.query("company_name")))) {
                JsonObject item = new JsonObject();
                item.add("company_name", customer.get("name"));
                JsonArray shared = new JsonArray();
                for (JsonObject comment : server.findAll("crmComments", "customerId", str(customer, "id"))) {
                    JsonObject post = new JsonObject();
                    post.add("post_text_id", comment.get("id"));
                    post.addProperty("post_type", "跟进记录");
                    post.addProperty("post_time", time(lng(comment, "createdAt")));
                    JsonObject author = server.find("users", "id", str(comment, "createdById"));
                    post.addProperty("person_name", author == null ? "" : str(author, "fullname"));
                    post.add("post_content", comment.get("content"));
                    shared.add(post);
                }
                item.add("shared_info", shared);
                won.add(item);
            }
            return won;
        });
        // The weather at both start and end is always 晴 at 20 degrees with id 0 here, whatever
        // place or day the call names, while a real weather report changes with both.
        server.on("GET", "api/tourc/ia/weather", call -> {
            call.requireUser();
            JsonObject data = new JsonObject();
            for (String key : new String[]{"start", "end"}) {
                JsonObject weather = new JsonObject();
                weather.addProperty("id", 0);
                weather.addProperty("weather", "晴");
                weather.addProperty("temp", 20);
                data.add(key, weather);
            }
            return data;
        });
        server.on("GET", "crm/preference/switch/recommend/feed", call -> switches(call.requireUser()));
        server.on("POST", "crm/preference/switch/recommend", call -> {
            JsonObject switches = switches(call.requireUser());
            merge(switches, call.json());
            return 1;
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
        return byCustomer(me, opportunity, new String[]{"OPPORTUNITY_ACCESS", "COMMENT_ACCESS", "COMMENT_CREATE"},
                new String[]{"OPPORTUNITY_EDIT", "OPPORTUNITY_DELETE", "CONTRACT_CREATE"});
    }

    JsonObject opportunity(StandInServer.Call call, String id, String operation) {
        return guarded(call, "opportunities", id, "该商机不存在或已被删除", this::opportunityOps, operation);
    }

    /**
     * A copy of a record on a customer, with its customer's name and owner.
     */
    JsonObject withCustomer(JsonObject record) {
        JsonObject row = copy(record);
        row.remove("customValueList");
        JsonObject customer = server.find("customers", "id", str(record, "customerId"));
        row.add("customerName", customer == null ? null : customer.get("name"));
        row.add("customerOwnerIdInfo", customer == null || lng(customer, "owner") == 0 ? null : userMeta(str(customer, "owner")));
        return row;
    }

    JsonObject opportunityRow(JsonObject me, JsonObject opportunity) {
        JsonObject row = withCustomer(opportunity);
        row.add("ownerInfo", userMeta(str(opportunity, "owner")));
        int level = num(opportunity, "level");
        row.addProperty("levelName", level >= 1 && level <= OPPORTUNITY_LEVELS.length ? OPPORTUNITY_LEVELS[level - 1] : "");
        row.addProperty("stageAmount", str(opportunity, "expectedAmount"));
        row.add("operations", array(opportunityOps(me, opportunity)));
        return row;
    }

    List<JsonObject> opportunities(StandInServer.Call call, Predicate<JsonObject> match) {
        return accessible(call, "opportunities", match, this::opportunityOps, "OPPORTUNITY_ACCESS", this::opportunityRow);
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

    // ---- nearby, insight and leads

    /**
     * The customers matching the filter within the call's distance (km) of its coordinate
     * ("lat,lon"), nearest first, with their distance in metres.
     */
    Object nearby(StandInServer.Call call, Predicate<JsonObject> match) {
        String[] here = String.valueOf(call.param("coordinate")).split(",");
        double lat = Double.parseDouble(here[0]), lon = Double.parseDouble(here[1]);
        double limit = dbl(call.json(), "distance") * 1000;
        String item = call.param("item");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject customer : findAll("customers", call.requireUser(), match)) {
            String[] at = String.valueOf(str(customer, "coordinate")).split(",");
            if (at.length != 2 || !isEmpty(item) && !matches(customer, item)) {
                continue;
            }
            double metres = distance(lat, lon, Double.parseDouble(at[0]), Double.parseDouble(at[1]));
            if (metres <= limit) {
                JsonObject row = withOwner(customer);
                row.addProperty("distance", String.valueOf(Math.round(metres) / 1000.0));
                found.add(row);
            }
        }
        found.sort(Comparator.comparingDouble(row -> dbl(row, "distance")));
        return items(page(call, found));
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The insight score of a customer (0-100) with its reasons: contacts, follow-ups,
     * opportunities and a deal raise it, a month without follow-up lowers it.
     */
    double score(JsonObject customer, JsonArray increased, JsonArray decreased) {
        String id = str(customer, "id");
        int contacts = server.findAll("crmContacts", "customerId", id).size();
        int followUps = server.findAll("crmComments", "customerId", id).size();
        int opportunities = server.findAll("opportunities", "customerId", id).size();
        double score = 20 + Math.min(20, contacts * 10) + Math.min(30, followUps * 10) + Math.min(15, opportunities * 15)
                + (num(customer, "dealStatus") == 1 ? 15 : 0);
        if (contacts > 0) {
            increased.add("已录入联系人");
        }
        if (followUps > 0) {
            increased.add("近期有跟进记录");
        }
        if (opportunities > 0) {
            increased.add("有进行中的商机");
        }
        long last = Math.max(lng(customer, "followupAt"), lng(customer, "createdAt"));
        if (System.currentTimeMillis() - last > 30 * 86400000L) {
            JsonObject reason = new JsonObject();
            reason.addProperty("title", "超过30天未跟进");
            reason.addProperty("content", "长期未跟进的客户容易流失");
            reason.addProperty("operation", "添加跟进记录");
            decreased.add(reason);
            score -= 10;
        }
        return Math.max(0, Math.min(100, score));
    }

    JsonObject clue(JsonObject company, StandInServer.Call call) {
        JsonObject clue = new JsonObject();
        clue.addProperty("clue_id", str(company, "id"));
        clue.add("company_name", company.get("name"));
        clue.add("company_addr", company.get("address"));
        clue.add("found_time", company.get("registerDate"));
        clue.addProperty("has_mobile", isEmpty(str(company, "mobile")) ? 0 : 1);
        clue.addProperty("contact_num", isEmpty(str(company, "mobile")) ? 0 : 1);
        clue.addProperty("called", findAll("clueCalls", call.requireUser(), row -> str(row, "clueId").equals(str(company, "id"))).size());
        clue.addProperty("recommend_reason", str(company, "industry"));
        for (String key : new String[]{"name", "industry", "contact", "mobile", "phone", "province", "city"}) {
            clue.add(key, company.get(key));
        }
        return clue;
    }

    Object clueList(StandInServer.Call call, Predicate<JsonObject> match) {
        call.requireUser();
        JsonArray list = new JsonArray();
        for (JsonObject company : server.table("register")) {
            if (match == null || match.test(company)) {
                list.add(clue(company, call));
            }
        }
        return StandInServer.objectOf("clue_list", list);
    }

    /**
     * A member's assistant switches; all on for a new member.
     */
    JsonObject switches(JsonObject me) {
        JsonObject saved = server.findOrAdd("assistantSwitches", "userId", str(me, "id"));
        JsonObject switches = saved.has("values") ? saved.getAsJsonObject("values") : new JsonObject();
        for (String key : new String[]{"isRecommend", "isRecommendCustomerLbs", "isRecommendLeads", "isRecommendCustomerSucexp", "isRecommendWeather"}) {
            if (!switches.has(key)) {
                switches.addProperty(key, 1);
            }
        }
        saved.add("values", switches);
        return switches;
    }

    // ---- statistics

    static String contractScope(StandInServer.Call call) {
        return "CONTRACT_SIGNED".equals(call.param("scopeType")) ? "signedPerson" : "owner";
    }

    /**
     * The period (1-based) of a time within its year for a statistic type: MONTH, WEEK, DAY or
     * QUARTER.
     */
    static int period(long millis, String type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return "WEEK".equals(type) ? calendar.get(Calendar.WEEK_OF_YEAR) : "DAY".equals(type) ? calendar.get(Calendar.DAY_OF_YEAR)
                : "QUARTER".equals(type) ? calendar.get(Calendar.MONTH) / 3 + 1 : calendar.get(Calendar.MONTH) + 1;
    }

    static int periods(String type) {
        return "WEEK".equals(type) ? 53 : "DAY".equals(type) ? 366 : "QUARTER".equals(type) ? 4 : 12;
    }

    static int year(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * The rows of the table in the call's scope (by the member field) for the call's year, counted
     * (or the amount field summed) per period: [{index, statistics}].
     */
    /**
     * The money received beside another sum (key), per period: items {index, statistics
     * {paidAmount, key}}.
     */
    static JsonObject paidBeside(JsonArray paid, String key, JsonArray other) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < paid.size(); i++) {
            JsonObject statistics = new JsonObject();
            statistics.add("paidAmount", paid.get(i).getAsJsonObject().get("statistics"));
            statistics.add(key, other.get(i).getAsJsonObject().get("statistics"));
            JsonObject item = new JsonObject();
            item.addProperty("index", i + 1);
            item.add("statistics", statistics);
            items.add(item);
        }
        return StandInServer.objectOf("items", items);
    }

    JsonArray curve(StandInServer.Call call, String table, String byField, String amount) {
        JsonObject me = call.requireUser();
        String type = call.param("type");
        int year = parse(call.param("year"), year(System.currentTimeMillis()));
        double[] sums = new double[periods(type) + 1];
        Predicate<JsonObject> scope = member(call, byField);
        for (JsonObject row : findAll(table, me, scope)) {
            long time = lng(row, "createdAt");
            if (year(time) == year) {
                sums[period(time, type)] += amount == null ? 1 : dbl(row, amount);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = 1; i < sums.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("index", i);
            if (amount == null) {
                item.addProperty("statistics", (int) sums[i]);
            } else {
                item.addProperty("statistics", sums[i]);
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Rows whose member field names a member of the call's scope (everyone for an empty scope or a
     * department).
     */
    Predicate<JsonObject> member(StandInServer.Call call, String byField) {
        JsonElement scope = call.json().get("scope");
        List<String> members = new ArrayList<>();
        if (scope != null && scope.isJsonArray()) {
            for (JsonElement id : scope.getAsJsonArray()) {
                if (server.find("users", "id", id.getAsString()) == null) {
                    return row -> true;
                }
                members.add(id.getAsString());
            }
        }
        return row -> members.isEmpty() || members.contains(str(row, byField));
    }

    /**
     * The members of the scope ranked by the rows of the period (year, type, dateIndex) that name
     * them: {items: [{index, rating: {principalId, principalIdInfo, count, amount}}]}.
     */
    JsonObject ranking(StandInServer.Call call, String table, String byField, String amount) {
        JsonObject me = call.requireUser();
        String type = call.param("type");
        int year = parse(call.param("year"), year(System.currentTimeMillis()));
        int index = parse(call.param("dateIndex"), 0);
        List<JsonObject> ratings = new ArrayList<>();
        JsonElement scope = call.json().get("scope");
        for (JsonObject user : server.findAll("users", "orgId", str(me, "orgId"))) {
            if (!"1".equals(str(user, "audit")) || scope != null && scope.isJsonArray() && scope.getAsJsonArray().size() > 0
                    && !has(scope.getAsJsonArray(), str(user, "id")) && member(call, byField).test(new JsonObject()) == false) {
                continue;
            }
            int count = 0;
            double sum = 0;
            for (JsonObject row : findAll(table, me, row -> str(row, byField).equals(str(user, "id")))) {
                long time = lng(row, "createdAt");
                if (year(time) == year && (index <= 0 || period(time, type) == index)) {
                    count++;
                    sum += amount == null ? 0 : dbl(row, amount);
                }
            }
            JsonObject rating = new JsonObject();
            rating.addProperty("principalId", lngOf(str(user, "id")));
            rating.add("principalIdInfo", userMeta(str(user, "id")));
            rating.addProperty("count", count);
            rating.addProperty("amount", String.valueOf(sum));
            ratings.add(rating);
        }
        Comparator<JsonObject> order = Comparator.comparingDouble(rating -> amount == null ? num(rating, "count") : dbl(rating, "amount"));
        ratings.sort("ASC".equals(call.param("orderDirection")) ? order : order.reversed());
        List<JsonObject> items = new ArrayList<>();
        for (int i = 0; i < ratings.size(); i++) {
            ratings.get(i).addProperty("rating", i + 1);
            JsonObject item = new JsonObject();
            item.addProperty("index", i + 1);
            item.add("rating", ratings.get(i));
            items.add(item);
        }
        return items(page(call, items));
    }

    // ---- deal and refund approvals

    Object submitApproval(StandInServer.Call call, String type) {
        JsonObject me = call.requireUser();
        JsonObject body = call.json();
        JsonObject contract = contract(call, str(body, "contractId"), "APPROVAL_CREATE");
        if (!str(contract, "customerId").equals(str(body, "customerId"))) {
            throw new StandInServer.Fail("1", "合同不属于该客户");
        }
        JsonObject approver = server.findInOrg("users", str(body, "approvedById"), me, "1", "请选择审批人");
        for (JsonObject other : server.findAll("dealApprovals", "contractId", str(contract, "id"))) {
            if (num(other, "status") == 0 && type.equals(str(other, "approvalType"))) {
                throw new StandInServer.Fail("1", "该合同已有审批中的申请");
            }
        }
        JsonObject approval = copy(body);
        approval.addProperty("id", lngOf(server.newId()));
        approval.addProperty("orgId", str(me, "orgId"));
        approval.addProperty("approvalType", type);
        approval.addProperty("status", 0);
        approval.addProperty("createdById", lngOf(str(me, "id")));
        approval.addProperty("owner", lngOf(str(me, "id")));
        approval.addProperty("submittedAt", System.currentTimeMillis());
        approval.addProperty("createdAt", System.currentTimeMillis());
        if (!approval.has("contractAmount")) {
            approval.addProperty("contractAmount", str(contract, "totalAmount"));
        }
        server.insert("dealApprovals", approval);
        return approval.get("id");
    }

    Object processApproval(StandInServer.Call call) {
        JsonObject me = call.requireUser();
        JsonObject approval = server.find("dealApprovals", "id", call.param("approvalId"));
        String action = call.param("action");
        List<String> ops = approvalOps(me, approval);
        if (!ops.contains("APPROVAL_" + action)) {
            throw new StandInServer.Fail("403", "没有权限或该审批已处理");
        }
        if ("REJECT".equals(action) && isEmpty(call.param("rejectedReason"))) {
            throw new StandInServer.Fail("1", "请填写驳回原因");
        }
        approval.addProperty("status", "PASS".equals(action) ? 1 : "REJECT".equals(action) ? 2 : 3);
        approval.addProperty("approvedAt", System.currentTimeMillis());
        if ("REJECT".equals(action)) {
            approval.addProperty("rejectedReason", call.param("rejectedReason"));
        }
        if ("PASS".equals(action)) {
            boolean deal = "DEAL".equals(str(approval, "approvalType"));
            JsonObject contract = server.find("contracts", "id", str(approval, "contractId"));
            if (contract != null) {
                contract.addProperty("dealStatus", deal ? 1 : 0);
            }
            JsonObject customer = server.find("customers", "id", str(approval, "customerId"));
            if (customer != null) {
                customer.addProperty("dealStatus", deal ? 1 : 0);
            }
        }
        return 1;
    }

    /**
     * The approver may pass or reject a waiting approval, its submitter may cancel it; both may
     * read it.
     */
    List<String> approvalOps(JsonObject me, JsonObject approval) {
        List<String> ops = new ArrayList<>();
        if (approval == null || !str(approval, "orgId").equals(str(me, "orgId"))) {
            return ops;
        }
        boolean approver = str(approval, "approvedById").equals(str(me, "id"));
        boolean submitter = str(approval, "createdById").equals(str(me, "id"));
        if (approver || submitter || isAdmin(me)) {
            ops.add("APPROVAL_ACCESS");
        }
        if (num(approval, "status") == 0) {
            if (approver) {
                Collections.addAll(ops, "APPROVAL_PASS", "APPROVAL_REJECT");
            }
            if (submitter) {
                Collections.addAll(ops, "APPROVAL_CANCEL", "APPROVAL_EDIT");
            }
        }
        return ops;
    }

    JsonObject approvalRow(JsonObject approval) {
        JsonObject row = copy(approval);
        JsonObject customer = server.find("customers", "id", str(approval, "customerId"));
        row.add("customerName", customer == null ? null : customer.get("name"));
        JsonObject contract = server.find("contracts", "id", str(approval, "contractId"));
        row.add("contractName", contract == null ? null : contract.get("name"));
        row.add("approvedByIdInfo", userMeta(str(approval, "approvedById")));
        row.add("createdByIdInfo", userMeta(str(approval, "createdById")));
        return row;
    }

    Object approvalFeed(StandInServer.Call call, String type) {
        JsonObject me = call.requireUser();
        JsonObject customer = record(call, "customers", call.path("id"), "CUSTOMER_ACCESS");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject approval : findAll("dealApprovals", me, row -> str(row, "customerId").equals(call.path("id"))
                && type.equals(str(row, "approvalType")))) {
            rows.add(0, approvalRow(approval));
        }
        JsonObject data = items(page(call, rows));
        List<String> ops = new ArrayList<>(customerOps(me, customer));
        ops.add("APPROVAL_ACCESS");
        data.add("operations", array(ops));
        return data;
    }

    // ---- follow-up records

    /**
     * Keeps a follow-up record (subType 0 customer, 1 opportunity, 2 contract, 3 customer with
     * contacts, 4 contact) and marks its customer as followed up now.
     */
    Object followUp(StandInServer.Call call, int subType, JsonObject subject, JsonArray contactIds) {
        JsonObject me = call.requireUser();
        JsonObject body = call.json();
        if (isEmpty(str(body, "content")) && !body.has("newAttachments")) {
            throw new StandInServer.Fail("1", "请填写跟进内容");
        }
        JsonObject comment = copy(body);
        comment.addProperty("id", lngOf(server.newId()));
        comment.addProperty("orgId", str(me, "orgId"));
        comment.addProperty("subType", subType);
        comment.add("subId", subject.get("id"));
        String customerId = subType == 0 || subType == 3 ? str(subject, "id") : str(subject, "customerId");
        comment.addProperty("customerId", customerId == null ? 0 : lngOf(customerId));
        comment.add("contactIds", contactIds == null ? new JsonArray() : contactIds);
        comment.addProperty("createdById", lngOf(str(me, "id")));
        comment.addProperty("owner", lngOf(str(me, "id")));
        comment.addProperty("createdAt", System.currentTimeMillis());
        comment.addProperty("status", 0);
        server.insert("crmComments", comment);
        JsonObject customer = server.find("customers", "id", customerId);
        if (customer != null) {
            customer.addProperty("followupAt", System.currentTimeMillis());
        }
        return comment.get("id");
    }

    JsonObject followUpRow(JsonObject comment) {
        JsonObject row = copy(comment);
        row.remove("contactIds");
        row.remove("likeList");
        JsonObject user = server.find("users", "id", str(comment, "createdById"));
        row.addProperty("senderName", user == null ? "" : str(user, "fullname"));
        row.addProperty("avatarUrl", "");
        row.add("createdByIdInfo", userMeta(str(comment, "createdById")));
        row.addProperty("ownerId", lng(comment, "createdById"));
        JsonObject customer = server.find("customers", "id", str(comment, "customerId"));
        row.add("customerName", customer == null ? null : customer.get("name"));
        if (num(comment, "subType") == 1) {
            JsonObject opportunity = server.find("opportunities", "id", str(comment, "subId"));
            row.add("opportunityName", opportunity == null ? null : opportunity.get("name"));
        }
        int replies = 0;
        for (JsonObject reply : server.findAll("comments", "objectId", str(comment, "id"))) {
            replies += "407".equals(str(reply, "objectType")) ? 1 : 0;
        }
        row.addProperty("replyCount", replies);
        row.addProperty("likeCount", comment.has("likeList") ? comment.getAsJsonArray("likeList").size() : 0);
        return row;
    }

    List<JsonObject> followUps(StandInServer.Call call, Predicate<JsonObject> match) {
        JsonObject me = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject comment : findAll("crmComments", me, match)) {
            JsonObject customer = server.find("customers", "id", str(comment, "customerId"));
            if (customer == null || customerOps(me, customer).contains("COMMENT_ACCESS")) {
                rows.add(followUpRow(comment));
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> lng(row, "createdAt")).reversed());
        return rows;
    }

    // ---- contracts

    static List<JsonObject> contractRules() {
        List<JsonObject> rules = new ArrayList<>();
        rules.add(rule("name", "合同名称", 1));
        rules.add(rule("customerId", "客户名称", 1));
        rules.add(rule("opportunityId", "商机名称", 0));
        rules.add(rule("totalAmount", "合同金额", 1));
        rules.add(rule("discount", "折扣", 0));
        rules.add(rule("signedDate", "签约日期", 0));
        rules.add(rule("signedPerson", "签约人", 0));
        rules.add(rule("customerSignedPerson", "客户签约人", 0));
        rules.add(rule("payType", "付款方式", 0));
        rules.add(rule("startDate", "开始日期", 0));
        rules.add(rule("endDate", "结束日期", 0));
        rules.add(rule("contractNum", "合同编号", 0));
        rules.add(rule("description", "备注", 0));
        return rules;
    }

    /**
     * A contract's rights follow its customer's: reading and following up with access to the
     * customer, everything else with the right to edit it.
     */
    List<String> contractOps(JsonObject me, JsonObject contract) {
        return byCustomer(me, contract, new String[]{"CONTRACT_ACCESS", "CONTRACT_PLAN_ACCESS", "CONTRACT_RECORD_ACCESS", "COMMENT_ACCESS",
                "COMMENT_CREATE"}, new String[]{"CONTRACT_EDIT", "CONTRACT_DELETE", "CONTRACT_PLAN_CREATE", "CONTRACT_PLAN_EDIT",
                "CONTRACT_PLAN_DELETE", "CONTRACT_RECORD_CREATE", "CONTRACT_RECORD_EDIT", "CONTRACT_RECORD_DELETE", "APPROVAL_CREATE"});
    }

    JsonObject contract(StandInServer.Call call, String id, String operation) {
        return guarded(call, "contracts", id, "该合同不存在或已被删除", this::contractOps, operation);
    }

    JsonObject contractRow(JsonObject me, JsonObject contract) {
        JsonObject row = withCustomer(contract);
        JsonObject opportunity = server.find("opportunities", "id", str(contract, "opportunityId"));
        if (opportunity != null) {
            row.add("opportunityName", opportunity.get("name"));
        }
        if (contract.has("signedPerson")) {
            row.add("signedPersonInfo", userMeta(str(contract, "signedPerson")));
        }
        row.addProperty("unPaidAmount", dbl(contract, "totalAmount") - dbl(contract, "paidAmount"));
        row.add("operations", array(contractOps(me, contract)));
        return row;
    }

    List<JsonObject> contracts(StandInServer.Call call, Predicate<JsonObject> match) {
        return accessible(call, "contracts", match, this::contractOps, "CONTRACT_ACCESS", this::contractRow);
    }

    /**
     * The money received so far against a payment plan: the records of its contract and stage.
     */
    double paid(JsonObject plan) {
        double paid = 0;
        for (JsonObject record : server.findAll("contractRecords", "contractId", str(plan, "contractId"))) {
            paid += str(record, "stage").equals(str(plan, "stage")) ? dbl(record, "paidAmount") : 0;
        }
        return paid;
    }

    JsonObject planRow(JsonObject me, JsonObject plan) {
        JsonObject row = copy(plan);
        JsonObject contract = server.find("contracts", "id", str(plan, "contractId"));
        row.add("contractName", contract == null ? null : contract.get("name"));
        JsonObject customer = server.find("customers", "id", str(plan, "customerId"));
        row.add("customerName", customer == null ? null : customer.get("name"));
        row.add("ownerInfo", userMeta(str(plan, "owner")));
        if (!plan.has("paidAmount")) {
            row.addProperty("paidAmount", paid(plan));
        }
        row.add("operations", array(contractOps(me, contract)));
        return row;
    }

    List<JsonObject> plans(StandInServer.Call call, String table, Predicate<JsonObject> match) {
        JsonObject me = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject plan : findAll(table, me, match)) {
            if (contractOps(me, server.find("contracts", "id", str(plan, "contractId"))).contains("CONTRACT_ACCESS")) {
                rows.add(planRow(me, plan));
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> lng(row, "stage") * 1000000000000000L + lng(row, "paidDate")));
        return rows;
    }

    JsonObject plan(StandInServer.Call call, String table, String id, String operation) {
        JsonObject plan = server.findById(table, id, "404", "该记录不存在或已被删除");
        contract(call, str(plan, "contractId"), operation);
        return plan;
    }

    /**
     * The payment plans or money received (table) of the path's contract, with the caller's rights
     * on it.
     */
    JsonObject planFeed(StandInServer.Call call, String table, String access) {
        JsonObject contract = contract(call, call.path("id"), access);
        return withOps(items(plans(call, table, row -> str(row, "contractId").equals(call.path("id")))),
                contractOps(call.requireUser(), contract));
    }

    JsonObject planView(StandInServer.Call call, String table, String access) {
        JsonObject me = call.requireUser();
        JsonObject plan = server.find(table, "id", call.path("id"));
        JsonObject data = new JsonObject();
        List<String> ops = plan == null ? new ArrayList<>() : contractOps(me, server.find("contracts", "id", str(plan, "contractId")));
        data.add("operations", array(ops));
        if (ops.contains(access)) {
            data.add("item", planRow(me, plan));
        }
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
        return accessible(call, "crmContacts", row -> true, this::contactOps, "CONTACT_ACCESS", this::contactRow);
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

    /**
     * Sets the call's fields on the record and marks it updated now.
     */
    static Object updated(JsonObject row, StandInServer.Call call) {
        merge(row, call.json());
        row.addProperty("updatedAt", System.currentTimeMillis());
        return null;
    }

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
        JsonObject row = server.findInOrg(table, id, me, "404", "该记录不存在或已被删除");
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
     * Rights that follow the row's customer: the read ones with access to the customer, the edit
     * ones with the right to edit it; both for the row's owner.
     */
    List<String> byCustomer(JsonObject me, JsonObject row, String[] read, String[] edit) {
        List<String> ops = new ArrayList<>();
        if (row == null || !str(row, "orgId").equals(str(me, "orgId"))) {
            return ops;
        }
        List<String> customer = customerOps(me, server.find("customers", "id", str(row, "customerId")));
        boolean own = str(row, "owner").equals(str(me, "id"));
        if (customer.contains("CUSTOMER_ACCESS") || own) {
            Collections.addAll(ops, read);
        }
        if (customer.contains("CUSTOMER_EDIT") || own) {
            Collections.addAll(ops, edit);
        }
        return ops;
    }

    /**
     * The row of the table that the caller's rights (ops) allow the operation on; 404 with the
     * message when there is none, 403 when it is not allowed.
     */
    JsonObject guarded(StandInServer.Call call, String table, String id, String missing,
            BiFunction<JsonObject, JsonObject, List<String>> ops, String operation) {
        JsonObject row = server.findById(table, id, "404", missing);
        if (!ops.apply(call.requireUser(), row).contains(operation)) {
            throw new StandInServer.Fail("403", "没有权限");
        }
        return row;
    }

    /**
     * The matching rows of the table in the caller's company on which the caller has the access
     * right, as rowOf shows them, newest first.
     */
    List<JsonObject> accessible(StandInServer.Call call, String table, Predicate<JsonObject> match,
            BiFunction<JsonObject, JsonObject, List<String>> ops, String access, BiFunction<JsonObject, JsonObject, JsonObject> rowOf) {
        JsonObject me = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : findAll(table, me, match)) {
            if (ops.apply(me, row).contains(access)) {
                rows.add(rowOf.apply(me, row));
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> lng(row, "createdAt")).reversed());
        return rows;
    }

    /**
     * A record's view: the caller's rights, and with the access right the item (as rowOf shows
     * it) and the field rules.
     */
    JsonObject view(StandInServer.Call call, JsonObject row, List<String> ops, String access,
            BiFunction<JsonObject, JsonObject, JsonObject> rowOf, List<JsonObject> rules) {
        JsonObject data = new JsonObject();
        data.add("operations", array(ops));
        if (ops.contains(access)) {
            JsonObject item = rowOf.apply(call.requireUser(), row);
            item.add("customFieldList", new JsonArray());
            data.add("item", item);
            data.add("fieldRule", items(rules));
        }
        return data;
    }

    /**
     * What a create form needs: its field rules; isCreate 0 and the message instead when the caller
     * may not create one on the query's customer.
     */
    JsonObject createPre(StandInServer.Call call, String operation, String message, List<JsonObject> rules) {
        JsonObject me = call.requireUser();
        String customerId = call.query("customerId");
        JsonObject pre = new JsonObject();
        if (customerId != null && !customerOps(me, server.find("customers", "id", customerId)).contains(operation)) {
            pre.addProperty("isCreate", 0);
            pre.addProperty("message", message);
            return pre;
        }
        pre.addProperty("isCreate", 1);
        pre.add("customFieldView", new JsonArray());
        pre.add("fieldRule", items(rules));
        return pre;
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

    /**
     * Rows the member owns.
     */
    static Predicate<JsonObject> owned(JsonObject me) {
        return row -> str(row, "owner").equals(str(me, "id"));
    }

    /**
     * Rows that other members own, for the administrator (they are the subordinates' rows).
     */
    static Predicate<JsonObject> others(JsonObject me) {
        return row -> isAdmin(me) && !str(row, "owner").equals(str(me, "id"));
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
     * Rows whose owner is in the call's scope (member ids; a department's id for the members of it
     * and of its sub-departments; the company's id, or none, stands for everyone).
     */
    Predicate<JsonObject> inScope(StandInServer.Call call) {
        JsonElement scope = call.json().get("scope");
        if (scope == null || !scope.isJsonArray() || scope.getAsJsonArray().size() == 0) {
            return row -> true;
        }
        List<String> members = new ArrayList<>();
        for (JsonElement id : scope.getAsJsonArray()) {
            if (server.find("users", "id", id.getAsString()) != null) {
                members.add(id.getAsString());
            } else if (server.find("departments", "id", id.getAsString()) == null) {
                return row -> true;
            } else {
                for (JsonObject user : server.findAll("users", "orgId", str(call.requireUser(), "orgId"))) {
                    for (JsonElement deptId : SocialRoutes.array(user, "deptIds")) {
                        // the member's department or one above it is the picked one
                        for (JsonObject dept = server.find("departments", "id", deptId.getAsString()); dept != null;
                             dept = server.find("departments", "id", str(dept, "parentId"))) {
                            if (str(dept, "id").equals(id.getAsString())) {
                                members.add(str(user, "id"));
                            }
                        }
                    }
                }
            }
        }
        return row -> members.contains(str(row, "owner")) || members.contains(str(row, "createdById"));
    }

    /**
     * The customers in the region that the body's poiProvince, poiCity and poiDistrict name (each
     * left out for any).
     */
    static Predicate<JsonObject> inRegion(JsonObject body) {
        return row -> {
            for (String field : new String[]{"poiProvince", "poiCity", "poiDistrict"}) {
                if (!isEmpty(str(body, field)) && !str(body, field).equals(str(row, field))) {
                    return false;
                }
            }
            return true;
        };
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
            match = match.and(row -> num(row, "status") == 1 && "DEAL".equals(str(row, "approvalType")));
        }
        // each as the lists of its kind give it (ContractListAdapter reads the customer's name)
        JsonObject me = call.requireUser();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : visible(call, table, match)) {
            rows.add("customers".equals(table) ? withOwner(row) : "contracts".equals(table) ? contractRow(me, row)
                    : "opportunities".equals(table) ? opportunityRow(me, row) : row);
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
     * The duplicate check's answers for the customers of the caller's company matching the term.
     */
    Object checkings(StandInServer.Call call, String term) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject customer : findAll("customers", call.requireUser(), row -> matches(row, term))) {
            found.add(checking(customer, term));
        }
        return items(page(call, found));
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

    /**
     * The row of the caller's company.
     */
    JsonObject company(StandInServer.Call call) {
        return server.find("orgs", "id", str(call.requireUser(), "orgId"));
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
        return StandInServer.pageReply(items, rows.size());
    }

    static JsonObject withOps(JsonObject data, List<String> ops) {
        data.add("operations", array(ops));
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
}
