/*
 * Base fragment for the work report tables. onCreateView inflates the layout, looks up the
 * SmartTable, refresh layout and empty view, binds ButterKnife, builds both title draw formats and
 * then calls setupTable. setupTable reads the views found there, so it must run after them. Cell,
 * column and count row backgrounds come from anonymous formats held in fields. One two-decimal
 * DecimalFormat is shared by the double format and the count formats. The helpers shorten long
 * names, sum string columns for the count row, append a weekday to dates and treat null, empty or
 * "-1" as no value.
 */
package com.pelvara.app.oa.workreport.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.count.ICountFormat;
import com.bin.david.form.data.format.title.TitleDrawFormat;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.Model.ProjectDetailBean;
import com.pelvara.app.oa.workreport.widget.CustTitleDrawFormat;
import com.pelvara.app.oa.workreport.widget.StringCountFormat;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.List;

public abstract class WorkReportBaseFragment extends BaseFragment {

    /**
     * Static and non-final, so any code can reassign these labels for every instance.
     */
    public static String normalHoursLabel = "正常(小时)";
    public static String overtimeHoursLabel = "加班(小时)";

    SmartTable<ProjectDetailBean> table;

    public RefreshLayout refreshLayout;

    public EmptyView emptyView;
    Unbinder unbinder;

    public TitleDrawFormat titleDrawFormat;
    public CustTitleDrawFormat custTitleDrawFormat;

    /**
     * The pattern "#0.00" always keeps two decimals and at least one integer digit: 3.5 becomes
     * "3.50" and 0.257 becomes "0.26".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    /**
     * One scratch buffer is shared by truncateNames and emptied after each use, so it must not be
     * used by two callers at once.
     */
    private StringBuffer textBuffer = new StringBuffer();

    /**
     * Alternates data row colours by parity: rows 0, 2, 4 get the yellow colour and rows 1, 3, 5
     * the gray one.
     */
    ICellBackgroundFormat<CellInfo> contentCellBackgroundFormat = new BaseCellBackgroundFormat<CellInfo>() {
        @Override
        public int getBackGroundColor(CellInfo cellInfo) {
            if (cellInfo.row % 2 == 0) {
                return getResources().getColor(R.color.crm_color_yellow);
            } else {
                return getResources().getColor(R.color.crm_color_gray2);
            }
        }
    };

    /**
     * Gives the report background colour only to columns whose format is a
     * FragmentDecimalCountFormat or a subclass of it; all other columns stay transparent.
     */
    ICellBackgroundFormat<Column> columnCellBackgroundFormat = new BaseCellBackgroundFormat<Column>() {
        @Override
        public int getBackGroundColor(Column baseCellInfo) {
            if (baseCellInfo.getFormat() instanceof FragmentDecimalCountFormat) {
                return getResources().getColor(R.color.work_report_form_bg);
            } else {
                return getResources().getColor(R.color.transparent);
            }

        }
    };


    /**
     * Formats doubles through the shared two-decimal pattern, so 12.0 is shown as "12.00".
     */
    IFormat<Double> doubleFormat = new IFormat<Double>() {
        @Override
        public String format(Double aDouble) {
            return decimalFormat.format(aDouble);
        }
    };

    /**
     * Maps every string value to empty text, so a column using it draws blank cells.
     */
    IFormat<String> stringFormat = new IFormat<String>() {
        @Override
        public String format(String s) {
            return "";
        }

    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view lookups below must run before setupTable, which dereferences table and
        // refreshLayout.
        View view = inflater.inflate(R.layout.guide_arrow_right, container, false);
        table = (SmartTable) view.findViewById(R.id.time_btn);
        refreshLayout = view.findViewById(R.id.record_time_hint);
        emptyView = view.findViewById(R.id.tv_task_record_count);
        unbinder = ButterKnife.bind(this, view);

        // The custom title width is 88 dp converted to pixels for the current screen density.
        custTitleDrawFormat = new CustTitleDrawFormat(Utils.dp2px(88.0F));
        titleDrawFormat = new TitleDrawFormat();
        titleDrawFormat.setDrawBg(true);
        custTitleDrawFormat.setDrawBg(true);

        setupTable();
        return view;

    }

