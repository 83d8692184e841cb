/*
 * Custom layout that renders the approval timeline of a Reimburse. setStatus first runs
 * setHistroyColor over the review list to tag each History with a color name, then calls
 * addStatusView once per entry. addStatusView inflates a status_item row and fills its state,
 * handler, time and cause text. The text depends on the History's numeric result code and on
 * whether its owner is the reimbursement's owner; the tagged color is applied after. Each row is
 * inserted at position 0 of the inner state_list layout, so the last review in the list appears on
 * top. Rows accumulate across calls until clearViews empties the inner layout.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.History;
import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.ArrayList;

public class ApproveStatusView extends LinearLayout {

	private LayoutInflater mInflater;
	/**
	 * Container that receives every status row; the outer view only wraps it.
	 */
	private LinearLayout mStatusLayout;
	/**
	 * Review list from the last setStatus call, as returned by setHistroyColor, which is the list
	 * it was given with colors written in.
	 */
	private ArrayList<History> mHistories;

	public ApproveStatusView(Context context) {
		super(context);
		init(context);
	}

	public ApproveStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mInflater = LayoutInflater.from(context);
		// Inflated with a null parent, so layout params declared on the XML root are not applied
		// before addView adds it.
		mStatusLayout = (LinearLayout) mInflater.inflate(R.layout.state_list, null);
		addView(mStatusLayout);
	}

	/**
	 * A single review is drawn with the isNewer icon. With several reviews every row uses the
	 * other icon, and each row after the first receives the preceding review as preHistory. Any
	 * exception, such as parseInt failing on a non-numeric result code, is caught and dropped,
	 * leaving the rows added so far. Existing rows are not removed first, so a refresh needs
	 * clearViews beforehand.
	 */
	public void setStatus(Reimburse model) {
		try {
			mHistories = setHistroyColor(model.getReviews(), model);
			if (mHistories.size() > 0 && mHistories.size() == 1){
					addStatusView(mHistories.get(0), true, model, null);
			}
			else{
				for (int i = 0; i < mHistories.size(); i++) {
					// Only index 0 passes a null preHistory; every later index passes the entry at
					// i - 1.
					if (i < mHistories.size() - 1 && i <= 0)
						addStatusView(mHistories.get(i), false, model, null);
					else {
						addStatusView(mHistories.get(i), false, model, mHistories.get(i - 1));
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Walks the reviews from last to first and writes a color name into each, then returns the
	 * same list. The last entry gets its highlight color: red for results 3, 5 and 6, blue
	 * otherwise. The exception is a result-0 entry owned by someone other than the current
	 * approver, which is gray. An earlier entry turns black unless a gray one was met since the
	 * last highlight; in that case it is highlighted and the flag resets. Example: results 1, 0
	 * (non-approver), 2 give blue, gray, blue; results 1, 2, 3 give black, black, red.
	 */
	public ArrayList<History> setHistroyColor(ArrayList<History> histories, Reimburse model) {
		// Set by a gray entry; cleared by the next entry that takes the highlight branch, and left
		// alone by black ones.
		boolean isMeet = false;
		for (int i = histories.size() - 1; i >= 0; i--) {
			History h = histories.get(i);
			// Codes outside 0 to 7 leave the entry's color unchanged; a non-numeric code throws
			// NumberFormatException.
			switch (Integer.parseInt(h.getResult())) {
			case 0:
				// A result-0 entry from the current approver follows the same rule as the other
				// codes; from anyone else it is gray.
				if (h.getOwner().equals(model.getApprover())) {
					if (!isMeet && i != histories.size() - 1) {
						h.setColor("black");
					} else {
						h.setColor("blue");
						isMeet = false;
					}
				} else {
					h.setColor("gray");
					isMeet = true;
				}
				break;
			case 1:
				if (!isMeet && i != histories.size() - 1) {
					h.setColor("black");
				} else {
					h.setColor("blue");
					isMeet = false;
				}
				break;
			case 2:
				if (!isMeet && i != histories.size() - 1) {
					h.setColor("black");
				} else {
					h.setColor("blue");
					isMeet = false;
				}
				break;
			case 3:
				if (!isMeet && i != histories.size() - 1) {
					h.setColor("black");
				} else {
					h.setColor("red");
					isMeet = false;
				}
				break;
			case 4:
				if (!isMeet && i != histories.size() - 1) {
					h.setColor("black");
				} else {
					h.setColor("blue");
					isMeet = false;
				}
				break;
			case 5:
				if (!isMeet && i != histories.size() - 1) {
					h.setColor("black");
				} else {
					h.setColor("red");
					isMeet = false;
				}
				break;
			case 6:
				if (!isMeet && i != histories.size() - 1) {
					h.setColor("black");
				} else {
					h.setColor("red");
					isMeet = false;
				}
				break;
			case 7:
				if (!isMeet && i != histories.size() - 1) {
					h.setColor("black");
				} else {
					h.setColor("blue");
					isMeet = false;
				}
				break;
			}
		}
		return histories;
	}

	public void clearViews() {
		mStatusLayout.removeAllViews();
	}

	/**
	 * Builds one row from a History. isNewer only picks the icon. preHistory matters only when its
	 * result is "7", which adds a delegate suffix to the handler name of a pending row. The row is
	 * inserted at index 0, so calling this in list order leaves the last review on top.
	 */
	private void addStatusView(History history, boolean isNewer, Reimburse model, History preHistory) {
		View statusView = mInflater.inflate(R.layout.status_item, null);
		ImageView statusView_icon = statusView.findViewById(R.id.approve_status_icon);
		TextView statusView_state = statusView.findViewById(R.id.approve_status_state);
		TextView statusView_person = statusView.findViewById(R.id.approve_status_person);
		TextView statusView_time = statusView.findViewById(R.id.approve_status_time);
		TextView statusView_cause = statusView.findViewById(R.id.approve_status_cause);
		ArrayList<String> process = model.getProcess();

		String cause = "";
		SpannableStringBuilder sb;
		ForegroundColorSpan span;

		// 结果为"5"时显示为财务驳回
		if ("5".equals(history.getResult())) {
			// A null cause becomes empty so the concatenation and span length below still work.
			cause = history.getCause() == null ? "" : history.getCause();
			statusView_state.setText(R.string.submit_reimbursement);
			statusView_person.setText(String.format(getResources().getString(R.string.approver_reject_handler), "驳回人", "财务"));
			sb = new SpannableStringBuilder("驳回原因：" + cause);
			span = new ForegroundColorSpan(getResources().getColor(R.color.status_cause));
			// The span ends at cause.length() + 5 because the label prefix is five characters, so
			// the whole text is colored; e.g. cause "abc" gives an 8-character text and a span
			// from 0 to 8. The other cause labels use the same arithmetic.
			sb.setSpan(span, 0, cause.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			statusView_cause.setText(sb);
		} else {
			process.indexOf(history.getOwner());
			// An unknown user id leaves the name empty, so the handler line shows only its label.
			User user = UserModel.getInstance(getContext()).queryUserByUserId(history.getOwner());
			String owner_name = "";
			if (user != null)
				owner_name = user.getFullname();

			// Rows for the reimbursement owner's own reviews set the handler line case by case;
			// rows for other users get a default handler line first.
			boolean isSelf = history.getOwner().equals(model.getOwner());

			if (isSelf) {
				// A code with no case here sets no state text, and its cause line keeps the
				// inflated layout's content.
				switch (Integer.parseInt(history.getResult())) {
				case 0:
					// The pending label is shown only while this review's owner is still the
					// current approver; otherwise the step reads as approved.
					if (history.getOwner().equals(model.getApprover()))
					{
						statusView_state.setText(R.string.approving);
						// A preceding review with result "7" marks this handler as the delegate.
						if(preHistory != null && preHistory.getResult().equals("7"))
							owner_name = owner_name+"（被委托人）";
						statusView_person.setText("经办人：" + owner_name);
					}else{
						statusView_state.setText(R.string.approved);
						statusView_person.setText("经办人：" + owner_name);
					}
					statusView_cause.setVisibility(View.GONE);
					break;
				case 2:
					statusView_state.setText(R.string.approver_reject_2);
					statusView_person.setText("经办人：" + owner_name);
					cause = history.getCause() == null ? "" : history.getCause();
					if (TextUtils.isEmpty(cause)) {
						statusView_cause.setVisibility(View.GONE);
					} else {
						statusView_cause.setVisibility(View.VISIBLE);
						sb = new SpannableStringBuilder("批准原因：" + cause);
						span = new ForegroundColorSpan(getResources().getColor(R.color.status_cause));
						sb.setSpan(span, 0, cause.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						statusView_cause.setText(sb);
					}
					break;
				case 1:
					statusView_state.setText(R.string.submitted);
					statusView_cause.setVisibility(View.GONE);
					statusView_person.setText(String.format(getResources().getString(R.string.approver_reject_handler), "提交人", owner_name));
					Drawable loadingDrawable = null;
					// Type "1" selects submit_icon; any other type, including null, selects
					// submit_icon_2.
					if ("1".equals(history.getType()))
						loadingDrawable = getResources().getDrawable(R.drawable.submit_icon);
					else
						loadingDrawable = getResources().getDrawable(R.drawable.submit_icon_2);
					// setCompoundDrawables draws using the drawable's own bounds, so the intrinsic
					// size must be set first or the icon has zero size.
					loadingDrawable.setBounds(0, 0, loadingDrawable.getIntrinsicWidth(), loadingDrawable.getIntrinsicHeight());
					statusView_state.setCompoundDrawables(null, null, loadingDrawable, null);
					statusView_state.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 3.0F));
					break;
				// In this branch, case 3 sets no handler line, so the row keeps whatever the
				// inflated layout holds there.
				case 3:
					statusView_state.setText(R.string.approver_reject);
					cause = history.getCause() == null ? "" : history.getCause();
					if (TextUtils.isEmpty(cause)) {
						statusView_cause.setVisibility(View.GONE);
					} else {
						statusView_cause.setVisibility(View.VISIBLE);
						sb = new SpannableStringBuilder("驳回原因：" + cause);
						span = new ForegroundColorSpan(getResources().getColor(R.color.status_red_color));
						sb.setSpan(span, 0, cause.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						statusView_cause.setText(sb);
					}
					break;
				case 4:
					statusView_state.setText(R.string.rebutting);
					statusView_person.setText(String.format(getResources().getString(R.string.approver_reject_handler), "撤回人", owner_name));
					cause = history.getCause() == null ? "" : history.getCause();
					if (TextUtils.isEmpty(cause)) {
						statusView_cause.setVisibility(View.GONE);
					} else {
						statusView_cause.setVisibility(View.VISIBLE);
						sb = new SpannableStringBuilder("驳回原因：" + cause);
						span = new ForegroundColorSpan(getResources().getColor(R.color.status_red_color));
						sb.setSpan(span, 0, cause.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						statusView_cause.setText(sb);
					}
					break;
				case 6:
					statusView_state.setText(R.string.deleted);
					cause = history.getCause() == null ? "" : history.getCause();
					statusView_person.setText(String.format(getResources().getString(R.string.approver_reject_handler), "提交人", owner_name));
					// Unlike the other cases, the cause line is shown even when the cause is
					// empty, as the prefix alone.
					statusView_cause.setText("报销单已删除："+cause);
					break;
				case 7:
					statusView_state.setText(R.string.entrustment);
					cause = history.getCause() == null ? "" : history.getCause();
					if (TextUtils.isEmpty(cause)) {
						statusView_cause.setVisibility(View.GONE);
					} else {
						statusView_cause.setVisibility(View.VISIBLE);
						sb = new SpannableStringBuilder("委托原因：" + cause);
						span = new ForegroundColorSpan(getResources().getColor(R.color.status_cause));
						sb.setSpan(span, 0, cause.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						statusView_cause.setText(sb);
					}
					statusView_person.setText("经办人：" + owner_name);
					break;
				}

			} else {
				// Default handler line for rows of other users; only cases 0 and 6 replace it
				// below.
				statusView_person.setText("经办人：" + owner_name);
				switch (Integer.parseInt(history.getResult())) {
				case 0:
					if (history.getOwner().equals(model.getApprover()))
					{
						statusView_state.setText(R.string.approving);
						if(preHistory != null && preHistory.getResult().equals("7"))
							owner_name = owner_name+"（被委托人）";
						statusView_person.setText("经办人：" + owner_name);
					}
					else
						statusView_state.setText(R.string.approved);
					statusView_cause.setVisibility(View.GONE);
					break;
				case 2:
					statusView_state.setText(R.string.approver_reject_2);
					cause = history.getCause() == null ? "" : history.getCause();
					if (TextUtils.isEmpty(cause)) {
						statusView_cause.setVisibility(View.GONE);
					} else {
						statusView_cause.setVisibility(View.VISIBLE);
						sb = new SpannableStringBuilder("批准原因：" + cause);
						span = new ForegroundColorSpan(getResources().getColor(R.color.status_cause));
						sb.setSpan(span, 0, cause.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						statusView_cause.setText(sb);
					}
					break;
				case 1:
					statusView_state.setText(R.string.submitted);
					statusView_cause.setVisibility(View.GONE);
					Drawable loadingDrawable = null;
					if ("1".equals(history.getType()))
						loadingDrawable = getResources().getDrawable(R.drawable.submit_icon);
					else
						loadingDrawable = getResources().getDrawable(R.drawable.submit_icon_2);
					loadingDrawable.setBounds(0, 0, loadingDrawable.getIntrinsicWidth(), loadingDrawable.getIntrinsicHeight());
					statusView_state.setCompoundDrawables(null, null, loadingDrawable, null);
					statusView_state.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 3.0F));
					break;
				case 3:
					statusView_state.setText(R.string.approver_reject);
					cause = history.getCause() == null ? "" : history.getCause();
					if (TextUtils.isEmpty(cause)) {
						statusView_cause.setVisibility(View.GONE);
					} else {
						statusView_cause.setVisibility(View.VISIBLE);
						sb = new SpannableStringBuilder("驳回原因：" + cause);
						span = new ForegroundColorSpan(getResources().getColor(R.color.status_red_color));
						sb.setSpan(span, 0, cause.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						statusView_cause.setText(sb);
					}
					break;
				case 4:
					statusView_state.setText(R.string.rebutting);
					cause = history.getCause() == null ? "" : history.getCause();
					if (TextUtils.isEmpty(cause)) {
						statusView_cause.setVisibility(View.GONE);
					} else {
						statusView_cause.setVisibility(View.VISIBLE);
						sb = new SpannableStringBuilder("驳回原因：" + cause);
						span = new ForegroundColorSpan(getResources().getColor(R.color.status_red_color));
						sb.setSpan(span, 0, cause.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						statusView_cause.setText(sb);
					}
					break;
				case 6:
					statusView_state.setText(R.string.deleted);
					cause = history.getCause() == null ? "" : history.getCause();
					statusView_person.setText(String.format(getResources().getString(R.string.approver_reject_handler), "提交人", owner_name));
					statusView_cause.setText("报销单已删除："+cause);
					break;
				case 7:
					statusView_state.setText(R.string.entrustment);
					cause = history.getCause() == null ? "" : history.getCause();
					if (TextUtils.isEmpty(cause)) {
						statusView_cause.setVisibility(View.GONE);
					} else {
						statusView_cause.setVisibility(View.VISIBLE);
						sb = new SpannableStringBuilder("委托原因：" + cause);
						span = new ForegroundColorSpan(getResources().getColor(R.color.status_cause));
						sb.setSpan(span, 0, cause.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						statusView_cause.setText(sb);
					}
					break;
				}
			}
		}

		// Maps the color name set by setHistroyColor onto the state text; any other value keeps
		// the layout's text color.
		if (history.getColor().equals("red"))
			statusView_state.setTextColor(getResources().getColor(R.color.status_red_color));
		else if (history.getColor().equals("black"))
			statusView_state.setTextColor(getResources().getColor(R.color.status_black));
		else if (history.getColor().equals("blue"))
			statusView_state.setTextColor(getResources().getColor(R.color.status_blue));
		else if (history.getColor().equals("gray"))
			statusView_state.setTextColor(getResources().getColor(R.color.status_nopass_gray));
		
		// Shows the review's end time, formatted by ScreenTextUtils.
		statusView_time.setText(ScreenTextUtils.formatTime(history.getEndTime()));

		// isNewer is true only when the review list has exactly one entry.
		if (isNewer)
			statusView_icon.setBackgroundResource(R.drawable.status_icon_1);
		else
			statusView_icon.setBackgroundResource(R.drawable.status_icon_2);
		
		mStatusLayout.addView(statusView, 0);
	}
}
