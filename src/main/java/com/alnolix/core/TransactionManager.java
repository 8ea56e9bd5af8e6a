/*
 * Stores transactions that wait for upload as entries in the encrypted SecurePreferences and sends
 * them through TransactionHelper. createTransaction writes a record under a random
 * "transaction_data_" name as one delimited string. The scan methods read all decrypted entries,
 * rebuild a record from each matching string and call upload, which deletes the stored entry when
 * the result code is 0 or 1. A singleton holds the preferences, the Context and the TRX tag read
 * at construction.
 */
package com.alnolix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import unnamed.DataEntry;
import unnamed.TransactionHelper;
import unnamed.PreferenceStore;
import unnamed.ResponseHandler;
import unnamed.SimpleDataEntry;
import unnamed.AnalyticsEvents;
import unnamed.Logger;
import unnamed.MessageSigner;

public class TransactionManager {
    public static TransactionManager instance;
    public SecurePreferences preferences;
    public Context context;
    public String trxTag;

    public TransactionManager(Context context) {
        preferences = new SecurePreferences(context);

        // The tag is read once here and then passed to every upload.
        trxTag = PreferenceStore.getInstance(context).readString("TRX");

        this.context = context;
    }

    public static TransactionManager getInstance(Context context) {
        // There is no synchronization, and the Context from the first call is kept for the
        // singleton's lifetime.
        if (instance == null) {
            instance = new TransactionManager(context);
        }

        return instance;
    }


    public boolean hasPendingTransactions() {
        // getAll returns decrypted names, so the prefix check runs on plain key text.
        Map<String, ?> map = preferences.getAll();
        Iterator<String> iterator = map.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key != null && key.startsWith("transaction_data_")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNoRejectedTransactions() {
        Map<String, ?> map = preferences.getAll();
        Iterator<String> iterator = map.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key != null && key.startsWith("transaction_data_")) {
                TransactionRecord txnRecord = new TransactionRecord(preferences, key, (String) map.get(key));
                // Each record is uploaded in turn, and the scan stops at the first result of 2;
                // records that returned 0 or 1 before that have already been removed.
                if (txnRecord.upload(context, trxTag) == 2) {
                    return false;
                }
            }
        }
        return true;
    }

    public TransactionRecord createTransaction(String dataKey, String dataValue, String indexKey, String indexValue) {
        TransactionRecord record = new TransactionRecord(preferences, dataKey, dataValue, indexKey, indexValue);
        return TransactionRecord.persist(record);
    }

    public void uploadPendingTransactions() {
        Map<String, ?> map = preferences.getAll();
        Iterator<String> iterator = map.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key != null && key.startsWith("transaction_data_")) {
                TransactionRecord trxRecord = new TransactionRecord(preferences, key, (String) map.get(key));
                // The result is ignored, and records that weren't deleted stay stored for a later
                // scan.
                trxRecord.upload(context, trxTag);
            }
        }
    }

    public static class TransactionRecord {
        public SharedPreferences prefs;
        public DataEntry primary;
        public DataEntry secondary;
        public String key;

        /**
         * A record built this way has no key until saveToPrefs assigns one.
         */
        public TransactionRecord(SharedPreferences prefs, String dataKey, String dataValue, String indexKey, String indexValue) {
            this.prefs = prefs;
            this.primary = new SimpleDataEntry(dataKey, dataValue);
            this.secondary = new SimpleDataEntry(indexKey, indexValue);
        }

        public TransactionRecord(SharedPreferences prefs, String key, String value) {
            this.prefs = prefs;
            this.key = key;

            // This expects the format written by saveToPrefs, so
            // "k%DATDIVIDER%v%DIVIDER%ik%INXDIVIDER%iv" gives primary (k, v) and secondary (ik,
            // iv); a value without %DIVIDER% makes the [1] index throw.
            String[] trxPreferences = value.split("%DIVIDER%");
            String[] trxPrimary = trxPreferences[0].split("%DATDIVIDER%");
            String[] trxSecondary = trxPreferences[1].split("%INXDIVIDER%");

            String dataKey = trxPrimary[0];
            // split drops trailing empty parts, so "k%DATDIVIDER%" yields only ["k"], hence the
            // default of "".
            String dataValue = trxPrimary.length == 1 ? "" : trxPrimary[1];
            String indexKey = trxSecondary[0];
            String indexValue = trxSecondary.length == 1 ? "" : trxSecondary[1];

            this.primary = new SimpleDataEntry(dataKey, dataValue);
            this.secondary = new SimpleDataEntry(indexKey, indexValue);
        }

        public static TransactionRecord persist(TransactionRecord txnRecord) {
            return txnRecord.saveToPrefs();
        }


        public final void deleteFromPrefs() {
            // For a record with no assigned key this does nothing.
            if (this.key != null && this.key.length() > 0) {
                prefs.edit().remove(this.key).apply();
            }
        }

        public final TransactionRecord saveToPrefs() {
            SharedPreferences.Editor editor = prefs.edit();

            // The name gets a random int suffix, for example transaction_data_-12345; if it
            // matches an existing name, that record is overwritten.
            key = "transaction_data_" + new SecureRandom().nextInt();

            // stored value: primary key %DATDIVIDER% primary value %DIVIDER% secondary key %INXDIVIDER% secondary value
            String value = primary.getKey() + "%DATDIVIDER%" +
                    primary.getValue() + "%DIVIDER%" +
                    secondary.getKey() + "%INXDIVIDER%" +
                    secondary.getValue();

            // Through SecureEditor both name and value are stored encrypted, and commit writes
            // synchronously, so the record is stored before this method returns.
            editor.putString(key, value);
            editor.commit();

            return this;
        }

        public int upload(Context context, String trxTag) {
            // 90 stays when the send throws before a result code is read; both that case and a
            // returned 90 are reported as 2.
            int i = 90;
            try {
                // initialise the transactionHelper and attempt to upload the transaction
                ResponseHandler transactionHelper = TransactionHelper.create(trxTag);
                MessageSigner messageSigner = new MessageSigner(this);
                i = transactionHelper.sendTransaction(context, trxTag, messageSigner).resultCode;
                Bundle bundle = new Bundle();
                bundle.putInt("upload_result", i);
                Logger.logEvent(AnalyticsEvents.TRANSACTION_UPLOAD, bundle);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError(e);
            }
            // check the result
            switch (i) {
                // Codes 0 and 1 count as handled and remove the stored record; any other code
                // keeps it for retry.
                case 0:
                case 1:
                    deleteFromPrefs();
                    return i;
            }
            return i != 90 ? i : 2;
        }
    }
}
