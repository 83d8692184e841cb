/*
 * Shows a side-drawer dialog with the user's mail accounts at the top and the current account's
 * folders below. populateViews runs from onCreate and from setAccounts and rebuilds the account
 * rows from the account list stored in SecurePref, or from the current user alone. It adds an
 * add-account row unless an account in group "2" is present, sets up the folder list once and then
 * calls fetchFolders. Each folder response is cached under "mail_folder_cache_key", and
 * loadFolderCache reads that cache in the background and refreshes on the UI thread. Subclasses
 * replace the layout, populateViews, refreshAdapter and onFetchFailed.
 */
package com.pelvara.app.oa.mail.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.activity.AddAccountActivity;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.mail.activity.MailSettingActivity;
import com.pelvara.app.oa.mail.model.EmailFolder;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderListDialog extends Dialog{

    /**
     * context, window, itemClickListener and folders are public so that subclasses such as
     * FolderDialog can use them directly.
     */
    public Context context;
    public Window window;
    public OnPopItemClickListener itemClickListener;

    /**
     * fetchFolders changes this list in place, while loadFolderCache replaces the whole reference;
     * the adapter reads the field on every call, so it sees either change.
     */
    public List<EmailFolder> folders = new ArrayList<EmailFolder>();
    private FolderAdapter adapter;
    private ListView listView;
    private LinearLayout headerLayout;
    private LinearLayout bottomBar;
    /**
     * Set only by setAccounts and used only to look up unread counts for the account rows.
     */
    private JSONArray accounts;

    public FolderListDialog(Context context){
        super(context, R.style.myalertdialog);
        this.context = context;
        window = getWindow();
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.AnimationSlideLeftRight);
    }

    /**
     * Inflates one account row and adds it to parent. The current account gets a check mark and no
     * count, while any other account shows its unread count, hidden at 0 and shown as "99+" above
     * 99 (150 becomes "99+"). mailName must not be null, because equals is called on it.
     */
    private View addAccountHeader(ViewGroup parent, String mailName, String groupId, boolean isOtherMail) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.mail_folder_header_layout,parent, false);
        ImageView addImg = view.findViewById(R.id.add_img);

        TextView countTxt = view.findViewById(R.id.new_mail_cnt);
        ImageView userSelectedImg = view.findViewById(R.id.userSelectedImg);
        boolean isNow = mailName.equals(SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user"));
        if(isNow){
            userSelectedImg.setVisibility(View.VISIBLE);
            countTxt.setVisibility(View.GONE);
        }else{
            userSelectedImg.setVisibility(View.GONE);

            int count = getUnreadCount(mailName);
            if(count==0){
                countTxt.setVisibility(View.GONE);
            }else{
                countTxt.setVisibility(View.VISIBLE);
                countTxt.setText(count>99 ? "99+" : String.valueOf(count));
            }
        }
        TextView emailTxt = view.findViewById(R.id.user_email);
        emailTxt.setText(mailName);
        if(isOtherMail){
            addImg.setVisibility(View.VISIBLE);
            emailTxt.setTextColor(this.context.getResources().getColor(R.color.mail_blue));
        }else{
            addImg.setVisibility(View.GONE);
        }
        // The click handler reads back the tag "name::groupId". String.split drops trailing empty
        // strings, so the add row's tag yields one element, and only ids[0] is read on that
        // branch.
        view.setTag(mailName+"::"+groupId);
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try{
                    String idStr = (String)v.getTag();
                    String[] ids = idStr.split("::");
                    // The add-account row is recognized because its displayed text equals the
                    // string resource.
                    if (context.getString(R.string.mail_add_other_email_txt).equals(ids[0])) {
                        AddAccountActivity.startActivity(context, false);
                    }else
                    if(!SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user").equals(ids[0])){
                        ((EmailListActivity)(context)).changeEmail(ids[0],ids[1]);
                    }
                }catch (Exception e){
                    dismiss();
                }
                // The dialog is closed on every path, after the catch as well.
                dismiss();
            }
        });
        parent.addView(view);
        return view;
    }
    /**
     * Finds the first account whose "username" matches mailName, ignoring case, and returns its
     * "inboxNewCnt". It returns 0 when accounts or mailName is null or when no account matches.
     */
    private int getUnreadCount(String mailName){
        if(accounts!=null && mailName!=null ){
            for(int i=0;i<accounts.length();i++){
                String name = JsonHelp.getString(accounts,i+"/"+"username");
                if(name.compareToIgnoreCase(mailName)==0){
                    return JsonHelp.getInt(accounts, i+"/"+"inboxNewCnt");
                }
            }
        }
        return 0;
    }

    public void populateViews() {
        // Becomes true when any listed account belongs to group "2", which hides the add-account
        // row.
        boolean getGroupId = false;
        if(headerLayout == null){
            headerLayout = findViewById(R.id.header_layout);
        }
        // Returns early when the current layout has no header container.
        if(headerLayout==null) return;
        // The old rows are removed so that repeated calls, for example from setAccounts, do not
        // add the accounts twice.
        headerLayout.removeAllViews();

        // The bottom-bar listener is attached only once; it closes the dialog and opens mail
        // settings.
        if(bottomBar==null){
            bottomBar=findViewById(R.id.bottom_bar);
            bottomBar.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismiss();
                    FolderListDialog.this.context.startActivity(new Intent(FolderListDialog.this.context, MailSettingActivity.class));
                }
            });
        }
        String userAccountsStr = SecurePref.getInstance().getUserString("com.weibangong.mail.user_accounts");
        // With no stored account list, a single row is built for the current user with the user
        // identity as its tag id, and the group comes from a separate key.
        if(userAccountsStr == null || "".equals(userAccountsStr)){
            addAccountHeader(headerLayout,
                    SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user"),
                    SecurePref.getInstance().getUserString("com.weibangong.mail.user_identity"),false);
            String groupId = SecurePref.getInstance().getUserString("com.weibangong.mail.group_id");
            getGroupId = "2".equals(groupId);
        }else{
            try {
                // Every entry must have username, groupid and userIdentity; a missing key throws
                // JSONException, which ends the loop and keeps the rows already added.
                JSONArray json = JSONUtils.toJSONArray(userAccountsStr);
                if (json != null && json.length() > 0) {
                    for(int i=0;i<json.length();i++){
                        String userName = json.getJSONObject(i).getString("username");
                        String groupId =json.getJSONObject(i).getString("groupid");
                        String userIdentity = json.getJSONObject(i).getString("userIdentity");
                        addAccountHeader(headerLayout, userName, userIdentity,false);
                        if("2".equals(groupId)){
                            getGroupId = true;
                        }
                    }
                }
            } catch (JSONException e) {
               e.printStackTrace();
            }


        }
        // an account with group id "2" hides the add-account entry
        if(!getGroupId){
            addAccountHeader(headerLayout, this.context.getString(R.string.mail_add_other_email_txt), "", true);
        }
        // The list view, the adapter and the click listener are created once; tapping a folder
        // posts that EmailFolder on EventBus and closes the dialog.
        if(listView == null){
            listView = findViewById(R.id.mListView);
            adapter = new FolderAdapter();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    EmailFolder folder = (EmailFolder)parent.getItemAtPosition(position);
                    if(folder!=null){
                        EventBus.getDefault().post(folder);
                        dismiss();
                    }
                }
            });
            listView.setAdapter(adapter);
        }

        // Folders are fetched from the network again each time the views are populated.
        fetchFolders();
    }

    /**
     * Parses the cached folder response off the UI thread and replaces folders with the result.
     * The continuation runs on the UI thread and refreshes only when parsing succeeded and the
     * list is non-empty; an empty cache or bad JSON leaves the view as it was.
     */
    public void loadFolderCache(){
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String content = SecurePref.getInstance().getUserString("mail_folder_cache_key");
                if(content!=null && content.length()>0){
                    try {
                        JSONObject json = new JSONObject(content);
                        JSONArray jsonArray = json.getJSONArray("results");
                        folders = EmailFolder.fromJsonArray(jsonArray);
                        return true;
                    } catch (JSONException e) {
                        return false;
                    }
                }
                return false;
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                boolean loaded = task.getResult();
                if(loaded && folders != null && folders.size() > 0){
                    refreshAdapter();
                }
                return null;
            }
        },  Task.UI_THREAD_EXECUTOR);
    }
    /**
     * Requests the folder list with the auth parameters. A non-null response is cached before it
     * is parsed, so even a response without "results" replaces the cache. A null response goes to
     * onFetchFailed, which here falls back to the cache.
     */
    public void fetchFolders() {
        String url = MailNet.buildUrl("action/folder/getFolders.do");
        PelvaraRestClient.getResult(App.context, url, MailNet.getAuthParams(), new PelvaraRestClient.IHttpResult(){

            @Override
            public void onResult(String response, JSONObject jsonRepsonse, JSONArray jsonArray, String errorMsg){
                if(jsonRepsonse!=null){
                    SecurePref.getInstance().putUserString("mail_folder_cache_key", jsonRepsonse.toString());
                    try{
                        ArrayList<EmailFolder> result = EmailFolder.fromJsonArray(jsonRepsonse.getJSONArray("results"));
                        if(result!=null){
                            // The list is cleared and refilled in place, so the adapter keeps
                            // reading the same list object.
                            folders.clear();
                            folders.addAll(result);
                            refreshAdapter();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                else{
                    onFetchFailed();
                }

            }
        });
    }

    /**
     * Default fallback used when the network returns nothing; subclasses may replace it.
     */
    public void onFetchFailed() {
        loadFolderCache();
    }

    public void refreshAdapter() {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    public void setAccounts(JSONArray array){
        // The accounts must be stored before populateViews, because the rows read unread counts
        // from them.
        this.accounts = array;
        populateViews();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout comes from getLayoutId, so a subclass's own layout is in place before
        // populateViews looks up views.
        setContentView(this.getLayoutId());
        populateViews();
        // Sets the width to 4/5 of the display, for example 864 for a width of 1080, at full
        // height; the context must be an Activity.
        if(window!=null)
            window.setLayout(((Activity)(this.context)).getWindowManager().getDefaultDisplay().getWidth()*4/5,
                LinearLayout.LayoutParams.MATCH_PARENT);


    }


    /**
     * Maps folder ids 1 to 5, 9 and 10 to their own icons; any other id gets the default folder
     * icon.
     */
    private int getFolderIcon(int folderId) {
        switch (folderId) {
            case 1:
                return R.drawable.mail_inbox_img;
            case 2:
                return R.drawable.mail_folder_send_img;
            case 3:
                return R.drawable.mail_folder_deleted_img;
            case 4:
                return R.drawable.mail_folder_cgx_img;
            case 5:
                return R.drawable.mail_folder_gbgmail_img;
            case 10:
                return R.drawable.mail_folder_savemail_img;
            case 9:
                return R.drawable.mail_folder_star_img;
            default:
                return R.drawable.mail_folder_def_img;
        }
    }

    public int getLayoutId() {
        return R.layout.mail_folder_layout;
    }

    /**
     * Reads the outer folders field on every call, so a list that loadFolderCache replaced shows
     * up after notifyDataSetChanged.
     */
    class FolderAdapter extends BaseAdapter{

        public int getCount(){
            return folders.size();
        }

        public Object getItem(int position){
            return folders.get(position);
        }

        public long getItemId(int position){
            return (long)position;
        }

        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder viewHolder;
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.mail_folder_item_layout, parent, false);
                viewHolder.icon = convertView.findViewById(R.id.folder_item_img);
                viewHolder.name = (TextView)convertView.findViewById(R.id.mManagerView);
                TextView newMailCnt = convertView.findViewById(R.id.unReadEmail);
                viewHolder.count = (TextView)convertView.findViewById(R.id.emailTotalCount);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder =(ViewHolder)convertView.getTag();
            }
            EmailFolder folder = folders.get(position);
            if(folder!=null){
                int folderId = folder.getFolderID();
                viewHolder.icon.setImageResource(getFolderIcon(folder.getFolderID()));
                viewHolder.name.setText(folder.getFolderName());
                viewHolder.count.setVisibility(View.VISIBLE);
                // Folders 4, 9 and 10 show their total count in grey; all other folders show their
                // unread count in blue, with colors written as ARGB.
                if(4==folderId ||
                        9==folderId || 10==folderId){
                    viewHolder.count.setText(folder.getTotalNum() +"");
                    viewHolder.count.setTextColor(0xff999999);
                }else{
                    viewHolder.count.setText(folder.getUnreadNum() +"");
                    viewHolder.count.setTextColor(0xff289bf0);
                }
            }
            return convertView;
        }
    }

    static class ViewHolder{
        ImageView icon;
        TextView name;
        TextView count;
    }

    /**
     * Receives the id of the folder the user picked.
     */
    public interface OnPopItemClickListener {
        void onPopItemClick(int id);
    }

}
