/*
 * A cashier screen that hosts one fragment and offers three totals actions wired as view click
 * handlers. Two of them ask the shared terminal connection `pos` for a result through a callback.
 * Each first opens a wait dialog and then swaps it for a success or failure dialog. The third
 * reads locally kept payment and reversal totals on a worker thread and posts a summary view back
 * to the UI thread. Terminal amounts are cents strings turned into display text by formatAmount,
 * and the back indicator closes the screen.
 */
package com.alnolix.generica.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.util.App;

import java.text.NumberFormat;
import java.util.Locale;

import unnamed.CassiereFragment;
import unnamed.Callback;
import unnamed.DeviceInfo;
import unnamed.Dialogs;
import unnamed.TransactionData;
import unnamed.Totals;

public class CassiereContainer extends Container {

    /**
     * Turns a cents string into whole units, a comma, two-digit cents and the currency symbol. A
     * null, blank, non-numeric or out-of-range input is logged and returned unchanged.
     */
    public static String formatAmount(String amount) {
        try {
            // The amount arrives as a whole number of cents, so "1250" is shown as "12,50 €".
            long cents = Long.parseLong(amount.trim());
            // The %02d pads the cents, so "7" becomes 0 and 7, shown as "0,07", and "1205" becomes
            // "12,05".
            return String.format(Locale.ITALY, "%d,%02d", cents / 100, cents % 100) + " "
                    + App.getInstance().getString(R.string.eur_symbol);
        } catch (Exception e) {
            e.printStackTrace();
            return amount;
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, CassiereContainer.class);
    }

    public void closeCassiere(View view) {
        finish();
    }

    public void closeDailyBatch(View view) {
        // Without a bound service or a ready terminal it shows an error and returns before any
        // wait dialog opens, so no dialog is left on screen.
        if (pos == null || !pos.isReady()) {
            Dialogs.showMessage(this, R.string.dialogs_attention, R.string.error_sdk_generic_9, R.string.generic_button_text_ok);
            return;
        }
        // The handle is kept final so the callback below can close this wait dialog once the
        // terminal answers.
        final Dialogs.DialogHandle dialog = Dialogs.showHtmlDialog(this, R.string.dialogs_attention, R.string.dialogs_wait_title, false);
        pos.fetchTerminalData(new Callback<TransactionData>() {
            @Override
            public void onResult(TransactionData data) {
                // A failed dismiss is only logged, so the result dialog is still shown.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Result code 0 shows the success text followed by the formatted amount. Any other
                // code shows a fixed failure message with no amount.
                if (data.resultCode == 0) {
                    String result = getString(R.string.cassiere_1_cc_result_ok) + " " + formatAmount(data.amount);
                    Dialogs.showOkDialog(CassiereContainer.this, R.string.cassiere_1_cc_result_title, result, null);
                } else {
                    Dialogs.showMessage(CassiereContainer.this, R.string.cassiere_1_cc_result_title, R.string.cassiere_1_cc_result_ko, R.string.generic_button_text_ok);
                }
            }
        });
    }

    public void hostTotals(View view) {
        if (pos == null || !pos.isReady()) {
            Dialogs.showMessage(this, R.string.dialogs_attention, R.string.error_sdk_generic_9, R.string.generic_button_text_ok);
            return;
        }
        final Dialogs.DialogHandle dialog = Dialogs.showHtmlDialog(this, R.string.dialogs_attention, R.string.dialogs_wait_title, false);
        // Same pattern as closeDailyBatch, but it uses the configuration request, whose DeviceInfo
        // result also carries a result code and an amount.
        pos.fetchConfig(new Callback<DeviceInfo>() {
            @Override
            public void onResult(DeviceInfo info) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info.resultCode == 0) {
                    String result = getString(R.string.cassiere_1_ht_result_ok) + " " + formatAmount(info.amount);
                    Dialogs.showOkDialog(CassiereContainer.this, R.string.cassiere_1_ht_result_title, result, null);
                } else {
                    Dialogs.showMessage(CassiereContainer.this, R.string.cassiere_1_ht_result_title, R.string.cassiere_1_ht_result_ko, R.string.generic_button_text_ok);
                }
            }
        });
    }

    public void localTotals(View view) {
        // There is no terminal readiness check here because these totals come from the local
        // Totals store, not from `pos`.
        final Dialogs.DialogHandle dialog = Dialogs.showHtmlDialog(this, R.string.dialogs_attention, R.string.cassiere_1_lt_message, false);
        new Thread() {
            @Override
            public void run() {
                final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.ITALY);
                float pay = Totals.payTotal();
                float rev = Totals.revTotal();
                // The net line is pay minus rev: pay 100.00 and rev 15.50 give 84.50. All three
                // values use Italian currency formatting.
                final View customView = LayoutInflater.from(CassiereContainer.this).inflate(R.layout.view_cassiere_1_custom_view, null);
                ((TextView) customView.findViewById(R.id.cassiere_1_lt_pay)).setText(currencyFormatter.format(pay));
                ((TextView) customView.findViewById(R.id.cassiere_1_lt_rev)).setText(currencyFormatter.format(rev));
                ((TextView) customView.findViewById(R.id.cassiere_1_lt_tot)).setText(currencyFormatter.format(pay - rev));
                // Dialog calls must run on the UI thread, so the dismiss and the summary dialog
                // are posted there after the worker builds the view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Dialogs.showViewDialog(CassiereContainer.this, customView, R.string.cassiere_1_lt_button, R.string.generic_button_text_ok);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The false flag skips the header logo for this layout.
        super.onCreate(savedInstanceState);
        // Set layout
        setContentLayout(R.layout.activity_template, false);
        // Show fragment
        replaceFragment(new CassiereFragment(), false);
        // Show menu indicator with back
        menuIndicator = findViewById(R.id.template_mi);
        menuIndicator.setBack(true);
    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        // Tapping the indicator closes the screen directly instead of going through back handling.
        finish();
    }
}
