package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolix.coopersystem.R;
import com.alnolix.export.PCLIAE87;
import com.alnolix.generica.util.App;

/**
 * Reversal step 3: the reversal is sent to the terminal; its outcome is shown as step 4.
 */
public class ReversalConfirmFragment extends Fragment {

    public ReversalWizardInterface listener;
    /**
     * The view can be built again for the same fragment. This flag keeps the reversal from being
     * sent to the terminal twice.
     */
    private boolean sent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (ReversalWizardInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reversal_3, null);
        getActivity().setTitle(getString(R.string.reversal_2_sub_header));
        PCLIAE87 pos = App.getInstance().pclService;
        if (pos == null || !pos.isReady()) {
            // A missing or not-ready engine goes straight to the outcome page with code 9.
            listener.showError(9);
        } else if (!sent) {
            sent = true;
            pos.fetchOperationStatus(result -> {
                // Totals count the reversal even if the page has gone. Only the navigation needs
                // the page attached.
                if (result.resultCode == 0)
                    Totals.addReversal(result.amount);
                if (isAdded())
                    listener.showError(result.resultCode);
            });
        }
        return view;
    }
}
