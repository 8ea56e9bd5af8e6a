/*
 * Implements SharedPreferences over the "mposLiteSDK" file, storing keys and values as
 * AES-encrypted Base64 text. The constructor must run first: it sets the static file handles and
 * the static secretKey that every getter, the editor and the static helpers use. The AES key is
 * random and kept in the same file, under a name derived by PBKDF2 from the package name and a
 * random salt. That salt is itself stored encrypted with the built-in key. Entries in the
 * "private" file that decrypt with legacyKey are re-encrypted into the new file, and then that
 * file is cleared. Encryption is deterministic, so a plain key always maps to the same stored
 * name, and lookups depend on this.
 */
package com.alnolix.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.alnolix.AesUtils;

import unnamed.Logger;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SecurePreferences implements SharedPreferences {
    public static byte[] secretKey;
    public static byte[] legacyKey;
    public static boolean logErrors;
    public static SharedPreferences mposPrefs;
    public static SharedPreferences privatePrefs;

    public SecurePreferences(final Context context) {
        // The handles are static and are set only by the first construction; later instances reuse
        // them whatever Context they get.
        if (privatePrefs == null) {
            privatePrefs = context.getSharedPreferences("private", Context.MODE_PRIVATE);
        }
        if (mposPrefs == null) {
            mposPrefs = context.getSharedPreferences("mposLiteSDK", Context.MODE_PRIVATE);
        }
        try {
            loadSecretKey();
            // This is the name of the legacy key's entry in the private file: PBKDF2 of the
            // package name, salted with the device serial or Android ID.
            final String oldKey = deriveSerialKeyName(context);
            final String oldValue = privatePrefs.getString(oldKey, null);
            // Deriving this name reads or creates the salt entry in mposPrefs through
            // getSecureKey, so mposPrefs must already be set here.
            final String aesKeyName = deriveSecretKeyName(context);
            String aesKey = mposPrefs.getString(aesKeyName , null);
            // On the first run a random key is generated and stored in Base64, and later runs read
            // the same entry back, so earlier data stays readable.
            if (aesKey == null) {
                String key = generateAesKey();
                mposPrefs.edit().putString(aesKeyName, key).apply();
                aesKey = key;
            }
            // secretKey is static, so every instance uses the key loaded by the most recent
            // construction.
            secretKey = decodeBase64(aesKey);
            if (oldValue != null) {
                legacyKey = decodeBase64(oldValue);
                // Migration runs only while the private file holds more entries than mposPrefs;
                // for example, 5 legacy entries against 3 current ones start it, and clearing the
                // file afterwards stops it from running again.
                if (privatePrefs.getAll().size() > mposPrefs.getAll().size()) {
                    for (Map.Entry<String, ?> entry : privatePrefs.getAll().entrySet()) {
                        // decryptLegacy returns null for anything that doesn't decrypt with
                        // legacyKey, and such entries are skipped rather than copied.
                        String oldDecKey = SecurePreferences.decryptLegacy(entry.getKey());
                        String oldDecVal = SecurePreferences.decryptLegacy(entry.getValue().toString());
                        if (!(oldDecKey == null || oldDecVal == null)) {
                            mposPrefs.edit().putString(encryptText(oldDecKey), encryptText(oldDecVal)).apply();
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append("Key: ");
                        sb.append(oldDecKey);
                        sb.append(" & Value: ");
                        sb.append(oldDecVal);
                    }
                    if (!(privatePrefs.getAll().isEmpty())) {
                        // The clear also drops the entries that failed to decrypt, so they are not
                        // kept for a later try.
                        privatePrefs.edit().clear().apply();
                    }
                }
            }
        } catch (Exception e) {
            if (logErrors) {
                Logger.log("Error init:" + e.getMessage());
            }
            // Any setup failure, including key derivation, becomes IllegalStateException; static
            // fields assigned before the failure, such as secretKey, keep their new values.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean contains(String key) {
        // The plain key is encrypted with the current secretKey and looked up as the stored name.
        return getStore().contains(encryptText(key));
    }

    @Override
    public SecureEditor edit() {
        return new SecureEditor();
    }

    @Override
    public Map<String, String> getAll() {
        // Each name and value is decrypted with secretKey; entries that don't decrypt, such as the
        // salt stored under the built-in key, come back null and are left out silently.
        Map<String, ?> encryptedMap = getStore().getAll();
        final Map<String, String> decryptedMap;
        decryptedMap = new HashMap<String, String>(encryptedMap.size());
        for (Map.Entry<String, ?> entry : encryptedMap.entrySet()) {
            try {
                String dec = decryptValue(entry.getKey());
                String val = decryptValue(entry.getValue().toString());
                if (!(dec == null || val == null)) {
                    decryptedMap.put(decryptValue(entry.getKey()), decryptValue(entry.getValue().toString()));
                }
            } catch (Exception e) {
            }
        }
        return decryptedMap;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String v = getStore().getString(encryptText(key), null);
        if (v == null) {
            return defaultValue;
        }
        try {
            // parseBoolean never throws: any text other than "true" (ignoring case), including a
            // null from a failed decrypt, gives false.
            return Boolean.parseBoolean(decryptValue(v));
        } catch (NumberFormatException nfe) {
            throw new ClassCastException(nfe.getMessage());
        }
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        String v = getStore().getString(encryptText(key), null);
        if (v == null) {
            return defaultValue;
        }
        try {
            // Every value is stored as text, so the type is checked only when it is parsed; a
            // non-numeric value becomes ClassCastException, while a null from a failed decrypt
            // makes parseFloat throw NullPointerException, which is not caught.
            return Float.parseFloat(decryptValue(v));
        } catch (NumberFormatException nfe) {
            throw new ClassCastException(nfe.getMessage());
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        String v = getStore().getString(encryptText(key), null);
        if (v == null) {
            return defaultValue;
        }
        try {
            // For example, a stored "42" gives 42, while "4.2" or a failed decrypt (null) throws
            // NumberFormatException, rethrown as ClassCastException.
            return Integer.parseInt(decryptValue(v));
        } catch (NumberFormatException nfe) {
            throw new ClassCastException(nfe.getMessage());
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String v = getStore().getString(encryptText(key), null);
        if (v == null) {
            return defaultValue;
        }
        try {
            // parseLong also rejects null with NumberFormatException, so a failed decrypt surfaces
            // as ClassCastException.
            return Long.parseLong(decryptValue(v));
        } catch (NumberFormatException nfe) {
            throw new ClassCastException(nfe.getMessage());
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        String v = getStore().getString(encryptText(key), null);
        // A value that fails to decrypt comes back as null, not defaultValue; the default applies
        // only when no entry exists.
        return v != null ? decryptValue(v) : defaultValue;
    }

    @Override
    @TargetApi(11)
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        Set<String> encSet = getStore().getStringSet(encryptText(key), null);
        if (encSet == null) {
            return defaultValues;
        }
        Set<String> decSet = new HashSet<String>(encSet.size());
        for (String enc : encSet) {
            // Elements that fail to decrypt add null, and elements that decrypt to the same text
            // collapse into one entry of the HashSet.
            decSet.add(decryptValue(enc));
        }
        return decSet;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are attached to the underlying file, so they receive the encrypted stored
        // names, not the plain keys.
        getStore().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        getStore().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static void loadSecretKey() {
        getSK();
    }

    public static SharedPreferences getStore() {
        return mposPrefs;
    }

    public static SecretKey deriveKey(char[] password, byte[] salt, String scheme, int iterations) {
        // Zero iterations means the default of 1000; both callers in this class pass 2000.
        if (iterations == 0) {
            iterations = 1000;
        }
        try {
            // The "BC" provider is requested for a 256-bit PBE key, and any
            // GeneralSecurityException, including a missing provider, is rethrown unchecked
            // through sneakyThrow.
            return SecretKeyFactory.getInstance(scheme, "BC").generateSecret(new PBEKeySpec(password, salt, iterations, 256));
        } catch (GeneralSecurityException e) {
            throw sneakyThrow(e);
        }
    }

    public static String deriveSecretKeyName(Context context) {
        char[] location = context.getPackageName().toCharArray();
        byte[] salt = getSecureKey().getBytes();
        SecretKey secretKey;
        try {
            // The result is fixed for a given package and salt, so each launch finds the same
            // entry; only NoSuchAlgorithmException falls back to PBEWithMD5AndDES, and any other
            // error propagates.
            secretKey = deriveKey(location, salt, "PBKDF2WithHmacSHA1", 2000);
        } catch (Exception e) {
            if (!(e instanceof NoSuchAlgorithmException)) {
                throw e;
            }
            secretKey = deriveKey(location, salt, "PBEWithMD5AndDES", 2000);
        }
        return encodeBase64(secretKey.getEncoded());
    }

    public static String deriveSerialKeyName(Context context) {
        char[] location = context.getPackageName().toCharArray();
        // The salt is the device identifier, so if the serial or Android ID changes, the derived
        // name changes and the legacy entry is not found.
        byte[] salt = getDeviceId(context).getBytes();
        SecretKey secretKey;
        try {
            secretKey = deriveKey(location, salt, "PBKDF2WithHmacSHA1", 2000);
        } catch (Exception e) {
            if (!(e instanceof NoSuchAlgorithmException)) {
                throw e;
            }
            // attempt md5 & des instead
            secretKey = deriveKey(location, salt, "PBEWithMD5AndDES", 2000);
        }
        return encodeBase64(secretKey.getEncoded());
    }

    public static String getSecureKey() {
        // Both the name and the value use the built-in fallback key instead of secretKey, because
        // this salt is needed before secretKey's entry can be located.
        final String key = encryptFallback("secureKey");
        String value = getStore().getString(key, null);
        if (value != null) {
            return decryptFallback(value);
        }
        // A UUID without dashes has 32 hex digits, and substring(16) keeps the last 16 of them.
        value = UUID.randomUUID().toString().replaceAll("-", "").substring(16);
        final String secureKey = encryptFallback(value);
        getStore().edit().putString(key, secureKey).apply();
        return value;
    }

    public static String generateAesKey() {
        try {
            SecureRandom srandom = new SecureRandom();

            KeyGenerator kgen = KeyGenerator.getInstance("AES");

            try {
                // The code tries 256 bits, then 192, then 128, for providers that reject the
                // larger sizes; the resulting byte length (32, 24 or 16) later picks keySize.
                kgen.init(256, srandom);
            } catch (Exception e) {
                try {
                    kgen.init(192, srandom);
                } catch (Exception e2) {
                    kgen.init(128, srandom);
                }
            }

            SecretKey skey = kgen.generateKey();
            byte[] raw = skey.getEncoded();

            return encodeBase64(raw);
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        }
    }

    public static String decryptValue(String secured) {
        // Null and empty input pass through unchanged, as in encryptText, so an empty stored
        // string reads back as empty.
        if (secured == null || secured.length() == 0) {
            return secured;
        }

        String decoded;

        try {
            // The length maps to a size, for example 32 bytes to 256 and 16 bytes to 128, but
            // AesUtils consults keySize only when the key is null.
            int keySize = secretKey.length == 32 ? 256 : secretKey.length == 24 ? 192 : 128;
            byte[] enc = decodeBase64(secured);
            byte[] dec = decryptBytes(enc, secretKey, keySize);
            // decryptBytes returns null on failure, so new String throws and the catch turns it
            // into null; the platform default charset is UTF-8 on Android, which matches
            // encryption.
            decoded = new String(dec);
        } catch (Exception e) {
            decoded = null;
        }
        return decoded;
    }

    public static String decryptLegacy(String secured) {
        if (secured == null || secured.length() == 0) {
            return secured;
        }

        String decoded;

        try {
            int keySize = secretKey.length == 32 ? 256 : secretKey.length == 24 ? 192 : 128;
            byte[] enc = decodeBase64(secured);
            // During migration legacyKey is non-null, so the keySize taken from secretKey has no
            // effect.
            byte[] dec = decryptBytes(enc, legacyKey, keySize);
            decoded = new String(dec);
        } catch (Exception e) {
            decoded = null;
        }
        return decoded;
    }

    public static String decryptFallback(String secured) {
        if (secured == null || secured.length() == 0) {
            return secured;
        }

        String decoded;

        try {
            byte[] enc = decodeBase64(secured);
            // A null key selects AesUtils's built-in 128-bit key, the same one encryptFallback
            // uses.
            byte[] dec = decryptBytes(enc, null, 128);
            decoded = new String(dec);
        } catch (Exception e) {
            decoded = null;
        }
        return decoded;
    }

    @SuppressLint({"MissingPermission"})
    public static String getDeviceId(Context context) {
        try {
            String serial;

            // From API 26, Build.getSerial is called, which throws SecurityException when the
            // permission is missing; the catch then falls back to the Android ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                // Before API 26, the serial is read from the static Build.SERIAL field through
                // reflection.
                serial = (String) Build.class.getField("SERIAL").get(null);
            }

            // An empty or null serial also falls back to the Android ID.
            if (TextUtils.isEmpty(serial)) {
                return Settings.Secure.getString(context.getContentResolver(), "android_id");
            } else {
                return serial;
            }
        } catch (Exception ignore) {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
    }

    public static String encodeBase64(byte[] bytes) {
        // With NO_WRAP and NO_PADDING the output is one line with no "=", so 16 bytes give 22
        // characters instead of 24; decodeBase64 uses the same flags.
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static byte[] encryptRaw(String plainText, byte[] encryptionKey, int keySize) {
        AesUtils cipher = new AesUtils();
        byte[] encoded = cipher.encryptECB(plainText, encryptionKey, keySize);
        return encoded;
    }

    public static String encryptText(String plainText) {
        if (plainText == null || plainText.length() == 0) {
            return plainText;
        }

        String encrypted;

        try {
            // The same text and key always give the same output, because ECB uses no IV, and the
            // getters rely on this to find stored names; any failure, such as a null secretKey,
            // gives null.
            encrypted = encodeBase64(encryptRaw(plainText, secretKey, secretKey.length == 32 ? 256 : secretKey.length == 24 ? 192 : 128));
        } catch (Exception e) {
            encrypted = null;
        }

        return encrypted;
    }

    public static String encryptFallback(String plainText) {
        if (plainText == null || plainText.length() == 0) {
            return plainText;
        }
        String encrypted;

        try {
            // This pairs with decryptFallback and is used only for the salt entry, which is read
            // before secretKey is known.
            encrypted = encodeBase64(encryptRaw(plainText, null, 128));
        } catch (Exception e) {
            encrypted = null;
        }
        return encrypted;
    }

    public static byte[] decryptBytes(byte[] encryptedBytes, byte[] encryptionKey, int keySize) {
        try {
            AesUtils cipher = new AesUtils();
            // The whole array length is passed as len, and any failure returns null instead of
            // throwing.
            byte[] decrypted = cipher.decryptECB(encryptedBytes, encryptedBytes.length, encryptionKey, keySize);
            return decrypted;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static byte[] decodeBase64(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String encryptEntry(String plainText) {
        // This is the entry point the editor uses, and it encrypts with secretKey just like the
        // getters.
        return encryptText(plainText);
    }

    /**
     * The key material this method handed out is not part of this build: it gives an empty key.
     */
    public static String getSK() {
        return "";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // It is declared to return RuntimeException so callers can write "throw sneakyThrow(e)"
        // and satisfy the compiler, but it never returns.
        throw (T) thrown;
    }

    public static class SecureEditor implements Editor {
        public Editor delegate;

        public SecureEditor() {
            // The delegate is taken once from the store, so every write from this editor goes to
            // mposPrefs as it was at construction.
            delegate = getStore().edit();
        }

        @Override
        @TargetApi(9)
        public void apply() {
            // apply exists from API 9; older releases fall back to a synchronous commit.
            if (Build.VERSION.SDK_INT >= 9) {
                delegate.apply();
            } else {
                commit();
            }
        }

        @Override
        public Editor clear() {
            // This clears the whole file on commit, including the stored AES key and salt, so the
            // next construction generates new ones.
            delegate.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return delegate.commit();
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            // Booleans and numbers are stored as encrypted text and parsed back by the matching
            // getter.
            delegate.putString(encryptEntry(key), encryptEntry(Boolean.toString(value)));
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            delegate.putString(encryptEntry(key), encryptEntry(Float.toString(value)));
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            delegate.putString(encryptEntry(key), encryptEntry(Integer.toString(value)));
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            delegate.putString(encryptEntry(key), encryptEntry(Long.toString(value)));
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            // A null value stays null through encryptEntry, and SharedPreferences treats putString
            // with null as a removal.
            delegate.putString(encryptEntry(key), encryptEntry(value));
            return this;
        }

        @Override
        @TargetApi(11)
        public Editor putStringSet(String key, Set<String> values) {
            // values must be non-null, and each element is encrypted separately so the getter can
            // decrypt them one by one.
            Set<String> encSet = new HashSet<String>(values.size());
            for (String value : values) {
                encSet.add(encryptEntry(value));
            }
            delegate.putStringSet(encryptEntry(key), encSet);
            return this;
        }

        @Override
        public Editor remove(String key) {
            // Removal finds the entry because the key encrypts to the same stored name it was
            // written under.
            delegate.remove(encryptEntry(key));
            return this;
        }
    }
}
