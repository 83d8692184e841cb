/*
 * Shows a vertical list of attachment rows and sends a tapped attachment to preview or download.
 * Callers set the list with setmAttachmentNews and then call notifyDateChanged, which rebuilds the
 * rows. Each row's tag holds its attachment, which onClick passes to clickFileAction. That method
 * asks for confirmation before a large download over mobile data; otherwise preiverFile opens
 * either a local image viewer or the attachment loading screen. Static helpers pick a type icon
 * from the file ending and format byte counts.
 */
package com.pelvara.oa.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.AttachmentLoadActivity;
import com.pelvara.oa.OpenLocalFileScanImagesActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;
import com.pelvara.oa.model.GlobalModel;
import com.pelvara.oa.sdk.utils.NetworkUtils;
import com.pelvara.oa.util.FileIntentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomeDetailAttachmentView extends LinearLayout implements View.OnClickListener {
	private LayoutInflater inflater;
	/**
	 * Held by reference; set it before calling notifyDateChanged.
	 */
	private List<BasicDetailModel$AttachmentNew> mAttachmentNews;
	/**
	 * Default display density, used to turn dp margins into pixels.
	 */
	private float mDensity;
	public List<BasicDetailModel$AttachmentNew> getmAttachmentNews() {
		return mAttachmentNews;
	}

	public void setmAttachmentNews(List<BasicDetailModel$AttachmentNew> mAttachmentNews) {
		this.mAttachmentNews = mAttachmentNews;
	}

	private Context mContext;

	public CustomeDetailAttachmentView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.initView(context);
	}

	public CustomeDetailAttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		this.initView(context);
	}

	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
	}

	/**
	 * A null or empty list returns without touching the rows already shown.
	 */
	public void notifyDateChanged(){
		if(mAttachmentNews!=null && mAttachmentNews.size()>0){
			addChildViews();
		}
	}

	private void addChildViews(){
		// Clears earlier rows so repeated calls don't duplicate them.
		removeAllViews();
		// One LayoutParams object is shared by every row. At density 2 the margins are 10 px top
		// and bottom and 30 px on each side, truncated to int.
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin=(int) (5*mDensity);
		lp.bottomMargin=(int) (5*mDensity);
		lp.leftMargin=(int) (15*mDensity);
		lp.rightMargin=(int) (15*mDensity);
		for(int i=0;i<mAttachmentNews.size();i++){
			BasicDetailModel$AttachmentNew attachment= mAttachmentNews.get(i);
			// Inflated without a parent, so the layout params are set explicitly below.
			View view = inflater.inflate(R.layout.activity_customedetails_attachments_child, null);
			// onClick reads this tag back to find the attachment.
			view.setTag(attachment);
			File file = GlobalModel.getInst().attachmentDownloadManager.getLocalFile(attachment);
			// The downloaded icon shows only when a regular local file exists; otherwise the
			// layout's own icon stays.
			if (file!=null && file.isFile()) {
				((ImageView)view.findViewById(R.id.download_icon)).setImageResource(R.drawable.file_icon_downloaded);
			}
			((ImageView)view.findViewById(R.id.attachment_type)).setImageResource(getAttachmentIcon(attachment.name));
			((TextView)view.findViewById(R.id.tv_atttachment_longname)).setText(attachment.name);
			((TextView)view.findViewById(R.id.attach_length)).setText(TextUtils.isEmpty(attachment.length) ? "" : getSizeString(Long.valueOf(attachment.length)));
			view.setOnClickListener(this);
			view.setLayoutParams(lp);
			this.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// The cast assumes every clicked child was built by addChildViews.
		clickFileAction((BasicDetailModel$AttachmentNew)v.getTag(), mContext);
	}

	public static void clickFileAction(BasicDetailModel$AttachmentNew attachment,
			final Context context) {
		// The prompt needs no local file, a known length and mobile data. The size test uses
		// integer division, so 2097152 bytes gives 2 and prompts, while 2097151 gives 1 and
		// doesn't. A non-numeric length throws NumberFormatException.
		final File file = GlobalModel.getInst().attachmentDownloadManager
				.getLocalFile(attachment);
			// 判断是否有非wifi下载较大文件的情况
			if (file == null
					&& !TextUtils.isEmpty(attachment.length)
					&& Long.valueOf(attachment.length) / (1024 * 1024) >= 2
					&& NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE) {
				// The listener gets the same attachment, the null file and the context, and the
				// dialog uses fixed button labels.
				MessageConfirmDialog dialog=new MessageConfirmDialog(context, new FileDownloadConfirmListener(attachment, file, context), context.getResources().getString(R.string.file_download), "确定", "取消");
				dialog.show();
			} else
				preiverFile(attachment, file, context);
	}
	/**
	 * context must be an Activity, because of the casts below. Every branch uses request code 1.
	 */
	static void preiverFile(BasicDetailModel$AttachmentNew attachment,File file,Context context){
		Intent intent = new Intent(context, AttachmentLoadActivity.class);
		intent.putExtra("attachmentnew", attachment);
		// A file counts as downloaded only when its size equals the recorded length. A partial
		// file takes the not-downloaded branch.
		if (file != null && file.isFile() && !TextUtils.isEmpty(attachment.length)
				&& Long.valueOf(attachment.length).longValue() == file.length()) {
			// Matches the file name against the image endings in a string array resource.
			if (checkEndsWithInStringArray(file.getName(), context.getResources()
					.getStringArray(R.array.fileEndingImage))) {
				String filePathName = file.getAbsolutePath();
				// The viewer gets a one-entry path list under "image_url_list".
				ArrayList<String> list = new ArrayList<String>();
				list.add(filePathName);
				Intent intentScanImages = new Intent(context,
						OpenLocalFileScanImagesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("image_url_list", list);
				intentScanImages.putExtras(bundle);
				((Activity)context).startActivityForResult(intentScanImages, 1);
			} else {
				intent.putExtra("downloaded", true);
				((Activity)context).startActivityForResult(intent, 1);
			}
		} else {
			intent.putExtra("downloaded", false);
			((Activity)context).startActivityForResult(intent, 1);
		}
	}
	public static void openFiles(Context context, File file) {
		file.toString();
		// Starts whatever open intent FileIntentUtils builds for the file.
		Intent intent = FileIntentUtils.createOpenIntent(file);
		context.startActivity(intent);
	}

	@SuppressWarnings("unused")
	public static int getAttachmentIcon(String fileName) {
		// A null name or a name with no dot keeps the generic icon.
		int icon_resource_id = R.drawable.file_icon_other;
		if (fileName != null) {
			String fileEnding = null;
			// The ending runs from the last dot and keeps it, so "plan.v2.PDF" becomes ".pdf"
			// after lower-casing.
			if (fileName.contains("."))
				fileEnding = fileName.substring(fileName.lastIndexOf("."));
			if (fileEnding != null) {
				fileEnding = fileEnding.toLowerCase(Locale.getDefault());
				if (".doc".equals(fileEnding) || ".docx".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_doc;
				} else if (".ppt".equals(fileEnding) || ".pptx".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_ppt;
				} else if (".xls".equals(fileEnding) || ".xlsx".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_xls;
				} else if (".zip".equals(fileEnding) || ".rar".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_zip;
				} else if (".pdf".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_pdf;
				} else if (".rtf".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_rtf;
				} else if (".keynote".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_keynote;
				} else if (".numbers".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_numbers;
				} else if (".pages".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_pages;
				} else if (".txt".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_txt;
				} else if (".jpg".equals(fileEnding) || ".png".equals(fileEnding)
						|| ".gif".equals(fileEnding)
						|| ".jpeg".equals(fileEnding)
						|| ".tiff".equals(fileEnding)
						|| ".swf".equals(fileEnding)
						|| ".svg".equals(fileEnding)) {
					icon_resource_id = R.drawable.file_icon_photo;
				}
			}
		}
		return icon_resource_id;
	}

	public static boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		boolean back = false;
		// Only the name is lower-cased, so suffixes must be lower case to match. A null name
		// throws, and an empty array gives false.
		checkItsEnd = checkItsEnd.toLowerCase(Locale.getDefault());
		for (String suffix : fileEndings) {
			// Stops at the first matching suffix.
			if (checkItsEnd.endsWith(suffix)) {
				back = true;
				break;
			}
		}
		return back;
	}

	public static String getSizeString(long bytes) {
		String sizeString = "";

		// Negative input reports "0B". Units step by 1024 and show one decimal place, so 1023
		// gives "1023B", 1536 gives "1.5K" and 5242880 gives "5.0M".
		if (bytes < 0) {
			sizeString = "0B";
		} else if (bytes < 1024) {
			// String.format uses the default locale, so the decimal separator can differ between
			// devices.
			sizeString = String.format("%dB", bytes);
		} else if (bytes >= 1024 && bytes < (1024 * 1024)) {
			sizeString = String.format("%.1fK", (bytes / 1024.0));
		} else if (bytes >= (1024 * 1024) && bytes < (1024 * 1024 * 1024)) {
			sizeString = String
					.format("%.1fM", (bytes / (1024.0 * 1024.0)));
		} else if (bytes >= (1024 * 1024 * 1024)) {
			sizeString = String.format("%.1fG",
					(bytes / (1024.0 * 1024.0 * 1024.0)));
		}

		return sizeString;
	}
}
