/*
 * Shows one level of the contact book as a sectioned list with pinned headers and an optional
 * index bar, and also works as a single or multiple contact picker. A ContactBookParam, from an
 * intent extra or the application's per-activity store, sets the row source, select mode and
 * callbacks. onCreate resolves it, builds views and calls loadData, whose worker thread flattens
 * sections into displayItems and sectionPositions before updateViews runs on the UI thread.
 * Opening a department or search starts a new instance whose cloned param, filled by
 * attachCallbacks, reports selection, completion, navigation and closing back to the opener.
 */
package com.pelvara.app.oa.contact;

import android.app.Activity;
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
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.activity.InviteMembersActivity;
import com.pelvara.app.oa.account.helper.AccountLayoutHelper;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.account.model.ProductVersionConfig;
import com.pelvara.app.oa.chat.ChatListActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.dialog.GuideDialog;
import com.pelvara.app.oa.core.dialog.VersionLimitDialog;
import com.pelvara.app.oa.core.util.AvatarLoader;
import com.pelvara.app.oa.work.UserGuideWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.listviewfilter.PinnedHeaderAdapter;
import com.pelvara.design.widget.listviewfilter.ui.IndexBarView;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.utils.AppContext;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.ScreenUtils;
import com.pelvara.lib.statistic.StatisticUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactBookActivity extends BaseActivity {
    /**
     * Extra key for a ContactBookParam sent inside the intent; onCreate checks it before the
     * in-process object store.
     */
    public static final String INTENT_PARAM_NAME = "contactbookparam";
    /**
     * Extra key under which returnSelectedIds puts the chosen ids for a caller that started this
     * page for a result.
     */
    public static final String INTENT_RESULT_NAME = "contactbookresult";

    /**
     * Hands the param over through WbgApplicationLike's per-class store instead of the intent, so
     * the param and its listener fields need not travel as intent extras.
     */
    public static void runActivity(Context context, ContactBookParam contactBookParam) {
        WbgApplicationLike.storeObjectForActivity(ContactBookActivity.class, contactBookParam);
        Intent intent = new Intent(context, ContactBookActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same store hand-over as runActivity; context must be an Activity, since it is cast for
     * startActivityForResult.
     */
    public static void runActivityForResult(Context context, ContactBookParam contactBookParam, int requestCode) {
        WbgApplicationLike.storeObjectForActivity(ContactBookActivity.class, contactBookParam);
        Activity activity = (Activity)context;
        Intent intent = new Intent(context, ContactBookActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Also passes showIndexList, which initViews reads with a default of true and updateIndexBar
     * applies to the index bar.
     */
    public static void runActivity(Context context, ContactBookParam contactBookParam, boolean showIndexList) {
        WbgApplicationLike.storeObjectForActivity(ContactBookActivity.class, contactBookParam);
        Intent intent = new Intent(context, ContactBookActivity.class);
        intent.putExtra("showIndexList", showIndexList);
        context.startActivity(intent);
    }

    /**
     * Sends the param inside the intent as an extra instead of the store; onCreate takes this
     * extra first whenever it holds a ContactBookParam.
     */
    public static void runActivityInterProcess(Activity activity, ContactBookParam contactBookParam, int requestCode) {
        Intent intent = new Intent(activity, ContactBookActivity.class);
        intent.putExtra(INTENT_PARAM_NAME, contactBookParam);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Acts only when the top activity is a ContactBookActivity. Its param.close was set by
     * attachCallbacks in the page that opened it, and that callback calls the opener's own
     * param.close and finishes the opener, so the call passes down the stack of contact pages;
     * this page finishes after the chain returns.
     */
    public static void closeAllActivity() {
        Activity activity = AppContext.getTopActivity();
        if (activity != null && activity instanceof ContactBookActivity) {
            ContactBookActivity activity1 = (ContactBookActivity)activity;
            if (activity1.param.close != null) {
                activity1.param.close.onClose();
            }
            activity1.finish();
        }
    }

    @Bind(R.id.mListView)
    protected PinnedHeaderListView mListView;

    @Bind(R.id.mAvatarListView)
    protected LinearLayout mAvatarListView;

    @Bind(R.id.mSelectScroll)
    protected HorizontalScrollView mSelectScroll;

    @Bind(R.id.mSelectOk)
    protected TextView mSelectOk;

    @Bind(R.id.selectParent)
    protected RelativeLayout selectParent;

    protected View footerView;
    protected TextView totalCountView;
    protected HorizontalScrollView navScrollView;
    protected DepartNaviView departNaviView;

    protected LayoutInflater inflater;

    protected ContactBookParam param;
    protected boolean showIndex = true;
    /**
     * Only pinned sections get an entry; the adapter uses this list for disabled rows, the pinned
     * header, row underlines and the index bar.
     */
    protected ArrayList<Integer> sectionPositions = new ArrayList<>();           // positions of the section headers in displayItems
    /**
     * Refilled only inside the UI-thread runnable posted by loadContactData; every section that
     * still has contacts contributes its title row here, pinned or not.
     */
    protected ArrayList<Object> displayItems = new ArrayList<>();                // list rows: Contact or section title String
    protected ContactBookAdapter adapter;
    /**
     * Null until the first load posts its result; updateIndexBar and updateCreateButtons read it
     * and run only from updateViews, after it has been set.
     */
    protected ArrayList<ContactSection> sections;                                    // source sections

    /**
     * Bit set of toolbar items to show; bits are only ORed in by addMenuFlag, so Search is on from
     * the start and repeated applyMenuFlags calls give the same set.
     */
    protected int menuFlags = ContactMenuFlag.CMF_Search;

    protected IndexBarView indexBarView;

    /**
     * Ids picked on this page in pick order; the avatar strip in mAvatarListView holds one child
     * per id and is kept in step by addAvatar, removeAvatar and refreshAvatarList.
     */
    protected ArrayList<Long> selectedIds = new ArrayList<>();

    /**
     * Contact whose long-press menu was opened last; kept so the permission result can still save
     * it after the WRITE_CONTACTS request comes back.
     */
    protected Contact selectedContact;

    /**
     * Tapping an avatar in the strip deselects its contact: the view's tag is the Contact set in
     * addAvatar, and the list is notified so that contact's check box clears.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Contact contact = (Contact)view.getTag();
            int index = mAvatarListView.indexOfChild(view);
            mAvatarListView.removeViewAt(index);
            selectedIds.remove(contact.getId());
            adapter.notifyDataSetChanged();
            updateSubmitButton();
        }
    };

    /**
     * Read from the intent in initViews; when false, updateIndexBar hides the index bar even when
     * there are several sections.
     */
    private boolean showIndexList = true;

    /**
     * Each flag is a distinct bit so several can be combined in menuFlags; onPrepareOptionsMenu
     * tests each one with a mask.
     */
    protected class ContactMenuFlag {
        public static final int CMF_Search = 1 << 1;
        public static final int CMF_Edit = 1 << 2;
        public static final int CMF_CreateDepart = 1 << 3;
        public static final int CMF_InviteMember = 1 << 4;
        public static final int CMF_DepartDetail = 1 << 5;
    }

    /**
     * Needs param set and the toolbar created first, as it reads param throughout and changes the
     * action bar. It wires the buttons and navigation, applies menu flags, builds the list and its
     * click handlers, and redraws the avatar strip from the selection copied in onCreate.
     */
    void initViews() {
        showIndexList = getIntent().getBooleanExtra("showIndexList", true);

        if (getIntent().getBooleanExtra("_in_main_activity", false)) {
            // inside MainActivity there is no back button
            hideNavigationIcon();
            ActionBar bar = getSupportActionBar();
            if (null != bar) {
                bar.setDisplayHomeAsUpEnabled(false);
            }
        }

        // navScrollView and departNaviView can be absent from the layout, which is why the code
        // below checks them for null.
        mListView = (PinnedHeaderListView)findViewById(R.id.mListView);
        mAvatarListView = (LinearLayout)findViewById(R.id.mAvatarListView);
        mSelectScroll = (HorizontalScrollView)findViewById(R.id.mSelectScroll);
        mSelectOk = (TextView)findViewById(R.id.mSelectOk);
        selectParent = (RelativeLayout)findViewById(R.id.selectParent);
        navScrollView = (HorizontalScrollView)findViewById(R.id.mNavScrollView);
        departNaviView = (DepartNaviView)findViewById(R.id.mDepartNavi);

        View createDepartBtn = findViewById(R.id.createDepBtn);
        if (createDepartBtn != null) {
            createDepartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticUtil.onEvent("M10505");
                    openCreateDepart();
                }
            });
        }

        View createGroupBtn = findViewById(R.id.createGroupBtn);
        if (createGroupBtn != null) {
            createGroupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreateGroup();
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

        if (navScrollView != null) {
            // The crumb bar shows only for department data, and on a picker only when users can be
            // picked; a picker page with bUserSelectable false hides it.
            boolean visible = param.isDepartData() && (!param.bSelectMode || param.bUserSelectable);
            navScrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
            setupNavigation();
        }

        // Placeholder title until updateViews sees ContactManager loaded and sets param.title.
        setTitle("正在加载通讯录…");
        applyMenuFlags();

        // The bottom bar with the avatar strip and submit button exists only for multi-select.
        selectParent.setVisibility(param.isMultiSelect() ? View.VISIBLE : View.GONE);
        setupListView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions at or past displayItems size are the footer row added on the root
                // page; those, and section title rows, are ignored.
                if (i < displayItems.size()) {
                    Object obj = displayItems.get(i);
                    if (null != obj && obj instanceof Contact) {
                        onContactClick((Contact)obj);
                    }
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, int i, long l) {
                if (i < displayItems.size()) {
                    Object obj = displayItems.get(i);
                    if (null != obj && obj instanceof Contact) {
                        showContactMenu(view, (Contact)obj);
                    }
                }
                // Returns true for every position, titles included, so the long press is consumed
                // and no click follows it.
                return true;
            }
        });

        mSelectOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With a selectDone callback the page closes only when the callback reports the
                // selection handled; without one the ids go back as the activity result.
                if (param.selectDone != null) {
                    if (param.selectDone.onSelect(selectedIds, param.nCallerData)) {
                        finish();
                    }
                } else {
                    returnSelectedIds(selectedIds);
                    finish();
                }
            }
        });

        refreshAvatarList();
    }

    /**
     * Also called from updateViews and onResume; since flags are only added, repeating it changes
     * nothing. Root page (-1): admins get create-department. A department with id above 0: admins
     * get edit, others get the detail item. Other negative ids add nothing.
     */
    protected void applyMenuFlags() {
        if (ProductVersionConfig.isContactBookDisable()) {
            ImageView btn = (ImageView)findViewById(R.id.nav_imagebutton_right);
            if (btn != null) {
                btn.setVisibility(View.GONE);
            }
            return;
        }
        // Picker pages and the search page keep only the default search item.
        if (param.bSelectMode || this instanceof ContactSearchActivity)
            return;
        boolean bAdmin = Account.getInstance().isAdmin();
        if (param.parentId == -1) {
            // for root
            if (bAdmin) {
                addMenuFlag(ContactMenuFlag.CMF_CreateDepart);
            }
        } else if (param.parentId > 0) {
            if (bAdmin) {
                addMenuFlag(ContactMenuFlag.CMF_Edit);
            } else {
                addMenuFlag(ContactMenuFlag.CMF_DepartDetail);
            }
        }
    }

    /**
     * Wired only when departments are shown and users can be picked. A tap on a crumb goes through
     * onNavigateDepart first; when nothing handled it, a new page for that department opens and
     * this one closes.
     */
    private void setupNavigation() {
        if (departNaviView != null && param.isDepartData() && param.bUserSelectable) {
            departNaviView.setCurrentDepartId(param.parentId);
            departNaviView.setNavOnClickListener(new DepartNaviView.NavOnClickListener() {
                @Override
                public void onNavigate(long departId, List<Long> absDepartIds) {
                    StatisticUtil.onEvent("M10506");
                    if (!onNavigateDepart(departId, absDepartIds, selectedIds)) {
                        openDepart(departId);
                        finish();
                    }
                }
            });
            // Scrolls the crumb row toward its end, by the crumb view's current width.
            navScrollView.smoothScrollTo(departNaviView.getWidth(), 0);
        }
    }

    /**
     * Id -8 is opened as -5, the reverse of the -5 to -8 mapping in onNavigateDepart. When neither
     * ContactManager nor buildSpecialContact yields a valid contact, nothing opens.
     */
    protected void openDepart(long newDepartId) {
        if (newDepartId == -8) {
            newDepartId = -5;
        }

        Contact contact = ContactManager.getInstance().getContact(newDepartId);
        if (!Contact.isValidContact(contact)) {
            contact = Contact.buildSpecialContact(newDepartId);
            if (!Contact.isValidContact(contact)) {
                return;
            }
        }

        // The clone takes this page's selection and gray ids, and attachCallbacks makes the new
        // page report back here.
        ContactBookParam param = (ContactBookParam)this.param.clone();
        param.title = contact.getFullName();
        param.parentId = newDepartId;

        param.selectedIds = selectedIds;
        param.selectedGrayIds = this.param.selectedGrayIds;

        attachCallbacks(param);

        ContactBookActivity.runActivity(this, param);
    }

    /**
     * Returns true when the navigation was handled. On the search page it defers to the caller's
     * navigateDepart and closes itself either way. Elsewhere this page's id is first mapped to the
     * id the crumb bar uses: -1 to -4 become -9 and -5 becomes -8, so a page at -3 counts as the
     * target when -9 is tapped.
     */
    protected boolean onNavigateDepart(long newDepartId, List<Long> newDepartIds, List<Long> newSelectedIds) {
        boolean bProcessed = false;
        if (this instanceof ContactSearchActivity) {
            if (param.navigateDepart != null) {
                bProcessed = param.navigateDepart.onNavigate(newDepartId, newDepartIds, newSelectedIds);
            }
            // the search page is closed after navigating to a department
            finish();
        } else {
            long parentId = param.parentId;
            if (parentId == -1
                    || parentId == -2
                    || parentId == -3
                    || parentId == -4) {
                parentId = -9;
            } else if (parentId == -5) {
                parentId = -8;
            }

            // Staying on this page: adopt the selection passed from the deeper page and redraw the
            // rows and avatars.
            if (parentId == newDepartId) {
                // the current page is the target
                bProcessed = true;
                selectedIds.clear();
                selectedIds.addAll(newSelectedIds);
                adapter.notifyDataSetChanged();
                refreshAvatarList();
            } else {
                // The opener tries first, then this page closes if the target lies before it in
                // the crumb path; e.g. path [-9, 12, 30] with this page at 30 and target 12 gives
                // index 1, below 2, so it finishes. A target missing from the path gives -1 and
                // also closes a page that is on the path.
                if (param.navigateDepart != null) {
                    bProcessed = param.navigateDepart.onNavigate(newDepartId, newDepartIds, newSelectedIds);
                }
                int parentIndex = newDepartIds.indexOf(parentId);
                if (parentIndex != -1) {
                    int index = newDepartIds.indexOf(newDepartId);
                    if (index < parentIndex) {
                        finish();
                    }
                }
            }
        }
        return bProcessed;
    }

    /**
     * Opens ContactSearchActivity with a cloned param; unless bGlobalSearch is set, the search
     * gets this page's loaded sections as its source instead of loading its own.
     */
    public void startSearch() {
        StatisticUtil.onEvent("M10503");

        ContactBookParam param = (ContactBookParam)this.param.clone();
        param.title = "";
        if (!this.param.bGlobalSearch) {
            param.sourceSections = sections;
        }

        param.selectedIds = selectedIds;
        param.selectedGrayIds = this.param.selectedGrayIds;
        param.excludeIds = this.param.excludeIds;

        // attach callbacks
        attachCallbacks(param);

        ContactSearchActivity.runSearchActivity(this, param);
    }

    /**
     * Rebuilds the strip from selectedIds in order, one avatar per id, then updates the submit
     * label; used whenever the whole selection is replaced.
     */
    void refreshAvatarList() {
        mAvatarListView.removeAllViews();
        for (Long id : selectedIds) {
            addAvatar(id);
        }
        updateSubmitButton();
    }

    /**
     * Layout used by onCreate; initViews expects it to hold the list, the select bar views and
     * mSelectOk.
     */
    int getLayoutId() {
        return R.layout.contact_book_activity;
    }

    /**
     * Order matters: the layout is set before any lookup, selectedIds is filled before initViews
     * draws the strip, initToolbar runs before initViews changes the action bar, and loadData
     * starts only after setupListView has created the adapter that updateViews notifies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        inflater = getLayoutInflater();

        EventBus.getDefault().register(this);

        // Param source order: a ContactBookParam extra from runActivityInterProcess, else the
        // object stored by runActivity, else ContactBookParam's default.
        Serializable json = getIntent().getSerializableExtra(INTENT_PARAM_NAME);
        if (json != null && json instanceof ContactBookParam) {
            param = (ContactBookParam)json;
        } else {
            param = (ContactBookParam)WbgApplicationLike.getObjectForActivity(ContactBookActivity.class);
            if (null == param) {
                param = ContactBookParam.buildDefaultParam();
            }
        }

        // Copies the caller's ids into this page's own list, so picks made here change only this
        // copy until a callback passes them back.
        if (param.selectedIds != null) {
            selectedIds.addAll(param.selectedIds);
        }

        initToolbar();
        initViews();
        AvatarLoader.attachListView(mToolbar, mListView);

        loadData();

        // Posted so the toolbar has been laid out and getHeight returns its real height.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                AccountLayoutHelper.applyOffset(ContactBookActivity.this, mToolbar.getHeight(), 0);
            }
        });
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        toolbar.setPopupTheme(R.style.ToolbarPopupThemeBelowToolbar);
        if (getIntent().getBooleanExtra("_in_main_activity", false)) {
            toolbar.setContentInsetsAbsolute(ScreenUtils.dp2px(16.0F), ScreenUtils.dp2px(16.0F));
        }
    }

    @Override
    public void onBackPressed() {
        // Only the root page outside picker mode backs out normally; any other page first reports
        // its current selection through selectBack so its opener takes the changes, then closes.
        if (param.parentId == -1 && !param.bSelectMode) {
            super.onBackPressed();
            return ;
        }

        if (param.selectBack != null) {
            param.selectBack.onSelect(selectedIds, param.nCallerData);
        }
        finish();
    }

    protected void addMenuFlag(int flag) {
        menuFlags |= flag;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each set bit only turns its item visible; nothing here hides items. CMF_InviteMember
        // reveals the item with id ok, not invite.
        if (ContactMenuFlag.CMF_Search == (menuFlags & ContactMenuFlag.CMF_Search)) {
            menu.findItem(R.id.search).setVisible(true);
        }

        if (ContactMenuFlag.CMF_Edit == (menuFlags & ContactMenuFlag.CMF_Edit)) {
            menu.findItem(R.id.edit).setVisible(true);
        }

        if (ContactMenuFlag.CMF_CreateDepart == (menuFlags & ContactMenuFlag.CMF_CreateDepart)) {
            menu.findItem(R.id.create).setVisible(true);
        }

        if (ContactMenuFlag.CMF_DepartDetail == (menuFlags & ContactMenuFlag.CMF_DepartDetail)) {
            menu.findItem(R.id.detail).setVisible(true);
        }

        if (ContactMenuFlag.CMF_InviteMember == (menuFlags & ContactMenuFlag.CMF_InviteMember)) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns what the superclass returns for every item, whether it was handled here or not.
        switch (item.getItemId()) {
            case R.id.edit:
                DepartmentInfoActivity.runActivity(this, param.parentId);
                break;
            case R.id.search:
                startSearch();
                break;
            case R.id.invite:
                StatisticUtil.onEvent("M10504");
                startActivity(new Intent(this, InviteMembersActivity.class));
                break;
            case R.id.create_dep:
                StatisticUtil.onEvent("M10505");
                DepartmentInfoActivity.runActivity(this, 0L);
                break;
            case R.id.detail:
                DepartmentInfoActivity.runActivity(this, param.parentId);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True between onResume and onPause; the delayed guides check it so no guide opens on a page
     * that is not in front.
     */
    protected boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        // Pages with a negative parent id ask ContactManager to refresh each time they resume;
        // department pages with a positive id do not.
        if (param != null && param.parentId < 0) {
            ContactManager.getInstance().refresh();
        }

        // Re-applies the flags to hide the right toolbar button and shows the version limit dialog
        // on every resume while the contact book is disabled.
        if (ProductVersionConfig.isContactBookDisable()) {
            applyMenuFlags();
            VersionLimitDialog dialog = new VersionLimitDialog(this);
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * EventBus delivers onEventMainThread on the main thread. Only pages with a negative parent id
     * reload, and only once setupListView has created the adapter.
     */
    public void onEventMainThread(ContactChangeEvent event) {
        if (null != adapter) {
            if (param != null && param.parentId < 0) {
                loadData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so the bus stops delivering events to this page.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the worker thread started by loadData. Rows come from param.sourceItems grouped by
     * ContactManager.buildSections, else from param.sourceSections as given, else from
     * ContactManager for parentId; the flattened lists are then posted to the UI thread.
     */
    void loadContactData() {
        ArrayList<ContactSection> _sections;
        if (param.sourceItems != null) {
            _sections = new ArrayList<>();
            ContactManager.buildSections(param.sourceItems, _sections);
        } else if (param.sourceSections != null) {
            _sections = param.sourceSections;
        } else {
            // Parent id 0 is read as the root and written back into param as -1, so later checks
            // such as applyMenuFlags see -1.
            if (param.parentId == 0) {
                param.parentId = -1;
            } else if (param.parentId > 0) {
                DepartObj depart = ContactManager.getInstance().getDepart(param.parentId);
                // The page finishes and no UI update is posted.
                if (!DepartObj.isValidDepart(depart)) {
                    // the department no longer exists, close the page
                    finish();
                    return ;
                }
            }
            _sections = ContactManager.getInstance().getSections(param.parentId, param.bSelectMode, !param.bSelectMode || param.bUserSelectable);
        }

        final ArrayList<ContactSection> sections = _sections;

        final ArrayList<Object> items = new ArrayList<>();
        final ArrayList<Integer> sectionIndexs = new ArrayList<>();

        for (ContactSection section : sections) {
            // Excluded ids are removed in place from each section's contact list, walking
            // backwards so a removal does not shift indexes still to be visited; with
            // sourceSections these are the lists the caller passed.
            if (param.excludeIds != null && !param.excludeIds.isEmpty()) {
                // drop the excluded contacts
                if (!section.contacts.isEmpty()) {
                    for (int i = section.contacts.size() - 1; i >= 0; --i) {
                        Contact item = section.contacts.get(i);
                        if (param.excludeIds.contains(item.getId())) {
                            section.contacts.remove(i);
                        }
                    }
                }
            }
            // A section left with no contacts gets no title row at all.
            if (section.contacts.size() == 0)
                continue;

            // Example: pinned A with 2 contacts then pinned B with 1 gives items [A, a1, a2, B,
            // b1] and sectionIndexs [0, 3]. An unpinned section adds its title row but no index,
            // so that row stays enabled and never pins.
            if (section.pinned) {
                sectionIndexs.add(items.size());
            }

            items.add(section.title);
            items.addAll(section.contacts);
        }

        // The shared list fields change only inside this runnable, so the adapter never reads a
        // half-built list.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContactBookActivity.this.sections = sections;
                displayItems.clear();
                displayItems.addAll(items);
                sectionPositions.clear();
                sectionPositions.addAll(sectionIndexs);
                updateViews();
            }
        });
    }

    /**
     * Each call starts its own thread, and each thread posts its own result to the UI thread.
     */
    void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadContactData();
            }
        }).start();
    }

    /**
     * Runs on the UI thread after every load: the title and the count footer depend on whether
     * ContactManager has finished loading, then the list, index bar, count, create buttons and
     * guides follow from the new lists.
     */
    void updateViews() {
        applyMenuFlags();

        if (ContactManager.getInstance().isLoaded()) {
            setTitle(param.title);
            if (totalCountView != null) {
                totalCountView.setVisibility(View.VISIBLE);
            }
        } else {
            setTitle("正在加载通讯录…");
            if (totalCountView != null) {
                totalCountView.setVisibility(View.GONE);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateIndexBar();
        updateContactCount();
        updateCreateButtons();

        showGuides();
    }

    /**
     * Users and groups can always be picked; departments and the company entry only when
     * bDepartSelectable is set; any other contact never.
     */
    protected boolean isSelectable(Contact contact) {
        if (contact instanceof UserObj || contact instanceof GroupObj) {
            return true;
        }
        if (contact instanceof DepartObj || contact.getId() == ContactManager.getCompanyId()) {
            return param.bDepartSelectable;
        }
        return false;
    }

    protected boolean isContactSelected(Contact contact) {
        return selectedIds.contains(contact.getId());
    }

    /**
     * Gray ids cannot change. Otherwise the id is added to or removed from selectedIds, the
     * matching avatar follows, and the submit label and list are refreshed, which also rebinds the
     * check box.
     */
    protected void toggleContactSelected(Contact contact) {
        if (param.isGraySelected(contact.getId()))
            return;
        long contactId = contact.getId();
        if (selectedIds.contains(contactId)) {
            selectedIds.remove(contactId);
            removeAvatar(contactId);
        } else {
            selectedIds.add(contactId);
            addAvatar(contactId);
        }
        updateSubmitButton();
        int index = displayItems.indexOf(contact);
        if (index != -1) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the selection through selectBack as soon as the back key goes down, then hands
        // the key to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (param.selectBack != null) {
                param.selectBack.onSelect(selectedIds, param.nCallerData);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picker with multi-select: a department other than the company opens its own page so the user
     * can pick inside it, a selectable contact toggles, anything else opens details. Single
     * picker: a selectable contact becomes the only selection and ends the pick just as the submit
     * button does. Not a picker: details.
     */
    protected void onContactClick(Contact contact) {
        if (param.bSelectMode) {
            if (param.bMultiSelect) {
                if (contact instanceof  DepartObj && !Contact.isCompanyObj(contact)) {
                    openContactDetail(contact);
                } else if (isSelectable(contact)) {
                    toggleContactSelected(contact);
                } else {
                    openContactDetail(contact);
                }
            } else {
                if (isSelectable(contact)) {
                    selectedIds.clear();
                    selectedIds.add(contact.getId());

                    if (param.selectDone != null) {
                        if (param.selectDone.onSelect(selectedIds, param.nCallerData)) {
                            finish();
                        }
                    } else {
                        returnSelectedIds(selectedIds);
                        finish();
                    }
                } else {
                    openContactDetail(contact);
                }
            }
        } else {
            openContactDetail(contact);
        }
    }

    /**
     * Menu only for users. The contact is kept in selectedContact because the item callback and
     * the permission result read it later. Item indexes 0 to 3 map to save, call, chat and SMS.
     */
    void showContactMenu(View view, Contact contact) {
        if (null == contact) {
            return ;
        }

        if (!contact.isUser()) {
            return ;
        }

        if (isFinishing()) {
            return ;
        }

        selectedContact = contact;
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this).a(contact.getFullName())
                .items("保存到手机", "打电话", "发消息", "发短信");
        dialog.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                switch (which) {
                    case 0: {
                        // save to phone
                        requestAddToContact();
                    }
                    break;
                    case 1: {
                        callUser((UserObj)selectedContact);
                    }
                    break;
                    case 2: {
                        openChat((UserObj)selectedContact);
                    }
                    break;
                    case 3: {
                        sendSms((UserObj)selectedContact);
                    }
                    break;
                }
            }
        }).build().show();
    }

    /**
     * Without WRITE_CONTACTS it only asks for it; onRequestPermissionsResult with the
     * WRITE_CONTACTS code then saves selectedContact if the grant came through.
     */
    private void requestAddToContact() {
        if (!hasPermission("android.permission.WRITE_CONTACTS")) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_CONTACTS"}, WRITE_CONTACTS);
            return ;
        }

        if (null != selectedContact && selectedContact.isUser()) {
            addToContact((UserObj)selectedContact);
        }
    }

    private void callUser(UserObj obj) {
        StatisticUtil.onEvent("M10509");
        ScreenUtils.call(this, obj.getMobile());
    }

    private void sendSms(UserObj userObj) {
        StatisticUtil.onEvent("M10511");
        ScreenUtils.sendSms(this, userObj.getMobile(), "");
    }

    private void openChat(UserObj userObj) {
        StatisticUtil.onEvent("M10510");
        Intent intent = new Intent(this, ChatMessageActivity.class);
        intent.putExtra("to_id", userObj.getSId());
        intent.putExtra("chat_title", userObj.getFullName());
        // The chat type extra depends on isWeimi; FLAG_ACTIVITY_CLEAR_TOP brings an existing chat
        // activity in this task to the top instead of stacking a second one.
        intent.putExtra("type", userObj.isWeimi() ? "7" : "2");
        intent.putExtra("new_chat", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Request code shared by requestAddToContact and onRequestPermissionsResult.
     */
    public static final int WRITE_CONTACTS = 0x1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_CONTACTS) {
            // Only the first result is checked, as one permission was requested; a denied or empty
            // result shows the toast instead.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (null != selectedContact && selectedContact.isUser()) {
                    addToContact((UserObj)selectedContact);
                }
            } else {
                showToast("权限被禁止，无法保存联系人到手机通讯录");
            }
        }
    }

    /**
     * Inserts an empty raw contact to get its id from the returned URI, then one data row each for
     * the name, the mobile number as mobile type, the second number as home type when it is not
     * empty, and the email as work type. Any exception on the way shows the failure toast in place
     * of the success toast.
     */
    public static void addToContact(UserObj contact) {
        try {
            ContentValues values = new ContentValues();

            Uri rawContactUri = AppContext.context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);

            // add name
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getFullName());
            AppContext.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            // add mobile phone
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getMobile());
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            AppContext.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            if (!TextUtils.isEmpty(contact.getPhone())) {
                // add the second phone number
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone());
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                AppContext.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            // add email
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.DATA, contact.getEmail());
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            AppContext.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            AppContext.showToast(R.string.add_contact_succeed);
        } catch (Exception e) {
            AppContext.showToast(R.string.add_contact_failed);
        }
    }

    /**
     * Users open their detail page and groups open their chat; the company entry does nothing; any
     * other contact, such as a department, opens a child contact book for it.
     */
    protected void openContactDetail(Contact contact) {
        if (contact instanceof UserObj) {
            UserContactDetailActivity.runActivity(this, contact.getSId());
        } else if (contact instanceof GroupObj) {
            Intent intent = new Intent(this, ChatMessageActivity.class);
            intent.putExtra("to_id", contact.getSId());
            intent.putExtra("type", ((GroupObj)contact).getTargetType());
            intent.putExtra("chat_title", contact.getFullName());
            startActivity(intent);
        } else {
            if (Contact.isCompanyObj(contact))
                return ;
            ContactBookParam param = (ContactBookParam)this.param.clone();
            param.title = contact.getFullName();
            param.parentId = contact.getId();
            // Source lists are cleared so the child loads its own rows from ContactManager by
            // parentId rather than reusing this page's.
            param.sourceItems = null;
            param.sourceSections = null;

            param.selectedIds = selectedIds;
            param.selectedGrayIds = this.param.selectedGrayIds;

            // attach callbacks
            attachCallbacks(param);

            ContactBookActivity.runActivity(this, param);
        }
    }

    /**
     * Points the child param's four callbacks back at this page: selectBack adopts the child's
     * selection, selectDone passes it to this page's own selectDone or returns it as a result,
     * navigateDepart runs onNavigateDepart here, and close runs this page's own close then
     * finishes. As each opener does the same, events pass from page to page down the stack.
     */
    protected void attachCallbacks(ContactBookParam param) {
        param.selectBack = new ContactBookParam.OnSelectListener() {
            @Override
            public boolean onSelect(List<Long> updatedIds, int nCaller) {
                selectedIds.clear();
                selectedIds.addAll(updatedIds);
                adapter.notifyDataSetChanged();
                refreshAvatarList();
                return true;
            }
        };

        param.selectDone = new ContactBookParam.OnSelectListener() {
            @Override
            public boolean onSelect(List<Long> updatedIds, int nCaller) {
                boolean bProcessed = true;
                // Reads this page's own param, not the child's, so the listener further down the
                // chain decides; a false answer leaves this page open.
                if (ContactBookActivity.this.param.selectDone != null){
                    bProcessed = ContactBookActivity.this.param.selectDone.onSelect(updatedIds, nCaller);
                    if (bProcessed) {
                        finish();
                    }
                } else {
                    returnSelectedIds(updatedIds);
                    finish();
                }
                return bProcessed;
            }
        };

        param.navigateDepart = new ContactBookParam.OnNavigateListener() {
            @Override
            public boolean onNavigate(long newDepartId, List<Long> newDepartIds, List<Long> newSelectedIds) {
                return onNavigateDepart(newDepartId, newDepartIds, newSelectedIds);
            }
        };

        param.close = new ContactBookParam.OnCloseListener() {
            @Override
            public void onClose() {
                if (ContactBookActivity.this.param.close != null) {
                    ContactBookActivity.this.param.close.onClose();
                }
                finish();
            }
        };
    }

    /**
     * Only sets the result; the callers finish the page right after.
     */
    private void returnSelectedIds(List<Long> updatedIds) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_RESULT_NAME, com.pelvara.lib.sdk.utils.ConvertUtils.toExtra(updatedIds));
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Row holder for a user; getUserView stores it as the row's tag and reads it back when the
     * list recycles the row.
     */
    static class ContactUserHolder {
        @Bind(R.id.photo_layout)
        RelativeLayout photoLayout;

        @Bind(R.id.mAvatarView)
        SimpleDraweeView mAvatarView;

        @Bind(R.id.mDepartText)
        TextView mDepartText;

        @Bind(R.id.mNameView)
        TextView mNameView;

        @Bind(R.id.mJobTitleView)
        TextView mJobTitleView;

        @Bind(R.id.mStatusIcon)
        ImageView mStatusIcon;

        @Bind(R.id.row_layout)
        RelativeLayout rowLayout;

        @Bind(R.id.mUnderlineView)
        View mUnderlineView;

        @Bind(R.id.mCheckBox)
        CheckBox mCheckBox;

        @Bind(R.id.mManagerView)
        TextView mManagerView;

        ContactUserHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * bHideJobTitle hides both the job title and the status icon; otherwise the title shows
         * only when not empty and the icon only when getStatusIconRes returns a resource. An empty
         * name shows placeholder text.
         */
        void bindUser(UserObj user, boolean bHideJobTitle) {
            if (TextUtils.isEmpty(user.getFullName())) {
                mNameView.setText("未设置名称");
            } else {
                mNameView.setText(user.getFullName());
            }
            if (!bHideJobTitle) {
                mJobTitleView.setText(user.getJobTitle());
                mJobTitleView.setVisibility(user.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);
                int statusIconRes = getStatusIconRes(user);
                if (0 != statusIconRes) {
                    mStatusIcon.setImageResource(statusIconRes);
                    mStatusIcon.setVisibility(View.VISIBLE);
                } else
                    mStatusIcon.setVisibility(View.GONE);
            } else {
                mJobTitleView.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            }
            // The check box is not focusable, so the row itself keeps taking the list's item
            // clicks.
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }

        /**
         * Checks root, not activated, blocked and admin in that order and returns the first match;
         * e.g. a blocked admin gets the blocked icon. 0 means no icon.
         */
        int getStatusIconRes(UserObj user) {
            if (user.isRoot()) {
                return R.drawable.contact_status_root;
            } else if (user.isUnActivated()) {
                return R.drawable.contact_status_unactivated;
            } else if (user.isBlocked()) {
                return R.drawable.contact_status_block;
            } else if (user.isAdmin()) {
                return R.drawable.contact_status_admin;
            }
            return 0;
        }
    }

    /**
     * Adapter over the activity's displayItems and sectionPositions; it keeps no rows of its own,
     * so it must be notified after those lists change. It also receives scroll events to move the
     * pinned header.
     */
    public class ContactBookAdapter extends BaseAdapter implements  AbsListView.OnScrollListener, PinnedHeaderAdapter {
        public static final int TYPE_USER_ITEM = 0;
        public static final int TYPE_DEPART_ITEM = 1;
        public static final int TYPE_SECTION = 2;

        /**
         * Rewritten by each getPinnedHeaderState and configurePinnedHeader call, so they only hold
         * the last answer.
         */
        protected int mCurrentSectionPosition = 0;
        protected int mNextSectionPostion = 0;

        @Override
        public int getCount() {
            return displayItems.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Pinned section rows cannot be clicked; unpinned section titles are not in
         * sectionPositions and stay enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            return !sectionPositions.contains(position);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * A UserObj is a user row; every other Contact, such as departments and groups, uses the
         * department row; anything else is a section title String.
         */
        @Override
        public int getItemViewType(int position) {
            Object obj = displayItems.get(position);
            if (obj != null && obj instanceof Contact) {
                if ((Contact)obj instanceof UserObj) {
                    return TYPE_USER_ITEM;
                }
                return TYPE_DEPART_ITEM;
            }
            return TYPE_SECTION;
        }

        @Override
        public Object getItem(int position) {
            return displayItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the item's hashCode, so two items with equal hash codes share an id.
            return displayItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            int type = this.getItemViewType(position);
            View theView = view;
            if (type == TYPE_USER_ITEM) {
                theView = getUserView(position, view, viewGroup);
            } else if (type == TYPE_DEPART_ITEM) {
                theView = getDepartView(position, view, viewGroup);
            } else if (type == TYPE_SECTION) {
                theView = getSectionView(position, view, viewGroup);
            }
            return theView;
        }

        /**
         * Returns 2 only on the last row before the next pinned section, else 1. With
         * sectionPositions [0, 3], row 2 gives current 0 and next 3, and 2 equals 3 - 1, so 2.
         * Section rows, negative positions and an empty list give 1. In the last section
         * getNextSectionPosition returns that section itself, so the row test cannot match.
         */
        @Override
        public int getPinnedHeaderState(int position) {
            int state = 1;
            if (getCount() != 0 && position >= 0 && sectionPositions.indexOf(position) == -1) {
                mCurrentSectionPosition = getCurrentSectionPosition(position);
                mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);
                if (mNextSectionPostion != -1
                        && position == mNextSectionPostion - 1) {
                    state = 2;
                }
            }
            return state;
        }

        /**
         * Shows the title of the pinned section at or above position; with none,
         * getCurrentSectionPosition gives -1 and the header text is left unchanged.
         */
        @Override
        public void configurePinnedHeader(View view, int position) {
            TextView titleView = (TextView) view.findViewById(R.id.row_title);
            mCurrentSectionPosition = getCurrentSectionPosition(position);
            if (mCurrentSectionPosition >= 0 && mCurrentSectionPosition < displayItems.size()) {
                String title = (String) displayItems.get(mCurrentSectionPosition);
                titleView.setText(title);
            }
        }

        /**
         * Walks backwards from position to the nearest pinned section; e.g. with [0, 3], position
         * 5 gives 3, and a position before the first pinned section gives -1. The cost grows with
         * the distance walked.
         */
        public int getCurrentSectionPosition(int position) {
            while (position >= 0) {
                if (sectionPositions.contains(position)) {
                    return position;
                }
                --position;
            }
            return -1;
        }

        /**
         * Returns the pinned section after the given one, or the given position itself when it is
         * the last; a position not in the list has index -1 and so yields the first section.
         */
        public int getNextSectionPosition(int position) {
            int index = sectionPositions.indexOf(position);
            if (index + 1 < sectionPositions.size()) {
                return sectionPositions.get(index + 1);
            }
            return position;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        /**
         * Hands the first visible position to the list's configureHeaderView on every scroll
         * callback.
         */
        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            if (absListView instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) absListView).configureHeaderView(i);
            }
        }
    }

    /**
     * Creates the row and its holder once, then reuses the holder from the tag when the view is
     * recycled; getItemViewType sends only UserObj positions here.
     */
    View getUserView(int position, View view, ViewGroup viewGroup) {
        ContactUserHolder holder;
        if (view != null) {
            holder = (ContactUserHolder)view.getTag();
        } else {
            view = inflater.inflate(R.layout.contacts_item_new, viewGroup, false);
            holder = new ContactUserHolder(view);
            view.setTag(holder);
        }

        Object obj = displayItems.get(position);
        if (obj instanceof UserObj) {
            UserObj user = (UserObj) obj;
            // bShowUserLikeGroup is passed as bHideJobTitle, so in that mode the title and status
            // icon are hidden.
            holder.bindUser(user, param.bShowUserLikeGroup);

            loadContactAvatar(holder.mAvatarView, holder.mDepartText, user);

            // department manager label
            holder.mManagerView.setVisibility(param.isDepartManager(user.getId()) ? View.VISIBLE : View.GONE);

            bindCheckBox(holder.mCheckBox, user);

            // The underline is hidden when the next row is a pinned section title, so no line sits
            // right above a header.
            holder.mUnderlineView.setVisibility(sectionPositions.indexOf(position + 1) != -1 ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    /**
     * Row holder for departments, groups and other non-user contacts; stored as the row's tag,
     * where updateDepartCount also looks for it.
     */
    public static class DepartHolder {
        @Bind(R.id.mAvatarView)
        public SimpleDraweeView mAvatarView;

        @Bind(R.id.mDepartText)
        public TextView mDepartText;

        @Bind(R.id.mNameView)
        public TextView mNameView;

        @Bind(R.id.mUnderline)
        public View mUnderline;

        @Bind(R.id.mCheckbox)
        public CheckBox mCheckbox;

        @Bind(R.id.mRightArrow)
        public ImageView mRightArrow;

        @Bind(R.id.indexView)
        public LinearLayout indexView;

        @Bind(R.id.mNumber)
        public TextView mNumber;

        DepartHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Only a department other than the company gets a member count and an arrow. The count
         * returned now is shown at once, and the listener is handed to ContactManager for a later
         * changed count.
         */
        void bindContact(Contact contact, ContactManager.DepartCountListener listener) {
            mNameView.setText(contact.getFullName());
            if (contact instanceof DepartObj && contact.getId() != ContactManager.getCompanyId()) {
                int count = ContactManager.getInstance().getDepartMemberCount(contact.getId(), listener);
                mNumber.setText(ContactManager.formatCount(count));

                mNumber.setVisibility(View.VISIBLE);
                mRightArrow.setVisibility(View.VISIBLE);
            } else {
                mNumber.setVisibility(View.GONE);
                mRightArrow.setVisibility(View.GONE);
            }
        }

        void setDepartCount(int count) {
            mNumber.setText(ContactManager.formatCount(count));
        }
    }

    void loadContactAvatar(SimpleDraweeView photoView, TextView textView, Contact contact) {
        long contactId = contact.getId();
        textView.setVisibility(View.INVISIBLE);

        if (!contact.isUser()) {
            if (contactId == -6) {
                photoView.setImageURI(Uri.parse("res:///2130969484"));
            } else if (contact.isGroup() && !((GroupObj)contact).isDepartGroup()) {
                photoView.setImageURI(Uri.parse("res:///2130969483"));
                if (contact.getAvatar() == null || !contact.getAvatar().startsWith("res:///"))
                    photoView.setImageURI(ImageUtil.getImageUri(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
                else
                    photoView.setImageURI(Uri.parse(contact.getAvatar()));
            } else {
                // without a picture, show the first character of the name
                photoView.setImageURI(Uri.parse("res:///2130969195"));
                textView.setVisibility(View.VISIBLE);
                // The letter is the first character of the trimmed name, or 部 when the name is
                // blank; e.g. "  Sales " gives S. A name exactly equal to 部门 gets a fixed image
                // and no letter instead.
                String name = contact.getFullName().trim();
                if (name.length() > 0) {
                    name = String.valueOf(name.trim().charAt(0));
                } else
                    name = "部";
                textView.setText(name);

                if (contact.getFullName().equals("部门")) {
                    photoView.setImageURI(Uri.parse("res:///2130969522"));
                    textView.setVisibility(View.GONE);
                }
            }
        } else {
            AvatarLoader.loadAvatar(photoView, contact);
        }
    }

    /**
     * Rebinds a new or recycled department row; the count listener may fire off the UI thread, so
     * it posts updateDepartCount back to it.
     */
    protected  View getDepartView(int position, View view, ViewGroup viewGroup) {
        DepartHolder holder;
        if (view != null) {
            holder = (DepartHolder)view.getTag();
        } else {
            view = inflater.inflate(R.layout.contacts_depart_item, viewGroup, false);
            holder = new DepartHolder(view);
            view.setTag(holder);
        }

        Object obj = displayItems.get(position);
        if (obj instanceof Contact) {
            final Contact contact = (Contact)obj;
            holder.bindContact(contact, new ContactManager.DepartCountListener() {
                @Override
                public void onDepartCountChanged(final long departId, final int count) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDepartCount(departId, count);
                        }
                    });
                }
            });

            loadContactAvatar(holder.mAvatarView, holder.mDepartText, contact);

            bindCheckBox(holder.mCheckbox, contact);

            // indexView is 20dp wide when the index column is used and 1dp otherwise.
            int width;
            if (showIndex) {
                width = ScreenUtils.dp2px(20.0F);
            } else {
                width = ScreenUtils.dp2px(1.0F);
            }
            ViewGroup.LayoutParams params = holder.indexView.getLayoutParams();
            params.width = width;
            holder.indexView.setLayoutParams(params);

            int sectionIndex = sectionPositions.indexOf(position + 1);
            holder.mUnderline.setVisibility(sectionIndex == -1 ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * Updates only the visible row holding that department, without a full notify. The first
     * visible position is subtracted because getChildAt counts visible children only; e.g. first
     * visible 10 and the department at 13 gives child 3. Rows off screen show the count when next
     * bound.
     */
    void updateDepartCount(long departId, int count) {
        for (int adapterIndex = mListView.getFirstVisiblePosition();
                        adapterIndex >= 0 && adapterIndex <= mListView.getLastVisiblePosition();
                        ++adapterIndex) {
            if (adapterIndex < 0 || adapterIndex >= displayItems.size()) {
                return ;
            }

            Object object = displayItems.get(adapterIndex);
            if (null == object || !(object instanceof DepartObj)) {
                continue;
            }

            if (((DepartObj)object).getId() != departId) {
                continue;
            }

            int listIndex = adapterIndex - mListView.getFirstVisiblePosition();
            View view = mListView.getChildAt(listIndex);
            if (null != view && null != view.getTag() && view.getTag() instanceof DepartHolder) {
                ((DepartHolder)view.getTag()).setDepartCount(count);
            }
            break;
        }
    }

    /**
     * Hidden outside multi-select and for contacts that cannot be picked. The old listener is
     * cleared before setChecked because a recycled box may still carry another contact's listener,
     * which would toggle that contact. Gray ids show a disabled, unchecked box.
     */
    protected void bindCheckBox(CheckBox checkBox, final Contact contact) {
        if (!param.isMultiSelect() || !isSelectable(contact)) {
            checkBox.setVisibility(View.GONE);
            return ;
        }

        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setOnCheckedChangeListener(null);

        if (param.isGraySelected(contact.getId())) {
            checkBox.setEnabled(false);
            checkBox.setChecked(false);
        } else {
            checkBox.setEnabled(true);
            checkBox.setChecked(isContactSelected(contact));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggleContactSelected(contact);
                }
            });
        }
    }


    /**
     * Section entries in displayItems are title Strings, so the cast holds for positions
     * getItemViewType sends here.
     */
    protected View getSectionView(int position, View view, ViewGroup viewGroup) {
        SectionHolder holder;
        if (view != null) {
            holder = (SectionHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.section_row_view, viewGroup, false);
            holder = new SectionHolder(view);
            view.setTag(holder);
        }

        String title = (String) displayItems.get(position);
        holder.rowTitle.setText(title);
        return view;
    }

    public static class SectionHolder {
        @Bind(R.id.row_title)
        TextView rowTitle;

        SectionHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The index column is used only when the page does not show department data.
     */
    boolean isTitleVisible() {
        return !param.isDepartData();
    }

    /**
     * True only for the root page outside picker mode and outside search; only that page gets the
     * count footer.
     */
    boolean isRootContactBook() {
        return param.parentId == -1 && !param.bSelectMode
                && !(this instanceof ContactSearchActivity);
    }

    /**
     * The footer is added before setAdapter, which older ListView versions require. The pinned
     * header view is inflated from the same section row layout, and the adapter also serves as the
     * scroll listener that keeps the header in place.
     */
    void setupListView() {
        showIndex = isTitleVisible();

        if (isRootContactBook()) {
            // footer with the contact count
            footerView= View.inflate(this, R.layout.contact_footer, null);
            totalCountView = (TextView)footerView.findViewById(R.id.contact_total);
            totalCountView.setVisibility(View.GONE);
            mListView.addFooterView(footerView);
        }

        adapter = new ContactBookAdapter();
        mListView.setAdapter(adapter);

        View view = inflater.inflate(R.layout.section_row_view, mListView, false);
        mListView.setPinnedHeaderView(view);

        if (showIndex) {
            IndexBarView barView = (IndexBarView)inflater.inflate(R.layout.index_bar_view, mListView, false);
            String[] sections = getResources().getStringArray(R.array.sections);
            barView.setSectionArr(Arrays.asList(sections));
            barView.setData(mListView, displayItems, sectionPositions);
            mListView.setIndexBarView(barView);
            indexBarView = barView;

            View preview = inflater.inflate(R.layout.preview_view, mListView,
                    false);
            mListView.setPreviewView(preview);
        }
        mListView.setOnScrollListener(adapter);
    }

    protected void updateCreateButtons() {
        if (!param.bSelectMode) {
            if (param.parentId == -1) {
                View btn = findViewById(R.id.createDepBtn);
                if (btn != null) {
                    int count = ContactManager.getInstance().getDepartCount();
                    // The create-department button shows only on the root page, for admins, and
                    // only while no department exists.
                    if (count == 0 && Account.getInstance().isAdmin()) {
                        btn.setVisibility(View.VISIBLE);
                    } else {
                        btn.setVisibility(View.GONE);
                    }
                }
            } else if (param.parentId == -6) {
                View btn = findViewById(R.id.createGroupBtn);
                if (btn != null) {
                    // Page -6 shows the create-group button only when it has no sections.
                    btn.setVisibility(sections.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    void openCreateDepart() {
        DepartmentInfoActivity.runActivity(this, 0L);
    }

    void openCreateGroup() {
        // A multi-user picker whose done callback creates the group chat; that call's result
        // decides whether the picker closes.
        ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("发起群聊", new ContactBookParam.OnSelectListener() {
            @Override
            public boolean onSelect(List<Long> updatedIds, int nCaller) {
                return ChatListActivity.createGroupChat(ContactBookActivity.this, updatedIds, false);
            }
        });
        runActivity(this, param);
    }

    /**
     * The bar shows only with more than one section, and then only if showIndexList allows it.
     * Letters are the first character of each section title in source order, empty sections
     * included, so every title must be non-empty.
     */
    protected void updateIndexBar() {
        if (indexBarView != null && sections.size() > 1) {
            mListView.setIndexBarVisibility(true);
            ArrayList<String> sectionArr = new ArrayList<String>(sections.size());
            mListView.setIndexBarVisibility(showIndexList);
            for (ContactSection section : sections) {
                String title = section.title;
                sectionArr.add(title.substring(0, 1));
            }
            indexBarView.setSectionArr(sectionArr);
        } else if (indexBarView != null) {
            mListView.setIndexBarVisibility(false);
        }
    }

    /**
     * Counts only UserObj rows, so departments, groups and titles are left out of the footer
     * number.
     */
    protected void updateContactCount() {
        if (totalCountView != null) {
            int nCount = 0;
            for (Object item : displayItems) {
                if (item instanceof UserObj) {
                    ++nCount;
                }
            }
            totalCountView.setText(nCount + "位联系人");
        }
    }

    /**
     * submit_count is a format string that receives the count as text.
     */
    protected void updateSubmitButton() {
        if (selectedIds.size() > 0) {
            String text = String.format(getString(R.string.submit_count), String.valueOf(selectedIds.size()));
            mSelectOk.setText(text);
        } else {
            mSelectOk.setText(getString(R.string.submit));
        }
    }

    /**
     * Removes the first strip child tagged with that id; nothing happens when none matches.
     */
    protected void removeAvatar(long id) {
        View view;
        for (int idx = 0; idx < mAvatarListView.getChildCount(); ++idx) {
            view = mAvatarListView.getChildAt(idx);
            Contact contact = (Contact) view.getTag();
            if (contact.getId() == id) {
                mAvatarListView.removeViewAt(idx);
                break;
            }
        }
    }

    /**
     * Inflates one strip item, picks a default image by contact kind, tags the view with the
     * contact for later removal and scrolls the strip toward its end. ContactManager must know the
     * id, since the name is read from the result without a null check.
     */
    protected void addAvatar(long id) {
        Contact contact = ContactManager.getInstance().getContact(id);
        View view = getLayoutInflater().inflate(R.layout.gallery_item, null);
        SimpleDraweeView imageView = (SimpleDraweeView)view.findViewById(R.id.image);
        TextView nameView = (TextView)view.findViewById(R.id.name);
        nameView.setText(contact.getFullName());

        TextView iconView = (TextView)view.findViewById(R.id.image_tx);

        final GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());
        builder.e(com.facebook.drawee.drawable.n.b.c_3);

        RoundingParams roundingParams = new RoundingParams();
        roundingParams.a(true);
        builder.setRoundingParams(roundingParams);

        // Departments and department groups show the first letter of the name, or 部 when blank,
        // over the default department image; other contacts load their avatar over a group or
        // person placeholder.
        if (contact instanceof DepartObj ||
                (contact instanceof GroupObj && ((GroupObj)contact).isDepartGroup())) {
            builder.a(getResources().getDrawable(R.drawable.department_icon_default), com.facebook.drawee.drawable.n.b.c_3);
            imageView.setHierarchy(builder.build());

            imageView.setImageURI("");
            String icon = contact.getFullName().trim();
            if (icon.length() > 0) {
                icon = String.valueOf(icon.charAt(0));
            } else
                icon = "部";
            iconView.setText(icon);
        } else {
            if (contact instanceof GroupObj) {
                builder.a(getResources().getDrawable(R.drawable.contacts_icon_group), com.facebook.drawee.drawable.n.b.c_3);
            } else {
                builder.a(getResources().getDrawable(R.drawable.man100), com.facebook.drawee.drawable.n.b.c_3);
            }
            imageView.setHierarchy(builder.build());
            imageView.setImageURI(ImageUtil.getImageUri(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        }

        view.setTag(contact);

        // Scroll target is the strip width divided by the child count before adding, plus the full
        // width; e.g. width 300 with 2 children gives 150 + 300 = 450, a target beyond the strip's
        // current width.
        int lastX = 0;
        if (mAvatarListView.getChildCount() > 0) {
            lastX += (mAvatarListView.getWidth() / mAvatarListView.getChildCount());
        }
        mAvatarListView.addView(view);
        lastX += mAvatarListView.getWidth();
        mSelectScroll.smoothScrollTo(lastX, 0);
        view.setOnClickListener(avatarClickListener);
    }

    /**
     * Guides are only for pages outside picker mode and are posted with a 100 ms delay; each guide
     * checks resumed itself. The root gets the first-time chain, page -6 the department guide.
     */
    private void showGuides() {
        if (param.bSelectMode)
            return ;

        AppContext.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (param.parentId == -1) {
                    showFirstTimeGuide();
                } else if (param.parentId == -6) {
                    showDocCenterGuide();
                }
            }
        }, 100L);
    }

    /**
     * A first visit shows the intro dialog and, on dismiss, the add-member guide for admins or the
     * long-click guide for others; the flag is saved as soon as the dialog opens. Later visits go
     * straight to those guides, each shown once by its own flag.
     */
    private void showFirstTimeGuide() {
        if (!resumed)
            return ;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean firstTime = preferences.getBoolean("first_time_load_contact", true);
        if (firstTime) {
            GuideDialog flash = new GuideDialog(this);
            flash.show();
            flash.setGuideImage(R.drawable.guide_pic_contact).setGuideTitle(R.string.guide_str_contact).setGuideDetail(R.string.guide_str_contact_detail);
            flash.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
        } else if (Account.getInstance().isAdmin()) {
            showAddMemberGuide();

        } else {
            showLongCLickGuide();
        }
    }

    /**
     * Shown once, tracked in the activity's private preferences.
     */
    private void showDocCenterGuide() {
        if (!resumed)
            return ;

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean firstTime = preferences.getBoolean("first_time_load_doc_center", true);
        if (firstTime) {
            GuideDialog flash = new GuideDialog(this);
            flash.show();
            flash.setGuideImage(R.drawable.guide_pic_department).setGuideTitle(R.string.guide_str_department).setGuideDetail(R.string.guide_str_department_detail);
            preferences.edit().putBoolean("first_time_load_doc_center", false).apply();
        }
    }

    /**
     * Points at the toolbar create item and leads on to the long-click guide from its next action;
     * marked as shown once it has been built.
     */
    public void showAddMemberGuide() {
        if (!resumed) {
            return ;
        }

        if (null == mToolbar) {
            return ;
        }

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean show = preferences.getBoolean("guide_for_add_member", true);
        if (show) {
            UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this);
            builder.addGuideWithListener(mToolbar.findViewById(R.id.create),
                    1,
                    getString(R.string.guide_for_contact_add),
                    new UserGuideWindow.OnGuideNextListener() {
                        @Override
                        public void onNext() {
                            showLongCLickGuide();
                        }
                    })
                    .build().show();
            preferences.edit().putBoolean("guide_for_add_member", false).apply();
        }
    }

    /**
     * Needs at least five rows and a fifth visible child to anchor on; when that child is missing
     * the flag stays unset, so a later call can try again.
     */
    public void showLongCLickGuide() {
        if (!resumed) {
            return ;
        }

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean show = preferences.getBoolean("guide_for_long_click", true);
        if (show) {
            if (displayItems.size() >= 5) {
                View view = mListView.getChildAt(4);
                if (null == view) {
                    return ;
                }
                UserGuideWindow.Builder builder = new UserGuideWindow.Builder(this);
                builder.addGuide(view,
                        0,
                        getString(R.string.guide_for_add_contact_to_phone))
                        .build().show();
                preferences.edit().putBoolean("guide_for_long_click", false).apply();
            }
        }
    }
}
