/*
 * Shows a sectioned, indexed contact list of users, departments and groups, either read from
 * ContactDoc for one parent id or taken from items or sections passed in a ContactBookParam. The
 * list can be browsed, or used to pick one contact or several. The static launchers hand the param
 * over and onCreate picks it up. initView wires the views, and reloadData flattens sections into
 * items on a background thread before refreshViews redraws on the UI thread. The selectedIds list
 * is shared by the row checkboxes, the selected-avatar strip and the submit button. Opening a
 * department, a child contact or a search starts another instance with a cloned param whose
 * callbacks, set by bindCallbacks, report selection, completion, navigation and close back to the
 * instance that opened it.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.guide.UserGuideDialog;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;
import com.pelvara.design.widget.listviewfilter.ui.IndexBarView;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.module.FeatureDisableDialog;
import com.lanritor.module.Router;
import com.pelvara.app.oa.app.OnChatlistChanged;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen of the contact book. Nested departments and searches are separate instances chained
 * through ContactBookParam callbacks, so each level keeps its own selectedIds copy and hands it
 * back to its opener when it closes or completes.
 */
public class ContactBookActivity extends BaseActivity {
    /**
     * Extra key used by runActivityInterProcess to carry the param as a Serializable. onCreate
     * checks this extra first and only falls back to App.popParam when it is absent.
     */
    public static final String INTENT_PARAM_NAME = "contactbookparam";
    /**
     * Extra key under which setResultIds stores the chosen ids as a long[] when no selectDone
     * callback is set.
     */
    public static final String INTENT_RESULT_NAME = "contactbookresult";
    /**
     * Request code for the WRITE_CONTACTS permission request. onRequestPermissionsResult matches
     * it to finish saving selectedContact after the user answers.
     */
    public static final int WRITE_CONTACTS = 17;
    protected LayoutInflater inflater;
    // 菜单标志位：2 搜索，4 编辑，8 新建，16 完成，32 详情
    protected int actionFlags = 2;

    protected PinnedHeaderListView listView;
    protected RecyclerView avatarList;
    protected TextView submitView;
    protected RelativeLayout selectParent;
    protected EmptyView emptyView;
    protected HorizontalScrollView navScrollView;
    protected DepartNaviView departNaviView;
    protected View selectAllView;
    protected CheckBox selectBox;
    protected TextView selectLabel;
    protected GenericDraweeHierarchyBuilder hierarchyBuilder;
    /**
     * Set in setupList to isContactData(). It decides whether an index bar and preview view are
     * created, and getDepartView uses it to widen each row's indexView spacer to 20dp instead of
     * 1dp.
     */
    protected boolean showIndex = true;

    protected ContactBookAdapter contactAdapter;
    protected AvatarListAdapter avatarAdapter;
    protected SwipeRefreshLayout swipeRefresh;
    protected IndexBarView indexBar;

    protected View footerView;
    protected TextView totalText;
    /**
     * Positions in items that hold a section title String, filled by loadSections. It is used to
     * hide the underline of the row before a title, to make title rows unclickable and to place
     * the pinned header.
     */
    protected ArrayList<Integer> sectionPositions = new ArrayList<>();
    /**
     * Flat backing list of the adapter, mixing section title Strings and Contact objects in
     * display order. It is only replaced on the UI thread at the end of loadSections.
     */
    protected ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Remains null until the first loadSections run posts its result. selectAllMembers,
     * refreshViews, updateCreateButtons and startSearch iterate or read it afterwards.
     */
    protected ArrayList<ContactSection> sections;

    //view data
    protected ContactBookParam param;

    /**
     * Ordered ids of the chosen contacts. Position i of AvatarListAdapter shows the i-th id. Child
     * params receive this list, but a child's onCreate copies it, so the two change independently
     * until a callback copies a selection back.
     */
    protected ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * Contact whose long-press menu was opened last. It is kept so that the permission result
     * callback can still save it after the asynchronous permission dialog.
     */
    protected Contact selectedContact;
    /**
     * Read from the "showIndexList" intent extra (default true) in initView. updateIndexBar uses
     * it as the index bar visibility when there is more than one section.
     */
    private boolean showIndexList = true;

    /**
     * True between onResume and onPause. The guide methods run from delayed posts and dismiss
     * callbacks, and they return early when this is false so no guide pops up over a paused
     * screen.
     */
    protected boolean isResumed = false;

