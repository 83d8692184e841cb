/*
 * Displays one mail message as a header (sent time, sender, To and CC address chips, star and
 * attachment flags), a subject line, an HTML body in a MessageWebView and a list of attachment
 * rows. The host inflates the layout, calls initLayout to find and theme the child views, then
 * calls setMessage, which fills the header once, loads the body and walks the MIME tree through
 * renderAttachments. Inline parts that carry a content id are downloaded on a background executor,
 * and the shared handler then refreshes the web view. Every other attachment becomes an
 * AttachmentView row; its metadata is kept in infos, which the photo viewer reuses, and download
 * state events are broadcast to every row. A MessageRender listener gets this view's top after
 * each layout and draw.
 */
package com.pelvara.oa.mail.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.activity.ViewPagerActivity;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.Address;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Multipart;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.mail.store.LocalStore;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalAttachmentBodyPart;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalMessage;
import com.pelvara.oa.mail.utils.AttachmentViewUtils;
import com.pelvara.oa.mail.utils.LineWrapViewGroup;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;
import com.pelvara.oa.mail.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MicroMailSingleMessageView extends LinearLayout {

    /**
     * Passed to the web view on every body load, including the status message, so setMessage
     * assigns it before any load happens.
     */
    private boolean willDisplayQuote =  false;
    /**
     * cc 、to 的折叠
     */
    private RelativeLayout addresseeWraper;
    /**
     * Makes sure the To/CC wrapper, which initLayout hides, is made visible only once, by
     * whichever address list turns out to be non-empty first.
     */
    private boolean addresseeWraperVisibility =  false;

    /**
     * Replaced by the constructor's context, and that context is the one used to inflate rows and
     * start the photo viewer.
     */
    Context mContext =  PelvaraOAApplication.getInstance().getApplicationContext();
    Account  mAccount;

    /**
     * Guards onShowAdditionalHeaders so the address chips are appended only once per initLayout,
     * even if setMessage runs again on this view.
     */
    private boolean isAddHeader =  false;
    MessageWebView  mMessageContentView;
    LineWrapViewGroup fromContentWrapper;

    public LineWrapViewGroup addresseeView;

    ImageView starTag;
    private ImageView  attachmentTag;
    private boolean  mHasAttachments;

    private SimpleDateFormat simpleDateFormat;

    //subject  主题
    private TextView subject;
    private TextView  timeText;

    MessagingController mController;
    Message mMessage;
    /**
     * Attachment metadata in the same order the rows were added. renderAttachments appends to it,
     * reloadAttachments replaces it, and the photo viewer filters it down to downloaded pictures.
     */
    List<MailAttachmentInfo> infos =  new ArrayList<MailAttachmentInfo>();
    /**
     * One response callback per attachment row. It is cleared every time the rows are rebuilt, so
     * callbacks from removed rows stop receiving events.
     */
    List<IAttachmentStateChangeCallBack> childAttacgnetResponseCallBack =  new LinkedList<IAttachmentStateChangeCallBack>();
    /**
     * This single instance is given to every row. Each event it receives is relayed to all rows'
     * callbacks, so a download starting or stopping in one row is seen by every row, the source
     * row included.
     */
    IAttachmentStateChangeCallBack attachmentStateChangeCallBack =  new IAttachmentStateChangeCallBack() {

        @Override
        public void onAttachmentStopDownload(boolean isDownloading) {//是否在下载中
            for (IAttachmentStateChangeCallBack cbk : childAttacgnetResponseCallBack){
                cbk.onAttachmentStopDownload(isDownloading);
            }
        }

        @Override
        public void onAttachmentStartDownload( MailAttachmentInfo attachmentInfo, boolean isDownloading) {
            for (IAttachmentStateChangeCallBack cbk : childAttacgnetResponseCallBack){
                cbk.onAttachmentStartDownload(attachmentInfo,isDownloading);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler handler  =  new  Handler(){
        public void handleMessage(android.os.Message msg) {
            mMessageContentView. refreshWebview();
        };
    };

    LinearLayout  mAttachments;
    private LinearLayout  mHeader;
    private int  emailAddressMaxWidth;
    private int  emailAddressRightMargin;
    private  int emailAddressVerPadding;

    public interface  ShowPhotoListener {
        void showPhoto(final long attachmentID);
    }
    /**
     * 处理缓冲效果
     */
    private RelativeLayout  webviewLoad;
    /**
     * Notified with this view's top after layout and draw.
     */
    private MessageRender  renderListener;
    public interface    MessageRender{
        void afterRender( int nextTop);
    }

    /**
     * Works out the widest an address chip may be: the screen width minus the right margin, twice
     * the vertical padding and the small margin. For example, 1080 − 12 − 2×8 − 6 = 1046 px.
     */
    public MicroMailSingleMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        emailAddressRightMargin = (int) mContext.getResources().getDimension(R.dimen.micro_mail_email_address_right_margin);
        emailAddressVerPadding = (int) mContext.getResources().getDimension(R.dimen.micro_mail_email_address_vermargin);
        emailAddressMaxWidth = GlobalField.screenWidth -emailAddressRightMargin
                - emailAddressVerPadding *2 - (int) mContext.getResources().getDimension(R.dimen.micro_mail_small_email_address_vermargin);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // This runs on every layout pass, so the listener may receive the same top many times and
        // should stay cheap.
        if (renderListener!=null)
            renderListener. afterRender(getTop());
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderListener!=null)
            renderListener. afterRender(getTop());
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
    /**
     * Must run after inflation, because it looks up the child views, and before setMessage, which
     * dereferences starTag, subject, timeText and the attachment views set up here.
     */
    public void initLayout(){
        mController = MessagingController.getInstance(PelvaraOAApplication.getInstance());
        // A fixed numeric pattern with Locale.US keeps the sent time formatted the same way
        // whatever the device locale.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        webviewLoad=  findViewById(R.id.fragment_webview_layout);
        mMessageContentView =  findViewById(R.id.fragment_webview);
        addresseeWraper =  findViewById(R.id.micro_mail_iv_addressee_wrapper);
        addresseeWraper. setVisibility(View.GONE);


        mHeader =  findViewById(R.id.micro_mail_address_header);
        // Configures the web view once here. A web view later swapped in through setWebView does
        // not pass through this setup.
        mMessageContentView. configure();
        mMessageContentView. setFocusableInTouchMode(false);
        mMessageContentView. setFocusable(false);

        timeText = findViewById(R.id.micro_mail_iv_mail_info_item_time_text);
        fromContentWrapper = findViewById(R.id.micro_mail_iv_mail_info_item_from_content);
        addresseeView =  findViewById(R.id.micro_mail_iv_addressee_receiver);
        subject = (TextView) findViewById(R.id.micro_mail_iv_email_subject);
        subject. setMovementMethod(LinkMovementMethod.getInstance());
        starTag =  findViewById(R.id.micro_mail_mail_info_item_star);
        attachmentTag =  findViewById(R.id.micro_mail_attacment_flag);

        // In night mode the attachment flag is dimmed. setAlpha(int) takes 0–255, so 155 leaves it
        // about 61% opaque.
        if (GlobalField. themeMode == ThemeMode. NIGHT) {
            attachmentTag.setAlpha(155);
            attachmentTag .invalidate();
        }

        View tagAction =  findViewById(R.id.micro_mail_star_details);
        // Picks the star drawable from the flag state before the toggle and then calls onFlag to
        // flip it. mMessage must already be set by setMessage, because it is read directly here.
        tagAction. setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mMessage.isSet(Flag.FLAGGED)) {
                    starTag.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micro_mail_content_star_check));
                    onFlag();
                } else {
                    starTag.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micro_mail_content_star_check_cancel));
                    onFlag();
                }
            }
        });
        mAttachments = findViewById(R.id.micro_mail_iv_files);
        mAttachments. setFocusable(false);
        mAttachments. setFocusableInTouchMode(false);
        isAddHeader =  false;
        resetTheme();
    }
    /**
     * Sends the negation of the current FLAGGED state to the controller. The click handler has
     * already swapped the star drawable, so the icon changes before the controller acts.
     */
    public void onFlag() {
        if (mMessage != null) {
            boolean isSet = !mMessage.isSet(Flag.FLAGGED);
            mController.setFlag (new Message[] {mMessage}, Flag.FLAGGED, isSet);
        }
    }

    /**
     * Recolors the fixed labels and backgrounds by mapping each base resource to its theme variant
     * through themeMode.getId. Address chips and the colored subject text are not touched here,
     * because setMessage and onShowAdditionalHeaders color them when they are created.
     */
    public void resetTheme(){

        ((TextView) findViewById(R.id.micro_mail_tv_from)).setTextColor (PelvaraOAApplication.getInstance().getApplicationContext().getResources().getColor (GlobalField.themeMode.getId (R.color.micro_mail_content_text_gray_color)));
        ((TextView) findViewById(R.id.micro_mail_tv_time_to)).setTextColor(mContext.getResources().getColor (GlobalField.themeMode.getId (R.color.micro_mail_content_text_gray_color)));

        subject. setTextColor(mContext.getResources().getColor(GlobalField.themeMode.getId(R.color.micro_mail_content_text_gray_color)));

        timeText. setTextColor(mContext.getResources().getColor(GlobalField.themeMode.getId(R.color.micro_mail_mail_item_timetext_color)));

        findViewById(R.id.micro_mail_iv_mail_info_item_background). setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micro_mail_content_item_white_bg));
        findViewById(R.id.micro_mail_itemcontent_background).setBackgroundResource
                (GlobalField.themeMode.getId(R.drawable.micro_mail_content_item_white_bg));

        findViewById(R.id.micro_mail_iv_from_wrapper). setBackgroundResource(GlobalField.themeMode.getId(R.drawable.micro_mail_content_item_white_bg));

        TextView loadText =  webviewLoad.findViewById(R.id.fragment_webview_load_text);

        loadText. setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.micro_mail_lodaing_textcolor)));
    }
    public void setMessage(Account account, LocalMessage message, MessagingController controller ,boolean  willDisplayQuote,MessagingListener listener ) {
        mAccount = account;
        mMessage = message;
        this.willDisplayQuote =  willDisplayQuote;

        // The star drawable starts out matching the message's current FLAGGED state.
        starTag. setBackgroundResource(mMessage.isSet(Flag.FLAGGED) ? (GlobalField.themeMode.getId(R.drawable.micro_mail_content_star_check)) : GlobalField.themeMode.getId(R.drawable.micro_mail_content_star_check_cancel));

        onShowAdditionalHeaders();
        String subject = message.getSubject();
        if (StringUtils.isNullOrEmpty(subject)) {
            this.subject.setVisibility(View.GONE);
        } else {
            // Each of the three theme modes passes its own color to Util.formatText. If themeMode
            // matches none of them, the subject text is left unset while the view stays visible.
            if (GlobalField. themeMode.equals( ThemeMode. LIGHT)) {
                this.subject .setText(Util.formatText(0xFF002BE6, subject));
            } else if (GlobalField. themeMode.equals( ThemeMode. NIGHT)) {
                this.subject .setText(Util.formatText(0xFF2A789C, subject));
            } else if (GlobalField. themeMode.equals(ThemeMode. DUSK)) {
                this.subject .setText(Util.formatText(0xFF00A0E9, subject));
            }
        }

        // A null display text means there is no body, so a centered status line is loaded in its
        // place.
        String   text = message.getTextForDisplay();
        if (text != null) {
            loadBodyFromText(mAccount.getUuid(), text, "text/html");
        } else {
            // there is no body text, show a status message instead
            showStatusMessage(getContext() .getString(R.string.message_no_body));
        }

        mHasAttachments =  message.hasAttachments();
        attachmentTag.setVisibility (mHasAttachments? View.VISIBLE: View .GONE );
        findViewById(R.id.micro_mail_attachment_flag_wrapper). setVisibility( mHasAttachments? View.VISIBLE: View .GONE );
        // The flag area is 70 dp wide when it has to fit the attachment icon and 40 dp when it
        // does not. The value is converted with screenDensity, so at density 3 it becomes 210 or
        // 120 px.
        findViewById(R.id.micro_mail_flag_wrapper). getLayoutParams( ). width = (int) ((mHasAttachments ? 70 : 40) * GlobalField .screenDensity);
        if (mHasAttachments)
        {
            mAttachments. removeAllViews();
            childAttacgnetResponseCallBack.clear();
        }
        // Only multipart bodies can contain attachments, so a single-part message skips the tree
        // walk entirely.
        if (message.getBody() instanceof Multipart) {
            renderAttachments(message, 0,message, account, controller, listener);
        }
    }

    /**
     * Wraps the status text in a minimal HTML page with centered grey text, so it goes through the
     * same web view path as a real body.
     */
    private void showStatusMessage(String status ){
        String text = "<html><body>" +
                "<div style=\"text-align:center; color: grey;\">" + status + "</div>" +
                "</body></html>";
        loadBodyFromText( mAccount.getUuid(), text, "text/html");
    }

    /**
     * Any exception thrown here is caught and printed, for example when getFrom() returns an empty
     * array. By then isAddHeader is already true, so a partly built header is never retried.
     */
    private void onShowAdditionalHeaders()  {
        try {
            if (!isAddHeader) {
                isAddHeader =  true;
                timeText .setText(simpleDateFormat.format(mMessage.getSentDate()));
                // Only the first From address is shown.
                Address addr = mMessage.getFrom()[0];
                int nameColor = getResources().getColor(GlobalField.themeMode.getId(R.color.micro_mail_prepare_address));
                TextView nameView = createTextViewOne(getResources().getString(R.string.micro_mail_iv_send_address), nameColor);
                fromContentWrapper.addView(nameView);
                View contactWrap = createTextViewTwo(addr, nameColor);
                contactWrap.setBackgroundResource(R.drawable.micro_mail_address_bg_i);
                fromContentWrapper.addView(contactWrap);


                Address[] toaddrs = mMessage.getRecipients(Message.RecipientType.TO);
                int color = getResources().getColor(GlobalField.themeMode.getId(R.color.micro_mail_maintextcolor));
                TextView prepareAddressView = createTextViewOne(getResources().getString(R.string.micro_mail_ividdressee), color);
                // The "to" label is added only when there is at least one To address, so an empty
                // list leaves no dangling label.
                if (toaddrs.length > 0 ) {
                    if (!addresseeWraperVisibility) {
                        addresseeWraperVisibility = true;
                        addresseeWraper.setVisibility(View.VISIBLE);
                    }
                    addresseeView .addView(prepareAddressView);
                    for (Address address : toaddrs) {
                        View view = createTextViewTwo(address, color);

                        view .setBackgroundResource(R.drawable.micro_mail_address_bg);
                        addresseeView.addView(view);
                    }
                }

                // The CC label and the first CC chip are wrapped together in one horizontal
                // LinearLayout. The line-wrapping group then places them as a single unit, which
                // keeps the label on the same line as its first address.
                Address[] ccaddrs = mMessage.getRecipients(Message.RecipientType.CC);
                int ccColor = getResources().getColor(GlobalField.themeMode.getId(R.color.carboc));
                TextView ccAddressView = createTextViewOne(getResources().getString(R.string.micro_mail_ccddressee), ccColor);
                if (ccaddrs.length > 0) {
                    if (!addresseeWraperVisibility) {
                        addresseeWraperVisibility = true;
                        addresseeWraper .setVisibility(View.VISIBLE);
                    }
                    LinearLayout bgLayout =  new LinearLayout(mContext);
                    // The cast holds because createTextViewOne assigns LinearLayout.LayoutParams.
                    // The same params object, carrying the added right margin, is reused to place
                    // the label's wrapper in bgLayout.
                    LinearLayout.LayoutParams ccaddrLayoutParams = (LinearLayout.LayoutParams) ccAddressView .getLayoutParams();
                    ccaddrLayoutParams.rightMargin = emailAddressRightMargin ;
                    RelativeLayout ccAddrWrapper =  new RelativeLayout(mContext);
                    ccAddrWrapper .addView(ccAddressView);
                    bgLayout.addView(ccAddrWrapper, ccaddrLayoutParams);
                    boolean haveAddress = true;
                    for (Address address : ccaddrs) {
                        View view = createTextViewTwo(address, ccColor);
                        view .setBackgroundResource(R.drawable.micro_mail_address_bg_z);
                        if (haveAddress) {
                            haveAddress =  false;
                            bgLayout. addView(view);
                            addresseeView .addView(bgLayout);
                        }else{
                            addresseeView .addView(view);
                        }

                    }
                }

                // A one-shot pre-draw hook that removes itself, asks for another layout and
                // returns false to cancel this frame. This gives the wrapping group a second
                // measure pass once all chips have been added.
                addresseeView.getViewTreeObserver ( ).addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                addresseeView.getViewTreeObserver().removeOnPreDrawListener(this);
                                addresseeView. requestLayout() ;
                                return false;
                            }
                        });

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs through the handler, so the relayout happens later on the handler's thread. A posted
     * Runnable runs its own body and does not reach handleMessage, so the web view is not
     * refreshed here.
     */
    public void requestLayoutHeaders(){
        handler .post(new Runnable() {
            @Override
            public void run() {

                addresseeView. requestLayout();
                fromContentWrapper .requestLayout();
                addresseeView .invalidate();
                fromContentWrapper .invalidate();
            }
        });
    }

    /**
     * Inflates one address chip that starts out showing the display name. Its tag holds "0" while
     * the name is shown and "1" while the e-mail address is shown, and the chip is capped at
     * emailAddressMaxWidth.
     */
    private View createTextViewTwo(final Address  address, int color) {
        LayoutInflater inflater =  LayoutInflater.from(mContext);
        View view = inflater .inflate( R.layout.mail_address_item,null);
        final TextView name = (TextView) view .findViewById(R.id. mail_adress_item_tv);
        name.setMaxWidth(emailAddressMaxWidth);

        final String personalName = address. getPersonal();
        final String email = address. getAddress();
        name.setText(personalName);
        name.setTextColor( color );
        name.setTag("0");
        // Touching toggles between the display name and the e-mail address
        view .setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action =  event.getAction();
                switch (action) {
                    case MotionEvent. ACTION_DOWN:
                        // The text is toggled only on ACTION_DOWN, so each touch switches it
                        // exactly once whatever move and up events follow.
                        if (!name .getTag().toString().equals("1")) {
                            name. setText(email );
                            name.setTag("1");
                        } else {
                            name. setText(personalName );
                            name.setTag("0");
                        }
                        break;
                    case MotionEvent. ACTION_MOVE:
                        break;
                    case MotionEvent. ACTION_UP:
                        break;

                    default:
                        break;
                }
                // The chip's width can change with the text, so the wrapping group is laid out
                // again. Returning true consumes the whole gesture.
                addresseeView. requestLayout();
                return true;
            }
        });
        return view;
    }

    /**
     * Builds a small label, 10 sp since setTextSize defaults to SP, with wrap-content LinearLayout
     * params that the CC branch later reads back.
     */
    private TextView createTextViewOne(String text, int color) {
        TextView textView =  new TextView(mContext);
        textView. setText(text);

        textView .setGravity(Gravity. TOP);

        textView .setTextColor(color);
        textView .setTextSize(10);
        LayoutParams params =  new LayoutParams(LayoutParams. WRAP_CONTENT, LayoutParams .WRAP_CONTENT);
        textView .setLayoutParams(params);
        return textView;
    }
    private void loadBodyFromText(String account, String body, String mimeType) {
        mMessageContentView.setText(account, body, mimeType,willDisplayQuote);
    }


    /**
     * Walks the part tree depth-first. Multipart bodies recurse into each child and leaf parts are
     * handled below, with depth growing by one per nesting level.
     */
    public void renderAttachments(Part part, int depth, Message message , Account account, MessagingController controller, MessagingListener listener) {
        if (part.getBody() instanceof Multipart) {
            Multipart mp = (Multipart) part.getBody();
            for (int i = 0, count = mp.getCount(); i < count; i++) {
                renderAttachments(mp. getBodyPart(i), depth + 1, message, account,  controller, listener) ;
            }
        }  else {
            // Only parts already backed by the local store are handled here. Any other leaf part
            // is ignored.
            if( part instanceof LocalAttachmentBodyPart ){

                // A part with a content id is inline content referenced by the HTML body. It is
                // fetched only when its local file does not exist yet, and no row is created for
                // it.
                if (part.getContentId( ) !=  null) {//直接起work进行下载
                    File attach =  LocalStore.inlineAttachmentFile(account.getUuid(), part.getContentId());
                    if (!attach .exists()) {
                        PelvaraOAApplication.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The download runs synchronously on the app executor thread. Its
                                // finish callback may arrive off the UI thread, so it only posts
                                // an empty message and lets the handler refresh the web view.
                                mController .loadAttachmentSynchronous(account , message, part, null, new MessagingListener() {

                                    @Override
                                    public void loadAttachmentFinished(Account account ,Message message, Part part, Object tag ) {
                                        handler .sendEmptyMessage(0);
                                    }
                                }, null, null);
                            }
                        });
                    }
                } else {//刷新界面进行显示
                    // In this branch the content id is already known to be null. Rows are built
                    // only when the message reported attachments in setMessage, because that is
                    // also when the old rows were cleared.
                    if (mHasAttachments && part .getContentId() ==  null){
                        AttachmentView attachmentView;
                        MailAttachmentInfo  mail =  new MailAttachmentInfo();
                        // Requires message to be a LocalMessage, which is what setMessage passes
                        // in. The size is truncated to int.
                        mail. messageID= ((LocalMessage)message ).getId();
                        mail. name= Util.getAttachmentName(part);
                        mail. type= AttachmentViewUtils. getFileType(mail.name);
                        mail. size= (int) Util.getAttachmentSize(part);
                        mail. attachmentID= ((LocalAttachmentBodyPart) part) .getAttachmentId();
                        attachmentView = (AttachmentView) View.inflate(mContext, R.layout.attachment, null);
                        attachmentView .mContext=  mContext;
                        attachmentView .populateFromMailAttachmentInfo(mAccount, mail);
                        attachmentView .setCallback(attachmentCallback);
                        attachmentView. setAttachemntStateChangeCallback(attachmentStateChangeCallBack);
                        childAttacgnetResponseCallBack.add(attachmentView .getAttachmentResponseCallBack());
                        addAttachment (attachmentView);
                        infos.add(mail);
                    }

                }
            }
        }
    }

    /**
     * Replaces every row and infos with the given list on the UI thread, so getContext() must be
     * an Activity. A null or empty list leaves the current rows and infos unchanged.
     */
    public void reloadAttachments(final List<MailAttachmentInfo> attachmentInfos){
        ((Activity)getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(attachmentInfos != null && attachmentInfos.size() > 0){
                    mAttachments. removeAllViews();
                    childAttacgnetResponseCallBack.clear();
                    for (MailAttachmentInfo mail : attachmentInfos) {
                        AttachmentView attachmentView = null;
                        attachmentView = (AttachmentView) View.inflate(mContext, R.layout.attachment, null);
                        attachmentView .mContext=  mContext;
                        attachmentView .populateFromMailAttachmentInfo(mAccount, mail);
                        attachmentView .setCallback(attachmentCallback);
                        attachmentView. setAttachemntStateChangeCallback(attachmentStateChangeCallBack);
                        childAttacgnetResponseCallBack.add(attachmentView .getAttachmentResponseCallBack());
                        addAttachment(attachmentView);

                    }
                    infos.clear();
                    infos.addAll(attachmentInfos);
                }

            }
        });
    }

    /**
     * Returns the position of attachmentId among the downloaded picture attachments, using the
     * same filter and order showPhoto uses to build its Uri list, or 0 when it is absent. For
     * example, with infos [a.pdf, b.jpg, c.png], where both images exist on disk, c's id gives
     * index 1.
     */
    final int getCurrentIndex(long attachmentId ){

        List<MailAttachmentInfo> infoPics =  new ArrayList<MailAttachmentInfo>();
        for (MailAttachmentInfo info : infos) {
            File file = new File(
                    Util.uniqueAttachmentName(mAccount. getUuid(),
                            info.name, info.messageID,
                            info.attachmentID));
            // The extension is the text after the last dot. With no dot, lastIndexOf returns −1,
            // so the whole file name is used.
            String fileFormat = file.getName().substring( file.getName().lastIndexOf(".") + 1);

            if (Util.isAttachmentPic(fileFormat) && file.exists())
            {
                infoPics. add(info);
            }
        }
        for (MailAttachmentInfo info : infoPics) {
            if(info. attachmentID == attachmentId){
                return infoPics .indexOf(info);
            }
        }
        return 0;
    };

    /**
     * The view passed in must be an AttachmentView, because of the cast below. Each row is 85% of
     * the screen wide and 54 dp high, so on a 1080 px screen at density 2.75 it is 918 × 148 px.
     */
    public  void addAttachment(View attachmentView) {
        LayoutParams params = new LayoutParams(LayoutParams. WRAP_CONTENT, LayoutParams .WRAP_CONTENT);
        params. width = (int) (GlobalField.screenWidth * 0.85) ;
        params. height = (int) (54 * GlobalField.screenDensity);
        params. bottomMargin = (int) mContext.getResources().getDimension(R.dimen.micro_mail_email_address_right_margin);
        params. leftMargin = (int) mContext.getResources().getDimension(R.dimen.micro_mail_email_address_right_margin);
        attachmentView. setFocusable(false);
        attachmentView. setFocusableInTouchMode(false);
        ((AttachmentView) attachmentView) .setShowPhotoListerner(new  ShowPhotoListener() {

            @Override
            public void showPhoto(long attachmentID) {
                Intent intent = new Intent(mContext, ViewPagerActivity.class);
                ArrayList<Uri> uris =  new ArrayList<Uri>();
                ArrayList<String> attachmentNames =  new  ArrayList<String>();

                // Collects only picture attachments that already exist on disk, in infos order, so
                // the Uri list, the name list and the index from getCurrentIndex stay aligned.
                for( MailAttachmentInfo info :infos ){
                    File file = new File(
                            Util.uniqueAttachmentName( mAccount.getUuid(),
                                    info. name, info.messageID,
                                    info. attachmentID));
                    String fileFormat = file.getName().substring( file.getName().lastIndexOf(".") + 1);
                    if(Util.isAttachmentPic(fileFormat)  &&file .exists()){
                        uris. add(Uri.fromFile(file));
                        attachmentNames .add(info.name);
                    }
                }
                Bundle bundle =  new  Bundle();
                bundle.putParcelableArrayList("Uris", uris);
                bundle.putStringArrayList("Names", attachmentNames);
                bundle.putInt("Index" , getCurrentIndex(attachmentID));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        mAttachments .addView(attachmentView, params);
    }

    /**
     * Handed to every row when rows are built. Being package-visible and not assigned in this
     * class, it must be set before renderAttachments or reloadAttachments for the rows to receive
     * it.
     */
    AttachmentView.AttachmentFileDownloadCallback attachmentCallback;

    /**
     * Shows the loading overlay in place of the body.
     */
    public void loadMessageFailed(){
        webviewLoad.setVisibility(View.VISIBLE);
        mMessageContentView.setVisibility(View.GONE);
    }

    /**
     * Hides the loading overlay and shows the body.
     */
    public void loadMessageSuccess(){
        webviewLoad.setVisibility(View.GONE);
        mMessageContentView.setVisibility(View.VISIBLE);
    }

    public void recycleView(){
    }

    public LinearLayout getAttachments() {
        return mAttachments;
    }
    public void setAttachments(LinearLayout attachments) {
        mAttachments =  attachments;
    }

    /**
     * Measured in parent coordinates, so the value is meaningful only after a layout pass.
     */
    public int getAttachmentTop(){
        return mAttachments .getTop();
    }

    /**
     * Measured in parent coordinates, so the value is meaningful only after a layout pass.
     */
    public int  getContentBottom(){
        return mMessageContentView. getBottom();
    }
    /**
     * Refreshes the attachment view whose attachment id matches attachmentID.
     */
    public void refreshAttachmentsOfMessage(long attachmentID) {
        // Scans the rows in order and refreshes only the first row with a matching id. Children
        // that are not AttachmentView are skipped.
        if (mAttachments != null) {
            final int childnum = mAttachments.getChildCount();
            for (int i = 0; i < childnum; i++) {
                View attachmentView = mAttachments.getChildAt(i);
                if (attachmentView != null
                        && attachmentView instanceof AttachmentView) {
                    AttachmentView attachment = (AttachmentView) attachmentView;
                    if (attachment.getAttachmentID() == attachmentID) {
                        attachment.refreshState();
                        break;
                    }
                }
            }
        }
    }
    /**
     * Refreshes every attachment view from its download state (after an offline download
     * broadcast).
     */
    public void updateDownloadStatus() {
        // Without a container there are no rows to refresh.
        if (mAttachments == null) {
            return;
        }
        // Refreshes every AttachmentView child regardless of its id.
        for (int i = 0; i < mAttachments.getChildCount(); i++) {
            View attachmentView = mAttachments.getChildAt(i);
            if (attachmentView instanceof AttachmentView) {
                ((AttachmentView) attachmentView).refreshState();
            }
        }
    }

    public  MessageWebView getWebView(){
        return  mMessageContentView;
    }

    /**
     * Later body loads and handler refreshes use whichever web view is set here, and
     * getContentBottom measures it too.
     */
    public void setWebView(MessageWebView messageWebView) {
        this.mMessageContentView =  messageWebView;
    }

    public LinearLayout getHeader(){
        return mHeader;
    }

    /**
     * Passing null stops the afterRender notifications from onLayout and onDraw.
     */
    public void setRenderListener(MessageRender renderListener) {
        this.renderListener = renderListener;
    }
}
