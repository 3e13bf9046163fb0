package com.lanlator.restaurant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Date headers for a vertical list: the row that starts a new date gets a header strip with the
 * date above it, and the header of the topmost visible row stays pinned at the top until the
 * next date's header pushes it out. The list of dates has one entry per row, in row order.
 */
public class DateDecoration extends RecyclerView.ItemDecoration {
    private List<DateView> data = new ArrayList<>();
    private final int headerHeight;
    private final int textPadding;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * data may be null; setData gives the dates later.
     */
    public DateDecoration(Context context, List<DateView> data) {
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = Math.round(30 * density);
        textPadding = Math.round(15 * density);
        backgroundPaint.setColor(Color.parseColor("#F2F2F2"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
        setData(data);
    }

    public void setData(List<DateView> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    private String dateAt(int position) {
        return position >= 0 && position < data.size() ? data.get(position).getDate() : null;
    }

    private boolean isGroupStart(int position) {
        String date = dateAt(position);
        return date != null && (position == 0 || !date.equals(dateAt(position - 1)));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (isGroupStart(position)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String date = dateAt(position);
            if (date == null) {
                continue;
            }
            if (i == 0) {
                // Pinned header: at the top, pushed up by the next date's header.
                int bottom = Math.max(headerHeight, child.getTop());
                String next = dateAt(position + 1);
                if (next != null && !next.equals(date) && child.getBottom() < headerHeight) {
                    bottom = child.getBottom();
                }
                drawHeader(c, left, right, bottom, date);
            } else if (isGroupStart(position)) {
                drawHeader(c, left, right, child.getTop(), date);
            }
        }
    }

    private void drawHeader(Canvas c, int left, int right, int bottom, String date) {
        c.drawRect(left, bottom - headerHeight, right, bottom, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = bottom - headerHeight / 2f - (fm.ascent + fm.descent) / 2f;
        c.drawText(date, left + textPadding, baseline, textPaint);
    }
}
