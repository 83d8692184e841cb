/*
 * Binds a mixed list of FolderModel and NetDiskFileModel items to rows that share one layout.
 * Folders use view type 0 and everything else uses type 1. Each bind resets the check area and
 * grey cover, sets up the right-hand button for the current listMode through updateRightButton,
 * and then fills in the fields for that row type. The selection lives in the caller's
 * selectedItems list, which selectClickListener changes in place up to maxSelectCount before it
 * notifies the OnCheckChangedListener and rebinds every row. Each row's button tag carries its
 * item, so menuClickListener can open a DiskUserAccess menu built from action, readOnly and
 * parentPath.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.DiskUserAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.IAction;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * Items are typed as Object because folders and files share one list; getItemViewType splits them,
 * and every bind casts on that basis, so any item that is not a FolderModel is treated as a
 * NetDiskFileModel.
 */
public class FileAdapter extends BaseRecyclerAdapter<Object, FileAdapter.ViewHolder>{

    /*
    * 此界面的模式
    * */
    private int listMode;

    /*
    * 已选择项的模式
    * */
    private Integer subMode;

    /**
     * Limits selectedItems only when a new item is added; deselecting always works. With a limit
     * of 9 and 9 items selected, tapping a tenth item shows a warning and leaves the list
     * unchanged.
     */
    private int maxSelectCount;

    /**
     * Folder whose contents are listed; when its type is "3", child folders that fail the sub-mode
     * access check lose the grey cover.
     */
    private FolderModel parentFolder;

    /**
     * Handed to each DiskUserAccess created when a row menu opens.
     */
    private IAction action;
    /**
     * Shared with the caller by reference: selectClickListener adds and removes entries directly,
     * and membership uses contains, so it relies on the models' equals.
     */
    private List<CommonFileModel> selectedItems;

    /**
     * Optional; receives the whole selection list after each accepted toggle.
     */
    private OnCheckChangedListener checkListener;

    /**
     * Only used as an argument to DiskUserAccess when a menu opens.
     */
    private String parentPath;


    /*是否是只读*/
    private boolean readOnly;

    /**
     * Keeps the last opened menu so that opening another one dismisses the previous dialog first.
     */
    private DiskUserAccess userAccess;

