/*
 * Shows one level of a category tree as a list and lets the user walk down it until a leaf is
 * chosen. Each level is a new instance of this activity, started by toStruc with that level's
 * entries as a JSON string. A node with children opens the next level, and a node without children
 * is posted as a RefreshZcglEvent that carries the caller's type. Every instance listens for that
 * event and closes, so picking a leaf unwinds the whole chain of levels at once.
 */
package com.pelvara.app.oa.zcgl;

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
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.zcgl.adapter.SelectLeafAdapter;
import com.pelvara.app.oa.zcgl.event.RefreshZcglEvent;
import com.pelvara.app.oa.zcgl.model.LeafEntity;
import com.pelvara.lib.sdk.convert.Convert;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

public class SelectStrucActivity extends BaseOrientationActivity {

    public static final String TITLE = "title";
    public static final String ENTITY = "entity";
    public static final String SELECT = "select";
    public static final String TYPE = "type";

    private SelectLeafAdapter leafAdapter;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    private List<LeafEntity> leafList;
    private int selectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_sn);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        setTitle(getIntent().getStringExtra(TITLE));
        // Defaults to -1 when the caller gave no type; it is passed unchanged to every deeper
        // level and into the final event.
        selectType = getIntent().getIntExtra(TYPE, -1);
        Type type = new TypeToken<List<LeafEntity>>() {
        }.getType();
        // The TypeToken captures the full List<LeafEntity> type, so the parser knows the element
        // type, which a plain List class could not carry.
        leafList = (List<LeafEntity>) Convert.fromJson(getIntent().getStringExtra(ENTITY), type);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);
        leafAdapter = new SelectLeafAdapter(this, leafList);
        recycler.setAdapter(leafAdapter);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recycler.addItemDecoration(decoration);
        leafAdapter.setItemClickListener(position -> onLeafSelected(position));
    }

    private void onLeafSelected(int position) {
        LeafEntity leaf = leafList.get(position);
        // Only a null children list counts as a leaf; a non-null empty list still opens a further,
        // empty level.
        if (leaf.getChildren() != null) {
            // Drill down into the next level of categories
            toStruc(this, "选择分类", Convert.toJson(leaf.getChildren()), selectType);
        } else {
            RefreshZcglEvent<LeafEntity> event=new RefreshZcglEvent<LeafEntity>(selectType);
            event.data=leaf;
            EventBus.getDefault().post(event);
        }

    }


    public static void toStruc(Context context, String title, String entity, int type) {
        Intent intent = new Intent(context, SelectStrucActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(ENTITY, entity);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }


    /**
     * Closes on any RefreshZcglEvent, whatever its type. That includes the event this screen posts
     * itself and the type 3 event that ZCGLDetailActivity posts after a return.
     */
    public void onEvent(RefreshZcglEvent event) {
        finish();
    }
}
