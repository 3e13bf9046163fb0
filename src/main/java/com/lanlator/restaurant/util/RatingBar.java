/*
 * Reads its look from styled attributes and uses built-in gray and yellow stars when no drawables
 * are given. A missing half star falls back to the fill drawable. It then adds starCount image
 * views, each starting empty, and each star's click sets the score to its 1-based position, but
 * only when clickable was set. setStar clamps the score to 0 to starCount and redraws every child,
 * so the constructor's closing call with starStep shows the initial score.
 */
package com.lanlator.restaurant.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.lanlator.restaurant.R;

/**
 * A row of star images showing a score, for example 3.5 of 5. Attributes (R.styleable.RatingBar):
 * clickable (a tap sets the score), starCount, starEmpty / starFill / starHalf (drawables),
 * starImageSize, starPadding, starStep (the first score) and stepSize (0 half stars, 1 whole
 * stars).
 */
public class RatingBar extends LinearLayout {
    /**
     * The stepSize value that allows half stars; any other value, including the default 1, shows
     * whole stars only.
     */
    private static final int STEP_HALF = 0;

    private boolean mClickable;
    private int starCount;
    private float starImageSize;
    private float starPadding;
    private int stepSize;
    private Drawable starEmptyDrawable;
    private Drawable starFillDrawable;
    private Drawable starHalfDrawable;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        mClickable = a.getBoolean(R.styleable.RatingBar_clickable, false);
        starCount = a.getInteger(R.styleable.RatingBar_starCount, 5);
        starImageSize = a.getDimension(R.styleable.RatingBar_starImageSize, 0);
        starPadding = a.getDimension(R.styleable.RatingBar_starPadding, 0);
        // Defaults to 0, which leaves every star empty at first.
        float starStep = a.getFloat(R.styleable.RatingBar_starStep, 0f);
        stepSize = a.getInt(R.styleable.RatingBar_stepSize, 1);
        starEmptyDrawable = a.getDrawable(R.styleable.RatingBar_starEmpty);
        starFillDrawable = a.getDrawable(R.styleable.RatingBar_starFill);
        starHalfDrawable = a.getDrawable(R.styleable.RatingBar_starHalf);
        a.recycle();
        if (starEmptyDrawable == null) {
            starEmptyDrawable = ContextCompat.getDrawable(context, R.drawable.rating_gray);
        }
        if (starFillDrawable == null) {
            starFillDrawable = ContextCompat.getDrawable(context, R.drawable.rating_yellow);
        }
        if (starHalfDrawable == null) {
            // Without a half drawable, a half star is drawn as a full one.
            starHalfDrawable = starFillDrawable;
        }
        for (int i = 0; i < starCount; i++) {
            ImageView star = createStar(i);
            // Captured per star, so tapping the third star sets a score of 3.
            final int score = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so the stars stay clickable views but change nothing
                    // unless clickable was set.
                    if (mClickable) {
                        setStar(score);
                    }
                }
            });
            addView(star);
        }
        setStar(starStep);
    }

    private ImageView createStar(int index) {
        ImageView imageView = new ImageView(getContext());
        // Without a size each star wraps its drawable; only stars after the first get the left
        // margin, so the padding falls between stars.
        int size = starImageSize > 0 ? Math.round(starImageSize) : LayoutParams.WRAP_CONTENT;
        LayoutParams params = new LayoutParams(size, size);
        if (index > 0) {
            params.leftMargin = Math.round(starPadding);
        }
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(starEmptyDrawable);
        return imageView;
    }

    /**
     * Shows the score: whole stars filled, a remaining fraction of at least one half shown as a
     * half star when stepSize allows halves (else rounded down), the rest empty.
     */
    public void setStar(float starCount) {
        // Out-of-range scores are clamped; with 5 stars, 7 shows 5 and -1 shows 0.
        if (starCount < 0) {
            starCount = 0;
        }
        if (starCount > this.starCount) {
            starCount = this.starCount;
        }
        int full = (int) Math.floor(starCount);
        // For 3.5 with stepSize 0: full is 3 and half is true, so stars 0 to 2 fill, star 3 is
        // half and star 4 is empty; with stepSize 1, star 3 stays empty, and 3.4 never gets a
        // half.
        boolean half = stepSize == STEP_HALF && starCount - full >= 0.5f;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because the constructor adds only star image views as children.
            ImageView star = (ImageView) getChildAt(i);
            if (i < full) {
                star.setImageDrawable(starFillDrawable);
            } else if (i == full && half) {
                star.setImageDrawable(starHalfDrawable);
            } else {
                star.setImageDrawable(starEmptyDrawable);
            }
        }
    }
}
