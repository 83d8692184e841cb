/*
 * Shows a list of options passed in by the caller, lets the user mark them, and reports the marked
 * entries through EventBus as a SelectEvent tagged with the caller's key. readIntent fills the
 * option list and the previous selection from intent extras. The list adapter is attached only
 * when both options and a key are present. Each row binds against the shared selectedData list,
 * which the row's text watcher and check icon both change, and submitSelection later filters that
 * list down to checked entries. With the choose flag off, rows are read-only and the confirm menu
 * item is hidden.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.SelectEvent;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GeneralSelectActivity extends BaseActivity {

    /**
     * Extra keys shared by navGeneralSelectActivity, which writes them, and by readIntent and
     * initView, which read them back.
     */
    public static final String INTENT_DATA      = "_selectdata";
    public static final String INTENT_LAST_DATA = "_lastselectData";
    public static final String INTENT_TYPE      = "_TYPE";
    public static final String INTENT_KEY       = "_key";
    public static final String INTENT_IS_CHOOSE = "_is_choose";
    public static final String INTENT_TITLE = "_intent_title";
    private LayoutInflater      inflater;
    /**
     * Options to show, one row each; a row's position is also the number used to look up its entry
     * in selectedData.
     */
    private List<ElementPropertyItem> items = new ArrayList<ElementPropertyItem>();
    /**
     * Working selection, seeded from the previous one and changed by the rows; it can hold
     * unchecked entries that only carry typed text, and submitSelection drops those.
     */
    private List<SelectData> selectedData = new ArrayList<SelectData>();
    /**
     * Row mode from the intent: "checkbox", "radio" and "select" each bind rows differently, and
     * any other value leaves every icon in its unmarked state.
     */
    private String        selectType;
    private String                    key;
    private BaseAdapter    adapter;
    private boolean        choose;

    /**
     * Reports only non-null, checked entries, so an entry created just by typing stays out until
     * its icon is checked. The key in the event lets the receiver tell which field the result
     * belongs to.
     */
    private void submitSelection() {
        List<SelectData> selectData = new ArrayList<SelectData>();
        for (SelectData sdata : selectedData) {
            if (sdata == null) {
                continue;
            }
            if (sdata.isChecked()) {
                selectData.add(sdata);
            }
        }

        EventBus.getDefault().post(new SelectEvent(key, selectData));
    }

    /**
     * Copies only elements of the expected types from the list extras, so a missing extra or
     * foreign objects give an empty list rather than an error. Returns true only when at least one
     * option was found and the key is non-empty; a missing key extra becomes "" and so gives false
     * even with options present.
     */
    private boolean readIntent() {
        if (getIntent().hasExtra(INTENT_DATA) && getIntent().getSerializableExtra(INTENT_DATA) instanceof List<?>) {
            for (Object obj : (List<?>) getIntent().getSerializableExtra(INTENT_DATA)) {
                if (obj instanceof ElementPropertyItem) {
                    items.add((ElementPropertyItem) obj);
                }
            }
        }
        key = getIntent().hasExtra(INTENT_KEY) ? getIntent().getStringExtra(INTENT_KEY) : "";
        choose = getIntent().getBooleanExtra(INTENT_IS_CHOOSE, false);
        List<SelectData> selectedList = new ArrayList<SelectData>();
        if (getIntent().hasExtra(INTENT_LAST_DATA) && getIntent().getSerializableExtra(INTENT_LAST_DATA) instanceof List<?>) {
            for (Object obj : (List<?>) getIntent().getSerializableExtra(INTENT_LAST_DATA)) {
                if (obj instanceof SelectData) {
                    selectedList.add((SelectData) obj);
                }
            }
        }
        selectedData.addAll(selectedList);
        selectType = getIntent().getStringExtra(INTENT_TYPE);
        return items != null && !items.isEmpty() && key != null && !TextUtils.isEmpty(key);
    }

    /**
     * Builds the adapter over items and selectedData, so it must run after readIntent has filled
     * them.
     */
    private void initView() {
        setTitle(getIntent().getStringExtra(INTENT_TITLE));
        ListView listView = findViewById(R.id.select_list);
        adapter = new SelectListAdapter();
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }


    /**
     * Starts the screen with everything it needs as extras. Both lists are cast to Serializable,
     * so callers must pass a List that implements it, such as ArrayList, or the cast throws
     * ClassCastException.
     */
    public static void navGeneralSelectActivity(Context context, List<ElementPropertyItem> items, List<SelectData> selectedData, String type, String key, boolean choose, String title) {
        Intent intent = new Intent(context, GeneralSelectActivity.class);
        intent.putExtra(INTENT_DATA, (Serializable) items);
        intent.putExtra(INTENT_LAST_DATA, (Serializable) selectedData);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_KEY, key);
        intent.putExtra(INTENT_IS_CHOOSE, choose);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generalapproval_select_layout);
        // Kept for the adapter, which inflates every row with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without options or a key the list gets no adapter, but the toolbar is still set up
        // below.
        if (readIntent()) {
            initView();
        }
        initToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Confirm reports the checked entries and closes the screen; the call still falls through
        // to the base handler afterwards.
        if (item.getItemId() == R.id.ok) {
            submitSelection();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In read-only mode the confirm action is hidden, and no check icon gets a listener, so
        // nothing can be reported from this screen.
        if (!choose) {
            menu.findItem(R.id.ok).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    class SelectListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row that may be a recycled view last shown for another position, so it first
         * undoes the earlier binding. It detaches the previous watcher kept in the edit field's
         * tag, clears the text and focus, and resets the icon and its listener. Only then does it
         * attach new state for this position.
         */
        private void bindItem(final SelectViewHolder holder, final int position) {
            holder.editText.removeTextChangedListener((TextWatcher) holder.editText.getTag(R.id.edit_textwatcher));
            holder.editText.setText("");
            holder.editText.clearFocus();
            holder.checkIcon.setImageResource(R.drawable.contacts_icon_select_normal);
            holder.checkIcon.setOnClickListener(null);
            // A null option shows blank text instead of failing.
            holder.contentText.setText(items.get(position) != null ? items.get(position).getValue() : "");
            holder.hintText.setText(items.get(position) != null ? items.get(position).getAddInputText() : "");
            if(choose) {
                // Keep the typed text in the selection entry for this position
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Empty text clears an existing entry's content but never creates an
                        // entry. The old watcher is removed before the setText("") reset in
                        // bindItem, so that reset leaves the earlier row's entry alone.
                        int index = selectedData.indexOf(new SelectData(position));
                        if (TextUtils.isEmpty(s.toString()) && index < 0) {
                            return;
                        }
                        if (index >= 0 && index < selectedData.size()) {
                            SelectData selectData = selectedData.get(index);
                            if (selectData != null) {
                                selectData.setContent(s.toString());
                            }
                        } else {
                            SelectData selectData = new SelectData(position, s.toString());
                            selectData.setChecked(false);
                            selectedData.add(selectData);
                        }

                    }
                };
                holder.editText.setTag(R.id.edit_textwatcher, textWatcher);
                holder.editText.addTextChangedListener(textWatcher);
            } else {
                // In read-only mode the edit field is disabled and accepts no typed input.
                holder.editText.setEnabled(false);
                holder.editText.setInputType(InputType.TYPE_NULL);
            }
            // Checkbox rows show the stored check state and, for editable options, restore the
            // entry's stored text. That setText runs after the new watcher is attached, so it
            // writes the same content back into the same entry.
            if ("checkbox".equals(selectType)) {
                int index = selectedData.indexOf(new SelectData(position));
                if (index >= 0) {
                    if (selectedData.get(index) != null && selectedData.get(index).isChecked()) {
                        holder.checkIcon.setImageResource(R.drawable.contacts_icon_select_pressed);
                    }
                    if (items.get(position) != null && items.get(position).isEdit()) {
                        holder.editText.setText(selectedData.get(index) != null ? selectedData.get(index).getContent() : "");
                    }
                }
                // The edit area is shown only for options marked editable, whatever the selection
                // state.
                if (items.get(position) != null && items.get(position).isEdit()) {
                    holder.editLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.editLayout.setVisibility(View.GONE);
                }
            } else if ("radio".equals(selectType) || "select".equals(selectType)) {
                // Radio and select rows show the pressed icon for any stored entry at this
                // position, whether it is checked or not.
                if(selectedData.contains(new SelectData(position))) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.checkIcon.setImageResource(R.drawable.contacts_icon_select_pressed);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.contacts_icon_select_normal);
                }
            }

            if (choose) {
                // Toggle the selection; a radio choice is submitted at once
                holder.checkIcon.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The new entry carries the current text, so a first click keeps what the
                        // user has already typed.
                        String content = holder.editText.getText().toString();
                        SelectData sdata = new SelectData(position, content);
                        if (selectedData.contains(sdata)) {
                            int index = selectedData.indexOf(sdata);
                            SelectData oldData = selectedData.get(index);
                            // A checked entry is unchecked by removing it outright, which also
                            // drops its typed text. An unchecked entry created by typing is
                            // checked in place and keeps its content.
                            if (oldData != null && oldData.isChecked()) {
                                selectedData.remove(sdata);
                                holder.checkIcon.setImageResource(R.drawable.contacts_icon_select_normal);
                            } else if (oldData != null) {
                                oldData.setChecked(true);
                                holder.checkIcon.setImageResource(R.drawable.contacts_icon_select_pressed);
                            }
                        } else {
                            sdata.setChecked(true);
                            holder.checkIcon.setImageResource(R.drawable.contacts_icon_select_pressed);
                            // Radio replaces the whole selection with the new choice, text-only
                            // entries included, then reports it and closes the screen; other modes
                            // just add the entry.
                            if (selectType.equals("radio")) {
                                selectedData.clear();
                                selectedData.add(sdata);
                                adapter.notifyDataSetChanged();
                                submitSelection();
                                finish();
                            } else {
                                selectedData.add(sdata);
                            }
                        }

                    }
                });
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.general_select_item_layout, null);
                holder = new SelectViewHolder();
                holder.contentText = convertView.findViewById(R.id.item_content);
                holder.checkIcon = convertView.findViewById(R.id.item_check);
                holder.editLayout = convertView.findViewById(R.id.item_edit_layout);
                holder.editText = convertView.findViewById(R.id.item_edit);
                holder.hintText = convertView.findViewById(R.id.right_hint);
                convertView.setTag(holder);
            } else {
                holder = (SelectViewHolder) convertView.getTag();
            }
            bindItem(holder, position);
            return convertView;
        }
    }


    /**
     * Caches one row's child views; the edit field's own tag separately holds that row's current
     * text watcher.
     */
    public class SelectViewHolder {
        TextView contentText;
        TextView hintText;
        ImageView checkIcon;
        RelativeLayout editLayout;
        EditText editText;
    }

}
