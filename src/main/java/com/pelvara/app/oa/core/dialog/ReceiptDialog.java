/*
 * Bottom sheet that lists who has and hasn't read something, as a five-column grid of user avatars
 * and names under section headers. setData copies the two lists into the dialog's own lists.
 * onCreate builds the adapter from those lists, and any later setData call rebuilds the adapter's
 * flat item list and refreshes the grid. Headers fill a whole row through a span-size lookup, and
 * tapping a user opens that user's contact detail screen.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class ReceiptDialog extends Dialog implements View.OnClickListener {
    /**
     * These are the dialog's own copies: setData clears and refills them, so the caller's lists
     * are neither kept nor modified.
     */
    private ArrayList<UserMeta> readUsers = new ArrayList<>();
    private ArrayList<UserMeta> unreadUsers = new ArrayList<>();
    private ReceiptAdapter adapter;

    public ReceiptDialog(Activity activity) {
        super(activity, R.style.Theme_at_her);
    }

    /**
     * A null or empty argument leaves that list empty. Before onCreate the adapter is null, so
     * only the copies change and onCreate picks them up; after onCreate the items are rebuilt and
     * the whole grid is redrawn.
     */
    public void setData(ArrayList<UserMeta> readUsers, ArrayList<UserMeta> unreadUsers) {
        PelvaraLog.traceBegin("setData");
        this.readUsers.clear();
        this.unreadUsers.clear();
        if (readUsers != null && readUsers.size() > 0) this.readUsers.addAll(readUsers);
        if (unreadUsers != null && unreadUsers.size() > 0) this.unreadUsers.addAll(unreadUsers);
        if (adapter != null) {
            adapter.rebuildItems(getContext(), this.readUsers, this.unreadUsers);
            adapter.notifyDataSetChanged();
        }
        PelvaraLog.traceEnd("setData");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_layout);

        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation); //添加弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 70% of the screen height, truncated to an int; for example, 1920 px gives 1344 px.
        int h = (int) ((Utils.getScreenHeight(getContext())) * 0.7);
        wl.height = h;
        window.setAttributes(wl);

        findViewById(R.id.btn_close).setOnClickListener(this);

        RecyclerView view = findViewById(R.id.users_grid);
        // Five columns; each user cell takes one span.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        view.setLayoutManager(layoutManager);
        adapter = new ReceiptAdapter(getContext(), readUsers, unreadUsers, layoutManager);
        view.setAdapter(adapter);
    }

    /**
     * Type 1 is a header that holds only a section label; any other type is a user cell with a
     * photo and a name.
     */
    private static class ReceiptViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private SimpleDraweeView photo;

        public ReceiptViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 1) {
                textView = itemView.findViewById(R.id.section);
            } else {
                photo = itemView.findViewById(R.id.user_photo);
                textView = itemView.findViewById(R.id.user_name);
            }
        }

        /**
         * Holders are recycled, so each bind replaces a user cell's click listener with one that
         * points at the current item's user.
         */
        public void bind(final GridItem item) {
            if (item.isHeader) {
                textView.setText(item.title);
            } else if (item.user != null) {
                photo.setImageURI(ImageUtil.getImageUrl(item.user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                textView.setText(item.user.fullname);
                itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        UserContactDetailActivity.runActivity(itemView.getContext(), item.user.id);
                    }
                });
            }
        }
    }

    /**
     * A header carries only a title and a user entry only a user. isHeader decides which field
     * bind and getItemViewType read.
     */
    private static class GridItem {
        public boolean isHeader;
        public String title;
        public UserMeta user;

        public GridItem(boolean isHeader, String title) {
            this.isHeader = isHeader;
            this.title = title;
        }

        public GridItem(boolean isHeader, UserMeta user) {
            this.isHeader = isHeader;
            this.user = user;
        }
    }

    private static class ReceiptAdapter extends RecyclerView.Adapter<ReceiptViewHolder> {
        private ArrayList<GridItem> items = new ArrayList<>();
        private LayoutInflater inflater;

        public ReceiptAdapter(Context context, List<UserMeta> readUsers, List<UserMeta> unreadUsers,
                              final GridLayoutManager layoutManager) {
            inflater = LayoutInflater.from(context);
            rebuildItems(context, readUsers, unreadUsers);

            // Header positions span every column, so each section label sits on its own row. The
            // lookup reads items at the time it is called, so it stays correct after rebuildItems.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isHeader = items.get(position).isHeader;
                    return isHeader ? layoutManager.getSpanCount() : 1;
                }
            });
        }

        /**
         * Flattens both lists into one: the unread header and its users first, then the read
         * header and its users. A section is left out when its list is empty. For example, 2
         * unread and 3 read users give 7 items: header, 2 users, header, 3 users. readUsers must
         * not be null here.
         */
        public void rebuildItems(Context context, List<UserMeta> readUsers, List<UserMeta> unreadUsers) {
            items.clear();
            if (!CollectionUtils.isEmpty(unreadUsers)) {
                // The header title is the string resource with the section's count filled in.
                items.add(new GridItem(true, String.format(context.getString(R.string.unreadedNum), String.valueOf(unreadUsers.size()))));
                for (UserMeta user : unreadUsers) {
                    items.add(new GridItem(false, user));
                }
            }
            if (!readUsers.isEmpty()) {
                items.add(new GridItem(true, String.format(context.getString(R.string.readedNum), String.valueOf(readUsers.size()))));
                for (UserMeta user : readUsers) {
                    items.add(new GridItem(false, user));
                }
            }
        }

        @Override
        public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // viewType 1 is a header, matching getItemViewType. The same value is passed to the
            // holder so it looks up the matching views.
            if (viewType == 1) {
                view = inflater.inflate(R.layout.header_receipt_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.like_user_list_item, parent, false);
            }
            return new ReceiptViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(ReceiptViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).isHeader ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