    /**
     * Pull-to-refresh is turned off and load-more is turned on, and then the table config hides
     * the sequence rows and the table title.
     */
    public void setupTable() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        table.getConfig().setShowXSequence(false)
                .setShowYSequence(false);
        table.getConfig().setShowYSequence(false)
                .setShowYSequence(false);
        table.getConfig()
                .setShowTableTitle(false);
        table.getConfig()
                .setColumnTitleBackground(new BaseBackgroundFormat(getResources().getColor(R.color.crm_color_yellow)));
        table.getConfig()
                .setCountBackground(new BaseBackgroundFormat(getResources().getColor(R.color.crm_color_yellow)));
        table.getConfig().setContentCellBackgroundFormat(contentCellBackgroundFormat);
        table.getConfig().setColumnCellBackgroundFormat(columnCellBackgroundFormat);
        // The count row reuses the column background format, so count cells under
        // FragmentDecimalCountFormat columns share their column's colour.
        table.getConfig().setCountBgCellFormat(columnCellBackgroundFormat);
        table.getConfig().setVerticalPadding(20);
        // Forwards a refresh gesture to the onRefreshData hook.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                onRefreshData();
            }
        });


        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }
        });
    }

    /**
     * Hook for subclasses to reload their data; it does nothing by default.
     */
    public void onRefreshData() {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView; this fails if onCreateView never
        // ran.
        unbinder.unbind();
    }

    /**
     * Replaces, in place, every projectName or taskName longer than 15 characters with its first
     * 15 characters plus "...". A 20-character name becomes 15 + 3 = 18 characters. Names of 15 or
     * fewer are left alone. A null name throws a NullPointerException.
     */
    public void truncateNames(List<ProjectDetailBean> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).projectName.length() > 15) {
                list.get(i).projectName = textBuffer.append(list.get(i).projectName).
                        replace(15,
                                list.get(i).projectName.length(), "...").toString();
                // Emptying the buffer here makes the next append start from nothing, not from the
                // previous name.
                textBuffer.delete(0, textBuffer.length());
            }
            if (list.get(i).taskName.length() > 15) {
                list.get(i).taskName = textBuffer.append(list.get(i).taskName).
                        replace(15,
                                list.get(i).taskName.length(), "...").toString();
                textBuffer.delete(0, textBuffer.length());
            }

        }
    }

    /**
     * Builds a count row format that adds up the numeric strings of a column. Values that
     * isEmptyValue rejects are skipped, and a non-numeric string throws NumberFormatException. For
     * ["1.5", "-1", "2"] the sum is 3.5, giving "3.50" + postfix.
     */
    public ICountFormat<String, Number> createCountFormat(final String postfix) {
        return new ICountFormat<String, Number>() {
            @Override
            public String format(Column<String> column, List<String> list) {
                double total = 0F;
                for (String item : list) {
                    if (isEmptyValue(item)) continue;
                    total += Double.parseDouble(item);
                }
                // A zero total shows "---" instead of "0.00". This covers an empty list,
                // all-skipped values and values that cancel out.
                if (total == 0f) {
                    return "---";
                }
                String countStr = decimalFormat.format(total);
                return countStr + postfix;
            }
        };
    }

    /**
     * Wraps the column in a StringCountFormat, whose format returns empty text.
     */
    public StringCountFormat createStringCountFormat(final Column<String> stringColumn){
        return new StringCountFormat<String>(stringColumn);
    }

    /**
     * Returns "" for a null or empty date. Otherwise it parses the date as "yyyy-MM-dd" and
     * appends the weekday text from DateUtils directly after it.
     */
    public String formatDateWithWeek(String date) {
        return TextUtils.isEmpty(date) ? "" : date + DateUtils.getWeekDay(DateUtils.parse(date, "yyyy-MM-dd"));
    }

    public boolean isEmptyValue(String s) {
        // "-1" counts as no value alongside null and "".
        return s == null || TextUtils.equals("-1", s) || TextUtils.isEmpty(s);
    }
}
