package unnamed;

import android.view.View;

/**
 * The host of the set-up steps.
 */
public interface ConfigurationListener {
    /**
     * sender is the tapped view, so a layout onClick attribute can call it.
     */
    void showBluetoothDevices(View sender);

    void showLogin(View sender);

    void showFinalStep();
}
