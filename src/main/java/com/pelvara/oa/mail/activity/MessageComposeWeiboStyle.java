/*
 * Runs a mail compose screen that starts a new message, replies, replies to all, forwards, or
 * reopens a draft or note, depending on the intent action. onCreate resolves the account and
 * initLayout builds the recipient chips, subject, body, quote views and attachment area. For every
 * action except compose it asks MessagingController to load the source message for mListener;
 * processSourceMessage then fills subject, recipients, quote and attachments from it. Recipients
 * sit in toList, ccList and bccList and files in attachments; createMessage turns these, the typed
 * text and the quote into a MIME message. That message carries an identity header with the offsets
 * and lengths of the typed text, which processDraftMessage reads back to split a reopened draft
 * into typed text and quote. Sending and draft saving run in task objects, and the screen finishes
 * right after starting them.
 */
package com.pelvara.oa.mail.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.BaseAccount;
import com.pelvara.oa.mail.EmailAddressValidator;
import com.pelvara.oa.mail.Identity;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.adapter.DialogItemAdapter;
import com.pelvara.oa.mail.contacts.ContactInfo;
import com.pelvara.oa.mail.contacts.ContactsActivity;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.HtmlConverter;
import com.pelvara.oa.mail.helper.MailPreferenceManager;
import com.pelvara.oa.mail.helper.MessageHelper;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.helper.Utility;
import com.pelvara.oa.mail.mail.Address;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Multipart;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.mail.internet.MimeBodyPart;
import com.pelvara.oa.mail.mail.internet.MimeMessage;
import com.pelvara.oa.mail.mail.internet.MimeMultipart;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.mail.mail.internet.TextBody;
import com.pelvara.oa.mail.mail.store.LocalStore;
import com.pelvara.oa.mail.utils.AttachmentViewUtils;
import com.pelvara.oa.mail.utils.LineWrapViewGroup;
import com.pelvara.oa.mail.utils.QdLogger;
import com.pelvara.oa.mail.utils.QuotationDeal;
import com.pelvara.oa.mail.utils.ThemeModeManage;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.mail.utils.ViewUtils;
import com.pelvara.oa.mail.view.AttachmentImageForMessageCompose;
import com.pelvara.oa.mail.view.AttachmentViewForMessageCompose;
import com.pelvara.oa.mail.view.ComposeMessageAttachmentsView;
import com.pelvara.oa.mail.view.IAttachmentLoadCallback;
import com.pelvara.oa.mail.view.IFAutoCompleteContactItemSelectCallback;
import com.pelvara.oa.mail.view.MessageWebView;
import com.pelvara.oa.sdk.log.AppLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.james.mime4j.codec.EncoderUtil;

/**
 * The lint suppression covers the SimpleDateFormat built in onCreate without a locale; its pattern
 * of digits only names camera photos as a fourteen-digit timestamp followed by .jpg.
 */
