/*
 * Shows the logged-in account and offers two options. Each option opens a confirmation dialog with
 * the same title, the same message formatted with the login account and the same button texts. The
 * two dialogs differ only in the listener that handles the confirmation. onActivityResult closes
 * the screen when request 1 returns result 2 or request 3 returns result 4.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.dialog.ConfirmDialog;
import com.pelvara.oa.model.YXUser;

public class SecretActivity extends YXActivity implements View.OnClickListener {

	private View leftOptionView;
	private View rightOptionView;
	private YXUser currentUser;
	private TextView accountView;
	private ConfirmDialog confirmDialog;

	public static void launch(Context context) {
		context.startActivity(new Intent(context, SecretActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2130903446);

		accountView = findViewById(R.id.account);

		leftOptionView = findViewById(R.id.left_option);
		rightOptionView = findViewById(R.id.right_option);

		leftOptionView.setOnClickListener(this);
		rightOptionView.setOnClickListener(this);

		// Stored so the dialogs built in onClick can put the login account in their message.
		currentUser = YXUser.currentUser(this);
		accountView.setText(currentUser.loginAccount);

		((TextView) findViewById(R.id.title_text))
				.setText(2131230753);

		setBackClickListener(new SecretBackClickListener(this));
	}

	@Override
	public void onClick(View view) {
	 	switch (view.getId()) {
			case R.id.left_option:
				// The message resource is a format string filled with the login account.
				confirmDialog = new ConfirmDialog(this, new LeftOptionConfirmListener(this), getString(2131232033),
						String.format(getString(2131232032), currentUser.loginAccount), getString(2131230908),
						getString(2131231864));
				confirmDialog.show();
				break;
			case R.id.right_option:
				// The same texts as the left option; only RightOptionConfirmListener differs.
				confirmDialog = new ConfirmDialog(this, new RightOptionConfirmListener(this),
						getString(2131232033),
						String.format(getString(2131232032), currentUser.loginAccount),
						getString(2131230908), getString(2131231864));
				confirmDialog.show();
				break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the pairs (1, 2) and (3, 4) reach finish; any other request and result combination
		// returns and leaves the screen open.
		if (requestCode != 1 || resultCode != 2) {
			if (requestCode != 3 || resultCode != 4)
				return;
		}
		finish();
	}

}
