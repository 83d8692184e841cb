/*
 * Runs an approval-form field that holds one or more start/end time rows and shows their total in
 * hours or days. The constructor works out edit, add and delete rights from the option properties,
 * builds a VacationConfig with callbacks for status text, duration calibration and duplicate
 * periods, and loads any stored value into timeItems. getView inflates the layout once and creates
 * a TimeGroupItemView per stored row. From then on the rows in containerLayout, not timeItems, are
 * what getData, isValid and the sum read. Row edits and deletes come back through
 * TimeItemDeleteListener into refreshSum, which updates the total and posts formula events on the
 * EventBus.
 */
package com.pelvara.app.oa.approval.element;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.adpter.DuplicatePeriodListAdapter;
import com.pelvara.app.oa.approval.core.IDataFinish;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.ChildFormSumEvent;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.toolbox.VacationConfig;
import com.pelvara.app.oa.approval.util.FormUtil;
import com.pelvara.app.oa.approval.view.ConstraintHeightListView;
import com.pelvara.app.oa.approval.view.TimeGroupItemView;
import com.pelvara.app.oa.approval.view.TimeGroupItemView.TimeValuePairWrapper;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the form element and the click listener of its own add button; TimeGroupItemModel
 * is the data type handed to and read back from the form.
 */
public class TimeGroupElement implements IElement<TimeGroupItemModel>, View.OnClickListener {

    private View rootView;
    private Context context;
    private ApprovalOptionsModel optionModel;
    private TextView titleView;
    private TextView totalView;
    private TextView unitView;
    private TextView asteriskView;
    private TextView vacationConfigView;
    private TextView autoCalculateView;
    private View hintLayout;
    private LinearLayout containerLayout;
    /**
     * isEdit controls whether rows are editable; deletable and addable start equal to it and can
     * only be narrowed by the option properties.
     */
    private boolean isEdit;
    private boolean deletable;
    private boolean addable;
    private String accuracy; // time unit: "hour" or "day"
    private String displayName;
    /**
     * Identifier posted with MathEvent so formula fields can find this element; the id when
     * present, else the key.
     */
    private String optionKey;
    /**
     * Verified duration; when non-null it replaces the raw row sum in the detail total and in
     * getData, which then marks the data as verified.
     */
    private Double autoCalculateTime;
    /**
     * Rows known before inflation; after getView the row views hold the live data and this list is
     * only read again by getData and isValid while no layout exists.
     */
    private List<TimeValuePairWrapper> timeItems = new ArrayList<>();
    private TimeGroupItemView.OnTimeChangeListener timeChangeListener;
    private VacationConfig vacationConfig;

    public TimeGroupElement(Context context, ApprovalOptionsModel optionModel, boolean isEdit) {
        PelvaraLog.debug("TimeGroupElement", "Constructor called - isEdit=" + isEdit
                + ", optionValue=" + (optionModel != null ? optionModel.getValue() : "null"));
        this.context = context;
        this.optionModel = optionModel;
        // TextUtils.isEmpty treats both null and "" as missing, so either falls back to the key.
        optionKey = TextUtils.isEmpty(optionModel.getId()) ? optionModel.getKey() : optionModel.getId();
        this.isEdit = isEdit;
        deletable = isEdit;
        addable = isEdit;
        // A forbidden field turns off editing, adding and deleting even when opened in edit mode.
        if (optionModel.propertiesForbidden()) {
            this.isEdit = false;
            deletable = false;
            addable = false;
        }
        if (!optionModel.propertiesDeletable()) {
            deletable = false;
        }
        if (!optionModel.propertiesAddable()) {
            addable = false;
        }
        timeChangeListener = new TimeItemDeleteListener();
        accuracy = optionModel.propertiesAccuracy();
        VacationConfig.VacationConfigBuilder builder = new VacationConfig.VacationConfigBuilder();
        // Receives the constructor argument, not the isEdit field, so a forbidden field opened in
        // edit mode still passes true here.
        builder.setCheck(isEdit);
        builder.setStatusCallback(new VacationConfigCallback());
        builder.setCalibrateCallback(new AutoCalculateCallback());
        builder.setListCallback(new PeriodDuplicateCheckCallback());
        vacationConfig = builder.build();
        // On the detail activity, needFetch decides whether the vacation config checks on every
        // calibration.
        if(context instanceof ApprovalDetailActivity){
            vacationConfig.setAlwaysCheck(((ApprovalDetailActivity) context).needFetch());
        }

        // Runs after optionModel is stored because it reads the value straight from it.
        loadExistingData();

        PelvaraLog.debug("TimeGroupElement", "Constructor finished - mExistData.size=" + timeItems.size());
    }

