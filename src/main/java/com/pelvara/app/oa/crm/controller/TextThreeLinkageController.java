/*
 * Builds a popup holding three linked lists. A tap on one level refills the levels below it from
 * the factory and clears their marks, and the final pick fires the callback and closes the popup.
 * Selection state lives only in the three adapters, and each click handler reads the marks the
 * others set, so the first-level mark must exist before a second-level tap. A second-level tap
 * always reports onTwoLevelSelected, even when a third level then opens.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down picker of up to three linked text lists; the factory gives the entries of the lower
 * levels for the choices above. With TWO_LEVEL, or when the factory has no third-level entries,
 * a second-level pick completes the choice; otherwise a third-level pick does.
 */
public class TextThreeLinkageController {

    /**
     * Supplies the lower levels on demand from the texts and indices of the entries chosen above
     * them.
     */
    public interface ThreeLinkageDataFactory {
        List<String> getSecondLevelItems(String first, int firstIndex);

        List<String> getThirdLevelItems(String first, int firstIndex, String second, int secondIndex);
    }

    /**
     * onTwoLevelSelected runs on every second-level tap; onThreeLevelSelected runs only after a
     * third-level tap.
     */
    public interface ThreeLinkageCallback {
        void onTwoLevelSelected(String first, int firstIndex, String second, int secondIndex);

        void onThreeLevelSelected(String first, int firstIndex, String second, int secondIndex, String third, int thirdIndex);
    }

    /**
     * The picker's own copy of the first level, so later changes to the caller's list do not reach
     * it.
     */
    private final List<String> firstItems = new ArrayList<>();
    private final ThreeLinkageDataFactory factory;
    private final ThreeLinkageLayout.LinkageHierarchy hierarchy;
    /**
     * The adapter class is shared with the two-level picker. Each adapter keeps its own selected
     * index, where -1 means none.
     */
    private final TextTwoLinkageController.LinkageAdapter firstAdapter;
    private final TextTwoLinkageController.LinkageAdapter secondAdapter;
    private final TextTwoLinkageController.LinkageAdapter thirdAdapter;
    private final ThreeLinkageLayout linkageLayout;
    private final PopupWindow popupWindow;
    private ThreeLinkageCallback callback;

    /**
     * Defaults to a three-level hierarchy.
     */
    public TextThreeLinkageController(Context context, List<String> first, ThreeLinkageDataFactory factory) {
        this(context, first, factory, ThreeLinkageLayout.LinkageHierarchy.THREE_LEVEL);
    }

    public TextThreeLinkageController(Context context, List<String> first, ThreeLinkageDataFactory factory,
                                      ThreeLinkageLayout.LinkageHierarchy hierarchy) {
        this.firstItems.addAll(first);
        this.factory = factory;
        this.hierarchy = hierarchy;
        firstAdapter = new TextTwoLinkageController.LinkageAdapter(context);
        firstAdapter.setItems(firstItems);
        secondAdapter = new TextTwoLinkageController.LinkageAdapter(context);
        thirdAdapter = new TextTwoLinkageController.LinkageAdapter(context);
        // With any entries, the first one starts marked and its children are loaded, so the popup
        // never opens with an empty second column. An empty first list leaves all three columns
        // empty.
        if (!firstItems.isEmpty()) {
            firstAdapter.setSelectedPosition(0);
            secondAdapter.setItems(factory.getSecondLevelItems(firstItems.get(0), 0));
        }

        linkageLayout = new ThreeLinkageLayout(context);
        linkageLayout.setHierarchy(hierarchy);
        linkageLayout.setAdapter(firstAdapter, secondAdapter, thirdAdapter);
        linkageLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reloads the second level for the new choice and clears both lower marks and the
                // third column, so no entries from the previous choice remain visible.
                firstAdapter.setSelectedPosition(position);
                secondAdapter.setItems(TextThreeLinkageController.this.factory.getSecondLevelItems(firstItems.get(position), position));
                secondAdapter.setSelectedPosition(-1);
                thirdAdapter.setItems(null);
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                secondAdapter.setSelectedPosition(position);
                // This is always a real index here: second-level entries exist only after a
                // first-level entry was marked, by the constructor, a first-level tap or
                // setSelection.
                int firstIndex = firstAdapter.getSelectedPosition();
                String firstText = firstItems.get(firstIndex);
                String secondText = secondAdapter.getItem(position);
                // Fires before the third level is looked up, so it runs even when a third column
                // then opens.
                if (callback != null) {
                    callback.onTwoLevelSelected(firstText, firstIndex, secondText, position);
                }
                // TWO_LEVEL skips the factory entirely. A null or empty third list means the
                // choice is complete, and the popup closes.
                List<String> thirdItems = TextThreeLinkageController.this.hierarchy == ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL
                        ? null : TextThreeLinkageController.this.factory.getThirdLevelItems(firstText, firstIndex, secondText, position);
                thirdAdapter.setItems(thirdItems);
                thirdAdapter.setSelectedPosition(-1);
                if (thirdItems == null || thirdItems.isEmpty()) {
                    popupWindow.dismiss();
                }
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The second-level mark was set by the tap that filled this column, or by
                // setSelection, so secondIndex is a real index.
                thirdAdapter.setSelectedPosition(position);
                int firstIndex = firstAdapter.getSelectedPosition();
                int secondIndex = secondAdapter.getSelectedPosition();
                if (callback != null) {
                    callback.onThreeLevelSelected(firstItems.get(firstIndex), firstIndex,
                            secondAdapter.getItem(secondIndex), secondIndex, thirdAdapter.getItem(position), position);
                }
                // Dismissing also runs any listener given to setOnDismissListener.
                popupWindow.dismiss();
            }
        });

        // Created after the listeners that refer to it; they only read popupWindow when tapped,
        // which is after this assignment. The popup is full width and 300 dp tall.
        popupWindow = new PopupWindow(linkageLayout, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(300));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setCallback(ThreeLinkageCallback callback) {
        this.callback = callback;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Marks the entries with these texts as chosen; a text not in its list marks its first entry.
     */
    public void setSelection(String first, String second, String third) {
        // An empty first level has nothing to mark, and the get calls below would fail on it.
        if (firstItems.isEmpty()) {
            return;
        }
        // indexOf gives -1 for an unknown text, and max clamps it to 0. Example: a first text not
        // in the list marks entry 0.
        int firstIndex = Math.max(0, firstItems.indexOf(first));
        firstAdapter.setSelectedPosition(firstIndex);
        secondAdapter.setItems(factory.getSecondLevelItems(firstItems.get(firstIndex), firstIndex));
        int secondIndex = Math.max(0, secondAdapter.indexOf(second));
        secondAdapter.setSelectedPosition(secondIndex);
        int thirdIndex = 0;
        // The third column is loaded only for three levels and when the second column has entries.
        // Otherwise thirdIndex stays 0.
        if (hierarchy != ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL && secondAdapter.getCount() > 0) {
            thirdAdapter.setItems(factory.getThirdLevelItems(firstItems.get(firstIndex), firstIndex,
                    secondAdapter.getItem(secondIndex), secondIndex));
            thirdIndex = Math.max(0, thirdAdapter.indexOf(third));
            thirdAdapter.setSelectedPosition(thirdIndex);
        }
        // The layout receives the same clamped indices that the adapters now mark.
        linkageLayout.setSelection(firstIndex, secondIndex, thirdIndex);
    }

    /**
     * Opens below anchor. Call setSelection first to preset the marks.
     */
    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
