/*
 * Displays contacts in a ListView with two row kinds, user rows and rows for every other contact
 * such as departments and groups. onCreate pops the launch param, falling back to a default one,
 * and wires item clicks to OnClickContact and OnLongClickContact. It then attaches the adapter and
 * calls initExtraViews and loadContacts, which subclasses override. loadContacts refills the
 * shared contacts list, and the adapter and click listeners read from that list by position.
 * startSearch hands a modified copy of the param, with parentActivity set to this instance, to
 * ContactListSearchActivity so the search screen can route rendering and clicks back here.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.module.Router;

import java.util.ArrayList;

/**
 * Shows a flat list of contacts configured by a ContactListParam. The param is passed through
 * App.pushParam under the ContactListActivity.class key, so this class and its subclasses read it
 * the same way.
 */
public class ContactListActivity extends BaseActivity {

    /**
     * Assigned in initListView. Package-private so the search subclass can toggle its visibility
     * in showResults.
     */
    ListView listView;
    protected ContactListAdapter adapter;
    protected ContactListParam param;
    /**
     * The adapter's backing list. It is cleared and refilled in place, never replaced, so the
     * adapter and the position-based click handlers always see the current contents.
     */
    protected ArrayList<Contact> contacts = new ArrayList<>();

    private void initListView() {
        listView = findViewById(R.id.mListView);
    }

