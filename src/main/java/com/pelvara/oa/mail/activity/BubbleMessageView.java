/*
 * Shows one mail in a single-message web view and the other mails of its conversation session as
 * chat bubbles above and below it, with reply, reply-all, forward, delete and orientation
 * controls. onCreate resolves a MessageReference from saved state, an intent extra or a
 * three-segment data URI, builds a MailSession and asks MessagingController to load the mail.
 * BubbleMessageListener receives the loaded mail, stores it and rebuilds the bubbles. Tapping a
 * bubble moves the session position and loads that mail through the same path. The activity is
 * also its own gesture listener: scrolls slide the bottom bar, and a quick rightward fling closes
 * the screen. The static mAccount and the GlobalField screen metrics are shared state, and
 * resetScreenParams rewrites the metrics.
 */
package com.pelvara.oa.mail.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.Address;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.Folder.OpenMode;
import com.pelvara.oa.mail.mail.MailSession;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalMessage;
import com.pelvara.oa.mail.utils.DragButton;
import com.pelvara.oa.mail.utils.DragButton.HS;
import com.pelvara.oa.mail.utils.DragButton.VS;
import com.pelvara.oa.mail.utils.QdLogger;
import com.pelvara.oa.mail.utils.SensitiveScrollView;
import com.pelvara.oa.mail.utils.SensitiveScrollView.RenderListener;
import com.pelvara.oa.mail.view.MessageWebView.LoadListener;
import com.pelvara.oa.mail.view.MicroMailSingleMessageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressLint("NewApi")
public class BubbleMessageView extends BaseActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener {

    /**
     * Page mark label, hidden once the scroll view reports that its content has been laid out.
     */
    private TextView messageLoadMark;
    /**
     * Hidden in onResume; resetTheme sets its background colour.
     */
    RelativeLayout loadBackground;

    /**
     * Holds bubbles for session mails before the current position; lowerBubble holds those after
     * it.
     */
    private LinearLayout upperBubble;
    private LinearLayout lowerBubble;

    /**
     * Its bottom margin is the slide offset that onScroll changes and getBottomBarOffset reads
     * back.
     */
    private View bottom_bar;
    /**
     * Sits inside the message header; a click scrolls the page down to the attachment area.
     */
    private View attachmentIndicator;

    private ImageButton btnReplyAll;
    private ImageButton btnReply;
    private ImageButton btnTransmit;
    private ImageButton btnDelete;
    private ImageButton btnSwitchScreen;
    /**
     * Draggable button pinned to the top right, shown only in landscape; a click posts what-code 2
     * to mHandler.
     */
    private DragButton switchScreen;

    /**
     * Mail last delivered by the listener; null until the first load succeeds, and reply, forward,
     * delete and flag do nothing while it is null.
     */
    Message mMessage;

    /**
     * Registered with the controller in onResume, removed in onDestroy, and also passed to each
     * load call.
     */
    BubbleMessageListener mListener = new BubbleMessageListener();

    SensitiveScrollView mainScrollView;

    /**
     * Receives what-codes 1 and 2 from the two switch buttons in onClick.
     */
    BubbleMessageViewHandler mHandler = new BubbleMessageViewHandler(this);

    /**
     * Read from the quote extra; false when the intent has no extras.
     */
    boolean willDisplayQuote = false;

    /**
     * Last clamped offset computed by onScroll.
     */
    int bottomBarOffset = 0;
    int bottomBarThreadNum = 0;
    MicroMailSingleMessageView singleMessageView;

    /** 启动邮件来源 */
    private String mFromContextName;
    /**
     * When the opener's class name equals this value, delete returns the deletion to the opener as
     * a result instead of deleting through the controller.
     */
    private static final String LIGHTMAIL_ACTIVITY_CLASS_NAME = "com.pelvara.oa.mail.activity.MessageListActivity";

    private static final String TAG = "BubbleMessageView";
    /**
     * Static, so every instance shares it; rewritten by onCreate, by loadMessage for URI intents
     * and by each displayMessage call.
     */
    public static Account mAccount;

    private static final String EXTRA_MESSAGE_REFERENCE = "com.pelvara.oa.mail.MessageView_messageReference";
    private static final String EXTRA_MESSAGE_REFERENCES = "com.pelvara.oa.mail.MessageView_messageReferences";
    private static final String EXTRA_MESSAGE_LIST_EXTRAS = "com.pelvara.oa.mail.MessageView_messageListExtras";
    /**
     * onCreate reads the quote and source-name extras through literal strings equal to these keys,
     * so a key change must be made in both places.
     */
    private static final String EXTRA_MESSAGE_FROM_CONTEXT_NAME = "com.pelvara.oa.mail.MessageView_fromContextName";
    private static final String EXTRA_MESSAGE_QUOTE = "com.pelvara.oa.mail.MessageView_messageQuote";
    /**
     * Reference of the mail on screen; saved in onSaveInstanceState and preferred by loadMessage
     * when the activity is recreated.
     */
    MessageReference mMessageReference;

