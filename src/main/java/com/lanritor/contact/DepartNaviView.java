/*
 * Breadcrumb bar for a department path. setCurrentDepartId walks from the department up through
 * ContactDoc parents to build a root-first list. refreshView then rebuilds one TextView per entry,
 * with " > " between entries and the last entry in the selected color. A click reports the clicked
 * entry's id together with the ids of the whole path.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DepartNaviView extends LinearLayout {
    /**
     * Ordered root first, current department last; it is replaced as a whole by
     * setCurrentDepartId.
     */
    private List<Contact> mOrganizationList;
    private NavOnClickListener mNavOnClickListener;

    public DepartNaviView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mOrganizationList = new ArrayList<>();
    }

    /**
     * Drops all child views and rebuilds them, so n entries give n labels and n-1 arrows.
     */
    private void refreshView() {
        removeAllViews();
        for (int i = 0; i < mOrganizationList.size(); i++) {
            Contact org = mOrganizationList.get(i);
            TextView navTextView = new TextView(getContext());
            navTextView.setText(org.getFullName());
            navTextView.setTag(org);
            navTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNavOnClickListener != null){
                        // Built when the click happens, from the full current list, so it holds
                        // every crumb and not just those up to the clicked one.
                        ArrayList<Long> orgIdPath = new ArrayList<>();
                        for (Contact org : mOrganizationList) {
                            orgIdPath.add(org.getId());
                        }

                        mNavOnClickListener.onNavClick(((Contact) v.getTag()).getId(), orgIdPath);
                    }
                }
            });

            // Only the last entry, the current department, gets the selected color.
            if (i == mOrganizationList.size() - 1) {
                navTextView.setTextColor(getContext().getResources().getColor(R.color.department_nav_selected_color));
            } else {
                navTextView.setTextColor(getContext().getResources().getColor(R.color.official_blue));
            }

            navTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(navTextView, layoutParams);

            if (i < mOrganizationList.size() - 1) {
                TextView arrowTextView = new TextView(getContext());
                arrowTextView.setText(" > ");
                arrowTextView.setTextColor(getResources().getColor(R.color.department_nav_selected_color));
                arrowTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                LayoutParams arrowLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                addView(arrowTextView, arrowLayoutParams);
            }
        }
    }

    /**
     * Inserts at index 0 while walking up, so the list ends up root first. Example: 7 under 3
     * under the organization gives [-102, -101, 3, 7]. If an invalid department stops the walk,
     * neither special entry is added.
     */
    void getDepartPath(long departId, List<Contact> orgList) {
        if (departId != ContactDoc.getOrgIdLong() && departId != -21) {
            DepartObj dept = ContactDoc.getInstance().getDepart(departId);
            if (DepartObj.isValidDepart(dept)) {
                orgList.add(0, dept);
                getDepartPath(dept.getParentId(), orgList);
            }
        } else {
            orgList.add(0, Contact.buildSpecialContact(-101L));
            orgList.add(0, Contact.buildSpecialContact(-102L));
        }
    }

    public DepartNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 获取部门点击监听器
     */
    public NavOnClickListener getNavOnClickListener() {
        return mNavOnClickListener;
    }

    /**
     * 定位到指定的group
     */
    public void setCurrentDepartId(long departId) {
        List<Contact> orgList = new ArrayList<>();
        getDepartPath(departId, orgList);
        mOrganizationList = orgList;
        refreshView();
    }

    /**
     * 设置部门点击监听器
     */
    public void setNavOnClickListener(NavOnClickListener navOnClickListener) {
        mNavOnClickListener = navOnClickListener;
    }

    /**
     * organizationId is the clicked crumb; organizationIDPath holds all crumbs, root first.
     */
    public interface NavOnClickListener {
        void onNavClick(long organizationId, List<Long> organizationIDPath);
    }
}
