/*
 * Builds the whole emoticon panel from a list of group maps. Each group is cut into pages of
 * rows*columns entries: plain groups become EmoteInputView pages and action groups become
 * ActionEmotionView pages, and all pages go into one ViewPager in group order. Two parallel lists
 * record each group's page count and first page. The page-change listener and the group bar's
 * click handler both use them to translate between a pager position and a group. The lists are
 * never cleared, so a second setData call appends to them.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ViewPaperAdapter;
import com.pelvara.design.emoticon.EmoteInputView;
import com.pelvara.design.emoticon.EmoticonsEditText;
import com.pelvara.design.view.pagerview.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllEmotionInputView extends RelativeLayout {

    public static final int EMOTION = 0;
    public static final int ACTIONEMOTION = 1;

    public interface OnEmotionItemClickListener {
        void onItemClick(int type, Object data);
    }

    /**
     * Pages per group, in group order.
     */
    public List<Integer> pageCountList = new ArrayList<>();
    /**
     * Pager position of each group's first page, which is the sum of the page counts of all
     * earlier groups.
     */
    public List<Integer> pageTotalCoutList = new ArrayList<>();
    private int pageTmpCount = 0;

    public List<View> viewList = new ArrayList<>();
    private List<HashMap<String, Object>> data;
    private EmoticonsEditText editText;
    private EmotionGroupSelectView groupSelectView;
    private MyViewPager viewPager;
    private EmotionPagerIndicator indicator;
    private OnEmotionItemClickListener itemClickListener;

    //分组数据
    private List<HashMap<String, Bitmap>> groupList = new ArrayList<>();
    //当前选择的分组序号
    private int currentGroup = 0;

    public AllEmotionInputView(Context context) {
        super(context);
        init();
    }

    public AllEmotionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AllEmotionInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.emotion_input_view, this);
        groupSelectView = findViewById(R.id.bottomEmotionSelectView);
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.viewflowindic);
    }

    public void setData(List<HashMap<String, Object>> data, EmoticonsEditText editText) {
        this.data = data;
        this.editText = editText;
        generateData();
        generateView();
        invalidate();
    }

    /**
     * 处理页面与分组数据
     */
    private void generateData() {
        //遍历data数据
        for (int i = 0; i < data.size(); i++) {

            // Each group map holds "style", "icon", "new", "width", "height" and "data". A missing
            // "style", "width" or "height" throws when unboxed to int.
            HashMap<String, Object> typeMap = data.get(i);
            //分组数据
            HashMap<String, Bitmap> groupMap = new HashMap<>();
            //分组样式
            int groupType = (int) typeMap.get("style");
            Bitmap icon = (Bitmap) typeMap.get("icon");
            Bitmap newBitmap = (Bitmap) typeMap.get("new");
            groupMap.put("icon", icon);
            groupMap.put("new", newBitmap);
            groupList.add(groupMap);

            // Only the product of these two values is used; it is the number of entries per page.
            int rows = (int) typeMap.get("width");
            int columns = (int) typeMap.get("height");

            //普通表情分组
            if (groupType == EMOTION) {
                List emotionList = (List) typeMap.get("data");
                int maxIndex = emotionList.size() - 1;
                // Rounds up without floating point: 22 entries at 3*7 = 21 per page give 21 / 21 +
                // 1 = 2 pages, and 21 entries give 20 / 21 + 1 = 1. An empty list gives -1 / 21 +
                // 1 = 1, since Java division truncates toward zero, so an empty group still gets
                // one blank page.
                int pageCount = maxIndex / (rows * columns) + 1;
                pageCountList.add(pageCount);
                pageTotalCoutList.add(pageTmpCount);
                pageTmpCount = pageTmpCount + pageCount;

                for (int p = 0; p < pageCount; p++) {
                    List list = new ArrayList<>();
                    for (int j = 0; j < rows * columns; j++) {

                        int indx = p * rows * columns + j;
                        // The last page stops early once the list runs out, so it can hold fewer
                        // than rows*columns entries.
                        if (indx < emotionList.size()) {
                            list.add(emotionList.get(indx));
                        } else {
                            break;
                        }
                    }
                    EmoteInputView view = new EmoteInputView(getContext(), list);
                    view.setEditText(editText);
                    viewList.add(view);
                }
            }
            //动作表情分组
            else if (groupType == ACTIONEMOTION) {
                List emotionList = (List) typeMap.get("data");
                int maxIndex = emotionList.size() - 1;
                int pageCount = maxIndex / (rows * columns) + 1;
                pageCountList.add(pageCount);
                pageTotalCoutList.add(pageTmpCount);
                pageTmpCount = pageTmpCount + pageCount;

                for (int p = 0; p < pageCount; p++) {
                    List list = new ArrayList<>();
                    for (int j = 0; j < rows * columns; j++) {

                        int indx = p * rows * columns + j;
                        if (indx < emotionList.size()) {
                            list.add(emotionList.get(indx));
                        } else {
                            break;
                        }
                    }
                    // A final copy of this page's own sublist, so the click index, which counts
                    // from this page's first cell, picks the right entry.
                    final List actionEmotionList = list;
                    ActionEmotionView view = new ActionEmotionView(getContext(), list);
                    view.setOnItemClickListener(new ActionEmotionView.OnItemClickListener() {
                        @Override
                        public void onItemClick(ActionEmotionView actionEmotionView, int index) {
                            // setOnItemClickListener must be called before any tap, since the
                            // listener field is used here without a null check.
                            itemClickListener.onItemClick(ACTIONEMOTION, actionEmotionList.get(index));
                        }
                    });
                    viewList.add(view);
                }
            }

        }

        groupSelectView.setData(groupList);
        ViewPaperAdapter vpAdapter = new ViewPaperAdapter(viewList);
        viewPager.setAdapter(vpAdapter);
    }

    /**
     * 显示视图与绑定事件
     */
    private void generateView() {
        //设置表情下方的指示器页数
        indicator.onCountChange(pageCountList.get(0), 0);
        // Starts the indicator on the first group, which requires at least one group in the data.
        indicator.initData(viewPager, pageCountList.get(0), 0);

        //表情面板的滑动处理
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //根据当前表情面板页面指示器及group定位group栏样式
                int currnetGroup = 0;
                for (int i = 0; i < pageTotalCoutList.size(); i++) {
                    // Finds the group whose page range holds the position. With starts [0, 3] and
                    // counts [3, 2], page 4 satisfies 3 <= 4 < 5 and selects group 1. If no range
                    // matches, group 0 is used.
                    if (position < pageTotalCoutList.get(i) + pageCountList.get(i) &&
                            position >= pageTotalCoutList.get(i)) {
                        currnetGroup = i;
                        break;
                    }
                }
                // The indicator and group bar are updated only when the page crosses into another
                // group, not on every page turn.
                if (currnetGroup != AllEmotionInputView.this.currentGroup) {
                    indicator.onCountChange(pageCountList.get(currnetGroup), pageTotalCoutList.get(currnetGroup));
                    groupSelectView.setSelectItem(currnetGroup);
                    AllEmotionInputView.this.currentGroup = currnetGroup;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //分组栏的点击事件处理
        groupSelectView.setOnItemClickListener(new EmotionGroupSelectView.OnItemClickListener() {
            @Override
            public void onGroupClick(int position) {
                // Jumps to the group's first page and resets the indicator. The page change that
                // follows updates currentGroup when the group differs.
                viewPager.setCurrentItem(pageTotalCoutList.get(position));
                indicator.onCountChange(pageCountList.get(position), pageTotalCoutList.get(position));
            }
        });
    }

    public void setOnItemClickListener(OnEmotionItemClickListener l) {
        itemClickListener = l;
    }
}
