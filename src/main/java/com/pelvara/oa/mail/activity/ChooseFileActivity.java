/*
 * A file browser that opens in the account's directory and returns the chosen file's absolute path
 * as the "FileName" result extra. update() rebuilds the list for currentPath. It adds root and
 * up-level entries except at "/", then the directory's contents sorted with directories first and
 * names beginning with "." left out. Tapping a directory changes currentPath and calls update
 * again. Tapping a small enough file finishes the activity with RESULT_OK. A right fling or Back
 * closes it without a result. The adapter picks a folder icon, image thumbnail or text badge for
 * each row and follows the theme mode.
 */
package com.pelvara.oa.mail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallerex.imagedownloader.LocalImageLoadTask;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.FileListEntry;
import com.pelvara.oa.mail.utils.AttachmentViewUtils;
import com.pelvara.oa.mail.utils.QdLogger;
import com.pelvara.oa.mail.utils.TextPaintWrapper;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;
import com.pelvara.oa.mail.utils.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ChooseFileActivity extends BaseFlingActivity implements
		AdapterView.OnItemClickListener, BaseFlingActivity.QiduoFlingListener {
	private static final String TAG = "com.qiduo.file";
	private Handler handler;
	/**
	 * Directory being listed; onItemClick changes it and update() reads it.
	 */
	private String currentPath;
	private String account;
	private TextView pathTextView = null;
	ListView filesListView = null;
	private FileFilter fileFilter = null;
	ArrayAdapter<FileListEntry> fileListAdapter = null;
	/**
	 * Backing list of fileListAdapter, so the adapter's add and clear change it, and onItemClick
	 * reads tapped positions from it.
	 */
	ArrayList<FileListEntry> fileList = null;
	/**
	 * When true, the sort puts directories before files.
	 */
	Boolean dirsFirst = true;
	LayoutInflater inflater;
	public LocalImageLoadTask loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		handler = new Handler();
		account = getIntent().getStringExtra("Account");
		currentPath = PelvaraOAApplication.getAccountPath(account);
		loader = LocalImageLoadTask.getInstance(PelvaraOAApplication.getContext());

		QdLogger.d(TAG, currentPath);
		setFlingListener(this);
		// Accepts every entry; names starting with "." are dropped later, in update().
		fileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return true;
			}
		};

		setContentView(R.layout.file_list);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		pathTextView = findViewById(R.id.current_file_path);
		filesListView = findViewById(R.id.filesListView);

		fileList = new ArrayList<FileListEntry>();
		fileListAdapter = new ArrayAdapter<FileListEntry>(this, R.layout.suggest_item,
				fileList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses recycled rows and inflates only when there is none to reuse.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.suggest_item, parent, false);
				}
				TextView tv = convertView.findViewById(R.id.type_text);
				ImageView iv = convertView.findViewById(R.id.typeImage);
				ImageView thumbIcon = (ImageView) convertView
						.findViewById(R.id.thumbnail_image);
				FileListEntry entry = fileList.get(position);
				
				// All three views are hidden first because a recycled row keeps the visibility it
				// had for its previous entry.
				tv.setVisibility(View.GONE);
				iv.setVisibility(View.GONE);
				thumbIcon.setVisibility(View.GONE);
				
				// Types 1 and 2 are the two navigation entries that update() adds; type 0 is an
				// ordinary file or directory.
				if (entry.getType() == 1) {
					iv.setImageResource(R.drawable.icon_back_to_parent_folder_normal);
					iv.setVisibility(View.VISIBLE);
				} else if (entry.getType() == 2) {
					iv.setImageResource(R.drawable.icon_back_to_root_folder_normal);
					iv.setVisibility(View.VISIBLE);
				} else if (entry.isDirectory()) {
					iv.setImageResource(R.drawable.icon_folder_normal);
					iv.setVisibility(View.VISIBLE);
				} else {
					// Images get a thumbnail loaded from their file URI; other files get a text
					// badge and background built from the file by AttachmentViewUtils.
					if (Util.isAttachmentPic(Util.getAttachmentExtension(entry
							.getFile().getName()))) {
						thumbIcon.setVisibility(View.VISIBLE);
						
						loader.displayImage(Uri.fromFile(entry.getFile()).toString(), thumbIcon, false);
					} else {
						tv.setVisibility(View.VISIBLE);
						TextPaintWrapper textPaintWrapper = AttachmentViewUtils
								.initImageType(entry.getFile());
						tv.setText(textPaintWrapper.charSequence);
						tv.setBackgroundResource(textPaintWrapper.backgroundResID);
					}

				}

				// Night mode dims the icon and badge to 153 of 255, about 60% opacity. Day mode
				// sets 255 again because the row may have been dimmed before.
				if (GlobalField.themeMode == ThemeMode.NIGHT) {
					iv.setAlpha(153);
					if (tv.getBackground() != null) {
						tv.getBackground().setAlpha(153);
					}
				} else {
					iv.setAlpha(255);
					if (tv.getBackground() != null) {
						tv.getBackground().setAlpha(255);
					}
				}

				TextView textView = (TextView) convertView
						.findViewById(R.id.suggestLabelView);
				textView.setTextColor(getResources().getColor(
						GlobalField.themeMode.getId(R.color.day_global_txt_color)));
				textView.setText(entry.getLabel());
				return convertView;
			}
		};
		filesListView.setAdapter(fileListAdapter);

		// Taps on items are ignored for the first 600 ms after creation, because the click
		// listener is attached only after that delay.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				filesListView.setOnItemClickListener(ChooseFileActivity.this);
			}
		}, 600);
		filesListView.setDivider(getResources().getDrawable(
				GlobalField.themeMode.getId(R.drawable.day_muticolored_horizontal_line)));
		filesListView.setSelector(GlobalField.themeMode.getId(R.drawable.day_btn_item));

		filesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Rebinds the visible rows once scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					fileListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		update();
	}

	@Override
	protected void resetTheme() {
		this.findViewById(R.id.choose_file_bottom).setBackgroundColor(
				getResources().getColor(GlobalField.themeMode.getId(R.color.day_bottom_bg)));
		pathTextView.setTextColor(getResources().getColor(
				GlobalField.themeMode.getId(R.color.day_global_txt_color)));

	}

	private void update() {
		pathTextView.setText(currentPath);
		fileListAdapter.clear();

		// At the root, neither navigation entry is added.
		if (!currentPath.equals("/")) {

			File f = new File("/");
			FileListEntry entry = new FileListEntry(1, f,
					getResources().getString(R.string.rootPath));
			fileListAdapter.add(entry);

			// Parent of the current path; for example, "/sdcard/mail" gives "/sdcard".
			f = new File(currentPath).getParentFile();
			entry = new FileListEntry(2, f,
					getResources().getString(R.string.upLevel));
			fileListAdapter.add(entry);
		}

		File curDir = new File(currentPath);
		File[] files = curDir.listFiles(fileFilter);
		// listFiles returns null when the path is not a readable directory, and then the list
		// keeps only the navigation entries.
		if (null != files) {
			try {
				Arrays.sort(files, new Comparator<File>() {

					@Override
					public int compare(File f1, File f2) {
						if (f1 == null)
							throw new RuntimeException("f1 is null inside sort");
						if (f2 == null)
							throw new RuntimeException("f2 is null inside sort");
						try {
							// A directory against a file returns -1 or 1 so the directory comes
							// first. Two entries of the same kind compare by name with
							// String.compareTo, which is case-sensitive, so "B.txt" sorts before
							// "a.txt".
							if (dirsFirst && f1.isDirectory() != f2.isDirectory()) {
								return f1.isDirectory() ? -1 : 1;
							}
							return f1.getName().compareTo(f2.getName());
						} catch (NullPointerException e) {
							throw new RuntimeException("failed to compare " + f1 + " and "
									+ f2, e);
						}
					}
				});
			} catch (NullPointerException e) {
				throw new RuntimeException("failed to sort file list " + files
						+ " for path " + currentPath, e);
			}
			for (File file : files) {

				if (!file.getName().startsWith("."))
					fileListAdapter.add(new FileListEntry(0, file));
			}
		}
		filesListView.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// pos counts the navigation entries too; tapping the root entry gives "/" and the up-level
		// entry gives the parent directory.
		File file = fileList.get(pos).getFile();
		// If the entry no longer exists on disk, the tap does nothing.
		if (file.exists()) {
			if (file.isDirectory()) {
				currentPath = file.getAbsolutePath();
				update();
			} else if (file.length() >= 15728640L) {

				// Files of 15728640 bytes (15 × 1024 × 1024) or larger are refused with a toast,
				// and the chooser stays open.
				Toast.makeText(PelvaraOAApplication.getContext(),
						R.string.attachment_max_tips, Toast.LENGTH_SHORT).show();
			} else {
				// Returns the chosen path to the caller under the "FileName" extra.
				Intent intent = new Intent();
				intent.putExtra("FileName", file.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void leftFling() {
	}

	@Override
	public void rightFling() {
		// A right fling closes the chooser the same way the Back key does.
		onBackPressed();
	}
}
