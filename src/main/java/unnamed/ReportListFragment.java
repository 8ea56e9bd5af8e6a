package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.export.PCLIAE87;
import com.alnolix.generica.util.App;

import java.util.ArrayList;
import java.util.List;

/**
 * A report of the back office (type 1 the week, 2 the month, 3 the last fifty operations), read
 * through the engine and parsed by MerchantReport: the operations, then the totals per acquirer.
 */
public class ReportListFragment extends Fragment {

    /**
     * Must be "1", "2" or "3". refresh parses it as an int on the worker thread.
     */
    public String type;
    public boolean posPresent;
    public ReportWizardInterface listener;
    public TextView message;
    public ListView list;
    public final List<ReportItem> items = new ArrayList<>();

    public static ReportListFragment newInstance(String type, boolean posPresent) {
        ReportListFragment fragment = new ReportListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("posPresent", posPresent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (ReportWizardInterface) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
        posPresent = getArguments().getBoolean("posPresent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_2, null);
        getActivity().setTitle(getString("1".equals(type) ? R.string.report_2_subheader_category_1
                : "2".equals(type) ? R.string.report_2_subheader_category_2 : R.string.report_2_subheader_category_3));
        message = view.findViewById(R.id.report_2_message);
        list = view.findViewById(R.id.report_2_list);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // Rows after the operations are totals, so positions past items are ignored.
            if (position < items.size())
                listener.showReportDetail(items.get(position), items.get(position).outcome);
        });
        refresh();
        return view;
    }

    /** Reads the report again. */
    public void refresh() {
        final PCLIAE87 pos = App.getInstance().pclService;
        // Does nothing before the view exists. onCreateView calls this once message is set.
        if (message == null)
            return;
        if (pos == null) {
            message.setText(R.string.report_2_server_error_1);
            return;
        }
        message.setText(R.string.report_2_loading_message);
        // The terminal id is read on the main thread before the worker starts.
        final String terminalId = pos.getInfo().terminalId;
        final Handler main = new Handler(Looper.getMainLooper());
        // The load runs off the main thread, and the outcome is posted back to the main looper,
        // because views may only be touched there.
        new Thread(() -> {
            StringBuilder report = new StringBuilder();
            int code = pos.loadDocument(Integer.parseInt(type), terminalId, report);
            MerchantReport parsed = null;
            if (code == 0) {
                parsed = new MerchantReport(terminalId);
                try {
                    parsed.parseResponse(report.toString());
                } catch (Exception e) {
                    // A reply that fails to parse is reported as code 1, which shows the generic
                    // server error.
                    code = 1;
                }
            }
            final int result = code;
            final MerchantReport shown = parsed;
            main.post(() -> show(result, shown));
        }).start();
    }

    private void show(int code, MerchantReport report) {
        // The reply can arrive after the page has gone.
        if (!isAdded())
            return;
        items.clear();
        List<String> rows = new ArrayList<>();
        // 26 shows the no-receipts message and 97 its own server error. Any other non-zero code
        // shows the generic error.
        if (code == 26) {
            message.setText(R.string.report_2_no_receipts_message);
        } else if (code != 0) {
            message.setText(code == 97 ? R.string.report_2_server_error_2 : R.string.report_2_server_error_3);
        } else {
            message.setText("");
            for (ReportItem item : report.getTransactions()) {
                items.add(item);
                rows.add(item.timestamp + "  " + euro(item.amount) + "  " + item.pan);
            }
            for (AcquirerTotal total : report.getTotals())
                rows.add(getString(R.string.report_2_totals) + " " + total.acquirer + "  " + euro(total.total));
        }
        // Replaced on every outcome, so an error also clears the rows of an earlier load.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Cents as text to euros with a comma, e.g. "12345" gives "123,45 €". Null or non-numeric text
     * gives "".
     */
    static String euro(String cents) {
        try {
            long value = Long.parseLong(cents.trim());
            return String.format("%d,%02d €", value / 100, value % 100);
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }
}
