/*
 * Shows a list of options decoded from a JSON extra and reports which one was tapped. The pick is
 * posted as a RefreshWorkEvent holding the launch type and the row position only, so the receiver
 * must map the position back onto its own list. The screen then closes. toSelectType starts it
 * with the title, the JSON and the type.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.work.adapter.SelectTypeAdapter;
import com.pelvara.app.oa.work.event.RefreshWorkEvent;
import com.pelvara.app.oa.work.model.SelectTypeEntity;
import com.pelvara.lib.sdk.convert.Convert;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectTypeActivity extends RootActivity {
    /**
     * Intent extra keys shared by toSelectType and onCreate.
     */
    public static final String TITLE = "title";
    public static final String ENTITY = "entity";
    public static final String TYPE = "type";


    @BindView(R.id.recycler)
    RecyclerView recycler;

    private List<SelectTypeEntity> entities = new ArrayList<>();

    private int type;

    private SelectTypeAdapter adapter;

    /**
     * entity must be a JSON array of SelectTypeEntity, in the order the caller will use to read
     * back the position.
     */
    public static void toSelectType(Context context, String title,
                                    String entity, int type) {
        Intent intent = new Intent(context, SelectTypeActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(ENTITY, entity);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }

    /**
     * No entity is attached, only the position within the decoded list.
     */
    private void onTypePicked(int position) {
        RefreshWorkEvent refreshWorkEvent = new RefreshWorkEvent(type);
        refreshWorkEvent.position = position;

        EventBus.getDefault().post(refreshWorkEvent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getIntent().getStringExtra(TITLE));
        // Type defaults to 0 when the extra is absent.
        type = getIntent().getIntExtra(TYPE, 0);
        entities = Convert.fromJson(getIntent().getStringExtra(ENTITY),
                new TypeToken<List<SelectTypeEntity>>(){}.getType());

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);

        adapter = new SelectTypeAdapter(this, entities);
        recycler.setAdapter(adapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recycler.addItemDecoration(itemDecoration);

        adapter.setListener(this::onTypePicked);
    }
}