    public FolderInfoHolder mHolder;
    /**
     * Count of scroll-to-top callbacks since the last render start. It starts at 1, so the first
     * web view callback raises it to 2 and the second to 3; only from the second callback on is
     * vertical scrolling enabled.
     */
    int scrollToTopTime = 1;
    /**
     * displayRemoteMessage accepts at most this many calls until a listener callback resets
     * remoteLoadTime to 0.
     */
    int MAX_REMOTE_LOAD = 3;
    int remoteLoadTime = 0;

    /**
     * Mail list and current position of the conversation; both drive which bubbles go above and
     * below the message.
     */
    MailSession session;
    /**
     * Density copied once when the class initialises; resetScreenParams updates
     * GlobalField.screenDensity but leaves this value as it is.
     */
    public static float RATE = GlobalField.screenDensity;

    /**
     * Set by resetLandscape and cleared by resetPortrait; onBackPressed and onFling branch on it.
     */
    public boolean isLandscape = false;
    Bundle mIcicle;
    boolean isBtnSwitch = true;
    boolean isSwitchScreen = false;
    private final int REFRESH_SESSION = 40;
    /**
     * Written by BubbleGesture: set when a touch has more than one pointer, cleared on each
     * ACTION_DOWN.
     */
    boolean isMultiTouched = false;
    private TextView mTopbarTitle;
    private TextView mLeftBtn;
    private TextView mRightTx;


    private Context mContext;
    /**
     * Stays null when onCreate finishes early for lack of a reference, which is why onDestroy
     * checks it.
     */
    MessagingController mController;

