/*
 * Builds a vertical, centred tab in code from an icon resource and a title: a 24 dp square icon
 * with an 11 sp single-line title 2 dp below it. The selection state drives the colour: the
 * overridden setSelected tints both icon and title with colorPrimary when selected and grey
 * otherwise. The constructor ends with setSelected(false), so a new tab starts grey until
 * BottomBar selects it.
 */
package com.lanlator.restaurant.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanlator.restaurant.R;

/**
 * One tab of the BottomBar: an icon above a title, both tinted in the primary colour while
 * selected and grey otherwise.
 */
public class BottomBarTab extends LinearLayout {
    private static final int UNSELECTED_COLOR = Color.parseColor("#999999");

    private final ImageView icon;
    private final TextView title;
    private final int selectedColor;

    public BottomBarTab(Context context, int iconRes, String titleText) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        float density = context.getResources().getDisplayMetrics().density;

        icon = new ImageView(context);
        // 24 dp in pixels; at density 2.0 this is 48 px.
        int size = Math.round(24 * density);
        icon.setImageResource(iconRes);
        addView(icon, new LayoutParams(size, size));

        title = new TextView(context);
        title.setText(titleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Math.round(2 * density);
        addView(title, titleParams);

        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The same colour goes to the icon's colour filter and the title text, so both change
        // together.
        int color = selected ? selectedColor : UNSELECTED_COLOR;
        // icon is null until the constructor has created it, so an earlier call only changes the
        // view's state, and the constructor's own setSelected(false) applies the colour.
        if (icon != null) {
            icon.setColorFilter(color);
            title.setTextColor(color);
        }
    }
}
