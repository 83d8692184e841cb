/*
 * Holds the child views of one file row, created once and kept as the row's tag by the list
 * adapter, and binds a File to them. Folders get a folder icon and an arrow, with no checkbox or
 * size. Regular files get a checkbox set from isChecked, plus an image thumbnail or a type icon.
 * Both kinds get the click action, then name, date and size are refreshed.
 */
package com.lanritor.fileexplorer;

import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.R;

import java.io.File;

/**
 * 这是一个FileItemViewHolder(表示文件项目布局的可视化)
 * 它保存了文件项目布局的 view reference
 * 所以我们不用每次调用一个view都不需要获得该view
 * 而且节省了大量的资源
 */

class FileItemViewHolder {

    private TextView nameView;

    private TextView dateView;

    private TextView sizeView;

    private SimpleDraweeView iconView;
    /**
     * Package-visible so the adapter's click handler can tick or untick it without rebinding the
     * row.
     */
    CheckBox checkBox;
    private View itemView;
    private ImageView operatorView;
    /**
     * 创建文件项目的ViewHolder
     *
     * @param itemView 文件布局项目
     */
    FileItemViewHolder(View itemView) {
        this.itemView = itemView;
        nameView = itemView.findViewById(R.id.file_name);
        dateView = itemView.findViewById(R.id.file_date);
        sizeView = itemView.findViewById(R.id.file_size);
        iconView = itemView.findViewById(R.id.file_icon);
        checkBox = itemView.findViewById(R.id.checkbox);
        operatorView = itemView.findViewById(R.id.file_operator);

        // The checkbox cannot take focus, so a tap anywhere on the row reaches the row's click
        // listener.
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
    }

    /**
     * 根据输入数据绑定解析
     *
     * @param file        目标文件
     * @param isChecked   是否选中目标文件
     * @param checkAction 单击文件时执行的操作
     */
    void bind(File file, boolean isChecked, OnSingleClickListener checkAction) {
        // 根据绑定文件类型处理显示
        if (file.isDirectory()) {
            iconView.setImageURI(Uri.parse("res:///" + R.drawable.folder_icon_share));
            checkBox.setVisibility(View.INVISIBLE);
            sizeView.setVisibility(View.INVISIBLE);
            operatorView.setImageResource(R.drawable.details_arrow_icon);
            operatorView.setVisibility(View.VISIBLE);
            // Folders use a right padding of 20 and files 80. Rows are reused, so each branch sets
            // its own padding.
            nameView.setPadding(0, 0, 20, 0);
            itemView.setOnClickListener(checkAction);
        } else if (file.isFile()) {
            checkBox.setChecked(isChecked);
            checkBox.setVisibility(View.VISIBLE);
            if (Utility.isImage(file.getName())) {
                SimpleImageLoader loader = SimpleImageLoader.create();
                loader.setPlaceholderImage(R.drawable.photo);
                loader.setFailureImage(R.drawable.photo);
                // Thumbnails are resized to 30dp square; the photo drawable shows while loading
                // and on failure.
                loader.resize(Utils.dp2px(30.0F), Utils.dp2px(30.0F));
                loader.setUri(Uri.fromFile(file));
                loader.into(iconView);
                loader.show();
            } else {
                SimpleImageLoader loader = SimpleImageLoader.create();
                loader.setResId(Utility.getIconResource(file.getName()));
                loader.into(iconView);
                loader.show();
            }
            operatorView.setImageResource(R.drawable.folder_cell_right_button);
            operatorView.setVisibility(View.GONE);
            sizeView.setVisibility(View.VISIBLE);
            nameView.setPadding(0, 0, 80, 0);
            itemView.setOnClickListener(checkAction);
        }

        //更新名称、最后修改时间、长度
        nameView.setText(file.getName());
        // lastModified milliseconds are passed as a string to DateUtils.formatTime.
        dateView.setText(DateUtils.formatTime(String.valueOf(file.lastModified())));
        sizeView.setText(String.valueOf(file.length()));
        // Formatter.formatFileSize turns the byte count into a localized readable size; for
        // folders the view is invisible.
        sizeView.setText(Formatter.formatFileSize(App.context, file.length()));

    }
}
