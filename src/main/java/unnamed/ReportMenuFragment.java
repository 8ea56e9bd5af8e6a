package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolix.coopersystem.R;

/**
 * The report menu: the week, the month, the last fifty operations (the host's reportWeek,
 * reportMonth and reportFifty, from the layout).
 */
public class ReportMenuFragment extends Fragment {

    /**
     * Only sets the title. No listeners are set here, because the layout binds the buttons to the
     * host's methods.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_1, null);
        getActivity().setTitle(getString(R.string.report_1_sub_header));
        return view;
    }
}
