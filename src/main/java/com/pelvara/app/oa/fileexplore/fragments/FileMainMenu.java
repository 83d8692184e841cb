/*
 * Category menu for the storage browser, with seven tappable categories and six counters.
 * Document, archive and install-package path lists and the counter strings are static, so they
 * outlive any single instance. With READ_EXTERNAL_STORAGE granted, the first view creation in the
 * process runs LoadListsTask, which loads the stored path lists, scans storage with
 * MediaFileFinder and saves the lists back; later creations run StatsTask, which only rescans. A
 * tap stores the category in FileExploreActivity.index and posts FileCategoryEvent, and
 * FileCountEvent refreshes the list-based counters. It also keeps its own child back stack for
 * FileBrowsable.
 */
package com.pelvara.app.oa.fileexplore.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.fileexplore.activity.FileExploreActivity;
import com.pelvara.app.oa.fileexplore.event.FileCategoryEvent;
import com.pelvara.app.oa.fileexplore.event.FileCountEvent;
import com.pelvara.app.oa.fileexplore.event.FileListRefreshEvent;
import com.pelvara.app.oa.fileexplore.event.FileScanStartEvent;
import com.pelvara.app.oa.fileexplore.scan.MediaFileFinder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringListUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理SD主界面
 */
public class FileMainMenu extends Fragment implements View.OnClickListener, FileBrowsable {

	private String currentPath;
	private FragmentManager childFragmentManager;

