/*
 * Drives a Bluetooth receipt printer through one shared instance. initPrint creates the
 * BluetoothService and reconnects to the address saved in Prefs, connectDevice opens a link and
 * records its address, and disconnectPrint stops the service and forgets that address. Connection
 * state arrives asynchronously as Handler messages, which update PRINT_STATUS, the device name and
 * the registered listener, and turn queued resource ids into toasts. Every print path ends in
 * SendDataString or SendDataByte, which refuse to send unless the connection state is 3. Alignment
 * and character size are set by writing into shared static command arrays, so each send uses
 * whatever value was last written there.
 */
package com.lanlator.restaurant.printer.zijiang;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.CommonOrderAdapter;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.Promotion;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import zj.com.customize.sdk.Other;

public class ZiJiangPrintHelper {

    /**
     * Eagerly built singleton. The private constructor leaves getInstance as the only way in, so
     * connection state, the handler and the listener are shared by every caller.
     */
    private static ZiJiangPrintHelper ziJiangPrintHelper = new ZiJiangPrintHelper();
    private ZiJiangPrintHelper(){};
    public static ZiJiangPrintHelper getInstance(){
        return ziJiangPrintHelper;
    }

    /**
     * Holds a single listener. setStatusChangedListener replaces it, and the handler calls it
     * after every state change or lost connection.
     */
    private OnStatusChangedListener statusChangedListener;
    /**
     * Created once by initPrint and never set back to null, so later initPrint calls, even after
     * disconnectPrint, keep using this same service.
     */
    private BluetoothService mService = null;
    /**
     * Mirror of the last state the service reported: it is set to msg.arg1 on each state change
     * and forced to 0 when the connection is lost. SendDataString compares it with 3.
     */
    public int PRINT_STATUS = 0;
    /**
     * Bundle key under which a MESSAGE_DEVICE_NAME message carries the connected device's name.
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    /**
     * Pixel size of the QR bitmap built by SendQRCode. It is also passed as the print width when
     * that bitmap is converted.
     */
    private static final int QR_WIDTH = 200;
    private static final int QR_HEIGHT = 200;
    /**
     * Message codes the handler switches on. READ and WRITE have no case there, and UNABLE_CONNECT
     * is handled as a no-op.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    private String mConnectedDeviceName = "";
    private BluetoothAdapter mBluetoothAdapter = null;
    private Context mContext;
    /**
     * Chooses between the 58 mm and the wider layouts in Print_BMP, PrintTable and Print_Ex. It is
     * true until setIs58mm changes it.
     */
    private static boolean is58mm = true;

    /**
     * Printer command byte sequences addressed by position through sendCommand, so inserting or
     * removing a row shifts every index used elsewhere. Going by the inline labels, index 4
     * cancels and 5 sets double height and width, while 8 cancels and 9 selects bold.
     */
    final byte[][] byteCommands = {
            //复位打印机
            {0x1b, 0x40, 0x0a},
            //打印并换行（走纸）
            {0x0a},
            //选择字体A
            {0x1b, 0x4d, 0x00},
            //选择字体B
            {0x1b, 0x4d, 0x01},
            //取消倍高倍宽
            {0x1d, 0x21, 0x00},
            //设置倍高倍宽
            {0x1d, 0x21, 0x11},
            //设置3倍字
            {0x1d, 0x21, 0x22},
            //设置4倍字
            {0x1d, 0x21, 0x33},
            //取消加粗模式
            {0x1b, 0x45, 0x00},
            //选择加粗
            {0x1b, 0x45, 0x01},
            //取消上下颠倒打印
            {0x1b, 0x7b, 0x00},
            //选择上下颠倒打印
            {0x1b, 0x7b, 0x01},
            //取消黑白反显
            {0x1d, 0x42, 0x00},
            //选择黑白反显
            {0x1d, 0x42, 0x01},
            //取消顺时针旋转90度
            {0x1b, 0x56, 0x00},
            //选择顺时针旋转90度
            {0x1b, 0x56, 0x01},
            /////切纸///////
            {0x0a,0x1d,0x56,0x42,0x01,0x0a},
            {0x1b,0x42,0x03,0x03},
            /////打开钱箱///////
            {0x1b,0x70,0x00,0x50,0x50},
            {0x10,0x14,0x00,0x05,0x05},
            /////取消汉字模式//////
            {0x1C,0x2E},
            /////选择汉字模式///
            {0x1C,0x26},
            {0x1f,0x11,0x04},
            {0x1b,0x63,0x35,0x01},
            {0x1b,0x63,0x35,0x00},
            /////选择下划线/////
            {0x1B,0x2D,0X02,0x1C,0x2D,0X02},
            /////取消下划线/////
            {0x1B,0X2D,0X00,0x1C,0x2D,0X00},
            {0x1F,0x11,0x03}
    };

    /**
     * Charset this class uses whenever it encodes a string itself, in SendDataString, PrintTable
     * and Print_Ex.
     */
    private static final String CHINESE = "GBK";
    private static final String THAI = "CP874";
    private static final String KOREAN = "EUC-KR";
    private static final String BIG5 = "BIG5";

