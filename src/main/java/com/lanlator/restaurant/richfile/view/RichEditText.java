/*
 * Edits rich text whose style is held as spans on the Editable. current is the typing style. The
 * set methods update it and rewrite the matching spans over the selection through setStyle or
 * setSpan, which use cut to keep old spans outside the selection. The TextWatcher then gives each
 * newly typed run of characters the current style through applyStyle. When the selection moves,
 * onSelectionChanged replaces current with what styleAt reads there and reports it, so typing
 * after a cursor move continues the neighbouring style. settingText keeps the watcher away from
 * text set by setText or inserted by setImg.
 */
package com.lanlator.restaurant.richfile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.lanlator.restaurant.richfile.bean.FontStyle;

/**
 * The rich text editor. A style set through setBold … setFontColor applies to the selected text,
 * and to what is typed from then on; setImg inserts a picture at the cursor. When the cursor or
 * selection moves, the listener gets the style found there.
 */
public class RichEditText extends AppCompatEditText {
    /**
     * The style given to newly typed text.
     */
    private FontStyle current = new FontStyle();
    /**
     * Stays null until set; onSelectionChanged then returns before reading any style.
     */
    private OnSelectChangeListener listener;
    /**
     * True while the text is set or changed by code, so the typing style is not applied to it.
     */
    private boolean settingText;

