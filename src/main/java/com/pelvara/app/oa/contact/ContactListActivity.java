/*
 * Shows contacts in a list, either from a fixed set of ids or from the sections of one department.
 * Taps open a user's detail screen or a group chat. runActivity passes launch parameters by
 * storing them in a per-class slot of the application object; onCreate reads them back and falls
 * back to defaults when the slot is empty. onCreate then wires the list and calls onInitData and
 * loadContacts, two protected hooks that the search subclass replaces. The adapter draws users and
 * other contacts with two view types and recycled holders, and bindAvatar picks the picture for
 * each row.
 */
package com.pelvara.app.oa.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.util.AvatarLoader;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 联系人列表界面
 */
public class ContactListActivity extends BaseActivity {

    /**
     * Never null after onCreate, because a missing stored object is replaced with
     * ContactListParams.createDefault().
     */
    protected ContactListParams params;

    @Bind(R.id.mListView)
    ListView mListView;

    protected ContactListAdapter contactAdapter;

    /**
     * Backing list for both the adapter and the click listeners. A ListView position indexes
     * straight into it.
     */
    protected ArrayList<Contact> contacts = new ArrayList<>();

    /**
     * The parameters are always stored under ContactListActivity.class, never under
     * targetActivity, so any subclass opened this way reads them with the same key in onCreate.
     * The activity started is contactparams.targetActivity, which lets this one call also open the
     * search screen.
     */
    public static void runActivity(Context context, ContactListParams contactparams) {
        WbgApplicationLike.storeObjectForActivity(ContactListActivity.class, contactparams);
        Intent intent = new Intent(context, contactparams.targetActivity);
        context.startActivity(intent);
    }

