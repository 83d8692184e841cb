/*
 * Shows a bottom-sheet list that serves one of three menus, chosen by dialogType: task status
 * (state codes 1–2), sort order (3–7) or filter (8–10). selectedStates keeps the current choice
 * for each menu, with index 0 for status, 1 for sort and 2 for filter, and the adapter marks items
 * whose code matches one of them. changeType rebuilds the items, updates the title, refreshes the
 * list and shows the dialog. On first show, onCreate inflates the layout, wires the list and sizes
 * the window. Tapping an item stores its code in the current menu's slot, tells
 * OnPopItemClickListener and dismisses.
 */
package com.pelvara.app.oa.projects.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.BottomDialogModel;

import java.util.ArrayList;
import java.util.List;

public class TaskBottomDialog extends Dialog {
    private MyAdapter adapter;
    public List<BottomDialogModel> items;
    private TextView titleView;
    /**
     * The defaults select code 2 (ongoing), 3 (default sort) and 8 (all tasks). A slot holding 0
     * matches no item.
     */
    private int[] selectedStates = new int[]{2, 3, 8};
    /**
     * 1 is status, 2 sort and 3 filter. It sets which slot a tap writes, which items are built and
     * the title.
     */
    private int dialogType = 1;
    private boolean showTitle = true;
    /**
     * For width and height, 0 means onCreate uses its default size.
     */
    private int width = 0;
    private int height = 0;
    public Window window;
    public Context context;
    public OnPopItemClickListener itemClickListener;

    public TaskBottomDialog(Context context, OnPopItemClickListener itemClickListener) {
        super(context, R.style.myalertdialog);
        this.context = context;
        // context must be set before this call, because buildItems reads strings through it.
        items = buildItems(1);
        window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.PopupFromBottom);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Any type other than 1 to 3 gives an empty list.
     */
    private List<BottomDialogModel> buildItems(int dialogType) {
        List<BottomDialogModel> models = new ArrayList<>();
        BottomDialogModel bottomDialogModel = null;
        if (dialogType == 1) {// 状态
            bottomDialogModel = BottomDialogModel.newInstance(
                    R.drawable.task_list_dialog_complete,
                    context.getString(R.string.task_list_completed), 1);
            models.add(bottomDialogModel);
            bottomDialogModel = BottomDialogModel.newInstance(
                    R.drawable.task_list_dialog_doing,
                    context.getString(R.string.task_list_ongoing), 2);
            models.add(bottomDialogModel);

        } else if (dialogType == 2) {// 排序
            bottomDialogModel = BottomDialogModel.newInstance(
                    R.drawable.task_list_dialog_defsort,
                    context.getString(R.string.task_list_sort_default), 3);
            models.add(bottomDialogModel);
            bottomDialogModel = BottomDialogModel.newInstance(
                    R.drawable.task_list_dialog_createtime,
                    context.getString(R.string.task_list_ref_cdate), 4);
            models.add(bottomDialogModel);
            bottomDialogModel = BottomDialogModel.newInstance(
                    R.drawable.task_list_dialog_endtime,
                    context.getString(R.string.task_list_ref_edate), 5);
            models.add(bottomDialogModel);
            bottomDialogModel = BottomDialogModel.newInstance(
                    R.drawable.task_list_dialog_priority,
                    context.getString(R.string.task_list_ref_priority), 6);
            models.add(bottomDialogModel);
            // 只有项目任务 关联项目才有用
            if (this.selectedStates[2] != 9) {
                bottomDialogModel = BottomDialogModel.newInstance(
                        R.drawable.task_list_dialog_project,
                        context.getString(R.string.task_list_ref_project), 7);
                models.add(bottomDialogModel);
            } else {
                if (this.selectedStates[1] == 7) {
                    this.selectedStates[1] = 3;
                }
            }
        } else if (dialogType == 3) {// 筛选
            bottomDialogModel = BottomDialogModel.newInstance(
                    R.drawable.task_list_dialog_alltask,
                    context.getString(R.string.task_list_screening_all), 8);
            models.add(bottomDialogModel);
            bottomDialogModel = BottomDialogModel.newInstance(
                    R.drawable.task_list_dialog_showtask,
                    context.getString(R.string.task_list_screening_ordinary), 9);
            models.add(bottomDialogModel);
            bottomDialogModel = BottomDialogModel.newInstance(
                    R.drawable.task_list_dialog_protask,
                    context.getString(R.string.task_list_screening_project), 10);
            models.add(bottomDialogModel);
        }
        return models;
    }

    public interface OnPopItemClickListener {
        void onItemClick(BottomDialogModel model);
    }

