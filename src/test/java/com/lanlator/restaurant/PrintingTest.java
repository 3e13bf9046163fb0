package com.lanlator.restaurant;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.imin.printer.PrinterHelper;
import com.lanlator.restaurant.printer.DeviceListActivity;
import com.lanlator.restaurant.printer.IminActivity;
import com.lanlator.restaurant.printer.NetworkPrintActivity;
import com.lanlator.restaurant.printer.NetworkPrintConfigActivity;
import com.lanlator.restaurant.printer.SunMiActivity;
import com.lanlator.restaurant.printer.UsbPrintActivity;
import com.lanlator.restaurant.printer.UsbPrintConfigActivity;
import com.lanlator.restaurant.printer.zijiang.BluetoothService;
import com.lanlator.restaurant.receiver.PrinterService;
import com.lanlator.restaurant.sunmi.BarCodeActivity;
import com.lanlator.restaurant.ui.activity.LoginActivity;
import com.pixplicity.easyprefs.library.Prefs;
import com.sunmi.peripheral.printer.SunmiPrinterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The printer screens and their test prints; the receipt of an accepted order. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    /** Launches and waits for the login screen, however long the splash takes on a busy host. */
    static Device launch() {
        Device device = Device.launch();
        device.idleUntil(() -> device.top() instanceof LoginActivity);
        return device;
    }

    static Device login() {
        Device device = launch();
        synchronized (Device.backend().store) {
            // within the hours before delivery in which an accepted order is printed
            Device.backend().store.order("100000000101").addProperty("deliveryTime", OrdersTest.lateToday());
            Device.backend().store.order("100000000102").addProperty("deliveryTime", OrdersTest.lateToday());
        }
        device.type("et_phone", "demo").type("et_pwd", "123456").tap("tv_login");
        device.idleUntil(() -> device.top() instanceof MainActivity);
        return device.idle(500);
    }

    /** Settings, the print row, and the printer type at index in the dialog. */
    static Device choosePrinter(int index) {
        Device device = login().menu("menu_setting").tap("set_print");
        ListView list = ((AlertDialog) device.dialog()).getListView();
        shadowOf(list).performItemClick(index);
        return device.idle(300);
    }

    static String journal(List<String> journal) {
        synchronized (journal) {
            return String.join("\n", journal);
        }
    }

    @Test
    public void printRowStoresTheTypeAndOpensItsScreen() {
        Device device = choosePrinter(0);
        assertTrue(device.top() instanceof SunMiActivity);
        device.back().tap("set_print");
        assertTrue(device.top() instanceof SunMiActivity);
        assertEquals(0, Prefs.getInt("PRINT_TYPE", -1));
    }

    @Test
    public void sunmiScreensPrintTheirTests() {
        Device device = choosePrinter(0);
        device.idleUntil(() -> "打印机已连接".equals(device.text("sunmi_status")));
        SunmiPrinterStandIn.JOURNAL.clear();
        device.tap("sunmi_test");
        device.tap("sunmi_barcode").type("bc_text_content", "6901234567892").tap("btn_prtbarcode");
        assertTrue(device.top() instanceof BarCodeActivity);
        device.back().tap("sunmi_qrcode").type("qr_text_content", "https://example.org").tap("btn_scqr");
        device.back().tap("sunmi_info");
        String printed = journal(SunmiPrinterStandIn.JOURNAL);
        assertTrue(printed, printed.contains("测试样张"));
        assertTrue(printed, printed.contains("barcode(8,162,2,2): 6901234567892"));
        assertTrue(printed, printed.contains("qr(8,1): https://example.org"));
    }

    @Test
    public void iminScreenFeedsAndPrintsTestText() {
        Device device = choosePrinter(1);
        assertTrue(device.top() instanceof IminActivity);
        assertEquals("打印机已连接", device.text("imin_print_status"));
        PrinterHelper.JOURNAL.clear();
        device.tap("imin_feed_paper").tap("imin_print_text");
        String printed = journal(PrinterHelper.JOURNAL);
        assertTrue(printed, printed.contains("feed 100\ntextBitmap(26,0): 这里是唐人街外卖商家版\nThis is LanlaTor Merchants App\nfeed 100\ncut"));
    }

    @Test
    public void acceptingAfterChoosingAPrinterPrintsTheReceipt() {
        Device device = choosePrinter(1);
        assertTrue(((Switch) device.find("swt_imin")).isChecked());
        device.back().back();
        PrinterHelper.JOURNAL.clear();
        OrdersTest.tapIn(device, "1101", "tv_start").tap("OK");
        device.idleUntil(() -> journal(PrinterHelper.JOURNAL).contains("Printed at"));
        String printed = journal(PrinterHelper.JOURNAL);
        String sn = Device.backend().store.list("orders", o -> o.has("_acceptedAt")).get(0).get("orderSn").getAsString();
        assertTrue(printed, printed.contains("textBitmap(48,1): " + sn));
        assertTrue(printed, printed.contains("columns: [Total, "));
    }

    @Test
    public void ticketThatFindsNoPrinterDoesNotHoldUpTheNext() {
        Device device = choosePrinter(1);
        device.back().back();
        PrinterHelper.getInstance().deInitPrinterService(device.top());
        OrdersTest.tapIn(device, "1101", "tv_start").tap("OK");
        assertTrue(device.idleUntil(() -> "Printer not connected".equals(Device.toast())));
        PrinterHelper.getInstance().initPrinterService(device.top(), null);
        PrinterHelper.JOURNAL.clear();
        OrdersTest.tapIn(device, "1102", "tv_start").tap("OK");
        assertTrue(device.idleUntil(() -> journal(PrinterHelper.JOURNAL).contains("textBitmap(48,1): 1102")));
    }

    /** Opens a screen the app has no opener for, by its intent, from the login screen. */
    static Device open(Class<?> screen) {
        Device device = launch();
        device.top().startActivity(new Intent(device.top(), screen));
        return device.idle(300);
    }

    /** A printer on 127.0.0.1:9100 that keeps what each connection sends. */
    static class Listener implements AutoCloseable {
        final ServerSocket server;
        final List<byte[]> tickets = Collections.synchronizedList(new ArrayList<>());

        Listener() throws IOException {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", 9100));
            new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        tickets.add(s.getInputStream().readAllBytes());
                    } catch (IOException ignored) {
                    }
                }
            }).start();
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    @Test
    public void networkConfigTestsAndSavesTheAddress() throws IOException {
        try (Listener printer = new Listener()) {
            Device device = open(NetworkPrintActivity.class);
            assertTrue(device.top() instanceof NetworkPrintConfigActivity);
            device.type("txt_ip", "127.0.0.1").tap("imin_print_text");
            device.idleUntil(() -> !printer.tickets.isEmpty());
            assertTrue(new String(printer.tickets.get(0), StandardCharsets.ISO_8859_1).contains("Test ticket"));
            device.tap("imin_print_close");
            assertTrue(device.top() instanceof NetworkPrintActivity);
            assertEquals("127.0.0.1", device.text("device"));
            assertEquals(2, Prefs.getInt("PRINT_TYPE", -1));
        }
    }

    @Test
    public void networkTestTicketIsEscPos() throws IOException {
        Prefs.putString("NET_PRINT_IP", "127.0.0.1");
        try (Listener printer = new Listener()) {
            Device device = open(NetworkPrintActivity.class);
            device.tap("imin_print_text");
            device.idleUntil(() -> !printer.tickets.isEmpty());
            String ticket = new String(printer.tickets.get(0), StandardCharsets.ISO_8859_1);
            // ESC @ twice, ESC a 1 (centre), then the title, the order number and the amount
            assertTrue(ticket, ticket.matches("\u001b@\u001b@\u001ba\u0001Test ticket\n\n\\d{14}\n\n0\\.00\n\n"));
        }
    }

    /** Keeps the connection the app opens to a USB device, whose sent bytes a test reads. */
    @Implements(UsbManager.class)
    public static class UsbSpy extends ShadowUsbManager {
        static UsbDeviceConnection opened;

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return opened = super.openDevice(device);
        }
    }

    /** What the app sent over the USB connection it opened last. */
    static InputStream usbSent() {
        return UsbSpy.opened == null ? null : ((ShadowUsbDeviceConnection) Shadow.extract(UsbSpy.opened)).getOutgoingDataStream();
    }

    static String readAll(InputStream in) throws IOException {
        byte[] data = new byte[in.available()];
        int n = in.read(data);
        return new String(data, 0, Math.max(n, 0), StandardCharsets.ISO_8859_1);
    }

    static int available(InputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            return 0;
        }
    }

    @Test
    @Config(shadows = UsbSpy.class)
    public void usbScreenListsTheAddedPrinterAndPrintsItsTest() throws Exception {
        UsbInterface port = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        port.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{port});
        UsbDevice printer = new UsbDevice.Builder("/dev/bus/usb/001/002", 1155, 22304, 0, 0, 0, "Maker", "Printer",
                "1.0", new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(printer, true);
        UsbSpy.opened = null;

        Device device = open(UsbPrintActivity.class);
        assertTrue(device.top() instanceof UsbPrintConfigActivity);
        assertEquals("Printer(1155:22304)", ((TextView) ((Spinner) device.find("spinner")).getSelectedView()).getText().toString());
        device.tap("imin_print_close");
        assertTrue(device.top() instanceof UsbPrintActivity);
        device.tap("imin_print_text");
        device.idleUntil(() -> usbSent() != null && available(usbSent()) > 0);
        device.idle(200);
        String sent = readAll(usbSent());
        assertTrue(sent, sent.contains("Test ticket"));
    }

    @Test
    public void bluetoothListPicksTheBondedPrinterAndPrintsTheTestPage() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("BT Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        Device device = open(DeviceListActivity.class);
        ListView paired = (ListView) device.find("paired_devices");
        assertEquals("BT Printer\n00:11:22:33:44:55", paired.getItemAtPosition(0));
        shadowOf(paired).performItemClick(0);
        device.idle(100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<PrinterService> service = Robolectric.buildService(PrinterService.class, started).create().startCommand(0, 1);
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        device.idleUntil(() -> available(sink) > 0);
        String sent = readAll(sink);
        assertTrue(sent, sent.contains("Congratulations!"));
        assertTrue(sent, sent.endsWith("\u001dVB\u0001\u001b@"));
        service.destroy();
        assertFalse(socket.isConnected());
    }
}
