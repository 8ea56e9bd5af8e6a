package com.alnolix.generica.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alnolix.coopersystem.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.BackOffice;
import stubs.NewProcess;
import stubs.StandInTerminal;

/**
 * The program's start: App and the launcher screen as Android creates them, on the stand-in
 * terminal and the back-office replacement. Each screen it reaches is printed and saved as a PNG
 * in target/screens/. A new install opens the set-up wizard; with -Dterminal and -Dslot (the
 * merchant's codes, known to the back office) the start goes through it like a user, to the payment
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private BackOffice backOffice;

    @After
    public void stop() {
        // The back office is null when the test failed before starting it.
        if (backOffice != null)
            backOffice.stop();
    }

    private static Activity show(Activity screen) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + Screens.png(screen,
                screen.getClass().getSimpleName()) + ")\n" + Screens.texts(screen));
        return screen;
    }

    @Test
    public void start() throws Exception {
        NewProcess.start();
        // These defaults apply when the properties are absent, but the wizard is only driven when
        // -Dterminal is given.
        String terminal = System.getProperty("terminal", "12345678");
        String slot = System.getProperty("slot", "0001");
        backOffice = BackOffice.start();
        // -Dbarcode=true: the merchant pays by barcode
        backOffice.add(terminal, "negozio@example.com").barcodeEnabled = Boolean.getBoolean("barcode");
        Screens.useBackOffice(backOffice);

        Application app = RuntimeEnvironment.getApplication();
        Screens.phone(app);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = show(Screens.launch(SplashScreen.class, launcher));
        // A one-slot array lets the await lambda hand back the activity it found.
        Activity[] next = new Activity[1];
        // Copied to a local the lambda can capture.
        Activity splash = screen;
        Screens.await(() -> (next[0] = Screens.follow(splash)) != null);
        screen = next[0];
        // Screens that finish as soon as they start only pass control on, so they are followed
        // until one stays.
        while (screen.isFinishing()) {
            Activity from = screen;
            Screens.await(() -> (next[0] = Screens.follow(from)) != null);
            screen = next[0];
        }
        show(screen);

        // Without -Dterminal the run stops at the wizard as a new install would.
        if (screen instanceof ConfigurationContainer && System.getProperty("terminal") != null) {
            ConfigurationContainer wizard = (ConfigurationContainer) screen;
            wizard.findViewById(R.id.config_wiz_1_go_on).performClick();
            Screens.await(() -> wizard.findViewById(R.id.config_wiz_2_list) != null
                    && ((ListView) wizard.findViewById(R.id.config_wiz_2_list)).getCount() > 0);
            ListView terminals = wizard.findViewById(R.id.config_wiz_2_list);
            show(wizard);
            terminals.performItemClick(terminals.getChildAt(0), 0, 0);
            // The codes are entered only once step 3 is shown and the terminal link is up.
            Screens.await(() -> wizard.step == 3 && StandInTerminal.get().isLinked());
            ((EditText) wizard.findViewById(R.id.config_wiz_3_user1)).setText(terminal);
            ((EditText) wizard.findViewById(R.id.config_wiz_3_user2)).setText(slot);
            wizard.findViewById(R.id.config_wiz_3_go_on).performClick();
            Screens.await(() -> wizard.step == 4);
            show(wizard);
            wizard.findViewById(R.id.config_wiz_4_confirm).performClick();
            Activity payment = Screens.follow(wizard);
            Screens.await(() -> payment instanceof PaymentContainer
                    && ((PaymentContainer) payment).paymentFragment != null && !((PaymentContainer) payment).initialRequest);
            show(payment);
        }
        // A run ends either in the wizard, for a new install without codes, or on the payment
        // screen.
        assertTrue(screen instanceof ConfigurationContainer || screen instanceof PaymentContainer);
    }
}
