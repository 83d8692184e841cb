/*
 * Extends the search screen so that contacts can be picked, either one at a time or as a set. The
 * launcher may pass contacts already picked ("selectedContacts") and contacts to show as existing
 * ("existSelectedContacts"). initViews replaces the base adapter with a checkable one that shares
 * the selectedContacts list and reports toggles back to onSelectedChange. Each toggle updates both
 * the list and a horizontal strip of avatars, and each avatar view carries its contact as its tag.
 * Confirm returns the list under result code 501 and also posts it on the EventBus when a key was
 * given. In single-choice mode the first pick posts ContactPickedEvent and ApprovalCloseEvent and
 * closes the screen.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.adapter.ContactsSelectionListener;
import com.pelvara.oa.adapter.GlobalSearchCheckableAdapter;
import com.pelvara.oa.approval.element.event.ApprovalCloseEvent;
import com.pelvara.oa.approval.element.event.ContactPickedEvent;
import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.log.LogUtil;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.ImageNameHelper.ImageType;

import java.util.ArrayList;
import java.util.List;

public class ContactBookGlobalSearchCheckableActivity extends ContactBookGlobalSearchActivity implements ContactsSelectionListener {
	public static final String CLASS_NAME2 = ContactBookGlobalSearchCheckableActivity.class.getSimpleName();

	protected TextView confirmView;
	protected LinearLayout selectedBar;
	protected LinearLayout selectedContainer;
	/**
	 * Shared by reference with the adapter and mirrored by the avatar views in selectedContainer;
	 * onCreate may replace it with the list from the intent.
	 */
	ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
	/**
	 * Only handed to the adapter in this class.
	 */
	private ArrayList<ContactsModel> existSelectedContacts = new ArrayList<ContactsModel>();
	protected DisplayImageOptions placeholderOptions;
	protected DisplayImageOptions avatarOptions;
	protected HorizontalScrollView scrollView;
	protected BitmapDisplayerImpl displayer;
	protected boolean singleChoice = false;
	/**
	 * Used only to delay scrolling of the avatar strip after a view is added.
	 */
	private Handler handler = new Handler();
	// 点击头像移除数据
	private View.OnClickListener itemClickListener = new SelectedMemberClickListener(this);

	/**
	 * All three launchers use request code 1002 and cast the caller's context to Activity.
	 */
	public static void launchSelected(Context context, int searchType, List<ContactsModel> selectedList) {
		Intent intent = new Intent(context, ContactBookGlobalSearchCheckableActivity.class);
		intent.putExtra("contactSearchType", searchType);
		intent.putExtra("selectedContacts", (ArrayList<? extends java.io.Serializable>) selectedList);
		((Activity) context).startActivityForResult(intent, 1002);
	}

	/**
	 * oneClick becomes _intent_single_choice, so passing true closes the screen on the first pick.
	 */
	public static void launchWithKey(Context context, int searchType, List<ContactsModel> selected, String key, boolean oneClick) {
		Intent intent = new Intent(context, ContactBookGlobalSearchCheckableActivity.class);
		intent.putExtra("contactSearchType", searchType);
		intent.putExtra("_intent_key", key);
		intent.putExtra("_intent_single_choice", oneClick);
		intent.putExtra("selectedContacts", (ArrayList<? extends java.io.Serializable>) selected);
		((Activity) context).startActivityForResult(intent, 1002);
	}

	/**
	 * The search type is fixed at 1 for this launcher.
	 */
	public static void launchWithExisting(Context context, List<ContactsModel> selectedList, List<ContactsModel> existSelectedList) {
		Intent intent = new Intent(context, ContactBookGlobalSearchCheckableActivity.class);
		intent.putExtra("contactSearchType", 1);
		intent.putExtra("selectedContacts", (ArrayList<? extends java.io.Serializable>) selectedList);
		intent.putExtra("existSelectedContacts", (ArrayList<? extends java.io.Serializable>) existSelectedList);
		((Activity) context).startActivityForResult(intent, 1002);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Extras and image options are set up before super.onCreate, because the base onCreate
		// calls initViews, which reads selectedContacts and singleChoice and builds avatars with
		// these options.
		Bundle extras = getIntent().getExtras();
		if (extras != null && getIntent().hasExtra("selectedContacts")) {
			selectedContacts = (ArrayList<ContactsModel>) getIntent().getSerializableExtra("selectedContacts");
		}
		
		if (extras != null && getIntent().hasExtra("existSelectedContacts")) {
			existSelectedContacts = (ArrayList<ContactsModel>) getIntent().getSerializableExtra("existSelectedContacts");
		}

        if (getIntent().hasExtra("_intent_single_choice")) {
            singleChoice = getIntent().getBooleanExtra("_intent_single_choice", false);
        }

		// One circular displayer with no animation is shared by both option sets.
		displayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);

		// avatarOptions is used for ordinary contacts' avatars; placeholderOptions is used for
		// type 5 contacts and for group icons.
		avatarOptions = new DisplayImageOptions.Builder().displayer(displayer).showStubImage(R.drawable.contacts_department_img).showImageForEmptyUri(R.drawable.contacts_department_img)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		placeholderOptions = new DisplayImageOptions.Builder().displayer(displayer).showStubImage(R.drawable.chat_user_default).showImageForEmptyUri(R.drawable.chat_user_default).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// Runs last so that everything the overridden initViews needs is already in place.
		super.onCreate(savedInstanceState);
	}

    @Override
    protected final void initContentView() {
        setContentView(R.layout.activity_contactbook_global_search_multiple_selected);
    }

	@Override
	protected final void initViews() {
		super.initViews();

		// Replaces the adapter set by the base initViews, so the list is given the adapter again
		// further down.
		adapter = new GlobalSearchCheckableAdapter(ContactBookGlobalSearchCheckableActivity.this, contacts, existSelectedContacts);
		((GlobalSearchCheckableAdapter) adapter).setSelectedContactsModels(selectedContacts);
		((GlobalSearchCheckableAdapter) adapter).setOnSelectedChangeListener(ContactBookGlobalSearchCheckableActivity.this);

		selectedBar = findViewById(R.id.layout_select_members_bar);
		scrollView = findViewById(R.id.scrollview_selected_members);

		selectedContainer = findViewById(R.id.container_scrollview_selected_members);
		confirmView = findViewById(R.id.btn_contactbook_multiple_select_confirm);
		confirmView.setOnClickListener(this);

		// With single choice nothing accumulates, so the selected bar is hidden.
		if (singleChoice) {
			selectedBar.setVisibility(View.GONE);
		}

		updateConfirmText();
		listView.setAdapter(adapter);

		// 初始化已选接触人头像
		selectedContainer.removeAllViews();

		// Builds one avatar for each preselected contact, in list order.
		if (selectedContacts != null && selectedContacts.size() > 0) {
			for (int i = 0; i < selectedContacts.size(); i++) {
				addSelectedView(selectedContacts.get(i));
			}
		}

		// Replaces the click listener that the base class set on the cancel button.
		cancelView.setOnClickListener(new ContactSearchCancelClickListener(ContactBookGlobalSearchCheckableActivity.this));
	}

	@Override
	public void onSelectedChange(ContactsModel contact) {

		// The start time is used only to log how long a toggle took.
		long start_Time = System.currentTimeMillis();
        if (singleChoice) {
            EventBus.getDefault().post(new ContactPickedEvent(intentKey, contact));
            EventBus.getDefault().post(new ApprovalCloseEvent());
            finish();
        } else {
            // Membership uses ContactsModel.equals, so an equal but distinct object counts as
            // already selected.
            if (selectedContacts.contains(contact)) {
                selectedContacts.remove(contact);

                // Finds the avatar by comparing its tag (set in addSelectedView) with the contact
                // and removes only the first match.
                for (int i = 0; i < selectedContainer.getChildCount(); i++) {
                    View view = selectedContainer.getChildAt(i);
                    if (view.getTag().equals(contact)) {
                        selectedContainer.removeViewAt(i);
                        selectedContacts.remove(contact);
                        break;
                    }
                }
            } else {
                selectedContacts.add(contact);
                addSelectedView(contact);
            }
            updateConfirmText();
            LogUtil.debug("duration", "duration1 = " + (System.currentTimeMillis() - start_Time));
        }
	}

	/**
	 * With 3 selected, the label is the confirm format filled with 3; with none, it is the plain
	 * finish text. The button stays enabled even at zero, so confirm can return an empty list.
	 */
	protected final void updateConfirmText() {
		if (selectedContacts != null) {
			if (selectedContacts.size() > 0) {
				confirmView.setText(String.format(getString(R.string.format_button_multiple_confirm), selectedContacts.size()));
			} else {
				confirmView.setText(getString(R.string.contactbook_muti_select_finish));
			}
		}
		confirmView.setEnabled(true);
	}

	private void addSelectedView(ContactsModel contact) {
		View view = getLayoutInflater().inflate(R.layout.item_multiple_selected_member, null);
		ImageView imageView = view.findViewById(R.id.imageview_multi_member_avatar);

		TextView textViewName = view.findViewById(R.id.textview_member_name);

		textViewName.setText(contact.getFullname());
		TextView textViewTag = view.findViewById(R.id.username_tag);

		// 添加群头像
		if (contact.getType() == 5) {
			ImageLoader.getInstance().displayImage(contact.getAvatar() + "/small", imageView, placeholderOptions);
		} else {

			if (contact.getType() == 4 || contact.getType() == 2 || contact.getType() == 11) {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_group_image, imageView, placeholderOptions);

				String groupname = "";
				if (contact.getFullname() != null) {
					groupname = contact.getFullname().trim();
				}
				if (groupname != null && groupname.length() > 0) {
					textViewTag.setText((String.valueOf(groupname.charAt(0))));
				} else {
					textViewTag.setText("部");
				}

			} else {
				ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(contact.getAvatar(), ImageType.IAMGAE_SMALL), imageView, avatarOptions);
			}
		}

		view.setTag(contact);

		// j is the average width of the existing children: a 300 px strip with 3 children gives j
		// = 100. The width is read before layout counts the new view, so the scroll target is
		// about 300 + 100 = 400, near the new right edge.
		int j = 0;
		if (selectedContainer.getChildCount() > 0) {
			j = selectedContainer.getWidth() / selectedContainer.getChildCount();
		}
		selectedContainer.addView(view);
		final int width = selectedContainer.getWidth() + j;

		// The 200 ms delay lets layout measure the new view before the scroll happens.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(width, 0);
			}
		}, 200);

		view.setOnClickListener(itemClickListener);
	}

	@Override
	public void onClick(View v) {
		// The base class handles back-to-top and cancel and hides the keyboard; only confirm is
		// handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_contactbook_multiple_select_confirm:
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectedContacts", selectedContacts);
			data.putExtras(bundle);
			// The result is set before finish so that the caller receives it. The event is sent
			// only when a non-empty key came with the intent.
			setResult(501, data);
			if (intentKey != null && !TextUtils.isEmpty(intentKey)) {
				EventBus.getDefault().post(new ContactsSelectedEvent(intentKey, selectedContacts));
			}
			finish();
			break;
		}
	}

}
