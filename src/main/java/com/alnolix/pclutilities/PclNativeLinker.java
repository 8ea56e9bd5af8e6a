package com.alnolix.pclutilities;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

import java.util.Arrays;
import java.util.List;

/**
 * Chargeur des librairies natives utilisées par PCLUtilities.
 */
public class PclNativeLinker {

    public static final String TAG = "PclNativeLinker";

    /**
     * Charger la librairie native
     *
     * @param context   Contexte de l'application cliente
     * @param libraries Librairie native à charger
     */
    public static void load(final Context context, String... libraries) {
        // Arrays.asList gives a fixed view, used both for loading and for the log message.
        List<String> list = Arrays.asList(libraries);
        try {
            for (String library : list) {
                // ReLinker also loads the library's native dependencies.
                ReLinker.recursively().loadLibrary(context, library);
            }
            PclLog.d(TAG, "ReLinker has loaded " + list);
        } catch (SecurityException | NoClassDefFoundError e) {
            for (String library : list) {
                System.loadLibrary(library);
            }
            PclLog.d(TAG, "System has loaded " + list);
        }
    }
}
