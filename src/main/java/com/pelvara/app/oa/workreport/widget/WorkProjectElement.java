/*
 * Approval form element that shows a list of work projects from the first WorkTimeEntity. The view
 * is built lazily on the first getView. Before the list is handed to the adapter, each project's
 * normal and overtime totals are summed from its tasks and written back into the project entity.
 * getData returns the whole entity list.
 */
package com.pelvara.app.oa.workreport.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.workreport.Model.report.WorkProjectEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTimeEntity;
import com.pelvara.app.oa.workreport.adapter.WorkProjectAdapter;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WorkProjectElement implements IElement {
    private Context context;
    protected View view;

    @Override
    public String getType() {
        return "dates";
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        return null;
    }


    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Always true, because isEmpty always returns false.
     */
    @Override
    public boolean isValid() {
        return !isEmpty();
    }

    /**
     * Returns the held list itself, including the totals written into its projects by initView.
     */
    @Override
    public Object getData() {
        return getTimeEntities();
    }

    /**
     * Inflates only once; later calls return the same view.
     */
    @Override
    public View getView() {
        if (view == null) {
            initView();
        }
        return view;
    }

    private ArrayList<WorkTimeEntity> timeEntities;
    private RecyclerView recyclerView;
    private WorkProjectAdapter adapter;

    public ArrayList<WorkTimeEntity> getTimeEntities() {
        return timeEntities;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.listitem_emote, null);
        recyclerView = view.findViewById(R.id.layout_imgs_collection_announcement);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new WorkProjectAdapter(context);
        recyclerView.setAdapter(adapter);

        // Only the first entry is used. A null or empty timeEntities shows no projects.
        WorkTimeEntity entity = timeEntities != null && !timeEntities.isEmpty() ? timeEntities.get(0) : null;
        // Nothing is passed to the adapter when the entity has a null or empty project list.
        if (entity!=null && entity.getWorkProjects() != null && !entity.getWorkProjects().isEmpty()){
            List<WorkProjectEntity> workProjectEntities =entity.getWorkProjects();

            for(WorkProjectEntity projectEntity : workProjectEntities) {
                // totals are summed per project
                double projectNoramLTotal = 0.0f;
                double projectOvertimeTotal = 0.0f;
                List<WorkTaskEntity> workTaskEntities = projectEntity.getWorkTask();
                // A project whose getWorkTask returns null throws a NullPointerException here. An
                // empty task list gives totals of 0.
                for (WorkTaskEntity taskEntity : workTaskEntities) {
                    projectNoramLTotal += taskEntity.getNormalTotalDou();
                    projectOvertimeTotal += taskEntity.getOverTimeTotalDou();
                }
                // Normal task hours of 3.5 and 4.25 sum to 7.75. That sum is stored as the string
                // from StringUtils.keepTwoDecimalPlaces. Running initView again recomputes the
                // totals from the tasks rather than adding to them.
                projectEntity.setNormalTotal(StringUtils.keepTwoDecimalPlaces(projectNoramLTotal));
                projectEntity.setOverTimeTotal(StringUtils.keepTwoDecimalPlaces(projectOvertimeTotal));
            }
            // Runs after all totals are set, so the adapter receives projects that already carry
            // their sums.
            adapter.updateData(workProjectEntities,true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Called by WorkReportForm.onDestroy for each element it built.
        EventBus.getDefault().unregister(this);
    }
}
