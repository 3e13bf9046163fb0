/*
 * Gathers what one product label needs: text values copied from a CommodityParam, layout numbers
 * such as label size, gap, direction, printer dpi and paper type, and the list of optional items
 * to print. The static make method is the assembly path. It reads the commodity's getters in turn,
 * blanks two text fields, fixes the barcode height and copies the layout arguments, then logs the
 * result before returning it. Every other member is a plain accessor, and toString renders all
 * fields, including the item list.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.view.SubLabelItem;

import java.util.List;

public class LabelParam extends BaseLabelParam {
    private String shopName;//店铺名
    private String goodName;//商品名
    /**
     * Never filled from the commodity by make, which sets it to the empty string rather than
     * leaving it null.
     */
    private String goodChandi;//产地
    private String goodUnit;//计量单位
    private String goodSpec;//规格
    /**
     * Also forced to "" by make, so an object built there holds an empty class name no matter
     * which commodity is passed.
     */
    private String goodClass;//商品分类
    private String goodBarcode;//商品条形码
    private String goodSellPrice;//零售价
    private String goodMemberPrice;//会员价
    private String goodSupplier;//供应商
    private String numberCard;//编号卡
    private String remarks;//备注
    /**
     * Held as text; make copies it from commodity.getCharging() unchanged.
     */
    private String charging;//称重
    private String goodCount;//商品数量
    private String goodTotalAmount;//商品总额

    /**
     * make never assigns this, so an object from make reports 0 until setPrintCount is called.
     */
    private int printCount;//打印数量
    /**
     * make always sets this to 30; only setBarcodeHeight can change it afterwards.
     */
    private int barcodeHeight;
    private int labelWidth; //标签宽度
    private int labelHeight;//标签长度
    private int labelGap;//间距
    private boolean isPrintTitle;//是否打印标题
    private int direction;
    private boolean isTaiBanDevice;//是否是台版机型
    private int printerDpi;
    private int paperType;
    /**
     * The setter keeps the caller's list reference rather than a copy, so later changes to that
     * list show up here; null is stored as is.
     */
    private List<SubLabelItem> lableItemInfo;//可选打印内容

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodChandi() {
        return goodChandi;
    }

    public void setGoodChandi(String goodChandi) {
        this.goodChandi = goodChandi;
    }

    public String getGoodUnit() {
        return goodUnit;
    }

    public void setGoodUnit(String goodUnit) {
        this.goodUnit = goodUnit;
    }

    public String getGoodSpec() {
        return goodSpec;
    }

    public void setGoodSpec(String goodSpec) {
        this.goodSpec = goodSpec;
    }

    public String getGoodClass() {
        return goodClass;
    }

    public void setGoodClass(String goodClass) {
        this.goodClass = goodClass;
    }

    public String getGoodBarcode() {
        return goodBarcode;
    }

    public void setGoodBarcode(String goodBarcode) {
        this.goodBarcode = goodBarcode;
    }

    public String getGoodSellPrice() {
        return goodSellPrice;
    }

    public void setGoodSellPrice(String goodSellPrice) {
        this.goodSellPrice = goodSellPrice;
    }

    public int getBarcodeHeight() {
        return barcodeHeight;
    }

    public void setBarcodeHeight(int barcodeHeight) {
        this.barcodeHeight = barcodeHeight;
    }

    /**
     * Returns the same list object that was set, so changes made through it alter this label's
     * item list.
     */
    public List<SubLabelItem> getLableItemInfo() {
        return lableItemInfo;
    }

    public void setLableItemInfo(List<SubLabelItem> lableItemInfo) {
        this.lableItemInfo = lableItemInfo;
    }


    public int getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public void setLabelHeight(int labelHeight) {
        this.labelHeight = labelHeight;
    }

    public int getLabelGap() {
        return labelGap;
    }

    public void setLabelGap(int labelGap) {
        this.labelGap = labelGap;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public String getGoodMemberPrice() {
        return goodMemberPrice;
    }

    public void setGoodMemberPrice(String goodMemberPrice) {
        this.goodMemberPrice = goodMemberPrice;
    }

    public String getGoodSupplier() {
        return goodSupplier;
    }

    public void setGoodSupplier(String goodSupplier) {
        this.goodSupplier = goodSupplier;
    }

    public String getNumberCard() {
        return numberCard;
    }

    public void setNumberCard(String numberCard) {
        this.numberCard = numberCard;
    }

    public boolean isPrintTitle() {
        return isPrintTitle;
    }

    /**
     * The parameter name differs from the field, so the plain assignment reaches the field without
     * a this prefix.
     */
    public void setPrintTitle(boolean printTitle) {
        isPrintTitle = printTitle;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isTaiBanDevice() {
        return isTaiBanDevice;
    }

    /**
     * Same pattern as setPrintTitle: the field keeps its is prefix and the setter assigns it
     * directly.
     */
    public void setTaiBanDevice(boolean taiBanDevice) {
        isTaiBanDevice = taiBanDevice;
    }

    public int getPrinterDpi() {
        return printerDpi;
    }

    public void setPrinterDpi(int printerDpi) {
        this.printerDpi = printerDpi;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(String goodCount) {
        this.goodCount = goodCount;
    }

    public String getGoodTotalAmount() {
        return goodTotalAmount;
    }

    public void setGoodTotalAmount(String goodTotalAmount) {
        this.goodTotalAmount = goodTotalAmount;
    }

    public String getCharging() {
        return charging;
    }

    public void setCharging(String charging) {
        this.charging = charging;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }


    /**
     * Builds a fully populated LabelParam from one commodity plus the layout arguments:
     * paperWidth, paperHeight and paperGap become labelWidth, labelHeight and labelGap, and dpi
     * becomes printerDpi. commodity must not be null, because the first getter call on it would
     * throw NullPointerException. subLabelItems may be null and is stored unchanged.
     */
    public static LabelParam make(CommodityParam commodity, List<SubLabelItem> subLabelItems, int paperWidth
            , int paperHeight, int paperGap, boolean isPrintTitle, int direction, boolean isTaiBanDevice, int dpi, int paperType) {
        LabelParam printObj = new LabelParam();
        // Commodity values are copied one by one with no trimming or defaulting, so a null from
        // the commodity stays null here.
        printObj.setShopName(commodity.getShopName());

        printObj.setGoodName(commodity.getCommodityName());
        printObj.setGoodChandi("");
        printObj.setGoodUnit(commodity.getUnit());
        printObj.setGoodSpec(commodity.getSpecification());
        printObj.setGoodClass("");
        printObj.setGoodBarcode(commodity.getBarcode());
        printObj.setGoodSellPrice(commodity.getSellPrice());
        printObj.setGoodMemberPrice(commodity.getMemberPrice());
        printObj.setGoodSupplier(commodity.getSupplier());
        printObj.setNumberCard(commodity.getNumberCard());
        printObj.setRemarks(commodity.getRemarks());
        printObj.setCharging(commodity.getCharging());
        printObj.setGoodCount(commodity.getCount());
        printObj.setGoodTotalAmount(commodity.getTotalAmount());


        // Fixed at 30 for every label built here, regardless of dpi, label size or paper type.
        printObj.setBarcodeHeight(30);
        printObj.setLableItemInfo(subLabelItems);
        printObj.setLabelWidth(paperWidth);
        printObj.setLabelHeight(paperHeight);
        printObj.setLabelGap(paperGap);
        printObj.setPrintTitle(isPrintTitle);
        printObj.setDirection(direction);
        printObj.setTaiBanDevice(isTaiBanDevice);
        printObj.setPrinterDpi(dpi);
        printObj.setPaperType(paperType);
        // Logs the complete toString text, including every commodity value and the item list,
        // under an empty tag before returning.
        Log.d("", "打印参数 LabelParam = " + printObj.toString());
        return printObj;
    }

    /**
     * Renders every field declared here in declaration order. String values are wrapped in single
     * quotes, numbers and booleans are not, and the item list is appended through its own
     * toString. For example, an object from make with no printCount set shows printCount=0,
     * barcodeHeight=30.
     */
    @Override
    public String toString() {
        return "LabelParam{" +
                "shopName='" + shopName + '\'' +
                ", goodName='" + goodName + '\'' +
                ", goodChandi='" + goodChandi + '\'' +
                ", goodUnit='" + goodUnit + '\'' +
                ", goodSpec='" + goodSpec + '\'' +
                ", goodClass='" + goodClass + '\'' +
                ", goodBarcode='" + goodBarcode + '\'' +
                ", goodSellPrice='" + goodSellPrice + '\'' +
                ", goodMemberPrice='" + goodMemberPrice + '\'' +
                ", goodSupplier='" + goodSupplier + '\'' +
                ", numberCard='" + numberCard + '\'' +
                ", remarks='" + remarks + '\'' +
                ", charging='" + charging + '\'' +
                ", goodCount='" + goodCount + '\'' +
                ", goodTotalAmount='" + goodTotalAmount + '\'' +
                ", printCount=" + printCount +
                ", barcodeHeight=" + barcodeHeight +
                ", labelWidth=" + labelWidth +
                ", labelHeight=" + labelHeight +
                ", labelGap=" + labelGap +
                ", isPrintTitle=" + isPrintTitle +
                ", direction=" + direction +
                ", isTaiBanDevice=" + isTaiBanDevice +
                ", printerDpi=" + printerDpi +
                ", paperType=" + paperType +
                ", lableItemInfo=" + lableItemInfo +
                '}';
    }
}
