/*
 * Lists one directory or one media category and lets the user check files as attachments. onCreate
 * reads the path from the arguments and merges the host FileExploreActivity's selection state into
 * allSelectedPaths. onCreateView reports itself to the activity, builds the adapter and starts
 * FileLoadTask. Its background loadFiles picks a source by FileExploreActivity.index, and
 * onPostExecute copies the result into files and signals the Handler to redraw. The checkbox touch
 * handler keeps selectedFiles, allSelectedPaths and selectedCount in step, caps the count at
 * mMaxFileCount, refuses zero-length files, and notifies the activity.
 */
package com.pelvara.app.oa.fileexplore.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.fileexplore.activity.FileExploreActivity;
import com.pelvara.app.oa.fileexplore.event.FileListRefreshEvent;
import com.pelvara.app.oa.fileexplore.scan.MediaFileFinder;
import com.pelvara.app.oa.networkdisk.util.FileDiskUtils;
import com.pelvara.lib.sdk.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileExploreFragment extends Fragment {
	/**
	 * Set in onAttach; a host that is not a FileExploreActivity makes onAttach throw
	 * ClassCastException.
	 */
	private FileExploreActivity activity;
	private String filePath;
	private List<File> files;
	private FileDeviceAdapter adapter;
	private ListView listView;
	private View emptyView;
	private FileLoadTask loadTask;
	/**
	 * Checked File objects; replaced in onCreate by the list the activity returns, and added to as
	 * rows are checked or matched.
	 */
	private List<File> selectedFiles = new ArrayList<>();
	/**
	 * Absolute paths of the files already in selectedFiles when onCreate ran, rebuilt by
	 * cachePreselected.
	 */
	private ArrayList<String> preselectedPaths = new ArrayList<>();
	/**
	 * Paths the activity still holds as pending; an entry is removed once it is matched to a local
	 * file.
	 */
	public List<String> selectedPaths = new ArrayList<>();
	/**
	 * Paths that render as checked: the preselected and pending paths, plus any checked in this
	 * fragment.
	 */
	private List<String> allSelectedPaths = new ArrayList<>();
	/**
	 * Compared against mMaxFileCount before a new check; it starts from
	 * activity.getSelectedSize().
	 */
	private int selectedCount = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			activity = (FileExploreActivity) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implements FileListFragment.Callbacks");
		}
	}

	/**
	 * The path goes into the arguments Bundle under "filePath", which the framework keeps when it
	 * recreates the fragment.
	 */
	public static FileExploreFragment newInstance(String filePath) {
		FileExploreFragment fragment = new FileExploreFragment();
		Bundle args = new Bundle();
		args.putString("filePath", filePath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires construction through newInstance; without arguments getArguments() is null and
		// this line throws.
		filePath = getArguments().getString("filePath");

		selectedFiles = ((FileExploreActivity) getActivity()).getFileListSelected();
		if (selectedFiles.size() > 0) {
			cachePreselected();
		}
		selectedPaths.clear();
		selectedPaths = activity.getSelectedPathList();
		selectedCount = activity.getSelectedSize();
		// Example: preselected [/a] and pending [/b] give allSelectedPaths [/a, /b].
		allSelectedPaths.clear();
		allSelectedPaths.addAll(preselectedPaths);
		allSelectedPaths.addAll(selectedPaths);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.onFragmentChanged(this, filePath);

		View root = inflater.inflate(R.layout.fileexplore_layout, null);
		emptyView = root.findViewById(R.id.emptyview);
		listView = root.findViewById(R.id.filelist);
		adapter = new FileDeviceAdapter();
		// The list starts empty, so the adapter shows no rows until FileLoadTask delivers.
		files = new ArrayList<>();
		listView.setAdapter(adapter);
		// Runs only when both allSelectedPaths and the pending list are non-empty.
		if (allSelectedPaths != null && allSelectedPaths.size() > 0 && selectedPaths != null && selectedPaths.size() > 0) {
			restorePreselected();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				File file = (File) ((FileDeviceAdapter) adapterView.getAdapter()).getItem(position);
				activity.onFileSelected(file);
			}
		});
		// A new task is started for each created view and is cancelled in onDestroyView.
		loadTask = new FileLoadTask();
		loadTask.execute(filePath);
		return root;
	}

	private void restorePreselected() {
		for (String path : allSelectedPaths) {
			if (selectedPaths.contains(path) && !path.startsWith("http://") && !path.startsWith("https://")) {
				File file = new File(path);
				// File.equals compares paths, so a file already present is not added twice.
				if (!selectedFiles.contains(file)) {
					selectedFiles.add(file);
					selectedPaths.remove(path);
					activity.onFileCheckedChange();
				}
			}
		}
	}

	private void cachePreselected() {
		preselectedPaths.clear();
		for (File file : selectedFiles) {
			preselectedPaths.add(file.getAbsolutePath());
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelled tasks skip onPostExecute, so showFiles does not run after the view is gone.
		if (!loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * Caches a row's views in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		public CheckBox checkBox;
		public ImageView operatorView;
		public SimpleDraweeView iconView;
		public TextView nameView, dateView, sizeView;
	}

	public class FileDeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The position doubles as the row id.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fileexplore_item, null);
				ViewHolder holder = new ViewHolder();
				holder.nameView = convertView.findViewById(R.id.file_name);
				holder.dateView = convertView.findViewById(R.id.file_date);
				holder.sizeView = convertView.findViewById(R.id.file_size);
				holder.iconView = convertView.findViewById(R.id.file_icon);
				holder.checkBox = convertView.findViewById(R.id.checkbox);
				holder.operatorView = convertView.findViewById(R.id.file_operator);
				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final File file = (File) getItem(position);
			// Without focus the checkbox does not take row clicks, so the list's
			// OnItemClickListener still fires, and checking is done by the touch listener below.
			holder.checkBox.setFocusable(false);//取消焦点,使用监听
			holder.checkBox.setFocusableInTouchMode(false);
			// A new listener is set on each bind, so it captures this row's file and holder rather
			// than those of the row the view was recycled from.
			holder.checkBox.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						// Only ACTION_DOWN changes the selection, and returning true consumes
						// every event, so the CheckBox never toggles itself; setChecked is called
						// by hand, while onFileCheckedChange runs for every event that reaches the
						// end.
						case MotionEvent.ACTION_DOWN:
							if (!allSelectedPaths.contains(file.getAbsolutePath())) {//未勾选
								// Example: with a limit of 5 and 5 already checked, a sixth check
								// only shows the toast and changes nothing.
								if (selectedCount >= FileExploreActivity.mMaxFileCount) {
									Toast.makeText(getActivity(), String.format(Locale.CHINA, "附件不能超过%d个", FileExploreActivity.mMaxFileCount), Toast.LENGTH_SHORT)
											.show();
								} else {
									// Returns before onFileCheckedChange, so an empty file leaves
									// the selection and the activity untouched.
									if (file.length() == 0) {
										Toast.makeText(getActivity(), R.string.file_length_error_empty, Toast.LENGTH_SHORT).show();
										return true;
									}
									selectedFiles.add(file);
									allSelectedPaths.add(file.getAbsolutePath());
									selectedCount++;
									holder.checkBox.setChecked(true);
								}
							} else {
								selectedFiles.remove(file);
								allSelectedPaths.remove(file.getAbsolutePath());
								selectedCount--;
								holder.checkBox.setChecked(false);
							}
							break;
						case MotionEvent.ACTION_UP:
							break;
					}
					activity.onFileCheckedChange();
					return true;
				}
			});
			// Directories get the folder icon and the arrow, and no checkbox or size.
			if (file.isDirectory()) {
				SimpleImageLoader.create().setResourceId(R.drawable.folder_icon_share).into(holder.iconView).load();
                //设置folder图标

				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.sizeView.setVisibility(View.INVISIBLE);
				holder.operatorView.setImageResource(R.drawable.details_arrow_icon);
				holder.operatorView.setVisibility(View.VISIBLE);

				holder.nameView.setPadding(0, 0, 20, 0);
			}
			if (file.isFile()) {

				// getView runs on every scroll, so the contains check keeps a matched file from
				// being added again; each first match also drops its pending path and notifies the
				// activity.
				if (allSelectedPaths != null && allSelectedPaths.contains(file.getAbsolutePath())) {
					if (!selectedFiles.contains(file)) {//当前集合未包含就加入
						selectedFiles.add(file);

						if (selectedPaths.contains(file.getAbsolutePath())) {
							selectedPaths.remove(file.getAbsolutePath());
						}

						activity.onFileCheckedChange();
					}
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
				holder.checkBox.setVisibility(View.VISIBLE);

				// Images show a thumbnail of the file itself, resized to a square of
				// folder_cell_icon_width; other files get an icon chosen from the name.
				if (NetDiskFileUtils.isImageName(file.getName())) {
					SimpleImageLoader.create().setPlaceholderImage(R.drawable.photo).setFailureImage(R.drawable.photo)//设置加载错误的图片
							.resize((int) getActivity().getResources().getDimension((R.dimen.folder_cell_icon_width)),
									(int) getActivity().getResources().getDimension((R.dimen.folder_cell_icon_width))).
							setUri(Uri.fromFile(file)).into(holder.iconView).load();
				} else {
					SimpleImageLoader.create().setResourceId(FileDiskUtils.getFileIconRes(file.getName())).into(holder.iconView).load();
                    //设置图标
				}
				holder.operatorView.setImageResource(R.drawable.folder_cell_right_button);
				holder.operatorView.setVisibility(View.GONE);
				holder.sizeView.setVisibility(View.VISIBLE);

				holder.nameView.setPadding(0, 0, 80, 0);
			}

			holder.nameView.setText(file.getName());
			// lastModified() is in milliseconds and goes to DateUtils.formatTime as a string.
			holder.dateView.setText(DateUtils.formatTime(String.valueOf(file.lastModified())));
			holder.sizeView.setText(String.valueOf(file.length()));
			holder.sizeView.setText(FileDiskUtils.formatFileSize(file.length()));
			return convertView;
		}
	}

	public class FileLoadTask extends AsyncTask<String, Void, List<File>> {

		@Override
		protected List<File> doInBackground(String... params) {
			return loadFiles(params);
		}

		@Override
		protected void onPostExecute(List<File> result) {
			showFiles(result);
		}

		/**
		 * Runs on the background thread and reads the static FileExploreActivity.index. For 0 it
		 * lists targetPath in two passes, PRIMARY_FILTER entries sorted and then SECONDARY_FILTER
		 * entries sorted after them, skipping names that start with a dot. For 1, 3 and 4 it uses
		 * MediaFileFinder; for 2, 5 and 6 it wraps FileMainMenu's static path lists; any other
		 * index gives an empty list.
		 */
		protected List<File> loadFiles(String... params) {

			List<File> files = null;
			if (FileExploreActivity.index == 0) {
				String targetPath = params[0];
				File pathFile = new File(targetPath);
				files = new ArrayList<>();
				File[] fileList = pathFile.listFiles(FileDiskUtils.PRIMARY_FILTER);
				// listFiles returns null when the path is not a readable directory, so that pass
				// adds nothing.
				if (fileList != null) {
					Arrays.sort(fileList, FileDiskUtils.FILE_COMPARATOR);
					for (File file : fileList) {
						if (!file.getName().startsWith("."))
							files.add(file);
					}
				}
				fileList = pathFile.listFiles(FileDiskUtils.SECONDARY_FILTER);
				if (fileList != null) {
					Arrays.sort(fileList, FileDiskUtils.FILE_COMPARATOR);
					for (File file : fileList) {
						if (!file.getName().startsWith(".")) {
							files.add(file);
						}
					}
				}
			} else {
				MediaFileFinder finder = new MediaFileFinder();
				files = new ArrayList<>();
				switch (FileExploreActivity.index) {
					case 1:
						files = finder.getImageFiles();
						break;
					case 2:
						for (String path : FileMainMenu.wordPaths) {
							files.add(new File(path));
						}
						break;
					case 3:
						files = finder.getMusicFiles();
						break;
					case 4:
						files = finder.getVideoFiles();
						break;
					case 5:
						for (String path : FileMainMenu.rarPaths) {
							files.add(new File(path));
						}
						break;
					case 6:
						for (String path : FileMainMenu.installPaths) {
							files.add(new File(path));
						}
						break;
				}

			}
			return files;
		}

		/**
		 * Runs on the UI thread; it copies into the existing field list instead of swapping it,
		 * because the adapter reads that field.
		 */
		protected void showFiles(List<File> files) {
			FileExploreFragment.this.files.clear();
			FileExploreFragment.this.files.addAll(files);
			handler.sendEmptyMessage(0);
			EventBus.getDefault().post(new FileListRefreshEvent());
		}

	}

	/**
	 * Built without a Looper, so it runs on the thread that created the fragment. A non-empty list
	 * redraws only while the fragment is added; an empty one hides the list and shows emptyView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (FileExploreFragment.this.files.size() > 0) {
				if (isAdded())
					adapter.notifyDataSetChanged();
			} else {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	};

}
