/*
 * Hosts two child fragments behind a tab bar and shows one at a time, in either the left or the
 * right container. Only the right tab responds to clicks. It toggles between showing tab 1 in the
 * right container and tab 0 in the left one, swapping the arrow icon and the divider's visibility.
 * showTab looks up the child by tag, detaches the current child, then attaches the found child or
 * creates a new one from tabClasses. Subclasses must fill tabTags and tabClasses with at least two
 * matching entries before onCreateView runs, because that method shows tab 0 at once.
 */
package com.pelvara.oa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;

public class SlidingDrawerBasicFragment extends Fragment implements View.OnClickListener {

    protected TextView leftTab, rightTab;

    protected FrameLayout leftContainer, rightContainer;

    /**
     * Index-matched with tabClasses; a tag is also how an earlier child is found again.
     */
    protected String[] tabTags;

    private View divider;

    private ImageView arrowIcon;

    protected Class<?>[] tabClasses;

    /**
     * The child attached most recently; it is detached at the next switch.
     */
    private Fragment currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.sliding_drawer_basic, null);

        leftTab = layout.findViewById(R.id.tab_left);
        rightTab = (TextView) layout.findViewById(R.id.tab_right);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);

        leftContainer = layout.findViewById(R.id.fragment_container_left);
        rightContainer = (FrameLayout) layout.findViewById(R.id.fragment_container_right);

        arrowIcon = layout.findViewById(R.id.arrow_icon);
        divider = layout.findViewById(R.id.divider);

        showTab(0, R.id.fragment_container_left);

        return layout;
    }

    @Override
    public void onClick(View v) {
        // Only the right tab has a case, so clicks on the left tab do nothing.
        switch (v.getId()) {
            case R.id.tab_right: {
                // The right container's visibility serves as the toggle state: GONE means tab 0 is
                // showing.
                if (rightContainer.getVisibility() == View.GONE) {
                    arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.selecton_sort));
                    rightContainer.setVisibility(View.VISIBLE);
                    leftContainer.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    showTab(1, R.id.fragment_container_right);
                } else {
                    arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.selecton_sort_reverse));
                    rightContainer.setVisibility(View.GONE);
                    leftContainer.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    showTab(0, R.id.fragment_container_left);
                }
                break;
            }
        }
    }

    private void showTab(int i, int containerId) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tabTags[i]);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (currentFragment != null) {
            // Detach keeps the child in the manager, so findFragmentByTag finds it later and
            // attach restores it without creating a new instance.
            transaction.detach(currentFragment);
        }

        if (fragment == null) {
            fragment = Fragment.instantiate(getActivity(), tabClasses[i].getName());
            transaction.add(containerId, fragment, tabTags[i]);
        } else {
            transaction.attach(fragment);
        }

        currentFragment = fragment;
        
        transaction.commit();
        // Running the transaction at once means the child exists before the next click looks it up
        // by tag.
        getChildFragmentManager().executePendingTransactions();
    }
}
