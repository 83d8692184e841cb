/*
 * Searches the network disk within one folder as the user types and lists the matching folders and
 * files, letting the user open them or, in choose mode (action 801), pick files up to a limit.
 * Text edits are debounced through WRHandler into doSearch, which asks NDSearchPresenter to
 * search; the presenter answers through setData or onSearchEmptyData. The selection lives in
 * checkedFiles, shared by the adapter, the counter buttons and the selection dialog. It is
 * returned to the caller by the submit button with RESULT_OK or by back press with result 212.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WeakReferenceHandler;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDSearchPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskSearchView;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedAdapter;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedDialog;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;

import java.io.Serializable;
import java.util.List;

public class DiskSearchActivity extends MVPBaseActivity<IDiskSearchView,NDSearchPresenter>
                                    implements TextWatcher,IDiskSearchView{
    private FileAdapter adapter;
    private ViewStub viewStub;
    private TextView submitButton;
    private TextView chooseButton;
    private FolderModel folder;
    /**
     * Mode code from the caller, defaulting to 800. 801 enables choosing, 803 opens clicked
     * folders, and 806 or 807 require upload rights on a clicked folder.
     */
    private int action;
    /**
     * Upper bound on selected files, handed to the adapter and to the folder chooser; defaults to
     * 8.
     */
    private int maxChooseSize;
    /**
     * Current selection. It is replaced by the adapter's list on every check change, so submit and
     * back press return whatever list the adapter last reported.
     */
    private List<CommonFileModel> checkedFiles;
    private RecyclerView recyclerView;
    private EditText searchView;
    private WRHandler handler;
    private View emptyView; //搜索结果空
    private String folderId;//当前文件夹的id

    /**
     * Delivers the debounced search: the keyword travels in the message bundle under keyWord and
     * is searched on the activity held by the inherited reference.
     */
    private static class WRHandler extends WeakReferenceHandler<DiskSearchActivity> {

        private WRHandler(DiskSearchActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(final Message msg) {
            final String keyWord = msg.getData().getString("keyWord");
          reference.get().doSearch(keyWord);
        }
    }
    /**
     * Starts the search with request code 210, which DiskOnActivityResult maps to
     * chooseMiddleFileCancel for RESULT_OK, 211 and 212. The context must be an Activity and the
     * list must be Serializable at runtime, or the casts throw.
     */
    public static void runActivityForResult(Context context,int action,FolderModel folderModel,
                                            List<CommonFileModel> checkedFiles, int maxChooseSize){
        Intent intent = new Intent(context,DiskSearchActivity.class);
        intent.putExtra("bundle",folderModel);
        intent.putExtra("action",action);
        intent.putExtra("checked_file_list", (Serializable)checkedFiles);
        intent.putExtra("max_choose_size",maxChooseSize);
        ((Activity)context).startActivityForResult(intent, 210);
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        if(null != intent){
            checkedFiles = (List<CommonFileModel>) intent.getSerializableExtra("checked_file_list");
            this.action = intent.getIntExtra("action", 800);
            this.maxChooseSize = intent.getIntExtra("max_choose_size",8);
            folder = (FolderModel) intent.getSerializableExtra("bundle");//文件夹
            // Without a folder the search scope id is the empty string rather than null.
            this.folderId = null == folder ? "" : folder.id;
            // A type-3 folder at level 1 is flagged as a project root; item clicks copy the flag
            // onto child folders opened from the results.
            if (null != folder && TextUtils.equals("3", folder.type)) {
                if (folder.level == 1) {
                    folder.isProjectFolderRoot = true;
                }
            }
        }
    }

    private void initSearchTitle() {
        View titleView = LayoutInflater.from(this).inflate(R.layout.net_disk_search_titleview, null);
        initTitle(titleView,1);
        searchView = titleView.findViewById(R.id.search_view);
        searchView.addTextChangedListener(this);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key submits at once, bypassing the 500 ms debounce. Requests tied to
                // this activity are cancelled first, so older requests are dropped before the new
                // one is sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(v);
                    PelvaraRestClient.cancelRequests(DiskSearchActivity.this);
                    if(!TextUtils.isEmpty(searchView.getText().toString().trim())){
                        presenter.search(searchView.getText().toString().trim(),folderId,action);
                    }else{
                        Toast.makeText(DiskSearchActivity.this,"请输入搜索内容",Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the event unconsumed, so the editor still applies its
                // default handling.
                return false;
            }
        });
    }

    /**
     * Reached from WRHandler after the debounce delay; it hides any earlier empty-result view
     * before the new results arrive.
     */
    private void doSearch(String key){
        presenter.search(key,folderId,action);
        if(null != emptyView){
            hideView(emptyView);
        }
    }

    private void initView(){
        initSearchTitle();
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new FileAdapter(this, folder, checkedFiles, action,maxChooseSize);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(DiskSearchActivity.this));
        adapter.setHideRightButton(true);
        viewStub = findViewById(R.id.view_stub);

        submitButton = findViewById(R.id.submit_btn);
        chooseButton = findViewById(R.id.choosed_btn);

        View bottomBarView = findViewById(R.id.bottom_bar);
        // The bottom bar with the counter and submit buttons only appears in choose mode (801).
        if (action == 801) {
            bottomBarView.setVisibility(View.VISIBLE);
        } else {
            bottomBarView.setVisibility(View.GONE);
        }
        // Sets the counter texts from the incoming selection, showing 0 when the caller passed no
        // list.
        setChooseFiles(checkedFiles);

        adapter.setOnCheckChangedListener(new FileAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(List<CommonFileModel> list) {
                // The adapter's list becomes checkedFiles itself, so later edits through the
                // dialog act on that same list.
                setChooseFiles(list);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the selection as RESULT_OK; the caller sees it under request 210.
                Intent data = new Intent();
                data.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileCheckedDialog dialog = new FileCheckedDialog(DiskSearchActivity.this, R.style.Theme_at_her, checkedFiles, new FileCheckedAdapter.OnFileCheckedChangeListener() {
                    @Override
                    public void onFileChecked(CommonFileModel file, boolean select) {
                        // A true flag removes the file and false adds it back. Both counters and
                        // the list are then refreshed so the checkboxes match.
                        if (select) {
                            checkedFiles.remove(file);
                        }else {
                            checkedFiles.add(file);
                        }
                        chooseButton.setText(String.format(getString(R.string.disk_choosed), checkedFiles.size()));
                        submitButton.setText(String.format(getString(R.string.choose_file_submit), checkedFiles.size()));
                        adapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int itemIndex) {

                Object object = adapter.getItem(itemIndex);
                if (null != object) {
                    if (object instanceof FolderModel) {//文件夹
                        FolderModel folderModel = (FolderModel) object;
                        // Child folders inherit the project-root flag from the searched folder.
                        if (null != folder && folder.isProjectFolderRoot) {
                            folderModel.isProjectFolderRoot = true;
                        }
                        SearchActivity.searchCollection(DiskSearchActivity.this, mSearchView.getQuery().toString(), "8", folderModel.id + "", itemIndex + "");
                        // 选择文件夹的权限
                        if (action == 806 || action == 807) {
                            // Under actions 806 and 807 a folder is only acted on if it grants
                            // Access.UPLOAD_Create; otherwise a toast is shown and nothing opens.
                            if (folderModel.hasAccess(Access.UPLOAD_Create)) {
                                onFolderAction(action, folderModel);
                            } else {
                                Toast.makeText(DiskSearchActivity.this, getString(R.string.read_auth_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            onFolderAction(action, folderModel);
                        }
                    } else if (object instanceof NetDiskFileModel) {//打开文件
                        SearchActivity.searchCollection(DiskSearchActivity.this, mSearchView.getQuery().toString(), "8", ((CommonFileModel) object).id + "", itemIndex + "");
                        // The preview receives all files from the current results. Its index is
                        // the clicked file's position in that extracted list rather than
                        // itemIndex, because the adapter's rows may also hold folders.
                        PreviewParam param = PreviewParam.create();
                        param.addFiles(NetDiskFileUtils.extractFileModels(adapter.getItems()));
                        param.setSource(FileSource.NET_DISK);
                        param.setIndex(NetDiskFileUtils.extractFileModels(adapter.getItems()).indexOf(object));
                        OpenFiles.previewFile(DiskSearchActivity.this, param);
                    }
                }
            }
            // Only 803 (open the folder) and 801 (choose inside it, carrying the current selection
            // and limit) do anything; other action codes ignore folder clicks.
            public void onFolderAction(int action,FolderModel folder){

                if(action == 803){
                    NetDiskModule.getInstance().openFolder(DiskSearchActivity.this,folder);

                }else if(action == 801){
                    NetDiskModule.getInstance().chooseFilesInFolder(DiskSearchActivity.this, checkedFiles, folder, maxChooseSize);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only choose mode reports back on back press; other modes set no result, so the caller
        // receives RESULT_CANCELED.
        if (action == 801) {
            Intent intent = new Intent();
            intent.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
            setResult(212, intent);

        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Each edit cancels outstanding requests and, for non-blank text, replaces any pending
        // message 2333333 with a new one due in 500 ms. Typing a, b, c 200 ms apart thus yields
        // one search for abc, 500 ms after the c.
        PelvaraRestClient.cancelRequests(this);
        if(!TextUtils.isEmpty(s.toString().trim())){
            if(handler.hasMessages(2333333)){
                handler.removeMessages(2333333);

            }
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("keyWord",s.toString().trim());
            msg.setData(bundle);
            msg.what = 2333333;
            handler.sendMessageDelayed(msg, 500L);

        }else{
            // Blank text drops any pending search, clears the list and hides it, so stale results
            // vanish as soon as the field is emptied.
            if(handler.hasMessages(2333333)){
                handler.removeMessages(2333333);
                PelvaraRestClient.cancelRequests(this);
            }
            if(null != adapter){
                adapter.clearItems();
                recyclerView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_search_activity);
        // Extras are read before initView because the adapter, bottom bar and counters use folder,
        // action, checkedFiles and maxChooseSize.
        readIntentExtras();
        initView();
        handler = new WRHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message stops a debounced search from reaching doSearch after the
        // activity is gone.
        handler.removeMessages(2333333);
        super.onDestroy();
    }
    /**
     * A null list leaves checkedFiles as it was and shows counts of 0.
     */
    public void setChooseFiles(List<CommonFileModel> files) {

        if (null != files) {
            this.checkedFiles = files;
            chooseButton.setText(String.format(getString(R.string.disk_choosed), files.size()));
            submitButton.setText(String.format(getString(R.string.choose_file_submit), files.size()));
        } else {
            chooseButton.setText(String.format(getString(R.string.disk_choosed), 0));
            submitButton.setText(String.format(getString(R.string.choose_file_submit), 0));
        }
    }

    /**
     * Replaces rather than appends: each result set wipes the previous one and makes the list
     * visible again after a blank-field hide.
     */
    @Override
    public void setData(List<Object> payload) {
        recyclerView.setVisibility(View.VISIBLE);
        adapter.clearItems();
        adapter.addItems(payload);
    }

    /**
     * 搜索结果空的时候
     */
    @Override
    public void onSearchEmptyData(String key) {

        // The stub is inflated once and the inflated view kept, since a ViewStub cannot be
        // inflated a second time.
        if(null == emptyView){
            emptyView = viewStub.inflate();
        }
        showView(emptyView);
        adapter.clearItems();
        TextView keyWorld = emptyView.findViewById(R.id.tv_keyworld);
        if(TextUtils.isEmpty(key)){
            keyWorld.setText("");
        }else if(key.length() >= 10){
            key = key.substring(0,9) + "...";
            String content = "没有找到与"+ key +"相关的文件";
            SpannableString sp = new SpannableString(content);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.official_blue)),
                    content.indexOf("与") + 1, content.lastIndexOf(".") + 1, 256);
            keyWorld.setText(sp);
        }else{
            String content = "没有找到与"+ key +"相关的文件";
            SpannableString sp = new SpannableString(content);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.official_blue)),
                    content.indexOf("与") + 1, key.length() + 5, 256);
            keyWorld.setText(sp);
        }
    }


    @Override
    protected NDSearchPresenter createPresenter() {
        // The presenter gets this activity both as context and as the IDiskSearchView it reports
        // results to.
        return new NDSearchPresenter(DiskSearchActivity.this,this);
    }
}
