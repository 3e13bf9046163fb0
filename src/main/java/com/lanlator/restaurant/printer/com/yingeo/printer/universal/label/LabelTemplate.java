/*
 * Turns one label's print parameters into a Base64 string of label printer commands. makeTemplate
 * first adds page setup: size, gap or black mark, direction, reference point, tear mode and a
 * buffer clear. Then it draws each standard field whose layout item is enabled and whose value is
 * non-empty, adds enabled custom text items, and ends with a print command. Every position comes
 * from getScaleXValue and getScaleYValue, which convert designer coordinates into printer dots
 * using the label size and a dpi-based factor. Font type and multiplier depend only on the TaiBan
 * device flag and each item's font size.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.label;

import android.text.TextUtils;
import android.util.Base64;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.BaseLabelParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.LabelParam;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.view.LabelAttr;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.view.SubLabelItem;

import java.util.List;

public class LabelTemplate {

    /**
     * Returns null only for a null argument; otherwise the argument must be a LabelParam, because
     * the cast below throws for any other BaseLabelParam subtype. The page setup commands are
     * added before addCls and all drawing, and the print command is added last.
     */
    public static String makeTemplate(BaseLabelParam labelParam) {
        if (labelParam == null) {
            Log.d("TAG", "标签打印参数为空 BaseLabelParam = null");
            return null;
        } else {
            LabelParam mLabelParam = (LabelParam) labelParam;
            Log.d("TAG","标签打印参数 LabelParam = " + mLabelParam);

            // 创建标签指令的对象
            LabelCommand tsc = new LabelCommand();

            // 设置标签的尺寸，按照实际尺寸设置
            tsc.addSize(mLabelParam.getLabelWidth(), mLabelParam.getLabelHeight());

            // Paper type 0 adds a gap command and type 1 adds a black-mark command with offset 0;
            // any other value falls back to the gap command. All three branches take their
            // distance from getLabelGap.
            if (mLabelParam.getPaperType() == 0) {// 间隙纸
                // 设置标签间隔
                tsc.addGap(mLabelParam.getLabelGap());
            } else if (mLabelParam.getPaperType() == 1) {//黑标纸
                tsc.addBLine(mLabelParam.getLabelGap(), 0);
            } else {
                // 其他纸张类型按间隙纸处理
                tsc.addGap(mLabelParam.getLabelGap());
            }

            // 镜像打印
            if (mLabelParam.getDirection() == 0) {
                // Only 0 and 180 add a direction command; any other angle adds none, so the
                // printer keeps whatever direction it already had.
                tsc.addDirection(LabelCommand.MIRROR.NORMAL);
            } else if (mLabelParam.getDirection() == 180) {
                tsc.addDirection(LabelCommand.MIRROR.MIRROR);
            }

            // 设置原点坐标(x,y)
            tsc.addReference(0, 0);

            // 撕纸模式开启
            tsc.addTear(LabelUtils.ENABLE.ON);

            // 清除打印缓冲区
            tsc.addCls();

            // 店铺名称
            SubLabelItem mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.SHOP_NAME);
            // Every field below follows this pattern: the lookup returns null when no enabled item
            // has that attribute, and an empty or null value also suppresses drawing. The same
            // multiplier is passed for both the x and y scale, so glyphs grow evenly.
            if (mLabelItem != null && !TextUtils.isEmpty(mLabelParam.getShopName())) {
                // 绘制字体
                // （x坐标，y坐标，字体类型，字体旋转角度，x方向的放大倍数，y方向的放大倍数，要打印的字）
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getShopName());
            }

            // 商品名称
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_NAME);
            if (mLabelItem != null && !TextUtils.isEmpty(mLabelParam.getGoodName())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getGoodName());
            }
            // 产地
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_CHANDI);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getGoodChandi())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getGoodChandi());
            }
            // 单位
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_UNIT);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getGoodUnit())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getGoodUnit());
            }
            // 规格
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_SPEC);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getGoodSpec())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getGoodSpec());
            }
            // 分类
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_CLASS);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getGoodClass())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getGoodClass());
            }
            // 条形码
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_BAR_CODE);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getGoodBarcode())) {
                // The barcode is drawn as CODE128, and the item's font size scales its height. For
                // example, a barcode height of 40 with font size 2 gives 80. Rotation is fixed at
                // 0, as it is for every text field.
                tsc.add1DBarcode(getScaleXValue(mLabelParam, mLabelItem), getScaleYValue(mLabelParam, mLabelItem),
                        LabelCommand.BARCODETYPE.CODE128, getBarcodeHeight(mLabelParam.getBarcodeHeight(), mLabelItem.getmFontSize()),
                        LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_0,
                        mLabelParam.getGoodBarcode());
            }
            // 售价
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_SELL_PRICE);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getGoodSellPrice())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getGoodSellPrice());
            }
            // 会员价
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_MEMBER_PRICE);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getGoodMemberPrice())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getGoodMemberPrice());
            }
            // 供应商
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_SUPPLIER);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getGoodSupplier())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getGoodSupplier());
            }
            // 标签编号
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.NUMBER_CARD);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getNumberCard())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getNumberCard());
            }
            // 备注
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.REMARKS);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getRemarks())) {
                // Remarks may be longer than one line. changeLine splits the text using the label
                // width, the item's scaled start X and the dpi, so a line that starts further
                // right holds fewer characters.
                List<String> lineList = TextAutoChangeLineHandler.changeLine(mLabelParam.getRemarks(), mLabelItem.getmFontSize(),
                        mLabelParam.getLabelWidth(), getScaleXValue(mLabelParam, mLabelItem), mLabelParam.getPrinterDpi());
                int dpiValue = mLabelParam.getPrinterDpi();
                int fontSize = mLabelItem.getmFontSize();
                int linePos = 0;
                // Each wrapped line keeps the item's x and moves down by linePos times the line
                // offset. At 200 dpi with font size 1 the offset is (int)(3.3 * 8) = 26, so the
                // third line (linePos 2) is drawn at y + 52.
                for(String line : lineList) {
                    // These values are the same on every pass, because they depend only on the
                    // parameter and the item, not on the line.
                    int xValue = getScaleXValue(mLabelParam, mLabelItem);
                    int yValue = getScaleYValue(mLabelParam, mLabelItem);

                    tsc.addText(xValue,
                            yValue + linePos * TextAutoChangeLineHandler.getChangeLineOffsetY(dpiValue, fontSize),
                            getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                            getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                            getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), line);
                    linePos ++;
                }
            }
            // 收费
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.CHARGING);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getCharging())) {

                // Charging text is wrapped and stacked exactly like remarks, using the same width
                // estimate and line offset.
                List<String> lineList = TextAutoChangeLineHandler.changeLine(mLabelParam.getCharging(), mLabelItem.getmFontSize(),
                        mLabelParam.getLabelWidth(), getScaleXValue(mLabelParam, mLabelItem), mLabelParam.getPrinterDpi());
                int dpiValue = mLabelParam.getPrinterDpi();
                int fontSize = mLabelItem.getmFontSize();
                int linePos = 0;
                for(String line : lineList) {
                    int xValue = getScaleXValue(mLabelParam, mLabelItem);
                    int yValue = getScaleYValue(mLabelParam, mLabelItem);
                    tsc.addText(xValue,
                            yValue + linePos * TextAutoChangeLineHandler.getChangeLineOffsetY(dpiValue, fontSize),
                            getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                            getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                            getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), line);
                    linePos ++;
                }
            }
            // 数量
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_COUNT);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getGoodCount())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getGoodCount());
            }
            // 总计
            mLabelItem = getLabelItemInfo(mLabelParam, LabelAttr.GOOD_TOTAL_AMOUNT);
            if(mLabelItem != null &&
                    !TextUtils.isEmpty(mLabelParam.getGoodTotalAmount())) {
                tsc.addText(getScaleXValue(mLabelParam, mLabelItem),
                        getScaleYValue(mLabelParam, mLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),mLabelItem.getmFontSize()), mLabelParam.getGoodTotalAmount());
            }

            // 自定义标签信息打印处理
            setupCustomTextLabelInfo(tsc, mLabelParam);

            // 打印标签
            tsc.addPrint(1, 1);

            // The gathered commands are turned into bytes through LabelUtils.ByteTo_byte and then
            // Base64 encoded. With Base64.DEFAULT, Android inserts line breaks into long output,
            // so the receiver must accept wrapped Base64.
            return Base64.encodeToString(LabelUtils.ByteTo_byte(tsc.getCommand()), Base64.DEFAULT);
        }
    }

    /**
     * 获取属性值对应对象的 SubLabelItem
     */
    public static SubLabelItem getLabelItemInfo(LabelParam mLabelParam, LabelAttr mAttrValue) {
        // Returns null when the parameter or its item list is null. Callers treat null as "do not
        // print this field".
        if (mLabelParam == null || mLabelParam.getLableItemInfo() == null) {
            return null;
        }

        // The first item with a matching attribute value and the print flag set wins. An item with
        // a matching attribute but the flag cleared is skipped, so a later enabled duplicate would
        // still be returned.
        for (SubLabelItem subLabelItem : mLabelParam.getLableItemInfo()) {
            if (subLabelItem.getmLabelAttrValue() == mAttrValue.getValue() && subLabelItem.isNeedPrint()) {
                return subLabelItem;
            }
        }

        return null;
    }

    /**
     * Prints every enabled item whose attribute value is at or above the ITEM_CUSTOM value, so all
     * custom entries must be numbered from that value upward. Unlike the standard fields, there is
     * no empty-content check here, and each item is drawn at its scaled position as a single line
     * with no wrapping.
     */
    public static void setupCustomTextLabelInfo(LabelCommand tsc, LabelParam mLabelParam) {
        if (mLabelParam == null || mLabelParam.getLableItemInfo() == null) {
            return;
        }

        for (SubLabelItem subLabelItem : mLabelParam.getLableItemInfo()) {
            if (subLabelItem.getmLabelAttrValue() >= LabelAttr.ITEM_CUSTOM.getValue() && subLabelItem.isNeedPrint()) {
                tsc.addText(getScaleXValue(mLabelParam, subLabelItem),
                        getScaleYValue(mLabelParam, subLabelItem),
                        getFont(mLabelParam.isTaiBanDevice()), LabelCommand.ROTATION.ROTATION_0,
                        getFontSize(mLabelParam.isTaiBanDevice(),subLabelItem.getmFontSize()),
                        getFontSize(mLabelParam.isTaiBanDevice(),subLabelItem.getmFontSize()), subLabelItem.getCustomContent());
            }
        }
    }

    /**
     * 获取Label 子项X坐标值
     */
    public static int getScaleXValue(LabelParam mLabelParam, SubLabelItem mLabelItem) {
        // A null parameter or item yields coordinate 0, which places the element at the left edge.
        if (mLabelParam == null || mLabelItem == null) {
            return 0;
        }

        // Maps the item's x from designer space to dots: label width times the dpi factor gives
        // the label width in dots, scaled by startX / parentWidth. Multiplying before dividing
        // keeps integer precision. For example, width 40 at 200 dpi with startX 100 in a 400-wide
        // parent gives 40 * 8 * 100 / 400 = 80. A parentWidth of 0 makes the division throw.
        int xValue = mLabelParam.getLabelWidth() * getScaleFactor(mLabelParam.getPrinterDpi()) * mLabelItem.getStartX() / mLabelItem.getmParentWidth();

        android.util.Log.d("LablePrint", mLabelItem.getmLabelAttrMark() + "  getScaleXValue = " + xValue);

        return xValue;
    }

    /**
     * 获取Label 子项Y坐标值
     */
    public static int getScaleYValue(LabelParam mLabelParam, SubLabelItem mLabelItem) {
        // As with x, a null argument yields 0.
        if (mLabelParam == null || mLabelItem == null) {
            return 0;
        }

        // Scales y the same way, then adds the label gap converted to dots. For example, height 30
        // at 200 dpi with startY 150 in a 300-high parent gives 120; a gap of 2 adds 16, for 136.
        // A parentHeight of 0 makes the division throw.
        int xValue = mLabelParam.getLabelHeight() * getScaleFactor(mLabelParam.getPrinterDpi()) * mLabelItem.getStartY() / mLabelItem.getmParentHeight() +
                mLabelParam.getLabelGap() * getScaleFactor(mLabelParam.getPrinterDpi());

        android.util.Log.d("LablePrint", mLabelItem.getmLabelAttrMark() + "  getScaleYValue = " + xValue);

        return xValue;
    }

    /**
     * Maps the item's font size 1, 2 or 3 to a multiplier. TaiBan devices get 3, 4 or 5 and other
     * devices get 1, 2 or 3; any other size falls back to 3 and 1 respectively. The wrapping
     * helper's width estimate uses the raw font size, not this multiplier.
     */
    private static LabelCommand.FONTMUL getFontSize(boolean isTaiBan, int fontSize) {

        LabelCommand.FONTMUL result = LabelCommand.FONTMUL.MUL_1;
        if (isTaiBan) {
            switch (fontSize) {
                case 1:
                    result = LabelCommand.FONTMUL.MUL_3;
                    break;
                case 2:
                    result = LabelCommand.FONTMUL.MUL_4;
                    break;
                case 3:
                    result = LabelCommand.FONTMUL.MUL_5;
                    break;
                default:
                    result = LabelCommand.FONTMUL.MUL_3;
                    break;
            }
        } else {
            switch (fontSize) {
                case 1:
                    result = LabelCommand.FONTMUL.MUL_1;
                    break;
                case 2:
                    result = LabelCommand.FONTMUL.MUL_2;
                    break;
                case 3:
                    result = LabelCommand.FONTMUL.MUL_3;
                    break;
                default:
                    result = LabelCommand.FONTMUL.MUL_1;
                    break;
            }
        }

        return result;
    }

    /**
     * TaiBan devices use the SIMPLIFIED_CHINESE_ST font type and all others use
     * SIMPLIFIED_CHINESE. The initial value is always replaced by one of the two branches.
     */
    private static LabelCommand.FONTTYPE getFont(boolean isTaiBan) {
        LabelCommand.FONTTYPE result = LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE;
        if (isTaiBan) {
            result = LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE_ST;
        } else {
            result = LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE;
        }

        return result;
    }

    /**
     * Font sizes 2 and 3 double and triple the configured barcode height. Any other size,
     * including 0 or values above 3, leaves the height unchanged.
     */
    private static int getBarcodeHeight(int barcodeHeight, int fontSize) {
        int result = barcodeHeight;
        switch (fontSize) {
            case 1:
                result = barcodeHeight;
                break;
            case 2:
                result = barcodeHeight * 2;
                break;
            case 3:
                result = barcodeHeight * 3;
                break;
        }

        return result;
    }


    /**
     * Returns 12 only for 300 dpi and 8 for everything else, including 0. The wrapping helper uses
     * 12 for every dpi except 200 (treating 0 as 200), so the two give different factors at values
     * such as 600.
     */
    public static int getScaleFactor(int dpiValue) {
        int scaleValue = 8;

        switch (dpiValue) {
            case 200 :
                scaleValue = 8;
                break;
            case 300 :
                scaleValue = 12;
                break;
            default:
                scaleValue = 8;
                break;
        }

        return scaleValue;
    }

}
