/*
 * Builds restaurant order receipts and sends them to the built-in thermal printer through the
 * printer service's PrinterHelper, using one shared instance. initPrinter binds the service, turns
 * on buffer mode once it connects, logs device details and creates the callback that every later
 * print call passes along; release unbinds it. printOrder checks that the printer is ready, then
 * sends the logo, header, dish rows, fees, promotions, total, address, QR image and footer through
 * small text, column and feed helpers, and finally commits the buffer. Any failure, or a printer
 * that is not ready, ends in a toast posted to the main thread. Logo bitmaps are scaled to at most
 * 434 pixels wide, turned to grey and then dithered to pure black and white before printing.
 */
package com.lanlator.restaurant.printer.imin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.CommonOrderAdapter;
import com.lanlator.restaurant.adapter.OrderDishItemList;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.Promotion;
import com.imin.printer.INeoPrinterCallback;
import com.imin.printer.InitPrinterCallback;
import com.imin.printer.PrinterHelper;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IminPrintHelper {
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance always
     * returns this same object, so isConnect and the shared callback are common to every caller.
     */
    private static IminPrintHelper printHelper = new IminPrintHelper();

    /**
     * The constant TAG.
     */
    public static String TAG = "IminPrintHelper";

    /**
     * align left
     */
    private final int LEFT = 0;
    /**
     * align Center
     */
    private final int CENTER = 1;
    /**
     * align right
     */
    private final int RIGHT = 2;
    /**
     * The is connect.
     */
    private volatile boolean isConnect = false;
    /**
     * The Save log.
     */
    public boolean saveLog = true;
    /**
     * Shared by every text, column and bitmap print call below. It is assigned only at the end of
     * initPrinter, so it stays null until initPrinter has run once.
     */
    private INeoPrinterCallback mINeoPrinterCallBack;

    private IminPrintHelper() {

    }

    /**
     * Get instance IminPrintHelper.
     *
     * @return the IminPrintHelper
     */
    public static IminPrintHelper getInstance() {
        return printHelper;
    }

    /**
     * Init printer.
     */
    public void initPrinter() {
        // isConnect turns true only inside onConnected, so this check skips repeat calls only
        // after the service has actually connected; calls made while binding is still pending
        // start another bind.
        if (isConnect) {// 已连接时不再重复初始化
            return;
        }

        Log.i(TAG, "initPrinter");
        // Binds with the application context rather than a caller's context, so the binding does
        // not depend on any one screen.
        PrinterHelper.getInstance().initPrinterService(App.getInstance().getApplicationContext(), new InitPrinterCallback() {
            @Override
            public void onConnected() {
                // Puts the service in buffer mode; printOrder relies on this and ends each receipt
                // with commitPrinterBuffer.
                PrinterHelper.getInstance().enterPrinterBuffer(true);

                Log.i(TAG, "onConnected");
                String version = PrinterHelper.getInstance().getServiceVersion();
                String type = "" + PrinterHelper.getInstance().getPrinterPaperType();

                Log.i(TAG, "InitPrinterCallback version: "+version + ", type= "+type);
                // Set last, after the version and paper-type queries, and cleared in
                // onDisconnected, so a lost service makes the next initPrinter bind again.
                isConnect = true;
            }

            @Override
            public void onDisconnected() {
                //断开打印服务
                isConnect = false;
                Log.i(TAG, "onDisconnected");
            }
        });

        // These device queries start right after the bind request without waiting for onConnected,
        // and each result only goes to the log; nothing is stored.
        PrinterHelper.getInstance().getPrinterSerialNumber(new INeoPrinterCallback() {
            @Override
            public void onRunResult(boolean b) throws RemoteException {
                Log.i(TAG, "getPrinterSerialNumber onRunResult isSuccess:" + b);
            }

            @Override
            public void onReturnString(String s) throws RemoteException {
                Log.i(TAG, "getPrinterSerialNumber getPrinterSerialNumber: " + s);
            }

            @Override
            public void onRaiseException(int i, String s) throws RemoteException {
                Log.i(TAG, "getPrinterSerialNumber onRaiseException code:" + i + " msg:" + s);
            }

            @Override
            public void onPrintResult(int i, String s) throws RemoteException {
                Log.i(TAG, "getPrinterSerialNumber onPrintResult code:" + i + " msg:" + s);
            }
        });


        PrinterHelper.getInstance().getPrinterModelName(new INeoPrinterCallback() {
            @Override
            public void onRunResult(boolean b) throws RemoteException {
                Log.i(TAG, "getPrinterModelName onRunResult isSuccess:" + b);
            }

            @Override
            public void onReturnString(String s) throws RemoteException {
                Log.i(TAG, "getPrinterModelName onReturnString: " + s);
            }

            @Override
            public void onRaiseException(int i, String s) throws RemoteException {
                Log.i(TAG, "getPrinterModelName onRaiseException code:" + i + " msg:" + s);
            }

            @Override
            public void onPrintResult(int i, String s) throws RemoteException {
                Log.i(TAG, "getPrinterModelName onPrintResult code:" + i + " msg:" + s);
            }
        });


        PrinterHelper.getInstance().getPrinterThermalHead(new INeoPrinterCallback() {
            @Override
            public void onRunResult(boolean b) throws RemoteException {
                Log.i(TAG, "getPrinterThermalHead onRunResult isSuccess:" + b);
            }

            @Override
            public void onReturnString(String s) throws RemoteException {
                Log.i(TAG, "getPrinterThermalHead onReturnString: " + s);
            }

            @Override
            public void onRaiseException(int i, String s) throws RemoteException {
                Log.i(TAG, "getPrinterThermalHead onRaiseException code:" + i + " msg:" + s);
            }

            @Override
            public void onPrintResult(int i, String s) throws RemoteException {
                Log.i(TAG, "getPrinterThermalHead onPrintResult code:" + i + " msg:" + s);
            }
        });


        PrinterHelper.getInstance().getPrinterFirmwareVersion(new INeoPrinterCallback() {
            @Override
            public void onRunResult(boolean b) throws RemoteException {
                Log.i(TAG, "getPrinterFirmwareVersion onRunResult isSuccess:" + b);
            }

            @Override
            public void onReturnString(String s) throws RemoteException {
                Log.i(TAG, "getPrinterFirmwareVersion onReturnString: " + s);
            }

            @Override
            public void onRaiseException(int i, String s) throws RemoteException {
                Log.i(TAG, "getPrinterFirmwareVersion onRaiseException code:" + i + " msg:" + s);
            }

            @Override
            public void onPrintResult(int i, String s) throws RemoteException {
                Log.i(TAG, "getPrinterFirmwareVersion onPrintResult code:" + i + " msg:" + s);
            }
        });

        PrinterHelper.getInstance().getPrinterPaperDistance(new INeoPrinterCallback() {
            @Override
            public void onRunResult(boolean b) throws RemoteException {
                Log.i(TAG, "getPrinterPaperDistance onRunResult isSuccess:" + b);
            }

            @Override
            public void onReturnString(String s) throws RemoteException {
                Log.i(TAG, "getPrinterPaperDistance onReturnString: " + s);
            }

            @Override
            public void onRaiseException(int i, String s) throws RemoteException {
                Log.i(TAG, "getPrinterPaperDistance onRaiseException code:" + i + " msg:" + s);
            }

            @Override
            public void onPrintResult(int i, String s) throws RemoteException {
                Log.i(TAG, "getPrinterPaperDistance onPrintResult code:" + i + " msg:" + s);
            }
        });

        //以下为回调内容时的处理 可根据打印需求看是否处理
        mINeoPrinterCallBack = new INeoPrinterCallback() {
            @Override
            public void onRunResult(boolean b) throws RemoteException {
                Log.i(TAG, b ? "INeoPrinterCallback onRunResult 00000 绑定服务成功" : "onRunResult uuuuu 绑定服务失败");

            }

            @Override
            public void onReturnString(String s) throws RemoteException {
                Log.i(TAG, "INeoPrinterCallback onReturnString " + s);
            }

            @Override
            public void onRaiseException(int i, String s) throws RemoteException {
                Log.i(TAG, "INeoPrinterCallback onRaiseException i:" + i + " s:" + s);
            }

            @Override
            public void onPrintResult(int i, String s) throws RemoteException {
                Log.i(TAG, "INeoPrinterCallback onPrintResult i:" + i + " s:" + s);
            }
        };
    }

    /**
     * Release.
     */
    public void release() {
        Log.i(TAG, "release");
        try {
            // Cleared before deInitPrinterService, so even if unbinding throws, the next
            // initPrinter goes through the full bind again.
            isConnect = false;
            PrinterHelper.getInstance().deInitPrinterService(App.getInstance().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Print text.
     *
     * @param content the content
     */
    public void printText(String content, int align) {
        Log.i(TAG, "printText text:" + content + " alignment:" + align);

        // Prints with the service's own text path using only an alignment (0 left, 1 center, 2
        // right); printOrder uses this form for shop headers and dish remarks.
        PrinterHelper.getInstance().printTextWithAli(content, align, mINeoPrinterCallBack);
    }

    public void printText(String text, int textSize, int align) {
        Log.i(TAG, "printText text:" + text + " textSize:" + textSize + " alignment:" + align);
        // The size is set on the service before the bitmap-text call, so the two calls must stay
        // in this order.
        PrinterHelper.getInstance().setTextBitmapSize(textSize);
        PrinterHelper.getInstance().printTextBitmapWithAli(text, align, mINeoPrinterCallBack);
    }

    /**
     * 走纸
     * 为了方便，纸的长度未进行转换直接用参数 纸的长度
     *
     * @param lines the lines
     */
    public void feedPaper(int lines) {
        Log.i(TAG, "feedPaper logs:" + lines);
        if (PrinterHelper.getInstance() != null) {
            // Feeds the given amount as passed, with no conversion; printOrder uses 20, 30 and
            // 150.
            PrinterHelper.getInstance().printAndFeedPaper(lines);
        }
    }

    /**
     * 走纸  走一行纸
     */
    public void lineWrap() {
        Log.i(TAG, "lineWrap");
        if (PrinterHelper.getInstance() != null)
            PrinterHelper.getInstance().printAndLineFeed();
    }

    /**
     * 打印 分隔线
     */
    public void printLine() {
        Log.i(TAG, "printLine");
        if (PrinterHelper.getInstance() != null) {
            // A fixed run of 32 dashes at size 44 acts as the section separator between every
            // block of the receipt.
            printText("--------------------------------", 44, LEFT);
        }
    }

    /**
     * 设置文字的样式
     * 正常
     */
    public void normalStyle() {
        Log.i(TAG, "normalStyle");
        if (PrinterHelper.getInstance() != null)
            PrinterHelper.getInstance().setFontBold(false);
    }

    /**
     * 设置文字的样式
     * 加粗
     */
    public void boldStyle() {
        Log.i(TAG, "boldStyle");
        if (PrinterHelper.getInstance() != null)
            PrinterHelper.getInstance().setFontBold(true);
    }

    public void italicStyle() {
        if (PrinterHelper.getInstance() != null)
            PrinterHelper.getInstance().setTextBitmapStyle(2);
    }


    /**
     * 打印订单信息
     */
    public void printOrder(Context mContext, OrderCard order, boolean isDo) {
        try {
            Log.i(TAG, "printOrder "+order+" isDo "+isDo);

            //自由设置 字体大小
            String[] printTexts = mContext.getResources().getStringArray(R.array.array_print_bold_num);
            // The saved index picks an entry from array_print_bold_num. An index past the end, or
            // an entry that is not an integer, throws and is caught below: nothing prints and the
            // printing-failed toast shows.
            String selected = printTexts[Prefs.getInt("Print_bold", 0)];

            // Integer.valueOf throws on a non-numeric entry; the outer catch then shows the
            // failure toast. The result is a base offset: with an entry of 0 the order number
            // prints at size 48 and the shop name at 36.
            int textSize = Integer.valueOf(selected);

            // Only status 0 goes on to print; any other status skips all printing and shows the
            // not-connected toast.
            if (PrinterHelper.getInstance().getPrinterStatus() == 0) {
                // Page format is set before any content, so it applies to the whole receipt.
                PrinterHelper.getInstance().setPageFormat(1);

                //logo 打印
                printLogo(mContext, order.getLogo(), CENTER);

                //订单号
                boldStyle();
                // Printed while bold, the largest line; the trailing newline adds space below it
                // before the shop name.
                printText(order.getOrderSn()+"\n", textSize+48, CENTER);

                //商店
                printText(order.getRestaurantName(), textSize+36, LEFT);
                normalStyle();//cancel bold

                // isDo picks dine-in, which prints the order type and table number; otherwise the
                // pickup branch prints only a time, and only when a pick time is set.
                if(isDo) {
                    //堂食 dine in
                    printText("\n"+mContext.getString(R.string.nf_in_order), textSize+30, LEFT);
                    lineWrap();
                    //台号  table_no
                    printText("\n"+mContext.getString(R.string.nn_tab_num)+"："+ order.getTableNo(), textSize+30, LEFT);
                    lineWrap();
                }else {
                    //外卖  pickup   打印取餐时间
                    if(! VbeUtil.isNullOrEmpty(order.getDishPickTime())) {
                        // The pick time decides whether a line prints at all, but for self-pickup
                        // orders the delivery time is the value shown.
                        printText("\n"+mContext.getString(R.string.sn_pickup_time)+""+
                                (order.isSelfPickup() ? order.getDeliveryTime() : order.getDishPickTime()), textSize+30, LEFT);
                    }
                }

                //订单备注
                {
                    // Remark and dishware count are combined by the adapter; the line is skipped
                    // when the result is null or empty.
                    String remark = CommonOrderAdapter.getDishware(order.getOrderRemark(), order.getDishwareNumber());

                    if (!VbeUtil.isNullOrEmpty(remark)) {
                        printText("\n" + mContext.getString(R.string.order_remarks) + remark, textSize + 30, LEFT);
                    }
                }

                if(!VbeUtil.isNullOrEmpty(order.getRestaurantManualPromotionDesc())) {
                    printText("\n" + mContext.getString(R.string.manual_activity)
                            + order.getRestaurantManualPromotionDesc(), textSize + 24, LEFT);
                }

                printLine();

                //汇总有几个菜
                int total = 0;
                // Sums getDishCount over every dish line. Example: lines with counts 2, 1 and 3
                // give 6, which picks the plural string; only a total of exactly 1 picks the
                // singular one.
                for (int i = 0; i < order.getOrderDishLists().size(); i++) {
                    total += order.getOrderDishLists().get(i).getDishCount();
                }

                if(total == 1) {
                    printText(String.format(mContext.getString(R.string.print_1_item_for_consignee), order.getConsignee()), textSize+26, CENTER);
                }else {
                    printText(String.format(mContext.getString(R.string.print_x_items_for_consignee), total, order.getConsignee()), textSize+26, CENTER);
                }

                printLine();

                boldStyle();
                String[] msgs = {mContext.getString(R.string.ttf_commodity), mContext.getString(R.string.ttf_num), mContext.getString(R.string.ttf_price)};

                // Column layout shared by the header row and every dish and item row: name,
                // quantity and price, with weights 4, 3 and 3 and the alignments left, center and
                // right.
                int[] widthArr = {4, 3, 3};
                int[] alignArr = {LEFT, CENTER, RIGHT};
                int[] fontSizeArr = {textSize + 26, textSize + 28, textSize + 28};
                printColumnsText(msgs, widthArr, alignArr, fontSizeArr);

                normalStyle();
                printLine();

                // For each dish line: count the lines that share its shop name, print a shop
                // header when a new shop starts, then print the dish row and any option rows.
                for (int i = 0; i < order.getOrderDishLists().size(); i++) {
                    //1.获取店铺商品数量
                    int shopCount = 0;//shop count
                    try {
                        // Compares line i with every line, itself included, so shopCount is the
                        // number of lines in the whole order with that shop name. Example: names
                        // A, A, B give 2 for each A line and 1 for B. Lines with an empty name
                        // never count.
                        for (int j = 0; j < order.getOrderDishLists().size(); j++) {
                            //跳过没有店铺名的商品
                            if (TextUtils.isEmpty(order.getOrderDishLists().get(i).getNickName())
                                    || TextUtils.isEmpty(order.getOrderDishLists().get(j).getNickName()))
                                continue;

                            if(order.getOrderDishLists().get(i).getNickName().equals(order.getOrderDishLists().get(j).getNickName())){
                                shopCount++;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    OrderDishList dishList = order.getOrderDishLists().get(i);

                    //2.如果商品有店铺 就显示店铺标题，并求店铺下面的商品总数
                    if(!VbeUtil.isNullOrEmpty(dishList.getNickName())) {

                        // A header prints for the first line, or when the name differs from the
                        // previous line. The count spans the whole list, so a shop whose lines are
                        // not adjacent gets a second header with the same full count.
                        if (i == 0) {
                            //【palm】Palm the store 有1件商品
                            boldStyle();
                            printText("【"+ dishList.getNickName()+ "】"+ String.format(mContext.getString(R.string.stt_some_shop), shopCount+""), 1);//添加商家
                            normalStyle();
                        } else if (!dishList.getNickName()
                                .equals(order.getOrderDishLists().get(i - 1).getNickName())) {
                            boldStyle();
                            printText("\n【"+ dishList.getNickName()+ "】" + String.format(mContext.getString(R.string.stt_some_shop), shopCount+""), 1);//添加商家
                            normalStyle();
                        }
                    }
                    //3.获取商品明细
                    if (dishList.getDishItemList()!= null && dishList.getDishItemList().size() > 0) {
                        boldStyle();
                        printColumnsText(getDishNew(dishList), widthArr, alignArr, fontSizeArr);
                        if(!TextUtils.isEmpty(dishList.getDishRemark())){
                            printText(mContext.getString(R.string.order_remark) +""+ dishList.getDishRemark()+"\n", LEFT);
                        }
                        normalStyle();
                        for (int j = 0; j < dishList.getDishItemList().size(); j++) {
                            OrderDishItemList itemList = dishList.getDishItemList().get(j);
                            // Item rows receive the dish count so that quantity and price are
                            // multiplied by it.
                            printColumnsText(getDishItem(itemList, dishList.getDishCount()), widthArr, alignArr, fontSizeArr);
                        }
                    }else {
                        boldStyle();
                        // In both branches the dish row and its remark print in bold, and the
                        // style goes back to normal before the next line.
                        printColumnsText(getDish(dishList), widthArr, alignArr, fontSizeArr);
                        if(!TextUtils.isEmpty(dishList.getDishRemark())) {
                            printText(mContext.getString(R.string.order_remark) + dishList.getDishRemark()+"\n", LEFT);
                        }
                        normalStyle();
                    }
                    lineWrap();
                }

                printLine();

                //Merchandise ： 66.50
                //Payment Amount ： 5.00
                //Order Amount ： 7.0

                int[] widthArr1 = {1, 1};
                int[] alignArr1 = {LEFT, RIGHT};
                // Two columns with equal weights: label on the left, amount on the right. The same
                // arrays are used for every fee, promotion and total row.
                int[] fontSizeArr1 = {textSize + 28, textSize + 29};
                printColumnsText(getFee(mContext.getString(R.string.order_dish_count2), Config.currency + order.getDishAmount()), widthArr1, alignArr1, fontSizeArr1);

                // Set by any fee row that prints, so the separator after the fees appears only
                // when at least one of them printed.
                boolean hasFee = false;

                //consumeTax
                if(!VbeUtil.isNullOrEmpty(order.getConsumeTax())) {
                    hasFee = true;
                    printColumnsText(getFee(String.format(mContext.getString(R.string.print_GST), order.getGst()), Config.currency + order.getConsumeTax()), widthArr1, alignArr1, fontSizeArr1);
                }

                //包装费
                if (!VbeUtil.isNullOrEmpty(order.getPackageFee())) {
                    hasFee = true;
                    printColumnsText(getFee(mContext.getString(R.string.ware_amount), Config.currency + order.getPackageFee()), widthArr1, alignArr1, fontSizeArr1);
                }

                //如果自配送 配送费 就打印 自配送费
                {//其他情况不打印配送费
                    // The delivery fee prints only for self-rider platforms, buffet orders or
                    // restaurants set up for their own riders, and then only when a fee value is
                    // present.
                    if (Config.hasSelfRider2(order.getDeliveryPlatform())
                            || "buffet".equals(order.getOrderType())
                            || Config.hasSelfRider(order.getBelongTo(), String.valueOf(order.getFirstRestaurant().getRestaurantId()))
                    ) {
                        if(!VbeUtil.isNullOrEmpty(order.getDeliveryFee())) {
                            hasFee = true;
                            printColumnsText(getFee(mContext.getString(R.string.delivery_fee), Config.currency + order.getDeliveryFee()), widthArr1, alignArr1, fontSizeArr1);
                        }
                    }
                }

                // The platform package fee is shown only to admin users, and only when
                // VbeUtil.isPlusDouble accepts the value.
                if(Config.isAdminUser()) {
                    if (VbeUtil.isPlusDouble(order.getPlatformPackageFee())) {
                        hasFee = true;
                        printColumnsText(getFee(mContext.getString(R.string.plate_package), Config.currency + order.getPlatformPackageFee()), widthArr1, alignArr1, fontSizeArr1);
                    }
                }

                // Without a fee row the line above the fees is already the separator, so none is
                // printed here.
                if(hasFee)
                    printLine();

                //Promotion
                if(order.getOrderPromotionList() != null
                        && order.getOrderPromotionList().size() > 0) {
                    for (Promotion fee : order.getOrderPromotionList()) {
                        // Null entries in the promotion list are skipped; the amount string is
                        // printed as returned, with no currency prefix added.
                        if (fee != null)
                            printColumnsText(getFee(fee.getPromotionName(), fee.getPromotionAmountStr()), widthArr1, alignArr1, fontSizeArr1);
                    }
                }


                boldStyle();
                // The order total prints bold; normalStyle follows right after, so the address
                // block starts from the normal style.
                printColumnsText(getFee(mContext.getString(R.string.order_dish_count), Config.currency + order.getTotalAmount()), widthArr1, alignArr1, fontSizeArr1);

                //Delivery Address： xxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
                //Consignee ： Ufcn
                //Recipient Phone ： +88645544
                normalStyle();


                // For orders that are not dine-in, the address, consignee and phone print only for
                // self-rider orders or when the order's display flag is exactly "Y".
                if(!isDo) {
                    if (
                             Config.hasSelfRider2(order.getDeliveryPlatform())
                            || Config.hasSelfRider(order.getBelongTo(), String.valueOf(order.getFirstRestaurant().getRestaurantId()))
                            || (!TextUtils.isEmpty(order.getIsDisplayMobileAndAddress())
                            && "Y".equals(order.getIsDisplayMobileAndAddress()))) {
                        boldStyle();
                        printText("\n" + mContext.getString(R.string.se_address) + "\n" + order.getDeliveryAddress(), textSize + 30, LEFT);
                        printText("\n" + mContext.getString(R.string.se_people) + "\n" + order.getConsignee() + "\n  " + order.getMobile()+"\n", textSize + 30, LEFT);
                        normalStyle();
                    }
                }

                //走纸
                feedPaper(30);

                //現金付款
                if("CASH_PAY".equals(order.getPayType()) && order.getPayStatus() != 1) {
                    // Shown only for cash orders whose pay status is not 1, with an extra feed
                    // after it.
                    printText("（" + mContext.getString(R.string.ttf_delivery) + "）\n", 1);
                    //走纸
                    feedPaper(20);
                }

                //打印二维码 logo
                printLogo(mContext, 2, CENTER);
                //走纸
                feedPaper(20);

                boldStyle();
                // The footer line is sent in bold; normalStyle is called only after the separator
                // below it.
                printText("吃点好的，就用示例速递", textSize+28, CENTER);

                //走纸
                feedPaper(20);

                printLine();

                normalStyle(); //cancel bold

                // Printing time uses getNowDate, so it shows minutes but no seconds.
                String time = mContext.getString(R.string.ttf_printing_time) + "：" + getNowDate();
                printText(time, textSize + 16, CENTER);
                //走纸
                feedPaper(150);
                // Sends everything queued since buffer mode was turned on; its result callbacks
                // only log. The toasts in this method cover exceptions raised on the calling
                // thread, not the results reported here.
                PrinterHelper.getInstance().commitPrinterBuffer(new INeoPrinterCallback() {
                    @Override
                    public void onRunResult(boolean b) throws RemoteException {
                        Log.i(TAG, "commitPrinterBuffer onRunResult :" + b);
                    }

                    @Override
                    public void onReturnString(String s) throws RemoteException {
                        Log.i(TAG, "commitPrinterBuffer onReturnString :" + s);
                    }

                    @Override
                    public void onRaiseException(int i, String s) throws RemoteException {
                        Log.i(TAG, "commitPrinterBuffer onRaiseException i:" + i + " s:" + s);
                    }

                    @Override
                    public void onPrintResult(int i, String s) throws RemoteException {
                        Log.i(TAG, "commitPrinterBuffer onPrintResult i:" + i + " s:" + s);
                    }
                });
            } else {
                // The toast goes to the main thread, so the calling worker thread goes on and returns.
                new Handler(Looper.getMainLooper()).post(() -> VbeUtil.toastLongMessage(mContext, mContext.getString(R.string.ttf_printer_not_connected)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(() -> VbeUtil.toastShortMessage(mContext, mContext.getString(R.string.toast_4)));
        }
    }

    /**
     * 根据传入的类型来获取相应的 logo 进行打印
     *
     * @param type the type
     */
    private void printLogo(Context context, int type, int align) {
        // Type 0 and 1 select the two built-in logos; every other type, such as the 2 used for the
        // QR image, falls back to the QR drawable.
        int logoID = R.drawable.logo_qr;
        if (type == 0) {
            logoID = R.drawable.logo_01;
        } else if (type == 1) {
            logoID = R.drawable.logo_02;
        }

        // A resource that cannot be decoded gives null here, and the following getHeight call then
        // throws to the caller.
        Bitmap bpm = BitmapFactory.decodeResource(context.getResources(), logoID);

        int H = bpm.getHeight();
        int W = bpm.getWidth();
        int MAX = 434;

        // Only images wider than 434 pixels are scaled down, keeping the aspect ratio; narrower
        // ones keep their size. Example: 868x200 becomes 434x100, with the height computed by
        // integer division.
        int targetW = W;
        if(W > MAX)
            targetW = MAX;

        int targetH = H;
        if(W > MAX)
            targetH = H*MAX/W;

        Bitmap mbitmap = Bitmap.createScaledBitmap(bpm, targetW, targetH, true);//放大缩小

        //把 彩色图转换成 白色背景黑色图
        mbitmap = getBlackWhiteBitmap(mbitmap);//灰度处理

        // Sent after conversion to black and white, so the printer receives only pure black and
        // white pixels.
        PrinterHelper.getInstance().printBitmapWithAlign(mbitmap, align, mINeoPrinterCallBack);
        // Only type 1 is followed by a 50-unit feed; the QR image used by printOrder relies on the
        // feedPaper call that follows it.
        if(type == 1) {
            //放置 logo后 走纸
            PrinterHelper.getInstance().printAndFeedPaper(50);
        }
    }

    private void printLogo(Context context, String logo, int align) {

        try {
            if (!TextUtils.isEmpty(logo)) {

                // Glide's submit().get() blocks until the image is loaded, so this must not run on
                // the main thread; a failed load throws and is caught below, skipping the logo
                // while the receipt still prints.
                Bitmap bpm = Glide.with(context).asBitmap().load(Uri.parse(logo)).submit().get();

                int H = bpm.getHeight();
                int W = bpm.getWidth();
                int MAX = 434;

                int targetW = W;
                if(W > MAX)
                    targetW = MAX;

                int targetH = H;
                // Same width cap and height formula as the resource version; a logo from a URL is
                // always followed by a 50-unit feed.
                if(W > MAX)
                    targetH = H*MAX/W;

                Bitmap mbitmap = Bitmap.createScaledBitmap(bpm, targetW, targetH, true);//放大缩小

                //把 彩色图转换成 白色背景黑色图
                mbitmap = getBlackWhiteBitmap(mbitmap);//灰度处理

                PrinterHelper.getInstance().printBitmapWithAlign(mbitmap, align, mINeoPrinterCallBack);
                //放置 logo后 走纸
                PrinterHelper.getInstance().printAndFeedPaper(50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private String[] getDishItem(OrderDishItemList dishItemList, int count) {
        // A dish count of zero or less is treated as 1, so item rows never show zero quantities or
        // prices.
        if (count <= 0) {
            count = 1;
        }
        String[] dish = {"", "", ""};
        if (dishItemList != null) {
            // Quantity and price are both multiplied by the dish count. Example: item count 2,
            // item price 1.5 and dish count 3 give "6" and the currency followed by
            // Config.sprice(4.5). If Config.hasNum rejects the price, the price column is blank.
            dish = new String[]{" " + dishItemList.getItemName(),
                    String.valueOf(dishItemList.getItemCount() * count),
                    Config.hasNum(dishItemList.getItemPrice()) ? Config.currency + Config.sprice(Double.valueOf(dishItemList.getItemPrice()) * count) : ""};
        }
        return dish;
    }

    private String[] getDish(OrderDishList orderDishList) {
        String[] dish = {"", "", ""};
        if (orderDishList != null) {
            // When isms() is true a fixed prefix is put in front of the dish name; otherwise
            // nothing is added.
            String head = orderDishList.isms() ? //秒杀商品
                    "【秒杀】" : "";
            // Name plus a space and getDishExtra; getDishCount is called with toString, so a null
            // count throws, and printOrder's catch turns that into the failure toast.
            dish = new String[]{
                    head + orderDishList.getDishName() +" "+ orderDishList.getDishExtra(),//add 规格
                    orderDishList.getDishCount().toString(),
                    Config.hasNum(orderDishList.getDishPrice()) ? Config.currency + orderDishList.getDishPrice() :""
            };
        }
        return dish;
    }

    private String[] getDishNew(OrderDishList orderDishList) {
        String[] dish = {"", "", ""};
        if (orderDishList != null) {
            String head = orderDishList.isms() ? //秒杀商品
                    "【秒杀】" : "";
            // Unlike getDish, the spec name is appended straight after the dish name with no
            // space, and the price is shown unscaled, as on the dish record.
            dish = new String[]{
                    head + orderDishList.getDishName() + orderDishList.getDishSpecName(),//add 规格
                    orderDishList.getDishCount().toString(),
                    Config.hasNum(orderDishList.getDishPrice()) ? Config.currency + orderDishList.getDishPrice() : ""
            };
        }
        return dish;
    }
    private String[] getFee(String leftMassage, String rightMassage) {
            // One label and one value, matching the two-column fee layout in printOrder.
            String[] fee = {leftMassage, rightMassage};
        return fee;
    }

    //获取当前时间
    public String getNowDate() {
        // A new formatter on each call, using the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

    /**
     * 打印多列文字
     *
     * @param msg         the msg
     * @param colsWidth   the cols width
     * @param colsAlign   the cols align
     * @param colsTextSize the size
     */
    public void printColumnsText(String[] msg, int[] colsWidth, int[] colsAlign, int[] colsTextSize) {
        // Entry i of each of the four arrays describes column i; every call in printOrder passes
        // arrays of the same length.
        PrinterHelper.getInstance().printColumnsString(msg, colsWidth, colsAlign, colsTextSize, mINeoPrinterCallBack);
    }

    /*****
     * 转黑白
     * ***/
    public static Bitmap getBlackWhiteBitmap(Bitmap orig) {
        int width = orig.getWidth();
        int height = orig.getHeight();
        // RGB_565 has no alpha channel, so the alpha written below is dropped and only the grey
        // level remains.
        Bitmap newBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        int[] oldPx = new int[width * height];
        int[] newPx = new int[width * height];
        orig.getPixels(oldPx, 0, width, 0, 0, width, height);
        for (int i = 0; i < oldPx.length; i++) {
            // 分离三原色
            int alphaValue = oldPx[i] >> 24 & 0xFF;
            int redValue = oldPx[i] >> 16 & 0xFF;
            int greenValue = oldPx[i] >> 8 & 0xFF;
            int blueValue = oldPx[i] & 0xFF;
            // 为图片上的每个像素点执行颜色值的重新计算
            int src = (int) (redValue * 0.33 + greenValue * 0.59 + blueValue * 0.11);
            // The weights add up to 1.03, so pure white gives 262 and must be clamped to 255.
            // Example: RGB (200, 100, 50) gives 66 + 59 + 5.5, which truncates to 130.
            redValue = src > 255 ? 255 : src;
            greenValue = src > 255 ? 255 : src;
            blueValue = src > 255 ? 255 : src;
            // Red, green and blue all hold the same grey value, which is why getGreyBitmap can
            // read the red channel alone.
            newPx[i] = alphaValue << 24 | redValue << 16 | greenValue << 8 | blueValue;
        }
        newBitmap.setPixels(newPx, 0, width, 0, 0, width, height);

        // The grey image goes on to error-diffusion dithering, which produces the final
        // black-and-white bitmap.
        newBitmap = getGreyBitmap(newBitmap);
        return newBitmap;
    }

    /****
     * 做黑白处理（误差扩散抖动）
     */
    public static Bitmap getGreyBitmap(Bitmap bmp) {
        // Null in gives null out; getBlackWhiteBitmap always passes a bitmap it has just created.
        if (bmp == null) {
            return null;
        }
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // The input is grey, so the red channel alone gives the brightness from 0 to 255,
                // and result holds these values as working data that neighbours change.
                int grey = pixels[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                result[width * i + j] = red;
            }
        }

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int idx = width * row + col;
                //灰度化
                int pixVal = result[idx];
                // Threshold at 128: brighter becomes white and darker becomes black. The error
                // passed on is the value minus 255 for white and the value itself for black.
                if (pixVal >= 128) {
                    pixels[idx] = 0xFFFFFFFF;
                    // Example: a value of 200 prints white with error -55, so right and below each
                    // get -165/8, which Java truncates toward zero to -20, and the diagonal gets
                    // -13. A value of 100 prints black and passes on +37, +37 and +25.
                    pixVal -= 255;
                } else {
                    pixels[idx] = 0xFF000000;
                }

                //添加抖动
                if (col < width - 1 && row < height - 1) {
                    // Add pixVal to the neighbouring pixels
                    result[idx + 1] += (pixVal * 3) / 8;
                    // Only pixels to the right and below are changed, never ones already printed.
                    // In the last column only the pixel below gets 3/8, in the last row only the
                    // pixel to the right gets 1/4, and the bottom-right corner passes nothing on.
                    result[idx + width] += (pixVal * 3) / 8;
                    result[idx + width + 1] += pixVal / 4;
                } else if (col == width - 1 && row < height - 1) {
                    // Add 3/8 to the pixel below
                    result[idx + width] += (pixVal * 3) / 8;
                } else if (col < width - 1 && row == height - 1) {
                    // Add 1/4 to the pixel to the right
                    result[idx + 1] += pixVal / 4;
                }
            }
        }
        // Pixels are fully opaque pure black or white, so RGB_565 keeps them exactly.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height); // 设置位图数组的像素值
        // extractThumbnail is asked for the bitmap's own width and height, so the result keeps the
        // same size as the dithered image.
        Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(newBmp, width, height);
        return resizeBmp;
    }

}