    public RichEditText(Context context) {
        super(context);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor, so each instance styles what the user types.
     */
    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted, so deletions (count 0) add no spans;
                // typing one letter at offset 5 gives start 5 and count 1, and the spans cover [5,
                // 6).
                if (!settingText && count > 0 && s instanceof Spannable) {
                    applyStyle((Spannable) s, start, start + count, current);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // super.setText calls onTextChanged before it returns; without the flag the whole new text
        // would get the current typing style.
        settingText = true;
        super.setText(text, type);
        settingText = false;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * current is updated first, because setStyle returns early when the selection is empty, and
     * later typing must still follow the change.
     */
    public void setBold(boolean isBold) {
        current.isBold = isBold;
        setStyle(Typeface.BOLD, isBold);
    }

    public void setItalic(boolean isItalic) {
        current.isItalic = isItalic;
        setStyle(Typeface.ITALIC, isItalic);
    }

    public void setUnderline(boolean isUnderline) {
        current.isUnderline = isUnderline;
        setSpan(UnderlineSpan.class, isUnderline ? new UnderlineSpan() : null);
    }

    public void setStreak(boolean isStreak) {
        current.isStreak = isStreak;
        setSpan(StrikethroughSpan.class, isStreak ? new StrikethroughSpan() : null);
    }

    /**
     * Size in dp.
     */
    public void setFontSize(int fontSize) {
        current.fontSize = fontSize;
        // The normal size is stored as no span at all, so choosing it only removes size spans and
        // that text falls back to the view's own text size.
        setSpan(AbsoluteSizeSpan.class, fontSize == FontStyle.NORMAL_SIZE ? null : new AbsoluteSizeSpan(fontSize, true));
    }

    public void setFontColor(int fontColor) {
        current.color = fontColor;
        // Unlike size, every colour gets a span, including black.
        setSpan(ForegroundColorSpan.class, new ForegroundColorSpan(fontColor));
    }

    /**
     * Inserts the picture at path (a local file) at the cursor, on a line of its own and scaled to
     * the editor's width. The picture's path is kept as the image source.
     */
    public void setImg(String path) {
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            return;
        }
        // Before layout the width is 0 or less, and the picture keeps its own size; for example,
        // maxWidth 1000 and a 1080 by 720 bitmap give 1000 by 666.
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (maxWidth > 0 && width > maxWidth) {
            height = height * maxWidth / width;
            width = maxWidth;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        SpannableString image = new SpannableString("\n\uFFFC\n");
        image.setSpan(new ImageSpan(drawable, path), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable text = getText();
        if (text == null) {
            return;
        }
        // getSelectionStart is -1 when there is no cursor, so the picture then goes at the start;
        // end is at least start, so replace gets a valid range.
        int start = Math.max(0, getSelectionStart());
        int end = Math.max(start, getSelectionEnd());
        // Keeps the typing style off the three inserted characters.
        settingText = true;
        text.replace(start, end, image);
        settingText = false;
        // Puts the cursor just after the inserted block, capped at the text length.
        setSelection(Math.min(text.length(), start + image.length()));
    }

    /**
     * Decodes the file, shrunk by powers of two to at most about 1080 pixels wide.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For example, a 4000 pixel wide file gives 2000 at sample 2 and 1000 at sample 4, so the
        // loop stops at 4. An unreadable file leaves outWidth not above 1080, the loop does not
        // run, and the second decode returns null.
        while (options.outWidth / sample > 1080) {
            sample *= 2;
        }
        // New options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Sets or clears a bold or italic StyleSpan on the selection.
     */
    private void setStyle(int style, boolean on) {
        Editable text = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // With no selection, or an empty one, the text is left as it is; only the caller's change
        // to current affects later typing.
        if (text == null || start < 0 || start >= end) {
            return;
        }
        // Only spans with exactly this style value are cut, so changing italic leaves bold spans
        // in place, and spans of other values such as BOLD_ITALIC stay untouched.
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() == style) {
                cut(text, span, start, end);
            }
        }
        if (on) {
            text.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Replaces the spans of type on the selection with span (or only removes them for null).
     */
    private void setSpan(Class<?> type, Object span) {
        Editable text = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (text == null || start < 0 || start >= end) {
            return;
        }
        for (Object old : text.getSpans(start, end, type)) {
            // Spans flagged SPAN_COMPOSING belong to the input method's composing text and are
            // left alone.
            if ((text.getSpanFlags(old) & Spanned.SPAN_COMPOSING) == 0) {
                cut(text, old, start, end);
            }
        }
        if (span != null) {
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Removes span from [start, end), keeping copies on the parts of it outside that range.
     */
    private void cut(Spannable text, Object span, int start, int end) {
        // One span object can cover only one range, so the parts outside the selection get copies;
        // for example, a span on [2, 10) with a selection of [4, 6) becomes copies on [2, 4) and
        // [6, 10).
        int spanStart = text.getSpanStart(span);
        int spanEnd = text.getSpanEnd(span);
        text.removeSpan(span);
        if (spanStart < start) {
            text.setSpan(copy(span), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > end) {
            text.setSpan(copy(span), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Builds a new span of the same kind and value; any type other than the four checked here
     * comes back as an UnderlineSpan, which covers the remaining type that setSpan passes.
     */
    private static Object copy(Object span) {
        if (span instanceof StyleSpan) {
            return new StyleSpan(((StyleSpan) span).getStyle());
        } else if (span instanceof AbsoluteSizeSpan) {
            AbsoluteSizeSpan size = (AbsoluteSizeSpan) span;
            return new AbsoluteSizeSpan(size.getSize(), size.getDip());
        } else if (span instanceof ForegroundColorSpan) {
            return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
        } else if (span instanceof StrikethroughSpan) {
            return new StrikethroughSpan();
        }
        return new UnderlineSpan();
    }

    /**
     * Gives typed text the current style.
     */
    private static void applyStyle(Spannable text, int start, int end, FontStyle style) {
        // Each style gets its own exclusive span, so text typed next to it is not widened into it
        // and gets its style from the watcher instead.
        if (style.isBold) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.isItalic) {
            text.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.isUnderline) {
            text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.isStreak) {
            text.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.fontSize != FontStyle.NORMAL_SIZE) {
            text.setSpan(new AbsoluteSizeSpan(style.fontSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.color != 0) {
            text.setSpan(new ForegroundColorSpan(style.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The style of the selected text, or of the character before the cursor.
     */
    private FontStyle styleAt(Spanned text, int start, int end) {
        FontStyle style = new FontStyle();
        // With a bare cursor the character before it is read, for example [4, 5) for a cursor at
        // 5; a cursor at 0 gives the empty range [0, 0).
        if (start == end) {
            start = Math.max(0, start - 1);
        }
        for (Object span : text.getSpans(start, end, Object.class)) {
            // A span counts only if it covers the whole range; bold on [2, 4) with a selection of
            // [3, 6) is not reported as bold.
            if ((text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0
                    || text.getSpanStart(span) > start || text.getSpanEnd(span) < end) {
                continue;
            }
            if (span instanceof StyleSpan) {
                int s = ((StyleSpan) span).getStyle();
                // The results are ORed, so separate bold and italic spans, or one BOLD_ITALIC
                // span, set both flags.
                style.isBold |= s == Typeface.BOLD || s == Typeface.BOLD_ITALIC;
                style.isItalic |= s == Typeface.ITALIC || s == Typeface.BOLD_ITALIC;
            } else if (span instanceof UnderlineSpan) {
                style.isUnderline = true;
            } else if (span instanceof StrikethroughSpan) {
                style.isStreak = true;
            } else if (span instanceof AbsoluteSizeSpan) {
                // If several size spans cover the range, the last one returned by getSpans wins;
                // the same holds for colour.
                style.fontSize = ((AbsoluteSizeSpan) span).getSize();
            } else if (span instanceof ForegroundColorSpan) {
                style.color = ((ForegroundColorSpan) span).getForegroundColor();
            }
        }
        return style;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also called from the TextView constructor, before the fields are set.
        if (current == null || listener == null) {
            return;
        }
        Editable text = getText();
        // With no selection (selStart below 0), current and the style report are left as they are,
        // but onSelect is still called.
        if (text != null && selStart >= 0) {
            // The typing style becomes the style found at the new position, so a style chosen at a
            // bare cursor is replaced once the cursor moves.
            current = styleAt(text, selStart, selEnd);
            listener.onFontStyleChang(current);
        }
        listener.onSelect(selStart, selEnd);
    }

    /**
     * onFontStyleChang receives the same object as current, so changes the listener makes to it
     * change the typing style.
     */
    public interface OnSelectChangeListener {
        void onFontStyleChang(FontStyle fontStyle);

        void onSelect(int start, int end);
    }
}
