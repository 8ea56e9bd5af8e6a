/*
 * Backs a list view with Bluetooth devices whose names begin, ignoring case, with one of the known
 * prefixes. addOrUpdateDevice drops a device when the connect permission is missing on API S and
 * later or its name does not match. Otherwise it replaces the entry with the same address or
 * appends, then notifies the view. getView fills each row with name, address and bond state, using
 * strings loaded once in the constructor.
 */
package unnamed;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnolix.coopersystem.R;
import com.alnolix.generica.util.App;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends BaseAdapter {

    /**
     * A name counts as contained when it starts with an entry, ignoring case; entry "abc" matches
     * "ABCdef" but not "ab", and a null name never matches.
     */
    public static class CaseInsensitiveList extends ArrayList<String> {
        @Override
        public boolean contains(Object o) {
            String name = (String) o;
            for (String s : this) {
                if (name != null && name.regionMatches(true, 0, s, 0, s.length())) return true;
            }
            return false;
        }
    }

    /**
     * Name prefixes a device must carry to be listed.
     */
    public static final CaseInsensitiveList KNOWN_NAMES = new CaseInsensitiveList();

    static {
        KNOWN_NAMES.add("ingenico");
        KNOWN_NAMES.add("icmp");
    }

    /**
     * The caller's list itself, not a copy, so changes made here show in the caller's list too.
     */
    public ArrayList<BluetoothDevice> devices;
    public LayoutInflater inflater;
    public String unknownText;
    public String bondedText;
    public String notBondedText;
    public String bondingText;

    /**
     * Status strings are resolved once here so getView needs no resource lookups per row.
     */
    public BluetoothDeviceAdapter( Context aContext, ArrayList<BluetoothDevice> aListOfDevices) {
        super();
        devices = aListOfDevices;
        inflater = LayoutInflater.from(aContext);

        unknownText = aContext.getResources().getString(R.string.config_wiz_2_unknown);
        bondedText = aContext.getResources().getString(R.string.config_wiz_2_bonded);
        notBondedText = aContext.getResources().getString(R.string.config_wiz_2_no_bond);
        bondingText = aContext.getResources().getString(R.string.config_wiz_2_bonding);
    }

    public void addOrUpdateDevice(BluetoothDevice aDevice) {
        // From API S, reading a device's name needs BLUETOOTH_CONNECT; without it the device is
        // dropped with no notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Context context = App.getInstance();
            if (PermissionChecker.check(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Unnamed devices fail this check, since contains returns false for null.
        if (!KNOWN_NAMES.contains(aDevice.getName())) {
            return;
        }

        boolean isNew = true;
        // Devices are keyed by address; a repeat replaces the stored object in place, so the list
        // order does not change.
        for (BluetoothDevice device : devices) {
            if (device.getAddress().equals(aDevice.getAddress())) {
                devices.set(devices.indexOf(device), aDevice);
                isNew = false;
                break;
            }
        }

        if (isNew) {
            devices.add(aDevice);
        }

        // Called after both replace and append so the list redraws with the new data.
        notifyDataSetChanged();
    }

    public void clearDevices() {
        this.devices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated only when none is offered.
        if(convertView == null) {

           convertView = inflater.inflate(R.layout.view_bt_devs_list_item, null);
        }

        BluetoothDevice device = this.devices.get(position);
        TextView txtName = (TextView) convertView.findViewById(R.id.bt_dev_item_name);
        // Without the permission the row is returned before any of its text is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Context context = App.getInstance();
            if (PermissionChecker.check(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return convertView;
            }
        }
        txtName.setText((device.getName()!= null ? device.getName() : this.unknownText) + " - " + device.getAddress());

        TextView txtBond = ((TextView) convertView.findViewById(R.id.bt_dev_item_bond));
        // A bond state other than these three leaves the bond text as it was.
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_BONDING:
                txtBond.setText(this.bondingText);
                break;
            case BluetoothDevice.BOND_BONDED:
                txtBond.setText(this.bondedText);
                break;
            case BluetoothDevice.BOND_NONE:
                txtBond.setText(this.notBondedText);
                break;
        }

        return convertView;
    }
}
