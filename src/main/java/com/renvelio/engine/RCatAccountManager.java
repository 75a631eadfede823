/*
 * Stores per-service key/value strings as user data on Android accounts of one fixed type, and
 * creates the account named after the service id on first use. Init must set the context before
 * any lookup, because every AccountManager.get call uses it. Reads and writes both go to the main
 * thread through RCatGameActivity.runToMainThread. setUserData returns at once, while getUserData
 * waits on a FutureTask for its answer.
 */
package com.renvelio.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Used to classify accounts belonging to RenveLio
 * 
 */
public class RCatAccountManager {
    private static final String ACCOUNT_TYPE = "com.renvelio.games";
    /**
     * Created eagerly; its context stays null until Init is called.
     */
    private static RCatAccountManager instance = new RCatAccountManager();
    private static final String TAG = "RCatKeychainHelper";
    private Context activeContext = null;
    
    /**
     * Sets the context used by the singleton instance
     * @param context Application's context
     */
    public static void Init(Context context)
    {
    	instance.setContext(context);
    }

    private void setContext(Context contextToSet) 
    {
        activeContext = contextToSet;
    }

    /**
     * Names match case-insensitively, so "Alice" and "alice" share one account. When nothing
     * matches, the result comes from addAccount and may be null.
     */
    Account getAccount(String userName) 
    {
        AccountManager am = AccountManager.get(activeContext);
        
        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {
            if (account.name.equalsIgnoreCase(userName)) {
                return account;
            }
        }
        return addAccount(userName);
    }
    
    /**
     * Adds a new account to the manager
     * @param userName The username of the new account
     * @return The new account, or null if it could not be added
     */
    Account addAccount(String userName) {
        AccountManager am = AccountManager.get(activeContext);
        Account account = new Account(userName, ACCOUNT_TYPE);
        // Adds the account with no password and no extras; a false result becomes null.
        return (am.addAccountExplicitly(account, null, null)) ? account : null;
    }
    
    /**
     * Looks up the user data on the main thread, after the sets queued there before it
     * @param key The user data key in the account manager
     * @return The stored value, or an empty string when none is stored
     */
    String getUserData(final String key, final String serviceId) {
        
        FutureTask<String> lookUp = new FutureTask<String>(new Callable<String>()
        {
            @Override
            public String call() {
                AccountManager accountManager = AccountManager.get(activeContext);
                Account account = getAccount(serviceId);
                // When getAccount returned null, AccountManager.getUserData throws. That exception
                // comes out of get() below, which turns it into "".
                String value = accountManager.getUserData(account, key);
                return (value != null) ? value : "";
            }
        });
        RCatGameActivity.runToMainThread(lookUp);
        try {
            // Blocks the calling thread until the main thread has run the task. Interruption or a
            // task that threw both yield "".
            return lookUp.get();
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * Sets user data to the keychain on the main thread
     * @param key The key whose data will be updated or set in the keychain
     * @param value The value to be set
     * @param updateExisting If true, overwrites an existing value. If false, only sets the key when it has no value.
     * @return always true
     */
    boolean setUserData(final String key, final String value, final String serviceId, final boolean updateExisting) {
        
        // Posted without waiting, so the write may not have happened yet when this method returns.
        RCatGameActivity.runToMainThread(new Runnable()
        {
            public void run() {       
                AccountManager accountManager = AccountManager.get(activeContext);
                Account account = getAccount(serviceId);
                if (account == null) {
                    return;
                }

                String existingValue = accountManager.getUserData(account, key);
                boolean hasValue = false;
                // An empty string counts as no value, so with updateExisting false a stored "" is
                // still overwritten.
                if (existingValue != null && !existingValue.equals("")) {
                    hasValue = true;
                }
                
                if (!updateExisting && hasValue) {
                    return;
                }
                
                accountManager.setUserData(account, key, value);      
            }
        });

        return true;
    }
}
