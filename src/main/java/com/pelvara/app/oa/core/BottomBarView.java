/*
 * A bottom toolbar for create screens that shows or hides its buttons (image, file, @, signature,
 * vote, receipt, CRM contact, voice input, text button) from one bit mask. initView inflates the
 * layout and applies the default mask. attachTo then wires each click to a CreateDelegate, first
 * offering it to the current CreateActionListener, which can stop the default action by returning
 * true. Required-field markers and the receipt checkbox state come from the delegate. showFeature,
 * hideFeature and notifyRequiredChanged refresh the views later.
 */
package com.pelvara.app.oa.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * Description：创建菜单
 */
public class BottomBarView extends RelativeLayout {
    private View fileBtn;
    private View imgBtn;
    private View atBtn;
    private View signatureBtn;
    private View voteBtn;
    private View receiptLayout;
    private View crmContact;

    private ImageView voiceInputBtn;
    private CheckBox receiptBtn;
    private TextView rightTextBtn;

    /**
     * Null until attachTo; notifyRequiredChanged does nothing while it is null, and all buttons
     * but the receipt layout have no click listener until then.
     */
    private CreateDelegate mDelegate;
    /**
     * Read at click time, so a listener set by setActionListener after attachTo still takes
     * effect.
     */
    private CreateActionListener mActionListener;
    /**
     * 功能标识
     */
    public static final int F_IMAGE = 0x1;
    /**
     * Each flag is a single bit, so masks combine with |, e.g. F_IMAGE | F_AT is 0x5.
     */
    public static final int F_FILE = 0x2;
    public static final int F_AT = 0x4;
    public static final int F_VOTE = 0x10;
    public static final int F_RECEIPT = 0x20;
    public static final int F_CRM_CONTACT = 0x40;
    public static final int F_VOICE_INPUT = 0x80;
    public static final int F_RIGHT_TEXT_BNT = 0x100;
    public static final int F_SIGNATURE = 0x200;

