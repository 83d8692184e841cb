/*
 * Keeps the mail accounts as one process-wide instance over a private SharedPreferences file. The
 * account map is built lazily from the comma-separated uuid list in list order, and a new, unsaved
 * account waits apart until its account number is no longer -1, when the next load or getAccounts
 * call folds it in. The grouped, available, default and domain queries all go through getAccounts,
 * and every public method is synchronized on the one instance.
 */
package com.pelvara.oa.mail;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.oa.mail.mail.Store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The mail accounts, kept in one SharedPreferences file; "accountUuids" lists them in order and
 * "defaultAccountUuid" names the default one.
 */
public class PreferencesManager {
    private static final String PREFERENCES_NAME = "qdmail_accounts";
    private static PreferencesManager preferences;

    private final SharedPreferences mStorage;
    private final Context mContext;
    private Map<String, Account> accounts = null;
    private Account newAccount;

    private PreferencesManager(Context context) {
        // Prefers the application context, so the long-lived instance holds no activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mStorage = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Created on first call; later calls ignore their context.
     */
    public static synchronized PreferencesManager getPreferences(Context context) {
        if (preferences == null) {
            preferences = new PreferencesManager(context);
        }
        return preferences;
    }

    public SharedPreferences getPreferences() {
        return mStorage;
    }

    private synchronized void loadAccounts() {
        // A LinkedHashMap keeps accounts in the stored uuid order.
        accounts = new LinkedHashMap<String, Account>();
        String accountUuids = mStorage.getString("accountUuids", null);
        if (accountUuids != null && accountUuids.length() != 0) {
            for (String uuid : accountUuids.split(",")) {
                // Empty pieces are skipped: "a,,b" yields accounts a and b.
                if (uuid.length() > 0) {
                    accounts.put(uuid, new Account(this, uuid));
                }
            }
        }
        // A new account joins only after saving has given it a number other than -1.
        if (newAccount != null && newAccount.getAccountNumber() != -1) {
            accounts.put(newAccount.getUuid(), newAccount);
            newAccount = null;
        }
    }

    /**
     * Every stored account, in the order they were added; a new account appears once saved.
     */
    public synchronized Account[] getAccounts() {
        if (accounts == null) {
            loadAccounts();
        }
        // Checked again here because the map may have been loaded before the new account was
        // saved.
        if (newAccount != null && newAccount.getAccountNumber() != -1) {
            accounts.put(newAccount.getUuid(), newAccount);
            newAccount = null;
        }
        return accounts.values().toArray(new Account[accounts.size()]);
    }

    /**
     * The accounts of one group (those merged under the same group id).
     */
    public synchronized Account[] getAccounts(String groupid) {
        List<Account> group = new ArrayList<Account>();
        for (Account account : getAccounts()) {
            // A null group id matches the accounts that have no group.
            if (groupid == null ? account.getGroupid() == null : groupid.equals(account.getGroupid())) {
                group.add(account);
            }
        }
        return group.toArray(new Account[group.size()]);
    }

    public synchronized Collection<Account> getAvailableAccounts() {
        List<Account> available = new ArrayList<Account>();
        for (Account account : getAccounts()) {
            // Needs both the account's enabled flag and its availability in this context.
            if (account.isEnabled() && account.isAvailable(mContext)) {
                available.add(account);
            }
        }
        return available;
    }

    public synchronized Account getAccount(String uuid) {
        if (accounts == null) {
            loadAccounts();
        }
        Account account = accounts.get(uuid);
        // Also finds the unsaved new account, so it can be looked up by uuid while being set up.
        if (account == null && newAccount != null && newAccount.getUuid().equals(uuid)) {
            account = newAccount;
        }
        return account;
    }

    /**
     * A new account, not yet stored; it joins the list when it is saved.
     */
    public synchronized Account newAccount() {
        // Replaces any earlier unsaved account.
        newAccount = new Account(mContext);
        return newAccount;
    }

    /**
     * Deletes the account, its local store and its settings.
     */
    public synchronized void deleteAccount(Account account) {
        // Drops the account from the cache and the pending slot before deleting its store and
        // settings, then clears the default if it pointed here.
        if (accounts != null) {
            accounts.remove(account.getUuid());
        }
        if (newAccount != null && newAccount.getUuid().equals(account.getUuid())) {
            newAccount = null;
        }
        Store.removeAccount(account);
        account.delete(this);
        if (account.getUuid().equals(mStorage.getString("defaultAccountUuid", null))) {
            mStorage.edit().remove("defaultAccountUuid").commit();
        }
    }

    /**
     * The default account, else the first one (which then becomes the default); null when there
     * is no account.
     */
    public synchronized Account getDefaultAccount() {
        String defaultAccountUuid = mStorage.getString("defaultAccountUuid", null);
        Account defaultAccount = defaultAccountUuid == null ? null : getAccount(defaultAccountUuid);
        if (defaultAccount == null) {
            Account[] all = getAccounts();
            if (all.length > 0) {
                defaultAccount = all[0];
                // The first account is stored as the default, so later calls find it directly.
                setDefaultAccount(defaultAccount);
            }
        }
        return defaultAccount;
    }

    public synchronized void setDefaultAccount(Account account) {
        // commit writes synchronously before returning.
        mStorage.edit().putString("defaultAccountUuid", account.getUuid()).commit();
    }

    /**
     * The mail domains of all accounts.
     */
    public synchronized Set<String> getAccountDomains() {
        Set<String> domains = new HashSet<String>();
        for (Account account : getAccounts()) {
            String email = account.getEmail();
            if (email != null && email.indexOf('@') != -1) {
                domains.add(email.substring(email.indexOf('@') + 1).toLowerCase());
            }
        }
        return domains;
    }
}
