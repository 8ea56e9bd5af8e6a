/*
 * Hosts the report screens: onCreate shows the report menu, and layout click handlers open a list
 * fragment keyed by one of three strings. showReportDetail pushes a detail fragment and remembers
 * it in reportResult. The list and detail are added to the back stack, so the menu indicator's
 * back walks back to the menu. resendEmail takes the detail's email and transaction id and asks
 * the pos to send the report again, with a wait dialog and an outcome message.
 */
package com.alnolix.generica.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.view.MenuIndicator;

import unnamed.Callback;
import unnamed.Dialogs;
import unnamed.InputValidator;
import unnamed.ReportDetailFragment;
import unnamed.ReportItem;
import unnamed.ReportListFragment;
import unnamed.ReportMenuFragment;
import unnamed.ReportWizardInterface;

public class ReportContainer extends Container implements ReportWizardInterface {

    /**
     * reportFragment is set by the three report handlers and refreshed on pos connection;
     * reportResult is set by showReportDetail and read by resendEmail.
     */
    public ReportListFragment reportFragment;
    public ReportDetailFragment reportResult;

    // creazione intent
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, ReportContainer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    // caricamento dei menu dei report
    public final void loadReportMenu() {
        // Added without the back stack, so back from the menu leaves the activity.
        replaceFragment(new ReportMenuFragment(), false);
    }

    @Override
    public void onPosConnected() {
        super.onPosConnected();
        // reportFragment is null until a report list has been opened.
        if (reportFragment != null)
            reportFragment.refresh();
    }

    /**
     * Layout click handler that closes the report screens.
     */
    public void closeReport(View view) {
        finish();
    }

    @Override
    public void showReportDetail(ReportItem item, String result) {

        this.reportResult = ReportDetailFragment.newInstance(item, result);
        replaceFragment(reportResult, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        menuIndicator = (MenuIndicator) findViewById(R.id.template_mi);

        showSubHeader();
        loadReportMenu();
    }

    @Override
    public void onMenuIndicatorTapped(View view) {
        onBackPressed();
    }

    public void reportFifty(View view) {
        // The key string selects the report; pos != null tells the list whether the terminal was
        // bound when it was created.
        reportFragment = ReportListFragment.newInstance("3", pos != null);
        replaceFragment(reportFragment, true);
    }

    public void reportMonth(View view) {
        reportFragment = ReportListFragment.newInstance("2", pos != null);
        replaceFragment(reportFragment, true);
    }

    public void reportWeek(View view) {
        reportFragment = ReportListFragment.newInstance("1", pos != null);
        replaceFragment(reportFragment, true);
    }

    public void resendEmail(View view) {

        if (reportResult != null) {
            String email = reportResult.getEmail();
            // Goes ahead only when the email is non-empty and passes isValidEmail; otherwise the
            // invalid-address message is shown.
            if (InputValidator.isNotEmpty(email) && (!InputValidator.isNotEmpty(email) || InputValidator.isValidEmail(email))) {
                final Dialogs.DialogHandle waitDialog = Dialogs.showHtmlDialog(this, R.string.dialogs_wait_title,
                        R.string.report_3_resend_email_loading, false);
                // Status 0 shows an OK dialog whose button goes back from the detail; any other
                // status shows the failure message. Both dismiss the wait dialog first.
                pos.writeOperationFile(pos.getInfo().terminalId, reportResult.getItem().transactionId,
                    email, new Callback<Integer>() {
                    @Override
                    public void onResult(Integer status) {
                        waitDialog.dismiss();

                        if (status == 0) {
                            Dialogs.showOkDialog(ReportContainer.this,
                                R.string.dialogs_attention,
                                getString(R.string.report_3_resend_email_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        onBackPressed();
                                    }
                                });
                        } else
                            Dialogs.showMessage(ReportContainer.this,
                                R.string.dialogs_attention,
                                R.string.report_3_resend_email_ko,
                                R.string.generic_button_text_ok
                            );
                    }
                });

            } else
                Dialogs.showMessage(this, R.string.dialogs_attention,
                    R.string.report_3_resend_email_invalid,
                    R.string.generic_button_text_ok
                );
        }

    }

}
