/*
 * Shows the network help title in the mail-list header layout, with a visible back button that
 * closes the screen and the right-hand button hidden.
 */
package com.pelvara.oa.mail.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.R;

public class MailHelpActivity extends Activity {
	private TextView mTopbarTitle;
	private TextView mLeftBtn;
	private TextView mRightTx;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_maillist_header);
		
		mTopbarTitle = findViewById(R.id.text_title);
		mTopbarTitle.setText(R.string.network_help);
		mLeftBtn = findViewById(R.id.image_left);
		mLeftBtn.setVisibility(View.VISIBLE);
		
		mLeftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				finish();
			}
			
		});
		mRightTx = findViewById(R.id.image_right2);
		mRightTx.setVisibility(View.GONE);
	}

}
