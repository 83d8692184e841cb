/*
 * Coordinates mail work between a local message store and a remote IMAP or POP3 store, and reports
 * every step to MessagingListener callbacks. Work reaches it two ways: as commands on one priority
 * queue, drained by a single thread started in the constructor, where foreground commands run
 * before background ones; or as tasks on a cached thread pool, used for folder listing, local
 * reads, searches and IMAP replay. Mailbox sync and load-more pull remote messages through
 * downloadMessages into local folders, and for IMAP they track a uid window per local folder with
 * a range minimum and maximum. Local edits such as flags, moves, deletes, drafts and sends are
 * written locally first and then replayed to the server through messageTaskExecute. New-mail and
 * sending status are shown through the platform NotificationManager.
 */
package com.pelvara.oa.mail.controller;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.PelvaraOAApplication.NotificationHideSubject;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.Account.FolderMode;
import com.pelvara.oa.mail.Account.Searchable;
import com.pelvara.oa.mail.AccountStats;
import com.pelvara.oa.mail.NotificationSetting;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.activity.MessageListActivity;
import com.pelvara.oa.mail.helper.NotificationBuilder;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.helper.power.TracingPowerManager;
import com.pelvara.oa.mail.helper.power.TracingPowerManager.TracingWakeLock;
import com.pelvara.oa.mail.mail.Address;
import com.pelvara.oa.mail.mail.AuthenticationFailedException;
import com.pelvara.oa.mail.mail.CertificateValidationException;
import com.pelvara.oa.mail.mail.FetchProfile;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.Folder.FolderType;
import com.pelvara.oa.mail.mail.FolderMapProvider;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.mail.Pusher;
import com.pelvara.oa.mail.mail.ServerSettings;
import com.pelvara.oa.mail.mail.Store;
import com.pelvara.oa.mail.mail.Transport;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.mail.mail.store.ImapStore;
import com.pelvara.oa.mail.mail.store.LocalStore;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalFolder;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalMessage;
import com.pelvara.oa.mail.mail.store.LocalStore.PendingCommand;
import com.pelvara.oa.mail.mail.store.Pop3Store;
import com.pelvara.oa.mail.mail.store.UnavailableAccountException;
import com.pelvara.oa.mail.mail.store.UnavailableStorageException;
import com.pelvara.oa.mail.mail.store.WebDavStore;
import com.pelvara.oa.mail.utils.QdLogger;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.sdk.log.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;

/**
 * Process-wide singleton obtained through getInstance. Its run method is the body of the single
 * queue thread, and its public methods either queue commands, hand work to the thread pool, or run
 * on the caller's thread when the name ends in Synchronous.
 */
public class MessagingController implements Runnable {
    /**
     * Boolean extra on the unread-count broadcast. It is true when the refresh follows a load-more
     * and false when it follows a mailbox sync.
     */
    public static final String LOADMORE_KEY = "isLoadMore";
    private static final String ARCHIVE = "Archive";
    private static final String NOTES = "Notes";
    private static final int MOVE_COMMAND_PREFIX_HEAD_LENGTH = 2;
    /**
     * Command names written into PendingCommand.command for the bulk move, bulk flag, expunge and
     * append operations. In the code shown they label the command; the process methods are called
     * directly and do not dispatch on the name.
     */
    private static final String PENDING_COMMAND_MOVE_OR_COPY_BULK_NEW =
            "com.qiduo.mail.MessagingController.moveOrCopyBulkNew";
    private static final String PENDING_COMMAND_SET_FLAG_BULK =
            "com.qiduo.mail.MessagingController.setFlagBulk";
    private static final String PENDING_COMMAND_EXPUNGE =
            "com.qiduo.mail.MessagingController.expunge";
    private static final String PENDING_COMMAND_APPEND =
            "com.qiduo.mail.MessagingController.append";
    /**
     * Shared zero-length arrays passed to toArray, so lists become typed arrays without allocating
     * a new empty array on each call.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final Folder[] EMPTY_FOLDER_ARRAY = new Folder[0];
    /**
     * Number of envelope-only messages that fetchUnsyncedMessages buffers before writing them to
     * the local folder in one append. With 12 messages the writes happen at 5, at 10, and for the
     * last 2 after the fetch ends.
     */
    private static final int UNSYNC_CHUNK_SIZE = 5;

    static final Message[] EMPTY_MESSAGE_ARRAY = new Message[0];

    /**
     * Public list of field names. The search methods take their own queryFields parameter, which
     * shadows this field inside them.
     */
    public static final String[] queryFields = new String[]{"html_content",
            "subject",
            "sender_list"};

    /**
     * Returned by getId for a message that is not a LocalMessage, and compared against
     * existingDraftId in saveDraft to tell a new draft from an existing one.
     */
    public static final long INVALID_MESSAGE_ID = -1;
    /**
     * Singleton slot, read and written only inside the synchronized getInstance.
     */
    private static MessagingController inst = null;
    static long uidfill = 0;
    static AtomicBoolean loopCatch = new AtomicBoolean();
    /**
     * Shared counter that gives each Command its creation order. compareTo uses it to keep
     * first-in, first-out order within the same priority.
     */
    static AtomicInteger sequencing = new AtomicInteger(0);

    /**
     * Context used for broadcasts, system services, preferences and account availability checks.
     */
    Application mApplication;
    /**
     * Unbounded priority queue ordered by Command.compareTo. Only the controller thread takes from
     * it; any thread may add.
     */
    BlockingQueue<Command> mCommands = new PriorityBlockingQueue<>();

    /**
     * At most one Pusher per account. setupPushing replaces the entry, and stopAllPushing empties
     * the map.
     */
    ConcurrentHashMap<Account, Pusher> pushers = new ConcurrentHashMap<>();
    /**
     * Set to true by the queue thread while a command runs, and back to false after each loop
     * pass, including failed ones.
     */
    private boolean mBusy;
    private Thread mThread;
    private Set<MessagingListener> mListeners = new CopyOnWriteArraySet<>();//防并发的set。因为可能有任意其他线程触发读或写事件
    /**
     * Runs work that bypasses the command queue, so it can overlap with queued commands unless
     * both sides synchronize on this controller.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * While set, this listener is also registered in mListeners, because setCheckMailListener
     * keeps the two in step.
     */
    private MessagingListener checkMailListener = null;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first calls getInstance. The delayed notification cancels are posted here and run on that
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * The queue thread starts inside the constructor, so commands are processed as soon as the
     * singleton exists.
     */
    private MessagingController(Application application) {
        mApplication = application;
        mThread = new Thread(this);
        mThread.setName("MessagingController");
        mThread.start();
    }

    /**
     * 线程安全
     */
    public synchronized static MessagingController getInstance(Application application) {
        if (inst == null) {
            inst = new MessagingController(application);
        }
        return inst;
    }

    public boolean isBusy() {
        return mBusy;
    }

    /**
     * Endless loop: take blocks until a command is available, then the command's runnable runs on
     * this thread, so queued commands never run at the same time.
     */
    @Override
    public void run() {
        while (true) {
            String commandDescription = null;
            try {
                final Command command = mCommands.take();
                if (command != null) {
                    commandDescription = command.description;
                    AppLogger.info("ExampleMail", "Running "
                            + (command.isForeground ? "Foreground" : "Background") + " command '"
                            + command.description + "', seq = " + command.sequence);
                    // mBusy stays true for the whole runnable, so isBusy reports a command in
                    // flight even while listeners are being told it completed.
                    mBusy = true;
                    try {
                        command.runnable.run();
                    } catch (UnavailableAccountException e) {
                        // 账户暂不可用时，在新线程中把命令重新放入队列
                        new Thread() {
                            @Override
                            public void run() {
                                putCommand(mCommands, command.description,
                                        command.listener, command.runnable,
                                        command.isForeground);
                            }
                        }.start();
                    } catch (Exception e) {
                        // Any other failure is logged and dropped. The loop keeps going, and
                        // listeners still receive controllerCommandCompleted for the failed
                        // command.
                        AppLogger.error("alex.doe", "exception");
                    }
                    AppLogger
                            .info("ExampleMail",
                                    (command.isForeground ? "Foreground" : "Background")
                                            + " Command '" + command.description + "' completed");
                    // The argument tells listeners whether more commands are waiting. The
                    // command's own listener is included through getListeners(listener).
                    for (MessagingListener l : getListeners(command.listener)) {
                        l.controllerCommandCompleted(!mCommands.isEmpty());
                    }
                }
            } catch (Exception e) {
                AppLogger.error("ExampleMail",
                        "Error running command '" + commandDescription + "'", e);
            }
            mBusy = false;
        }
    }

    /**
     * Foreground commands are taken before every queued background command; see Command.compareTo.
     */
    private void put(String description, MessagingListener listener, Runnable runnable) {
        putCommand(mCommands, description, listener, runnable, true);
    }

    /**
     * Background commands run after all queued foreground commands, in the order they were queued.
     */
    final void putBackground(String description, MessagingListener listener,
            Runnable runnable) {
        putCommand(mCommands, description, listener, runnable, false);
    }

