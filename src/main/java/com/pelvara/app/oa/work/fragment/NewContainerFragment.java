/*
 * Hosts two child fragments in R.id.container_child and swaps between them with two tab views. The
 * work child is chosen once the view exists. Children are looked up by tag in the child fragment
 * manager, so a child that is already added is shown again instead of being created twice.
 * currentTag and the tabs' selected states always change together in switchChild.
 */
package com.pelvara.app.oa.work.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseFragment;

/**
 * 卡片版工作台的容器：在“工作台”(WorkBaseFragment)与“应用”(AppsFragment)之间切换。
 * WorkActivity 传入的 workInfo 参数原样交给子页面。
 */
public class NewContainerFragment extends BaseFragment {
    /**
     * Each of these values is both a fragment tag and the value compared against currentTag.
     */
    private static final String TAG_WORK = "work";
    private static final String TAG_APPS = "apps";

    private View tabWork;
    private View tabApps;
    /**
     * This is null until the first switch, so the first call to switchChild always goes ahead.
     */
    private String currentTag;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_container, container, false);
        tabWork = view.findViewById(R.id.tab_work);
        tabApps = view.findViewById(R.id.tab_apps);
        tabWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchChild(TAG_WORK);
            }
        });
        tabApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchChild(TAG_APPS);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView has assigned tabWork and tabApps, which switchChild uses to
        // set the tabs' selected state.
        switchChild(TAG_WORK);
    }

    /**
     * A child is created the first time its tab is chosen and shown again afterwards; the other
     * child is hidden, not removed.
     */
    private void switchChild(String tag) {
        // Tapping the tab that is already current does nothing.
        if (tag.equals(currentTag)) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            // Any tag other than TAG_WORK creates an AppsFragment.
            fragment = TAG_WORK.equals(tag) ? new WorkBaseFragment() : new AppsFragment();
            // Both children receive this fragment's own arguments Bundle.
            fragment.setArguments(getArguments());
            transaction.add(R.id.container_child, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // The other child is found by picking the other tag, so this logic holds only while there
        // are exactly two tags.
        Fragment current = fm.findFragmentByTag(TAG_WORK.equals(tag) ? TAG_APPS : TAG_WORK);
        if (current != null) {
            transaction.hide(current);
        }
        // Allowing state loss lets a switch commit even after the state has been saved, but a
        // switch made then may not be restored.
        transaction.commitAllowingStateLoss();
        currentTag = tag;
        tabWork.setSelected(TAG_WORK.equals(tag));
        tabApps.setSelected(TAG_APPS.equals(tag));
    }

    /**
     * WorkActivity hands results (such as 2002 from the app list) to this fragment; they go on to
     * every child.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every added child receives the result, including a hidden one, so each child must check
        // the request code itself.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child != null) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
