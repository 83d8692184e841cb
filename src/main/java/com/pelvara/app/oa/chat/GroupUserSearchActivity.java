/*
 * Shows the members of one group as a searchable list and lets the group owner pick members and
 * remove them through one batch request. onCreate builds `contacts` from the group's member ids.
 * Each text change either rebuilds `displayModels` from all contacts or starts a SearchTask whose
 * result replaces it. `displayModels` is shared with GroupSearchAdapter. `selectedModels`, the
 * chips in `selectedLayout` and the `isSelect` flags are kept in step by onCheck, the chip click
 * listener and exitDeleteMode. Delete mode is toggled from a menu item or the back key, and a long
 * click outside it offers a single delete through the same request path.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.UserSelectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserContactDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupUserSearchActivity extends BaseActivity implements View.OnClickListener,OnCheckListener {

    private ClearEditText searchView;
    private ListView listView;
    private TextWatcher searchWatcher;
    /**
     * While true, the bottom bar with the submit button is visible, the adapter is switched into
     * delete mode, and long clicks do not open the single-delete dialog.
     */
    private boolean deleteMode = false;
    /**
     * Extra keys written by navGroupUserSearchActivity and read back in onCreate and
     * onCreateOptionsMenu.
     */
    public static final String INTENT_GROUP_ID = "_intent_group_id";
    public static final String INTENT_USER_LIST = "_intent_user_list";
    public static final String INTENT_IS_OWNER = "_intent_user_owner";
    public static final String INTENT_OWNER_ID = "_intent_owner_id";
    public static final String INTENT_TARGET_TYPE = "target_type";

    private String groupId;

    private boolean isOwner;

    /**
     * Stays null when the owner extra is absent, and is handed to the adapter in initView.
     */
    private Long ownerId;

    /**
     * Valid contacts for the group's member ids, loaded once in onCreate and shrunk only after a
     * successful delete.
     */
    private List<Contact> contacts = new ArrayList<Contact>();
    /**
     * Rows backing the adapter. This list is cleared and refilled with new model objects on every
     * reset or search, so selection state is copied in from selectedModels each time.
     */
    private List<UserSelectModel> displayModels = new ArrayList<UserSelectModel>();
    /**
     * Members picked for deletion, in pick order; each entry normally has a matching chip in
     * selectedLayout.
     */
    private List<UserSelectModel> selectedModels = new ArrayList<UserSelectModel>();

    private GroupSearchAdapter adapter;
    /**
     * The most recent search; starting a new one cancels the previous one if it is still live.
     */
    private SearchTask searchTask = null;
    private TextView submitButton;
    /**
     * Created with the activity on the main thread, so the delayed runnables posted through it
     * touch views on that thread.
     */
    private Handler handler = new Handler();

    private LinearLayout selectedLayout;
    private LinearLayout bottomLayout;
    private View emptyView;
    private HorizontalScrollView selectedScroll;

    private void initView() {
        listView = findViewById(R.id.listview);
        emptyView = findViewById(R.id.empty_view);
        bottomLayout = findViewById(R.id.bottom_layout);
        selectedScroll = findViewById(R.id.selected_scroll);
        selectedLayout = findViewById(R.id.scroll_linear);
        submitButton = findViewById(R.id.submitbtn);
        if (submitButton != null) {
            submitButton.setOnClickListener(this);
        }
        setTitle(getString(R.string.group_search_title));

        searchView = findViewById(R.id.search_view);
        // The watcher is kept in searchWatcher so enterDeleteMode and exitDeleteMode can rerun the
        // current filter by calling afterTextChanged directly.
        searchView.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String key = editable.toString();
                // Empty text shows the full list at once on the main thread instead of starting a
                // background search.
                if (TextUtils.isEmpty(key)) {
                    resetDisplayList();
                } else {
                    // A task cancelled through AsyncTask gets onCancelled instead of
                    // onPostExecute, so an older, slower search cannot overwrite the results of a
                    // newer key.
                    if (searchTask != null && !searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    // Each task gets its own copy of contacts, taken in its constructor.
                    searchTask = new SearchTask(GroupUserSearchActivity.this, contacts);
                    searchTask.execute(key);
                }
            }
        });
        // initView must run after onCreate has read ownerId, because the adapter receives it here.
        adapter = new GroupSearchAdapter(GroupUserSearchActivity.this, displayModels, this, ownerId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // No header views are added to this list, so the click index maps straight into
                // displayModels.
                Contact contact = displayModels.get(index).user;
                if (contact != null) {
                    UserContactDetailActivity.runActivity(GroupUserSearchActivity.this, contact.getSId());
                }
            }
        });
    }

    /**
     * Rebuilds the rows from every contact, hides the empty view whatever the count, and rebinds
     * the long-click listener, which checks deleteMode itself.
     */
    private void resetDisplayList() {
        displayModels.clear();
        for (Contact contact : contacts) {
            UserSelectModel selectModel = new UserSelectModel(contact, false);
            // Selection is restored through UserSelectModel equality, so a member picked under one
            // search key stays checked after the key changes.
            if (selectedModels.contains(selectModel)) {
                selectModel.isSelect = true;
            }
            displayModels.add(selectModel);
        }
        hideEmptyView();
        adapter.notifyDataSetChanged();
        bindLongClickListener();
    }

    private void hideEmptyView() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Same rebuild as resetDisplayList but over search results. A key that matches nothing leaves
     * displayModels empty and shows the empty view instead of the list.
     */
    private void updateSearchResults(List<Contact> results) {
        displayModels.clear();
        for (Contact contact : results) {
            UserSelectModel selectModel = new UserSelectModel(contact, false);
            if (selectedModels.contains(selectModel)) {
                selectModel.isSelect = true;
            }
            displayModels.add(selectModel);
        }
        if (displayModels.size() > 0) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
        adapter.notifyDataSetChanged();
        // Outside delete mode the long-click listener is bound again after the rows change.
        if (!deleteMode) {
            bindLongClickListener();
        }
    }

    /**
     * Static with only a WeakReference to the activity, so a pending search does not keep a closed
     * activity reachable.
     */
    static class SearchTask extends AsyncTask<String, Void, List<Contact>> {

        private WeakReference<GroupUserSearchActivity> activityRef;
        private List<Contact> contacts;

        public SearchTask(GroupUserSearchActivity activity, List<Contact> contacts) {
            activityRef = new WeakReference<GroupUserSearchActivity>(activity);
            // A copy taken on the main thread, so later changes to the activity's list do not
            // reach the background filter.
            this.contacts = new ArrayList<Contact>(contacts);
        }

        private List<Contact> searchContacts(String key) {
            // Runs on the worker thread through doInBackground, filtering the private copy rather
            // than the activity's list.
            return ContactDoc.getInstance().filterContacts(key, contacts);
        }

        @Override
        protected List<Contact> doInBackground(String... strings) {
            // Only the first argument is used as the key; afterTextChanged always passes exactly
            // one.
            return searchContacts(strings[0]);
        }

        @Override
        protected void onPostExecute(List<Contact> contacts) {
            // If the activity has already been collected, the result is dropped.
            GroupUserSearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.updateSearchResults(contacts);
        }
    }

    /**
     * Opens the member search of a group; does nothing when the user list is empty.
     */
    public static void navGroupUserSearchActivity(Context context, String groupID, ArrayList<String> users, boolean isOwner, Long ownId, String type) {
        Intent intent = new Intent(context, GroupUserSearchActivity.class);
        if (users.size() > 0) {
            intent.putStringArrayListExtra(INTENT_USER_LIST, users);
            intent.putExtra(INTENT_GROUP_ID, groupID);
            intent.putExtra(INTENT_IS_OWNER, isOwner);
            intent.putExtra(INTENT_OWNER_ID, ownId);
            intent.putExtra(INTENT_TARGET_TYPE,type);
            context.startActivity(intent);

        }
    }

    @Override
    public void onClick(View view) {
        // The submit button only opens the batch confirmation; the request is sent from its
        // positive action.
        if (R.id.submitbtn == view.getId()) {
            //do submit;
            showBatchDeleteDialog();

        }
    }

    /**
     * With three members selected, the label is submit_count formatted with 3 and the button is
     * enabled. With none selected, the label is the plain submit text and the button is disabled.
     */
    protected void updateSubmitButton() {
        if (selectedModels != null) {
            if (selectedModels.size() > 0) {
                submitButton.setText(String.format(getString(R.string.submit_count), selectedModels.size()));
                submitButton.setEnabled(true);
            } else {
                submitButton.setText(getString(R.string.submit));
                submitButton.setEnabled(false);
            }
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onCheck(int index, boolean status) {
        // The adapter reports a row index into displayModels together with the new check state.
        displayModels.get(index).isSelect = status;
        if (!status) {

            UserSelectModel userSelectModel = displayModels.get(index);
            int childIndex = -1;

            // A chip's tag may be a model from an earlier rebuild of displayModels, so the
            // matching chip is found through UserSelectModel.equals rather than by position.
            for (int i = 0; i < selectedLayout.getChildCount(); i++) {
                View child = selectedLayout.getChildAt(i);
                UserSelectModel childUser = (UserSelectModel) child.getTag(R.id.image);
                if (userSelectModel.equals(childUser)) {
                    childIndex = i;
                    break;
                }
            }
            if (childIndex >= 0) {
                selectedLayout.removeViewAt(childIndex);
            }
            selectedModels.remove(userSelectModel);
            updateSubmitButton();
        } else {
            // The model goes into selectedModels before its chip is built; addSelectedChip then
            // refreshes the submit button.
            selectedModels.add(displayModels.get(index));
            addSelectedChip(index);
        }
    }

    /**
     * Inflates one chip with a circular avatar and the member's name, tags it with its model for
     * later lookup, appends it and scrolls the row toward its end.
     */
    protected void addSelectedChip(int position) {
        com.lanritor.contact.Contact contact = displayModels.get(position).user;
        View view = getLayoutInflater().inflate(R.layout.gallery_item, null);
        SimpleDraweeView draweeView = view.findViewById(R.id.image);
        TextView nameView = view.findViewById(R.id.name);
        nameView.setText(contact.getFullName());

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        builder.setRoundingParams(roundingParams);
        builder.setPlaceholderImage(getResources().getDrawable(R.drawable.man100),
                ScalingUtils.ScaleType.FIT_CENTER);
        draweeView.setHierarchy(builder.build());
        String imageUrl = ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL);
        draweeView.setImageURI(imageUrl);
        view.setTag(R.id.image, displayModels.get(position));


        // Before adding, the layout width divided by the chip count approximates one chip's width.
        // For example, a width of 600 with 3 chips gives 200, and adding the current width gives a
        // target of 800, which lies past the end so the scroll settles at the right edge.
        int scrollTarget = 0;
        if (selectedLayout.getChildCount() > 0) {
            //select-one showed
            scrollTarget = selectedLayout.getWidth() / selectedLayout.getChildCount();
        }
        selectedLayout.addView(view);
        scrollTarget += selectedLayout.getWidth();
        final int finalTargetScroll = scrollTarget;
        // The 200 ms delay gives the new chip time to be laid out before the scroll runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedScroll.smoothScrollTo(finalTargetScroll, 0);
            }
        }, 200);

        view.setOnClickListener(chipClickListener);
        updateSubmitButton();
    }

    /**
     * Tapping a chip removes it and its selection, then tells the adapter to uncheck the matching
     * row; selectedModels is updated before the adapter is notified.
     */
    private View.OnClickListener chipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserSelectModel userSelectModel = (UserSelectModel) view.getTag(R.id.image);
            int index = selectedLayout.indexOfChild(view);
            selectedLayout.removeViewAt(index);
            selectedModels.remove(userSelectModel);
            updateSubmitButton();
            adapter.onCheckChange(userSelectModel, false);
        }
    };

    private void showBatchDeleteDialog(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // The count shown in the message is the current size of selectedModels, or 0 when the list
        // is null.
        builder.content(String.format(getString(R.string.delete_group_user_alert),selectedModels==null?0:selectedModels.size()));
        builder.positiveText("删除");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                removeGroupUsers(groupId,selectedModels);
            }
        });
        builder.build().show();
    }

    private void showSingleDeleteDialog(final UserSelectModel model){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // A null model produces an empty name in the confirmation text.
        String unitName = model==null?"":model.user.getFullName();
        builder.content(String.format(getString(R.string.delete_single_group_user_alert),unitName));
        builder.positiveText("删除");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                //do single delete;
                selectedModels.clear();
                // The selection is replaced by this one model, so the shared batch request and the
                // cleanup in exitDeleteMode act on it alone; any earlier selection is discarded.
                selectedModels.add(model);
                removeGroupUsers(groupId,selectedModels);
            }
        });
        builder.build().show();
    }

    /**
     * Shows a progress dialog, then posts the group id and a JSON array of the chosen members' ids
     * to group/batch; the callback dismisses the dialog whether the request succeeded or failed.
     */
    private void removeGroupUsers(String groupId, List<UserSelectModel> userSelectModels) {
        showDialog();
        PelvaraRestClient.IHttpResult iHttpResult = new PelvaraRestClient.IHttpResult() {

            @Override
            public void onResult(String s, JSONObject jsonObject, JSONArray jsonArray, String s1) {
                dismissDialog();
                // A non-null s is treated as an error message and shown; a failed single delete
                // also drops its selection. On success, delete mode ends and the removed members
                // are dropped locally.
                if (s != null) {
                    App.showToast(s);
                    // Inside delete mode the picked members stay selected, so the user can submit
                    // again after a failure.
                    if (!deleteMode) {
                        selectedModels.clear();
                    }
                } else {
                    //do update
                    //exit delete mode
                    exitDeleteMode(true);
                }
            }
        };
        JSONObject parmas = new JSONObject();
        JsonHelp.put(parmas, "groupId", groupId);
        JSONArray idsArray = new JSONArray();
        for (UserSelectModel model:userSelectModels){
            // The request body uses each contact's getId, while row clicks open details with
            // getSId.
            idsArray.put(model.user.getId());
        }
        JsonHelp.put(parmas, "userIds", idsArray);
        String url = "group/batch";
        PelvaraRestClient.postResult(this, url, null, parmas.toString(), iHttpResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupuser_search_layout);
        initToolbar();
        // Without the group extra, groupId stays null and is passed to GroupObj.fromGroupId
        // unchanged.
        if (getIntent().hasExtra(INTENT_GROUP_ID)) {
            groupId = getIntent().getStringExtra(INTENT_GROUP_ID);
        }
        GroupObj groupObj = GroupObj.fromGroupId(groupId);
        ArrayList<Long> members = groupObj.getMembers();
        if (members != null) {
            for (Long uId : members) {
                Contact contact = ContactDoc.getInstance().getContact(uId);
                // Ids whose contact fails Contact.isValidContact are skipped, so contacts can be
                // shorter than the member list.
                if (Contact.isValidContact(contact)) {
                    contacts.add(contact);
                }
            }
        }
        if (getIntent().hasExtra(INTENT_IS_OWNER)) {
            isOwner = getIntent().getBooleanExtra(INTENT_IS_OWNER, false);
        }
        if (getIntent().hasExtra(INTENT_OWNER_ID)) {
            ownerId = getIntent().getLongExtra(INTENT_OWNER_ID, 0);
        }
        // Views and the adapter are set up only after every extra is read and contacts is filled.
        initView();
        // A group with no valid contacts shows the empty view instead of an empty list.
        if (contacts.size() > 0) {
            resetDisplayList();
        } else {
            showEmptyView();
        }
        enableKeyboardAutoHide();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu,menu);
        String type = getIntent().getStringExtra(INTENT_TARGET_TYPE);
        // The item is shown only to the owner and only when the type extra differs from "11". A
        // missing extra arrives as null, which TextUtils.equals compares without error.
        menu.findItem(R.id.next_step).setVisible(isOwner&&!TextUtils.equals(type,"11"));
        menu.findItem(R.id.next_step).setTitle("删除");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs again after each invalidateOptionsMenu, so the title follows deleteMode.
        // Outside delete mode a color span covers characters 0 to 2, which is the whole
        // two-character title.
        if (deleteMode){
            menu.findItem(R.id.next_step).setTitle("取消");
        }else{
            Spannable sp = new SpannableStringBuilder("删除");
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF5757)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            menu.findItem(R.id.next_step).setTitle(sp);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches still fall through to the superclass handler.
        if (item.getItemId()==R.id.next_step){
            if (deleteMode){
                confirmExitDeleteMode();
            }else{
                enterDeleteMode();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In delete mode, back leaves delete mode (after confirmation when something is selected)
        // and is consumed by returning true, instead of closing the screen.
        if (KeyEvent.KEYCODE_BACK==keyCode){
            if (deleteMode){
                confirmExitDeleteMode();
            }else{
                return super.onKeyDown(keyCode,event);
            }
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    private void confirmExitDeleteMode(){

        // With nothing selected there is nothing to lose, so delete mode ends without a dialog.
        if (selectedModels.size()==0){
            exitDeleteMode(false);
        }else{
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.confirm_cancel_delete_hint);
            builder.positiveText(R.string.exit);
            builder.negativeText(R.string.cancel);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    exitDeleteMode(false);
                }
            });
            builder.build().show();
        }
    }

    /**
     * Cancels any pending search and then reruns the current key through the watcher, so the rows
     * are rebuilt while the adapter is already in delete mode.
     */
    private void enterDeleteMode(){
        deleteMode = true;
        invalidateOptionsMenu();
        if (searchTask!=null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        updateSubmitButton();
        adapter.setDeleteMode(deleteMode);
        searchWatcher.afterTextChanged(searchView.getEditableText());
        bottomLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

    }

    /**
     * With fullList true, used only after a successful delete, the removed members are taken out
     * of contacts before the filter is rerun, so they vanish from the list. The menu refresh is
     * posted 150 ms later.
     */
    private void exitDeleteMode(boolean fullList){
        deleteMode = false;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        },150);
        bottomLayout.setVisibility(View.GONE);
        if (fullList) {
            //remove selectedModel From Member List;
            //重置页面数据
            for (UserSelectModel letRemoveModel:selectedModels){
                // Matching relies on Contact equality against the entries loaded in onCreate.
                if (contacts.contains(letRemoveModel.user)){
                    contacts.remove(letRemoveModel.user);
                }
            }
        }
        selectedModels.clear();
        // All chips are removed along with the selection, so the two stay in step.
        selectedLayout.removeAllViews();
        updateSubmitButton();
        adapter.setDeleteMode(deleteMode);
        searchWatcher.afterTextChanged(searchView.getEditableText());
        adapter.notifyDataSetChanged();
        bindLongClickListener();
    }

    /**
     * Each call replaces the previous listener, so only one is ever active.
     */
    private void bindLongClickListener(){
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Single delete is offered only to the owner and only outside delete mode;
                // returning false otherwise lets the long press go through normally.
                if (!deleteMode && isOwner){
                    // The index maps straight into displayModels, as it does for normal item
                    // clicks.
                    UserSelectModel deleteModel = displayModels.get(i);
                    if (deleteModel!=null){
                        showSingleDeleteDialog(deleteModel);
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
