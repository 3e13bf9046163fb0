package com.lanlator.restaurant.printer.com.yingeo.printer.universal.view;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of a label layout as stored and printed: the position of its view inside the
 * designer canvas (startX/startY of mParentWidth x mParentHeight), its font size code (1 to 3),
 * its attribute (a LabelAttr value, or a custom id from ITEM_CUSTOM up) and, for custom items,
 * the text to print.
 */
public class SubLabelItem {
    private int startX;
    private int startY;
    private int mFontSize;
    private int mParentWidth;
    private int mParentHeight;
    private int mLabelAttrValue;
    private String mLabelAttrMark;
    private String customContent;
    private boolean needPrint;

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getmFontSize() {
        return mFontSize;
    }

    public int getmParentWidth() {
        return mParentWidth;
    }

    public int getmParentHeight() {
        return mParentHeight;
    }

    public int getmLabelAttrValue() {
        return mLabelAttrValue;
    }

    public String getmLabelAttrMark() {
        return mLabelAttrMark;
    }

    public String getCustomContent() {
        return customContent;
    }

    public boolean isNeedPrint() {
        return needPrint;
    }

    /**
     * The designer's views as items, in the same order.
     */
    public static List<SubLabelItem> convert(List<LabelSubView> views) {
        List<SubLabelItem> items = new ArrayList<>();
        if (views == null) {
            return items;
        }
        for (LabelSubView v : views) {
            SubLabelItem item = new SubLabelItem();
            item.startX = v.getStartX();
            item.startY = v.getStartY();
            item.mFontSize = v.getmFontSize();
            item.mParentWidth = v.getmParentWidth();
            item.mParentHeight = v.getmParentHeight();
            LabelAttr attr = v.getmLabelAttr();
            item.mLabelAttrValue = attr == LabelAttr.ITEM_CUSTOM || attr == null ? v.getCustomTextTypeId() : attr.getValue();
            item.mLabelAttrMark = attr == null ? null : attr.getMark();
            item.customContent = v.getCustomTextContent();
            item.needPrint = v.isNeedPrint();
            items.add(item);
        }
        return items;
    }
}
