/*
 * Turns create-something requests from the web page into app schema URLs, opens the matching
 * native screen, and reports the outcome back to the page. handle picks the schema from the method
 * name and then takes one of two paths. For most methods it pushes the callback and starts the
 * screen for a result, which onActivityResult later pops and answers. For createApprove it parks
 * the callback in mEventCallback until an EventBus CreateScriptEvent arrives. The constructor
 * registers with EventBus and onDestroy unregisters, so each instance keeps receiving events until
 * it is destroyed.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.core.schema.SchemaUtil;
import com.pelvara.app.oa.hybrid.CreateScriptEvent;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.hybrid.JsHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@JsHandler
public class CreateScriptHandler extends BaseHandler<JSONObject> {
    /**
     * Pending callback for createApprove only. It holds one request at a time, so a second
     * createApprove before the event arrives replaces the first, and onEvent clears it after one
     * reply.
     */
    private JSCallback mEventCallback;

    public CreateScriptHandler(BaseHybridFragment fragment) {
        super(fragment);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RC_CREATE_SCRIPT == requestCode) { // 创建脚本
            // handle pushed this callback just before startActivityForResult; a null here means
            // nothing is waiting, so the result is dropped.
            JSCallback callback = popCallback();
            if (callback == null) {
                return;
            }
            try {
                if (resultCode == Activity.RESULT_OK) {
                    String json = data.getStringExtra("create_result_data");
                    // A missing or empty extra is treated as an empty object, so the page still
                    // gets a data reply.
                    if (TextUtils.isEmpty(json)) {
                        json = "{}";
                    }
                    callback.respond(NativeResponse.withData(new JSONObject(json)));
                } else {
                    callback.respond(NativeResponse.empty());
                }
            } catch (JSONException e) {
                PelvaraLog.error(getClass().getName(), e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(CreateScriptEvent e) {
        if (mEventCallback == null) {
            return;
        }
        // If parsing fails, the trace is printed and data stays null, and that null is what gets
        // wrapped in the response.
        JSONObject data = null;
        try {
            data = new JSONObject(e.getData());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        mEventCallback.respond(NativeResponse.withData(data));
        // Cleared so later events are ignored until handle stores a new callback.
        mEventCallback = null;
    }

    @Override
    public void handle(WBGWebView webview, final JSONObject params, final JSCallback callback, String method) {
        String schema = null;
        boolean needResult = true;
        switch (method) {
            case "createShare":
                schema = "share/create";
                break;
            case "createReport":
                schema = "report/create";
                break;
            case "createOutdoor":// 外勤签到
                String type = JsonHelp.getString(params, "type");
                // Only the exact string signOut selects outdoor/signInOut; any other value,
                // including a missing type, falls back to outdoor/signIn.
                if ("signOut".equals(type)) {
                    schema = "outdoor/signInOut";
                } else {
                    schema = "outdoor/signIn";
                }
                break;
            case "createTask": // 新建任务
                schema = "task/create";
                break;
            case "createAnnounce":// 发布公告
                schema = "announce/create";
                break;
            case "createCrmCustomer":// 创建客户
                schema = "crm/customer/create";
                break;
            case "createCrmContact":// 创建联系人
                schema = "crm/contact/create";
                break;
            case "createCrmOpportunity":// 创建商机
                schema = "crm/opportunity/create";
                break;
            case "createCrmContract":// 创建合同
                schema = "crm/contract/create";
                break;
            case "createCrmTodoApproval":// 创建商审批流程
                schema = "crm/todo/approval/create";
                break;
            case "createSchedule":// 创建日程
                schema = "schedule/create";
                break;
            case "createApprove":// 创建审批
                schema = "approve/createbytype";
                // createApprove does not use activity results; its reply comes through onEvent, so
                // the callback is stored instead of pushed.
                needResult = false;
                mEventCallback = callback;
                break;
            case "createProject":// 创建项目
                schema = "project/create";
                break;
            default:
                break;
        }
        if (schema == null) {
            callback.respond(NativeResponse.withMessage(method + " not supported!"));
            PelvaraLog.error(getClass().getName(), method + " not supported!");
        } else {
            String schemaUrl = SchemaUtil.buildSchemaUrl(schema, params);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!needResult) {
                intent.setData(Uri.parse(schemaUrl));
                mFragment.startActivity(intent);
            } else {
                intent.setData(Uri.parse(schemaUrl));
                // Pushing before starting the activity ensures the callback is queued when
                // onActivityResult pops it under RC_CREATE_SCRIPT.
                pushCallback(callback);
                mFragment.startActivityForResult(intent, RC_CREATE_SCRIPT);
            }
        }
    }
}
