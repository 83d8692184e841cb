/*
 * Hosts a stack of FileExploreFragment children in R.id.content_frame, starting at the external
 * storage root. onCreateView re-attaches the child tagged with currentPath, or adds a new one.
 * openDirectory replaces the child with a new one for the chosen directory and pushes a back-stack
 * entry named by its path. onBackPressed pops that child stack, or posts FileCategoryEvent(99)
 * when the stack is empty, and it returns true in both cases. restoreState lets a caller reset
 * currentFragment and currentPath.
 */
package com.pelvara.app.oa.fileexplore.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.fileexplore.event.FileCategoryEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

public class FileClassifyManagerFragment extends Fragment implements FileBrowsable {

	/**
	 * Evaluated once when the class loads; it is also the first currentPath and so the tag of the
	 * first child.
	 */
	public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String currentPath;
	private FragmentManager childFragmentManager;
	private Fragment currentFragment;

	public FileClassifyManagerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		childFragmentManager = getChildFragmentManager();
		currentPath = rootPath;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.content_frame_layout, null);
		// Children are tagged with their path, so a rebuilt view reuses the child added earlier
		// for the same path instead of adding a second one.
		Fragment fileExploreFragment = childFragmentManager.findFragmentByTag(currentPath);
		FragmentTransaction ftx = childFragmentManager.beginTransaction();
		// Detaching the previous child first leaves only the chosen child attached in
		// content_frame.
		if (currentFragment != null) {
			ftx.detach(currentFragment);
		}

		if (fileExploreFragment == null) {
			fileExploreFragment = FileExploreFragment.newInstance(currentPath);
			ftx.add(R.id.content_frame, fileExploreFragment, currentPath);
		} else {
			ftx.attach(fileExploreFragment);
		}
		currentFragment = fileExploreFragment;

		ftx.commit();
		// Runs the commit at once, so the child is in place before the view is returned.
		childFragmentManager.executePendingTransactions();

		return root;
	}

	@Override
	public void openDirectory(File directory) {
		currentPath = directory.getAbsolutePath();
		currentFragment = FileExploreFragment.newInstance(currentPath);
		// The path is both the tag and the back-stack name, so popBackStack brings back the
		// previous directory's fragment; the four no_anim resources disable the enter, exit and
		// pop animations.
		childFragmentManager.beginTransaction().setCustomAnimations(R.anim.no_anim, R.anim.no_anim, R.anim.no_anim, R.anim.no_anim).replace(R.id.content_frame, currentFragment, currentPath).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(currentPath).commit();
		Log.d("Fragment", "sd--replace-返回站size==" + getActivity().getSupportFragmentManager().getBackStackEntryCount());
	}

	@Override
	public boolean onBackPressed() {
		// With nothing to pop, the press is reported through the event bus; true is returned
		// either way, so the caller never handles the press itself.
		if (childFragmentManager.getBackStackEntryCount() == 0) {
			EventBus.getDefault().post(new FileCategoryEvent(99));
		} else {
			Log.d("Fragment", "sd--onBackPress-返回站size==" + childFragmentManager.getBackStackEntryCount());
			childFragmentManager.popBackStack();
		}

		return true;
	}

	@Override
	public void restoreState(Fragment restoredChild, String restoredPath) {

		currentFragment = restoredChild;
		currentPath = restoredPath;
	}
}
