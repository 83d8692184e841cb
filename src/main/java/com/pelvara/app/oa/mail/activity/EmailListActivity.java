/*
 * Shows one mail folder's message list with paging, an unread filter, remote search and a
 * multi-select mode for batch star, read, move and delete calls to the mail server. On start it
 * either reuses a stored mail user, fetching accounts and building the page, or runs the login
 * exchange, which may pass through an account chooser before setupPage builds the views and starts
 * loading. Cached lists, page loads and search results all go through showListView, which fills
 * emailList and hands it to the adapter. folderId, page, filterType and searching together decide
 * what the next list request asks for. Selected mails are kept as folderId::eid keys, turned into
 * request JSON by buildOperationParams and cleared after each batch call.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.MailActivityMgr;
import com.pelvara.app.oa.mail.MailConstant;
import com.pelvara.app.oa.mail.adapter.EmailListAdapter;
import com.pelvara.app.oa.mail.model.ActionType;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.app.oa.mail.model.EmailFolder;
import com.pelvara.app.oa.mail.model.ReplySetting;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.mail.util.FolderDialog;
import com.pelvara.app.oa.mail.util.FolderListDialog;
import com.pelvara.app.oa.mail.util.MailContactDoc;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailListActivity extends EmailBaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Page states passed to showStateView; each one picks the image, text and which of the retry
     * and add-account buttons are shown in the no-data layout.
     */
    public static final int SHOW_ERROR_PAGE = 10;
    public static final int SHOW_EMPTY_PAGE = 11;
    public static final int SHOW_NOTACCOUNT_PAGE = 12;

    /**
     * Bottom-bar button kinds passed to buildSheetOptions to choose which action-sheet options to
     * offer.
     */
    public static final int STAR_TYPE = 1;
    public static final int MARK_TYPE = 2;
    public static final int MOVE_TYPE = 3;
    public static final int DELETE_TYPE = 4;

    /**
     * Category ids for the CategorySelector; the chosen one becomes filterType, and
     * buildListParams adds the unread filter whenever filterType is not POS_ALL.
     */
    public static final int POS_UNREAD = 0;
    public static final int POS_ALL = 1;


    private FolderListDialog folderListDialog = null;
    private FolderDialog folderDialog;

    /**
     * Keys of the selected mails, each built as folderId + "::" + eid, so the same message in two
     * folders gives two distinct keys.
     */
    private List<String> selectedKeys = null;
    /**
     * The list on screen; the adapter is given this same list, so changes here appear after a
     * notify or a later setEmails call.
     */
    private List<EmailAbstract> emailList = new ArrayList<>();
    /**
     * Last page returned by loadEmails, kept so removeDuplicates can drop mails the server returns
     * again in the next appended page.
     */
    private List<EmailAbstract> lastList = null;

    private boolean editable = false;
    private EmailFolder currentFolder = null;
    /**
     * Folder sent with every list request and used for the cache key; it starts at 1 and changes
     * when an EmailFolder event arrives.
     */
    private int folderId = 1;

    /**
     * Zero-based page index; buildListParams turns it into beginPos = page * 20, and it is reset
     * to 0 whenever the list must start over.
     */
    private int page = 0;

    private CustomSwipeRefreshView swipeLayout;
    private RecyclerView recyclerView;
    private FrameLayout editLayout;
    private LinearLayout noDataLayout;
    private LinearLayout accountContainer;
    private TextView emptyText;
    private ImageView emptyImage;

    private LinearLayout bottomLayout;
    private EmailListAdapter adapter;

    /**
     * Handler bound to the main thread; it runs loginRunnable, and onDestroy clears all its
     * callbacks so the repeating login stops with the activity.
     */
    private Handler handler = new Handler();
    /**
     * Logs in again and then re-posts itself, so after the first post from onCreate it repeats
     * every 30 minutes for as long as the handler keeps it.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            login();
            // 30 * 60 * 1000 ms = 1,800,000 ms between login runs.
            handler.postDelayed(this, 30 * 60 * 1000);//30分钟
        }
    };

    private int filterType = POS_ALL; //1-->全部邮件; other-->未读邮件
    private JSONArray userInfos;

    /**
     * Handles a tap on an action-sheet row by matching the row's tag against the same string
     * resources buildSheetOptions used, then sending the matching batch request built from
     * selectedKeys.
     */
    private ActionSheetItem.OnSheetItemClickListener sheetItemClickListener = new ActionSheetItem.OnSheetItemClickListener() {
        @Override
        public void onItemClick(View view, Dialog dialog) {
            String title = (String) view.getTag();
            // A row with no tag matches no option, so nothing is sent.
            if (null == title) {
                return;
            }
            // Star, unstar and read-state calls pass an empty target, so buildOperationParams
            // keeps every selected key and sends them under folderIds.
            if (getString(R.string.mail_list_dialog_tjxb).equals(title)) {
                //添加星标
                sendMailOperation("action/index/setStaredMulF.do", buildOperationParams(""));
            } else if (getString(R.string.mail_list_dialog_qxxb).equals(title)) {
                //取消星标
                sendMailOperation("action/index/setUnstaredMulF.do", buildOperationParams(""));
            } else if (getString(R.string.mail_list_dialog_bjwyd).equals(title)) {
                //标记为已读
                sendMailOperation("action/index/setReadedMulF.do", buildOperationParams(""));
            } else if (getString(R.string.mail_list_dialog_bjwwd).equals(title)) {
                //标记为未读
                sendMailOperation("action/index/setUnreadMulF.do", buildOperationParams(""));
            } else if (getString(R.string.mail_list_delete).equals(title)) {
                // In folder 3 a plain delete asks for confirmation and then removes the mails for
                // good through delMailMulF; in any other folder it moves them to folder 3 instead.
                if (3 == folderId) {
                    showDialog("",
                            true,
                            getString(R.string.mail_delete_content),
                            getString(R.string.mail_thoroughly_delete),
                            new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    // The confirm dialog is the base activity's shared
                                    // mCustomTitleContentDialog; it is checked for null before
                                    // dismissing so the button works even if that dialog is gone.
                                    if (null != mCustomTitleContentDialog) {
                                        mCustomTitleContentDialog.dismiss();
                                    }
                                    sendMailOperation("action/index/delMailMulF.do", buildOperationParams(""));
                                }
                            },
                            getString(R.string.mail_cancel),
                            new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    if (null != mCustomTitleContentDialog) {
                                        mCustomTitleContentDialog.dismiss();
                                    }
                                }
                            });
                } else {
                    // Target "3" makes buildOperationParams skip keys already in folder 3, so
                    // moving a mixed selection only sends the mails from other folders.
                    sendMailOperation("action/index/moveMailMulF.do", buildOperationParams(String.valueOf(3)));
                }
            } else if (getString(R.string.mail_thoroughly_delete).equals(title)) {
                // Permanent delete always asks for confirmation first, whatever the current
                // folder.
                showDialog("",
                        true,
                        getString(R.string.mail_delete_content),
                        getString(R.string.mail_thoroughly_delete),
                        new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                if (null != mCustomTitleContentDialog) {
                                    mCustomTitleContentDialog.dismiss();
                                }
                                sendMailOperation("action/index/delMailMulF.do", buildOperationParams(""));
                            }
                        },
                        getString(R.string.mail_cancel),
                        new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                if (null != mCustomTitleContentDialog) {
                                    mCustomTitleContentDialog.dismiss();
                                }
                            }
                        });
            }
        }
    };

    /**
     * Opens the list with no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, EmailListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the list with an isFromAddPage extra in the intent.
     */
    public static void startActivity(Context context, boolean isFromAddPage) {
        Intent intent = new Intent(context, EmailListActivity.class);
        intent.putExtra("isFromAddPage", isFromAddPage);
        context.startActivity(intent);
    }

    /**
     * Registers for EventBus before the layout is built, so the unregister in onDestroy balances
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.mail_list_layout);

        // selectedKeys is created here only if still null, so batch actions and selection checks
        // always find a list.
        if (selectedKeys == null) {
            selectedKeys = new ArrayList<>();
        }

        folderListDialog = new FolderListDialog(this);

        accountContainer = findViewById(R.id.container);
        editLayout = findViewById(R.id.mail_edit_layout);
        // The compose button stays hidden until initView shows it, so it cannot be pressed before
        // login finishes.
        editLayout.setVisibility(View.GONE);

        noDataLayout = findViewById(R.id.nodata_layout);
        emptyText = findViewById(R.id.mEmptyText);
        emptyImage = findViewById(R.id.mEmptyView);

        setNaviImgLeft(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                EmailListActivity.this.finish();
            }
        }, 0);

        // A stored mail user means a session exists, so the page is built straight away while
        // accounts load in parallel; with no user the login call runs and builds the page on
        // success.
        if (!TextUtils.isEmpty(SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user"))) {
            getAllUserAccount();
            setupPage();
        } else {
            login();
        }

        // First scheduled login; loginRunnable re-posts itself from then on.
        handler.postDelayed(loginRunnable, 30 * 60 * 1000);
    }

    /**
     * Adds up the unread inbox counts of every account except the current one, matched by
     * case-insensitive username, and shows that total. For accounts A (current, 5), B (3) and C
     * (2) the badge shows 3 + 2 = 5.
     */
    private void refreshUnreadCount() {
        String curUsername = SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user");

        int unreadAll = 0;
        if (userInfos != null) {
            for (int i = 0; i < userInfos.length(); i++) {
                String username = JsonHelp.getString(userInfos, i + "/username");
                if (username.compareToIgnoreCase(curUsername) != 0) {
                    int newemailCount = JsonHelp.getInt(userInfos, i + "/inboxNewCnt");
                    unreadAll += newemailCount;
                }
            }
        }

        //更新未读邮件数量
        setMailUnread(unreadAll);
        // The folder dialog gets the same account array so its account list matches the counted
        // accounts.
        folderListDialog.setAccounts(userInfos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Removing every callback and message stops loginRunnable from re-posting itself after
            // the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }

        EventBus.getDefault().unregister(this);

        // Clears the shared contact store loaded in setupPage.
        MailContactDoc.getInstance().clear();
    }

    /**
     * EventBus calls this on the main thread for any posted object; the object's type decides the
     * action, so views can be touched directly here.
     */
    public void onEventMainThread(Object obj) {
        // Switching folder starts from page 0 and rebuilds the navigation so the title shows the
        // new folder name.
        if (obj instanceof EmailFolder) {
            currentFolder = (EmailFolder) obj;
            folderId = currentFolder.getFolderID();
            page = 0;
            setupNavigation();
            loadEmails(buildListParams(), false);
        } else if (obj instanceof EmailAbstract) {
            // An updated single mail is swapped in place by the list's equals comparison. If it is
            // found, it is put back at the same index only while it still belongs in the view: in
            // search when its folder id is not -1, otherwise when it is in the current folder. If
            // it is not found and not searching, a mail in the current folder is added at the top.
            EmailAbstract email = (EmailAbstract) obj;
            int pos = emailList.indexOf(obj);
            if (pos != -1) {
                emailList.remove(pos);
                if ((searching && email.getFolderId() != -1) || email.getFolderId() == folderId)
                    emailList.add(pos, email);
            } else if (!searching && email.getFolderId() == folderId) {
                emailList.add(0, email);
            }
            adapter.setEmails(emailList);
            adapter.notifyDataSetChanged();
            // Refetches folders after a mail update, since the change may affect what the folder
            // dialog shows.
            folderListDialog.fetchFolders();
        } else if (obj instanceof String) {
            String msg = (String) obj;
            if ("refersh_folder_menu".equals(msg)) {
                folderListDialog.populateViews();
            } else if ("refersh_folder_menu_del".equals(msg)) {
                // Page is reset before login so that, once setupPage runs again, the list starts
                // from the first page.
                page = 0;
                login();
            } else if ("finish_all_emailactivity".equals(msg)) {
                finish();
            } else if ("UNAUTH".equals(msg)) {
                // An unauthorised message triggers logout, which closes the other mail screens and
                // logs in again.
                logout();
            }
        }
    }

    /**
     * Closes every mail activity tracked by MailActivityMgr, clears the stored session id and runs
     * the login exchange again.
     */
    private void logout() {
        MailActivityMgr.getInstance().finishAll();
        SecurePref.getInstance().putUserString("com.weibangong.mail.mail_sid", "");
        login();
    }

    /**
     * Builds the full list page once a mail session exists. Views and search bar must exist before
     * loadCachedEmails, whose continuation fills the adapter and starts the network load. Folders,
     * contacts, reply settings and accounts then load in the background.
     */
    private void setupPage() {
        setupNavigation();
        initView();
        initSearchBar();
        loadCachedEmails();
        folderListDialog.populateViews();
        folderListDialog.fetchFolders();
        MailContactDoc.getInstance().load();
        loadReplySetting();
        loadAccounts();
    }

    /**
     * Fetches the user's mail accounts into userInfos and refreshes the unread total; without a
     * JSON object the previous userInfos is kept.
     */
    private void loadAccounts() {
        PelvaraRestClient.getResult(this, MailNet.buildUrl("action/setting/getMailAccountByUserIdentity.do"), MailNet.getAuthParams(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errmsg, JSONObject jsonObject, JSONArray jsonArray, String jsonStr) {
                if (jsonObject != null) {
                    userInfos = JsonHelp.getJSONArray(jsonObject, "userInfos");
                    refreshUnreadCount();
                }
            }
        });
    }

    /**
     * Fetches reply and forward settings and hands them to ReplySetting to save; an empty response
     * leaves the saved settings unchanged.
     */
    private void loadReplySetting() {
        BaseRequest baseRequest = PelvaraRestClient.post(MailNet.buildUrl("action/setting/getReplyForward.do"));
        baseRequest.params(MailNet.getAuthParams());
        ((PostRequest) baseRequest).execute(new WbgResponseCallback<WbgResponse<ReplySetting>>() {
            @Override
            public void onSuccess(WbgResponse<ReplySetting> response) {
                super.onSuccess(response);
                if (response == null || response.data == null) {
                    return;
                }
                response.data.saveToPreference();
            }
        });
    }

    /**
     * Rebuilds the title bar for the current mode. It is called again on each folder switch and
     * each edit-mode change, and it creates a new CategorySelector each time.
     */
    private void setupNavigation() {
        TextView tv = findViewById(R.id.nav_title_textview);
        CategorySelector cs = new CategorySelector(this, tv, getCategoryList(), new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int typeId, String title) {
                // Changing the unread filter restarts from page 0 and replaces the list, then logs
                // a statistics event chosen from the current folder id.
                page = 0;
                filterType = typeId;
                loadEmails(buildListParams(), false);
                recordOperationStat(folderId);
            }
        });
        cs.setSelectable(true);
        // Normal mode: back arrow, the folder name (inbox when no folder has been chosen yet), a
        // search button and a folder-list button.
        if (!editable) {
            setNaviImgLeft(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    finish();
                }
            }, R.drawable.ic_arrow_back_black);

            String title = currentFolder == null ? getString(R.string.mail_inbox) : currentFolder.getFolderName();
            setNaviTitleListener(title, 0, true);
            setNaviRightTowBarListener(0, new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Focuses the search field and opens the keyboard before entering search mode,
                    // so typing can start at once.
                    searchEdit.requestFocus();
                    toggleSoftInput();
                    setSearchMode(true);
                }
            }, 0, new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    folderListDialog.show();
                }
            });
        } else {
            // Edit mode: the right button offers select-all, and the left icon closes edit mode,
            // which also clears the selection.
            setSelectMode(true);
            setNaviImgLeft(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    setEditable(false);
                }
            }, R.drawable.ic_close_black);
        }
    }

    /**
     * The order here sets the selector's list order: all mails first, then unread.
     */
    private List<CategorySelector.CategoryItem> getCategoryList() {
        ArrayList<CategorySelector.CategoryItem> list = new ArrayList<>();
        list.add(new CategorySelector.CategoryItem(POS_ALL, "全部邮件"));
        list.add(new CategorySelector.CategoryItem(POS_UNREAD, "未读邮件"));

        return list;
    }

    /**
     * Wires the search bar, with two triggers: pressing the keyboard's search action and any
     * non-empty text change both start a fresh search.
     */
    private void initSearchBar() {
        searchBar = findViewById(R.id.mSearchBar);

        findViewById(R.id.goback_layout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                hideKeyboard(v);
                setSearchMode(false);
            }
        });

        alphaBg = findViewById(R.id.alphaBg);

        searchEdit = findViewById(R.id.mSearchEditView);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(view);
                    final String keyword = searchEdit.getText().toString().trim();
                    // An empty keyword only shows a toast and sends no request.
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(EmailListActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    Task.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            startSearch(keyword);
                            return null;
                        }
                    });
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String keyword = searchEdit.getText().toString().trim();
                // Empty text is ignored, so clearing the field on leaving search mode does not
                // start a search.
                if (keyword.isEmpty()) {
                    return;
                }
                Task.call(new Callable<Void>() {
                    @Override
                    public Void call() {
                        startSearch(keyword);
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Shows the list views once logged in: it hides the account chooser, shows the compose button
     * and connects the bottom batch buttons, the swipe refresh and load-more callbacks and the
     * adapter.
     */
    private void initView() {
        accountContainer.setVisibility(View.GONE);

        bottomLayout = findViewById(R.id.bottom_layout);

        editLayout.setVisibility(View.VISIBLE);
        editLayout.setOnClickListener(this);

        starMarkText = findViewById(R.id.mail_starmark);
        markText = findViewById(R.id.mail_mark);
        moveText = findViewById(R.id.mail_move);
        deleteText = findViewById(R.id.mail_delete);

        // The four bottom buttons are wired only if the layout has them; refreshBottomButtons uses
        // the same null check.
        if (null != starMarkText) {
            starMarkText.setOnClickListener(this);
            markText.setOnClickListener(this);
            moveText.setOnClickListener(this);
            deleteText.setOnClickListener(this);
        }

        swipeLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.pull_refresh_list);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        adapter = new EmailListAdapter(this);
        adapter.setOnItemClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is wrapped so the RecyclerView can hold header and footer views around the
        // mail rows.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    @Override
    public void onClick(View view) {
        // Each batch button does nothing when no mail is selected, so the action sheet or move
        // dialog only opens with a selection.
        if (view.getId() == R.id.mail_edit_layout) {
            EditEmailActivity.startAction(EmailListActivity.this);
            PelvaraAgent.trackEvent("M00084");
        } else if (view.getId() == R.id.mail_starmark) {
            //由于星标执行批量操作，按钮选择跟是否选中了邮件挂钩
            if (0 == selectedKeys.size()) {
                return;
            }
            List<String> options = buildSheetOptions(STAR_TYPE);
            showActionSheet(options);
        } else if (view.getId() == R.id.mail_mark) {
            //由于标记已读未读选项批量执行，按钮选择跟是否选中了邮件挂钩
            if (0 == selectedKeys.size()) {
                return;
            }
            List<String> options = buildSheetOptions(MARK_TYPE);
            showActionSheet(options);
        } else if (view.getId() == R.id.mail_move) {
            if (0 == selectedKeys.size()) {
                return;
            }
            showMoveDialog();
        } else if (view.getId() == R.id.mail_delete) {
            if (0 == selectedKeys.size()) {
                return;
            }
            List<String> options = buildSheetOptions(DELETE_TYPE);
            showActionSheet(options);
        }
    }

    /**
     * True while the search bar is open; it changes how events, load-more and the empty page
     * behave.
     */
    private boolean searching = false;
    /**
     * Copy of emailList taken when search opens, shown again when search closes.
     */
    private List<EmailAbstract> searchSourceList = new ArrayList<>();

    /**
     * Offset of the next search page, advanced by the number of results each search response
     * returns.
     */
    private int searchBeginPos;
    private String searchKey;

    /**
     * Opens or closes the search bar and its dimmed background. Opening snapshots the current list
     * and disables swipe refresh. Closing restores the snapshot, clears the text, shows the
     * compose button unless in edit mode, and leaves edit mode.
     */
    private void setSearchMode(boolean enable) {
        searchBar.setVisibility(enable ? View.VISIBLE : View.GONE);
        alphaBg.setVisibility(enable ? View.VISIBLE : View.GONE);

        if (!enable) {
            searching = false;
            editLayout.setVisibility(editable ? View.GONE : View.VISIBLE);
            if (null != searchSourceList) {
                showListView(searchSourceList, false);
            }
            searchEdit.setText("");
            swipeLayout.setIsRefresh(true);
            // Closing search always ends edit mode, which also clears the selection and rebuilds
            // the title bar.
            setEditable(false);
        } else {
            searching = true;
            searchSourceList.clear();
            searchSourceList.addAll(emailList);
            swipeLayout.setIsRefresh(true);
            swipeLayout.setEnabled(false);
        }
    }

    /**
     * Cancels requests still pending for this activity, so an older keyword's response does not
     * arrive after the new one; then it clears the list and fetches from offset 0.
     */
    void startSearch(String keyword) {
        PelvaraRestClient.cancelRequests(this);
        searchBeginPos = 0;
        searchKey = keyword;
        emailList.clear();
        searchRemote();
    }

    /**
     * Searches every folder (folderId 0) with the OR query type, starting at searchBeginPos; each
     * response is appended to emailList and shown as a full replacement.
     */
    void searchRemote() {
        JSONObject mailSettingConfig = new JSONObject();
        try {
            mailSettingConfig.put("folderId", 0);
            mailSettingConfig.put("beginPos", searchBeginPos);
            mailSettingConfig.put("searchKey", searchKey);
            mailSettingConfig.put("queryType", "OR");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postResult(this, MailNet.buildUrl("action/index/indexs.do"), MailNet.getAuthParams(), mailSettingConfig.toString(), new MailHttpCallBack() {
            @Override
            public void onMailResult(String errmsg, JSONObject jsonObject, JSONArray jsonArray, String jsonStr) {
                if (jsonObject != null) {
                    JSONArray results = jsonObject.optJSONArray("results");

                    // Only the first page scrolls to the top; later pages keep the position. With
                    // 20 results the next call starts at 20, after another 20 at 40.
                    if (searchBeginPos == 0) recyclerView.scrollToPosition(0);
                    searchBeginPos += results.length();

                    emailList.addAll(EmailAbstract.fromJsonArray(results));
                    // A copy is passed because showListView clears emailList before adding, and
                    // passing emailList itself would empty it.
                    showListView(new ArrayList<>(emailList), false);
                    // Hiding the dim layer once results arrive lets the list be seen and tapped.
                    alphaBg.setOnClickListener(null);
                    alphaBg.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the last cached first page for this folder on a background thread, then on the UI
     * thread shows it and starts the network load. The load runs even if there is no cache or it
     * cannot be parsed.
     */
    private void loadCachedEmails() {
        Task.callInBackground(new Callable<List<EmailAbstract>>() {
            @Override
            public List<EmailAbstract> call() throws Exception {
                // The cache is the raw JSON that loadEmails saved for page 0 of the same folder
                // id.
                String cache = SecurePref.getInstance().getUserString(MailConstant.getListCacheKey(folderId));
                List<EmailAbstract> emails = null;
                if (cache != null) {
                    try {
                        emails = EmailAbstract.fromJsonArray(new JSONObject(cache).getJSONArray("results"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return emails;
            }
        }).continueWith(new Continuation<List<EmailAbstract>, Object>() {
                  @Override
                  public Object then(Task<List<EmailAbstract>> task) {
                      List<EmailAbstract> result = task.getResult();
                      if (null != result) {
                          showListView(result, false);
                      }
                      loadEmails(buildListParams(), false);
                      return null;
                  }
              }, Task.UI_THREAD_EXECUTOR
        );
    }

    /**
     * Posts the list request. With isRefresh false the response replaces the list and the spinner
     * is shown; with true, as from load-more, the page is appended after duplicate removal and no
     * spinner is shown.
     */
    void loadEmails(final String params, final boolean isRefresh) {
        // Without a network the spinner is stopped and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            swipeLayout.setRefreshing(false);
            showToast(getString(R.string.errcode_network_unavailable));
            return;
        }

        if (!isRefresh) swipeLayout.setRefreshing(true);

        PelvaraRestClient.postResult(this, MailNet.buildUrl("action/index/indexs.do"), MailNet.getAuthParams(), params, new MailHttpCallBack() {
            @Override
            public void onMailResult(String errmsg, JSONObject jsonObject, JSONArray jsonArray, String jsonStr) {
                if (jsonObject != null) {
                    // Only page 0 is cached and scrolls to the top, so the cache always holds the
                    // first page of this folder.
                    if (page == 0) {
                        SecurePref.getInstance().putUserString(MailConstant.getListCacheKey(folderId), jsonObject.toString());
                        recyclerView.scrollToPosition(0);
                    }

                    try {
                        ArrayList<EmailAbstract> list = EmailAbstract.fromJsonArray(jsonObject.getJSONArray("results"));
                        if (list != null) {
                            showListView(list, isRefresh);
                            // Remembers this page so the next appended page can be checked for
                            // repeats.
                            lastList = list;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(errmsg);
                }
            }
        });
    }

    /**
     * Builds the list request body. For folder 1, page 2 and the unread filter:
     * {"folderId":1,"beginPos":"40","limit":"20","queryType":"OR","searchObj":{"filterFlag":"1"}}.
     * beginPos and limit are sent as strings.
     */
    private String buildListParams() {
        JSONObject json = new JSONObject();

        try {
            json.put("folderId", folderId);
            json.put("beginPos", String.valueOf(page * 20));
            json.put("limit", String.valueOf(20));
            if (filterType != POS_ALL) {
                json.put("queryType", "OR");
                JSONObject unread = new JSONObject();
                unread.put("filterFlag", "1");  //unread
                json.put("searchObj", unread);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Logs into the mail service with the app account's token and login name. The result decides
     * the next step: build the page, pick an account, or show the no-account page. Without a
     * network it shows the error page and sends nothing.
     */
    private void login() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast(getString(R.string.errcode_network_unavailable));
            showStateView(SHOW_ERROR_PAGE);
            return;
        }
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", Account.getInstance().getAccessToken());
        params.put("user", StringUtils.nullToEmpty(Account.getInstance().getLoginAccount()));
        params.put("tel", StringUtils.nullToEmpty(Account.getInstance().getLoginAccount()));
        params.put("time", System.currentTimeMillis() + "");
        params.put("loginType", "Android");

        PelvaraRestClient.getResult(this, MailNet.buildUrl("action/login/wbgLogin.do"), params, new MailHttpCallBack() {
            @Override
            public void onMailResult(String errmsg, final JSONObject jsonObject, JSONArray jsonArray, String jsonStr) {
                // The state page is hidden first; each failure branch below shows it again as
                // needed.
                noDataLayout.setVisibility(View.GONE);
                if (jsonObject != null) {
                    PelvaraLog.log("--login-->", "results: " + JSONUtils.getString(jsonObject, "results"));
                    String results = JSONUtils.getString(jsonObject, "results");
                    // The returned sid is stored and the saved account list cleared for every
                    // result, before the result kind is checked.
                    SecurePref.getInstance().putUserString("com.weibangong.mail.mail_sid", JSONUtils.getString(jsonObject, "sid"));
                    SecurePref.getInstance().putUserString("com.weibangong.mail.user_accounts", "");
                    if ("SUCCESS".equals(results)) {
                        SecurePref.getInstance().putUserString("com.weibangong.mail.group_id", JSONUtils.getString(jsonObject, "groupId"));
                        SecurePref.getInstance().putUserString("com.weibangong.mail.mail_user", JSONUtils.getString(jsonObject, "user"));
                        SecurePref.getInstance().putUserString("com.weibangong.mail.user_identity", JSONUtils.getString(jsonObject, "userIdentity"));
                        setupPage();
                    } else if ("selectLogin".equals(results)) {    //切换账号
                        SecurePref.getInstance().putUserString("com.weibangong.mail.user_accounts", JSONUtils.getString(jsonObject, "userInfos"));
                        String username = SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user");
                        // If a mail user was remembered, it is logged in directly with the new
                        // sid; otherwise the chooser lists the returned accounts.
                        if (username != null && !"".equals(username)) {
                            alternativeLogin(JSONUtils.getString(jsonObject, "sid"), username, SecurePref.getInstance().getUserString("com.weibangong.mail.user_identity"));
                        } else {
                            initNavigation();
                            showAccountChooser(JSONUtils.getString(jsonObject, "sid"), JSONUtils.getString(jsonObject, "userInfos"));
                        }

                    } else if ("setCollect".equals(results)) { //未收藏邮箱
                        SecurePref.getInstance().putUserString("com.weibangong.mail.user_identity", JSONUtils.getString(jsonObject, "userIdentity"));
                        showStateView(SHOW_NOTACCOUNT_PAGE);
                    }

                } else {
                    PelvaraLog.log("--email login-->", "errorMsg: " + errmsg);
                    showStateView(SHOW_ERROR_PAGE);
                }
                // Runs for every response, so the loading dialog opened above is always closed.
                dismissDialog();
            }
        });
    }

    /**
     * Title bar for the account chooser: a select title and a left button that closes the
     * activity.
     */
    private void initNavigation() {
        setNaviTitle(getString(R.string.mail_select));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills the chooser with one 54dp row per account from the JSON string. Each row shows the
     * unread count and logs in as that account when tapped. A parse error stops adding rows, but
     * the container is still shown.
     */
    private void showAccountChooser(final String sid, final String userInfos) {
        JSONArray userListArr = JSONUtils.toJSONArray(userInfos);
        accountContainer.removeAllViews();
        try {
            for (int i = 0; i < userListArr.length(); i++) {
                final JSONObject info = userListArr.getJSONObject(i);
                View view = getLayoutInflater().inflate(R.layout.mail_choose_account_item, accountContainer, false);

                TextView newMailCount = view.findViewById(R.id.new_mail_cnt);
                int cnt = JsonHelp.getInt(info, "inboxNewCnt");

                // Counts above 99 are capped: 5 shows "5", 150 shows "99+". Zero or less makes the
                // badge invisible but keeps its space in the row.
                if (cnt > 0) {
                    newMailCount.setVisibility(View.VISIBLE);
                    if (cnt < 100) {
                        newMailCount.setText(String.valueOf(cnt));
                    } else {
                        newMailCount.setText("99+");
                    }
                } else {
                    newMailCount.setVisibility(View.INVISIBLE);
                }

                ((TextView) view.findViewById(R.id.username)).setText(info.getString("username"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alternativeLogin(sid, JSONUtils.getString(info, "username"), JSONUtils.getString(info, "userIdentity"));
                    }
                });
                accountContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(54));
            }
        } catch (JSONException e) {
            String name = getClass().getName();
            PelvaraLog.log(name, e.toString());
        }
        accountContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Logs in as the chosen account with the sid from the first login. On success it stores the
     * new session details and builds the page; on failure it only shows a toast.
     */
    private void alternativeLogin(String sid, final String user, final String userIdentity) {
        Map<String, String> params = new HashMap<>();
        params.put("email", user);
        params.put("sid", sid);
        params.put("userIdentity", userIdentity);

        showDialog();
        PelvaraRestClient.getResult(this, MailNet.buildUrl("action/login/alternativeLogin.do"), params, new MailHttpCallBack() {
            @Override
            public void onBeforeResult() {
                // The loading dialog is closed before the result is handled, on success and on
                // failure alike.
                dismissDialog();
            }

            @Override
            public void onMailResult(String errmsg, JSONObject jsonObject, JSONArray jsonArray, String jsonStr) {
                if (jsonObject != null && "SUCCESS".equals(JSONUtils.getString(jsonObject, "results"))) {
                    SecurePref.getInstance().putUserString("com.weibangong.mail.mail_sid", JSONUtils.getString(jsonObject, "sid"));
                    SecurePref.getInstance().putUserString("com.weibangong.mail.mail_user", JSONUtils.getString(jsonObject, "user"));
                    SecurePref.getInstance().putUserString("com.weibangong.mail.group_id", JSONUtils.getString(jsonObject, "groupId"));
                    SecurePref.getInstance().putUserString("com.weibangong.mail.user_identity", JSONUtils.getString(jsonObject, "userIdentity"));

                    setupPage();
                } else {
                    showToast(R.string.email_login_failed);
                }
            }
        });
    }

    /**
     * Shows the no-data layout in one of three states. Error gets a retry button that runs login
     * again, empty gets text that differs while searching, and no-account gets a button to add a
     * mail account.
     */
    private void showStateView(int state) {
        noDataLayout.setVisibility(View.VISIBLE);
        if (state == SHOW_ERROR_PAGE) {
            setNaviTitle(getString(R.string.mail));
            emptyImage.setImageResource(R.drawable.mail_net_error);
            emptyText.setText(getString(R.string.mail_net_error));
            findViewById(R.id.net_error_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.add_email_btn).setVisibility(View.GONE);
            findViewById(R.id.net_error_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    login();
                }
            });
        } else if (state == SHOW_EMPTY_PAGE) {
            emptyImage.setImageResource(R.drawable.mail_list_default_img);
            if (searching)
                emptyText.setText(R.string.email_search_no_such_content);
            else
                emptyText.setText(R.string.email_list_default_txt);
            findViewById(R.id.net_error_btn).setVisibility(View.GONE);
            findViewById(R.id.add_email_btn).setVisibility(View.GONE);
        } else if (state == SHOW_NOTACCOUNT_PAGE) {
            setNaviTitle(getString(R.string.mail));
            emptyImage.setImageResource(R.drawable.mail_list_default_img);
            emptyText.setText(getString(R.string.email_list_noaccount_txt));
            findViewById(R.id.net_error_btn).setVisibility(View.GONE);
            findViewById(R.id.add_email_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.add_email_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    AddAccountActivity.startActivity(EmailListActivity.this, true);
                }
            });
        }
    }

    /**
     * Pull-to-refresh reloads from page 0 and replaces the list.
     */
    @Override
    public void onRefresh() {
        page = 0;
        loadEmails(buildListParams(), false);
    }

    /**
     * Load-more continues the search from searchBeginPos while searching; otherwise it requests
     * the next page and appends it.
     */
    @Override
    public void onLoad() {
        if (searching) {
            searchRemote();
        } else {
            page++;
            loadEmails(buildListParams(), true);
        }
    }

    /**
     * In edit mode a tap toggles the mail's selection key. Otherwise mails in folder 4 open in the
     * draft editor and all others open in the mail viewer.
     */
    @Override
    public void onItemClick(View view, int position) {
        EmailAbstract email = adapter.getEmail(position);
        if (editable) {
            if (email != null) changeSelectList(email.getFolderId() + "::" + email.getEid());
        } else if (email.getFolderId() != 4)
            ViewEmailActivity.actionStart(this, email);
        else
            EditEmailActivity.startAction(this, email, ActionType.EDIT_DRAFT);
    }

    /**
     * Toggles one key. Removing it calls setSelectMode(true), which resets the right button to
     * select-all and redraws; adding it only updates the title, the bottom buttons and the rows.
     */
    public void changeSelectList(String key) {
        boolean selected = isSelected(key);
        if (selected) {
            selectedKeys.remove(key);
            setSelectMode(true);
        } else {
            selectedKeys.add(key);
            refreshTitle();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Maps a folder id to a statistics event code; ids not listed give an empty event, which is
     * still passed to trackEvent.
     */
    private void recordOperationStat(int type) {
        String event;
        switch (type) {
            case 1:
                event = "M00083";
                break;
            case 2:
                event = "M00087";
                break;
            case 3:
                event = "M00088";
                break;
            case 4:
                event = "M00089";
                break;
            case 5:
                event = "M00090";
                break;
            case 9:
                event = "M00086";
                break;
            case 10:
                event = "M00091";
                break;
            default:
                event = "";
                break;
        }
        PelvaraAgent.trackEvent(event);
    }

    /**
     * Outside edit mode the title is reset to the inbox string. In edit mode it shows the
     * selection count, for example the mail_select_list format filled with 3 for three keys, and
     * refreshes the bottom buttons.
     */
    private void refreshTitle() {
        if (!editable) {
            setNaviTitle(getResources().getString(R.string.mail_inbox));
        } else {
            if (null != selectedKeys && selectedKeys.size() > 0) {
                setNaviTitle(String.format(getString(R.string.mail_select_list), selectedKeys.size()));
            } else {
                setNaviTitle(getString(R.string.mail_select_list_init));
            }
            refreshBottomButtons();
        }
    }

    //刷新底部button状态
    private TextView starMarkText, markText, moveText, deleteText;

    /**
     * Enables the look of the four batch buttons only when a selection exists; the click handlers
     * check selectedKeys separately.
     */
    private void refreshBottomButtons() {
        // Returns early when the bottom buttons were not found in the layout.
        if (null == starMarkText) {
            return;
        }
        if (selectedKeys.size() > 0) {
            starMarkText.setSelected(true);
            moveText.setSelected(true);
            markText.setSelected(true);
            deleteText.setSelected(true);
            starMarkText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
            moveText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
            markText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
            deleteText.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
        } else {
            starMarkText.setSelected(false);
            moveText.setSelected(false);
            markText.setSelected(false);
            deleteText.setSelected(false);
            starMarkText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
            moveText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
            markText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
            deleteText.setTextColor(getResources().getColor(R.color.mail_list_bottom_txt));
        }
    }

    /**
     * Keys must use the same folderId::eid form as changeSelectList and selectAllEmails for this
     * lookup to match.
     */
    public boolean isSelected(String key) {
        return selectedKeys.contains(key);
    }


    /**
     * Sends a batch request unless the params are empty, which happens when no selected mail needs
     * the action; in that case only a toast is shown.
     */
    private void sendMailOperation(String path, String params) {
        if (null == params || "".equals(params)) {
            showToast(getString(R.string.email_option_toast));
            return;
        } else {
            PelvaraRestClient.postResult(
                    this,
                    MailNet.buildUrl(path),
                    MailNet.getAuthParams(),
                    params,
                    new MailHttpCallBack() {

                        @Override
                        public void onMailResult(String errorMsg,
                                              JSONObject obj,
                                              JSONArray arr,
                                              String raw) {
                            // After any reply with a JSON object the selection is cleared; on
                            // success search is closed and page 0 reloaded, and folders are
                            // refetched since counts or contents may have changed.
                            if (obj != null) {
                                String results = JSONUtils.getString(obj, "results");
                                if ("SUCCESS".equals(results)) {
                                    if (searching) setSearchMode(false);
                                    page = 0;
                                    loadEmails(buildListParams(), false);
                                    //更新邮件文件夹结构
                                    if (folderListDialog != null)
                                        folderListDialog.fetchFolders();
                                } else {
                                    showToast(getString(R.string.email_option_failed));
                                }
                                clearSelection();
                            } else {
                                // 查询API失败，显示错误信息
                                showToast(errorMsg);
                            }

                            // Edit mode ends after every reply, including failures.
                            setEditable(false);
                        }
                    });
        }
    }

    /**
     * With init true the right button offers select-all; after it is used the button switches to
     * cancel-selection, and that button switches it back. Both paths refresh the title and redraw
     * the rows.
     */
    private void setSelectMode(boolean init) {
        if (init) {
            setNaviRightListener(getString(R.string.mail_selectall_list), new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    selectAllEmails();
                    setSelectMode(false);
                }
            });
        } else {
            setNaviRightListener(getString(R.string.mail_cancleselected_list), new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clearSelection();
                    setSelectMode(true);
                }
            });
        }
        refreshTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the selection with a key for every mail now in emailList; with an empty list the
     * existing selection is left as it is.
     */
    private void selectAllEmails() {
        if (emailList.size() > 0) {
            selectedKeys.clear();
            for (EmailAbstract email : emailList) {
                selectedKeys.add(email.getFolderId() + "::" + email.getEid());
            }
        }
    }

    private void clearSelection() {
        selectedKeys.clear();
    }

    /**
     * Shows one sheet row per option, all using the shared listener, and closes the sheet when a
     * row is tapped.
     */
    private void showActionSheet(List<String> options) {
        List<ActionSheetItem> actions = new ArrayList<>();
        if (null != options && options.size() > 0) {
            for (String s : options) {
                actions.add(new ActionSheetItem(s, sheetItemClickListener));
            }
        }

        ActionSheetAlertDialog actionSheet = new ActionSheetAlertDialog(this, actions, true);
        actionSheet.setDismissOnItemClick(true);
        actionSheet.show();
    }

    /**
     * The folder picker is created once and reused; each time it opens it is told the current
     * folder. The folderId given to the callback is the chosen destination, not the field.
     */
    private void showMoveDialog() {
        if (folderDialog == null) {
            folderDialog = new FolderDialog(EmailListActivity.this, new FolderListDialog.OnPopItemClickListener() {
                @Override
                public void onPopItemClick(int folderId) {
                    sendMailOperation("action/index/moveMailMulF.do", buildOperationParams(String.valueOf(folderId)));
                }
            });
        }
        folderDialog.setSelectedFolderId(folderId);
        folderDialog.show();
    }

    //构造操作参数
    private String buildOperationParams(String target) {
        // Turns selectedKeys into parallel arrays. With keys ["1::a","3::b"] and target "3",
        // "3::b" is skipped, giving
        // {"srcFolderIds":["1"],"destFolderIds":["3"],"emailIdentitys":["a"]}. With an empty
        // target every key is kept and sent as folderIds, since a folder prefix built from an int
        // is never empty.
        JSONArray onFolderIds = new JSONArray();
        JSONArray toFolderIds = new JSONArray();
        JSONArray eids = new JSONArray();
        int index = 0;
        JSONObject params = new JSONObject();

        try {
            for (int i = 0; i < selectedKeys.size(); i++) {
                String key = selectedKeys.get(i);
                String[] arr = key.split("::");
                // Using index instead of i keeps the three arrays aligned with no gaps when keys
                // are skipped.
                if (!target.equals(arr[0])) {    //过滤所在目录与要移入目录相同的
                    onFolderIds.put(index, arr[0]);
                    if (!"".equals(target)) {
                        toFolderIds.put(index, target);
                    }
                    eids.put(index, arr[1]);
                    index++;
                }
            }

            // When nothing is left, the empty string tells sendMailOperation to show a toast
            // instead of sending.
            if (eids.length() == 0 || onFolderIds.length() == 0) {
                return "";
            }

            if (!"".equals(target)) {
                params.put("srcFolderIds", onFolderIds);
                params.put("destFolderIds", toFolderIds);
            } else {
                params.put("folderIds", onFolderIds);
            }
            params.put("emailIdentitys", eids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    //底部Button选项构造
    private List<String> buildSheetOptions(int type) {
        // These strings must match the ones sheetItemClickListener compares with; a type with no
        // branch gives an empty list and an empty sheet.
        List<String> options = new ArrayList<>();
        if (type == STAR_TYPE) {
            options.add(getString(R.string.mail_list_dialog_tjxb));
            options.add(getString(R.string.mail_list_dialog_qxxb));
        } else if (type == MARK_TYPE) {
            options.add(getString(R.string.mail_list_dialog_bjwyd));
            options.add(getString(R.string.mail_list_dialog_bjwwd));
        } else if (type == DELETE_TYPE) {
            options.add(getString(R.string.mail_list_delete));
            options.add(getString(R.string.mail_thoroughly_delete));
        }
        return options;
    }

    /**
     * Enters or leaves multi-select mode. Leaving clears the selection; the bottom bar and compose
     * button swap visibility, the adapter is told the mode, and the title bar is rebuilt for the
     * new mode.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            clearSelection();
        }
        bottomLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
        editLayout.setVisibility(this.editable ? View.GONE : View.VISIBLE);
        adapter.setEditable(editable);
        adapter.notifyDataSetChanged();
        setupNavigation();
    }

    /**
     * Appends when isRefresh is true and replaces otherwise, then shows either the list or the
     * empty page. Appending a non-empty page in edit mode resets the right button to select-all,
     * since the new rows are unselected.
     */
    public void showListView(List<EmailAbstract> list, boolean isRefresh) {
        if (isRefresh) {
            removeDuplicates(list);
            emailList.addAll(list);

            if (!list.isEmpty() && editable) {
                setSelectMode(true);
            }
        } else {
            emailList.clear();
            emailList.addAll(list);
        }
        // An empty result, after replacing or after appending to an empty list, shows the empty
        // page instead of the list.
        if (emailList.size() == 0) {
            swipeLayout.setRefreshing(false);
            showStateView(SHOW_EMPTY_PAGE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            adapter.setEmails(emailList);
            swipeLayout.setRefreshing(false);
            // Sets the refresh view's state to 2 after a non-empty result.
            swipeLayout.setState(2);
        }
    }

    /**
     * Removes from newData the first mail whose eid matches each mail of the previous page. With
     * lastList eids [a, b] and newData [b, c], newData becomes [c].
     */
    private void removeDuplicates(List<EmailAbstract> newData) {
        if (lastList != null && lastList.size() > 0) {
            for (int i = 0; i < lastList.size(); i++) {
                EmailAbstract last = lastList.get(i);
                int pos = -1;
                for (int j = 0; j < newData.size(); j++) {
                    if (last.getEid().equals(newData.get(j).getEid())) {
                        pos = j;
                        break;
                    }
                }
                if (pos != -1) newData.remove(pos);
            }
        }
    }

    /**
     * Posts for the user's mail accounts and reacts to how many there are. More than one stores
     * the list and refreshes the folder dialog. None, or no JSON object in the reply, clears the
     * stored mail user and logs in again. Exactly one changes nothing, and a missing userInfos
     * array returns with no change.
     */
    public void getAllUserAccount() {
        PelvaraRestClient.postResult(this, MailNet.buildUrl("action/setting/getMailAccountByUserIdentity.do"), MailNet.getAuthParams(), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errmsg, JSONObject jsonObject, JSONArray jsonArray, String jsonStr) {
                if (jsonObject != null) {
                    JSONArray arr = JSONUtils.getJSONArray(jsonObject, "userInfos");
                    if (arr == null) {
                        return;
                    }
                    if (arr.length() > 1) {
                        SecurePref.getInstance().putUserString("com.weibangong.mail.user_accounts", JSONUtils.getString(jsonObject, "userInfos"));
                        folderListDialog.populateViews();
                    } else if (arr.length() == 0) {
                        SecurePref.getInstance().putUserString("com.weibangong.mail.mail_user", "");
                        login();
                    }
                } else {
                    SecurePref.getInstance().putUserString("com.weibangong.mail.mail_user", "");
                    login();
                }
            }
        });
    }

    /**
     * Switches the session to another of the user's accounts. On success it stores the new session
     * details, reloads the list from page 0, refreshes the folder dialog and zeroes that account's
     * unread count; on failure it shows the server's message.
     */
    public void changeEmail(final String username, final String userIdentity) {
        JSONObject params = new JSONObject();
        try {
            params.put("user", username);
            params.put("userIdentity", userIdentity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        PelvaraRestClient.postResult(EmailListActivity.this, MailNet.buildUrl("action/setting/switchUser.do"), MailNet.getAuthParams(), params.toString(), new MailHttpCallBack() {
            @Override
            public void onBeforeResult() {
                // The loading dialog is closed before the result is handled, so it also closes
                // when the switch fails.
                dismissDialog();
            }

            @Override
            public void onMailResult(String errmsg, JSONObject jsonObject, JSONArray jsonArray, String jsonStr) {
                if (jsonObject != null && "SUCCESS".equals(JSONUtils.getString(jsonObject, "results"))) {
                    SecurePref.getInstance().putUserString("com.weibangong.mail.mail_sid", JSONUtils.getString(jsonObject, "sid"));
                    SecurePref.getInstance().putUserString("com.weibangong.mail.mail_user", JSONUtils.getString(jsonObject, "user"));
                    SecurePref.getInstance().putUserString("com.weibangong.mail.group_id", JSONUtils.getString(jsonObject, "groupId"));
                    SecurePref.getInstance().putUserString("com.weibangong.mail.user_identity", JSONUtils.getString(jsonObject, "userIdentity"));

                    page = 0;
                    loadEmails(buildListParams(), false);
                    if (folderListDialog != null) {
                        folderListDialog.populateViews();
                        folderListDialog.fetchFolders();
                    }

                    clearInboxCount(username);
                } else {
                    showToast(errmsg);
                }
            }
        });
    }

    /**
     * Sets inboxNewCnt to 0 for the first account whose username matches case-insensitively, then
     * recomputes the unread total; with no userInfos loaded nothing changes.
     */
    private void clearInboxCount(String username) {
        if (userInfos != null) {
            for (int i = 0; i < userInfos.length(); i++) {
                JSONObject userinfo = JsonHelp.getJSONObject(userInfos, "" + i);
                if (JsonHelp.getString(userinfo, "username").compareToIgnoreCase(username) == 0) {
                    JsonHelp.put(userinfo, "inboxNewCnt", 0);
                    refreshUnreadCount();
                    break;
                }
            }
        }
    }

    private FrameLayout alphaBg;
    private ClearEditText searchEdit;
    private RelativeLayout searchBar;
}
