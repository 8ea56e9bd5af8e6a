package com.alnolix.generica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alnolix.coopersystem.R;

import org.junit.Test;

import stubs.StandInTerminal;
import unnamed.AppPreferences;

public class ConfigurationContainerTest extends AppHarness {

    /**
     * user1 takes the terminal code and user2 the slot code.
     */
    private static void login(ConfigurationContainer wizard, String terminal, String slot) {
        ((EditText) wizard.findViewById(R.id.config_wiz_3_user1)).setText(terminal);
        ((EditText) wizard.findViewById(R.id.config_wiz_3_user2)).setText(slot);
        wizard.findViewById(R.id.config_wiz_3_go_on).performClick();
    }

    @Test
    public void firstStartRunsTheWizardToThePaymentScreen() {
        ConfigurationContainer wizard = Screens.launch(ConfigurationContainer.class, ConfigurationContainer.createIntent(app));
        wizard.findViewById(R.id.config_wiz_1_go_on).performClick();
        Screens.await(() -> wizard.findViewById(R.id.config_wiz_2_list) != null
                && ((ListView) wizard.findViewById(R.id.config_wiz_2_list)).getCount() == 1);
        ListView terminals = wizard.findViewById(R.id.config_wiz_2_list);
        terminals.performItemClick(null, 0, 0);
        // Logging in needs step 3 and a ready service.
        Screens.await(() -> wizard.step == 3 && App().isReady());

        // Empty codes are refused with a dialog.
        login(wizard, "", "");
        Screens.await(() -> dialog(wizard) != null);
        assertEquals("Inserisci codice terminale e codice slot", dialogText(wizard));
        tapDialog(wizard, R.id.dialog_positive);
        Screens.await(() -> dialog(wizard) == null);
        // 1234 is not known to the back office. Pairing is refused and the Prot20 flag stays
        // unset.
        login(wizard, "1234", "0001");
        Screens.await(() -> dialogText(wizard) != null && dialogText(wizard).startsWith("Codici"));
        assertFalse(AppPreferences.isProt20());
        tapDialog(wizard, R.id.dialog_positive);
        Screens.await(() -> dialog(wizard) == null);

        // With TERMINAL_ID the wizard reaches step 4 and sets both flags, as setUpTerminal does.
        login(wizard, TERMINAL_ID, "0001");
        Screens.await(() -> wizard.step == 4);
        assertEquals(TERMINAL_ID, StandInTerminal.get().terminalId);
        assertTrue(AppPreferences.isDllDone() && AppPreferences.isProt20());
        wizard.findViewById(R.id.config_wiz_4_confirm).performClick();
        assertEquals(PaymentContainer.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }

    /**
     * Returns App's pclService, not App itself.
     */
    private static com.alnolix.export.PCLIAE87 App() {
        return com.alnolix.generica.util.App.getInstance().pclService;
    }

    @Test
    public void quittingUnconfiguredAsksAndAConfiguredAppWarnsBeforeOverwriting() {
        ConfigurationContainer wizard = Screens.launch(ConfigurationContainer.class, ConfigurationContainer.createIntent(app));
        // Back on an unconfigured app asks before leaving.
        wizard.onBackPressed();
        Screens.await(() -> dialog(wizard) != null);
        assertEquals("L'applicazione non è configurata. Vuoi uscire?", dialogText(wizard));
        // Here the negative button is the one that quits.
        tapDialog(wizard, R.id.dialog_negative);
        assertTrue(wizard.isFinishing());

        setUpTerminal();
        ConfigurationContainer again = Screens.launch(ConfigurationContainer.class, ConfigurationContainer.createIntent(app));
        again.findViewById(R.id.config_wiz_1_go_on).performClick();
        Screens.await(() -> dialog(again) != null);
        assertEquals("La configurazione esistente sarà sostituita. Continuare?", dialogText(again));
        // The wizard stays at step 1 until the overwrite is confirmed.
        assertEquals(1, again.step);
        tapDialog(again, R.id.dialog_positive);
        Screens.await(() -> again.step == 2);
    }

    @Test
    public void settingsPersistAndTermsAndHelpShowTheirPages() {
        SettingsContainer settings = Screens.launch(SettingsContainer.class, SettingsContainer.createIntent(app));
        ((RadioGroup) settings.findViewById(R.id.settings_1_language)).check(R.id.settings_1_language_en);
        ((CompoundButton) settings.findViewById(R.id.settings_1_gps)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.settings_1_rotation)).setChecked(true);
        // Each setting is saved as soon as it changes, with no save step.
        assertEquals("en", AppPreferences.getLanguage());
        assertTrue(AppPreferences.isGpsEnabled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, AppPreferences.getScreenOrientation());
        // The rotation switch is applied to the open screen at once.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
        // The OK result is already set before the screen is closed.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(settings).getResultCode());
        settings.closeSettings(null);
        assertTrue(settings.isFinishing());

        TermsContainer terms = Screens.launch(TermsContainer.class, TermsContainer.createIntent(app));
        assertTrue(Screens.texts(terms).contains("riservato agli esercenti"));

        HelpContainer help = Screens.launch(HelpContainer.class, HelpContainer.createIntent(app));
        help.findViewById(R.id.help_1_tel).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        help.findViewById(R.id.help_1_email).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:assistenza@example.com"), mail.getData());
        assertEquals("Richiesta di assistenza", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the dial and mail intents are started.
        assertNull(shadowOf(help).getNextStartedActivity());
    }
}
