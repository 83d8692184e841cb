/*
 * Lets the user add a mail account by email and password, or log in to one already stored on the
 * device. A tap on the add button looks the address up among stored accounts: if one matches,
 * login() compares passwords; if not, onNext() starts AsyncCheckAccountTask. That task picks a
 * server configuration, either from the bundled mail_providers XML or from guessed imap./smtp.
 * hosts, and builds an Account. On success the account is registered through AddAccountAPI, and
 * AddAccountHandler opens the next screen. mCheckingAccount is written on the background thread
 * and read on the UI thread after onPostExecute, and blInnerAdd decides where a finished setup
 * lands.
 */
package com.pelvara.oa.mail.activity.setup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.AppSettings;
import com.pelvara.oa.BrowserActivity;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.dialog.OnOperateListener;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.EmailAddressValidator;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.activity.Accounts;
import com.pelvara.oa.mail.activity.BaseActivity;
import com.pelvara.oa.mail.adapter.MyArrayAdapter;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.MailPreferenceManager;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.helper.Utility;
import com.pelvara.oa.mail.mail.AuthenticationFailedException;
import com.pelvara.oa.mail.mail.MailInfo;
import com.pelvara.oa.mail.mail.Store;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.mail.view.MailHelpActivity;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.AddAccountAPI;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.net.http.JsonObjectHandler;
import com.pelvara.oa.sdk.utils.ActivityLauncher;

