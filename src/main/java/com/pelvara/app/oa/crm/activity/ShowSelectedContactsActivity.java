/*
 * Shows a list of selected contacts that can be read-only or editable, and can hand the edited
 * list back to a caller. A caller starts it through one of two runActivity overloads. The contacts
 * travel as a Serializable bundle extra, and the confirm callback is stored in App's shared data
 * under this class. onCreate reads both back and then initView builds the list. When deletion is
 * allowed, each row shows a delete icon that removes that contact from the activity's contacts
 * list. Selecting a menu item passes that same list to the callback and then closes the screen.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowSelectedContactsActivity extends RootActivity {

    @BindView(R.id.recycleView_customer_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    /**
     * Owned by this activity and filled once in onCreate; convert and the delete handler read and
     * change this list directly by position.
     */
    private List<ContactModel> contacts = new ArrayList<>();
    /**
     * Read from the can_delete extra, which is false if absent. It decides whether rows show a
     * delete icon and whether the confirm menu item is inflated.
     */
    private boolean canDelete;

    /**
     * Read from App's shared data in onCreate and may be null, so every use checks it first.
     */
    private OnConfrimCallback callback;

    /**
     * Must run after ButterKnife.bind and after contacts and canDelete are filled in, because the
     * bound views and the adapter depend on them.
     */
    private void initView() {
        initToolbar();
        setTitle("已选联系人");

        TextView mEmptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
        ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
        // The placeholder's text and image are set up here, but its visibility changes only after
        // a deletion.
        mEmptyTitle.setText("暂无联系人");
        emptyImage.setImageResource(R.drawable.crm_empty_contact);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerCommonAdapter adapter = new RecyclerCommonAdapter<ContactModel>(contacts, this) {
            @Override
            public void convert(ViewHolder holder, final int i) {
                ContactModel contact = contacts.get(i);
                TextView name = holder.getTextView(R.id.tv_contact_name);
                ImageView delete = holder.getImageView(R.id.img_delete_contact);
                name.setText(contact.getName());

                if (canDelete) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            // i is the position captured when the row was bound. The range check
                            // ignores a position that no longer exists: with 2 contacts left, a
                            // stale i of 2 is dropped. notifyDataSetChanged then rebinds every
                            // row, so each listener captures its new position.
                            if (ArrayUtils.isNotEmpty(contacts)) {
                                if (i >= 0 && i < contacts.size()) {
                                    contacts.remove(i);
                                    notifyDataSetChanged();
                                    // Shows the placeholder once the last contact is removed and
                                    // hides it while any remain.
                                    mEmptyView.setVisibility(contacts.size() == 0 ? View.VISIBLE : View.GONE);
                                }
                            }
                        }
                    });
                } else {
                    delete.setVisibility(View.GONE);
                }
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_show_selected_contact;
            }
        };

        mRecyclerView.setAdapter(adapter);
        // Converted once from 10 dp. Every row except adapter position 0 gets this as a top gap,
        // so there is no gap above the first item.
        final int spacing = Utils.dp2px(10.0F);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = spacing;
                }
            }
        });
    }

    /**
     * The list is cast to Serializable, so it must be a Serializable implementation such as
     * ArrayList or the cast throws. The callback is not put in the bundle; it is stored in App
     * under this class and read back in onCreate.
     */
    public static void runActivity(Context act, List<ContactModel> contacts, boolean canDelete, OnConfrimCallback callback) {
        Intent intent = new Intent(act, ShowSelectedContactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_contacts", (Serializable) contacts);
        App.putData(ShowSelectedContactsActivity.class, callback);
        bundle.putBoolean("can_delete", canDelete);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_crmdata);
        ButterKnife.bind(this);

        // Unchecked cast of the extra. A null or empty list leaves contacts empty.
        List<ContactModel> customers = (List<ContactModel>) getIntent().getSerializableExtra("selected_contacts");
        if (ArrayUtils.isNotEmpty(customers)) {
            contacts.addAll(customers);
        }
        canDelete = getIntent().getBooleanExtra("can_delete", false);
        callback = (OnConfrimCallback) App.getData(ShowSelectedContactsActivity.class);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only editable screens get the confirm item, so read-only launches show no menu action.
        if (canDelete) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("确定");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for any selected menu item, not only the confirm one. The current contacts, after
        // any deletions, go to the callback, and then the screen finishes.
        if (callback != null) {
            callback.onConfirm(contacts);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read-only variant. It converts the associate data with ContactModel.convertAssociate2,
     * forces can_delete to false, and stores no callback.
     */
    public static void runActivity(Context act, CrmContactAssociateType type) {
        Intent intent = new Intent(act, ShowSelectedContactsActivity.class);
        List<ContactModel> contacts = ContactModel.convertAssociate2(type.getData());
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_contacts", (Serializable) contacts);
        bundle.putBoolean("can_delete", false);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    /**
     * Receives the contacts that remain after deletions.
     */
    public interface OnConfrimCallback {
        void onConfirm(List<ContactModel> contacts);
    }
}
