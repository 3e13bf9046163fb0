/*
 * Base class for receipt and kitchen tickets: the constructor picks a byte-level printer and a
 * layout helper (mPrinterUtil) to match the PrinterType, and print() calls the subclass's
 * printData() once per copy. Subclasses build ticket text with the helper methods here, which pass
 * text to mPrinterUtil for wrapping and column layout and mix in ESC/POS font-size commands from
 * EscPosCmd. getBytes turns text into GBK bytes. printAdText is the one method here that writes
 * straight to mPrinter, printing ad lines parsed from JSON.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base;

import android.text.TextUtils;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.BasePrinterUtil;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.IPrintTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.BluetoothPrinter;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.bluetooth.BluetoothPrinterUtil;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.net.NetPrinter;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.net.NetPrinterUtil;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.serial.SerialPrinterUtil;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.UsbPrinter;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.UsbPrinterUtil;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BasePrintParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BaseTicketParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.Commodity;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.ItemValue;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TicketConfigureParm;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.TypeSaleTicketConfigure;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.CollectionUtil;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.StringUtil;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.TicketLanguageAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the ticket parameter object; print() casts it to BaseTicketParam to read the copy count, so
 * at runtime it must be one or a ClassCastException is thrown.
 */
public abstract class BaseTicket<T extends BasePrintParam> {
    private static final String TAG = BaseTicket.class.getSimpleName();

    /**
     * Byte sink used by printAdText; the constructor assigns it for USB, network and Bluetooth
     * types only.
     */
    protected IPrintTicket mPrinter;
    protected BasePrinterUtil mPrinterUtil;
    /**
     * GBK bytes of a newline, written through mPrinter between ad lines.
     */
    protected byte[] mNextLine;

    protected T mTicketParam;

    //蓝牙模式差异化
    protected boolean isContainMember = false;
    /**
     * Stays false unless the constructor sees TYPE_BLUETOOTH.
     */
    protected boolean isNeedTerminator = false;

    /**
     * A type that matches no branch, null included, leaves both mPrinter and mPrinterUtil null.
     */
    public BaseTicket(PrinterType type, T ticketParam) {
        // getBytes does not depend on instance state, so it is fine to call it before the other
        // fields are set.
        mNextLine = getBytes("\n");
        mTicketParam = ticketParam;

        if (type == PrinterType.TYPE_USB) {
            Log.d("Printer", "BaseTicket ### USB小票打印");
            mPrinter = UsbPrinter.get();
            mPrinterUtil = UsbPrinterUtil.get();
        } else if (type == PrinterType.TYPE_SERIAL) {
            Log.d("Printer", "BaseTicket ### 串口小票打印");
            mPrinterUtil = SerialPrinterUtil.get();
        } else if (type == PrinterType.TYPE_NETWORK) {
            Log.d("Printer", "BaseTicket ### 网络小票打印");
            mPrinter = NetPrinter.get();
            mPrinterUtil = NetPrinterUtil.get();
        } else if (type == PrinterType.TYPE_BLUETOOTH) {
            Log.d("Printer", "BaseTicket ### 蓝牙小票打印");
            mPrinter = BluetoothPrinter.get();
            mPrinterUtil = BluetoothPrinterUtil.get();
            isNeedTerminator = true;
        }
    }

    /**
     * 打印输出入口
     */
    public void print() {
        // The copy count comes from the parameter object, not from the printer settings.
        int mPrintCount = ((BaseTicketParam) mTicketParam).getPrintCount();
        Log.d("Printer", "BaseTicket ### 小票打印张数 mPrintCount = " + mPrintCount);
        // Zero returns at once; a negative count also prints nothing, because the loop body never
        // runs.
        if (mPrintCount == 0) {
            return;
        }
        for (int i = 0; i < mPrintCount; i++) {
            Log.d("Printer", "BaseTicket ### 小票打印开始");
            printData();
            Log.d("Printer", "BaseTicket ### 小票打印结束");
            // Cuts go between copies only: with a count of 3, the paper is cut after copies 1 and
            // 2 but not after copy 3, and a single copy gets no cut here.
            if (mPrintCount > 1) {
                if (i < (mPrintCount - 1)) {// 不是重复打印的最后一次都切纸
                    Log.d("Printer", "BaseTicket ### 小票连续打印切纸...");
                    mPrinterUtil.cutPaper();
                }
            }
        }
    }

