/*
 * Drives a two-level text picker shown in a popup under an anchor view. The first-level strings
 * are copied in, along with a map from each of them to its second-level strings. Two adapters, one
 * per level, feed a two-column layout whose item listeners receive this controller and use its
 * adapters, listener and callbacks. select positions both levels from display text, and show
 * re-applies the adapters' selected positions to the layout before dropping the popup down.
 */
package com.pelvara.oa.crm.controller;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvara.oa.crm.view.TwoLinkageLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TextTwoLinkageController {

    final List<String> oneLevelItems = new ArrayList<>();
    final Map<String, List<String>> twoLevelItems = new HashMap<>();

    final LinkageAdapter oneLevelAdapter;
    final LinkageAdapter twoLevelAdapter;

    final LinkagePopup popupWindow;
    private final TwoLinkageLayout linkageLayout;

    LinkageListener listener;
    FirstMenuCallback firstMenuCallback;
    SecondMenuCallback secondMenuCallback;

    public TextTwoLinkageController(Context context, List<String> options1, Map<String, List<String>> options2) {
        // The outer list and map are copied, but each second-level list is still shared with the
        // caller.
        this.oneLevelItems.addAll(options1);
        this.twoLevelItems.putAll(options2);

        oneLevelAdapter = new LinkageAdapter(context, AdapterLevel.OneLevel);
        oneLevelAdapter.setItems(this.oneLevelItems);
        twoLevelAdapter = new LinkageAdapter(context, AdapterLevel.TwoLevel);
        // The first-level list must not be empty, and the second column starts with the entries of
        // the first first-level item.
        twoLevelAdapter.setItems(this.twoLevelItems.get(this.oneLevelItems.get(0)));

        linkageLayout = new TwoLinkageLayout(context);
        linkageLayout.setAdapter(oneLevelAdapter, twoLevelAdapter);

        popupWindow = new LinkagePopup(context);
        popupWindow.setContentView(linkageLayout);
        linkageLayout.setOnItemClickListener(new OneLevelItemClickListener(this), new TwoLevelItemClickListener(this));
    }

    public final void select(String options1, String options2) {
        //根据显示文字获取对应的位置
        int option1 = indexOfContaining(this.oneLevelItems, options1);
        oneLevelAdapter.setSelectedPosition(option1);
        if (option1 >= 0 && option1 < oneLevelItems.size()) {
            //根据一级选中项更新二级列表数据
            twoLevelAdapter.setItems(this.twoLevelItems.get(oneLevelItems.get(option1)));
            //确定二级Item的位置
            int option2 = indexOfContaining(this.twoLevelItems.get(oneLevelItems.get(option1)), options2);
            twoLevelAdapter.setSelectedPosition(option2);

            linkageLayout.setSelection(option1, option2);
        }
    }

    public final String getFirstSelected() {
        return oneLevelAdapter.getSelectedItem();
    }

    public final String getSecondSelected() {
        return twoLevelAdapter.getSelectedItem();
    }


    private static int indexOfContaining(List<String> list, String text) {
        for (int i = 0; i < list.size(); i++) {
            if (text.contains(list.get(i))) {
                return i;
            }
        }
        // Returning 0 instead of -1 makes unmatched text fall back to the first entry.
        return 0;
    }

    public final void show(View containerView) {
        linkageLayout.setSelection(oneLevelAdapter.selectedPosition, twoLevelAdapter.selectedPosition);
        popupWindow.showAsDropDown(containerView);
    }

    public final void setListener(LinkageListener listener) {
        this.listener = listener;
    }

    public final void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public final void setFirstMenuCallback(FirstMenuCallback callback) {
        this.firstMenuCallback = callback;
    }

    public final void setSecondMenuCallback(SecondMenuCallback callback) {
        this.secondMenuCallback = callback;
    }

    /**
     * Told when a second-level entry is tapped, with the first-level entry it belongs to.
     */
    public interface LinkageListener {
        void onLinkageSelected(String first, String second);
    }

    /** Told of each first-level tap. */
    public interface FirstMenuCallback {
        void execute(String firstChoice);
    }

    /** Told of each second-level tap (before the LinkageListener). */
    public interface SecondMenuCallback {
        void execute(String secondChoice);
    }
}
