package com.alnolix.generica.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolix.generica.util.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.BackOffice;
import unnamed.AppPreferences;

/**
 * What Android does for the app in these runs: starts the activities it asks for, lets time pass,
 * and shows what a screen holds (its texts, a PNG).
 */
public final class Screens {
    private Screens() {
    }

    /** Lets up to ten seconds pass, the main looper running in step, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // 1000 rounds of 10 ms give ten seconds. The real sleep lets background threads progress,
        // and the looper idle runs main-thread messages due in that span.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped as unchecked so callers' lambdas and tests need no throws clause.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // A timeout fails the test here instead of returning as if the condition held.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The phone: Bluetooth on, the terminal paired with it, the permissions granted at install. */
    public static void phone(Application app) {
        // Granted up front so no runtime permission prompt interrupts the screens.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice device = bluetooth.getRemoteDevice("00:03:81:12:34:56");
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName("ICMP-0012345");
        // Marked bonded so the app finds the terminal among the paired devices without a pairing
        // step.
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bluetooth).setBondedDevices(Set.of(device));
    }

    /** Points the app at the back office, as its settings would. */
    public static void useBackOffice(BackOffice backOffice) {
        // commit() writes synchronously, so the URL is stored before the next screen reads it.
        AppPreferences.getPreferences().edit().putString(App.PREFS_KEY_BACK_OFFICE_URL, backOffice.url("/trx")).commit();
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // setup() runs the activity through create, start and resume, so it is visible when
        // returned.
        return controller.setup().get();
    }

    /** The next activity the app started, launched as Android would; null when none. */
    public static Activity follow(Activity from) {
        // A start may be recorded on the application or on the activity, depending on which
        // context called startActivity, so both are checked.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null)
            next = shadowOf(from).getNextStartedActivity();
        if (next == null)
            return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(screen, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a screen shows, top to bottom. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are left out so the output has no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Saves the screen as target/screens/name.png. */
    public static File png(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out has zero size, and createBitmap rejects zero dimensions, so at
        // least 1×1 is used.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
