/*
 * Shows a list of choices in a RecyclerView, lets the user tick them and type extra text for some,
 * and returns the ticked items to a callback. Callers go through selectItems, which puts the list
 * and callback in App's data store and passes the title and two flags as Intent extras. onCreate
 * reads these back and closes at once if no list is stored. Ticks and typed text are written onto
 * the item objects from that list, and the OK menu item hands the selected ones to the callback
 * and finishes. With editable false the checkboxes are disabled and OK is hidden, so the screen is
 * view only.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.templates.model.BasicSelectable;
import com.pelvara.app.oa.report.templates.model.ISelectCallback;
import com.pelvara.app.oa.report.templates.model.ISelectable;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class SelectItemActivity extends BaseActivity {

    private LayoutInflater inflater;

    /**
     * False by default; while false, no checkbox listener is set and the OK item is hidden.
     */
    private boolean editable = false;

    /**
     * When true, every checkbox change first unticks all items, so after any change at most one
     * stays selected.
     */
    private boolean singleChoice = false;

    private RecyclerView recyclerView;

    /**
     * Filled from App's data store in onCreate; if nothing is stored there, the activity finishes
     * before any view is built.
     */
    private List<BasicSelectable> selectableItems;

    private ISelectCallback callback;

    /**
     * Opening the screen any other way leaves no list in the store, and onCreate then finishes
     * immediately.
     */
    public static void selectItems(Context context, String title, List<? extends BasicSelectable> selectables,
                                   ISelectCallback callback, boolean singleChoice, boolean editable) {

        // Callback and list are handed over through App's parameter store, not Intent extras, each
        // under its own key, so neither replaces the other.
        App.putData(ISelectCallback.class, callback);
        App.putData(SelectItemActivity.class, selectables);

        Intent intent = new Intent(context, SelectItemActivity.class);
        intent.putExtra("single_choice", singleChoice);
        intent.putExtra("is_editable", editable);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        String title = getIntent().getStringExtra("title");
        editable = getIntent().getBooleanExtra("is_editable", false);
        singleChoice = getIntent().getBooleanExtra("single_choice", false);
        callback = App.getData(ISelectCallback.class);

        selectableItems = App.getData(SelectItemActivity.class);
        // Returning before setContentView means initView never runs with a null list.
        if (selectableItems == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_select_item);
        setTitle(title);
        initToolbar();
        initView();
        enableKeyboardAutoHide();
    }

    private void initView() {
        inflater = getLayoutInflater();
        recyclerView = findViewById(R.id.select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.layout_item_select, parent, false);
                return new MViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                // bound is cleared before any setText below because the holder's TextWatcher also
                // fires on setText. Without this, filling the field would write this item's text
                // into the item the recycled holder showed before. bound is set again only after
                // the edit field is filled.
                final BasicSelectable selectable = selectableItems.get(position);
                ((MViewHolder) holder).bound = null;
                ((MViewHolder) holder).contentText.setText(selectable.getValue());
                ((MViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                if (editable) {
                    ((MViewHolder) holder).checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckChangeListener() {
                        @Override
                        public void onCheckChanged(CheckBox checkBox, boolean isChecked) {
                            // In single-choice mode all items are unticked and a full rebind is
                            // requested before this item is set. The rebind happens on a later
                            // layout pass, when this item is already selected, so with A ticked,
                            // ticking B leaves only B selected.
                            if (singleChoice)
                                clearSelection();
                            selectable.setSelected(isChecked);
                        }
                    });

                    // Only items flagged for extra input show the edit row, filled with their
                    // saved text and hint; binding the item afterwards lets later typing update
                    // that item.
                    if (!selectable.isAddInput()) {
                        ((MViewHolder) holder).editLayout.setVisibility(View.GONE);
                    } else {
                        ((MViewHolder) holder).editLayout.setVisibility(View.VISIBLE);
                        ((MViewHolder) holder).rightHint.setText(selectable.getAddInputText());
                        ((MViewHolder) holder).editText.setText(selectable.getAddContent());
                        ((MViewHolder) holder).bound = selectable;
                    }
                } else {
                    ((MViewHolder) holder).checkBox.setEnabled(false);
                    // Read-only mode shows the same extra text but disabled, and leaves bound
                    // null, so nothing is written back.
                    if (!selectable.isAddInput()) {
                        ((MViewHolder) holder).editLayout.setVisibility(View.GONE);
                    } else {
                        ((MViewHolder) holder).editLayout.setVisibility(View.VISIBLE);
                        ((MViewHolder) holder).editText.setText(selectable.getAddContent());
                        ((MViewHolder) holder).editText.setEnabled(false);
                        ((MViewHolder) holder).rightHint.setText(selectable.getAddInputText());
                    }
                }
                ((MViewHolder) holder).checkBox.setChecked(selectableItems.get(position).isSelected());
            }

            @Override
            public int getItemCount() {
                return selectableItems.size();
            }

            // There is one holder per row view. Its TextWatcher is added once in the constructor
            // and forwards text to whichever item is in bound at that moment, or to none when
            // bound is null.
            class MViewHolder extends RecyclerView.ViewHolder {
                TextView contentText;
                CheckBox checkBox;
                View editLayout;
                EditText editText;
                TextView rightHint;
                BasicSelectable bound;

                public MViewHolder(View itemView) {
                    super(itemView);

                    contentText = itemView.findViewById(R.id.item_content);
                    checkBox = itemView.findViewById(R.id.item_check);

                    editLayout = itemView.findViewById(R.id.item_edit_layout);
                    editText = itemView.findViewById(R.id.item_edit_text);
                    rightHint = itemView.findViewById(R.id.right_hint);
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (bound != null)
                                bound.setAddContent(s.toString());
                        }
                    });
                }
            }
        });
    }

    private void clearSelection() {
        // Unticks every item in the list, not only the visible rows, then requests a rebind of all
        // rows so the unticked state shows.
        for (ISelectable selectable : selectableItems) {
            selectable.setSelected(false);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns the ticked items in list order, or an empty list when nothing is ticked.
     */
    private List<ISelectable> getSelectedItems() {
        List<ISelectable> selectableList = new ArrayList<>();

        for (ISelectable selectable : selectableItems) {
            if (selectable.isSelected())
                selectableList.add(selectable);
        }

        return selectableList;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.ok) {
            // The callback receives the selection before the screen finishes; other menu items go
            // straight to the base class.
            callback.onSelect(getSelectedItems());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With OK hidden in read-only mode, the callback is never reached from this screen.
        if (!editable) {
            menu.findItem(R.id.ok).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
