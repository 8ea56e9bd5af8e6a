package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.view.ActionButton;

/**
 * Payment step 5: the payment did not go through; the message for its code, then a new payment.
 */
public class CodeFragment extends Fragment {

    public int code;
    public PaymentWizardInterface listener;

    public static CodeFragment newInstance(int code) {
        CodeFragment fragment = new CodeFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments so the code survives recreation; onCreate reads it back.
        bundle.putInt("code", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The message of an engine code. */
    public static int messageOf(int code) {
        // Codes 95 and 99 share the not-logged-in message; any code not listed gets the generic
        // one.
        switch (code) {
            case 9:
                return R.string.error_sdk_generic_9;
            case 95:
            case 99:
                return R.string.error_sdk_not_login;
            case 96:
                return R.string.error_sdk_not_configured;
            case 97:
                return R.string.error_sdk_TID_wrong;
            case 20:
                return R.string.payment_2_result_ko;
            default:
                return R.string.error_sdk_generico;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements PaymentWizardInterface.
        listener = (PaymentWizardInterface) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the code stays 0.
        if (getArguments() != null)
            code = getArguments().getInt("code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_5, null);
        getActivity().setTitle(getString(R.string.payment_2_sub_header));
        ((TextView) view.findViewById(R.id.payment_5_message)).setText(messageOf(code));
        ActionButton goOn = view.findViewById(R.id.payment_5_go_on);
        // Continue hands the failure code to the host as the payment's outcome.
        goOn.setOnClickListener(v -> listener.onPaymentCompleted(code));
        return view;
    }
}
