package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.util.App;

import java.util.ArrayList;

/**
 * Set-up step 2: the terminals bonded to or found by the phone; the one chosen becomes the
 * activated companion, then the login step follows.
 */
public class BluetoothFragment extends Fragment {

    public ConfigurationListener listener;
    public BluetoothDeviceAdapter adapter;
    public TextView empty;

    /**
     * Registered only when discovery starts; onDestroyView unregisters it.
     */
    private final BroadcastReceiver found = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A device seen again updates its row rather than adding a second one.
            if (device != null)
                adapter.addOrUpdateDevice(device);
            showEmpty();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ConfigurationListener, or attaching throws ClassCastException.
        listener = (ConfigurationListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config_wiz_2, null);
        getActivity().setTitle(getString(R.string.config_wiz_subheader));
        empty = view.findViewById(R.id.config_wiz_2_empty);
        ListView list = view.findViewById(R.id.config_wiz_2_list);
        adapter = new BluetoothDeviceAdapter(getActivity(), new ArrayList<>());
        list.setAdapter(adapter);
        // Every row holds a BluetoothDevice, so the cast holds.
        list.setOnItemClickListener((parent, item, position, id) -> choose((BluetoothDevice) adapter.getItem(position)));
        view.findViewById(R.id.config_wiz_2_find).setOnClickListener(v -> discover());
        loadBonded();
        return view;
    }

    private boolean allowed() {
        // Listing bonded devices and choosing one both need this permission.
        return PermissionChecker.check(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    private void loadBonded() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter or no permission, the list stays empty and the empty label
        // shows.
        if (bluetooth != null && allowed())
            for (BluetoothDevice device : bluetooth.getBondedDevices())
                adapter.addOrUpdateDevice(device);
        showEmpty();
    }

    private void discover() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Discovery also needs the scan permission; without it the button does nothing.
        if (bluetooth == null || !allowed()
                || PermissionChecker.check(getActivity(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
            return;
        // Registered before discovery starts so the first results are not missed.
        getActivity().registerReceiver(found, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetooth.startDiscovery();
    }

    private void showEmpty() {
        empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Pairs a new terminal first; a bonded one becomes the companion the engine links to. */
    private void choose(BluetoothDevice device) {
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // Bonding finishes later; the user taps the device again once it is bonded.
            device.createBond();
            return;
        }
        // 0 from activateCompanion is success; with no engine bound or any other value, the step
        // stays on screen.
        if (App.getInstance().pclService != null && App.getInstance().pclService.activateCompanion(device.getAddress()) == 0) {
            // Relinks the engine now that a new companion is active.
            App.getInstance().connectBluetoothDevice();
            listener.showLogin(getView());
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // The receiver exists only if discovery was started; unregistering an unknown receiver
            // throws IllegalArgumentException, which is ignored.
            getActivity().unregisterReceiver(found);
        } catch (IllegalArgumentException notRegistered) {
        }
        super.onDestroyView();
    }
}
