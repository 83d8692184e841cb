/*
 * Lets the user pick a project, or a task board inside a project, and broadcasts the choice
 * through EventBus. One activity runs in two modes chosen by the "type" extra. Project mode fills
 * the shared items list with an unlink option plus server-loaded recent and all-project sections
 * under a pinned header. Board mode lists the boards of the model passed in through App.putData.
 * Picking a project that has no board opens a second instance in board mode; any selection posts
 * the selected model, and each registered instance finishes on receiving it, which closes both
 * screens.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择任务列表中项目.
 */
public class TaskSelectProjectActivity extends BaseActivity {

    /**
     * Passed as the "type" extra to open board mode; any other value, including the missing-extra
     * default 0, gives project mode.
     */
    public static final int TYPE_BOARD=1;

    @BindView(R.id.mListView)
    PinnedHeaderListView mListView;

    protected LayoutInflater layoutInflater;

    /**
     * Indices in items where section title strings sit, appended in ascending order by addSection;
     * the adapter uses them to find headers and to disable those rows.
     */
    protected ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
    /**
     * Mixed row list: SelectProjectModel for projects, SelectProjectModel.Board for boards, String
     * for section titles; getItemViewType tells them apart by class.
     */
    protected ArrayList<Object> items = new ArrayList<Object>();

    private TaskSelectProjectAdapter adapter;
    /**
     * Current choice, read from App data in onCreate; project clicks replace it, board clicks set
     * its board, and it is the object posted as the result.
     */
    private SelectProjectModel selectedProject;

    /**
     * If the current selection has a board but no recent entry matches both its project id and its
     * board id, it is inserted at the top of the recent list with bgSmallUrl cleared, so the
     * checked row is still shown. A selection without a board is never inserted.
     */
    private void ensureSelectedInList(ArrayList<SelectProjectModel> projectsList) {
        if (selectedProject != null && selectedProject.board != null) {
            boolean exist = false;
            for (SelectProjectModel model : projectsList) {
                if (model.id == selectedProject.id
                        && model.board != null && model.board.id == selectedProject.board.id) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                selectedProject.bgSmallUrl = null;
                projectsList.add(0, selectedProject);
            }
        }
    }

    /**
     * Each array element is turned into a model via Convert.fromJson; a null or empty array adds
     * nothing, and a JSONException stops the loop while keeping the models parsed before it.
     */
    private void parseProjects(JSONArray array, ArrayList<SelectProjectModel> projectsList) {
        if (array != null && array.length() > 0) {
            int len = array.length();
            try {
                for (int i = 0; i < len; i++) {
                    SelectProjectModel model = Convert.fromJson(array.getJSONObject(i).toString(), SelectProjectModel.class);
                    projectsList.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadProjectChoices() {
        showDialog();
        PelvaraRestClient.getWithCallbacks(this, "project/projects/tasks/choices", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String requestTag, JSONObject response) {
                dismissDialog();
                // A null body only closes the dialog, leaving just the unlink option in the list.
                if (response == null) {
                    return;
                }
                // Order matters: the unlink option from onCreate sits at index 0, then the recent
                // section, then all projects, so section indices grow. Example: three recent
                // projects put the recent title at 1, those projects at 2–4, and the all-projects
                // title at 5.
                ArrayList<SelectProjectModel> recentProjects = new ArrayList<SelectProjectModel>();
                parseProjects(response.optJSONArray("recent"), recentProjects);
                ensureSelectedInList(recentProjects);
                addSection(getString(R.string.task_recent_project), recentProjects);
                ArrayList<SelectProjectModel> projectsList = new ArrayList<SelectProjectModel>();
                parseProjects(response.optJSONArray("projects"), projectsList);
                addSection(getString(R.string.task_projects), projectsList);

                refreshAdapter();
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int statusCode, String code, String msg) {
                dismissDialog();
                App.showToast(msg);
            }
        });

    }

    /**
     * The model travels through App.putData under "model" rather than the intent, and onCreate
     * reads it back; no type extra is set, so project mode opens.
     */
    public static void actionStart(Context context, SelectProjectModel projectModel) {
        Intent intent = new Intent(context, TaskSelectProjectActivity.class);
        App.putData("model",projectModel );
        context.startActivity(intent);
    }

    /**
     *
     * @param projectModel 当前选中的项目
     * @param type 1.进入选择面板
     */
    public static void actionStart(Context context, SelectProjectModel projectModel,int type){
        Intent intent = new Intent(context, TaskSelectProjectActivity.class);
        App.putData("model",projectModel );
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    public static class ItemViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.task_board)
        TextView taskBoard;
        @BindView(R.id.arrow)
        ImageView arrow;
        @BindView(R.id.line)
        View line;
        @BindView(R.id.right)
        ImageView right;

        ItemViewHolder(View view) {
            ButterKnife.bind(this,view);
        }
    }

    public static class BoardItemViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.img_select)
        ImageView img_select;
        @BindView(R.id.divider)
        View divider;

        BoardItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class SectionHolder {
        @BindView(R.id.group_title)
        TextView rowTitle;

        SectionHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private void loadBoards(long id){
        showDialog();
        // The project id is sent both in the path and as the projectId parameter.
        BaseRequest request = PelvaraRestClient.get("project/projects/tasks/taskBoards/" + id);
        request.param("projectId", String.valueOf(id));
        ((GetRequest)request).execute(new WbgResponseCallback<WbgResponse<List<SelectProjectModel.Board>>>() {
            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                App.showToast(msg);
            }

            @Override
            public void onSuccess(WbgResponse<List<SelectProjectModel.Board>> wbgResponse) {
                dismissDialog();
                // Fetched boards are appended to items; adapter already exists because this runs
                // from onCreate after it is created.
                if(wbgResponse.data != null){
                    items.addAll(wbgResponse.data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public SelectProjectModel.Board getB(int i){
        SelectProjectModel.Board board=new SelectProjectModel.Board();
        board.id=i+10;
       board.title="test "+i+"  board"+i+1;
        return board;
    }

    public ArrayList<SelectProjectModel.Board> getBoard(long id){
        ArrayList<SelectProjectModel.Board> boards = new ArrayList<>();
        for(int i=0;i<20;i++){
            SelectProjectModel.Board board=new SelectProjectModel.Board();
            board.id=i+10;
            board.title="test "+id+"  board"+i+1;
            boards.add(board);
        }
        return boards;
    }

    /**
     * Clears items and adds the "not linked to a project" entry, which ends up at position 0;
     * getProjectView always treats row 0 as selectable and checks it when nothing else is
     * selected.
     */
    private void addUnlinkedOption(){
        items.clear();
        SelectProjectModel unlink=new SelectProjectModel();
        unlink.title="不关联至项目";
        items.add(unlink);
    }

    /**
     * Empty lists add no header. The title's index is recorded before it is appended, so it equals
     * the title's position in items.
     */
    private void addSection(String title, ArrayList<SelectProjectModel> list) {
        if (!list.isEmpty()) {
            sectionPositions.add(items.size());
            items.add(title);
            items.addAll(list);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_select_project_layout);
        ButterKnife.bind(this);
        initToolbar();
        // Registration lets onEventMainThread receive posted selections; onDestroy unregisters.
        EventBus.getDefault().register(this);

        layoutInflater = getLayoutInflater();
        adapter = new TaskSelectProjectAdapter();
        mListView.setAdapter(adapter);
        selectedProject = (SelectProjectModel) App.getData("model");

        int type=getIntent().getIntExtra("type",0);
        // Board mode shows boards already carried by the model, otherwise fetches them; with no
        // model the list stays empty. Only project mode installs the pinned header and the scroll
        // listener.
        if(type==TYPE_BOARD){
            setTitle(R.string.task_project_taskboard);
            if(selectedProject != null){
                if(selectedProject.boards !=null ){
                    items.addAll(selectedProject.boards);
                    adapter.notifyDataSetChanged();
                }else{
                    loadBoards(selectedProject.id);
                }
            }
        }else{
            setTitle(R.string.task_project);
            addUnlinkedOption();
            // The pinned header uses the same layout as section rows, so configurePinnedHeader can
            // find group_title in it.
            View headView = layoutInflater.inflate(R.layout.project_select_group_item, mListView, false);
            mListView.setPinnedHeaderView(headView);
            mListView.setOnScrollListener(adapter);
            loadProjectChoices();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    View getSectionView(int position, View convertView, ViewGroup parent) {
        SectionHolder holder;
        if (convertView != null) {
            // A recycled view only comes back for the same view type, so its tag is a
            // SectionHolder.
            holder = (SectionHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.project_select_group_item, parent, false);
            holder = new SectionHolder(convertView);
            convertView.setTag(holder);
        }
        holder.rowTitle.setText((String) items.get(position));
        return convertView;
    }

    View getBoardView(final int position, View convertView, ViewGroup parent){
        BoardItemViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.project_single_item, parent, false);
            holder = new BoardItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BoardItemViewHolder) convertView.getTag();
        }
       final SelectProjectModel.Board board = (SelectProjectModel.Board) items.get(position);
        holder.tv_title.setText(board.title);
        // The check mark appears only on the board whose id equals the selected board's id.
        if(selectedProject.board == null){
            holder.img_select.setVisibility(View.INVISIBLE);
        }else{
            holder.img_select.setVisibility(board.id == selectedProject.board.id ? View.VISIBLE:View.INVISIBLE);
        }
        // The divider is hidden on the last row.
        holder.divider.setVisibility(position == items.size()-1 ? View.GONE : View.VISIBLE);

        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The board is stored on the passed-in model and then posted, which finishes this
                // screen and the project screen behind it.
                selectedProject.board = board;
                adapter.notifyDataSetChanged();
                postSelectionEvent();
            }
        });

        return convertView;
    }

    private void postSelectionEvent(){
        // Boards are cleared before posting, so a later board screen opened with this model
        // fetches them again instead of reusing a cached list.
        selectedProject.boards = null;
        EventBus.getDefault().post(selectedProject);
    }

    View getProjectView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.select_item_project_list, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final SelectProjectModel project = (SelectProjectModel) items.get(position);
        holder.tvName.setText(project.title);
        if(project.board != null){
            holder.taskBoard.setVisibility(View.VISIBLE);
            holder.taskBoard.setText(project.board.title);
        }else{
            holder.taskBoard.setVisibility(View.GONE);
        }

        holder.arrow.setVisibility(View.GONE);
        // The divider line is hidden for a project whose id is 0.
        holder.line.setVisibility(project.id == 0L ? View.INVISIBLE : View.VISIBLE);

        // With no selection, or a selection of id 0, only row 0 (the unlink option) is checked;
        // otherwise a row needs the same project id and the same board id, so a row without a
        // board is never checked here.
        if(selectedProject == null || selectedProject.id == 0L){
            holder.right.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        }else{
            holder.right.setVisibility(((project.id == selectedProject.id)
                    && (project.board != null && selectedProject.board != null && project.board.id == selectedProject.board.id)) ? View.VISIBLE : View.INVISIBLE);
        }
        // Rows after 0 that lack a board are navigation rows: they show an arrow instead of a
        // check, and a click opens board mode instead of selecting. Example: a project with a null
        // board at position 4 shows the arrow.
        final boolean arrowItem = position != 0 && project.board==null;

        if(arrowItem){
            holder.right.setVisibility(View.INVISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(!arrowItem) {
                    selectedProject = project;
                    adapter.notifyDataSetChanged();
                    postSelectionEvent();
                }else{
                    // Copying the current board onto the clicked project lets the board screen
                    // check the board already chosen for it.
                    if(selectedProject != null && selectedProject.id == project.id){
                         project.board = selectedProject.board;
                    }
                    // Type 1 equals TYPE_BOARD, so a second instance of this activity opens in
                    // board mode for this project.
                    TaskSelectProjectActivity.actionStart(TaskSelectProjectActivity.this,project,1);
                }
            }
        });
        return convertView;
    }