    /**
     * Starts param.activityClass, not necessarily this class. The search screen is launched this
     * way too. param must be non-null, since its activityClass is read before the Intent is built.
     */
    public static void runActivity(Context context, ContactListParam param) {
        App.pushParam(ContactListActivity.class, param);
        Intent intent = new Intent(context, param.activityClass);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initToolbar and initListView look up their views.
        // getLayoutResId lets the search subclass supply its own layout.
        setContentView(getLayoutResId());

        initToolbar();
        initListView();

        // A null pop, meaning nothing was pushed for this key, is replaced by the default param so
        // later code never dereferences a null param.
        param = (ContactListParam) App.popParam(ContactListActivity.class);
        if (param == null) {
            param = ContactListParam.createDefault();
        }
        setTitle(param.title);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into contacts, the same list the adapter
                // draws rows from.
                final Contact contact = contacts.get(position);
                if (contact != null) {
                    OnClickContact(contact, ContactListActivity.this);
                }
            }

        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Contact contact = contacts.get(position);
                if (contact != null) {
                    OnLongClickContact(contact, ContactListActivity.this);
                }
                // Returning true consumes the long press, so no ordinary item click is delivered
                // for it.
                return true;
            }
        });
        // The adapter is attached before initExtraViews and loadContacts so the first load's
        // notifyDataSetChanged reaches it.
        adapter = new ContactListAdapter();
        listView.setAdapter(adapter);

        initExtraViews();
        loadContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_menu, menu);
        // Forced visible here. The search screens hide the same item again in
        // onPrepareOptionsMenu.
        menu.findItem(R.id.search).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.search) {
            startSearch();
        }

        return super.onOptionsItemSelected(item);
    }

    public void startSearch() {
        // Fields are reassigned on the clone so that this screen's own title, target class and
        // callbacks stay as they were.
        ContactListParam searchParam = (ContactListParam) param.clone();
        searchParam.title = "";
        searchParam.activityClass = ContactListSearchActivity.class;
        // Both callbacks forward to this activity's handlers and return true. Wherever the copy's
        // click callback is consulted, this stops OnClickContact's default navigation.
        searchParam.clickCallback = new ContactListParam.IClick() {
            @Override
            public boolean onClick(Contact contact, Context context) {
                OnClickContact(contact, context);
                return true;
            }
        };

        searchParam.longClickCallback = new ContactListParam.ILongClick() {
            @Override
            public boolean onLongClick(Contact contact, Context context) {
                OnLongClickContact(contact, context);
                return true;
            }
        };

        // The search screen checks this field to delegate row views and click handling back to
        // this instance.
        searchParam.parentActivity = this;

        runActivity(this, searchParam);
    }

    /**
     * Hook for subclasses. It runs after the adapter is attached and before the first
     * loadContacts.
     */
    protected void initExtraViews() {

    }

    /**
     * A recycled view always comes from this layout, because the adapter reports type 1 for
     * non-user rows and ListView only recycles views within the same type. Its tag is therefore a
     * DepartHolder.
     */
    protected View getDepartView(Contact contact, View view, ViewGroup parent, LayoutInflater inflater) {
        DepartHolder holder;
        if (view != null) {
            holder = (DepartHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.contacts_depart_item, parent, false);
            holder = new DepartHolder(view);
            view.setTag(holder);
        }

        holder.bind(contact);
        bindAvatar(holder.avatarView, holder.departText, contact);
        hideCheckBox(holder.checkBox, contact);

        // 控制右侧字母索引的宽度
        ViewGroup.LayoutParams lp = holder.indexView.getLayoutParams();
        // Kept at 1 dp because this flat list has no letter index column.
        lp.width = Utils.dp2px(1f);
        holder.indexView.setLayoutParams(lp);
        return view;
    }

    /**
     * Overridden by the search subclass to use its own layout.
     */
    int getLayoutResId() {
        return R.layout.contact_list_activity;
    }

    /**
     * A click callback that returns true suppresses the default action. By default a UserObj opens
     * its detail screen and a GroupObj opens its chat room with the group's target type. Any other
     * contact type does nothing. Activities are started from this, not from the passed context.
     */
    public void OnClickContact(final Contact contact, Context context) {
        if (param.clickCallback != null) {
            if (param.clickCallback.onClick(contact, context)) {
                return;
            }
        }
        if (contact instanceof UserObj) {
            UserContactDetailActivity.runActivity(this, contact.getSId());
        } else if (contact instanceof GroupObj) {
            Router.openChatRoom(this, contact.getSId(),
                    contact.getFullName(), ((GroupObj) contact).getTargetType());
        }
    }

    /**
     * Only the callback runs, and its return value is ignored. There is no default long-click
     * action.
     */
    public void OnLongClickContact(final Contact contact, Context context) {
        if (param.longClickCallback != null) {
            param.longClickCallback.onLongClick(contact, context);
        }
    }

    /**
     * Only UserObj contacts are bound. For any other contact the inflated or recycled row is
     * returned unchanged. Simple mode hides the job title and status icon.
     */
    protected View getUserView(Contact contact, View view, ViewGroup parent, LayoutInflater inflater) {
        ContactUserHolder holder;
        if (view != null) {
            holder = (ContactUserHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.contacts_item_new, parent, false);
            holder = new ContactUserHolder(view);
            view.setTag(holder);
        }

        if (contact instanceof UserObj) {
            UserObj user = (UserObj) contact;
            boolean simple = true;
            holder.bind(user, simple);
            bindAvatar(holder.avatarView, holder.departText, user);
            holder.managerView.setVisibility(View.GONE);
            hideCheckBox(holder.checkBox, user);
        }
        return view;
    }

    /**
     * An explicit contactList takes priority. Otherwise departId 0 means "unspecified" and is
     * rewritten to -1 on the param itself before the sections are queried. Because of this, a
     * later startSearch clone carries -1, not 0. A positive id must resolve to a valid department,
     * or the activity finishes. Negative ids are passed through unchanged.
     */
    protected void loadContacts() {
        contacts.clear();

        if (param.contactList != null) {
            contacts.addAll(ContactDoc.getInstance().getContactsFromCollection(param.contactList));

        } else {
            if (param.departId == 0L) {
                // 未指定
                param.departId = -1;

            } else if (param.departId > 0) {
                DepartObj depart = ContactDoc.getInstance().getDepart(param.departId);
                if (!DepartObj.isValidDepart(depart)) {
                    // 部门不存在，返回
                    finish();
                    // Returns before notifying the adapter. contacts has already been cleared, so
                    // the list stays empty while the activity finishes.
                    return;
                }
            }

            for (ContactSection section : ContactDoc.getInstance().getSections(param.departId, false, true)) {
                contacts.addAll(section.contacts);
            }
        }

        // Guards calls made before onCreate has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The letter TextView starts hidden and is shown only for the department-style avatar. A
     * non-user with id -22 gets the group icon. A group that is not a department group gets the
     * group drawable and then its small-size avatar URL. Departments and department groups get the
     * default icon overlaid with the first character of the trimmed name, so " Sales " shows "S",
     * and "部" is shown when the name is blank.
     */
    protected void bindAvatar(SimpleDraweeView avatar, TextView textView, Contact contact) {
        long id = contact.getId();

        textView.setVisibility(View.INVISIBLE);
        if (!contact.isUser()) {
            if (id == -22L) {
                Uri uri = Uri.parse("res:///" + R.drawable.contacts_icon_group);
                avatar.setImageURI(uri);

            } else {
                if (contact.isGroup() && !((GroupObj) contact).isDepartGroup()) {
                    Uri uri = Uri.parse("res:///" + R.drawable.contacts_icon_group);
                    avatar.setImageURI(uri);

                    String imageUrl = contact.getAvatar();
                    imageUrl = ImageUtil.getImageUrl(imageUrl, ImageUtil.ImageType.IAMGAE_SMALL);
                    avatar.setImageURI(imageUrl);

                } else {
                    Uri uri = Uri.parse("res:///" + R.drawable.department_icon_default);
                    avatar.setImageURI(uri);

                    textView.setVisibility(View.VISIBLE);
                    String fullName = contact.getFullName().trim();
                    if (fullName.length() > 0) {
                        textView.setText(String.valueOf(fullName.trim().charAt(0)));
                    } else {
                        textView.setText("部");
                    }
                }
            }

        } else {
            // User avatars are delegated entirely to ViewUtil.
            ViewUtil.setAvatar(avatar, contact);
        }
    }

    /**
     * The base list never shows check boxes. The method is protected so subclasses can replace it.
     */
    protected void hideCheckBox(CheckBox checkBox, Contact contact) {
        checkBox.setVisibility(View.GONE);
    }

    static class DepartHolder {

        SimpleDraweeView avatarView;
        TextView nameView;
        TextView departText;
        CheckBox checkBox;
        ImageView rightArrow;
        TextView numberView;
        View underline;
        LinearLayout indexView;

        DepartHolder(View itemView) {
            avatarView = itemView.findViewById(R.id.mAvatarView);
            departText = itemView.findViewById(R.id.mDepartText);

            nameView = itemView.findViewById(R.id.mNameView);
            underline = itemView.findViewById(R.id.mUnderline);
            checkBox = itemView.findViewById(R.id.mCheckbox);
            rightArrow = itemView.findViewById(R.id.mRightArrow);
            indexView = itemView.findViewById(R.id.indexView);
            numberView = itemView.findViewById(R.id.mNumber);
        }

        /**
         * Hides the member count and the arrow, so a department row here shows only the name and
         * avatar.
         */
        void bind(Contact contact) {
            nameView.setText(contact.getFullName());

            numberView.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
    }

    static class ContactUserHolder {

        SimpleDraweeView avatarView;
        TextView nameView;
        TextView departText;
        TextView jobTitleView;
        ImageView statusIcon;
        View underline;
        TextView managerView;
        CheckBox checkBox;

        ContactUserHolder(View itemView) {
            avatarView = itemView.findViewById(R.id.mAvatarView);
            departText = itemView.findViewById(R.id.mDepartText);
            RelativeLayout photoLayout = itemView.findViewById(R.id.photo_layout);
            nameView = itemView.findViewById(R.id.mNameView);
            jobTitleView = itemView.findViewById(R.id.mJobTitleView);
            statusIcon = itemView.findViewById(R.id.mStatusIcon);

            RelativeLayout rowLayout = itemView.findViewById(R.id.row_layout);
            underline = itemView.findViewById(R.id.mUnderlineView);
            checkBox = itemView.findViewById(R.id.mCheckBox);
            managerView = itemView.findViewById(R.id.mManagerView);
        }

        /**
         * Checks run in order root, unactivated, blocked, admin, and the first match wins. A user
         * who is both blocked and admin gets the block icon. 0 means no icon.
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

        /**
         * Outside simple mode, the job title is shown only when it is non-empty and the status
         * icon only when getStatusIconRes is non-zero.
         */
        void bind(UserObj user, boolean simpleMode) {
            if (TextUtils.isEmpty(user.getFullName())) {
                nameView.setText("未设置名称");

            } else {
                nameView.setText(user.getFullName());
            }

            if (simpleMode) {
                jobTitleView.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
            } else {
                jobTitleView.setText(user.getJobTitle());
                jobTitleView.setVisibility(user.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);

                int statusIconRes = getStatusIconRes(user);
                if (statusIconRes != 0) {
                    statusIcon.setImageResource(statusIconRes);
                    statusIcon.setVisibility(View.VISIBLE);

                } else {
                    statusIcon.setVisibility(View.GONE);
                }
            }

            // A focusable child inside a list row would stop ListView from delivering item clicks,
            // so the check box is made non-focusable.
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
        }
    }

    /**
     * Reads the outer activity's contacts list directly, so it has no copy of its own to keep in
     * sync.
     */
    class ContactListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contacts == null ? 0 : contacts.size();
        }

        @Override
        public Contact getItem(int position) {
            return contacts == null ? null : contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change whenever the list is refilled.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // 用户/部门 两种view
            return 2;
        }

        /**
         * Users are type 0 and every other contact is type 1. This keeps each value inside the
         * range 0 to getViewTypeCount() minus 1, which ListView requires.
         */
        @Override
        public int getItemViewType(int position) {
            Contact contact = contacts.get(position);
            int type = 0;
            if (contact.isUser()) {
                type = 0;

            } else {
                type = 1;
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            Contact contact = contacts.get(position);
            if (type == 0) {
                return getUserView(contact, convertView, parent, getLayoutInflater());

            } else if (type == 1) {
                return getDepartView(contact, convertView, parent, getLayoutInflater());
            }

            // Reached only for a type other than 0 or 1, which getItemViewType never returns.
            return convertView;
        }

    }

}
