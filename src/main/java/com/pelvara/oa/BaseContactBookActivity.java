/*
 * Provides the shared screen for picking or browsing contacts in a list with pinned index headers,
 * a search box and avatars. onCreate calls the subclass's initLayout, builds the avatar display
 * options and empty lists, then reads the "type" and search-type extras from the intent before
 * calling initViews, which sets the title from that type and looks up the views. onPostCreate
 * attaches the search watcher once those views exist. Subclasses fill the list through fillData,
 * and report selection and search results to listeners through the two callback interfaces.
 */
package com.pelvara.oa;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvara.oa.adapter.PinnedHeaderAdapter;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions.Builder;
import com.pelvara.uicomp.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class BaseContactBookActivity extends YXActivity {

	/**
	 * Simple name of the concrete subclass, set at the start of onCreate.
	 */
	protected String className;
	protected PinnedHeaderAdapter adapter;
	public PinnedHeaderListView listView;
	protected ArrayList<Object> items;
	protected ArrayList<Integer> positions;
	protected EditText searchEdit;
	protected ProgressBar progressBar;

	protected BitmapDisplayerImpl avatarDisplayer;
	protected DisplayImageOptions avatarOptions;
	protected DisplayImageOptions defaultOptions;
	/**
	 * Shared Gson instance that subclasses can use for their own JSON work.
	 */
	protected Gson gson6 = new Gson();
	public boolean selectMode;
	public ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
	public boolean isAdmin;
	// 搜索类型，由 intent 的 _intent_search_type 传入，默认 0
	protected int searchType = 0;

	protected int getSearchType() {
		return searchType;
	}

	/**
	 * Created at construction with a reference to this activity, so it is ready before onCreate
	 * runs.
	 */
	protected Handler handler = new ContactBookHandler(this);

	protected int type = 0; // default
	public List<ContactsModel> contacts;
	protected List<String> indexLetters;
	protected LoadingDialog loadingDialog;

	/**
	 * Creates the dialog on first use, so this works even if initViews has not run yet. Later
	 * calls reuse the same dialog.
	 */
	protected final void showLoading() {
		if (loadingDialog == null) { loadingDialog = new LoadingDialog(this); }
		loadingDialog.show();
	}

	protected final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected abstract void initLayout();

	/**
	 * Must run after initLayout has set the content view and after onCreate has read the type
	 * extra. Otherwise the view lookups find nothing and the title always uses the default branch.
	 */
	protected void initViews() {
		indexLetters = Arrays.asList(getResources()
				.getStringArray(R.array.indexLetter));

		// Replaces any dialog that showLoading created earlier, so later show and hide calls act
		// on this instance.
		loadingDialog = new LoadingDialog(this);

		// Each type value passed in the intent picks its own title. Any value not listed here,
		// including the default 0, gets the recipients title.
		if (type == 1) {
			setTitleRes(R.string.card_title);
		}

		else if (type == 2) {
			setTitleRes(R.string.sel_mail_recipient);
		}
		else if (type == 3) {
			setTitleRes(R.string.job_select_post);
		}
		else if (type == 4) {
			setTitleRes(R.string.My_contact_book);
		}
		else if (type == 5) {
			setTitleRes(R.string.title_activity_select_recept);
		}
		else if (type == 6) {
			setTitleRes(R.string.sel_im_recipient);
		}
		else if (type == 7) {
			setTitleRes(R.string.cc);
		}
		else if (type == 8) {
			setTitleRes(R.string.sec_recipient);
		}
		else if (type == 9) {
			setTitleRes(R.string.evanywhere_choose_device);
		}
		else if (type == 10) {
			setTitleRes(R.string.assign_auditor);
		}
		else if (type == 11) {
			setTitleRes(R.string.lbl_post_mail_cc);
		}
		else if (type == 12) {
			setTitleRes(R.string.post_mail_sec_recipient);
		}
		else if (type == 13) {
			setTitleRes(R.string.create_group_chat);
		}
		else if (type == 14) {
			setTitleRes(R.string.chat_member);
		}
		else if (type == 15) {
			setTitleRes(R.string.chat_manager);
		}
		else if (type == 16) {
			setTitleRes(R.string.reimburse_select);
		}
		else if (type == 17) {
			setTitleRes(R.string.reimburse_cc);
		}
		else if (type == 18) {
			setTitleRes(2131230970);
		}
		else if (type == 19) {
			setTitleRes(2131230935);
		}

		else {
			setTitleRes(R.string.contact_book_recipients);
		}

		// The touch listener is set here, but the text watcher is added later in onPostCreate.
		searchEdit = findViewById(R.id.yx_contact_book_immsg_sel_search_edit);
		searchEdit.setOnTouchListener(new SearchTouchListener(this));
		progressBar = findViewById(R.id.loadingProgress);
		listView = findViewById(R.id.yx_contact_book_listview);
		hintView = findViewById(R.id.yx_contact_book_immsg_sel_no_search_result);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		className = getClass().getSimpleName();
		// The subclass sets its layout here, before any view lookup in initViews.
		initLayout();
		isAdmin = YXUser.isAdmin(this);
		// A circular displayer with no animation, shared by both option sets below. Both cache in
		// memory and on disk and decode as RGB_565.
		avatarDisplayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);
		avatarOptions = new Builder().displayer(avatarDisplayer)
				.showStubImage(R.drawable.yx_avatar_for_empty_uri)
				.showImageForEmptyUri(R.drawable.yx_avatar_for_empty_uri)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Same settings as avatarOptions except for the placeholder, which is the generic default
		// image instead of the avatar placeholder.
		defaultOptions = new Builder()
				.displayer(avatarDisplayer)
				.showStubImage(R.drawable.yx_img_default)
				.showImageForEmptyUri(R.drawable.yx_img_default)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		enableHideKeyboardOnTouch();
		positions = new ArrayList<Integer>();
		items = new ArrayList<Object>();
		contacts = new ArrayList<ContactsModel>();

		// These extras are read before initViews so that the title choice sees the real type.
		isMainActivity = getIntent().getBooleanExtra(
				"isMainActivity", false);
		type = getIntent().getIntExtra("type", 0);
		// When the extra is missing, searchType keeps its field value of 0.
		if (getIntent().hasExtra("_intent_search_type")) {
			searchType = getIntent().getIntExtra("_intent_search_type", 0);
		}

		initViews();
	}

	@Override
	protected void onPostCreate(Bundle bundle) {
		// The watcher is attached only after the views are bound, so text changes never reach a
		// null searchEdit.
		searchEdit.addTextChangedListener(searchWatcher);
		super.onPostCreate(bundle);
	}

	protected abstract void fillData(HashMap<String, Object> map);

	/**
	 * 根据搜索内容显示/隐藏索引栏
	 *
	 * @param searchContent
	 */
	protected final void updateIndexBarVisibility(String searchContent) {
		// For example, "ab" hides the index bar while the user searches, and null or "" shows it
		// again.
		if (searchContent != null && searchContent.length() > 0) {
			listView.setIndexBarVisibility(false);
		} else {
			listView.setIndexBarVisibility(true);
		}
	}


	/**
	 * Told the contacts picked on this screen whenever notifySelectChanged runs.
	 */
	public interface SelectCallback {
		void onSelectChanged(List<ContactsModel> selected);
	}

	/**
	 * Told, after each filtering of the list, the text searched and how many contacts match.
	 */
	public interface SearchCallback {
		void onSearchResult(String keyword, int count);
	}

	/**
	 * Both callbacks are null until a setter is called. notifySelectChanged checks for null before
	 * calling its callback.
	 */
	protected SelectCallback selectCallback;
	protected SearchCallback searchCallback;

	public final void setSelectCallback(SelectCallback callback) {
		selectCallback = callback;
	}

	public final void setSearchCallback(SearchCallback callback) {
		searchCallback = callback;
	}

	/**
	 * Hands the current selection to the select callback, if one is set.
	 */
	protected final void notifySelectChanged() {
		if (selectCallback != null) {
			// Passes the live selectedContacts list, not a copy, so the listener sees later
			// changes to it.
			selectCallback.onSelectChanged(selectedContacts);
		}
	}

	/**
	 * Bound in initViews. It shows the no-search-result view.
	 */
	TextView hintView;

	public final List<String> getIndexLetters() {
		return indexLetters;
	}

	protected static void emptyHook() {
	}


	/**
	 * This instance initializer runs during construction, so the watcher exists before
	 * onPostCreate attaches it.
	 */
	protected TextWatcher searchWatcher;{
		searchWatcher=new ContactSearchWatcher(this);
	}




}
