package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolix.coopersystem.R;

/**
 * The terms of use; its button calls the host's closeTerms from the layout.
 */
public class TermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are ignored; the returned
        // view is attached by the fragment manager.
        View view = inflater.inflate(R.layout.fragment_terms_1, null);
        getActivity().setTitle(getString(R.string.terms_1_sub_header));
        return view;
    }
}
