/*
 * Shows a browsable directory tree of external storage inside this fragment's own child fragment
 * manager, starting at the storage root. Each directory is a FileExploreFragment tagged with its
 * absolute path. onCreateView re-attaches the fragment for currentPath or creates it.
 * openDirectory swaps in a new one and records it on the child back stack. onBackPressed pops that
 * stack, and once it is empty it posts a FileCategoryEvent on the default EventBus instead.
 * restoreState only takes effect if called after onCreate, because onCreate resets currentPath to
 * the root.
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
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SDCardFragment extends Fragment implements FileBrowsable {
    /**
     * 获取sd卡路径
     */
    public static final String SD_CARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private String currentPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child manager keeps a back stack separate from the activity's, so directory history
        // is popped here rather than by the activity.
        fragmentManager = getChildFragmentManager();
        currentPath = SD_CARD_ROOT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.content_frame_layout, null);
        // The tag is the directory path, so this finds a fragment added earlier for the same path,
        // for example after the view was destroyed and is being recreated.
        Fragment fragment = fragmentManager.findFragmentByTag(currentPath);
        if (fragment == null){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (currentFragment != null){
                // Detaching the previous child keeps its state in the manager while only one
                // directory is shown at a time.
                fragmentTransaction.detach(currentFragment);
            }
            fragment = FileExploreFragment.newInstance(currentPath);
            fragmentTransaction.add(R.id.content_frame,fragment,currentPath);
            currentFragment = fragment;
            fragmentTransaction.commit();
            // Runs the committed transaction immediately instead of leaving it queued.
            fragmentManager.executePendingTransactions();
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (currentFragment != null){
                fragmentTransaction.detach(currentFragment);
            }
            fragmentTransaction.attach(fragment);
            currentFragment = fragment;
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
        return root;
    }

    @Override
    public void openDirectory(File file) {
        // The path serves as both the fragment tag and the back-stack entry name, so it is set
        // first.
        currentPath = file.getAbsolutePath();
        currentFragment = FileExploreFragment.newInstance(currentPath);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace clears content_frame; addToBackStack lets a later popBackStack in onBackPressed
        // bring back the previous directory's fragment.
        fragmentTransaction.setCustomAnimations(R.anim.no_anim, R.anim.no_anim, R.anim.no_anim, R.anim.no_anim)
                .replace(R.id.content_frame, currentFragment, currentPath)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(currentPath).commit();
        Log.d("Fragment","sd-replace-返回栈size=="+getActivity().getSupportFragmentManager().getBackStackEntryCount());
    }


    @Override
    public boolean onBackPressed() {
        // Null only before onCreate has run.
        if (fragmentManager==null){
            App.showToast("出现了一个错误，请稍后再试");
            return false;
        }
        // With no child entries left, the root listing is showing. Both branches return true, so
        // the caller treats the back press as handled.
        if (fragmentManager.getBackStackEntryCount() == 0){
            EventBus.getDefault().post(new FileCategoryEvent(99));
        } else {
            Log.d("Fragment","sd-onBackPress-返回栈size=="+fragmentManager.getBackStackEntryCount());
            fragmentManager.popBackStack();
        }
        return true;
    }

    @Override
    public void restoreState(Fragment currentFragment, String currentPath) {
        this.currentFragment = currentFragment;
        this.currentPath = currentPath;
    }
}