    /**
     * 0x3 is F_IMAGE | F_FILE, so only the image and file buttons show until showFeature is
     * called.
     */
    private int mFeatureFlag = 0x3;//默认打开图片和文件

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActionListener = new CreateActionListener();
        initView(context);
    }

    @TargetApi(21)
    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mActionListener = new CreateActionListener();
        initView(context);
    }

    /**
     * 绑定创建代理，由代理执行创建动作
     *
     * @param delegate
     */
    public void attachTo(final CreateDelegate delegate) {
        // Fails fast on null, because the click and touch handlers below call mDelegate without a
        // null check.
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate mustn't be null !");
        }
        mDelegate = delegate;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.notify_button) {
                    if (!mActionListener.interceptNotifyClick()) {
                        mDelegate.openContactSelect();
                    }

                } else if (v.getId() == R.id.file_button) {
                    if (!mActionListener.interceptFileClick()) {
                        mDelegate.onAddFileClick();

                    }

                } else if (v.getId() == R.id.image_button) {
                    if (!mActionListener.interceptImageClick()) {
                        mDelegate.onAddImageClick();

                    }

                } else if (v.getId() == R.id.create_vote) {
                    if (!mActionListener.interceptVoteClick()) {
                        mDelegate.openQuestionnaire();
                    }

                } else if (v.getId() == R.id.layout_receipt) {
                    // If not intercepted, toggles the checkbox, which calls
                    // delegate.setReceiptRequired through the change listener set below.
                    if (!mActionListener.interceptReceiptClick()) {
                        receiptBtn.setChecked(!receiptBtn.isChecked());
                    }
                } else if (v.getId() == R.id.signature_button) {
                    if (!mActionListener.interceptSignatureClick()) {
                        mDelegate.openSignatureManage();
                    }

                }
            }
        };
        atBtn.setOnClickListener(listener);
        imgBtn.setOnClickListener(listener);
        fileBtn.setOnClickListener(listener);
        signatureBtn.setOnClickListener(listener);
        voteBtn.setOnClickListener(listener);
        // Replaces the plain toggle listener set in initView, so receipt clicks now go through
        // interceptReceiptClick first.
        receiptLayout.setOnClickListener(listener);
        voiceInputBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The delegate's result tells Android whether the touch was consumed, so the
                // delegate decides whether later events of the same gesture reach this view.
                return mDelegate.handleVoiceTouch(motionEvent);
            }
        });

        findViewById(R.id.iv_image_required).setVisibility(mDelegate.isImageRequired() ? VISIBLE : GONE);
        findViewById(R.id.iv_file_required).setVisibility(mDelegate.isAttachmentRequired() ? VISIBLE : GONE);
        findViewById(R.id.iv_contact_required).setVisibility(mDelegate.isContactRequired() ? VISIBLE : GONE);

        // The initial state is set before the change listener is added, so this setChecked does
        // not call setReceiptRequired back.
        receiptBtn.setChecked(delegate.isReceiptRequired());
        receiptBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Called on every checked change after attach, including the toggles from receipt
                // layout clicks.
                delegate.setReceiptRequired(b);
            }
        });
    }

    public View getCrmContactBtn() {
        return crmContact;
    }

    public CheckBox getReceiptBtn() {
        return receiptBtn;
    }

    public TextView getRightTextBtn() {
        return rightTextBtn;
    }

    public ImageView getVoiceInputBtn() {
        return voiceInputBtn;
    }

    public void hideFeature(int feature) {
        // Clears the given bits; e.g. mask 0x7 with hideFeature(F_FILE) gives 0x7 & ~0x2 = 0x5.
        mFeatureFlag = mFeatureFlag & (~feature);
        notifyFeatureChange();
    }

    protected void initView(Context context) {
        inflate(context, R.layout.layout_bottom_bar, this);
        fileBtn = findViewById(R.id.file_button);
        imgBtn = findViewById(R.id.image_button);
        atBtn = findViewById(R.id.notify_button);
        signatureBtn = findViewById(R.id.signature_button);
        voteBtn = findViewById(R.id.create_vote);
        crmContact = findViewById(R.id.crm_contact);

        receiptBtn = findViewById(R.id.checkbox_receipt);
        // Not clickable itself, so the checkbox changes only through the surrounding receipt
        // layout or setChecked calls.
        receiptBtn.setClickable(false);
        receiptLayout = findViewById(R.id.layout_receipt);
        receiptLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                receiptBtn.setChecked(!receiptBtn.isChecked());
            }
        });

        voiceInputBtn = findViewById(R.id.mVoiceImage);
        rightTextBtn = findViewById(R.id.text_btn);
        // Applies the default mask right after lookup, so disabled buttons are already GONE before
        // attachTo.
        notifyFeatureChange();
    }

    public boolean isEnabled(int feature) {
        // Requires all bits of feature, so a combined mask like F_IMAGE | F_AT counts as enabled
        // only when both bits are set.
        return (mFeatureFlag & feature) == feature;
    }

    /**
     * Call after the delegate's required flags change; it re-reads them and toggles the three
     * required markers.
     */
    public void notifyRequiredChanged() {

        if (mDelegate != null) {
            findViewById(R.id.iv_image_required).setVisibility(mDelegate.isImageRequired() ? VISIBLE : GONE);

            findViewById(R.id.iv_file_required).setVisibility(mDelegate.isAttachmentRequired() ? VISIBLE : GONE);

            findViewById(R.id.iv_contact_required).setVisibility(mDelegate.isContactRequired() ? VISIBLE : GONE);
        }

    }

    private void notifyFeatureChange() {
        setFeatureVisibility(atBtn, F_AT);
        setFeatureVisibility(imgBtn, F_IMAGE);
        setFeatureVisibility(fileBtn, F_FILE);
        setFeatureVisibility(signatureBtn, F_SIGNATURE);
        setFeatureVisibility(voteBtn, F_VOTE);
        setFeatureVisibility(receiptLayout, F_RECEIPT);
        setFeatureVisibility(crmContact, F_CRM_CONTACT);
        setFeatureVisibility(voiceInputBtn, F_VOICE_INPUT);
        setFeatureVisibility(rightTextBtn, F_RIGHT_TEXT_BNT);

    }

    private void setFeatureVisibility(View v, int feature) {
        // Uses GONE rather than INVISIBLE, so hidden buttons take no space in the layout.
        v.setVisibility(isEnabled(feature) ? VISIBLE : GONE);
    }

    /**
     * 设置创建事件监听器
     *
     * @param lis
     */
    public void setActionListener(CreateActionListener lis) {
        if (lis == null) {
            throw new IllegalArgumentException("lis mustn't be null !");
        }
        mActionListener = lis;
    }

    /**
     * 显示一个功能
     *
     * @param feature
     */
    public void showFeature(int feature) {
        // Sets the given bits; e.g. default 0x3 with showFeature(F_AT) gives 0x7, and the
        // visibility of all nine views is refreshed.
        mFeatureFlag = mFeatureFlag | feature;
        notifyFeatureChange();
    }

}
