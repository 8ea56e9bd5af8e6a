package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolix.coopersystem.R;

/**
 * The help page; its buttons call the host's tel, email and closeHelp from the layout.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the buttons reach the host activity through the layout's
        // onClick attributes.
        View view = inflater.inflate(R.layout.fragment_help_1, null);
        getActivity().setTitle(getString(R.string.help_1_sub_header));
        return view;
    }
}
