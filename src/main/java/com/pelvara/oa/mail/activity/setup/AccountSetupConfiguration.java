/*
 * Drives the screen where a mail account's name, description, address, password, incoming server
 * (IMAP or POP3 host, port and encryption) and outgoing SMTP server are entered, or where a stored
 * account is edited or deleted. The static starters put the account to show into a static field
 * and start the activity; onCreate fills the fields from that account's store and transport URIs,
 * or sets IMAP with encryption when none is given. Text watchers and check-box and spinner
 * listeners record edits, keep the default ports in step, propose an SMTP host and enable the done
 * button. Done, or a confirmed save, checks for empty fields, builds an Account and tests both
 * servers on an AsyncTask behind a progress dialog. After a passing check the address and password
 * go to AddAccountAPI, and on any reply the account is saved, made the default, copied into the
 * current user and the account list is opened.
 */
package com.pelvara.oa.mail.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.activity.Accounts;
import com.pelvara.oa.mail.activity.BaseActivity;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.dataobserver.DownloadAttachmentTaskManager;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.MailPreferenceManager;
import com.pelvara.oa.mail.helper.Utility;
import com.pelvara.oa.mail.mail.AuthenticationFailedException;
import com.pelvara.oa.mail.mail.ConnectionSecurity;
import com.pelvara.oa.mail.mail.MailInfo;
import com.pelvara.oa.mail.mail.ServerSettings;
import com.pelvara.oa.mail.mail.Store;
import com.pelvara.oa.mail.mail.transport.SmtpTransport;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;
import com.pelvara.oa.mail.utils.ViewUtils;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.AddAccountAPI;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.JsonObjectHandler;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AccountSetupConfiguration extends BaseActivity implements View.OnClickListener {

    /**
     * Port pairs are indexed by the encryption check box: index 0 when it is off, index 1 when it
     * is on, as read in updatePortFromSecurityType. For example, POP3 with encryption gives 995
     * and without it 110.
     */
    static final int[] POP3_PORTS = { 110, 995 };
    /**
     * Used for IMAP in the same way: 143 without encryption, 993 with it.
     */
    static final int[] IMAP_PORTS = { 143, 993 };
    /**
     * The outgoing pair, read with the outgoing check box: 25 without encryption, 465 with it.
     */
    static final int[] SMTP_Ports = { 25, 465 };

    /**
     * Key under which accountUuid is written to the saved state and read back in
     * onRestoreInstanceState.
     */
    private static final String EXTRA_ACCOUNT_UUID = "accountUuid";

    /**
     * True only in intents built by actionEditConfiguration; onCreate reads it into blEdit before
     * initView, which uses it to pick between setup and edit layouts.
     */
    private static final String EXTRA_BLEDIT = "blEdit";

    private static final String EXTRA_INNER_ADD = "innerAdd";

    /**
     * Ids given to showDialog and built in onCreateDialog. The progress dialog is taken down with
     * removeDialog, so a fresh one is built for each account check.
     */
    private static final int DIALOG_PROGRESS = 1;
    private static final int DIALOG_SURE_TO_QUIT = 2;
    private static final int DIALOG_SURE_TO_SAVE = 3;
    private static final int DIALOG_SURE_TO_DELETE = 4;

    // Account handed over by the static starters; consumed once in onCreate
    private static Account configAccount = null;

    /**
     * Holds the done button; it is hidden in edit mode, where saving goes through the back key and
     * the save dialog instead.
     */
    private LinearLayout bottomBar;

    private TextView mTextName;
    private TextView mTextMialDescription;
    private TextView mTextAccount;
    private TextView mTextPassword;
    private TextView mTextInboxServerPort;
    private TextView mTextOutboxServerAddress;
    private TextView mTextOutboxServerPort;
    private TextView mTextInboxEncryption;

    private Button btnDone;

    private Button btnDelete;
    private RelativeLayout etNameLabel;
    private RelativeLayout etDescription;
    private RelativeLayout etEmailAddress;
    private RelativeLayout etPassword;
    private RelativeLayout etInboxServerAddress;
    private RelativeLayout etInboxServerPort;
    private RelativeLayout etOutboxServerAddress;
    private RelativeLayout etOutboxServerPort;
    private RelativeLayout etInboxEncryption;
    private RelativeLayout etOutboxEncryption;

    /**
     * Labels for the server-type spinner, loaded in onCreate before initView builds the adapter
     * from them. The code treats position 0 as IMAP and position 1 as POP3.
     */
    private String[] inboxServerType;
    private Spinner mSpinnerInboxServer;
    private ArrayAdapter<String> inboxAdapter;

    /**
     * Package-private so the inner listener and watcher classes can reach the fields through their
     * activity reference.
     */
    EditText mEditNameLabel;
    EditText mEditMailDescription;
    EditText mEditEmailAddress;
    EditText mEditPassword;

    EditText mEditInboxServerPort;
    EditText mEditImapServerAddress;
    CheckBox mCheckSecurityIncomingView;

    EditText mEditSmtpServerAddress;
    EditText mEditSmtpPort;
    CheckBox mCheckSecurityOutGoingView;

    ScrollView contentView;

    /**
     * Default port pair of the current store type, either IMAP_PORTS or POP3_PORTS. It must be set
     * before updatePortFromSecurityType runs, since that method indexes it.
     */
    int[] mAccountPorts;
    /**
     * Either "IMAP" or "POP3"; buildAccount uses it as the scheme of the incoming settings, and
     * the spinner listener compares against it to skip selections of the type already in use.
     */
    String mStoreType;

    /**
     * Uuid of the account shown; it survives recreation through onSaveInstanceState and is how
     * buildAccount in edit mode and deleteAccount find the stored account.
     */
    private String accountUuid = null;

    /**
     * Account built by onNext and tested by the check task; AddAccountResponseHandler later saves
     * this same object.
     */
    Account mCheckingAccount = null;

    /**
     * Set by the watchers and listeners on user changes; in edit mode the back key asks about
     * saving only when it is true, and otherwise just closes.
     */
    boolean isEdit = false;

    /**
     * Edit mode, read from the intent extra: hides the bottom bar, shows the delete button, and
     * changes what back does.
     */
    boolean blEdit = false;
    boolean restoring = false;

    /**
     * Created in the constructor so they exist before initView attaches them to the fields.
     */
    private TextWatcher imapWatcher;
    private TextWatcher normalWatcher;

    /**
     * The running server check, kept so the progress dialog's cancel can stop it; set to null
     * again when it finishes or is cancelled.
     */
    AsyncTask mCheckAccountTask;

    public AccountSetupConfiguration() {
        imapWatcher = new ImapWatcher(this);
        normalWatcher = new NormalWatcher(this);
    }


    /**
     * Starts the screen in setup mode with the given account's settings pre-filled; the account
     * travels through the static field, not the intent.
     */
    public static void actionAccountConfiguration(Context context, Account account, boolean innerAdd) {
        AccountSetupConfiguration.configAccount = account;
        Intent intent = new Intent(context, AccountSetupConfiguration.class);
        intent.putExtra(EXTRA_INNER_ADD, innerAdd);
        intent.putExtra(EXTRA_BLEDIT, false);
        context.startActivity(intent);
    }

    /**
     * Same setup-mode hand-over as actionAccountConfiguration, but returns the intent so the
     * caller decides how to start it; showStatus is stored under the inner-add key.
     */
    public static Intent getAccountConfigurationIntent(Context context, Account account, boolean showStatus) {
        AccountSetupConfiguration.configAccount = account;
        Intent intent = new Intent(context, AccountSetupConfiguration.class);
        intent.putExtra(EXTRA_INNER_ADD, showStatus);
        intent.putExtra(EXTRA_BLEDIT, false);
        return intent;
    }

    /**
     * Starts the screen in edit mode: blEdit becomes true, so onCreate shows the delete button and
     * hides the bottom bar, and back offers to save. With single-top, an instance already at the
     * top of the task is reused instead of a new one being created.
     */
    public static void actionEditConfiguration(Activity fromActivity, Account account) {
        AccountSetupConfiguration.configAccount = account;
        Intent intent = new Intent(fromActivity, AccountSetupConfiguration.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_BLEDIT, true);
        fromActivity.startActivity(intent);
    }

    /**
     * Clears the static field so that an account left there by an earlier starter call is not
     * pre-filled; the new screen starts empty with IMAP defaults.
     */
    public static Intent getAccountConfigurationIntent(Context context, boolean showStatus) {
        configAccount = null;
        Intent intent = new Intent(context, AccountSetupConfiguration.class);
        intent.putExtra(EXTRA_INNER_ADD, showStatus);
        intent.putExtra(EXTRA_BLEDIT, false);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner labels must be loaded before initView, which builds the spinner's adapter
        // from them.
        inboxServerType = getResources().getStringArray(2131296286);
        blEdit = getIntent().getBooleanExtra(EXTRA_BLEDIT, false);
        // Window features have to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2130903040);
        // Views are looked up and listeners attached here, so the fields below can be filled only
        // after this call.
        initView();
        // Fields are filled only on a first creation; after recreation the views bring back their
        // own state, onRestoreInstanceState resets the type and ports, and the static field is
        // left as it is.
        if (null == savedInstanceState) {
            if (null != configAccount) {
                accountUuid = configAccount.getUuid();
                // While restoring is true the watchers and listeners leave isEdit alone and keep
                // the ports, so the pre-fill below does not count as a user edit.
                restoring = true;
                try {
                    // The store URI holds the incoming type, host, port, security and password;
                    // any exception while decoding or filling ends up in the catch below.
                    ServerSettings recvSetting = Store.decodeStoreUri(configAccount.getStoreUri());
                    if (recvSetting.password != null) {
                        mEditPassword.setText(recvSetting.password);
                    }
                    mEditNameLabel.setText(configAccount.getName());
                    mEditMailDescription.setText(configAccount.getDescription());
                    mEditEmailAddress.setText(configAccount.getEmail());

                    mStoreType = recvSetting.type;
                    // The spinner position follows the decoded type, POP3 at 1 and IMAP at 0, and
                    // the port pair is set with it for later port defaults.
                    if ("POP3".equals(mStoreType)) {
                        mSpinnerInboxServer.setSelection(1);
                        mAccountPorts = POP3_PORTS;
                    } else if ("IMAP".equals(mStoreType)) {
                        mSpinnerInboxServer.setSelection(0);
                        mAccountPorts = IMAP_PORTS;
                    }
                    mEditImapServerAddress.setText(recvSetting.host);
                    // Any security value other than NONE shows as checked, so the box is only a
                    // two-way choice.
                    if (ConnectionSecurity.NONE == recvSetting.connectionSecurity) {
                        mCheckSecurityIncomingView.setChecked(false);
                    } else {
                        mCheckSecurityIncomingView.setChecked(true);
                    }
                    // A port of -1 means the URI carried no port; the method then fills both ports
                    // from the current check boxes, and the outgoing one is set again just below.
                    if (recvSetting.port != -1) {
                        mEditInboxServerPort.setText(Integer.toString(recvSetting.port));
                    } else {
                        updatePortFromSecurityType();
                    }
                    // The outgoing settings come from the transport URI through the SMTP codec, in
                    // the same shape as the incoming ones.
                    ServerSettings sendSetting = SmtpTransport.decodeUri(configAccount.getTransportUri());

                    if (ConnectionSecurity.NONE == sendSetting.connectionSecurity) {
                        mCheckSecurityOutGoingView.setChecked(false);
                    } else {
                        mCheckSecurityOutGoingView.setChecked(true);
                    }
                    mEditSmtpServerAddress.setText(sendSetting.host);
                    if (sendSetting.port != -1) {
                        mEditSmtpPort.setText(Integer.toString(sendSetting.port));
                    } else {
                        // With no outgoing port in the URI, both ports are rewritten from the
                        // check boxes, so the incoming port also becomes its default for the
                        // current encryption state.
                        updatePortFromSecurityType();
                    }
                } catch (Exception e) {
                    // A decoding failure shows a toast with the exception message; fields filled
                    // before the failure keep their values.
                    failure(e);
                }
                // Reset after the try in every case, so later user input is tracked again;
                // clearing the static field keeps a later creation from reusing this account.
                restoring = false;
                configAccount = null;
            } else {
                // With no account handed over, the screen starts as IMAP with both encryptions on.
                // Because restoring is false here, checking the boxes fires the checked listeners,
                // which fill the ports: 993 incoming and 465 outgoing.
                mStoreType = "IMAP";
                mAccountPorts = IMAP_PORTS;
                mCheckSecurityIncomingView.setChecked(true);
                mCheckSecurityOutGoingView.setChecked(true);
            }
        }

    }

    /**
     * Reapplies theme-dependent backgrounds and text colours; each resource id goes through
     * GlobalField.themeMode.getId, so the current theme picks the variant. It touches btnDone and
     * bottomBar, which are set in initView.
     */
    @Override
    protected void resetTheme() {
        super.resetTheme();
        btnDone.setBackgroundResource(GlobalField.themeMode
                .getId(2130838099));
        bottomBar.setBackgroundResource(GlobalField.themeMode
                .getId(2130838096));

        bottomBar.findViewById(2131427466)
                .setBackgroundResource(GlobalField.themeMode
                        .getId(2130837595));

        ((TextView) this.findViewById(2131427418)).setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));

        ((TextView) this.findViewById(2131427435)).setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));

        ((TextView) this.findViewById(2131427448))
                .setTextColor(getResources().getColor(
                        GlobalField.themeMode.getId(2131362201)));

        findViewById(2131427419).setBackgroundResource(
                GlobalField.themeMode.getId(2130838095));

        findViewById(2131427436).setBackgroundResource(
                GlobalField.themeMode.getId(2130838095));

        findViewById(2131427449).setBackgroundResource(
                GlobalField.themeMode.getId(2130838095));

        findViewById(2131427417).setBackgroundResource(
                GlobalField.themeMode.getId(2130838273));

        findViewById(2131427423).setBackgroundResource(
                GlobalField.themeMode.getId(2130838288));

        findViewById(2131427427).setBackgroundResource(
                GlobalField.themeMode.getId(2130838288));

        findViewById(2131427431).setBackgroundResource(
                GlobalField.themeMode.getId(2130838288));

        findViewById(2131427440).setBackgroundResource(
                GlobalField.themeMode.getId(2130838288));

        findViewById(2131427444).setBackgroundResource(
                GlobalField.themeMode.getId(2130838288));

        findViewById(2131427453).setBackgroundResource(
                GlobalField.themeMode.getId(2130838288));

        findViewById(2131427457).setBackgroundResource(
                GlobalField.themeMode.getId(2130838288));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the uuid is stored here; the field texts and spinner position come back through the
        // views' own saved state.
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_ACCOUNT_UUID, accountUuid);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // restoring is true only while view state is put back here or fields are filled in
        // onCreate. Listeners fired by the restored text or spinner selection during that call see
        // it set.
        restoring = true;
        super.onRestoreInstanceState(savedInstanceState);
        restoring = false;

        // The store type and port pair are not saved, so they are rebuilt from the restored
        // spinner position: 1 gives POP3, anything else IMAP.
        accountUuid = savedInstanceState.getString(EXTRA_ACCOUNT_UUID);
        if (mSpinnerInboxServer.getSelectedItemPosition() == 1) {
            mAccountPorts = POP3_PORTS;
            mStoreType = "POP3";
        } else {
            mAccountPorts = IMAP_PORTS;
            mStoreType = "IMAP";
        }
    }

    /**
     * Looks up every row, sets its label and theme colour, and attaches listeners in three layers:
     * normalWatcher on most fields to record edits, imapWatcher on the incoming host, and one
     * validation watcher on all eight fields to keep the done button in step. Row clicks focus the
     * row's field and open the keyboard, and a click on an encryption row toggles its check box.
     */
    private void initView() {
        ((TextView) this.findViewById(2131427513)).setText(2131230776);
        ((TextView) this.findViewById(2131427512)).setOnClickListener(new TitleClickListener(this));
        ((TextView) this.findViewById(2131428570)).setVisibility(View.GONE);
        this.findViewById(2131428569);
        contentView = this.findViewById(2131427417);
        etNameLabel = this.findViewById(2131427420);
        mTextName = etNameLabel.findViewById(2131427421);
        mTextName.setText(this.getResources().getString(2131231003));
        mTextName.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));

        mEditNameLabel = etNameLabel.findViewById(2131427422);
        mEditNameLabel.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        // normalWatcher only sets isEdit; the done button is driven separately by the validation
        // watcher added at the end of this method.
        mEditNameLabel.addTextChangedListener(normalWatcher);
        etNameLabel.setOnClickListener(new NameLabelClickListener(this));
        etDescription = this.findViewById(2131427424);
        mTextMialDescription = etDescription.findViewById(2131427425);
        mTextMialDescription.setText(this
                .getResources().getString(2131231001));
        mTextMialDescription.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditMailDescription = etDescription.findViewById(2131427426);
        mEditMailDescription.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditMailDescription.addTextChangedListener(normalWatcher);
        etDescription.setOnClickListener(new DescriptionClickListener(this));
        etEmailAddress = this.findViewById(2131427428);
        mTextAccount = etEmailAddress.findViewById(2131427429);
        mTextAccount.setText(this.getResources().getString(2131231000));
        mTextAccount.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditEmailAddress = etEmailAddress.findViewById(2131427430);
        mEditEmailAddress.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditEmailAddress.addTextChangedListener(normalWatcher);
        etEmailAddress.setOnClickListener(new EmailAddressClickListener(this));
        etPassword = this.findViewById(2131427432);
        mTextPassword = etPassword.findViewById(2131427433);
        mTextPassword.setText(this.getResources().getString(2131231004));
        mTextPassword.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditPassword = etPassword.findViewById(2131427434);
        mEditPassword.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditPassword.addTextChangedListener(normalWatcher);
        // The password is masked on screen; a password decoded from the store URI is shown masked
        // as well.
        mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etPassword.setOnClickListener(new PasswordClickListener(this));
        etInboxServerAddress = (RelativeLayout) this
                .findViewById(2131427437);
        mSpinnerInboxServer = (Spinner) etInboxServerAddress
                .findViewById(2131427438);
        // Each theme has its own spinner item and drop-down layouts; the adapter is set before the
        // listener is attached below.
        switch (GlobalField.themeMode) {
            case LIGHT:
                inboxAdapter = new ArrayAdapter<String>(this, 2130903469,
                        inboxServerType);
                mSpinnerInboxServer.setAdapter(inboxAdapter);
                inboxAdapter.setDropDownViewResource(2130903466);
                break;
            case DUSK:
                inboxAdapter = new ArrayAdapter<String>(this, 2130903468,
                        inboxServerType);
                mSpinnerInboxServer.setAdapter(inboxAdapter);
                inboxAdapter.setDropDownViewResource(2130903465);
                break;
            case NIGHT:
                inboxAdapter = new ArrayAdapter<String>(this, 2130903470,
                        inboxServerType);
                mSpinnerInboxServer.setAdapter(inboxAdapter);
                inboxAdapter.setDropDownViewResource(2130903467);
                break;
            default:
                break;
        }
        mSpinnerInboxServer.setBackgroundResource(GlobalField.themeMode
                .getId(2130837596));
        // Changing the selected type switches the default ports; see SpinnerSelectedListener.
        mSpinnerInboxServer.setOnItemSelectedListener(new SpinnerSelectedListener());
        mSpinnerInboxServer.setVisibility(View.VISIBLE);
        mEditImapServerAddress = (EditText) etInboxServerAddress
                .findViewById(2131427439);
        mEditImapServerAddress.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        etInboxServerAddress.setOnClickListener(new InboxServerAddressClickListener(this));
        // The incoming host gets imapWatcher instead of normalWatcher, because imapWatcher sets
        // isEdit itself and also proposes the SMTP host.
        mEditImapServerAddress.addTextChangedListener(imapWatcher);
        etInboxServerPort = this.findViewById(2131427441);
        mTextInboxServerPort = etInboxServerPort.findViewById(2131427442);
        mTextInboxServerPort.setText(this.getResources().getString(
                2131230998));
        mTextInboxServerPort.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditInboxServerPort = etInboxServerPort.findViewById(2131427443);
        mEditInboxServerPort.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditInboxServerPort.addTextChangedListener(normalWatcher);
        etInboxServerPort.setOnClickListener(new InboxServerPortClickListener(this));
        etOutboxServerAddress = (RelativeLayout) this
                .findViewById(2131427450);
        mTextOutboxServerAddress = (TextView) etOutboxServerAddress
                .findViewById(2131427451);
        mTextOutboxServerAddress.setText(this.getResources().getString(
                2131231006));
        mTextOutboxServerAddress.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditSmtpServerAddress = (EditText) etOutboxServerAddress
                .findViewById(2131427452);
        mEditSmtpServerAddress.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditSmtpServerAddress.addTextChangedListener(normalWatcher);
        etOutboxServerAddress.setOnClickListener(new OutboxServerAddressClickListener(this));
        etOutboxServerPort = this.findViewById(2131427454);
        mTextOutboxServerPort = (TextView) etOutboxServerPort
                .findViewById(2131427455);
        mTextOutboxServerPort.setText(this.getResources().getString(
                2131231007));
        mTextOutboxServerPort.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditSmtpPort = (EditText) etOutboxServerPort
                .findViewById(2131427456);
        mEditSmtpPort.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mEditSmtpPort.addTextChangedListener(normalWatcher);
        etOutboxServerPort.setOnClickListener(new OutboxServerPortClickListener(this));
        etInboxEncryption = this.findViewById(2131427445);
        mTextInboxEncryption = (TextView) etInboxEncryption
                .findViewById(2131427446);
        mTextInboxEncryption.setText(this
                .getResources().getString(2131231002));
        mTextInboxEncryption.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mCheckSecurityIncomingView = (CheckBox) etInboxEncryption
                .findViewById(2131427447);
        mCheckSecurityIncomingView.setButtonDrawable(GlobalField.themeMode
                .getId(2130837560));
        etInboxEncryption.setOnClickListener(new InboxEncryptionClickListener(this));
        etOutboxEncryption = this.findViewById(2131427458);
        TextView tv_outbox_encryption = (TextView) etOutboxEncryption
                .findViewById(2131427459);
        tv_outbox_encryption.setText(this
                .getResources().getString(2131231002));
        tv_outbox_encryption.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(2131362201)));
        mCheckSecurityOutGoingView = (CheckBox) etOutboxEncryption
                .findViewById(2131427460);
        mCheckSecurityOutGoingView.setButtonDrawable(GlobalField.themeMode
                .getId(2130837560));
        etOutboxEncryption.setOnClickListener(new OutboxEncryptionClickListener(this));
        bottomBar = this.findViewById(2131427462);
        // The bottom bar with the done button is shown only in setup mode; in edit mode changes
        // are saved from the save dialog that back opens.
        if (blEdit) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        btnDone = bottomBar.findViewById(2131427466);
        btnDone.setOnClickListener(this);
        btnDelete = this.findViewById(2131427461);
        btnDelete.setOnClickListener(this);
        // Setup mode hides delete and shows the two extra views; edit mode is the reverse.
        if (!blEdit) {
            btnDelete.setVisibility(View.GONE);
            findViewById(2131427435).setVisibility(View.VISIBLE);
            findViewById(2131427436).setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.VISIBLE);
            findViewById(2131427435).setVisibility(View.GONE);
            findViewById(2131427436).setVisibility(View.GONE);
        }
        // The delete button's text colour depends only on whether the night theme is on.
        if (GlobalField.themeMode == ThemeMode.NIGHT) {
            btnDelete.setTextColor(getResources().getColor(2131361821));
        } else {
            btnDelete.setTextColor(getResources().getColor(2131361823));
        }
        // Only digits can be typed into the port fields, so buildAccount's parseInt sees digits
        // once verifyFields has ruled out an empty field.
        mEditInboxServerPort.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mEditSmtpPort.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mCheckSecurityIncomingView.setOnCheckedChangeListener(new InboxEncryptionCheckedListener());
        mCheckSecurityOutGoingView.setOnCheckedChangeListener(new OutboxEncryptionCheckedListener());
        // One watcher instance serves all eight fields. Any change, including the pre-fill in
        // onCreate, rechecks the whole form, so the done button is enabled once every field
        // passes.
        TextWatcher validationTextWatcher = new ValidationWatcher(this);
        mEditEmailAddress.addTextChangedListener(validationTextWatcher);
        mEditInboxServerPort.addTextChangedListener(validationTextWatcher);
        mEditImapServerAddress.addTextChangedListener(validationTextWatcher);
        mEditMailDescription.addTextChangedListener(validationTextWatcher);
        mEditNameLabel.addTextChangedListener(validationTextWatcher);
        mEditPassword.addTextChangedListener(validationTextWatcher);
        mEditSmtpPort.addTextChangedListener(validationTextWatcher);
        mEditSmtpServerAddress.addTextChangedListener(validationTextWatcher);
    }

    /**
     * Sets both port fields, never just one, from the two check boxes. For example, IMAP with
     * incoming encryption on and outgoing off gives 993 incoming and 25 outgoing. Any port typed
     * by hand is replaced, and each setText fires the port watchers.
     */
    final void updatePortFromSecurityType() {
        if (mCheckSecurityIncomingView.isChecked()) {
            mEditInboxServerPort.setText(Integer.toString(mAccountPorts[1]));
        } else {
            mEditInboxServerPort.setText(Integer.toString(mAccountPorts[0]));
        }
        if (mCheckSecurityOutGoingView.isChecked()) {
            mEditSmtpPort.setText(Integer.toString(SMTP_Ports[1]));
        } else {
            mEditSmtpPort.setText(Integer.toString(SMTP_Ports[0]));
        }
    }

    /**
     * The description needs only a non-zero length, while the other seven fields go through
     * Utility.requiredFieldValid; the done button is enabled only if all eight pass, checked in
     * this order.
     */
    private void validateFields() {
        boolean enabled = Utility.requiredFieldValid(mEditEmailAddress)
                && Utility.requiredFieldValid(mEditPassword)
                && (mEditMailDescription.length() > 0)
                && Utility.requiredFieldValid(mEditNameLabel)
                && Utility.requiredFieldValid(mEditImapServerAddress)
                && Utility.requiredFieldValid(mEditSmtpServerAddress)
                && Utility.requiredFieldValid(mEditInboxServerPort)
                && Utility.requiredFieldValid(mEditSmtpPort);
        btnDone.setEnabled(enabled);
    }

    /**
     * Builds the dialog for one of the four ids; any other id gives null. The three confirmation
     * dialogs share the same title and button texts and differ in message and listeners.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_PROGRESS) {
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getResources().getString(
                    2131230748));
            ((ProgressDialog) dialog).setIndeterminate(true);
            // Back can cancel the progress dialog, which stops the check through
            // ProgressCancelListener, but a touch outside it cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new ProgressCancelListener());
        }
        if (id == DIALOG_SURE_TO_QUIT) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(2131230737);
            builder.setMessage(2131230735);
            builder.setPositiveButton(2131230733,
                    new QuitConfirmListener());
            builder.setNegativeButton(2131230730, new QuitCancelListener());
            dialog = builder.create();
        }
        if (id == DIALOG_SURE_TO_SAVE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(2131230737);
            builder.setMessage(2131230736);
            builder.setPositiveButton(2131230733,
                    new SaveConfirmListener());
            builder.setNegativeButton(2131230730,
                    new SaveCancelListener());
            dialog = builder.create();
        }
        if (id == DIALOG_SURE_TO_DELETE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(2131230737);
            builder.setMessage(2131230734);
            builder.setPositiveButton(2131230733,
                    new DeleteConfirmListener());
            builder.setNegativeButton(2131230730, new DeleteCancelListener());
            dialog = builder.create();
        }
        return dialog;
    }

    /**
     * Removes the account named by accountUuid. A failure while deleting its local store is
     * ignored so the rest of the removal still runs: the messaging controller is notified, the
     * account is removed from the preferences, and both download managers are told.
     */
    protected void deleteAccount() {
        final Account account = PreferencesManager.getPreferences(
                PelvaraOAApplication.getInstance()).getAccount(accountUuid);
        try {
            account.getLocalStore().delete();
        } catch (Exception e) {
            // ignored
        }
        MessagingController.getInstance(getApplication()).notifyAccountCancel(this, account);
        PreferencesManager.getPreferences(PelvaraOAApplication.getInstance()).deleteAccount(account);
        if (GlobalField.downloadMailTask != null) {
            GlobalField.downloadMailTask.accountDeleted(account);
        }
        DownloadAttachmentTaskManager.accountDeleted(account);

    }

    /**
     * In edit mode the stored account found by accountUuid is updated; in setup mode a new account
     * comes from the preferences. The email address serves as both the incoming and the outgoing
     * user name, and one password is used for both. For example, host a.b, port 993 with
     * encryption on gives incoming settings ("IMAP", "a.b", 993, SSL_TLS_OPTIONAL, "PLAIN",
     * address, password, namespace extras).
     */
    private Account buildAccount() {

        Account account = null;
        if (blEdit) {
            account = PreferencesManager.getPreferences(PelvaraOAApplication.getInstance())
                    .getAccount(accountUuid);

        } else {
            account = PreferencesManager.getPreferences(this).newAccount();
        }

        account.setName(mEditNameLabel.getText().toString());
        account.setDescription(mEditMailDescription.getText().toString());
        account.setEmail(mEditEmailAddress.getText().toString());
        String username = mEditEmailAddress.getText().toString();
        String password = mEditPassword.getText().toString();
        String scheme;
        ConnectionSecurity recvSecurity = ConnectionSecurity.NONE;
        // A checked box maps to SSL_TLS_OPTIONAL and an unchecked one to NONE; these are the only
        // two values written, matching what onCreate and buildMailInfo read back.
        if (mCheckSecurityIncomingView.isChecked() == true) {
            recvSecurity = ConnectionSecurity.SSL_TLS_OPTIONAL;
        }
        String recvHost = mEditImapServerAddress.getText().toString();
        // Relies on verifyFields having rejected an empty port and on the digits-only key
        // listener.
        int recvPort = Integer.parseInt(mEditInboxServerPort.getText().toString());
        scheme = mStoreType;
        String recvAuthentication = "PLAIN";
        String recvUsername = username;
        String recvPassword = password;
        Map<String, String> extra = null;
        // IMAP accounts get namespace auto-detection with an empty path prefix and delete policy
        // value 2; POP3 accounts get no extras and policy value 0.
        if ("IMAP".equals(mStoreType)) {
            extra = new HashMap<String, String>();
            extra.put("autoDetectNamespace", Boolean.toString(true));
            extra.put("pathPrefix", "");
            account.setDeletePolicy(2);
        } else {
            account.setDeletePolicy(0);
        }

        ServerSettings recvSettings = new ServerSettings(scheme, recvHost, recvPort,
                recvSecurity, recvAuthentication, recvUsername, recvPassword, extra);

        account.setStoreUri(Store.createStoreUri(recvSettings));

        ConnectionSecurity sendSecurity = ConnectionSecurity.NONE;
        if (mCheckSecurityOutGoingView.isChecked()) {
            sendSecurity = ConnectionSecurity.SSL_TLS_OPTIONAL;
        }
        // Outgoing authentication is "AUTOMATIC", while incoming uses "PLAIN".
        String sendAuthentication = "AUTOMATIC";
        String sendUsername = username;
        String sendPassword = password;
        String sendHost = mEditSmtpServerAddress.getText().toString();
        int sendPort = Integer.parseInt(mEditSmtpPort.getText().toString());
        ServerSettings mSmtpSettings = new ServerSettings(
                "SMTP",
                sendHost,
                sendPort,
                sendSecurity,
                sendAuthentication,
                sendUsername,
                sendPassword,
                null);
        account.setTransportUri(SmtpTransport.createUri(mSmtpSettings));
        return account;
    }

    /**
     * Checks the fields in screen order and stops at the first empty one, which gets the focus and
     * a red error message; the result is true only if none is empty. Unlike validateFields, only
     * emptiness is checked here, so it also guards saves made from the dialog in edit mode, where
     * no done button is shown.
     */
    private boolean verifyFields() {
        boolean result = false;
        if (TextUtils.isEmpty(mEditNameLabel.getText().toString())) {
            mEditNameLabel.requestFocus();
            mEditNameLabel.setError(getSpannableStringBuilder(getResources().getString(
                    2131231241)));
        } else if (TextUtils.isEmpty(mEditMailDescription.getText().toString())) {
            mEditMailDescription.requestFocus();
            mEditMailDescription.setError(getSpannableStringBuilder(getResources().getString(
                    2131231237)));
        } else if (TextUtils.isEmpty(mEditEmailAddress.getText().toString())) {
            mEditEmailAddress.requestFocus();
            mEditEmailAddress.setError(getSpannableStringBuilder(getResources().getString(
                    2131231236)));
        } else if (TextUtils.isEmpty(mEditPassword.getText().toString())) {
            mEditPassword.requestFocus();
            mEditPassword.setError(getSpannableStringBuilder(getResources().getString(
                    2131231245)));
        } else if (TextUtils.isEmpty(mEditImapServerAddress.getText().toString())) {
            mEditImapServerAddress.requestFocus();
            mEditImapServerAddress.setError(getSpannableStringBuilder(getResources().getString(
                    2131231239)));
        } else if (TextUtils.isEmpty(mEditInboxServerPort.getText().toString())) {
            mEditInboxServerPort.requestFocus();
            mEditInboxServerPort.setError(getSpannableStringBuilder(getResources().getString(
                    2131231240)));
        } else if (TextUtils.isEmpty(mEditSmtpServerAddress.getText().toString())) {
            mEditSmtpServerAddress.requestFocus();
            mEditSmtpServerAddress.setError(getSpannableStringBuilder(getResources().getString(
                    2131231242)));
        } else if (TextUtils.isEmpty(mEditSmtpPort.getText().toString())) {
            mEditSmtpPort.requestFocus();
            mEditSmtpPort.setError(getSpannableStringBuilder(getResources().getString(
                    2131231243)));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Colours the whole message red; the span covers every character of the string.
     */
    private SpannableStringBuilder getSpannableStringBuilder(String string) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(string);
        ssbuilder.setSpan(fgcspan, 0, string.length(), 0);
        return ssbuilder;
    }

    /**
     * Setup-mode done and edit-mode save both come here. The account is built before the check
     * starts, and the task reference is kept so the progress dialog can cancel it.
     */
    protected void onNext() {
        if (verifyFields()) {
            mCheckingAccount = buildAccount();
            mCheckAccountTask = new AsyncCheckAccountTask(mCheckingAccount).execute();
        }
    }

    /**
     * Logs the exception and shows its message, formatted into a string resource, in a long toast.
     */
    private void failure(Exception use) {
        AppLogger.log("SampleCo-MicroMail", "Failure", use);
        String toastText = getString(2131230743, use.getMessage());
        Toast.makeText(getApplication(), toastText, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // The delete button asks for confirmation first; the done button starts the field check
        // and server test.
        switch (v.getId()) {
            case 2131427461:
                showDialog(DIALOG_SURE_TO_DELETE);
                break;
            case 2131427466:
                onNext();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed here, so the default finish never runs. Edit mode asks about
        // saving only after an edit and otherwise closes; setup mode always asks before quitting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (blEdit) {
                if (isEdit) {
                    showDialog(DIALOG_SURE_TO_SAVE);
                } else {
                    finish();
                }
            } else {
                showDialog(DIALOG_SURE_TO_QUIT);
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    final String[] splitEmail(String email) {
        String[] ret = new String[2];
        String[] tempST = email.split("@");
        ret[0] = tempST.length > 0 ? tempST[0] : "";
        ret[1] = tempST.length > 1 ? tempST[1] : "";
        return ret;
    }

    /**
     * Decodes the account's URIs back into a MailInfo. Hosts are lower-cased with Locale.US so the
     * result does not depend on the device language. Each port map has one entry, keyed "ssl" for
     * SSL_TLS_OPTIONAL or "nossl" for NONE; any other security value leaves the map empty. Types
     * other than POP3 are treated as IMAP.
     */
    final MailInfo buildMailInfo(Account account) {
        MailInfo mailInfo = new MailInfo();
        ServerSettings recvSettings = Store.decodeStoreUri(account.getStoreUri());
        if (recvSettings.type.equals("POP3")) {
            mailInfo.setPop3Address(recvSettings.host.toLowerCase(Locale.US));
            HashMap<String, Integer> pop3 = new HashMap<String, Integer>();
            if (recvSettings.connectionSecurity == ConnectionSecurity.NONE) {
                pop3.put("nossl", recvSettings.port);
            } else if (recvSettings.connectionSecurity == ConnectionSecurity.SSL_TLS_OPTIONAL) {
                pop3.put("ssl", recvSettings.port);
            }
            mailInfo.setPop3Ports(pop3);
        } else {
            mailInfo.setImapAddress(recvSettings.host.toLowerCase(Locale.US));
            HashMap<String, Integer> imap = new HashMap<String, Integer>();
            if (recvSettings.connectionSecurity == ConnectionSecurity.SSL_TLS_OPTIONAL) {
                imap.put("ssl", recvSettings.port);
            } else if (recvSettings.connectionSecurity == ConnectionSecurity.NONE) {
                imap.put("nossl", recvSettings.port);
            }
            mailInfo.setImapPorts(imap);
        }

        ServerSettings sendSettings = SmtpTransport.decodeUri(account.getTransportUri());

        mailInfo.setSmtpAddress(sendSettings.host.toLowerCase(Locale.US));
        HashMap<String, Integer> smtp = new HashMap<String, Integer>();
        if (sendSettings.connectionSecurity == ConnectionSecurity.SSL_TLS_OPTIONAL) {
            smtp.put("ssl", sendSettings.port);
        } else if (sendSettings.connectionSecurity == ConnectionSecurity.NONE) {
            smtp.put("nossl", sendSettings.port);
        }
        mailInfo.setSmtpPorts(smtp);
        return mailInfo;
    }

    final void onCheckAccountSuccess() {
        // The progress dialog is removed, not just dismissed, so the next check builds a new one.
        removeDialog(DIALOG_PROGRESS);

        final PreferencesManager pm = PreferencesManager.getPreferences(this);
        YXUser user = YXUser.currentUser(this);

        // The server is sent the checked account's address and password; the handler is built
        // around the request before it is executed.
        AddAccountAPI api = new AddAccountAPI(
                mCheckingAccount.getEmail(),
                mCheckingAccount.getAccountPassword()
        );

        new PelvaraHttpResponseHandler(api, new AddAccountResponseHandler(this, user, pm));

        PelvaraRestClient.execute(api);
    }

    /**
     * An authentication failure gets its own toast; every other error gets a general one.
     */
    final void onCheckAccountFailed(Throwable ex) {
        removeDialog(DIALOG_PROGRESS);
        if (ex instanceof AuthenticationFailedException) {
            Toast.makeText(PelvaraOAApplication.getInstance(), 2131230742, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(PelvaraOAApplication.getInstance(), 2131230750,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the settings edited; a typed incoming server also fills an empty or still auto-filled
     * outgoing server with the matching "smtp." host.
     */
    class ImapWatcher implements TextWatcher {
        final AccountSetupConfiguration activity;
        /**
         * The SMTP host this watcher last filled in. The SMTP field is overwritten only while it
         * is empty or still holds this value, so a host the user typed is never replaced. For
         * example, "imap.a.b" finds its first dot at index 4 and fills "smtp.a.b"; changing the
         * host to "pop.a.b" refills "smtp.a.b"; a host with no dot changes nothing.
         */
        private String filled;

        ImapWatcher(AccountSetupConfiguration activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activity.restoring) {
                return;
            }
            activity.isEdit = true;
            String host = s.toString();
            int dot = host.indexOf('.');
            if (dot != -1 && activity.mEditSmtpServerAddress != null
                    && (activity.mEditSmtpServerAddress.length() == 0
                    || activity.mEditSmtpServerAddress.getText().toString().equals(filled))) {
                filled = "smtp" + host.substring(dot);
                // Filling the SMTP field fires its own normal and validation watchers.
                activity.mEditSmtpServerAddress.setText(filled);
            }
        }
    }

    /**
     * Marks the settings edited, so leaving asks about saving.
     */
    class NormalWatcher implements TextWatcher {
        final AccountSetupConfiguration activity;

        NormalWatcher(AccountSetupConfiguration activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!activity.restoring) {
                activity.isEdit = true;
            }
        }
    }

    /**
     * Enables the done button while every field is filled.
     */
    class ValidationWatcher implements TextWatcher {
        final AccountSetupConfiguration activity;

        ValidationWatcher(AccountSetupConfiguration activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change, including while restoring, so the button also follows
            // pre-filled text.
            activity.validateFields();
        }
    }

    /**
     * The title's back button acts like the back key.
     */
    class TitleClickListener implements View.OnClickListener {
        final AccountSetupConfiguration activity;

        TitleClickListener(AccountSetupConfiguration activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Passes a synthetic back-key press, so the title button gets the same dialogs as the
            // hardware back key.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

    /**
     * A tap on a row moves the focus into its field and opens the keyboard.
     */
    class FieldRowClickListener implements View.OnClickListener {
        final AccountSetupConfiguration activity;

        FieldRowClickListener(AccountSetupConfiguration activity) {
            this.activity = activity;
        }

        /**
         * Each subclass returns the EditText of its own row; onClick uses the result directly, so
         * the value must not be null.
         */
        EditText field() {
            return null;
        }

        @Override
        public void onClick(View v) {
            EditText field = field();
            field.requestFocus();
            // Puts the caret after the existing text before the keyboard opens.
            field.setSelection(field.length());
            ViewUtils.showIME(activity, field);
        }
    }

    class NameLabelClickListener extends FieldRowClickListener {
        NameLabelClickListener(AccountSetupConfiguration activity) {
            super(activity);
        }

        @Override
        EditText field() {
            return activity.mEditNameLabel;
        }
    }

    class DescriptionClickListener extends FieldRowClickListener {
        DescriptionClickListener(AccountSetupConfiguration activity) {
            super(activity);
        }

        @Override
        EditText field() {
            return activity.mEditMailDescription;
        }
    }

    class EmailAddressClickListener extends FieldRowClickListener {
        EmailAddressClickListener(AccountSetupConfiguration activity) {
            super(activity);
        }

        @Override
        EditText field() {
            return activity.mEditEmailAddress;
        }
    }

    class PasswordClickListener extends FieldRowClickListener {
        PasswordClickListener(AccountSetupConfiguration activity) {
            super(activity);
        }

        @Override
        EditText field() {
            return activity.mEditPassword;
        }
    }

    class InboxServerAddressClickListener extends FieldRowClickListener {
        InboxServerAddressClickListener(AccountSetupConfiguration activity) {
            super(activity);
        }

        @Override
        EditText field() {
            return activity.mEditImapServerAddress;
        }
    }

    class InboxServerPortClickListener extends FieldRowClickListener {
        InboxServerPortClickListener(AccountSetupConfiguration activity) {
            super(activity);
        }

        @Override
        EditText field() {
            return activity.mEditInboxServerPort;
        }
    }

    class OutboxServerAddressClickListener extends FieldRowClickListener {
        OutboxServerAddressClickListener(AccountSetupConfiguration activity) {
            super(activity);
        }

        @Override
        EditText field() {
            return activity.mEditSmtpServerAddress;
        }
    }

    class OutboxServerPortClickListener extends FieldRowClickListener {
        OutboxServerPortClickListener(AccountSetupConfiguration activity) {
            super(activity);
        }

        @Override
        EditText field() {
            return activity.mEditSmtpPort;
        }
    }

    /**
     * A tap on the encryption row toggles its check box.
     */
    class InboxEncryptionClickListener implements View.OnClickListener {
        final AccountSetupConfiguration activity;

        InboxEncryptionClickListener(AccountSetupConfiguration activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Toggling fires InboxEncryptionCheckedListener, which updates the ports.
            activity.mCheckSecurityIncomingView.toggle();
        }
    }

    class OutboxEncryptionClickListener implements View.OnClickListener {
        final AccountSetupConfiguration activity;

        OutboxEncryptionClickListener(AccountSetupConfiguration activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.mCheckSecurityOutGoingView.toggle();
        }
    }

    /**
     * Switching encryption switches the ports to that mode's defaults.
     */
    class InboxEncryptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both ports are reset, not just the incoming one: unchecking incoming encryption on
            // IMAP gives 143, and the outgoing port also goes back to 25 or 465 according to its
            // own box, replacing any port typed by hand.
            if (!restoring) {
                isEdit = true;
                updatePortFromSecurityType();
            }
        }
    }

    class OutboxEncryptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same effect as the incoming listener: both ports go back to the defaults of the
            // current check boxes.
            if (!restoring) {
                isEdit = true;
                updatePortFromSecurityType();
            }
        }
    }

    /**
     * Position 1 is POP3 and 0 IMAP; a change of type takes that type's default ports.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Any position other than 1 counts as IMAP.
            String type = position == 1 ? "POP3" : "IMAP";
            // A selection of the type already in use does nothing, and neither does one made while
            // restoring, so a callback that only reports the current position keeps the pre-filled
            // ports.
            if (type.equals(mStoreType) || restoring) {
                return;
            }
            mStoreType = type;
            mAccountPorts = position == 1 ? POP3_PORTS : IMAP_PORTS;
            isEdit = true;
            // The new type's defaults follow the check boxes: switching to POP3 with encryption on
            // gives 995, and the outgoing port is reset as well.
            updatePortFromSecurityType();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Cancelling the progress dialog stops the check.
     */
    class ProgressCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (mCheckAccountTask != null) {
                // Cancelling with interruption means onPostExecute is not called, so neither
                // success nor failure handling runs; clearing the field drops the reference to the
                // stopped task.
                mCheckAccountTask.cancel(true);
                mCheckAccountTask = null;
            }
        }
    }

    class QuitConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Leaves setup without building or saving anything.
            finish();
        }
    }

    class QuitCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Saving the edits checks the account again, as done does in setup mode.
     */
    class SaveConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Goes through the same empty-field check and server test as done; if the check fails
            // the screen stays open.
            onNext();
        }
    }

    class SaveCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining to save closes the screen without building the account.
            finish();
        }
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The account is removed before the screen closes.
            deleteAccount();
            finish();
        }
    }

    class DeleteCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Checks the incoming and outgoing servers in the background.
     */
    class AsyncCheckAccountTask extends AsyncTask<Void, Void, Throwable> {
        private final Account account;

        AsyncCheckAccountTask(Account account) {
            this.account = account;
        }

        /**
         * Runs on the UI thread before the background work, so the progress dialog is visible
         * during the check.
         */
        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_PROGRESS);
        }

        @Override
        protected Throwable doInBackground(Void... params) {
            // Returns the failure, or null when both servers pass, as the branch in onPostExecute
            // reads it.
            return MessagingController.getInstance(getApplication()).checkAccountSynchronous(account);
        }

        @Override
        protected void onPostExecute(Throwable failure) {
            // Back on the UI thread; the reference is cleared first so a later cancel finds no
            // finished task.
            mCheckAccountTask = null;
            if (failure == null) {
                onCheckAccountSuccess();
            } else {
                onCheckAccountFailed(failure);
            }
        }
    }

    /**
     * The server has recorded the account: it is stored, made the default and opened. When the
     * server cannot be reached the account is still kept on the device.
     */
    static class AddAccountResponseHandler extends JsonObjectHandler {
        final AccountSetupConfiguration activity;
        final YXUser user;
        final PreferencesManager preferences;

        AddAccountResponseHandler(AccountSetupConfiguration activity, YXUser user, PreferencesManager preferences) {
            this.activity = activity;
            this.user = user;
            this.preferences = preferences;
        }

        /**
         * Saves the checked account and switches the app to it, in this order: enabled, saved,
         * made the default, its address and password copied into the current user, the user saved,
         * the logout flag cleared. The account list is then opened on it, RESULT_OK is set and the
         * screen closes.
         */
        private void done() {
            Account account = activity.mCheckingAccount;
            account.setEnabled(true);
            account.save(preferences);
            preferences.setDefaultAccount(account);
            user.setEmail(account.getEmail());
            user.setEmailPassword(account.getAccountPassword());
            user.save(activity);
            MailPreferenceManager.getInstance().setLogout(false);
            Accounts.actionLaunch(activity, account.getUuid());
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        @Override
        public void onSuccess(JSONObject response) {
            // The response body is not examined; any parsed reply finishes the setup.
            done();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
            // The status code, headers and error are not examined; a failed call finishes the
            // setup the same way as a successful one.
            done();
        }
    }
}
