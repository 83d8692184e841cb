/*
 * Lets the user attach files to a form and reports their file ids. Ids are kept in two lists:
 * mData for files picked in the chooser, and mNetIds for files that already existed, which
 * setFileData marks with record ids of zero or less. Tapping the add tile opens FileChooseActivity
 * with this element's key. The picked files come back as a FileSelectEvent over EventBus, matched
 * by key, and setSelectData replaces the picked list and redraws the DeleteableListView. getData
 * and checkElement both work on the two id lists joined together.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.FileChooseActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dialog.MessageDialog;
import com.pelvara.oa.model.CommonFileModel;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.DeleteableListView.DeleteableListView;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttachmentsElement extends AbsElementImpl<List<String>> {
    private static final String DEAFULT_TITLE = "附件";
    private static final int BASE_ERROR_TEXT = R.string.error_required_message;//基本错误信息
    protected List<String> mLocalIds = new ArrayList<>();
    protected List<String> mData = new ArrayList<>();
    /**
     * Only its size is read, in onClick, where it counts against the limit of eight files.
     */
    protected List<String> mDefaultData = new ArrayList<>();
    protected float mDensity;//屏幕密度
    protected Context mContext;
    protected View mView; //content
    protected DeleteableListView<FileItem> mAttachments;

    protected LayoutInflater mInflater;
    protected TextView mTitleView;
    protected TextView mRequiredView;
    protected View mFileView; //添加文件的View
    protected String mTitle = "";
    protected boolean isRequired = false;
    protected String mKey;//唯一值
    private boolean isEdit = true;//是否可以编辑
    /**
     * Files that already existed; setSelectData shows them after the picked files.
     */
    protected List<MyFile> mNetFileData = new ArrayList<>();
    protected List<String> mNetIds = new ArrayList<>();//记录id
    /**
     * Files picked in the chooser. It is always an ArrayList here, which the Serializable cast in
     * onClick depends on.
     */
    protected List<MyFile> mSelectFileData = new ArrayList<>();//选择要上传的文件
    protected List<MyFile> mPreFileData = new ArrayList<>();

    protected List<CommonFileModel> mDefaultDataList;//默认数据
    private static final String TAG = "_Attachments";

    private int mWidth = 0;//屏幕的宽度

    public AttachmentsElement(Context context, String key) {
        super(context);
        mKey = key;
        mDensity = context.getResources().getDisplayMetrics().density;
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
        initView(context);
    }

    public AttachmentsElement(Context context, String key,boolean isEditable) {
        super(context);
        mKey = key;
        mDensity = context.getResources().getDisplayMetrics().density;
        mWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Must be set before initView, which reads it once to decide whether the add tile shows
        // and whether items can be deleted.
        isEdit=isEditable;
        initView(context);
    }

    @Override
    protected void setViewData(List<String> ids) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to the window, so onEvent only receives file results while the
        // element is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setDefaultData(List<String> ids) {
        // A null argument keeps the previous list; the given list is stored by reference.
        if (ids != null) {
            mDefaultData = ids;
        }
    }

    /**
     *  添加原来本地的数据
     * @param list
     */
    public void setFileData(List<CommonFileModel> list) {
        if (list != null) {
            List<String> ids = new ArrayList<>();
            List<MyFile> items = new ArrayList<>();
            // The counter advances for every entry, skipped ones too. For three files where the
            // second has no id, the record ids are -1 and -3.
            int i = 1;
            for (CommonFileModel file : list) {
                if (file.id != null && !TextUtils.isEmpty(file.id)) {
                    ids.add(file.id);
                    MyFile item = new MyFile();
                    item.setRecordid((long) -i);//小于0都为本地数据
                    item.setFileid(file.id);
                    item.setFname(file.name);
                    item.setFsize(file.length);
                    item.setFtime(file.createdAt);
                    item.setRemotesrc(file.url);
                    item.setType(file.type);
                    items.add(item);
                }
                i++;
            }

            // Replaces the existing-file lists and redraws the list with only these files; mData
            // and mSelectFileData are left as they were.
            mNetFileData = items;
            mNetIds = ids;
            addFileView(mNetFileData);
        }

    }

    public void setFileData(List<MyFile> list, List<String> ids) {
        if (list != null) {
            List<String> locals = new ArrayList<>();
            List<String> selectIds = new ArrayList<>();
            List<MyFile> selectFiles = new ArrayList<>();
            List<MyFile> localFiles = new ArrayList<>();
            for (MyFile file : list) {
                //大于0表示是,选择的文件
                if (file.getRecordid() > 0) {
                    selectFiles.add(file);
                    selectIds.add(file.getFileid());
                } else {
                    localFiles.add(file);
                    locals.add(file.getFileid());
                }
            }

            // All four lists are replaced, and the view shows the given list in its own order.
            mSelectFileData = selectFiles;
            mData = selectIds;
            mNetIds = locals;
            mNetFileData = localFiles;
            addFileView(list);
        }

    }

    /**
     * 初始化view用来展示
     *
     * @param context
     */
    private void initView(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.upload_file_listview, this, false);
        // Four square tiles per row. For example, 1080 px wide at density 3 gives (1080 - 75 - 60)
        // / 4 = 945 / 4 = 236 px per side after the int cast.
        int width = (int) (mWidth - mDensity * 25 - 60) / 4;
        LinearLayout container = mView.findViewById(R.id.files_container);

        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.add_attachment);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        container.addView(imageView);
        mAttachments = (DeleteableListView) mView.findViewById(R.id.attachment_list);
        mTitleView = mView.findViewById(R.id.element_title);
        mTitleView.setText(DEAFULT_TITLE);

        mRequiredView = mView.findViewById(R.id.required_text);
        mFileView = imageView;
        // The add tile's visibility and the list's deletability are decided once, just below;
        // later calls to setEidtable change only the check in onClick.
        mFileView.setOnClickListener(this);
        //判断是否能编辑
        if (!isEdit) {
            mFileView.setVisibility(GONE);
            mAttachments.setDeletable(false);
        } else {
            mFileView.setVisibility(VISIBLE);

            mAttachments.setListener(new AttachmentItemListener(this));
        }
        mView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(mView);
    }

    final void removeId(List<String> ids, String fileId) {
        // Removes the first occurrence only; an absent id leaves the list unchanged.
        int pos = ids.indexOf(fileId);
        if (pos >= 0) {
            ids.remove(pos);
        }
    }

    private void addFileView(List<MyFile> datas) {
        // Clears first, so each call shows exactly the given files, and a null list leaves the
        // view empty. Each icon is chosen from the file name.
        mAttachments.clearFiles();
        if (datas != null)
            for (MyFile file : datas) {
                mAttachments.addFileView(new FileItem(file.getFname(), file.getFsize(), file.getRecordid(),
                        CustomeDetailAttachmentView.getAttachmentIcon(file.getFname()),
                        file.getFileid(), file.getRemotesrc()));
            }
    }

    private void addFileView(List<CommonFileModel> datas, int offset) {
        mAttachments.clearAll();
        List<String> ids = new ArrayList<>();
        if (datas != null) {
            for (CommonFileModel file : datas) {
                mAttachments.addFileView(new FileItem(file.name, file.length, 0L,
                        CustomeDetailAttachmentView.getAttachmentIcon(file.name),
                        file.id, file.url));
                ids.add(file.id);
            }
        }
    }

    @Override
    public void setRequired(boolean isRequired) {
        if (isRequired) {
            this.isRequired = true;
            mRequiredView.setText("");
        } else {
            this.isRequired = false;
            mRequiredView.setText(R.string.error_3);
        }
    }

    public void setEidtable(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public List<String> getData() {

        // Returns a fresh list, picked ids first and then existing ids, so callers can change it
        // without touching the element; duplicates are kept.
        List<String> data = new ArrayList<>();
        if (mData != null) {
            data.addAll(mData);
        }
        if (mNetIds != null) {
            data.addAll(mNetIds);
        }

        return data;
    }

    @Override
    public void setData(List<String> mData) {
        // Copies into the existing list, so the caller's list is not kept. Only the picked ids
        // change and mNetIds stays. The required marker is hidden while there is at least one
        // picked id.
        this.mData.clear();
        if (mData != null && mData.size() > 0) {
            mRequiredView.setVisibility(View.GONE);
            this.mData.addAll(mData);
        } else {
            mRequiredView.setVisibility(View.VISIBLE);
        }
    }

    public void setBottomLineVisiable(int visiable) {
        mView.findViewById(R.id.top_border).setVisibility(visiable);
    }

    public List<MyFile> getSelectFileData() {
        return mSelectFileData;
    }

    public List<MyFile> getPreFileData() {
        // Returns the live existing-file list, not a copy.
        return mNetFileData;
    }

    public void setSelectData(List<MyFile> MyFiles) {
        // A null list is ignored. For example, two picked files plus one existing file show three
        // items, set mData to two ids and make getData return three.
        if (MyFiles != null) {
            /**
             * 最终文件展示View使用mSelectFileData,以及统一数据源
             */
            mSelectFileData.clear();
            mSelectFileData.addAll(MyFiles);

            List<MyFile> allFiles = new ArrayList<>();
            allFiles.addAll(MyFiles);

            if (mNetFileData != null) {
                allFiles.addAll(mNetFileData);
            }

            addFileView(allFiles); //刷新view
            List<String> fileIds = new ArrayList<>();
            for (MyFile file : MyFiles) {
                fileIds.add(file.getFileid());
            }
            setData(fileIds);
        }
    }

    @Override
    public String checkElement() {
        // Empty means neither picked nor existing ids. When the element is not required, an empty
        // element passes with the string CODE_OK refers to; any non-empty one goes on to
        // checkLegal.
        List<String> ids = new ArrayList<>();
        ids.addAll(mData);
        ids.addAll(mNetIds);
        //校验是否合法
        if (isRequired) {
            if (ids.size() == 0) {
                return getRequiredText();
            } else {
                return checkLegal();
            }
        } else {
            if (ids.size() == 0) {
                return mContext.getString(R.string.error_7);
            } else {
                return checkLegal();
            }
        }
    }

    protected String getRequiredText() {
        // mTitle stays empty until setTitle is called, even though the title view starts with the
        // default text, so without a title the message starts with two quotes.
        return "\"" + mTitle + "\"" + mContext.getString(R.string.error_9);
    }

    protected String checkLegal() {
        return mContext.getString(R.string.error_7);
    }

    @Override
    public String getType() {
        return "attachment";
    }

    @Override
    public boolean isElementLegal(List<String> data) {
        return true;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    /**
     * EventBus的事件
     *
     * @param event
     */
    public void onEvent(ApprovalElementHolder.FileSelectEvent event) {
        // mKey is the same value onClick sends as the _key extra, so several attachment elements
        // on one screen each take only their own results.
        if (event.getKey().equals(mKey)) {
            setSelectData(event.getFiles());
        }
    }

    @Override
    public void setConditionner(Conditionner conditionner) {

    }

    @Override
    public void onClick(View v) {
        //可编辑的情况下才能去选择
        if (isEdit) {
            // The limit counts default ids plus picked ids, not mNetIds. For example, 3 defaults
            // and 5 picked reach 8 and show the dialog, while 3 and 2 open the chooser with a
            // maximum of 5.
            int off = 0;
            if (mDefaultData != null) {
                off = mDefaultData.size();
            }
            if (mData.size() + off >= 8) {
                showAttachmentAlermDialog(R.string.error_10);
            } else {
                Intent gotoChoose = new Intent(mContext, FileChooseActivity.class);
                gotoChoose.putExtra("_key", mKey);
                // The cap is 8 minus the defaults, not minus the picked files, because the current
                // selection is handed over and setSelectData replaces it as a whole.
                gotoChoose.putExtra("_intent_max_num", 8 - off);
                gotoChoose.putExtra("mfilechoose", (Serializable) mSelectFileData);
                mContext.startActivity(gotoChoose);
            }
        }
    }

    @Override
    public void setTitle(String title) {
        // mTitle is also used in the required message.
        mTitle = title;
        mTitleView.setText(mTitle);
    }

    /**
     * 超过最大附件数提示框
     *
     * @param resId
     */
    protected void showAttachmentAlermDialog(int resId) {
        MessageDialog dialog = new MessageDialog(mContext, mContext.getString(resId));
        // The dialog can be dismissed by touching outside it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
