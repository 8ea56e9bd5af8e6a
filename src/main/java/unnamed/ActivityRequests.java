package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.BarcodeContainer;
import com.alnolix.generica.ui.CassiereContainer;
import com.alnolix.generica.ui.ConfigurationContainer;
import com.alnolix.generica.ui.HelpContainer;
import com.alnolix.generica.ui.InformazioniaggiuntiveContainer2;
import com.alnolix.generica.ui.POSUpdatesContainer;
import com.alnolix.generica.ui.ReportContainer;
import com.alnolix.generica.ui.ReversalContainer;
import com.alnolix.generica.ui.SettingsContainer;
import com.alnolix.generica.ui.TermsContainer;

/**
 * The entries of the payment screen's side menu: each opens its screen with the request code that
 * the payment screen's onActivityResult handles (3 settings: the language may have changed; 6
 * configuration; 7 the payment's additional information; 4 the payment's barcode; key 9 is Find my POS, which opens no screen).
 */
public final class ActivityRequests {
    private ActivityRequests() {
    }

    public enum Request {
        /**
         * Key and request code are the same number in every entry; the payment screen matches on
         * them.
         */
        REVERSAL(1, 1, R.string.menu_reversal, ReversalContainer.class),
        CONFIGURATION(6, 6, R.string.menu_config, ConfigurationContainer.class),
        /**
         * No screen class: this entry is handled by its key, not through createIntent.
         */
        FIND_MY_POS(9, 9, R.string.menu_find_my_pos, null),
        SETTINGS(3, 3, R.string.menu_options, SettingsContainer.class),
        TERMS(10, 10, R.string.menu_terms_condition, TermsContainer.class),
        HELP(11, 11, R.string.menu_help, HelpContainer.class),
        REPORT(12, 12, R.string.menu_report, ReportContainer.class),
        CASHIER(13, 13, R.string.menu_cashier, CassiereContainer.class),
        POS_UPDATES(14, 14, R.string.menu_pos_updates, POSUpdatesContainer.class),
        ADDITIONAL_INFO(7, 7, R.string.menu_info_aggiuntive, InformazioniaggiuntiveContainer2.class),
        BARCODE(4, 4, R.string.menu_barcode, BarcodeContainer.class);

        private final int key;
        private final int requestCode;
        /**
         * A string resource id for the menu text.
         */
        public final int label;
        private final Class<? extends Activity> screen;

        Request(int key, int requestCode, int label, Class<? extends Activity> screen) {
            this.key = key;
            this.requestCode = requestCode;
            this.label = label;
            this.screen = screen;
        }

        public int getKey() {
            return key;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public Intent createIntent(Context context) {
            // A new intent on each call; the caller starts it with getRequestCode.
            return new Intent(context, screen);
        }
    }
}
