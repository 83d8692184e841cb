/*
 * Routes results from child screens back to a host Activity. handleActivityResult switches on the
 * result code first and then on the request code. Each matching pair does one of three things:
 * hands the returned Intent to the listener with a fixed action code, hands the returned
 * checked-file list to chooseMiddleFileCancel, or sets a result on the host and finishes it. The
 * host is the Context given to the constructor. A null listener turns the listener-only branches
 * into no-ops, and pairs not matched here are ignored.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public class DiskOnActivityResult {

    private Activity activity;
    private OnActivityResultListener listener;
    /**
     * The context is cast to Activity at once, so passing any other Context throws
     * ClassCastException here rather than later, when a branch calls setResult or finish.
     */
    public DiskOnActivityResult(Context context, OnActivityResultListener listener) {
        this.activity = (Activity) context;
        this.listener = listener;
    }

    /**
     * Dispatch keys off resultCode first. Under RESULT_OK, request 301 becomes
     * onActionSuccess(data, 806) and 303 becomes 807, while RESULT_CANCELED matches no case and is
     * dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        PelvaraLog.log("onActivityResult", "requestCode:" + requestCode + "resultCode" + resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 201) {
                    if(null != listener)
                        listener.onActionSuccess(data, 800);
                }else if(requestCode == 301 || requestCode == 303){
                    if(null != listener) {
                        if (requestCode == 301) {
                            listener.onActionSuccess(data, 806);
                        } else {
                            listener.onActionSuccess(data, 807);
                        }
                    }
                }else if(requestCode == 304 || requestCode == 302){
                    // Requests 302, 304 and 306 pass success up the chain: the host finishes with
                    // RESULT_OK and an empty Intent, so nothing from data travels further.
                    Intent intent = new Intent();
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }else if(requestCode == 306){
                    Intent intent = new Intent();
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }else if(requestCode == 206){
                    if(null != listener)
                        listener.onActionSuccess(data, 808);
                }else if(requestCode == 205){
                    if(null != listener)
                        listener.onActionSuccess(data, 800);
                }else if(requestCode == 209){
                    // Request 209 copies only the checked-file list extra into a fresh Intent
                    // before finishing, so other extras in data are not passed on; data must be
                    // non-null here.
                    Intent intent = new Intent();
                    intent.putExtra("on_result_checked_file_list",
                            data.getSerializableExtra("on_result_checked_file_list"));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }else if(requestCode == 204){
                    if(null != listener)
                        listener.onActionSuccess(data, 805);
                }else if(requestCode == 210){
                    // A confirmed choice under request 210 goes to chooseMiddleFileCancel just
                    // like the 211 and 212 cases below, so the listener receives the list
                    // whichever way the child closed.
                    List<CommonFileModel> list = (List<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                    if(null != listener)
                        listener.chooseMiddleFileCancel(list);
                }
                break;
            // Result 207 is relayed unchanged to the host's own caller, but only when it answers
            // request 301.
            case 207:
                if(requestCode == 301){
                    Intent intent = new Intent();
                    activity.setResult(207, intent);
                    activity.finish();
                }
                break;
            case 211:
                if(requestCode == 209){
                    Intent intent = new Intent();
                    intent.putExtra("on_result_checked_file_list",
                            data.getSerializableExtra("on_result_checked_file_list"));
                    activity.setResult(211, intent);
                    activity.finish();
                }else if(requestCode == 210){
                    List<CommonFileModel> list = (List<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                    if(null != listener)
                        listener.chooseMiddleFileCancel(list);
                }
                break;
            // DiskSearchActivity sets result 212 on back press when its action is 801. Here it is
            // handled for requests 209 and 210.
            case 212:
                if(requestCode == 209 || requestCode == 210){
                    List<CommonFileModel> list = (List<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                    if(null != listener)
                        listener.chooseMiddleFileCancel(list);
                }
                break;
        }
    }

    /**
     * Callbacks used by handleActivityResult. onActionSuccess takes the child's Intent plus an
     * action code chosen per request code, and chooseMiddleFileCancel takes the checked-file list
     * read from the child's result.
     */
    public interface OnActivityResultListener{

        public void onActionSuccess(Intent data, int action);

        public void chooseMiddleFileCancel(List<CommonFileModel> payload);
    }
}
