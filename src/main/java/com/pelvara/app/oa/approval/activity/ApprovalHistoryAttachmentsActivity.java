/*
 * Shows the attachments of an approval history entry, with images and other files handed over as
 * two separate lists in the launching intent. onCreate builds the list and its header, copies the
 * intent extras into the files and images lists, and then shows or hides each section. Images go
 * into an attachment grid inside the list header. Each file is one list row drawn by FileAdapter,
 * which reads the shared files list directly. Tapping a file row opens a preview of that file
 * alone.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.design.OnSingleItemClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.view.AttachmentContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批历史查看附件的页面
 * 文件和图片类型分开展示:图片放在头部的附件容器中,而将文件用Adapter展现
 */
public class ApprovalHistoryAttachmentsActivity extends BaseActivity {
    private ListView listView;
    /**
     * Holder inside the list header that receives the image grid; refreshViews clears and refills
     * it.
     */
    private LinearLayout container;
    private TextView imagesLabel;
    private TextView filesLabel;
    private View emptyView;
    private LayoutInflater inflater;
    private FileAdapter adapter;

    /**
     * Filled once by initData from the intent; FileAdapter and the click handler both index into
     * it, and a row's list position minus one is its index here.
     */
    private List<CommonFileModel> files = new ArrayList<>();
    private List<CommonFileModel> images = new ArrayList<>();

    /**
     * Both lists are cast to Serializable, so each must be a serializable list such as ArrayList
     * or the cast throws ClassCastException; a null list is stored as a null extra, which initData
     * later skips.
     */
    public static void navApprovalHistoryAttachmentsActivity(Context packageContext, List<CommonFileModel> file, List<CommonFileModel> image) {
        Intent target = new Intent(packageContext, ApprovalHistoryAttachmentsActivity.class);
        target.putExtra("_intent_file", (Serializable) file);
        target.putExtra("_intent_image", (Serializable) image);
        packageContext.startActivity(target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_history_attachments_layout);

        initToolbar();
        setTitle("查看附件");

        // initView must run first because refreshViews touches the header views it looks up, and
        // initData must fill the lists before refreshViews decides which sections to show; the
        // adapter reads files live, so it picks up the rows once notified.
        initView();
        initData();
        refreshViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes every visible file row bind again whenever the screen returns to the foreground.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 通过intent传过来的数据对本地的图片和文件文件进行初始化
     */
    private void initData() {
        if (getIntent().hasExtra("_intent_file")) {
            Serializable serializableExtra = getIntent().getSerializableExtra("_intent_file");
            // An extra that is missing, null or not a List leaves the list empty, and elements
            // that are not CommonFileModel are dropped instead of failing the whole list; for
            // example, three models and one string add three files.
            if (serializableExtra instanceof List) {
                List list = (List) serializableExtra;
                for (Object o : list) {
                    if (o instanceof CommonFileModel) {
                        files.add((CommonFileModel) o);
                    }
                }
            }
        }

        if (getIntent().hasExtra("_intent_image")) {
            Serializable serializableExtra = getIntent().getSerializableExtra("_intent_image");
            if (serializableExtra instanceof List) {
                List list = (List) serializableExtra;
                for (Object o : list) {
                    if (o instanceof CommonFileModel) {
                        images.add((CommonFileModel) o);
                    }
                }
            }
        }
    }

    private void initView() {
        listView = findViewById(R.id.listview);
        emptyView = findViewById(R.id.empty_view);
        inflater = LayoutInflater.from(this);

        // Inflated with the list as parent but not attached, so it gets the list's layout params;
        // addHeaderView then makes it row 0, which shifts every file row down by one.
        View header = inflater.inflate(R.layout.header_task_attachments, listView, false);
        container = header.findViewById(R.id.container);
        filesLabel = header.findViewById(R.id.tv_files);
        imagesLabel = header.findViewById(R.id.tv_imgs);

        listView.addHeaderView(header);

        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no files only the header exists, so any tap lands on the header and is
                // ignored.
                if (files.isEmpty()) {
                    return;
                }
                // 列表有头部,位置需减一
                if (position <= 0) {
                    return;
                }
                // Example: with files [a, b], tapping position 2 opens b at index 1, and only that
                // file is put into the preview param.
                CommonFileModel file = files.get(position - 1);
                PreviewParam param = PreviewParam.create();
                param.addFile(file);
                OpenFiles.previewFile(ApprovalHistoryAttachmentsActivity.this, param);
            }
        });
    }

    /**
     * 对本地文件集的变化对UI进行刷新
     */
    private void refreshViews() {
        // With no images and no files, the whole list, header included, is replaced by the empty
        // view.
        if (images.isEmpty() && files.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (images.isEmpty()) {
                imagesLabel.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            } else {
                imagesLabel.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                // Old children are removed first so that a second call does not stack another
                // image grid; the grid view is added to the header before the images are handed to
                // the container.
                container.removeAllViews();
                AttachmentContainer attachmentContainer = new AttachmentContainer(this, false);
                container.addView(attachmentContainer.getNineGridView());
                attachmentContainer.setAttachments(images);
            }

            // Only the label is hidden when there are no files; the rows follow getCount, which is
            // then zero.
            if (files.isEmpty()) {
                filesLabel.setVisibility(View.GONE);
            } else {
                filesLabel.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rows come straight from the files list; the ListView adds the header itself, and it is not
     * counted here.
     */
    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A recycled row carries its ViewHolder in the tag, so the views are looked up only
            // when a row is first inflated.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_task_new_attachment, viewGroup, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            bindView(files.get(i), viewHolder);
            return convertView;
        }

        private void bindView(CommonFileModel file, ViewHolder viewHolder) {
            viewHolder.fileName.setText(file.name);
            // createdAt is passed to the formatter as a string. length() gives 0 for an empty or
            // non-numeric length. Time and size are joined by three spaces.
            String time = DateUtils.formatTime(String.valueOf(file.createdAt));
            String size = FileUtils.formatSizeWithUnit(file.length());
            viewHolder.fileTime.setText(time + "   " + size);
            viewHolder.fileImage.setImageResource(FileUtils.getFileIconRes(file.name));
            // Every row shows the same downloaded icon on its right button, whatever the file.
            viewHolder.rightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_approval_downloaded));
        }
    }

    /**
     * ButterKnife fills these fields from the row view using the annotated ids, and they stay
     * non-private because the generated binding code assigns them directly.
     */
    static class ViewHolder {
        @BindView(R.id.file_image)
        ImageView fileImage;
        @BindView(R.id.file_name)
        TextView fileName;
        @BindView(R.id.file_time)
        TextView fileTime;
        @BindView(R.id.right_button)
        ImageView rightButton;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
