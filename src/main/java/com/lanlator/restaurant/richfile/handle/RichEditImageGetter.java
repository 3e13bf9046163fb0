package com.lanlator.restaurant.richfile.handle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanlator.restaurant.richfile.view.RichEditText;

/**
 * Supplies the pictures of an HTML text's img tags to the rich editor. Each picture starts as an
 * empty placeholder; Glide loads it, scaled to the editor's width, and the editor is laid out again.
 */
public class RichEditImageGetter implements Html.ImageGetter {
    private final Activity activity;
    private final RichEditText richEditText;

    public RichEditImageGetter(Activity activity, RichEditText richEditText) {
        this.activity = activity;
        this.richEditText = richEditText;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        if (activity.isFinishing() || activity.isDestroyed()) {
            return urlDrawable;
        }
        Glide.with(activity).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                int maxWidth = richEditText.getWidth() - richEditText.getPaddingLeft() - richEditText.getPaddingRight();
                int width = resource.getWidth();
                int height = resource.getHeight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), resource);
                drawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = drawable;
                urlDrawable.setBounds(0, 0, width, height);
                // Setting the same text again makes the editor measure the new picture size.
                richEditText.setText(richEditText.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return urlDrawable;
    }

    /**
     * Stands in the text for a picture until it has loaded, then draws it.
     */
    private static class UrlDrawable extends BitmapDrawable {
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