    /**
     * 打印数据（由子类具体实现）
     */
    protected abstract void printData();

    /**
     * 根据购物车拼接相应的数据
     */
    protected String getCommodityData(List<Commodity> commoditys, TicketConfigureParm configureParm) {
        // Same as the three-argument form with finddish false, so no before and after markers or
        // extra blank lines are added.
        return getCommodityData(commoditys, configureParm, false);
    }

    /**
     * 根据购物车拼接相应的数据
     */
    protected String getCommodityData(List<Commodity> commoditys, TicketConfigureParm configureParm, boolean finddish) {
        // Builds normal-size text for each commodity in list order; a null list or a null element
        // would throw here, unlike the kitchen variant.
        StringBuilder goodsData = new StringBuilder();
        for (Commodity commodity : commoditys) {
            // In finddish mode, each commodity is headed by a marker line: status 1 prints "改前："
            // and any other status prints "改后：".
            if (finddish) {
                if (commodity.getModityStatus() == 1) {
                    goodsData.append(mPrinterUtil.getLines("改前：", false, false));
                } else {
                    goodsData.append(mPrinterUtil.getLines("改后：", false, false));
                }
                goodsData.append(getNextLine());
            }
            // Four-column row of name, unit price, count and total price.
            goodsData.append(getGoodsLine(commodity.getName(), commodity.getPrice(),
                    commodity.getCount(), commodity.getTotalPrice()));
            // Each non-empty extra-language name gets its own wrapped line under the main row.
            if (CollectionUtil.isNotEmpty(commodity.getLanguageList())) {
                for (String s : commodity.getLanguageList()) {
                    if (StringUtil.isEmpty(s)) {
                        continue;
                    }
                    goodsData.append(mPrinterUtil.getLines(s, false, false));
                    goodsData.append(getNextLine());
                }
            }

            // The spec line only appears for commodity type 4, and only when the spec text is
            // non-empty.
            if (!TextUtils.isEmpty(commodity.getSpec()) && commodity.getCommodityType() == 4) {
                goodsData.append(mPrinterUtil.getLines("规格：" + commodity.getSpec(), false, false));
                goodsData.append(getNextLine());
            }

            // An add-on is printed as its own goods row with blank price and count columns, so
            // only its name and total show.
            Commodity charging = commodity.getChargingData();
            if (charging != null) {
                goodsData.append(getGoodsLine(charging.getName(), "", "",
                        charging.getTotalPrice()));
            }

            if (!TextUtils.isEmpty(commodity.getTaste())) {
                // The remark prints only when a configuration is given and it enables TYPE_TASTE;
                // a null configureParm hides every remark.
                if (configureParm != null && configureParm.isPrint(TypeSaleTicketConfigure.TYPE_TASTE)) {
                    goodsData.append(mPrinterUtil.getLines("备注：" + commodity.getTaste(), false, false));
                    goodsData.append(getNextLine());
                }
            }
            // A non-empty tax info adds just an empty line; the tax text is not appended here.
            if (!TextUtils.isEmpty(commodity.getTaxesInfo())) {
                goodsData.append(getNextLine());
            }
            // In finddish mode, a blank line separates each commodity from the next.
            if (finddish) {
                goodsData.append(getNextLine());
            }
        }
        return goodsData.toString();
    }

    protected String getLine(String first, boolean doublewidth, boolean doubleheight) {
        if (doublewidth || doubleheight) {
            return mPrinterUtil.getLines(first, doublewidth, doublewidth);
        } else {
            return mPrinterUtil.getLines(first, false, false);
        }
    }

