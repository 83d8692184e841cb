/*
 * Shows a dropdown popup that lists sort options in a RecyclerView, keeps one selected option and
 * its direction, and reports each tap to an OnSortListener. The controller, the popup and the
 * adapter all share the same sorts list. The public mutators change a Sort in place or append to
 * the list, refresh the adapter, and re-measure the popup so its height follows the visible rows.
 * In the constructor the sorts list and the adapter must be set up before the window, because the
 * window attaches the adapter when it is built.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class CrmSortController {

    /**
     * Held by reference and returned as-is by getSorts, so callers and this controller see the
     * same list; addSorts appends to it, so it must be a mutable list.
     */
    private List<Sort> sorts;
    private CrmSortController.CrmSortWindow window;
    private SortAdapter adapter;
    private Context context;
    private OnSortListener listener;

    public CrmSortController(Context context, List<Sort> sorts, String orderType, String orderDirection) {
        this.context = context;
        this.sorts = sorts;
        // Must run before the window is created: CrmSortWindow's constructor calls
        // setAdapter(adapter), and SortAdapter's constructor reads sorts to find the initial
        // selection.
        this.adapter = new SortAdapter(orderType, orderDirection);
        this.window = new CrmSortController.CrmSortWindow(this.context);
    }

    public interface OnSortListener {
        void onSortSelected(Sort sort, String orderDirection);
    }

    /**
     * Linear search that returns the first row whose orderType matches, or -1 if none does;
     * TextUtils.equals also treats two nulls as a match.
     */
    private int indexOfOrderType(String orderType) {
        int n = sorts.size();
        for (int i = 0; i < n; ++i) {
            if (TextUtils.equals(sorts.get(i).orderType, orderType)) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Nothing happens unless ArrayUtils reports newSorts as non-empty; the height is re-measured
     * because added rows may push the list past the popup's cap.
     */
    public void addSorts(List<Sort> newSorts) {
        if (ArrayUtils.isNotEmpty(newSorts)) {
            sorts.addAll(newSorts);
            adapter.notifyDataSetChanged();
            window.adjustHeight();
        }
    }

    public List<Sort> getSorts() {
        return sorts;
    }

    /**
     * The row is not removed: marking it GONE switches it to the hidden view type, so indices and
     * the adapter's selectedPosition stay valid.
     */
    public void hideSort(String orderType) {
        int index = indexOfOrderType(orderType);
        if (index >= 0) {
            sorts.get(index).visibility = View.GONE;
            adapter.notifyItemChanged(index);
            window.adjustHeight();
        }
    }

    /**
     * The displayed text is newName plus a fixed suffix, while title keeps the bare name; the
     * height is not re-measured because the row count does not change.
     */
    public void renameSort(String orderType, String newName) {
        int index = indexOfOrderType(orderType);
        if (index >= 0) {
            Sort sort = sorts.get(index);
            sort.title = newName;
            sort.content = newName + "排序";
            adapter.notifyItemChanged(index);
        }
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void setOnSortListener(OnSortListener listener) {
        this.listener = listener;
    }

    /**
     * An orderType that matches no row leaves the current selection and direction unchanged.
     */
    public void updateSelection(String orderType, String orderDirection) {
        window.selectSort(orderType, orderDirection);
    }

    public void showAsDropDown(View textView) {
        window.showAsDropDown(textView);
    }

    public void showSort(String orderType) {
        int index = indexOfOrderType(orderType);
        if (index >= 0) {
            sorts.get(index).visibility = View.VISIBLE;
            adapter.notifyItemChanged(index);
            window.adjustHeight();
        }
    }

    private class CrmSortWindow extends PopupWindow {

        private RecyclerView recyclerView;
        private View content;

        private CrmSortWindow(Context context) {
            super(context);

            // Setting a background drawable, even a fully transparent one, lets the focusable
            // popup dismiss on outside touches and the back key.
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            setAnimationStyle(R.style.PopupFromTop);

            content = LayoutInflater.from(context).inflate(R.layout.popup_crm_sort, null);

            recyclerView = content.findViewById(R.id.rv_sort_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(CrmSortController.this.context));
            recyclerView.setAdapter(adapter);

            setContentView(content);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            adjustHeight();
        }

        /**
         * The content is measured, its height is converted with px2dp, and the result is compared
         * with 370. For example, 1200px at density 3 is 400dp, so the height is fixed at
         * dp2px(370) and the list scrolls. 600px is 200dp, so the popup wraps its content.
         */
        public void adjustHeight() {
            Utils.measureView(content);
            // cap the popup height at 370dp
            int maxHeight = 370;
            if (Utils.px2dp(content.getMeasuredHeight()) > maxHeight) {
                setHeight(Utils.dp2px(maxHeight));
            } else {
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        /**
         * The old selectedPosition is notified before it is overwritten, so the previously
         * selected row is rebound as unselected; if no row matches, nothing is changed.
         */
        public void selectSort(String orderType, String orderDirection) {
            int n = sorts.size();
            for (int i = 0; i < n; ++i) {
                if (TextUtils.equals(sorts.get(i).orderType, orderType)) {
                    adapter.notifyItemChanged(adapter.selectedPosition);
                    adapter.selectedPosition = i;
                    adapter.orderDirection = orderDirection;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Owns the selection state, selectedPosition and orderDirection, which is changed both by row
     * taps and by selectSort.
     */
    private class SortAdapter extends RecyclerView.Adapter {

        private String orderDirection;
        /**
         * Stays at the int default of 0 when the initial orderType matches no row, so the first
         * row is then drawn as selected.
         */
        private int selectedPosition;

        private int normalViewType;
        private int hiddenViewType;

        public SortAdapter(String selectedOrderType, String orderDirection) {
            normalViewType = 0;
            hiddenViewType = 1;

            int n = sorts.size();
            for (int i = 0; i < n; ++i) {
                if (TextUtils.equals(sorts.get(i).orderType, selectedOrderType)) {
                    selectedPosition = i;
                    break;
                }
            }
            this.orderDirection = orderDirection;

        }

        @Override
        public int getItemCount() {
            return sorts == null ? 0 : sorts.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Both INVISIBLE and GONE map to the hidden type, which onCreateViewHolder backs with
            // a blank View instead of the item layout.
            switch (sorts.get(position).visibility) {
                case View.INVISIBLE:
                case View.GONE:
                    return hiddenViewType;
                default:
                    return normalViewType;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof SortViewHolder) {
                SortViewHolder viewHolder = (SortViewHolder) holder;
                final Sort sort = sorts.get(position);
                viewHolder.nameView.setText(sort.content);

                if (position == selectedPosition) {
                    viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
                    if (TextUtils.equals(orderDirection, "ASC")) {
                        viewHolder.orderIcon.setImageResource(R.drawable.crm_order_asc);
                    } else {
                        viewHolder.orderIcon.setImageResource(R.drawable.crm_order_desc);
                    }
                } else {
                    viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_666666));
                    viewHolder.orderIcon.setImageResource(R.drawable.crm_order_null);
                }

                viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Tapping the selected row flips its direction: ASC becomes DESC, and
                        // anything else, including null, becomes ASC. Tapping another row selects
                        // it with its preferred first direction. For example, with A selected as
                        // ASC, tapping A gives DESC, and tapping B, whose isDescFirstSelected is
                        // true, selects B as DESC.
                        if (position == selectedPosition) {
                            if (TextUtils.equals(orderDirection, "ASC")) {
                                orderDirection = "DESC";
                            } else {
                                orderDirection = "ASC";
                            }
                        } else {
                            orderDirection = sort.isDescFirstSelected ? "DESC" : "ASC";
                            selectedPosition = position;
                        }
                        // A full refresh redraws both the old and the new selected rows. The popup
                        // is dismissed before the listener runs, and setOnSortListener must have
                        // been called before any tap.
                        notifyDataSetChanged();
                        window.dismiss();
                        listener.onSortSelected(sort, orderDirection);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == normalViewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_customer_sort_window, parent, false);
                return new SortViewHolder(view);
            } else {
                View view = new View(context);
                return new RecyclerView.ViewHolder(view) {
                };
            }
        }

        private class SortViewHolder extends RecyclerView.ViewHolder {

            public ImageView orderIcon;
            public TextView nameView;

            public SortViewHolder(View itemView) {
                super(itemView);
                orderIcon = itemView.findViewById(R.id.img_order);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
