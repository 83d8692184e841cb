/*
 * Wraps the contract, invoice, payment-record, spec and customer REST endpoints as static methods
 * that each build one request through PelvaraRestClient, run it, and relay the outcome to an
 * IResponseData. Each response arrives wrapped in WbgResponse; single-object calls forward its
 * data field, and paged calls unwrap a WbgListModel and forward only its items list. Errors reach
 * the callback as a code and message, and onFinish is relayed so callers can close their loading
 * state. The only shared state is ContractConstant.viewMode, which appendViewType reads to add a
 * viewType query to several list URLs. Most paged lists use a fixed page size of 50.
 */
package com.pelvara.app.oa.projects.contract.net;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.projects.contract.model.ContractApprovalModel;
import com.pelvara.app.oa.projects.contract.model.ContractHomeStatModel;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractRequestFilterModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.model.ContractStat;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.model.SupplierCustomer;
import com.pelvara.app.oa.projects.contract.utils.ContractConstant;
import com.pelvara.app.oa.projects.model.ContractSubPersonModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractsNetController {
    /**
     * Lists suppliers filtered by the typeNum query parameter, with the int turned into a string
     * by concatenation. The response data is already a plain list, so it is forwarded without
     * unwrapping a page wrapper.
     */
    public static void fetchSuppliers(int type, final IResponseData<List<SupplierCustomer>> callback) {
        GetRequest getRequest = PelvaraRestClient.get("project/contract/supplier/list");
        getRequest.param("typeNum", type + "");
        getRequest.execute(new WbgResponseCallback<WbgResponse<List<SupplierCustomer>>>() {
            @Override
            public void onSuccess(WbgResponse<List<SupplierCustomer>> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                // The server message is toasted here before the callback's onError runs, so the
                // user sees it even if the callback overrides onError.
                App.showToast(message);
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                // Relays the client's finish notice so the caller can end its loading state
                // whatever the outcome.
                callback.onFinish();
            }
        });
    }

    /**
     * Builds the customer filter body by hand: an empty items object, a blank item, updatedAt
     * descending, and offset 0 with limit 1000 sent as strings. A single request therefore returns
     * at most 1000 customers, and no further pages are ever fetched.
     */
    public static void fetchCustomers(final IResponseData<List<SupplierCustomer>> callback) {
        JsonObject jsonObject = new JsonObject();
        JsonObject selectItem = new JsonObject();
        jsonObject.add("items", selectItem);
        jsonObject.addProperty("item", "");
        jsonObject.addProperty("orderField", "updatedAt");
        jsonObject.addProperty("orderDirection", "DESC");

        jsonObject.addProperty("offset", "0");
        jsonObject.addProperty("limit", "1000");

        PostRequest postRequest = PelvaraRestClient.post("customer/web/filter/sub");
        postRequest.body(jsonObject.toString());

        postRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<SupplierCustomer>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<SupplierCustomer>> response) {
                // Passes on only the items list of the page wrapper.
                callback.onSuccess(response.data.items);
            }

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Deletes a contract by putting its id in the path. The raw WbgResponse type leaves the data
     * untyped, so callers get an Object or null. No toast is shown here; only the callback's
     * onError reports failure.
     */
    public static void deleteContract(String id, final IResponseData callback) {
        PelvaraRestClient.delete("project/contract/delete/" + id).execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * isVisitor switches to the highApproval variant of the disuse endpoint. The id is sent as the
     * whole PUT body as a plain string, not wrapped in a JSON object. On success the callback gets
     * the ContractModel that the server returns.
     */
    public static void disuseContract(boolean isVisitor, String id, final IResponseData<ContractModel> callback) {
        PutRequest putRequest = PelvaraRestClient.put(isVisitor ? "api/project/contract/highApproval/disuse" : "api/project/contract/disuse");
        putRequest.body(id);
        putRequest.execute(new WbgResponseCallback<WbgResponse<ContractModel>>() {
            @Override
            public void onSuccess(WbgResponse<ContractModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Deletes an invoice by the id in the path; like deleteContract, the success data is passed on
     * untyped.
     */
    public static void deleteInvoice(String id, final IResponseData callback) {
        PelvaraRestClient.delete("project/contract/invoice/delete/" + id).execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Marks an invoice as disused by sending its bare id string as the PUT body, then forwards the
     * returned InvoiceModel.
     */
    public static void disuseInvoice(String id, final IResponseData<InvoiceModel> callback) {
        PutRequest putRequest = PelvaraRestClient.put("api/project/contract/invoice/disuse");
        putRequest.body(id);
        putRequest.execute(new WbgResponseCallback<WbgResponse<InvoiceModel>>() {
            @Override
            public void onSuccess(WbgResponse<InvoiceModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Deletes a payment record by the id in the path, passing the untyped response data to the
     * callback.
     */
    public static void deletePayRecord(String id, final IResponseData callback) {
        PelvaraRestClient.delete("project/contract/payRecord/delete/" + id).execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Marks a payment record as disused by sending its bare id as the PUT body; there is no
     * visitor branch here, unlike disuseContract.
     */
    public static void disusePayRecord(String id, final IResponseData<RecordModel> callback) {
        PutRequest putRequest = PelvaraRestClient.put("api/project/contract/payRecord/disuse");
        putRequest.body(id);
        putRequest.execute(new WbgResponseCallback<WbgResponse<RecordModel>>() {
            @Override
            public void onSuccess(WbgResponse<RecordModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Loads the contract configuration with a parameterless GET and parses the data as a
     * SupplierCustomer. Failures are toasted here and then handed to the callback.
     */
    public static void fetchContractConfig(final com.pelvara.app.oa.projects.contract.net.IResponseData<SupplierCustomer> callback) {
        GetRequest getRequest = PelvaraRestClient.get("project/contract/config");
        getRequest.execute(new WbgResponseCallback<WbgResponse<SupplierCustomer>>() {
            @Override
            public void onSuccess(WbgResponse<SupplierCustomer> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * 查询合同列表
     *
     * @param contractRequestFilterModel
     * @param pageIndex
     * @param callback
     */
    public static void searchContracts(ContractRequestFilterModel contractRequestFilterModel, int pageIndex, final com.pelvara.app.oa.projects.contract.net.IResponseData<List<ContractModel>> callback) {
        // Posts the search criteria to the contract search endpoint.
        PostRequest postRequest = PelvaraRestClient.post("project/contract/search/list");
        // Serializes the whole filter model to JSON with Convert.toJson and uses it unchanged as
        // the POST body.
        String json = Convert.toJson(contractRequestFilterModel);
        postRequest.body(json);

        postRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ContractModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ContractModel>> response) {
                WbgListModel<ContractModel> contractModelWbgListModel = response.data;
                // A null data field yields a null list rather than an exception, so callbacks must
                // accept null as well as an empty list.
                callback.onSuccess(contractModelWbgListModel != null ? contractModelWbgListModel.items : null);
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<ContractModel>> response) {
                // A cached response takes the same path as a fresh one, so the callback cannot
                // tell which it received.
                onSuccess(response);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * 赠予付款记录
     *
     * @param pay
     * @param recordModel
     * @param callback
     */
    public static void grantPayRecord(boolean pay, String recordModel, final com.pelvara.app.oa.projects.contract.net.IResponseData<RecordModel> callback) {
        final PutRequest putRequest;
        // pay chooses between the funds highGrant endpoint and the plain payRecord grant endpoint.
        // recordModel must already be a serialized body string, since it is sent as is.
        putRequest = PelvaraRestClient.put(pay ? "api/project/contract/funds/highGrant" : "api/project/contract/payRecord/grant");
        putRequest.body(recordModel);
        putRequest.execute(new WbgResponseCallback<WbgResponse<RecordModel>>() {
            @Override
            public void onSuccess(WbgResponse<RecordModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * 赠予合同
     *
     * @param pay
     * @param contractModel
     * @param callback
     */
    public static void grantContract(boolean pay, String contractModel, final com.pelvara.app.oa.projects.contract.net.IResponseData<ContractModel> callback) {
        final PutRequest putRequest;
        // pay selects the highApproval grant endpoint instead of the ordinary contract grant.
        // contractModel is a ready-made body string, not an object to serialize.
        putRequest = PelvaraRestClient.put(pay ? "api/project/contract/highApproval/grant" : "api/project/contract/grant");
        putRequest.body(contractModel);
        putRequest.execute(new WbgResponseCallback<WbgResponse<ContractModel>>() {
            @Override
            public void onSuccess(WbgResponse<ContractModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });

    }

    /**
     * 赠予开票
     *
     * @param pay
     * @param recordModel
     * @param callback
     */
    public static void grantInvoice(Boolean pay, String recordModel, final com.pelvara.app.oa.projects.contract.net.IResponseData<Object> callback) {
        final PutRequest putRequest;
        // pay is a boxed Boolean, so passing null makes this unboxing throw a NullPointerException
        // before any request is built.
        if (pay) {
            putRequest = PelvaraRestClient.put("api/project/contract/invoice/highGrant");
        } else {
            putRequest = PelvaraRestClient.put("api/project/contract/invoice/grant");
        }
        putRequest.body(recordModel);
        // The success data is typed as Object, so the callback gets whatever the JSON parser
        // produced for it.
        putRequest.execute(new WbgResponseCallback<WbgResponse<Object>>() {
            @Override
            public void onSuccess(WbgResponse<Object> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * 撤回付款记录
     *
     * @param id
     * @param callback
     */
    public static void retractPayRecord(String id, final IResponseData<RecordModel> callback) {
        // Retracts a payment record. The id appears both in the path and as an id parameter, so
        // the server receives it twice.
        PostRequest postRequest = PelvaraRestClient.post("project/contract/payRecord/retract/" + id);
        postRequest.param("id", id);
        postRequest.execute(new WbgResponseCallback<WbgResponse<RecordModel>>() {
            @Override
            public void onSuccess(WbgResponse<RecordModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * 撤回合同
     *
     * @param isVisitor
     * @param id
     * @param callback
     */
    public static void retractContract(boolean isVisitor, String id, final IResponseData<ContractModel> callback) {
        // isVisitor routes to the highApproval retract path. In both branches the id is appended
        // to the path and also sent as an id parameter.
        PostRequest postRequest = PelvaraRestClient.post(isVisitor ?
                "api/project/contract/highApproval/retract/" + id : "api/project/contract/retract/" + id);
        postRequest.param("id", id);
        postRequest.execute(new WbgResponseCallback<WbgResponse<ContractModel>>() {
            @Override
            public void onSuccess(WbgResponse<ContractModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * 撤回开票
     *
     * @param id
     * @param callback
     */
    public static void retractInvoice(String id, final IResponseData<InvoiceModel> callback) {
        // Retracts an invoice by the id in the path, also sent as an id parameter, and forwards
        // the updated InvoiceModel.
        PostRequest postRequest = PelvaraRestClient.post("project/contract/invoice/retract/" + id);
        postRequest.param("id", id);
        postRequest.execute(new WbgResponseCallback<WbgResponse<InvoiceModel>>() {
            @Override
            public void onSuccess(WbgResponse<InvoiceModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Pages through grant approvals filtered by modelType and status, starting at offset, with the
     * page size fixed at 50. All numbers are sent as strings.
     */
    public static void listGrants(int modelType, int status, int offset, final IResponseData<List<ContractApprovalModel>> callback) {
        GetRequest getRequest = PelvaraRestClient.get("project/contract/grant/list");
        getRequest.param("modelType", modelType + "");
        getRequest.param("status", status + "");
        getRequest.param("offset", offset + "");
        getRequest.param("limit", 50 + "");
        // With this cache mode set, the client can deliver cached data through onCacheSuccess,
        // which the callback receives as ordinary success.
        getRequest.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        // The cache key ignores modelType, status and offset, so every filter and page shares one
        // cache entry.
        getRequest.cacheKey("project/contract/grant/list");
        getRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ContractApprovalModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ContractApprovalModel>> response) {
                WbgListModel<ContractApprovalModel> modelWbgListModel = response.data;
                callback.onSuccess(modelWbgListModel != null ? modelWbgListModel.items : null);
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<ContractApprovalModel>> response) {
                onSuccess(response);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * 获取合同详情
     *
     * @param id
     * @param callback
     */
    public static void getContract(String id, final IResponseData<ContractModel> callback) {
        // Loads one contract by appending its id to the path; no visitor variant exists for this
        // call.
        GetRequest getRequest = PelvaraRestClient.get("project/contract/" + id);
        getRequest.execute(new WbgResponseCallback<WbgResponse<ContractModel>>() {
            @Override
            public void onSuccess(WbgResponse<ContractModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    public static void listInvoices(Map<String, String> params, String contractId, int offset, final IResponseData<List<InvoiceModel>> callback) {
        // A null map is replaced by a new one. A non-null map belongs to the caller and is changed
        // in place, because contractId is written into it.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("contractId", contractId);
        // The viewType query is put in the URL itself, and the params map is added on top of it.
        GetRequest getRequest = PelvaraRestClient.get(appendViewType("project/contract/invoice/list"));
        getRequest.params(params);
        // offset is the first record to return, and the page size is fixed at 50. For example,
        // offset 50 asks for the second page.
        getRequest.param("offset", offset + "");
        getRequest.param("limit", 50 + "");
        getRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<InvoiceModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<InvoiceModel>> response) {
                WbgListModel<InvoiceModel> invoiceModel = response.data;
                callback.onSuccess(invoiceModel != null ? invoiceModel.items : null);
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<InvoiceModel>> response) {
                onSuccess(response);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Loads the statistics for one project, passed as projectId. Failures are toasted here before
     * the callback hears of them.
     */
    public static void getContractStat(String projectId, final IResponseData<ContractStat> callback) {
        GetRequest getRequest = PelvaraRestClient.get("project/contract/projectPage/stat");
        getRequest.param("projectId", projectId);

        getRequest.execute(new WbgResponseCallback<WbgResponse<ContractStat>>() {
            @Override
            public void onSuccess(WbgResponse<ContractStat> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    public static void listContracts(Map<String, String> params, int offset, final IResponseData<List<ContractModel>> callback) {
        // params must not be null, since containsKey is called on it directly. If the caller
        // already supplies viewType, the bare URL is used so the parameter is not sent twice.
        // Otherwise the value comes from ContractConstant.viewMode.
        GetRequest getRequest = PelvaraRestClient.get(!params.containsKey("viewType") ? appendViewType("project/contract/list") : "project/contract/list");
        getRequest.params(params);
        getRequest.param("offset", offset + "");
        getRequest.param("limit", 50 + "");
        getRequest.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        // The cache key always carries the viewType from viewMode, even when the caller passed its
        // own viewType. The two view modes therefore cache apart, but every filter and offset
        // within one mode shares a single entry.
        getRequest.cacheKey(appendViewType("project/contract/list"));
        getRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ContractModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ContractModel>> response) {
                WbgListModel<ContractModel> modelWbgListModel = response.data;
                callback.onSuccess(modelWbgListModel != null ? modelWbgListModel.items : null);
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<ContractModel>> response) {
                onSuccess(response);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Maps viewMode 0 to viewType 1 and any other value to viewType 2. For example,
     * "project/contract/list" with viewMode 0 becomes "project/contract/list?viewType=1". The
     * suffix always begins with "?", so the url must not already carry a query string.
     */
    public static String appendViewType(String url) {
        return url + (ContractConstant.viewMode == 0 ? "?viewType=1" : "?viewType=2");
    }

    public static void listPayRecords(Map<String, String> params, int limit, String id, int type, final IResponseData<List<RecordModel>> onResponse) {
        if (params == null) {
            params = new HashMap<>();
        }
        // queryId is sent only for a non-empty id; a null or empty id leaves any queryId already
        // in the caller's map untouched.
        if (!TextUtils.isEmpty(id)) {
            params.put("queryId", id);
        }
        // listType is always written, overwriting any value the caller put in the map.
        params.put("listType", String.valueOf(type));
        GetRequest getRequest = PelvaraRestClient.get(appendViewType("project/contract/payRecordList"));
        getRequest.params(params);
        // The argument named limit is sent as the offset, and the page size is the fixed 50 on the
        // next line. For example, limit 100 sends offset "100", and limit -1 sends an empty offset
        // value.
        getRequest.param("offset", limit == -1 ? "" : String.valueOf(limit));
        getRequest.param("limit", String.valueOf(50));
        getRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<RecordModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<RecordModel>> response) {
                WbgListModel<RecordModel> wbgListModel = response.data;
                // Forwards the items, or null when the response has no data.
                onResponse.onSuccess(wbgListModel != null ? wbgListModel.items : null);
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<RecordModel>> response) {
                onSuccess(response);
            }

            @Override
            public void onError(String code, String message) {
                onResponse.onError(code, message);
            }

            @Override
            public void onFinish() {
                onResponse.onFinish();
            }
        });
    }

    /**
     * Loads the observer person settings for contracts.
     */
    public static void fetchObserver(final IResponseData<ContractSubPersonModel> callback) {
        GetRequest getRequest = PelvaraRestClient.get("project/contract/observer/toPerson");
        getRequest.execute(new WbgResponseCallback<WbgResponse<ContractSubPersonModel>>() {
            @Override
            public void onSuccess(WbgResponse<ContractSubPersonModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                // Only toasts the message. The callback's onError is not called, so on failure the
                // caller gets onFinish with no success and no error.
                App.showToast(message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Fetches spec reminders. grantStatus goes out as type and date as dueDateAreaType.
     */
    public static void listSpecReminders(int grantStatus, int date, long dateArea1, long dateArea2, final IResponseData<List<ContractSpec>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(grantStatus));
        params.put("dueDateAreaType", String.valueOf(date));
        // A date of -1 selects an explicit range: dateArea1 and dateArea2 are sent as the start
        // and finish bounds. For any other value both longs are ignored.
        if (date == -1) {
            params.put("executeDateStart", String.valueOf(dateArea1));
            params.put("executeDateFinish", String.valueOf(dateArea2));
        }
        GetRequest getRequest = PelvaraRestClient.get("project/contract/spec/remindList");
        getRequest.params(params);
        // Always asks for the first 5 reminders only, with no paging.
        getRequest.param("limit", String.valueOf(5));
        getRequest.param("offset", String.valueOf(0));
        getRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ContractSpec>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ContractSpec>> response) {
                // Unlike the paged list methods, this passes the items straight on without a null
                // check on data.
                callback.onSuccess(response.data.items);
            }

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * A null map is replaced by a new one, and a non-empty id is written into the caller's map as
     * contractId.
     */
    public static void listSpecs(Map<String, String> params, String id, int limit, final IResponseData<List<ContractSpec>> callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (!TextUtils.isEmpty(id)) {
            params.put("contractId", id);
        }
        GetRequest getRequest = PelvaraRestClient.get(appendViewType("project/contract/spec/list"));
        getRequest.params(params);
        // As in listPayRecords, the argument named limit is sent as the offset, with the page size
        // fixed at 50.
        getRequest.param("offset", String.valueOf(limit));
        getRequest.param("limit", String.valueOf(50));
        getRequest.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        // The cache key has no viewType and no filters, so both view modes and every contract
        // share one cache entry.
        getRequest.cacheKey("project/contract/spec/list");
        getRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ContractSpec>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ContractSpec>> response) {
                WbgListModel<ContractSpec> wbgListModel = response.data;
                callback.onSuccess(wbgListModel != null ? wbgListModel.items : null);
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<ContractSpec>> response) {
                onSuccess(response);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Loads the contract home-page statistics with a parameterless GET and forwards the model
     * without changing it.
     */
    public static void getHomeStat(final IResponseData<ContractHomeStatModel> callback) {
        GetRequest getRequest = PelvaraRestClient.get("project/contract/homepage/stat_v2");
        getRequest.execute(new WbgResponseCallback<WbgResponse<ContractHomeStatModel>>() {
            @Override
            public void onSuccess(WbgResponse<ContractHomeStatModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * 获取开票详情
     *
     * @param id
     * @param callback
     */
    public static void getInvoice(String id, final IResponseData<InvoiceModel> callback) {
        // Loads one invoice by appending its id to the path and forwards the InvoiceModel.
        GetRequest getRequest = PelvaraRestClient.get("project/contract/invoice/" + id);
        getRequest.execute(new WbgResponseCallback<WbgResponse<InvoiceModel>>() {
            @Override
            public void onSuccess(WbgResponse<InvoiceModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Builds the same body as fetchCustomers plus category ALL, but posts it to the "my" customer
     * filter. It is likewise capped at 1000 results with offset 0 and is never paged.
     */
    public static void listMyCustomers(final IResponseData<List<SupplierCustomer>> callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("category", "ALL");
        JsonObject selectItem = new JsonObject();
        jsonObject.add("items", selectItem);
        jsonObject.addProperty("item", "");
        jsonObject.addProperty("orderField", "updatedAt");
        jsonObject.addProperty("orderDirection", "DESC");

        jsonObject.addProperty("offset", "0");
        jsonObject.addProperty("limit", "1000");

        PostRequest postRequest = PelvaraRestClient.post("customer/web/filter/my");
        postRequest.body(jsonObject.toString());

        postRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<SupplierCustomer>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<SupplierCustomer>> response) {
                // Passes on only the items list of the page wrapper.
                callback.onSuccess(response.data.items);
            }

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    public static void getPayRecord(String id, final IResponseData<RecordModel> callback) {
        // Loads one payment record. The id is used in the path and is also sent as an id query
        // parameter.
        GetRequest getRequest = PelvaraRestClient.get("project/contract/payRecord/" + id);
        getRequest.param("id", id);
        getRequest.execute(new WbgResponseCallback<WbgResponse<RecordModel>>() {
            @Override
            public void onSuccess(WbgResponse<RecordModel> response) {
                callback.onSuccess(response.data);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }
}
