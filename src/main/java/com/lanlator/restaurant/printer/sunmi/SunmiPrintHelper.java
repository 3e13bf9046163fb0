/*
 * Drives the Sunmi built-in printer through one shared helper. initSunmiPrinterService binds the
 * printer service, and the callback stores the connected SunmiPrinterService and records in
 * sunmiPrinter whether a printer is present. Every public method that talks to the service returns
 * early while that service is null, so nothing prints until onConnected has run. printOrder lays
 * out a full order ticket from an OrderCard, with font sizes raised by a user preference, and
 * draws its rows through the getDish and getFee helpers; printExample prints a fixed sample, and
 * printTrans wraps that sample in the printer buffer. Remote failures are mostly caught and
 * logged, and some style calls fall back to raw ESCUtil bytes.
 */
package com.lanlator.restaurant.printer.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.CommonOrderAdapter;
import com.lanlator.restaurant.adapter.OrderDishItemList;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.Promotion;
import com.lanlator.restaurant.printer.zijiang.ESCUtil;
import com.pixplicity.easyprefs.library.Prefs;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.vbes.util.VbeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SunmiPrintHelper {
    /**
     * Values held in sunmiPrinter: NoSunmiPrinter after a failed bind or a negative printer check,
     * CheckSunmiPrinter until a result is known, FoundSunmiPrinter after a positive check, and
     * LostSunmiPrinter after a disconnect or deInit.
     */
    public static int NoSunmiPrinter = 0x00000000;
    public static int CheckSunmiPrinter = 0x00000001;
    public static int FoundSunmiPrinter = 0x00000002;
    public static int LostSunmiPrinter = 0x00000003;
    /**
     * Starts at CheckSunmiPrinter and is changed only by the bind result, the connection callback
     * and deInitSunmiPrinterService.
     */
    public  int sunmiPrinter = CheckSunmiPrinter;
    /**
     * Null until onConnected delivers the service, and null again after a disconnect or deInit;
     * each public print method checks it before making any call.
     */
    private    SunmiPrinterService sunmiPrinterService;
    /**
     * Eager singleton created when the class loads, so getInstance never returns null and all
     * callers share one binding and one state.
     */
    private static   SunmiPrintHelper INSTANCE = new SunmiPrintHelper();

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Binding is asynchronous: a true return only means the request was accepted, and sunmiPrinter
     * keeps its value until onConnected runs. A false return marks NoSunmiPrinter, while an
     * InnerPrinterException is only logged and leaves the state unchanged.
     */
    public  void initSunmiPrinterService(Context context) {
        try {
            boolean ret = InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);
            if (!ret) {
                sunmiPrinter = SunmiPrintHelper.NoSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds only once the service has been connected, so a call made before onConnected does
     * nothing. It clears the service and marks LostSunmiPrinter itself, without waiting for
     * onDisconnected.
     */
    public void deInitSunmiPrinterService(Context context) {
        try {
            if (sunmiPrinterService != null) {
                InnerPrinterManager.getInstance().unBindService(context, innerPrinterCallback);
                sunmiPrinterService = null;
                sunmiPrinter = LostSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }


    /**
     * The same callback object is passed to both bindService and unBindService.
     */
    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            // The service is stored before it is checked, so print calls go through even if
            // hasPrinter then reports no printer.
            sunmiPrinterService = service;
            checkSunmiPrinterService(service);

        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
            sunmiPrinter = LostSunmiPrinter;
        }
    };

    private void checkSunmiPrinterService(SunmiPrinterService service) {
        boolean ret = false;
        try {
            // If hasPrinter throws, ret stays false and the state becomes NoSunmiPrinter.
            ret = InnerPrinterManager.getInstance().hasPrinter(service);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
        sunmiPrinter = ret ? FoundSunmiPrinter : NoSunmiPrinter;
    }


    public void sendRawData(byte[] data) {
        if (sunmiPrinterService == null) return;
        try {
            // Like the other thin wrappers below, it passes null as the result callback, so
            // completion is not reported back, and a RemoteException is handed to
            // handleRemoteException.
            sunmiPrinterService.sendRAWData(data, null);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    public void cutpaper() {
        if (sunmiPrinterService == null) return;
        try {
            sunmiPrinterService.cutPaper(null);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    public void initPrinter() {
        if (sunmiPrinterService == null) return;
        try {
            sunmiPrinterService.printerInit(null);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    public void print3Line() {
        if (sunmiPrinterService == null) return;
        try {
            sunmiPrinterService.lineWrap(3, null);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    /**
     * Returns an empty string both when the service is absent and when the remote call throws.
     */
    public String getPrinterSerialNo() {
        if (sunmiPrinterService == null) return "";
        String sn = "";
        try {
            sn = sunmiPrinterService.getPrinterSerialNo();
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
        return sn;
    }

    public String getDeviceModel() {
        if (sunmiPrinterService == null) return "";
        String modal = "";
        try {
            modal = sunmiPrinterService.getPrinterModal();
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
        return modal;
    }

    public String getPrinterVersion() {
        if (sunmiPrinterService == null) return "";
        String versionInfo = "";
        try {
            versionInfo = sunmiPrinterService.getPrinterVersion();
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
        return versionInfo;
    }

    public String getPrinterPaper() {
        if (sunmiPrinterService == null) return "";
        String paper = "";
        try {
            int paperInt = sunmiPrinterService.getPrinterPaper();
            // A paper code of 1 gives "58mm", and any other code, for example 2, gives "80mm"; the
            // result stays empty when the call throws.
            paper = paperInt == 1 ? "58mm" : "80mm";
        } catch (RemoteException e) {
            handleRemoteException(e);
        }

        return paper;
    }

    /**
     * The result arrives asynchronously through callback, and nothing is delivered when the
     * service is null.
     */
    public void getPrinterHead(InnerResultCallback callback) {
        if (sunmiPrinterService == null) return;
        try {
            sunmiPrinterService.getPrinterFactory(callback);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    public String getPrinterDistance(InnerResultCallback callback) {
       return "";
    }

    public void setAlign(int align) {
        if (sunmiPrinterService == null) return;
        try {
            sunmiPrinterService.setAlignment(align, null);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    public void sendPaper() {
        if (sunmiPrinterService == null) return;
        try {
            sunmiPrinterService.autoOutPaper(null);
        } catch (RemoteException e) {
            // If autoOutPaper throws, three line feeds are sent instead so the paper still
            // advances.
            print3Line();
        }
    }

    /**
     * Each style is tried first through setPrinterStyle, using 1002 for isBold and 1003 for
     * isUnderLine with value 1 to set and 2 to clear. When that call throws, the matching ESCUtil
     * raw bytes are sent instead. A failure in that fallback or in printTextWithFont reaches the
     * outer catch and is only logged, so the text is then skipped.
     */
    public void printText(String content, float size, boolean isBold, boolean isUnderLine) {
        if (sunmiPrinterService == null) return;
        try {
            try {
                sunmiPrinterService.setPrinterStyle(1002, isBold ? 1 : 2);
            } catch (RemoteException e) {
                if (isBold) {
                    sunmiPrinterService.sendRAWData(ESCUtil.boldOn(), null);
                } else {
                    sunmiPrinterService.sendRAWData(ESCUtil.boldOff(), null);
                }
            }
            try {
                sunmiPrinterService.setPrinterStyle(1003, isUnderLine ? 1 : 2);

            } catch (RemoteException e) {
                if (isUnderLine) {
                    sunmiPrinterService.sendRAWData(ESCUtil.underlineWithOneDotWidthOn(), null);
                } else {
                    sunmiPrinterService.sendRAWData(ESCUtil.underlineOff(), null);
                }
            }
            sunmiPrinterService.printTextWithFont(content, null, size, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printBarCode(String data, int symbology, int height, int width, int textposition) {
        if (sunmiPrinterService == null) return;
        try {
            sunmiPrinterService.printBarCode(data, symbology, height, width, textposition, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printQr(String data, int modulesize, int errorlevel) {
        if (sunmiPrinterService == null) return;
        try {
            sunmiPrinterService.printQRCode(data, modulesize, errorlevel, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * txts, width and align are parallel arrays with one entry per column.
     */
    public void printTable(String[] txts, int[] width, int[] align) {
        if (sunmiPrinterService == null) return;
        try {
            sunmiPrinterService.printColumnsString(txts, width, align, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches print the bitmap twice, each time followed by a caption; orientation only
     * changes the caption text and where its newlines fall.
     */
    public void printBitmap(Bitmap bitmap, int orientation) {
        if (sunmiPrinterService == null) return;
        try {
            //按顺序打印
            if (orientation == 0) {
                sunmiPrinterService.printBitmap(bitmap, null);
                sunmiPrinterService.printText("横向排列\n", null);
                sunmiPrinterService.printBitmap(bitmap, null);
                sunmiPrinterService.printText("横向排列\n", null);
            } else {
                sunmiPrinterService.printBitmap(bitmap, null);
                sunmiPrinterService.printText("\n纵向排列\n", null);
                sunmiPrinterService.printBitmap(bitmap, null);
                sunmiPrinterService.printText("\n纵向排列\n",null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public boolean isBlackLabelMode() {
        if (sunmiPrinterService == null) return  false;
        boolean mode = false;
        try {
            // A mode value of 1 is read as black-label mode; any other value, or a failure, gives
            // false.
            int modal = sunmiPrinterService.getPrinterMode();
           mode = modal==1;
        } catch (RemoteException e) {
        }
        return mode;
    }

    public   void printTrans(Context context,InnerResultCallback callback) {
        if (sunmiPrinterService == null) return;
        try {
            // printExample's commands are issued between entering and exiting the printer buffer,
            // and the exit call hands over callback for the result. printExample catches its own
            // RemoteException, so only enterPrinterBuffer or the exit call itself can skip this
            // sequence.
            sunmiPrinterService.enterPrinterBuffer(true);
            printExample(context);
            sunmiPrinterService.exitPrinterBufferWithCallback(true, callback);
        } catch (RemoteException e) {
           e.printStackTrace();
        }
    }

    public void openCashBox() {
        if (sunmiPrinterService == null) return;
        try {
            sunmiPrinterService.openDrawer(null);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }
    /**
     * A paper code of 1 yields the shorter dash rule and any other code the longer one, each
     * wrapped in newlines, following the same mapping as getPrinterPaper.
     */
    private String printLine(int paper) {
        String str = paper == 1 ? "\n--------------------------------\n" : "\n------------------------------------------------\n";
        return str;
    }

    /**
     * Only the fallback sendRAWData can throw out of here, and printOrder lets that reach its
     * outer catch. The method assumes the service is non-null, which its callers have already
     * checked.
     */
    private void enableBold(boolean isEnable) throws RemoteException {
        try {
            sunmiPrinterService.setPrinterStyle(1002, isEnable ? 1 : 2);
        } catch (RemoteException e) {
               sunmiPrinterService.sendRAWData(isEnable?ESCUtil.boldOn(): ESCUtil.boldOff(), null);
        }
    }
    /**
     * Prints one order ticket top to bottom in a single pass: logo and order number, restaurant
     * and service details, remarks, item total, column header, dish rows grouped by nickname,
     * fees, promotions, the bold total, an optional address block, the footer and the print time.
     * Alignment and bold are modes set before each part, so the order of the calls decides how
     * each line looks.
     */
    public void printOrder(Context context,OrderCard order, boolean isDineIn)
    {

        if (sunmiPrinterService == null) {
            // The toast goes to the main thread, so the calling thread (a print job's worker, or the
            // main thread itself) goes on and returns.
            new Handler(Looper.getMainLooper()).post(() -> VbeUtil.toastShortMessage(context, context.getString(R.string.ttf_printer_not_connected)));
            return;
        }
        // prints is an extra font size read from a string array, indexed by the saved "Print_bold"
        // preference (default 0), and it is added to most text sizes. For example, if that entry
        // is "4", the order number prints at 52. A non-numeric entry or an out-of-range index
        // throws here, before the try.
        String[] array = context.getResources().getStringArray(R.array.array_print_bold_num);
        int bold = Prefs.getInt("Print_bold", 0);
        int prints = Integer.valueOf(array[bold]);
        try {
            // The paper code is read first so every rule drawn by printLine fits this paper, and
            // printerInit runs before any content is sent.
            int paper = sunmiPrinterService.getPrinterPaper();
            sunmiPrinterService.printerInit(null);

            setAlign(1);
            // The logo comes from the order's URL, and nothing is printed when that URL is empty.
            printLogo(context,order.getLogo());
            enableBold(true);
            sunmiPrinterService.printTextWithFont(order.getOrderSn(), null, 48 + prints, null);
            sunmiPrinterService.lineWrap(2, null);
            enableBold(false);
            setAlign(0);
            sunmiPrinterService.printTextWithFont(order.getRestaurantName(), null,36+prints, null);
            sunmiPrinterService.lineWrap(2, null);
            if (isDineIn) {
                sunmiPrinterService.printTextWithFont(context.getString(R.string.nf_in_order) + "\n", null, 30+prints, null);
                sunmiPrinterService.printTextWithFont(context.getString(R.string.nn_tab_num) + "：" + order.getTableNo() + "\n", null,  30+prints, null);

            } else {
                // For orders that are not dine-in, the time block appears only when dishPickTime
                // is set. The time shown is deliveryTime for self-pickup orders and dishPickTime
                // otherwise.
                if (!VbeUtil.isNullOrEmpty(order.getDishPickTime())) {
                    sunmiPrinterService.printTextWithFont(context.getString(R.string.sn_pickup_time) + "\n"
                            + (order.isSelfPickup() ? order.getDeliveryTime() : order.getDishPickTime()) + "\n", null,  30+prints, null);
                }
            }


                // Builds the dishware text from the remark and the dishware count, and prints it
                // only when the result is non-empty.
                String orderDishwareStr = CommonOrderAdapter.getDishware(order.getOrderRemark(), order.getDishwareNumber());
                if (!VbeUtil.isNullOrEmpty(orderDishwareStr)) {
                    sunmiPrinterService.printTextWithFont("\n" + context.getString(R.string.order_remarks) + orderDishwareStr, null, 30+prints, null);
                }
            if (!VbeUtil.isNullOrEmpty(order.getRestaurantManualPromotionDesc())) {
                sunmiPrinterService.printTextWithFont("\n" + context.getString(R.string.manual_activity) + order.getRestaurantManualPromotionDesc(), null, 24+prints, null);
            }
            sunmiPrinterService.printTextWithFont( printLine(paper),null, 24, null);
            setAlign(1);
            // Sums the dish counts over all rows. A total of exactly 1 picks the singular
            // template; any other total, including 0 for an empty list, picks the template that
            // takes the count. For example, rows with counts 2 and 3 give 5 and the plural line.
            int totleNum = 0;
            for (int i = 0; i < order.getOrderDishLists().size(); i++) {
                totleNum += order.getOrderDishLists().get(i).getDishCount();
            }
            if (totleNum == 1) {
                sunmiPrinterService.printTextWithFont(String.format(context.getString(R.string.print_1_item_for_consignee), order.getConsignee()), null, 26+prints, null);
            } else {
                sunmiPrinterService.printTextWithFont(String.format(context.getString(R.string.print_x_items_for_consignee), totleNum, order.getConsignee()), null, 26+prints, null);
            }
            sunmiPrinterService.printTextWithFont( printLine(paper),null, 24, null);
            setAlign(0);
            enableBold(true);
            // The header and the dish rows share width {4, 3, 3} and align {0, 1, 2}, so name,
            // quantity and price line up in three columns.
            String[] txts ={context.getString(R.string.ttf_commodity), context.getString(R.string.ttf_num), context.getString(R.string.ttf_price)};
            int[] width = {4, 3, 3};
            int[] align = {0, 1, 2};
            sunmiPrinterService.printColumnsString(txts, width, align, null);
            enableBold(false);
            sunmiPrinterService.printTextWithFont( printLine(paper),null, 24, null);
            for (int i = 0; i < order.getOrderDishLists().size(); i++) {
                // count is the number of rows in the whole list that share row i's nickname,
                // adjacent or not. For example, nicknames A, B, A give 2 for each A row. An
                // exception during the comparison, such as one from a null nickname, is swallowed
                // and leaves count as far as it got.
                int count = 0;
                try {
                    for (int j = 0; j < order.getOrderDishLists().size(); j++) {
                        if (order.getOrderDishLists().get(i).getNickName().equals(order.getOrderDishLists().get(j).getNickName())) {
                            count++;
                        }
                    }
                } catch (Exception e) {
                }
                OrderDishList item = order.getOrderDishLists().get(i);
                if (!VbeUtil.isNullOrEmpty(item.getNickName())) {
                    // A bold nickname header goes before the first row and before each row whose
                    // nickname differs from the row above; rows with an empty nickname get no
                    // header.
                    if ((i == 0)) {
                        enableBold(true);
                        sunmiPrinterService.printTextWithFont("【" + item.getNickName() + "】" + String.format(context.getString(R.string.stt_some_shop), "" + count) + "\n",null,  24 +prints, null);
                        enableBold(false);
                    } else {
                        if (!item.getNickName().equals(order.getOrderDishLists().get(i - 1).getNickName())) {
                            enableBold(true);
                            sunmiPrinterService.printTextWithFont("\n【" + item.getNickName() + "】" + String.format(context.getString(R.string.stt_some_shop), "" + count) + "\n",null,  24+prints, null);
                            enableBold(false);
                        }
                    }

                }
                sunmiPrinterService.setFontSize(24+prints,null);
                // A dish with sub-items prints its own row bold at the larger size, then each
                // sub-item at the normal size, with the sub-item figures scaled by the dish count
                // in getDishItem.
                if (item.getDishItemList() != null && item.getDishItemList().size() > 0) {
                    enableBold(true);
                    sunmiPrinterService.setFontSize(26+prints,null);
                    sunmiPrinterService.printColumnsString(getDishNew(item), width, align, null);
                    if (!TextUtils.isEmpty(item.getDishRemark())) {
                        sunmiPrinterService.printTextWithFont(context.getString(R.string.order_remark) + item.getDishRemark() + "\n", null,24+prints, null);
                    }
                    sunmiPrinterService.setFontSize(24+prints,null);
                    enableBold(false);
                    for (int j = 0; j < item.getDishItemList().size(); j++) {
                        sunmiPrinterService.printColumnsString(getDishItem(item.getDishItemList().get(j), item.getDishCount()), width, align, null);
                    }
                } else {
                    enableBold(true);
                    sunmiPrinterService.printColumnsString(getDish(item), width, align, null);
                    if (!TextUtils.isEmpty(item.getDishRemark())) {
                        sunmiPrinterService.printTextWithFont(context.getString(R.string.order_remark) + item.getDishRemark() + "\n", null,24+prints, null);
                    }
                    enableBold(false);
                }
                sunmiPrinterService.lineWrap(1, null);
            }
            sunmiPrinterService.printTextWithFont( printLine(paper),null, 24, null);
            // Fee rows switch to two equal columns, with the label on the left and the amount on
            // the right.
            width = new int[]{1, 1};
            align = new int[]{0, 2};
            // isFee records whether any optional fee row was printed, so the rule under the fees
            // appears only then; the dish amount row alone does not set it.
            boolean isFee=false;
            sunmiPrinterService.printColumnsString(getFee(context.getString(R.string.order_dish_count2), Config.currency + order.getDishAmount()), width, align, null);
           if (!VbeUtil.isNullOrEmpty(order.getConsumeTax())) {
               isFee = true;
               sunmiPrinterService.printColumnsString(getFee(String.format(context.getString(R.string.print_GST), order.getGst()), Config.currency + order.getConsumeTax()), width, align, null);
            }
            if (!VbeUtil.isNullOrEmpty(order.getPackageFee())) {
                sunmiPrinterService .printColumnsString(getFee(context.getString(R.string.ware_amount), Config.currency + order.getPackageFee()), width, align, null);
                isFee = true;
            }

            // The delivery fee is shown only when it is non-empty and Config.hasSelfRider2 or
            // Config.hasSelfRider accepts the order, or the order type is "buffet".
            if ((Config.hasSelfRider2(order.getDeliveryPlatform()) || "buffet".equals(order.getOrderType()) || Config.hasSelfRider(order.getBelongTo(),String.valueOf(order.getFirstRestaurant().getRestaurantId())))
                    && !VbeUtil.isNullOrEmpty(order.getDeliveryFee())) {
                sunmiPrinterService.printColumnsString(getFee(context.getString(R.string.delivery_fee), Config.currency + order.getDeliveryFee()), width, align, null);
                isFee = true;
            }
            // Shown only to admin users, and only when the platform package fee is a positive
            // number.
            if (Config.isAdminUser() && VbeUtil.isPlusDouble(order.getPlatformPackageFee())) {
                sunmiPrinterService.printColumnsString(getFee(context.getString(R.string.plate_package),Config.currency + order.getPlatformPackageFee()),width,align,null);
                isFee = true;
            }
            if (isFee) {
                sunmiPrinterService.printTextWithFont( printLine(paper),null, 24, null);
            }
            // Promotion amounts are printed as their own string without the currency prefix, and
            // null entries are skipped.
            if (order.getOrderPromotionList() != null&& order.getOrderPromotionList().size() > 0) {
                for (Promotion promotion : order.getOrderPromotionList()) {
                    if (promotion != null) {
                        sunmiPrinterService.printColumnsString(getFee(promotion.getPromotionName(), promotion.getPromotionAmountStr()), width, align, null);
                    }
                }
            }
            enableBold(true);
            sunmiPrinterService.printColumnsString(getFee(context.getString(R.string.order_dish_count), Config.currency + order.getTotalAmount()), width, align, null);
            enableBold(false);
            sunmiPrinterService.printTextWithFont( printLine(paper),null, 24, null);
            sunmiPrinterService.lineWrap(2, null);
            // Address and contact print only for orders that are not dine-in and either pass one
            // of the Config rider checks or have isDisplayMobileAndAddress equal to "Y"; these
            // text sizes do not add prints.
            if (!isDineIn && (Config.hasSelfRider2(order.getDeliveryPlatform()) || Config.hasSelfRider(order.getBelongTo(),String.valueOf(order.getFirstRestaurant().getRestaurantId())) ||
                    (!TextUtils.isEmpty(order.getIsDisplayMobileAndAddress()) && "Y".equals(order.getIsDisplayMobileAndAddress())))) {
                enableBold(true);
                sunmiPrinterService.printTextWithFont(context.getString(R.string.se_address) + "\n" + order.getDeliveryAddress(), null, 32, null);
                sunmiPrinterService.lineWrap(2, null);
                sunmiPrinterService.printTextWithFont(context.getString(R.string.se_people) + "\n" + order.getConsignee() + "\n  " + order.getMobile(), null, 30, null);
                enableBold(false);
            }
            // The cash note is printed when the pay type is CASH_PAY and payStatus is not 1.
            if ("CASH_PAY".equals(order.getPayType()) && order.getPayStatus() != 1) {
                sunmiPrinterService.printTextWithFont("(" +context.getString(R.string.ttf_delivery)+ ")", null,  24+prints, null);
            }
            sunmiPrinterService.lineWrap( 2, null);
            setAlign(1);
            // Code 2 matches neither 0 nor 1, so printLogo uses logo_qr followed by one line wrap.
            printLogo(context,2);
            sunmiPrinterService.printTextWithFont("吃点好的，就用橙果快送", null, 28, null);
            sunmiPrinterService.lineWrap( 2, null);
            sunmiPrinterService.printTextWithFont(printLine(paper), null,24,null);
            sunmiPrinterService.printTextWithFont( context.getString(R.string.ttf_printing_time) + "："+getNowDate(), null,  18+prints, null);
            sunmiPrinterService.lineWrap(2, null);
            // Ends the ticket by feeding paper out, or by three line feeds if that call fails.
            sendPaper();
        } catch (RemoteException e) {
            e.printStackTrace();
            // Shown on the main thread as above. Commands sent before the failure may already have
            // printed, so a partial ticket can come out before this toast.
            new Handler(Looper.getMainLooper()).post(() -> VbeUtil.toastShortMessage(context, "打印失败"));
        }

    }
    /**
     * Picks a drawable by code: 0 gives logo_01, 1 gives logo_02 and any other value gives
     * logo_qr. logo_02 is followed by two line wraps and the others by one. Glide's submit().get()
     * blocks the calling thread until the bitmap is ready, and any failure skips the logo without
     * stopping the ticket.
     */
    private void printLogo(Context context, int logo) {
        int id =R.drawable.logo_qr;
       if (logo == 0) {
            id = R.drawable.logo_01;
        } else if (logo == 1) {
            id = R.drawable.logo_02;
        }
        try {
            Bitmap bitmap = Glide.with(context).asBitmap().load(id).submit().get();
            sunmiPrinterService.printBitmap(bitmap, null);
            if (logo == 1) {
                sunmiPrinterService.lineWrap(2, null);
            } else {
                sunmiPrinterService.lineWrap(1, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the logo from a URL with the same blocking call. A null or empty url prints nothing,
     * and a load or print failure is caught so the ticket continues.
     */
    private void printLogo(Context context, String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Bitmap bitmap = Glide.with(context).asBitmap().load(Uri.parse(url)).submit().get();
                sunmiPrinterService.printBitmap(bitmap, null);
                sunmiPrinterService.lineWrap(2, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the three cells for a dish without sub-items. The name gets a fixed tag in front when
     * isms() is true and the extra text after a space. The count comes next, then the price with
     * Config.currency only when Config.hasNum accepts it, otherwise an empty cell. A null item
     * gives three empty cells so the column call still gets three entries.
     */
    private String[] getDish(OrderDishList item) {
        String[] txts = null;
        if (item != null) {
            txts = new String[]{(item.isms() ? "【秒杀】" : "") + item.getDishName() + " " +
                    item.getDishExtra(), item.getDishCount().toString(),
                    Config.hasNum(item.getDishPrice()) ? Config.currency + item.getDishPrice() : ""};
        } else {
            txts = new String[]{"", "", ""};
        }
        return txts;
    }

    /**
     * Works like getDish, but appends the spec name directly to the dish name, with no separator,
     * and leaves out the extra text; it is used for dishes that have sub-items.
     */
    private String[] getDishNew(OrderDishList item)
    {
        String[] txts=null;
        if (item != null) {
            txts = new String[]{(item.isms() ? "【秒杀】" : "") + item.getDishName() + item.getDishSpecName(), item.getDishCount().toString(),
                    Config.hasNum(item.getDishPrice()) ? Config.currency + item.getDishPrice() : ""};
        } else {
            txts = new String[]{"", "", ""};
        }
        return txts;
    }

    /**
     * A dish count of zero or less is treated as 1. The count cell is the item count times num,
     * and the price cell, when the price passes both checks, is Config.sprice of price times num.
     * For example, item count 2, price "1.5" and dish count 3 give "6" and Config.sprice(4.5). The
     * leading space sets the item name apart from its dish.
     */
    private String[] getDishItem(OrderDishItemList item,int num)
    {
        String[] txts=null;
        num=num<=0?1:num;
        if (item != null) {
            if (VbeUtil.isNullOrEmpty(item.getItemPrice()) || !Config.hasNum(item.getItemPrice())) {
                txts = new String[]{" " + item.getItemName(), String.valueOf(item.getItemCount()*num), ""};
            } else {
                txts = new String[]{" " + item.getItemName(), String.valueOf(item.getItemCount()*num), "" +
                        Config.currency + Config.sprice(Double.valueOf(item.getItemPrice())*num)};
            }
        } else {
            txts = new String[]{"", "", ""};
        }
        return txts;
    }
    /**
     * Pairs a label with an amount to match the two-column fee layout.
     */
    private String[] getFee(String str1, String str2) {
        String[] txts = new String[]{str1, str2};
       return txts;
    }
    /**
     * Creates a new SimpleDateFormat on each call, since that class is not safe to share across
     * threads. The output has minute precision in the device's default time zone.
     */
    public  String  getNowDate(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        String str = simpleDateFormat.format(date);
        return str;
    }
    /**
     * Prints a sample ticket with hard-coded rows and a hard-coded total, using the same prints
     * size offset and the same paper-dependent rules as printOrder.
     */
    public void printExample(Context context){
        if (sunmiPrinterService == null) return;
        String[] array = context.getResources().getStringArray(R.array.array_print_bold_num);
        int bold = Prefs.getInt("Print_bold", 0);
        int prints =  Integer.valueOf(array[bold]);
        try {
            int paper = sunmiPrinterService.getPrinterPaper();
            sunmiPrinterService.printerInit(null);
            sunmiPrinterService.setAlignment(1, null);
            sunmiPrinterService.printTextWithFont("测试样张\n", null, 24 + prints, null);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            sunmiPrinterService.printBitmap(bitmap, null);
            sunmiPrinterService.lineWrap(1, null);
            sunmiPrinterService.setAlignment(0, null);
            try {
                // If the style call with 2003 throws, a raw three-byte sequence is sent in its
                // place.
                sunmiPrinterService.setPrinterStyle(2003, 0);
            } catch (RemoteException e) {
                sunmiPrinterService.sendRAWData(new byte[]{0x1b, 0x33, 0x00}, null);
            }
            sunmiPrinterService.printTextWithFont("说明：这是一个自定义的小票样式例子," +
                    "开发者可以仿照此进行自己的构建\n", null,12 + prints, null);
            if (paper == 1) {
                sunmiPrinterService.printText("--------------------------------\n", null);
            } else {
                sunmiPrinterService.printText("------------------------------------------------\n", null);
            }
            try {
                // Bold is switched on just for the header row and off again afterwards, each time
                // with the ESCUtil fallback.
                sunmiPrinterService.setPrinterStyle(1002, 1);
            } catch (RemoteException e) {
                sunmiPrinterService.sendRAWData(ESCUtil.boldOn(), null);
            }
            String[] txts = null;
            txts = new String[]{context.getString(R.string.ttf_commodity), context.getString(R.string.ttf_price)};
            int[] width = {1, 1};
            int[] align = {0, 2};
            sunmiPrinterService.printColumnsString(txts, width, align, null);
            try {
                sunmiPrinterService.setPrinterStyle(1002, 2);
            } catch (RemoteException e) {
                sunmiPrinterService.sendRAWData(ESCUtil.boldOff(), null);
            }
            if (paper == 1) {
                sunmiPrinterService.printText("--------------------------------\n", null);
            } else {
                sunmiPrinterService.printText("------------------------------------------------\n", null);
            }
            // txts is reused for each fixed row by overwriting both cells before each column call.
            sunmiPrinterService.setFontSize(24 + prints, null);
            txts[0] = "汉堡";
            txts[1] = "17¥";
            sunmiPrinterService.printColumnsString(txts, width, align, null);
            txts[0] = "可乐";
            txts[1] = "10¥";
            sunmiPrinterService.printColumnsString(txts, width, align, null);
            txts[0] = "薯条";
            txts[1] = "11¥";
            sunmiPrinterService.printColumnsString(txts, width, align, null);
            txts[0] = "炸鸡";
            txts[1] = "11¥";
            sunmiPrinterService.printColumnsString(txts, width, align, null);
            txts[0] = "圣代";
            txts[1] = "10¥";
            sunmiPrinterService.printColumnsString(txts, width, align, null);
            if (paper == 1) {
                sunmiPrinterService.printText("--------------------------------\n", null);
            } else {
                sunmiPrinterService.printText("------------------------------------------------\n", null);
            }
            sunmiPrinterService.printTextWithFont("总计:          59¥\b", null, 40 + prints, null);
            sunmiPrinterService.setAlignment(1, null);
            // Prints a QR code from fixed data with module size 10 and error level 0.
            sunmiPrinterService.printQRCode("https://mp.weixin.qq.com/a/~S1G5PphCuHmBdTxKDcJ47g~~", 10, 0, null);
            sunmiPrinterService.setFontSize(36 + prints, null);
            sunmiPrinterService.printText("谢谢惠顾", null);
            // Feeds the paper out to finish the sample.
            sunmiPrinterService.autoOutPaper(null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void handleRemoteException(RemoteException e) {
        //TODO process when get one exception
    }
}
