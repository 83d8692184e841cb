/*
 * Runs a contact search screen whose behaviour the launching intent configures. The intent
 * supplies a search mode, an optional trigger key, a list of string filters and whether closing
 * animates. onCreate reads these extras first, then calls initContentView and initViews, which
 * subclasses override to swap in their own layout and adapter. The contacts list is created here
 * and shared with the adapter, so subclasses building a new adapter reuse the same list. Cancel
 * and finish close the screen with a scale-out transition unless the intent turned it off.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.adapter.GlobalSearchAdapter;
import com.pelvara.oa.model.ContactsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactBookGlobalSearchActivity extends BaseActivity implements View.OnClickListener {
	public static final String CLASS_NAME = ContactBookGlobalSearchActivity.class.getSimpleName();

	ImageView clearView;
	protected TextView cancelView;
	protected EditText searchEditText;
	protected GlobalSearchAdapter adapter;
	protected ListView listView;
	protected List<ContactsModel> contacts;
	protected ImageView backToTopView;
	protected int searchType;
    protected String intentKey;// 用于接收触发事件key
    List<String> filters = new ArrayList<>();
	protected SearchHelper searchHelper;

	/**
	 * The context is cast to Activity, so the caller must be an Activity; the result comes back
	 * under request code 1001.
	 */
	public static void launch(Context context, int searchType) {
		Intent intent = new Intent(context, ContactBookGlobalSearchActivity.class);
		intent.putExtra("contactSearchType", searchType);
		((Activity) context).startActivityForResult(intent, 1001);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives search type 0.
		searchType = getIntent().getIntExtra("contactSearchType", 0);
		closeWithAnimation = getIntent().getBooleanExtra("close_animation", true);

        if (getIntent().hasExtra("_intent_key")) {
            intentKey = getIntent().getStringExtra("_intent_key");
        }
        // Only an ArrayList is accepted, and only its String elements are copied, so other element
        // types are dropped silently.
        if (getIntent().hasExtra("_intent_filters")) {
            Serializable serializableExtra = getIntent().getSerializableExtra("_intent_filters");
            if (serializableExtra instanceof ArrayList) {
                for (Object o : (ArrayList) serializableExtra) {
                    if (o instanceof String) {
                        filters.add((String) o);
                    }
                }
            }
        }

		// The layout must be set before initViews runs, because initViews looks up views by id in
		// it.
		initContentView();
		initViews();
		enableHideKeyboardOnTouch();
	}

	protected void initContentView(){
		setContentView(R.layout.activity_contactbook_global_search_new);
	}

	protected void initViews() {
		backToTopView = findViewById(R.id.btn_back_to_top);
		backToTopView.setOnClickListener(this);

		searchEditText = findViewById(R.id.edit_keyword);
		searchEditText.requestFocus();

		searchEditText.setOnEditorActionListener(new SearchEditorActionListener(ContactBookGlobalSearchActivity.this));
        searchEditText.addTextChangedListener(new ContactSearchTextWatcher(ContactBookGlobalSearchActivity.this));
		cancelView = findViewById(R.id.btn_cancel);
		cancelView.setOnClickListener(this);

		// Subclasses pass this same list to their own adapters.
		contacts = new ArrayList<ContactsModel>();
		adapter = new GlobalSearchAdapter(this, contacts);
		listView = findViewById(R.id.listview_fragment_contactbook_global_search_contacts);

		View emptyView = findViewById(R.id.layout_no_data);
		listView.setEmptyView(emptyView);

		clearView = findViewById(R.id.btn_search_clear);
		clearView.setVisibility(View.INVISIBLE);

		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ListScrollListener(ContactBookGlobalSearchActivity.this));

		RelativeLayout rl_content = findViewById(R.id.rl_content);
		rl_content.setOnTouchListener(new LayoutTouchListener(ContactBookGlobalSearchActivity.this, rl_content));
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through to the keyboard hide below, so subclasses that call
		// super.onClick also hide the keyboard for their own buttons.
		switch (v.getId()) {
		case R.id.btn_back_to_top:
			listView.smoothScrollToPosition(0);
			break;
		case R.id.btn_cancel:
			hideKeyboard(v);
			finish();
			break;
		}
		hideKeyboard(v);
	}

	/** Whether leaving plays the scale-out animation; on unless the intent says "close_animation" false. */
	boolean closeWithAnimation = true;

	@Override
	public void finish() {
		super.finish();
		// The transition is applied after super.finish, with no enter animation (0) and the
		// scale-out as the exit animation.
		if(closeWithAnimation){
			super.overridePendingTransition(0,R.anim.activity_close_scale_out);
		}
	}

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
		// Unlike finish, this always plays the scale-out and ignores closeWithAnimation.
		super.overridePendingTransition(0,R.anim.activity_close_scale_out);
	}
}
