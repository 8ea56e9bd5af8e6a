package com.alnolix.generica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnolix.coopersystem.R;

import org.junit.Test;

public class ReportContainerTest extends AppHarness {

    private static String row(ListView list, int position) {
        return (String) list.getAdapter().getItem(position);
    }

    @Test
    public void listsShowTheUploadedOperationsAndTheDetailResendsTheReceipt() throws Exception {
        setUpTerminal();
        ReportContainer screen = Screens.launch(ReportContainer.class, ReportContainer.createIntent(app));
        // Before any payment the week report is empty and shows this message instead of a list.
        screen.findViewById(R.id.report_1_week).performClick();
        Screens.await(() -> screen.reportFragment.isAdded() && "Nessuna operazione".equals(
                ((TextView) screen.findViewById(R.id.report_2_message)).getText().toString()));

        pay(12.50);
        pay(7.00);
        // The two payments come after the first screen loaded, so a fresh screen is launched to
        // list them.
        ReportContainer screen2 = Screens.launch(ReportContainer.class, ReportContainer.createIntent(app));
        screen2.findViewById(R.id.report_1_month).performClick();
        // Two operations give three rows; the last row is the total, not an item.
        Screens.await(() -> screen2.reportFragment.isAdded() && screen2.reportFragment.items.size() == 2);
        ListView list = screen2.findViewById(R.id.report_2_list);
        assertTrue(row(list, 0).contains("12,50 €"));
        assertTrue(row(list, 1).contains("7,00 €"));
        // The total row is 12,50 + 7,00 = 19,50 €, preceded by the acquirer's name.
        assertTrue(row(list, 2).startsWith("Totale " + stubs.StandInTerminal.ACQUIRER) && row(list, 2).endsWith("19,50 €"));

        // Position 1 is the 7,00 € payment, so its details must show that amount.
        list.performItemClick(null, 1, 0);
        Screens.await(() -> screen2.reportResult != null && screen2.reportResult.isAdded());
        assertTrue(((TextView) screen2.findViewById(R.id.report_3_details)).getText().toString().contains("7,00 €"));

        EditText email = screen2.findViewById(R.id.report_3_email);
        // An address with nothing after the "@" is refused with a dialog, and no mail goes out.
        email.setText("cliente@");
        screen2.findViewById(R.id.report_3_resend).performClick();
        Screens.await(() -> dialog(screen2) != null);
        assertEquals("Indirizzo e-mail non valido", dialogText(screen2));
        // the message can be closed with back
        dialog(screen2).getDialog().onBackPressed();
        Screens.await(() -> dialog(screen2) == null);

        email.setText("cliente@example.com");
        screen2.findViewById(R.id.report_3_resend).performClick();
        Screens.await(() -> "Ricevuta inviata".equals(dialogText(screen2)));
        // Only the valid address produced a mail.
        assertEquals(1, backOffice.mails.size());
        assertEquals("cliente@example.com", backOffice.mails.get(0)[2]);
        // The mail carries the code of the second upload, the 7,00 € payment clicked above.
        assertEquals(backOffice.uploads.get(1).code, backOffice.mails.get(0)[1]);

        // an operation that omits its card fields shows none of the one before
        unnamed.MerchantReport report = new unnamed.MerchantReport(TERMINAL_ID);
        // The second transaction has only an amount, so its PAN and signature must stay null
        // rather than repeat the first one's.
        report.parseResponse("11,<document_class><parameters></parameters><transactions><Transaction><PAN>4111</PAN>"
                + "<Firma>1</Firma></Transaction><Transaction><Importo>700</Importo></Transaction></transactions>"
                + "<totals></totals></document_class>,END");
        assertEquals(null, report.getTransactions().get(1).pan);
        assertEquals(null, report.getTransactions().get(1).signature);
    }
}
