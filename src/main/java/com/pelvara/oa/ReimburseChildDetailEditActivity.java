/*
 * Read-only detail screen for one reimbursement entry that adds a plus button opening a
 * three-option popup. isEditable returns false, so the inherited screen does not allow edits.
 * onCreate reads the optional "_intent_index" extra and hides the saved hint. The popup view and
 * dialog are built on the first showPopup call and reused after that.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ReimburseChildDetailEditActivity extends
		ReimburseDetailCatogoryChildrenDetailActivity {

	@Override
	protected final boolean isEditable() {
		return false;
	}

	private ImageView actionImageView;

	PopupDialog popupDialog;

	private TextView optionTwoView;

	private TextView optionThreeView;

	private LayoutInflater inflater;

	int intentIndex = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showPopup inflates its layout through this inflater, so it must not run before onCreate.
		inflater = LayoutInflater.from(context);

		if (getIntent().hasExtra("_intent_index")) {
			// intentIndex stays 0 when the extra is absent.
			intentIndex = getIntent().getIntExtra("_intent_index", 0);
		}

		// 隐藏小提示
		findViewById(R.id.saved_view).setVisibility(View.GONE);

		actionImageView = findViewById(R.id.action_view);
		actionImageView.setImageResource(R.drawable.yx_icon_plus);
		actionImageView.setVisibility(View.VISIBLE);
		actionImageView.setOnClickListener(new ActionImageClickListener(this));
	}

	private View popupView;

	private TextView optionOneView;

	public final void showPopup() {
		if (popupDialog == null) {
			// The view is inflated and its three options wired only once. Each listener receives
			// this activity.
			if (popupView == null) {
				popupView = inflater.inflate(R.layout.reimburse_popup, null);
				optionOneView = (TextView) popupView
						.findViewById(R.id.optionOne);
				optionOneView.setOnClickListener(new OptionOneClickListener(
						this));

				optionTwoView = (TextView) popupView
						.findViewById(R.id.optionTwo);
				optionTwoView.setOnClickListener(new OptionTwoClickListener(
						this));

				optionThreeView = (TextView) popupView
						.findViewById(R.id.optionThree);
				optionThreeView
						.setOnClickListener(new OptionThreeClickListener(this));
			}

			popupDialog = new PopupDialog(ReimburseChildDetailEditActivity.this,
					context, popupView);
		}
		// The show is skipped when the dialog is already open, so repeated taps do not stack
		// dialogs.
		if (!popupDialog.isShowing()) {
			popupDialog.show();
		}
	}
}