    /**
     * Package-private so a subclass in this package can return its own layout. That layout must
     * still contain mListView for binding.
     */
    int getLayoutId() {
        return R.layout.contact_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before ButterKnife.bind, which looks up mListView inside it.
        setContentView(getLayoutId());
        setupToolbar();
        ButterKnife.bind(this);
        params = (ContactListParams) WbgApplicationLike.getObjectForActivity(ContactListActivity.class);
        if (params == null) params = ContactListParams.createDefault();
        setTitle(params.title);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions map one-to-one onto contacts, the same list the adapter draws from.
                Contact contact = contacts.get(position);
                if (contact != null)
                    OnClickContact(contact, ContactListActivity.this);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = contacts.get(position);
                if (contact != null)
                    OnLongClickContact(contact, ContactListActivity.this);
                // Returning true consumes the long press, so a normal click is not also delivered
                // for it.
                return true;
            }
        });

        // The adapter is attached before onInitData and loadContacts run, so loadContacts can
        // refresh it directly.
        contactAdapter = new ContactListAdapter();

        mListView.setAdapter(contactAdapter);

        onInitData();

        loadContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        // The search item is shown here; the search subclass hides it again in
        // onPrepareOptionsMenu.
        menu.findItem(R.id.search).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Search starts here, but the item is still passed to super and super's result is
        // returned.
        if (id == R.id.search) {
            startSearch();
        }

        return super.onOptionsItemSelected(item);
    }

    public void startSearch() {
        // Changes go to a clone, so the title, target and listener fields set below are not
        // written onto this.params.
        ContactListParams params = (ContactListParams) this.params.clone();
        params.title = "";
        params.targetActivity = ContactListSearchActivity.class;
        // Both listeners route taps back into this activity's handlers. They return true, which in
        // OnClickContact skips the default handling.
        params.onClickListener = new ContactListParams.ContactClickListener() {
            @Override
            public boolean onContactClick(Contact contact, Context context) {
                ContactListActivity.this.OnClickContact(contact, context);
                return true;
            }
        };
        params.onLongClickListener = new ContactListParams.ContactLongClickListener() {
            @Override
            public boolean onContactLongClick(Contact contact, Context context) {
                ContactListActivity.this.OnLongClickContact(contact, context);
                return true;
            }
        };
        // hostActivity lets the search screen hand clicks and row views back to this activity.
        params.hostActivity = this;
        ContactListActivity.runActivity(this, params);
    }

    /**
     * Hook run once from onCreate, after the adapter is attached and before loadContacts. It is
     * empty here.
     */
    protected void onInitData() {

    }

    /**
     * Rebuilds contacts from params. An explicit id list wins; otherwise the department's sections
     * are flattened in order. A departId of 0 is rewritten to -1 in params itself before the
     * lookup. A positive id whose department fails DepartObj.isValidDepart closes the screen
     * without refreshing the adapter. Example: sections holding 2 and 3 contacts give a five-item
     * list in section order.
     */
    protected void loadContacts() {
        contacts.clear();
        if (params.contactIds != null) {
            contacts.addAll(ContactManager.getInstance().getContacts((Collection) params.contactIds));
        } else {
            if (params.departId == 0l)
                params.departId = -1l;
            else if (params.departId > 0 && !DepartObj.isValidDepart(ContactManager.getInstance().getDepart(params.departId))) {
                finish();
                return;
            }
            List<ContactSection> sections = ContactManager.getInstance().getSections(params.departId, false, true);
            for (ContactSection section : sections) {
                contacts.addAll(section.contacts);
            }
        }
        // The null check covers a call made before onCreate has created the adapter.
        if (contactAdapter != null)
            contactAdapter.notifyDataSetChanged();
    }


    /**
     * Reads the outer contacts list directly, so callers change that list and then call
     * notifyDataSetChanged.
     */
    class ContactListAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getContact(position);
        }

        @Override
        public int getCount() {
            return contacts == null ? 0 : contacts.size();
        }

        public Contact getContact(int index) {
            return contacts == null ? null : contacts.get(index);
        }

        /**
         * Two view types make the ListView keep user rows and other rows in separate recycle
         * pools. As a result, getUserView and getDepartView only ever receive a convertView of
         * their own layout and can cast its tag to their holder.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Users are type 0 and every other contact is type 1; getView branches on exactly these
         * values.
         */
        @Override
        public int getItemViewType(int position) {
            Contact contact = contacts.get(position);
            if (contact.isUser()) {
                return 0;
            }
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            int type = getItemViewType(position);

            Contact contact = contacts.get(position);

            if (type == 0) {
                view = getUserView(contact, view, parent, getLayoutInflater());
            } else if (type == 1) {
                view = getDepartView(contact, view, parent, getLayoutInflater());
            }

            return view;
        }
    }

    /**
     * A configured onClickListener gets the first chance, and returning true stops here. Otherwise
     * a user opens its detail screen, and a group opens a chat with its id, target type and full
     * name as extras. Any other contact type does nothing.
     */
    public void OnClickContact(Contact contact, Context context) {
        if (params.onClickListener != null && params.onClickListener.onContactClick(contact, context))
            return;
        if (contact instanceof UserObj) {
            UserContactDetailActivity.runActivity(ContactListActivity.this, contact.getSId());
        } else if (contact instanceof GroupObj) {
            Intent intent = new Intent(this, ChatMessageActivity.class);
            intent.putExtra("to_id", contact.getSId());
            intent.putExtra("type", ((GroupObj) contact).getTargetType());
            intent.putExtra("chat_title", contact.getFullName());
            startActivity(intent);
        }

    }

    /**
     * Long presses have no default action; they reach params.onLongClickListener only when one is
     * set.
     */
    public void OnLongClickContact(Contact contact, Context context) {
        if (params.onLongClickListener != null)
            params.onLongClickListener.onContactLongClick(contact, context);
    }


    /**
     * Reuses the ContactUserHolder in convertView's tag when recycling; otherwise it inflates the
     * user row and stores a new holder in the tag. Only UserObj contacts are filled in. topUser is
     * passed as true, so the job title and status icon are hidden, and the manager label is always
     * gone.
     */
    protected View getUserView(Contact contact, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ContactUserHolder holder;
        if (convertView != null) {
            holder = (ContactUserHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contacts_item_new, parent, false);
            holder = new ContactUserHolder(convertView);
            convertView.setTag(holder);
        }
        if (contact instanceof UserObj) {
            UserObj user = (UserObj) contact;
            holder.bind(user, true);
            bindAvatar(holder.mAvatarView, holder.mDepartText, user);
            holder.mManagerView.setVisibility(View.GONE);
            hideCheckBox(holder.mCheckBox, user);
        }

        return convertView;
    }


    /**
     * Uses the same recycle-or-inflate pattern for non-user rows. On every bind the indexView
     * width is reset to 1 dp, converted to pixels by ScreenUtils.dp2px.
     */
    protected View getDepartView(Contact contact, View convertView, ViewGroup parent, LayoutInflater inflater) {
        DepartHolder holder;
        if (convertView != null) {
            holder = (DepartHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contacts_depart_item, parent, false);
            holder = new DepartHolder(convertView);
            convertView.setTag(holder);
        }
        holder.bind(contact);
        bindAvatar(holder.mAvatarView, holder.mDepartText, contact);
        hideCheckBox(holder.mCheckbox, contact);
        ViewGroup.LayoutParams params = holder.indexView.getLayoutParams();
        params.width = ScreenUtils.dp2px(1.0F);
        holder.indexView.setLayoutParams(params);
        return convertView;
    }

    /**
     * The base version hides the checkbox for every row and does not look at the contact.
     */
    protected void hideCheckBox(CheckBox checkBox, Contact obj) {
        checkBox.setVisibility(View.GONE);
    }


    /**
     * Users go to AvatarLoader. For other contacts, an id of -6 gets a fixed resource image, and a
     * group that is not a department group gets its small network avatar. Everything else gets a
     * fixed background with the first character of its trimmed name drawn on top, or 部 when the
     * name is blank. Example: a department named " Sales " shows "S".
     */
    protected void bindAvatar(SimpleDraweeView avatarView, TextView textView, Contact contact) {
        long depart = contact.getId();
        // Hidden first so that a recycled row does not keep the letter from a department it showed
        // before.
        textView.setVisibility(View.INVISIBLE);
        if (!contact.isUser()) {
            if (depart == -6) {
                avatarView.setImageURI(Uri.parse("res:///2130969483"));
            } else if (contact.isGroup() && !((GroupObj) contact).isDepartGroup()) {
                avatarView.setImageURI(Uri.parse("res:///2130969483"));
                avatarView.setImageURI(ImageUtil.getImageUri(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                avatarView.setImageURI(Uri.parse("res:///2130969195"));
                textView.setVisibility(View.VISIBLE);

                // 部门没有头像时显示名称首字
                String name = contact.getFullName().trim();
                if (name.length() > 0)
                    textView.setText(String.valueOf(name.trim().charAt(0)));
                else
                    textView.setText("部");
            }

        } else {
            AvatarLoader.loadAvatar(avatarView, contact);
        }
    }

    /**
     * Views of one user row, bound in the constructor and kept in the row's tag for reuse.
     */
    static class ContactUserHolder {

        @Bind(R.id.mAvatarView)
        SimpleDraweeView mAvatarView;
        @Bind(R.id.mDepartText)
        TextView mDepartText;
        @Bind(R.id.photo_layout)
        RelativeLayout photoLayout;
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
         * An empty full name shows a placeholder. With topUser true, the job title and status icon
         * are hidden. Otherwise the job title shows only when it is non-empty, and the status icon
         * shows only when getStatusIconRes finds one. The checkbox is made non-focusable so it
         * does not take focus from the list row and block item clicks.
         */
        void bind(UserObj obj, boolean topUser) {
            if (TextUtils.isEmpty(obj.getFullName())) {
                mNameView.setText("未设置名称");
            } else {
                mNameView.setText(obj.getFullName());
            }
            if (topUser) {
                mJobTitleView.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            } else {
                mJobTitleView.setText(obj.getJobTitle());
                mJobTitleView.setVisibility(obj.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);

                int res = getStatusIconRes(obj);
                if (res != 0) {
                    mStatusIcon.setImageResource(res);
                    mStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    mStatusIcon.setVisibility(View.GONE);
                }

            }

            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }


        /**
         * The first match wins, in the order root, unactivated, blocked, admin; a root user who is
         * also an admin gets the root icon. A result of 0 means no icon.
         */
        int getStatusIconRes(UserObj obj) {
            return obj.isRoot() ? R.drawable.contact_status_root
                    : obj.isUnActivated() ? R.drawable.contact_status_unactivated
                    : obj.isBlocked() ? R.drawable.contact_status_block
                    : obj.isAdmin() ? R.drawable.contact_status_admin
                    : 0;
        }
    }

    /**
     * Views of one non-user row. Its bind shows only the name and hides the number and the right
     * arrow.
     */
    static class DepartHolder {


        @Bind(R.id.mAvatarView)
        SimpleDraweeView mAvatarView;
        @Bind(R.id.mDepartText)
        TextView mDepartText;
        @Bind(R.id.mNameView)
        TextView mNameView;
        @Bind(R.id.mUnderline)
        View mUnderline;
        @Bind(R.id.mCheckbox)
        CheckBox mCheckbox;
        @Bind(R.id.mRightArrow)
        ImageView mRightArrow;
        @Bind(R.id.indexView)
        LinearLayout indexView;
        @Bind(R.id.mNumber)
        TextView mNumber;

        DepartHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bind(Contact contact) {
            mNameView.setText(contact.getFullName());
            mNumber.setVisibility(View.GONE);
            mRightArrow.setVisibility(View.GONE);
        }
    }
}
