/*
 * Shows a screen that lists departments as an indented tree, from which the user picks one
 * department or, in multi-select mode, several. Callers hand over a Param through runActivity;
 * onCreate pops it, seeds selectedIds from preselectedIds and fills departs either from the
 * caller's list or from ContactDoc. The row click listener, the checkbox touch listener in
 * DepAdapater and the OK menu item all read and change the shared selectedIds list. When a
 * callback is set, its result decides whether the screen closes.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.app.Activity;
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

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseParentOrgActivity extends BaseActivity {
    protected ListView listView;
    private List<DepartObj> departs;
    public interface ISelectDeparts {
        boolean onSelected(List<Long> selectedIds);
    }

    /**
     * Every field has a default, so an activity that gets no pushed Param still runs in
     * single-select mode with no callback.
     */
    public static class Param {
        public boolean multiSelect = false;
        public List<Long> preselectedIds = null;
        public ISelectDeparts callback = null;
        public List<DepartObj> departs = null;
    }
    Param param;

    /**
     * The Param is pushed under this class before the activity starts, so it is waiting when
     * onCreate pops it.
     */
    public static void runActivity(Context context, Param param) {
        App.pushParam(ChooseParentOrgActivity.class, param);
        context.startActivity(new Intent(context, ChooseParentOrgActivity.class));
    }

    protected ArrayList<Long> selectedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((param = (Param)App.popParam(ChooseParentOrgActivity.class)) == null) {
            param = new Param();
        }
        if (param.preselectedIds != null) {
            selectedIds.addAll(param.preselectedIds);
        }
        setContentView(R.layout.choose_parentorg_layout);
        initToolbar();
        if (param.multiSelect) {
            setTitle(R.string.department);
        } else {
            setTitle(R.string.create_department);
        }
        listView = findViewById(R.id.list_view);
        // A level-0 entry for the whole organisation, built from the org id and name; its id is
        // also the starting point for the tree lookups below.
        DepartObj rootObj = new DepartObj();
        rootObj.nLevel = 0;
        rootObj.setId(ContactDoc.getOrgIdLong());
        rootObj.setName(Account.getInstance().getOrganizationName());

        //提数据
        departs = new ArrayList<>();
        // A caller-supplied list is used as is, not copied. Otherwise multi-select lists only the
        // tree under the organisation, while single-select puts the organisation entry first, so
        // it can be picked as well.
        if (param.departs != null) {
            departs = param.departs;
        } else if (param.multiSelect) {
            List<DepartObj> sub = ContactDoc.getInstance().getDepartTree(rootObj.getId(), 0);
            departs.addAll(sub);
        } else {
            departs.add(rootObj);
            List<DepartObj> sub = ContactDoc.getInstance().getDepartTree(rootObj.getId(), 1);
            departs.addAll(sub);
        }
        listView.setAdapter(new DepAdapater());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long departId = departs.get(position).getId();
                if (param.multiSelect) {
                    if (selectedIds.contains(departId)) {
                        // Toggling removes the id by value, and an id is added only when it is
                        // absent, so clicks never create a duplicate.
                        selectedIds.remove(Long.valueOf(departId));
                        CheckBox box = view.findViewById(R.id.checkbox);
                        box.setChecked(false);
                    } else {
                        selectedIds.add(departId);
                        CheckBox box = view.findViewById(R.id.checkbox);
                        box.setChecked(true);
                    }
                } else {
                    // Single-select replaces the selection with the tapped department and closes
                    // at once, unless a callback returns false; in that case the screen stays open
                    // with only that id selected.
                    selectedIds.clear();
                    selectedIds.add(departId);
                    if (param.callback != null) {
                        if (param.callback.onSelected(selectedIds)) {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        menu.findItem(R.id.ok).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // A callback that returns false keeps the activity open; with no callback, OK just
            // closes the screen.
            if (param.callback != null) {
                if (param.callback.onSelected(selectedIds)) {
                    finish();
                }
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    public class ViewHolder {
        public TextView titleView;

        public TextView retractView;
        public ImageView dotImage;
        public CheckBox checkBox;
    }
    public class DepAdapater extends BaseAdapter {
        /**
         * Builds the indent by repeating the prefix string once per level: level 0 gives an empty
         * string, and level 2 gives the prefix twice.
         */
        private String getDepFullname(int nLevel) {
            String fn = "";
            for (int i = 0; i < nLevel; i++) {
                fn = getResources().getString(R.string.prefix) + fn;
            }
            return fn;
        }

        /**
         * Packs level, indent, name and child flag as strings; getView compares level with "0" and
         * the flag with "1".
         */
        private HashMap<String, String> getLevelAndRetract(DepartObj departObj) {
            HashMap<String, String> levelAndRetract = new HashMap<String, String>();
            levelAndRetract.put("level", String.valueOf(departObj.nLevel));
            levelAndRetract.put("retract", getDepFullname(departObj.nLevel));
            levelAndRetract.put("fullname", departObj.getFullName());
            levelAndRetract.put("hasSubDepart", departObj.hasSubDepart() ? "1" : "0");
            return levelAndRetract;
        }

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
            final DepartObj departObj = (DepartObj) getItem(position);

            // Rows are recycled, so the holder is built only for a freshly inflated view, and
            // every bind below resets all of its views.
            if (convertView == null) {
                convertView = ((Activity) ChooseParentOrgActivity.this).getLayoutInflater().inflate(
                        R.layout.choose_parentdep_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.row_title);
                holder.retractView = (TextView) convertView.findViewById(R.id.textview_retract);
                holder.dotImage = (ImageView) convertView.findViewById(R.id.dot_img);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            HashMap<String, String> levelAndRetract = getLevelAndRetract(departObj);
            boolean hasSubDepart = TextUtils.equals(levelAndRetract.get("hasSubDepart"), "1");
            // Level 0 hides the dot and gives up its space. Deeper rows show the dot only when the
            // department has children; otherwise INVISIBLE keeps its space.
            if (TextUtils.equals(levelAndRetract.get("level"), "0")) {
                holder.dotImage.setVisibility(View.GONE);
            } else if (hasSubDepart) {
                holder.dotImage.setVisibility(View.VISIBLE);
            } else {
                holder.dotImage.setVisibility(View.INVISIBLE);
            }

            if (TextUtils.equals(levelAndRetract.get("level"), "0")) {
                holder.titleView.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.color_666666));
            }
            holder.titleView.setText(levelAndRetract.get("fullname"));
            holder.retractView.setText(levelAndRetract.get("retract"));
            holder.checkBox.setVisibility(param.multiSelect ? View.VISIBLE : View.GONE);
            if (param.multiSelect) {
                // The check state is set from selectedIds on every bind, because a recycled row
                // may still show another department's state.
                holder.checkBox.setChecked(selectedIds.contains(departObj.getId()));
                // A new listener replaces the old one on each bind, so it captures this row's
                // department. Returning true consumes the touch, so the CheckBox never toggles
                // itself. On ACTION_UP the id is toggled in selectedIds and the box is set to
                // match, the same rule the row click uses.
                holder.checkBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            long departId = departObj.getId();
                            if (selectedIds.contains(departId)) {
                                selectedIds.remove(Long.valueOf(departId));
                                holder.checkBox.setChecked(false);
                            } else {
                                selectedIds.add(departId);
                                holder.checkBox.setChecked(true);
                            }
                        }
                        return true;
                    }
                });
            }
            return convertView;
        }

    }
}
