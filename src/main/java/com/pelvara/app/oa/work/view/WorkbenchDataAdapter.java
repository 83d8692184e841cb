/*
 * Groups the workbench's main list of office apps into titled sections, one per group id, and
 * binds each section to a draggable grid whose adapter reports edits back here. Hiding an item
 * moves it from the main list to the more list, and reordering moves it inside the main list. Both
 * set the dirty flag that the host view reads to decide whether to save. Registered observers are
 * told when the whole data set changes or when a single section should be rebound. setWorkbench
 * reloads the items and rebuilds every section, replacing the prior grouping.
 */
package com.pelvara.app.oa.work.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.DragGridView;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.app.oa.work.adapter.OfficeAppAdapter;
import com.pelvara.app.oa.work.interfaces.OnWorkbenchGridPositionChangedListener;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WorkbenchDataAdapter implements OnWorkbenchGridPositionChangedListener
{
    /**
     * Key order defines section positions; getView and onGridItemChanged both turn a position into
     * a key by copying the key set into a list.
     */
    private LinkedHashMap<String, WorkbenchSectionMeta> sectionMap;
    private List<OfficeAppItem> items;
    private Workbench workbench;
    private Context context;
    /**
     * Set by any hide or reorder, and cleared only through setDirty after the host view saves.
     */
    private boolean dirty = false;
    private List<Observer> observers = new ArrayList<>();
    private ListenerInfo listenerInfo = new ListenerInfo();

    public WorkbenchDataAdapter(Context context, Workbench workbench)
    {
        this.context = context;
        this.workbench = workbench;
        loadItems();
        buildSections();
    }

    private void buildSections()
    {
        // The map is reused across rebuilds, so it is cleared rather than replaced.
        if (sectionMap == null)
        {
            sectionMap = new LinkedHashMap<>();
        }

        sectionMap.clear();
        List<OfficeAppItem> itemList = workbench.getMainConsoleComponentList();
        // Null entries are logged and skipped. An item whose group id was already seen joins that
        // section; otherwise a new section takes its name from the first item of that group.
        for (OfficeAppItem item : itemList)
        {
            if (item == null)
            {
                PelvaraLog.warn("workbench", "item is null");
                continue;
            }

            if (sectionMap.containsKey(item.getGroupId()))
            {
                sectionMap.get(item.getGroupId()).getItems().add(item);
            }
            else
            {
                WorkbenchSectionMeta meta = new WorkbenchSectionMeta();
                meta.groupId = item.getGroupId();
                meta.groupName = item.getGroupName();
                meta.items = new ArrayList<>();
                meta.items.add(item);
                sectionMap.put(item.getGroupId(), meta);
            }
        }

        //将分组"0"移到末尾
        WorkbenchSectionMeta thingMeta = sectionMap.get("0");
        // Removing and putting the key again appends it to the end of the LinkedHashMap, so groups
        // in the order 2, 0, 5 become 2, 5, 0.
        if (thingMeta != null && sectionMap.size() > 0)
        {
            sectionMap.remove("0");
            sectionMap.put(thingMeta.getGroupId(), thingMeta);
        }
    }

    private void loadItems()
    {
        // The current value of items is passed to filterUnsupported together with the main list,
        // and the result replaces items; getWorkbenchToSave later appends it to the saved copy.
        items = WorkbenchController.filterUnsupported(workbench.getMainConsoleComponentList(), items);
    }

    private class ViewHolder
    {
        TextView titleView;
        DragGridView gridView;
    }

    @Override
    public void onGridItemChanged(int position, String sectionId)
    {
        // The position is local to the section. The item whose id matches the fixed constant is
        // refused with a toast, and nothing changes.
        OfficeAppItem item = sectionMap.get(sectionId).getItems().get(position);
        if ("5f9a72e22b62b6c0620ead78".equals(item.getId()))
        {
            App.showToast("此条目不能隐藏");
            return;
        }

        // The item leaves both the workbench main list and the section list, so the two stay in
        // step; the section itself stays in the map even when it becomes empty.
        workbench.getMainConsoleComponentList().remove(item);
        workbench.getMoreConsoleComponentList().add(item);
        sectionMap.get(sectionId).getItems().remove(item);
        dirty = true;
        // The section index comes from the current key order, so keys a, b, 0 with section b give
        // 1. Observers rebind that position, and getView drops the section there if it is now
        // empty.
        notifySectionRemoved(new ArrayList<>(sectionMap.keySet()).indexOf(sectionId));
        App.showToast(R.string.out_workbench_text);

    }

    @Override
    public void onGridPositionChanged(int from, int to, String sectionId)
    {
        // The fixed-id item is never moved, and here no toast is shown.
        OfficeAppItem fromItem = sectionMap.get(sectionId).getItems().get(from);
        if ("5f9a72e22b62b6c0620ead78".equals(fromItem.getId()))
        {
            return;
        }

        List<OfficeAppItem> sectionItems = sectionMap.get(sectionId).getItems();
        List<OfficeAppItem> mainItems = workbench.getMainConsoleComponentList();

        // Section-local positions are mapped to indices in the full main list: with main items x,
        // y, z, w and section items y, w, moving 0 to 1 passes indices 1 and 3 to
        // CollectionUtils.move.
        CollectionUtils.move(mainItems, mainItems.indexOf(sectionItems.get(from)), mainItems.indexOf(sectionItems.get(to)));
        dirty = true;
    }

    public int getSectionCount()
    {
        return sectionMap.size();
    }

    Workbench getWorkbenchToSave()
    {
        // Works on a deep clone, so the saved workbench is separate from the one being edited; the
        // items list is then appended to the clone's main list.
        Workbench copy = workbench.deepClone();
        copy.getMainConsoleComponentList().addAll(items);
        return copy;
    }

    /**
     * The position picks a section by key order. A new row inflates a header and a grid whose
     * OfficeAppAdapter reports edits to this object, while a reused row takes its holder from the
     * tag keyed by the row's own id.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {

        List<String> keys = new ArrayList<>(sectionMap.keySet());
        final WorkbenchSectionMeta meta = sectionMap.get(keys.get(position));

        ViewHolder viewHolder;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.workbench_grid_section, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = convertView.findViewById(R.id.tv_section_title);
            viewHolder.gridView = convertView.findViewById(R.id.grid_section);

            final OfficeAppAdapter mOfficeAppAdapter = new OfficeAppAdapter(context, meta, false);
            mOfficeAppAdapter.setOnGridItemPositionChangedListener(this);

            viewHolder.gridView.setLastItemDragable(true);
            viewHolder.gridView.setAdapter(mOfficeAppAdapter);
            // The listeners are read only when a row is inflated, so they must be set before the
            // host view first inflates rows; a later change reaches only rows inflated afterwards.
            viewHolder.gridView.setOnImageScrollListener(listenerInfo.getImageScrollListener());
            viewHolder.gridView.setDragStateListener(listenerInfo.getDragStateListener());
            viewHolder.gridView.setOnItemPositionChangeListener(mOfficeAppAdapter);
            viewHolder.gridView.setOnItemClickListener(new OfficeAppAdapter.OfficeAppItemClickListener((Activity) context));
            convertView.setTag(convertView.getId(), viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag(convertView.getId());
        }

        convertView.setVisibility(View.VISIBLE);
        try
        {
            viewHolder.titleView.setText(meta.groupName);
            ((OfficeAppAdapter) viewHolder.gridView.getAdapter()).setData(meta);

            // An emptied section hides and detaches its row and leaves the map, which shifts later
            // positions down by one. Only when no section is left are observers told the whole
            // data changed, so the host can show its empty view.
            if (meta.getItems().size() == 0)
            {
                convertView.setVisibility(View.GONE);
                parent.removeView(convertView);
                sectionMap.remove(meta.getGroupId());

                if (sectionMap.size() == 0)
                {
                    notifyDataChanged();
                }
            }
        }
        catch (Exception ex)
        {
            // A binding failure is logged, and the row is still returned.
            PelvaraLog.logException(ex);
        }

        return convertView;
    }

    boolean isDirty()
    {
        return dirty;
    }

    void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    interface Observer
    {
        void onDataChanged();

        void onSectionRemoved(int position);
    }

    public void notifyDataChanged()
    {
        for (Observer observer : observers)
        {
            observer.onDataChanged();
        }
    }

    public void notifySectionRemoved(int position)
    {
        for (Observer observer : observers)
        {
            observer.onSectionRemoved(position);
        }
    }

    void addObserver(Observer observer)
    {
        // Adding the same observer twice is ignored, so it is notified once per event.
        if (observers.contains(observer))
            return;

        observers.add(observer);
    }

    public void setWorkbench(Workbench workbench)
    {
        // A null workbench is ignored and leaves the current data in place.
        if (workbench == null)
            return;
        this.workbench = workbench;

        loadItems();
        buildSections();
        notifyDataChanged();
    }

    public void setDragStateListener(DragGridView.DragStateChangeListener listener)
    {
        listenerInfo.dragStateListener = listener;
    }

    public void setImageScrollListener(DragGridView.OnImageScrollListener listener)
    {
        listenerInfo.imageScrollListener = listener;
    }

    private class ListenerInfo
    {
        private DragGridView.DragStateChangeListener dragStateListener;
        private DragGridView.OnImageScrollListener imageScrollListener;

        DragGridView.DragStateChangeListener getDragStateListener()
        {
            return dragStateListener;
        }

        DragGridView.OnImageScrollListener getImageScrollListener()
        {
            return imageScrollListener;
        }
    }
}