    /**
     * Opens a chat through an ACTION_VIEW deep link that carries the user's server id, full name
     * and a type of "7" when isWeimi() is true, else "2". When no activity handles the URI, the
     * exception is only printed and nothing is shown.
     */
    private void openChat(final UserObj user) {
        PelvaraAgent.trackEvent("M10510");
        // chat
        String url = "wbg://chat/chatroom?id=" + user.getSId() + "&title=" + user.getFullName() + "&type=" + (user.isWeimi() ? "7" : "2");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a phone call to the user's mobile number through Utils.callPhone.
     */
    private void callUser(UserObj user) {
        PelvaraAgent.trackEvent("M10511");
        Utils.callPhone(ContactBookActivity.this, user.getMobile());
    }

    /**
     * Shows the department guide dialog once. The "first_time_load_doc_center" flag in this
     * activity's private preferences defaults to true and is set false right after the dialog is
     * shown. The flag is written on show, not on dismiss.
     */
    private void showDocCenterGuide() {
        if (!this.isResumed) {
            return;
        }

        SharedPreferences preferences = ContactBookActivity.this.getPreferences(Context.MODE_PRIVATE);
        if (preferences.getBoolean("first_time_load_doc_center", true)) {
            final UserGuideDialog dialog = new UserGuideDialog(ContactBookActivity.this);
            dialog.show();
            dialog.setGuideImage(R.drawable.guide_pic_department);
            dialog.setGuideTitle(R.string.guide_str_department);
            dialog.setGuideDetail(R.string.guide_str_department_detail);
            preferences.edit().putBoolean("first_time_load_doc_center", false).apply();
        }
    }

    /**
     * Guides are only shown while browsing, never in select mode. The check runs 100 ms later
     * through App.postDelayed, and it picks the contact guide for parentId -1 or the department
     * guide for parentId -22. Each guide then checks isResumed itself, because the activity may
     * have paused during the delay.
     */
    private void showGuides() {
        if (param.bSelectMode)
            return;
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (param.parentId == -1l) {
                    showContactGuide();
                } else if (param.parentId == -22l) {
                    showDocCenterGuide();
                }
            }
        }, 100);
    }

    /**
     * Starts a guide chain. The contact dialog shows once, then on dismiss an admin sees the
     * add-member guide and everyone else sees the long-click guide. When the dialog was already
     * seen, the chain jumps straight to the next guide, which checks its own preference flag.
     */
    private void showContactGuide() {
        if (!this.isResumed) {
            return;
        }

        SharedPreferences preferences = ContactBookActivity.this.getPreferences(Context.MODE_PRIVATE);
        if (preferences.getBoolean("first_time_load_contact", true)) {
            final UserGuideDialog dialog = new UserGuideDialog(ContactBookActivity.this);
            dialog.show();
            dialog.setGuideImage(R.drawable.guide_pic_contact);
            dialog.setGuideTitle(R.string.guide_str_contact);
            dialog.setGuideDetail(R.string.guide_str_contact_detail);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Account.getInstance().isAdmin()) {
                        showAddMemberGuide();
                    } else {
                        showLongCLickGuide();
                    }
                }
            });
            preferences.edit().putBoolean("first_time_load_contact", false).apply();
        } else {
            if (Account.getInstance().isAdmin()) {
                showAddMemberGuide();
            } else {
                showLongCLickGuide();
            }
        }
    }

    /**
     * Updates the box and its label, then applies the choice to every selectable row. setChecked
     * fires the listener from setupSelectAll, which calls this method again with the same value.
     * That second setChecked changes nothing, so CompoundButton does not notify again and the
     * recursion stops after one extra pass.
     */
    private void setAllSelected(boolean bSelected) {
        if (bSelected) {
            selectBox.setChecked(true);
            selectLabel.setText("取消全选");
            selectAllMembers(true);
        } else {
            selectBox.setChecked(false);
            selectLabel.setText("全选");
            selectAllMembers(false);
        }
    }

    /**
     * Builds a chat name from the current user's name plus at most the first two chosen contacts,
     * each followed by a space. For example, user U and contacts [A, B, C] give "U A B ", and an
     * empty list gives "U ".
     */
    static String buildGroupName(ArrayList<Contact> contacts) {
        StringBuilder nameStr = new StringBuilder(ContactDoc.getCurrentUser().getFullName() + " ");
        int max;
        if (contacts.size() <= 2) {
            max = contacts.size();
        } else {
            max = 2;
        }
        for (int i = 0; i < max; i++) {
            nameStr.append(contacts.get(i).getFullName());
            nameStr.append(" ");
        }
        return nameStr.toString();
    }

    /**
     * The permission is requested when missing, and saving then continues in
     * onRequestPermissionsResult. When it is already granted, the contact is saved at once, but
     * only if it is a user.
     */
    private void addSelectedContact() {
        if (!checkPermission("android.permission.WRITE_CONTACTS")) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_CONTACTS"}, WRITE_CONTACTS);
        } else {
            if (selectedContact != null && selectedContact.isUser())
                addToContact((UserObj) selectedContact);
        }

    }

    /**
     * Writes a user into the phone's contacts. It inserts an empty RawContacts row to get an id,
     * then adds Data rows linked by RAW_CONTACT_ID: the name, the mobile number, each extra number
     * and a work email. Any exception ends in the failure toast instead of the success toast.
     */
    public static void addToContact(UserObj user) {
        try {
            ContentValues values = new ContentValues();
            Uri rawContactUri = App.context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            // parseId reads the trailing id segment of the returned URI. A null or malformed URI
            // makes it throw, which lands in the catch below.
            long rawContactId = ContentUris.parseId(rawContactUri);
            //往data表入姓名数据
            values.clear();//清空ContentValues对象
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");//设置内容类型
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, user.getFullName()); //要添加的姓名
            App.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            //往data表入手机数据
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, user.getMobile());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            App.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            //加入其他手机
            if (!TextUtils.isEmpty(user.getPhone())) {
                // getPhone holds extra numbers separated by commas. For example, "111,222" adds
                // two entries typed as home phones next to the mobile entry.
                String[] phones = user.getPhone().split(",");
                if (phones.length > 0) {
                    for (String phoneStr : phones) {
                        values.clear();
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneStr);
                        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                        App.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    }
                }
            }

            //往data表入email数据
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.DATA, user.getEmail());
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            App.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            App.showToast(R.string.add_contact_succeed);
        } catch (Exception e) {
            App.showToast(R.string.add_contact_failed);
        }
    }

    /**
     * Opens an SMS to the user's mobile number through Utils.sendSms.
     */
    private void sendSms(final UserObj user) {
        PelvaraAgent.trackEvent("M10509");
        Utils.sendSms(ContactBookActivity.this, user.getMobile());
    }

    /**
     * Acts only when the foreground activity is a ContactBookActivity. It runs that instance's
     * param.close and finishes it. Child params get their close callback from bindCallbacks, which
     * calls the parent's close and then finishes the parent, so the call walks up and finishes
     * every stacked instance.
     */
    public static void closeAllActivity() {
        // 转编
        Activity activity = App.getCurrentActivity();
        if (activity instanceof ContactBookActivity) {
            ContactBookActivity cba = (ContactBookActivity) activity;
            if (null != cba.param.close) {
                cba.param.close.onClose();
            }
            cba.finish();
        }
    }

    /**
     * Returns false with a toast when no ids are given, so a picker that checks the result stays
     * open. Otherwise it posts a "chats" request with the user ids and a name from buildGroupName,
     * and returns true at once, before the server answers.
     */
    public static boolean createGroupChat(final BaseActivity activity, final List<Long> ids, final boolean finishAll) {
        if (ids.size() == 0) {
            App.showToast("请选择人员来创建群聊");
            return false;
        }
        // The loading indicator is hidden in onResult on both the error and the success path.
        App.showLoading("请稍候");
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject object, JSONArray array, String code) {
                App.hideLoading();
                // On success, listeners are told the chat list changed and a broadcast asks chat
                // pages to finish. A local GroupObj with the returned id, name and avatar and
                // targetType "1" is cached. Then the chat room opens, a sync starts and, when
                // finishAll is set, the whole contact-book chain is closed.
                if (errMsg == null) {
                    EventBus.getDefault().post(OnChatlistChanged.getInst());
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.pelvara.oa.action.finishchatpage"));
                    String groupId = JsonHelp.getString(object, "groupId");
                    String name = JsonHelp.getString(object, "fullname");
                    GroupObj gb = new GroupObj();
                    gb.id = StringUtils.toLong(groupId);
                    gb.targetType = "1";
                    gb.avatar = JsonHelp.getString(object, "avatar");
                    gb.fullname = name;
                    // Only the current user's id is added as a member of the locally cached group.
                    gb.addMember(StringUtils.toLong(Account.getInstance().getUserId()));
                    ContactDoc.getInstance().updateContact(gb);
                    Router.openChatRoom(activity, groupId, name, "1");
                    ContactDoc.getInstance().syncFromServer();
                    if (finishAll) {
                        ContactBookActivity.closeAllActivity();
                    }
                } else {
                    App.showToast(errMsg);
                }
            }
        };

        final JSONObject object = new JSONObject();
        JsonHelp.put(object, "userIds", Contact.buildJsonIds(ids));
        String gname = buildGroupName(ContactDoc.getInstance().getContactsFromCollection(ids));
        JsonHelp.put(object, "fullname", gname);
        PelvaraRestClient.postResult(activity, "chats", null, object.toString(), httpResult);
        return true;
    }

    /**
     * Drops each contact for which param.filter.test returns true, then removes the sections that
     * end up empty. Matches are first gathered into a set and removed with removeAll, so no list
     * is modified while it is being iterated.
     */
    private void removeFilteredSections(ArrayList<ContactSection> data) {
        ArraySet<ContactSection> toRemove = new ArraySet<>();
        ArraySet<Contact> tmp = new ArraySet<>();
        for (int i = data.size() - 1; i >= 0; --i) {
            ContactSection section = data.get(i);
            tmp.clear();
            for (int k = section.contacts.size() - 1; k >= 0; --k) {
                if (param.filter.test(section.contacts.get(k))) {
                    tmp.add(section.contacts.get(k));
                }
            }
            section.contacts.removeAll(tmp);
            if (section.contacts.isEmpty()) {
                toRemove.add(data.get(i));
            }
        }
        data.removeAll(toRemove);
    }

    /**
     * The param, including its callback fields, is handed over through App.pushParam keyed by this
     * class instead of through the Intent, and onCreate takes it back with App.popParam.
     */
    public static void runActivity(Context from, ContactBookParam contactBookParam) {
        App.pushParam(ContactBookActivity.class, contactBookParam);
        Intent intent = new Intent(from, ContactBookActivity.class);
        from.startActivity(intent);
    }

    /**
     * Same as runActivity, and also passes the "showIndexList" extra that initView reads to hide
     * or show the index bar.
     */
    public static void runActivity(Context from, ContactBookParam contactBookParam, boolean showIndexList) {
        App.pushParam(ContactBookActivity.class, contactBookParam);
        Intent intent = new Intent(from, ContactBookActivity.class);
        intent.putExtra("showIndexList", showIndexList);
        from.startActivity(intent);
    }

    /**
     * The Context is cast to Activity to start for a result, so a non-Activity context throws
     * ClassCastException. The result comes back through setResultIds when no selectDone callback
     * is set.
     */
    public static void runActivityForResult(Context from, ContactBookParam contactBookParam, int requestCode) {
        App.pushParam(ContactBookActivity.class, contactBookParam);
        Intent intent = new Intent(from, ContactBookActivity.class);
        ((Activity)from).startActivityForResult(intent, requestCode);
    }

    /**
     * Puts the param into the Intent as a Serializable instead of pushing it through App. onCreate
     * prefers this extra over App.popParam.
     */
    public static void runActivityInterProcess(Activity from, ContactBookParam contactBookParam, int requestCode) {
        final Intent intent = new Intent(from, ContactBookActivity.class);
        intent.putExtra(INTENT_PARAM_NAME, contactBookParam);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * The breadcrumb is only wired for department data where users can be selected and navigation
     * is enabled. A tap goes to onNavigate first. When that returns false, nothing up the chain
     * handled it, so the target department opens as a new instance and this one finishes.
     */
    private void setupDepartNavi() {
        if (null == departNaviView)
            return;

        if (!param.isDepartData() || !param.bUserSelectable || !param.bShowDepartNavigate)
            return;

        departNaviView.setCurrentDepartId(param.parentId);
        departNaviView.setNavOnClickListener(new DepartNaviView.NavOnClickListener() {
            @Override
            public void onNavClick(long departId, List<Long> ids) {
                PelvaraAgent.trackEvent("M10506");
                if (!onNavigate(departId, ids, selectedIds)) {
                    openDepart(departId);
                    finish();
                }
            }
        });
        // Scrolls by the navigation view's width, which moves the strip to its right end.
        navScrollView.smoothScrollTo(departNaviView.getWidth(), 0);
    }

    /**
     * Adds or removes every selectable, non-gray id in all loaded sections. Going through a
     * HashSet keeps ids unique, but the rebuilt list follows hash order, so the avatar strip order
     * can change after a select-all.
     */
    protected void selectAllMembers(boolean isAll) {
        Set<Long> selected = new HashSet<>(selectedIds);
        for (ContactSection section : sections) {
            for (Contact user : section.contacts) {
                Long id = user.getId();
                if (isSelectable(user) && !param.isGraySelected(id)) {
                    if (isAll) {
                        selected.add(id);
                    } else {
                        selected.remove(id);
                    }
                }
            }
        }
        selectedIds.clear();
        selectedIds.addAll(selected);
        refreshSelection();
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Both the checkbox and the whole row go to setAllSelected. A tap on the row flips from the
     * box's current state, while a tap on the box passes the state the box already toggled to.
     */
    private void setupSelectAll() {
        if (null == selectAllView)
            return;
        // 全选入口在两种情况下都隐藏
        if (param.isDepartData() && param.bSelectMode && param.bMultiSelect) {
            selectAllView.setVisibility(View.GONE);
        } else {
            selectAllView.setVisibility(View.GONE);
        }
        selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllSelected(isChecked);
            }
        });

        selectAllView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                boolean isChecked = !selectBox.isChecked();
                setAllSelected(isChecked);
            }
        });
    }

    /**
     * Looks up the views every layout used by this class must contain. Later code calls these
     * views without null checks, unlike the optional ones looked up in initView.
     */
    private void findViews() {
        listView = findViewById(R.id.mListView);
        swipeRefresh = findViewById(R.id.swipe);
        avatarList = findViewById(R.id.mAvatarListView);
        submitView = findViewById(R.id.mSelectOk);
        selectParent = findViewById(R.id.selectParent);
        emptyView = findViewById(R.id.empty_view);
    }

    /**
     * onCreate inflates this layout. Overriding it lets a subclass use another layout, as long as
     * it keeps the ids that findViews expects.
     */
    int getLayoutId() {
        return R.layout.contact_book_activity;
    }

    /**
     * Picks the avatar for a row. Users go through ViewUtil.setAvatar, id -22 gets the root group
     * icon and non-department groups get the group icon and then their own avatar. Every other
     * case gets the department icon with the first letter of its name. departText starts
     * INVISIBLE, not GONE, so it keeps its space in rows that show no letter.
     */
    void bindAvatar(SimpleDraweeView avatarView, TextView departText, Contact user) {
        long id = user.getId();
        departText.setVisibility(View.INVISIBLE);
        if (!user.isUser()) {
            if (id == -22L) {
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.contacts_icon_root_group));
            } else if (user.isGroup() && !((GroupObj) user).isDepartGroup()) {
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.contacts_icon_group));
                if (user.getAvatar() != null && user.getAvatar().startsWith("res:///")) {
                    avatarView.setImageURI(Uri.parse(user.getAvatar()));
                } else {
                    avatarView.setImageURI(ImageUtil.getImageUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                }
            } else {
                //这里是部门
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.department_icon_default));
                departText.setVisibility(View.VISIBLE);
                String departName = user.getFullName().trim();
                if (departName.length() > 0) {
                    // The first character of the trimmed name, for example "  Sales " gives "S".
                    // When the name is blank after trimming, the fallback text "部" is shown
                    // instead.
                    String firstNode = String.valueOf(departName.trim().charAt(0));
                    departText.setText(firstNode);
                } else {
                    departText.setText("部");
                }

                // A department whose name is exactly "部门" gets the title icon and no overlay
                // letter. The comparison uses the untrimmed name.
                if ("部门".equals(user.getFullName())) {
                    avatarView.setImageURI(Uri.parse("res:///" + R.drawable.department_icon_title));
                    departText.setVisibility(View.GONE);
                }
            }
        } else {
            ViewUtil.setAvatar(avatarView, user);
        }
    }

    /**
     * Recycled rows keep the previous contact's listener, so it is removed before setChecked.
     * Otherwise binding would fire toggleSelect for the wrong contact. Gray-selected ids show
     * disabled and unchecked, with no listener, so they can never be toggled.
     */
    protected void bindCheckBox(CheckBox checkBox, final Contact user) {
        if (param.isMultiSelect() && isSelectable(user)) {
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(null);
            if (param.isGraySelected(user.getId())) {
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
            } else {
                checkBox.setEnabled(true);
                checkBox.setChecked(isSelected(user));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        toggleSelect(user);
                    }
                });
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the ids to a long[] under INTENT_RESULT_NAME and marks the result RESULT_OK.
     * Callers finish right after.
     */
    protected void setResultIds(List<Long> ids) {
        Intent data = new Intent();
        data.putExtra(INTENT_RESULT_NAME, CollectionUtils.toLongArray(ids));
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Counts only the UserObj entries in items, leaving out section titles, departments and
     * groups. For example, ["A", user1, depart, user2] shows "2位联系人". It does nothing when there
     * is no footer.
     */
    protected void updateTotalText() {
        if (null == totalText)
            return;
        int count = 0;
        for (Object obj : items) {
            if (obj instanceof UserObj) {
                count++;
            }
        }
        totalText.setText(count + "位联系人");
    }

    /**
     * Skipped in select mode. Under parentId -1 the create-department button shows only to an
     * admin while ContactDoc has no departments. Under -22 the create-group button shows only when
     * no sections were loaded, which is why this runs from refreshViews after a load.
     */
    protected void updateCreateButtons() {
        if (param.bSelectMode)
            return;

        if (param.parentId == -1) {
            // 新增部门在顶级部门先显示
            View btn = findViewById(R.id.createDepBtn);
            if (btn != null) {
                if (ContactDoc.getInstance().getDepartCount() == 0 && Account.getInstance().isAdmin()) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.GONE);
                }
            }
        } else if (param.parentId == -22) {
            View btn = findViewById(R.id.createGroupBtn);
            if (btn != null) {
                btn.setVisibility(sections.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Updates a department's member count in place once it arrives asynchronously. Only the rows
     * on screen are scanned, and getChildAt is indexed relative to the first visible position.
     * When the row has scrolled away nothing changes, and getDepartView asks for the count again
     * when the row is rebound.
     */
    void updateDepartCount(long id, int count) {
        int first = listView.getFirstVisiblePosition();
        for (int i = first; i >= 0 && i <= listView.getLastVisiblePosition(); ++i) {
            if (i >= items.size()) {
                break;
            }
            Object obj = items.get(i);
            if (obj instanceof DepartObj && ((DepartObj) obj).getId() == id) {
                View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                if (view != null && view.getTag() != null && view.getTag() instanceof DepartHolder) {
                    DepartHolder holder = (DepartHolder) view.getTag();
                    holder.updateCount(count);
                }
                break;
            }
        }
    }

    /**
     * Replaces the index letters with the first character of each section title, for example
     * titles ["Apple", "Banana"] give ["A", "B"]. With one section or none, the bar is hidden.
     */
    protected void updateIndexBar() {
        if (null != indexBar && sections.size() > 1) {
            listView.setIndexBarVisibility(true);
            ArrayList<String> secList = new ArrayList<>(sections.size());
            listView.setIndexBarVisibility(showIndexList);
            for (ContactSection s : sections) {
                secList.add(s.title.substring(0, 1));
            }
            indexBar.setSectionArr(secList);
        } else if (null != indexBar) {
            listView.setIndexBarVisibility(false);
        }
    }

    /**
     * With selections, the submit_count format string gets the count, for example 3. Without
     * selections, it shows the plain submit label.
     */
    protected void updateSubmitText() {
        if (selectedIds.size() > 0) {
            submitView.setText(String.format(getString(R.string.submit_count), selectedIds.size()));
        } else {
            submitView.setText(getString(R.string.submit));
        }
    }

    /**
     * Refreshes only the avatar strip and the submit label. Callers that change selection also
     * call contactAdapter.notifyDataSetChanged so the row checkboxes follow.
     */
    void refreshSelection() {
        avatarAdapter.notifyDataSetChanged();
        updateSubmitText();
    }

    /**
     * Flags are only ever added with OR and never cleared. For example, 2 | 8 = 10 shows both
     * search and create in onPrepareOptionsMenu.
     */
    protected void addActionFlag(int flag) {
        actionFlags = actionFlags | flag;
    }

    /**
     * Gray-selected ids cannot be toggled. The id is boxed to Long for contains and remove, so
     * remove deletes by value, not by index. The list is refreshed only when the contact is among
     * the current items.
     */
    protected void toggleSelect(Contact user) {
        if (param.isGraySelected(user.getId()))
            return;
        long id = user.getId();
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        refreshSelection();
        int pos = items.indexOf(user);
        if (pos != -1) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the department editor with id 0, the same call the create_dep menu item makes.
     */
    void createDepart() {
        DepartmentInfoActivity.runActivity(this, 0);
    }

    /**
     * Opens a new multi-select instance of this screen. Its done callback creates the group chat
     * without closing the chain. The callback returns true once the request is sent, so the picker
     * finishes, and false when nothing was picked, so it stays open. The local param shadows the
     * field.
     */
    void createGroup() {
        ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("发起群聊", new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selectIds, int lParam) {
                return createGroupChat(ContactBookActivity.this, selectIds, false);
            }
        });
        runActivity(this, param);
    }

    /**
     * When launched with "_in_main_activity", the toolbar gets 16dp insets on both sides.
     */
    @Override
    protected void onSetupToolbar(Toolbar toolbar) {
        toolbar.setPopupTheme(R.style.ToolbarPopupThemeBelowToolbar);

        if (getIntent().getBooleanExtra("_in_main_activity", false)) {
            toolbar.setContentInsetsAbsolute(Utils.dp2px(16), Utils.dp2px(16));
        }
    }

    /**
     * Recycled views are reused through their tag. ListView only passes a recycled view to a row
     * of the same view type, so a recycled view here always carries a DepartHolder.
     */
    protected View getDepartView(int position, View convertView, ViewGroup parent) {
        final DepartHolder holder;
        if (convertView != null) {
            holder = (DepartHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contacts_depart_item, parent, false);
            holder = new DepartHolder(convertView);
            convertView.setTag(holder);
        }

        Object obj = items.get(position);
        if (obj instanceof Contact) {
            final Contact user = (Contact) obj;
            // The member-count callback may arrive off the main thread, so it is posted to the UI.
            // It is routed by department id to updateDepartCount instead of writing to this
            // holder, because the holder may have been rebound to another row by then.
            holder.bind(user, new ContactDoc.IDepartMemberCount() {
                @Override
                public void onMemberCount(final long id, final int count) {
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDepartCount(id, count);
                        }
                    });
                }
            });
            bindAvatar(holder.avatarView, holder.departText, user);
            bindCheckBox(holder.checkBox, user);

            ViewGroup.LayoutParams lp = holder.indexView.getLayoutParams();
            lp.width = Utils.dp2px(showIndex ? 20 : 1);
            holder.indexView.setLayoutParams(lp);
            // Hides the divider on the row right above a section title. For example, with
            // sectionPositions [0, 5], row 4 has no underline.
            holder.underline.setVisibility(sectionPositions.indexOf(position + 1) != -1 ? View.GONE : View.VISIBLE);
        }
        return convertView;

    }

    /**
     * Rows at section positions hold the title String itself, so the cast follows the view type
     * chosen in getItemViewType.
     */
    View getSectionView(int position, View convertView, ViewGroup parent) {
        final SectionHolder holder;
        if (convertView != null) {
            holder = (SectionHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.section_row_view, parent, false);
            holder = new SectionHolder(convertView);
            convertView.setTag(holder);
        }

        String item = (String) items.get(position);
        holder.titleText.setText(item);
        return convertView;
    }

    /**
     * Binds a user row. Rows whose item is not a UserObj are returned as they are, and managerView
     * shows only for ids that the param marks as department managers.
     */
    View getUserView(int position, View convertView, ViewGroup parent) {
        ContactUserHolder holder;
        if (convertView != null) {
            holder = (ContactUserHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contacts_item_new, parent, false);
            holder = new ContactUserHolder(convertView);
            convertView.setTag(holder);
        }

        Object item = items.get(position);
        if (item instanceof UserObj) {
            final UserObj user = (UserObj) item;
            // When bShowUserLikeGroup is set, the job title and status icon are hidden, so user
            // rows look like group rows.
            holder.bindUser(user, param.bShowUserLikeGroup);
            bindAvatar(holder.avatarView, holder.departText, user);
            holder.managerView.setVisibility(param.isDepartManager(user.getId()) ? View.VISIBLE : View.GONE);

            bindCheckBox(holder.checkBox, user);
            holder.underline.setVisibility(sectionPositions.indexOf(position + 1) != -1 ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    /**
     * A search instance always finishes and returns whatever its opener's navigateDepart returns.
     * Other instances first map their own parentId into the breadcrumb's ids, so -1 to -8 become
     * -102 and -21 becomes -101. Example: path [-102, 10, 20] shown at department 20 with target
     * 10 passes the parent's check, then finishes here because index 1 < 2. The parent at 10
     * matches, takes the selection and returns true.
     */
    protected boolean onNavigate(long targetDepartId, final List<Long> path, final List<Long> selectedIds) {
        if (this instanceof ContactSearchActivity) {
            boolean result = false;
            if (null != param.navigateDepart) {
                result = param.navigateDepart.navigate(targetDepartId, path, selectedIds);
            }
            finish();
            return result;
        } else {
            long destDepart = param.parentId;
            if (destDepart < 0 && destDepart >= -8) {
                destDepart = -102;
            } else if (destDepart == -21) {
                destDepart = -101;
            }

            // The target is this very level, so this instance takes the selection sent by the
            // child and stays open. Returning true tells the child not to open a new instance.
            if (destDepart == targetDepartId) {
                this.selectedIds.clear();
                this.selectedIds.addAll(selectedIds);
                contactAdapter.notifyDataSetChanged();
                refreshSelection();
                return true;
            }

            boolean result = false;
            if (null != param.navigateDepart) {
                result = param.navigateDepart.navigate(targetDepartId, path, selectedIds);
            }

            int destIndex = path.indexOf(destDepart);
            // A target located before this level in the path is an ancestor, so this level closes
            // after asking its opener to handle it.
            if (destIndex != -1 && path.indexOf(targetDepartId) < destIndex) {
                finish();
            }
            return result;
        }
    }

    /**
     * Reverses the -21 to -101 mapping from onNavigate before looking the id up. When ContactDoc
     * has no valid contact, a special contact is built for the id, and when that is invalid too
     * nothing opens.
     */
    protected void openDepart(long id) {
        if (id == -101) {
            id = -21;
        }
        Contact depart = ContactDoc.getInstance().getContact(id);
        if (!Contact.isValidContact(depart)) {
            depart = Contact.buildSpecialContact(id);
            if (!Contact.isValidContact(depart))
                return;
        }
        // The clone keeps the other options. Title and parent change, the selection and gray ids
        // are handed over, and bindCallbacks points the callbacks at this instance.
        ContactBookParam param = (ContactBookParam) this.param.clone();
        param.title = depart.getFullName();
        param.parentId = id;
        param.selectedIds = selectedIds;
        param.selectedGrayIds = this.param.selectedGrayIds;
        bindCallbacks(param);
        runActivity(this, param);
    }

    /**
     * Expects param and inflater to be set already, which onCreate does. The order matters: the
     * avatar adapter must exist before the final refreshSelection, and setupList must run before
     * the list listeners are attached. The title stays on a loading placeholder until refreshViews
     * replaces it.
     */
    void initView() {
        // Shared round-avatar hierarchy builder. AvatarListAdapter changes its placeholder and
        // builds a new hierarchy on every bind.
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        hierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        hierarchyBuilder.setRoundingParams(roundingParams);
        showIndexList = getIntent().getBooleanExtra("showIndexList", true);
        if (getIntent().getBooleanExtra("_in_main_activity", false)) {
            enableCustomTransition();
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }

        findViews();
        navScrollView = findViewById(R.id.mNavScrollView);
        departNaviView = findViewById(R.id.mDepartNavi);

        // The selected-avatar strip scrolls horizontally, one cell per entry in selectedIds,
        // wrapped in a header-and-footer adapter.
        avatarAdapter = new AvatarListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        avatarList.setLayoutManager(layoutManager);
        avatarList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(avatarAdapter));

        swipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        swipeRefresh.setColorSchemeResources(android.R.color.black, android.R.color.holo_green_dark,
                android.R.color.white);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once. reloadData then rebuilds the list from ContactDoc's
                // current data while syncFromServer runs.
                swipeRefresh.setRefreshing(false);
                ContactDoc.getInstance().syncFromServer();
                reloadData();
            }
        });

        selectAllView = findViewById(R.id.mSelectAll);
        selectBox = findViewById(R.id.mSelectBox);
        selectLabel = findViewById(R.id.mSelectLabel);

        View createDepartBtn = findViewById(R.id.createDepBtn);
        View createGroupBtn = findViewById(R.id.createGroupBtn);

        if (null != createDepartBtn) {
            createDepartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraAgent.trackEvent("M10505");
                    createDepart();
                }
            });
        }

        if (null != createGroupBtn) {
            createGroupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createGroup();
                }
            });
        }

        if (ProductVersionConfig.isContactBookDisable()) {
            if (createDepartBtn != null) {
                createDepartBtn.setVisibility(View.GONE);
            }
            if (createGroupBtn != null) {
                createGroupBtn.setVisibility(View.GONE);
            }
        }
        if (null != navScrollView) {
            // The breadcrumb row shows for department data when browsing, or in select mode only
            // when users can be picked.
            boolean navVisible = param.isDepartData() && (!param.bSelectMode || param.bUserSelectable);
            navScrollView.setVisibility(navVisible ? View.VISIBLE : View.GONE);
            setupDepartNavi();
        }

        setupSelectAll();
        setTitle("正在加载通讯录…");
        updateActionFlags();

        selectParent.setVisibility(param.isMultiSelect() ? View.VISIBLE : View.GONE);
        setupList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past items belong to the footer added in setupList, so clicks on it
                // are ignored.
                if (position >= items.size()) {
                    return;
                }

                Object obj = items.get(position);
                if (obj instanceof Contact) {
                    onContactClick((Contact) obj);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no regular click follows, including
                // on the footer.
                if (position >= items.size()) {
                    return true;
                }

                Object obj = items.get(position);
                if (obj instanceof Contact) {
                    Contact user = (Contact) obj;
                    showContactMenu(user);
                }

                return true;
            }
        });

        // With a selectDone callback, the callback decides whether to finish, and a false return
        // keeps the screen open. Without one, the ids become the activity result.
        submitView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != param.selectDone) {
                    if (param.selectDone.onSelect(selectedIds, param.nCallerData)) {
                        finish();
                    }
                } else {
                    setResultIds(selectedIds);
                    finish();
                }
            }
        });

        refreshSelection();
    }

    /**
     * Only the top-level browse list gets the footer with the contact total. addFooterView is
     * called before setAdapter, which ListView requires on older platform versions.
     */
    void setupList() {
        showIndex = isContactData();
        if (isTopLevelDepart()) {
            footerView = View.inflate(this, R.layout.contact_footer, null);
            totalText = footerView.findViewById(R.id.contact_total);
            totalText.setVisibility(View.GONE);
            listView.addFooterView(footerView);
        }

        contactAdapter = new ContactBookAdapter();
        listView.setAdapter(contactAdapter);

        // The pinned header is inflated from the section row layout, so configurePinnedHeader can
        // find R.id.row_title in it.
        View section = inflater.inflate(R.layout.section_row_view, listView, false);
        listView.setPinnedHeaderView(section);

        if (showIndex) {
            IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view, listView, false);
            // The bar starts with the default letters from R.array.sections. updateIndexBar
            // replaces them with the loaded section initials.
            indexBarView.setSectionArr(Arrays.asList(getResources().getStringArray(R.array.sections)));
            indexBarView.setData(listView, items, sectionPositions);
            listView.setIndexBarView(indexBarView);
            indexBar = indexBarView;

            View previewView = inflater.inflate(R.layout.preview_view, listView, false);
            listView.setPreviewView(previewView);
        }

        // The adapter also listens to scrolling so that the pinned header can be moved in
        // onScroll.
        listView.setOnScrollListener(contactAdapter);
    }

    /**
     * No flags are added when the contact book feature is disabled, in select mode, or for a
     * search instance. Under parentId -1 an admin gets create (8). Under a positive department id
     * an admin gets edit (4) and others get detail (32). For example, an admin at department 15
     * ends with 2 | 4 = 6.
     */
    protected void updateActionFlags() {
        if (ProductVersionConfig.isContactBookDisable()) {
            return;
        } else if (param.bSelectMode || this instanceof ContactSearchActivity) {
            return;
        }
        boolean isAdmin = Account.getInstance().isAdmin();
        if (param.parentId == -1l) {
            if (isAdmin) {
                addActionFlag(8);
            }
        } else if (param.parentId > 0) {
            if (isAdmin) {
                addActionFlag(4);
            } else {
                addActionFlag(32);
            }
        }
    }

    /**
     * Fills a child param so that it reports back to this instance. selectBack overwrites this
     * selection. selectDone forwards to this level's own selectDone and finishes this level when
     * accepted, so acceptance finishes every level up to the origin. navigateDepart runs
     * onNavigate, and close closes upward before finishing this level.
     */
    protected void bindCallbacks(ContactBookParam contactBookParam) {
        contactBookParam.selectBack = new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selectIds, int lParam) {
                selectedIds.clear();
                selectedIds.addAll(selectIds);
                contactAdapter.notifyDataSetChanged();
                refreshSelection();
                return true;
            }
        };

        contactBookParam.selectDone = new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selectIds, int lParam) {
                // Only the level without a selectDone sets the activity result itself, and it
                // always finishes. An intermediate level finishes only when the callback above it
                // accepts.
                if (null != param.selectDone) {
                    if (param.selectDone.onSelect(selectIds, lParam)) {
                        finish();
                        return true;
                    }
                } else {
                    setResultIds(selectIds);
                    finish();
                    return true;
                }
                return false;
            }
        };

        contactBookParam.navigateDepart = new ContactBookParam.INavigateDepart() {
            @Override
            public boolean navigate(long targetDepartId, List<Long> path, List<Long> noNeedClearIds) {
                return onNavigate(targetDepartId, path, noNeedClearIds);
            }
        };

        contactBookParam.close = new ContactBookParam.IClose() {
            @Override
            public void onClose() {
                if (null != param.close) {
                    param.close.onClose();
                }
                finish();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Nested levels and pickers return their current selection to the opener through
        // selectBack and then finish. Only the top-level browse screen uses the default back
        // handling.
        if (param.parentId != -1 || param.bSelectMode) {
            if (null != param.selectBack) {
                param.selectBack.onSelect(selectedIds, param.nCallerData);
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The param comes from the Intent extra, else from App.popParam, else from a default
        // param, and this must happen before initView. The selection is copied, not aliased, so
        // this level edits its own list. The watermark is posted so that it runs after layout,
        // when the toolbar height is known.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        inflater = getLayoutInflater();

        // Registered before the first load so changes posted during loading still trigger a
        // reload. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        Serializable obj = intent.getSerializableExtra(INTENT_PARAM_NAME);
        if (obj instanceof ContactBookParam) {
            param = (ContactBookParam) obj;
        } else {
            param = (ContactBookParam) App.popParam(ContactBookActivity.class);
            if (param == null) {
                param = ContactBookParam.buildDefaultParam();
            }
        }

        if (param.selectedIds != null) {
            selectedIds.addAll(param.selectedIds);
        }
        initToolbar();
        initView();
        ViewUtil.bindToolbarToListView(toolbar, listView);

        reloadData();
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(ContactBookActivity.this, toolbar.getHeight(), 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. Only lists with a negative
     * parentId reload on a contact-book change. The adapter check skips events that arrive before
     * initView has built the list.
     */
    public void onEventMainThread(OnContactBookChanged event) {
        if (contactAdapter != null && param != null && param.parentId < 0) {
            reloadData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also reports the selection through selectBack before the normal key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (param.selectBack != null) {
                param.selectBack.onSelect(selectedIds, param.nCallerData);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit and detail both open the department screen for the current parentId, and create_dep
        // opens it with id 0. Every case still falls through to the superclass.
        int id = item.getItemId();
        if (id == R.id.search) {
            startSearch();
        } else if (id == R.id.invite) {
            PelvaraAgent.trackEvent("M10504");
            Intent intent = new Intent(this, InviteMembersActivity.class);
            startActivity(intent);
        } else if (id == R.id.create_dep) {
            PelvaraAgent.trackEvent("M10505");
            DepartmentInfoActivity.runActivity(this, 0);
        } else if (id == R.id.edit) {
            DepartmentInfoActivity.runActivity(this, param.parentId);
        } else if (id == R.id.detail) {
            DepartmentInfoActivity.runActivity(this, param.parentId);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isResumed = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are only turned visible for set bits and never hidden, so the menu resource
        // decides the default visibility. For example, with flags 6, 6 & 4 = 4 shows edit and 6 &
        // 8 = 0 leaves create as defined.
        if (2 == (actionFlags & 2)) {
            setMenuItemVisible(menu.findItem(R.id.search), true);
        }
        if (4 == (actionFlags & 4)) {
            setMenuItemVisible(menu.findItem(R.id.edit), true);
        }
        if (8 == (actionFlags & 8)) {
            setMenuItemVisible(menu.findItem(R.id.create), true);
        }
        if (32 == (actionFlags & 32)) {
            setMenuItemVisible(menu.findItem(R.id.detail), true);
        }
        if (16 == (actionFlags & 16)) {
            setMenuItemVisible(menu.findItem(R.id.ok), true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because only one permission is requested. On a grant,
        // the contact remembered from the long-press menu is saved.
        if (requestCode == WRITE_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (selectedContact != null && selectedContact.isUser())
                    addToContact((UserObj) selectedContact);
            } else {
                showToast("权限被禁止，无法保存联系人到手机通讯录");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;

        // Lists with a negative parentId drop the cached member counts on every resume, so
        // department rows count their members again when they are rebound.
        if (null != param && param.parentId < 0) {
            ContactDoc.getInstance().clearMemberCountCache();
        }
        // When the feature is disabled, the action flags are re-evaluated and the disabled-feature
        // dialog shows on every resume.
        if (ProductVersionConfig.isContactBookDisable()) {
            updateActionFlags();
            new FeatureDisableDialog(this).show();
        }
    }

    boolean isTopLevelDepart() {
        // True only for the top-level browse screen (parentId -1), not in select mode and not for
        // search. Only this case gets the footer with the total.
        return param.parentId == -1 && !param.bSelectMode && !(this instanceof ContactSearchActivity);
    }

    boolean isContactData() {
        // Non-department data gets the letter index bar and the wider row spacing.
        return !param.isDepartData();
    }

    protected boolean isSelectable(final Contact user) {
        // Ids -21 and -22 are never selectable. Users and groups always are. Departments and the
        // organization id are selectable only when bDepartSelectable is set. Any other contact
        // type is selectable only with a positive id. The department check comes after the user
        // and group checks, so bDepartSelectable never affects users or groups.
        long id = user.getId();
        if (id == -21L || id == -22L) {
            return false;
        } else {
            if (user instanceof UserObj) {
                return true;
            } else if (user instanceof GroupObj) {
                return true;
            } else if (user instanceof DepartObj || user.getId() == ContactDoc.getOrgIdLong()) {
                return param.bDepartSelectable;
            }

            if (user.getId() > 0) {
                return true;
            }
        }

        return false;
    }

    protected boolean isSelected(final Contact user) {
        // A linear contains on the selection list, called once per bound checkbox.
        return selectedIds.contains(user.getId());
    }

    /**
     * Needs the toolbar, because the guide points at the create menu item's view. When that guide
     * closes, the chain continues with the long-click guide. The flag is written once the guide is
     * shown.
     */
    public void showAddMemberGuide() {
        if (!this.isResumed || toolbar == null)
            return;

        SharedPreferences preferences = ContactBookActivity.this.getPreferences(Context.MODE_PRIVATE);
        if (preferences.getBoolean("guide_for_add_member", true)) {
            UserGuideWindow.Builder builder = new UserGuideWindow.Builder(ContactBookActivity.this);
            builder.addItemWithListener(toolbar.findViewById(R.id.create), 1, getString(R.string.guide_for_contact_add), new UserGuideWindow.OnItemCloseListener() {
                @Override
                public void onItemClose() {
                    showLongCLickGuide();
                }
            });
            UserGuideWindow window = builder.build();
            window.show();
            preferences.edit().putBoolean("guide_for_add_member", false).apply();
        }
    }

    public void showLongCLickGuide() {
        if (!this.isResumed)
            return;

        SharedPreferences preferences = ContactBookActivity.this.getPreferences(Context.MODE_PRIVATE);
        if (preferences.getBoolean("guide_for_long_click", true)) {
            // The guide needs a fifth row on screen. getChildAt(4) counts from the first visible
            // row. The flag is written only when the guide is actually shown, so later loads try
            // again while fewer rows exist.
            if (items.size() >= 5) {
                View v = listView.getChildAt(4);
                if (v != null) {
                    UserGuideWindow.Builder builder = new UserGuideWindow.Builder(ContactBookActivity.this);
                    builder.addItem(v, 0, getString(R.string.guide_for_add_contact_to_phone));
                    UserGuideWindow window = builder.build();
                    window.show();
                    preferences.edit().putBoolean("guide_for_long_click", false).apply();
                }
            }
        }
    }

    /**
     * A search within the current level gets this level's loaded sections as its source unless
     * bGlobalSearch is set. The selection, gray ids and excluded ids are passed on, and the
     * callbacks report back here.
     */
    public void startSearch() {
        PelvaraAgent.trackEvent("M10503");
        ContactBookParam param = (ContactBookParam) this.param.clone();
        param.title = "";
        if (!this.param.bGlobalSearch) {
            param.sourceSections = sections;
        }
        param.selectedIds = selectedIds;
        param.selectedGrayIds = this.param.selectedGrayIds;
        param.excludeIds = this.param.excludeIds;
        bindCallbacks(param);
        ContactSearchActivity.runSearchActivity(this, param);
    }

    void reloadData() {
        // loadSections runs on a bolts background thread and posts its result to the UI thread
        // itself, so callers return at once.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                loadSections();
                return null;
            }
        });
    }

    void loadSections() {
        ArrayList<ContactSection> s;
        // Data comes from the first source set: sourceItems grouped by ContactDoc.buildSections,
        // else sourceSections used as they are, else ContactDoc's sections for parentId. A
        // parentId of 0 becomes -1. A positive id that is no longer a valid department finishes
        // the screen. The filter applies only to data from ContactDoc.
        if (null != param.sourceItems) {
            s = new ArrayList<>();
            ContactDoc.buildSections(param.sourceItems, s);
        } else if (null != (s = param.sourceSections)) {
        } else {
            if (param.parentId == 0) {
                param.parentId = -1;
            } else if (param.parentId > 0) {
                if (!DepartObj.isValidDepart(ContactDoc.getInstance().getDepart(param.parentId))) {
                    finish();
                    return;
                }
            }
            // The last argument includes users while browsing, or in select mode when users can be
            // picked.
            s = ContactDoc.getInstance().getSections(param.parentId, param.bSelectMode, !param.bSelectMode || param.bUserSelectable);
            if (null != param.filter) {
                removeFilteredSections(s);
            }
        }

        final ArrayList<ContactSection> sec = s;

        final ArrayList<Object> list = new ArrayList<>();
        final ArrayList<Integer> indexes = new ArrayList<>();
        for (ContactSection section : s) {
            // Excluded ids are removed from each section's own list. When sourceSections came from
            // an opener, that opener's list objects are changed too.
            if (null != param.excludeIds && !param.excludeIds.isEmpty() && !section.contacts.isEmpty()) {
                for (int k = section.contacts.size() - 1; k >= 0; --k) {
                    Contact contact = section.contacts.get(k);
                    if (param.excludeIds.contains(contact.getId())) {
                        section.contacts.remove(k);
                    }
                }
            }
            // A section left without contacts gets no title either. For example, A[u1, u2], B[],
            // C[u3] with headers give items ["A", u1, u2, "C", u3] and indexes [0, 3].
            if (section.contacts.size() == 0) {
                continue;
            }
            if (section.hasHeader) {
                indexes.add(list.size());
                list.add(section.title);
            }
            list.addAll(section.contacts);
        }
        App.runOnUiThread(new Runnable() {
            // The shared fields are swapped only on the UI thread, so the adapter never sees items
            // and sectionPositions out of step with its next redraw.
            public void run() {
                sections = sec;
                items.clear();
                items.addAll(list);

                sectionPositions.clear();
                sectionPositions.addAll(indexes);
                refreshViews();
                // An empty result shows the empty view. Only parentId -1 and -22 set an image and
                // title, and every other id keeps the layout's default.
                if (items.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    if (param.parentId == -1) {
                        emptyView.setImage(R.drawable.empty_department);
                        emptyView.setTitle("暂无部门");
                    } else if (param.parentId == -22) {
                        emptyView.setImage(R.drawable.empty_group);
                        emptyView.setTitle("暂无群组");
                    }
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void onContactClick(Contact user) {
        // In multi-select, departments other than the company are opened to drill down, selectable
        // contacts toggle and the rest open. In single select, a selectable contact replaces the
        // selection and completes like the submit button. While browsing, a click always opens the
        // contact.
        if (param.bSelectMode) {
            if (param.bMultiSelect) {
                if (user instanceof DepartObj && !Contact.isCompanyObj(user)) {
                    openContact(user);
                } else if (isSelectable(user)) {
                    toggleSelect(user);
                } else {
                    openContact(user);
                }
            } else {
                if (isSelectable(user)) {
                    selectedIds.clear();
                    selectedIds.add(user.getId());
                    if (null != param.selectDone) {
                        if (param.selectDone.onSelect(selectedIds, param.nCallerData)) {
                            finish();
                        }
                    } else {
                        setResultIds(selectedIds);
                        finish();
                    }
                } else {
                    openContact(user);
                }
            }
        } else {
            openContact(user);
        }
    }

    /**
     * The title stays on the loading placeholder, and the total is hidden, until ContactDoc has
     * multiple contacts. The select-all row is hidden when every section is empty. Then the list,
     * index bar, total, create buttons and guides are refreshed in that order.
     */
    void refreshViews() {
        updateActionFlags();
        if (ContactDoc.getInstance().hasMultipleContacts()) {
            setTitle(param.title);
            if (null != totalText) {
                totalText.setVisibility(View.VISIBLE);
            }
        } else {
            setTitle("正在加载通讯录…");
            if (null != totalText) {
                totalText.setVisibility(View.GONE);
            }
        }

        if (null != selectAllView && selectAllView.getVisibility() == View.VISIBLE) {
            boolean emptyOrg = true;
            for (ContactSection section : sections) {
                if (!section.contacts.isEmpty()) {
                    emptyOrg = false;
                    break;
                }
            }
            if (emptyOrg)
                selectAllView.setVisibility(View.GONE);
        }

        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
        updateIndexBar();
        updateTotalText();
        updateCreateButtons();
        showGuides();
    }

    /**
     * Opens a menu only for users and not while finishing. The order of items decides the which
     * value: 0 save to phone, 1 call, 2 chat, 3 SMS.
     */
    void showContactMenu(Contact user) {
        if (null == user)
            return;
        if (user.isUser() == false)
            return;

        if (isFinishing())
            return;

        // Stored here because saving to the phone may wait for the permission dialog, and the
        // callback reads it later.
        selectedContact = user;

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(user.getFullName());
        if (user.isUser()) {
            dialogBuilder.items("保存到手机", "打电话", "发消息", "发短信");
        }

        dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view,
                                    int which, CharSequence caption) {
                switch (which) {
                    case 0:
                        addSelectedContact();
                        break;
                    case 1:
                        callUser((UserObj) selectedContact);
                        break;
                    case 2:
                        openChat((UserObj) selectedContact);
                        break;
                    case 3:
                        sendSms((UserObj) selectedContact);
                        break;
                    default:
                        break;
                }
            }
        });
        dialogBuilder.build().show();
    }

    /**
     * A user opens the detail page, a group opens its chat room with its target type, and any
     * other non-company contact opens as a nested list. That list drops the sources taken from
     * this param so that it loads its own data from ContactDoc, and it inherits the selection. The
     * company object opens nothing.
     */
    protected void openContact(Contact user) {
        if (user instanceof UserObj) {
            UserContactDetailActivity.runActivity(this, user.getSId());
        } else if (user instanceof GroupObj) {
            Router.openChatRoom(this, user.getSId(), user.getFullName(), ((GroupObj) user).getTargetType());
        } else if (!Contact.isCompanyObj(user)) {
            ContactBookParam param = (ContactBookParam) this.param.clone();
            param.title = user.getFullName();
            param.parentId = user.getId();
            param.sourceItems = null;
            param.sourceSections = null;
            param.selectedIds = selectedIds;
            param.selectedGrayIds = this.param.selectedGrayIds;
            bindCallbacks(param);
            runActivity(this, param);
        }
    }

    public static class SectionHolder {
        TextView titleText;

        SectionHolder(View root) {
            titleText = root.findViewById(R.id.row_title);
        }
    }

    /**
     * Row views of the department and group layout, found once and kept in the row's tag.
     */
    public static class DepartHolder {
        public SimpleDraweeView avatarView;
        public TextView departText;
        public TextView nameView;
        public View underline;
        public CheckBox checkBox;
        public ImageView rightArrow;
        public LinearLayout indexView;
        public TextView numberView;
        public TextView spareText;

        DepartHolder(View root) {
            avatarView = root.findViewById(R.id.mAvatarView);
            departText = root.findViewById(R.id.mDepartText);
            nameView = root.findViewById(R.id.mNameView);
            underline = root.findViewById(R.id.mUnderline);
            checkBox = root.findViewById(R.id.mCheckbox);
            rightArrow = root.findViewById(R.id.mRightArrow);
            indexView = root.findViewById(R.id.indexView);
            numberView = root.findViewById(R.id.mNumber);
        }

        /**
         * Only departments other than the organization show a member count and an arrow.
         * countMembers returns the count it has now and may report the real one later through the
         * callback, which reaches updateDepartCount.
         */
        void bind(Contact contact, ContactDoc.IDepartMemberCount callback) {
            nameView.setText(contact.getFullName());
            if (contact instanceof DepartObj && contact.getId() != ContactDoc.getOrgIdLong()) {
                int memberCount = ContactDoc.getInstance().countMembers(contact.getId(), callback);
                numberView.setText(ContactDoc.formatCount(memberCount));
                numberView.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                numberView.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }
        }

        void updateCount(int count) {
            numberView.setText(ContactDoc.formatCount(count));
        }
    }

    /**
     * Row views of the user layout, found once and kept in the row's tag.
     */
    static class ContactUserHolder {
        SimpleDraweeView avatarView;
        TextView departText; // department
        TextView nameView;// name
        TextView jobTitleView;// title
        ImageView statusIcon;
        View underline;
        CheckBox checkBox;
        TextView managerView;// department manager

        ContactUserHolder(View root) {
            avatarView = root.findViewById(R.id.mAvatarView);
            departText = root.findViewById(R.id.mDepartText);
            RelativeLayout photoLayout = root.findViewById(R.id.photo_layout);
            nameView = root.findViewById(R.id.mNameView);
            jobTitleView = root.findViewById(R.id.mJobTitleView);
            statusIcon = root.findViewById(R.id.mStatusIcon);
            RelativeLayout rowLayout = root.findViewById(R.id.row_layout);
            underline = root.findViewById(R.id.mUnderlineView);
            checkBox = root.findViewById(R.id.mCheckBox);
            managerView = root.findViewById(R.id.mManagerView);
        }

        /**
         * Only one badge is shown, with the priority root, then unactivated, then blocked, then
         * admin. Returning 0 means no badge.
         */
        int statusIconRes(UserObj user) {
            int id = 0;
            if (user.isRoot()) {
                id = R.drawable.contact_status_root;
            } else if (user.isUnActivated()) {
                id = R.drawable.contact_status_unactivated;
            } else if (user.isBlocked()) {
                id = R.drawable.contact_status_block;
            } else if (user.isAdmin()) {
                id = R.drawable.contact_status_admin;
            }
            return id;
        }

        /**
         * Users without a name show the "未设置名称" placeholder. The job title's length is read
         * directly, so this expects a non-null job title.
         */
        void bindUser(UserObj user, boolean hideUserDetail) {
            if (TextUtils.isEmpty(user.getFullName())) {
                nameView.setText("未设置名称");
            } else {
                nameView.setText(user.getFullName());
            }

            if (hideUserDetail) {
                jobTitleView.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
            } else {
                jobTitleView.setText(user.getJobTitle());
                jobTitleView.setVisibility(user.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);
                int resId = statusIconRes(user);
                if (resId != 0) {
                    statusIcon.setImageResource(resId);
                    statusIcon.setVisibility(View.VISIBLE);
                } else {
                    statusIcon.setVisibility(View.GONE);
                }
            }
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
        }
    }

    /**
     * Adapter for the avatar strip. Position i shows selectedIds.get(i), and a tap on a cell
     * removes that id and refreshes the strip, the submit label and the list checkboxes.
     */
    public class AvatarListAdapter extends RecyclerView.Adapter<AvatarListAdapter.AvatarHolder> {

        @Override
        public void onBindViewHolder(AvatarHolder holder, int position) {
            final long id = selectedIds.get(position);
            // The contact is used without a null check, so every selected id must be known to
            // ContactDoc.
            final Contact user = ContactDoc.getInstance().getContact(id);
            holder.nameText.setText(user.getFullName());
            if ((user instanceof DepartObj) || ((user instanceof GroupObj) && ((GroupObj) user).isDepartGroup())) {
                // The shared builder gets a new placeholder and then builds a fresh hierarchy, so
                // each cell gets its own hierarchy and no earlier placeholder carries over.
                hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.department_icon_default), ScalingUtils.ScaleType.FIT_CENTER);
                holder.avatarImage.setHierarchy(hierarchyBuilder.build());
                // An empty URI leaves only the department placeholder, with the name's first
                // letter drawn over it.
                holder.avatarImage.setImageURI("");
                String departName = user.getFullName().trim();
                if (departName.length() > 0) {
                    String firstNode = String.valueOf(departName.charAt(0));
                    holder.initialText.setText(firstNode);
                } else {
                    holder.initialText.setText("部");
                }
            } else {
                holder.initialText.setText("");
                if (user instanceof GroupObj) {
                    hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.contacts_icon_group), ScalingUtils.ScaleType.FIT_CENTER);
                } else {
                    hierarchyBuilder.setPlaceholderImage(getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
                }
                holder.avatarImage.setHierarchy(hierarchyBuilder.build());
                holder.avatarImage.setImageURI(ImageUtil.getImageUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            }
            holder.rootView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // A boxed Long is removed, so the id is removed by value, not used as a list
                    // index.
                    selectedIds.remove(id);
                    refreshSelection();
                    contactAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.gallery_item, parent, false);
            return new AvatarHolder(v);
        }

        @Override
        public int getItemCount() {
            return selectedIds.size();
        }

        class AvatarHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView nameText;
            public SimpleDraweeView avatarImage;
            public TextView initialText;

            AvatarHolder(View root) {
                super(root);
                rootView = root;
                nameText = root.findViewById(R.id.name);
                avatarImage = root.findViewById(R.id.image);
                initialText = root.findViewById(R.id.image_tx);
            }
        }

    }

    /**
     * Serves items as three view types: user rows, department or group rows and section titles. As
     * the scroll listener and pinned-header source, it also keeps the floating section title in
     * line with the scroll position.
     */
    public class ContactBookAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader {
        public static final int TYPE_USER_ITEM = 0;
        public static final int TYPE_DEPART_ITEM = 1;
        public static final int TYPE_SECTION = 2;
        protected int mCurrentSectionPosition = 0;
        protected int mNextSectionPostion = 0;

        /**
         * Returns the header position after the given header, or the given location itself when it
         * is the last one. Example with sectionPositions [0, 3, 7]: 3 gives 7 and 7 gives 7. A
         * location that is not a header has index -1, so the first header is returned.
         */
        public int getNextSectionPosition(int location) {
            int index = sectionPositions.indexOf(location);
            int nextIndex = index + 1;
            return nextIndex < sectionPositions.size() ? sectionPositions.get(nextIndex) : location;
        }

        /**
         * Walks back to the nearest header at or before the location. Example with [0, 3, 7]:
         * position 5 gives 3. It returns -1 when no header comes before it.
         */
        public int getCurrentSectionPosition(int location) {
            for (int l = location; l >= 0; --l) {
                if (sectionPositions.contains(l))
                    return l;
            }
            return -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled per row, which is how title rows become
            // unclickable.
            return false;
        }

        @Override
        public void configurePinnedHeader(View header, int position) {
            final TextView headerTextView = header.findViewById(R.id.row_title);
            ContactBookAdapter adapter = this;
            int currentSectionPosition = adapter.getCurrentSectionPosition(position);
            adapter.mCurrentSectionPosition = currentSectionPosition;
            if (currentSectionPosition >= 0 && currentSectionPosition < items.size()) {
                String cs = (String) items.get(adapter.mCurrentSectionPosition);
                headerTextView.setText(cs);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item's own hashCode serves as the row id.
            return items.get(position).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            // Anything that is not a Contact is a section title. Contacts other than users,
            // including departments and groups, share the department layout.
            Object obj = items.get(position);
            if (!(obj instanceof Contact)) {
                return TYPE_SECTION;
            } else {
                Contact user = (Contact) obj;
                if (user instanceof UserObj) {
                    return TYPE_USER_ITEM;
                } else {
                    return TYPE_DEPART_ITEM;
                }
            }
        }

        // 返回 2 表示当前分组头将被下一个分组头推上去，其余情况返回 1
        @Override
        public int getPinnedHeaderState(int position) {
            // Example with sectionPositions [0, 3, 7]: position 6 finds current 3 and next 7, and
            // 6 == 7 - 1 gives 2. A header row itself, an empty list or a negative position gives
            // 1.
            ContactBookAdapter adapter = this;
            if (adapter.getCount() == 0 || position < 0) {
                return 1;
            }

            if (sectionPositions.indexOf(position) != -1) {
                return 1;
            }

            adapter.mCurrentSectionPosition = adapter.getCurrentSectionPosition(position);
            adapter.mNextSectionPostion = adapter.getNextSectionPosition(adapter.mCurrentSectionPosition);

            if (adapter.mNextSectionPostion != -1 && position == adapter.mNextSectionPostion - 1) {
                return 2;
            }

            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == TYPE_USER_ITEM) {
                return getUserView(position, convertView, parent);
            } else if (type == TYPE_DEPART_ITEM) {
                return getDepartView(position, convertView, parent);
            } else if (type == TYPE_SECTION) {
                return getSectionView(position, convertView, parent);
            } else {
                return convertView;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three TYPE_ constants so that ListView recycles views only within one
            // layout.
            return 3;
        }

        @Override
        public boolean isEnabled(int position) {
            // Title rows are disabled, so they ignore clicks and long presses.
            return !sectionPositions.contains(position);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The list repositions the pinned header for the first visible row on every scroll
            // event.
            if (view instanceof PinnedHeaderListView) {
                PinnedHeaderListView listView = (PinnedHeaderListView) view;
                listView.configureHeaderView(firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }
}
