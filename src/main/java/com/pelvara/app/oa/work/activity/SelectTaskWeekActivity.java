/*
 * Shows a list of week entries decoded from a JSON extra, scrolls so the preselected entry sits at
 * the top, and reports the user's pick. Tapping a row posts a RefreshWorkEvent with the launch
 * type, the picked entity and its position, then closes the screen. toSelectTaskWeek is the
 * launcher and puts all four extras the screen reads.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.work.adapter.SelectTaskWeekAdapter;
import com.pelvara.app.oa.work.event.RefreshWorkEvent;
import com.pelvara.app.oa.work.model.MyTaskWeekEntity;
import com.pelvara.lib.sdk.convert.Convert;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectTaskWeekActivity extends RootActivity {
    /**
     * Intent extra keys shared by the launcher and onCreate.
     */
    public static final String TITLE = "title";
    public static final String ENTITY = "entity";
    public static final String TYPE = "type";
    public static final String SELECT = "select";

    @BindView(R.id.recycler)
    RecyclerView recycler;

    private List<MyTaskWeekEntity> entities = new ArrayList<>();

    private int type;
    private int selectIndex;

    private SelectTaskWeekAdapter adapter;

    /**
     * The event type is the type from the launch intent, so the receiver can tell which picker
     * answered; the position indexes the decoded entities list.
     */
    private void onItemPicked(int position) {
        RefreshWorkEvent event = new RefreshWorkEvent(type);
        event.data = entities.get(position);
        event.position = position;

        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * entity must be a JSON array of MyTaskWeekEntity; select is the index to highlight and scroll
     * to.
     */
    public static void toSelectTaskWeek(Context context, String title,
                                    String entity, int type, int select) {
        Intent intent = new Intent(context, SelectTaskWeekActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(ENTITY, entity);
        intent.putExtra(TYPE, type);
        intent.putExtra(SELECT, select);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getIntent().getStringExtra(TITLE));
        // Type and select index default to 0 when their extras are absent.
        type = getIntent().getIntExtra(TYPE, 0);
        selectIndex = getIntent().getIntExtra(SELECT, 0);
        entities = Convert.fromJson(getIntent()
                .getStringExtra(ENTITY), new TypeToken<List<MyTaskWeekEntity>>(){}.getType());

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);
        adapter = new SelectTaskWeekAdapter(this, entities, selectIndex);
        recycler.setAdapter(adapter);
        // Scrolling waits for the first layout so the list has rows; the listener removes itself,
        // so it runs once. For select 3, the fourth row is placed at the top with offset 0.
        recycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayoutManager manager = (LinearLayoutManager) recycler.getLayoutManager();
                manager.scrollToPositionWithOffset(selectIndex, 0);
            }
        });
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recycler.addItemDecoration(itemDecoration);
        adapter.setListener(this::onItemPicked);
    }
}
