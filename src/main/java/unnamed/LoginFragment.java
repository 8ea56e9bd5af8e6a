package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alnolix.coopersystem.R;
import com.alnolix.export.PCLIAE87;
import com.alnolix.generica.ui.view.ActionButton;
import com.alnolix.generica.util.App;

/**
 * Set-up step 3: the terminal id (user 1) and slot (user 2) given to the merchant. The back office
 * activates the terminal with them (registration), then the terminal is started and gets its
 * configuration (download).
 */
public class LoginFragment extends Fragment {

    public ConfigurationListener listener;
    public EditText user1;
    public EditText user2;
    private boolean working;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements ConfigurationListener.
        listener = (ConfigurationListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config_wiz_3, null);
        getActivity().setTitle(getString(R.string.config_wiz_subheader));
        user1 = view.findViewById(R.id.config_wiz_3_user1);
        user2 = view.findViewById(R.id.config_wiz_3_user2);
        ActionButton goOn = view.findViewById(R.id.config_wiz_3_go_on);
        goOn.setOnClickListener(v -> login());
        return view;
    }

    private void login() {
        String terminalId = user1.getText().toString().trim();
        String slot = user2.getText().toString().trim();
        // Both fields empty is checked first, so the user gets one message instead of two.
        if (!InputValidator.isNotEmpty(terminalId) && !InputValidator.isNotEmpty(slot)) {
            error(R.string.config_wiz_3_both_not_present);
            return;
        }
        if (!InputValidator.isNotEmpty(terminalId)) {
            error(R.string.config_wiz_3_user1_not_present);
            return;
        }
        if (!InputValidator.isNotEmpty(slot)) {
            error(R.string.config_wiz_3_user2_not_present);
            return;
        }
        // Input errors are reported before the terminal state, so they show even while the
        // terminal is off.
        final PCLIAE87 pos = App.getInstance().pclService;
        if (pos == null || !pos.isReady()) {
            error(R.string.config_wiz_3_pos_disconnected);
            return;
        }
        // Ignores repeated taps while a pairing runs; every callback path clears the flag again.
        if (working)
            return;
        working = true;
        final Dialogs.DialogHandle progress = Dialogs.showHtmlDialog(getActivity(), R.string.config_wiz_3_dll_dialog_title,
                R.string.config_wiz_3_dll_dialog_msg, false);
        pos.pairTerminal(terminalId, slot, paired -> {
            if (paired != 0) {
                working = false;
                progress.dismiss();
                // Codes 1, 2 and 9 have their own messages; any other non-zero code gets the
                // third.
                error(paired == 1 ? R.string.error_sdk_set_terminal_1 : paired == 2 ? R.string.error_sdk_set_terminal_2
                        : paired == 9 ? R.string.error_sdk_generic_9 : R.string.error_sdk_set_terminal_3);
                return;
            }
            // Pairing is recorded as done even if the start below fails.
            AppPreferences.setProt20("OK");
            pos.startTerminal(0, started -> {
                working = false;
                progress.dismiss();
                if (started != 0) {
                    error(started == 1 ? R.string.error_sdk_start_terminal_conf_1 : started == 9
                            ? R.string.error_sdk_generic_9 : R.string.error_sdk_start_terminal_conf_3);
                    return;
                }
                // Set only when pairing and start both returned 0.
                AppPreferences.setDllDone("OK");
                listener.showFinalStep();
            });
        });
    }

    private void error(int message) {
        // Callbacks may arrive after the fragment is detached; the error is then dropped.
        if (isAdded())
            Dialogs.showMessage(getActivity(), R.string.dialogs_attention, message, R.string.generic_button_text_ok);
    }
}
