package com.alnolix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.NewProcess;

/** The engine's stores: the encrypted settings and the receipts waiting for upload. */
@RunWith(RobolectricTestRunner.class)
public class StoredRecordsTest {

    private Application app;

    @Before
    public void setUp() {
        NewProcess.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aLegacyStoreThatIsNotMigratedIsKept() {
        byte[] legacyKey = new byte[32];
        legacyKey[0] = 7;
        // The name and the value are encrypted with the legacy key, so they read as the legacy
        // store's own entry.
        String entry = SecurePreferences.encodeBase64(SecurePreferences.encryptRaw("Termid", legacyKey, 256));
        String value = SecurePreferences.encodeBase64(SecurePreferences.encryptRaw("12345678", legacyKey, 256));
        SharedPreferences legacy = app.getSharedPreferences("private", 0);
        // The legacy key is stored under the name derived from the device, where the store looks
        // for it.
        legacy.edit().putString(SecurePreferences.deriveSerialKeyName(app), SecurePreferences.encodeBase64(legacyKey))
                .putString(entry, value).commit();

        // Constructing the store is the point where migration would run; the entry must come
        // through unchanged.
        new SecurePreferences(app);
        assertEquals(value, legacy.getString(entry, null));
    }

    @Test
    public void aReceiptSavedWithAnEmptyDocumentIsReadBack() {
        TransactionManager manager = TransactionManager.getInstance(app);
        // Empty documents still create a receipt that counts as pending.
        manager.createTransaction("20261213.12345678", "", "20261213.12345678", "");
        assertTrue(manager.hasPendingTransactions());
        // no back office is set: the upload fails and the receipt stays pending
        assertFalse(manager.hasNoRejectedTransactions());
        assertTrue(manager.hasPendingTransactions());
    }
}
