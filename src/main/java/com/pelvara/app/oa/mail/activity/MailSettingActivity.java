/*
 * Shows the mail settings screen: a list of stored mail accounts and a reminder switch. initView
 * reads the stored account list, or the single current account, from SecurePref and adds one row
 * per account through addAccountItem, plus an add-account row. Clicking a row either opens
 * AddAccountActivity or, for group "2", an action sheet to edit the password or delete the
 * account. Deletion posts to the server, rewrites the SecurePref account keys from the reply and
 * posts EventBus strings that this activity itself receives in onEventMainThread, to rebuild its
 * rows or to close. The reminder switch is loaded from and saved to the server, and updatingSwitch
 * keeps the change listener quiet during programmatic updates.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailSettingActivity extends EmailBaseActivity {

    private LinearLayout headerLayout;
    private SwitchCompat notifySwitch;
    /**
     * Set to true only around programmatic setChecked calls, so onCheckedChanged ignores them;
     * without it, loading or restoring the switch state would send another save request.
     */
    private boolean updatingSwitch = false;

    /**
     * Whether the account picked for deletion is the stored current mail_user. It is decided when
     * the delete sheet item is tapped and read when the delete reply arrives.
     */
    private boolean currentUserDeleted = false;
    /**
     * The current account and its group are read once in onCreate from SecurePref and are not
     * refreshed when the stored values change later.
     */
    private String mailUser = "";
    /**
     * Group id and username of the last clicked row, parsed from its tag; the action sheet and the
     * delete request both use these.
     */
    private String selectedGroupId = "";
    private String selectedUsername = "";
    private String groupId = "";

    /**
     * Inflates one account row, appends it to layout and returns it. The label under the address
     * depends on groupId: "1" and "3" show a blue label with different strings, and any other
     * value hides it. isSelected shows the add icon and blue text; initView passes true only for
     * the trailing add-account row.
     */
    private View addAccountItem(final ViewGroup layout, final String username, String groupId, boolean isSelected) {

        View item = LayoutInflater.from(this).inflate(R.layout.mail_folder_header_layout, layout, false);
        RelativeLayout rl = item.findViewById(R.id.layout1);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl.getLayoutParams();
        if (lp != null) {
            lp.setMargins(0, Utils.dp2px(20.0F), 0, 0);
            rl.setLayoutParams(lp);
        }
        ImageView addImg = item.findViewById(R.id.add_img);
        ImageView selectedImg = item.findViewById(R.id.userSelectedImg);
        selectedImg.setVisibility(View.GONE);
        TextView userEmailTxt = item.findViewById(R.id.user_email);
        TextView show_company = item.findViewById(R.id.show_company);
        if ("1".equals(groupId)) {
            show_company.setText(getString(R.string.mail_company_email));
            show_company.setTextColor(getResources().getColor(R.color.mail_blue));
            show_company.setVisibility(View.VISIBLE);
        } else if ("3".equals(groupId)) {
            show_company.setText(getString(R.string.mail_company_email_public));
            show_company.setTextColor(getResources().getColor(R.color.mail_blue));
            show_company.setVisibility(View.VISIBLE);
        } else {
            show_company.setVisibility(View.GONE);
        }

        userEmailTxt.setText(username);
        if (isSelected) {
            addImg.setVisibility(View.VISIBLE);
            userEmailTxt.setTextColor(getResources().getColor(R.color.mail_blue));

        } else {
            addImg.setVisibility(View.GONE);
        }
        // Tag format: "<groupId>::<username>"
        item.setTag(groupId + "::" + username);
        item.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String tag = (String) v.getTag();
                try {

                    // For the add row the tag is "-1::<label>", so ss is {"-1", label}. If the
                    // split gives fewer than two parts, the previous selection stays in place.
                    String[] ss = tag.split("::");
                    if (ss.length > 1) {
                        selectedGroupId = ss[0];
                        selectedUsername = ss[1];
                    }

                    // Group "-1" is the add-account row built by initView and opens
                    // AddAccountActivity. Group "2" opens the edit/delete sheet, and other groups
                    // do nothing on click.
                    if ("-1".equals(selectedGroupId)) {
                        AddAccountActivity.startActivity(MailSettingActivity.this, false);
                    } else if ("2".equals(selectedGroupId)) {
                        showAccountOptions();
                    }

                } catch (Exception ignored) {

                }
            }
        });
        View imgLine = item.findViewById(R.id.head_line);
        imgLine.setVisibility(View.GONE);

        layout.addView(item);
        return item;
    }

    /**
     * Builds a two-item action sheet for selectedUsername. Edit opens MailUpdatePassActivtiy with
     * that address; delete asks for confirmation and then calls postDeleteAccount with {"user":
     * selectedUsername}. The sheet closes on any item click.
     */
    private void showAccountOptions() {

        List<ActionSheetItem> actionSheetItems = new ArrayList<>();
        ActionSheetItem item = new ActionSheetItem(getString(R.string.mail_list_edit), R.color.mail_blue, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View v, Dialog dialog) {
                MailUpdatePassActivtiy.actionStart(MailSettingActivity.this, selectedUsername);
            }
        });
        actionSheetItems.add(item);
        ActionSheetItem deleteItem = new ActionSheetItem(getString(R.string.mail_list_delete), R.color.mail_blue, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View v, Dialog dialog) {
                // Captured before the confirmation dialog, so the delete reply knows whether the
                // stored current account has to be replaced.
                currentUserDeleted = mailUser.equals(selectedUsername);
                showDialog("", true, getString(R.string.mail_delete_toast), getString(R.string.mail_list_delete), new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if(mCustomTitleContentDialog != null){
                            mCustomTitleContentDialog.dismiss();
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("user", selectedUsername);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        postDeleteAccount(MailNet.buildUrl("action/setting/delCollectUser.do"), jsonObject.toString());
                    }
                }, getString(R.string.mail_cancel), new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if(mCustomTitleContentDialog != null){
                            mCustomTitleContentDialog.dismiss();
                        }
                    }
                });
            }
        });
        actionSheetItems.add(deleteItem);
        ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(this, actionSheetItems, true);
        dialog.setDismissOnItemClick(true);
        dialog.show();
    }

    /**
     * Posts the delete request behind a progress dialog. The reply's "userInfos" array lists the
     * accounts that remain and decides how SecurePref is rewritten; a null response only shows
     * errMsg.
     */
    private void postDeleteAccount(String url, String body) {
        showDialog();
        PelvaraRestClient.postResult(this, url, MailNet.getAuthParams(), body, new MailHttpCallBack() {

            @Override
            public void onMailResult(String errMsg, JSONObject response, JSONArray responseArray, String mark) {
                dismissDialog();

                if (response != null) {

                    JSONArray infos = JSONUtils.toJSONArray(JSONUtils.getString(response, "userInfos"));
                    if (infos != null) {

                        // With no account left, the current user and group are cleared and
                        // AddAccountActivity opens. finish_all_emailactivity is also posted, so
                        // other mail screens listening for it close as well.
                        if (infos.length() == 0) {
                            SecurePref.getInstance().putUserString("com.weibangong.mail.mail_user", "");
                            SecurePref.getInstance().putUserString("com.weibangong.mail.group_id", "");
                            AddAccountActivity.startActivity(MailSettingActivity.this, true);
                            finish();
                            EventBus.getDefault().post("finish_all_emailactivity");
                        } else {
                            // With one account left the stored list is blanked, so initView falls
                            // back to the single mail_user/group_id row. Two or more accounts are
                            // stored as the raw userInfos JSON.
                            if (infos.length() == 1) {
                                SecurePref.getInstance().putUserString("com.weibangong.mail.user_accounts", "");
                            } else {
                                SecurePref.getInstance().putUserString("com.weibangong.mail.user_accounts", JSONUtils.getString(response, "userInfos"));
                            }

                            try {
                                // If the deleted account was current, the first remaining account
                                // becomes current and refersh_folder_menu_del is posted, which
                                // this activity handles by finishing. Otherwise
                                // refersh_folder_menu makes it rebuild its rows through initView.
                                if (currentUserDeleted) {
                                    SecurePref.getInstance().putUserString("com.weibangong.mail.group_id", infos.getJSONObject(0).getString("groupid"));
                                    SecurePref.getInstance().putUserString("com.weibangong.mail.mail_user", infos.getJSONObject(0).getString("username"));
                                    SecurePref.getInstance().putUserString("com.weibangong.mail.user_identity", infos.getJSONObject(0).getString("userIdentity"));
                                    EventBus.getDefault().post("refersh_folder_menu_del");

                                } else {
                                    EventBus.getDefault().post("refersh_folder_menu");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    showToast(errMsg);
                }
            }
        });
    }

    /**
     * Rebuilds the account rows from scratch. A missing or empty user_accounts gives one row from
     * mail_user and group_id; otherwise there is one row per entry in the stored JSON array. The
     * add-account row is appended only when no group "2" was found. For example, accounts in
     * groups "1" and "3" get the add row, but a list containing a "2" does not. In the single-row
     * case the check uses the groupId field read in onCreate.
     */
    private void initView() {
        headerLayout.removeAllViews();
        String accounts = SecurePref.getInstance().getUserString("com.weibangong.mail.user_accounts");
        boolean containsDepartment = false;
        if (accounts == null || "".equals(accounts)) {
            String currGroupid = SecurePref.getInstance().getUserString("com.weibangong.mail.group_id");
            String name = SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user");
            addAccountItem(headerLayout, name, currGroupid, false);

            if ("2".equals(groupId)) {
                containsDepartment = true;
            }

        } else {
            try {
                JSONArray array = JSONUtils.toJSONArray(accounts);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String username = array.getJSONObject(i).getString("username");
                        String currGroupid = array.getJSONObject(i).getString("groupid");
                        addAccountItem(headerLayout, username, currGroupid, false);

                        if ("2".equals(currGroupid)) {
                            containsDepartment = true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (!containsDepartment) {
            addAccountItem(headerLayout, getString(R.string.mail_add_other_email_txt), "-1", true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent, so EventBus strings posted by the delete reply
        // reach onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        setContentView(R.layout.mail_setting_layout);

        headerLayout = findViewById(R.id.header_layout);
        notifySwitch = findViewById(R.id.notify_onoff);

        mailUser = SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user");
        groupId = SecurePref.getInstance().getUserString("com.weibangong.mail.group_id");

        setNaviTitle(getString(R.string.mail_setting));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        initView();

        PelvaraAgent.trackEvent("M00093");

        // The initial checked state is set before the listener is attached, so it does not trigger
        // a save; loadRemindState then overwrites it with the server value.
        notifySwitch.setChecked(true);
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updatingSwitch) {
                    saveRemindState(isChecked);
                }
            }
        });
        loadRemindState();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches the reminder setting and sets the switch while updatingSwitch is raised, so the
     * listener does not post the value back. The key path mirrors the "remind"/"mailSwitchTap"
     * body that saveRemindState sends.
     */
    void loadRemindState() {

        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray responseArray, String mark) {
                if (response != null) {
                    boolean isOpen = JsonHelp.getBoolean(response, "remind/mailSwitchTap");
                    updatingSwitch = true;
                    notifySwitch.setChecked(isOpen);
                    updatingSwitch = false;

                } else {
                    App.showToast(errMsg);
                }
            }
        };

        PelvaraRestClient.getResult(this, MailNet.buildUrl("action/setting/getRemind.do"), MailNet.getAuthParams(), callback);
    }

    /**
     * Posts {"remind":{"mailSwitchTap":1}} when switched on, or 0 when off, behind a progress
     * dialog. On success the switch stays as the user left it.
     */
    void saveRemindState(final boolean isChecked) {

        showDialog();
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray responseArray, String mark) {
                dismissDialog();

                // On failure restore the switch to its previous state
                if (response == null) {
                    App.showToast(errMsg);
                    updatingSwitch = true;
                    notifySwitch.setChecked(!isChecked);
                    updatingSwitch = false;
                }
            }
        };

        JSONObject params = new JSONObject();
        JSONObject requestVO = new JSONObject();

        JsonHelp.put(requestVO, "mailSwitchTap", isChecked ? 1 : 0);
        JsonHelp.put(params, "remind", requestVO);
        PelvaraRestClient.postResult(this, MailNet.buildUrl("action/setting/setRemind.do"), MailNet.getAuthParams(), params.toString(), callback);
    }

    /**
     * Handles EventBus strings posted by this and other mail screens. refersh_folder_menu rebuilds
     * the account rows, while finish_all_emailactivity and refersh_folder_menu_del close the
     * screen; events that are not strings are ignored.
     */
    public void onEventMainThread(Object obj) {
        if (obj instanceof String) {
            String event = (String) obj;
            if ("refersh_folder_menu".equals(event)) {
                initView();

            } else if ("finish_all_emailactivity".equals(event) || "refersh_folder_menu_del".equals(event)) {
                finish();

            }
        }
    }

}
