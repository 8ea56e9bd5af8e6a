package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alnolix.coopersystem.R;
import com.alnolix.core.ui.CoreSignatureView;

/**
 * Payment step 3: the cardholder signs on the screen.
 */
public class CardFragment extends Fragment implements CoreSignatureView.SignatureViewListener {

    public QueryResult result;
    public PaymentWizardInterface listener;

    public static CardFragment newInstance(QueryResult result) {
        CardFragment fragment = new CardFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments so the result survives the fragment being recreated; onCreate
        // reads it back.
        bundle.putSerializable("result", result);
        fragment.setArguments(bundle);
        return fragment;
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
        if (getArguments() != null)
            result = (QueryResult) getArguments().getSerializable("result");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_3, null);
        getActivity().setTitle(getString(R.string.payment_3_sub_header));
        CoreSignatureView signature = view.findViewById(R.id.payment_3_signature);
        // The amount PaymentFragment stored, already formatted as Italian currency, just before it
        // paid.
        signature.setTicket(getString(R.string.payment_3_signature_amount) + " " + AppPreferences.getLastPaymentAmount());
        signature.setSignatureViewListener(this);
        return view;
    }

    /**
     * Nothing to undo: only a captured signature moves the flow on.
     */
    @Override
    public void onSignatureCleared() {
    }

    @Override
    public void onSignatureCaptured(byte[] signature) {
        // A null capture shows a toast and leaves the cardholder on this step to sign again.
        if (signature == null)
            Toast.makeText(getActivity(), R.string.payment_3_signature_invalid, Toast.LENGTH_SHORT).show();
        else
            listener.showSignature(signature);
    }
}
