package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelvara.app.oa.work.model.QuickEntity;

import java.util.List;

/**
 * The list of all apps under their group titles, with an add button on each app that is not
 * chosen yet. Entries of view type 0 and 1 are title rows, type 2 are apps.
 */
public class QuickAllAdaper extends QuickSettingAdaper {
    private OperationListener listener;

    public QuickAllAdaper(Context ctx, final List<QuickEntity> entities) {
        super(ctx, 2);
        setEntities(entities);
        super.setOperationListener(new QuickSettingAdaper.OperationListener() {
            @Override
            public void onItemOperate(int position) {
                if (listener != null) {
                    listener.add(position, entities.get(position));
                }
            }
        });
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType == 0 ? 1 : viewType);
    }

    public interface OperationListener {
        void add(int position, QuickEntity entity);
    }
}
