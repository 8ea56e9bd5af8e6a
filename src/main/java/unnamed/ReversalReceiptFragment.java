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
 * Reversal step 2: the operation to reverse; the button confirms.
 */
public class ReversalReceiptFragment extends Fragment {

    public TerminalInfo record;
    public ReversalWizardInterface listener;

    /**
     * Kept in the arguments so the record survives the fragment being recreated.
     */
    public static ReversalReceiptFragment newInstance(TerminalInfo record) {
        ReversalReceiptFragment fragment = new ReversalReceiptFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", record);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ReversalWizardInterface, or attaching throws
        // ClassCastException.
        listener = (ReversalWizardInterface) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            record = (TerminalInfo) getArguments().getSerializable("record");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reversal_2, null);
        getActivity().setTitle(getString(R.string.reversal_2_sub_header));
        // Without a record the details keep the layout's text.
        if (record != null)
            ((TextView) view.findViewById(R.id.reversal_2_details)).setText(record.timestamp + "\n"
                    + PaymentUtils.maskPan(record.pan) + "\nAUT. " + record.authorizationNumber + "\nN. "
                    + record.operationNumber);
        ActionButton confirm = view.findViewById(R.id.reversal_2_confirm);
        // Confirming does not check the record. The host goes on to step 3 in any case.
        confirm.setOnClickListener(v -> listener.showConfirm());
        return view;
    }
}
