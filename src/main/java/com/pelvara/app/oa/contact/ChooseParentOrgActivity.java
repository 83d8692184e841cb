/*
 * Lets the user pick departments of the current organization from an indented list, either one at
 * a time or several with checkboxes, and reports the chosen ids through a callback. runActivity
 * parks a ChooseArgs object in the application-level store before starting the activity, and
 * onCreate reads it back, so the caller's callback and preselected ids reach the screen.
 * Selections accumulate in selectedIds, which the row click handler, the checkbox touch handler
 * and the adapter's checked state all share. In single-select mode a row tap completes the choice,
 * and the ok menu item submits the current selection in either mode.
 */
package com.pelvara.app.oa.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseParentOrgActivity extends BaseActivity {

    ChooseParentOrgActivity.ChooseArgs args;
    protected ListView listView;
    private List<DepartObj> departs;
    /**
     * Filled by copying the elements of args.selectedIds, so toggling does not change the caller's
     * list; this field is the list handed to the callback.
     */
    protected ArrayList<Long> selectedIds = new ArrayList<>();

    public static void runActivity(Context context, ChooseParentOrgActivity.ChooseArgs args) {
        // The args must be stored before the activity starts, since onCreate fetches them by this
        // same class key.
        WbgApplicationLike.storeObjectForActivity(ChooseParentOrgActivity.class, args);
        Intent intent = new Intent(context, ChooseParentOrgActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = (ChooseArgs) WbgApplicationLike.getObjectForActivity(ChooseParentOrgActivity.class);
        // Missing args fall back to defaults: single-select, no preselection and no callback, so a
        // row tap just closes the screen.
        if (args == null) {
            args = new ChooseArgs();
        }
        if (args.selectedIds != null) {
            selectedIds.addAll(args.selectedIds);
        }
        setContentView(R.layout.choose_parentorg_layout);
        initToolbar();
        if (args.isMultiSelect) {
            setTitle(R.string.department);
        } else {
            setTitle(R.string.create_department);
        }
        listView = (ListView) findViewById(R.id.list_view);
        departs = new ArrayList<>();
        final DepartObj depMap = new DepartObj();
        depMap.nLevel = 0;
        depMap.setId(ContactManager.getOrganizationId());
        depMap.setName(Account.getInstance().getOrganizationName());

        // Multi-select lists only the sub-departments, while single-select puts the organization
        // itself first, at level 0, followed by its sub-departments.
        if (args.isMultiSelect) {
            departs.addAll(ContactManager.getInstance().getSubDeparts(depMap.getId(), 0));
        } else {
            departs.add(depMap);
            departs.addAll(ContactManager.getInstance().getSubDeparts(depMap.getId(), 1));
        }
        listView.setAdapter(new DepAdapater());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into departs because the adapter shows that list in the
                // same order.
                long currentId = departs.get(position).getId();
                if (args.isMultiSelect) {
                    if (selectedIds.contains(currentId)) {
                        // currentId is a long, which cannot narrow to int, so this resolves to
                        // remove(Object) and removes the id by value rather than by index.
                        selectedIds.remove(currentId);
                        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(false);
                    } else {
                        selectedIds.add(currentId);
                        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(true);
                    }
                } else {
                    // Single-select keeps exactly one id; the screen closes when the callback
                    // returns true, or at once if there is no callback, and stays open on false.
                    selectedIds.clear();
                    selectedIds.add(currentId);
                    if (args.callback != null) {
                        if (args.callback.onSelected(selectedIds)) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            if (args.callback != null) {
                if (args.callback.onSelected(selectedIds)) {
                    finish();
                }
            } else {
                finish();
            }
        }
        // Falls through to the base handling for every item, including ok after the callback has
        // run.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        // The ok item is made visible in both modes; in single-select it submits selectedIds as it
        // stands, which still holds any preselected ids until a row is tapped.
        menu.findItem(R.id.ok).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    public class DepViewHolder {
        public TextView titleView;
        public TextView retractView;
        public ImageView dotView;
        public CheckBox checkBox;
    }

    public class DepAdapater extends BaseAdapter {

        @Override
        public int getCount() {
            return departs.size();
        }

        @Override
        public Object getItem(int position) {
            return departs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DepartObj depart = (DepartObj)getItem(position);
            final DepViewHolder holder;

            if (convertView == null) {
                holder = new DepViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.choose_parentdep_item, parent, false);


                holder.titleView = (TextView)convertView.findViewById(R.id.row_title);
                holder.retractView = (TextView)convertView.findViewById(R.id.textview_retract);
                holder.dotView = (ImageView)convertView.findViewById(R.id.dot_img);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);

                convertView.setTag(holder);
            } else {
                holder = (DepViewHolder)convertView.getTag();
            }
            // Level and sub-department flag arrive as strings in a map, so the checks compare
            // against "0" and "1".
            HashMap<String, String> infoMap = getLevelAndRetract(depart);
            boolean hasSubDepart = TextUtils.equals(infoMap.get("hasSubDepart"), "1");
            // The root row at level 0 hides the dot entirely and, below, gets the darker 333333
            // text color, while deeper rows use 666666.
            if (TextUtils.equals(infoMap.get("level"), "0")) {
                holder.dotView.setVisibility(View.GONE);
            } else {
                if (hasSubDepart) {
                    holder.dotView.setVisibility(View.VISIBLE);
                } else {
                    // 显示空的，为了保证缩进
                    holder.dotView.setVisibility(View.INVISIBLE);
                }
            }
            if (TextUtils.equals(infoMap.get("level"), "0")) {
                holder.titleView.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.color_666666));
            }

            holder.titleView.setText(infoMap.get("fullname"));
            holder.retractView.setText(infoMap.get("retract"));
            // Checkboxes appear only in multi-select and are refreshed from selectedIds on each
            // bind, since a recycled row would otherwise keep the previous row's checked state.
            holder.checkBox.setVisibility(args.isMultiSelect ? View.VISIBLE : View.GONE);
            if (args.isMultiSelect) {
                holder.checkBox.setChecked(selectedIds.contains(depart.getId()));
                // The listener is reassigned on every bind, so a recycled row toggles the
                // department it currently shows, captured as the final depart.
                holder.checkBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            long currentId = depart.getId();
                            if (selectedIds.contains(currentId)) {
                                selectedIds.remove(currentId);
                                holder.checkBox.setChecked(false);
                            } else {
                                selectedIds.add(currentId);
                                holder.checkBox.setChecked(true);
                            }
                        }
                        // Returning true consumes every touch, so the CheckBox never toggles
                        // itself; the state changes only through this ACTION_UP branch, which
                        // mirrors the row click logic.
                        return true;
                    }
                });
            }
            return convertView;
        }

        /*
        *      获取部门名称缩进的样式
        */
        private String getDepFullname(int nDepLevel) {
            // Prepends the prefix string once per level: level 0 gives an empty string, level 2
            // gives the prefix twice.
            String s = "";
            for (int i = 0; i < nDepLevel; i++) {
                s = ChooseParentOrgActivity.this.getResources().getString(R.string.prefix) + s;
            }
            return s;
        }

        private HashMap<String, String> getLevelAndRetract(DepartObj departObj) {
            HashMap<String, String> map = new HashMap<>();
            // Packs the display data as strings keyed by level, retract, fullname and hasSubDepart
            // for getView to read.
            map.put("level", String.valueOf(departObj.nLevel));
            map.put("retract", getDepFullname(departObj.nLevel));
            map.put("fullname", departObj.getFullName());
            map.put("hasSubDepart", departObj.hasSubDepart() ? "1" : "0");
            return map;
        }
    }

    public static interface SelectCallback {
        /**
         * 选择完成后回调。
         *
         * @param selectedItems
         * @return true类型会关闭界面
         */
        boolean onSelected(List<Long> selectedItems);
    }

    /**
     * Carries the caller's options into the activity through the application store; the defaults
     * are single-select with no preselection and no callback.
     */
    public static class ChooseArgs {
        /**
         * 是否是多选模式
         */
        public boolean isMultiSelect = false;

        public boolean allowRoot = true;

        /**
         * 选中的部门id
         */
        public List<Long> selectedIds = null;

        /**
         * 确定后的回调方法
         */
        public SelectCallback callback = null;
    }
}