    /**
     * Reads the quote flag and source class, inflates the layout, resolves the reference and
     * finishes early when there is none. Otherwise it wires views and listeners and starts loading
     * the mail; the result arrives later in mListener.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mIcicle = bundle;
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null) {
            willDisplayQuote = intent.getExtras().getBoolean(
                    "com.pelvara.oa.mail.MessageView_messageQuote", false);
            mFromContextName = intent.getExtras().getString(
                    "com.pelvara.oa.mail.MessageView_fromContextName");
        }
        // A window feature must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = getLayoutInflater().inflate(
                R.layout.bubble_message_activity, null);
        // Forces software rendering on one manufacturer's devices; the SDK check keeps
        // setLayerType from being called on versions that lack it.
        if (Build.MANUFACTURER.equals("Xiaomi")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setContentView(contentView);
        mContext = BubbleMessageView.this;
        scrollToTopTime = 1;
        remoteLoadTime = 0;
        // Must run before anything uses mMessageReference, since each later step reads its account
        // UUID or folder name.
        loadMessage(bundle);
        if (mMessageReference == null) {
            finish();
            return;
        }
        mAccount = PreferencesManager.getPreferences(BubbleMessageView.this).getAccount(
                mMessageReference.accountUuid);
        mController = MessagingController.getInstance(PelvaraOAApplication.getInstance());

        // The session covers this account and folder; bubbleMessageSetData reads its list and
        // position.
        session = new MailSession(mAccount, mMessageReference.folderName);

        singleMessageView = findViewById(R.id.single_message_view);
        singleMessageView.initLayout();
        singleMessageView.setFocusable(true);
        singleMessageView.setFocusableInTouchMode(true);
        singleMessageView.requestFocus();
        attachmentIndicator = singleMessageView.findViewById(R.id.consult_title_layout);
        attachmentIndicator.setOnClickListener(this);

        bottom_bar = findViewById(R.id.bottom_bar);
        btnReplyAll = findViewById(R.id.reply_all);
        btnReply = findViewById(R.id.reply);
        btnTransmit = findViewById(R.id.transmit);
        btnDelete = findViewById(R.id.delete);
        btnSwitchScreen = findViewById(R.id.btn_switch);
        switchScreen = findViewById(R.id.mainswitchScreen);
        switchScreen.setV(VS.TOP);
        switchScreen.setH(HS.RIGHT);
        switchScreen.setShowStatusBar(true);
        switchScreen.setOnClickListener(this);
        // Assigns the gesture detector field that the base activity declares, with this activity
        // as the listener.
        mGestureDetector = new BubbleGesture(this, this);

        // layout气泡
        upperBubble = findViewById(R.id.upper_bubble);
        lowerBubble = findViewById(R.id.lower_bubble);

        mainScrollView = findViewById(R.id.message_bubble_sscrollerview);
        messageLoadMark = findViewById(R.id.page_mark);
        loadBackground = findViewById(R.id.load_background);

        // scroll to top
        mainScrollView.setRenderListener(new RenderListener() {

            // Each new render restarts the scroll-to-top count, so scrolling is locked again until
            // the second callback.
            @Override
            public void onStart() {
                scrollToTopTime = 1;
            }

            @Override
            public void onChecked(boolean checked) {

            }

            // After layout the page jumps to the top and the page mark disappears.
            @Override
            public void onAfterLaidOut() {
                mainScrollView.scrollTo(0, 0);
                messageLoadMark.setVisibility(View.GONE);
            }

        });

        singleMessageView.getWebView().addLoadListener(new LoadListener() {

            // Scrolls the outer view to the web view's position less 6 dp, floored at 0. With RATE
            // 2, a scrollY of 300 scrolls to 288, while a scrollY of 10 gives -2 and scrolls to 0.
            @Override
            public void afterScrollToTop(float scrollY) {
                scrollToTopTime++;
                if (scrollToTopTime > 2) {
                    mainScrollView.setCanScrollY(true);
                }
                mainScrollView.smoothScrollTo(0,
                        0 > scrollY - 6 * RATE ? 0 : (int) (scrollY - 6 * RATE));
            }
        });

        // Builds the folder info holder from the account's auto-expand folder, opened read-only
        // and closed at once. On MessagingException mHolder stays null.
        try {
            Folder localFolder = mAccount.getLocalStore().getFolder(mAccount.getAutoExpandFolderName());
            localFolder.open(OpenMode.READ_ONLY);
            mHolder = new FolderInfoHolder(PelvaraOAApplication.getInstance(), localFolder, mAccount);
            localFolder.close();
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        mTopbarTitle = findViewById(R.id.topbar_text);
        mTopbarTitle.setText(R.string.text_mail_detail);
        mLeftBtn = findViewById(R.id.topbar_back);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BubbleMessageView.this.finish();
            }
        });
        mRightTx = findViewById(R.id.tv_right);
        mRightTx.setVisibility(View.GONE);
        // Starts the asynchronous load; the bubbles appear only when the listener receives the
        // body.
        displayMessage(mMessageReference);
    }

    /**
     * Precedence is saved bundle first, then the intent extra when there is no data URI, then the
     * URI path as account number, folder and uid. For example, segments "7", "INBOX", "123" pick
     * the account whose number prints as "7". An unknown account or a segment count other than
     * three shows a toast and leaves the reference null, so onCreate finishes.
     */
    public void loadMessage(Bundle bundle) {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (bundle != null) {
            mMessageReference = bundle.getParcelable(EXTRA_MESSAGE_REFERENCE);
            return;
        }

        if (uri == null) {
            mMessageReference = intent.getParcelableExtra(EXTRA_MESSAGE_REFERENCE);

            return;
        }
        List<String> segmentList = uri.getPathSegments();
        if (segmentList.size() == 3) {
            String accountId = segmentList.get(0);
            Collection<Account> accounts = PreferencesManager.getPreferences(BubbleMessageView.this)
                    .getAvailableAccounts();

            boolean found = false;

            for (Account account : accounts) {
                // Compares the account number as a decimal string against the first path segment.
                if (String.valueOf(account.getAccountNumber()).equals(accountId)) {
                    mAccount = account;
                    found = true;
                    break;
                }
            }

            if (!found) {
                Toast.makeText(BubbleMessageView.this, "Invalid account id: " + accountId,
                        Toast.LENGTH_LONG).show();
                return;
            }
            mMessageReference = new MessageReference();
            mMessageReference.accountUuid = mAccount.getUuid();
            mMessageReference.folderName = segmentList.get(1);
            mMessageReference.uid = segmentList.get(2);
        } else {
            Toast.makeText(BubbleMessageView.this, "Invalid intent uri: " + uri.toString(),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new Thread(){
            @Override
            public void run() {
            }
        }.start();
    }

    /**
     * Frees web view memory before the framework's own low-memory handling.
     */
    @Override
    public void onLowMemory() {
        singleMessageView.getWebView().freeMemory();
        super.onLowMemory();
    }

    /**
     * Undoes the listener registration made in onResume.
     */
    @Override
    protected void onDestroy() {
        if (mController != null) {
            mController.removeListener(mListener);
        }
        super.onDestroy();
    }

    /**
     * 选中哪封邮件，对应position封
     */
    public void bubbleMessageSetData() {

        // Rebuilds every bubble from scratch. With 5 mails and position 2, mails 0 and 1 go to the
        // upper container, 3 and 4 to the lower one, and mail 2 stays in the single-message view.
        upperBubble.removeAllViews();
        lowerBubble.removeAllViews();

        int len = session.getMailList().size();
        int pos = session.getCurrentSessionPosition();

        for (int i = 0; i < len; i++) {
            if (i != pos) {
                Message m = session.getMailList().get(i);
                Viewholder vh;
                // A sender equal to the account email makes the bubble an outgoing one; a mail
                // without a From address gets an incoming one with an empty sender.
                if (m.getFrom().length > 0
                        && m.getFrom()[0].getAddress().equals(mAccount.getEmail())) {
                    // 去，outbox
                    vh = new Viewholder(TalkViewType.ME);
                    // Bubble width is 85% of the stored screen width, for example 918 px on a 1080
                    // px screen.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.width = (int) (GlobalField.screenWidth * 0.85);
                    vh.view.findViewById(R.id.bubble).setLayoutParams(lp);
                    vh.subjectView.setTextColor(mContext.getResources().getColor(
                            GlobalField.themeMode.getId(R.color.font_black)));
                    vh.previewView.setTextColor(mContext.getResources().getColor(
                            GlobalField.themeMode.getId(R.color.font_gray)));
                    vh.view.findViewById(R.id.bubble).setBackgroundResource(
                            GlobalField.themeMode.getId(R.drawable.chat_right_bg_selector));
                } else {
                    // 入，inbox
                    vh = new Viewholder(TalkViewType.OTHERS);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.width = (int) (GlobalField.screenWidth * 0.85);
                    vh.view.findViewById(R.id.bubble).setLayoutParams(lp);
                    vh.subjectView.setTextColor(mContext.getResources().getColor(
                            GlobalField.themeMode.getId(R.color.font_black)));
                    vh.previewView.setTextColor(mContext.getResources().getColor(
                            GlobalField.themeMode.getId(R.color.font_gray)));
                    vh.view.findViewById(R.id.bubble).setBackgroundResource(
                            GlobalField.themeMode.getId(R.drawable.chat_left_bg_selector));
                }

                // Any exception while filling a bubble drops only that bubble; the rest of the
                // loop continues.
                try {
                    // 投递对象显示，如果有名称展示名称，没有则展示邮箱
                    String from[] = {
                        ""
                    };
                    // The sender's display name is preferred over the address; with no From
                    // address the sender text stays empty.
                    if (m.getFrom().length > 0) {
                        if (StringUtils.isNullOrEmpty(m.getFrom()[0].getPersonal())) {
                            from[0] = m.getFrom()[0].getAddress();
                        } else {
                            from[0] = m.getFrom()[0].getPersonal();
                        }
                    }

                    SpannableStringBuilder style = new SpannableStringBuilder();

                    // 将抄送、收件加起来
                    Address[] tostrs = m.getRecipients(Message.RecipientType.TO);
                    Address[] tousrs = m.getRecipients(Message.RecipientType.CC);

                    // Counts TO and CC recipients together; the shown name comes from the first TO
                    // personal name, falling back to the first CC one when that is null or empty.
                    int tolen = 0;
                    int toulen = 0;

                    String tos = "";

                    if (tostrs.length > 0) {
                        tolen = tostrs.length;
                        tos = tostrs[0].getPersonal();
                    }
                    if (tousrs.length > 0) {
                        toulen = tousrs.length;
                        if (StringUtils.isNullOrEmpty(tos)) {
                            tos = tousrs[0].getPersonal();
                        }
                    }

                    // Picks the wording by total count: 2 TO plus 1 CC gives 3 and the multi form
                    // with 3, exactly one recipient gives the single form, and none gives the
                    // sender-only form.
                    int count = tolen + toulen;
                    if (count > 1) {
                        style.append(getString(R.string.message_to_muli, from[0], tos, count));
                    } else if (count == 1) {
                        style.append(getString(R.string.message_to_single, from[0], tos));
                    } else {
                        style.append(getString(R.string.message_to_none, from[0]));
                    }

                    // 将重点字符突出显示
                    style.setSpan(
                            new ForegroundColorSpan(getResources().getColor(
                                    GlobalField.themeMode.getId(R.color.font_blue_120_193_224))),
                            0, from[0].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The colour span covers the first from[0].length() characters, so it marks
                    // the sender only when the chosen format string starts with the sender.
                    vh.subjectView.setText(style);

                    // The preview text comes from the LocalMessage cast, so the session list is
                    // expected to hold local messages.
                    vh.previewView.setText(((LocalMessage) session.getMailList().get(i))
                            .getPreviewExpand());
                    // Copied into a final local so the touch listener keeps this bubble's index.
                    final int position = i;
                    // Consumes every touch and acts on ACTION_UP. It points the session at this
                    // bubble and loads that mail, and the listener callback then rebuilds the
                    // bubbles around the new position.
                    vh.view.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP:
                                    session.setDirectionNumber(0);
                                    session.setPosition(position);
                                    displayMessage(session.getMessageReferenceByPosition());
                                    break;
                            }
                            return true;
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    vh = null;
                }

                // A bubble whose filling threw is not added.
                if (vh != null) {
                    if (i < pos) {
                        upperBubble.addView(vh.view);
                    } else {
                        lowerBubble.addView(vh.view);
                    }
                }

            }
            setVisibleOfBubble(true);
        }
    }

    /**
     * A container is shown only when isVis is true and it has at least one child; otherwise it is
     * GONE and takes no space.
     */
    public void setVisibleOfBubble(boolean isVis) {
        if (upperBubble.getChildCount() > 0 && isVis == true) {
            upperBubble.setVisibility(View.VISIBLE);
        } else {
            upperBubble.setVisibility(View.GONE);
        }
        if (lowerBubble.getChildCount() > 0 && isVis == true) {
            lowerBubble.setVisibility(View.VISIBLE);
        } else {
            lowerBubble.setVisibility(View.GONE);
        }
    }

    /** 切换到横屏，隐藏气泡 */
    final void resetLandscape() {
        // Landscape shows only the message body: the header, bottom bar and bubbles are hidden,
        // and the floating switch button appears. Screen metrics are then refreshed.
        singleMessageView.setVisibility(View.VISIBLE);
        singleMessageView.getHeader().setVisibility(View.GONE);
        bottom_bar.setVisibility(View.GONE);
        setVisibleOfBubble(false);
        switchScreen.setVisibility(View.VISIBLE);
        isLandscape = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        resetScreenParams();
    }

    /**
     * Reverses resetLandscape, restoring the themed backgrounds, bubbles, bottom bar and header,
     * and hiding the floating button.
     */
    final void resetPortrait() {
        int len = session.getMailList().size();
        mainScrollView.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.message_bg));
        singleMessageView.setBackgroundResource(GlobalField.themeMode
                .getId(R.drawable.single_message_bg));
        setVisibleOfBubble(true);
        bottom_bar.setVisibility(View.VISIBLE);
        switchScreen.setVisibility(View.GONE);
        singleMessageView.getHeader().setVisibility(View.VISIBLE);
        isLandscape = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resetScreenParams();
    }

