package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolix.coopersystem.R;

/**
 * Set-up step 1: the welcome page; its buttons call the host's showBluetoothDevices and
 * closeConfiguration from the layout.
 */
public class ConfigFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the buttons reach the host activity through the layout's
        // onClick attributes.
        View view = inflater.inflate(R.layout.fragment_config_wiz_1, null);
        getActivity().setTitle(getString(R.string.config_wiz_subheader));
        return view;
    }
}
