/*
 * Collects an email address and a mobile number after a payment. It sends them, with the signature
 * from newInstance, to the back office the host activity provides. The Go on button validates the
 * fields, may ask for confirmation, then calls proceed, which reaches sendMail. sendMail shows a
 * progress dialog and hands the result code to the host. The host must implement
 * BackOfficeNavigationInterface and PaymentWizardInterface, and the listener is held only between
 * onAttach and onDetach.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.view.ActionButton;

public class Payment4Fragment extends Fragment {

    /**
     * The signature is stored in the arguments bundle so it survives fragment recreation, and
     * onCreate reads it back.
     */
    public static Payment4Fragment newInstance(byte[] signature) {
        Payment4Fragment f = new Payment4Fragment();
        Bundle b = new Bundle();
        b.putByteArray("signature", signature);
        f.setArguments(b);
        return f;
    }

    public String terminalId = null;
    public String operationId = null;

    public BackOfficeNavigationInterface navigationListener;

    public EditText emailField;
    public EditText prefixField;
    public EditText mobileField;
    public TextView helpText;
    public byte[] signature;

    public Payment4Fragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails here at attach time, with a message naming the
            // interface, instead of failing at the first navigation call.
            navigationListener = (BackOfficeNavigationInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement BackOfficeNavigationInterface.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this argument, signature stays null and is sent as null.
        if (getArguments() != null && getArguments().getByteArray("signature") != null) {
            signature = getArguments().getByteArray("signature");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_payment_4, null);
        getActivity().setTitle(getString(R.string.payment_4_sub_header));
        emailField = (EditText) mainView.findViewById(R.id.payment_4_email);
        prefixField = (EditText) mainView.findViewById(R.id.payment_4_prefix);
        mobileField = (EditText) mainView.findViewById(R.id.payment_4_mobile_number);
        helpText = (TextView) mainView.findViewById(R.id.texthelp_cellulare);
        helpText.setMovementMethod(new ScrollingMovementMethod());
        View telContainer = mainView.findViewById(R.id.payment_4_tel_container);
        View telInfo = mainView.findViewById(R.id.payment_4_tel_info);

        // The phone container and its info text are made visible every time the view is created.
        telContainer.setVisibility(View.VISIBLE);
        telInfo.setVisibility(View.VISIBLE);

        ActionButton buttonGoOn = (ActionButton) mainView.findViewById(R.id.payment_4_go_on);
        buttonGoOn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A valid email proceeds at once. An email that passes isNotEmpty but fails
                // isValidEmail shows an error. An empty email with no mobile asks whether to
                // continue or go back. An empty email with a mobile proceeds only at 8 or more
                // characters, so 12345678 proceeds and 1234567 shows the phone error.
                if (!InputValidator.isNotEmpty(emailField.getText().toString()) || !InputValidator.isValidEmail(emailField.getText().toString())) {
                    if (InputValidator.isNotEmpty(emailField.getText().toString())) {
                        Dialogs.showMessage(getActivity(), R.string.dialogs_attention, R.string.payment_4_mail_invalid,
                                R.string.generic_button_text_ok);
                    } else if (!hasMobile()) {
                        Dialogs.showDialog(getActivity(), R.string.dialogs_attention, R.string.payment_4_mail_not_present,
                                R.string.generic_button_text_continue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        proceed();
                                    }
                                }, R.string.generic_button_text_back, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, false, false);
                    } else if (isMobileValid()) {
                        proceed();
                    } else {
                        Dialogs.showMessage(getActivity(), R.string.dialogs_attention, R.string.payment_4_tel_invalid,
                                R.string.generic_button_text_ok);
                    }
                } else {
                    proceed();
                }
            }

        });
        return mainView;
    }

    public final void sendMail() {
        RequestParams params = new RequestParams();
        params.email = emailField.getText().toString();
        // Prefix and number are joined with no separator, so 39 and 3331234567 give 393331234567.
        params.phoneNumber = prefixField.getText().toString() + mobileField.getText().toString();
        params.signature = signature;

        ExtraParams extraParams = new ExtraParams();
        extraParams.terminalId = terminalId;
        extraParams.operationId = operationId;
        extraParams.line1 = "";
        extraParams.line2 = "";
        // Throws ClassCastException if the host activity does not implement
        // PaymentWizardInterface.
        extraParams.barcode = ((PaymentWizardInterface) getActivity()).getBarcode();

        ReceiptData receiptData = new ReceiptData();
        // Stored slots 1 to 10 fill the receipt fields in order, from date through total.
        receiptData.date = AppPreferences.getSlotValue(1);
        receiptData.time = AppPreferences.getSlotValue(2);
        receiptData.terminalId = AppPreferences.getSlotValue(3);
        receiptData.customerNumber = AppPreferences.getSlotValue(4);
        receiptData.pan = AppPreferences.getSlotValue(5);
        receiptData.type = AppPreferences.getSlotValue(6);
        receiptData.spending = AppPreferences.getSlotValue(7);
        receiptData.itemCount = AppPreferences.getSlotValue(8);
        receiptData.itemCountOff = AppPreferences.getSlotValue(9);
        receiptData.total = AppPreferences.getSlotValue(10);

        final Dialogs.DialogHandle progress = Dialogs.showHtmlDialog(getActivity(), R.string.payment_4_mail_loading_title,
                R.string.payment_4_mail_loading_title, false);
        // getBackOffice is called right away, so sendMail needs the fragment attached while
        // navigationListener is still set.
        navigationListener.getBackOffice().processRequest(params, extraParams, receiptData, new Callback<Integer>() {
            @Override
            public void onResult(Integer returnCode) {
                // The progress dialog is dismissed before the listener check, so it closes even
                // when the result is not delivered.
                progress.dismiss();
                // the screen may have been left while the request was pending
                if (navigationListener != null)
                    navigationListener.onMailSent(returnCode);
            }
        });
    }

    public final void sendMailAlternative() {
        sendMail();
    }

    public final void proceed() {
        // Both branches end in sendMail, because sendMailAlternative only calls it.
        if (AppPreferences.useAlternativeSend()) {
            sendMailAlternative();
        } else {
            sendMail();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener lets the pending request callback see null instead of a detached
        // activity.
        navigationListener = null;
    }

    public final boolean hasMobile() {
        // True when the mobile field holds at least one character. The prefix field is not
        // consulted.
        return mobileField.getText().toString() != null && mobileField.getText().toString().length() > 0;
    }

    public final boolean isMobileValid() {
        // Only the length counts, not which characters are typed, and the prefix is excluded.
        return mobileField.getText().toString().length() >= 8;
    }

}
