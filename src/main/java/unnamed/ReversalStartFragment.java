package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.export.PCLIAE87;
import com.alnolix.generica.ui.view.ActionButton;
import com.alnolix.generica.util.App;

/**
 * Reversal step 1: the terminal's last operation, loaded when the page opens and again on
 * refresh(); start() loads it and goes on by itself. When there is nothing to reverse the outcome
 * page says so.
 */
public class ReversalStartFragment extends Fragment {

    public ReversalWizardInterface listener;
    public TerminalInfo lastOperation;
    public TextView status;
    public ActionButton goOn;
    /**
     * Set while a request is out, so that overlapping calls to refresh send nothing.
     */
    private boolean loading;
    private boolean proceedWhenLoaded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (ReversalWizardInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reversal_1, null);
        getActivity().setTitle(getString(R.string.reversal_1_sub_header));
        status = view.findViewById(R.id.reversal_1_status);
        goOn = view.findViewById(R.id.reversal_1_go);
        goOn.setOnClickListener(v -> {
            if (lastOperation != null)
                listener.showReceipt(lastOperation);
        });
        refresh();
        return view;
    }

    /** Loads the terminal's last operation again. */
    public void refresh() {
        PCLIAE87 pos = App.getInstance().pclService;
        // Before the view exists, while loading, or without a ready engine, nothing is sent. After
        // an early start() the flag is still honoured by the refresh in onCreateView.
        if (loading || status == null || pos == null || !pos.isReady())
            return;
        loading = true;
        // Cleared first so the button cannot go on with an earlier operation.
        lastOperation = null;
        goOn.setEnabled(false);
        status.setText(R.string.reversal_1_last_operation_loading_msg);
        pos.fetchOperationResult(result -> {
            // Reset before the isAdded check, so a later refresh still works after the page was
            // detached.
            loading = false;
            if (!isAdded())
                return;
            // Only a successful reply for a transaction of type "P" can be reversed.
            if (result.resultCode != 0 || !"P".equals(result.transactionType)) {
                status.setText(R.string.reversal_1_reversal_not_possible);
                // A success code with another type is passed as 1, so that the outcome page does
                // not read it as done.
                listener.showError(result.resultCode == 0 ? 1 : result.resultCode);
                return;
            }
            lastOperation = result;
            // The amount must be numeric cents, e.g. "1250" shows as "12,50".
            status.setText(result.amount == null ? "" : PaymentUtils.maskPan(result.pan) + "\n"
                    + Long.parseLong(result.amount) / 100 + "," + String.format("%02d", Long.parseLong(result.amount) % 100));
            goOn.setEnabled(true);
            // After start() it moves on at once, without a tap.
            if (proceedWhenLoaded)
                listener.showReceipt(result);
        });
    }

    /** Loads the last operation and goes on to it without waiting for a tap. */
    public void start() {
        proceedWhenLoaded = true;
        refresh();
    }
}
