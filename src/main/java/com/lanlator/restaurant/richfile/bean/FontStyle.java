package com.lanlator.restaurant.richfile.bean;

/**
 * The text style at the rich editor's cursor or selection.
 */
public class FontStyle {
    public static final int NORMAL_SIZE = 16;
    public static final int SMALL_SIZE = 13;
    public static final int BIG_SIZE = 20;

    public boolean isBold;
    public boolean isItalic;
    public boolean isUnderline;
    public boolean isStreak;
    /**
     * In dp.
     */
    public int fontSize = NORMAL_SIZE;
    /**
     * 0 for the default text colour.
     */
    public int color;
}