    /**
     * 拼接厨房单商品数据（大字体）
     */
    protected String getKitchenCommodityData(List<Commodity> commoditys, boolean finddish) {
        // A null or empty list returns "" with no font commands, so the caller's font state is
        // left as it was.
        if (commoditys != null && commoditys.size() > 0) {
            StringBuilder goodsData = new StringBuilder();
            for (Commodity commodity : commoditys) {
                // Null entries are skipped, not rendered.
                if (commodity == null) {
                    continue;
                }
                if (finddish) {
                    if (commodity.getModityStatus() == 1) {
                        goodsData.append(mPrinterUtil.getLines("改前：", true, true));
                    } else {
                        goodsData.append(mPrinterUtil.getLines("改后：", true, true));
                    }
                    goodsData.append(getNextLine());
                }
                // The left column is an optional serial prefix plus the name, and the right column
                // is the count: serial "12", name "Rice" and count 2 give "12.Rice" on the left
                // and "x2" on the right.
                goodsData.append(getGoodsLineWithBigFontSize((TextUtils.isEmpty(commodity.getSerialNumber()) ? "" : commodity.getSerialNumber() + ".") + commodity.getName(), "x" + commodity.getCount()));
                if (CollectionUtil.isNotEmpty(commodity.getLanguageList())) {
                    // Extra-language lines drop to normal size and are wrapped double-width only,
                    // then big size is restored for the lines that follow.
                    goodsData.append(EscPosCmd.STR_CMD_FONT_SIZE_NORMAL());
                    for (String s : commodity.getLanguageList()) {
                        if (StringUtil.isEmpty(s)) {
                            continue;
                        }
                        goodsData.append(mPrinterUtil.getLines(s, true, false));
                        goodsData.append(getNextLine());
                    }
                    goodsData.append(EscPosCmd.STR_CMD_FONT_SIZE_BIG());
                }
                if (!TextUtils.isEmpty(commodity.getSpec()) && commodity.getCommodityType() == 4) {
                    goodsData.append(mPrinterUtil.getLines("规格：" + commodity.getSpec(), true, true));
                    goodsData.append(getNextLine());
                }
                // The add-on here is read as a plain string field, not the getChargingData object
                // used by getCommodityData.
                if (!TextUtils.isEmpty(commodity.getCharging())) {
                    goodsData.append(mPrinterUtil.getLines("加料：" + commodity.getCharging(), true, true));
                    goodsData.append(getNextLine());
                }
                // Unlike getCommodityData, the remark is printed whenever it is non-empty, with no
                // configuration check.
                if (!TextUtils.isEmpty(commodity.getTaste())) {
                    goodsData.append(mPrinterUtil.getLines("备注：" + commodity.getTaste(), true, true));
                    goodsData.append(getNextLine());
                }

                if (finddish) {
                    goodsData.append(getNextLine());
                }
                // The gap between commodities is a newline in normal size, after which big size is
                // switched back on; the text therefore ends in big-font mode, and the caller must
                // reset the size afterwards.
                goodsData.append(EscPosCmd.STR_CMD_FONT_SIZE_NORMAL());
                goodsData.append(getNextLine());
                goodsData.append(EscPosCmd.STR_CMD_FONT_SIZE_BIG());
            }
            return goodsData.toString();
        }
        return "";
    }

    /**
     * Wraps text for double-width, double-height printing using the helper's line width.
     */
    public String getAutoChangeLineForBigSize(String msg) {
        return mPrinterUtil.getLines(msg, true, true);
    }

    /**
     * Wraps text at normal size.
     */
    public String getAutoChangeLineForSmallSize(String msg) {
        return mPrinterUtil.getLines(msg, false, false);
    }

    /**
     * 生成左对齐，右对齐的字符串
     */
    protected String getLineForLeftAndRight(String leftStr, String rightStr) {
        // Both sides go through StringUtil.toSafeString before mPrinterUtil pads them apart to
        // fill the line.
        leftStr = StringUtil.toSafeString(leftStr);
        rightStr = StringUtil.toSafeString(rightStr);
        String line = mPrinterUtil.getLineForLeftAndRight(leftStr, rightStr);
        return line;
    }

    protected String getLineForLeftAndRightFull(String leftStr, String rightStr) {
        leftStr = StringUtil.toSafeString(leftStr);
        rightStr = StringUtil.toSafeString(rightStr);
        String line = mPrinterUtil.getLineForLeftAndRightFull(leftStr, rightStr);
        return line;
    }

    /**
     * 生成左对齐的字符串打印时换行
     */
    protected String getLineForLeft(String leftStr, String rightStr) {
        // No padding or width handling: the parts are joined as they are, with null or empty parts
        // treated as "", and the result always ends in a newline, so ("Total:", null) gives
        // "Total:\n".
        StringBuilder builder = new StringBuilder();
        builder.append(TextUtils.isEmpty(leftStr) ? "" : leftStr);
        builder.append(TextUtils.isEmpty(rightStr) ? "" : rightStr).append("\n");

        return builder.toString();
    }

