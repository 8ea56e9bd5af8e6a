package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.ui.BarcodeContainer;
import com.alnolix.generica.ui.view.ActionButton;
import com.alnolix.generica.util.App;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Payment step 1: the amount typed on the keypad (in cents), the payment call and the side menu.
 */
public class PaymentFragment extends Fragment {

    /**
     * Nine digits of cents: at most 999999999 cents, 9.999.999,99 euros, well inside a long.
     */
    private static final int MAX_DIGITS = 9;

    public PaymentWizardInterface listener;
    public String digits = "";
    public boolean refreshSignature;
    public TextView amountView;
    public View loading;
    public ListView menu;
    private boolean paying;
    /** The amount is another app's: its screen pays it, the keypad and Pay take no input. */
    public boolean callerAmount;

    /** The amount asked by another app, shown as it is. */
    public static PaymentFragment newInstance(String amount, String barcode) {
        // Its arguments are created here, so the barcode below can be added to them.
        PaymentFragment fragment = newInstance(false);
        fragment.callerAmount = true;
        try {
            // Rounded, not truncated: "0.29" times 100 is 28.999..., which rounds to 29 cents.
            fragment.digits = String.valueOf(Math.round(Double.parseDouble(amount) * 100));
        } catch (NumberFormatException | NullPointerException e) {
            // An unreadable or null amount shows as zero.
            fragment.digits = "";
        }
        fragment.getArguments().putString("barcode", barcode);
        return fragment;
    }

    public static PaymentFragment newInstance(boolean refreshSignature) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("refreshSignature", refreshSignature);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (PaymentWizardInterface) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            refreshSignature = getArguments().getBoolean("refreshSignature");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_1, null);
        getActivity().setTitle(getString(R.string.payment_1_sub_header));
        amountView = view.findViewById(R.id.payment_1_amount);
        loading = view.findViewById(R.id.payment_1_loading);
        menu = view.findViewById(R.id.payment_1_menu);
        // Menu rows follow the enum's declaration order, so a row's position indexes entries.
        final ActivityRequests.Request[] entries = ActivityRequests.Request.values();
        String[] labels = new String[entries.length];
        for (int i = 0; i < entries.length; i++)
            labels[i] = getString(entries[i].label);
        menu.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        menu.setOnItemClickListener((parent, item, position, id) -> {
            // The menu hides before the host takes over.
            menu.setVisibility(View.GONE);
            ((PaymentFlowListener) getActivity()).requestActivity(entries[position]);
        });
        ActionButton pay = view.findViewById(R.id.payment_1_pay);
        pay.setOnClickListener(v -> proceed());
        // Pay is disabled for another app's amount; proceed also refuses it.
        pay.setEnabled(!callerAmount);
        showAmount();
        return view;
    }

    public void showLoading() {
        if (loading != null)
            loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loading != null)
            loading.setVisibility(View.GONE);
    }

    public void toggleMenu() {
        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Back closes the side menu first. */
    public boolean handleBackPressed() {
        // Returns true when Back was used up by closing the menu.
        if (menu != null && menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /** A keypad key: a digit, "C" clears, "<" removes the last digit. */
    public void onKeyTapped(String key) {
        if (callerAmount)
            return;
        // A leading zero is refused, so digits never starts with 0; "<" on empty stays empty. Keys
        // 1, 2, 5 give "125".
        if ("C".equals(key))
            digits = "";
        else if ("<".equals(key))
            digits = digits.isEmpty() ? "" : digits.substring(0, digits.length() - 1);
        else if (key != null && key.matches("\\d") && digits.length() < MAX_DIGITS && !(digits.isEmpty() && "0".equals(key)))
            digits += key;
        showAmount();
    }

    public double amount() {
        // Digits are cents: "125" gives 1.25.
        return digits.isEmpty() ? 0 : Long.parseLong(digits) / 100d;
    }

    private void showAmount() {
        if (amountView != null)
            amountView.setText(NumberFormat.getCurrencyInstance(Locale.ITALY).format(amount()));
    }

    public void setBarcode(String barcode) {
        listener.setBarcode(barcode);
    }

    /** The merchant asks for additional information with each payment. */
    private static boolean additionalInfoRequired() {
        return AppPreferences.isOp1Check() || AppPreferences.isOp2Check() || AppPreferences.isOp3Check()
                || AppPreferences.isOp4Check() || AppPreferences.isOp5Check() || AppPreferences.isOp6Check()
                || AppPreferences.isOp7Check() || AppPreferences.isOp8Check() || AppPreferences.isOp9Check()
                || AppPreferences.isOp10Check();
    }

    /** Pays the amount on the terminal; the answer moves the flow to the receipt or the code page. */
    public void proceed() {
        // The checks run in order: the amount, the terminal, a payment in flight, the barcode,
        // then the additional information.
        if (callerAmount)
            return;
        if (amount() <= 0) {
            Toast.makeText(getActivity(), R.string.payment_1_error_missing_amount, Toast.LENGTH_SHORT).show();
            return;
        }
        if (App.getInstance().pclService == null || !App.getInstance().pclService.isReady()) {
            listener.showPosError();
            return;
        }
        if (paying)
            return;
        if (NameResult.inForce != null && NameResult.inForce.barcodeEnabled
                && (listener.getBarcode() == null || listener.getBarcode().isEmpty())) {
            // the merchant pays by barcode: the code is read first (request 5)
            getActivity().startActivityForResult(BarcodeContainer.createIntent(getActivity()), 5);
            return;
        }
        // Skipped while voucherStatus is "1"; an answer reaching an attached fragment clears it,
        // so the next payment asks again.
        if (additionalInfoRequired() && !"1".equals(AppPreferences.voucherStatus)) {
            ((PaymentFlowListener) getActivity()).requestActivity(ActivityRequests.Request.ADDITIONAL_INFO);
            return;
        }
        // Set before the call, and cleared first in the callback even if the fragment is detached.
        paying = true;
        showLoading();
        final double amount = amount();
        // Saved before paying; the signature page shows the formatted amount.
        AppPreferences.amount = amount;
        AppPreferences.setLastPaymentAmount(NumberFormat.getCurrencyInstance(Locale.ITALY).format(amount));
        App.getInstance().pclService.executePayment(amount, result -> {
            paying = false;
            hideLoading();
            // Detached: the answer is dropped, with no totals and no receipt.
            if (!isAdded())
                return;
            AppPreferences.voucherStatus = null;
            if (PaymentUtils.isApproved(result)) {
                // Only approved payments count in the totals.
                Totals.addPayment(result.amount);
                listener.showReceipt(result);
            }
            else
                listener.showCodeInput(result.resultCode);
        });
    }
}
