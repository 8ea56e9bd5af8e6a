package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolix.coopersystem.R;

/**
 * The cashier page: daily batch close, host totals, local totals (the host's handlers, from the
 * layout).
 */
public class CassiereFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the layout's onClick attributes call the host activity's
        // handlers.
        View view = inflater.inflate(R.layout.fragment_cassiere_1, null);
        getActivity().setTitle(getString(R.string.cassiere_1_sub_header));
        return view;
    }
}
