package com.lanlator.restaurant.printer.com.yingeo.printer.universal.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One element on the CustomLabelView designer: a text box showing the attribute's name or the
 * custom text, with a small delete button at its top right corner (shown while selected in edit
 * mode). It keeps the element's saved position (startX/startY inside mParentWidth x
 * mParentHeight) and font size code (1 to 3) for SubLabelItem.
 */
public class LabelSubView extends FrameLayout {

    private static final float DEFAULT_TEXT_SIZE_SP = 10f;
    private static final int COLOR_NORMAL = Color.WHITE;
    private static final int COLOR_EDIT = Color.parseColor("#F5F5F5");
    private static final int COLOR_SELECTED = Color.parseColor("#D6E9FF");

    private final TextView mContentView;
    private final TextView mDeleteView;

    private LabelAttr mLabelAttr;
    private int customTextTypeId;
    private String mLabelText;
    private String customTextContent;
    private boolean needPrint;
    private boolean canEdit;
    private int startX;
    private int startY;
    private int mWidth;
    private int mHeight;
    private int mParentWidth;
    private int mParentHeight;
    private int mFontSize = 1;

    public LabelSubView(Context context) {
        super(context);
        int pad = dp(4);
        mContentView = new TextView(context);
        mContentView.setTextColor(Color.BLACK);
        mContentView.setPadding(pad, pad, pad, pad);
        mContentView.setBackgroundColor(COLOR_NORMAL);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(0, dp(8), dp(8), 0);
        addView(mContentView, contentParams);

        mDeleteView = new TextView(context);
        mDeleteView.setText("×");
        mDeleteView.setTextColor(Color.WHITE);
        mDeleteView.setGravity(Gravity.CENTER);
        mDeleteView.setBackgroundColor(Color.RED);
        mDeleteView.setVisibility(GONE);
        addView(mDeleteView, new LayoutParams(dp(16), dp(16), Gravity.TOP | Gravity.END));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * A new element for attribute value attr: a LabelAttr value, or a custom id (ITEM_CUSTOM and
     * up) whose text is content. textSize is the designer's base text size in px (0 for the
     * default).
     */
    public static LabelSubView make(Context context, int attr, String content, int textSize) {
        LabelSubView v = new LabelSubView(context);
        v.customTextTypeId = attr;
        if (attr >= LabelAttr.ITEM_CUSTOM.getValue()) {
            v.mLabelAttr = LabelAttr.ITEM_CUSTOM;
            v.customTextContent = content;
        } else {
            for (LabelAttr a : LabelAttr.values()) {
                if (a.getValue() == attr) {
                    v.mLabelAttr = a;
                }
            }
        }
        String mark = v.mLabelAttr == null ? "" : v.mLabelAttr.getMark();
        v.setmLabelText(TextUtils.isEmpty(content) ? mark : content);
        v.mContentView.setText(v.mLabelText);
        v.applyTextSize(textSize);
        return v;
    }

    /**
     * Views for stored items, each at its saved position and font size.
     */
    public static List<LabelSubView> convert(Context context, List<SubLabelItem> items, int textSize, int barcodeMaxWidth) {
        List<LabelSubView> views = new ArrayList<>();
        if (items == null) {
            return views;
        }
        for (SubLabelItem item : items) {
            LabelSubView v = make(context, item.getmLabelAttrValue(), item.getCustomContent(), textSize);
            v.setStartX(item.getStartX());
            v.setStartY(item.getStartY());
            v.setmParentWidth(item.getmParentWidth());
            v.setmParentHeight(item.getmParentHeight());
            v.setmFontSize(item.getmFontSize() > 0 ? item.getmFontSize() : 1);
            v.setNeedPrint(item.isNeedPrint());
            v.applyTextSize(textSize);
            if (v.mLabelAttr == LabelAttr.GOOD_BAR_CODE) {
                v.setBarcodeMaxWidth(barcodeMaxWidth);
            }
            views.add(v);
        }
        return views;
    }

    /**
     * The base text size in sp for the designer's text size in px; 0 or less gives the default.
     * The shown size is this times the font size code.
     */
    public static float getTextSize(Context context, int textSize) {
        if (textSize <= 0) {
            return DEFAULT_TEXT_SIZE_SP;
        }
        return textSize / context.getResources().getDisplayMetrics().scaledDensity;
    }

    private void applyTextSize(int textSize) {
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize(getContext(), textSize) * mFontSize);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mContentView.setBackgroundColor(selected ? COLOR_SELECTED : canEdit ? COLOR_EDIT : COLOR_NORMAL);
        mDeleteView.setVisibility(selected && canEdit ? VISIBLE : GONE);
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        mContentView.setBackgroundColor(canEdit ? COLOR_EDIT : COLOR_NORMAL);
        if (!canEdit) {
            mDeleteView.setVisibility(GONE);
        }
    }

    public View getDeleteView() {
        return mDeleteView;
    }

    public TextView getLabelTextView() {
        return mContentView;
    }

    public View getmContentView() {
        return mContentView;
    }

    public LabelAttr getmLabelAttr() {
        return mLabelAttr;
    }

    /**
     * The attribute value this view was made for; from ITEM_CUSTOM up it identifies a custom text.
     */
    public int getCustomTextTypeId() {
        return customTextTypeId;
    }

    public String getmLabelText() {
        return mLabelText;
    }

    public void setmLabelText(String mLabelText) {
        this.mLabelText = mLabelText;
    }

    String getCustomTextContent() {
        return customTextContent;
    }

    public void setCustomTextContent(String customTextContent) {
        this.customTextContent = customTextContent;
    }

    public boolean isNeedPrint() {
        return needPrint;
    }

    public void setNeedPrint(boolean needPrint) {
        this.needPrint = needPrint;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    int getmParentWidth() {
        return mParentWidth;
    }

    public void setmParentWidth(int mParentWidth) {
        this.mParentWidth = mParentWidth;
    }

    int getmParentHeight() {
        return mParentHeight;
    }

    public void setmParentHeight(int mParentHeight) {
        this.mParentHeight = mParentHeight;
    }

    int getmFontSize() {
        return mFontSize;
    }

    public void setmFontSize(int mFontSize) {
        this.mFontSize = mFontSize;
    }

    /**
     * The barcode element's box is no wider than this (px); 0 or less leaves it unlimited.
     */
    public void setBarcodeMaxWidth(int barcodeMaxWidth) {
        if (barcodeMaxWidth > 0) {
            mContentView.setMaxWidth(barcodeMaxWidth);
        }
    }
}
