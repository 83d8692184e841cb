/*
 * Builds its layout in code: a row of three tab buttons and an OK button above a container that
 * shows one tab's fragment at a time. Each fragment gets a copy of its given list, while mGiven
 * keeps the originals. mShown records which tabs were ever opened, and finishWithSelection uses it
 * to choose, per tab, between the fragment's list and the given one.
 */
package com.pelvara.oa.mail.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Picks the To, Cc and Bcc recipients from the address book, one tab each. It starts with the
 * lists of the "to", "cc" and "bcc" extras and the tab of the "position" extra; confirming
 * returns the three lists under the same names.
 */
public class ContactsActivity extends FragmentActivity {
    /**
     * TAB_EXTRAS, TAB_LABELS, mTabs, mGiven and mShown share one index order: 0 To, 1 Cc, 2 Bcc.
     */
    private static final String[] TAB_EXTRAS = {"to", "cc", "bcc"};
    private static final String[] TAB_LABELS = {"To", "Cc", "Bcc"};

    private final SuperAwesomeCardFragment[] mTabs = new SuperAwesomeCardFragment[3];
    private final ArrayList<ArrayList<ContactInfo>> mGiven = new ArrayList<ArrayList<ContactInfo>>();
    private final boolean[] mShown = new boolean[3];
    private int mContainerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(this);
        tabs.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < TAB_LABELS.length; i++) {
            // A final copy, so each click listener keeps its own tab index.
            final int position = i;
            Button tab = new Button(this);
            tab.setText(TAB_LABELS[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(position);
                }
            });
            // Width 0 with weight 1 splits the row into four equal buttons, counting OK.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        tabs.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);
        FrameLayout container = new FrameLayout(this);
        // View.generateViewId needs API level 17 or later.
        mContainerId = View.generateViewId();
        container.setId(mContainerId);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        for (int i = 0; i < mTabs.length; i++) {
            ArrayList<ContactInfo> contacts = getIntent().getParcelableArrayListExtra(TAB_EXTRAS[i]);
            // A missing extra becomes an empty list, so mGiven never holds null.
            mGiven.add(contacts == null ? new ArrayList<ContactInfo>() : contacts);
            mTabs[i] = SuperAwesomeCardFragment.newInstance(i, new ArrayList<ContactInfo>(mGiven.get(i)));
        }
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException in showTab.
        showTab(getIntent().getIntExtra("position", 0));
    }

    private void showTab(int position) {
        mShown[position] = true;
        // replace removes the previous tab's fragment from the container; the fragment objects
        // stay in mTabs, so a reopened tab reuses the same one.
        getSupportFragmentManager().beginTransaction().replace(mContainerId, mTabs[position]).commit();
    }

    /**
     * Returns the chosen contacts of every tab; a tab never opened keeps the contacts given.
     */
    private void finishWithSelection() {
        Intent data = new Intent();
        for (int i = 0; i < mTabs.length; i++) {
            // If only Cc was opened, Cc comes from its fragment while To and Bcc return the lists
            // given.
            data.putParcelableArrayListExtra(TAB_EXTRAS[i], mShown[i] ? mTabs[i].getTopContacts() : mGiven.get(i));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
