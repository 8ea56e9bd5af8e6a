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
 * Payment step 2: the terminal's answer; on to the signature when the receipt asks for one, else
 * to sending the receipt.
 */
public class ReceiptFragment extends Fragment {

    public QueryResult result;
    public PaymentWizardInterface listener;

    public static ReceiptFragment newInstance(QueryResult result) {
        ReceiptFragment fragment = new ReceiptFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments so the result survives the fragment being recreated. QueryResult
        // must therefore be Serializable.
        bundle.putSerializable("result", result);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PaymentWizardInterface, or attaching throws
        // ClassCastException.
        listener = (PaymentWizardInterface) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the result stays null.
        if (getArguments() != null)
            result = (QueryResult) getArguments().getSerializable("result");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_2, null);
        getActivity().setTitle(getString(R.string.payment_2_sub_header));
        boolean approved = PaymentUtils.isApproved(result);
        ((TextView) view.findViewById(R.id.payment_2_result)).setText(approved ? R.string.payment_2_result_ok : R.string.payment_2_result_ko);
        StringBuilder details = new StringBuilder();
        // With no result the details text stays empty.
        if (result != null) {
            if (result.firstLine != null)
                details.append(result.firstLine.trim()).append('\n');
            if (result.secondLine != null)
                details.append(result.secondLine.trim()).append('\n');
            // The amount comes from the last stored payment amount, not from the terminal frame.
            details.append(AppPreferences.getLastPaymentAmount());
        }
        ((TextView) view.findViewById(R.id.payment_2_details)).setText(details);
        ActionButton goOn = view.findViewById(R.id.payment_2_go_on);
        // The same requiresCard test picks both the label and the step the button leads to.
        goOn.setText(PaymentUtils.requiresCard(result) ? R.string.payment_2_signature_button : R.string.generic_button_text_go_on);
        goOn.setOnClickListener(v -> {
            if (PaymentUtils.requiresCard(result))
                listener.showCard(result);
            else
                listener.showSignature(null);
        });
        return view;
    }
}
