/*
 * Bridges a WebView page to native Android UI by exposing methods the page's script can call: date
 * picking, contact selection, alert dialogs, toolbar buttons, returning schedule data to the
 * calling Activity, and starting a check-in form. Native results go back to the page as script
 * text built by JSUtil.buildCallScript and passed to the subclass's loadJavaScript through
 * executeJavaScript, which always posts to mHandler. Most calls receive the name of a page
 * function to call later and capture it in a listener. checkInException instead queues its
 * callback id in mCallbacks, and other code must later call getCallbackCalled, which takes ids in
 * the order they were stored.
 */
package com.pelvara.app.oa.webactivity.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.calendar.model.ScheduleChamber;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsInterface {
    /**
     * Key for a button's label in the button JSON objects read by setNavigationBar and
     * showAlertDialog.
     */
    private static final String TEXT = "text";
    /**
     * Key for the name of the page function a button calls when pressed.
     */
    private static final String CALLBACK_NAME = "onPress";

    /**
     * FIFO queue of callback ids; storeCallback adds at the tail and getCallback removes from the
     * head, so results pair with requests in call order.
     */
    private LinkedList<String> mCallbacks = new LinkedList<>();

    Context mContext;
    Handler mHandler;
    Toolbar mToolbar;

    public JsInterface(Context context) {
        this(context, null);
    }

    public JsInterface(Context context, Toolbar toolbar) {
        mContext = context;
        mToolbar = toolbar;
        // Handler() binds to the looper of the constructing thread, so constructors must run on a
        // looper thread (normally the UI thread); every later post runs there.
        mHandler = new Handler();
    }

    /**
     * Subclasses run the given script in their WebView; it is only called from tasks posted to
     * mHandler.
     */
    protected abstract void loadJavaScript(String js);

    /**
     * JavascriptInterface methods are invoked on a WebView background thread, so the script is
     * posted to the constructing thread's looper instead of being run directly.
     */
    private void executeJavaScript(final String js) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadJavaScript(js);
            }
        });
    }

    /**
     * Returns a fixed version string to the page.
     */
    @JavascriptInterface
    public String getWBGVersion() {
        return "5.4.3";
    }

    @JavascriptInterface
    public void closeInitLoading() {

    }

    /**
     * Opens a date/time picker and, on confirm, calls callbackName with the chosen instant in
     * milliseconds as a string. If options is not valid JSON, the stack trace is printed, no
     * dialog appears and the callback never fires.
     */
    @JavascriptInterface
    public void selectDate(long selectedDate, final String callbackName, String options) {
        try {
            JSONObject jsonObject = new JSONObject(options);
            String dateMode = JsonHelp.getString(jsonObject, "dateMode");
            int interval = JsonHelp.getInt(jsonObject, "interval");
            long maxDate = JsonHelp.getLong(jsonObject, "maxDate");
            long minDate = JsonHelp.getLong(jsonObject, "minDate");

            // picker field flags: date only, time only, or both
            int viewType;
            switch (dateMode) {
                case "DATE":
                    viewType = 7;
                    break;
                case "DATE_AND_TIME":
                    viewType = 31;
                    break;
                case "TIME":
                    viewType = 24;
                    break;
                default:
                    viewType = 31;
            }
            TimePickerDialog.Builder builder = new TimePickerDialog.Builder(mContext);
            builder.addFlags(viewType);
            builder.setTime(selectedDate);
            // The step is reduced modulo 60: an interval of 90 gives a 30-minute step. An interval
            // of 0 or less leaves the picker's default step.
            if (interval > 0) {
                builder.setMinuteStep(interval % 60);
            }
            // A bound of zero or less leaves that side unlimited.
            if (minDate > 0) {
                builder.setMinTime(minDate);
            }
            if (maxDate > 0) {
                builder.setMaxTime(maxDate);
            }
            builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                @Override
                public void onClick(View view, int y, int M, int d, int H, int m, int s, int am_pm) {
                    // Seconds are forced to 0, so the result is always a whole minute.
                    long result = TimePickerDialog.toTimeInMillis(y, M, d, H, m, 0);
                    executeJavaScript(JSUtil.buildCallScript(callbackName, String.valueOf(result)));
                }
            });
            builder.create().show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the contacts loaded for ids into users and non-users by appending to the two
     * caller-supplied lists; existing entries in those lists are kept.
     */
    protected void filtrate(List<Long> ids, List<Contact> users, List<Contact> contacts) {
        ContactDoc contactDoc = ContactDoc.getInstance();
        List<Contact> list = contactDoc.getContactsFromCollection(ids);
        for (Contact contact : list) {
            if (contact.isUser()) {
                users.add(contact);
            } else {
                contacts.add(contact);
            }
        }
    }

    /**
     * Serialises each contact's JSON form into one array string; an empty list gives "[]".
     */
    protected String buildContactString(List<Contact> contacts) {
        JSONArray jsonArray = new JSONArray();
        for (Contact contact : contacts) {
            jsonArray.put(contact.toJSONObject());
        }
        return jsonArray.toString();
    }

    /**
     * Opens the multi-select contact book with the given users and groups preselected. On
     * selection it calls callbackName with two JSON arrays: users first, other contacts second.
     */
    @JavascriptInterface
    public void selectFromAddressbook(String selectedUsers, String selectedGroups, final String callbackName, String options) {
        List<Long> selectedIds = new ArrayList<>();
        // options may carry a selection mode; mode 5 narrows the contact picker
        int mode = -1;

        // The three inputs are parsed independently, so a malformed one is logged and skipped
        // without blocking the rest. If an element fails mid-array, ids read before it stay in the
        // list.
        try {
            JSONArray usersArray = new JSONArray(selectedUsers);
            for (int i = 0; i < usersArray.length(); i++) {
                selectedIds.add(usersArray.getLong(i));
            }
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getSimpleName(), e.toString());
        }
        try {
            JSONArray groupsArray = new JSONArray(selectedGroups);
            for (int i = 0; i < groupsArray.length(); i++) {
                selectedIds.add(groupsArray.getLong(i));
            }
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getSimpleName(), e.toString());
        }
        // Empty options, bad JSON or a missing "mode" key all leave mode at -1, so the default
        // picker is used.
        try {
            if (!TextUtils.isEmpty(options)) {
                JSONObject optionsObject = new JSONObject(options);
                mode = optionsObject.getInt("mode");
            }
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getSimpleName(), e.toString());
        }

        // User and group ids share one preselection list; filtrate separates the chosen ids again
        // by contact type.
        ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择人员", selectedIds, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> ids, int clientIndex) {
                List<Contact> users = new ArrayList<>();
                List<Contact> contacts = new ArrayList<>();
                filtrate(ids, users, contacts);
                String js = JSUtil.buildCallScript(callbackName, buildContactString(users), buildContactString(contacts));
                executeJavaScript(js);
                // Returning true reports the selection as handled to the contact book.
                return true;
            }
        });
        // Only mode 5 changes the contact book's parent id and search option; every other mode
        // value keeps the defaults.
        if (mode == 5) {
            param.parentId = -4;
            param.nSearchOption = 3;
        }
        ContactBookActivity.runActivity(mContext, param);
    }

    /**
     * Returns a chamber booking to the Activity that started this page and closes it. The page key
     * "name" maps to loc and "finishAt" maps to endAt. mContext must be an Activity, or the cast
     * throws ClassCastException.
     */
    @JavascriptInterface
    public void paramsForSchedule(String result) {
        try {
            ScheduleChamber chamber = new ScheduleChamber();
            JSONObject jsonObject = new JSONObject(result);
            chamber.chamberId = JsonHelp.getString(jsonObject, "chamberId");
            chamber.loc = JsonHelp.getString(jsonObject, "name");
            chamber.startAt = JsonHelp.getLong(jsonObject, "startAt");
            chamber.endAt = JsonHelp.getLong(jsonObject, "finishAt");
            Intent intent = new Intent();
            intent.putExtra("chamber", chamber);
            Activity activity = (Activity) mContext;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the toolbar title and right-hand buttons from a JSON object; without a toolbar the call
     * is ignored. The title and the buttons are each changed only when their key is present.
     */
    @JavascriptInterface
    public void setNavigationBar(String buttonInfo) {
        if (mToolbar == null) {
            return;
        }
        try {
            final JSONObject object = new JSONObject(buttonInfo);
            if (object.has("title")) {
                String title = object.getString("title");
                if (!TextUtils.isEmpty(title)) {
                    final String finalTitle = title;
                    // Toolbar changes are posted so they run on the handler's thread rather than
                    // the WebView's background thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mToolbar.setTitle(finalTitle);
                        }
                    });
                }
            }

            final Menu menu = mToolbar.getMenu();
            if (menu != null && object.has("rightButtons")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The menu is cleared before the array is checked, so an empty
                        // "rightButtons" array removes all existing buttons.
                        menu.clear();
                        try {
                            final JSONArray rightButtonsArray = object.getJSONArray("rightButtons");
                            if (rightButtonsArray.length() <= 0) {
                                return;
                            }

                            String menuText;
                            // A single button is shown directly on the toolbar. Two or more are
                            // put in an overflow submenu labelled rightButtonTitle, or given a
                            // "more" icon when no title is set.
                            if (rightButtonsArray.length() == 1) {
                                JSONObject rightButton = rightButtonsArray.getJSONObject(0);
                                menuText = rightButton.getString(TEXT);
                                final String callbackName = rightButton.getString(CALLBACK_NAME);
                                menu.add(0, 0, 0, menuText);
                                MenuItem item = menu.getItem(0);
                                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        String js = JSUtil.buildCallScript(callbackName);
                                        executeJavaScript(js);
                                        return true;
                                    }
                                });
                            } else {
                                String rightButtonTitle = "";
                                if (object.has("rightButtonTitle")) {
                                    rightButtonTitle = object.getString("rightButtonTitle");
                                }
                                SubMenu subMenu = menu.addSubMenu(rightButtonTitle);
                                if (TextUtils.isEmpty(rightButtonTitle)) {
                                    subMenu.setIcon(R.drawable.ic_more_vert_black);
                                }

                                // The menu was just cleared and holds only the submenu, so index 0
                                // is the submenu's own item.
                                menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                for (int i = 0; i < rightButtonsArray.length(); i++) {
                                    JSONObject rightButton = rightButtonsArray.getJSONObject(i);
                                    menuText = rightButton.getString(TEXT);
                                    final String callbackName = rightButton.getString(CALLBACK_NAME);
                                    subMenu.add(menuText);
                                    // The submenu is new, so the item just added is at index i. A
                                    // button missing its text or callback key throws and stops the
                                    // loop; buttons added before it remain.
                                    subMenu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            String js = JSUtil.buildCallScript(callbackName);
                                            executeJavaScript(js);
                                            return true;
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable dialog whose buttons call the named page functions. One button becomes
     * positive. With two, the first is negative and the second positive. With three or more, the
     * first three map to negative, neutral and positive, and the rest are ignored.
     */
    @JavascriptInterface
    public void showAlertDialog(String title, String content, String buttonsInfo) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(true);
            builder.setTitle(title);
            builder.setMessage(content);

            // Invalid buttonsInfo JSON throws before show(), so no dialog appears. An empty array
            // shows a dialog with no buttons.
            JSONArray jsonArray = new JSONArray(buttonsInfo);
            int length = jsonArray.length();
            if (length > 0) {
                JSONObject jsonObject;

                if (length == 1) {
                    jsonObject = jsonArray.getJSONObject(0);
                    final String callbackName = JsonHelp.getString(jsonObject, CALLBACK_NAME);
                    builder.setPositiveButton(JsonHelp.getString(jsonObject, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String js = JSUtil.buildCallScript(callbackName);
                            executeJavaScript(js);
                        }
                    });
                } else if (length == 2) {
                    jsonObject = jsonArray.getJSONObject(0);
                    final String negativeCallbackName = JsonHelp.getString(jsonObject, CALLBACK_NAME);
                    builder.setNegativeButton(JsonHelp.getString(jsonObject, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String js = JSUtil.buildCallScript(negativeCallbackName);
                            executeJavaScript(js);
                        }
                    });
                    jsonObject = jsonArray.getJSONObject(1);
                    final String positiveCallbackName = JsonHelp.getString(jsonObject, CALLBACK_NAME);
                    builder.setPositiveButton(JsonHelp.getString(jsonObject, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String js = JSUtil.buildCallScript(positiveCallbackName);
                            executeJavaScript(js);
                        }
                    });
                } else {
                    jsonObject = jsonArray.getJSONObject(0);
                    final String negativeCallbackName = JsonHelp.getString(jsonObject, CALLBACK_NAME);
                    builder.setNegativeButton(JsonHelp.getString(jsonObject, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String js = JSUtil.buildCallScript(negativeCallbackName);
                            executeJavaScript(js);
                        }
                    });
                    jsonObject = jsonArray.getJSONObject(1);
                    final String neutralCallbackName = JsonHelp.getString(jsonObject, CALLBACK_NAME);
                    builder.setNeutralButton(JsonHelp.getString(jsonObject, TEXT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String js = JSUtil.buildCallScript(neutralCallbackName);
                            executeJavaScript(js);
                        }
                    });
                    jsonObject = jsonArray.getJSONObject(2);
                    final String positiveCallbackName = JsonHelp.getString(jsonObject, CALLBACK_NAME);
                    builder.setPositiveButton(JsonHelp.getString(jsonObject, TEXT),  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String js = JSUtil.buildCallScript(positiveCallbackName);
                            executeJavaScript(js);
                        }
                    });
                }
            }
            builder.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the six known timing and reason keys from params into the map, queues
     * callbackId, then opens the form selected by type. A JSON error leaves the map partly filled
     * or empty, but the form still opens.
     */
    @JavascriptInterface
    public void checkInException(String type, String callbackId, String params) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has("startTime")) {
                map.put("startTime", jsonObject.get("startTime"));
            }
            if (jsonObject.has("endTime")) {
                map.put("endTime", jsonObject.get("endTime"));
            }
            if (jsonObject.has("forgetCheckInTime")) {
                map.put("forgetCheckInTime", jsonObject.get("forgetCheckInTime"));
            }
            if (jsonObject.has("exceptionReasonTime")) {
                map.put("exceptionReasonTime", jsonObject.get("exceptionReasonTime"));
            }
            if (jsonObject.has("exceptionReasonTimeStr")) {
                map.put("exceptionReasonTimeStr", jsonObject.get("exceptionReasonTimeStr"));
            }
            if (jsonObject.has("exceptionReasonStatus")) {
                map.put("exceptionReasonStatus", jsonObject.get("exceptionReasonStatus"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The id is queued before the form opens so the form's result can later be returned
        // through getCallbackCalled in request order.
        storeCallback(callbackId);
        DataPreprocessUtil.loadFormByType(mContext, StringUtils.toInt(type), map);
    }


    public void storeCallback(String callback) {
        mCallbacks.add(callback);
    }

    /**
     * Removes and returns the oldest stored callback id, or "" when none is queued.
     */
    public String getCallback() {
        if(mCallbacks.isEmpty()){
            return "";
        }
        return mCallbacks.removeFirst();
    }

    /**
     * Calls the oldest queued callback with the given values; each call uses up one stored id.
     */
    public void getCallbackCalled(String ... values) {
        String js = JSUtil.buildCallScript(getCallback(), values);
        executeJavaScript(js);
    }
}