    /** Stores the display size and density of the current orientation in GlobalField. */
    protected void resetScreenParams() {
        // The derived values follow the density, for example density 3 gives a FLING_LENGTH of 75
        // px. FLING_SPEED is the platform's scaled minimum fling velocity.
        android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        GlobalField.screenWidth = displayMetrics.widthPixels;
        GlobalField.screenHeight = displayMetrics.heightPixels;
        GlobalField.screenDensity = displayMetrics.density;
        GlobalField.FLING_LENGTH = (int) (25 * GlobalField.screenDensity);
        GlobalField.FLING_SPEED = android.view.ViewConfiguration.get(this)
                .getScaledMinimumFlingVelocity();
    }

    /**
     * The gesture detector of the screen: a second finger marks the gesture as multi-touch, so the
     * closing fling is not taken while zooming; the next ACTION_DOWN clears it.
     */
    static class BubbleGesture extends GestureDetector {
        /**
         * Kept so the detector can write isMultiTouched and downTime on the activity.
         */
        final BubbleMessageView activity;

        BubbleGesture(BubbleMessageView activity, OnGestureListener listener) {
            super(activity, listener);
            this.activity = activity;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The pointer check comes first, and an ACTION_DOWN carries a single pointer, so each
            // new gesture starts with the flag cleared.
            if (ev.getPointerCount() > 1) {
                activity.isMultiTouched = true;
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                activity.isMultiTouched = false;
                // onFling accepts a fling only within 200 ms of this time.
                activity.downTime = System.currentTimeMillis();
            }
            return super.onTouchEvent(ev);
        }
    }