    /**
     * 生成左对齐,右对齐字符串，字体放大
     */
    protected String getLineForLeftAndRightWithBigFontSize(String leftStr, String rightStr) {
        leftStr = StringUtil.toSafeString(leftStr);
        rightStr = StringUtil.toSafeString(rightStr);
        String line = mPrinterUtil.getLineForLeftAndRightWithBigFontSize(leftStr, rightStr);
        return line;
    }

    /**
     * 获取商品信息行
     */
    protected String getGoodsLine(String first, String second, String third, String fourth) {
        first = StringUtil.toSafeString(first);
        second = StringUtil.toSafeString(second);
        third = StringUtil.toSafeString(third);
        fourth = StringUtil.toSafeString(fourth);
        String line = mPrinterUtil.getGoodsLine(first, second, third, fourth);
        return line;
    }

    /**
     * 获取商品信息行
     */
    protected String getGoodsLine(String first, String second, String third) {
        first = StringUtil.toSafeString(first);
        second = StringUtil.toSafeString(second);
        third = StringUtil.toSafeString(third);
        String line = mPrinterUtil.getGoodsLine(first, second, third);
        return line;
    }

    /**
     * 获取商品信息行（大字体）
     */
    protected String getGoodsLineWithBigFontSize(String first, String second) {
        first = StringUtil.toSafeString(first);
        second = StringUtil.toSafeString(second);
        String line = mPrinterUtil.getGoodsLineWithBigFontSize(first, second);
        return line;
    }

    /**
     * 换行符
     */
    protected String getNextLine() {
        // Returns a String for the text builders, while mNextLine holds the byte form for direct
        // printing.
        return "\n";
    }

    /**
     * 转换成字节流
     */
    protected byte[] getBytes(String data) {
        // Encodes as GBK; if the encoding is unsupported, the stack trace is printed and null is
        // returned.
        byte[] bytes = null;
        try {
            bytes = data.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 格式化手机号码
     */
    protected String formatPhoneNumber(String phoneNum) {
        // Only 11-character strings are masked, and the other lengths, null and empty come back
        // unchanged: "12345678901" becomes "123***8901", with four middle characters replaced by
        // three asterisks.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
            StringBuffer phoneFormat = new StringBuffer();
            phoneFormat.append(phoneNum.substring(0, 3)).append("***").append(phoneNum.substring(7, 11));
            return phoneFormat.toString();
        }
        return phoneNum;
    }

    /**
     * 将广告json数据换成 数组
     */
    protected List<String> formaterAdContentFromJson(String data) {
        List<String> strings;
        try {
            Log.d(TAG, "formaterAdContentFromJson 》》》data = " + data);
            // The input is a JSON array of strings, and each element is itself JSON for an
            // ItemValue whose getValue() is collected.
            strings = new Gson().fromJson(data, new TypeToken<List<String>>() {
            }.getType());
            // A null or empty array falls through and returns null, as a JsonSyntaxException does,
            // so callers must handle null.
            if (CollectionUtil.isNotEmpty(strings)) {
                List<String> list = new ArrayList<>();
                for (String s : strings) {
                    ItemValue itemValue = new Gson().fromJson(s, new TypeToken<ItemValue>() {
                    }.getType());
                    list.add(itemValue.getValue());
                }
                Log.d(TAG, "formaterAdContentFromJson 》》》list = " + data);
                return list;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 打印广告文案
     */
    protected void printAdText(String adData) {
        // Center alignment is sent before parsing even when no ad lines follow, and it is not
        // reset afterwards.
        mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
        List<String> adConentList = formaterAdContentFromJson(adData);
        if (CollectionUtil.isNotEmpty(adConentList)) {
            for (String ad : adConentList) {
                if (StringUtil.isEmpty(ad)) {
                    continue;
                }
                // Each non-empty ad line is sent as GBK bytes followed by a newline.
                mPrinter.print(getBytes(ad));
                mPrinter.print(mNextLine);
            }
            // A closing blank line is added only when at least one ad entry was parsed.
            mPrinter.print(mNextLine);
        }
    }

    protected String getStringWithAdaptation(int resId) {
        // Looks up the resource string through TicketLanguageAdapter for the ticket language in
        // use.
        return TicketLanguageAdapter.getString(resId);
    }
}
