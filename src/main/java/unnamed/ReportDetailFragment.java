package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolix.coopersystem.R;

/**
 * An operation of a report, and the e-mail its receipt may be sent again to (the host's
 * resendEmail, from the layout).
 */
public class ReportDetailFragment extends Fragment {

    public ReportItem item;
    public String result;
    public EditText email;

    public static ReportDetailFragment newInstance(ReportItem item, String result) {
        ReportDetailFragment fragment = new ReportDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putString("result", result);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made through newInstance. Without arguments this throws.
        item = (ReportItem) getArguments().getSerializable("item");
        result = getArguments().getString("result");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_3, null);
        getActivity().setTitle(getString(R.string.report_3_sub_header));
        ((TextView) view.findViewById(R.id.report_3_details)).setText(getString(R.string.report_2_date_time) + " "
                + item.timestamp + "\n" + getString(R.string.report_2_amount) + " " + ReportListFragment.euro(item.amount)
                + "\n" + getString(R.string.report_2_type) + " " + item.type + "\nPAN " + item.pan + "\nAUT. "
                + item.authorizationNumber + "\nN. " + item.operationNumber + "\n" + result);
        email = view.findViewById(R.id.report_3_email);
        return view;
    }

    public String getEmail() {
        // Valid only after onCreateView has set the field. Surrounding spaces are dropped, and
        // nothing typed gives "".
        return email.getText().toString().trim();
    }

    public ReportItem getItem() {
        return item;
    }
}
