/*
 * A full-width popup listing DictModel entries in a RecyclerView for single choice. The adapter
 * reads the outer list, the selected item and the icon resource directly. Both setSelectedItem and
 * a row tap update selectedItem and rebind every row, and a tap also passes the chosen item to the
 * callback. The list is measured once in the constructor and capped in height, so long lists
 * scroll.
 */
package com.pelvara.app.oa.projects.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class ProjectListPopupWindow extends PopupWindow {

    /**
     * Held by reference and read on every bind and count; its size at construction decides the
     * measured height.
     */
    private List<DictModel> items;
    private Callback<DictModel> callback;
    private SingleListAdapter adapter;
    /**
     * Matched to rows by id rather than by identity, so a copy with the same id still marks its
     * row; null marks no row.
     */
    private DictModel selectedItem;
    /**
     * Zero keeps the icon from the row layout; any other value replaces it on every bind.
     */
    private int selectedIconRes;

    /**
     * Same as the three-argument form, with selectedIconRes as the mark shown on the selected row
     * instead of the layout's own icon.
     */
    public ProjectListPopupWindow(BaseActivity context, List<DictModel> items, int selectedIconRes, Callback<DictModel> callback) {
        // The full setup runs first; the icon is only read later, when rows are bound.
        this(context, items, callback);
        this.selectedIconRes = selectedIconRes;
    }

    public ProjectListPopupWindow(BaseActivity context, List<DictModel> items, Callback<DictModel> callback) {
        super(context);
        this.items = items;
        this.callback = callback;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A fully transparent color, so only the layout's own background shows.
        ColorDrawable cd = new ColorDrawable(0x0000);
        setBackgroundDrawable(cd);

        View view = LayoutInflater.from(context).inflate(R.layout.popup_simple_select_project, null);
        RecyclerView rvList = view.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        adapter = new SingleListAdapter(context);
        rvList.setAdapter(adapter);

        setContentView(view);
        // The content is not laid out yet, so the list is measured here, and its pixel height is
        // converted to dp before the comparison. For example, a list measuring 500dp is fixed at
        // 380dp and scrolls, while one measuring 300dp keeps its wrap-content height.
        Utils.measureView(rvList);
        ViewGroup.LayoutParams layoutParams = rvList.getLayoutParams();
        // Limit the list height to 380dp
        if (Utils.px2dp(rvList.getMeasuredHeight()) > 380) {
            layoutParams.height = Utils.dp2px(380.0F);
            rvList.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rebinds all rows so the mark moves, and passing null clears it; the callback is not called.
     */
    public void setSelectedItem(DictModel selectedItem) {
        this.selectedItem = selectedItem;
        adapter.notifyDataSetChanged();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView selectedIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_text);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }
    }

    private class SingleListAdapter extends RecyclerView.Adapter<ViewHolder> {

        private LayoutInflater inflater;

        public SingleListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DictModel item = items.get(position);
            holder.nameText.setText(item.name);
            if (selectedIconRes != 0) {
                holder.selectedIcon.setImageResource(selectedIconRes);
            }
            // INVISIBLE rather than GONE keeps the icon's space, so the row text stays in place
            // whether or not the row is marked.
            holder.selectedIcon.setVisibility(selectedItem != null && item.id == selectedItem.id ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The popup stays open after a tap. The callback receives the item after the
                    // rows are rebound, and closing is left to it or to the caller.
                    selectedItem = item;
                    notifyDataSetChanged();
                    if (callback != null) {
                        callback.call(selectedItem);
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_select_single_project, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
