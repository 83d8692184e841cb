/*
 * Start-chat variant of the single-contact picker: it has its own item click listener, and a pick
 * returned with code 1 opens ChatMessageActivity for that contact with type "2" and then closes
 * this screen.
 */
package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.model.ContactsModel;

public class ContactBookStartChatActivity extends ContactBookSelectOneActivity {

	@Override
	protected final void initViews() {
		super.initViews();
		listView.setOnItemClickListener(new StartChatItemClickListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			ContactsModel model = (ContactsModel) data
					.getSerializableExtra("selectedContact");
			Intent intent = new Intent(this, ChatMessageActivity.class);
			intent.putExtra("to_id", model.getContactId());
			intent.putExtra("chat_title", model.getFullname());
			intent.putExtra("type", "2");
			startActivity(intent);
			this.finish();
		}
	}
	
}
