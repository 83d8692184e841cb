/*
 * Hosts a three-page ViewPager (customer list, status, sales funnel) for one integer mode and
 * keeps header state for each mode. onCreateView builds the pages with the mode from its
 * arguments, sizes the header icons and wires the tab click handlers. It then creates the current
 * mode's ModeState and registers with EventBus. setMode moves all three pages to a new mode,
 * creates that mode's ModeState if needed and restyles the count tab from the state's selected
 * flag. modeStates is the shared state: initModeState fills it, setMode reads it, and onEvent
 * passes the unknown-status flag to the matching mode's status controller.
 */
package com.pelvara.oa.crm.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.crm.controller.CustomerStatusController;
import com.pelvara.oa.crm.controller.SaleFunnelController;
import com.pelvara.oa.crm.event.SubCustomersUnkonwStatusEvent;
import com.pelvara.oa.crm.view.CrmViewPagerIndicator;
import com.pelvara.oa.fragment.CRMFragment.CustomerStatusFragment;
import com.pelvara.oa.fragment.CRMFragment.SaleFunnelFragment;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerFragment extends Fragment {
    /**
     * Current mode; it is read from the arguments in onCreateView, changed only through setMode,
     * and used as the key into modeStates.
     */
    int mode;

    private CustomerListFragment listFragment;
    private CustomerStatusFragment statusFragment;
    private SaleFunnelFragment funnelFragment;
    /**
     * Created in the constructor, so it outlives the view; onCreateView clears it and refills it
     * with exactly three pages each time.
     */
    private List<Fragment> pageFragments;

    View contentDividerView;
    View customerTabView;
    //左侧客户数目
    TextView customerCountView;
    Drawable tabIconDown, customerTabIconSelected, customerTabIconAlt, customerTabIconNormal;
    Drawable updateTimeIconSelected, updateTimeIcon;

    //右侧更新时间
    TextView updateTimeView;

    /**
     * Holds one ModeState per mode that has been shown, keyed by mode. Entries are never removed,
     * so returning to a mode reuses its controllers and icon.
     */
    SparseArray<ModeState> modeStates;

    public CustomerFragment() {
        pageFragments = new ArrayList<>();
        modeStates = new SparseArray<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_customer, container,
                        false);
        // A missing key gives mode 0; getArguments() must not be null, or this line throws.
        mode = getArguments().getInt("mode", 0);
        FragmentManager manager = getActivity().getSupportFragmentManager();

        final CrmViewPagerIndicator indicator = (CrmViewPagerIndicator) rootView
                .findViewById(R.id.indicator);
        final ViewPager pager = rootView.findViewById(R.id.pager);
        // A limit of 2 keeps all three pages alive: from page 0, pages 1 and 2 are both within two
        // positions, so no page is destroyed while swiping.
        pager.setOffscreenPageLimit(2);
        // The same Bundle goes to all three pages, so they all start in this fragment's mode.
        final Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        // Clearing first stops a recreated view from appending a second set of pages to the
        // surviving list.
        pageFragments.clear();
        listFragment = new CustomerListFragment();
        listFragment.setArguments(bundle);
        pageFragments.add(listFragment);
        statusFragment = new CustomerStatusFragment();
        statusFragment.setArguments(bundle);
        pageFragments.add(statusFragment);
        funnelFragment = new SaleFunnelFragment();
        funnelFragment.setArguments(bundle);
        pageFragments.add(funnelFragment);
        pager.setAdapter(new CustomerPagerAdapter(this, manager, pageFragments));
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new CustomerPageChangeListener(this));

        // setCompoundDrawables draws each drawable at its own bounds, so every icon here gets
        // explicit bounds: 6x4 dp for the small arrows and 13x13 dp for the tab icons.
        customerTabIconNormal = getResources().getDrawable(R.drawable.crm_customer_normal);
        customerTabIconNormal.setBounds(0, 0,
                DensityUtils.dpToPx(getActivity(), 6),
                DensityUtils.dpToPx(getActivity(), 4)
        );

        updateTimeIconSelected = getResources().getDrawable(R.drawable.crm_update_time_selected);
        updateTimeIconSelected.setBounds(0, 0,
                DensityUtils.dpToPx(getActivity(), 6),
                DensityUtils.dpToPx(getActivity(), 4)
        );

        updateTimeIcon = getResources().getDrawable(R.drawable.crm_update_time);
        updateTimeIcon.setBounds(0, 0,
                DensityUtils.dpToPx(getActivity(), 6),
                DensityUtils.dpToPx(getActivity(), 4)
        );

        tabIconDown = getResources().getDrawable(R.drawable.crm_tab_down_indicator);
        tabIconDown.setBounds(0, 0,
                DensityUtils.dpToPx(getActivity(), 6),
                DensityUtils.dpToPx(getActivity(), 4)
        );

        customerTabIconSelected = getResources().getDrawable(R.drawable.crm_filter_customer_selected);
        customerTabIconSelected.setBounds(0, 0, DensityUtils.dpToPx(getActivity(), 13),
                DensityUtils.dpToPx(getActivity(), 13));

        customerTabIconAlt = getResources().getDrawable(R.drawable.customer_fold);
        customerTabIconAlt.setBounds(0, 0, DensityUtils.dpToPx(getActivity(), 13),
                DensityUtils.dpToPx(getActivity(), 13));


        contentDividerView = rootView.findViewById(R.id.content_divider);
        customerTabView = rootView.findViewById(R.id.customer_all_layout);
        customerCountView = rootView.findViewById(R.id.customer_all_text);
        customerCountView.setCompoundDrawables(customerTabIconSelected, null, customerTabIconNormal, null);
        // The listener goes on the parent layout, so taps anywhere on the tab are handled, not
        // only taps on the text.
        final View customzoneTab = (View) customerCountView.getParent();
        customzoneTab.setOnClickListener(new CustomerDeleteClickListener((this)));

        updateTimeView = rootView.findViewById(R.id.last_update_text);

        final TextView editView = rootView.findViewById((R.id.layout_customer_last_update_image));
        Drawable editIconSelected = getResources().getDrawable(R.drawable.crm_customer_edit);
        editIconSelected.setBounds(0, 0,
                DensityUtils.dpToPx(getActivity(), 13),
                DensityUtils.dpToPx(getActivity(), 13)
        );
        editView.setCompoundDrawables(editIconSelected, null, null, null);
        final View editTab = (View) editView.getParent();
        editTab.setOnClickListener(new CustomerItemClickListener((this)));

        // Must run after updateTimeView is found, because initModeState sets that view's drawables
        // and its parent's click listener.
        initModeState();

        // Registered last, after the current mode's ModeState exists, so onEvent can rely on
        // finding it.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initModeState() {
        // Builds state only on a mode's first visit; later calls skip straight to the header
        // refresh below.
        if (null == modeStates.get(mode)) {
            ModeState state = new ModeState();
            state.mode = mode;
            modeStates.put(mode, state);

            // state, state1 and state2 all refer to the same ModeState just stored.
            ModeState state1 = modeStates.get(mode);
            // Mode 4 passes 31 to the status controller; every other mode passes 29.
            if (mode == 4) {
                state1.statusController = new CustomerStatusController(getActivity(), 31);
            } else {
                state1.statusController = new CustomerStatusController(getActivity(), 29);
            }
            state1.statusController.addListener(new FileDeleteClickListener(this, state1));
            state1.statusController.addListener(new FileItemClickListener(this, state1));

            ModeState state2 = modeStates.get(mode);
            Drawable editIcon = getResources().getDrawable(R.drawable.bt_edit_selector);
            editIcon.setBounds(0, 0,
                    DensityUtils.dpToPx(getActivity(), 13),
                    DensityUtils.dpToPx(getActivity(), 13)
            );

            // The edit icon given to ModeDrawableListener is the same object stored in editIcon
            // and later put on the header.
            state2.funnelController = new SaleFunnelController(getActivity());
            state2.funnelController.addListener(new LocalImageLoadTask(this, state2));
            state2.funnelController.addListener(new ModeDrawableListener(this, editIcon));
            state2.editIcon = editIcon;
            state.title = "更新时间";

            state.selected = false;
        }

        // The header view's drawables and click listener are applied from the current mode's
        // stored icon each time this runs.
        Drawable editIcon = modeStates.get(mode).editIcon;
        updateTimeView.setCompoundDrawables(editIcon, null, updateTimeIconSelected, null);
        View editView = (View) updateTimeView.getParent();
        editView.setOnClickListener(new ImageItemClickListener(this, editIcon));
    }

    /**
     * Requires onCreateView to have run, because it uses updateTimeView, customerCountView and the
     * three pages; passing the current mode does nothing.
     */
    public final void setMode(int _mode) {
        if (mode != _mode) {
            mode = _mode;
            ModeState state = modeStates.get(mode);
            // Only a mode seen for the first time runs initModeState, which also refreshes the
            // header icon and its listener; for a known mode, only the text, colour and tab icons
            // change here.
            if (state == null) {
                initModeState();
                state = modeStates.get(mode);
            }
            updateTimeView.setText(state.title);

            // selected picks the count tab style: true gives #2888e5 text with the alt and
            // selected-time icons, false gives #4e535b text with the default icons.
            if (state.selected) {
                customerCountView.setTextColor(Color.parseColor("#2888e5"));
                customerCountView.setCompoundDrawables(customerTabIconAlt, null, updateTimeIconSelected, null);
            } else {
                customerCountView.setTextColor(Color.parseColor("#4e535b"));
                customerCountView.setCompoundDrawables(customerTabIconSelected, null, customerTabIconNormal, null);
            }

            // Each page is told the new mode, so all three show the same mode.
            listFragment.setMode(mode);
            statusFragment.switchMode(mode);
            funnelFragment.setMode(mode);
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so events stop once the views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Ignores other modes; the current mode always has a ModeState here because initModeState ran
     * for it in onCreateView or in setMode.
     */
    public void onEvent(SubCustomersUnkonwStatusEvent event) {
        if (mode == event.mode) {
            ModeState state = modeStates.get(mode);
            state.statusController.setShowUnknown(event.hasUnknowStatus);
        }
    }
}
