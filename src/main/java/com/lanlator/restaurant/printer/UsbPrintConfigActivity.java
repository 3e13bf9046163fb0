/*
 * Lists attached USB devices in a spinner so one can be chosen, test-printed, or saved as the
 * receipt printer. Saving writes the device's feature key, display name and print flags to
 * preferences and opens UsbPrintActivity, which later matches devices against that key. The test
 * print connects on a new thread, prints a test ticket and disconnects; connection errors come
 * back on a callback and are shown through a Handler that onCreate creates and onDestroy clears,
 * so callbacks arriving after the screen is gone show nothing.
 */
package com.lanlator.restaurant.printer;

import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.base.BaseActivity;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.WtPrinterSdk;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.OnFindDeviceResult;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.AutoConnController;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.ConnFeatureCache;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.ConnectCallback;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.DevConnFeature;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.UsbConn;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TestTicketParam;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.util.ArrayList;
import java.util.List;

public class UsbPrintConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_config_print);
        enableToolbarTitle(R.string.setting_print);
        // The handler is made before init so error callbacks started from init's buttons can find
        // it.
        handler = new Handler();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops toasts still queued and nulls the field, which the error callback checks before
        // posting.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Created in onCreate on the UI thread, so its posts run on the main looper.
     */
    Handler handler;

    private void init() {
        Spinner spinner = findViewById(R.id.spinner);

        WtPrinterSdk.getDefault().findDevice(com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.conn.DevConnType.TYPE_USB, new OnFindDeviceResult<UsbDevice>() {
            @Override
            public void onResult(List<UsbDevice> usbDevices) {
                // With no devices, a single-string placeholder adapter is shown; the selection
                // listener ignores it because it is not a UsbDevice.
                if (usbDevices == null || usbDevices.isEmpty()) {
                    List<String> list = new ArrayList<>();
                    list.add(getResources().getString(R.string.none_found));
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(UsbPrintConfigActivity.this, android.R.layout.simple_spinner_item, list);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                } else {
                    // The default adapter would show each UsbDevice's toString; both the closed
                    // spinner and its dropdown show UsbConn.getDisPlayName instead.
                    ArrayAdapter<UsbDevice> adapter = new ArrayAdapter<UsbDevice>(UsbPrintConfigActivity.this, android.R.layout.simple_spinner_item, usbDevices) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView textView = (TextView) super.getView(position, convertView, parent);
                            UsbDevice item = getItem(position);
                            textView.setText(UsbConn.getDisPlayName(item));
                            Log.i("TAG", UsbConn.getDisPlayName(item) + " getView");
                            return textView;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                            view.setText(UsbConn.getDisPlayName(getItem(position)));
                            return view;
                        }
                    };
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                }
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i("TAG", "onItemSelected ");
                // The instanceof check skips the placeholder string, so selectDevice stays null
                // when no device was found.
                if (parent.getItemAtPosition(position) instanceof UsbDevice) {
                    UsbDevice param = (UsbDevice) parent.getItemAtPosition(position);
                    Log.i("TAG", "onItemSelected " + param + " " + param.getDeviceName());
                    selectDevice = param;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Log.i("TAG", "onNothingSelected");
            }
        });

        // This button saves the chosen device rather than closing a printer.
        final View cancel = findViewById(R.id.imin_print_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectDevice != null) {
                    // The saved key is the one UsbPrintActivity compares against each found
                    // device; IS_PRINT true and PRINT_TYPE 3 are reset by its closePrinter.
                    Prefs.putString("USB_PRINT_INFO", ConnFeatureCache.getUsbDeviceFeature(selectDevice));
                    Prefs.putString("USB_PRINT_INFO_DISPLAY", UsbConn.getDisPlayName(selectDevice));
                    Prefs.putBoolean("IS_PRINT", true);
                    Prefs.putInt("PRINT_TYPE", 3);
                    VbeUtil.startActivity(UsbPrintConfigActivity.this, UsbPrintActivity.class);
                    // Finishing after the start keeps back navigation from returning to this
                    // screen.
                    finish();
                } else {
                    showToast(getString(R.string.select_device));
                }
            }
        });
        View iminPrintText = findViewById(R.id.imin_print_text);
        iminPrintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("TAG", "onClick " + selectDevice);
                if (selectDevice != null) {
                    new Thread() {

                        @Override
                        public void run() {
                            // The feature is keyed by the device name here, while UsbPrintActivity
                            // keys it by ConnFeatureCache.getUsbDeviceFeature.
                            final DevConnFeature devConnFeature = ConnFeatureCache.makeUsbFeature(selectDevice.getDeviceName(), selectDevice);
                            WtPrinterSdk.getDefault().connectDevice(AutoConnController.ConnType.TYPE_USB_TICKET, devConnFeature, new ConnectCallback() {
                                @Override
                                public void onConnSuccess() {
                                    Log.e("TAG", "onConnSuccess ");

                                    WtPrinterSdk.getDefault().print(devConnFeature, TestTicketParam.make());

                                    // The USB ticket connection is closed right after the print
                                    // call, so each test reconnects.
                                    WtPrinterSdk.getDefault().onDisConnect(AutoConnController.ConnType.TYPE_USB_TICKET.getType());


                                }

                                @Override
                                public void onConnError(int errorCode, final String msg) {
                                    Log.e("TAG", "onConnError " + errorCode + " " + msg);

                                    // The field is copied first so an onDestroy that nulls it
                                    // between the check and the post cannot cause a null
                                    // dereference; the toast then runs on the main thread.
                                    final Handler h = handler;
                                    if (h != null) {
                                        h.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(UsbPrintConfigActivity.this, msg, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });
                            // No Runnable was given to this Thread, so super.run() adds nothing.
                            super.run();
                        }
                    }.start();

                } else {
                    showToast(getString(R.string.select_device));
                }
            }
        });

    }

    private boolean checkIp(String ip) {
        // Only emptiness is checked: null and "" give false, any other text, IP-shaped or not,
        // gives true.
        return !TextUtils.isEmpty(ip);
    }


    /**
     * Set only by the spinner's selection listener and read by both buttons; stays null until a
     * real device entry is selected.
     */
    UsbDevice selectDevice;


    @Override
    protected void onResume() {
        super.onResume();
    }
}
