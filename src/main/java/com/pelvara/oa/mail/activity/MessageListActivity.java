/*
 * Hosts the mail message list for one account. It works out the account and folder from the
 * launching intent or saved state, shows MessageListFragment, and passes touches, swipes, clicks
 * and activity results on to it. Every touch goes through LightmailGestureDetector before normal
 * dispatch, and blCancelTouch lets that detector fire one right-to-left swipe per touch. On resume
 * it falls back to the default account if the current one is gone and can warn once about failed
 * sends. On destroy it saves view mode, theme and start account, and, unless the activity is only
 * being recreated, clears temporary files, marks pending sends as failed and cancels
 * notifications.
 */
package com.pelvara.oa.mail.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.fragments.ContentFragment;
import com.pelvara.oa.mail.fragments.MessageListFragment;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.MailPreferenceManager;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.store.LocalStore;
import com.pelvara.oa.mail.utils.QdLogger;
import com.pelvara.oa.mail.utils.Util;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.Map;

public class MessageListActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * These keys are shared by the launch intent and the saved-state bundle.
     */
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_FOLDER = "folder";
    /**
     * Of these ids, only MESSAGES_FRAGMENT has a case in switchContent(int).
     */
    private static final int MESSAGES_FRAGMENT = 0;
    private static final int FOLDERS_FRAGMENT = 1;
    private static final int ATTACHMENTS_FRAGMENT = 2;
    private String accountUuid;
    public String mFolderName;
    public Account mAccount;
    public FolderInfoHolder mCurrentFolder;
    /**
     * Package-private so LightmailGestureDetector can forward down events and check edit mode.
     */
    MessageListFragment messagesFragment = new MessageListFragment();
    private ContentFragment activeFragment;
    private DateFormat mTimeFormat;
    /**
     * Set by LightmailGestureDetector once a right-to-left swipe has fired for the current touch,
     * and cleared on the next down event.
     */
    boolean blCancelTouch = false;

    /**
     * Because of SINGLE_TOP and CLEAR_TOP, a running instance is brought to the top and receives
     * the intent in onNewIntent instead of being recreated. account must be non-null. A null
     * folderName leaves the extra out, so onNewIntent falls back to the auto-expand folder.
     */
    public static Intent actionHandleFolderIntent(Context context, Account account, String folderName) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        if (null != folderName) {
            intent.putExtra(EXTRA_FOLDER, folderName);
        }
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields change here: the fragment is not asked to reopen a folder, and
        // getIntent() still returns the earlier intent.
        accountUuid = intent.getStringExtra(EXTRA_ACCOUNT);
        mAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getContext()).getAccount(accountUuid);
        QdLogger.e("mail-debug", mAccount.getEmail());
        mFolderName = intent.getStringExtra(EXTRA_FOLDER);
        // A missing or empty folder falls back to the account's auto-expand folder.
        if (StringUtils.isNullOrEmpty(mFolderName)) {
            mFolderName = mAccount.getAutoExpandFolderName();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes the screen size and density to GlobalField before the layout and fragment are
        // created.
        resetScreenParams();
        getWindow().setBackgroundDrawable(null);
        // A fresh start reads the intent. A restore reads only the account id, since nothing else
        // is saved, so mFolderName stays null in that case.
        if (null == savedInstanceState) {
            accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
            mAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getContext()).getAccount(accountUuid);
            mFolderName = getIntent().getStringExtra(EXTRA_FOLDER);
        } else {
            accountUuid = savedInstanceState.getString(EXTRA_ACCOUNT);
            mAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getContext()).getAccount(accountUuid);
        }
        setContentView(R.layout.activity_message_list);
        switchContent(MESSAGES_FRAGMENT);
        // false here means flings work only when the application-wide gesture setting allows them.
        mGestureDetector = new GestureDetector(new LightmailGestureDetector(this, false));
        setupFormats();
        // Must come after setContentView, because the buttons live in that layout.
        backBtn = findViewById(R.id.titles_btnBack);
        sendBtn = findViewById(R.id.rightButton);
        backBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
    }

    public void resetScreenParams() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 屏幕宽度（像素）
        int width = displayMetrics.widthPixels;
        // 屏幕高度（像素）
        int height = displayMetrics.heightPixels;
        // 屏幕密度
        float density = displayMetrics.density;
        GlobalField.screenWidth = width;
        GlobalField.screenHeight = height;
        GlobalField.screenDensity = density;

    }

    @Override
    protected void onResume() {
        super.onResume();
        setupFormats();
        // Catches an account removed while the activity was in the background. mAccount must
        // already be non-null, which needs a valid id at creation.
        if (null == PreferencesManager.getPreferences(
                PelvaraOAApplication.getContext()).getAccount(mAccount.getUuid())) {
            mAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getContext())
                    .getDefaultAccount();
            mFolderName = mAccount.getAutoExpandFolderName();
        }
        try {
            // The warning shows once: clearing the preference stops it repeating until exitApp
            // sets it again.
            if (mAccount.getLocalStore().getSentFailedMessages().size() > 0 &&
                    MailPreferenceManager.getInstance().shouldNotifySentFailMail()) {
                Toast.makeText(PelvaraOAApplication.getContext(), R.string
                        .notify_send_fail_message, Toast.LENGTH_LONG).show();
                MailPreferenceManager.getInstance().setSentFailMail(false);
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreate has already read the account from this bundle; this only reloads the id.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        accountUuid = savedInstanceState.getString(EXTRA_ACCOUNT);
    }

    /**
     * Only the account id survives recreation; the folder name and current folder are not saved.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_ACCOUNT, accountUuid);
    }

    public void switchContent(ContentFragment fragment) {
        // Skipping the fragment that is already active avoids committing a replace of a fragment
        // with itself.
        if (activeFragment != fragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_place, fragment)
                    .commit();
            activeFragment = fragment;
        }
    }

    public void resetTheme() {
        messagesFragment.resetTheme();
    }

    public void switchContent(int id) {
        switch (id) {
            case MESSAGES_FRAGMENT: {
                switchContent(messagesFragment);
                break;
            }
        }
    }

    /**
     * Always reopens the folder, even when it is the one already shown.
     */
    public void switchFolder(FolderInfoHolder folder) {
        mFolderName = folder.folder.getName();
        mCurrentFolder = folder;
        messagesFragment.openFolder();
        switchContent(messagesFragment);
    }

    public void switchFolderInternal(FolderInfoHolder folder) {
        // Reselecting the current folder only brings the list back, without reloading it through
        // openFolder.
        if (folder.folder.getName().equals(mFolderName)) {
            switchContent(messagesFragment);
        } else {
            mFolderName = folder.folder.getName();
            mCurrentFolder = folder;
            messagesFragment.openFolder();
            switchContent(messagesFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Runtime exceptions from the fragment's result handling are caught so they cannot end
            // the activity.
            messagesFragment.onActivityResult(requestCode, resultCode, data);
        } catch (RuntimeException ignore) {
            // Errors from the fragment's result handling are ignored.
        }
    }

    private void setupFormats() {
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(this);
    }

    public DateFormat getTimeFormat() {
        return mTimeFormat;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Back closes the activity on key release, and finish() adds the exit slide animation.
            case KeyEvent.KEYCODE_BACK: {
                finish();
                result = true;
                break;
            }
            default: {
                result = super.onKeyUp(keyCode, event);
            }
        }
        return result;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Every activity started for a result gets the slide-in animation.
        super.overridePendingTransition(R.anim.slideleft, R.anim.slideright);
    }

    @Override
    public void finish() {
        super.finish();
        super.overridePendingTransition(R.anim.slideleftout,
                R.anim.sliderightout);
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        super.overridePendingTransition(R.anim.slideleftout,
                R.anim.sliderightout);
    }

    protected GestureDetector mGestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is created in onCreate, so events arriving earlier are only dispatched
        // normally. Calling it before super lets onFling change the event that child views then
        // receive.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    private TextView backBtn;
    private TextView sendBtn;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titles_btnBack:
                // Goes through onBackPressed, so the same exit path and animation as the back key
                // apply.
                onBackPressed();
                break;
            case R.id.rightButton:
                MessageComposeWeiboStyle.actionComposeAsWeiboStyle(this, mAccount);
                this.overridePendingTransition(R.anim.show_in, R.anim.no_effect);
                break;
        }
    }

    protected void onSwipeRightToLeft(final MotionEvent e1, final MotionEvent e2) {
        // Only right-to-left swipes reach the fragment; onSwipeLeftToRight does nothing.
        messagesFragment.onSwipeRightToLeft(e1, e2);
    }

    protected void onSwipeLeftToRight(final MotionEvent e1, final MotionEvent e2) {
    }

    private long temptime;

    @Override
    protected void onDestroy() {
        // Card mode is stored as 2, any other mode as 1.
        MailPreferenceManager.getInstance().setViewMode(
                messagesFragment.isCardMode() ? 2
                        : 1);
        // The theme is stored as 0, 1 or 2, and any other value is stored as 0 (light).
        switch (GlobalField.themeMode) {
            case LIGHT:
                MailPreferenceManager.getInstance().setThemeMode(0);
                break;
            case NIGHT:
                MailPreferenceManager.getInstance().setThemeMode(1);
                break;
            case DUSK:
                MailPreferenceManager.getInstance().setThemeMode(2);
                break;
            default:
                MailPreferenceManager.getInstance().setThemeMode(0);
                break;
        }
        MailPreferenceManager.getInstance().setStartAccount(mAccount.getUuid());
        // A configuration change recreates the screen while the app keeps running.
        if (!isChangingConfigurations()) {
            exitApp();
        }
        super.onDestroy();
    }

    private void exitApp() {
        Util.deleteDecompressTmpCache(mAccount.getUuid());
        Util.clearTmpFiles(mAccount.getUuid());
        // The failed-send flag is set if a send failed during the session or if any message is
        // still pending, so the next onResume shows the warning.
        if (GlobalField.blNotifySendFail) {
            MailPreferenceManager.getInstance().setSentFailMail(true);
        }
        // Entries that are not local messages are left as they are, and no entry is removed from
        // the map.
        Iterator<Map.Entry<String, Message>> iter = PelvaraOAApplication.pendingSendMessages
                .entrySet().iterator();
        if (PelvaraOAApplication.pendingSendMessages.size() > 0) {
            MailPreferenceManager.getInstance().setSentFailMail(true);
        }
        // Messages still being sent are marked as failed
        while (iter.hasNext()) {
            Map.Entry<String, Message> entry = iter.next();
            Message message = entry.getValue();
            if (message instanceof LocalStore.LocalMessage) {
                try {
                    ((LocalStore.LocalMessage) message).setFlag(Flag.X_SEND_IN_PROGRESS, false);
                    ((LocalStore.LocalMessage) message).setFlag(Flag.X_SEND_FAILED, true);
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
        }
        // The id depends on the account number: account number 3 gives -5003.
        cancelNotification(-5000 - mAccount.getAccountNumber());
        if (null != GlobalField.downloadMailTask) {
            GlobalField.downloadMailTask.cancelTask();
        }
        NotificationManager notificationManager = (NotificationManager)
                PelvaraOAApplication.getContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Notification id 1 is cancelled as well, whatever the account.
        notificationManager.cancel(1);
    }

    private void cancelNotification(int notifyId) {
        NotificationManager notificationManager = (NotificationManager)
                PelvaraOAApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

}