    //重试10次
    private void putCommand(BlockingQueue<Command> queue, String description,
            MessagingListener listener, Runnable runnable, boolean isForeground) {
        int retries = 10;
        Exception e = null;
        while (retries-- > 0) {
            try {
                Command command = new Command();
                command.listener = listener;
                command.runnable = runnable;
                command.description = description;
                command.isForeground = isForeground;
                queue.put(command);
                return;
            } catch (InterruptedException ie) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ne) {
                }
                e = ie;
            }
        }
        // Reached only after 10 interrupted attempts. The last InterruptedException is wrapped in
        // an Error and thrown to the caller.
        throw new Error(e);
    }

    public void addListener(MessagingListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(MessagingListener listener) {
        mListeners.remove(listener);
    }

    public Set<MessagingListener> getListeners() {
        return mListeners;
    }

    /**
     * With a null listener the live registered set is returned. Otherwise a copy is returned with
     * the extra listener added, so a per-call listener gets events without being registered, and a
     * listener that is already registered is called only once.
     */
    public Set<MessagingListener> getListeners(MessagingListener listener) {
        if (listener == null) {
            return mListeners;
        }
        Set<MessagingListener> listeners = new HashSet<>(mListeners);
        listeners.add(listener);
        return listeners;
    }

    /**
     * Runs on the thread pool, not the command queue, so folder listing can overlap with a queued
     * sync.
     */
    public void listFolders(final Account account, final boolean refreshRemote,
            final MessagingListener listener) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                listFoldersSynchronous(account, refreshRemote, listener);
            }
        });
    }

    /**
     * Event order is listFoldersStarted, then listFolders or listFoldersFailed, then
     * listFoldersFinished. When a remote refresh is needed the method returns early, and the
     * folder list and finish events come later from syncFoldersSynchronous on the queue.
     */
    public void listFoldersSynchronous(final Account account, final boolean refreshRemote,
            final MessagingListener listener) {

        for (MessagingListener l : getListeners(listener)) {
            l.listFoldersStarted(account);
        }
        // An unavailable account still gets the start and finish events, but no folder list.
        if (!account.isAvailable(mApplication)) {
            AppLogger.info("ExampleMail", "not listing folders of unavailable account");
        } else {
            List<? extends Folder> localFolders = null;
            try {
                Store localStore = account.getLocalStore();
                localFolders = localStore.getPersonalNamespaces(false);
                Folder[] folderArray = localFolders.toArray(EMPTY_FOLDER_ARRAY);

                // An empty local folder list forces a remote sync even when refreshRemote is
                // false, which is the case on first use of an account.
                if (refreshRemote || localFolders.isEmpty()) {
                    doRefreshRemote(account, listener);
                    // The return skips listFoldersFinished here. The finally block still closes
                    // the local folders.
                    return;
                } else {
                    for (MessagingListener l : getListeners(listener)) {
                        l.listFolders(account, folderArray);
                    }
                }
            } catch (Exception e) {
                for (MessagingListener l : getListeners(listener)) {
                    l.listFoldersFailed(account, e.getMessage());
                }

                return;
            } finally {
                if (localFolders != null) {
                    for (Folder localFolder : localFolders) {
                        closeFolder(localFolder);
                    }
                }
            }
        }

        for (MessagingListener l : getListeners(listener)) {
            l.listFoldersFinished(account);
        }
    }

    /**
     * Queued as a foreground command so a folder refresh the user asked for runs ahead of
     * background syncs. Any failure becomes listFoldersFailed for the given listener and the
     * registered ones.
     */
    private void doRefreshRemote(final Account account, final MessagingListener listener) {
        put("doRefreshRemote", listener, new Runnable() {
            @Override
            public void run() {
                try {
                    syncFoldersSynchronous(account, listener);
                } catch (Exception e) {
                    for (MessagingListener l : getListeners(listener)) {
                        l.listFoldersFailed(account, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Mirrors the remote folder list into the local store. Names are collected, special roles are
     * mapped, and then, by store type, missing local folders and default special folders are
     * chosen. For IMAP, local folders the server lacks are deleted unless they are special.
     * Missing special folders are created on the server, the chosen local folders are created, and
     * the reloaded list is reported.
     */
    @SneakyThrows
    public void syncFoldersSynchronous(final Account account, MessagingListener listener)
            throws MessagingException {

        List<? extends Folder> localFolders = null;

        Folder[] folderArray;
        try {
            Store remoteStore = account.getRemoteStore();
            LocalStore localStore = account.getLocalStore();

            List<? extends Folder> remoteFolders = remoteStore.getPersonalNamespaces(false);
            localFolders = localStore.getPersonalNamespaces(false);

            HashSet<String> remoteFolderNames = new HashSet<>();
            HashSet<String> localFolderNames = new HashSet<>();
            List<LocalFolder> foldersToCreate = new LinkedList<>();

            List<String> specialFolders = new LinkedList<>();

            for (Folder localFolder : localFolders) {
                localFolderNames.add(localFolder.getName());
            }

            //缓存imap服务器文件夹名
            for (Folder remoteFolder : remoteFolders) {

                String folderName = remoteFolder.getName();
                remoteFolderNames.add(folderName);

            }

            // Runs before the per-type branches, so the isNullOrEmpty checks below see names
            // already taken from the server's folder mapping. Only roles still unset get the
            // default names.
            folderMapping(remoteFolderNames, account);

            ServerSettings settings =
                    Store.decodeStoreUri(account.getStoreUri());
            // Only the POP3 and IMAP branches create folders. Any other store type creates nothing
            // here, deletes nothing, and simply re-lists the local folders.
            if (settings.type.equals("POP3")) {
                // The POP3 resource array is read from index 1 onward. The entry at index 0 is
                // never created here.
                String[] inBoxPop3FolderNames =
                        PelvaraOAApplication.getInstance().getResources().getStringArray(R.array.special_folder_pop3);
                for (Folder remoteFolder : remoteFolders) {
                    if (!localFolderNames.contains(remoteFolder.getName())) {
                        foldersToCreate.add(localStore.getFolder(remoteFolder
                                .getName()));
                    }
                }
                int len = inBoxPop3FolderNames.length;
                for (int i = 1; i < len; ++i) {
                    if (!localFolderNames.contains(inBoxPop3FolderNames[i])) {
                        foldersToCreate.add(localStore.getFolder(inBoxPop3FolderNames[i]));
                    }
                }
                // For POP3 the special folder names always come from string resources and
                // overwrite whatever the account held, then the account is saved.
                account.setStarFolderName(PelvaraOAApplication.getInstance().getResources().getString(
                        R.string.special_starred));
                account.setSentFolderName(PelvaraOAApplication.getInstance().getResources().getString(
                        R.string.special_sent));
                account.setDraftsFolderName(PelvaraOAApplication.getInstance().getResources().getString(
                        R.string.special_draft));
                account.setSpamFolderName(PelvaraOAApplication.getInstance().getResources().getString(
                        R.string.special_spam));
                account.setTrashFolderName(PelvaraOAApplication.getInstance().getResources().getString(
                        R.string.special_deleted));
                account.save(PreferencesManager.getPreferences(PelvaraOAApplication.getInstance()));

            } else if (settings.type.equals("IMAP")) {

                for (Folder remoteFolder : remoteFolders) {
                    if (!localFolderNames.contains(remoteFolder.getName())) {
                        foldersToCreate.add(localStore.getFolder(remoteFolder
                                .getName()));
                    }
                }
                // A name the server lacks goes into specialFolders, so creating it on the server
                // is tried below even when a local copy exists. A local folder is created only
                // when neither side has it, and the name is added to remoteFolderNames so the IMAP
                // deletion pass keeps it.
                if (!remoteFolderNames.contains(NOTES)) {
                    specialFolders.add(NOTES);
                }
                if (!remoteFolderNames.contains(NOTES) && !localFolderNames.contains(NOTES)) {
                    foldersToCreate.add(localStore.getFolder(NOTES));
                    remoteFolderNames.add(NOTES);
                }

                if (!remoteFolderNames.contains(ARCHIVE)) {
                    specialFolders.add(ARCHIVE);
                }
                if (!remoteFolderNames.contains(ARCHIVE)
                        && !localFolderNames.contains(ARCHIVE)) {
                    foldersToCreate.add(localStore.getFolder(ARCHIVE));
                    remoteFolderNames.add(ARCHIVE);
                }

                // The default names are used only when folderMapping found no match for that role.
                // The folder is queued both for local creation and for creation on the server.
                if (StringUtils.isNullOrEmpty(account
                        .getStarFolderName())) {
                    account.setStarFolderName("Starred");
                    foldersToCreate.add(localStore.getFolder("Starred"));
                    specialFolders.add("Starred");
                }

                if (StringUtils.isNullOrEmpty(account
                        .getSentFolderName())) {
                    account.setSentFolderName("Sent Messages");
                    foldersToCreate.add(localStore.getFolder("Sent Messages"));
                    specialFolders.add("Sent Messages");
                }

                if (StringUtils.isNullOrEmpty(account
                        .getDraftsFolderName())) {
                    account.setDraftsFolderName("Drafts");
                    foldersToCreate.add(localStore.getFolder("Drafts"));
                    specialFolders.add("Drafts");
                }

                if (StringUtils.isNullOrEmpty(account
                        .getSpamFolderName())) {
                    account.setSpamFolderName("Spam");
                    foldersToCreate.add(localStore.getFolder("Spam"));
                    specialFolders.add("Spam");
                }

                if (StringUtils.isNullOrEmpty(account
                        .getTrashFolderName())) {
                    account.setTrashFolderName("Trash");
                    foldersToCreate.add(localStore.getFolder("Trash"));
                    specialFolders.add("Trash");
                }
                account.save(PreferencesManager.getPreferences(PelvaraOAApplication.getInstance()));
            }

            // 远程没有的文件夹，本地删除；特殊邮件夹不删除
            if (settings.type.equals("IMAP")) {
                // Only IMAP local folders are pruned. A POP3 folder exists only locally, so it is
                // never compared with the server list.
                for (Folder localFolder : localFolders) {
                    String localFolderName = localFolder.getName();
                    if (!account.isSpecialFolder(localFolderName)) { // 特殊邮件夹不删除
                        if (!remoteFolderNames.contains(localFolderName)) {
                            localFolder.delete(false); // 不递归删除子文件夹
                        }
                    }
                }
            }

            // verifyOrCreateRemoteFolder returns false when it cannot create a folder; that result
            // is not checked here, so the sync still finishes and lists the local folders.
            if (specialFolders.size() > 0) {
                for (String f : specialFolders) {
                    Folder spcialRemoteFolder = remoteStore.getFolder(f);
                    verifyOrCreateRemoteFolder(account, spcialRemoteFolder, null);
                }
            }

            // The account's display count is passed to createFolders for each new local folder.
            localStore.createFolders(foldersToCreate, account.getDisplayCount());

            // Reloaded so listeners see the folders just created and not the ones just deleted.
            localFolders = localStore.getPersonalNamespaces(false);

            folderArray = localFolders.toArray(EMPTY_FOLDER_ARRAY);

            for (MessagingListener l : getListeners(listener)) {
                l.listFolders(account, folderArray);
            }
            for (MessagingListener l : getListeners(listener)) {
                l.listFoldersFinished(account);
            }
        } finally {
            if (localFolders != null) {
                for (Folder localFolder : localFolders) {
                    closeFolder(localFolder);
                }
            }
        }
    }

    // 文件夹映射
    private void folderMapping(HashSet<String> remoteFolderNames, Account account) {
        ServerSettings settings =
                Store.decodeStoreUri(account.getStoreUri());
        if (settings.type == "IMAP") {
            // Looks up the folder-name mapping for the server domain and falls back to the
            // "default" mapping. Each remote name is compared case-insensitively with each role,
            // and the server's own spelling is stored. When two remote names match the same role,
            // the one visited last in set order wins.
            FolderMapProvider map = Util.getLocalFolderMapping(settings.domain);
            if (map == null) {
                map = Util.getLocalFolderMapping("default");
            }
            for (String remoteFolderName : remoteFolderNames) {
                if (remoteFolderName.equalsIgnoreCase(map.inboxFolderName)) {
                    account.setInboxFolderName(remoteFolderName);
                }
                if (remoteFolderName.equalsIgnoreCase(map.starredFolderName)) {
                    account.setStarFolderName(remoteFolderName);
                }
                if (remoteFolderName.equalsIgnoreCase(map.sentFolderName)) {
                    account.setSentFolderName(remoteFolderName);
                }
                if (remoteFolderName.equalsIgnoreCase(map.draftsFolderName)) {
                    account.setDraftsFolderName(remoteFolderName);
                }
                if (remoteFolderName.equalsIgnoreCase(map.spamFolderName)) {
                    account.setSpamFolderName(remoteFolderName);
                }
                if (remoteFolderName.equalsIgnoreCase(map.trashFolderName)) {
                    account.setTrashFolderName(remoteFolderName);
                }
            }
            account.save(PreferencesManager.getPreferences(PelvaraOAApplication.getInstance()));
        }
    }


    /**
     * Runs on the thread pool; every message is reported through
     * synchronizeMailboxAddOrUpdateMessage.
     */
    public void listLocalMessages(final Account account, final String folderName,
            final MessagingListener listener) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                listLocalMessagesSynchronous(account, folderName, listener);
            }
        });
    }

    /**
     * The starred folder is handled as a query across the whole local store, so folder stays null
     * and the finally close does nothing for it.
     */
    public void listLocalMessagesSynchronous(final Account account, final String folderName,
            final MessagingListener listener) {

        for (MessagingListener l : getListeners(listener)) {
            l.listLocalMessagesStarted(account, folderName);
        }

        Folder folder = null;
        // Each message read from the store is pushed to listeners as an add-or-update, one
        // callback per message.
        MessageRetrievalListener callback = new MessageRetrievalListener() {
            @Override
            public void messageStarted(String uid, int number, int ofTotal) {
            }

            @Override
            public void messageFinished(Message message, int number, int ofTotal) {
                for (MessagingListener l : getListeners(listener)) {
                    l.synchronizeMailboxAddOrUpdateMessage(account, folderName, message);
                }
            }

            @Override
            public void messagesFinished(int total) {
            }
        };

        try {

            Store localStore = account.getLocalStore();

            if (folderName.equalsIgnoreCase(account.getStarFolderName())) {  //本地数据库查询星标邮件
                ((LocalStore) localStore).getStarredMessages(callback);
            } else {
                folder = localStore.getFolder(folderName);
                folder.open(Folder.OpenMode.READ_WRITE);
                // Reads all messages of the local folder through the callback. Failures, including
                // a missing folder, become listLocalMessagesFailed.
                folder.getMessages(callback, false);
            }

            AppLogger.debug("ExampleMail",
                    "Got ack that callbackRunner finished");

            for (MessagingListener l : getListeners(listener)) {
                l.listLocalMessagesFinished(account, folderName);
            }

        } catch (Exception e) {
            for (MessagingListener l : getListeners(listener)) {
                l.listLocalMessagesFailed(account, folderName, e.getMessage());
            }
        } finally {
            closeFolder(folder);
        }
    }


    /**
     * The listener is wrapped in a WeakReference so a running search does not keep it alive. Once
     * it has been collected, the search stops at the next account check.
     */
    public void searchLocalMessages(final String[] accountUuids, final String[] folderNames,
            final Message[] messages, final String query,
            final String[] queryFields, final boolean integrate,
            final Flag[] requiredFlags, final Flag[] forbiddenFlags,
            final MessagingListener listener) {
        threadPool
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        searchLocalMessagesSynchronous(accountUuids, folderNames, messages, query,
                                queryFields, integrate, requiredFlags, forbiddenFlags,
                                new WeakReference<MessagingListener>(listener));
                    }
                });
    }

    /**
     * Searches local stores account by account. It first decides whether an account takes part,
     * then which of its folders are searched, then streams each hit to the listener and counts
     * unread hits into one AccountStats. searchStats is sent once at the end, unless the listener
     * was collected.
     */
    public void searchLocalMessagesSynchronous(final String[] accountUuids,
            final String[] folders,
            final Message[] messages, final String query,
            final String[] queryFields,
            final boolean integrate,
            final Flag[] requiredFlags, final Flag[] forbiddenFlags,
            final WeakReference<MessagingListener> listener) {
        final AccountStats stats = new AccountStats();
        Set<String> accountUuidSet = new HashSet<>();
        // accountUuids null means every available account is a candidate. Otherwise only the
        // listed uuids are searched.
        if (accountUuids != null) {
            accountUuidSet.addAll(Arrays.asList(accountUuids));
        }
        PreferencesManager preferencesManager =
                PreferencesManager.getPreferences(mApplication.getApplicationContext());
        // 上一个账户搜索过的邮件夹；限定邮件夹失败时沿用
        List<LocalFolder> lastFoldersToSearch = null;
        boolean displayableOnly = false;

        for (final Account account : preferencesManager.getAvailableAccounts()) {
            if ((accountUuids != null) && (!accountUuidSet.contains(account.getUuid()))) {
                continue;
            }
            // An explicit uuid list limits the search to displayable folders. Without a uuid list,
            // integration or a folder list, the account's searchable setting decides, and NONE
            // skips the account entirely.
            if (accountUuids != null) {
                displayableOnly = true;
            } else if (!integrate && folders == null) {
                Searchable searchableFolders = account.getSearchableFolders();
                switch (searchableFolders) {
                    case NONE:
                        continue;
                    case DISPLAYABLE:
                        displayableOnly = true;
                        break;
                    default:
                        break;
                }
            }
            List<Message> accountMessages = null;
            // When a message list is given, only messages belonging to this account are searched,
            // and an account with none of them is skipped.
            if (messages != null) {
                accountMessages = new LinkedList<>();
                for (Message message : messages) {
                    if (message.getFolder().getAccount().getUuid().equals(account.getUuid())) {
                        accountMessages.add(message);
                    }
                }
                if (accountMessages.isEmpty()) {
                    continue;
                }
            }

            // A collected listener ends the whole search at once, so searchStats is not sent
            // either.
            if (listener == null || listener.get() == null) {
                return;
            }
            listener.get().listLocalMessagesStarted(account, null);
            List<LocalFolder> foldersToSearch = new LinkedList<>();
            try {
                List<? extends Folder> personalNamespaces =
                        account.getLocalStore().getPersonalNamespaces(false);
                Collection<String> folderNames = null;
                if (folders != null) {
                    folderNames = new HashSet<>();
                    folderNames.addAll(Arrays.asList(folders));
                }
                // Folders are picked by the first rule that applies. In integrate mode the
                // folder's own integrate flag decides. An explicit name list decides next. Special
                // folders other than Inbox and Archive are excluded. Finally, with
                // displayableOnly, a display-class mismatch excludes the folder.
                for (Folder folder : personalNamespaces) {
                    LocalFolder localFolder = (LocalFolder) folder;
                    folder.refresh(preferencesManager);
                    final String folderName = localFolder.getName();

                    boolean include;
                    if (integrate) {
                        include = localFolder.isIntegrate();
                    } else if (folderNames != null) {
                        include = folderNames.contains(folderName);
                    } else if (!folderName.equalsIgnoreCase(account.getInboxFolderName())
                            && !folderName.equals(account.getArchiveFolderName())
                            && account.isSpecialFolder(folderName)) {
                        include = false;
                    } else if (displayableOnly && modeMismatch(account.getFolderDisplayMode(),
                            folder.getDisplayClass())) {
                        include = false;
                    } else {
                        include = true;
                    }
                    if (include) {
                        foldersToSearch.add(localFolder);
                    }
                }
                if (foldersToSearch.size() <= 0) {
                    continue;
                }
            } catch (MessagingException e) {
                String name = account.getDescription();
                AppLogger.error("ExampleMail", "Unable to restrict search folders in Account "
                        + name + ", searching all", e);
                foldersToSearch = lastFoldersToSearch;
            }
            // Shared with the whole search: unseen hits raise the unread count in stats, and each
            // hit is delivered alone as a one-element list.
            MessageRetrievalListener callback = new MessageRetrievalListener() {
                @Override
                public void messageStarted(String uid, int number, int ofTotal) {
                }

                @Override
                public void messageFinished(Message message, int number, int ofTotal) {
                    if (!message.isSet(Flag.SEEN)) {
                        stats.unreadMessageCount++;
                    }
                    if (listener.get() != null) {
                        listener.get().listLocalMessagesAddMessages(account,
                                message.getFolder().getName(), Collections.singletonList(message));
                    }
                }

                @Override
                public void messagesFinished(int total) {
                }
            };
            try {
                // listLocalMessagesFinished is sent in the finally block, so it follows
                // listLocalMessagesFailed when the store search throws.
                account.getLocalStore().searchForMessages(callback, queryFields, query,
                        foldersToSearch,
                        accountMessages == null ? null : accountMessages.toArray(EMPTY_MESSAGE_ARRAY),
                        requiredFlags, forbiddenFlags);
            } catch (Exception e) {
                if (listener != null && listener.get() != null) {
                    listener.get().listLocalMessagesFailed(account, null, e.getMessage());
                }
            } finally {
                if (listener != null && listener.get() != null) {
                    listener.get().listLocalMessagesFinished(account, null);
                }
            }
            lastFoldersToSearch = foldersToSearch;
        }
        if (listener != null && listener.get() != null) {
            listener.get().searchStats(stats);
        }
    }

    /**
     * 在后台队列中加载更早的邮件
     */
    public void loadMoreMessages(final Account account, final String folder,
            final MessagingListener listener) {
        // Queued as background work, behind any foreground command already waiting.
        putBackground("loadMoreMessages", listener, new Runnable() {
            @Override
            public void run() {
                loadMoreMessagesSynchronous(account, folder, listener);
            }
        });
    }

    /**
     * Loads an older block of messages into the local store. IMAP extends the uid range downward
     * by up to PelvaraOAApplication.pageSize messages; POP3 INBOX fetches beyond the local count. The
     * method shares the controller lock with synchronizeMailboxSynchronous, so a load-more and a
     * sync never run at the same time.
     */
    final synchronized void loadMoreMessagesSynchronous(final Account account, final String folder,
            final MessagingListener listener) {
        LocalFolder tLocalFolder = null;
        for (MessagingListener l : getListeners(listener)) {
            l.synchronizeMailboxStarted(account, folder);
        }
        // The Outbox is never fetched from a server; listeners get a finish with zero counts.
        if (folder.equals(account.getOutboxFolderName())) {
            for (MessagingListener l : getListeners(listener)) {
                l.synchronizeMailboxFinished(account, folder, 0, 0);
            }
            return;
        }

        ServerSettings settings =
                Store.decodeStoreUri(account.getStoreUri());
        // POP3 只同步收件箱，其它邮件夹只返回本地邮件数
        if (settings.type.equals("POP3") && !folder.equals("INBOX")) {
            // For POP3 folders other than INBOX, the local message count is reported in the
            // remote-count slot and no new messages are counted.
            try {
                Message[] localMessages =
                        account.getLocalStore().getFolder(folder).getMessagesOnlyContainUid();
                for (MessagingListener l : getListeners(listener)) {
                    l.synchronizeMailboxFinished(account, folder, localMessages.length, 0);
                }
            } catch (MessagingException me) {
                for (MessagingListener l : getListeners(listener)) {
                    l.synchronizeMailboxFinished(account, folder, 0, 0);
                }
            }
            return;
        }

        try {
            tLocalFolder = account.getLocalStore().getFolder(folder);
            tLocalFolder.open(Folder.OpenMode.READ_WRITE);
            Folder remoteFolder = account.getRemoteStore().getFolder(folder);
            // A false result means a special folder was missing and could not be created. The
            // finish event has already been sent by the helper.
            if (!verifyOrCreateRemoteSpecialFolder(account, folder,
                    remoteFolder, listener)) {
                return;
            }

            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            int remoteMessageCount = remoteFolder.getMessageCount();

            if (remoteMessageCount < 0) {
                throw new Exception("Message count " + remoteMessageCount
                        + " for folder " + folder);
            }

            // An empty remote folder has nothing older to load. Unlike the full sync, local
            // messages are left alone.
            if (remoteMessageCount == 0) {
                for (MessagingListener l : getListeners(listener)) {
                    l.synchronizeMailboxFinished(account, folder, remoteMessageCount,
                            0);
                }
                return;
            }

            Message[] remoteMessageArrayDownload = EMPTY_MESSAGE_ARRAY;
            String val;
            if (settings.type.equals("IMAP")) {
                // 获取本地最小uid值
                int rangeMinUid = tLocalFolder.getRangeMinUid();
                QdLogger.d("ado", "min range uid is: " + rangeMinUid);
                // 远程文件夹根据min uid值拿到该消息的序号
                int minRangeMsgSeq = Util.getKeyByValue(fetchMsgUidMap(new String[]
                        {String.valueOf(rangeMinUid)}, remoteFolder), String.valueOf(rangeMinUid));
                QdLogger.d("ado", "senquence num is: " + minRangeMsgSeq);
                int oldest;
                // The range minimum is gone, so the local range uids are tried from lowest up. The
                // first one still on the server gives the sequence just below it as the upper end
                // of the older block.
                if (minRangeMsgSeq < 0) {
                    Message[] rangeMessages = tLocalFolder
                            .getMessagesOnlyContainUidBetweenRange();
                    List<String> localAllUidStrs = new ArrayList<>();
                    for (Message msg : rangeMessages) {
                        localAllUidStrs.add(msg.getUid());
                    }
                    Map<Long, String> uidSeqMap = fetchMsgUidMap(
                            localAllUidStrs.toArray(EMPTY_STRING_ARRAY), remoteFolder);
                    // Numeric sort: Integer.valueOf throws NumberFormatException for a non-numeric
                    // uid, and that failure ends the load in the catch below.
                    Collections.sort(localAllUidStrs, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            return Integer.valueOf(lhs) - Integer.valueOf(rhs);
                        }
                    });

                    for (String l : localAllUidStrs) {
                        QdLogger.e("ado[trace]_rangeMessages", l);
                    }

                    int foundOldest = -1;
                    for (String uid : localAllUidStrs) {
                        minRangeMsgSeq = Util.getKeyByValue(uidSeqMap, uid);
                        if (minRangeMsgSeq > 0) {
                            foundOldest = minRangeMsgSeq - 1;
                            break;
                        }
                    }
                    localAllUidStrs.clear();

                    // None of the local range uids was found. The remote folder is asked for
                    // messages starting from the uid just below the local range minimum, and those
                    // uids are sorted in descending order below.
                    if (minRangeMsgSeq < 0) {
                        // 取远程文件夹中本地区间最小uid之前的消息
                        Message[] remoteMessageArrays = remoteFolder.getMessages(
                                tLocalFolder.getRangeMinUid() - 1, null);
                        remoteFolder.fetch(remoteMessageArrays, new FetchProfile(),
                                null);
                        Map<Long, String> seqMap = remoteFolder.getMessageSeqUidMap();
                        for (Message msg : remoteMessageArrays) {
                            localAllUidStrs.add(msg.getUid());
                        }

                        Collections.sort(localAllUidStrs, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                return Integer.valueOf(rhs) - Integer.valueOf(lhs);
                            }
                        });

                        for (String l : localAllUidStrs) {
                            QdLogger.d("ado[trace]_rangeMessages_below", l);
                        }

                        // The newest of those messages that has a sequence number becomes both the
                        // upper end (oldest) and the base for the block size. If none matches,
                        // oldest keeps foundOldest and minRangeMsgSeq keeps the last failed
                        // lookup.
                        int rangeMaxSequence = minRangeMsgSeq;
                        oldest = foundOldest;
                        for (String uid : localAllUidStrs) {
                            QdLogger.d("ado[trace]_getSeq", "uid:" + uid);
                            rangeMaxSequence =
                                    Util.getKeyByValue(seqMap, uid);
                            if (rangeMaxSequence > 0) {
                                oldest = rangeMaxSequence;
                                break;
                            }
                        }
                        minRangeMsgSeq = rangeMaxSequence;
                        localAllUidStrs.clear();
                    } else {
                        oldest = foundOldest;
                    }
                } else {
                    // The range minimum is still on the server at sequence n, so the block ends at
                    // n - 1. With n = 500 the block ends at 499; with n = 1 it stays at 1.
                    oldest =
                            (minRangeMsgSeq - 1 == 0) ? minRangeMsgSeq :
                                    (minRangeMsgSeq - 1);
                }

                Date oldestMessageTime = account.getEarliestPollDate();
                // This is the lower end of the older block, clamped to 1. With minRangeMsgSeq 500
                // and PelvaraOAApplication.pageSize of 50, messages 450 to 499 are requested. With
                // minRangeMsgSeq 30 the block is 1 to 29.
                int newestSequence =
                        (minRangeMsgSeq - PelvaraOAApplication.pageSize <= 0) ? 1 :
                                minRangeMsgSeq - PelvaraOAApplication.pageSize;

                // The sequence range runs from newestSequence up to oldest, limited by the
                // account's earliest poll date.
                Message[] remoteMessageArrayAll =
                        remoteFolder.getMessages(newestSequence, oldest
                                , oldestMessageTime
                                , null);

                // Messages already stored locally are not downloaded again, but they are still
                // reported to listeners so they show up in the list.
                List<Message> downloadMessages = new ArrayList<>();
                List<Message> localMessageStrs =
                        Arrays.asList(tLocalFolder.getMessagesOnlyContainUid());
                HashMap<String, Message> localMsgMaps = new HashMap<>();
                for (Message localMsg : localMessageStrs) {
                    localMsgMaps.put(localMsg.getUid(), localMsg);
                }
                // 本地没有的消息需要下载
                for (Message remoteMessage : remoteMessageArrayAll) {
                    if (localMsgMaps.get(remoteMessage.getUid()) == null) {
                        QdLogger.e("ado", "tobe download message: " + remoteMessage.getUid());
                        downloadMessages.add(remoteMessage);
                    } else {
                        Message localNewMessage =
                                tLocalFolder.getMessage(remoteMessage.getUid());
                        // These updates go only to registered listeners; the per-call listener
                        // does not receive them unless it is registered.
                        for (MessagingListener listener1 : getListeners()) {
                            listener1.synchronizeMailboxAddOrUpdateMessage(
                                    account, folder
                                    , localNewMessage);
                        }
                    }
                }

                // The fetch fills the remote sequence-to-uid map. The uid at newestSequence
                // becomes the new range minimum after the download succeeds.
                remoteFolder.fetch(remoteMessageArrayAll, new FetchProfile(), null);
                val = Util.getValueByKey(remoteFolder.getMessageSeqUidMap(), newestSequence);
                remoteMessageArrayDownload = downloadMessages.toArray(EMPTY_MESSAGE_ARRAY);
                QdLogger.v("ado", "SYNC: About to get messages " + newestSequence + " through "
                        + oldest + " for folder " + folder);

            } else {
                Message[] localMessages =
                        tLocalFolder.getMessagesOnlyContainUid();
                HashMap<String, Message> localUidMap =
                        new HashMap<>();
                for (Message msg : localMessages) {
                    localUidMap.put(msg.getUid(), msg);
                }

                // POP3 asks for PelvaraOAApplication.pageSize more messages than are stored locally. For
                // example, with 200 remote, 30 local and x of 20, it fetches messages 151 to 200.
                // A negative sum is replaced by x alone.
                int remoteStart =
                        tLocalFolder.getMessageCount() + PelvaraOAApplication.pageSize;

                if (remoteStart < 0) {
                    remoteStart = PelvaraOAApplication.pageSize;
                }
                List<Message> downloadMessagesList = new ArrayList<>();
                Map<String, Message> downloadedMessageMap = new HashMap<>();
                Date oldestMessageTime = account.getEarliestPollDate();

                if (remoteMessageCount > 0) {
                    remoteMessageArrayDownload =
                            remoteFolder.getMessages(remoteStart > 0
                                            ? Math.max(0, remoteMessageCount - remoteStart) + 1 : 1,
                                    remoteMessageCount, oldestMessageTime, null);

                    for (Message msg : remoteMessageArrayDownload) {
                        Message localPartialMessage = localUidMap.get(msg.getUid());
                        if (localPartialMessage == null || !localPartialMessage.olderThan(oldestMessageTime)) {
                            downloadMessagesList.add(msg);
                            downloadedMessageMap.put(msg.getUid(), msg);
                        }
                    }
                }
                // POP3 keeps no uid range, so no range minimum is written for it.
                val = null;
            }

            // Returns the progress count from downloadMessages, which the finish event reports as
            // the number of new messages.
            int newMessageCount =
                    downloadMessages(account, remoteFolder,
                            tLocalFolder, Arrays.asList
                                    (remoteMessageArrayDownload),
                            false);
            if (val != null) {
                QdLogger.d("ado", "update max range uid: " + val);
                tLocalFolder.updateRangeMinUid(Integer.parseInt(val));
            }

            // Unread counts go to registered listeners only.
            int unreadMessageCount = tLocalFolder.getUnreadMessageCount();
            for (MessagingListener l : getListeners()) {
                l.folderStatusChanged(account, folder, unreadMessageCount);
            }

            // lastChecked is what synchronizeFolder compares against the check interval; a null
            // status clears any earlier error state on the folder.
            tLocalFolder.setLastChecked(System.currentTimeMillis());
            tLocalFolder.setStatus(null);
            for (MessagingListener l : getListeners(listener)) {
                l.synchronizeMailboxFinished(account, folder, remoteMessageCount,
                        newMessageCount);
            }

            // 通过广播刷新未读数
            processUnSyncStateMessages(account);
            sendRefreshUnreadCountBroadcast(true);
        } catch (Exception e) {
            // lastChecked is also updated on failure, so periodic checks wait a full interval
            // before trying this folder again.
            String rootMessage = e.getMessage();
            if (tLocalFolder != null) {
                try {
                    tLocalFolder.setLastChecked(System.currentTimeMillis());
                } catch (MessagingException me) {
                    QdLogger.e("ExampleMail",
                            "Could not set last checked on folder "
                                    + account.getDescription() + ":"
                                    + tLocalFolder.getName());
                }
            }
            for (MessagingListener l : getListeners(listener)) {
                l.synchronizeMailboxFailed(account, folder, rootMessage);
            }
            QdLogger.e("ado[trace]", "Failed synchronizing folder "
                    + account.getDescription() + ":" + folder + " @ " + rootMessage);
        } finally {
            closeFolder(tLocalFolder);
        }
    }

    /**
     * 刷新邮件未读
     *
     * @param isLoadMore
     */
    private void sendRefreshUnreadCountBroadcast(boolean isLoadMore) {
        Intent intent = new Intent();
        intent.putExtra(LOADMORE_KEY, isLoadMore);
        intent.setAction("com.pelvara.oa.action.emailUnread");

        mApplication.sendBroadcast(intent);
    }

    /**
     * Fetches the given uids with an empty profile, then returns the folder's sequence-to-uid map
     * filled by that fetch. Keys are sequence numbers and values are uid strings; callers search
     * it by value.
     */
    private Map<Long, String> fetchMsgUidMap(String[] minRangeUids, Folder remoteFolder)
            throws MessagingException {
        Message[] ms = remoteFolder.getMessages(minRangeUids, null);
        FetchProfile fp = new FetchProfile();
        remoteFolder.fetch(ms, fp, null);
        return remoteFolder.getMessageSeqUidMap();
    }


    public void resetVisibleLimits(Collection<Account> accounts) {
        for (Account account : accounts) {
            account.resetVisibleLimits();
        }
    }


    /**
     * Queued as background work. A provided remote folder is used as it is and is left open for
     * its owner.
     */
    public void synchronizeMailbox(final Account account, final String folder,
            final MessagingListener listener, final Folder providedRemoteFolder) {
        putBackground("synchronizeMailbox", listener, new Runnable() {
            @Override
            public void run() {
                synchronizeMailboxSynchronous(account, folder, listener, providedRemoteFolder);
            }
        });
    }

    /**
     * Shares the controller lock with loadMoreMessagesSynchronous and processUnSyncStateMessages.
     * For IMAP it removes local messages that are gone from the server, syncs flags, fetches
     * everything above the local range maximum (or only the newest page when too many arrived),
     * and moves the uid range. For POP3 INBOX it fetches a window as wide as the local count.
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized void synchronizeMailboxSynchronous(final Account account,
                                                           final String folder,
                                                           final MessagingListener listener,
                                                           Folder providedRemoteFolder) {
        Folder remoteFolder = null;
        LocalFolder tLocalFolder = null;
        for (MessagingListener l : getListeners(listener)) {
            l.synchronizeMailboxStarted(account, folder);
        }

        // The Outbox is never synced with a server; listeners get a finish with zero counts.
        if (folder.equals(account.getOutboxFolderName())) {
            for (MessagingListener l : getListeners(listener)) {
                l.synchronizeMailboxFinished(account, folder, 0, 0);
            }
            return;
        }

        ServerSettings settings =
                Store.decodeStoreUri(account.getStoreUri());
        // POP3 syncs only INBOX. Other folders report zero counts, unlike load-more, which reports
        // the local count.
        if (settings.type.equals("POP3") && !folder.equals("INBOX")) {
            for (MessagingListener l : getListeners(listener)) {
                l.synchronizeMailboxFinished(account, folder, 0, 0);
            }
            return;
        }

        try {
            tLocalFolder = account.getLocalStore().getFolder(folder);
            tLocalFolder.open(Folder.OpenMode.READ_WRITE);

            // A provided folder is assumed to be open already and skips the special-folder check.
            if (providedRemoteFolder != null) {
                remoteFolder = providedRemoteFolder;
            } else {
                remoteFolder = account.getRemoteStore().getFolder(folder);
                if (!verifyOrCreateRemoteSpecialFolder(account, folder,
                        remoteFolder, listener)) {
                    return;
                }
                remoteFolder.open(Folder.OpenMode.READ_WRITE);
            }

            Message[] remoteMessageArrayAll = EMPTY_MESSAGE_ARRAY;
            // 获取远程邮件夹中的总消息数。
            int remoteMessageCount = remoteFolder.getMessageCount();

            if (remoteMessageCount < 0) {
                throw new Exception("Message count " + remoteMessageCount
                        + " for folder " + folder);
            }

            // 如果远程邮件夹中的消息数为0。清空本地的数据
            if (remoteMessageCount == 0) {
                QdLogger.e("ado[trace]", "=======remote count is empty=======");
                // Every local message is destroyed, and each deletion is reported before the
                // finish event.
                Message[] tLocalMessageArray = tLocalFolder
                        .getMessagesOnlyContainUid();
                for (Message localMessage : tLocalMessageArray) {
                    localMessage.destroy();
                    for (MessagingListener l : getListeners(listener)) {
                        l.messageDeleted(account, folder, localMessage);
                    }
                }

                for (MessagingListener l : getListeners(listener)) {
                    l.synchronizeMailboxFinished(account, folder, remoteMessageCount,
                            0);
                }
                // Pending local edits are still replayed, but no unread broadcast is sent on this
                // path.
                processUnSyncStateMessages(account);
                return;
            }

            String uidIndex;
            String minUidIndex;
            int gapTop;
            boolean hasGap;
            if (settings.type.equals("IMAP")) {
                Message[] localUidMessages = tLocalFolder.getMessagesOnlyContainUid();
                Message[] flagSyncMessages = EMPTY_MESSAGE_ARRAY;
                // Runs only when the folder holds messages, so a first sync goes straight to
                // fetching the newest block.
                if (localUidMessages != null && localUidMessages.length > 0) {
                    List<String> localUids = new ArrayList<>();
                    for (Message localMessage : localUidMessages) {
                        localUids.add(localMessage.getUid());
                    }
                    // One fetch of the local uids gives both the messages whose flags are synced
                    // below and the sequence-to-uid map, as fetchMsgUidMap builds it.
                    flagSyncMessages = remoteFolder.getMessages(
                            localUids.toArray(EMPTY_STRING_ARRAY), null);
                    remoteFolder.fetch(flagSyncMessages, new FetchProfile(), null);
                    Map<Long, String> uidSeqMap = remoteFolder.getMessageSeqUidMap();
                    List<Message> syncFlagMessages = new ArrayList<>();
                    localUids.clear();
                    // An empty map means none of the local uids resolved on the server. All local
                    // messages are dropped and the range maximum is reset to 0, so the step below
                    // treats this as a first sync.
                    if (uidSeqMap.size() > 0) {
                        // 远程已不存在的消息从本地删除
                        for (Message localMessage : localUidMessages) {
                            // A result of -1 marks a uid that no longer exists remotely.
                            if (Util.getKeyByValue(uidSeqMap, localMessage.getUid()) == -1) {
                                localMessage.destroy();
                                for (MessagingListener l : getListeners(listener)) {
                                    l.messageDeleted(account, folder, localMessage);
                                }
                            }
                        }
                        // Only messages present in the map take part in the flag refresh.
                        for (Message message : flagSyncMessages) {
                            if (Util.getKeyByValue(uidSeqMap, message.getUid()) != -1) {
                                syncFlagMessages.add(message);
                            }
                        }
                        refreshLocalMessageFlags(account, remoteFolder, tLocalFolder, syncFlagMessages);
                    } else {
                        for (Message localMessage : localUidMessages) {
                            localMessage.destroy();
                            for (MessagingListener l : getListeners(listener)) {
                                l.messageDeleted(account, folder, localMessage);
                            }
                            tLocalFolder.updateRangeMaxUid(0);
                        }
                    }
                }

                QdLogger.d("ado", "max uid is: " + tLocalFolder.getRangeMaxUid());
                int newest;
                // A max range uid of 0 means nothing has been synced yet, or the range was reset
                // above because none of the local messages exist on the server. Only the newest
                // block is then requested: with 120 remote messages and PelvaraOAApplication.pageSize of
                // 50, newest is 71 and messages 71 to 120 are fetched. With 30 remote messages
                // newest is 1.
                if (tLocalFolder.getRangeMaxUid() == 0) {
                    newest = (remoteMessageCount - PelvaraOAApplication.pageSize <= 0) ? 1
                            : (remoteMessageCount - PelvaraOAApplication.pageSize + 1);
                    hasGap = false;
                    gapTop = 0;
                } else {
                    // 获取本地的max range uid值在远程对应的序号
                    int rangeMaxUid = tLocalFolder.getRangeMaxUid();
                    // Sequence number of the range maximum uid on the server.
                    newest = Util.getKeyByValue(fetchMsgUidMap(new String[]
                            {String.valueOf(rangeMaxUid)}, remoteFolder), String.valueOf(rangeMaxUid));

                    // If the range maximum is gone, the folder's newest uid is recomputed and
                    // looked up instead. If that lookup also fails, newest stays negative and the
                    // rules below still give a valid start.
                    if (newest < 0) {
                        tLocalFolder.updateNewestUid();
                        String lastUidStr = String.valueOf(tLocalFolder.getNewestUid());
                        newest = Util.getKeyByValue(fetchMsgUidMap(new String[]
                                {lastUidStr}, remoteFolder), lastUidStr);
                    }

                    if (newest == remoteMessageCount) {  // 本地max uid与远程max uid相等，直接结束。
                        for (MessagingListener l : getListeners(listener)) {
                            l.synchronizeMailboxFinished(account, folder,
                                    remoteMessageCount,
                                    0);
                        }
                        processUnSyncStateMessages(account);
                        sendRefreshUnreadCountBroadcast(false);
                        return;
                    }

                    // 远程新增消息多于阈值时出现断层
                    if (remoteMessageCount - PelvaraOAApplication.pageSize > newest) {
                        // If more than PelvaraOAApplication.pageSize messages arrived since the last sync,
                        // only the newest block is fetched and a gap is left below it. For
                        // example, with 1000 remote messages, newest 900 and x of 50, messages 951
                        // to 1000 are fetched and gapTop keeps the old max uid. Otherwise fetching
                        // resumes at the message just after newest.
                        newest = remoteMessageCount - PelvaraOAApplication.pageSize + 1;
                        hasGap = true;
                        gapTop = tLocalFolder.getRangeMaxUid();
                    } else {
                        // Resumes at the message just after the newest one already stored. With
                        // newest at 990 and 1000 remote messages, 991 to 1000 are fetched.
                        newest++;
                        hasGap = false;
                        gapTop = 0;
                    }
                }
                // Clamps the start to 1. If both lookups failed (newest -1) and the folder holds
                // 30 messages with a page size of 50, newest++ gives 0 and the whole folder from 1
                // is requested.
                if (newest <= 0) {
                    newest = 1;
                }

                QdLogger.v("ado", "SYNC: About to get messages " + newest
                        + " through " + remoteMessageCount + " for folder " + folder);
                // No date limit here, unlike load-more and POP3.
                remoteMessageArrayAll =
                        remoteFolder.getMessages(newest, remoteMessageCount
                                , null, null);
                // The fetch fills the sequence-to-uid map. uidIndex is the uid of the last message
                // and becomes the range maximum; minUidIndex is the uid at the start of the block.
                remoteFolder.fetch(remoteMessageArrayAll, new FetchProfile(), null);

                Map<Long, String> seqUidMap = remoteFolder.getMessageSeqUidMap();
                uidIndex = Util.getValueByKey(seqUidMap, remoteMessageCount);
                minUidIndex = Util.getValueByKey(seqUidMap, newest);
            } else {
                Message[] localMessages =
                        tLocalFolder.getMessagesOnlyContainUid();
                HashMap<String, Message> localUidMap =
                        new HashMap<>();
                for (Message msg : localMessages) {
                    localUidMap.put(msg.getUid(), msg);
                }

                // POP3 fetches the newest messages in a window as wide as the local count. With
                // 200 remote and 30 local, messages 171 to 200 are requested. With no local
                // messages the whole folder from 1 is requested, and a negative count is replaced
                // by the page size.
                int localMessageCount = tLocalFolder.getMessageCount();
                if (localMessageCount < 0) {
                    localMessageCount = PelvaraOAApplication.pageSize;
                }
                List<Message> downloadMessagesList = new ArrayList<>();
                Map<String, Message> downloadedMessageMap = new HashMap<>();
                Date oldestMessageTime = account.getEarliestPollDate();

                if (remoteMessageCount > 0) {
                    remoteMessageArrayAll =
                            remoteFolder.getMessages(localMessageCount > 0
                                            ? Math.max(0, remoteMessageCount - localMessageCount) + 1 : 1,
                                    remoteMessageCount, oldestMessageTime, null);

                    for (Message msg : remoteMessageArrayAll) {
                        Message localPartialMessage = localUidMap.get(msg.getUid());
                        if (localPartialMessage == null || !localPartialMessage.olderThan(oldestMessageTime)) {
                            downloadMessagesList.add(msg);
                            downloadedMessageMap.put(msg.getUid(), msg);
                        }
                    }
                }
                gapTop = 0;
                hasGap = false;
                uidIndex = null;
                minUidIndex = null;
            }

            // Both branches go through the same download pipeline; the returned progress count is
            // reported as the number of new messages.
            int newMessageCount =
                    downloadMessages(account, remoteFolder, tLocalFolder, Arrays.asList
                            (remoteMessageArrayAll), false);
            if (uidIndex != null) {
                tLocalFolder.updateRangeMaxUid(Integer.parseInt(uidIndex));
                QdLogger.d("ado", "update max range uid: " + uidIndex);
            }
            // The range minimum is set only on the first sync (it is still 0) or when a gap moves
            // the window up to the block just fetched. Otherwise the lower bound kept by load-more
            // stays.
            if ((tLocalFolder.getRangeMinUid() == 0 || hasGap) && minUidIndex != null) {
                tLocalFolder.updateRangeMinUid(Integer.parseInt(minUidIndex));
            }

            int unreadMessageCount = tLocalFolder.getUnreadMessageCount();
            for (MessagingListener l : getListeners()) {
                l.folderStatusChanged(account, folder, unreadMessageCount);
            }

            tLocalFolder.setLastChecked(System.currentTimeMillis());
            tLocalFolder.setStatus(null);

            if (hasGap) {  //包含断层时，要清除断层外的
                QdLogger.d("ado[trace]", "有断层，去掉断层外的信, gap top is: " + gapTop);
                // Messages outside the gap bound by the old maximum uid are reported to listeners
                // for removal from their lists.
                Message[] aboveMessages =
                        tLocalFolder
                                .getMessagesOutsideGap(null, gapTop);
                for (Message message : aboveMessages) {
                    for (MessagingListener l : getListeners(listener)) {
                        l.listLocalMessagesRemoveMessage(account, folder, message);
                    }
                }
            }

            for (MessagingListener l : getListeners(listener)) {
                l.synchronizeMailboxFinished(account, folder, remoteMessageCount,
                        newMessageCount);
            }

            //增量同步的各消息任务
            processUnSyncStateMessages(account);
            sendRefreshUnreadCountBroadcast(false);
        } catch (Exception e) {
            // Same failure handling as load-more: lastChecked is updated so periodic checks back
            // off, and listeners get synchronizeMailboxFailed with the exception message.
            String rootMessage = e.getMessage();
            if (tLocalFolder != null) {
                try {
                    tLocalFolder.setLastChecked(System.currentTimeMillis());
                } catch (MessagingException me) {
                    QdLogger.e("ExampleMail",
                            "Could not set last checked on folder "
                                    + account.getDescription() + ":"
                                    + tLocalFolder.getName());
                }
            }
            for (MessagingListener l : getListeners(listener)) {
                l.synchronizeMailboxFailed(account, folder, rootMessage);
            }
            QdLogger.e("ado[trace]", "Failed synchronizing folder "
                    + account.getDescription() + ":" + folder + " @ " + rootMessage);
        } finally {
            // A folder supplied by the caller belongs to the caller and stays open.
            if (providedRemoteFolder == null) {
                closeFolder(remoteFolder);
            }
            closeFolder(tLocalFolder);
        }

    }

    /**
     * Null-tolerant, so finally blocks can call it for folders that were never opened.
     */
    final void closeFolder(Folder f) {
        if (f != null) {
            f.close();
        }
    }

    /**
     * Only the Trash, Sent and Drafts folders are created on the server when missing; any other
     * folder returns true without an existence check. A failed create reports a zero-count finish
     * and returns false, so the caller stops.
     */
    private boolean verifyOrCreateRemoteSpecialFolder(final Account account, final String folder,
            final Folder remoteFolder, final MessagingListener listener)
            throws MessagingException {
        if ((folder.equals(account.getTrashFolderName())
                || folder.equals(account.getSentFolderName())
                || folder.equals(account.getDraftsFolderName()))
                && !remoteFolder.exists()) {
            if (!remoteFolder.create(FolderType.HOLDS_MESSAGES)) {
                for (MessagingListener l : getListeners(listener)) {
                    l.synchronizeMailboxFinished(account, folder, 0, 0);
                }
                AppLogger.info("ExampleMail", "Done synchronizing folder " + folder);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the folder already exists, otherwise the result of creating it as a
     * message-holding folder.
     */
    private boolean verifyOrCreateRemoteFolder(final Account account, final Folder remoteFolder
            , final MessagingListener listener)
            throws MessagingException {

        if (remoteFolder.exists()) {
            return true;
        }

        return remoteFolder.create(FolderType.HOLDS_MESSAGES);
    }

    /**
     * A remote count of -1 means the server cannot report unread messages, so unseen and undeleted
     * local messages are counted instead. With 10 local messages, 3 of them unseen and 1 of those
     * deleted, the stored count is 2. The value read back from the local folder is returned.
     */
    final int setLocalUnreadCountToRemote(LocalFolder tLocalFolder, Folder remoteFolder,
                                          int newMessageCount)
            throws MessagingException {

        int remoteUnreadMessageCount = remoteFolder.getUnreadMessageCount();
        if (remoteUnreadMessageCount == -1) {
            Message[] messages = tLocalFolder.getMessages(null, false);
            remoteUnreadMessageCount = 0;
            for (Message message : messages) {
                if (!message.isSet(Flag.SEEN) && !message.isSet(Flag.DELETED)) {
                    remoteUnreadMessageCount++;
                }
            }
        }

        tLocalFolder.setUnreadMessageCount(remoteUnreadMessageCount);

        return tLocalFolder.getUnreadMessageCount();
    }

    /**
     * Same fallback as the unread count, but for flagged messages: a remote count of -1 leads to
     * counting flagged, undeleted local messages.
     */
    final void setLocalFlaggedCountToRemote(LocalFolder tLocalFolder, Folder remoteFolder)
            throws MessagingException {

        int remoteFlaggedMessageCount = remoteFolder.getFlaggedMessageCount();
        if (remoteFlaggedMessageCount != -1) {
            tLocalFolder.setFlaggedMessageCount(remoteFlaggedMessageCount);
        } else {
            int flaggedcount = 0;
            Message[] messages = tLocalFolder.getMessages(null, false);
            for (Message message : messages) {
                if (message.isSet(Flag.FLAGGED) && !message.isSet(Flag.DELETED)) {
                    flaggedcount++;
                }
            }

            tLocalFolder.setFlaggedMessageCount(flaggedcount);
        }

        return;
    }

    /**
     * Pipeline: evaluate each message and keep those needing download, fetch their envelopes and
     * split them into small and large by the auto-download size limit, then store small messages
     * with full bodies and large ones with structure or text parts. The returned progress counts
     * every small message handled and each unseen large message.
     */
    final int downloadMessages(final Account account, final Folder remoteFolder,
                               final LocalFolder tLocalFolder, List<Message> inputMessages,
                               boolean flagSyncOnly)
            throws MessagingException {

        final Date earliestDate = account.getEarliestPollDate();
        final Date startDate = new Date();

        if (earliestDate != null) {
            AppLogger.verbose("ExampleMail", "Only syncing messages after " + earliestDate);
        }
        final String folder = remoteFolder.getName();

        // Unread total before this download; it is passed on as the base for the number shown in
        // new-mail notifications.
        int unreadBeforeStart = 0;
        try {
            AccountStats stats = account.getStats(mApplication);
            unreadBeforeStart = stats.unreadMessageCount;

        } catch (MessagingException e) {
            AppLogger.error("ExampleMail",
                    "Unable to getUnreadMessageCount for account: " + account, e);
        }
        final List<Message> largeMessages = new ArrayList<>();
        final AtomicInteger progress = new AtomicInteger(0);
        // Works on a copy, so clearing it later leaves the caller's list untouched.
        final List<Message> remoteMessages = new ArrayList<>(inputMessages);

        for (Message message : remoteMessages) {
            evaluateMessageForDownload(message, folder, tLocalFolder, remoteFolder,
                    account, largeMessages, flagSyncOnly);
        }

        remoteMessages.clear();

        final ArrayList<Message> largeMessagesInsert = new ArrayList<>();
        final ArrayList<Message> smallMessagesInsert = new ArrayList<>();

        if (!largeMessages.isEmpty()) {
            Collections.reverse(largeMessages);


            FetchProfile fp = new FetchProfile();
            // Flags are requested with the envelope only when the remote folder supports fetching
            // them.
            if (remoteFolder.supportsFetchingFlags()) {
                fp.add(FetchProfile.Item.FLAGS);
            }
            fp.add(FetchProfile.Item.ENVELOPE);


            fetchUnsyncedMessages(account, remoteFolder, tLocalFolder, largeMessages,
                    smallMessagesInsert,
                    largeMessagesInsert, fp);

        }
        largeMessages.clear();


        // The small-message profile is cleared and reused with STRUCTURE for large messages.
        FetchProfile sdp = new FetchProfile();
        sdp.add(FetchProfile.Item.BODY);
        downloadSmallMessages(account, remoteFolder, tLocalFolder, smallMessagesInsert,
                unreadBeforeStart, progress, sdp);

        smallMessagesInsert.clear();
        sdp.clear();
        sdp.add(FetchProfile.Item.STRUCTURE);

        downloadLargeMessages(account, remoteFolder, tLocalFolder, largeMessagesInsert,
                unreadBeforeStart, progress, sdp);

        largeMessagesInsert.clear();

        // The account's latest-old-message-seen time only moves forward, and only to a date before
        // this download began. With a stored time of yesterday noon and an oldest local message
        // from this morning, the stored time becomes this morning. shouldNotifyForMessage uses it
        // to hold back POP3 notifications.
        Long oldestMessageTime = tLocalFolder.getOldestMessageDate();
        if (oldestMessageTime != null) {
            Date oldestDate = new Date(oldestMessageTime);

            if (oldestDate.before(startDate) &&
                    oldestDate.after(new Date(account.getLatestOldMessageSeenTime()))) {

                account.setLatestOldMessageSeenTime(oldestDate.getTime());
                account.save(PreferencesManager.getPreferences(mApplication
                        .getApplicationContext()));

            }
        }

        return progress.get();
    }

    /**
     * Decides per remote message whether it needs downloading. Remote-deleted messages are
     * skipped. Messages the store already holds are skipped: by uid and remote folder id for IMAP,
     * by uid anywhere for POP3. With flagSyncOnly, messages new to the local folder are ignored.
     * Otherwise a message is queued unless it already carries download flags.
     */
    private void evaluateMessageForDownload(final Message message, final String folder,
            final LocalFolder tLocalFolder, Folder remoteFolder,
            final Account account, final List<Message> largeMessages,
            final boolean flagSyncOnly) throws MessagingException {

        if (message.isSet(Flag.DELETED)) {
            return;
        }

        try {
            LocalStore store = account.getLocalStore();
            // The folder id is looked up by the remote folder's name, so local and remote names
            // are expected to match.
            long folderId = store.getFolderIdByName(remoteFolder.getName());

            if (Util.isAccountConfigImapServer(account)) {
                if (store.getMessageByUidAndRemoteFolderId(message.getUid(), folderId) != null) {
                    return;
                }
            } else if (Util.isAccountConfigPopServer(account)) {
                // 本地已存在该uid的消息时不再下载
                Message[] localMessagesArray = store.getMessagesByUids(new String[]{message.getUid()});
                if (localMessagesArray.length > 0) {
                    return;
                }
            }
        } catch (Exception e) {
            // Any store failure is rethrown as a MessagingException carrying only the message
            // text.
            throw new MessagingException(e.getMessage());
        }

        Message localMessage = tLocalFolder.getMessage(message.getUid());

        if (localMessage == null) {
            if (!flagSyncOnly) {
                // A remote message that already carries a download flag is stored as it is, and
                // both download flags are copied onto the stored copy.
                if (message.isSet(Flag.X_DOWNLOADED_FULL) || message.isSet(Flag.X_DOWNLOADED_PARTIAL) ) {

                    Message[] syncMessages = new Message[]{message};

                    tLocalFolder.appendMessages(syncMessages);

                    Message tempMessage = tLocalFolder.getMessage(message.getUid());
                    tempMessage.setFlag(Flag.X_DOWNLOADED_FULL,
                            message.isSet(Flag.X_DOWNLOADED_FULL));
                    tempMessage.setFlag(Flag.X_DOWNLOADED_PARTIAL,
                            message.isSet(Flag.X_DOWNLOADED_PARTIAL));

                    for (MessagingListener l : getListeners()) {
                        l.synchronizeMailboxAddOrUpdateMessage(account, folder,
                                tempMessage);
                    }
                } else {
                    largeMessages.add(message);
                }
            }
        } else {
            // An existing local copy is fetched again only when it is undeleted and has neither
            // download flag set.
            if (!localMessage.isSet(Flag.DELETED) &&
                    !localMessage.isSet(Flag.X_DOWNLOADED_FULL) &&
                    !localMessage.isSet(Flag.X_DOWNLOADED_PARTIAL)) {
                largeMessages.add(message);
            }
        }

    }

    /**
     * Fetches envelopes, and the callback sorts each message. Deleted messages and ones older than
     * the earliest poll date are dropped. The rest are split by size: with a limit of 32768 bytes,
     * a 50000-byte message is large, and a limit of 0 or less makes every message small. Envelopes
     * are written in batches of UNSYNC_CHUNK_SIZE.
     */
    private void fetchUnsyncedMessages(final Account account, final Folder folder,
                                       final LocalFolder localFolder, List<Message> unsyncedMessages,
                                       final ArrayList<Message> smallMessages,
                                       final ArrayList<Message> largeMessages, final FetchProfile fp)
            throws MessagingException {
        final String folderName = folder.getName();
        final Date earliestDate = account.getEarliestPollDate();
        final List<Message> unsyncedMessagesInsert = new ArrayList<>(UNSYNC_CHUNK_SIZE);

        folder.fetch(unsyncedMessages.toArray(EMPTY_MESSAGE_ARRAY), fp, new MessageRetrievalListener() {
            @Override
            public void messageFinished(Message message, int number, int ofTotal) {
                try {
                    if (message.isSet(Flag.DELETED)
                            || !shouldImportMessage(account, folderName, message, earliestDate)) {
                        return;
                    }

                    if (account.getMaximumAutoDownloadMessageSize() > 0
                            && message.getSize() > account.getMaximumAutoDownloadMessageSize()) {
                        largeMessages.add(message);
                    } else {
                        smallMessages.add(message);
                    }

                    // 按批写入本地数据库
                    unsyncedMessagesInsert.add(message);
                    if (unsyncedMessagesInsert.size() >= UNSYNC_CHUNK_SIZE) {
                        writeUnsyncedMessages(unsyncedMessagesInsert, localFolder, account, folderName);
                        unsyncedMessagesInsert.clear();
                    }
                } catch (Exception e) {
                    AppLogger.error("ExampleMail", "Error while storing downloaded message.", e);
                }
            }

            @Override
            public void messageStarted(String uid, int number, int ofTotal) {
            }

            @Override
            public void messagesFinished(int number) {
            }
        });
        // Writes the final partial batch that the callback did not reach.
        if (!unsyncedMessagesInsert.isEmpty()) {
            writeUnsyncedMessages(unsyncedMessagesInsert, localFolder, account, folderName);
            unsyncedMessagesInsert.clear();
        }
    }

    /**
     * Appends the batch, then copies remote flags onto each stored copy through syncFlags and
     * reports the envelope to registered listeners. An error is logged and the rest of that batch
     * is abandoned.
     */
    final void writeUnsyncedMessages(List<Message> unsyncedMessages, LocalFolder tLocalFolder, Account account, String folderName) {
        AppLogger.debug("ExampleMail", "Batch writing " + Integer.toString(unsyncedMessages.size()) + " messages");
        try {
            Message[] messageArray = unsyncedMessages.toArray(new Message[unsyncedMessages.size()]);
            tLocalFolder.appendMessages(messageArray);

            for (Message message : unsyncedMessages) {

                Message localMessage = tLocalFolder.getMessage(message.getUid());
                syncFlags(localMessage, message);
                AppLogger.debug("ExampleMail", "About to notify listeners that we got a new unsynced message "
                        + account + ":" + folderName + ":" + message.getUid());
                for (MessagingListener l : getListeners()) {
                    l.synchronizeMessageEnvelopeFinished(account, folderName, localMessage);
                }
            }
        } catch (Exception e) {
            AppLogger.error("ExampleMail", "Error while storing downloaded message.", e);
        }
    }

    /**
     * Filters by date only when the account can search by date; every other message is imported.
     */
    final boolean shouldImportMessage(final Account account, final String folderName, final Message
            message,
            final Date earliestDate) {
        if (account.isSearchByDateCapable() && message.olderThan(earliestDate)) {
            AppLogger.verbose("ExampleMail", "Message " + message.getUid() + " is older "
                    + "than " + earliestDate + ", hence not saving");
            return false;
        }
        return true;
    }

    /**
     * Downloads full bodies. A message already stored in full is not appended again. Progress
     * counts every message, including those outside the date range.
     */
    private void downloadSmallMessages(final Account account, final Folder remoteFolder,
            final LocalFolder tLocalFolder,
            ArrayList<Message> smallMessages, final int newMessages, final AtomicInteger progress,
            final FetchProfile fp) throws MessagingException {

        final String folder = remoteFolder.getName();
        final Date earliestDate = account.getEarliestPollDate();


        remoteFolder.fetch(smallMessages.toArray
                        (new Message[smallMessages.size()]), fp,
                new MessageRetrievalListener() {
                    @Override
                    public void messageFinished(final Message message, final int number,
                            final int ofTotal) {

                        try {
                            if (!shouldImportMessage(account, folder, message,
                                    earliestDate)) {
                                // Skipped messages still raise the progress count.
                                progress.incrementAndGet();
                                return;
                            }

                            Message tMessage = tLocalFolder.getMessage
                                    (message.getUid());
                            // A message already stored in full is left as it is; otherwise it is
                            // appended and its stored copy is marked fully downloaded.
                            if (tMessage == null || !tMessage.isSet(Flag.X_DOWNLOADED_FULL)) {
                                tLocalFolder.appendMessages(new
                                        Message[]{
                                        message
                                });
                                tLocalFolder.getMessage(message.getUid())
                                        .setFlag(Flag.X_DOWNLOADED_FULL, true);
                            }

                            progress.incrementAndGet();

                        } catch (Exception e) {
                            AppLogger.error("ExampleMail",
                                    "Error while storing downloaded message.", e);
                        }

                    }

                    @Override
                    public void messageStarted(String uid, int number, int ofTotal) {

                    }

                    @Override
                    public void messagesFinished(int total) {

                    }
                }
        );

        AppLogger.verbose("ExampleMail", "SYNC: Done fetching small messages for folder " + folder);

    }

    /**
     * For POP3, full bodies are fetched for every message and marked fully downloaded, without a
     * date filter, progress or notification. For other stores each message inside the date range
     * is fetched according to what the structure fetch returned, stored, counted when unseen,
     * reported, and possibly announced.
     */
    private void downloadLargeMessages(final Account account, final Folder
            remoteFolder,
                                       final LocalFolder tLocalFolder,
                                       ArrayList<Message> largeMessages, final int newMessages,
                                       final AtomicInteger progress,
                                       final FetchProfile
                                               fp) throws MessagingException {

        final String folder = remoteFolder.getName();
        final Date earliestDate = account.getEarliestPollDate();
        AppLogger.verbose("ExampleMail", "SYNC: Fetching large messages for folder " + folder);

        ServerSettings settings = Store
                .decodeStoreUri(account.getStoreUri());

        if (settings.type.equalsIgnoreCase("POP3")) {

            // The caller's profile is cleared and replaced, because POP3 needs whole bodies rather
            // than structure.
            fp.clear();
            fp.add(FetchProfile.Item.BODY);


            remoteFolder.fetch(largeMessages.toArray(
                    new Message[largeMessages.size()]), fp, null);
            for (Message message : largeMessages) {
                tLocalFolder.appendMessages(new Message[]{
                        message
                });
                Message tMessage = tLocalFolder.getMessage(message.getUid());
                tMessage.setFlag(Flag.X_DOWNLOADED_FULL, true);
                for (MessagingListener l : getListeners()) {
                    l.synchronizeMailboxAddOrUpdateMessage(account, folder, tMessage);
                }
            }

        } else {

            remoteFolder.fetch(largeMessages.toArray(
                    new Message[largeMessages.size()]), fp, null);

            for (Message message : largeMessages) {

                if (!shouldImportMessage(account, folder, message, earliestDate)) {
                    continue;
                }

                // No structure came back, so a whole body is fetched with BODY_SANE.
                if (message.getBody() == null) {
                    fp.clear();
                    fp.add(FetchProfile.Item.BODY_SANE);


                    remoteFolder.fetch(new Message[]{
                            message
                    }, fp, null);
                    tLocalFolder.appendMessages(new Message[]{
                            message
                    });
                    Message tMessage = tLocalFolder.getMessage(message.getUid());
                    if (!message.isSet(Flag.X_DOWNLOADED_FULL)) {

                        // Marked partial when a non-zero limit is reached. With a limit of 32768
                        // bytes and a 40000-byte message the flag is partial; with a limit of 0 it
                        // is always full.
                        if (account.getMaximumAutoDownloadMessageSize() != 0
                                && message.getSize() >= account.getMaximumAutoDownloadMessageSize()) {
                            tMessage.setFlag(Flag.X_DOWNLOADED_PARTIAL, true);
                        } else {
                            tMessage.setFlag(Flag.X_DOWNLOADED_FULL, true);
                        }
                    }
                } else {
                    // With a known structure only the text parts are fetched, attachments stay on
                    // the server, and the message is marked partial.
                    for (Part part : MimeUtility.collectTextParts(message)) {
                        remoteFolder.fetchPart(message, part, null);
                    }

                    tLocalFolder.appendMessages(new Message[]{
                            message
                    });
                    Message tMessage = tLocalFolder.getMessage(message.getUid());
                    tMessage.setFlag(Flag.X_DOWNLOADED_PARTIAL, true);
                }

                AppLogger.debug("ExampleMail", "About to notify listeners that we got a new large message "
                        + account + ":" + folder + ":" + message.getUid());

                // The stored copy is read back, so SEEN reflects the flags that were saved.
                Message tMessage = tLocalFolder.getMessage(message.getUid());
                if (!tMessage.isSet(Flag.SEEN)) {
                    progress.incrementAndGet();
                }

                for (MessagingListener l : getListeners()) {
                    l.synchronizeMailboxAddOrUpdateMessage(account, folder, tMessage);
                }

                // notifyAccount receives the unread base and the live progress counter, so the
                // number shown grows as messages are processed.
                if (shouldNotifyForMessage(account, tLocalFolder, message)) {
                    notifyAccount(mApplication, account, message, newMessages, progress);
                }

            }

        }

    }

    /**
     * Refreshes local flags from the server for messages known on both sides. A local message is
     * updated only when it has no pending local flag change, so edits waiting for replay are not
     * overwritten by the server state.
     */
    private void refreshLocalMessageFlags(Account account, final Folder remoteFolder,
            final LocalFolder tLocalFolder,
            List<Message> syncFlagMessages)
            throws MessagingException {
        if (syncFlagMessages.size() == 0) {
            return;
        }
        final String folderName = remoteFolder.getName();

        if (remoteFolder.supportsFetchingFlags()) {
            AppLogger.verbose("ExampleMail", "SYNC: About to sync flags for " + syncFlagMessages.size() + " remote messages for folder " + folderName);

            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);

            List<Message> undeletedMessages = new LinkedList<>();
            for (Message message : syncFlagMessages) {
                if (!message.isSet(Flag.DELETED)) {
                    undeletedMessages.add(message);
                }
            }

            // Remote-deleted messages are left out of the flag fetch.
            remoteFolder.fetch(undeletedMessages.toArray(EMPTY_MESSAGE_ARRAY), fp, null);

            for (Message remoteMessage : undeletedMessages) {
                Message localMessage = tLocalFolder.getMessage(remoteMessage.getUid());

                LocalMessage qdLocalMessage = (LocalMessage) localMessage;
                if (qdLocalMessage.isSrcAndRemoteFlagsSame()) {
                    boolean messageChanged = syncFlags(localMessage, remoteMessage);
                    if (messageChanged) {
                        // A message that became deleted is reported as removed; any other change
                        // is reported as a flag update.
                        if (localMessage.isSet(Flag.DELETED)) {
                            for (MessagingListener l : getListeners()) {
                                l.synchronizeMailboxRemovedMessage(account, folderName, localMessage);
                            }
                        } else {
                            for (MessagingListener l : getListeners()) {
                                l.synchronizeMailboxFlags(account, folderName, localMessage);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies server state onto a local message and reports whether anything changed. A null or
     * locally deleted message is left alone. A remote deletion is applied only when the account
     * syncs remote deletions. Otherwise SEEN, FLAGGED and ANSWERED are copied, and the local and
     * remote flag record is reset so the copied change is not sent back.
     */
    private boolean syncFlags(Message tmpMessage, Message qcMessage) throws MessagingException {
        boolean messageChanged = false;
        if (tmpMessage == null || tmpMessage.isSet(Flag.DELETED)) {
            return false;
        }
        if (qcMessage.isSet(Flag.DELETED)) {
            if (tmpMessage.getFolder().getAccount().syncRemoteDeletions()) {
                tmpMessage.setFlag(Flag.DELETED, true);
                messageChanged = true;
            }
        } else {
            for (Flag flag : new Flag[]{Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED }) {//从远端同步状态
                if (qcMessage.isSet(flag) != tmpMessage.isSet(flag)) {
                    tmpMessage.setFlag(flag, qcMessage.isSet(flag));
                    ((LocalMessage) tmpMessage).resetLocalAndRemoteFlags();
                    messageChanged = true;
                }
            }
        }
        return messageChanged;
    }

    /**
     * Walks the cause chain to its end. A MessagingException root gives its message, and any other
     * root gives toString, which includes the class name.
     */
    final String getRootCauseMessage(Throwable t) {
        Throwable rootCause = t;
        Throwable nextCause;
        do {
            nextCause = rootCause.getCause();
            if (nextCause != null) {
                rootCause = nextCause;
            }
        } while (nextCause != null);
        return rootCause instanceof MessagingException ? rootCause.getMessage() : rootCause.toString();
    }

    /**
     * An IMAP account gets an IMAP folder. Any other account must have a POP3 remote store, or the
     * cast fails.
     */
    private Folder getRemoteFolder(Account account, String folder) throws MessagingException {
        final Store remoteStore = account.getRemoteStore();
        if (Util.isAccountConfigImapServer(account)) {
            return ((ImapStore) remoteStore).getImapFolder(folder);
        } else {
            return ((Pop3Store) remoteStore).getPop3Folder(folder);
        }
    }

    /**
     * Returns null when every check passes; otherwise it returns the failure. The order is:
     * incoming settings, a folder sync when the local store has no folders yet, then opening and
     * closing the outgoing transport. Throwable is caught, so Errors are returned too.
     */
    public Throwable checkAccountSynchronous(Account account) {
        Throwable throwable = null;
        try {
            account.getRemoteStore().checkSettings();
            LocalStore localStore = account.getLocalStore();
            List<? extends Folder> localFolders = localStore.getPersonalNamespaces(false);
            if (localFolders.size() == 0) {
                // getInstance returns this same singleton, so the folder sync runs on the caller's
                // thread.
                MessagingController controller = MessagingController.getInstance(PelvaraOAApplication.getInstance());
                controller.syncFoldersSynchronous(account, null);
            }
            Transport transport = Transport.getInstance(account);
            transport.open();
            transport.close();
        } catch (AuthenticationFailedException afe) {
            throwable = afe;
            AppLogger.error("ExampleMail", "AuthenticationFail" + afe.getMessage());
        } catch (CertificateValidationException cve) {
            throwable = cve;
            AppLogger.error("ExampleMail", "CertificateValidationException" + cve.getMessage());
        } catch (Throwable t) {
            throwable = t;
        }
        return throwable;
    }

    /**
     * Builds an expunge command and runs it at once inside a background command. Failures are
     * logged.
     */
    final void queueExpunge(final Account account, final String folderName) {
        putBackground("queueExpunge " + account.getDescription() + ":" + folderName, null, new Runnable() {
            @Override
            public void run() {
                PendingCommand command = new PendingCommand();
                command.command = PENDING_COMMAND_EXPUNGE;
                command.arguments = new String[]{folderName};
                try {
                    processPendingExpunge(command, account);
                } catch (MessagingException me) {
                    AppLogger.error("ExampleMail", "Unable to expunge folder " + folderName, me);
                }
            }

        });
    }

    /**
     * Processes a pending append instruction.
     *
     * @param command
     *         arguments = (String folder, String uid)
     * @param account
     *         The account to append messages to.
     */
    private void processPendingAppend(PendingCommand command, Account account)
            throws MessagingException {

        LocalFolder localFolder = null;
        Folder remoteFolder = null;
        try {
            String folder = command.arguments[0];
            String uid = command.arguments[1];
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(folder);
            LocalMessage localMessage = (LocalMessage) localFolder.getMessage(uid);

            // The message may have been removed locally since it was marked; then there is nothing
            // to upload.
            if (localMessage == null) {
                return;
            }

            remoteFolder = getRemoteFolder(account, folder);

            // The remote folder is gone, so the local copy is destroyed and the failure is
            // reported to the caller.
            if (!remoteFolder.exists()) {
                localMessage.destroy();
                throw new MessagingException("processPendingAppend failed, remote folder does not exit");
            }
            remoteFolder.open(Folder.OpenMode.READ_WRITE);

            // A folder that only opens read-only is skipped without error, and the message keeps
            // its pending state.
            if (remoteFolder.getMode() != Folder.OpenMode.READ_WRITE) {
                return;
            }

            Message remoteMessage = null;
            // A locally created uid cannot exist on the server, so no lookup is made and the
            // message is uploaded as new.
            if (!localMessage.getUid().startsWith("K9LOCAL:")) {
                //取得远程消息
                remoteMessage = remoteFolder.getMessage(localMessage.getUid());
            }

            //远程不存在
            if (remoteMessage == null) {

                String oldUid = localMessage.getUid();
                QdLogger.d("ado", "old uid: " + oldUid);

                FetchProfile profile = new FetchProfile();
                profile.add(FetchProfile.Item.BODY);
                // The body is loaded first so the whole message is uploaded.
                localFolder.fetch(new Message[] {
                        localMessage
                }, profile, null);

                remoteFolder.appendMessages(new Message[] {
                        localMessage
                });

                localMessage.setAppendNew(false);
                // An unchanged uid means the server gave back no new uid. If the message is marked
                // for uid sync, its new uid is found by Message-ID.
                if (oldUid.equals(localMessage.getUid())) {
                    if (localMessage.isSyncNewUid()) {
                        syncMessageNewUids(account, localMessage.getFolder().getName(),
                                Arrays.asList(new Message[]{localMessage}));
                    }
                } else {
                    // The server assigned a new uid; it is stored locally and listeners get the
                    // old and new uid.
                    localMessage.setSyncNewUid(false);
                    localMessage.updateUid(localMessage.getUid());
                    QdLogger.d("ado", "new uid: " + localMessage.getUid());

                    for (MessagingListener l : getListeners()) {
                        l.messageUidChanged(account, folder, oldUid, localMessage.getUid());
                    }
                }
            } else {    //远程已存在：重新上传后删除远程旧消息
                FetchProfile profile = new FetchProfile();
                profile.add(FetchProfile.Item.BODY);
                localFolder.fetch(new Message[] {
                        localMessage
                }, profile, null);

                String oldUid = localMessage.getUid();
                // A non-null result means the server reported the upload; the local uid is
                // changed. Otherwise the new uid is found by Message-ID.
                if (remoteFolder.appendMessages(new Message[] {
                        localMessage
                }) != null) {
                    localMessage.setAppendNew(false);
                    localMessage.setSyncNewUid(false);
                    localFolder.changeUid(localMessage);
                    for (MessagingListener l : getListeners()) {
                        l.messageUidChanged(account, folder, oldUid, localMessage.getUid());
                    }
                } else {
                    localMessage.setSyncNewUid(true);
                    localMessage.setStatusChanged(true);
                    syncMessageNewUids(account, folder,
                            Arrays.asList(new Message[]{localMessage}));
                }

                // The old server copy is then deleted and expunged. If that fails, its uid is
                // recorded for a later remote delete.
                try {
                    remoteMessage.setFlag(Flag.DELETED, true);
                    remoteFolder.expunge();
                } catch (Exception e) {
                    QdLogger.e("ado", "remote delete exception: " + e.getMessage());
                    localStore.insertMarkedRemoteDeleteMessage(oldUid, localFolder.getId());
                }

            }

        } finally {
            closeFolder(remoteFolder);
            closeFolder(localFolder);
        }
    }

    @SneakyThrows
    private void processPendingMove(PendingCommand command, Account account) {
        String srcFolder = command.arguments[0];
        String destFolder = command.arguments[1];

        Folder remoteSrcFolder = getRemoteFolder(account, srcFolder);
        Folder remoteDestFolder = null;
        try {
            LocalStore localStore = account.getLocalStore();

            LocalFolder localDestFolder = (LocalFolder) localStore.getFolder(destFolder);
            LocalFolder localSrcFolder = (LocalFolder) localStore.getFolder(srcFolder);
            localSrcFolder.open(Folder.OpenMode.READ_ONLY);

            List<Message> messages = new ArrayList<>();
            List<String> localUids = new ArrayList<>();
            List<Message> localMessageArray = new ArrayList<>();

            for (int i = 2; i < command.arguments.length; i++) {   //循环遍历uid，以适应批量移动
                String localUid = command.arguments[i];

                Message remoteMessage = remoteSrcFolder.getMessage(localUid);

                messages.add(remoteMessage);
                localUids.add(localUid);
            }

            if (!remoteSrcFolder.exists()) {
                // The local move has already happened, so the copies to discard are found in the
                // local destination folder.
                localDestFolder.destroyMessagesByUids(localUids);
                throw new MessagingException("processingPendingMove: remoteFolder " + srcFolder
                        + " does not exist", true);
            }

            remoteSrcFolder.open(Folder.OpenMode.READ_WRITE);
            if (remoteSrcFolder.getMode() != Folder.OpenMode.READ_WRITE) {
                throw new MessagingException(
                        "processingPendingMove: could not open remoteSrcFolder " + srcFolder
                                + " read/write", true);
            }

            QdLogger.d("ExampleMail", "processingPendingMove: source folder = "
                    + srcFolder + ", "
                    + messages.size() + " messages, destination folder = " + destFolder);

            remoteDestFolder = getRemoteFolder(account, destFolder);
            Message[] messageArray = messages.toArray(EMPTY_MESSAGE_ARRAY);
            Map<String, String> uidMap = null;
            try {
                // copyMessages may return a map from old to new uid. resetLocalAndRemoteFolderId
                // then marks the folder change as done for each local copy.
                uidMap = remoteSrcFolder.copyMessages(messageArray, remoteDestFolder);
                for (String localUid : localUids) {
                    LocalMessage oldMsg = (LocalMessage) localDestFolder.getMessage(localUid);
                    if (oldMsg != null) {
                        oldMsg.resetLocalAndRemoteFolderId();
                    }
                }
            } catch (MessagingException e) {
                QdLogger.e("ado[trace]", "===========copy失败==========");
                throw e;
            }

            // A failed delete does not stop the move: the source uids are recorded for a later
            // remote delete. The expunge in finally still runs.
            try {
                remoteSrcFolder.delete(messages.toArray(EMPTY_MESSAGE_ARRAY), null);
            } catch (MessagingException e) {
                for (Message m : messages) {
                    localStore.insertMarkedRemoteDeleteMessage(m.getUid(), localSrcFolder.getId());
                }
                QdLogger.e("ado[trace]", "===========copy成功，delete失败==========");
            } finally {
                QdLogger.i("ado[trace]", "processingPendingMove expunging folder "
                        + account.getDescription() + ":" + srcFolder);
                remoteSrcFolder.expunge();
            }

            if (uidMap == null || uidMap.isEmpty()) {
                try {   //未返回新uid时，按Message-ID同步新uid
                    for (String localUid : localUids) {
                        QdLogger.d("ado", "old uid: " + localUid);
                        LocalMessage oldMsg = (LocalMessage) localDestFolder.getMessage(localUid);
                        if (oldMsg != null) {
                            oldMsg.setSyncNewUid(true);
                            oldMsg.setStatusChanged(true);
                        }
                        localMessageArray.add(oldMsg);
                    }
                    syncMessageNewUids(account, remoteDestFolder.getName(), localMessageArray);

                } catch (MessagingException e) {
                    throw e;
                }

            } else {
                // Each old uid from the map is replaced by the new one on the local copy, and
                // listeners are told.
                for (Map.Entry<String, String> uidEntry : uidMap.entrySet()) {
                    String localUid = uidEntry.getKey();
                    String newUid = uidEntry.getValue();
                    QdLogger.d("ado", "UIDPLUS old uid: " + localUid);
                    QdLogger.d("ado", "UIDPLUS new uid: " + newUid);

                    Message oldMsg = localDestFolder.getMessage(localUid);
                    if (oldMsg != null) {
                        ((LocalMessage) oldMsg).updateUid(newUid);
                        for (MessagingListener l : getListeners()) {
                            l.messageUidChanged(account, destFolder, localUid, newUid);
                        }
                    }
                }
            }
        } finally {
            closeFolder(remoteSrcFolder);
            closeFolder(remoteDestFolder);
        }
    }

    /**
     * Arguments are the folder, "true" or "false", the flag name, then uids. Flag.valueOf throws
     * for an unknown name.
     */
    private void processPendingSetFlag(PendingCommand command, Account account)
            throws MessagingException {
        String folder = command.arguments[0];
        boolean newState = Boolean.parseBoolean(command.arguments[1]);
        Flag flag = Flag.valueOf(command.arguments[2]);

        Folder remoteFolder = getRemoteFolder(account, folder);
        // The remote folder is gone, so the local messages are destroyed and an exception is
        // raised.
        if (!remoteFolder.exists()) {
            LocalFolder localFolder = account.getLocalStore().getFolder(folder);
            List<String> uids = new ArrayList<>();
            for (int i = 3; i < command.arguments.length; i++) {
                uids.add(command.arguments[i]);
            }
            localFolder.destroyMessagesByUids(uids);
            closeFolder(localFolder);
            throw new MessagingException("Set flags failed, remote folder does not exit");
        }
        // A flag the server cannot store is skipped without error.
        if (!remoteFolder.isFlagSupported(flag)) {
            return;
        }
        try {
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            if (remoteFolder.getMode() != Folder.OpenMode.READ_WRITE) {
                throw new MessagingException(
                        "setFlag failed: could not open remote folder " + folder + " read/write", true);
            }
            List<Message> messages = new ArrayList<>();
            for (int i = 3; i < command.arguments.length; i++) {  //3以后是uid参数位
                String uid = command.arguments[i];
                // Locally created uids are not on the server and are left out; if none remain,
                // nothing is sent.
                if (!uid.startsWith("K9LOCAL:")) {
                    messages.add(remoteFolder.getMessage(uid));
                }
            }
            if (messages.isEmpty()) {
                return;
            }
            remoteFolder.setFlags(messages.toArray(EMPTY_MESSAGE_ARRAY),
                    new Flag[] {
                        flag
                    }, newState);
        } finally {
            closeFolder(remoteFolder);
        }
    }

    /**
     * Processes a pending expunge command.
     *
     * @param command
     *         arguments = (String folder)
     * @param account
     *         The account to expunge the folder of.
     */
    final void processPendingExpunge(PendingCommand command, Account account)
            throws MessagingException {

        String folder = command.arguments[0];

        AppLogger.verbose("ExampleMail", "processPendingExpunge: folder = " + folder);

        Folder remoteFolder = getRemoteFolder(account, folder);
        try {
            // A missing folder or one that opens only read-only is skipped without error.
            if (!remoteFolder.exists()) {
                return;
            }

            remoteFolder.open(Folder.OpenMode.READ_WRITE);

            if (remoteFolder.getMode() != Folder.OpenMode.READ_WRITE) {
                return;
            }

            remoteFolder.expunge();
            AppLogger.verbose("ExampleMail", "processPendingExpunge: complete for folder = " + folder);
        } finally {
            closeFolder(remoteFolder);
        }
    }

    /**
     * Messages are grouped by account and folder, and each group gets one local update and one
     * replay.
     */
    public void setFlag(final Message[] messages, final Flag flag, final boolean newState) {
        actOnMessages(messages, new MessageActor() {
            @Override
            public void act(final Account account, final Folder folder,
                            final List<Message> messages) {
                setFlag(account, folder.getName(), messages.toArray(EMPTY_MESSAGE_ARRAY), flag, newState);
            }
        });
    }

    /**
     * The local flag change comes first, then listeners are told, then the server replay is
     * started for the same uids. A MessagingException is rethrown unchecked.
     */
    private void setFlag(final Account account, final String folderName,
            final Message[] messages, final Flag flag, final boolean newState) {
        Folder localFolder = null;

        try {
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(folderName);
            localFolder.open(Folder.OpenMode.READ_WRITE);

            localFolder.setFlags(messages, new Flag[] {
                    flag
            }, newState);

            for (MessagingListener l : getListeners()) {
                l.folderStatusChanged(account, folderName,
                        localFolder.getUnreadMessageCount());

                for (Message message : messages) {
                    l.messageFlagChanged(account, folderName, message);
                }

            }
            String[] uids = new String[messages.length];
            for (int i = 0, end = uids.length; i < end; i++) {
                uids[i] = messages[i].getUid();
            }

            messageTaskExecute(account, Arrays.asList(uids));

        } catch (MessagingException me) {
            throw new RuntimeException(me);
        } finally {
            closeFolder(localFolder);
        }
    }

    /**
     * A uid that is not in the folder leaves everything unchanged.
     */
    public void setFlag(final Account account, final String folderName,
            final String uid, final Flag flag, final boolean newState) {
        Folder localFolder = null;
        try {
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(folderName);
            localFolder.open(Folder.OpenMode.READ_WRITE);

            Message message = localFolder.getMessage(uid);
            if (message != null) {
                setFlag(account, folderName, new Message[] {
                        message
                }, flag, newState);
            }
        } catch (MessagingException me) {
            throw new RuntimeException(me);
        } finally {
            closeFolder(localFolder);
        }
    }

    public void loadMessageForViewRemote(final Account account, final String folderName, final String uid, final MessagingListener listener) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                loadMessageForViewRemoteSynchronous(account, folderName, uid, listener);
            }
        });
    }

    /**
     * 从远程下载整封邮件存入本地，并通知监听者。
     */
    public void loadMessageForViewRemoteSynchronous(final Account account, final String folder,
            final String uid, final MessagingListener listener) {

        LocalFolder localFolder = null;
        Folder remoteFolder = null;
        try {
            LocalStore localStore = account.getLocalStore();

            localFolder = localStore.getFolder(folder);
            localFolder.open(Folder.OpenMode.READ_WRITE);

            localFolder.getMessage(uid);
            Store remoteStore = null;
            String storeUrl = account.getStoreUri();
            // A new store object is built from the account's store URI prefix instead of using
            // account.getRemoteStore.
            if (storeUrl.startsWith("imap")) {
                remoteStore = new ImapStore(account);
            } else if (storeUrl.startsWith("pop3")) {
                remoteStore = new Pop3Store(account);
            } else if (storeUrl.startsWith("webdav")) {
                remoteStore = new WebDavStore(account);
            }
            remoteFolder = remoteStore.getFolder(folder);
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            Message message = remoteFolder.getMessage(uid);
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(FetchProfile.Item.BODY);
            // Flags and the whole body are fetched, then stored locally.
            remoteFolder.fetch(new Message[] {
                    message
            }, fp, null);

            localFolder.appendMessages(new Message[] {
                    message
            });
            // ENVELOPE is added so the stored copy is read back with its headers too.
            fp.add(FetchProfile.Item.ENVELOPE);
            Message localNewMessage = localFolder.getMessage(uid);
            localFolder.fetch(new Message[] {
                    localNewMessage
            }, fp, null);
            localNewMessage.setFlag(Flag.X_DOWNLOADED_FULL, true);

            // All three view events carry the same stored copy, in the order headers, body,
            // finished.
            for (MessagingListener l : getListeners(listener)) {
                l.loadMessageForViewHeadersAvailable(account, folder, uid, localNewMessage);
            }

            for (MessagingListener l : getListeners(listener)) {
                l.loadMessageForViewBodyAvailable(account, folder, uid, localNewMessage);
            }

            for (MessagingListener l : getListeners(listener)) {
                l.loadMessageForViewFinished(account, folder, uid, localNewMessage);
            }
        } catch (Exception e) {
            for (MessagingListener l : getListeners(listener)) {
                l.loadMessageForViewFailed(account, folder, uid, e);
            }

        } finally {
            closeFolder(remoteFolder);
            closeFolder(localFolder);
        }
    }

    /**
     * The started event is sent on the caller's thread, and the rest runs on the pool. The message
     * is marked seen locally, and then every uid the store reports as unsynced is replayed, not
     * only this one.
     */
    public void loadMessageForView(final Account account, final String folder,
            final String uid, final MessagingListener listener) {
        for (MessagingListener l : getListeners(listener)) {
            l.loadMessageForViewStarted(account, folder, uid);
        }
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalStore localStore = account.getLocalStore();
                    LocalFolder localFolder = localStore.getFolder(folder);
                    localFolder.open(Folder.OpenMode.READ_WRITE);
                    Message message = localFolder.getMessage(uid);
                    FetchProfile fp = new FetchProfile();
                    fp.add(FetchProfile.Item.ENVELOPE);
                    fp.add(FetchProfile.Item.BODY);
                    localFolder.fetch(new Message[] {message}, fp, null);
                    message.setFlag(Flag.SEEN, true);
                    for (MessagingListener l : getListeners(listener)) {
                        l.loadMessageForViewHeadersAvailable(account, folder, uid, message);
                    }

                    for (MessagingListener l : getListeners(listener)) {
                        l.loadMessageForViewBodyAvailable(account, folder, uid, message);
                    }

                    for (MessagingListener l : getListeners(listener)) {
                        l.loadMessageForViewFinished(account, folder, uid, message);
                    }
                    List<String> unsyncMessageList = account.getLocalStore().getUnsyncMessageUids();
                    if (unsyncMessageList != null) {
                        messageTaskExecute(account, unsyncMessageList);
                    }
                } catch (Exception e) {
                    for (MessagingListener l : getListeners(listener)) {
                        l.loadMessageForViewFailed(account, folder, uid, e);
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. A part without the store-data header is loaded by reloading the
     * whole message, which also sends view events to the listener. Otherwise only that part is
     * fetched and the stored attachment is updated. Both folders are closed at the end, including
     * one the caller supplied.
     */
    public void loadAttachmentSynchronous(final Account account, final Message message,
            final Part part,
            final Object tag,
            final MessagingListener listener,
            final MessageRetrievalListener retrievalListener,
            Folder preopenRemoteFolder) {
        for (MessagingListener l : getListeners(listener)) {
            l.loadAttachmentStarted(account, message, part, tag, true);
        }

        Folder remoteFolder = preopenRemoteFolder;
        LocalFolder localFolder = null;

        try {
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(message.getFolder().getName());

            // The remote folder is opened here only when the caller did not pass one.
            if (remoteFolder == null) { //未传入已打开的远程文件夹
                remoteFolder = getRemoteFolder(account, message.getFolder().getName());
                remoteFolder.open(Folder.OpenMode.READ_WRITE);
            }
            if (part.getHeader("X-Android-Attachment-StoreData") == null) {
                this.loadMessageForViewRemoteSynchronous(account, remoteFolder.getName(),
                        message.getUid(), listener);
            } else {
                Message rMessage = remoteFolder.getMessage(message.getUid());
                // The remote message gets the local body before fetchPart fetches the requested
                // part.
                rMessage.setBody(message.getBody());
                remoteFolder.fetchPart(rMessage, part, retrievalListener);
                localFolder.updateMessageAttachment((LocalMessage) message, part);
            }
            for (MessagingListener l : getListeners(listener)) {
                l.loadAttachmentFinished(account, message, part, tag);
            }
        } catch (MessagingException me) {
            AppLogger.debug("ExampleMail", "Exception loading attachment", me);
            for (MessagingListener l : getListeners(listener)) {
                l.loadAttachmentFailed(account, message, part, tag, me.getMessage());
            }

        } finally {
            closeFolder(localFolder);
            closeFolder(remoteFolder);
        }
    }

    /**
     * POP3 通过已打开的远程邮件夹下载整封邮件以获得附件，并通知附件更新。
     *
     * @param attachmentMessage
     *         原消息
     */
    public void loadPop3AttachmentSynchronous(final Account account,
            final Message attachmentMessage,
            final MessagingListener listener,
            final MessageRetrievalListener
                    retrievalListener,
            Folder preopenRemoteFolder) {
        LocalFolder localFolder = null;
        try {
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(attachmentMessage.getFolder().getName());
            localFolder.open(Folder.OpenMode.READ_WRITE);

            // The pre-opened folder is closed in finally, so ownership passes to this method and
            // the caller must not reuse it.
            Message message = preopenRemoteFolder.getMessage(attachmentMessage.getUid());
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(FetchProfile.Item.BODY);

            preopenRemoteFolder.fetch(new Message[] {
                    message
            }, fp, null);

            localFolder.appendMessages(new Message[] {
                    message
            });
            // The listener is told the attachment finished before the local copy is reloaded and
            // marked downloaded; it must be non-null.
            listener.loadAttachmentFinished(account, attachmentMessage, null, null);

            fp.add(FetchProfile.Item.ENVELOPE);
            Message localNewMessage = localFolder.getMessage(attachmentMessage.getUid());
            localFolder.fetch(new Message[] {
                    localNewMessage
            }, fp, null);
            localNewMessage.setFlag(Flag.X_DOWNLOADED_FULL, true);
            // The attachment list is built from the stored copy after it is marked fully
            // downloaded.
            List<MailAttachmentInfo> attachs = Util.populateMailAttachments(localNewMessage);
            for (MessagingListener l : getListeners(listener)) {
                l.attachmentOfMessageUpdated(account, localNewMessage.getFolder().getName(), localNewMessage.getUid(), localNewMessage, attachs);
            }
        } catch (Exception e) {
            listener.loadAttachmentFailed(account, attachmentMessage, null, null, e.getMessage());
        } finally {
            closeFolder(preopenRemoteFolder);
            closeFolder(localFolder);
        }
    }

    /**
     * 发送邮件：不在草稿箱中的邮件先存入草稿箱，再放入后台队列发送
     */
    public void sendMessage(final Account account, final Message message, final MessagingListener listener) {
        // A message already in Drafts is sent as it is. Any other message is first stored in
        // Drafts and the stored copy is sent. Sending is queued as background work, and failures
        // before queueing are reported through sendPendingMessagesFailed.
        try {
            Folder draftFolder = message.getFolder();
            if (draftFolder != null && draftFolder.getName().equals(account.getDraftsFolderName())) {
                putBackground("sendPendingMessages", listener, new Runnable() {
                    @Override
                    public void run() {
                        sendPendingMessagesSynchronous(account, message);
                    }
                });
            } else {
                LocalFolder localFolder = account.getLocalStore().getFolder(account.getDraftsFolderName());
                localFolder.open(Folder.OpenMode.READ_WRITE);
                localFolder.appendMessages(new Message[] {
                    message
                });
                // The copy read back from Drafts is the one sent; it carries the fully-downloaded
                // flag set next.
                final Message localMessage = localFolder.getMessage(message.getUid());
                localMessage.setFlag(Flag.X_DOWNLOADED_FULL, true);
                localFolder.close();
                putBackground("sendPendingMessages", listener, new Runnable() {
                    @Override
                    public void run() {
                        sendPendingMessagesSynchronous(account, localMessage);
                    }
                });
            }
        } catch (Exception e) {
            for (MessagingListener l : getListeners(listener)) {
                l.sendPendingMessagesFailed(account);
            }
        }
    }

    /**
     * Stores the message in Drafts, marks it sending and seen, then sends on the caller's thread
     * while the ongoing notification is shown. The listener is registered only for the call, and
     * failures are reported through sendPendingMessagesFailed.
     */
    public void sendMessageSynchronous(final Account account, final Message message, final MessagingListener listener) {
        Message draftSentMessage;
        boolean listenerAdded = false;
        try {
            // add returns false when the listener was already registered, so the finally block
            // removes it only if this call added it.
            listenerAdded = mListeners.add(listener);
            LocalStore localStore = account.getLocalStore();
            LocalFolder localFolder = localStore.getFolder(account.getDraftsFolderName());
            localFolder.open(Folder.OpenMode.READ_WRITE);
            localFolder.appendMessages(new Message[] {
                    message
            });

            Message localMessage = localFolder.getMessage(message.getUid());
            localMessage.setFlag(Flag.X_DOWNLOADED_FULL, true);
            localMessage.setFlag(Flag.X_SEND_IN_PROGRESS, true);
            localMessage.setFlag(Flag.SEEN, true);
            draftSentMessage = localMessage;
            localFolder.close();
            for (MessagingListener l : getListeners()) {
                l.refreshUI(account, account.getDraftsFolderName());
            }

            if (!account.isAvailable(mApplication)) {
                // Thrown inside the try, so an unavailable account ends in
                // sendPendingMessagesFailed rather than a retry.
                throw new UnavailableAccountException();
            }
            notifyWhileSending(account);
            try {
                sendPendingMessagesSynchronous(account, draftSentMessage);
            } finally {
                // The ongoing notification is cancelled, after a delay, even when sending throws.
                notifyWhileSendingDone(account);
            }
        } catch (Exception e) {
            for (MessagingListener l : getListeners(listener)) {
                l.sendPendingMessagesFailed(account);
            }
        } finally {
            if (listenerAdded) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Cancels one notification id through the system NotificationManager.
     */
    final void cancelNotification(int notificationId) {
        NotificationManager notifMgr = (NotificationManager)
                mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        notifMgr.cancel(notificationId);
    }

    // 发送结束后延时取消发送中的通知
    final void notifyWhileSendingDone(final Account account) {
        if (!account.isShowOngoing()) {
            return;
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The id is -5000 minus the account number and is shared by the sending and sent
                // notifications. The cancel comes 1800 ms after sending ends.
                cancelNotification(-5000 - account.getAccountNumber());
            }
        }, 1800);
    }


    /**
     * Posts the ongoing sending notification when the account shows ongoing status; tapping it
     * opens the Inbox list.
     */
    final void notifyWhileSending(Account account) {
        if (!account.isShowOngoing()) {
            return;
        }
        NotificationManager notifMgr =
                (NotificationManager) mApplication.getSystemService
                        (Context.NOTIFICATION_SERVICE);

        Notification notif = null;
        NotificationBuilder builder = NotificationBuilder.createInstance(mApplication);

        builder.setSmallIcon(R.drawable.notification_icon_new);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);

        builder.setTicker(mApplication.getString(R.string.notification_ongoing_ticker,
                account.getDescription()));

        builder.setContentTitle(mApplication.getString(R.string.notification_ongoing_title));
        builder.setContentText(account.getDescription());
        builder.setAutoCancel(true);
        Intent launchIntent = MessageListActivity.actionHandleFolderIntent(mApplication, account,
                account.getInboxFolderName());

        PendingIntent operationIntent =
                PendingIntent.getActivity(mApplication, 0, launchIntent, 0);
        builder.setContentIntent(operationIntent);
        notif = builder.getNotification();

        notifMgr.notify(-5000 - account.getAccountNumber(), notif);
    }

    /**
     * Temporary and permanent failures are handled alike, and both refresh the Drafts folder.
     */
    private void notifySendTempFailed(Account account, Exception reason) {
        notifySendFailed(account, reason, account.getDraftsFolderName());
    }

    private void notifySendPermFailed(Account account, Exception reason) {
        notifySendFailed(account, reason, account.getDraftsFolderName());
    }

    /**
     * After 3500 ms the sending notification is cancelled and listeners refresh the given folder.
     */
    private void notifySendFailed(final Account account, Exception reason, final String folder) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelNotification(-5000 - account.getAccountNumber());
                for (MessagingListener l : getListeners()) {
                    l.refreshUI(account, folder);
                }
            }
        }, 3500);
    }

    /**
     * 在通知栏显示发送成功
     *
     * @param account
     */
    private void notifySendSuccess(final Account account) {
        if (!account.isShowOngoing()) {
            return;
        }

        NotificationManager notifMgr =
                (NotificationManager) PelvaraOAApplication.getInstance().getSystemService
                        (Context.NOTIFICATION_SERVICE);
        Notification notif;
        NotificationBuilder builder =
                NotificationBuilder.createInstance(PelvaraOAApplication.getInstance());

        builder.setSmallIcon(R.drawable.notification_icon_new);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);

        builder.setTicker(PelvaraOAApplication.getInstance().getResources()
                .getString(R.string.notification_sent_message_of_mail));
        builder.setAutoCancel(true);

        Intent launchIntent = MessageListActivity.actionHandleFolderIntent(mApplication, account,
                account.getInboxFolderName());
        PendingIntent operationIntent = PendingIntent.getActivity(mApplication, 0, launchIntent,
                0);
        builder.setContentIntent(operationIntent);
        notif = builder.getNotification();
        //与发送中的通知使用同一个id，会覆盖它
        notifMgr.notify(-5000 - account.getAccountNumber(), notif);
    }

    /**
     * Removes the sending notification when the account shows ongoing status.
     */
    final void notifyFetchingMailCancel(Account account) {
        if (account.isShowOngoing()) {
            cancelNotification(-5000 - account.getAccountNumber());
        }
    }

    /**
     * True only when the Outbox exists and holds at least one message; any error counts as false.
     */
    public boolean messagesPendingSend(final Account account) {

        Folder localFolder = null;

        try {
            Store localStore = account.getLocalStore();
            localFolder = localStore.getFolder(account.getOutboxFolderName());

            if (!localFolder.exists()) {
                return false;
            }
            localFolder.open(Folder.OpenMode.READ_WRITE);

            if (localFolder.getMessageCount() > 0) {
                return true;
            }

        } catch (Exception e) {
            AppLogger.error("ExampleMail", "Exception while checking for unsent messages", e);
        } finally {
            closeFolder(localFolder);
        }
        return false;
    }

    /**
     * 发送草稿
     *
     * @param account
     */
    public void sendPendingMessagesSynchronous(final Account account, Message message) {
        // Sends one draft. The message is kept in PelvaraOAApplication.pendingSendMessages under its uid and is
        // removed only after a successful send.
        PelvaraOAApplication.pendingSendMessages.put(message.getUid(), message);
        LocalFolder localFolder = null;
        Exception lastFailure = null;
        try {
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(account.getDraftsFolderName());
            // Without a Drafts folder the send is abandoned before any event is sent.
            if (!localFolder.exists()) {
                return;
            }
            for (MessagingListener l : getListeners()) {
                l.sendPendingMessagesStarted(account);
            }
            localFolder.open(Folder.OpenMode.READ_WRITE);

            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(FetchProfile.Item.BODY);

            // The log names the Outbox, but the scan covers the Drafts folder opened above.
            AppLogger.info("ExampleMail", "Scanning folder '" + account.getOutboxFolderName() + "' (" + localFolder.getId() + ") for messages to send");

            Transport transport = Transport.getInstance(account);
            if (message.isSet(Flag.DELETED)) {
                message.destroy();
            }
            try {
                localFolder.fetch(new Message[] {
                        message
                }, fp, null);
                try {
                    if (message.getHeader("X-K9mail-Identity") != null) {
                        AppLogger.debug("ExampleMail", "The user has set the Outbox and Drafts folder to the same thing. This message appears to be a draft, so K-9 will not send it");
                    }
                    // X_SEND_IN_PROGRESS covers only the transport call. After a successful send
                    // the message is marked seen and listeners drop it from the list.
                    message.setFlag(Flag.X_SEND_IN_PROGRESS, true);

                    AppLogger.info("ExampleMail", "Sending message with UID " + message.getUid());
                    transport.sendMessage(message);
                    message.setFlag(Flag.X_SEND_IN_PROGRESS, false);
                    message.setFlag(Flag.SEEN, true);
                    PelvaraOAApplication.pendingSendMessages.remove(message.getUid());
                    for (MessagingListener l : getListeners()) {
                        l.listLocalMessagesRemoveMessage(account, localFolder.getName(), message);
                    }

                    // A message already known to the server is flagged deleted and the deletion is
                    // replayed. A locally created draft is flagged deleted when there is no Sent
                    // folder. Otherwise it moves to Sent and is marked for upload and uid sync, so
                    // the server gets a copy.
                    if (!message.getUid().startsWith("K9LOCAL:")) {
                        deleteMessagesWholelySynchronous(account, localFolder.getName(), new Message[]{message
                                }, null);
                    } else  {
                        if (!account.hasSentFolder()) {
                            message.setFlag(Flag.DELETED, true);
                        } else {
                            // 移到已发送并触发与服务器同步
                            LocalFolder sentFolder = localStore.getFolder(account.getSentFolderName());
                            localFolder.moveMessages(new Message[] {
                                message
                            }, sentFolder);
                            LocalMessage sentMessage = (LocalMessage) sentFolder.getMessage(message.getUid());
                            sentMessage.resetLocalAndRemoteFolderId();
                            sentMessage.setAppendNew(true);
                            sentMessage.setSyncNewUid(true);
                            messageTaskExecute(account, Arrays.asList(new String[]{sentMessage.getUid()}));
                        }
                    }
                } catch (Exception e) {
                    // A failed send leaves the message marked failed and seen, and the failure is
                    // kept for the status notification below.
                    message.setFlag(Flag.X_SEND_FAILED, true);
                    message.setFlag(Flag.SEEN, true);
                    AppLogger.error("ExampleMail", "Failed to send message", e);
                    lastFailure = e;
                }
            } catch (Exception me) {
                AppLogger.error("ExampleMail", "Failed to fetch message for sending", me);
                lastFailure = me;
            }
            // The completed event is sent whether or not the send succeeded.
            for (MessagingListener l : getListeners()) {
                l.sendPendingMessagesCompleted(account);
            }

            if (lastFailure != null) {
                message.setFlag(Flag.X_SEND_IN_PROGRESS, false);
                // A root cause message starting with 5, as in an SMTP 5xx reply such as 550,
                // counts as a permanent failure. Anything else counts as temporary.
                if (getRootCauseMessage(lastFailure).startsWith("5")) {
                    notifySendPermFailed(account, lastFailure);
                } else {
                    notifySendTempFailed(account, lastFailure);
                }
            } else {
                notifySendSuccess(account);
            }

        } catch (UnavailableStorageException use) {
            AppLogger.info("ExampleMail", "Failed to send pending messages because storage is not available - trying again later.");
            throw new UnavailableAccountException(use);
        } catch (Exception e) {
            for (MessagingListener l : getListeners()) {
                l.sendPendingMessagesFailed(account);
            }
        } finally {
            // The notification with id -1500 minus the account number is cancelled only when no
            // failure was recorded.
            if (lastFailure == null) {
                cancelNotification(-1500 - account
                        .getAccountNumber());
            }
            closeFolder(localFolder);
        }
    }

    /**
     * Queued as a foreground command; listener must be non-null because it is called directly.
     */
    public void getAccountStats(final Context context, final Account account, final MessagingListener listener) {
        Runnable unreadRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    AccountStats stats = account.getStats(context);
                    listener.accountStatusChanged(account, stats);
                } catch (MessagingException me) {
                    AppLogger.error("ExampleMail", "Count not get unread count for account " + account.getDescription(), me);
                }

            }
        };
        put("getAccountStats:" + account.getDescription(), listener, unreadRunnable);
    }

    /**
     * Queued as a foreground command. A store failure is logged and the listener receives an
     * unread count of 0.
     */
    public void getFolderUnreadMessageCount(final Account account, final String folderName, final MessagingListener listener) {
        Runnable unreadRunnable = new Runnable() {
            @Override
            public void run() {
                int unreadMessageCount = 0;
                try {
                    LocalFolder localFolder = account.getLocalStore().getFolder(folderName);
                    unreadMessageCount = localFolder.getUnreadMessageCount();
                } catch (MessagingException me) {
                    AppLogger.error("ExampleMail", "Count not get unread count for account " + account.getDescription(), me);
                }
                listener.folderStatusChanged(account, folderName, unreadMessageCount);
            }
        };
        put("getFolderUnread:" + account.getDescription() + ":" + folderName, listener, unreadRunnable);
    }

    /**
     * A locally created uid has no server copy, so such a message can be neither moved nor copied.
     */
    public boolean isMoveCapable(Message message) {
        return !message.getUid().startsWith("K9LOCAL:");
    }

    public boolean isCopyCapable(Message message) {
        return isMoveCapable(message);
    }

    /**
     * Both the local and remote stores must support moving; a store failure counts as not capable.
     */
    public boolean isMoveCapable(Account account) {
        Store localStore;
        Store remoteStore;
        try {
            localStore = account.getLocalStore();
            remoteStore = account.getRemoteStore();
            if (!localStore.isMoveCapable() || !remoteStore.isMoveCapable()) {
                return false;
            }
        } catch (MessagingException me) {
            AppLogger.error("ExampleMail", "Exception while ascertaining move capability", me);
            return false;
        }
        return true;
    }

    public boolean isCopyCapable(Account account) {
        Store localStore;
        Store remoteStore;
        try {
            localStore = account.getLocalStore();
            remoteStore = account.getRemoteStore();
            if (!localStore.isCopyCapable() || !remoteStore.isCopyCapable()) {
                return false;
            }
        } catch (MessagingException me) {
            AppLogger.error("ExampleMail", "Exception while ascertaining copy capability", me);
            return false;
        }
        return true;
    }

    /**
     * Moves locally, updates unread counts when any moved message was unseen, then replays by uid.
     * The uids are unchanged by the local move, and the replay notices that the local folder
     * differs from the remote one and issues the server move.
     */
    public void moveMessages(final Account srcAccount, final String srcFolder, final Message[] messages, final String destFolder,
            final MessagingListener listener) {

        try {
            Store localStore = srcAccount.getLocalStore();

            Folder localSrcFolder = localStore.getFolder(srcFolder);

            Folder localDestFolder = localStore.getFolder(destFolder);

            List<String> uids = new LinkedList<>();
            boolean unreadAffected = false;
            for (Message message : messages) {
                String uid = message.getUid();
                uids.add(uid);
                if (!unreadAffected && !message.isSet(Flag.SEEN)) {
                    unreadAffected = true;
                }
            }

            Message[] localMessages = localSrcFolder.getMessages(uids.toArray(EMPTY_STRING_ARRAY), null);

            localSrcFolder.moveMessages(localMessages, localDestFolder);

            if (unreadAffected) {
                // Both counts are read after the move, so source and destination reflect the new
                // placement.
                int unreadMessageCount = localSrcFolder.getUnreadMessageCount();
                int destFolderUnreadMessageCount = localDestFolder.getUnreadMessageCount();
                for (MessagingListener l : getListeners()) {
                    l.folderStatusChanged(srcAccount, srcFolder, unreadMessageCount);
                    l.folderStatusChanged(srcAccount, destFolder, destFolderUnreadMessageCount);
                }
            }

            messageTaskExecute(srcAccount, uids);

        } catch (UnavailableStorageException use) {
            QdLogger.i("ExampleMail", "Failed to move message because storage is not available - trying again later.");
            throw new UnavailableAccountException(use);

        } catch (MessagingException me) {
            throw new RuntimeException("Error moving message", me);
        }

    }

    /**
     * Shares the controller lock with mailbox sync, so collecting unsynced uids does not overlap
     * with another sync. The replay itself runs on the thread pool.
     */
    private synchronized void processUnSyncStateMessages
            (Account account) throws UnavailableStorageException {
        List<String> unSyncedUids = account.getLocalStore().getUnsyncMessageUids();

        if (unSyncedUids != null && unSyncedUids.size() > 0) {
            for (String id : unSyncedUids) {
                AppLogger.verbose("ado", "unsynced message is: " + id);
            }

            messageTaskExecute(account, unSyncedUids);
        }
    }

    /**
     * Runs the IMAP replay on the thread pool; it is synchronized, so replays run one at a time.
     */
    private void imapMessageTaskExecute(final Account account, final List<String> localUids) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                imapMessageTaskExecuteSynchronous(account, localUids);
            }
        });
    }

    /**
     * 把本地消息的删除、新增、标志、uid及邮件夹变更同步到IMAP服务器
     */
    final synchronized void imapMessageTaskExecuteSynchronous(final Account account, final List<String> localUids) {
        try {
            Message[] localMessages = account.getLocalStore().getMessagesByUids(localUids.toArray(EMPTY_STRING_ARRAY));

            for (Message aLocalMessageArray : localMessages) {

                // Only LocalMessage instances carry the pending-change markers read below.
                if (!(aLocalMessageArray instanceof LocalMessage)) {
                    continue;
                }

                LocalMessage localMessage = (LocalMessage) aLocalMessageArray;

                // A deleted message is removed on the server from its remote folder, then its
                // local row is deleted. A failure ends the whole pass, and the remaining uids wait
                // for a later pass.
                if (localMessage.isDeleted()) {
                    processPendingDelete(account, localMessage.getRemoteFolderName(), new Message[]{
                            aLocalMessageArray
                    });
                    account.getLocalStore().deleteMessageById(localMessage.getId());
                } else {

                    // A message waiting for upload is only appended here; its other changes wait
                    // for a later pass.
                    if (localMessage.isAppendNew()) {

                        pendingCommandAppend(account, localMessage.getFolder().getName(), localMessage.getUid());
                    } else { //除删除和添加，只剩一些标志和uid变更
                        //先同步uid
                        if (localMessage.isSyncNewUid()) {

                            syncMessageNewUids(account, localMessage.getFolder().getName(),
                                    Arrays.asList(new Message[]{localMessage}));

                        }

                        // Each of SEEN, FLAGGED and ANSWERED that differs from the recorded remote
                        // state becomes one set-flag command, and the record is reset after each.
                        if (!localMessage.isSrcAndRemoteFlagsSame()) {
                            for (Flag flag : new Flag[]{Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED }) {
                                if (localMessage.isSet(flag) != localMessage.isRemoteSet(flag)) {
                                    pendingCommandSetFlag(account, localMessage.getRemoteFolderName(), String.valueOf(localMessage.isSet(flag)), flag.toString(), new String[]{localMessage.getUid()
                                            });
                                    localMessage.resetLocalAndRemoteFlags();

                                }
                            }
                        }

                        // A message whose local folder differs from its remote folder is moved on
                        // the server from the remote folder into the current local folder.
                        if (!localMessage.isSrcAndRemoteFolderSame()) {
                            pendingCommandMove(account, localMessage.getRemoteFolderName(), localMessage.getFolder().getName(), new String[]{localMessage.getUid()});
                        }

                    }
                }

                // The row is read again. When every pending marker is clear, resetModified ends
                // its unsynced state.
                LocalMessage checkMessage = account.getLocalStore().getMessageById(localMessage.getId());
                if (
                        checkMessage != null &&
                                checkMessage.isSrcAndRemoteFlagsSame() &&
                                checkMessage.isSrcAndRemoteFolderSame() &&
                                !checkMessage.isAppendNew() &&
                                !checkMessage.isSyncNewUid() &&
                                !checkMessage.isDeleted() ) {
                    checkMessage.resetModified();
                }

            }
        } catch (MessagingException e) {
            QdLogger.e("ado[trace]", e.getMessage());
        }

    }

    /**
     * IMAP accounts replay the changes to the server. For any other account all status markers are
     * cleared, so local changes are not sent to the server.
     */
    private void messageTaskExecute(final Account account, final List<String> localUids) {
        if (Util.isAccountConfigImapServer(account)) {
            imapMessageTaskExecute(account, localUids);
        } else {

            try {
                Message[] localMessages = account.getLocalStore().getMessagesByUids(localUids.toArray(EMPTY_STRING_ARRAY));
                for (Message aLocalMessageArray : localMessages) {
                    LocalMessage localMessage = (LocalMessage) aLocalMessageArray;
                    localMessage.resetAllStatus();
                }
            } catch (Exception e) {
                QdLogger.e("ado[trace]", e.getMessage());
            }
        }
    }

    /**
     * Deletes and expunges in one open, and closes the folder even when either step fails.
     */
    private void processPendingDelete(Account account, String remoteFolderName, Message[] messages) throws MessagingException {

        Folder remoteFolder = getRemoteFolder(account, remoteFolderName);
        try {
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            remoteFolder.delete(messages, null);
            remoteFolder.expunge();
        } finally {
            remoteFolder.close();
        }
    }

    /**
     * 构造设置标志的命令并立即在远程执行
     */
    private void pendingCommandSetFlag(Account account, String folderName, String newState, String flag,
            String[] syncUids) throws MessagingException {

        // Builds the argument layout processPendingSetFlag reads: folder, state, flag name, then
        // uids. For folder INBOX, state "true", flag SEEN and uid 42 the arguments are INBOX,
        // true, SEEN, 42. flag.toString must match the enum name for Flag.valueOf to read it back.
        PendingCommand command = new PendingCommand();
        command.command = PENDING_COMMAND_SET_FLAG_BULK;
        int len = syncUids.length;
        command.arguments = new String[len + 3];//文件夹名，状态，标志，uid
        command.arguments[0] = folderName;
        command.arguments[1] = newState;
        command.arguments[2] = flag;
        System.arraycopy(syncUids, 0, command.arguments, 3, len);
        processPendingSetFlag(command, account);

    }

    //把本地消息上传到远程邮件夹
    private void pendingCommandAppend(Account account, String remoteFolderName, String uid)
            throws MessagingException {
        // Arguments are the folder and the uid; the command runs at once on the current thread.
        PendingCommand command = new PendingCommand();
        command.command = PENDING_COMMAND_APPEND;
        command.arguments = new String[]{
                remoteFolderName, uid
        };
        processPendingAppend(command, account);
    }

    //source是初始文件夹；dest是目的文件夹
    private void pendingCommandMove(Account account, final String srcFolderName, String
            destFolderName, String[] syncUids) {

        // Arguments are the source folder, the destination folder, then uids, as
        // processPendingMove reads them; the move runs at once.
        PendingCommand command = new PendingCommand();
        command.command = PENDING_COMMAND_MOVE_OR_COPY_BULK_NEW;
        int len = syncUids.length;
        command.arguments = new String[len + 2];

        command.arguments[0] = srcFolderName;
        command.arguments[1] = destFolderName;
        System.arraycopy(syncUids, 0, command.arguments, 2, len);
        processPendingMove(command, account);
    }


    /**
     * 按 Message-ID 从远程邮件夹查询新 uid 并更新本地消息；远程邮件夹不存在时删除本地对应消息。
     */
    private void syncMessageNewUids(final Account account, final String sourceFloder, List<Message> localMessage) throws MessagingException {
        // The remote and local folders share the name passed in.
        Folder remoteFolder = account.getRemoteStore().getFolder(sourceFloder);

        LocalFolder localFolder = account.getLocalStore().getFolder(sourceFloder);

        List<String> unmatchMessageid = new ArrayList<>();
        List<Message> unmatchMessage = new ArrayList<>();

        List<String> localMessageidsTemp = new ArrayList<>();
        for (Message lm : localMessage) {
            localMessageidsTemp.add(lm.getMessageId());
        }

        try {
            // The remote folder is searched with the argument 10 for the given Message-IDs.
            // Messages without a match are collected and searched again below with -1.
            Map<String, String> matchMap =
                    remoteFolder.getMessageUidByMessageid(10, account.getEarliestPollDate(), localMessageidsTemp);

            for (Message lm : localMessage) {
                String rUid = matchMap.get(lm.getMessageId());
                if (StringUtils.isNullOrEmpty(rUid)) {
                    unmatchMessageid.add(lm.getMessageId());
                    unmatchMessage.add(lm);
                    continue;
                }

                QdLogger.d("ado", "new uid: " + rUid);
                String oldUid = lm.getUid();
                ((LocalMessage) lm).updateUid(rUid);
                ((LocalMessage) lm).resetSyncNewUid();
                for (MessagingListener l : getListeners()) {
                    l.messageUidChanged(account, sourceFloder, oldUid, rUid);
                }
            }

            if (unmatchMessageid.size() > 0) {
                matchMap = remoteFolder.getMessageUidByMessageid(-1,
                        account.getEarliestPollDate(), unmatchMessageid);
                for (Message qh_lm : unmatchMessage) {
                    String rUid = matchMap.get(qh_lm.getMessageId());
                    if (StringUtils.isNullOrEmpty(rUid)) {
                        // A message still unmatched throws. Messages earlier in the list have
                        // already been updated.
                        throw new MessagingException("sync new uid in remote folder: " + sourceFloder +
                                "failed, remote folder does not have this " +
                                "message");
                    }
                    QdLogger.d("ado", "new uid: " + rUid);
                    String oldUid = qh_lm.getUid();
                    ((LocalMessage) qh_lm).updateUid(rUid);
                    ((LocalMessage) qh_lm).resetSyncNewUid();
                    for (MessagingListener l : getListeners()) {
                        l.messageUidChanged(account, sourceFloder, oldUid, rUid);
                    }
                }
            }

        } catch (MessagingException secondException1) {
            QdLogger.e("ado[trace]", "===========sync new uid失败==========");
            // Errors are swallowed while the remote folder exists; unmatched messages keep their
            // sync-new-uid flag, so a later pass tries again. Only when the folder is gone are the
            // local messages destroyed by Message-ID and the error rethrown.
            if (!remoteFolder.exists()) {
                localFolder.destroyMessagesByMessageids(localMessageidsTemp);
                throw secondException1;
            }
        }
    }

    /**
     * Queues a background command that itself queues the expunge, so the expunge runs two queue
     * passes later.
     */
    public void expunge(final Account account, final String folderName, final MessagingListener listener) {
        putBackground("expunge", null, new Runnable() {
            @Override
            public void run() {
                queueExpunge(account, folderName);
            }
        });

    }

    /**
     * Messages are grouped by account and folder, and each group is deleted with one call.
     */
    public void deleteMessages(final Message[] messages, final MessagingListener listener) {
        actOnMessages(messages, new MessageActor() {
            @Override
            public void act(final Account account, final Folder folder,
                            final List<Message> messages) {
                deleteMessages(account, folder.getName(), messages.toArray(EMPTY_MESSAGE_ARRAY),
                        listener);
            }
        });
    }

    /**
     * Only tells registered listeners to drop the message from their lists; storage is not
     * touched.
     */
    public void refreshRemoveMessage(Account account, String folderName, Message message) {
        for (MessagingListener l : getListeners()) {
            l.listLocalMessagesRemoveMessage(account, folderName, message);
        }
    }

    /**
     * 置删除标志并触发与服务器同步
     */
    private void deleteMessagesWholelySynchronous(final Account account, final String folderName,
            final Message[] messages, final MessagingListener listener) {

        // The uids are taken first so the replay can find the messages after they are flagged
        // deleted.
        String[] uids = getUidsFromMessages(messages);
        Folder localFolder = null;
        try {
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(folderName);
            localFolder.setFlags(messages, new Flag[]{Flag.DELETED}, true);
            QdLogger.d("ExampleMail", "Delete policy for account " + account.getDescription() + " is " + account.getDeletePolicy());
            messageTaskExecute(account, Arrays.asList(uids));
        } catch (UnavailableStorageException use) {
            AppLogger.info("ExampleMail", "Failed to delete message because storage is not available - trying again later.");
            throw new UnavailableAccountException(use);
        } catch (MessagingException e) {
            throw new RuntimeException("Error deleting message from local store.", e);
        } finally {
            closeFolder(localFolder);
        }

    }

    /**
     * Outside Trash, when the account has a Trash folder, messages move there, and the replay
     * later moves them on the server. Otherwise they are flagged deleted locally and the deletion
     * is replayed. In both cases messageDeleted is reported for every message, to the given
     * listener as well.
     */
    final void deleteMessages(final Account account, final String folderName,
                              final Message[] messages, final MessagingListener listener) {

        String[] uids = getUidsFromMessages(messages);

        Folder localFolder = null;
        try {
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(folderName);

            if (!folderName.equals(account.getTrashFolderName())
                    && account.hasTrashFolder()) { //不在回收站且有回收站时移到回收站
                moveMessages(account, folderName, messages, account.getTrashFolderName(), listener);
            } else {  //已在回收站或没有回收站
                QdLogger.d("ExampleMail", "Deleting messages in trash folder or trash set to -None-, not copying");

                localFolder.setFlags(messages, new Flag[]{Flag.DELETED}, true);
                for (MessagingListener l : getListeners()) {
                    l.folderStatusChanged(account, folderName, localFolder.getUnreadMessageCount());
                }

                messageTaskExecute(account, Arrays.asList(uids));
            }

            for (Message personalNamespace: messages) {
                for (MessagingListener l : getListeners(listener)) {
                    l.messageDeleted(account, folderName, personalNamespace);
                }
            }

        } catch (UnavailableStorageException use) {
            QdLogger.i("ExampleMail", "Failed to delete message because storage is not available - trying again later.");
            throw new UnavailableAccountException(use);
        }
        catch (MessagingException e) {
            throw new RuntimeException("Error deleting message from local store.", e);
        } finally {
            closeFolder(localFolder);
            closeFolder(null);
        }
    }

    /**
     * Uids in the same order as the messages.
     */
    private String[] getUidsFromMessages(Message[] messages)
    {
        String[] uids = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            uids[i] = messages[i].getUid();
        }
        return uids;
    }

    /**
     * 在邮件模块主界面下拉刷新时调用
     * Checks mail for one or multiple accounts. If account is null all accounts
     * are checked.
     *
     * @param beAnalyticalCache 为 true 时检查期间持有唤醒锁
     */
    public void checkMail(final Context context, final Account account,
            final boolean ignoreLastCheckedTime,
            final boolean beAnalyticalCache,
            final MessagingListener listener) {
        final TracingWakeLock wakeLock;
        // The wake lock is not reference-counted and expires after 120000 ms on its own. It is
        // released once the per-account work has queued the folder syncs, not when those syncs
        // finish.
        if (beAnalyticalCache) {
            wakeLock = TracingPowerManager.getPowerManager(context)
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                            , "K9 " +
                                    "MessagingController.checkMail");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(120000);
        } else {
            wakeLock = null;
        }

        // The started event is sent on the caller's thread before the work is queued.
        for (MessagingListener l : getListeners()) {
            l.checkMailStarted(context, account);
        }

        putBackground("checkMail", listener, new Runnable() {
            @Override
            public void run() {
                try {
                    // A null account means every available account is checked in turn.
                    if (account != null) {
                        checkMailForAccount(context, account, ignoreLastCheckedTime,
                                PreferencesManager.getPreferences(context),
                                listener);
                    } else {
                        for (Account anAccount : PreferencesManager.getPreferences(context)
                                .getAvailableAccounts()) {
                            checkMailForAccount(context, anAccount,
                                    ignoreLastCheckedTime,
                                    PreferencesManager.getPreferences(context),
                                    listener);
                        }
                    }

                    for (MessagingListener l : getListeners()) {
                        l.checkMailFinished(context, account);
                    }
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
        });
    }

    final void checkMailForAccount(Context context, final Account account,
                                   boolean ignoreLastCheckedTime,
                                   PreferencesManager preferencesManager,
                                   MessagingListener listener) {
        if (!account.isAvailable(context)) {
            AppLogger
                    .info("ExampleMail", "Skipping synchronizing unavailable account "
                            + account.getDescription());
            return;
        }
        // The interval is kept in milliseconds: 15 minutes becomes 900000.
        final long accountInterval = account.getAutomaticCheckIntervalMinutes() * 60 * 1000;
        //非定时检测，且未设置自动检测间隔直接跳过
        if (!ignoreLastCheckedTime && (accountInterval <= 0)) {
            AppLogger.info("ExampleMail", "Skipping synchronizing account " + account.getDescription());
            return;
        } else {
            AppLogger.info("ExampleMail", "Synchronizing account " + account.getDescription());
        }
        // Cleared so the first new-mail notification of this check may ring again.
        account.setRingNotified(false);

        try {
            FolderMode aDisplayMode = account.getFolderDisplayMode();
            FolderMode aSyncMode = account.getFolderSyncMode();

            for (Folder folder : account.getLocalStore().getPersonalNamespaces(false)) {
                folder.open(Folder.OpenMode.READ_WRITE);
                folder.refresh(preferencesManager);

                Folder.FolderClass fDisplayClass = folder.getDisplayClass();
                Folder.FolderClass fSyncClass = folder.getSyncClass();

                // A folder is synced only when it matches both the account's display mode and its
                // sync mode.
                if (modeMismatch(aDisplayMode, fDisplayClass)) {
                    continue;
                }

                if (modeMismatch(aSyncMode, fSyncClass)) {
                    continue;
                }

                synchronizeFolder(account, folder, ignoreLastCheckedTime, accountInterval, listener);
            }
        } catch (MessagingException e) {
            AppLogger.error("ExampleMail", "Unable to synchronize account " + account.getName(), e);
        } finally {
            // Queued after the folder syncs queued above. Background commands run in queue order,
            // so the fetching notification is cleared after those syncs.
            putBackground("clear notification flag for " + account.getDescription(), null, new Runnable() {
                @Override
                public void run() {
                    notifyFetchingMailCancel(account);
                }
            });
        }
    }

    /**
     * Skips a folder checked within the interval unless the caller ignores the last-checked time.
     * With a 900000 ms interval, a folder checked 10 minutes ago is skipped. Each folder that
     * passes gets its own background sync command.
     */
    private void synchronizeFolder(
            final Account account, final Folder folder, final boolean ignoreLastCheckedTime,
            final long accountInterval, final MessagingListener listener) {

        AppLogger.debug("ExampleMail", "Folder " + folder.getName() + " was last synced @ " +
                new Date(folder.getLastChecked()));

        if (!ignoreLastCheckedTime && folder.getLastChecked() > (System.currentTimeMillis() - accountInterval)) {
            AppLogger.debug("ExampleMail", "Not syncing folder " + folder.getName() +
                    ", previously synced @ " + new Date(folder.getLastChecked()) + " which would be too recent for the account period");
            return;
        }

        putBackground("sync" + folder.getName(), null, new Runnable() {
            @Override
            public void run() {
                synchronizeMailboxSynchronous(account, folder.getName(), listener, null);
            }
        });
    }

    /**
     * Storage that is not available is rethrown as UnavailableAccountException so the queue runs
     * the command again. Other failures are logged.
     */
    public void compact(final Account account, final MessagingListener ml) {
        putBackground("compact:" + account.getDescription(), ml, new Runnable() {
            @Override
            public void run() {
                try {
                    LocalStore localStore = account.getLocalStore();
                    localStore.compact();
                } catch (UnavailableStorageException e) {
                    AppLogger.info("ExampleMail", "Failed to compact account because storage is not available - trying again later.");
                    throw new UnavailableAccountException(e);
                } catch (Exception e) {
                    AppLogger.error("ExampleMail", "Failed to compact account " + account.getDescription(), e);
                }
            }
        });
    }

    /**
     * Checks are made in order, and the first one that fails stops the notification: a named
     * account, the app in the background with new-mail notices on, an unseen message, POP3
     * messages not older than the latest old message seen, Inbox only, a uid above the folder's
     * newest uid, and a sender that is not the user's own identity unless self-notification is on.
     */
    final boolean shouldNotifyForMessage(Account account, LocalFolder localFolder,
            Message message) {
        if (account.getName() == null) {
            return false;
        }

        boolean isBringToBackground = Util.isApplicationBroughtToBackground();
        if (!isBringToBackground || !account.isNotifyNewMail()) {
            return false;
        }

        if (message.isSet(Flag.SEEN)) {
            return false;
        }
        AppLogger.verbose("alex.doe", "should notify for message");

        // No notification for POP accounts if message is too old
        if (account.getStoreUri().startsWith("pop3") &&
                message.olderThan(new Date(account.getLatestOldMessageSeenTime()))) {
            return false;
        }

        Folder folder = message.getFolder();
        if (folder != null) {
            String folderName = folder.getName();
            if (!account.getInboxFolderName().equals(folderName)) {
                return false;
            }
        }

        // 不超过本地最大uid的消息不通知
        if (message.getUid() != null && localFolder.getNewestUid() != null) {
            try {
                Integer messageUid = Integer.parseInt(message.getUid());
                if (messageUid <= localFolder.getNewestUid()) {
                    AppLogger.verbose("ExampleMail", "Message uid is " + messageUid + ", max message uid is " +
                            localFolder.getNewestUid() + ".  Skipping notification.");
                    return false;
                }
            } catch (NumberFormatException e1) {
                // Nothing to be done
            }
        }

        return !account.isAnIdentity(message.getFrom()) || account.isNotifySelfNewMail();
    }

    //sender + subject
    final void notifyAccount(Context context, Account account, Message message,
                             int unreadBeforeNotification, final AtomicInteger newMessageCount) {
        // If we have a message, set the notification text based on it

        StringBuilder messageNotifyDesc = new StringBuilder();

        // The keyguard state decides whether the subject is hidden in the when-locked mode.
        KeyguardManager keyguardService = (KeyguardManager) context.getSystemService(Context
                .KEYGUARD_SERVICE);

        if(message.getFrom() != null){
            Address[] from = message.getFrom();
            //发件人
            String fromName = (from.length > 0) ? from[0].toFriendly().toString() : null;

            String subject = message.getSubject();
            if (subject == null) {
                subject = context.getString(R.string.general_no_subject);
            }
            if (fromName != null) {
                messageNotifyDesc.append(fromName).append(":").append(" ").append(subject);
            }
        }

        // If privacy mode active and keyguard active
        // OR hide message create option selected
        // don't use the contact in the subject.
        if (((PelvaraOAApplication.getNotificationHideSubject() == NotificationHideSubject.WHEN_LOCKED &&
                keyguardService.inKeyguardRestrictedInputMode()) ||
                PelvaraOAApplication.getNotificationHideSubject() ==
                        NotificationHideSubject.ALWAYS) || (messageNotifyDesc.length() == 0)) {
            // The generic title replaces the sender and subject when subjects are hidden, or when
            // no sender was found.
            messageNotifyDesc = new StringBuilder(context.getString(R.string
                    .notification_bg_new_title));
        }

        NotificationManager notifMgr = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationBuilder builder = NotificationBuilder.createInstance(context);
        builder.setSmallIcon(R.drawable.notification_icon_new);


        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(messageNotifyDesc);

        // The number shown is the unread total before the download plus the progress so far. With
        // 4 unread before and 2 processed, it shows 6.
        int unread = unreadBeforeNotification + newMessageCount.get();
        // On API level 11 and above the number is set whatever the account setting says.
        if (account.isNotificationShowsUnreadCount() || Build.VERSION.SDK_INT >= 11) {
            builder.setNumber(unread);
        }

        String emailDesc = account.getEmail();

        builder.setContentTitle(emailDesc);
        builder.setContentText(messageNotifyDesc);

        Intent launchIntent = MessageListActivity.actionHandleFolderIntent(mApplication, account, account.getAutoExpandFolderName());
        // The account number as request code keeps the pending intent of each account apart.
        PendingIntent operationIntent = PendingIntent.getActivity(mApplication,
                account.getAccountNumber(), launchIntent, 0);
        builder.setContentIntent(operationIntent);



        // Only the first notification after the ring flag is cleared may play sound and vibrate;
        // later ones in the same check are silent.
        boolean ring = false;
        if (!account.isRingNotified()) {
            account.setRingNotified(true);
            ring = true;
        }
        NotificationSetting n = account.getNotificationSetting();
        String ringtone = null;
        if (n.shouldRing()) {
            ringtone = n.getRingtone();
        }
        long[] vibrate = null;
        if (n.shouldVibrate()) {
            vibrate = n.getVibration();
        }
        Integer ledColor = n.isLed() ? Integer.valueOf(n.getLedColor()) : null;
        configureNotification(builder, ringtone, vibrate, ledColor,
                0, ring);

        // The id is the account number, so each new notification replaces the previous one for
        // that account.
        notifMgr.notify(account.getAccountNumber(), builder.getNotification());
    }

    private void configureNotification(NotificationBuilder builder, String ringtone,
            long[] vibrationPeriod, Integer ledColor, final int ledSpeed , boolean ring) {

        // When PelvaraOAApplication.isQuietTime() returns true, sound, vibration and lights are all left off.
        if (PelvaraOAApplication.isQuietTime()) {
            return;
        }

        if (ring) {
            // A ringtone is set only when a non-empty one is configured.
            if  (ringtone != null && !TextUtils.isEmpty(ringtone)) {
                builder.setSound(Uri.parse(ringtone));
            }

            // 设置振动模式
            if (vibrationPeriod != null) {
                builder.setVibrate(vibrationPeriod);
            }
        }

        if (ledColor != null) {
            final int ledOnMS;
            final int ledOffMS;
            // Speed 0 blinks 500 ms on and 2000 ms off; any other speed blinks 100 ms on and 100
            // ms off. The caller in this class always passes 0.
            if (ledSpeed == 0) {
                ledOnMS = 500;
                ledOffMS = 2000;
            } else {
                ledOnMS = 100;
                ledOffMS = 100;
            }

            builder.setLights(ledColor, ledOnMS, ledOffMS);
        }
    }

    /**
     * Cancels the new-mail notification (id equal to the account number) and the one with id -1000
     * minus the account number.
     */
    public void notifyAccountCancel(Context context, Account account) {
        NotificationManager notifMgr = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifMgr.cancel(account.getAccountNumber());
        notifMgr.cancel(-1000 - account.getAccountNumber());
    }

    /**
     * 保存草稿到草稿箱，并触发与服务器同步
     *
     * @return 本地保存的草稿，失败时为 null
     */
    public Message saveDraft(Account account, Message message, long existingDraftId,
            int attachCount) {
        Message localDraftMessage = null;
        try {
            LocalStore localStore = account.getLocalStore();
            LocalFolder localFolder = localStore.getFolder(account.getDraftsFolderName());
            localFolder.open(Folder.OpenMode.READ_WRITE);

            // An existing draft keeps its stored uid. A new draft gets a locally created uid built
            // from a random UUID.
            if (existingDraftId != INVALID_MESSAGE_ID) {//如果是已有草稿
                String draftUid = localFolder.getMessageUidById
                        (existingDraftId);
                message.setUid(draftUid);
            } else { //新草稿使用本地uid
                message.setUid("K9LOCAL:" +
                        UUID.randomUUID().toString
                                ());
            }

            // A draft with a server uid is updated in place. A locally created uid, including a
            // reused one, is appended.
            if (!message.getUid().startsWith("K9LOCAL:")) {
                localFolder.updateMessage(message);
            } else {
                localFolder.appendMessages(new Message[]{
                        message
                });
            }


            localDraftMessage = localFolder.getMessage(message.getUid());

            ((LocalMessage) localDraftMessage).updateAttachmentCount(attachCount);
            localDraftMessage.setFlag(Flag.X_DOWNLOADED_FULL, true);
            localDraftMessage.setFlag(Flag.SEEN, true);

            if (localDraftMessage instanceof LocalMessage) {
                LocalMessage qdLocalMessage = (LocalMessage) localDraftMessage;
                //触发将新草稿同步到云端
                qdLocalMessage.setStatusChanged(true);
                qdLocalMessage.setAppendNew(true);

                qdLocalMessage.setSyncNewUid(true);
            }

            for (MessagingListener l : getListeners()) {
                l.refreshUI(account, account.getDraftsFolderName());
            }

            // Started on the thread pool; the draft is returned before the upload finishes.
            messageTaskExecute(account, Arrays.asList(new String[]{localDraftMessage.getUid()}));

        } catch (MessagingException e) {
            QdLogger.e("ExampleMail", "Unable to save message as draft.");
        }

        return localDraftMessage;
    }

    /**
     * Only a LocalMessage has a database id; any other message gives INVALID_MESSAGE_ID.
     */
    public long getId(Message message) {
        long id;
        if (message instanceof LocalMessage) {
            LocalMessage localMessage = (LocalMessage) message;
            id = localMessage.getId();
        } else {
            AppLogger.warn("ExampleMail", "MessagingController.getId() called without a " +
                    "LocalMessage");
            id = INVALID_MESSAGE_ID;
        }
        return id;
    }

    /**
     * True when the folder class falls outside the account mode. NONE excludes every folder.
     * FIRST_CLASS keeps first-class folders only. FIRST_AND_SECOND_CLASS keeps first and second
     * class. NOT_SECOND_CLASS drops second class. Any other mode keeps everything.
     */
    public boolean modeMismatch(FolderMode aMode, Folder.FolderClass fMode) {
        if (aMode == FolderMode.NONE ||
                (aMode == FolderMode.FIRST_CLASS &&
                        fMode != Folder.FolderClass.FIRST_CLASS) ||
                (aMode == FolderMode.FIRST_AND_SECOND_CLASS &&
                        fMode != Folder.FolderClass.FIRST_CLASS &&
                        fMode != Folder.FolderClass.SECOND_CLASS) ||
                (aMode == FolderMode.NOT_SECOND_CLASS &&
                        fMode == Folder.FolderClass.SECOND_CLASS)) {
            return true;
        } else {
            return false;
        }
    }

    //"检查邮件"监听
    public MessagingListener getCheckMailListener() {
        return checkMailListener;
    }

    /**
     * The previous check-mail listener is unregistered before the new one is registered, so at
     * most one is held.
     */
    public void setCheckMailListener(MessagingListener checkMailListener) {
        if (this.checkMailListener != null) {
            removeListener(this.checkMailListener);
        }
        this.checkMailListener = checkMailListener;
        if (this.checkMailListener != null) {
            addListener(this.checkMailListener);
        }
    }

    public Collection<Pusher> getPushers() {
        return pushers.values();
    }

    /**
     * Stops any existing pusher for the account, then collects the Inbox (never the Outbox) when
     * it matches both the display and push modes, limited to the account's maximum. A pusher from
     * the remote store is started on those names. Returns false when no folder qualifies, the
     * store cannot push, or setup fails.
     */
    public boolean setupPushing(final Account account) {
        try {
            Pusher previousPusher = pushers.remove(account);
            if (previousPusher != null) {
                previousPusher.stop();
            }

            PreferencesManager prefs = PreferencesManager.getPreferences(mApplication);

            FolderMode aDisplayMode = account.getFolderDisplayMode();
            FolderMode aPushMode = account.getFolderPushMode();
            List<String> names = new ArrayList<>();

            for (Folder folder : account.getLocalStore().getPersonalNamespaces(false)) {
                if (folder.getName().equals(account.getInboxFolderName()) && !folder.getName().equals(account.getOutboxFolderName())) {

                    folder.open(Folder.OpenMode.READ_WRITE);
                    folder.refresh(prefs);

                    Folder.FolderClass fDisplayClass = folder.getDisplayClass();
                    Folder.FolderClass fPushClass = folder.getPushClass();

                    if (modeMismatch(aDisplayMode, fDisplayClass)) {
                        continue;
                    }

                    if (modeMismatch(aPushMode, fPushClass)) {
                        continue;
                    }

                    AppLogger.info("ExampleMail", "Starting pusher for " + account.getDescription() + ":" + folder.getName());

                    names.add(folder.getName());
                }
            }

            if (!names.isEmpty()) {
                MessagingControllerPushReceiver receiver = new MessagingControllerPushReceiver(mApplication, account, this);

                final int maxPushFolders = account.getMaxPushFolders();

                if (names.size() > maxPushFolders) {
                    AppLogger.info("ExampleMail", "Count of folders to push for account " + account.getDescription() + " is " + names.size() + ", greater than limit of " + maxPushFolders + ", truncating");
                    names = names.subList(0, maxPushFolders);
                }

                try {
                    Store remoteStore = account.getRemoteStore();

                    if (!remoteStore.isPushCapable()) {
                        AppLogger.info("ExampleMail", "Account " + account.getDescription() + " is not push capable, skipping");
                        return false;
                    }

                    Pusher pusher = remoteStore.getPusher(receiver);
                    if (pusher != null) {
                        // putIfAbsent makes sure only the pusher that wins the slot is started
                        // when two setups run at once.
                        Pusher oldPusher = pushers.putIfAbsent(account, pusher);
                        if (oldPusher == null) {
                            pusher.start(names);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.error("ExampleMail", "Could not get remote store", e);
                    return false;
                }

                return true;
            } else {
                AppLogger.info("ExampleMail", "No folders are configured for pushing in account " + account.getDescription());
                return false;
            }
        } catch (Exception e) {
            AppLogger.error("ExampleMail", "Got exception while setting up pushing", e);
        }
        return false;
    }

    public void stopAllPushing() {
        AppLogger.info("ExampleMail", "Stopping all pushers");

        // Each pusher is removed from the map before it is stopped.
        Iterator<Pusher> iter = pushers.values().iterator();
        while (iter.hasNext()) {
            Pusher pusher = iter.next();
            iter.remove();
            pusher.stop();
        }
    }

    /**
     * Blocks the caller until the queued background command has finished, because the latch is
     * counted down in its finally block. It must not be called from the queue thread, since that
     * thread would wait on itself.
     */
    public void messagesArrived(final Account account, final Folder remoteFolder,
            final List<Message> messages, final boolean unExpectedEvent) {
        AppLogger.info("ExampleMail", "Got new pushed email messages for account "
                + account.getDescription() + ", folder " + remoteFolder.getName());

        final CountDownLatch latch = new CountDownLatch(1);
        putBackground("Push messageArrived of account " + account.getDescription()
                + ", folder " + remoteFolder.getName(), null, new Runnable() {
            @Override
            public void run() {
                LocalFolder tLocalFolder = null;
                try {
                    LocalStore localStore = account.getLocalStore();
                    List<? extends Folder> localFolders = localStore.getPersonalNamespaces
                            (false);

                    for (Folder localFolder : localFolders) {
                        String folderName = localFolder.getName();

                        if (remoteFolder.getName().equals(folderName)) {
                            tLocalFolder = (LocalFolder) localFolder;
                            tLocalFolder.open(Folder.OpenMode.READ_WRITE);

                            account.setRingNotified(false);

                            // unExpectedEvent becomes flagSyncOnly, so for an unexpected event
                            // messages not yet in the local folder are skipped.
                            downloadMessages(account, remoteFolder, tLocalFolder
                                    , messages, unExpectedEvent);

                            int unreadMessageCount = tLocalFolder.getUnreadMessageCount();
                            for (MessagingListener l : getListeners()) {
                                l.folderStatusChanged(
                                        account,
                                        folderName,
                                        unreadMessageCount
                                );
                            }
                        }

                    }
                } catch (Exception e) {
                    AppLogger.error("ExampleMail", "Push messageArrived Failed", e);
                } finally {
                    closeFolder(tLocalFolder);
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (Exception e) {
            AppLogger.error("ExampleMail", "Interrupted while awaiting latch release", e);
        }
        AppLogger.info("ExampleMail", "MessagingController.messagesArrivedLatch released");
    }

    /**
     * Forwards the change to every registered listener.
     */
    public void systemStatusChanged() {
        for (MessagingListener l : getListeners()) {
            l.systemStatusChanged();
        }
    }

    /**
     * 按账户和邮件夹分组消息，再逐组交给 actor 处理。
     *
     * @param messages
     * @param actor
     */
    private void actOnMessages(Message[] messages, MessageActor actor) {
        // Groups messages first by account, then by folder, using them as hash keys. The order of
        // groups is not defined, and each message must have a folder.
        Map<Account, Map<Folder, List<Message>>> accountMap =
                new HashMap<>();

        for (Message message : messages) {
            Folder folder = message.getFolder();
            Account account = folder.getAccount();

            Map<Folder, List<Message>> folderMap = accountMap.get(account);
            if (folderMap == null) {
                folderMap = new HashMap<>();
                accountMap.put(account, folderMap);
            }

            List<Message> messageList = folderMap.get(folder);
            if (messageList == null) {
                messageList = new LinkedList<>();
                folderMap.put(folder, messageList);
            }

            messageList.add(message);
        }


        for (Map.Entry<Account, Map<Folder, List<Message>>> entry : accountMap
                .entrySet()) {
            Account account = entry.getKey();

            Map<Folder, List<Message>> folderMap = entry.getValue();

            for (Map.Entry<Folder, List<Message>> folderEntry
                    : folderMap.entrySet()) {
                final Folder folder = folderEntry.getKey();
                List<Message> messageList = folderEntry.getValue();
                actor.act(account, folder, messageList);
            }

        }
    }

    /**
     * 对同一账户同一邮件夹中的一组消息执行操作
     */
    private interface MessageActor {
        public void act(Account account, Folder folder, List<Message> messages);
    }

    /**
     * Queue entry. compareTo orders foreground before background, then lower sequence first. A
     * foreground command with sequence 7 runs before a background one with sequence 3; two
     * background commands with sequences 3 and 5 run 3 first.
     */
    public static class Command implements Comparable<Command> {
        public Runnable runnable;

        public MessagingListener listener;

        public String description;

        public boolean isForeground;

        /**
         * Assigned when the command is built, so a re-queued command gets a new, later number.
         */
        public int sequence = sequencing.getAndIncrement();

        @Override
        public int compareTo(Command other) {
            if (other.isForeground && !isForeground) {
                return 1;
            } else if (!other.isForeground && isForeground) {
                return -1;
            } else {
                return (sequence - other.sequence);
            }
        }
    }

}
