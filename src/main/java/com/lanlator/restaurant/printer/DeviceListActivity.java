/*
 * Lets the user pick a Bluetooth printer from two lists of "name\naddress" rows: bonded devices,
 * read once in onCreate, and devices found by a scan the user starts with the scan button.
 * mReceiver is registered in onCreate and unregistered in onDestroy; it adds each unbonded device
 * it hears about and restores the title and button when the scan ends. A click takes the address
 * from the end of the row, checks it, stops any scan, starts PrinterService and finishes with the
 * address as the result. Bluetooth calls that can throw SecurityException are caught, so a missing
 * permission leaves placeholder rows instead of a crash.
 */
package com.lanlator.restaurant.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanlator.restaurant.App$$ExternalSyntheticApiModelOutline0;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.receiver.PrinterService;

import java.util.Set;

/**
 * Bluetooth printer picker: the paired devices, and the others found by a scan. Choosing one
 * starts PrinterService with its address (it connects and prints a test page) and returns the
 * address as the result, under the same extra.
 */
@SuppressLint("MissingPermission")
public class DeviceListActivity extends BaseActivity {

    /** The extra PrinterService reads the address from. */
    public static final String EXTRA_DEVICE_ADDRESS = "BlueMac";

    /** A row is "name\nAA:BB:CC:DD:EE:FF"; the address is its last 17 characters. */
    private static final int ADDRESS_LENGTH = 17;

    /**
     * Null when the device has no Bluetooth; doDiscovery and cancelDiscovery test for that before
     * use.
     */
    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private View mScanButton;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Bonded devices are skipped because the paired list already shows them. getPosition
            // compares rows by equals, so a device reported again with the same name and address
            // adds no second row.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String row = row(device);
                    if (mNewDevicesArrayAdapter.getPosition(row) < 0) {
                        mNewDevicesArrayAdapter.add(row);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The scan is over, so the title and the button hidden on click come back. The
                // placeholder row added on an empty result is ignored by the click listener, since
                // its tail is no valid address.
                setTitle(R.string.select_device);
                mScanButton.setVisibility(View.VISIBLE);
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    mNewDevicesArrayAdapter.add(getString(R.string.none_found));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_device_list);
        enableToolbarTitle(R.string.select_device);
        // Backing out returns no device.
        setResult(RESULT_CANCELED);

        mScanButton = findViewById(R.id.button_scan);
        // Hiding the button until the scan ends or fails keeps a second tap from restarting it.
        mScanButton.setOnClickListener(v -> {
            v.setVisibility(View.GONE);
            doDiscovery();
        });

        mPairedDevicesArrayAdapter = new ArrayAdapter<>(this, R.layout.printer_device_name, R.id.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<>(this, R.layout.printer_device_name, R.id.device_name);
        ListView pairedListView = findViewById(R.id.paired_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        ListView newDevicesListView = findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Registered before any scan can start, so no result is missed.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        if (Build.VERSION.SDK_INT >= 26) {
            // Bluetooth results are system broadcasts; API 33 wants the export stated.
            App$$ExternalSyntheticApiModelOutline0.registerReceiver(this, mReceiver, filter,
                    Build.VERSION.SDK_INT >= 33 ? Context.RECEIVER_EXPORTED : 0);
        } else {
            registerReceiver(mReceiver, filter);
        }

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = null;
        try {
            // Without the connect permission this throws, and the paired list then gets only the
            // placeholder row.
            pairedDevices = mBtAdapter == null ? null : mBtAdapter.getBondedDevices();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (pairedDevices != null && !pairedDevices.isEmpty()) {
            for (BluetoothDevice device : pairedDevices) {
                mPairedDevicesArrayAdapter.add(row(device));
            }
        } else {
            mPairedDevicesArrayAdapter.add(getString(R.string.none_paired));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running scan so it does not outlive the screen; unregistering is needed because
        // the receiver was registered in onCreate.
        cancelDiscovery();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * A missing or unreadable name gives an empty one, so the row, e.g. "\nAA:BB:CC:DD:EE:FF",
     * still ends in the 17-character address the click listener cuts off.
     */
    private static String row(BluetoothDevice device) {
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            // no name without the connect permission
        }
        return (name == null ? "" : name) + "\n" + device.getAddress();
    }

    /**
     * Scans for devices; they arrive through mReceiver.
     */
    private void doDiscovery() {
        setTitle(R.string.scanning);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        mNewDevicesArrayAdapter.clear();
        // No adapter: show the same end state as a scan that found nothing.
        if (mBtAdapter == null) {
            mNewDevicesArrayAdapter.add(getString(R.string.none_found));
            setTitle(R.string.select_device);
            mScanButton.setVisibility(View.VISIBLE);
            return;
        }
        // A scan already running is cancelled so the new one starts fresh.
        cancelDiscovery();
        boolean started = false;
        try {
            started = mBtAdapter.startDiscovery();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // startDiscovery returned false or threw, so no scan runs and no finish broadcast will
        // come to restore the title and button; that is done here instead.
        if (!started) {
            mNewDevicesArrayAdapter.add(getString(R.string.none_found));
            setTitle(R.string.select_device);
            mScanButton.setVisibility(View.VISIBLE);
        }
    }

    private void cancelDiscovery() {
        try {
            if (mBtAdapter != null && mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = (parent, view, position, id) -> {
        String row = (String) parent.getItemAtPosition(position);
        if (row == null || row.length() < ADDRESS_LENGTH) {
            return;
        }
        // E.g. "BT-58\nAA:BB:CC:DD:EE:FF" has 23 characters, and substring(6) yields the address.
        String address = row.substring(row.length() - ADDRESS_LENGTH);
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return; // the "none found / none paired" row
        }
        // Discovery is stopped before PrinterService connects, as a running scan slows Bluetooth
        // connections.
        cancelDiscovery();
        startService(new Intent(this, PrinterService.class).putExtra(EXTRA_DEVICE_ADDRESS, address));
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, address));
        finish();
    };
}
