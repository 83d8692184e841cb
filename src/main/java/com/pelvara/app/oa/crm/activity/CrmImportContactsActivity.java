/*
 * Reads the device's phone-number rows on a background thread, merges rows that share a contact
 * id, keeps only the digits of each number, sorts the contacts and groups them under letter
 * headers. The result goes to a main-thread Handler, which refills the listItems and
 * sectionPositions lists that the adapter and index bar also hold, then refreshes the list. The
 * user selects rows, and the confirm menu item sends them through ContactApiController and shows a
 * success or retry dialog. Contacts load only once READ_CONTACTS is held, either at creation or
 * after the permission request succeeds.
 */
package com.pelvara.app.oa.crm.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmImportContactsAdapter;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.model.PhoneContact;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.listviewfilter.ui.IndexBarView;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.PinyinUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CrmImportContactsActivity extends RootActivity {
    private CrmImportContactsAdapter adapter;
    /**
     * Section header strings interleaved with PhoneContact objects; the same instance is handed to
     * the adapter and index bar in onCreate, so it is only ever refilled in place, never
     * reassigned.
     */
    private ArrayList<Object> listItems = new ArrayList<>();
    /**
     * Indices into listItems at which each section header string sits.
     */
    private ArrayList<Integer> sectionPositions = new ArrayList<>();

    private PinnedHeaderListView listView;

    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity, and handleMessage runs there.
     */
    private ImportHandler handler = new ImportHandler(this);

    /**
     * Static with a weak reference so a queued message does not keep the activity reachable; once
     * the activity is collected, the message is dropped.
     */
    private static class ImportHandler extends Handler {
        private WeakReference<CrmImportContactsActivity> activityRef;

        public ImportHandler(CrmImportContactsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CrmImportContactsActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            // Only what == 1 is handled, which is the message sent by sortAndGroupContacts.
            switch (msg.what) {
                case 1:
                    activity.dismissLoading();
                    // Slot 0 holds the items and slot 1 the section positions; the third slot is
                    // null and is not read.
                    Object[] objs = (Object[]) msg.obj;

                    ArrayList<Object> newItems = (ArrayList<Object>) objs[0];
                    // Cleared and refilled rather than replaced, because the adapter and index bar
                    // keep references to these exact lists.
                    activity.listItems.clear();
                    activity.listItems.addAll(newItems);

                    ArrayList<Integer> newPositions = (ArrayList<Integer>) objs[1];
                    activity.sectionPositions.clear();
                    activity.sectionPositions.addAll(newPositions);


                    // The list is empty when no row had a usable number or when the query failed
                    // for lack of permission (cursor left null); either way, confirming the dialog
                    // closes the activity.
                    if (activity.listItems.isEmpty()) {
                        activity.showDialog("", true, "没有读取到手机通讯录，请确保本应用拥有访问通讯录的权限。", "确定", new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                activity.dismissDialog();
                                activity.finish();
                            }
                        });
                    } else {
                        // 设置悬停的分组头
                        View headerView = activity.getLayoutInflater().inflate(R.layout.section_row_view, activity.listView, false);
                        activity.listView.setPinnedHeaderView(headerView);
                        activity.listView.setIndexBarVisibility(true);
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }


    /**
     * 联系人排序和分组
     */
    private void sortAndGroupContacts(List<PhoneContact> sourceList) {
        List<Object> items = new ArrayList<>();
        List<Integer> sectionList = new ArrayList<>();

        if (!sourceList.isEmpty()) {
            // 姓名转拼音
            PelvaraLog.traceBegin("time-pinyin-contacts");
            assignPinyin(sourceList);
            PelvaraLog.traceEnd("time-pinyin-contacts");

            // 排序
            PelvaraLog.traceBegin("time-sort-contacts");
            // Ordering comes from PhoneContact's own compareTo; the grouping loop below relies on
            // it keeping contacts with the same first letter next to each other.
            Collections.sort(sourceList);
            PelvaraLog.traceEnd("time-sort-contacts");

            // Starts empty so the first contact always opens a new section.
            String mark = "";
            for (int i = 0; i < sourceList.size(); i++) {
                // Requires every pinyin name to be non-empty; only its first character,
                // upper-cased, decides the section.
                String section = sourceList.get(i).mPinyinName.substring(0, 1).toUpperCase();

                // A first character that is neither A–Z nor a digit falls under "#"; a digit keeps
                // its own section, so a name whose pinyin starts with "3" goes under "3".
                if (!section.matches("[A-Z]") && !TextUtils.isDigitsOnly(section)) {
                    section = "#";
                }
                // Same section as the previous contact, so no new header is added.
                if (mark.equals(section)) {
                    items.add(sourceList.get(i));
                } else {
                    items.add(section);
                    items.add(sourceList.get(i));
                    // indexOf compares the header string against each element and returns its
                    // first match. For items [A, c1, c2, B, c3], the header B yields 3.
                    sectionList.add(items.indexOf(section));

                    mark = section;
                }
            }
        }

        // 通知
        Message msg = handler.obtainMessage(1);
        msg.obj = new Object[]{items, sectionList, null};
        handler.sendMessage(msg);
    }


    /**
     * 读取手机通讯录
     */
    private void loadPhoneContacts() {
        // Shown on the UI thread before the background work starts; the handler dismisses it.
        showLoading();
        // Runs the callable on a bolts background executor; the returned Task is not kept, so any
        // exception thrown inside stays in that Task.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ContentResolver resolver = getContentResolver();
                String[] projection = new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                };

                Cursor cursor = null;

                PelvaraLog.traceBegin("import_contacts_info");
                try {
                    // Each row is one phone number; a contact with several numbers yields several
                    // rows that share the same CONTACT_ID.
                    cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection, null, null, null);
                } catch (SecurityException e) {
                    // 未授予权限
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CrmImportContactsActivity.this, "未授予读取手机通讯录的权限!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }


                List<PhoneContact> contactList = new ArrayList<>();

                // Keyed by CONTACT_ID so that all numbers of one contact collect into a single
                // PhoneContact.
                Map<String, PhoneContact> contactMap = new HashMap<>();
                String contactId;
                String phoneNumber;
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        // Column indices are looked up once, outside the row loop.
                        int contactIdIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                        int displayNameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                        int avatarUriIndex = cursor.getColumnIndex(Phone.PHOTO_URI);
                        int numberIndex = cursor.getColumnIndex(Phone.NUMBER);

                        do {
                            phoneNumber = cursor.getString(numberIndex);
                            PhoneContact contact;
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                // 去除非数字部分
                                phoneNumber = phoneNumber.trim();
                                // Keeps digits only, so " +1 (555) 010-2030" becomes
                                // "15550102030".
                                String newPhoneNumber = "";
                                int length = phoneNumber.length();
                                for (int i = 0; i < length; i++) {
                                    char c = phoneNumber.charAt(i);
                                    if (c >= '0' && c <= '9') {
                                        newPhoneNumber += c;
                                    }
                                }
                                phoneNumber = newPhoneNumber;

                                // 如果手机号为空，则不要这条记录
                                if (TextUtils.isEmpty(phoneNumber)) {
                                    // Inside a do-while, continue jumps to the moveToNext
                                    // condition, so the cursor still advances.
                                    continue;
                                }

                                contactId = cursor.getString(contactIdIndex);
                                // An existing contact is reused; its name and avatar come from the
                                // first row seen for that id.
                                if (contactMap.containsKey(contactId)) {
                                    contact = contactMap.get(contactId);
                                } else {
                                    contact = new PhoneContact();
                                    contact.mContactId = cursor.getString(contactIdIndex);
                                    contact.mDisplayName = cursor.getString(displayNameIndex);
                                    contact.mAvatarUri = cursor.getString(avatarUriIndex);
                                }
                                contact.mPhoneNumber.add(phoneNumber);

                                // 有效的联系人才添加进去
                                if (contact.isValid()) {
                                    contactMap.put(contactId, contact);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Runs even if reading a row throws, so the cursor is closed on every path.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                PelvaraLog.traceEnd("import_contacts_info");
                // HashMap iteration order is arbitrary; the sort in sortAndGroupContacts sets the
                // final order.
                for (Map.Entry<String, PhoneContact> item : contactMap.entrySet()) {
                    contactList.add(item.getValue());
                }

                // 排序和分组
                sortAndGroupContacts(contactList);

                return null;
            }
        });
    }


    /**
     * 使用PinyinUtils，给联系人姓名转拼音
     */
    private void assignPinyin(List<PhoneContact> contacts) {
        for (PhoneContact contact : contacts) {
            // Only mPinyinName is written, and the display name is left as read from the provider.
            contact.mPinyinName = PinyinUtils.toPinyin(contact.mDisplayName);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_import_contacts);
        initToolbar();
        setTitle("选择人员");

        // The same section keys feed both the index bar and the adapter.
        final List<String> sectionKeyData = Arrays.asList(getResources().getStringArray(R.array.crm_contact_sections));
        listView = findViewById(R.id.list_view);
        IndexBarView indexBarView = (IndexBarView) getLayoutInflater().inflate(R.layout.index_bar_view, listView, false);
        indexBarView.setSectionArr(sectionKeyData);
        // Gets the live list instances, so it sees what the handler writes into them later.
        indexBarView.setData(listView, listItems, sectionPositions);
        listView.setIndexBarView(indexBarView);
        // Hidden until the handler has data to show.
        listView.setIndexBarVisibility(false);

        View previewView = getLayoutInflater().inflate(R.layout.preview_view, listView, false);
        listView.setPreviewView(previewView);


        adapter = new CrmImportContactsAdapter(this, listItems, sectionPositions, sectionKeyData);
        listView.setAdapter(adapter);
        // The adapter also receives the list's scroll events.
        listView.setOnScrollListener(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 类型0为联系人行，已导入的联系人不可选
                if (adapter.getItemViewType(position) == 0) {
                    boolean imported = (boolean) view.getTag(R.id.crm_contact_import);
                    if (!imported) {
                        adapter.toggleSelected(position);
                    }
                }
            }
        });

        adapter.setOnItemSelectListener(new CrmImportContactsAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(PhoneContact contact, int position, boolean newState) {
                // Only the selection count in the confirm title is refreshed.
                updateConfirmTitle();
            }
        });


        // Request code 1 is matched in onRequestPermissionsResult, which loads contacts once the
        // permission is granted.
        if (!Utils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            PermissionHintDialog.getInstance().requestPermissions(this, "此功能需要读取联系人权限", new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            loadPhoneContacts();
        }
    }

    private MenuItem confirmMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        // Cached so updateConfirmTitle can change the label; it stays null until the menu is
        // created, which is why that method checks for null.
        confirmMenuItem = menu.findItem(R.id.tv_right);
        confirmMenuItem.setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    private void showImportResult() {
        // Success is judged by whether the adapter still reports selected contacts after
        // addImportedContacts has run. Any left over lead to the retry dialog, which calls
        // importSelectedContacts again with what remains.
        if (adapter.getSelectedContacts().isEmpty()) {
            TextView text = new TextView(this);
            text.setText("联系人导入成功");
            text.setTextSize(16f);
            text.setTextColor(Color.parseColor("#4a4a4a"));
            text.setGravity(Gravity.CENTER);

            Drawable top = getResources().getDrawable(R.drawable.popup_successed);
            top.setBounds(0, 0, Utils.dp2px(37f), Utils.dp2px(37f));
            text.setCompoundDrawablePadding(Utils.dp2px(12f));
            text.setCompoundDrawables(null, top, null, null);

            // Posted only on the full-success branch.
            EventBus.getDefault().post(new OnContactListChangedEvent());

            showDialog("", true, text, "我知道了", new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismissDialog();
                }
            });
        } else {
            showDialog("导入过程中出现问题", true, "是否继续导入剩余人员？", "继续", new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismissDialog();
                    importSelectedContacts();
                }
            }, "取消", new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismissDialog();
                }
            });
        }
    }

    private void updateConfirmTitle() {
        // Treats a missing adapter as zero selected.
        int count = adapter == null ? 0 : adapter.getSelectedCount();
        if (confirmMenuItem == null) {
            return;
        }
        if (count == 0) {
            confirmMenuItem.setTitle("确定");
        } else {
            confirmMenuItem.setTitle("确定(" + count + ")");
        }
    }

    /**
     * Time of the last accepted confirm tap, used for the 600 ms guard in onOptionsItemSelected.
     */
    private long lastClickTime;

    private void importSelectedContacts() {
        // Nothing is sent with an empty selection; a toast asks the user to pick contacts.
        int count = adapter == null ? 0 : adapter.getSelectedCount();
        if (count == 0) {
            Toast.makeText(CrmImportContactsActivity.this, "请选择联系人", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();
        ContactApiController.importContacts(this, adapter.getSelectedContacts(), new ContactApiController.OnContactApiCallback() {
            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(CrmImportContactsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResult(Object... objects) {
                // objects[0] is the list of ids of the contacts that were actually imported.
                List<String> importedContactList = (List<String>) objects[0];

                // Imports are recorded first, so the title count and showImportResult both see the
                // updated selection.
                adapter.addImportedContacts(importedContactList);

                dismissLoading();

                updateConfirmTitle();

                showImportResult();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tv_right) {
            long current = System.currentTimeMillis();
            // Ignores a tap within 600 ms of the last accepted one. With an accepted tap at 1000,
            // a tap at 1400 is dropped and one at 1700 passes. lastClickTime starts at 0, so the
            // first tap always passes; abs also covers a clock that has moved backwards.
            if (Math.abs(current - lastClickTime) > 600) {
                lastClickTime = current;
                importSelectedContacts();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the Intent callers use to start this activity.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, CrmImportContactsActivity.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code used in onCreate.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhoneContacts();
            } else {
                // On denial nothing is loaded, and the activity stays open with an empty list.
                Toast.makeText(this, "未授予读取手机通讯录的权限!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
