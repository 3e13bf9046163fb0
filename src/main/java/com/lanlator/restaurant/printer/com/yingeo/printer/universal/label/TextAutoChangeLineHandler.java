package com.lanlator.restaurant.printer.com.yingeo.printer.universal.label;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into lines that fit between an item's x start and the label's right edge, using
 * fixed character widths per font size code.
 */
public class TextAutoChangeLineHandler {
    private static final String TAG = "TextAutoChangeLine";

    private static final float SINGLE_BIG_TEXT_WIDTH = 9.9f;
    private static final float SINGLE_MEDIUM_TEXT_WIDTH = 6.6f;
    private static final float SINGLE_SMALL_TEXT_WIDTH = 3.3f;

    /**
     * Line spacing is the character width for the font size code times the dpi factor, truncated.
     * Example: 300 dpi with code 3 gives (int)(9.9 * 12) = 118. A dpi of 0 is treated as 200, and
     * every value other than 200 uses 12.
     */
    public static int getChangeLineOffsetY(int dpiValue, int fontSize) {
        int result = 0;

        if (dpiValue == 0) {  // 未设置时默认为200
            dpiValue = 200;
        }

        int dpiValue1 = 0;

        switch (dpiValue) {
            case 200 :
                dpiValue1 = 8;
                break;
            default:
                dpiValue1 = 12;
                break;
        }

        result = (int) (getTextWidthByFontSize(dpiValue, fontSize) * dpiValue1);

        return  result;
    }

    /**
     *
     * @param data 要打印的数据
     * @param fontSize 字体大小
     * @param labelWidth 纸张宽度
     * @param printEndX 要打印的坐标起始X
     * @param dpiValue 打印机硬件精度
     */
    public static List<String> changeLine(String data, int fontSize, int labelWidth, int printEndX, int dpiValue) {
        // printEndX is the x where the text starts, in printer coordinates.
        Log.d(TAG, "changeLine... data = " + data);
        Log.d(TAG, "changeLine... fontSize = " + fontSize);
        Log.d(TAG, "changeLine... labelWidth = " + labelWidth);
        Log.d(TAG, "changeLine... startX = " + printEndX);
        Log.d(TAG, "changeLine... dpi = " + dpiValue);
        if (data == null || data.length() == 0) {
            return new ArrayList<String>();
        }
        Log.d(TAG, "changeLine... lenght = " + data.length());

        if (dpiValue == 0) {  // 未设置时默认为200
            dpiValue = 200;
        }

        int dpiValue1 = 0;

        switch (dpiValue) {
            case 200 :
                dpiValue1 = 8;
                break;
            default:
                dpiValue1 = 12;
                break;
        }

        float textWidth = getTextWidthByFontSize(dpiValue, fontSize);

        int endX = printEndX;
        // Available width is the label width minus the start. Example: labelWidth 40 at 200 dpi
        // with a start of 160 leaves 320 - 160 = 160. lineCount counts one-unit characters, so the
        // glyph width is halved and one unit is kept back. Here that gives 160 / (8 * 3.3) * 2 =
        // 12.1, so lineCount = 11. A lineCount of 0 is raised to 1 so that the modulo below
        // always has a non-zero divisor.
        int startX = labelWidth * dpiValue1 - endX;
        endX = startX;

        // 一行可容纳的单字节字符数
        int lineCount = (int) (endX / (dpiValue1 * textWidth) * 2.0f) - 1;
        if (lineCount == 0) {
            lineCount = 1;
        }

        Log.d(TAG, "changeLine... oneLineTextCount = " + lineCount);
        int printDataLenth = data.length();

        char[] printData = new char[printDataLenth];
        data.getChars(0, data.length(), printData, 0);

        int tmpCharLen = 0;
        int nextLineCharLen = 0;

        int index = 0;

        StringBuilder tmpLineData = new StringBuilder();

        List<String> lineDataList = new ArrayList<String>();

        for (int i = 0; i < printData.length; i++) {
            char ch = printData[i];

            // Characters 0x01 to 0x7E take one unit. Everything else takes
            // two.
            if (ch > 0 && ch <= 0x7E)  // 非中文字符
            {
                tmpCharLen += 1;
            } else {
                tmpCharLen += 2;
            }

            tmpLineData.append(ch);

            Log.d(TAG, "changeLine... lineCount = " + lineCount + "  tmpCharLen = " + tmpCharLen);

            // tmpCharLen is never reset, so this is measured against multiples of lineCount
            // counted from the start of data. It equals lineCount exactly on such a multiple, and
            // 1 when one unit is left.
            int remainStepCount = lineCount - tmpCharLen % lineCount;

            int nextCharLen = 0;
            // Look-ahead only happens while at least two characters follow. For the last two
            // characters nextCharLen stays 0. index always equals i.
            if (index < printData.length - 2) {
                ch = printData[index + 1];
                nextCharLen = ch > 0 && ch <= 0x7E ? 1 : 2;
            }

            Log.d(TAG, "changeLine... step = " + remainStepCount);

            // Breaks on a full line, or when one unit is left and the next character needs two.
            if ((remainStepCount == 1 && nextCharLen == 2) || remainStepCount == lineCount) {  // next is double len word
                // The first break is always allowed. After that, a break is only taken if more
                // than two units have passed since the previous one.
                if (nextLineCharLen == 0 || (tmpCharLen - nextLineCharLen) > 2) {   // first 两个字符限制
                    lineDataList.add(tmpLineData.toString());
                    tmpLineData = new StringBuilder();

                    Log.d(TAG, "changeLine... NEXT_LINE ... tmpCharLen = " + tmpCharLen);
                    nextLineCharLen = tmpCharLen;
                }
            }

            index++;
        }

        // The remainder is added unless a break on the final character left it empty.
        if (tmpLineData.length() > 0) {
            lineDataList.add(tmpLineData.toString());
        }
        for(String linedata : lineDataList) {
            Log.d(TAG, "changeLine... linedata ... " + linedata);
        }

        return lineDataList;
    }

    /**
     * Both dpi branches give the same widths: code 2 is 6.6, code 3 is 9.9, and any other code is
     * 3.3.
     */
    public static float getTextWidthByFontSize(int dpiValue, int fontSize)
    {
        float textWidth = 0f;
        if (dpiValue == 0) {  // 未设置时默认为200
            dpiValue = 200;
        }

        if (dpiValue == 200) {
            if (fontSize == 2) {
                textWidth = SINGLE_MEDIUM_TEXT_WIDTH;
            } else if (fontSize == 3) {
                textWidth = SINGLE_BIG_TEXT_WIDTH;
            } else {
                textWidth = SINGLE_SMALL_TEXT_WIDTH;
            }
        } else {
            if (fontSize == 2) {
                textWidth = SINGLE_MEDIUM_TEXT_WIDTH;
            } else if (fontSize == 3) {
                textWidth = SINGLE_BIG_TEXT_WIDTH;
            } else {
                textWidth = SINGLE_SMALL_TEXT_WIDTH;
            }
        }

        return textWidth;
    }
}
