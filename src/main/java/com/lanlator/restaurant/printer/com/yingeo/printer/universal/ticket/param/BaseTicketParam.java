/*
 * Holds the settings shared by ticket print jobs: shop and cashier names, header and footer advert
 * text, a copy count, top and bottom images, a TicketConfigureParm and three on/off flags for
 * opening the box, cutting paper and printing the ticket. It extends BasePrintParam, which
 * declares no members. It adds only getters, setters and toString, so each value is whatever a
 * caller last set, or the Java default (null, 0 or false) if nothing was set. Subclasses such as
 * DeskMakeOrderTicketParam add order data on top of these shared fields.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

import android.graphics.Bitmap;

/**
 *
 * 公共小票参数
 *
 */
public class BaseTicketParam extends BasePrintParam{
    /**店名**/
    private String shopName;
    /**收银员**/
    private String cashierName;
    /**小票头部广告文**/
    private String headerAdContent;
    /**小票尾部广告文**/
    private String footerAdContent;
    /**打印份数**/
    private int printCount;
    /**公共配置参数类**/
    private TicketConfigureParm configureParam;
    /**小票顶部位图**/
    private Bitmap topBitmap;
    /**小票底部位图**/
    private Bitmap bottomBitmap;
    /**开箱**/
    private boolean isOpenBox;
    /**切纸**/
    private boolean isCutPaper;
    /**打印小票**/
    private boolean isPrintTicket;
    /**
     * constructor
     */
    public BaseTicketParam() {}

    /**
     * 获取店名
     * @return String
     */
    public String getShopName() {
        return shopName;
    }
    /**
     * 设置店名
     * @param shopName 参数为String类型
     */
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * 获取收银员姓名
     * @return String
     */
    public String getCashierName() {
        return cashierName;
    }
    /**
     * 设置收银员姓名
     * @param cashierName 参数为String类型
     */
    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    /**
     * 获取小票头部的广告语
     * @return String
     */
    public String getHeaderAdContent() {
        return headerAdContent;
    }
    /**
     * 设置小票头部广告文
     * @param headerAdContent 参数为String类型
     */
    public void setHeaderAdContent(String headerAdContent) {
        this.headerAdContent = headerAdContent;
    }

    /**
     * 获取小票底部的广告语
     * @return String
     */
    public String getFooterAdContent() {
        return footerAdContent;
    }
    /**
     * 设置小票底部广告文
     * @param footerAdContent 参数为String类型
     */
    public void setFooterAdContent(String footerAdContent) {
        this.footerAdContent = footerAdContent;
    }

    /**
     * 获取打印份数
     * @return int
     */
    public int getPrintCount() {
        // Defaults to 0 when setPrintCount was never called, so a caller reading this gets 0
        // copies rather than 1 unless a count was set.
        return printCount;
    }
    /**
     * 设置打印份数
     * @param printCount 参数为int类型
     */
    public void setPrintCount(int printCount) {
        // No range check: zero or negative counts are stored exactly as given.
        this.printCount = printCount;
    }

    /**
     * 获取获取公共配置参数类
     * @return TicketConfigureParm
     */
    public TicketConfigureParm getConfigureParam() {
        // Null until setConfigureParam is called, because the no-argument constructor sets
        // nothing.
        return configureParam;
    }
    /**
     * 设置获取公共配置参数类
     * @param configureParam
     */
    public void setConfigureParam(TicketConfigureParm configureParam) {
        this.configureParam = configureParam;
    }

    /**
     * 获取小票顶部位图
     * @return bitmap
     */
    public Bitmap getTopBitmap() {
        return topBitmap;
    }
    /**
     * 设置小票顶部位图
     * @param bitmap
     */
    public void setTopBitmap(Bitmap bitmap) {
        // The given Bitmap reference is stored as is, so later changes to that bitmap by the
        // caller show up here too.
        this.topBitmap = bitmap;
    }

    /**
     * 获取小票底部位图
     * @return bitmap
     */
    public Bitmap getBottomBitmap() {
        return bottomBitmap;
    }
    /**
     * 设置小票底部位图
     * @param bitmap
     */
    public void setBottomBitmap(Bitmap bitmap) {
        this.bottomBitmap = bitmap;
    }

    /**
     * 获取是否开箱
     * @return
     */
    public boolean isOpenBox() {
        // Like isCutPaper and isPrintTicket, this is false unless a setter turns it on.
        return isOpenBox;
    }

    /**
     * 设置是否开箱
     * @param openBox
     */
    public void setOpenBox(boolean openBox) {
        isOpenBox = openBox;
    }

    /**
     * 获取是否切纸
     * @return
     */
    public boolean isCutPaper() {
        return isCutPaper;
    }

    /**
     * 设置切纸
     * @param cutPaper
     */
    public void setCutPaper(boolean cutPaper) {
        isCutPaper = cutPaper;
    }

    /**
     * 获取是否打印小票
     * @return
     */
    public boolean isPrintTicket() {
        return isPrintTicket;
    }

    /**
     * 设置是否打印小票
     * @param printTicket
     */
    public void setPrintTicket(boolean printTicket) {
        isPrintTicket = printTicket;
    }

    @Override
    public String toString() {
        // The images and the configuration object are printed through their own toString, and
        // unset strings print as 'null' inside the quotes.
        return "BaseTicketParam{" +
                "shopName='" + shopName + '\'' +
                ", cashierName='" + cashierName + '\'' +
                ", headerAdContent='" + headerAdContent + '\'' +
                ", footerAdContent='" + footerAdContent + '\'' +
                ", printCount=" + printCount +
                ", configureParam=" + configureParam +
                ", topBitmap=" + topBitmap +
                ", bottomBitmap=" + bottomBitmap +
                ", isOpenBox=" + isOpenBox +
                ", isCutPaper=" + isCutPaper +
                ", isPrintTicket=" + isPrintTicket +
                '}';
    }
}