    /**
     * Load the option's existing value into the list of time items
     */
    private void loadExistingData() {
        if (optionModel == null || optionModel.getValue() == null) {
            return;
        }
        // The stored value arrives either as a typed TimeGroupItemModel or as a raw Map, such as
        // parsed JSON; both shapes fill timeItems.
        if (optionModel.getValue() instanceof TimeGroupItemModel) {
            TimeGroupItemModel model = (TimeGroupItemModel) optionModel.getValue();
            if (model == null) {
                return;
            }
            // An auto-calculated time is taken only when the model says it was verified; otherwise
            // the raw sum is used later.
            if (model.isKaoqinVerified()) {
                autoCalculateTime = model.getAutoCalculateTime();
            }
            for (int i = 0; i < model.getItems().size(); i++) {
                // The wrapper index is the row's position in the stored list.
                timeItems.add(new TimeValuePairWrapper(i, model.getItems().get(i)));
            }
        } else if (optionModel.getValue() instanceof Map) {
            Map map = (Map) optionModel.getValue();

            // Check if kaoqinVerified is true, if so, read sum value
            if (map.containsKey("kaoqinVerified") && map.get("kaoqinVerified") != null
                    && (Boolean) map.get("kaoqinVerified")) {
                // The sum is read only when it is a String; a non-numeric string leaves
                // autoCalculateTime null.
                if (map.containsKey("sum") && map.get("sum") instanceof String) {
                    try {
                        autoCalculateTime = Double.valueOf((String) map.get("sum"));
                    } catch (NumberFormatException e) {
                        autoCalculateTime = null;
                    }
                }
            }

            // Parse the items list
            Object itemsObj = map.get("items");
            if (itemsObj != null && itemsObj instanceof List) {
                List items = (List) itemsObj;
                for (int i = 0; i < items.size(); i++) {
                    Object itemObj = items.get(i);
                    if (itemObj instanceof Map) {
                        Map itemMap = (Map) itemObj;
                        try {
                            long start = toLong(itemMap.get("start"));
                            long end = toLong(itemMap.get("end"));
                            // Rows with a missing or non-positive start or end are dropped, yet i
                            // still counts them. For items [bad, good] the good row gets index 1,
                            // so indexes can have gaps.
                            if (start > 0 && end > 0) {
                                timeItems.add(new TimeValuePairWrapper(i,
                                        new TimeValuePair(start, end)));
                            }
                        } catch (Exception e) {
                            PelvaraLog.error("TimeGroupElement", "Failed to parse time item: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Convert Object value to long, supports Long, Double, String and Integer types.
     */
    private long toLong(Object value) {
        // A null value gives 0, which the callers treat as "no time" and skip.
        if (value == null) {
            return 0;
        }
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Double) {
            // A Double is truncated toward zero, not rounded. Types not listed here, such as
            // Float, also return 0.
            return ((Double) value).longValue();
        } else if (value instanceof String) {
            return StringUtils.toLong((String) value);
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void inflateView() {
        // Inflated without a parent; the form adds rootView to its own container.
        rootView = LayoutInflater.from(context).inflate(R.layout.time_group_element_layout, null);
        TextView mathIcon = rootView.findViewById(R.id.sum_icon);
        if (mathIcon != null) {
            // The sum icon marks fields that take part in a formula.
            mathIcon.setVisibility(optionModel != null && optionModel.propertiesInformula() ? View.VISIBLE : View.GONE);
        }
        containerLayout = rootView.findViewById(R.id.container);
        if (containerLayout != null) {
            // LayoutTransition animates rows as they are added and removed.
            containerLayout.setLayoutTransition(new LayoutTransition());
        }
        titleView = rootView.findViewById(R.id.vacate_time_title);
        totalView = rootView.findViewById(R.id.vacate_time_total);
        unitView = rootView.findViewById(R.id.unit_hint);
        asteriskView = rootView.findViewById(R.id.tv_asterisk);
        hintLayout = rootView.findViewById(R.id.layout_hint);
        vacationConfigView = rootView.findViewById(R.id.vacation_config);
        autoCalculateView = rootView.findViewById(R.id.auto_calculate_time);

        // displayName is only used in the "required" toasts; it stays null when the option has no
        // properties.
        if (optionModel != null && optionModel.getProperties() != null) {
            if (optionModel.propertiesDisplayName() != null && !TextUtils.isEmpty(optionModel.propertiesDisplayName())) {
                displayName = optionModel.propertiesDisplayName();
            } else {
                displayName = optionModel.getName();
            }
        }
        // With no stored value one blank row is offered. With a stored value but no valid items,
        // timeItems is empty and no row is drawn.
        if (optionModel == null || optionModel.getValue() == null) {
            // The first blank row gets true as its last constructor flag, whereas rows from the
            // add button get deletable.
            addBlankItem(true);
        } else {
            for (TimeValuePairWrapper timeValuePair : timeItems) {
                addItemView(timeValuePair);
            }
            // Called once after all stored rows exist, so the total and formula events reflect the
            // full list.
            refreshSum();
        }
        View addBtn = rootView.findViewById(R.id.add_btn);
        // When adding is not allowed the button is removed from layout, not just disabled.
        if (addable) {
            addBtn.setOnClickListener(this);
        } else {
            addBtn.setVisibility(View.GONE);
        }
        updateTitle();
        updateAsteriskVisibility();
        updateUnitHint();
    }

    private void updateAsteriskVisibility() {
        // The asterisk is shown only for required fields that are being edited or are forbidden.
        // INVISIBLE keeps its space so the title does not shift.
        if (isEdit || optionModel.propertiesForbidden()) {
            if (optionModel != null && optionModel.getProperties() != null) {
                asteriskView.setVisibility(optionModel.propertiesRequird() ? View.VISIBLE :
                        View.INVISIBLE);
            }
        } else {
            asteriskView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTitle() {
        if (optionModel != null) {
            if (optionModel.propertiesDisplayName() != null && !TextUtils.isEmpty(optionModel.propertiesDisplayName())) {
                titleView.setText(optionModel.propertiesDisplayName());
            } else {
                titleView.setText(optionModel.getName());
            }
        }
    }

    private void updateUnitHint() {
        if (optionModel != null && "day".equals(optionModel.propertiesAccuracy())) {
            unitView.setText(context.getString(R.string.day_unit));
        } else {
            unitView.setText(context.getString(R.string.hour_unit));
        }
    }

    private void addItemView(TimeValuePairWrapper timeValuePair) {
        // Rows are numbered by current child count, that is by view order, not by the wrapper's
        // index. Nothing is added before inflation.
        if (containerLayout != null) {
            TimeGroupItemView itemView = new TimeGroupItemView(context, timeValuePair.pair, timeChangeListener,
                    accuracy, optionModel.propertiesLabel1(), optionModel.propertiesLabel2(),
                    containerLayout.getChildCount(), isEdit, deletable);
            itemView.setVacationConfig(vacationConfig);
            containerLayout.addView(itemView);
        }
    }

    private void addBlankItem(boolean deleted) {
        // Outside edit mode, and unless the field is forbidden, no blank row is created.
        if (isEdit || optionModel.propertiesForbidden()) {
            if (containerLayout != null) {
                TimeGroupItemView itemView = new TimeGroupItemView(context, timeChangeListener, accuracy, optionModel == null ? "" :
                        optionModel.propertiesLabel1(), optionModel == null ? "" : optionModel.propertiesLabel2(),
                        containerLayout.getChildCount(), isEdit, deleted);
                itemView.setVacationConfig(vacationConfig);
                itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.MATCH_PARENT));
                containerLayout.addView(itemView);
                // Recalculated so a blank row counts in the total right away and the formula
                // listeners are told.
                refreshSum();
            }
        }
    }

    /**
     * Adds getTotalTime of every row view; only valid once containerLayout exists.
     */
    private double sumItemTimes() {
        if (optionModel == null) {
            return 0;
        }
        double sum = 0.0;
        for (int i = 0; i < containerLayout.getChildCount(); i++) {
            View child = containerLayout.getChildAt(i);
            if (child instanceof TimeGroupItemView) {
                TimeGroupItemView itemView = (TimeGroupItemView) child;
                sum += itemView.getTotalTime();
            }
        }
        return sum;
    }

    private void refreshSum() {
        if (optionModel == null) {
            return;
        }
        // The form type comes from the enclosing form model; without one it stays "" and the plain
        // sum branch is used.
        ApprovalOptionsModel approvalModel = FormUtil.getFormModel(context);
        String type = "";
        if (approvalModel != null) {
            type = approvalModel.getType();
        }
        // Hour-based vacation forms use the server-checked duration rather than the raw sum.
        if ("hour".equals(optionModel.propertiesAccuracy()) && "vacate".equals(type)) {
            if (isEdit) {
                // In edit mode the total is not set here; calibrateDuration reports back through
                // AutoCalculateCallback, which writes totalView.
                vacationConfig.calibrateDuration(context, getData());
            } else {
                // Detail page should also show autoCalculateTime if available
                if (autoCalculateTime != null) {
                    totalView.setText(formatTime(autoCalculateTime));
                    autoCalculateView.setVisibility(View.VISIBLE);
                } else {
                    totalView.setText(formatTime(sumItemTimes()));
                }
            }
        } else {
            totalView.setText(formatTime(sumItemTimes()));
        }
        unitView.setText("day".equals(optionModel.propertiesAccuracy()) ? context.getString(R.string.day_unit) :
                context.getString(R.string.hour_unit));
        // Posted on every recalculation so formula fields that reference optionKey recompute.
        EventBus.getDefault().post(MathEvent.buildCalculate(optionKey));
        if (optionModel.propertiesInformula() || optionModel.propertiesInFormulaMore()) {
            // The child-form sum event is only sent for fields flagged as part of a formula.
            EventBus.getDefault().post(new ChildFormSumEvent(optionModel.propertiesPosition()));
        }
    }

    private void removeItemView(TimeValuePairWrapper timeValuePair) {
        // 存在可以删除的
        if (containerLayout.getChildCount() > 0) {
            for (int i = 0; i < containerLayout.getChildCount(); i++) {
                View child = containerLayout.getChildAt(i);
                if (child instanceof TimeGroupItemView) {
                    TimeGroupItemView item = (TimeGroupItemView) child;
                    // Rows are matched with equals against each row's wrapper, and only the first
                    // match is removed.
                    if (timeValuePair != null && timeValuePair.equals(item.getData())) {
                        containerLayout.removeViewAt(i);
                        break;
                    }
                }
            }
            refreshSum();
        } else if (optionModel != null && optionModel.getProperties() != null && optionModel.propertiesRequird()) {
            Toast.makeText(context, "\"" + displayName + "\"" + context.getString(R.string.eleent_required_msg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private String formatTime(double time) {
        // The pattern uses grouping, at least one decimal and at most ten, rounding half up with
        // the default locale's symbols. For example 1234.5 gives "1,234.5", 8 gives "8.0" and
        // 0.125 gives "0.125".
        DecimalFormat decimalFormat = new DecimalFormat(",##0.0#########");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(time);
    }

    private void flashHint() {
        if (hintLayout == null) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
        // The hint overlay is sized to the header row so it covers the title area.
        int height = rootView.findViewById(R.id.top_layout).getHeight();
        params.height = height;
        hintLayout.setLayoutParams(params);
        hintLayout.setVisibility(View.VISIBLE);
        final ObjectAnimator alphaAnimIn = ObjectAnimator.ofFloat(hintLayout, "alpha", 0.0f, 1.0f);
        alphaAnimIn.setDuration(100);
        final ObjectAnimator alphaAnimOut = ObjectAnimator.ofFloat(hintLayout, "alpha", 1.0f, 0.0f);
        alphaAnimOut.setDuration(100);
        alphaAnimIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                alphaAnimOut.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });
        alphaAnimOut.addListener(new Animator.AnimatorListener() {
            // Counts finished fade-outs. After the first one the fade-in restarts; after the
            // second the hint is hidden. The result is two 200 ms blinks, about 400 ms in all.
            int count = 0;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (count == 1) {
                    hintLayout.setVisibility(View.GONE);
                } else {
                    alphaAnimIn.start();
                    count++;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        alphaAnimIn.start();
    }

    @Override
    public View getView() {
        // inflateView sets rootView, so registration and inflation happen only on the first
        // request; onDetachedFromWindow undoes the registration.
        if (rootView == null) {
            unregisterBus();
            inflateView();
        }
        return rootView;
    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        if (optionModel != null) {
            // The current rows are written into the model before it is returned, so callers
            // receive fresh data rather than the value loaded at construction.
            optionModel.setValue(getData());
        }
        return optionModel;
    }

    @Override
    public boolean isValid() {
        // Before inflation the stored rows are counted. Afterwards every row view is counted,
        // including blank rows whose times are unset.
        int validCount = containerLayout == null ? timeItems.size() : containerLayout.getChildCount();
        if (optionModel != null && optionModel.propertiesRequird() && validCount <= 0) {
            Toast.makeText(context, "\"" + displayName + "\"" + context.getString(R.string.eleent_required_msg),
                    Toast.LENGTH_SHORT).show();
            // Blinks the hint over the title to point the user at the field after the toast.
            flashHint();
            return false;
        } else {
            // With enough rows, the duration rules in VacationConfig decide validity.
            return vacationConfig.validateDuration(context, getData());
        }
    }

    @Override
    public String getLabel() {
        // With no id, the object's default toString identity serves as the label that LinkageEvent
        // values are matched against.
        return TextUtils.isEmpty(optionModel.getId()) ? toString() : optionModel.getId();
    }

    @Override
    public String getKey() {
        return optionModel == null ? "" : optionModel.getId();
    }

    @Override
    public String getType() {
        String type = optionModel == null ? "" : optionModel.getType();
        // External-data fields report their external subtype instead of the generic type.
        return "externalData".equals(type) ? optionModel.propertiesExternalType() : type;
    }

    @Override
    public boolean isEmpty() {
        TimeGroupItemModel data = getData();
        // Uses getData, so only rows with positive start and end count once the view exists.
        return data == null || data.getItems().size() == 0;
    }

    /**
     * The listener is ignored; changes reach the rest of the form through EventBus events from
     * refreshSum and the row callbacks.
     */
    @Override
    public void setOnDataChangedListener(IElement.OnDataChangedListener listener) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                // Rows added here honour the deletable flag. The height event lets the enclosing
                // form re-measure after the new row.
                addBlankItem(deletable);
                EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
                break;
            default:
                break;
        }
    }

    /**
     * Registers this element and its vacation config with the event bus
     */
    public void unregisterBus() {
        EventBus.getDefault().register(this);
        if (vacationConfig != null) {
            vacationConfig.registerEventBus();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        if (vacationConfig != null) {
            vacationConfig.unregisterEventBus();
        }
    }

    /**
     * Receives linkage events only while registered through getView.
     */
    public void onEvent(LinkageEvent event) {
        // Matches either this element's label, or the special value "linkage_key_from_position"
        // together with a target position equal to this field's position. The payload replaces accuracy,
        // autoCalculateTime and every row.
        if (event.getValue().equals(this.getLabel()) || (event.getValue().equals("linkage_key_from_position") && event.getPosition().equals(optionModel.propertiesPosition()))) {
            if (event.getPayload() instanceof Map) {
                Map<String, Object> payload = (Map<String, Object>) event.getPayload();
                if (payload.containsKey("accuracy")) {
                    if (payload.get("accuracy") instanceof String) {
                        accuracy = (String) payload.get("accuracy");
                    }
                }
                if (payload.containsKey("sum")) {
                    if (payload.get("sum") instanceof String) {
                        autoCalculateTime = Double.parseDouble((String) payload.get("sum"));
                    }
                }
                // All rows are cleared as soon as the event matches, even when the payload carries
                // no items list. In that case refreshSum is not called and the total shows its
                // previous value.
                containerLayout.removeAllViews();
                if (payload.containsKey("items")) {
                    if (payload.get("items") instanceof List) {
                        List<Object> items = (List<Object>) payload.get("items");
                        // The loop stops at the first element that is not a Map. For [map, "x",
                        // map] only the first row is added.
                        for (int i = 0; i < items.size() && items.get(i) instanceof Map; i++) {
                            Map<String, String> pair = (Map<String, String>) items.get(i);
                            if (pair != null) {
                                final String start = pair.get("start");
                                final String end = pair.get("end");
                                // Start and end are read as strings. Unlike loadExistingData, zero
                                // values are not filtered out here.
                                addItemView(new TimeValuePairWrapper(i, new TimeValuePair(StringUtils.toLong(start),
                                        StringUtils.toLong(end))));
                            }
                        }
                        refreshSum();
                    }
                }
            }
        }
    }

    public boolean isLengthValid() {
        // Row lengths are only checked for checkable vacation types; otherwise the result is true.
        if (vacationConfig != null && vacationConfig.isCheckableType()) {
            for (int i = 0; i < containerLayout.getChildCount(); i++) {
                View child = containerLayout.getChildAt(i);
                if (child instanceof TimeGroupItemView) {
                    TimeGroupItemView item = (TimeGroupItemView) child;
                    // checkLength returns true for an invalid row, and the first such row makes
                    // the whole check fail.
                    boolean invalid = item.checkLength();
                    if (invalid) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void submit(IDataFinish<Object> finish, String type) {
        // A vacation whose verified duration is 0 is not sent. Only a toast is shown, and finish
        // is not called in that case.
        if ("vacate".equals(type) && autoCalculateTime != null && autoCalculateTime == 0) {
            Toast.makeText(context, "有效请假时长为0，请重新核对", Toast.LENGTH_SHORT).show();
        } else {
            // Request validation and the later callback to finish are left to VacationConfig.
            vacationConfig.validateRequest(context, getData(), type, finish);
        }
    }

    @Override
    public TimeGroupItemModel getData() {
        TimeGroupItemModel timeGroup = new TimeGroupItemModel();
        timeGroup.setAccuracy(accuracy);
        double sumValue = 0;
        // Before inflation the data comes from timeItems; afterwards it comes from the row views.
        if (containerLayout == null) {
            if (timeItems.isEmpty()) {
                // An empty list gets one placeholder row whose start and end are both the current
                // time. It is added to timeItems itself, so before inflation isEmpty reports false
                // and isValid counts one row.
                timeItems.add(new TimeValuePairWrapper(0, new TimeValuePair(System.currentTimeMillis(),
                        System.currentTimeMillis())));
            }
            Collection<TimeValuePairWrapper> timeValuePairs = timeItems;
            for (TimeValuePairWrapper timeValuePair : timeValuePairs) {
                timeGroup.getItems().add(timeValuePair.pair);
                sumValue += timeValuePair.calTimePeriodByType(accuracy);
            }
        } else {
            for (int i = 0; i < containerLayout.getChildCount(); i++) {
                View child = containerLayout.getChildAt(i);
                if (child instanceof TimeGroupItemView) {
                    TimeGroupItemView item = (TimeGroupItemView) child;
                    // Rows with a missing pair or a non-positive start or end are left out of both
                    // items and sum. The pairs are copied so the model does not share objects with
                    // the views.
                    if (item.getData() != null && item.getData().pair != null
                            && item.getData().pair.getStart() > 0
                            && item.getData().pair.getEnd() > 0) {
                        timeGroup.getItems().add(new TimeValuePair(item.getData().pair.getStart(),
                                item.getData().pair.getEnd()));
                        sumValue += item.getTotalTime();
                    }
                }
            }
        }
        // With rows of 2.0 and 1.5 hours and a verified 3.0, the model gets autoCalculateTime 3.0,
        // kaoqinVerified true and originalSum 3.5. Without verification both values would be 3.5
        // and the flag false.
        if (autoCalculateTime != null) {
            timeGroup.setAutoCalculateTime(autoCalculateTime);
            timeGroup.setKaoqinVerified(true);
        } else {
            timeGroup.setAutoCalculateTime(sumValue);
            timeGroup.setKaoqinVerified(false);
        }
        timeGroup.setOriginalSum(sumValue);
        return timeGroup;
    }

    public VacationConfig getVacationConfig() {
        return vacationConfig;
    }

    // 重复区间显示框
    private class PeriodDuplicateCheckCallback implements IDataFinish<List<Map<String, String>>> {

        @Override
        public void onDataReceived(final List<Map<String, String>> duplicateData) {
            // A null or empty duplicate list shows nothing.
            if (duplicateData == null || duplicateData.size() == 0) {
                return;
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title("提示");
            builder.customView(R.layout.dialog_vacate_period_duplicate, false);
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            final MaterialDialog dialog = builder.build();
            dialog.show();
            // The custom view is looked up after show; if none exists the dialog shows without the
            // list.
            View view = dialog.getCustomView();
            if (view != null) {
                ListView listView = (ConstraintHeightListView) view.findViewById(R.id.title_list);
                DuplicatePeriodListAdapter adapter = new DuplicatePeriodListAdapter(context, duplicateData);
                listView.setAdapter(adapter);
                listView.setDivider(null);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tapped entry opens that approval's detail page only when it has both
                        // approvalId and type; the dialog is dismissed either way.
                        if (duplicateData.get(position) != null && duplicateData.get(position).containsKey("approvalId")
                                && duplicateData.get(position).containsKey("type")) {
                            ApprovalDetailActivity.navApprovalDetailActivityFromDialog(context,
                                    duplicateData.get(position).get("approvalId"),
                                    duplicateData.get(position).get("type"));
                        }
                        dialog.dismiss();
                    }
                });
            }
        }

        @Override
        public void onFinish() {

        }
    }

    private class AutoCalculateCallback implements IDataFinish<Pair<String, String>> {

        @Override
        public void onDataReceived(Pair<String, String> pair) {
            // The first value is a status code and the second is the duration as text.
            if ("0".equals(pair.first)) {// 请假时长核对成功
                try {
                    // If parsing fails the assignment does not happen, so autoCalculateTime keeps
                    // any earlier value while the display falls back to the raw sum.
                    autoCalculateTime = Double.valueOf(pair.second);
                } catch (NumberFormatException e) { // 请假结果不是数字
                    totalView.setText(formatTime(sumItemTimes()));
                    autoCalculateView.setVisibility(View.GONE);
                    return;
                }
                // Shows the verified duration and the marker that it was auto-calculated.
                totalView.setText(formatTime(Double.parseDouble(pair.second)));
                autoCalculateView.setVisibility(View.VISIBLE);
            } else {
                // On a failed check no verified duration is kept, so getData will report the raw
                // sum with kaoqinVerified false.
                autoCalculateTime = null;
                totalView.setText(formatTime(sumItemTimes()));
                autoCalculateView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFinish() {

        }
    }

    // 请假状态文本框
    private class VacationConfigCallback implements IDataFinish<String> {

        @Override
        public void onDataReceived(String data) {
            // Status arrives from VacationConfig and may come before the view is inflated, hence
            // the null check.
            if (vacationConfigView != null) {
                if (TextUtils.isEmpty(data)) {
                    // Empty status hides the text but keeps its space.
                    vacationConfigView.setVisibility(View.INVISIBLE);
                } else {
                    vacationConfigView.setVisibility(View.VISIBLE);
                    vacationConfigView.setText(data);
                }
            }
        }

        @Override
        public void onFinish() {
            // Finishing hides the status text, whatever was shown.
            vacationConfigView.setVisibility(View.INVISIBLE);
        }
    }

    private class TimeItemDeleteListener implements TimeGroupItemView.OnTimeChangeListener {

        @Override
        public void onTimeChanged() {
            // Any time edit in a row recalculates the total and notifies formula listeners.
            refreshSum();
        }

        @Override
        public void onDelete(TimeGroupItemView.TimeValuePairWrapper pair) {
            // Removing a row changes the element's height, so the form is told to re-measure.
            removeItemView(pair);
            EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
        }
    }
}