    /**
     * subMode starts null, so no row is greyed until setSubMode is called; readOnly and
     * hideRightButton start false.
     */
    public FileAdapter(Context context,FolderModel parentFolder,List<CommonFileModel> selectedItems,int listMode,int maxSelectCount) {
        super(context);
        this.parentFolder = parentFolder;
        this.listMode = listMode;
        this.maxSelectCount = maxSelectCount;
        this.selectedItems = selectedItems;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // This only sets the first visibility; updateRightButton then forces the button visible in
        // listMode 800 (and may hide it again) and makes it INVISIBLE in 801.
        if(hideRightButton){
            holder.rightButton.setVisibility(View.GONE);
        }else{
            holder.rightButton.setVisibility(View.VISIBLE);
        }
        holder.rightButton.setFocusable(false);
        holder.rightButton.setFocusableInTouchMode(false);
        // Tags the item so menuClickListener knows which row was tapped; the button and its
        // surrounding layout share that listener.
        holder.rightButton.setTag(getItem(position));

        holder.rightButtonLayout.setTag(getItem(position));

        holder.checkBox.setFocusable(false);
        holder.checkBox.setFocusableInTouchMode(false);

        // Holders are recycled, so a row that showed the check area or cover for an earlier item
        // must be reset before it is filled again.
        holder.checkLayout.setVisibility(View.GONE);
        holder.coverLayout.setVisibility(View.GONE);

        updateRightButton(holder, position);

        final Object data = getItem(position);

        switch (getItemViewType(position)){
            case 0:
                FolderModel folderModel = (FolderModel)data;
                // The folder type picks one of three bundled icons: "2" gets the first; "3", or
                // one level-2 type "0" folder matched by its fixed parent and folder names, gets
                // the second; all others get the third.
                if(folderModel.type.equals("2")){
                    holder.icon.setImageURI("res:///2131231456");
                }else if(folderModel.type.equals("3")||
                        (folderModel.level==2&&TextUtils.equals(folderModel.parentName,"项目")&&TextUtils.equals(folderModel.name,"归档项目")&&TextUtils.equals(folderModel.type,"0"))){
                    holder.icon.setImageURI("res:///2131231457");
                }else{
                    holder.icon.setImageURI("res:///2131231458");
                }
                holder.folderName.setText(folderModel.name);
                holder.createTime.setText(DateUtils.formatTime(folderModel.createdOrUpdatedAt));
                holder.size.setVisibility(View.GONE);
                // The root id "0", or a folder with no creator info, is credited to the system
                // string.
                if(folderModel.creatorIdInfo !=null && !TextUtils.equals("0", folderModel.id)){
                    holder.fromText.setText(String.format(context.getString(R.string.file_from_prefix), folderModel.creatorIdInfo.fullname));
                }else{
                    holder.fromText.setText(String.format(context.getString(R.string.file_from_prefix), context.getString(R.string.from_system)));
                }
                //复制/移动选择时，没有对应权限的文件夹置灰
                if(subMode!=null) {
                    // In sub-mode 807 a folder is greyed when it lacks both UPLOAD_Create and
                    // COPY; in 806, when it lacks both UPLOAD_Create and MOVE. For example, in 806
                    // a type "1" folder with only COPY under a type "0" parent is covered, but
                    // under a type "3" parent it is not. A covered row ignores taps in the item
                    // click listener.
                    if ( (subMode.intValue()== 807 &&
                            (!folderModel.hasAccess(Access.UPLOAD_Create) && !folderModel.hasAccess(Access.COPY)))
                         || (subMode.intValue()== 806 &&
                            (!folderModel.hasAccess(Access.UPLOAD_Create) && !folderModel.hasAccess(Access.MOVE)))){
                        holder.coverLayout.setVisibility(View.VISIBLE);
                        //父文件夹类型为"3"时不置灰
                        if (!TextUtils.equals("3", folderModel.type) &&
                                parentFolder != null && TextUtils.equals("3", parentFolder.type)) {
                            holder.coverLayout.setVisibility(View.GONE);
                        }

                        //类型为"3"的文件夹不置灰
                        if (TextUtils.equals("3", folderModel.type)) {
                            holder.coverLayout.setVisibility(View.GONE);
                        }
                    }else{
                        holder.coverLayout.setVisibility(View.GONE);
                    }
                }
                holder.downloadCount.setVisibility(View.GONE);
                holder.previewCount.setVisibility(View.GONE);

                // Folders deeper than level 1, and level-1 folders that are neither type "2" nor
                // top-marked, are drawn white; the rest get the grey pinned background, except in
                // listMode 803. For example, a top-marked level-1 folder in listMode 800 gets
                // F2F2F2.
                if(folderModel.level > 1 || (!folderModel.type.equals("2") && !folderModel.topMarked)){
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
                }else{
                    if(listMode != 803 ) {
                        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_F2F2F2));
                        FolderModel nextModel = null;
                        // Looks one row ahead, with a bound check for the last row. A pinned row
                        // followed by another pinned folder gets a darker divider, so a run of
                        // pinned rows stays separated while the last one blends into the
                        // background.
                        if(position != getItemCount() - 1 && getItem(position + 1) instanceof FolderModel){
                            nextModel =  (FolderModel) getItem(position + 1);
                        }

                        // 下面还是置顶的文件
                        if(nextModel != null && nextModel.topMarked){
                            holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_dcdcdc));
                        }else{
                            holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_F2F2F2));
                        }
                    }else{
                        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
                        holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
                    }
                }
                break;
            case 1:
                // The check area shows only in listMode 801; there, a non-null subMode covers
                // every file row, so tapping the row body does nothing.
                if(listMode == 801){
                    holder.checkLayout.setVisibility(View.VISIBLE);
                    if(subMode!=null){
                        holder.coverLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.checkLayout.setVisibility(View.GONE);
                }
                NetDiskFileModel netDiskFileModel = (NetDiskFileModel)data;
                if(NetDiskFileUtils.isImageFile(netDiskFileModel)){
                    // Without PREVIEW access a bundled resource is shown instead of the remote
                    // small thumbnail, so no image URL is loaded; the photo drawable stands in
                    // while loading and on failure.
                    String uri = netDiskFileModel.hasAccess(Access.PREVIEW) ? ImageUtil.getImageUrl(netDiskFileModel.url, ImageUtil.ImageType.IAMGAE_SMALL) : "res:///2131232690";
                    SimpleImageLoader loader = SimpleImageLoader.create();
                    loader.setPlaceholderImage(R.drawable.photo);
                    loader.setFailureImage(R.drawable.photo);
                    loader.setUriString(uri);
                    loader.into(holder.icon);
                    loader.load();
                }else{
                    SimpleImageLoader loader = SimpleImageLoader.create();
                    loader.setResourceId(FileTools.getFileIcon(netDiskFileModel.name));
                    loader.into(holder.icon);
                    loader.load();
                }

                //判断是否是在线协同文件
                if(netDiskFileModel.editable){
                    SimpleImageLoader loader = SimpleImageLoader.create();
                    loader.setResourceId(FileTools.getOfficeIcon(netDiskFileModel.name));
                    loader.into(holder.icon);
                    loader.load();
                    holder.coEditText.setVisibility(View.VISIBLE);
                    holder.previewCount.setVisibility(View.GONE);
                    holder.size.setVisibility(View.GONE);

                }else{
                    holder.coEditText.setVisibility(View.GONE);
                    holder.previewCount.setVisibility(View.VISIBLE);
                    holder.size.setVisibility(View.VISIBLE);
                    holder.size.setText(FileTools.formatFileSize(StringUtils.toLong(netDiskFileModel.length)));
                    // A null previewTimes is shown as 0.
                    holder.previewCount.setText(String.format(context.getString(R.string.file_looktimes), Integer.toString(netDiskFileModel.previewTimes == null ? 0 :netDiskFileModel.previewTimes)));
                }
                holder.folderName.setText(netDiskFileModel.name);
                holder.createTime.setText(DateUtils.formatTime(netDiskFileModel.createdAt));
                holder.size.setVisibility(netDiskFileModel.editable ? View.GONE : View.VISIBLE);
                holder.fromText.setVisibility(View.VISIBLE);
                if(netDiskFileModel.creatorIdInfo == null){
                    holder.fromText.setText(context.getString(R.string.file_from_default));
                }else{
                    holder.fromText.setText(String.format(context.getString(R.string.file_from_prefix), netDiskFileModel.creatorIdInfo.fullname));
                }
                holder.downloadCount.setVisibility(View.VISIBLE);
                holder.downloadCount.setText(String.format(context.getString(R.string.file_downoadtimes), Integer.toString(netDiskFileModel.downloadTimes)));

                // The checked state is drawn through setSelected on an ImageView; a null selection
                // list leaves every row unchecked.
                if (selectedItems != null)
                    holder.checkBox.setSelected(selectedItems.contains(netDiskFileModel));
                else
                    holder.checkBox.setSelected(false);
                // Tags both views with the file so selectClickListener can read it back from the
                // tapped view.
                holder.checkBox.setTag(netDiskFileModel);
                holder.checkLayout.setTag(netDiskFileModel);
                holder.checkLayout.setOnClickListener(selectClickListener);
                holder.checkBox.setOnClickListener(selectClickListener);

                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_white));

                break;
        }

        // Covered rows only log the tap; folders always open, and files open only with PREVIEW
        // access, otherwise a toast is shown. The position is the one captured in this bind.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (holder.coverLayout != null && holder.coverLayout.getVisibility() == View.VISIBLE) {
                    PelvaraLog.debug("netdisk", "no permission...");
                } else if(data instanceof FolderModel || ((NetDiskFileModel)data).hasAccess(Access.PREVIEW))
                    itemClickListener.onItemClick(v, position);
                else
                    App.showToast("没有查看此文件的权限！");
            }
        });
    }

    /**
     * In listMode 800 the button opens the row menu and starts visible. A folder deeper than level
     * 1 hides it when the list is not read-only and the folder has none of the six listed
     * accesses; level 0 and 1 folders keep it. A file hides it when it has one or no authorities.
     * In 801 the button is INVISIBLE and keeps its space; in 806 and 807 only the icon changes to
     * an arrow.
     */
    private void updateRightButton(ViewHolder holder, int position){

        if(listMode == 800){
            // tag完全交给menuClickListener来处理
            holder.rightButton.setOnClickListener(menuClickListener);
            holder.rightButtonLayout.setOnClickListener(menuClickListener);
            holder.rightButton.setImageResource(R.drawable.folder_cell_right_button);
            holder.rightButton.setVisibility(View.VISIBLE);

            switch (getItemViewType(position)){
                case 0:
                    FolderModel folderModel = (FolderModel)getItem(position);
                    if(folderModel.level > 1){
                        if(!readOnly
                                && !(folderModel.hasAccess(Access.PREVIEW)
                                || folderModel.hasAccess(Access.SETTING)
                                || folderModel.hasAccess(Access.COPY)
                                || folderModel.hasAccess(Access.MOVE)
                                || folderModel.hasAccess(Access.RENAME)
                                || folderModel.hasAccess(Access.DELETE))){
                            holder.rightButton.setVisibility(View.GONE);
                        }else{
                            holder.rightButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 1:
                    NetDiskFileModel netDiskFileModel = (NetDiskFileModel)getItem(position);
                    if(CollectionUtils.size(netDiskFileModel.currentUserAuthorities) <= 1 ){
                        holder.rightButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
        else if(listMode == 801){
            holder.rightButton.setVisibility(View.INVISIBLE);
        }else if(listMode == 807 || listMode == 806){
            holder.rightButton.setImageResource(R.drawable.disk_move_arrow);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout serves both view types, so viewType is not used.
        View v = LayoutInflater.from(context).inflate(R.layout.net_disk_list_items, parent, false);

        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView icon;

        public TextView folderName;

        public TextView coEditText;

        public TextView createTime;

        public TextView size;

        public TextView downloadCount;

        public TextView previewCount;

        public TextView fromText;

        public ImageView rightButton;

        public LinearLayout rightButtonLayout;

        public LinearLayout checkLayout;

        public ImageView checkBox;

        public View coverLayout;

        public View divider;

        /**
         * Looks up each child view once per holder, so binds do not search the view tree.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            folderName = itemView.findViewById(R.id.folder_name);
            coEditText = itemView.findViewById(R.id.tv_yiqixie);
            createTime = itemView.findViewById(R.id.folder_createtime);
            size = itemView.findViewById(R.id.folder_size);
            downloadCount = itemView.findViewById(R.id.tv_downloadtimes);
            previewCount = itemView.findViewById(R.id.tv_looktimes);
            fromText = itemView.findViewById(R.id.from);
            rightButton = itemView.findViewById(R.id.right_button);
            rightButtonLayout = itemView.findViewById(R.id.right_btn_linear);
            checkLayout = itemView.findViewById(R.id.check_linear);
            checkBox = itemView.findViewById(R.id.checkbox);
            coverLayout = itemView.findViewById(R.id.cover_layout);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public void setAction(IAction action) {
        this.action = action;
    }

    /**
     * Rebinds all rows so the cover state of each folder and file is recalculated.
     */
    public void setSubMode(int sub){
        subMode = sub;
        notifyDataSetChanged();
    }

    /**
     * Returns 0 for a FolderModel and 1 for anything else; onBindViewHolder and updateRightButton
     * switch on these values.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if(item instanceof FolderModel)
            return 0;
        else{
            return 1;
        }
    }

    /**
     * Does not rebind; the new parent affects only rows bound after this call.
     */
    public void setParentFolder(FolderModel parentFolder){
        this.parentFolder = parentFolder;
    }

    /**
     * Toggles the tapped file in selectedItems. With a limit of 3 and 3 items selected, tapping a
     * selected file removes it and leaves 2; tapping an unselected file only shows the warning.
     * Nothing is notified for a refused add.
     */
    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetDiskFileModel item = (NetDiskFileModel) v.getTag();
            boolean isSelected = selectedItems.contains(item);

            if (!isSelected && selectedItems.size() >= maxSelectCount) {
                Toast.makeText(context, String.format(context.getString(R.string.selected_count_warning), String.valueOf(maxSelectCount)), Toast.LENGTH_SHORT).show();
                return;
            }

            if (isSelected) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }

            if (checkListener != null) {
                checkListener.onCheckChanged(selectedItems);
            }

            // Rebinds every row so each check mark matches the changed list.
            notifyDataSetChanged();
        }
    };

    public interface OnCheckChangedListener {
        void onCheckChanged(List<CommonFileModel> selectedItems);
    }

    public void setOnCheckChangedListener(OnCheckChangedListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    /**
     * Does not rebind; it affects buttons bound afterwards and the next menu that opens.
     */
    public void setReadOnly(boolean isRead){
        readOnly = isRead;
    }

    /**
     * Builds a new DiskUserAccess on every tap with the current action, readOnly and parentPath,
     * then shows a folder or file menu based on the view's tag; any other tag shows nothing.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (userAccess != null) {
                userAccess.dismissDialog();
            }

            userAccess = new DiskUserAccess(context, action, readOnly, parentPath);

            if(v.getTag() instanceof FolderModel){
                FolderModel folderModel = (FolderModel) v.getTag();
                userAccess.showFolderMenu(folderModel);
            }else if(v.getTag() instanceof NetDiskFileModel){
                NetDiskFileModel netDiskFileModel = (NetDiskFileModel) v.getTag();
                userAccess.showFileMenu(netDiskFileModel);
            }
        }
    };

    private boolean hideRightButton = false;

    public void setHideRightButton(boolean hide){
        hideRightButton = hide;
    }
}
