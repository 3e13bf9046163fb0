/*
 * Keeps the selected state of the rich editor's style buttons in step with a FontStyle and reports
 * each tap to an OnFontPanelListener. Bold, italic, underline and strike-through are toggles that
 * flip their own state and report the new value. The three sizes and the three colours each act as
 * a radio group: selectSize and selectColor mark the member equal to the chosen value, then that
 * value is reported. The picture button only asks the listener to insert. initFontStyle lets the
 * host show the style found at the editor's cursor, and the constructor calls it with a fresh
 * FontStyle, so the panel starts at normal size and black.
 */
package com.lanlator.restaurant.richfile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanlator.restaurant.R;
import com.lanlator.restaurant.richfile.bean.FontStyle;

/**
 * The rich editor's style panel (layout view_font_style_panel): bold, italic, underline and
 * strike-through toggles, insert picture, three font sizes and three colours. Each tap is passed
 * to the OnFontPanelListener; initFontStyle shows the style at the editor's cursor.
 */
public class FontStylePanel extends LinearLayout implements View.OnClickListener {
    /**
     * Colours are matched by int equality in selectColor and onClick, so a colour that equals none
     * of these three leaves every swatch unselected.
     */
    public static final int COLOR_BLACK = Color.parseColor("#333333");
    public static final int COLOR_BLUE = Color.parseColor("#2F80ED");
    public static final int COLOR_RED = Color.parseColor("#E8542A");

    private View btnBold;
    private View btnItalic;
    private View btnUnderline;
    private View btnStreak;
    private View btnSizeSmall;
    private View btnSizeNormal;
    private View btnSizeBig;
    private View ivwBlack;
    private View ivwBlue;
    private View ivwRed;
    /**
     * May stay null: taps still update the buttons, but nothing is reported.
     */
    private OnFontPanelListener listener;

    public FontStylePanel(Context context) {
        this(context, null);
    }

    public FontStylePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_font_style_panel, this, true);
        btnBold = findViewById(R.id.btn_bold);
        btnItalic = findViewById(R.id.btn_italic);
        btnUnderline = findViewById(R.id.btn_underline);
        btnStreak = findViewById(R.id.btn_streak);
        btnSizeSmall = findViewById(R.id.btn_font_size_small);
        btnSizeNormal = findViewById(R.id.btn_font_size_normal);
        btnSizeBig = findViewById(R.id.btn_font_size_big);
        ivwBlack = findViewById(R.id.ivw_black);
        ivwBlue = findViewById(R.id.ivw_blue);
        ivwRed = findViewById(R.id.ivw_red);
        // The picture button has no field and is recognised by its id in onClick; every view
        // listed here must exist in the layout, or findViewById gives null and setOnClickListener
        // throws.
        View[] buttons = {btnBold, btnItalic, btnUnderline, btnStreak, findViewById(R.id.btn_img),
                btnSizeSmall, btnSizeNormal, btnSizeBig, ivwBlack, ivwBlue, ivwRed};
        for (View button : buttons) {
            button.setOnClickListener(this);
        }
        // Must come after the fields above are found; a fresh FontStyle selects the normal size,
        // and its colour 0 selects black.
        initFontStyle(new FontStyle());
    }

    public void setOnFontPanelListener(OnFontPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the buttons that match fontStyle.
     */
    public void initFontStyle(FontStyle fontStyle) {
        btnBold.setSelected(fontStyle.isBold);
        btnItalic.setSelected(fontStyle.isItalic);
        btnUnderline.setSelected(fontStyle.isUnderline);
        btnStreak.setSelected(fontStyle.isStreak);
        selectSize(fontStyle.fontSize);
        // A colour of 0 means the default text colour, which the panel shows as the black swatch.
        selectColor(fontStyle.color == 0 ? COLOR_BLACK : fontStyle.color);
    }

    /**
     * Each button is set to whether size equals its constant, so a size that is none of the three,
     * for example 18, deselects all three.
     */
    private void selectSize(int size) {
        btnSizeSmall.setSelected(size == FontStyle.SMALL_SIZE);
        btnSizeNormal.setSelected(size == FontStyle.NORMAL_SIZE);
        btnSizeBig.setSelected(size == FontStyle.BIG_SIZE);
    }

    private void selectColor(int color) {
        ivwBlack.setSelected(color == COLOR_BLACK);
        ivwBlue.setSelected(color == COLOR_BLUE);
        ivwRed.setSelected(color == COLOR_RED);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_img) {
            if (listener != null) {
                listener.insertImg();
            }
            return;
        }
        if (v == btnBold || v == btnItalic || v == btnUnderline || v == btnStreak) {
            // The new state is the inverse of the button's current state, and the listener
            // receives that state after the flip.
            boolean on = !v.isSelected();
            v.setSelected(on);
            if (listener == null) {
                return;
            }
            if (v == btnBold) {
                listener.setBold(on);
            } else if (v == btnItalic) {
                listener.setItalic(on);
            } else if (v == btnUnderline) {
                listener.setUnderline(on);
            } else {
                listener.setStreak(on);
            }
        } else if (v == btnSizeSmall || v == btnSizeNormal || v == btnSizeBig) {
            // Only these three buttons reach this branch; any button other than small or big means
            // normal.
            int size = v == btnSizeSmall ? FontStyle.SMALL_SIZE
                    : v == btnSizeBig ? FontStyle.BIG_SIZE : FontStyle.NORMAL_SIZE;
            selectSize(size);
            if (listener != null) {
                listener.setFontSize(size);
            }
        } else {
            // The colour swatches are the only remaining views with this listener; a swatch other
            // than blue or red means black.
            int color = v == ivwBlue ? COLOR_BLUE : v == ivwRed ? COLOR_RED : COLOR_BLACK;
            selectColor(color);
            if (listener != null) {
                listener.setFontColor(color);
            }
        }
    }

    public interface OnFontPanelListener {
        void setBold(boolean isBold);

        void setItalic(boolean isItalic);

        void setUnderline(boolean isUnderline);

        void setStreak(boolean isStreak);

        void insertImg();

        void setFontSize(int fontSize);

        void setFontColor(int fontColor);
    }
}
