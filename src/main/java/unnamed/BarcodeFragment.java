package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alnolix.coopersystem.R;

/**
 * The barcode page: the code, typed by hand or scanned (the host's scanBarcode and closeBarcode,
 * from the layout).
 */
public class BarcodeFragment extends Fragment {

    public String barcode;
    public EditText field;

    public static BarcodeFragment newInstance(String barcode) {
        BarcodeFragment fragment = new BarcodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("barcode", barcode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created through newInstance; the code comes only from its arguments.
        barcode = getArguments().getString("barcode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_1, null);
        getActivity().setTitle(getString(R.string.barcode_1_sub_header));
        field = view.findViewById(R.id.barcode_1_value);
        field.setText(barcode);
        return view;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
        // Before the view exists only the value is kept; onCreateView shows it.
        if (field != null)
            field.setText(barcode);
    }

    public String getBarcode() {
        // Once the view exists, the typed text, trimmed, wins over the stored value.
        return field == null ? barcode : field.getText().toString().trim();
    }
}