    /**
     * 处理蓝牙服务发来的状态消息
     */
    @SuppressWarnings("all")
    Handler mHandler = new Handler() {
        // Runs on the looper of the thread on which the singleton was built, because the Handler
        // is created without an explicit looper. Both a state change and a lost connection update
        // PRINT_STATUS before notifying the listener, so the listener always reads the new value.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    Log.i("Blutooth", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    PRINT_STATUS = msg.arg1;
                    if (statusChangedListener != null){
                        statusChangedListener.onChange();
                    }
                    break;
                case MESSAGE_CONNECTION_LOST:
                    PRINT_STATUS = 0;
                    if (statusChangedListener != null){
                        statusChangedListener.onChange();
                    }
                    break;
                case MESSAGE_UNABLE_CONNECT:
                    break;
                case MESSAGE_DEVICE_NAME:
                    // The name arrives in the message's Bundle under DEVICE_NAME and is kept for
                    // getConnectedDeviceName.
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Log.i("Blutooth", "Connected Name: " + mConnectedDeviceName);
                    break;
                case MESSAGE_TOAST:
                    // Only an Integer payload is shown, and it is treated as a string resource id.
                    // The send methods post R.string ids this way, so the toast appears on the
                    // handler's thread whichever thread printed.
                    if (msg.obj instanceof Integer){
                        VbeUtil.toastShortMessage(mContext, (int) msg.obj);
                    }
                    break;
            }
        }
    };

    /** 初始化蓝牙 */
    public void initPrint(Context context) {
        // Context and adapter are refreshed on every call, but the service is created only on the
        // first call. That first creation also reconnects automatically when Prefs holds an
        // address saved by connectDevice.
        mContext = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mService == null) {
            mService = new BluetoothService(context, mHandler);
            String address = Prefs.getString("PRINT_ADDRESS", "");
            if (!VbeUtil.isNullOrEmpty(address)) {
                connectDevice(Prefs.getString("PRINT_ADDRESS", ""));
            }
        }
    }

    public void connectPrint() {
        // Does nothing until initPrint has created the service.
        if (mService != null) {
            mService.start();
        }
    }


    public void disconnectPrint() {
        // Stops the service, drops every message already queued on the handler so no pending state
        // change or toast is delivered, and clears the saved address so a later service creation
        // does not reconnect. The service object itself is kept.
        if (mService != null) {
            mService.stop();
        }
        mHandler.removeCallbacksAndMessages(null);
        Prefs.putString("PRINT_ADDRESS", "");
    }

    public void connectDevice(String address) {
        // Calls made before initPrint are silently ignored. So are addresses that
        // BluetoothAdapter.checkBluetoothAddress rejects, since it accepts only the upper-case,
        // colon-separated six-byte form.
        if (mService != null) {
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                BluetoothDevice device = mBluetoothAdapter
                        .getRemoteDevice(address);
                if (device != null) {
                    // Attempt to connect to the device
                    mService.connect(device);
                    // The address is saved as soon as the connect request is issued, before the
                    // service reports success. A failed attempt is therefore retried by the next
                    // initPrint that creates the service.
                    Prefs.putString("PRINT_ADDRESS", address);
                }
            }
        }
    }


    /**
     * Writes one row of byteCommands. The index must lie within the table or the array access
     * throws.
     */
    public void sendCommand(int index) {
        SendDataByte(byteCommands[index]);
    }

    /**
     * Always 32 dashes plus a newline, whatever the paper width setting.
     */
    private void printLine() {
        SendDataString("--------------------------------\n");
    }

    /**
     * Uses byteCommands row 9 to turn bold on and row 8 to turn it off.
     */
    private void enableBold(boolean b) {
        if (b) {
            sendCommand(9);
        } else {
            sendCommand(8);
        }
    }

    private enum Align {
        LEFT, CENTER, RIGHT
    }


    /**
     * Writes the alignment code into byte 2 of the shared static Command.ESC_Align array before
     * sending it. The value stays there, so any later raw send of that array in this class reuses
     * it.
     */
    private void setAlign(Align alig) {
        switch (alig) {
            case LEFT:
                Command.ESC_Align[2] = 0x00;
                break;
            case CENTER:
                Command.ESC_Align[2] = 0x01;
                break;
            case RIGHT:
                Command.ESC_Align[2] = 0x02;
                break;

        }
        SendDataByte(Command.ESC_Align);
    }


    /**
     * 打印
     * Send raw byte data
     */
    public void SendDataByte(byte[] data) {
        // Asks the service for its state: any value other than 3 posts a not-connected toast and
        // drops the data instead of queuing it. A null array is skipped silently. printOrder sends
        // step by step, so a disconnected printer produces one toast per step.
        if (mService.getState() != 3) {
            Message message = mHandler.obtainMessage(MESSAGE_TOAST);
            message.obj = R.string.not_connected;
            mHandler.sendMessage(message);
            return;
        }
        if (data != null) {
            mService.write(data);
        }
    }

    /**
     * Checks the mirrored PRINT_STATUS rather than the service, then encodes the text as GBK and
     * passes it to SendDataByte, which checks the service state again. An empty string sends
     * nothing. Characters GBK cannot map are replaced by String.getBytes instead of throwing.
     */
    @SuppressWarnings("all")
    public void SendDataString(String data) {
        if (PRINT_STATUS != 3) {
            Message message = mHandler.obtainMessage(MESSAGE_TOAST);
            message.obj = R.string.not_connected;
            mHandler.sendMessage(message);
            return;
        }

        // 发送数据
        if (data.length() > 0) {
            try {
                SendDataByte(data.getBytes(CHINESE));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    /** 打印订单 */
    public void printOrder(Context context, OrderCard orderCard, boolean isDineIn) {
        // Only a service that was never created is caught here. A created but disconnected service
        // falls through, and each send below is dropped with a toast. The order of the sends
        // matters because each command changes printer state that stays in effect for all the text
        // after it.
        if (mService == null) {
            Message message = mHandler.obtainMessage(MESSAGE_TOAST);
            message.obj = R.string.ttf_printer_not_connected;
            mHandler.sendMessage(message);
            return;
        }

        // The printer is reset, centred and set to normal size (row 4) first, so that settings
        // left by an earlier job do not carry into this ticket.
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
        setAlign(Align.CENTER);
            sendCommand(4);

            // The remote logo prints centred at the top; printLogo blocks the calling thread while
            // the image is fetched.
            printLogo(context, orderCard.getLogo());

            // Row 5 makes both the order number and the restaurant name double height and width;
            // row 4 below returns to normal size.
            sendCommand(5);
            SendDataString(orderCard.getOrderSn() + "\n\n");
            setAlign(Align.LEFT);
            SendDataString(orderCard.getRestaurantName()+"\n\n");
            sendCommand(4);
            // Dine-in tickets show the table number. Other orders show a pickup line only when
            // getDishPickTime is non-empty, and for self-pickup orders that line prints
            // getDeliveryTime instead.
            if (isDineIn) {
                SendDataString(context.getString(R.string.nf_in_order )+ "\n");
                SendDataString(context.getString(R.string.nn_tab_num )+ "：" + orderCard.getTableNo() + "\n");
            } else {
                if (!VbeUtil.isNullOrEmpty(orderCard.getDishPickTime())) {
                    SendDataString(context.getString(R.string.sn_pickup_time) + (orderCard.isSelfPickup() ?
                            orderCard.getDeliveryTime() : orderCard.getDishPickTime()) + "\n");
                }
            }
            printLine();
            // The remark comes from CommonOrderAdapter.getDishware, built from the order remark
            // and the dishware number. The line is omitted when the result is null or empty.
            String dishware = CommonOrderAdapter.getDishware(orderCard.getOrderRemark(), orderCard.getDishwareNumber());
            if (!VbeUtil.isNullOrEmpty(dishware)) {
                SendDataString(context.getString(R.string.order_remarks ) + dishware + "\n");
            }
            if (!VbeUtil.isNullOrEmpty(orderCard.getRestaurantManualPromotionDesc())) {
                SendDataString(context.getString(R.string.manual_activity ) + orderCard.getRestaurantManualPromotionDesc() + "\n");
            }
            printLine();
            setAlign(Align.CENTER);
            // Total quantity sums getDishCount over all dishes. For example, counts 2 and 3 give 5
            // and select the plural template, which takes both the count and the consignee. A
            // total of exactly 1 selects the singular template, which takes only the consignee. A
            // total of 0 also uses the plural template.
            int count = 0;
            for (int i = 0; i < orderCard.getOrderDishLists().size(); i++) {
                count = count + orderCard.getOrderDishLists().get(i).getDishCount();
            }
            if (count == 1) {
                SendDataString(String.format(context.getString(R.string.print_1_item_for_consignee), orderCard.getConsignee()) + "\n");
            } else {
                SendDataString(String.format(context.getString(R.string.print_x_items_for_consignee), count, orderCard.getConsignee()) + "\n");
            }
            printLine();
            enableBold(true);
            // Header spacing depends on an exact zh_CN locale match. That locale gets eight spaces
            // between the column titles; every other locale, including zh_TW, gets four.
            if (context.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                SendDataString(context.getString(R.string.ttf_commodity ) + "        " + context.getString(R.string.ttf_num ) + "        " + context.getString(R.string.ttf_price ) + "\n");
            } else {
                SendDataString(context.getString(R.string.ttf_commodity ) + "    " + context.getString(R.string.ttf_num ) + "    " + context.getString(R.string.ttf_price ) + "\n");
            }
            enableBold(false);
            setAlign(Align.LEFT);
            printLine();
            // For each dish, same counts how many dishes in the whole list share its nickname,
            // itself included. A null nickname on dish i throws inside the try, leaving same at 0,
            // and the empty check below then skips its header.
            for (int i = 0; i < orderCard.getOrderDishLists().size(); i++) {
                int same = 0;
                try {
                    for (int j = 0; j < orderCard.getOrderDishLists().size(); j++) {
                        if (orderCard.getOrderDishLists().get(i).getNickName()
                                .equals(orderCard.getOrderDishLists().get(j).getNickName())) {
                            same++;
                        }
                    }
                } catch (Exception e) {
                }
                OrderDishList dish = orderCard.getOrderDishLists().get(i);
                if (!VbeUtil.isNullOrEmpty(dish.getNickName())) {
                    // A shop header prints at the first dish and whenever the nickname differs
                    // from the previous dish's, so headers come out right only if the list is
                    // grouped by nickname. For nicknames A, A, B the headers are A with 2 at index
                    // 0 and B with 1 at index 2; A, B, A prints an A header twice, each showing 2.
                    if (i == 0) {
                        enableBold(true);
                        SendDataString("【" + dish.getNickName() + "】" + String.format(context.getString(R.string.stt_some_shop ), same + "") + "\n");
                        enableBold(false);
                    } else {
                        if (!dish.getNickName().equals(orderCard.getOrderDishLists().get(i - 1).getNickName())) {
                            enableBold(true);
                            SendDataString("\n【" + dish.getNickName() + "】" + String.format(context.getString(R.string.stt_some_shop ), same + "") + "\n");
                            enableBold(false);
                        }
                    }
                }
                // A dish with sub-items prints its name, a right-aligned arrow line with quantity
                // and price, an optional remark, and then each sub-item. Quantities above 1 are
                // wrapped in brackets, and the price is left out when Config.hasNum rejects it.
                if (dish.getDishItemList() != null && dish.getDishItemList().size() > 0) {
                    // The fixed bracketed tag is prefixed only when isms() is true.
                    SendDataString( (dish.isms() ? "【秒杀】" : "") + dish.getDishName() + "\n");

                    setAlign(Align.RIGHT);
                    if (dish.getDishCount() > 1) {
                        SendDataString( "↑------   【×" + dish.getDishCount() + "】       " + (Config.hasNum(dish.getDishPrice()) ? Config.currency + dish.getDishPrice() : "") + "\n");
                    } else {
                        SendDataString( "↑------   ×" + dish.getDishCount() + "         " + (Config.hasNum(dish.getDishPrice()) ? Config.currency + dish.getDishPrice() : "") + "\n");
                    }
                    setAlign(Align.LEFT);
                    if (!TextUtils.isEmpty(dish.getDishRemark())) {
                        SendDataString( context.getString(R.string.order_remark ) + dish.getDishRemark() + "\n");
                    }
                    for (int k = 0; k < dish.getDishItemList().size(); k++) {
                        SendDataString( ( dish.getDishItemList().get(k).getItemName() + "\n"));
                        setAlign(Align.RIGHT);
                        // Both the quantity and the price of a sub-item are multiplied by the dish
                        // count. An item count of 2 on a dish ordered 3 times prints 【×6】; an item
                        // price of 1.5 on that dish becomes 4.5 before Config.sprice formats it.
                        if (dish.getDishItemList().get(k).getItemCount() * dish.getDishCount() > 1) {
                            SendDataString( "  【×" + dish.getDishItemList().get(k).getItemCount() * dish.getDishCount() + "】" + "       " + (Config.hasNum(dish.getDishItemList().get(k).getItemPrice()) ? Config.currency + Config.sprice(Double.valueOf(Double.valueOf(dish.getDishItemList().get(k).getItemPrice()) * dish.getDishCount())) : "") + "\n");
                        } else {
                            SendDataString( "   ×" + dish.getDishItemList().get(k).getItemCount() * dish.getDishCount() + "         "  + (Config.hasNum(dish.getDishItemList().get(k).getItemPrice()) ? Config.currency + Config.sprice(Double.valueOf(Double.valueOf(dish.getDishItemList().get(k).getItemPrice()) * dish.getDishCount())) : "") + "\n");
                        }
                        setAlign(Align.LEFT);
                    }
                } else {
                    // A plain dish appends getDishExtra to its name on the same line; its quantity
                    // line follows the same bracket rule as above.
                    SendDataString((dish.isms() ? "【秒杀】" : "") + dish.getDishName() + " " + dish.getDishExtra() + "\n");
                    setAlign(Align.RIGHT);
                    if (dish.getDishCount() > 1) {
                        SendDataString("↑------   【×" + dish.getDishCount() + "】       " + (Config.hasNum(dish.getDishPrice()) ? Config.currency + dish.getDishPrice() : "") + "\n");
                    } else {
                        SendDataString("↑------   ×" + dish.getDishCount() + "         " + (Config.hasNum(dish.getDishPrice()) ? Config.currency + dish.getDishPrice() : "") + "\n");
                    }
                    setAlign(Align.LEFT);
                    if (!TextUtils.isEmpty(dish.getDishRemark())) {
                        SendDataString( context.getString(R.string.order_remark ) + dish.getDishRemark() + "\n");
                    }
                }
                SendDataString("\n");
            }
            printLine();
            setAlign(Align.RIGHT);
            SendDataString( context.getString(R.string.order_dish_count2 ) + "    " + Config.currency + orderCard.getDishAmount() + "\n");

            // hasExtraFee records whether any of the four fee lines below printed, so the
            // separator is added only when at least one did.
            boolean hasExtraFee = false;
            if (!VbeUtil.isNullOrEmpty(orderCard.getConsumeTax())) {
                SendDataString( String.format(context.getString(R.string.print_GST), orderCard.getGst()) + "    "
                        + Config.currency + orderCard.getConsumeTax() + "\n");
                hasExtraFee = true;
            }
            if (!VbeUtil.isNullOrEmpty(orderCard.getPackageFee())) {
                SendDataString( context.getString(R.string.ware_amount ) + "    " + Config.currency + orderCard.getPackageFee() + "\n");
                hasExtraFee = true;
            }
            // The delivery fee prints for a self-delivery platform, a buffet order or a self-rider
            // restaurant. getFirstRestaurant is evaluated only when the first two tests fail.
            if (Config.hasSelfRider2(orderCard.getDeliveryPlatform())
                    || "buffet".equals(orderCard.getOrderType())
                    || Config.hasSelfRider(orderCard.getBelongTo(), String.valueOf(orderCard.getFirstRestaurant().getRestaurantId()))) {
                SendDataString( context.getString(R.string.delivery_fee) + "    " + Config.currency + orderCard.getDeliveryFee() + "\n");
                hasExtraFee = true;
            }
            // The platform packaging fee is shown only to admin users, and only when
            // VbeUtil.isPlusDouble accepts the value.
            if (Config.isAdminUser() && VbeUtil.isPlusDouble(orderCard.getPlatformPackageFee())) {
                SendDataString( context.getString(R.string.plate_package) + "    " + Config.currency + orderCard.getPlatformPackageFee() + "\n");
                hasExtraFee = true;
            }
            if (hasExtraFee) {
                printLine();
            }
            // Null entries in the promotion list are skipped. Each printed line is the name, a
            // full-width colon and the amount string as supplied.
            if (orderCard.getOrderPromotionList() != null && orderCard.getOrderPromotionList().size() > 0) {
                for (Promotion promotion : orderCard.getOrderPromotionList()) {
                    if (promotion != null) {
                        SendDataString( promotion.getPromotionName() + "：  " + promotion.getPromotionAmountStr() + "\n");
                    }
                }
            }
            SendDataString( context.getString(R.string.order_dish_count ) + "    " + Config.currency + orderCard.getTotalAmount() + "\n");
            setAlign(Align.LEFT);
            printLine();
            // Address and consignee contact print only for orders that are not dine-in and that
            // either use self-delivery or carry the display flag "Y".
            if (!isDineIn && (Config.hasSelfRider2(orderCard.getDeliveryPlatform())
                    || Config.hasSelfRider(orderCard.getBelongTo(), String.valueOf(orderCard.getFirstRestaurant().getRestaurantId()))
                    || !TextUtils.isEmpty(orderCard.getIsDisplayMobileAndAddress()) && "Y".equals(orderCard.getIsDisplayMobileAndAddress()))) {
                SendDataString( context.getString(R.string.se_address) + "\n" + orderCard.getDeliveryAddress() + "\n");
                SendDataString( context.getString(R.string.se_people) + "\n" + orderCard.getConsignee() + "\n  " + orderCard.getMobile() + "\n");
            }
            // Cash orders whose pay status is not 1 get an extra bracketed line from
            // R.string.ttf_delivery.
            if ("CASH_PAY".equals(orderCard.getPayType()) && orderCard.getPayStatus() != 1) {
                SendDataString( "（" + context.getString(R.string.ttf_delivery) + "）\n");
            }
            setAlign(Align.CENTER);
            // Index 2 matches neither branch in printLogo, so this prints the logo_qr drawable.
            printLogo(context, 2);
            // Prints a fixed slogan line, encoded as GBK like all text here.
            SendDataString( "\n吃点好的，就用唐人街外卖\n");
            printLine();
            SendDataString( "\n" + context.getString(R.string.ttf_printing_time) + "：" + getNowDate() + "\n");
            // Cut, feed and reset close the ticket. The final reset returns the printer to its
            // defaults for the next job.
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(30));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
    }

    /**
     * Maps 0 to logo_01, 1 to logo_02 and any other index to logo_qr, then prints the decoded
     * drawable through Print_BMP.
     */
    private void printLogo(Context context, int index) {
        int mipmap = R.drawable.logo_qr;
        if (index == 0) {
            mipmap = R.drawable.logo_01;
        } else if (index == 1) {
            mipmap = R.drawable.logo_02;
        }

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), mipmap);
        Print_BMP(bmp);
    }

    /**
     * A null or empty URL prints nothing. submit().get() waits on the calling thread for Glide to
     * fetch and decode the image, and any failure, including an interrupted wait, is only logged.
     */
    private void printLogo(Context context, String logourl) {
        try {
            if (!TextUtils.isEmpty(logourl)) {
                Bitmap bmp = Glide.with(context).asBitmap().load(Uri.parse(logourl)).submit().get();
                Print_BMP(bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getNowDate() {
        // The pattern gives a 24-hour year-month-day hour:minute stamp in the default time zone. A
        // new formatter is made on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date());
    }

    /**
     * The sample text is chosen by R.string.strLang, read through mContext, which initPrint sets.
     * en and cn go through SendDataString and are encoded as GBK; hk, kor and thai are converted
     * by PrinterCommand.POS_Print_Text with BIG5, EUC-KR or CP874. Any other value prints nothing.
     */
    @SuppressWarnings("all")
    public void BluetoothPrintTest() {

        String strLang = mContext.getString(R.string.strLang);
        if (strLang.compareTo("en") == 0) {
            SendDataString("Division I is a research and development, production and services " +
                    "in one high-tech research and development," +
                    " production-oriented enterprises, specializing in POS terminals finance, retail," +
                    " restaurants, bars, songs and other areas, " +
                    "computer terminals, self-service terminal peripheral equipment R & D," +
                    " manufacturing and sales! \n company's organizational structure concise" +
                    " and practical, pragmatic style of rigorous, efficient operation. " +
                    "Integrity, dedication, unity, " +
                    "and efficient is the company's corporate philosophy, and constantly strive for today, vibrant," +
                    " the company will be strong scientific and technological strength, eternal spirit of entrepreneurship," +
                    " the pioneering and innovative attitude, " +
                    "confidence towards the international information industry, " +
                    "with friends to create brilliant information industry !!! \n\n\n");
        } else if (strLang.compareTo("cn") == 0) {
            SendDataString(
                    "我司是一家集科研开发、生产经营和服务于一体的高技术研发、生产型企业，专业从事金融、商业零售、餐饮、酒吧、歌吧等领域的POS终端、" +
                            "计算机终端、自助终端周边配套设备的研发、制造及销售！\n" +
                            "公司的组织机构简练实用，作风务实严谨，运行高效。诚信、敬业、团结、高效是公司的企业理念和不断追求" +
                            "今天，朝气蓬勃，公司将以雄厚的科技力量，永恒的创业精神，不断开拓创新的姿态，充满信心的朝着国际化信息产业领域，与朋友们携手共创信息产业的辉煌!!!\n\n\n" +
                            "");
        } else if (strLang.compareTo("hk") == 0) {
            SendDataByte(PrinterCommand.POS_Print_Text("我司是一家集科研開發、生產經營和服務於一體的高技術研發、生產型企業，" +
                    "專業從事金融、商業零售、餐飲、酒吧、歌吧等領域的POS終端、計算機終端、自助終端周邊配套設備的研發、製造及銷售！ \n" +
                    "公司的組織機構簡練實用，作風務實嚴謹，運行高效。誠信、敬業、團結、高效是公司的企業理念和不斷追求今天，朝氣蓬勃，公司將以雄厚的科技力量，" +
                    "永恆的創業精神，不斷開拓創新的姿態，充滿信心的朝著國際化信息產業領域，與朋友們攜手共創信息產業的輝煌!!!\n\n\n", "BIG5",
                    0, 0, 0, 0));
        } else if (strLang.compareTo("kor") == 0) {
            SendDataByte(PrinterCommand
                    .POS_Print_Text(
                            "부문 I는 금융, 소매, 레스토랑, 바, 노래 및 기타 분야, 컴퓨터 단말기, 셀프 서비스 터미널 주변 장치 POS 터미널을 전문으로 한 첨단 기술 연구 및 개발, 생산 지향적 인 기업의 연구 및 개발, 생산 및 서비스입니다 R & D, 제조 및 판매! \n 회사의 조직 구조의 간결하고 엄격한, 효율적인 운영의 실제, 실용적인 스타일. 무결성, 헌신, 단결, 효율적인 회사의 기업 철학이며, 지속적으로,활기찬,이 회사는 강력한 과학 기술 강도, 기업가 정신의 영원한 정신이 될 것입니다 오늘을 위해 노력, 개척과 혁신적인 태도, 국제 정보 산업을 향해 자신감, 친구와 함께 화려한 정보 산업을 만들 수 있습니다!!!\n\n\n",
                            "EUC-KR", 0, 0, 0, 0));
        } else if (strLang.compareTo("thai") == 0) {
            SendDataByte(PrinterCommand.POS_Print_Text(
                    "ส่วนฉันคือการวิจัยและการพัฒนาการผลิตและการบริการในการวิจัยหนึ่งที่มีเทคโนโลยีสูงและการพัฒนาสถานประกอบการผลิตที่มุ่งเน้นความเชี่ยวชาญในขั้ว POS การเงิน, ค้าปลีก, ร้านอาหาร, บาร์, เพลงและพื้นที่อื่น ๆ , เครื่องคอมพิวเตอร์, บริการตนเองขั้วอุปกรณ์ต่อพ่วง R & D, การผลิตและยอดขาย! \n กระชับโครงสร้าง บริษัท  ขององค์กรและการปฏิบัติในทางปฏิบัติของสไตล์อย่างเข้มงวดดำเนินงานมีประสิทธิภาพ ความซื่อสัตย์ทุ่มเทความสามัคคีและมีประสิทธิภาพคือปรัชญาขององค์กรของ บริษัท อย่างต่อเนื่องและมุ่งมั่นเพื่อวันนี้ที่สดใสของ บริษัท จะมีกำลังแรงขึ้นทางวิทยาศาสตร์และเทคโนโลยีที่แข็งแกร่งจิตวิญญาณนิรันดร์ของผู้ประกอบการที่มีทัศนคติที่เป็นผู้บุกเบิกและนวัตกรรมความเชื่อมั่นที่มีต่ออุตสาหกรรมข้อมูลระหว่างประเทศ กับเพื่อน ๆ ในการสร้างอุตสาหกรรมข้อมูลที่ยอดเยี่ยม!!!\n\n\n",
                    "CP874", 255, 0, 0, 0));
        }
    }

    /**
     * Converts the bitmap through PrintPicture.POS_PrintBMP with width 150 for 58 mm paper or 576
     * otherwise, and mode 0. A null bitmap, such as a failed decodeResource, is ignored.
     */
    public void Print_BMP(Bitmap bmp) {
        int nMode = 0;
        int nPaperWidth = is58mm ? 150 : 576;
        if (bmp != null) {
            byte[] data = PrintPicture.POS_PrintBMP(bmp, nPaperWidth, nMode);
            SendDataByte(data);
        }
    }


    /**
     * Prints a test table for the cn and en languages only. Each branch formats box-drawing rows,
     * encodes them as GBK and joins them with the init and ESC_Three commands into one buffer via
     * Other.byteArraysToBytes, so the table goes out in a single send, followed by the date and
     * Command.GS_V_m_n.
     */
    public void PrintTable() {
        String strLang = mContext.getString(R.string.strLang);
        // Sample values for the count cell. With %2d/%-3d, ex1 = 1 and ex2 = 222 become " 1/222",
        // six characters wide.
        Integer ex1 = 1;
        Integer ex2 = 222;
        if (strLang.compareTo("cn") == 0) {
            SimpleDateFormat ex3 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
            String date = ex3.format(new Date(System.currentTimeMillis()));
            // Six newlines follow the date before the final command is sent.
            date += "\n\n\n\n\n\n";

            // The 58 mm layout uses narrower padding than the other branch, for example %-4s
            // against %-12s for the first station cell.
            if (is58mm) {
                // Right alignment is written here, but ESC_Align is placed after the table rows in
                // the buffer. It therefore applies to the trailing newline and the date, and it
                // stays in the shared array for later sends.
                Command.ESC_Align[2] = 0x02;
                try {
                    byte[] str1 = String.format("┏━━┳━━━┳━━┳━━━━┓\n").getBytes(CHINESE);
                    byte[] str2 = String.format("┃发站┃%-4s┃到站┃%-6s┃\n", "深圳", "成都").getBytes(CHINESE);
                    byte[] str3 = String.format("┣━━╋━━━╋━━╋━━━━┫\n").getBytes(CHINESE);
                    byte[] str4 = String.format("┃件数┃%2d/%-3d┃单号┃%-8d┃\n", ex1, ex2, 555).getBytes(CHINESE);
                    byte[] str5 = String.format("┣━━┻┳━━┻━━┻━━━━┫\n").getBytes(CHINESE);
                    byte[] str6 = String.format("┃收件人┃%-12s┃\n", "【送】测试/测试人").getBytes(CHINESE);
                    byte[] str7 = String.format("┣━━━╋━━┳━━┳━━━━┫\n").getBytes(CHINESE);
                    byte[] str8 = String.format("┃业务员┃%-2s┃名称┃%-6s┃\n", "测试", "深圳").getBytes(CHINESE);
                    byte[] str9 = String.format("┗━━━┻━━┻━━┻━━━━┛\n").getBytes(CHINESE);
                    byte[] str10 = "\n".getBytes(CHINESE);
                    byte[] s1 = Other.byteArraysToBytes(new byte[][]{Command.ESC_Init, Command.ESC_Three, str1, str2, str3, str4, str5, str6, str7, str8, str9, Command.ESC_Align, str10});
                    SendDataByte(s1);
                    SendDataString(date);
                    SendDataByte(Command.GS_V_m_n);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {
                Command.ESC_Align[2] = 0x02;
                try {
                    byte[] str1 = String.format("┏━━┳━━━━━━━┳━━┳━━━━━━━━┓\n").getBytes(CHINESE);
                    byte[] str2 = String.format("┃发站┃%-12s┃到站┃%-14s┃\n", "深圳", "成都").getBytes(CHINESE);
                    byte[] str3 = String.format("┣━━╋━━━━━━━╋━━╋━━━━━━━━┫\n").getBytes(CHINESE);
                    byte[] str4 = String.format("┃件数┃%6d/%-7d┃单号┃%-16d┃\n", ex1, ex2, 55555555).getBytes(CHINESE);
                    byte[] str5 = String.format("┣━━┻┳━━━━━━┻━━┻━━━━━━━━┫\n").getBytes(CHINESE);
                    byte[] str6 = String.format("┃收件人┃%-28s┃\n", "【送】测试/测试人").getBytes(CHINESE);
                    byte[] str7 = String.format("┣━━━╋━━━━━━┳━━┳━━━━━━━━┫\n").getBytes(CHINESE);
                    byte[] str8 = String.format("┃业务员┃%-10s┃名称┃%-14s┃\n", "测试", "深圳").getBytes(CHINESE);
                    byte[] str9 = String.format("┗━━━┻━━━━━━┻━━┻━━━━━━━━┛\n").getBytes(CHINESE);
                    byte[] str10 = "\n".getBytes(CHINESE);
                    byte[] s1 = Other.byteArraysToBytes(new byte[][]{Command.ESC_Init, Command.ESC_Three, str1, str2, str3, str4, str5, str6, str7, str8, str9, Command.ESC_Align, str10});
                    SendDataByte(s1);
                    SendDataString(date);
                    SendDataByte(Command.GS_V_m_n);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

        } else if (strLang.compareTo("en") == 0) {


            // Same structure as the cn branch with placeholder text; the date pattern uses slashes
            // instead of Chinese date characters.
            SimpleDateFormat ex3 = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ");
            String date = ex3.format(new Date(System.currentTimeMillis()));
            date += "\n\n\n\n\n\n";
            if (is58mm) {
                Command.ESC_Align[2] = 0x02;
                try {
                    byte[] str1 = String.format("┏━━┳━━━┳━━┳━━━━┓\n").getBytes(CHINESE);
                    byte[] str2 = String.format("┃XXXX┃%-6s┃XXXX┃%-8s┃\n", "XXXX", "XXXX").getBytes(CHINESE);
                    byte[] str3 = String.format("┣━━╋━━━╋━━╋━━━━┫\n").getBytes(CHINESE);
                    byte[] str4 = String.format("┃XXXX┃%2d/%-3d┃XXXX┃%-8d┃\n", ex1, ex2, 555).getBytes(CHINESE);
                    byte[] str5 = String.format("┣━━┻┳━━┻━━┻━━━━┫\n").getBytes(CHINESE);
                    byte[] str6 = String.format("┃XXXXXX┃%-18s┃\n", "【XX】XXXX/XXXXXX").getBytes(CHINESE);
                    byte[] str7 = String.format("┣━━━╋━━┳━━┳━━━━┫\n").getBytes(CHINESE);
                    byte[] str8 = String.format("┃XXXXXX┃%-2s┃XXXX┃%-8s┃\n", "XXXX", "XXXX").getBytes(CHINESE);
                    byte[] str9 = String.format("┗━━━┻━━┻━━┻━━━━┛\n").getBytes(CHINESE);
                    byte[] str10 = "\n".getBytes(CHINESE);
                    byte[] s1 = Other.byteArraysToBytes(new byte[][]{Command.ESC_Init, Command.ESC_Three, str1, str2, str3, str4, str5, str6, str7, str8, str9, Command.ESC_Align, str10});
                    SendDataByte(s1);
                    SendDataString(date);
                    SendDataByte(Command.GS_V_m_n);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {
                Command.ESC_Align[2] = 0x02;
                try {
                    byte[] str1 = String.format("┏━━┳━━━━━━━┳━━┳━━━━━━━━┓\n").getBytes(CHINESE);
                    byte[] str2 = String.format("┃XXXX┃%-14s┃XXXX┃%-16s┃\n", "XXXX", "XXXX").getBytes(CHINESE);
                    byte[] str3 = String.format("┣━━╋━━━━━━━╋━━╋━━━━━━━━┫\n").getBytes(CHINESE);
                    byte[] str4 = String.format("┃XXXX┃%6d/%-7d┃XXXX┃%-16d┃\n", ex1, ex2, 55555555).getBytes(CHINESE);
                    byte[] str5 = String.format("┣━━┻┳━━━━━━┻━━┻━━━━━━━━┫\n").getBytes(CHINESE);
                    byte[] str6 = String.format("┃XXXXXX┃%-34s┃\n", "【XX】XXXX/XXXXXX").getBytes(CHINESE);
                    byte[] str7 = String.format("┣━━━╋━━━━━━┳━━┳━━━━━━━━┫\n").getBytes(CHINESE);
                    byte[] str8 = String.format("┃XXXXXX┃%-12s┃XXXX┃%-16s┃\n", "XXXX", "XXXX").getBytes(CHINESE);
                    byte[] str9 = String.format("┗━━━┻━━━━━━┻━━┻━━━━━━━━┛\n").getBytes(CHINESE);
                    byte[] str10 = "\n".getBytes(CHINESE);
                    byte[] s1 = Other.byteArraysToBytes(new byte[][]{Command.ESC_Init, Command.ESC_Three, str1, str2, str3, str4, str5, str6, str7, str8, str9, Command.ESC_Align, str10});
                    SendDataByte(s1);
                    SendDataString(date);
                    SendDataByte(Command.GS_V_m_n);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Encodes the text into a 200×200 ZXing QR matrix with UTF-8 content and error correction
     * level H. Null or empty text returns before any work is done.
     */
    public void SendQRCode(String text) {
        if (VbeUtil.isNullOrEmpty(text)) {
            return;
        }
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bm = writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH,
                    QR_HEIGHT, hst);
            // Pixels are stored row by row at index y × 200 + x, so the module at x 5, y 2 lands
            // at index 405. Set modules become opaque black and all others opaque white.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bm.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }

                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // The bitmap is converted at its own width of 200. A line feed is sent first so the
            // code starts on a fresh line. Encoding errors are only logged.
            byte[] bytes = PrintPicture.POS_PrintBMP(bitmap, QR_WIDTH, 0);
            SendDataByte(Command.LF);
            SendDataByte(bytes);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印
     */
    public void Print_Ex() {
        // Prints a sample receipt for cn and en only. Each branch centres a barcode built by
        // PrinterCommand.getBarCommand, prints a heading at size byte 0x11 (the same value
        // byteCommands row 5 uses for double height and width), then prints body text at size 0x00
        // with left alignment.
        String strLang = mContext.getString(R.string.strLang);
        if (strLang.compareTo("cn") == 0) {
            SimpleDateFormat ex3 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
            String date = ex3.format(new Date(System.currentTimeMillis()));
            date += "\n\n\n\n\n\n";
            if (is58mm) {
                try {
                    byte[] command = PrinterCommand.getBarCommand("热敏打印机!", 0, 3, 6);
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(Command.ESC_Align);
                    SendDataByte(command);
                    SendDataByte(Command.ESC_Align);
                    // Command.GS_ExclamationMark and ESC_Align are shared static arrays, so each
                    // size or alignment change is undone by writing 0x00 back before the next
                    // block. Without that, the enlarged size would carry into every later send of
                    // these arrays.
                    Command.GS_ExclamationMark[2] = 0x11;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("NIKE专卖店\n" .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("门店号: 888888\n单据  S00003333\n收银员：1001\n单据日期：xxxx-xx-xx\n打印时间：xxxx-xx-xx  xx:xx:xx\n"
                            .getBytes(CHINESE));
                    SendDataByte("品名       数量    单价    金额\nNIKE跑鞋   10.00   899     8990\nNIKE篮球鞋 10.00   1599    15990\n"
                            .getBytes(CHINESE));
                    SendDataByte("数量：                20.00\n总计：                16889.00\n付款：                17000.00\n找零：                111.00\n"
                            .getBytes(CHINESE));
                    SendDataByte("公司名称：NIKE\n公司网址：www.xxx.xxx\n地址：深圳市xx区xx号\n电话：0755-11111111\n服务专线：400-xxx-xxxx\n================================\n"
                            .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("谢谢惠顾,欢迎再次光临!\n" .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("(以上信息为测试模板,如有苟同，纯属巧合!)\n" .getBytes(CHINESE));

                    // Right alignment applies to the date. A paper feed and Command.GS_V_m_n then
                    // end the sample.
                    Command.ESC_Align[2] = 0x02;
                    SendDataByte(Command.ESC_Align);
                    SendDataString(date);
                    SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(48));
                    SendDataByte(Command.GS_V_m_n);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // The wider-paper branch differs only in column spacing and the length of the
                // equals-sign rule.
                try {
                    byte[] command = PrinterCommand.getBarCommand("热敏打印机!", 0, 3, 6);
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(Command.ESC_Align);
                    SendDataByte(command);
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("NIKE专卖店\n" .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("门店号: 888888\n单据  S00003333\n收银员：1001\n单据日期：xxxx-xx-xx\n打印时间：xxxx-xx-xx  xx:xx:xx\n"
                            .getBytes(CHINESE));
                    SendDataByte("品名            数量    单价    金额\nNIKE跑鞋        10.00   899     8990\nNIKE篮球鞋      10.00   1599    15990\n"
                            .getBytes(CHINESE));
                    SendDataByte("数量：                20.00\n总计：                16889.00\n付款：                17000.00\n找零：                111.00\n"
                            .getBytes(CHINESE));
                    SendDataByte("公司名称：NIKE\n公司网址：www.xxx.xxx\n地址：深圳市xx区xx号\n电话：0755-11111111\n服务专线：400-xxx-xxxx\n===========================================\n"
                            .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("谢谢惠顾,欢迎再次光临!\n" .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("(以上信息为测试模板,如有苟同，纯属巧合!)\n" .getBytes(CHINESE));

                    Command.ESC_Align[2] = 0x02;
                    SendDataByte(Command.ESC_Align);
                    SendDataString(date);
                    SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(48));
                    SendDataByte(Command.GS_V_m_n);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } else if (strLang.compareTo("en") == 0) {
            SimpleDateFormat ex3 = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ");
            String date = ex3.format(new Date(System.currentTimeMillis()));
            date += "\n\n\n\n\n\n";
            if (is58mm) {
                try {
                    byte[] command = PrinterCommand.getBarCommand("Zijiang Electronic Thermal Receipt Printer!", 0, 3, 6);
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(Command.ESC_Align);
                    SendDataByte(command);
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("NIKE Shop\n" .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("Number:  888888\nReceipt  S00003333\nCashier：1001\nDate：xxxx-xx-xx\nPrint Time：xxxx-xx-xx  xx:xx:xx\n"
                            .getBytes(CHINESE));
                    SendDataByte("Name    Quantity    price  Money\nShoes   10.00       899     8990\nBall    10.00       1599    15990\n"
                            .getBytes(CHINESE));
                    SendDataByte("Quantity：             20.00\ntotal：                16889.00\npayment：              17000.00\nKeep the change：      111.00\n"
                            .getBytes(CHINESE));
                    SendDataByte(("company name：NIKE\nSite：www.xxx.xxx\naddress：Shenzhenxx" +
                            "Areaxxnumber\nphone number：0755-11111111\nHelpline：" +
                            "400-xxx-xxxx\n================================\n")
                            .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("Welcome again!\n" .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte(("(The above information is for testing template, " +
                            "if agree, is purely coincidental!)\n").getBytes(CHINESE));

                    Command.ESC_Align[2] = 0x02;
                    SendDataByte(Command.ESC_Align);
                    SendDataString(date);
                    SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(48));
                    SendDataByte(Command.GS_V_m_n);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // This wider English branch passes 8 rather than 6 as the last getBarCommand
                    // argument.
                    byte[] command = PrinterCommand.getBarCommand("Zijiang Electronic Thermal Receipt Printer!", 0, 3, 8);
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(Command.ESC_Align);
                    SendDataByte(command);
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("NIKE Shop\n" .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte(("Number: 888888\nReceipt  S00003333\nCashier：1001\nDate：" +
                            "xxxx-xx-xx\nPrint Time：xxxx-xx-xx  xx:xx:xx\n")
                            .getBytes(CHINESE));
                    SendDataByte(("Name                    Quantity price  Money\nNIKErunning shoes" +
                            "        10.00   899     8990\nNIKEBasketball Shoes     10.00   1599    " +
                            "15990\n")
                            .getBytes(CHINESE));
                    SendDataByte(("Quantity：               20.00\ntotal：                  16889.00\n" +
                            "payment：                17000.00\nKeep the change：                111" +
                            ".00\n")
                            .getBytes(CHINESE));
                    SendDataByte(("company name：NIKE\nSite：www.xxx.xxx\naddress：shenzhenxx" +
                            "Areaxxnumber\n" +
                            "phone number：0755-11111111\nHelpline：400-xxx-xxxx\n====" +
                            "============================================\n")
                            .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x01;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte("Welcome again!\n" .getBytes(CHINESE));
                    Command.ESC_Align[2] = 0x00;
                    SendDataByte(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    SendDataByte(Command.GS_ExclamationMark);
                    SendDataByte(("(The above information is for testing template, " +
                            "if agree, is purely coincidental!)\n").getBytes(CHINESE));

                    Command.ESC_Align[2] = 0x02;
                    SendDataByte(Command.ESC_Align);
                    SendDataString(date);
                    SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(48));
                    SendDataByte(Command.GS_V_m_n);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

    }
    // 得到连接成功的设备名称
    public String getConnectedDeviceName() {
        // Empty until a MESSAGE_DEVICE_NAME message has been handled. disconnectPrint does not
        // clear it.
        return this.mConnectedDeviceName;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * A null listener is ignored, so the current listener cannot be removed this way. A new
     * listener is called at once, so it can read the present PRINT_STATUS without waiting for the
     * next change.
     */
    public void setStatusChangedListener(OnStatusChangedListener listener) {
        if (listener != null) {
            this.statusChangedListener = listener;
            listener.onChange();
        }
    }

    /**
     * Callback with no arguments; listeners read PRINT_STATUS themselves after being notified.
     */
    public interface OnStatusChangedListener {
        void onChange();
    }

    /**
     * Sets the static width flag read by Print_BMP, PrintTable and Print_Ex. It is not saved to
     * Prefs, so it is back to true whenever the class is loaded again.
     */
    public void setIs58mm(boolean is58mm) {
        ZiJiangPrintHelper.is58mm = is58mm;
    }

    public boolean Is58mm() {
        return is58mm;
    }
}
