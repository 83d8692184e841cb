/*
 * Vertical white list of attachment rows. Each MyFileModel added is stored in mData and rendered
 * by createFileView into a file_item_2 row. The row shows a type icon, name, size and whether a
 * local copy already exists. Download state is checked once, when the row is built, through the
 * global attachment download manager. Tapping a row is handled by an AttachmentClickListener
 * holding this view and the model.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;
import com.pelvara.oa.model.GlobalModel;
import com.pelvara.oa.model.MyFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentListView extends LinearLayout{
		
	Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Models in the order added; getFileCount reports its size, one per non-null model passed in.
	 */
	private List<MyFileModel> mData = new ArrayList<MyFileModel>();//已添加的附件，方便增删改
	
	public AttachmentListView(Context context){
		super(context);
		initView(context);
	}
	
	public AttachmentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setOrientation(VERTICAL);
		this.setBackgroundColor(0xffffffff);
	}
	
	public int getFileCount(){
		return mData.size();
	}

	public void addFileView(MyFileModel model){
		if(model != null){
			mData.add(model);
			View view = createFileView(model);
			if(view != null){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels: 10 above and below, 15 on the right, none on the left.
				layoutParams.setMargins(0,10, 15,10);
				view.setLayoutParams(layoutParams);
				addView(view);
			}
		}
	}
	
	/**
	 * A null list is ignored; null entries inside it are skipped by the single-model overload.
	 */
	public void addFileView(List<MyFileModel> list){
		if(list != null){
			for(MyFileModel model : list){
				addFileView(model);
			}
		}
	}
	
	private View createFileView(MyFileModel model){
		if(model == null){
			return null;
		}else{
			// Inflated against this view without attaching, so the root's params are resolved,
			// then replaced by addFileView.
			View view = mInflater.inflate(R.layout.file_item_2, this, false);
			ImageView statusIcon = view.findViewById(R.id.file_item_2_statusIcon);
			ImageView attatchmentIcon = view.findViewById(R.id.file_item_2_icon);
			TextView fileName = view.findViewById(R.id.file_item_2_name);
			TextView fileSize = view.findViewById(R.id.file_item_2_size);
			File localFile = GlobalModel.getInst().attachmentDownloadManager
					.getLocalFile(new BasicDetailModel$AttachmentNew(model));
			// Counts as downloaded only when the local path exists as a regular file; a null path
			// or a directory shows the not-downloaded icon.
			boolean existFile = localFile != null && localFile.isFile();
			if(existFile){
				statusIcon.setImageResource(R.drawable.att_downed);
			}else{
				statusIcon.setImageResource(R.drawable.att_undown);
			}
			// Icon and size text come from static helpers of CustomeDetailAttachmentView, keyed on
			// the file name and the model's length.
			attatchmentIcon.setImageResource(CustomeDetailAttachmentView.getAttachmentIcon(model.getName()));
			fileName.setText(model.getName());
			fileSize.setText(CustomeDetailAttachmentView.getSizeString(Long.valueOf(model.getLength())));
			view.setOnClickListener(new AttachmentClickListener(this, model));
			return view ;
		}
	}
	
	
	
}