    /**
     * In landscape, Back returns to portrait instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            resetPortrait();
        } else {
            super.onBackPressed();
            // Leaving uses the same slide animation as the fling close.
            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
        }
    }

    /**
     * Recolours the page mark, load background, scroll view and message view for the current theme
     * mode.
     */
    @Override
    protected void resetTheme() {
        messageLoadMark.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(R.color.messagelistloadmark_font)));
        loadBackground.setBackgroundResource(R.color.color_f4f4f4);
        mainScrollView.setBackgroundResource(R.color.color_f4f4f4);
        singleMessageView.setBackgroundResource(GlobalField.themeMode
                .getId(R.drawable.single_message_bg));
    }

    /**
     * Listeners and click handlers are attached on every resume. The receiver is unregistered
     * first, so repeated resumes leave a single registration; LocalBroadcastManager ignores the
     * unregister of a receiver it does not hold.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadBackground.setVisibility(View.GONE);
        mController.addListener(mListener);
        resetScreenParams();
        btnReplyAll.setOnClickListener(this);
        btnReply.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnTransmit.setOnClickListener(this);

        btnSwitchScreen.setOnClickListener(this);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOfflineDownloadReceive);
        IntentFilter filter = new IntentFilter("com.qiduo.mail.offlinedownload.receiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(mOfflineDownloadReceive, filter);
    }

    /**
     * 下载附件
     */
    private OfflineDownloadReceive mOfflineDownloadReceive = new OfflineDownloadReceive();

    /**
     * Ignores broadcasts without extras or without a serializable "downloadEvent"; otherwise it
     * refreshes the attachment download status in the message view.
     */
    class OfflineDownloadReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null || bundle.getSerializable("downloadEvent") == null) {
                return;
            }
            singleMessageView.updateDownloadStatus();
        }
    }

    /**
     * The download receiver is therefore active only between onResume and onStop.
     */
    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOfflineDownloadReceive);
        super.onStop();
    }

    /**
     * Only the reference is saved; loadMessage reads it back first on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_MESSAGE_REFERENCE, mMessageReference);
    }

    /**
     * The context must be an Activity because of the cast. Its class name is passed along so
     * delete can tell whether the list screen opened this one.
     */
    public static void actionView(Context context, MessageReference messRef,
            ArrayList<MessageReference> messRefs, Bundle listExtras) {
        String className = ((Activity) context).getComponentName().getClassName();
        Intent i = new Intent(context, BubbleMessageView.class);
        i.putExtra(EXTRA_MESSAGE_LIST_EXTRAS, listExtras);
        i.putExtra(EXTRA_MESSAGE_REFERENCE, messRef);
        i.putParcelableArrayListExtra(EXTRA_MESSAGE_REFERENCES, messRefs);
        i.putExtra(EXTRA_MESSAGE_FROM_CONTEXT_NAME, className);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Like actionView, but also passes the quote flag and starts for a result with request code
     * 36. The result carries a deletion back when delete runs for the list screen.
     */
    public static void actionViewForResult(Context context, MessageReference ref,
            ArrayList<MessageReference> messageReferences, Bundle listExtras,
            boolean willDisplayQuote) {

        String className = ((Activity) context).getComponentName().getClassName();
        Intent i = new Intent(context, BubbleMessageView.class);
        i.putExtra(EXTRA_MESSAGE_LIST_EXTRAS, listExtras);
        i.putExtra(EXTRA_MESSAGE_REFERENCE, ref);
        i.putParcelableArrayListExtra(EXTRA_MESSAGE_REFERENCES, messageReferences);
        i.putExtra(EXTRA_MESSAGE_FROM_CONTEXT_NAME, className);
        i.putExtra(EXTRA_MESSAGE_QUOTE, willDisplayQuote);
        ((Activity) context).startActivityForResult(i, 36);
    }

    /**
     * Builds the forward confirmation dialog for the id that onTransmit shows. Both choices
     * forward the mail and close this screen; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2131427336:
                return ConfirmationDialog.create(BubbleMessageView.this, id,
                        R.string.dialog_confirm_transmit_without_attachment_title,
                        getResources().getString(R.string.dialog_confirm_transmit_text),
                        R.string.dialog_confirm_transmit_with_attachment_action,
                        R.string.dialog_confirm_transmit_without_attachment_action,
                        new Runnable() {
                            @Override
                            public void run() {
                                // "with attachments": the source attachments are forwarded too.
                                MessageComposeWeiboStyle.actionForward(
                                        BubbleMessageView.this, mAccount,
                                        mMessage, null, true);
                                finish();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                // "without attachments"
                                MessageComposeWeiboStyle.actionForward(
                                        BubbleMessageView.this, mAccount,
                                        mMessage, null, false);
                                finish();
                            }
                        });
        }

        return super.onCreateDialog(id);
    }

    /**
     * Sets the reference, resolves its account again and asks the controller for the mail. The
     * loaded body comes back through mListener, and remoteLoadTime is not reset here.
     */
    final void displayMessage(MessageReference messRef) {
        mMessageReference = messRef;
        QdLogger.d("Pelvara-MicroMail", "MessageView displaying message " + mMessageReference);
        mAccount = PreferencesManager.getPreferences(BubbleMessageView.this).getAccount(
                mMessageReference.accountUuid);

        mController.loadMessageForView(mAccount, mMessageReference.folderName,
                mMessageReference.uid, mListener);
    }

    /**
     * Remote loads are capped. With MAX_REMOTE_LOAD 3, the first three calls start loads and a
     * fourth is ignored until a listener callback resets the counter.
     */
    final void displayRemoteMessage(MessageReference messRef) {

        if (remoteLoadTime < MAX_REMOTE_LOAD) {
            mMessageReference = messRef;
            mAccount = PreferencesManager.getPreferences(BubbleMessageView.this).getAccount(
                    mMessageReference.accountUuid);
            mController.loadMessageForViewRemote(mAccount, mMessageReference.folderName,
                    mMessageReference.uid, mListener);
            remoteLoadTime++;
        }
    }

    /**
     * Load callbacks for this screen: success stores the mail and rebuilds the bubbles, and both
     * outcomes clear the remote-load count.
     */
    class BubbleMessageListener extends MessagingListener {

        @Override
        public void loadMessageForViewBodyAvailable(Account account, String folder, String uid,
                final Message message) {
            // The mail must be stored before the bubbles are rebuilt, because the action buttons
            // read mMessage.
            mMessage = message;
            bubbleMessageSetData();
            // reset
            remoteLoadTime = 0;

        }

        @Override
        public void loadMessageForViewFailed(Account account, String folder, String uid,
                final Throwable t) {
            // reset
            remoteLoadTime = 0;
        }

    }

    /** 点击按钮的响应事件 */
    @Override
    public void onClick(View v) {
        // The two switch buttons only post what-codes to mHandler; the other buttons act directly.
        switch (v.getId()) {
            case R.id.delete:
                onDelete();
                break;
            case R.id.consult_title_layout:
                // Scrolls to the attachment area's top plus 50 dp, for example 400 + 50 * 2 = 500
                // px at RATE 2.
                mainScrollView
                        .smoothScrollTo(0, (int) (singleMessageView.getAttachmentTop() + 50 * RATE));
                break;
            case R.id.btn_switch:
                mHandler.sendEmptyMessage(1);
                break;
            case R.id.mainswitchScreen:
                mHandler.sendEmptyMessage(2);
                break;
            case R.id.reply_all:
                onReplyAll();
                break;
            case R.id.reply:
                onReply();
                break;
            case R.id.transmit:
                onTransmit();
                break;

        }
    }

    private void onDelete() {
        delete();
    }

    /**
     * A mail with attachments asks first through the confirmation dialog; one without is forwarded
     * at once and the screen closes.
     */
    public void onTransmit() {
        if (mMessage != null) {
            if (((LocalMessage) mMessage).hasAttachments()) {
                showDialog(2131427336);
            } else {
                MessageComposeWeiboStyle.actionForward(BubbleMessageView.this, mAccount, mMessage,
                        null);
                finish();
            }

        }
    }

    private void delete() {
        if (mMessage != null) {
            // Buttons are disabled before finish so further taps cannot act on the same mail; the
            // forward button is not among them.
            disableButtons();
            // When opened from the list screen, the deletion is returned as a RESULT_OK intent
            // carrying the reference; otherwise the controller deletes the mail directly.
            if (LIGHTMAIL_ACTIVITY_CLASS_NAME.equals(mFromContextName)) {
                Intent intent = new Intent();
                intent.putExtra("Delete", true);
                intent.putExtra("MessageReference", mMessageReference);
                setResult(Activity.RESULT_OK, intent);
            } else {
                Message messageToDelete = mMessage;
                mController.deleteMessages(new Message[] {
                    messageToDelete
                }, null);
            }

            finish();
        }
    }

    private void disableButtons() {
        btnReply.setEnabled(false);
        btnReplyAll.setEnabled(false);
        btnDelete.setEnabled(false);
    }

    private void onReply() {
        if (mMessage != null) {
            MessageComposeWeiboStyle.actionReply(BubbleMessageView.this, mAccount, mMessage, false, null);
        }
    }

    private void onReplyAll() {
        if (mMessage != null) {
            MessageComposeWeiboStyle.actionReply(BubbleMessageView.this, mAccount, mMessage, true, null);
        }

    }

    /**
     * Toggles the FLAGGED state: a flagged mail becomes unflagged and the other way round.
     */
    public void onFlag() {
        if (mMessage != null) {
            boolean newState = !mMessage.isSet(Flag.FLAGGED);
            mController.setFlag(new Message[] {
                mMessage
            }, Flag.FLAGGED, newState);
        }
    }

    /**
     * Keeps 15 dp side margins and uses the offset as the bottom margin; a negative offset pushes
     * the bar below the screen edge.
     */
    public void setBottomBarOffset(int offset) {
        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) bottom_bar
                .getLayoutParams();
        lparams.setMargins((int) (GlobalField.screenDensity * 15), 0,
                (int) (GlobalField.screenDensity * 15), offset);
        bottom_bar.setLayoutParams(lparams);
        bottom_bar.invalidate();
    }

    /**
     * Returns 0 when the bar has no layout params yet.
     */
    public int getBottomBarOffset() {
        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) bottom_bar
                .getLayoutParams();

        if (lparams == null) {
            return 0;
        } else {
            return lparams.bottomMargin;
        }
    }

    float originalY = 0;
    float originalX = 0;
    /**
     * Set by BubbleGesture on each ACTION_DOWN.
     */
    long downTime = 0;

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Closes the screen only when every condition holds. The finger moved right by more than
     * FLING_LENGTH, horizontal speed exceeds FLING_SPEED and horizontal travel is not below
     * vertical. The screen is also in portrait, with one finger, the web view not scrolled
     * sideways, and under 200 ms since the down. With density 2, an 80 px rightward and 20 px
     * downward fling within 150 ms closes it.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        float diffX = Math.abs(e1.getX() - e2.getX());
        float diffY = Math.abs(e1.getY() - e2.getY());
        if ((e2.getX() - e1.getX()) > GlobalField.FLING_LENGTH
                && Math.abs(velocityX) > GlobalField.FLING_SPEED
                && Math.abs(diffX) > Math.abs(diffY) * 1.0f && !isLandscape && !isMultiTouched
                && singleMessageView.getWebView().getScrollX() <= 0
                && (System.currentTimeMillis() - downTime < 200)) {
            finish();
            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Moves the bar by the scroll distance divided by RATE and clamps the result to between -55 dp
     * and 5 dp. With RATE 2 and the margin at 0, a distanceY of 20 gives -10. The range is -110 to
     * 10 px, and reaching -110 starts a thread that keeps bottomScrollFlag true for 800 ms, then
     * sets it false.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {

        int offset = (int) (getBottomBarOffset() - distanceY / RATE);
        offset = (int) (offset < (-RATE * 55) ? (-RATE * 55)
                : offset);
        offset = (int) (offset > (5 * RATE) ? (5 * RATE)
                : offset);
        if (offset <= -RATE * 55) {
            new Thread() {
                @Override
                public void run() {
                    bottomScrollFlag = true;
                    try {
                        sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bottomScrollFlag = false;

                }
            }.start();
        }
        bottomBarOffset = offset;
        setBottomBarOffset(offset);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Inflates one bubble item and reads the themed attributes. bubbleMessageSetData sets the
     * bubble background and subject colour again afterwards, so its values are the ones shown.
     */
    private class Viewholder {
        View view;
        TextView statusView;
        TextView nameView2;
        TextView previewView;
        TextView subjectView;

        public Viewholder(TalkViewType viewType) {
            LayoutInflater inflater = getLayoutInflater();
            view = inflater.inflate(R.layout.bubble_message_list_item, null);
            TypedArray attrs = getTheme().obtainStyledAttributes(
                    new int[] {
                        R.attr.mail_rightback, R.attr.mail_leftback,
                        R.attr.mail_fontcolor, R.attr.mail_fontblack,
                        R.attr.mail_greyfont, R.attr.theme_backcolor_2,
                        R.attr.theme_backcolor_4,
                    });
            // 标题
            subjectView = view.findViewById(R.id.subject);
            // 内容
            previewView = view.findViewById(R.id.date);
            // 发件人姓名
            nameView2 = view.findViewById(R.id.name);
            // 状态
            statusView = view.findViewById(R.id.address);

            // 设置气泡背景
            if (viewType == TalkViewType.ME) {
                // Index 3 of the attribute array is mail_fontblack, used for both the name and the
                // subject colour below.
                view.findViewById(R.id.bubble)
                        .setBackgroundResource(
                                GlobalField.themeMode.getId(R.drawable.chat_left_bg_selector));
            } else {
                view.findViewById(R.id.bubble)
                        .setBackgroundResource(
                                GlobalField.themeMode.getId(R.drawable.chat_right_bg_selector));
            }

            // 发件人姓名颜色
            nameView2.setTextColor(attrs.getColor(3, 0));

            // 邮件主题颜色
            subjectView.setTextColor(attrs.getColor(3, 0xFF0096FF));
            // The TypedArray is recycled once its values have been read.
            attrs.recycle();
        }

    }

    /**
     * ME marks mails whose sender equals the account email; OTHERS marks every other mail.
     */
    public static enum TalkViewType {
        ME,
        OTHERS
    }

    /**
     * True from creation until an onScroll that hits the lower bar limit has slept 800 ms.
     */
    public boolean getBottomScrollFlag() {
        return bottomScrollFlag;
    }

    boolean bottomScrollFlag = true;
}