@SuppressLint("SimpleDateFormat")
public class MessageComposeWeiboStyle extends BaseFlingActivity implements
        View.OnClickListener, BaseFlingActivity.QiduoFlingListener,
        IFAutoCompleteContactItemSelectCallback {

    private static final String TAG = "MessageComposeWeiboStyle";

    /**
     * Dialog id passed to showDialog by preCheck when a recipient fails validation; onCreateDialog
     * builds a reminder around invalidMailAddress under this id. It must stay distinct from the
     * other dialog ids 16, 17 and 18 handled in the same switch.
     */
    private static final int INVALID_ADDRESS = 22;

    /**
     * Intent actions set by the static action helpers at the end of the class; initLayout maps
     * each one to an Action value, and any action it does not recognise falls back to COMPOSE
     * after an error log.
     */
    private static final String ACTION_REPLY = "com.qiduo.mail.intent.action.REPLY";

    private static final String ACTION_REPLY_ALL = "com.qiduo.mail.intent.action.REPLY_ALL";

    private static final String ACTION_FORWARD = "com.qiduo.mail.intent.action.FORWARD";

    private static final String ACTION_EDIT_DRAFT = "com.qiduo.mail.intent.action.EDIT_DRAFT";

    private static final String ACTION_EDIT_NOTE = "com.qiduo.mail.intent.action.EDIT_NOTE";

    private static final String ACTION_COMPOSE = "com.qiduo.mail.intent.action.COMPOSE";

    private static final String ACTION_FEEDBACK = "com.qiduo.mail.intent.action.FEEDBACK";

    /**
     * Intent extra holding an account uuid; onCreate reads it only when the intent carries no
     * message reference, because a reference already names its own account.
     */
    private static final String EXTRA_ACCOUNT = "account";

    /**
     * Intent extra holding the parcelable MessageReference of the message being replied to,
     * forwarded or edited; its account, folder and uid are used to load that message.
     */
    private static final String EXTRA_MESSAGE_REFERENCE = "message_reference";

    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; the recipient lists are
     * stored as ContactInfo parcelables, while attachments are stored only as their uris and
     * rebuilt from them.
     */
    private static final String STATE_KEY_TO = "com.qiduo.mail.activity.MessageComposeWeiboStyle.to";

    private static final String STATE_KEY_CC = "com.qiduo.mail.activity.MessageComposeWeiboStyle.cc";

    private static final String STATE_KEY_BCC = "com.qiduo.mail.activity.MessageComposeWeiboStyle.bcc";

    private static final String STATE_KEY_ATTACHMENTS = "com.qiduo.mail.activity.MessageComposeWeiboStyle.attachments";

    private static final String STATE_KEY_CONTENT = "com.qiduo.mail.activity.MessageComposeWeiboStyle.content";

    /**
     * Dialog id of the save-or-discard prompt, whose two buttons are handled by
     * DraftSaveClickListener and DraftDiscardClickListener.
     */
    static final int DIALOG_SAVE_OR_DISCARD_DRAFT_MESSAGE = 17;

    /**
     * Dialog id of the confirmation shown before discarding on back; its buttons go to
     * DiscardOnBackConfirmListener and DiscardOnBackCancelListener.
     */
    static final int DIALOG_CONFIRM_DISCARD_ON_BACK = 18;

    /**
     * Bundle key for imageFilePath, so the camera output path survives the activity being
     * recreated while the camera app is in front.
     */
    private static final String STATE_PATH="com.qiduo.mail.activity.MessageComposeWeiboStyle.imagePath";

    /**
     * Intent extra with a message body passed by actionReply and actionForward; onCreate stores it
     * in mSourceMessageBody and logs when it is present.
     */
    private static final String EXTRA_MESSAGE_BODY = "messageBody";

    /**
     * Static, so one handler is shared by every instance; the top bar's left button posts its
     * close through it instead of running it inside the click callback.
     */
    static Handler mHandler = new SendFinishedToastHandler();

    /**
     * Matches a CRLF, the dash-dash-space signature separator and another CRLF, plus everything
     * after it, because DOTALL lets the trailing .* run across line ends.
     */
    static final Pattern DASH_SIGNATURE_PLAIN = Pattern.compile("\r\n-- \r\n.*",
            Pattern.DOTALL);

    /**
     * Pattern used while processing HTML replies/forwards. No need to check for end-of-line here.
     */
    static final Pattern DASH_SIGNATURE_HTML = Pattern.compile(
            "(<br( /)?>|\r?\n)-- <br( /)?>",
            Pattern.CASE_INSENSITIVE);

    /**
     * Matches an opening blockquote tag regardless of case; attributes after the tag name are not
     * part of the match.
     */
    static final Pattern BLOCKQUOTE_START = Pattern.compile(
            "<blockquote",
            Pattern.CASE_INSENSITIVE);

    /**
     * Matches a closing blockquote tag regardless of case.
     */
    static final Pattern BLOCKQUOTE_END = Pattern.compile(
            "</blockquote>",
            Pattern.CASE_INSENSITIVE);

    /**
     * Request code the edit-draft and edit-note helpers pass to startActivityForResult;
     * sendMessage sets RESULT_OK only when a draft id is known, so the caller learns that the
     * draft was sent.
     */
    public static final int REQUEST_SEND_DRAFT = 3;

    /**
     * Column width for prefix-quoted plain text; quoteOriginalTextMessage subtracts the prefix
     * length, so a 2-character prefix gives a wrap width of 70.
     */
    private static final int REPLY_WRAP_LINE_WIDTH = 72;

    // amount of extra buffer to allocate to accommodate quoting headers or prefixes
    private static final int QUOTE_BUFFER_LENGTH = 512;

    /**
     * Marks that no stored draft belongs to this session; processDraftMessage replaces it with the
     * draft's id, and onDiscard resets it.
     */
    private static final long INVALID_DRAFT_ID = -1L;

    private static final int MSG_SAVED_DRAFT = 5;

    // Regex that matches start of <html> tag. Case insensitive.
    private static final Pattern FIND_INSERTION_POINT_HTML = Pattern
            .compile("(?si:.*?(<html(?:>|\\s+[^>]*>)).*)");

    // Regex that matches start of <head> tag. Case insensitive.
    private static final Pattern FIND_INSERTION_POINT_HEAD = Pattern
            .compile("(?si:.*?(<head(?:>|\\s+[^>]*>)).*)");

    // Regex that matches start of <body> tag. Case insensitive.
    private static final Pattern FIND_INSERTION_POINT_BODY = Pattern
            .compile("(?si:.*?(<body(?:>|\\s+[^>]*>)).*)");

    // What is the first group in the above pattern.
    private static final int FIND_INSERTION_POINT_FIRST_GROUP = 1;

    // Regex that matches end of </html> tag. Case insensitive.
    private static final Pattern FIND_INSERTION_POINT_HTML_END = Pattern
            .compile("(?si:.*(</html>).*?)");

    // Regex that matches end of </body> tag. Case insensitive.
    private static final Pattern FIND_INSERTION_POINT_BODY_END = Pattern
            .compile("(?si:.*(</body>).*?)");

    private static final int FIND_INSERTION_POINT_START_OF_STRING = 0;

    /**
     * Prefix put in front of raw HTML that has no html tag; its length plus that of the head
     * content is the header insertion point of such HTML.
     */
    private static final String FIND_INSERTION_POINT_HTML_CONTENT =
            "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n<html>";

    /**
     * Head element declaring UTF-8 content, inserted right after an html tag that has no head, or
     * in front of raw HTML after the doctype prefix.
     */
    private static final String FIND_INSERTION_POINT_HEAD_CONTENT =
            "<head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"></head>";

    /**
     * Closing tag appended to raw HTML so the wrapped document is complete and the footer search
     * finds it.
     */
    private static final String FIND_INSERTION_POINT_HTML_END_CONTENT = "</html>";

    static final Account[] EMPTY_ACCOUNT_ARRAY = new Account[] {
    };

    /**
     * Zero-length array passed to toArray, so Utility.arrayContains can compare a new ContactInfo
     * against a recipient list.
     */
    private static final ContactInfo[] EMPTY_CONTACTINFO_ARRAY = new ContactInfo[] {
    };

    /**
     * Marker character that starts a versioned identity header; parseIdentityHeader treats a
     * header starting with any other character as the legacy colon-separated format.
     */
    private static final String IDENTITY_VERSION_1 = "!";

    /**
     * Boolean intent extra; when true, a forward copies the source message's attachments into the
     * new message.
     */
    private static final String EXTRA_INCLUDE_ATTACHMENTS = "include_attachments";

    /**
     * Values returned in the Choice extra for the TYPE_CHOOSE_PIC_DIALOG request: 0 starts the
     * camera, 1 opens the album chooser.
     */
    static final int INDEX_DIALOG_CHOOSE_FROM_CAMERA = 0;

    static final int INDEX_DIALOG_CHOOSE_FROM_GALLERY = 1;

    /**
     * Request codes for startActivityForResult; onActivityResult picks its branch by these values,
     * so each must be unique among them.
     */
    static final int REQUEST_CHOOSE_CONTACT = 35;

    private static final int REQUEST_CHOOSE_CONTACT_CC = 36;

    private static final int REQUEST_CHOOSE_CONTACT_BCC = 37;

    private static final int REQUEST_PICK_FILE = 38;

    static final int REQUEST_PHOTO_MULTI_PICK = 39;

    public static final int REQUEST_CHOOSE_IDENTITY = 40;

    static final int REQUEST_PICK_CAMERA_PHOTO = 33;

    private static final int REQUEST_PHOTO_PICKED_WITH_DATA = 32;

    /**
     * Used both as a dialog id in onCreateDialog and as a request code in onActivityResult, where
     * the returned Choice extra selects camera or album.
     */
    public static final int TYPE_CHOOSE_PIC_DIALOG = 16;

    /**
     * Account the message is sent from; onAccountChosen may replace it, and buildText,
     * appendSignature and createMessage read its settings.
     */
    Account mAccount;

    private InputMethodManager ImeManager;

    private TextView mTopbarTitle;

    private TextView mLeftBtn;

    /**
     * Center button of the bottom bar that sends; toggleSendOrSave and isContactListEmpty enable
     * or disable it, and processAttachments disables it while source attachments are not yet on
     * disk.
     */
    ImageButton mBatchButtonCenter;

    private ImageButton mBatchButtonCamera,mBatchButtonKeyBoard;

    private ImageButton mBatchButtonAddAttachments, mBatchButtonAddPics;

    /**
     * Tappable recipient area; a tap opens ContactsActivity with the three recipient lists.
     */
    private View viewTo;

    /**
     * Wrapping container of head labels and address chips; its height, measured after layout,
     * decides whether the scroll view is fixed or fills its parent.
     */
    public LineWrapViewGroup addressGroup;

    /**
     * Recipient lists in insertion order; addAddress and onContactSelected skip a contact that is
     * already present.
     */
    ArrayList<ContactInfo> toList = new ArrayList<ContactInfo>();

    ArrayList<ContactInfo> ccList = new ArrayList<ContactInfo>();

    ArrayList<ContactInfo> bccList = new ArrayList<ContactInfo>();

    /**
     * Files to be sent; Attachment equality is by uri, so contains() detects an attachment that
     * was already added.
     */
    List<Attachment> attachments = new ArrayList<Attachment>();

    /**
     * MailAttachmentInfo of each source-message attachment that was already downloaded and added
     * to attachments.
     */
    List<MailAttachmentInfo> infos = new ArrayList<MailAttachmentInfo>();

    private ScrollView scrollView;

    private LinearLayout subjectView;

    private View mQuotedTextBar;

    MessageWebView mQuotedHTML;

    private TextView tvAddAddressHint,tvFrom,mRightTx;

    /**
     * Starts as SAVE, but toggleSendOrSave, run from resetTheme on every resume, sets SEND, as do
     * processSourceMessage for replies and isContactListEmpty.
     */
    private OperateMode mode = OperateMode.SAVE;

    /**
     * Changed only through showOrHideQuotedText; buildText and updateMessageFormat read it to
     * decide whether the quote goes into the outgoing message.
     */
    private QuotedTextMode mQuotedTextMode = QuotedTextMode.NONE;

    /**
     * Raised when recipients, attachments or the identity change; saveIfNeeded stores a draft only
     * while it is set, and it is cleared after the source message fills the fields.
     */
    boolean mDraftNeedsSaving = false;

    /**
     * Id of the draft being edited; when set, sendMessage reports RESULT_OK to the caller.
     */
    long mDraftId = INVALID_DRAFT_ID;

    /**
     * Registered with MessagingController in onCreate and removed in onDestroy; the source message
     * load started in initLayout delivers its result to it.
     */
    Listener mListener = new Listener(this);

    /**
     * Indicates that the source message has been processed at least once and should not
     * be processed on any subsequent loads.
     */
    private boolean mSourceMessageProcessed = false;

    boolean mSourceProcessed = false;

    /**
     * Expected attachment count; processAttachments sets it from the source message, and
     * single-file picks in onActivityResult raise it by one.
     */
    int attachmentCount = 0;

    /**
     * Attachment area holding image tiles and document rows; its item click listener is listener.
     */
    ComposeMessageAttachmentsView layoutAttachment;

    /**
     * Body editor; buildText sends its text, and getSubject may cut the subject from its first
     * line.
     */
    EditText mContentView;

    private EditText mSubjectView;

    /**
     * Body text handed over by the intent extra EXTRA_MESSAGE_BODY; null when the caller passed
     * none.
     */
    String mSourceMessageBody;

    /**
     * Read once in onCreate from EXTRA_INCLUDE_ATTACHMENTS; processMessageToForward copies source
     * attachments only when it is true.
     */
    private boolean blIncludeAttachments;

    /**
     * Message-ID of the message replied to, written as In-Reply-To by createMessage; a reopened
     * draft restores it from its own header.
     */
    private String mInReplyTo;

    /**
     * References value written by createMessage; replies build it from the source's references and
     * Message-ID, drafts restore it from their header.
     */
    private String mReferences;

    SimpleDateFormat format;

    /**
     * Absolute path the camera is asked to write to; the REQUEST_PICK_CAMERA_PHOTO result builds
     * the attachment uri from this path rather than from the returned intent.
     */
    String imageFilePath;

    private String mBodyTextWrap;

    /**
     * Chosen once in initLayout; processSourceMessage, getSubject and updateMessageFormat branch
     * on it.
     */
    Action mAction;

    /**
     * Contains the original message if this activity was started with an intent to reply to/forward
     * a message.
     */
    MessageReference mMessageReference;

    /**
     * The message being replied to, forwarded or edited.
     */
    Message mSourceMessage;

    /**
     * Quote style from the account, forced to HEADER for forwards and restored from a draft's
     * identity header; buildText and buildIdentityHeader read it.
     */
    Account.QuoteStyle mQuoteStyle;

    /**
     * Quoted HTML with its insertion points; buildText puts the typed text into it only when it is
     * non-null and the quote is included.
     */
    InsertableHtmlContent mQuotedHtmlContent;

    /**
     * Editor holding the plain-text quote; buildText adds its text for TEXT messages when the
     * quote is included.
     */
    EditText mQuotedText;

    /**
     * Format of the quote on screen; showOrHideQuotedText shows the HTML view only when this is
     * HTML and the plain editor in every other case, including while it is still null.
     */
    SimpleMessageFormat mQuotedTextFormat;

    /**
     * Sets up the window, the listener and the account, then builds the screen; when no account
     * exists at all it opens the account list and finishes instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is registered before initLayout runs, because initLayout may start the
        // source message load that reports to it.
        MessagingController.getInstance(getApplication()).addListener(mListener);

        // The platform requires requestFeature to come before setContentView, which is called a
        // few lines below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // All configured accounts; initAccounts later keeps those that share the chosen account's
        // group.
        accounts = PreferencesManager.getPreferences(PelvaraOAApplication.getContext()).getAccounts();

        format=new SimpleDateFormat("yyyyMMddHHmmss");

        ImeManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(R.layout.activity_composemessage_weibo_version);

        // Null for a plain compose, a share intent or feedback; reply, forward and edit helpers
        // always put one in.
        mMessageReference = (MessageReference)getIntent().getParcelableExtra(EXTRA_MESSAGE_REFERENCE);

        blIncludeAttachments = getIntent().getBooleanExtra(EXTRA_INCLUDE_ATTACHMENTS, false);
        mSourceMessageBody = getIntent().getStringExtra(EXTRA_MESSAGE_BODY);

        if (mSourceMessageBody != null) {
            AppLogger.info("MicroMail","Composing message with explicitly specified message body.");
        }
        // A message reference wins over the explicit account extra, so reply, forward and edit use
        // the account the source message belongs to.
        String accountUuid = (mMessageReference != null) ?
                mMessageReference.accountUuid :
                getIntent().getStringExtra(EXTRA_ACCOUNT);

        mAccount = PreferencesManager.getPreferences(this).getAccount(accountUuid);

        // An unknown or missing uuid falls back to the default account.
        if (mAccount == null) {
            mAccount = PreferencesManager.getPreferences(this).getDefaultAccount();
        }

        if (mAccount == null) {
            /*
             * There are no accounts set up. Prompt the user to set up an account.
             */
            startActivity(new Intent(this, Accounts.class));
            // Cleared so no draft is treated as pending while this instance finishes.
            mDraftNeedsSaving = false;
            finish();
            // The same closing animation pair is used by every path in this class that finishes
            // the screen.
            overridePendingTransition(R.anim.activity_anim_6_to_1, R.anim.activity_anim_1_to_6);
        } else {

            // Looked up again by uuid from the application-wide preferences; initAccounts compares
            // every account's group id with this one's.
            defaultAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getContext())
                    .getAccount(mAccount.getUuid());

            // On a fresh instance mIdentity is still null, so the account's first identity is used
            // until a draft or an account switch replaces it.
            if (mIdentity == null) {
                mIdentity = mAccount.getIdentity(0);
            }

            // initLayout decides mAction and may start the source load; updateMessageFormat then
            // derives TEXT or HTML from the state initLayout left.
            initLayout();
            updateMessageFormat();
            setFlingListener(this);
        }
    }

    /**
     * Reapplies the theme on every resume, so a theme change made elsewhere shows here; this also
     * re-runs toggleSendOrSave through resetTheme.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetTheme();
    }

    /**
     * Unregistering the listener stops the controller from calling back into an activity that is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessagingController.getInstance(getApplication()).removeListener(mListener);
    }
    /**
     * Applies the current theme's colors and drawables to the themed views and refreshes the send
     * button; it dereferences views found by initLayout, so initLayout must have run first.
     */
    @Override
    protected void resetTheme() {
        super.resetTheme();
        tvAddAddressHint.setTextColor(getResources().getColor(GlobalField.themeMode
                .getId(R.color.theme_message_title_color)));
        mContentView.setHintTextColor(getResources().getColor(GlobalField.themeMode
                .getId(R.color.theme_message_title_color)));
        mBatchButtonCamera.setImageResource(GlobalField.themeMode.getId(R.drawable.photo_photograph));
        mBatchButtonKeyBoard.setImageResource(GlobalField.themeMode.getId(R.drawable.keyboard_keyboard));
        mBatchButtonAddAttachments.setImageResource(GlobalField.themeMode
                .getId(R.drawable.attachment_attachment));
        mBatchButtonAddPics.setImageResource(GlobalField.themeMode.getId(R.drawable.pics_pics));
        mBatchButtonCenter.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.composebackground));
        findViewById(R.id.compose_message_topbar).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.topbar_bg));
        toggleSendOrSave();
        findViewById(R.id.compose_message_batch_bar).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.themebar_bg));
        findViewById(R.id.divider_line).setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.theme_divider_line_color)));
        viewTo.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.divider_line));
        ((TextView)findViewById(R.id.mail_account_and_to_line)).setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.theme_subject_color)));
        mSubjectView.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.theme_subject_color)));
        mContentView.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.theme_content_color)));
        findViewById(R.id.compose_message_quote_bar).setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.theme_divider_line_color)));
        findViewById(R.id.tb_compose_message_all_content_view).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.topbar_bg));
    }

    /**
     * Wires up views and listeners, chooses mAction from the intent, starts loading the source
     * message for reply, forward and edit actions, stores the answered or forwarded flag on the
     * reference, and fills validAccounts.
     */
    private void initLayout() {
        mTopbarTitle = findViewById(R.id.topbar_title_tv);
        mTopbarTitle.setText(R.string.pelvara_mail_compose_message);
        mLeftBtn = findViewById(R.id.topbar_btn_left);
        mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the close to a later message on the handler instead of running it
                // inside the click callback.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        rightFling();
                    }
                });

            }
        });
        mRightTx = (TextView) findViewById(R.id.topbar_btn_right_tx);
        mRightTx.setVisibility(View.GONE);
        scrollView = findViewById(R.id.compose_message_scroll_view);
        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /*
                 * onTouch is called before onClick. If there is no recipient yet and the
                 * scroll view is enabled, remind the user to add one.
                 */
                if (!toList.isEmpty() || !scrollView.isEnabled()) {
                    // Returning false lets the scroll view handle the touch normally once a
                    // recipient exists or scrolling is disabled.
                    return false;
                }
                Toast.makeText(PelvaraOAApplication.getContext(), getResources().getString(R.string.upload_recipient_warning), Toast.LENGTH_SHORT).show();
                // Returning true consumes the touch, so while no recipient exists the user only
                // sees the reminder.
                return true;
            }
        });
        viewTo = findViewById(R.id.compose_message_recipient_view);
        addressGroup = findViewById(R.id.mail_account_and_to_addressgroup);
        tvAddAddressHint = findViewById(R.id.mail_account_and_to_hint_textview);
        viewTo.setVisibility(View.VISIBLE);
        viewTo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hint is hidden before leaving; onActivityResult shows it again if the
                // contacts screen returns all three lists empty.
                if (tvAddAddressHint.isShown()) {
                    tvAddAddressHint.setVisibility(View.GONE);
                }
                Intent intent = new Intent();
                // The current lists travel to ContactsActivity, and its REQUEST_CHOOSE_CONTACT
                // result replaces all three lists and every chip.
                intent.putExtra("to", toList);
                intent.putExtra("cc", ccList);
                intent.putExtra("bcc", bccList);
                intent.setClass(MessageComposeWeiboStyle.this, ContactsActivity.class);
                startActivityForResult(intent, REQUEST_CHOOSE_CONTACT);
                overridePendingTransition(R.anim.activity_zoom_scale_bottom_up,
                        R.anim.activity_no_action);
            }
        });
        mContentView = findViewById(R.id.et_compose_content);
        mSubjectView = findViewById(R.id.et_compose_message_subject);
        mBatchButtonCamera=findViewById(R.id.compose_message_batch_camera);
        mBatchButtonAddPics = (ImageButton)findViewById(R.id.compose_message_batch_add_pics);
        mBatchButtonAddAttachments = findViewById(R.id.compose_message_batch_add_attachment);
        mBatchButtonKeyBoard=(ImageButton)findViewById(R.id.compose_message_batch_keyboard);
        mBatchButtonCenter = findViewById(R.id.compose_message_batch_center);
        subjectView = findViewById(R.id.compose_message_subject_view);
        layoutAttachment = findViewById(R.id.compose_message_attachments);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Clicks on attachment items go to ComposeAttachmentItemClickListener, which receives this
        // activity.
        layoutAttachment.setListener(listener);
        // Typed text is watched by DraftChangeWatcher, which receives this activity.
        mContentView.addTextChangedListener(mContentViewWatcher);
        mBatchButtonCamera.setOnClickListener(this);
        mBatchButtonAddPics.setOnClickListener(this);
        mBatchButtonAddAttachments.setOnClickListener(this);
        mBatchButtonKeyBoard.setOnClickListener(this);
        mBatchButtonCenter.setOnClickListener(this);
        mQuotedTextBar = findViewById(R.id.compose_message_quote_bar);
        mQuotedText = findViewById(R.id.quoted_text);
        // Input extra that lets the keyboard offer emoji in the quoted text editor.
        mQuotedText.getInputExtras(true).putBoolean("allowEmoji", true);
        mQuotedHTML = findViewById(R.id.quoted_html);
        mQuotedHTML.configure();
        // Touching the quoted HTML moves focus to the body editor; returning false still lets the
        // web view handle the touch itself.
        mQuotedHTML.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mContentView.requestFocus();
                return false;
            }
        });

        // The quote area starts hidden in NONE mode until source processing decides to show it.
        showOrHideQuotedText(QuotedTextMode.NONE);

        // A share or mailto intent counts as COMPOSE; initFromIntent has already filled
        // recipients, subject, body and attachments from it.
        if (initFromIntent(getIntent())) {
            mAction = Action.COMPOSE;
            mContentView.requestFocus();

        } else if (ACTION_FEEDBACK.equals(getIntent().getAction())) {
            mAction = Action.COMPOSE;
            mContentView.requestFocus();
            // Feedback is a plain compose with one fixed TO recipient added through the normal
            // chip path.
            addAddress(Message.RecipientType.TO, addressGroup, new Address("feedback@mailapp.example"));
        } else {
            /*
             * Check requested action. Possible values are ACTION_COMPOSE, ACTION_REPLY, ACTION_REPLY_ALL,
             * ACTION_FORWARD, ACTION_EDIT_DRAFT, ACTION_EDIT_NOTE.
             */
            String action = getIntent().getAction();
            if (ACTION_COMPOSE.equals(action)) {
                mAction = Action.COMPOSE;
                mContentView.requestFocus();
            } else if (ACTION_REPLY.equals(action)) {
                mAction = Action.REPLY;
            } else if (ACTION_REPLY_ALL.equals(action)) {
                mAction = Action.REPLY_ALL;
            } else if (ACTION_FORWARD.equals(action)) {
                mAction = Action.FORWARD;
            } else if (ACTION_EDIT_DRAFT.equals(action)) {
                mAction = Action.EDIT_DRAFT;
            } else if (ACTION_EDIT_NOTE.equals(action)) {
                mAction = Action.EDIT_NOTE;
            } else {
                AppLogger.error("MicroMail","MessageCompose was started with an unsupported action");
                mAction = Action.COMPOSE;
                mContentView.requestFocus();
            }
        }

        // The flag is false on every new instance, so the load starts once per creation;
        // processSourceMessage sets it after handling the message.
        if (!mSourceMessageProcessed) {
            if (mAction == Action.REPLY || mAction == Action.REPLY_ALL ||
                    mAction == Action.FORWARD || mAction == Action.EDIT_DRAFT || mAction == Action.EDIT_NOTE) {
                /*
                 * Load the referenced message; mListener receives the result.
                 */
                Account account = PreferencesManager.getPreferences(this).getAccount(mMessageReference.accountUuid);
                String folderName = mMessageReference.folderName;
                String sourceMessageUid = mMessageReference.uid;
                // The load is asynchronous; the compose fields fill in later, when mListener
                // receives the message.
                MessagingController.getInstance(getApplication()).loadMessageForView(account, folderName, sourceMessageUid, mListener);
            }
        }

        // Default quote style; forwards and reopened drafts override it later.
        mQuoteStyle = mAccount.getQuoteStyle();

        if (mAction == Action.REPLY || mAction == Action.REPLY_ALL) {
            // The flag stays on the reference until onSend, so the source message is marked only
            // after a send actually starts.
            mMessageReference.flag = Flag.ANSWERED;
        }

        if (mAction == Action.FORWARD) {
            mMessageReference.flag = Flag.FORWARD;
        }

        initAccounts();
    }

    /**
     * Keeps the accounts whose group id equals that of defaultAccount, enabling each; accounts
     * without a group id are skipped, and more than one match later causes a From chip.
     */
    private void initAccounts()
    {
        validAccounts.clear();

        for (Account account : accounts)
        {
            if (account.getGroupid() != null && account.getGroupid().equals(defaultAccount.getGroupid())) {
                account.setEnabled(true);
                validAccounts.add(account);
            }
        }
    }

    /**
     * Enables the center button when at least one of the three lists holds a valid address.
     * Example: TO holds only a malformed address and CC and BCC are empty, so all three checks
     * fail and the button is disabled.
     */
    private void toggleSendOrSave()
    {
        if (!addressValidtorCheck(toList) && !addressValidtorCheck(ccList) && !addressValidtorCheck(bccList)) {
            mBatchButtonCenter.setImageResource(GlobalField.themeMode.getId(R.drawable.btn_send));
            mode = OperateMode.SEND;
            mBatchButtonCenter.setEnabled(false);
        } else {
            mBatchButtonCenter.setImageResource(GlobalField.themeMode.getId(R.drawable.btn_send));
            mode = OperateMode.SEND;
            mBatchButtonCenter.setEnabled(true);
        }
    }

    /**
     * Checks whether the given recipient list contains at least one valid address.
     * 
     * @param toAddress
     *            CC list,BCC list,or To list;
     * 
     * @return true if a valid address was found, else false;
     */
    final boolean addressValidtorCheck(List<ContactInfo> toAddress) {
        // A new validator is built on each call; the loop stops at the first valid address, and an
        // empty list returns false.
        EmailAddressValidator emailValidator = new EmailAddressValidator();
        boolean isSendOrSaveEnabled = false;
        for (final ContactInfo address : toAddress) {
            if (emailValidator.isValidAddressOnly(address.getEmail())) {
                isSendOrSaveEnabled = true;
                break;
            }
        }
        return isSendOrSaveEnabled;
    }

    /**
     * Fills the compose fields from the loaded source message according to the current action.
     */
    final void processSourceMessage(Message message) {
        // The recipient area is shown before the fields are filled from the source.
        viewTo.setVisibility(View.VISIBLE);
        // A source without subject gets the default hint in the body editor; otherwise the hint is
        // cleared.
        if (StringUtils.isNullOrEmpty(message.getSubject())) {
            mContentView.setHint(R.string.default_content_hint);
        } else {
            mContentView.setHint(null);
        }
        try {
            switch (mAction) {
                case REPLY:
                case REPLY_ALL:
                    processMessageToReplyTo(message);
                    // A From chip is added only when more than one account shares the group and no
                    // From head exists yet.
                    if (validAccounts.size() > 1 && !blAddFromHead) {
                        addFrom(addressGroup);
                    }
                    mode = OperateMode.SEND;
                    mContentView.requestFocus();
                    break;
                case FORWARD:
                    processMessageToForward(message);
                    break;
                case EDIT_DRAFT:
                    processDraftMessage(message);
                    mContentView.requestFocus();
                    break;
                case EDIT_NOTE:
                    processDraftMessage(message);
                    mContentView.requestFocus();
                    break;
                default:
                    AppLogger.error("MicroMail", "processSourceMessage() called with unsupported action");
                    break;
            }
        } catch (MessagingException me) {
            AppLogger.warn("MicroMail", "Error while processing source message: ", me);
        } finally {
            mSourceMessageProcessed = true;
            mDraftNeedsSaving = false;
        }
        // The action and quote state may have changed, so the outgoing format is recomputed.
        updateMessageFormat();
    }

    /**
     * Fills a reply: subject with one Re: prefix, recipients, threading headers and the quote;
     * reply-all adds the other original recipients.
     */
    private void processMessageToReplyTo(Message message) throws MessagingException {
        if (message.getSubject() != null) {
            // Strip any existing reply prefixes before adding our own.
            final String subject = Pattern.compile("^((RE|\u56de\u590d)[:\uff1a\\s]\\s*)*", Pattern.CASE_INSENSITIVE)
                    .matcher(message.getSubject()).replaceFirst("");
            // Example: the subject RE: Re:Hello loses both prefixes to the pattern above, so the
            // field shows Re: Hello; a full-width colon or whitespace after a prefix is accepted
            // too.
            mSubjectView.setText("Re: " + subject);
        } else {
            mSubjectView.setText("");
        }

        Address[] replyToAddresses;
        // Reply-To wins over From when the source has any Reply-To address.
        if (message.getReplyTo().length > 0) {
            replyToAddresses = message.getReplyTo();
        } else {
            replyToAddresses = message.getFrom();
        }

        // If the reply would go to one of our own identities, reply to the original recipients instead.
        if (mAccount.isAnIdentity(replyToAddresses)) {
            replyToAddresses = message.getRecipients(Message.RecipientType.TO);
        }

        // Duplicate addresses are dropped inside addAddress, so the same contact never appears
        // twice in TO.
        addAddresses(Message.RecipientType.TO, addressGroup, replyToAddresses);

        // Threading headers are set only when the source has a Message-ID; References is built
        // from the source's References entries followed by a space and that Message-ID.
        if (message.getMessageId() != null && message.getMessageId().length() > 0) {
            mInReplyTo = message.getMessageId();

            if (message.getReferences() != null && message.getReferences().length > 0) {
                StringBuilder buffy = new StringBuilder();
                for (int i = 0; i < message.getReferences().length; i++) {
                    buffy.append(message.getReferences()[i]);
                }
                mReferences = buffy.toString() + " " + mInReplyTo;
            } else {
                mReferences = mInReplyTo;
            }
        } else {
            AppLogger.info("MicroMail", "could not get Message-ID.");
        }

        // Quote preparation is handed to PrepareQuation, started through execute with the argument
        // 0.
        new PrepareQuation(this).execute(0);

        // Reply-all also adds the original senders when Reply-To redirected the reply, then every
        // TO and CC address that is neither one of this account's identities nor among the
        // reply-to addresses; CC addresses stay CC.
        if (mAction == Action.REPLY_ALL) {
            if (message.getReplyTo().length > 0) {
                for (Address address : message.getFrom()) {
                    if (!mAccount.isAnIdentity(address)) {
                        addAddress(Message.RecipientType.TO, addressGroup, address);
                    }
                }
            }
            for (Address address : message.getRecipients(Message.RecipientType.TO)) {
                if (!mAccount.isAnIdentity(address) && !Utility.arrayContains(replyToAddresses, address)) {
                    addAddress(Message.RecipientType.TO, addressGroup, address);
                }
            }
            if (message.getRecipients(Message.RecipientType.CC).length > 0) {
                for (Address address : message.getRecipients(Message.RecipientType.CC)) {
                    if (!mAccount.isAnIdentity(address) && !Utility.arrayContains(replyToAddresses, address)) {
                        addAddress(Message.RecipientType.CC, addressGroup, address);
                    }
                }
            }
        }
    }

    /**
     * Fills a forward: subject with one Fwd: prefix, the HEADER quote style, the quote, and the
     * source attachments when the intent asked for them.
     */
    private void processMessageToForward(Message message) {
        String subject = message.getSubject();
        if (subject != null) {
            // Strip any existing forward prefixes before adding our own.
            final String strippedSubject = Pattern.compile("^((FWD?|\u8f6c\u53d1)[:\uff1a\\s]\\s*)*", Pattern.CASE_INSENSITIVE)
                    .matcher(message.getSubject()).replaceFirst("");
            // Example: FWD: Fw:Report loses both prefixes, since FWD? matches both FW and FWD, so
            // the field shows Fwd: Report.
            mSubjectView.setText("Fwd: " + strippedSubject);
        } else {
            // A null subject reaches setText as null, which a TextView shows as empty.
            mSubjectView.setText(subject);
        }
        // Forwards always quote with a header block, whatever quote style the account uses.
        mQuoteStyle = Account.QuoteStyle.HEADER;

        new PrepareQuation(this).execute(0);

        // The cast treats the loaded message as a local store message; attachments are copied only
        // on the first processing, only when the source has any, and only when the forward asked
        // for them.
        if (!mSourceMessageProcessed && ((LocalStore.LocalMessage) message).hasAttachments() && blIncludeAttachments) {
            processAttachments(message, 0, message, mAccount,
                    MessagingController.getInstance(PelvaraOAApplication.getContext()), attachmentLoadCallback);
        }
    }

    /**
     * Collects the source's attachment parts, shows each and decides whether sending must wait.
     * Example: 3 attachments of which 2 are already downloaded give addedCount 2, which differs
     * from attachmentCount 3, so the send button is disabled.
     */
    final void processAttachments(Part part, int depth, Message message, Account account,
            MessagingController controller, IAttachmentLoadCallback callback) {
        List<MailAttachmentInfo> attachmentInfos = new LinkedList<MailAttachmentInfo>();
        renderAttachments(message, 0, message, mAccount,
                MessagingController.getInstance(PelvaraOAApplication.getContext()), attachmentLoadCallback, attachmentInfos);
        // The count comes from the local message, not from the collected list; debug builds log
        // when the two differ.
        attachmentCount = ((LocalStore.LocalMessage) message).getAttachmentCount();
        if (GlobalField.DEBUG && attachmentCount != attachmentInfos.size()) {
            QdLogger.v(TAG, "attachmentCount not equal attachment list size!");
        }
        // An empty list leaves the button state untouched.
        if (attachmentInfos.size() > 0) {
            int addedCount = 0;
            for (MailAttachmentInfo info : attachmentInfos) {
                if (addAttachment(info, callback)) {
                    addedCount++;
                }
            }
            if (addedCount == attachmentCount) {
                // With every attachment present the button is enabled only if some recipient
                // address is valid, the same test toggleSendOrSave uses.
                if (addressValidtorCheck(toList) || addressValidtorCheck(ccList) || addressValidtorCheck(bccList)) {
                    mBatchButtonCenter.setEnabled(true);
                }
            } else {
                // Some attachments are not downloaded yet, sending must wait for them.
                mBatchButtonCenter.setEnabled(false);
            }
        }
    }

    /**
     * Walks the MIME tree depth-first, descending into every multipart body and collecting info
     * for each local attachment body part; text parts and other leaves are skipped, so the list
     * follows tree order.
     */
    private void renderAttachments(Part part, int depth, Message message, Account account,
            MessagingController controller, IAttachmentLoadCallback callback,
            List<MailAttachmentInfo> attachmentInfos) {
        if (part.getBody() instanceof Multipart) {
            Multipart mp = (Multipart) part.getBody();
            for (int i = 0; i < mp.getCount(); i++) {
                renderAttachments(mp.getBodyPart(i), depth + 1, message, account, controller, callback, attachmentInfos);
            }
        } else if (part instanceof LocalStore.LocalAttachmentBodyPart) {
            attachmentInfos.add(Util.populateMailAttachmentInfoFromPart(part, message));
        }
    }

    /**
     * Shows an attachment of the source message and adds it to the outgoing attachments
     * once it is downloaded.
     *
     * @return true if the attachment is downloaded and part of the attachment list.
     */
    private boolean addAttachment(MailAttachmentInfo info, IAttachmentLoadCallback callback) {
        // A null info counts as not added.
        if (info == null) {
            return false;
        }
        // Pictures get an image tile, other files a document row; both start loading by themselves
        // and report to attachmentLoadCallback.
        if (info.category == AttachmentViewUtils.Category.TYPE_PIC) {
            AttachmentImageForMessageCompose imageView = (AttachmentImageForMessageCompose) View.inflate(this,
                    R.layout.attachment_image_for_message_compose, null);
            imageView.populateFromMailInfo(mAccount, info, attachmentLoadCallback);
            imageView.autoLoad();
            imageView.setAttachmentClickListener(new ComposeAttachmentDeleteListener(this));
            imageView.setOnClickListener(new ImageAttachmentViewClickListener(this, imageView));
            layoutAttachment.addItem(imageView);
            // Only a file already on disk becomes an outgoing attachment now; one not yet
            // downloaded is shown but not added, and the method returns false.
            if (imageView.blDownloaded) {
                File file = imageView.getFile();
                Attachment attachment = new Attachment();
                attachment.uri = Uri.fromFile(file);
                attachment.contentType = MimeUtility.getMimeTypeByExtension(file.getName());
                attachment.name = file.getName();
                attachment.size = file.length();
                // Only the picture branch sets this mark; documents taken from the source leave it
                // false.
                attachment.blOriginAttachment = true;
                // Equality is by uri, so an attachment already in the list counts as added without
                // a second entry in attachments or infos.
                if (attachments.contains(attachment)) {
                    return true;
                }
                attachments.add(attachment);
                infos.add(info);
                return true;
            }
        } else {
            AttachmentViewForMessageCompose docView = (AttachmentViewForMessageCompose) View.inflate(this,
                    R.layout.attachment_view_for_message_compose, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            docView.populateFromMailInfo(mAccount, info, attachmentLoadCallback);
            docView.autoLoad();
            docView.setAttachmentClickListener(new ComposeAttachmentDeleteListener(this));
            docView.setOnClickListener(new DocAttachmentViewClickListener(this, docView));
            // Document rows get a 20-pixel top gap, a fixed height from resources and 85 percent
            // of the screen width; a 1080-pixel wide screen gives a width of 918.
            params.topMargin = 20;
            params.height = (int) PelvaraOAApplication.getContext().getResources()
                    .getDimension(R.dimen.compose_attachment_doc_height);
            params.width = (int) (GlobalField.screenWidth * 0.85);
            layoutAttachment.addView(docView, params);
            layoutAttachment.addDocView(docView);
            if (docView.blDownloaded) {
                File file = docView.getFile();
                Attachment attachment = new Attachment();
                attachment.uri = Uri.fromFile(file);
                attachment.contentType = MimeUtility.getMimeTypeByExtension(file.getName());
                attachment.name = file.getName();
                attachment.size = file.length();
                if (attachments.contains(attachment)) {
                    return true;
                }
                attachments.add(attachment);
                infos.add(info);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first attachment whose uri equals the given one; an unknown uri changes nothing,
     * and infos is left as it is.
     */
    protected void removeAttachment(Uri uri) {
        int index = -1;
        for (int i = 0, size = attachments.size(); i < size; i++) {
            if (uri.equals(attachments.get(i).uri)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            attachments.remove(index);
        }
    }

    /**
     * Restores a draft: its id, subject, recipients and threading headers, its attachments on
     * first processing, the identity from the identity header, and the split of the body into
     * typed text and quote using the stored offsets and lengths.
     */
    private void processDraftMessage(Message message) throws MessagingException {
        Account.MessageFormat messageFormat = null;
        // With this id set, sendMessage reports RESULT_OK to the caller.
        mDraftId = MessagingController.getInstance(getApplication()).getId(message);
        mSubjectView.setText(message.getSubject());

        if (message.getRecipients(Message.RecipientType.TO).length > 0) {
            addAddresses(Message.RecipientType.TO, addressGroup, message.getRecipients(Message.RecipientType.TO));
        }
        if (message.getRecipients(Message.RecipientType.CC).length > 0) {
            addAddresses(Message.RecipientType.CC, addressGroup, message.getRecipients(Message.RecipientType.CC));
        }
        Address[] bccRecipients = message.getRecipients(Message.RecipientType.BCC);
        if (bccRecipients.length > 0) {
            addAddresses(Message.RecipientType.BCC, addressGroup, bccRecipients);
        }

        // Read In-Reply-To header from draft
        final String[] inReplyTo = message.getHeader("In-Reply-To");
        if (inReplyTo != null && inReplyTo.length > 0) {
            mInReplyTo = inReplyTo[0];
        }

        // Read References header from draft
        final String[] references = message.getHeader("References");
        if (references != null && references.length > 0) {
            mReferences = references[0];
        }

        if (!mSourceMessageProcessed) {
            processAttachments(message, 0, message, mAccount,
                    MessagingController.getInstance(PelvaraOAApplication.getContext()), attachmentLoadCallback);
        }

        // Decode the identity header when loading a draft.
        Map<IdentityField, String> k9identity = new HashMap<IdentityField, String>();
        if (message.getHeader("X-K9mail-Identity") != null && message.getHeader("X-K9mail-Identity").length > 0
                && message.getHeader("X-K9mail-Identity")[0] != null) {
            k9identity = parseIdentityHeader(message.getHeader("X-K9mail-Identity")[0]);
        }

        Identity newIdentity = new Identity();
        // A stored signature turns signature use on; otherwise the source folder's account setting
        // and the current identity's signature apply.
        if (k9identity.containsKey(IdentityField.SIGNATURE)) {
            newIdentity.setSignatureUse(true);
            newIdentity.setSignature(k9identity.get(IdentityField.SIGNATURE));
        } else {
            newIdentity.setSignatureUse(message.getFolder().getAccount().getSignatureUse());
            newIdentity.setSignature(mIdentity.getSignature());
        }

        if (k9identity.containsKey(IdentityField.NAME)) {
            newIdentity.setName(k9identity.get(IdentityField.NAME));
            // A stored name or email marks the identity as changed, so buildIdentityHeader writes
            // them again on the next save.
            mIdentityChanged = true;
        } else {
            newIdentity.setName(mIdentity.getName());
        }

        if (k9identity.containsKey(IdentityField.EMAIL)) {
            newIdentity.setEmail(k9identity.get(IdentityField.EMAIL));
            mIdentityChanged = true;
        } else {
            newIdentity.setEmail(mIdentity.getEmail());
        }
        // Reply-To is always taken from the identity that was current before the draft loaded.
        newIdentity.setReplyTo(mIdentity.getReplyTo());
        mIdentity = newIdentity;

        // A stored original-message reference replaces mMessageReference only if its account still
        // exists; otherwise the reference becomes null and onSend sets no flag.
        if (k9identity.containsKey(IdentityField.ORIGINAL_MESSAGE)) {
            mMessageReference = null;
            try {
                String originalMessage = k9identity.get(IdentityField.ORIGINAL_MESSAGE);
                MessageReference messageReference = new MessageReference(originalMessage);

                // Check if this is a valid account in our database
                if (PreferencesManager.getPreferences(getApplicationContext())
                        .getAccount(messageReference.accountUuid) != null) {
                    mMessageReference = messageReference;
                }
            } catch (MessagingException e) {
                AppLogger.warn("MicroMail", "Could not decode message reference in identity.", e);
            }
        }

        // The cursor position defaults to 0 when the field is absent or not a number.
        int cursorPosition = 0;
        if (k9identity.containsKey(IdentityField.CURSOR_POSITION)) {
            try {
                cursorPosition = Integer.valueOf(k9identity.get(IdentityField.CURSOR_POSITION));
            } catch (Exception e) {
                AppLogger.warn("MicroMail", "Could not parse cursor position for MessageCompose; continuing.", e);
                cursorPosition = 0;
            }
        }

        // Without a stored length the draft was not composed here; the quote is extracted from the body.
        final boolean noLength = k9identity.get(IdentityField.LENGTH) == null;
        // Example: an identity with l=12 and o=0 gives bodyLength 12 and bodyOffset 0; a missing l
        // gives length 0 and routes HTML drafts to quote extraction. Footer and plain values stay
        // null when absent.
        Integer bodyLength = k9identity.get(IdentityField.LENGTH) != null
                ? Integer.valueOf(k9identity.get(IdentityField.LENGTH)) : 0;
        Integer bodyOffset = k9identity.get(IdentityField.OFFSET) != null
                ? Integer.valueOf(k9identity.get(IdentityField.OFFSET)) : 0;
        Integer bodyFooterOffset = k9identity.get(IdentityField.FOOTER_OFFSET) != null
                ? Integer.valueOf(k9identity.get(IdentityField.FOOTER_OFFSET)) : null;
        Integer bodyPlainLength = k9identity.get(IdentityField.PLAIN_LENGTH) != null
                ? Integer.valueOf(k9identity.get(IdentityField.PLAIN_LENGTH)) : null;
        Integer bodyPlainOffset = k9identity.get(IdentityField.PLAIN_OFFSET) != null
                ? Integer.valueOf(k9identity.get(IdentityField.PLAIN_OFFSET)) : null;
        // The stored quote style name selects the enum constant; without one the account's style
        // applies.
        mQuoteStyle = k9identity.get(IdentityField.QUOTE_STYLE) != null
                ? Account.QuoteStyle.valueOf(k9identity.get(IdentityField.QUOTE_STYLE))
                : mAccount.getQuoteStyle();

        // The quote is shown unless a branch below finds nothing to quote.
        QuotedTextMode quotedMode = QuotedTextMode.SHOW;

        String messageFormatString = k9identity.get(IdentityField.MESSAGE_FORMAT);
        // A missing format means HTML, while a format name that cannot be read leaves
        // messageFormat null, which shows the draft as plain text.
        if (messageFormatString != null) {
            try {
                messageFormat = Account.MessageFormat.valueOf(messageFormatString);
            } catch (Exception e) {
                // Unknown format; handled as plain text below.
            }
        } else {
            messageFormat = Account.MessageFormat.HTML;
        }

        if (messageFormat == null) {
            // This message probably wasn't created by us. Show it as plain text.
            mContentView.setText(getBodyTextFromMessage(message, SimpleMessageFormat.TEXT));
            // The cursor goes after the text; mForcePlainText later makes updateMessageFormat send
            // TEXT whenever the quote is included.
            mContentView.setSelection(getBodyTextFromMessage(message, SimpleMessageFormat.TEXT).length());
            mForcePlainText = true;
            showOrHideQuotedText(quotedMode);
        } else {
            if (messageFormat == Account.MessageFormat.HTML) {
                // HTML drafts need a text/html part; without one there is nothing to quote and the
                // quote area is hidden.
                Part part = MimeUtility.findFirstPartByMimeType(message, "text/html");
                if (part != null) {
                    mQuotedTextFormat = SimpleMessageFormat.HTML;
                    String text = MimeUtility.getTextFromPart(part);
                    AppLogger.info("MicroMail", "Loading message with offset " + bodyOffset + ", length "
                            + bodyLength + ". Text length is " + text.length() + ".");

                    // Without a stored length QuotationDeal extracts the quote, which is wrapped
                    // in html, head and body tags when it lacks them; the body editor gets the
                    // expanded preview with the cursor at its end, and no quote hides the area.
                    if (noLength) {
                        String quoteReal = QuotationDeal.getQuotationText(text, message.getSubject(), false)
                                .getQuoteReal();
                        StringBuilder quotedHtml = new StringBuilder();
                        if (quoteReal != null) {
                            if (!quoteReal.startsWith("<html>")) {
                                quotedHtml.append("<html><head></head><body>");
                            }
                            quotedHtml.append(quoteReal);
                            if (!quoteReal.endsWith("</html>")) {
                                quotedHtml.append("</body></html>");
                            }
                        } else {
                            quotedMode = QuotedTextMode.HIDE;
                        }
                        String previewExpand = ((LocalStore.LocalMessage) message).getPreviewExpand();
                        cursorPosition = previewExpand.length();
                        mContentView.setText(previewExpand);
                        mQuotedHTML.setText(mAccount.getUuid(), quotedHtml.toString(), "text/html");
                    } else {
                        // Grab our reply text.
                        String bodyText = text.substring(bodyOffset, bodyOffset + bodyLength);
                        // Example: offset 50 and length 20 make the typed text characters 50 to 69
                        // of the HTML; an account signature found inside it is cut off at its
                        // first occurrence before the text is converted to plain text for the
                        // editor.
                        if (!StringUtils.isNullOrEmpty(mAccount.getSignature())
                                && bodyText.contains(mAccount.getSignature())) {
                            bodyText = bodyText.substring(0, bodyText.indexOf(mAccount.getSignature()));
                        }
                        cursorPosition = HtmlConverter.htmlToText(bodyText).length();
                        mContentView.setText(HtmlConverter.htmlToText(bodyText));

                        // Regenerate the quoted html without our user content in it.
                        StringBuilder quotedHtml = new StringBuilder();
                        // The quote is the HTML without the typed range; with the same numbers it
                        // is characters 0 to 49 plus everything from 70 on, both insertion points
                        // return to offset 50, and a stored footer offset overrides the footer
                        // point.
                        quotedHtml.append(text.substring(0, bodyOffset));
                        quotedHtml.append(text.substring(bodyOffset + bodyLength));
                        if (quotedHtml.length() > 0) {
                            mQuotedHtmlContent = new InsertableHtmlContent();
                            mQuotedHtmlContent.setQuotedContent(quotedHtml);
                            mQuotedHtmlContent.setHeaderInsertionPoint(bodyOffset);
                            if (bodyFooterOffset != null) {
                                mQuotedHtmlContent.setFooterInsertionPoint(bodyFooterOffset);
                            } else {
                                mQuotedHtmlContent.setFooterInsertionPoint(bodyOffset);
                            }
                            mQuotedHTML.setText(mAccount.getUuid(), mQuotedHtmlContent.getQuotedContent(), "text/html");
                        } else {
                            quotedMode = QuotedTextMode.HIDE;
                        }
                    }
                } else {
                    quotedMode = QuotedTextMode.HIDE;
                }

                // When plain-text offsets were stored the text/plain part also fills the plain
                // quote editor, leaving the body editor as the HTML branch set it.
                if (bodyPlainOffset != null && bodyPlainLength != null) {
                    processSourceMessageText(message, bodyPlainOffset, bodyPlainLength, false);
                }
            } else if (messageFormat == Account.MessageFormat.TEXT) {
                mQuotedTextFormat = SimpleMessageFormat.TEXT;
                // Plain drafts fill both the body editor and the plain quote editor from the
                // text/plain part.
                processSourceMessageText(message, bodyOffset, bodyLength, true);
            } else {
                AppLogger.warn("MicroMail", "Unhandled message format.");
            }

            // Set the cursor position if we have it.
            try {
                // setSelection throws for a position beyond the text length; catching it lets
                // loading finish with the cursor where it was.
                mContentView.setSelection(cursorPosition);
            } catch (Exception e) {
                AppLogger.warn("MicroMail", "Could not set cursor position in MessageCompose; ignoring.", e);
            }

            showOrHideQuotedText(quotedMode);
        }
    }

    /**
     * Parse an identity string. Handles both the versioned query-string format and the legacy
     * colon-separated base64 format.
     *
     * @param identityString
     * @return Identity values mapped by field.
     */
    private Map<IdentityField, String> parseIdentityHeader(final String identityString) {
        Map<IdentityField, String> identity = new HashMap<IdentityField, String>();

        Log.d("MicroMail", "Decoding identity: " + identityString);

        if (identityString != null && identityString.length() > 0) {
            // The versioned format needs the marker plus at least two more characters, and the
            // rest is parsed as an encoded query. Example: !l=5&o=0&f=HTML yields LENGTH 5, OFFSET
            // 0 and MESSAGE_FORMAT HTML.
            if (identityString.charAt(0) == IDENTITY_VERSION_1.charAt(0) && identityString.length() > 2) {
                Uri.Builder builder = new Uri.Builder();
                builder.encodedQuery(identityString.substring(1));
                Uri uri = builder.build();
                // Only keys named by IdentityField are looked up, so any other query key is
                // ignored.
                for (IdentityField key : IdentityField.values()) {
                    String value = uri.getQueryParameter(key.value());
                    if (value != null) {
                        identity.put(key, value);
                    }
                }

                AppLogger.info("MicroMail", "Decoded identity: " + identity.toString());

                // Sanity check our Integers so that recipients of this result don't have to.
                for (IdentityField key : IdentityField.getIntegerFields()) {
                    if (identity.get(key) != null) {
                        try {
                            Integer.parseInt(identity.get(key));
                        } catch (NumberFormatException e) {
                            AppLogger.warn("MicroMail", "Invalid " + key.name() + " field in identity: " + identity.get(key));
                        }
                    }
                }
            } else {
                // Legacy identity
                AppLogger.info("MicroMail", "Got a saved legacy identity: " + identityString);
                // Legacy headers are colon-separated base64 tokens in the fixed order length,
                // signature, name, email and quoted-text mode; missing trailing tokens leave those
                // keys out.
                StringTokenizer tokenizer = new StringTokenizer(identityString, ":", false);

                // First item is the body length.
                if (tokenizer.hasMoreTokens()) {
                    String bodyLengthS = Utility.base64Decode(tokenizer.nextToken());
                    try {
                        // Going through Integer normalises the length text, and a non-numeric
                        // value is left out with a warning.
                        identity.put(IdentityField.LENGTH, Integer.valueOf(bodyLengthS).toString());
                    } catch (Exception e) {
                        AppLogger.warn("MicroMail", "Unable to parse bodyLength '" + bodyLengthS + "'");
                    }
                }
                if (tokenizer.hasMoreTokens()) {
                    identity.put(IdentityField.SIGNATURE, Utility.base64Decode(tokenizer.nextToken()));
                }
                if (tokenizer.hasMoreTokens()) {
                    identity.put(IdentityField.NAME, Utility.base64Decode(tokenizer.nextToken()));
                }
                if (tokenizer.hasMoreTokens()) {
                    identity.put(IdentityField.EMAIL, Utility.base64Decode(tokenizer.nextToken()));
                }
                if (tokenizer.hasMoreTokens()) {
                    identity.put(IdentityField.QUOTED_TEXT_MODE, Utility.base64Decode(tokenizer.nextToken()));
                }
            }
        }

        return identity;
    }

    /**
     * Pads the account email with three spaces on each side, the same padding createTextViewTwo
     * gives address chips, and shows it on the From chip.
     */
    private void updateFrom() {
        StringBuilder airString = new StringBuilder();
        airString.append(' ').append(' ').append(' ').append(mAccount.getEmail()).append(' ').append(' ').append(' ');
        tvFrom.setText(airString.toString());
    }

    /**
     * Pull out the parts of the now loaded source message and apply them to the new message
     * depending on the type of message being composed.
     *
     * @param message Source message
     * @param bodyOffset Insertion point for reply.
     * @param bodyLength Length of reply.
     * @param viewMessageContent Update mContentView or not.
     */
    private void processSourceMessageText(Message message, Integer bodyOffset, Integer bodyLength,
            boolean viewMessageContent) {
        Part textPart = MimeUtility.findFirstPartByMimeType(message, "text/plain");
        if (textPart != null) {
            String text = MimeUtility.getTextFromPart(textPart);
            AppLogger.info("MicroMail", "Loading message with offset " + bodyOffset + ", length " + bodyLength
                    + ". Text length is " + text.length() + ".");

            // If we had a body length (and it was valid), separate the composition from the quoted text
            // and put them in their respective places in the UI.
            if (bodyLength != null && bodyLength + 1 < text.length()) {
                // Example: text Hi, two newlines, then > old (9 characters) with offset 0 and
                // length 2 gives the typed text Hi; the two newlines after it are skipped as
                // top-posting and the quote is > old.
                String bodyText = text.substring(bodyOffset, bodyOffset + bodyLength);

                // Regenerate the quoted text without our user content in it nor added newlines.
                StringBuilder quotedText = new StringBuilder();
                if (bodyOffset == 0 && text.substring(bodyLength, bodyLength + 2).equals("\n\n")) {
                    // top-posting: ignore two newlines at start of quote
                    quotedText.append(text.substring(bodyLength + 2));
                } else if (bodyOffset + bodyLength == text.length()
                        && text.substring(bodyOffset - 1, bodyOffset).equals("\n")) {
                    // bottom-posting: ignore newline at end of quote
                    quotedText.append(text.substring(0, bodyOffset - 1));
                } else {
                    // Otherwise the quote is everything before and after the typed range. For
                    // bottom-posting, text > old, newline, Hi (8 characters) with offset 6 and
                    // length 2 ends the text after a newline, so the branch above drops that
                    // newline and the quote is > old.
                    quotedText.append(text.substring(0, bodyOffset));
                    quotedText.append(text.substring(bodyOffset + bodyLength));
                }

                if (viewMessageContent) {
                    mContentView.setText(bodyText);
                }
                mQuotedText.setText(quotedText.toString());
            } else if (viewMessageContent) {
                // Without a usable length the whole plain text goes to the body editor when
                // requested.
                mContentView.setText(text);
            }
        }
    }

    /**
     * @param message Message to load.
     * @param format Format to use.
     * @return Text of message to display.
     */
    final String getBodyTextFromMessage(final Message message, final SimpleMessageFormat format) {
        Part part;
        // Each branch prefers the HTML part and falls back to the plain part, converting between
        // the two as needed, so a message with both parts always uses its HTML.
        if (format == SimpleMessageFormat.HTML) {
            // HTML takes precedence, then text.
            part = MimeUtility.findFirstPartByMimeType(message, "text/html");
            if (part != null) {
               AppLogger.info("MicroMail","getBodyTextFromMessage: HTML requested, HTML found.");
                return MimeUtility.getTextFromPart(part);
            }
            part = MimeUtility.findFirstPartByMimeType(message, "text/plain");
            if (part != null) {
               AppLogger.info("MicroMail","getBodyTextFromMessage: HTML requested, text found.");
                return HtmlConverter.textToHtml(MimeUtility.getTextFromPart(part), true);
            }
        } else if (format == SimpleMessageFormat.TEXT) {
            // HTML is converted to text first, then plain text is used.
            part = MimeUtility.findFirstPartByMimeType(message, "text/html");
            if (part != null) {
               AppLogger.info("MicroMail","getBodyTextFromMessage: Text requested, HTML found.");
                return HtmlConverter.htmlToText(MimeUtility.getTextFromPart(part));
            }
            part = MimeUtility.findFirstPartByMimeType(message, "text/plain");
            if (part != null) {
               AppLogger.info("MicroMail","getBodyTextFromMessage: Text requested, text found.");
                return MimeUtility.getTextFromPart(part);
            }
        }
        // If we had nothing interesting, return an empty string.
        return "";
    }

    /**
     * Quote an original message as plain text, either with a prefix before each line or with
     * a header block describing the original message.
     *
     * @param message
     *         The original message that is being replied to. Never {@code null}.
     * @param bodyText
     *         The text body of the {@code message}.
     * @param quoteStyle
     *         Never {@code null}.
     * @return The quoted text.
     * @throws MessagingException
     */
    final String quoteOriginalTextMessage(final Message message, String bodyText, Account.QuoteStyle quoteStyle)
            throws MessagingException {
        if (bodyText == null) {
            bodyText = "";
        }
        // PREFIX style puts a separator line naming the sender above the wrapped body, with the
        // prefix in front of every line.
        if (quoteStyle == Account.QuoteStyle.PREFIX) {
            StringBuilder quotedText = new StringBuilder(bodyText.length() + QUOTE_BUFFER_LENGTH);
            quotedText.append(
                    String.format(getString(R.string.message_compose_quote_header_separator),
                            Address.toString(message.getFrom())));
            final String prefix = mAccount.getQuotePrefix();
            // Escape the $ symbol because we're going to use it in a replaceAll().
            // Then "^" before each line.
            quotedText.append(Utility.wrap(bodyText, REPLY_WRAP_LINE_WIDTH - prefix.length()).replaceAll("(?m)^", prefix.replaceAll("(\\\\|\\$)", "\\\\$1")));
            // Example: prefix > and space turns wrapped text a, newline, b into > a, newline, > b;
            // backslashes and dollar signs in the prefix are escaped first so replaceAll uses it
            // literally, and carriage returns are then removed.
            bodyText = quotedText.toString().replaceAll("\\\r", "");
        } else if (quoteStyle == Account.QuoteStyle.HEADER) {
            // The header block lists only the fields the source has, leaving out an empty or
            // absent From, date, TO, CC or subject, and a blank line separates it from the body.
            StringBuilder quotedText = new StringBuilder(bodyText.length() + QUOTE_BUFFER_LENGTH);
            quotedText.append("\n");
            quotedText.append(getString(R.string.original_message)).append("\n");
            if (message.getFrom() != null && Address.toString(message.getFrom()).length() != 0) {
                quotedText.append(getString(R.string.message_compose_quote_header_from)).append(" ")
                        .append(Address.toString(message.getFrom())).append("\n");
            }
            if (message.getSentDate() != null) {
                quotedText.append(getString(R.string.message_compose_quote_header_send_date)).append(" ")
                        .append(message.getSentDate()).append("\n");
            }
            if (message.getRecipients(Message.RecipientType.TO) != null
                    && message.getRecipients(Message.RecipientType.TO).length != 0) {
                quotedText.append(getString(R.string.message_compose_quote_header_to)).append(" ")
                        .append(Address.toString(message.getRecipients(Message.RecipientType.TO))).append("\n");
            }
            if (message.getRecipients(Message.RecipientType.CC) != null
                    && message.getRecipients(Message.RecipientType.CC).length != 0) {
                quotedText.append(getString(R.string.message_compose_quote_header_cc)).append(" ")
                        .append(Address.toString(message.getRecipients(Message.RecipientType.CC))).append("\n");
            }
            if (message.getSubject() != null) {
                quotedText.append(getString(R.string.message_compose_quote_header_subject)).append(" ")
                        .append(message.getSubject()).append("\n");
            }
            quotedText.append("\n").append(bodyText);
            bodyText = quotedText.toString();
        }
        // Any other quote style returns the body unchanged, with null turned into an empty string.
        return bodyText;
    }

    /**
     * Wraps the source HTML as a quote. findInsertionPoints marks where a header and footer go;
     * PREFIX then adds a sent-time and sender line with a bordered blockquote, HEADER a bold field
     * list inside a blockquote. mSourceMessage must be set, as its date and fields are read.
     */
    final InsertableHtmlContent quoteOriginalHtmlMessage(final Message message,
                                                         String bodyText, Account.QuoteStyle quoteStyle) throws MessagingException {
        InsertableHtmlContent insertable = findInsertionPoints(bodyText);
        if (quoteStyle == Account.QuoteStyle.PREFIX) {
            StringBuilder header = new StringBuilder(QUOTE_BUFFER_LENGTH).append("<div class=\"gmail_quote\">");
            StringBuilder headerContent = new StringBuilder();
            // The send time is formatted as yyyy-MM-dd HH:mm:ss, and the separator string loses a
            // trailing newline before the sender is filled in.
            headerContent.append(getString(R.string.message_compose_quote_header_send_time,MessageHelper.getInstance(PelvaraOAApplication.getContext()).formatDate(mSourceMessage.getSentDate(), "yyyy-MM-dd HH:mm:ss")));
            headerContent.append(',').append(' ').append(String.format(
                    getString(R.string.message_compose_quote_header_separator).replaceAll("\n$", ""),
                    Address.toString(message.getFrom())));
            header.append(HtmlConverter.textToHtmlFragment(headerContent.toString())).append(
                    "<blockquote class=\"gmail_quote\" " +
                            "style=\"margin: 0pt 0pt 0pt 0.8ex; border-left: 1px solid rgb(204, 204, 204); padding-left: 1ex;\">\n");
            // The header goes in first, and insertIntoQuotedHeader moves the footer point by its
            // length, so the footer still lands before the closing tag.
            insertable.insertIntoQuotedHeader(header.toString());
            insertable.insertIntoQuotedFooter("</blockquote></div>");
        } else if (quoteStyle == Account.QuoteStyle.HEADER) {
            StringBuilder header = new StringBuilder();
            header.append("<div class=\"gmail_quote\">");
            header.append("<blockquote class=\"gmail_quote\" ");
            header.append("style='font-size:10.0pt;font-family:\"Tahoma\",\"sans-serif\";padding:3.0pt 0in 0in 0in'>\n");
            if (mSourceMessage.getFrom() != null && Address.toString(mSourceMessage.getFrom()).length() != 0) {
                header.append("<b>").append(getString(R.string.message_compose_quote_header_from)).append("</b> ")
                        .append(HtmlConverter.textToHtmlFragment(Address.toString(mSourceMessage.getFrom())))
                        .append("<br>\n");
            }
            if (mSourceMessage.getSentDate() != null) {
                header.append("<b>").append(getString(R.string.message_compose_quote_header_send_date)).append("</b> ")
                        .append(mSourceMessage.getSentDate()).append("<br>\n");
            }
            if (mSourceMessage.getRecipients(Message.RecipientType.TO) != null
                    && mSourceMessage.getRecipients(Message.RecipientType.TO).length != 0) {
                header.append("<b>").append(getString(R.string.message_compose_quote_header_to)).append("</b> ")
                        .append(HtmlConverter.textToHtmlFragment(
                                Address.toString(mSourceMessage.getRecipients(Message.RecipientType.TO))))
                        .append("<br>\n");
            }
            if (mSourceMessage.getRecipients(Message.RecipientType.CC) != null
                    && mSourceMessage.getRecipients(Message.RecipientType.CC).length != 0) {
                header.append("<b>").append(getString(R.string.message_compose_quote_header_cc)).append("</b> ")
                        .append(HtmlConverter.textToHtmlFragment(
                                Address.toString(mSourceMessage.getRecipients(Message.RecipientType.CC))))
                        .append("<br>\n");
            }
            if (mSourceMessage.getSubject() != null) {
                header.append("<b>").append(getString(R.string.message_compose_quote_header_subject)).append("</b> ")
                        .append(HtmlConverter.textToHtmlFragment(mSourceMessage.getSubject())).append("<br>\n");
            }
            insertable.insertIntoQuotedHeader(header.toString());
            insertable.insertIntoQuotedFooter("</blockquote></div>");
        }
        return insertable;
    }

    /**
     * Finds where a quote header and footer go, adding html or head wrappers when missing. The
     * header point follows the opening body tag, else the head tag, else an inserted head; the
     * footer point precedes the last closing body tag, else the last closing html tag, else the
     * end.
     */
    private InsertableHtmlContent findInsertionPoints(final String htmlBody) {
        InsertableHtmlContent insertable = new InsertableHtmlContent();
        // Null or empty HTML gives empty content with both points at 0.
        if (htmlBody == null || htmlBody.equals("")) {
            return insertable;
        }

        // matches() is used because each pattern spans the whole string; group 1 is the tag
        // itself, so end(1) is the offset right after it.
        Matcher htmlMatcher = FIND_INSERTION_POINT_HTML.matcher(htmlBody);
        boolean hasHtmlTag = htmlMatcher.matches();
        Matcher headMatcher = FIND_INSERTION_POINT_HEAD.matcher(htmlBody);
        boolean hasHeadTag = headMatcher.matches();
        Matcher bodyMatcher = FIND_INSERTION_POINT_BODY.matcher(htmlBody);
        boolean hasBodyTag = bodyMatcher.matches();

       AppLogger.info("MicroMail","Open: hasHtmlTag:" + hasHtmlTag + " hasHeadTag:" + hasHeadTag
                + " hasBodyTag:" + hasBodyTag);
        // Insert the top fragment.
        if (hasBodyTag) {
            // Handle <body> tag.
            insertable.setQuotedContent(new StringBuilder(htmlBody));
            // Example: for <html><body>Hi</body></html> the header point is 12, right after
            // <body>, and the footer point found below is 14, the start of </body>.
            insertable.setHeaderInsertionPoint(
                    bodyMatcher.end(FIND_INSERTION_POINT_FIRST_GROUP));
        } else if (hasHeadTag) {
            // Handle <head> tag.
            insertable.setQuotedContent(new StringBuilder(htmlBody));
            insertable.setHeaderInsertionPoint(
                    headMatcher.end(FIND_INSERTION_POINT_FIRST_GROUP));
        } else if (hasHtmlTag) {
            // Handle <html> tag.  Need to insert a <head> tag.
            StringBuilder htmlContent = new StringBuilder(htmlBody);
            // The head element goes right after the html tag, and the header point lies right
            // after that head element.
            htmlContent.insert(
                    htmlMatcher.end(FIND_INSERTION_POINT_FIRST_GROUP),
                    FIND_INSERTION_POINT_HEAD_CONTENT);
            insertable.setQuotedContent(htmlContent);
            insertable.setHeaderInsertionPoint(
                    htmlMatcher.end(FIND_INSERTION_POINT_FIRST_GROUP) +
                            FIND_INSERTION_POINT_HEAD_CONTENT.length());
        } else {
            // Handle raw html (with no <html> tag).
            StringBuilder htmlContent = new StringBuilder(htmlBody);
            // Prepend <html><head></head>
            htmlContent.insert(0, FIND_INSERTION_POINT_HEAD_CONTENT);
            // Inserting at 0 twice leaves the doctype and html prefix first and the head after it;
            // the header point is the sum of both lengths, directly before the original content.
            htmlContent.insert(0, FIND_INSERTION_POINT_HTML_CONTENT);
            // Append </html>
            htmlContent.append(FIND_INSERTION_POINT_HTML_END_CONTENT);
            insertable.setQuotedContent(htmlContent);
            insertable.setHeaderInsertionPoint(
                    FIND_INSERTION_POINT_HTML_CONTENT.length() + FIND_INSERTION_POINT_HEAD_CONTENT.length());
        }

        // The closing tags are searched in the possibly extended content, so the footer point
        // refers to the same string as the header point.
        htmlMatcher = FIND_INSERTION_POINT_HTML_END.matcher(insertable.getQuotedContent());
        boolean hasHtmlEndTag = htmlMatcher.matches();
        bodyMatcher = FIND_INSERTION_POINT_BODY_END.matcher(insertable.getQuotedContent());
        boolean hasBodyEndTag = bodyMatcher.matches();
       AppLogger.info("MicroMail","Close: hasHtmlEndTag:" + hasHtmlEndTag + " hasBodyEndTag:" + hasBodyEndTag);
        // Insert the bottom fragment.
        if (hasBodyEndTag) {
            // Handle </body> tag.
            insertable.setFooterInsertionPoint(bodyMatcher.start(FIND_INSERTION_POINT_FIRST_GROUP));
        } else if (hasHtmlEndTag) {
            // Handle </html> tag.
            insertable.setFooterInsertionPoint(htmlMatcher.start(FIND_INSERTION_POINT_FIRST_GROUP));
        } else {
            // Append to end of document.
            insertable.setFooterInsertionPoint(insertable.getQuotedContent().length());
        }
        return insertable;
    }

    /**
     * Add address views to the address group.
     *
     * @param addresses
     */
    private void addAddresses(Message.RecipientType type, LineWrapViewGroup addgroup, Address[] addresses) {
        if (addresses != null) {
            for (Address addr : addresses) {
                addAddress(type, addgroup, addr);
            }
        }
    }

    /**
     * Add the account's own address as sender to the address group.
     *
     * @param addgroup
     */
    private void addFrom(LineWrapViewGroup addgroup) {
        // The email is passed twice so the personal part, which the chip displays, is the email as
        // well.
        Address addr = new Address(mAccount.getEmail(), mAccount.getEmail());
        addAddress(Message.RecipientType.FROM, addgroup, addr);
    }

    /**
     * Adds one chip, creating the type's head label first if needed, and records TO, CC and BCC
     * contacts in their list; a duplicate returns before any chip is made. The first CC, BCC or
     * From chip shares a container with its head; afterwards the scroll view is resized.
     */
    private void addAddress(Message.RecipientType type, LineWrapViewGroup addgroup, Address address) {

        // The placeholder hint disappears as soon as any address arrives.
        if (address != null && tvAddAddressHint.getVisibility() == View.VISIBLE) {
            tvAddAddressHint.setVisibility(View.GONE);
        }

        TextView tvHead = null;
        int headColor = 0;

        switch (type) {
            case TO:
                headColor = getResources().getColor(GlobalField.themeMode.getId(R.color.address_head_color_to));
                tvHead = createTextViewOne(getResources().getString(R.string.message_compose_to),
                        headColor);
                // Each type's head is added to the group once; the bl*Head flags track that and
                // are reset whenever the group is rebuilt.
                if (!blAddToHead) {
                    addgroup.addView(tvHead);
                    blAddToHead = true;
                }
                // Contacts are compared through arrayContains; a duplicate returns here, so no
                // chip is added for it and the list stays unchanged.
                ContactInfo contact = new ContactInfo(address.getPersonal(), address.getAddress());
                if (!Utility.arrayContains(toList.toArray(EMPTY_CONTACTINFO_ARRAY), contact)) {
                    toList.add(contact);
                    mDraftNeedsSaving = true;
                    toggleSendOrSave();
                } else {
                    return;
                }
                break;
            case CC:
                headColor = getResources().getColor(GlobalField.themeMode.getId(R.color.address_head_color_cc));
                tvHead = createTextViewOne(getResources().getString(R.string.message_compose_cc),
                        headColor);
                if (!blAddCcHead) {
                    addgroup.addView(tvHead);
                    blAddCcHead = true;
                }
                ContactInfo contact_CC = new ContactInfo(address.getPersonal(), address.getAddress());
                if (!Utility.arrayContains(ccList.toArray(EMPTY_CONTACTINFO_ARRAY), contact_CC)) {
                    ccList.add(contact_CC);
                    mDraftNeedsSaving = true;
                    toggleSendOrSave();
                } else {
                    return;
                }
                break;
            case BCC:
                headColor = getResources().getColor(GlobalField.themeMode.getId(R.color.address_head_color_bcc));
                tvHead = createTextViewOne(getResources().getString(R.string.message_compose_bcc),
                        headColor);
                if (!blAddBccHead) {
                    addgroup.addView(tvHead);
                    blAddBccHead = true;
                }
                ContactInfo contact_BCC = new ContactInfo(address.getPersonal(), address.getAddress());
                if (!Utility.arrayContains(bccList.toArray(EMPTY_CONTACTINFO_ARRAY), contact_BCC)) {
                    bccList.add(contact_BCC);
                    mDraftNeedsSaving = true;
                    toggleSendOrSave();
                } else {
                    return;
                }
                break;
            // From is kept in no list; its chip only shows the sending account.
            case FROM:
                headColor = getResources().getColor(GlobalField.themeMode.getId(R.color.address_head_color_from));
                tvHead = createTextViewOne(getResources().getString(R.string.message_compose_from),
                        headColor);
                if (!blAddFromHead) {
                    addgroup.addView(tvHead);
                    blAddFromHead = true;
                }
                break;
            default:
                break;
        }

        TextView tvAddress = null;

        if (type == Message.RecipientType.TO) {

            tvAddress = createTextViewTwo(type, address.getPersonal(), headColor);
            addgroup.addView(tvAddress);

        } else {

            // For CC, BCC and From the head is taken out of the group again; for the first chip of
            // the type it sits top-aligned, with a right margin, in a container beside that chip,
            // while later chips go straight into the group.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvHead.getLayoutParams();
            addgroup.removeView(tvHead);

            LinearLayout llContainer = new LinearLayout(PelvaraOAApplication.getContext());

            layoutParams.gravity = Gravity.TOP;
            layoutParams.rightMargin = (int) getResources().getDimension(
                    R.dimen.tv_compose_message_head_marginRight);
            layoutParams.topMargin = 0;

            tvHead.setGravity(Gravity.TOP);

            RelativeLayout rlHead = new RelativeLayout(PelvaraOAApplication.getContext());
            rlHead.addView(tvHead);

            llContainer.addView(rlHead, layoutParams);

            tvAddress = createTextViewTwo(type, address.getPersonal(), headColor);

            switch (type) {
                case CC:
                    // addCC, addBcc and addFrom are true until the first chip of their type has
                    // been placed with its head.
                    if (addCC) {
                        llContainer.addView(tvAddress);
                        addgroup.addView(llContainer);
                        addCC = false;
                    } else {
                        addgroup.addView(tvAddress);
                    }
                    break;
                case BCC:
                    if (addBcc) {
                        llContainer.addView(tvAddress);
                        addgroup.addView(llContainer);
                        addBcc = false;
                    } else {
                        addgroup.addView(tvAddress);
                    }
                    break;
                case FROM:
                    if (addFrom) {
                        llContainer.addView(tvAddress);
                        addgroup.addView(llContainer);
                        addFrom = false;
                    } else {
                        addgroup.addView(tvAddress);
                    }
                    break;
                default:
                    break;
            }
        }

        /*
         * Resize the scroll view once the address group has been laid out with its new size.
         */
        addgroup.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
                // Example: a 400-pixel address group and 100-pixel subject give 500; a 1920-pixel
                // display is not below 560, so the scroll view fills its parent and stays enabled.
                // Only when the sum plus 60 exceeds the display height is it fixed to the sum and
                // disabled.
                scrollLayoutParams.height = addressGroup.getHeight() + subjectView.getHeight();

                if (getResources().getDisplayMetrics().heightPixels < (scrollLayoutParams.height + 60)) {
                    scrollView.setLayoutParams(scrollLayoutParams);
                    scrollView.setEnabled(false);
                } else {
                    scrollLayoutParams = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
                    scrollLayoutParams.height = LayoutParams.MATCH_PARENT;
                    scrollView.setLayoutParams(scrollLayoutParams);
                    scrollView.setEnabled(true);
                }

                // The listener removes itself so it runs for one draw only.
                addressGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        // Requesting layout makes the pre-draw pass run with the new chip measured.
        addgroup.requestLayout();
        addgroup.invalidate();
    }

    /**
     * Create a TextView for a head label such as "收件人" or "抄送人:" and
     * return the TextView.
     * 
     * @param text
     * @param color
     * @return
     */
    private TextView createTextViewOne(String text, int color) {

        TextView tvTemp = null;
        tvTemp = new TextView(PelvaraOAApplication.getContext());
        tvTemp.setText(text);
        tvTemp.setGravity(Gravity.LEFT | Gravity.TOP);
        tvTemp.setTextColor(color);
        tvTemp.setTextSize(10f);
        tvTemp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        charNum += 2;
        return tvTemp;
    }

    /**
     * Builds a chip for the given text, which callers take from Address.getPersonal(): padded with
     * three spaces on each side, centered, 15sp, with a background per type; a From chip is also
     * kept in tvFrom for updateFrom.
     */
    private TextView createTextViewTwo(Message.RecipientType type, String address, int color) {

        TextView tvTemp = null;
        tvTemp = new TextView(PelvaraOAApplication.getContext());
        StringBuilder airString = new StringBuilder();
        airString.append(' ').append(' ').append(' ').append(address).append(' ').append(' ').append(' ');
        tvTemp.setText(airString.toString());
        tvTemp.setGravity(Gravity.CENTER);
        tvTemp.setTextColor(color);
        tvTemp.setTextSize(15f);
        charNum += (address.length() + 1);

        switch (type) {
            case TO:
                tvTemp.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.shape_address_in_to));
                tvTemp.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case CC:
                tvTemp.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.shape_address_in_cc));
                tvTemp.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case BCC:
                tvTemp.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.shape_address_in_bcc));
                tvTemp.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case FROM:
                tvTemp.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.shape_address_in_from));
                tvTemp.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                tvFrom = tvTemp;
                break;
            default:
                tvTemp.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.shape_address_in_to));
                tvTemp.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
        }
        return tvTemp;
    }

    /**
     * Initialize the compose screen from the {@link Intent} that was used
     * to start the Activity.
     *
     * @param intent
     * @return {@code true} if the intent was a view/send intent that was used for initialization.
     */
    private boolean initFromIntent(final Intent intent) {
        boolean startedByUser = false;

        String action = intent.getAction();

        // SENDTO is handled by both blocks: its mailto uri fills fields first, then its extras add
        // text, attachments and recipients.
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SENDTO.equals(action)) {
            startedByUser = true;
            /* Someone has clicked a mailto: link. The address is in the URI. */
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                if ("mailto".equals(uri.getScheme())) {
                    initializeFromMailto(uri);
                }
            }
        }

        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)
                || Intent.ACTION_SENDTO.equals(action)) {
            startedByUser = true;
            /*
             * Someone is trying to compose an email with an attachment, probably Pictures.
             * The Intent should contain an EXTRA_STREAM with the data to attach.
             */

            String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            // Shared text only fills an empty body, so a body from the mailto uri set just before
            // is kept; the subject below follows the same rule.
            if (text != null && mContentView.getText().length() == 0) {
                mContentView.setText(text);
            }
            // The intent's MIME type applies to every stream; a wildcard type is resolved again
            // inside addAttachment.
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action)) {
                Uri stream = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // Streams whose file lies inside this app's data directory are skipped.
                if (stream != null && !isPrivateAppFile(stream)) {
                    addAttachment(stream, type);
                }
            } else {
                ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (list != null) {
                    for(Parcelable parcelable : list) {
                        Uri stream = (Uri)parcelable;
                        if (stream != null && !isPrivateAppFile(stream)) {
                            addAttachment(stream, type);
                        }
                    }
                }
            }
            if(subject != null && mSubjectView.getText().length() == 0)
            {
                mSubjectView.setText(subject);
            }

            String[] extraEmail = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
            String[] extraCc = intent.getStringArrayExtra(Intent.EXTRA_CC);
            String[] extraBcc = intent.getStringArrayExtra(Intent.EXTRA_BCC);
            if (extraEmail != null) {
                addRecipients(Message.RecipientType.TO, addressGroup, Arrays.asList(extraEmail));
            }
            if (extraCc != null) {
                addRecipients(Message.RecipientType.CC, addressGroup, Arrays.asList(extraCc));
            }
            if (extraBcc != null) {
                addRecipients(Message.RecipientType.BCC, addressGroup, Arrays.asList(extraBcc));
            }
        }

        return startedByUser;
    }

    /**
     * Whether the uri is a file uri that points into this application's data directory.
     */
    private boolean isPrivateAppFile(Uri uri) {
        // Non-file schemes and uris without a path are not checked and count as not private.
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            // Canonical paths resolve symbolic links and dot segments. Example: with data
            // directory /data/data/app, /data/data/app/files/a is private while /data/data/app2/a
            // is not, since the prefix test includes the separator.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(uri.getPath()).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as private, so its stream is skipped.
            return true;
        }
    }

    /**
     * Fill the compose fields from the data of a mailto: uri.
     *
     * @param mailToUri
     */
    private void initializeFromMailto(final Uri mailToUri) {
        String schemaSpecific = mailToUri.getSchemeSpecificPart();
        // Example: for mailto:A?subject=Hi&to=B the part before the question mark is decoded to A;
        // everything after it is the query.
        int end = schemaSpecific.indexOf('?');
        if (end == -1) {
            end = schemaSpecific.length();
        }
        String to = Uri.decode(schemaSpecific.substring(0, end));

        /*
         * Re-parse the encoded query so embedded parameters are decoded properly.
         */
        Uri fullUri = Uri.parse("foo://bar?" + mailToUri.getEncodedQuery());
        // The query is read from a rebuilt hierarchical uri because getQueryParameters throws on
        // opaque uris such as mailto. Despite its name, cc collects TO addresses: the path address
        // first, then every to parameter, so the example gives A then B.
        List<String> cc = fullUri.getQueryParameters("to");
        if (to.length() != 0) {
            cc = new ArrayList<String>(cc);
            cc.add(0, to);
        }
        addRecipients(Message.RecipientType.TO, addressGroup, cc);
        viewTo.setVisibility(View.VISIBLE);
        mContentView.requestFocus();

        List<String> subject = fullUri.getQueryParameters("subject");
        // Only the first subject and the first body parameter are used.
        if (!subject.isEmpty()) {
            mSubjectView.setText(subject.get(0));
        }

        List<String> body = fullUri.getQueryParameters("body");
        if (!body.isEmpty()) {
            mContentView.setText(body.get(0));
        }
    }

    /**
     * Add all found recipients to the recipients input field.
     *
     * @param recipientType
     * @param addresses
     *         List of recipients
     * @return True if there was at least one recipient, false in case the list was empty.
     */
    private boolean addRecipients(Message.RecipientType recipientType, LineWrapViewGroup addgroup, List<String> addresses) {

        if (addresses == null || addresses.size() == 0) {
            return false;
        }

        for (String address : addresses) {
            addAddress(recipientType, addgroup, new Address(address));
        }

        return true;
    }

    /**
     * Builds each dialog for showDialog; the button actions live in small listener classes that
     * receive this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SAVE_OR_DISCARD_DRAFT_MESSAGE:
                dialog = new AlertDialog.Builder(MessageComposeWeiboStyle.this)
                        .setTitle(R.string.compose_save_title)
                        .setMessage(R.string.compose_save_or_discard_message)
                        .setPositiveButton(R.string.compose_save_alert, new DraftSaveClickListener(this))
                        .setNegativeButton(R.string.compose_cancel, new DraftDiscardClickListener(this))
                        .create();
                break;

            case DIALOG_CONFIRM_DISCARD_ON_BACK:
                dialog = new AlertDialog.Builder(MessageComposeWeiboStyle.this)
                        .setTitle(R.string.compose_discard_message_title)
                        .setMessage(R.string.compose_discard_message_content)
                        .setPositiveButton(R.string.compose_delete_ok, new DiscardOnBackConfirmListener(this))
                        .setNegativeButton(R.string.compose_cancel, new DiscardOnBackCancelListener(this))
                        .create();
                break;
            case TYPE_CHOOSE_PIC_DIALOG:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.choose_photo_get_style)
                        .setAdapter(new DialogItemAdapter(), choosePicTypeDialogClickListener).create();
                break;
            case INVALID_ADDRESS:
                // The message embeds invalidMailAddress, set by preCheck just before showDialog;
                // the buttons go to InvalidAddressEditListener and InvalidAddressSendListener.
                dialog = new AlertDialog.Builder(MessageComposeWeiboStyle.this)
                        .setTitle(R.string.remind_title)
                        .setMessage(getResources().getString(R.string.your_use_for_mail, invalidMailAddress))
                        .setPositiveButton(R.string.deactivate, new InvalidAddressEditListener(this))
                        .setNegativeButton(R.string.compose_delete_ok,
                                new InvalidAddressSendListener(this)).create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Switches the account when it differs and then the identity; the overload without an identity
     * uses the account's first identity.
     */
    private void onAccountChosen(Account account, Identity identity) {
        if (!mAccount.equals(account)) {
            Log.v("MicroMail","Switching account from " + mAccount + " to " + account);
            mAccount = account;
        }
        switchToIdentity(identity);
    }

    private void onAccountChosen(Account account) {
        if (!mAccount.equals(account)) {
            AppLogger.debug("MicroMail", "Switching account from " + mAccount + " to " + account);
            mAccount = account;
        }
        switchToIdentity(account.getIdentity(0));
    }

    /**
     * Marks the identity as changed and the draft as dirty, then refreshes the From chip text and
     * the outgoing format, which depends on the account's format setting.
     */
    private void switchToIdentity(final Identity identity) {
        mIdentity = identity;
        mIdentityChanged = true;
        mDraftNeedsSaving = true;
        updateFrom();
        updateMessageFormat();
    }

    /**
     * Forgets the draft id and the pending save, then closes the screen; nothing is stored.
     */
    final void onDiscard() {
        if (mDraftId != INVALID_DRAFT_ID) {
            mDraftId = INVALID_DRAFT_ID;
        }
        mDraftNeedsSaving = false;
        finish();
        overridePendingTransition(R.anim.activity_anim_6_to_1, R.anim.activity_anim_1_to_6);
    }

    /**
     * Saves a draft when one is pending, then closes the screen without waiting for the save task.
     */
    final void onSave() {
        saveIfNeeded();
        finish();
        overridePendingTransition(R.anim.activity_anim_6_to_1, R.anim.activity_anim_1_to_6);
    }

    /**
     * Stores a draft only when something changed and the account has a drafts folder; the flag is
     * cleared before the task starts, so a second call starts no second save.
     */
    private void saveIfNeeded() {
        if (!mDraftNeedsSaving) {
            return;
        }
        if (!mAccount.hasDraftsFolder()) {
            return;
        }
        mDraftNeedsSaving = false;
        saveMessage();
    }

    private void saveMessage() {
        new SaveMessageTask(this).execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Saves typed text, camera path, attachment uris, the three recipient lists and the theme
     * mode; subject and quote are not put in the bundle here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_KEY_CONTENT, mContentView.getText().toString());
        outState.putString(STATE_PATH, imageFilePath);
        // Only uris are kept; onRestoreInstanceState rebuilds each attachment from its uri through
        // the content resolver.
        ArrayList<Uri> attachmentListUri = new ArrayList<Uri>();
        for (Attachment a : attachments)
        {
            attachmentListUri.add(a.uri);
        }
        outState.putParcelableArrayList(STATE_KEY_ATTACHMENTS, attachmentListUri);
        outState.putParcelableArrayList(STATE_KEY_TO, toList);
        outState.putParcelableArrayList(STATE_KEY_CC, ccList);
        outState.putParcelableArrayList(STATE_KEY_BCC, bccList);
        outState.putInt("ThemeMode",MailPreferenceManager.getInstance().getThemeMode());
    }

    /**
     * Rebuilds attachment tiles and address chips from the saved bundle after the new instance's
     * initLayout ran.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mBodyTextWrap = savedInstanceState.getString(STATE_KEY_CONTENT);
        mContentView.setText(mBodyTextWrap);
        imageFilePath = savedInstanceState.getString(STATE_PATH);

        ArrayList<Parcelable> list = savedInstanceState.getParcelableArrayList(STATE_KEY_ATTACHMENTS);
        layoutAttachment.removeAllItems();
        for (Parcelable parcelable : list)
        {
            Uri uri = (Uri)parcelable;
            addAttachment(uri);
        }

        ArrayList<Parcelable> listTo = savedInstanceState.getParcelableArrayList(STATE_KEY_TO);
        ArrayList<Parcelable> listCc = savedInstanceState.getParcelableArrayList(STATE_KEY_CC);
        ArrayList<Parcelable> listBcc = savedInstanceState.getParcelableArrayList(STATE_KEY_BCC);
        addressGroup.removeAllViews();
        // With no recipients a blank view keeps the group non-empty, the scroll view is disabled
        // after the next layout and the hint comes back.
        if (listTo.size() == 0 && listCc.size() == 0 && listBcc.size() == 0) {
            View viewTemp = new View(PelvaraOAApplication.getContext());
            addressGroup.addView(viewTemp);
            addressGroup.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    scrollView.setEnabled(false);
                    addressGroup.getViewTreeObserver().removeOnPreDrawListener(this);

                    return true;
                }
            });
            addressGroup.requestLayout();
            addressGroup.invalidate();
            tvAddAddressHint.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams llRp = (RelativeLayout.LayoutParams)addressGroup.getLayoutParams();
            llRp.height = LayoutParams.WRAP_CONTENT;
            addressGroup.setLayoutParams(llRp);
            tvAddAddressHint.setVisibility(View.GONE);
            // reInit headshow control argument
            blAddToHead = false;
            blAddCcHead = false;
            blAddBccHead = false;
            blAddFromHead = false;
            addCC = true;
            addBcc = true;
            addFrom = true;
            // The head flags were reset above, so the rebuilt group gets fresh head labels;
            // contacts go back through addAddress in TO, CC, BCC order, which also re-adds them to
            // the lists.
            for (Parcelable contactInfo : listTo) {
                addAddress(Message.RecipientType.TO, addressGroup,
                        new Address(((ContactInfo)contactInfo).getEmail(), ((ContactInfo)contactInfo).getDisplayName()));
            }
            for (Parcelable contactInfoCc : listCc) {
                addAddress(Message.RecipientType.CC, addressGroup,
                        new Address(((ContactInfo)contactInfoCc).getEmail(), ((ContactInfo)contactInfoCc).getDisplayName()));
            }
            for (Parcelable contactInfoBcc : listBcc) {
                addAddress(Message.RecipientType.BCC, addressGroup,
                        new Address(((ContactInfo)contactInfoBcc).getEmail(), ((ContactInfo)contactInfoBcc).getDisplayName()));
            }
            if (validAccounts.size() > 1 && !blAddFromHead)
            {
                addFrom(addressGroup);
            }

            // Saved theme codes 0, 1 and 2 map to LIGHT, NIGHT and DUSK; any other code maps to
            // LIGHT.
            switch (savedInstanceState.getInt("ThemeMode"))
            {
                case 0:
                    GlobalField.themeMode = ThemeModeManage.ThemeMode.LIGHT;
                    break;
                case 1:
                    GlobalField.themeMode = ThemeModeManage.ThemeMode.NIGHT;
                    break;
                case 2:
                    GlobalField.themeMode = ThemeModeManage.ThemeMode.DUSK;
                    break;
                default:
                    GlobalField.themeMode = ThemeModeManage.ThemeMode.LIGHT;
                    break;
            }

        }
    }

    /**
     * Handles every sub-activity result by request code; results other than RESULT_OK are ignored
     * entirely.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case TYPE_CHOOSE_PIC_DIALOG:
                    // -1 is the fallback when no choice is returned and matches neither case.
                    int result = data.getIntExtra("Choice", -1);
                    switch (result)
                    {
                        case INDEX_DIALOG_CHOOSE_FROM_CAMERA:
                            // Camera and album both need mounted external storage; otherwise a
                            // toast appears and nothing starts.
                            if (!Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED))
                            {
                                Toast.makeText(PelvaraOAApplication.getContext(), R.string.device_isnt_exist_sdcard,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent img_i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo is named after the current time in yyyyMMddHHmmss plus
                            // .jpg inside the account's attachment directory, and imageFilePath
                            // remembers it for the camera result.
                            StringBuilder buff = new StringBuilder(format.format(new Date(System.currentTimeMillis())));
                            buff.append(".jpg");
                            File image = new File(PelvaraOAApplication.getAttachmentDir(mAccount.getUuid()), buff.toString());
                            imageFilePath = image.getAbsolutePath();
                            img_i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                            startActivityForResult(img_i, REQUEST_PICK_CAMERA_PHOTO);
                            break;
                        case INDEX_DIALOG_CHOOSE_FROM_GALLERY:
                            if (!Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED))
                            {
                                Toast.makeText(PelvaraOAApplication.getContext(), R.string.device_isnt_exist_sdcard,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent localIntent = new Intent(MessageComposeWeiboStyle.this,UIImageAlbumChoose.class);
                            startActivityForResult(localIntent,REQUEST_PHOTO_MULTI_PICK);
                            this.overridePendingTransition(R.anim.activity_zoom_scale_in,
                                    R.anim.activity_zoom_scale_out);
                            break;

                        default:
                            break;
                    }
                    break;
                case REQUEST_PHOTO_PICKED_WITH_DATA:
                {
                    Uri uri1 = data.getData();
                    AppLogger.warn(TAG, uri1.toString());
                    addAttachment(uri1);
                    // Each single picture pick raises attachmentCount by one and marks the draft
                    // dirty.
                    attachmentCount++;
                    mDraftNeedsSaving = true;
                    break;
                }
                case REQUEST_PICK_CAMERA_PHOTO:
                {
                    // The camera result is read from imageFilePath, not from the returned intent.
                    Uri uri2 = (Uri.fromFile(new File(imageFilePath)));
                    AppLogger.warn(TAG, uri2.toString());
                    addAttachment(uri2);
                    attachmentCount++;
                    mDraftNeedsSaving = true;
                    break;
                }
                case REQUEST_CHOOSE_CONTACT:
                {
                    // The contacts screen returns all three lists; they replace the current ones,
                    // and every chip is rebuilt through addAddress.
                    ArrayList<ContactInfo> to = data.getParcelableArrayListExtra("to");
                    ArrayList<ContactInfo> cc = data.getParcelableArrayListExtra("cc");
                    ArrayList<ContactInfo> bcc = data.getParcelableArrayListExtra("bcc");
                    toList.clear();
                    ccList.clear();
                    bccList.clear();
                    addressGroup.removeAllViews();
                    if (to.size() == 0 && cc.size() == 0 && bcc.size() == 0) {
                        View viewTemp = new View(PelvaraOAApplication.getContext());
                        addressGroup.addView(viewTemp);
                        addressGroup.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                scrollView.setEnabled(false);
                                addressGroup.getViewTreeObserver().removeOnPreDrawListener(this);

                                return true;
                            }
                        });
                        addressGroup.requestLayout();
                        addressGroup.invalidate();
                        tvAddAddressHint.setVisibility(View.VISIBLE);
                    }
                    else {
                        RelativeLayout.LayoutParams llRp = (RelativeLayout.LayoutParams)addressGroup.getLayoutParams();
                        llRp.height = LayoutParams.WRAP_CONTENT;
                        addressGroup.setLayoutParams(llRp);
                        tvAddAddressHint.setVisibility(View.GONE);
                        // reInit headshow control argument
                        blAddToHead = false;
                        blAddCcHead = false;
                        blAddBccHead = false;
                        blAddFromHead = false;
                        addCC = true;
                        addBcc = true;
                        addFrom = true;
                        for (ContactInfo contactInfo : to) {
                            addAddress(Message.RecipientType.TO, addressGroup,
                                    new Address(contactInfo.getEmail(), contactInfo.getDisplayName()));
                        }
                        for (ContactInfo contactInfo : cc) {
                            addAddress(Message.RecipientType.CC, addressGroup,
                                    new Address(contactInfo.getEmail(), contactInfo.getDisplayName()));
                        }
                        for (ContactInfo contactInfo : bcc) {
                            addAddress(Message.RecipientType.BCC, addressGroup,
                                    new Address(contactInfo.getEmail(), contactInfo.getDisplayName()));
                        }
                        if (validAccounts.size() > 1 && !blAddFromHead)
                        {
                            addFrom(addressGroup);
                        }
                    }
                    break;
                }
                case REQUEST_CHOOSE_CONTACT_CC:
                {
                    // CC and BCC picks are compared with List.contains, that is
                    // ContactInfo.equals; unlike addAddress this path creates no chip.
                    ContactInfo contactCc = (ContactInfo)data.getSerializableExtra("ContactInfo");
                    if (!ccList.contains(contactCc)) {
                        ccList.add(contactCc);
                        mDraftNeedsSaving = true;
                    }
                    break;
                }
                case REQUEST_CHOOSE_CONTACT_BCC:
                {
                    ContactInfo contact = (ContactInfo)data.getSerializableExtra("ContactInfo");
                    if (!bccList.contains(contact)) {
                        bccList.add(contact);
                        mDraftNeedsSaving = true;
                    }
                    break;
                }
                case REQUEST_PICK_FILE:
                {
                    // The picked file's extension decides its path: pictures go through the
                    // uri-based addAttachment, other files straight to a file row.
                    String fileName = data.getStringExtra("FileName");
                    File file = new File(fileName);
                    String ext = Util.getAttachmentExtension(file.getName());
                    boolean isPic = Util.isAttachmentPic(ext);
                    if(isPic) {
                        addAttachment(Uri.fromFile(file));
                    }
                    else {
                        addFileAttachment(file, Uri.fromFile(file));
                    }
                    mDraftNeedsSaving = true;
                    attachmentCount++;
                    break;
                }
                case REQUEST_PHOTO_MULTI_PICK:
                {
                    ArrayList<String> picPathList = data.getStringArrayListExtra("key_path_list");
                    for(String picPath: picPathList)
                    {
                        addAttachment(Uri.fromFile(new File(picPath)));
                        mDraftNeedsSaving = true;
                    }
                    break;
                }
                case REQUEST_CHOOSE_IDENTITY:
                {
                    // The returned uuid is resolved through preferences, and onAccountChosen then
                    // switches to that account's first identity.
                    String accountUUID = data.getStringExtra("AccountUuid");
                    onAccountChosen(PreferencesManager.getPreferences(PelvaraOAApplication.getContext())
                                            .getAccount(accountUUID));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Shows a file row and records the attachment with its type guessed from the extension and its
     * size read from the file; the recorded uri is rebuilt from the file, so the uri argument only
     * reaches the view.
     */
    private void addFileAttachment(File file, Uri uri) {
        layoutAttachment.addFileItem(file, uri);
        Attachment attachment = new Attachment();
        attachment.uri = Uri.fromFile(file);
        attachment.contentType = MimeUtility.getMimeTypeByExtension(file.getName());
        attachment.name = file.getName();
        attachment.size = file.length();
        attachments.add(attachment);
    }

    /**
     * Adds with no known type, so the content resolver or the file extension decides it.
     */
    private void addAttachment(Uri uri) {
        addAttachment(uri, null);
    }

    /**
     * Resolves name, size and type for a uri, falling back to the last path segment, the
     * resolver's type and the extension, then shows it and records it. Example: an unindexed file
     * uri ending in a.pdf gets name a.pdf, a type from .pdf, its file size and a file row.
     */
    private void addAttachment(Uri uri, String contentType) {

        ContentResolver contentResolver = getContentResolver();
        long size = -1;
        String name = null;
        Cursor metadataCursor = contentResolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE, BaseColumns._ID }, null, null, null);
        if (metadataCursor != null) {
            try {
                // Only the first row is read; column 0 is the display name and column 1 the size,
                // matching the projection order.
                if (metadataCursor.moveToFirst()) {
                    name = metadataCursor.getString(0);
                    size = metadataCursor.getInt(1);
                }
            } finally {
                metadataCursor.close();
            }
        }
        /*
         * If the name wasn't obtainable from the content resolver, we take the last path segment
         */
        if (name == null) {
            // Without a display name the last path segment is used, for a file uri the file name.
            name = uri.getLastPathSegment();
        }
        /*
         * If the contentType wasn't provided, we try to get it from the
         * content resolver
         */
        if (contentType == null || contentType.indexOf('*') != -1) {
            contentType = contentResolver.getType(uri);
        }
        /*
         * If we don't know by this point, we guess it from the file extension
         */
        if (contentType == null) {
            // When the resolver knows no type either, the type is guessed from the name's
            // extension.
            contentType = MimeUtility.getMimeTypeByExtension(name);
        }
        /*
         * If the size wasn't obtainable from the content resolver we try to get it from the file
         */
        if (size <= 0) {
            // File uris whose size the resolver did not give are measured here; such a file of 15
            // MiB, 15728640 bytes, or more is refused with a toast and not recorded.
            String filename = uri.toString();
            if (filename.startsWith("file://")) {
                /*
                 * It's a file in the file system. Get its size.
                 */

                File file = new File(uri.getPath());
                size = file.length();
                if (size >= 15 * 1024 * 1024)
                {
                    Toast.makeText(PelvaraOAApplication.getContext(), R.string.attachment_no_more_than_15M, Toast.LENGTH_LONG).show();
                    return;
                }
                // Non-image files get a file row and return early, since addFileAttachment already
                // records them.
                if(!contentType.startsWith("image"))
                {
                    addFileAttachment(file, uri);
                    return;
                }
                layoutAttachment.addBitmapItem(file.getAbsolutePath(), uri);
            }
            else {
                AppLogger.debug("MicroMail","Not a file: " + filename);
            }
        } else {
            AppLogger.debug("MicroMail","old attachment.size: " + size);
            // With a known size the MediaStore DATA column of the uri gives the path for the
            // bitmap tile; a failed lookup is only printed, and the attachment is still recorded.
            try {
                String path = getPathFromUri(uri);
                layoutAttachment.addBitmapItem(path, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Attachment attachment = new Attachment();
        attachment.uri = uri;
        attachment.contentType = contentType;
        attachment.name = name;
        attachment.size = size;
        attachments.add(attachment);
    }

    /**
     * Looks up the MediaStore DATA column for the uri and returns its value in the first row;
     * managedQuery leaves the cursor to the activity to manage.
     */
    private String getPathFromUri(Uri uri) {

        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * handles sending tasks
     */
    private void onSend() {
        // Nothing is sent while any recipient fails validation; after the send starts, the source
        // message gets the answered or forwarded flag stored on its reference in initLayout.
        if(preCheck()) {
            sendMessage();
            /*
             * Set the flag of the referenced message (answered or forwarded).
             */
            if (mMessageReference != null && mMessageReference.flag != null) {
                AppLogger.info("MicroMail","Setting referenced message (" + mMessageReference.folderName + ", " + mMessageReference.uid + ") flag to " + mMessageReference.flag);
                Account account = PreferencesManager.getPreferences(this).getAccount(mMessageReference.accountUuid);
                String folderName = mMessageReference.folderName;
                String sourceMessageUid = mMessageReference.uid;
                MessagingController.getInstance(getApplication()).setFlag(account, folderName, sourceMessageUid, mMessageReference.flag,
                        true);
            }
        }

    }

    /**
     * a check to make sure a message isnt being sent to an invalid email address.
     *
     */
    private boolean preCheck() {

        // Checks TO, CC and BCC in that order and stops at the first invalid address, keeping it
        // for the dialog; empty lists pass.
        List<ContactInfo> addresses = new ArrayList<ContactInfo>();
        addresses.addAll(toList);
        addresses.addAll(ccList);
        addresses.addAll(bccList);
        EmailAddressValidator emailValidator = new EmailAddressValidator();
        for (final ContactInfo address : addresses) {
            if (!emailValidator.isValidAddressOnly(address.getEmail())) {
                invalidMailAddress = address.getEmail();
                showDialog(INVALID_ADDRESS);
                return false;
            }
        }
        return true;
    }

    /**
     * Starts SendMessageTask, sets RESULT_OK for an edited draft so a caller that used
     * REQUEST_SEND_DRAFT can react, and closes the screen without waiting for the task.
     */
    final void sendMessage() {
        new SendMessageTask(this).execute();
        if (mDraftId != INVALID_DRAFT_ID) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
        overridePendingTransition(R.anim.activity_anim_6_to_1, R.anim.activity_anim_1_to_6);
    }

    /**
     * Build and populate a MimeMessage to reflect this message composition.
     * 
     * @param isDraft
     *            If {@code true}, the quoted text is always included and no signature
     *            is added.
     */
    final MimeMessage createMessage(boolean isDraft) {
        MimeMessage message = new MimeMessage();
        message.addSentDate(new Date());
        // From uses the account's email and name, while Reply-To below comes from mIdentity.
        message.setFrom(new Address(mAccount.getEmail(), mAccount.getName()));
        message.setRecipients(Message.RecipientType.TO, getAddresses(toList));
        message.setRecipients(Message.RecipientType.CC, getAddresses(ccList));
        message.setRecipients(Message.RecipientType.BCC, getAddresses(bccList));
        message.getMessageId();
        message.setSubject(getSubject());
        message.setHeader("User-Agent", getString(R.string.user_agent));
        final String replyToAddress = mIdentity.getReplyTo();
        if (replyToAddress != null) {
            message.setReplyTo(new Address[] {
                new Address(replyToAddress)
            });
        }
        if (mInReplyTo != null) {
            message.setInReplyTo(mInReplyTo);
        }
        if (mReferences != null) {
            message.setReferences(mReferences);
        }

        TextBody body = buildText(isDraft, mMessageFormat);
        // text/plain part when mMessageFormat == MessageFormat.HTML
        TextBody bodyPlain = null;

        // HTML without attachments becomes multipart/alternative with the HTML part first; with
        // attachments that alternative is the first part of an outer multipart followed by the
        // files. TEXT is a bare text body, or a multipart of text plus files.
        boolean attachedFiles = attachments.size() > 0;
        if (mMessageFormat == SimpleMessageFormat.HTML) {

            // HTML message (with alternative text part)

            // This is the compiled MIME part for an HTML message.
            MimeMultipart composedMimeMessage = new MimeMultipart();
            composedMimeMessage.setSubType("alternative"); // Let the receiver select either the
                                                           // text or the HTML part.
            composedMimeMessage.addBodyPart(new MimeBodyPart(body, "text/html"));

            // The plain alternative comes from a second buildText run, which also gives the plain
            // offsets stored in the identity header.
            bodyPlain = buildText(isDraft, SimpleMessageFormat.TEXT);
            composedMimeMessage.addBodyPart(new MimeBodyPart(bodyPlain, "text/plain"));

            if (attachedFiles) {
                // If we're HTML and have attachments, we have a MimeMultipart container to hold the
                // whole message (mp here), of which one part is a MimeMultipart container
                // (composedMimeMessage) with the user's composed messages, and subsequent parts for
                // the attachments.
                MimeMultipart mp = new MimeMultipart();
                mp.addBodyPart(new MimeBodyPart(composedMimeMessage));
                addAttachmentsToMessage(mp);
                message.setBody(mp);
            } else {
                // If no attachments, our multipart/alternative part is the only one we need.
                message.setBody(composedMimeMessage);
            }
        } else if (mMessageFormat == SimpleMessageFormat.TEXT) {
            // Text-only message.
            if (attachedFiles) {
                MimeMultipart mp = new MimeMultipart();
                mp.addBodyPart(new MimeBodyPart(body, "text/plain"));
                addAttachmentsToMessage(mp);
                message.setBody(mp);
            } else {
                // No attachments to include, just stick the text body in the message and call it good.
                message.setBody(body);
            }
        }

        // Every message, sent or draft, carries the identity header, whose offsets
        // processDraftMessage reads back.
        message.addHeader("X-K9mail-Identity", buildIdentityHeader(body, bodyPlain));

        return message;
    }

    /**
     * Compose always takes the subject from the body's first line; an edited draft keeps its
     * subject only if it looks like a reply or forward; reply and forward keep the field unless it
     * is empty.
     */
    private String getSubject() {
        if (mAction == Action.COMPOSE) {
            return getSubjectFromFirstContentLine();
        } else if (mAction == Action.EDIT_DRAFT) {
            return !Util.isReplyOrForward(mSubjectView.getText().toString()) ? getSubjectFromFirstContentLine() : mSubjectView.getText().toString();
        } else {
            return StringUtils.isNullOrEmpty(mSubjectView.getText().toString()) ? getSubjectFromFirstContentLine() : mSubjectView.getText().toString();
        }
    }

    /**
     * Example: Hello, newline, world gives Hello; a first line or single line longer than 50
     * characters is cut to its first 50, and an empty body gives an empty subject.
     */
    private String getSubjectFromFirstContentLine() {
        int index;
        String subject = mContentView.getText().toString();
        if ((index = subject.indexOf("\n")) != -1) {
            if (subject.substring(0, index).length() > 50) {
                subject = subject.substring(0, 50);
            } else {
                subject = subject.substring(0, index);
            }
        } else if (subject.length() > 50) {
            subject = subject.substring(0, 50);
        }
        return subject;
    }

    /**
     * Build the Body that will contain the text of the message. We include the text of the
     * message, the quoted text and the signature.
     * 
     * @param isDraft
     *            If we should build a message draft. Drafts always include the quoted text
     *            and get no signature.
     * @param messageFormat
     *            Requested message format in the outgoing message. This is not necessarily the
     *            format actually used by the UI.
     * @return The body of the message.
     */
    private TextBody buildText(boolean isDraft, SimpleMessageFormat messageFormat) {
        // Drafts always keep the quote so a reopened draft can restore it.
        final boolean includeQuotedText = (mQuotedTextMode.equals(QuotedTextMode.SHOW) || isDraft);

        // HEADER quoting always puts the typed text before the quote, whatever the account's
        // reply-after setting says.
        final boolean useReplyAfter = (mQuoteStyle == Account.QuoteStyle.HEADER) ? false : mAccount
                .isReplyAfterQuote();
        final boolean signatureBeforeQuotedText = mAccount.isSignatureBeforeQuotedText();
        String text = mContentView.getText().toString();

        /* Find where the quoted text starts */
        int quotedTextStart = 0;
        int composedMessageLength;
        String content;

        if (messageFormat == SimpleMessageFormat.HTML) {
            // The HTML path with a quote needs mQuotedHtmlContent; without it only the typed text
            // is sent.
            if (includeQuotedText && mQuotedHtmlContent != null) {
               AppLogger.info("MicroMail","insertable: " + mQuotedHtmlContent.toDebugString());

                // The signature is appended to the typed text only when it belongs above the quote
                // or the text goes after the quote; otherwise this HTML path adds none.
                if (!isDraft && (useReplyAfter || signatureBeforeQuotedText)) {
                    text = appendSignature(text);
                }
                // Substitute the BR tags in place of \n.
                text = text.replaceAll("\n", "<br>\n");

                // Example: typed Hi, newline, Bob becomes Hi<br>, newline, Bob; before the quote a
                // sent message gets a trailing break, after the quote a leading clearing break.
                if (useReplyAfter) {
                    mQuotedHtmlContent.setInsertionLocation(InsertableHtmlContent.InsertionLocation.AFTER_QUOTE);
                    if (!isDraft) {
                        text = "<br clear=\"all\">" + text;
                    }

                } else {
                    mQuotedHtmlContent.setInsertionLocation(InsertableHtmlContent.InsertionLocation.BEFORE_QUOTE);
                    if (!isDraft) {
                        text += "<br></br>";
                    }
                }
                // Despite its name, quotedTextStart is the insertion point where toString places
                // the typed HTML; it and composedMessageLength become the identity header's offset
                // and length.
                mQuotedHtmlContent.setUserContent(text);
                composedMessageLength = text.length();
                quotedTextStart = mQuotedHtmlContent.getInsertionPoint();
                content = mQuotedHtmlContent.toString();
            } else {
                // Spaces are escaped before the signature is added and before break substitution,
                // so only the typed spaces become &nbsp;.
                text = text.replace(" ", "&nbsp;");
                if (!isDraft) {
                    text = appendSignature(text);
                }

                // Substitute the BR tags in place of \n.
                text = text.replaceAll("\n", "<br>\n");
                // Without a quote the content is just the converted text, starting at offset 0.
                // Example: a b becomes a&nbsp;b.
                content = text;
                composedMessageLength = content.length();
            }

        } else {
            // The length is taken before a signature is appended, so only typed characters are
            // counted.
            composedMessageLength = text.length();
            if (!isDraft && (useReplyAfter || signatureBeforeQuotedText)) {
                text = appendSignature(text);
            }
            content = HtmlConverter.htmlToText(text);

            // Find the beginning of the quoted text (and the end of the genuine
            // new message text)
            if (includeQuotedText) {
                String quotedText = mQuotedText.getText().toString();

                // Example: a 5-character quote with reply-after gives the quote, a newline and
                // then the text, with start offset 6; otherwise text, two newlines and the quote,
                // with offset 0.
                if (useReplyAfter) {
                    quotedTextStart = quotedText.length() + 1;
                    content = quotedText + "\n" + content;
                } else {
                    content = content + "\n\n" + quotedText.toString();
                }
            }
            // In the remaining case the signature goes at the very end, after the quote.
            if (!isDraft && !useReplyAfter && !signatureBeforeQuotedText) {
                content = appendSignature(content);
            }
        }

        TextBody body = new TextBody(content);
        body.setComposedMessageLength(composedMessageLength);
        body.setComposedMessageOffset(quotedTextStart);
        return body;
    }

    /**
     * Appends the account signature directly, with no separator, unless the text already contains
     * the default signature string or the signature is empty.
     */
    private String appendSignature(String text) {
        String signature = mAccount.getSignature();
        if (!(text.contains(getResources().getString(R.string.default_signature)))) {
            if (!StringUtils.isNullOrEmpty(signature)) {
                text = text + signature;
            }
        }

        return text;
    }

    private String buildIdentityHeader(TextBody body, TextBody bodyPlain) {
        /*
         * The identity is stored as "!" followed by an encoded query string holding
         * the lengths and offsets of the composed text and the compose settings.
         */

        Uri.Builder b = new Uri.Builder();
        // Example result: !l=5&o=0&qs=PREFIX&f=TEXT&p=5&q=NONE for 5 typed characters with the
        // cursor at the end, no quote and no plain part.
        if (body.getComposedMessageLength() != null && body.getComposedMessageOffset() != null) {
            b.appendQueryParameter(IdentityField.LENGTH.value(), body.getComposedMessageLength().toString());
            b.appendQueryParameter(IdentityField.OFFSET.value(), body.getComposedMessageOffset().toString());
        } else {
            b.appendQueryParameter(IdentityField.LENGTH.value(), Integer.toString(body.getText().length()));
            b.appendQueryParameter(IdentityField.OFFSET.value(), Integer.toString(0));
        }
        if (bodyPlain != null) {
            if (bodyPlain.getComposedMessageLength() != null && bodyPlain.getComposedMessageOffset() != null) {
                b.appendQueryParameter(IdentityField.PLAIN_LENGTH.value(), bodyPlain.getComposedMessageLength().toString());
                b.appendQueryParameter(IdentityField.PLAIN_OFFSET.value(), bodyPlain.getComposedMessageOffset().toString());
            } else {
                b.appendQueryParameter(IdentityField.PLAIN_LENGTH.value(), Integer.toString(body.getText().length()));
                b.appendQueryParameter(IdentityField.PLAIN_OFFSET.value(), Integer.toString(0));
            }
        }
        b.appendQueryParameter(IdentityField.QUOTE_STYLE.value(), mQuoteStyle.name());

        b.appendQueryParameter(IdentityField.MESSAGE_FORMAT.value(), mMessageFormat.name());

        // Name and email are written only when the identity changed, matching what
        // processDraftMessage reads back.
        if (mIdentityChanged) {
            b.appendQueryParameter(IdentityField.NAME.value(), mIdentity.getName());
            b.appendQueryParameter(IdentityField.EMAIL.value(), mIdentity.getEmail());
        }

        if (mMessageReference != null) {
            b.appendQueryParameter(IdentityField.ORIGINAL_MESSAGE.value(),
                    mMessageReference.toIdentityString());
        }
        // The cursor position is stored so a reopened draft can put the caret back.
        b.appendQueryParameter(IdentityField.CURSOR_POSITION.value(),
                Integer.toString(mContentView.getSelectionStart()));
        b.appendQueryParameter(IdentityField.QUOTED_TEXT_MODE.value(), mQuotedTextMode.name());

        String k9identity = IDENTITY_VERSION_1 + b.build().getEncodedQuery();
       AppLogger.info("MicroMail","Generated identity: " + k9identity);
        return k9identity;
    }

    /**
     * Converts contacts to addresses in the same order; an empty list gives an empty array.
     */
    private Address[] getAddresses(List<ContactInfo> contactsList)
    {
        int size = contactsList.size();
        Address[] recipientAddress = new Address[size];
        for (int i = 0; i < size; i++)
        {
            recipientAddress[i] = new Address(contactsList.get(i).getEmail(),contactsList.get(i).getDisplayName());
        }
        return recipientAddress;
    }

    /**
     * Adds one base64 part per attachment, reading the uri's content through LocalAttachmentBody;
     * the Content-Type name is written as an encoded word, while the disposition filename is
     * written as it is, along with the recorded size.
     */
    private void addAttachmentsToMessage(MimeMultipart mp) {
        for (Attachment attachment : attachments) {
            Uri uri = attachment.uri;
            MimeBodyPart bp = new MimeBodyPart(new LocalStore.LocalAttachmentBody(uri, getApplication()));
            bp.addHeader(
                    "Content-Type",
                    String.format("%s;\n name=\"%s\"", attachment.contentType, EncoderUtil.encodeEncodedWord(attachment.name,
                                  EncoderUtil.Usage.WORD_ENTITY)));
            bp.addHeader("Content-Transfer-Encoding", "base64");
            bp.addHeader("Content-Disposition", String.format(
                             "attachment;\n filename=\"%s\";\n size=%d", attachment.name, attachment.size));
            mp.addBodyPart(bp);
        }
    }

    /**
     * Dispatches the bar buttons; every case hides the keyboard first except the attachment and
     * keyboard buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.psaf_recipient_action_bar_ib_contacts:
                ViewUtils.hideIME(PelvaraOAApplication.getContext(), this.getCurrentFocus());
                PickFromActivity.actionPickFromActivity(this, mAccount.getUuid());
                break;
            case R.id.compose_message_batch_center:
                ViewUtils.hideIME(PelvaraOAApplication.getContext(), this.getCurrentFocus());
                // mode is SEND after any toggleSendOrSave call, so the center button normally
                // sends.
                if (mode == OperateMode.SEND)
                {
                    onSend();
                }
                else
                {
                    onSave();
                }
                break;
            case R.id.compose_message_batch_camera:
                ViewUtils.hideIME(PelvaraOAApplication.getContext(), this.getCurrentFocus());
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    Toast.makeText(PelvaraOAApplication.getContext(), R.string.device_isnt_exist_sdcard,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same camera start as the TYPE_CHOOSE_PIC_DIALOG result: a timestamp-named jpg in
                // the account's attachment directory, with its path kept in imageFilePath.
                Intent img_i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                StringBuilder buff = new StringBuilder(format.format(new Date(System.currentTimeMillis())));
                buff.append(".jpg");
                File image = new File(PelvaraOAApplication.getAttachmentDir(mAccount.getUuid()), buff.toString());
                imageFilePath = image.getAbsolutePath();
                img_i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                startActivityForResult(img_i, REQUEST_PICK_CAMERA_PHOTO);
                break;
            case R.id.compose_message_batch_add_pics:
                ViewUtils.hideIME(PelvaraOAApplication.getContext(), this.getCurrentFocus());
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    Toast.makeText(PelvaraOAApplication.getContext(), R.string.device_isnt_exist_sdcard, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                Intent localIntent = new Intent(MessageComposeWeiboStyle.this,UIImageAlbumChoose.class);
                startActivityForResult(localIntent,REQUEST_PHOTO_MULTI_PICK);
                this.overridePendingTransition(R.anim.activity_zoom_scale_in,R.anim.activity_zoom_scale_out);
                break;
            case R.id.compose_message_batch_add_attachment:
                Intent intent = new Intent(MessageComposeWeiboStyle.this, ChooseFileActivity.class);
                // ChooseFileActivity receives the account uuid under the key Account and answers
                // with a FileName extra.
                intent.putExtra("Account", mAccount.getUuid());
                startActivityForResult(intent, REQUEST_PICK_FILE);
                this.overridePendingTransition(R.anim.activity_zoom_scale_in, R.anim.activity_zoom_scale_out);
                break;
            case R.id.compose_message_batch_keyboard:
                toggleKeyboard();
                break;
            default:
                break;
        }
    }

    /**
     * Toggling with SHOW_FORCED hides the keyboard when it is shown and shows it otherwise.
     */
    private void toggleKeyboard()
    {
        ImeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * NONE and HIDE both hide the bar and both quote views; SHOW shows the bar and the view
     * matching mQuotedTextFormat.
     */
    final void showOrHideQuotedText(final QuotedTextMode mode) {
        mQuotedTextMode = mode;
        switch (mode) {
            case NONE:
            case HIDE:
                mQuotedTextBar.setVisibility(View.GONE);
                mQuotedText.setVisibility(View.GONE);
                mQuotedHTML.setVisibility(View.GONE);
                break;
            case SHOW:
                mQuotedTextBar.setVisibility(View.VISIBLE);
                if (mQuotedTextFormat == SimpleMessageFormat.HTML) {
                    mQuotedText.setVisibility(View.GONE);
                    mQuotedHTML.setVisibility(View.VISIBLE);
                } else {
                    mQuotedText.setVisibility(View.VISIBLE);
                    mQuotedHTML.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Collects picture attachments by extension in list order and opens the pager at the clicked
     * one. Example: a.jpg, b.pdf and c.png with c.png clicked give images a and c and index 1; a
     * clicked non-picture gives -1.
     */
    public void showFile(Attachment obj) {
        ArrayList<Uri> images = new ArrayList<Uri>();
        ArrayList<String> names = new ArrayList<String>();
        for (Attachment info : attachments) {
            String ext = Util.getAttachmentExtension(info.name);
            boolean isPic = Util.isAttachmentPic(ext);
            if (isPic) {
                images.add(info.uri);
                names.add(info.name);
            }
        }
        int i = images.indexOf(obj.uri);
        ViewPagerActivity.actionLaunchViewPager(this, images, names, i);
    }

    /**
     * Adds a contact from the auto-complete list to TO unless already present, without creating a
     * chip here, and refreshes the send button.
     */
    @Override
    public void onContactSelected(ContactInfo contact) {
        if (!Utility.arrayContains(toList.toArray(EMPTY_CONTACTINFO_ARRAY), contact)) {
            toList.add(contact);
            mDraftNeedsSaving = true;
            toggleSendOrSave();
        }
    }

    /**
     * Removes the TO contact at the given index when it is in range, then updates the send button
     * from whether all lists are now empty.
     */
    @Override
    public void onContactRemoved(int position) {
        if (position < toList.size()) {
            toList.remove(position);
            mDraftNeedsSaving = true;
            isContactListEmpty();
        }
    }

    /**
     * Disables the center button only when all three lists are empty; unlike toggleSendOrSave it
     * does not validate the addresses.
     */
    private boolean isContactListEmpty() {
        boolean empty = (toList.isEmpty() && ccList.isEmpty() && bccList.isEmpty());
        if (empty) {
            mode = OperateMode.SEND;
            mBatchButtonCenter.setImageResource(GlobalField.themeMode.getId(R.drawable.btn_send));
            mBatchButtonCenter.setEnabled(false);
        } else {
            mode = OperateMode.SEND;
            mBatchButtonCenter.setImageResource(GlobalField.themeMode.getId(R.drawable.btn_send));
            mBatchButtonCenter.setEnabled(true);
        }

        return empty;
    }
    @Override
    public void afterTextChanged(String argString) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * A right fling closes the screen like back, after hiding the keyboard.
     */
    @Override
    public void rightFling() {
        ViewUtils.hideIME(PelvaraOAApplication.getContext(), this.getCurrentFocus());
        onBackPressed();
    }

    @Override
    public void leftFling() {

    }

    /**
     * Whether the identity was changed from the account's default.
     */
    private boolean mIdentityChanged = false;

    /**
     * Identity whose signature, name, email and Reply-To the message uses; set in onCreate and
     * replaced on draft load or account switch.
     */
    private Identity mIdentity;

    private Account defaultAccount;

    /**
     * All accounts, read in onCreate; initAccounts filters them into validAccounts.
     */
    private Account[] accounts;

    /**
     * Accounts in the same group as defaultAccount; more than one causes a From chip to be shown.
     */
    private List<BaseAccount> validAccounts = new ArrayList<BaseAccount>();

    /**
     * Used to record if exits "TO" address head.
     */
    private boolean blAddToHead = false;

    /**
     * Used to record if exits "CC" address head.
     */
    private boolean blAddCcHead = false;

    /**
     * Used to record if exits "BCC" address head.
     */
    private boolean blAddBccHead = false;

    /**
     * Whether the From head label was added; reset with the other head flags when the group is
     * rebuilt.
     */
    private boolean blAddFromHead = false;

    /**
     * Should we force the display and use of plain text?
     */
    boolean mForcePlainText = false;

    private boolean addCC = true;

    private boolean addBcc = true;

    private boolean addFrom = true;

    private int charNum = 0;

    /**
     * Passed to every source attachment view so it can report when a download finishes.
     */
    IAttachmentLoadCallback attachmentLoadCallback = new OriginalAttachmentLoadCallback(this);

    GestureDetector detector = new GestureDetector(PelvaraOAApplication.getContext(), new ComposeGestureListener(this));

    private DialogInterface.OnClickListener choosePicTypeDialogClickListener = new ChoosePicTypeClickListener(this);

    /**
     * The address that failed preCheck, shown by the INVALID_ADDRESS dialog.
     */
    private String invalidMailAddress = "";

    private IFAttachmentItemClickListener listener = new ComposeAttachmentItemClickListener(this);

    private void setMessageFormat(SimpleMessageFormat format) {
        mMessageFormat = format;

    }

    /**
     * Format of the outgoing message.
     */
    private SimpleMessageFormat mMessageFormat;

    /**
     * Watcher on the body editor, created with this activity.
     */
    private TextWatcher mContentViewWatcher = new DraftChangeWatcher(this);

    /**
     * Chooses the outgoing message format from the account setting, the quoted text and the action.
     */
    final void updateMessageFormat() {
        // Example: an AUTO account replying to an HTML message with the quote shown sends HTML;
        // the same reply with the quote hidden, or any new compose, sends TEXT. An HTML account
        // always sends HTML unless plain text is forced while the quote is shown.
        Account.MessageFormat origMessageFormat = mAccount.getMessageFormat();
        SimpleMessageFormat messageFormat;
        if (origMessageFormat == Account.MessageFormat.TEXT) {
            // The user has selected to only send text messages.
            messageFormat = SimpleMessageFormat.TEXT;
        } else if (mForcePlainText && includeQuotedText()) {
            // Right now we send a text/plain-only message when the quoted text was edited, no
            // matter what the user selected for the message format.
            messageFormat = SimpleMessageFormat.TEXT;
        } else if (origMessageFormat == Account.MessageFormat.AUTO) {
            if (mAction == Action.COMPOSE || mQuotedTextFormat == SimpleMessageFormat.TEXT
                    || !includeQuotedText()) {
                // When starting a new message, replying to or forwarding a text/plain message,
                // or not including the quoted text we send a text/plain message.
                messageFormat = SimpleMessageFormat.TEXT;
            } else {
                messageFormat = SimpleMessageFormat.HTML;
            }
        } else {
            messageFormat = SimpleMessageFormat.HTML;
        }
        setMessageFormat(messageFormat);
    }

    private boolean includeQuotedText() {
        return (mQuotedTextMode == QuotedTextMode.SHOW);
    }

    /**
     * Gives the name, a space, then the email in angle brackets.
     */
    static String getIdentityDescription(Identity identity) {
        return String.format("%s <%s>", identity.getName(), identity.getEmail());
    }

    /**
     * Starts a new compose for the account, or the default account when null; no action is set, so
     * initLayout logs an unsupported action and uses COMPOSE.
     */
    public static void actionComposeAsWeiboStyle(Context context, Account account) {
        String accountUuid = (account == null) ? PreferencesManager.getPreferences(context).getDefaultAccount()
                             .getUuid() : account.getUuid();
        Intent i = new Intent(context, MessageComposeWeiboStyle.class);
        i.putExtra(EXTRA_ACCOUNT, accountUuid);
        context.startActivity(i);
    }

    /**
     * Starts a compose with the feedback action, which initLayout turns into COMPOSE with one
     * fixed TO address.
     */
    public static void actionFeedback(Context context, Account account) {
        String accountUuid = (account == null) ? PreferencesManager.getPreferences(context).getDefaultAccount()
                             .getUuid() : account.getUuid();
        Intent i = new Intent(context, MessageComposeWeiboStyle.class);
        i.setAction(ACTION_FEEDBACK);
        i.putExtra(EXTRA_ACCOUNT, accountUuid);
        context.startActivity(i);
    }

    /**
     * The message reference carries the account, folder and uid used to load the source; replyAll
     * selects the reply-all action.
     */
    public static void actionReply(Context context, Account account, Message message,
            boolean replyAll, String messageBody) {
        Intent i = new Intent(context, MessageComposeWeiboStyle.class);
        i.putExtra(EXTRA_MESSAGE_BODY, messageBody);
        i.putExtra(EXTRA_MESSAGE_REFERENCE, message.makeMessageReference());
        if (replyAll) {
            i.setAction(ACTION_REPLY_ALL);
        } else {
            i.setAction(ACTION_REPLY);
        }
        context.startActivity(i);
    }

    /**
     * context must be an Activity, since the result is requested with REQUEST_SEND_DRAFT.
     */
    public static void actionEditDraft(Context context, Account account, Message message) {
        Intent i = new Intent(context, MessageComposeWeiboStyle.class);
        i.putExtra(EXTRA_MESSAGE_REFERENCE, message.makeMessageReference());
        i.setAction(ACTION_EDIT_DRAFT);
        ((Activity)context).startActivityForResult(i, REQUEST_SEND_DRAFT);
    }

    /**
     * Same as editing a draft but with the note action, which processSourceMessage handles the
     * same way.
     */
    public static void actionEditNote(Context context, Account account, Message message) {
        Intent i = new Intent(context, MessageComposeWeiboStyle.class);
        i.putExtra(EXTRA_MESSAGE_REFERENCE, message.makeMessageReference());
        i.setAction(ACTION_EDIT_NOTE);
        ((Activity)context).startActivityForResult(i, REQUEST_SEND_DRAFT);
    }

    /**
     * Forwards without source attachments, since the include extra is absent and defaults to
     * false.
     */
    public static void actionForward(Context context, Account account, Message message, String messageBody) {
        Intent i = new Intent(context, MessageComposeWeiboStyle.class);
        i.putExtra(EXTRA_MESSAGE_BODY, messageBody);
        i.putExtra(EXTRA_MESSAGE_REFERENCE, message.makeMessageReference());
        i.setAction(ACTION_FORWARD);
        context.startActivity(i);
    }

    /**
     * Overload that also passes whether source attachments are copied.
     */
    public static void actionForward(Context context, Account account, Message message,
                                     String messageBody, boolean blIncludeAttachments) {
        Intent forward = new Intent(context, MessageComposeWeiboStyle.class);
        forward.putExtra(EXTRA_MESSAGE_BODY, messageBody);
        forward.putExtra(EXTRA_MESSAGE_REFERENCE, message.makeMessageReference());
        forward.putExtra(EXTRA_INCLUDE_ATTACHMENTS, blIncludeAttachments);
        forward.setAction(ACTION_FORWARD);
        context.startActivity(forward);
    }

    /**
     * A file attached to the message being composed; attachments are the same when their uris
     * are.
     */
    static class Attachment {
        public Uri uri;
        public String contentType;
        public String name;
        /**
         * Size in bytes as found by the resolver or the file; addAttachment starts it at -1 before
         * looking.
         */
        public long size;
        /** Taken over from the message replied to or forwarded. */
        public boolean blOriginAttachment;

        /**
         * Two attachments are equal only when this one's uri is non-null and equals the other's;
         * hashCode agrees, using 0 for a null uri.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Attachment && uri != null && uri.equals(((Attachment) o).uri);
        }

        @Override
        public int hashCode() {
            return uri == null ? 0 : uri.hashCode();
        }
    }

    /**
     * Chosen from the intent action in initLayout; unknown actions map to COMPOSE.
     */
    enum Action {
        COMPOSE, REPLY, REPLY_ALL, FORWARD, EDIT_DRAFT, EDIT_NOTE
    }

    /**
     * Whether the center button sends or saves; every assignment in this class outside the initial
     * value is SEND.
     */
    enum OperateMode {
        SAVE, SEND
    }

    /**
     * Whether the quoted text of the source message is absent, shown or hidden.
     */
    enum QuotedTextMode {
        NONE, SHOW, HIDE
    }

    /**
     * Format actually written to the outgoing body, reduced from the account's three-way setting
     * by updateMessageFormat.
     */
    enum SimpleMessageFormat {
        TEXT, HTML
    }

    /**
     * The fields of the X-K9mail-Identity header of a draft, with their query keys.
     */
    enum IdentityField {
        /**
         * Short query keys keep the header compact; each must stay unique and unchanged, because
         * saved drafts are read back by these keys.
         */
        LENGTH("l"),
        OFFSET("o"),
        FOOTER_OFFSET("fo"),
        PLAIN_LENGTH("pl"),
        PLAIN_OFFSET("po"),
        MESSAGE_FORMAT("f"),
        SIGNATURE("s"),
        NAME("n"),
        EMAIL("e"),
        ORIGINAL_MESSAGE("m"),
        CURSOR_POSITION("p"),
        QUOTED_TEXT_MODE("q"),
        QUOTE_STYLE("qs");

        private final String value;

        IdentityField(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        /**
         * The fields that hold numbers.
         */
        public static IdentityField[] getIntegerFields() {
            return new IdentityField[] {LENGTH, OFFSET, FOOTER_OFFSET, PLAIN_LENGTH, PLAIN_OFFSET, CURSOR_POSITION};
        }
    }

    /**
     * A quoted HTML message with room for the user's text: a header part is inserted after the
     * header insertion point and a footer part before the footer insertion point; the user text
     * goes before or after the quote.
     */
    static class InsertableHtmlContent {
        /**
         * Chooses whether toString inserts the user text at the header point or at the footer
         * point.
         */
        enum InsertionLocation {
            BEFORE_QUOTE, AFTER_QUOTE
        }

        /**
         * Offsets into quotedContent; header text and BEFORE_QUOTE user text go at the header
         * point, footer text and AFTER_QUOTE user text at the footer point.
         */
        private int headerInsertionPoint = 0;
        private int footerInsertionPoint = 0;
        private StringBuilder quotedContent = new StringBuilder();
        private StringBuilder userContent = new StringBuilder();
        private InsertionLocation insertionLocation = InsertionLocation.BEFORE_QUOTE;

        public void setHeaderInsertionPoint(int headerInsertionPoint) {
            this.headerInsertionPoint = headerInsertionPoint;
        }

        public void setFooterInsertionPoint(int footerInsertionPoint) {
            this.footerInsertionPoint = footerInsertionPoint;
        }

        public String getQuotedContent() {
            return quotedContent.toString();
        }

        /**
         * Keeps the given builder itself, so later header and footer inserts change that same
         * builder.
         */
        public void setQuotedContent(StringBuilder content) {
            this.quotedContent = content;
        }

        /**
         * Inserts at the header point; the footer point moves along.
         */
        public void insertIntoQuotedHeader(String content) {
            // Example: header point 12, footer point 14 and a 20-character header place it at 12
            // and move the footer point to 34; the header point stays, so a later header insert
            // goes before an earlier one.
            quotedContent.insert(headerInsertionPoint, content);
            footerInsertionPoint += content.length();
        }

        /**
         * The footer point moves past the inserted text, so AFTER_QUOTE user text lands after the
         * closing tags added here.
         */
        public void insertIntoQuotedFooter(String content) {
            quotedContent.insert(footerInsertionPoint, content);
            footerInsertionPoint += content.length();
        }

        public void setUserContent(String content) {
            userContent = new StringBuilder(content);
        }

        public void setInsertionLocation(InsertionLocation insertionLocation) {
            this.insertionLocation = insertionLocation;
        }

        /**
         * Where the user text starts in toString().
         */
        public int getInsertionPoint() {
            // BEFORE_QUOTE uses the header point and AFTER_QUOTE the footer point.
            return insertionLocation == InsertionLocation.BEFORE_QUOTE ? headerInsertionPoint : footerInsertionPoint;
        }

        /**
         * Builds a new string on each call, leaving quotedContent unchanged. Example: quoted AB
         * with header point 1 and user text x gives AxB.
         */
        @Override
        public String toString() {
            int insertionPoint = getInsertionPoint();
            return new StringBuilder(quotedContent).insert(insertionPoint, userContent.toString()).toString();
        }

        /**
         * Lists both points, the location and both contents, for logging in buildText.
         */
        public String toDebugString() {
            return "InsertableHtmlContent{headerInsertionPoint=" + headerInsertionPoint
                    + ", footerInsertionPoint=" + footerInsertionPoint + ", insertionLocation="
                    + insertionLocation + ", quotedContent=" + quotedContent + ", userContent="
                    + userContent + "}";
        }
    }
}
