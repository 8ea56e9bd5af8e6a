/*
 * Shows whether a reversal request succeeded and hands the result back to the hosting activity.
 * The result code travels in the fragment's arguments and is read back in onCreate. onCreateView
 * uses it to pick the OK or KO message, and it is passed to the activity's onReversalCompleted
 * when the continue button is pressed.
 */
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
 * Result of reversal request
 */
public class ReversalResultFragment extends Fragment {

    public int result;
    public ReversalWizardInterface listener;

    public static ReversalResultFragment newInstance(int result) {
        ReversalResultFragment fragment = new ReversalResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ReversalWizardInterface) activity;
        } catch (ClassCastException e) {
            // Fails at attach time, so a host that lacks ReversalWizardInterface is caught before
            // any click needs the listener.
            throw new ClassCastException("Activity must implement ReversalWizardInterface.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key gives -1, which, like any non-zero value, displays the KO message.
            this.result = getArguments().getInt("result", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reversal_4, null);

        // Set title in the parent activity
        Activity parent = getActivity();
        parent.setTitle(getString(R.string.bo_result_sub_header));

        TextView label = (TextView) view.findViewById(R.id.reversal_4_result);
        // Only a result of exactly 0 counts as success.
        label.setText(result == 0 ? R.string.bo_result_result_ok : R.string.bo_result_result_ko);

        ActionButton goOn = (ActionButton) view.findViewById(R.id.reversal_4_go_on);
        goOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReversalCompleted(result);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep the detached activity referenced.
        listener = null;
    }
}