    /**
     * Any non-null posted model closes this instance, both the one that posted it and a project
     * screen underneath.
     */
    public void onEventMainThread(SelectProjectModel model){
        if(model != null){
            finish();
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private class TaskSelectProjectAdapter extends BaseAdapter
            implements AbsListView.OnScrollListener, IPinnedHeader {

        /**
         * Scratch values recomputed on every header query.
         */
        protected int currentSection = 0;
        protected int nextSectionPosition = 0;

        /**
         * Scans backward to the nearest section title index; returns -1 when no section lies at or
         * before the position, such as row 0, the unlink option.
         */
        public int getSectionForPosition(int position) {
            for (int i = position; i >= 0; i--) {
                if (sectionPositions.contains(i)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the next section's index, or the given one when it is the last section. For -1,
         * indexOf gives -1, so the lookup uses index 0 and returns the first section; with no
         * sections at all it returns -1.
         */
        public int getNextSectionPosition(int currentSection) {
            int currentIndex = sectionPositions.indexOf(currentSection) + 1;
            return currentIndex < sectionPositions.size() ? sectionPositions.get(currentIndex) : currentSection;
        }

        @Override
        public void configurePinnedHeader(View header, int position) {
            TextView textView = header.findViewById(R.id.group_title);
            currentSection = getSectionForPosition(position);
            // When the position precedes every section, the header keeps its previous text.
            if (currentSection >= 0 && currentSection < items.size()) {
                String headTitle = (String) items.get(currentSection);
                textView.setText(headTitle);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Section title rows are disabled so they cannot be clicked; areAllItemsEnabled returning
         * false makes the list consult this.
         */
        @Override
        public boolean isEnabled(int position) {
            return !sectionPositions.contains(position);

        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).hashCode();
        }

        /**
         * Must match the three values returned by getItemViewType so recycling hands each row
         * builder a view of its own layout.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof SelectProjectModel) {
                return 0; //项目
            }else if(item instanceof  SelectProjectModel.Board){
                return 1;//项目中某视图
            } else {
                return 2; //键值(section)
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case 2:
                    return getSectionView(position, convertView, parent);
                case 1: //项目中某一看板
                    return getBoardView(position, convertView, parent);
                case 0:
                    return getProjectView(position, convertView, parent);
                default:
                    return convertView;
            }
        }

        /**
         * Example with sections at 1 and 5: position 4 finds section 1 and next 5, and 4 == 5 - 1
         * gives 2; position 6 finds section 5, whose next is itself, so it gives 1.
         */
        @Override
        public int getPinnedHeaderState(int position) {
            // 0: hidden, 1: visible, 2: pushed up by the next section
            if ((getCount() == 0) || position <= 0) {
                return 0;
            }

            currentSection = getSectionForPosition(position);
            nextSectionPosition = getNextSectionPosition(currentSection);

            // The -1 case arises only when the list has no sections at all.
            if (nextSectionPosition != -1
                    && position == nextSectionPosition - 1) {
                return 2;
            }
            return 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Each scroll passes the first visible row to the list so it can update and reposition the
         * pinned header.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view instanceof PinnedHeaderListView) {
                PinnedHeaderListView abs = (PinnedHeaderListView) view;
                abs.configureHeaderView(firstVisibleItem);
            }
        }
    }
}