	public FileMainMenu() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts at File.separator; openDirectory and restoreState change it.
		currentPath = File.separator;
		childFragmentManager = getChildFragmentManager();
		EventBus.getDefault().post(new FileListRefreshEvent());

	}

	/**
	 * Read by FileExploreFragment for categories 2, 5 and 6, and by the counters at statCounts 1,
	 * 4 and 5.
	 */
	public static List<String> wordPaths = new ArrayList<>();
	public static List<String> rarPaths = new ArrayList<>();
	public static List<String> installPaths = new ArrayList<>();

	public static boolean loaded = true;

	/**
	 * Set false while saveLists or loadLists runs. A call made meanwhile skips its work: saveLists
	 * writes nothing and loadLists returns an empty outer list.
	 */
	private static boolean storeIdle = true;

	/**
	 * Static, so only the first view creation in the process loads the stored lists.
	 */
	private static boolean firstRun = true;

	/**
	 * Index order: 0 images, 1 documents, 2 music, 3 video, 4 archives, 5 install packages, the
	 * same as countViews; entries start null.
	 */
	private static String[] statCounts = new String[6];

	public TextView[] countViews = new TextView[6];

	/**
	 * The "all" layout gets a click listener but no counter, so the seven click targets map onto
	 * six counters.
	 */
	private void bindViews(View view) {
		view.findViewById(R.id.file_all_layout).setOnClickListener(this);
		view.findViewById(R.id.file_image_layout).setOnClickListener(this);
		view.findViewById(R.id.file_word_layout).setOnClickListener(this);
		view.findViewById(R.id.file_music_layout).setOnClickListener(this);
		view.findViewById(R.id.file_video_layout).setOnClickListener(this);
		view.findViewById(R.id.file_rar_layout).setOnClickListener(this);
		view.findViewById(R.id.file_install_layout).setOnClickListener(this);

		countViews[0] = view.findViewById(R.id.file_image_number);
		countViews[1] = view.findViewById(R.id.file_world_number);
		countViews[2] = view.findViewById(R.id.file_music_number);
		countViews[3] = view.findViewById(R.id.file_video_number);
		countViews[4] = view.findViewById(R.id.file_rar_number);
		countViews[5] = view.findViewById(R.id.file_install_number);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.filemainmenu, null);
		EventBus.getDefault().post(new FileListRefreshEvent());

		bindViews(root);
		// Shows the last computed counts at once, before the task started below finishes.
		for(int i=0; i< 6; i++) {
			countViews[i].setText(statCounts[i]);
		}
		PackageManager pm = FileExploreActivity.pm;
		String pkg = "com.pelvara.oa";
		String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
		// The check uses the PackageManager the activity keeps in a static field and the package
		// name in pkg; if it is not granted, the activity is finished.
		boolean granted = (pm.checkPermission(permission, pkg) == PackageManager.PERMISSION_GRANTED);
		if (granted) {
			if(firstRun) {
				(new LoadListsTask()).execute();
				// Cleared at once, so a second view created before the load finishes runs
				// StatsTask.
				firstRun = false;
				EventBus.getDefault().post(new FileScanStartEvent());
			} else {
				(new StatsTask()).execute();
			}
		} else {
			Toast.makeText(FileExploreActivity.activity, "你还没有授予读取SD卡读取文件的权限,请选择允许",Toast.LENGTH_SHORT).show();
			FileExploreActivity.activity.finish();
		}
		// Each register here is paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);
		return root;
	}

	@Override
	public void openDirectory(File directory) {
		currentPath = directory.getAbsolutePath();
		Fragment fileExploreFragment = FileExploreFragment.newInstance(currentPath);
		childFragmentManager.beginTransaction().setCustomAnimations(R.anim.no_anim, R.anim.no_anim,
				R.anim.no_anim, R.anim.no_anim).replace(R.id.content_frame, fileExploreFragment, currentPath).
				setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(currentPath).commit();
	}

	@Override
	public boolean onBackPressed() {
		// Returns false when nothing can be popped, so the caller handles the press.
		if (childFragmentManager.getBackStackEntryCount() == 0) {
			return false;
		} else {
			childFragmentManager.popBackStack();
			return true;
		}
	}

	@Override
	public void restoreState(Fragment restoredChild, String restoredPath) {
		currentPath = restoredPath;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.file_all_layout:
				selectCategory(0);
				break;
			case R.id.file_image_layout:
				selectCategory(1);
				break;
			case R.id.file_word_layout:
				selectCategory(2);
				break;
			case R.id.file_music_layout:
				selectCategory(3);
				break;
			case R.id.file_video_layout:
				selectCategory(4);
				break;
			case R.id.file_rar_layout:
				selectCategory(5);
				break;
			case R.id.file_install_layout:
				selectCategory(6);
				break;
		}
	}

	/**
	 * Category numbers are one ahead of statCounts indices: category 1 (images) is counted in
	 * statCounts[0], and category 0 has no counter. The index must be set before
	 * FileExploreFragment loads, since loadFiles reads it.
	 */
	private void selectCategory(int index) {
		FileExploreActivity.index = index;
		EventBus.getDefault().post(new FileCategoryEvent(FileExploreActivity.index));

	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * @param event 计算出筛选出来的文档后更新此处的计数
	 */
	public void onEventMainThread(FileCountEvent event) {
		// Only the list-based counters are recomputed; the media counts from the last scan are
		// kept.
		statCounts[1] = String.valueOf(wordPaths.size());
		statCounts[4] = String.valueOf(rarPaths.size());
		statCounts[5] = String.valueOf(installPaths.size());

		for( int i=0; i< countViews.length; i++ ) {
			countViews[i].setText(statCounts[i]);
		}
	}

	/**
	 * Writes each list as one string joined by StringListUtils with "..." as separator, under
	 * three keys of the private "Store" preferences, committing each edit on the calling thread.
	 */
	public static void saveLists(List<String> docPaths, List<String> zipPaths, List<String> apkPaths){

		if(storeIdle) {
			storeIdle = false;
			SharedPreferences sp = App.context.getSharedPreferences("Store", Context.MODE_PRIVATE);
			sp.edit().putString("list_word", StringListUtils.join(docPaths,"...")).commit();
			sp.edit().putString("list_rar", StringListUtils.join(zipPaths,"...")).commit();
			sp.edit().putString("list_install",  StringListUtils.join(apkPaths,"...")).commit();
			storeIdle = true;
		}
	}

	/**
	 * Reverses saveLists through StringListUtils.split, and the converter returns each piece
	 * unchanged. A missing key reads as "". The result is ordered documents, archives, install
	 * packages.
	 */
	public static List<List<String>> loadLists() {

		List<List<String>> ret = new ArrayList<>();
		if(storeIdle) {
			storeIdle = false;
			SharedPreferences sp = App.context.getSharedPreferences("Store", Context.MODE_PRIVATE);
			StringListUtils.Converter converter = new StringListUtils.Converter() {
				@Override
				public Object convert(String s) {
					return identity(s);
				}

				public String identity(String s) {
					return s;
				}
			};

			List<String> list1, list2, list3;
			list1 = StringListUtils.split(sp.getString("list_word", ""), "...", converter);
			list2 = StringListUtils.split(sp.getString("list_rar", ""), "...", converter);
			list3 = StringListUtils.split(sp.getString("list_install", ""), "...", converter);

			ret.add(list1);
			ret.add(list2);
			ret.add(list3);

			storeIdle = true;
		}

		return ret;
	}



	/**
	 * Rescans storage on a background thread, writes statCounts there, and copies the values into
	 * the views in onPostExecute on the UI thread.
	 */
	private class StatsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return computeStats(params);
		}

		@Override
		protected void onPostExecute(String result) {
			refreshCounts(result);
		}

		@Override
		protected void onProgressUpdate(Integer[] values) {
			onProgress(values);
		}

		protected String computeStats(String... params) {

			MediaFileFinder finder = new MediaFileFinder();
			// Scans the whole external storage root; only the image, music and video counts come
			// from the scan.
			finder.scan(Environment.getExternalStorageDirectory().toString());
			statCounts[0] = String.valueOf(finder.getImageCount());
			statCounts[2] = String.valueOf(finder.getMusicCount());
			statCounts[3] = String.valueOf(finder.getVideoCount());
			statCounts[1] = String.valueOf(wordPaths.size());
			statCounts[4] = String.valueOf(rarPaths.size());
			statCounts[5] = String.valueOf(installPaths.size());

			return null;
		}

		protected void onProgress(Integer... values) {

		}

		protected void refreshCounts(String result) {
			for(int i=0; i< countViews.length; i++) {
				countViews[i].setText(statCounts[i]);
			}
		}
	}


	/**
	 * First-run variant of StatsTask: it also loads and saves the stored path lists.
	 */
	private class LoadListsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return computeStats(params);
		}

		@Override
		protected void onPostExecute(String result) {
			refreshCounts(result);
		}

		@Override
		protected void onProgressUpdate(Integer[] values) {
			onProgress(values);
		}

		protected String computeStats(String... params) {

			List<List<String>> lists = FileMainMenu.loadLists();

				// The stored lists replace the in-memory ones only if at least one of them is
				// non-empty, so an empty store keeps the current lists.
				if (lists.get(0).size() > 0 || lists.get(1).size() > 0 || lists.get(2).size() > 0) {
					FileMainMenu.wordPaths = lists.get(0);
					FileMainMenu.rarPaths = lists.get(1);
					FileMainMenu.installPaths = lists.get(2);
				}

			// Without mounted storage, the toast and finish are posted to the UI thread, and the
			// scan below still runs on this thread.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Toasts need a looper, so show it on the UI thread
				FileExploreActivity.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(FileExploreActivity.activity,"未找到SD卡,请保证SD正确安装并在系统中加载",Toast.LENGTH_SHORT).show();
						FileExploreActivity.activity.finish();
					}
				});
			}
			MediaFileFinder finder = new MediaFileFinder();
			finder.scan(Environment.getExternalStorageDirectory().toString());

			statCounts[0] = String.valueOf(finder.getImageCount());
			statCounts[2] = String.valueOf(finder.getMusicCount());
			statCounts[3] = String.valueOf(finder.getVideoCount());
			statCounts[1] = String.valueOf(wordPaths.size());
			statCounts[4] = String.valueOf(rarPaths.size());
			statCounts[5] = String.valueOf(installPaths.size());

			EventBus.getDefault().post(new FileListRefreshEvent());
			// Writes the lists back to the store after the scan.
			FileMainMenu.saveLists(wordPaths, rarPaths, installPaths);

			return null;
		}

		protected void onProgress(Integer... values) {
		}

		protected void refreshCounts(String result) {
			for(int i=0; i< countViews.length; i++) {
				countViews[i].setText(statCounts[i]);
			}
		}
	}
}
