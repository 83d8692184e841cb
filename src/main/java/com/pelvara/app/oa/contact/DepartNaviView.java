/*
 * Breadcrumb bar for the department hierarchy. setCurrentDepartId walks up through parent ids to
 * build a root-first path, and refreshView rebuilds one TextView per entry with " > " separators
 * between them. The last entry uses the selected color and the others the link color. Tapping any
 * entry passes that entry's id and the ids of the whole current path to the registered
 * NavOnClickListener, if one is set.
 */
package com.pelvara.app.oa.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class DepartNaviView extends LinearLayout {
    private List<Contact> mOrganizationList;
    private NavOnClickListener mNavOnClickListener;

    public NavOnClickListener getNavOnClickListener() {
        return mNavOnClickListener;
    }

    public void setNavOnClickListener(NavOnClickListener l) {
        this.mNavOnClickListener = l;
    }

    /**
     * Each call replaces the path and rebuilds every child view.
     */
    public void setCurrentDepartId(long sId) {
        List<Contact> path = new ArrayList<>();
        getDepartPath(sId, path);
        mOrganizationList = path;
        refreshView();
    }

    /**
     * Recursion prepends each department, so the list ends up root-first. At the root id or -5,
     * two special contacts are prepended, and -9 ends up first. Example: department 30 with parent
     * 20, whose parent is the root, gives [special -9, special -8, 20, 30]. An invalid department
     * stops the walk without the special entries.
     */
    void getDepartPath(long sId, List<Contact> path) {
        if (sId == ContactManager.getRootDepartId() || sId == -5) {
            path.add(0, Contact.buildSpecialContact(-8));
            path.add(0, Contact.buildSpecialContact(-9));
            return;
        }

        DepartObj depart = ContactManager.getInstance().getDepart(sId);
        if (!DepartObj.isValidDepart(depart)) return;

        path.add(0, depart);
        getDepartPath(depart.getParentId(), path);
    }
    public DepartNaviView(Context context) {
        super(context);
        initView();
    }

    public DepartNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Empty until the first setCurrentDepartId, so nothing is drawn before then.
        mOrganizationList = new ArrayList<>();
    }

    private void refreshView() {
        removeAllViews();
        for (int i = 0; i < mOrganizationList.size(); i++) {
            Contact organization = mOrganizationList.get(i);
            TextView navTextView = new TextView(getContext());
            navTextView.setText(organization.getFullName());
            navTextView.setTag(organization);
            navTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNavOnClickListener != null) {
                        // The path ids are collected at click time from the current list, in
                        // root-first order.
                        ArrayList<Long> path = new ArrayList<>();
                        for (Contact item : mOrganizationList) {
                            path.add(item.getId());
                        }
                        mNavOnClickListener.onNavigate(((Contact) v.getTag()).getId(), path);
                    }
                }
            });
            // The last entry is the current department and gets the selected color.
            if (i == mOrganizationList.size() - 1) {
                navTextView.setTextColor(getContext().getResources().getColor(
                        R.color.department_nav_selected_color));
            } else {
                navTextView.setTextColor(getContext().getResources().getColor(
                        R.color.official_blue));
            }
            navTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(navTextView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            // Separators go only between entries, so n entries produce 2n-1 child views.
            if (i < mOrganizationList.size() - 1) {
                navTextView = new TextView(getContext());
                navTextView.setText(" > ");
                navTextView.setTextColor(getResources().getColor(
                        R.color.department_nav_selected_color));
                navTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                addView(navTextView, LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT);
            }
        }

    }

    public interface NavOnClickListener {
        void onNavigate(long departId, List<Long> path);
    }

}
