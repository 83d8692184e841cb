/*
 * Backs a grid of local image paths in which the user ticks photos, up to a quota. getView binds
 * each cell, loads a downscaled thumbnail through Fresco and wires both the tick and the image to
 * selectAction, which flips the position in mSelectMap, updates the list of chosen paths and
 * refreshes the counter TextView supplied by the caller. mSelectMap is keyed by list position
 * while selectPicPathStrings holds paths, so the two must change together. initSelectMap seeds the
 * first from an earlier selection and setSelectPicPathStrings seeds the second.
 */
package com.pelvara.app.oa.photo.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChildAdapter extends BaseAdapter {
    private List<String> list;
    protected LayoutInflater mInflater;

    private TextView picNumText;

    /**
     * Cap on paths across pickings; with selectednum it leaves maxSize - selectednum picks for
     * this adapter, e.g. 8 - 3 = 5.
     */
    private final int maxSize = 8;  //最多选择图片个数


    /**
     * A position absent from the map counts as unticked, and unticking stores false rather than
     * removing the key.
     */
    private SparseBooleanArray mSelectMap = new SparseBooleanArray();
    private ArrayList<String> selectPicPathStrings = new ArrayList<String>();  //存放选择的图片路径
    private int selectednum = 0; //已经选择的文件的个数（用于控制再选择文件的时候，能再选的文件的个数）

    private Context context;


    /**
     * When true, selectAction skips the quota check entirely; set through setIsNetworkDisk.
     */
    private boolean mBoolIsNetworkDisk;


    /**
     * selectednum is the count already chosen elsewhere and lowers the remaining quota; picNumText
     * is the caller's counter view, updated on every toggle.
     */
    public ChildAdapter(Context context, List<String> list, int selectednum, TextView picNumText) {
        this.list = list;
        this.picNumText = picNumText;
        this.context = context;
        this.selectednum = selectednum;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 只存放已选择图片路径集合不为空情况下调用此方法
     */
    public void initSelectMap(ArrayList<String> selectPicPathStrings) {
        // Positions come from indexOf, so only the first occurrence of a path in list is ticked
        // and paths not in list are ignored; selectPicPathStrings itself is not touched here.
        for (String path : selectPicPathStrings) {
            int index = list.indexOf(path);
            if (index != -1) {
                mSelectMap.put(index, true);
            }
        }
    }

    /**
     * 迭代添加已选择图片路径到数据集中
     */
    public void setSelectPicPathStrings(ArrayList<String> selectPicPathStrings) {
        // The counter is set from the argument's size; selectAction recomputes it from the full
        // list on the next toggle.
        this.selectPicPathStrings.addAll(selectPicPathStrings);
        picNumText.setVisibility(View.VISIBLE);
        picNumText.setText("" + selectPicPathStrings.size());

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }


    public static class ChildViewHolder {
        public SimpleDraweeView image;
        public ImageView checkbox;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        final String path = list.get(position);
        final ChildViewHolder clickHolder;
        // New cells inflate the layout and cache child views in a holder; recycled cells reset the
        // tick to the unticked look and make it visible, since an earlier binding may have changed
        // both.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.grid_child_item, parent,
                    false);
            holder.image = convertView.findViewById(R.id.child_image);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.child_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
            holder.checkbox.setBackgroundResource(R.drawable.im_pic_normal);
            holder.checkbox.setVisibility(View.VISIBLE);
        }
        holder.image.setTag(path);
        clickHolder = holder;

        //当点击选择按钮的时候...
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果选择的文件长度为：0，则不允许点击选择
                File file = new File(path);
                // File.length() returns 0 both for an empty file and for one that does not exist,
                // so either case shows the error toast instead of selecting.
                if (file.length() == 0) {
                    Toast.makeText(context, context.getString(R.string.file_length_error), Toast.LENGTH_SHORT).show();
                } else {
                    selectAction(position, clickHolder, path);
                }
            }
        });

        //当点击图片内容的时候，若选择按钮可见，则同样执行选择
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image toggles only while the tick is visible.
                if (clickHolder.checkbox.getVisibility() == View.VISIBLE) {
                    //如果选择的文件长度为：0，则不允许点击选择
                    File file = new File(path);
                    if (file.length() == 0) {
                        Toast.makeText(context, context.getString(R.string.file_length_error), Toast.LENGTH_SHORT).show();
                    } else {
                        selectAction(position, clickHolder, path);
                    }
                }
            }
        });


        // The tick look is re-derived from mSelectMap on each bind, so a recycled cell shows the
        // state of its new position.
        if (mSelectMap.indexOfKey(position) >= 0 && mSelectMap.get(position)) {
            holder.checkbox.setBackgroundResource(R.drawable.im_pic_pressed);
        } else {
            holder.checkbox.setBackgroundResource(R.drawable.im_pic_normal);
        }
        //大图路径
        String urlString = list.get(position);

        //加载图片布局宽、高
        int mImageWidth = (int) ((Utils.getScreenWidth(context) - 15.0F) / 3.0F);
        int mImageHeight = (int) ((Utils.getScreenWidth(context) - 15.0F) / 3.0F);

        ResizeOptions cResizeOptions = new ResizeOptions(mImageWidth, mImageHeight);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + urlString)).setResizeOptions(cResizeOptions).build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setOldController(holder.image.getController());
        builder.setImageRequest(request);
        builder.setAutoPlayAnimations(true);
        holder.image.setController(builder.build());
        return convertView;
    }


    //选择动作，可以让图片选中变成非选中状态（按下和抬起的checkbox导致的）
    private void selectAction(int position, ChildViewHolder clickHolder, String path) {
        // A ticked position is unticked and its path dropped; otherwise the quota is checked
        // before ticking.
        if (mSelectMap.indexOfKey(position) >= 0 && mSelectMap.get(position)) {
            clickHolder.checkbox.setBackgroundResource(R.drawable.im_pic_normal);
            mSelectMap.put(position, false);
            selectPicPathStrings.remove(path);
        } else {

            //如果最大个数减去已选文件个数，还能继续选择的文件个数  小于等于  上次选择的文件个数，则不允许再选择文件了
            if (selectPicPathStrings.size() >= maxSize - selectednum && !mBoolIsNetworkDisk) {
                Toast.makeText(context, context.getString(R.string.photo_max_select_tip, maxSize - selectednum), Toast.LENGTH_SHORT).show();
                return;
            } else {
                //如果继续选择文件
                clickHolder.checkbox.setBackgroundResource(R.drawable.im_pic_pressed);
                mSelectMap.put(position, true);
                //保存选择图片路径集合
                if (!selectPicPathStrings.contains(path)) {
                    selectPicPathStrings.add(path);
                }
            }

        }

        // The counter hides at zero and otherwise shows the full list size.
        if (selectPicPathStrings.size() > 0) {
            picNumText.setVisibility(View.VISIBLE);
            picNumText.setText(String.valueOf(selectPicPathStrings.size()));
        } else {
            picNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the adapter's own list, so later toggles change what the caller holds.
     */
    public ArrayList<String> getSelectPhotoPaths() {
        return selectPicPathStrings;
    }


    public void setIsNetworkDisk(boolean flag) {
        mBoolIsNetworkDisk = flag;
    }

}