    /**
     * Called from onCreate after setContentView, so the title follows the dialogType set at that
     * moment. A tap on the outer layout dismisses.
     */
    public void initViews() {
        // 对标题控件做判断设置值
        titleView = findViewById(R.id.title);
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (dialogType == 1) {
            titleView.setText(context.getString(R.string.task_list_state));
        } else if (dialogType == 2) {
            titleView.setText(context.getString(R.string.task_list_sort));
        } else if (dialogType == 3) {
            titleView.setText(context.getString(R.string.task_list_screening));
        }
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        ListView mListView = this.findViewById(R.id.mListView);
        adapter = new MyAdapter();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                BottomDialogModel item = (BottomDialogModel) parent
                        .getItemAtPosition(position);
                // The choice is saved into selectedStates only when a listener is set. dismiss
                // runs in every case.
                if (item != null) {
                    if (itemClickListener != null) {
                        if (dialogType == 1) {
                            selectedStates[0] = item.state;
                        } else if (dialogType == 2) {
                            selectedStates[1] = item.state;
                        } else if (dialogType == 3) {
                            selectedStates[2] = item.state;
                        }
                        itemClickListener.onItemClick(item);
                    }
                }

                dismiss();
            }
        });
        mListView.setAdapter(adapter);
    }

    public TaskBottomDialog setWindowAnimation(int windowAnimation) {
        if (window != null) {
            window.setWindowAnimations(windowAnimation);
        }
        return this;
    }

    /**
     * A null or empty list is ignored, and changeType later overwrites any list set here.
     */
    public TaskBottomDialog setItems(List<BottomDialogModel> items) {
        if (items != null && items.size() > 0) {
            this.items = items;
        }
        return this;
    }

    public TaskBottomDialog setGravity(int gravity) {
        if (window != null) {
            window.setGravity(gravity);
        }
        return this;
    }

    /**
     * Only onCreate applies height, so it must be set before the first show.
     */
    public TaskBottomDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public TaskBottomDialog setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    /**
     * A non-zero status replaces slot 0 and zeroes the sort and filter slots, so none of their
     * items is marked. For example, setSelectedState(1) gives {1,0,0}. A later sort menu then
     * includes code 7, because slot 2 is not 9.
     */
    public TaskBottomDialog setSelectedState(int selectedState) {
        if (selectedState != 0) {
            selectedStates[0] = selectedState;
            selectedStates[1] = 0;
            selectedStates[2] = 0;
        }
        return this;
    }

    public TaskBottomDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    static class ViewHolder {
        ImageView icon, stateIcon;
        TextView title;
    }

    /**
     * Reads the items field on each call, so the new list from changeType shows after
     * notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // 没有缓存创建holder 并且缓存进convertView
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.my_task_list_dialog_item, parent, false);
                holder.icon = convertView.findViewById(R.id.item_icon);
                holder.stateIcon = convertView.findViewById(R.id.item_state_icon);
                holder.title = convertView.findViewById(R.id.item_txt);
                convertView.setTag(holder);
            } else {
                // 有缓存 则holder是已有的
                holder = (ViewHolder) convertView.getTag();
            }
            BottomDialogModel model = items.get(position);
            if (model != null) {
                if (model.imgId > 0) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(
                            model.imgId));
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                holder.title.setText(model.title);
                // Each menu's codes differ from the others', so only the current menu's saved
                // choice can match here. For example, with {2,4,8} the sort menu marks item 4.
                if (model.state == selectedStates[0] || model.state == selectedStates[1] || model.state == selectedStates[2]) {
                    holder.stateIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.stateIcon.setVisibility(View.GONE);
                }
            }
            return convertView;

        }
    }

    /**
     * Before the first show, titleView and adapter are null and are skipped; initViews then sets
     * the title from the new dialogType. show() is called on every change.
     */
    public void changeType(int type) {
        dialogType = type;
        items = buildItems(type);
        if (titleView != null) {
            if (type == 1) {
                titleView.setText(context.getString(R.string.task_list_state));
            } else if (type == 2) {
                titleView.setText(context.getString(R.string.task_list_sort));
            } else if (type == 3) {
                titleView.setText(context.getString(R.string.task_list_screening));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_task_list_dialog);
        initViews();
        // The default width is MATCH_PARENT, and the default height is two thirds of the display
        // height, for example 1920 gives 1280. The cast requires context to be an Activity.
        window.setLayout(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width,
                height == 0 ? ((Activity) context).getWindowManager()
                        .getDefaultDisplay().getHeight() * 2 / 3 : height);
    }
}
