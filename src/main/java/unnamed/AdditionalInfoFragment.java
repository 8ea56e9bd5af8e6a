package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolix.coopersystem.R;

/**
 * The additional-information page.
 */
public class AdditionalInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_info_aggiuntive, null);
        // The title is set again each time the view is created.
        getActivity().setTitle(getString(R.string.menu_info_aggiuntive));
        return view;
    }
}
