package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolix.coopersystem.R;

/**
 * Set-up step 4: the terminal is ready; its button calls the host's closeConfiguration from the
 * layout.
 */
public class FinalStepFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the button reaches the host activity through the layout's
        // onClick attribute.
        View view = inflater.inflate(R.layout.fragment_config_wiz_4, null);
        getActivity().setTitle(getString(R.string.config_wiz_subheader));
        return view;
    }
}
