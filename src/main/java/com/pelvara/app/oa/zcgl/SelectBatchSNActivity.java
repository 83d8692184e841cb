/*
 * Lists the serial numbers or batches passed in as JSON and reports the user's choice back through
 * EventBus as event type 0. In single-select mode a tap posts the tapped position at once and
 * closes the screen; in multi-select mode taps toggle indexes in selectedIndexes, and the confirm
 * menu item posts the whole list in dataList. ItemAddActivity's onEvent reads position or dataList
 * according to its own mode, so the mode flag passed here must match that mode.
 */
package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.zcgl.adapter.SelectBatchSNAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.BatchSnEntity;
import com.pelvara.lib.sdk.convert.Convert;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectBatchSNActivity extends BaseOrientationActivity {

    /**
     * TITLE, ENTITY and SELECT are the extras written by toBatchSN.
     */
    public static final String TITLE = "title";
    public static final String ENTITY = "entity";
    public static final String SELECT = "select";
    public static final String TYPE = "type";

    @BindView(R.id.recycler)
    RecyclerView recycler;

    private SelectBatchSNAdapter adapter;

    private List<BatchSnEntity> batchSnList = new ArrayList<>();
    /**
     * Starts empty each time the screen opens, so confirming sends only the taps made here, and
     * confirming without any tap posts an empty list.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();
    private boolean multiSelect;

    /**
     * item is the row position given by the adapter. In multi-select,
     * remove(Integer.valueOf(item)) removes that value, whereas remove(item) would remove by
     * position.
     */
    private void selectItem(int item) {
        if (multiSelect) {
            if (selectedIndexes.contains(item)) {
                selectedIndexes.remove(Integer.valueOf(item));
            } else {
                selectedIndexes.add(item);
            }
        } else {
            RefreshZcglEvent<Void> event = new RefreshZcglEvent<>(0);
            event.position = item;
            EventBus.getDefault().post(event);
            finish();
        }
    }

    public static void toBatchSN(Context context,
                                 String title, String entity, boolean select) {
        Intent intent = new Intent(context, SelectBatchSNActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(ENTITY, entity);
        intent.putExtra(SELECT, select);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_sn);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getIntent().getStringExtra(TITLE));

        // Falls back to single select when the extra is absent.
        multiSelect = getIntent().getBooleanExtra(SELECT, false);

        String jsonList = getIntent().getStringExtra(ENTITY);
        // The TypeToken gives the full List<BatchSnEntity> type, so the JSON elements are read as
        // BatchSnEntity objects.
        Type type = new TypeToken<List<BatchSnEntity>>() {
        }.getType();
        batchSnList = (List<BatchSnEntity>) Convert.fromJson(jsonList, type);
        recycler.setLayoutManager(new LinearLayoutManager(SelectBatchSNActivity.this));
        recycler.setNestedScrollingEnabled(false);
        adapter = new SelectBatchSNAdapter(SelectBatchSNActivity.this,
                batchSnList, multiSelect);
        recycler.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(SelectBatchSNActivity.this,
                DividerItemDecoration.VERTICAL);
        recycler.addItemDecoration(divider);
        adapter.setItemClickListener(position -> selectItem(position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only multi-select needs a confirm button, because single select finishes on a tap.
        if (multiSelect) {
            getMenuInflater().inflate(R.menu.zcgl_sure, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sure) {
            RefreshZcglEvent<Integer> event = new RefreshZcglEvent<>(0);
            event.dataList = selectedIndexes;
            EventBus.getDefault().post(event);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