import org.apache.http.Header;
import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AccountSetupBasics extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	/**
	 * Id of the managed progress dialog built in onCreateDialog; removeDialog calls elsewhere
	 * clear it by this id.
	 */
	private static final int DIALOG_PROGRESS = 1;

	private EmailAddressValidator mEmailValidator = new EmailAddressValidator();

	private AutoCompleteTextView mEmailView;
	EditText mPasswordView;
	private Button mAddNewAccountButton;
	ImageView searchDelete;

	private InputMethodManager inputMethodManager;
	
	/**
	 * Set only when the activity is started with a "yxuser" extra. It makes the managed progress
	 * dialog non-cancelable, so an automatic login cannot be backed out of.
	 */
	private boolean mIsForceLogin;

	/**
	 * Account produced by buildAccount in the background task; onCheckAccountSuccess and
	 * manualSetup read it afterwards, and it is null if building failed.
	 */
	Account mCheckingAccount;

	/**
	 * SINGLE_TOP plus CLEAR_TOP reuses an instance already on the back stack. The serialized user
	 * triggers an automatic check in onCreate.
	 */
	public static void actionNewAccountWithUser(Context context, YXUser user) {
		Intent i = new Intent(context, AccountSetupBasics.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("yxuser", user);
		context.startActivity(i);
	}
	
	public static void actionNewAccount(Context context,boolean InnerAdd) {
		Intent i = new Intent(context, AccountSetupBasics.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("InnerAdd", InnerAdd);
		context.startActivity(i);
	}
	
	/**
	 * Starts the screen as the only activity of a fresh task, discarding whatever the task held
	 * before.
	 */
	public static void actionNewAccountClearTask(Context context,boolean InnerAdd) {
		Intent i = new Intent(context, AccountSetupBasics.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("InnerAdd", InnerAdd);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_setup_basics);

		TextView titleView = findViewById(R.id.text_title_center);
		titleView.setText(R.string.account_setup_basics_title);
		
		TextView leftBtn = findViewById(R.id.text_title_left);
		leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
            	finish();
            }
        });
		
		TextView rightBtn = findViewById(R.id.text_title_right);
		rightBtn.setVisibility(View.GONE);
		
		ImageView addBtn = findViewById(R.id.image_title_right);
		addBtn.setVisibility(View.GONE);
		addBtn.setImageDrawable(getResources().getDrawable(R.drawable.c_title_add));
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manualSetupNoAccount();
			}
		});
		

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// Picking a suggestion or pressing Next or Enter moves focus to the password field;
		// mPasswordView is assigned further down, which works because these listeners only run
		// later.
		mEmailView = findViewById(R.id.account_email);
		mEmailView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {
				mPasswordView.requestFocus();
			}
		});
		mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					mPasswordView.requestFocus();					
					return true;
				}
				return false;
			}
		});

		mPasswordView = findViewById(R.id.account_password);
		mPasswordView.addTextChangedListener(searchWatcher);
		// The clear icon wipes both fields, not just the password, and returns focus to the email
		// field.
		searchDelete = findViewById(R.id.search_delete);
		searchDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmailView.setText("");
				mPasswordView.setText("");
				mEmailView.requestFocus();
			}
		});

		mEmailView.requestFocus();

		// Decides whether a successful setup goes straight to the Accounts list rather than to
		// AccountSetupOptions.
		blInnerAdd = getIntent().getBooleanExtra("InnerAdd", false);

		mAddNewAccountButton = findViewById(R.id.add_new_account);
		mAddNewAccountButton.setOnClickListener(this);

		// The activity itself is the TextWatcher, so every edit in either field re-runs
		// validateFields to enable or disable the add button.
		mEmailView.addTextChangedListener(this);
		mPasswordView.addTextChangedListener(this);
		MyArrayAdapter adapter = new MyArrayAdapter<String>(PelvaraOAApplication.getAppContext(),R.layout.account_setup_email, 
				R.id.email_item, GlobalField.emailAddresses);
		mEmailView.setDropDownBackgroundResource(GlobalField.themeMode.getId(R.drawable.c_dropdown_list_bg));
		// With a threshold of 1, the address suggestions from GlobalField.emailAddresses drop down
		// after the first typed character.
		mEmailView.setThreshold(1);
		mEmailView.setAdapter(adapter); 
		
		YXUser user = (YXUser) getIntent().getSerializableExtra("yxuser");
		// A passed-in user fills both fields and calls onNext directly. That skips the
		// local-account lookup that onClick does, and mIsForceLogin must be set before the check
		// starts.
		if (user != null){
			mEmailView.setText(user.getEmail());
			mPasswordView.setText(user.getEmailPassword());
			mIsForceLogin = true;
			onNext();
		}
	}
	
	private Account getLocalAccount(String email){
		Account a = null;
		Account[] accounts = PreferencesManager.getPreferences(PelvaraOAApplication.getAppContext()).getAccounts();
		if (accounts != null){
			for (Account account : accounts) {
				if (account.getEmail().equals(email)){
					return account;
				}
			}
		}else{
			return a;
		}
		return a;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		validateFields();
	}

	/**
	 * Re-applies colors and backgrounds resolved through the current theme mode to every view this
	 * screen styles.
	 */
	@Override
	protected void resetTheme() {
		super.resetTheme();
		
		findViewById(R.id.content_account).setBackgroundColor(this.getResources().getColor(GlobalField.themeMode.getId(R.color.black)));
		findViewById(R.id.email_and_pwd).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.c_account_setting_bg));
		mEmailView.setTextColor(this.getResources().getColor(GlobalField.themeMode.getId(R.color.third_text)));
		mEmailView.setHintTextColor(this.getResources().getColor(GlobalField.themeMode.getId(R.color.third_text)));	
		mEmailView.setDropDownBackgroundResource(GlobalField.themeMode.getId(R.drawable.c_dropdown_list_bg));
		mPasswordView.setTextColor(this.getResources().getColor(GlobalField.themeMode.getId(R.color.third_text)));
		mPasswordView.setHintTextColor(this.getResources().getColor(GlobalField.themeMode.getId(R.color.third_text)));
		searchDelete.setImageResource(GlobalField.themeMode.getId(R.drawable.c_input_delete));
		mAddNewAccountButton.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.c_deepblue_button_bg));
		mAddNewAccountButton.setTextColor(this.getResources().getColor(GlobalField.themeMode.getId(R.color.fourth_text)));
	}

	@Override
	public void afterTextChanged(Editable s) {
		validateFields();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The button is enabled only when both fields pass Utility.requiredFieldValid and the email is
	 * a bare valid address; its icon is drawn at alpha 128 when disabled and 255 when enabled.
	 */
	private void validateFields() {
		String email = mEmailView.getText().toString();
		boolean valid = Utility.requiredFieldValid(mEmailView)
				&& Utility.requiredFieldValid(mPasswordView)
				&& mEmailValidator.isValidAddressOnly(email);
		mAddNewAccountButton.setEnabled(valid);
		/*
		 * Dim the next button's icon to 50% if the button is disabled.
		 */
		Utility.setCompoundDrawablesAlpha(mAddNewAccountButton,
				mAddNewAccountButton.isEnabled() ? 255 : 128);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		// Cancelling this dialog finishes the whole activity, while a forced login makes it
		// non-cancelable.
		case DIALOG_PROGRESS:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.checking_account_key));
			dialog.setIndeterminate(false);
			dialog.setCanceledOnTouchOutside(false);
			if (mIsForceLogin){
				dialog.setCancelable(false);
			}
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			return dialog;

		default:
			return null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A cached account with the same email is checked offline against its stored password; any
		// other address goes through the network check.
		case R.id.add_new_account:
			//先去本地查看是否有缓存账号，没有的话再检查账号
			Account account = getLocalAccount(mEmailView.getText().toString());
			if (account != null){
				login(account);
			}else{
				onNext();
			}
			break;
		default:
			break;
		}
	}
	
	//相符则登录，不符则提示错误
	private void login(Account account){
		String password  = Store.decodeStoreUri(account.getStoreUri()).password;
		String uuid = account.getUuid();
		if (password.equals(mPasswordView.getText().toString())){
			// After a logout this account becomes the default; otherwise accounts sharing its
			// group id are moved into the default account's group.
			if(MailPreferenceManager.getInstance().isLogout()){
				//如果点了“注销”，登录后需要设为默认邮箱
				PreferencesManager.getPreferences(PelvaraOAApplication.getAppContext()).setDefaultAccount(account);
				MailPreferenceManager.getInstance().setLogout(false);
			}else{
				mergeGroupAccounts(account);
			}
			
			// The matched address and password are saved on the current YXUser before the
			// application is told of the mail login and the account's inbox is opened by uuid.
			YXUser user = YXUser.currentUser(this);
			user.setEmail(account.getEmail());
			user.setEmailPassword(account.getAccountPassword());
			user.save(this);
			account.setEnabled(true);
			
			PelvaraOAApplication.onMailLogin(this);
			//密码相符，进入邮箱界面
			Accounts.actionLaunch(this, uuid);
			finish();
		}else{
			Toast.makeText(PelvaraOAApplication.getAppContext(), R.string.account_has_been_login_another_device, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 合并相同groupid的账号：
	 * 与新账号groupid相同的账号归入默认账号的组
	 * @param newAccount 新账号
	 */
	private void mergeGroupAccounts(Account newAccount){
		Account[] accounts = PreferencesManager.getPreferences(PelvaraOAApplication.getAppContext()).getAccounts();
		Account account = PreferencesManager.getPreferences(PelvaraOAApplication.getAppContext()).getDefaultAccount();
		for (Account account2 : accounts) {
			if (account2.getGroupid() != null && newAccount.getGroupid() != null && account2.getGroupid().equals(newAccount.getGroupid())){
				account2.setGroupid(account.getGroupid());
			}
		}
	}


	/**
	 * Hides the keyboard, stops with a toast when no network is available, and otherwise starts
	 * the check task with the current field text; the task is kept in mCheckAccountTask so
	 * cancle() can stop it.
	 */
	private void onNext() {
		hideInputMethod();
		
		if(!Util.isNetworkAvailable(PelvaraOAApplication.getAppContext())){
			Toast.makeText(PelvaraOAApplication.getAppContext(), R.string.update_network_disabled, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String email = mEmailView.getText().toString();
		String pwd = mPasswordView.getText().toString();
		mCheckAccountTask = new AsyncCheckAccountTask(this, email, pwd).execute();
	}
	
	private void hideInputMethod(){
		View focusView = getCurrentFocus();
		if (inputMethodManager.isActive() && focusView != null){
			inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Handle on the running check task; cancle() cancels it and resets it to null.
	 */
	AsyncTask mCheckAccountTask = null;
	/**
	 * 检查对应邮箱输入是否正确
	 */
	class AsyncCheckAccountTask extends AsyncTask<Void, Void, Integer> {

		private AccountSetupBasics mAccountSetupBasics;
		private String mUserName;
		private String mUserPwd;
		private ProgressDialog dialog;

		/**
		 * Holds the activity and the credentials captured when onNext ran, so later edits to the
		 * fields do not affect this check.
		 */
		AsyncCheckAccountTask(AccountSetupBasics asb, String username,String userPwd) {
			mAccountSetupBasics = asb;
			mUserName = username;
			mUserPwd = userPwd;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mAccountSetupBasics);
			// The Search key cancels the check just as Back does, because both end in cancle().
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						dialog.cancel();
						cancle();
						return true;
					}
					return false;
				}
			});
			dialog.setMessage(getString(R.string.checking_account_key));
			dialog.setIndeterminate(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					cancle();
				}
			});
			dialog.show();
		}

		/**
		 * Runs off the UI thread and starts from the network-error code. Only an
		 * AuthenticationFailedException turns it into a logon error, and only a non-null built
		 * account turns it into success.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			int result = Settings.EMAIL_SETTING_CHECK_NETWORK_ERROR;
			try {
				// The part after "@" selects the provider; the bundled XML entry wins, and the
				// guessed imap./smtp. default is used when no entry matches or parsing fails.
				String domain = splitEmail(mUserName)[1];
				ConfigProvider provider = getLocalConfigProvider(domain);
				if (provider == null) {
					provider = getDefaultConfigProvider(domain);
				}
				setmSuccessProvider(provider);
				mCheckingAccount = buildAccount(mUserName, mUserPwd, provider);
				if (mCheckingAccount != null) {
					result = Settings.EMAIL_SETTING_CHECK_SUCCESS;
				}
			} catch (Exception e) {
				if (e instanceof AuthenticationFailedException){
					result = Settings.EMAIL_SETTING_CHECK_LOGON_ERROR;
				}
			}
			return result;
		}

		/**
		 * Logon and unknown errors are both reported as authentication failures, so the user sees
		 * the provider-specific password tips; any other code shows the generic error dialog.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (result == Settings.EMAIL_SETTING_CHECK_SUCCESS) {
				onCheckAccountSuccess();
			} else if (result == Settings.EMAIL_SETTING_CHECK_LOGON_ERROR) {
				onCheckAccountFailed(new AuthenticationFailedException(""));
			} else if(result == Settings.EMAIL_SETTING_CHECK_UNKNOWN_ERROR) {
				onCheckAccountFailed(new AuthenticationFailedException(""));
			} else {
				onCheckAccountFailed(new Exception(""));
			}
			
			// Cancelling fires the dialog's OnCancelListener, so cancle() also runs after every
			// completed check and re-enables the add button.
			dialog.cancel();
		}
		
		protected void onCancelled() {
			cancle();
		}
		
		/**
		 * Guarded by the null check, so running it twice (from the dialog's cancel listener and
		 * from onCancelled) cancels the task only once.
		 */
		void cancle(){
			mAddNewAccountButton.setEnabled(true);
			mAccountSetupBasics.removeDialog(DIALOG_PROGRESS);
			if (mCheckAccountTask != null) {
				mCheckAccountTask.cancel(true);
				mCheckAccountTask = null;
			}
		}
	}

	/**
	 * Provider chosen by the last check, written from doInBackground and read in
	 * onCheckAccountSuccess.
	 */
	private ConfigProvider mSuccessProvider = null;

	public ConfigProvider getmSuccessProvider() {
		return mSuccessProvider;
	}

	public void setmSuccessProvider(ConfigProvider mSuccessProvider) {
		this.mSuccessProvider = mSuccessProvider;
	}

	boolean blInnerAdd = false;
	/**
	 * Sends the built account's email and password to the server through AddAccountAPI;
	 * AddAccountHandler receives the reply and decides which screen comes next.
	 */
	final void onCheckAccountSuccess() {
		removeDialog(DIALOG_PROGRESS);

		final ConfigProvider provider = getmSuccessProvider();
		if (provider != null && "Default".equals(provider.label)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();
		}

		PreferencesManager.getPreferences(this);
		String Fileuuid = mCheckingAccount.getUuid();
		
		YXUser user = YXUser.currentUser(this);
		
		AddAccountAPI api = new AddAccountAPI(mCheckingAccount.getEmail(), mCheckingAccount.getAccountPassword());
		new PelvaraHttpResponseHandler(api, new AddAccountHandler(user, Fileuuid));
		PelvaraRestClient.execute(api);
	}
	
	/**
	 * Keeps the user and the new account's uuid so whichever screen opens after the server reply
	 * can load that account.
	 */
	class AddAccountHandler extends JsonObjectHandler {
		
		private YXUser mUser;
		private String mFileUUID;

		public AddAccountHandler(YXUser user, String fileuuid){
			this.mUser = user;
			this.mFileUUID = fileuuid;
		}
		
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(JSONObject response) {
			// When the user needs verification, the options screen opens in verify mode; otherwise
			// an inner add goes straight to the Accounts list and an outside add also goes to the
			// options screen.
			if (mUser.isUserVerify()){
				//邮箱密码从服务器上获取，需要进行校验
				try {
					AccountSetupOptions.blVerify = true;
					AccountSetupOptions.actionLaunch(AccountSetupBasics.this, mFileUUID);
					finish();
				} catch (Exception e) {
					if (e instanceof AuthenticationFailedException){
						onCheckAccountFailed(e);
					}
				}		
				
			}else{
				if (blInnerAdd) {			
					Accounts.actionLaunch(AccountSetupBasics.this, mFileUUID);
					finish();
				} else {
					try {
						AccountSetupOptions.blVerify = true;
						AccountSetupOptions.actionLaunch(AccountSetupBasics.this, mFileUUID);
					} catch (Exception e) {
						if (e instanceof AuthenticationFailedException){
							onCheckAccountFailed(e);
						}
					}	
					finish();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
			//失败时直接进入邮箱
			if (mUser.isUserVerify()){
				if (blInnerAdd) {			
					Accounts.actionLaunch(AccountSetupBasics.this, mFileUUID);
					finish();
				} else {
					try {
						AccountSetupOptions.blVerify = true;
						AccountSetupOptions.actionLaunch(AccountSetupBasics.this, mFileUUID);
					} catch (Exception e) {
						if (e instanceof AuthenticationFailedException){
							onCheckAccountFailed(e);
						}
					}	
					finish();
				}	
			} else {
				Accounts.actionLaunch(AccountSetupBasics.this, mFileUUID);
			}
		}
	}
	

	final void onCheckAccountFailed(Throwable e) {
		removeDialog(DIALOG_PROGRESS);
		if (e instanceof AuthenticationFailedException){
			String email = mEmailView.getText().toString();
			MessageConfirmDialog dialog;
			String emailSuffix = splitEmail(email)[1];
			final String guideUrl = AppSettings.getMailGuideUrl(this);
			// The QQ tip's button opens the configured guide URL in BrowserActivity, or
			// MailHelpActivity when no guide URL is set.
			if (emailSuffix.equals("qq.com")){
				if (!TextUtils.isEmpty(guideUrl))
					dialog = new MessageConfirmDialog(this, new OnOperateListener(){
	                    @Override
	                    public void onOperate() {
	                    	ActivityLauncher.startActivity(AccountSetupBasics.this, BrowserActivity.createIntent(AccountSetupBasics.this, guideUrl, getString(R.string.mail_tip)));
	                    }
                    }, getString(R.string.account_tip_for_qq), getString(R.string.mail_tip), getString(R.string.confirm_label));
				else
					dialog = new MessageConfirmDialog(this, new OnOperateListener(){
		                    @Override
		                    public void onOperate() {
		                    	Intent intent = new Intent(AccountSetupBasics.this,MailHelpActivity.class);
		        				startActivity(intent);
		                    }
	                    }, getString(R.string.account_tip_for_qq), getString(R.string.mail_tip), getString(R.string.confirm_label));
			}else if (emailSuffix.equals("163.com") || emailSuffix.equals("163.net")){
				dialog = new MessageConfirmDialog(this, new OnOperateListener(){
                    @Override
                    public void onOperate() {
                    }
                }, getString(R.string.account_tip_for_password), "", getString(R.string.confirm_label));
			}else{
				dialog = new MessageConfirmDialog(this, new OnOperateListener(){
                    @Override
                    public void onOperate() {
                    }
                }, getString(R.string.account_tip_for_others), "", getString(R.string.confirm_label));
			}
			dialog.show();			
		}else{
			MessageConfirmDialog dialog = new MessageConfirmDialog(this, new OnOperateListener(){
                @Override
                public void onOperate() {
                }
            }, getString(R.string.unknow_account_error), "", getString(R.string.confirm_label));
			dialog.show();
		}
	}

	/**
	 * Opens manual server configuration for the checked account or, if there is none, one built
	 * from the default provider, using request code 3001.
	 */
	@Deprecated
	private void manualSetup() {
		Account account = null;
		if (mCheckingAccount == null) {
			String email = mEmailView.getText().toString();
			account = buildAccount(email, mPasswordView.getText()
					.toString(),
					getDefaultConfigProvider(splitEmail(email)[1]));
		} else {
			account = mCheckingAccount;
		}
		Intent intent = AccountSetupConfiguration.getAccountConfigurationIntent(this,
				account, blInnerAdd);
		startActivityForResult(intent, 3001);
	}
	
	/**
	 * Opens a blank manual configuration with request code 3002; the title bar's add icon that
	 * calls this is hidden in onCreate.
	 */
	final void manualSetupNoAccount() {
		Intent intent = AccountSetupConfiguration.getAccountConfigurationIntent(this,
				blInnerAdd);
		startActivityForResult(intent, 3002);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A successful 3002 result only sets result 2002 and keeps this screen open; any other
		// request code sets 2002 and finishes, whatever the result code.
		switch (requestCode) {
		case 3002:
			
			if (resultCode == RESULT_OK) {
				setResult(2002); 
			}
			break;
		default:
			setResult(2002);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}	
	
	/**
	 * Scans mail_providers for a provider tag whose domain attribute matches, ignoring case.
	 * Incoming and outgoing tags are read only after a match, and the provider is returned at the
	 * first closing provider tag. Any parse or URI error is logged and yields null.
	 */
	final ConfigProvider getLocalConfigProvider(String domain) {
		XmlResourceParser xml = null;
		try {
			xml = getResources().getXml(R.xml.mail_providers);
			ConfigProvider currentProvider = null;
			for (int xmlEventType = xml.next(); xmlEventType != XmlResourceParser.END_DOCUMENT; xmlEventType = xml
					.next()) {
				if (xmlEventType == XmlResourceParser.START_TAG
						&& "provider".equals(xml.getName())
						&& domain.equalsIgnoreCase(Util.getXmlAttribute(xml,
								"domain"))) {
					currentProvider = new ConfigProvider();
					currentProvider.id = Util.getXmlAttribute(xml, "id");
					currentProvider.label = Util.getXmlAttribute(xml, "label");
					currentProvider.domain = Util.getXmlAttribute(xml,
							"domain");
				} else if (xmlEventType == XmlResourceParser.START_TAG
						&& "incoming".equals(xml.getName())
						&& currentProvider != null) {
					currentProvider.incomingUriTemplate = new URI(Util
							.getXmlAttribute(xml, "uri"));
					currentProvider.incomingUsernameTemplate = Util
							.getXmlAttribute(xml, "username");
				} else if (xmlEventType == XmlResourceParser.START_TAG
						&& "outgoing".equals(xml.getName())
						&& currentProvider != null) {
					currentProvider.outgoingUriTemplate = new URI(Util
							.getXmlAttribute(xml, "uri"));
					currentProvider.outgoingUsernameTemplate = Util
							.getXmlAttribute(xml, "username");
				} else if (xmlEventType == XmlResourceParser.END_TAG
						&& "provider".equals(xml.getName())
						&& currentProvider != null) {
					return currentProvider;
				}
			}
		} catch (Exception e) {
			AppLogger.error("Pelvara-MicroMail", "Error while trying to load provider settings.",
					e);
		} finally {
			if (xml != null) {
				xml.close();
			}
		}
		return null;
	}

	final ConfigProvider getDefaultConfigProvider(String domain) {
		try {
			ConfigProvider provider = new ConfigProvider();
			provider.id = "default";
			provider.label = "Default";
			provider.domain = domain;
			provider.incomingUriTemplate = new URI("imap+ssl://imap." + domain);
			provider.incomingUsernameTemplate = "$email";
			provider.outgoingUriTemplate = new URI("smtp+ssl://smtp." + domain);
			provider.outgoingUsernameTemplate = "$email";
			return provider;
		} catch (URISyntaxException e) {
			return null;
		}
	}
	
	/**
	 * Builds a provider from server-supplied info, using IMAP when an IMAP address is present and
	 * POP3 otherwise; a null URI from buildUri makes new URI throw, which is caught and gives
	 * null.
	 */
	final ConfigProvider getRemoteConfigProvider(String domain, MailInfo info) {
		try {
			ConfigProvider provider = new ConfigProvider();
			provider.id = domain;
			provider.label = domain;
			provider.domain = domain;
			provider.incomingUsernameTemplate = "$email";
			provider.outgoingUsernameTemplate = "$email";
			
			if (!StringUtils.isNullOrEmpty(info.getImapAddress())) {
				String imapUrl = buildUri("imap", info.getImapAddress(),
						info.getImapPorts());
				provider.incomingUriTemplate = new URI(imapUrl);
			}else{
				String pop3Url = buildUri("pop3", info.getPop3Address(),
						info.getPop3Ports());
				provider.incomingUriTemplate = new URI(pop3Url);
			}
			
			String smtpUrl = buildUri("smtp", info.getSmtpAddress(),
					info.getSmtpPorts());
			provider.outgoingUriTemplate = new URI(smtpUrl);
			
			return provider;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String buildUri(String type, String address,
			HashMap<String, Integer> ports) {
		StringBuilder imapUrl = new StringBuilder();
		if (ports.get("ssl") != null) {// 使用ssl协议
			imapUrl.append(type).append("+ssl://").append(address)
					.append(":").append(ports.get("ssl"));
		} else if (ports.get("starttls") != null) {
			imapUrl.append(type).append("+tls://").append(address)
					.append(":").append(ports.get("starttls"));
		} else if (ports.get("nossl") != null) {
			imapUrl.append(type).append("://").append(address).append(":")
					.append(ports.get("nossl"));
		}else if (ports.get("plain") != null) {
			imapUrl.append(type).append("://").append(address).append(":")
					.append(ports.get("plain"));
		} else {
			return null;
		}
		return imapUrl.toString();
	}

	/**
	 * Creates a new account through PreferencesManager and fills its store and transport URIs from
	 * the provider templates. Any exception, including one from a missing template field, returns
	 * null instead of throwing.
	 */
	final Account buildAccount(String email, String password,
			ConfigProvider provider) {
		Account account;
		try {
			String[] emailParts = splitEmail(email);
			String user = emailParts[0];
			String domain = emailParts[1];
			// The local part and the password are URL-encoded before being placed in the URIs'
			// user-info; the "$email" substitution uses the raw address.
			String encodedUser = URLEncoder.encode(user, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");

			account = PreferencesManager.getPreferences(this).newAccount();
			account.setName(user);
			account.setEmail(email);
			account.setDescription(email);

			String incomingUsername = provider.incomingUsernameTemplate;
			// Placeholders are replaced in a fixed order: "$email" with the full address, "$user"
			// with the encoded local part, and "$domain" with the part after "@".
			incomingUsername = incomingUsername.replaceAll("\\$email", email);
			incomingUsername = incomingUsername.replaceAll("\\$user", encodedUser);
			incomingUsername = incomingUsername.replaceAll("\\$domain", domain);

			URI incomingUriTemplate = provider.incomingUriTemplate;
			// The template's scheme, host and port are kept, and getPort's -1 means no port; path,
			// query and fragment are dropped.
			URI incomingUri = new URI(incomingUriTemplate.getScheme(),
					incomingUsername + ":" + password,
					incomingUriTemplate.getHost(),
					incomingUriTemplate.getPort(), null, null, null);
			account.setStoreUri(incomingUri.toString());

			String outgoingUsername = provider.outgoingUsernameTemplate;
			URI outgoingUriTemplate = provider.outgoingUriTemplate;
			outgoingUsername = outgoingUsername.replaceAll("\\$email", email);
			outgoingUsername = outgoingUsername.replaceAll("\\$user", encodedUser);
			outgoingUsername = outgoingUsername.replaceAll("\\$domain", domain);
			URI outgoingUri = new URI(outgoingUriTemplate.getScheme(),
					outgoingUsername + ":" + password,
					outgoingUriTemplate.getHost(),
					outgoingUriTemplate.getPort(), null, null, null);
			account.setTransportUri(outgoingUri.toString());
			// The delete policy is set from the incoming scheme, 2 for IMAP and 0 for POP3; other
			// schemes leave the account's existing value.
			if(incomingUri.toString().startsWith("imap")){
				account.setDeletePolicy(2);
			}else if(incomingUri.toString().startsWith("pop3")){
				account.setDeletePolicy(0);
			}
		} catch (Exception use) {
			return null;
		}
		return account;
	}

	final String[] splitEmail(String email) {
		String[] retParts = new String[2];
		String[] emailParts = email.split("@");
		retParts[0] = (emailParts.length > 0) ? emailParts[0] : "";
		retParts[1] = (emailParts.length > 1) ? emailParts[1] : "";
		return retParts;
	}

	/**
	 * Shows the clear icon only while the password field holds text.
	 */
	private TextWatcher searchWatcher = new TextWatcher(){  
        @Override  
        public void afterTextChanged(Editable s) {  
        	int length = s.length();
        	if(length > 0){
        		searchDelete.setVisibility(View.VISIBLE);
        	}else{
        		searchDelete.setVisibility(View.GONE);
        	}
        }  
  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
              
        }  
  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
              
        } 
	};

	/**
	 * Server settings template; the username templates may contain $email, $user and $domain,
	 * which buildAccount substitutes.
	 */
	public static class ConfigProvider {
		public String id;
		public String label;
		public String domain;

		public URI incomingUriTemplate;
		public String incomingUsernameTemplate;
		public URI outgoingUriTemplate;
		public String outgoingUsernameTemplate;
	}
	
	/**
	 * Hides the soft keyboard before any exit path so it does not stay up over the next screen.
	 */
	@Override
	public void finish() {
		hideInputMethod();
		super.finish();
	}
}
