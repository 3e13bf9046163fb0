/*
 * Formats receipt text into fixed-width columns for 58 mm or 80 mm paper, and sends ESC/POS
 * commands and raster images to an IPrintTicket. Widths are measured in GBK bytes through
 * getCustomByteLen, so a Chinese character takes two columns and an ASCII character takes one.
 * setTicketSpec sets both mTicketSpec and LINE_CHAR_COUNT, and the layout methods read them; the
 * default is 58 mm with 36 columns. The text methods only return strings, with padding built by
 * getLine, getLineFull and getNString. openBox, cutPaper and printBitmap write straight to
 * mPrinter, so setPrinter must come first.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base;

import android.graphics.Bitmap;
import android.util.Log;

import com.lanlator.restaurant.printer.com.printsdk.cmd.PrintCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.util.ImageUtils;

import java.io.UnsupportedEncodingException;

/**
 * Subclasses reach the output channel through the protected mPrinter field.
 */
public class BasePrinterUtil{

    /**
     * Columns per line, counted in single-byte characters; setTicketSpec copies one of them into
     * LINE_CHAR_COUNT.
     */
    private static final int LINE_CHAR_COUNT_58 = 36;
    private static final int LINE_CHAR_COUNT_80 = 48;

    /**
     * Null until setPrinter is called.
     */
    protected IPrintTicket mPrinter;

    private TicketSpec mTicketSpec = TicketSpec.SPEC_58_MM;         // 小票规格

    /**
     * Only setTicketSpec changes this, keeping it in step with mTicketSpec.
     */
    private int LINE_CHAR_COUNT = LINE_CHAR_COUNT_58;           // 打印机类型决定最大字符数目

    public void setPrinter(IPrintTicket printer) {
        mPrinter = printer;
    }

    /**
     * 打开钱箱
     */
    public void openBox() {
        // Every write goes through mPrinter, so calling this before setPrinter throws
        // NullPointerException.
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_OPEN_BOX);
    }

    /**
     * 切纸
     */
    public void cutPaper() {
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
        mPrinter.print(EscPosCmd.CMD_CUT_PAPER);
    }

    /**
     * 左右布局，左对齐左边内容，右对齐右边内容，中间使用空格占位
     * @param textLeft
     * @param textRight
     * @return
     */
    public String getLineForLeftAndRight(String textLeft, String textRight) {
        // getLine reserves 4 extra columns and appends a newline. On 58 mm, "Total" and "12.00" (5
        // bytes each) get 36 - 5 - 5 - 4 = 22 spaces between them.
        return getLine(LINE_CHAR_COUNT, textLeft, textRight);
    }

    /**
     * 左右布局，占满整行宽度
     * @param textLeft
     * @param textRight
     * @return
     */
    public String getLineForLeftAndRightFull(String textLeft, String textRight) {
        // No columns are reserved here, so the same pair on 58 mm gets 36 - 5 - 5 = 26 spaces.
        return getLineFull(LINE_CHAR_COUNT, textLeft, textRight);
    }

    /**
     * 适用于字体为大写的时候，总行宽为当前纸宽字符数的一半
     *
     * @param textLeft
     * @param textRight
     * @return
     */
    public String getLineForLeftAndRightWithBigFontSize(String textLeft, String textRight) {
        // Uses half the width because double-size glyphs take two columns each: 18 columns on 58
        // mm and 24 on 80 mm, with a newline appended.
        return getLineFull(LINE_CHAR_COUNT / 2, textLeft, textRight, true);
    }

    /**
     * 根据不同的大小的打印纸处理字符
     *
     * @param text
     * @param justHalf 为false时每行宽度减少4
     * @param bigFontSize   是大写
     * @return
     */
    public String getLines(String text, boolean justHalf, boolean bigFontSize) {
        // Example: on 58 mm with bigFontSize true and justHalf false, the width is 36 / 2 - 4 = 14
        // columns.
        int lineCharCount = LINE_CHAR_COUNT;
        if (bigFontSize) {
            lineCharCount = lineCharCount / 2;
        }

        if(!justHalf){
            lineCharCount -= 4;
        }
        // Text that fits is returned unchanged, with no newline added.
        int len = getCustomByteLen(text);				// 字符的实际长度

        // 若长度小于最大长度则直接返回
        if(len <= lineCharCount) {
            return text;
        }

        StringBuilder builder = new StringBuilder();
        int len2 = text.length();
        char text_chars[] = new char[len2];
        text.getChars(0, text.length(), text_chars, 0);
        int tmpCharLen = 0;
        int lastCharPos = 0;
        // tmpCharLen runs across the whole text and is never reset, so line ends are found from
        // its remainder modulo lineCharCount.
        for (int i = 0; i < len2; i++) {
            char c = text_chars[i];
            // Codes 1 to 126 count as one column. Everything else, CJK included, counts as two.
            if ((c > 0) && (c < 127))
                tmpCharLen += 1;
            else
                tmpCharLen += 2;
            builder.append(c);
            System.out.println("len = "+len+"  lineCount = "+lineCharCount+"  tmpCharLen = "+tmpCharLen);
            // offset is the number of columns left on the current line. Example with 32 columns:
            // after 30 columns, 30 % 32 = 30, so offset is 2 and a break follows. At an exact
            // multiple, offset equals lineCharCount and there is no break.
            int offset = lineCharCount - (tmpCharLen % lineCharCount);
            System.out.println("step = "+offset);

            // lastCharPos holds the column of the last break. The "greater than 2" test stops a
            // second break when the next single-byte character moves offset from 2 to 1: after a
            // break at 30, column 31 gives 31 - 30 = 1.
            if((offset == 1 || offset == 2) && (lastCharPos == 0 || tmpCharLen - lastCharPos > 2)) {
                builder.append(CommonCmd.NEXT_LINE);	// 接近行尾时换行
                System.out.println("NEXT_LINE ... tmpCharLen = "+tmpCharLen);
                lastCharPos = tmpCharLen;
            }

        }
        return builder.toString();
    }

    // 将商品信息的 金额、数量、小计定宽
    public String getGoodsLine(String goods, String number, String price, String total) {
        StringBuffer sb = new StringBuffer();
        String goodsName;

        // The name is wrapped at 12 columns. Then quantity, price and total are aligned into a
        // 24-column block.
        if(mTicketSpec == TicketSpec.SPEC_58_MM){
            // The name width in GBK bytes decides both whether to wrap and how much padding
            // follows.
            int len = getCustomByteLen(goods);
            int lineStart = 0;
            // 换行
            System.out.println("getGoodsLine len = " + len);
            if(len > 12){
                int len2 = goods.length();
                char text_chars[] = new char[len2];
                goods.getChars(0, goods.length(), text_chars, 0);
                int tmpCharLen = 0;
                int lastCharPos = 0;
                for (int i = 0; i < len2; i++) {
                    char c = text_chars[i];
                    if ((c > 0) && (c < 127)) {
                        tmpCharLen += 1;
                    } else {
                        tmpCharLen += 2;
                    }
                    // lastCharPos counts characters since the last break, and the lastCharPos > 1
                    // test keeps a line from breaking after just one character.
                    lastCharPos += 1;
                    System.out.println("tmpCharLen = "+tmpCharLen + "  len = "+len);
                    sb.append(c);
                    int mod = tmpCharLen % 12;
                    // A two-column character can step from 11 to 13, so a remainder of 1 also
                    // breaks. The tmpCharLen < len check keeps a break from being added after the
                    // last character.
                    if((mod == 0 || mod ==1) && lastCharPos > 1 && tmpCharLen >= 12 && tmpCharLen != 0 && tmpCharLen < len) {
                        System.out.println("换行  tmpCharLen = "+tmpCharLen);
                        sb.append(CommonCmd.NEXT_LINE);
                        lastCharPos = 0;
                        // lineStart records the byte column where the last name line begins, so
                        // the padding below covers only that line.
                        lineStart = tmpCharLen;
                    }
                }
            }else {
                sb.append(goods);
            }
            // Padding can go negative, for example when a two-column character makes the last
            // line 13 columns wide. getNString then appends nothing.
            int modCont = len - lineStart;
            // Example with quantity "2", price "3.00" and total "6.00": getLine(16) gives 16 - 1 -
            // 4 - 4 = 7 spaces, making a 12-column part. getLine(24) then adds 24 - 12 - 4 - 4 = 4
            // spaces, the total and a newline.
            sb.append(getNString(12 - modCont, " ")).append(getLine(24,getLine(16, number, price, false), total));
            goodsName = sb.toString();
            sb.setLength(0);
            return goodsName;
        }else if(mTicketSpec == TicketSpec.SPEC_80_MM){
            // Names of 18 bytes or more are wrapped. Every multiple of 18 breaks the line, and a
            // remainder of 1 breaks only if no break has happened yet (lastCharPos is still 0).
            int len = getCustomByteLen(goods);
            // 换行
            if(len >= 18){
                int len2 = goods.length();
                char text_chars[] = new char[len2];
                goods.getChars(0, goods.length(), text_chars, 0);
                int tmpCharLen = 0;
                int lastCharPos = 0;
                for (int i = 0; i < len2; i++) {
                    char c = text_chars[i];
                    if ((c > 0) && (c < 127)) {
                        tmpCharLen += 1;
                    } else {
                        tmpCharLen += 2;
                    }
                    sb.append(c);
                    int mod = tmpCharLen % 18;
                    if (mod == 0 || (mod == 1 && tmpCharLen > 17 && tmpCharLen != 0 && lastCharPos == 0)) {
                        sb.append(CommonCmd.NEXT_LINE);
                        lastCharPos = 1;
                    }
                }
            }else {
                sb.append(goods);
            }
            // The name is padded to column 22 from the length of its last line. A 10-byte name
            // gets 12 spaces, and a 20-byte name, whose last line holds 2 bytes, gets 20. Quantity
            // and price fill getLine(17), and the total is right-aligned in 25 columns.
            sb.append(getNString(22 - len % 18, " ")).append(getLine(25,getLine(17, number, price, false), total));
            goodsName =  sb.toString();
            sb.setLength(0);
            return goodsName;
        }

        // Reached only when mTicketSpec is null, which setTicketSpec allows; the result is then
        // empty.
        return sb.toString();
    }

    /**
     * 商品行（共3列，每列长度不等）
     * @return
     */
    public String getGoodsLine(String text1, String text2, String text3){
        StringBuffer sb = new StringBuffer();

        // The columns are 16, 6 and 10 bytes on 58 mm (32 in all) or 28, 8 and 12 on 80 mm (48).
        // The name is left-aligned, while quantity and total are right-aligned; no newline is
        // appended.
        if(mTicketSpec == TicketSpec.SPEC_58_MM){
            int len1 = getCustomByteLen(text1);
            if (len1 > 16) {
                // wrapTextByWidth pads every name line to 16, so the quantity starts at column 16
                // of the name's last line.
                sb.append(wrapTextByWidth(text1, 16));
            } else {
                sb.append(text1);
                int space1 = 16 - len1;
                if (space1 > 0) {
                    sb.append(getSpaces(space1));
                }
            }

            // 添加数量部分（宽度6）
            int len2 = getCustomByteLen(text2);
            // A value wider than its column gets no padding and is not cut, so it pushes the next
            // column to the right.
            int space2 = 6 - len2;
            if (space2 > 0) {
                sb.append(getSpaces(space2));
            }
            sb.append(text2);

            // 添加总价部分（宽度10）
            int len3 = getCustomByteLen(text3);
            int space3 = 10 - len3;
            if (space3 > 0) {
                sb.append(getSpaces(space3));
            }
            sb.append(text3);
        }else if(mTicketSpec == TicketSpec.SPEC_80_MM){
            int len1 = getCustomByteLen(text1);
            if (len1 > 28) {
                sb.append(wrapTextByWidth(text1, 28));
            } else {
                sb.append(text1);
                int space1 = 28 - len1;
                if (space1 > 0) {
                    sb.append(getSpaces(space1));
                }
            }

            // 添加数量部分（宽度8）
            int len2 = getCustomByteLen(text2);
            int space2 = 8 - len2;
            if (space2 > 0) {
                sb.append(getSpaces(space2));
            }
            sb.append(text2);

            // 添加总价部分（宽度12）
            int len3 = getCustomByteLen(text3);
            int space3 = 12 - len3;
            if (space3 > 0) {
                sb.append(getSpaces(space3));
            }
            sb.append(text3);
        }

        return sb.toString();
    }

    /**
     * 根据给定宽度换行并自动填充空格
     *
     * @param text  待处理文本
     * @param width 每行的字节宽度
     * @return 处理后的文本
     */
    private String wrapTextByWidth(String text, int width) {
        if (text == null) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        StringBuilder currentLine = new StringBuilder();
        int currentWidth = 0;

        // A line breaks before any character that would overflow, so a two-byte character never
        // straddles the edge. Example: width 16 with 15 bytes used and a Chinese character next
        // gives 1 space, a newline, and the character on the next line.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int charBytes;

            // 判断字符所占字节数
            if (c > 127) {
                // This counts code points above 127 as two columns. getLines and getGoodsLine
                // count from 127 instead.
                charBytes = 2; // 中文字符占2字节
            } else {
                charBytes = 1; // 英文字符占1字节
            }

            // 检查是否需要换行
            if (currentWidth + charBytes > width) {
                //  完成当前行，填充空格到指定宽度
                if (currentLine.length() > 0) {
                    result.append(currentLine.toString());

                    // 填充空格到指定宽度
                    int spacesNeeded = width - currentWidth;
                    if (spacesNeeded > 0) {
                        result.append(getSpaces(spacesNeeded));
                    }
                    result.append("\n");
                }

                // The reset also runs when the line was empty. That happens only if one character
                // is wider than width (for example width 1 and a two-byte character), and that
                // character then forms an over-wide line.
                currentLine = new StringBuilder();
                currentWidth = 0;
            }

            currentLine.append(c);
            currentWidth += charBytes;
        }

        // 处理最后一行（右侧填充空格）
        if (currentLine.length() > 0) {
            // The last line is padded but gets no newline, so the caller's next column follows on
            // the same line.
            result.append(currentLine.toString());

            // 填充空格到指定宽度
            int spacesNeeded = width - currentWidth;
            if (spacesNeeded > 0) {
                result.append(getSpaces(spacesNeeded));
            }
        }
        return result.toString();
    }

    // 生成指定数量的空格字符串
    private String getSpaces(int count) {
        if (count <= 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * getGoods 打印放大一倍。
     * for58mm: 译文超过10个字母需要换行
     * for80mm: 译文超过16个字母需要换行
     *
     * @param goods 需要打印的商品行
     * @param total 需要打印的总价
     * @return 格式化后的行文本
     */
    public String getGoodsLineWithBigFontSize(String goods, String total) {
        StringBuffer sb = new StringBuffer();
        String goodsName;
        int len;
        int len2;
        int charLineCount;
        /**
         * for58mm: 译文occupyLine没用到
         */
        int occupyLine = 0;
        int lastCharPos = 0;

        // Width of the name column: 10 on 58 mm, and 16 for anything else, a null spec included.
        if(mTicketSpec == TicketSpec.SPEC_58_MM){
            len2 = 10;
        }else{              // if(mTicketSpec == TicketSpec.SPEC_80_MM)
            len2 = 16;
        }

        charLineCount = len2;
        len = getCustomByteLen(goods);
        // 换行
        if(len > charLineCount){
            int len3 = goods.length();
            char text_chars[] = new char[len3];
            goods.getChars(0, goods.length(), text_chars, 0);
            int tmpCharLen = 0;
            lastCharPos = 0;
            occupyLine = 0;
            // currentCharLength and lastCharPos both count bytes on the current output line and
            // reset at each break. lastCharPos is used later for the 58 mm padding.
            int currentCharLength = 0;
            for (int i = 0; i < len3; i++) {
                char c = text_chars[i];
                if ((c > 0) && (c < 127)) {
                    tmpCharLen += 1;
                    currentCharLength += 1;
                    lastCharPos += 1;
                } else {
                    tmpCharLen += 2;
                    currentCharLength += 2;
                    lastCharPos += 2;
                }
                sb.append(c);
                int mod = tmpCharLen % charLineCount;
                // A break comes when the running total lands on, or one past, a multiple of the
                // width, the line is full, and characters remain. A remainder of 1 means a
                // two-byte character spilled one column over, and occupyLine counts these.
                if((mod == 0 || mod ==1) && tmpCharLen > 1 && currentCharLength >= charLineCount && tmpCharLen < len) {
                    if(mod == 1){
                        occupyLine += 1;
                    }
                    sb.append(CommonCmd.NEXT_LINE);
                    lastCharPos = 0;
                    currentCharLength = 0;
                }
            }
        }else {
            sb.append(goods);
        }
        if(mTicketSpec == TicketSpec.SPEC_58_MM){
            // Padding on 58 mm: a wrapped name pads the rest of its last line (10 - lastCharPos),
            // and a short name pads up to 10. Example: "Chicken" (7 bytes) gets 3 spaces, then the
            // total right-aligned in 6 columns and a newline.
            sb.append(getNString(len > charLineCount ?  lastCharPos > 0 ? charLineCount - lastCharPos : 0 : charLineCount - len, " ")).append(getLine(6, total, true));
        }else if(mTicketSpec == TicketSpec.SPEC_80_MM){
            // modCount is the number of bytes on the last line, taken as a full 16 when len is a
            // multiple of 16. On 80 mm, 48 / 2 - 6 leaves 18 columns before the total, so a
            // 10-byte name gets 18 - 10 + 0 = 8 spaces.
            int modCount = len % charLineCount == 0 ? charLineCount : len % charLineCount;
            if(modCount == occupyLine){
                modCount += charLineCount;
            }
            sb.append(getNString(LINE_CHAR_COUNT / 2 - 6 - modCount + occupyLine, " ")).append(getLine(6, total, true));
        }
        goodsName = sb.toString();
        sb.setLength(0);
        return goodsName;
    }

    /**
     * 设置打印机小票规格
     * @param ticketSpec
     */
    public void setTicketSpec(TicketSpec ticketSpec) {
        Log.d(CommonCmd.TAG, "打印机设置小票规格 mTicketSpec = " + ticketSpec);
        mTicketSpec = ticketSpec;
        // A null spec sets mTicketSpec to null and leaves LINE_CHAR_COUNT as it was.
        if(ticketSpec == TicketSpec.SPEC_58_MM){
            LINE_CHAR_COUNT = LINE_CHAR_COUNT_58;
        }else if(ticketSpec == TicketSpec.SPEC_80_MM){
            LINE_CHAR_COUNT = LINE_CHAR_COUNT_80;
        }
        Log.d(CommonCmd.TAG, "打印机设置小票规格 LINE_CHAR_COUNT = " + LINE_CHAR_COUNT);
    }

    /**
     * 获取当前小票规格
     * @return
     */
    public TicketSpec getTicketSpec() {
        return mTicketSpec;
    }

    /**
     *
     * @param lineCharCount     每行总字符
     * @param textLeft          左侧文本
     * @param textRight         右侧边文本
     * @return
     */
    private String getLine(int lineCharCount, String textLeft, String textRight) {
        return getLine(lineCharCount, textLeft, textRight, true);
    }

    /**
     *
     * @param lineCharCount     每行总字符
     * @param textLeft          左侧边文本
     * @param textRight         右侧边文本
     * @param NEXT_LINE         是否追加换行符
     * @return
     */
    private String getLine(int lineCharCount, String textLeft, String textRight, boolean NEXT_LINE) {
        // 4 columns are reserved beyond the two texts, so a fitting pair spans lineCharCount - 4
        // columns. Texts that are too long get no gap and are not cut.
        int len = lineCharCount - getCustomByteLen(textLeft) - getCustomByteLen(textRight) - 4;
        len = len < 0 ? 0 : len;

        return textLeft + getNString(len, " ") + textRight + (NEXT_LINE ? "\n" : "");
    }

    private String getLine(int lineCharCount, String text, boolean NEXT_LINE) {
        // Right-aligns the text in lineCharCount columns: getLine(6, "12.50", true) gives one
        // space, the text and a newline.
        int len = lineCharCount - getCustomByteLen(text);
        len = len < 0 ? 0 : len;

        return getNString(len, " ") + text + (NEXT_LINE ? "\n" : "");
    }

    private String getLineFull(int lineCharCount, String textLeft, String textRight) {
        return getLineFull(lineCharCount, textLeft, textRight, true);
    }

    private String getLineFull(int lineCharCount, String textLeft, String textRight, boolean NEXT_LINE) {
        // Same as getLine but without the 4-column reserve, so a fitting pair fills exactly
        // lineCharCount columns.
        int len = lineCharCount - getCustomByteLen(textLeft) - getCustomByteLen(textRight);
        len = len < 0 ? 0 : len;

        return textLeft + getNString(len, " ") + textRight + (NEXT_LINE ? "\n" : "");
    }

    /**
     * An n of zero or less gives an empty string, and the padding callers rely on this when a text
     * overflows its column.
     */
    private String getNString(int n, String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Returns the display width in GBK bytes: "可乐x2" is 2 + 2 + 1 + 1 = 6. If GBK is not
     * available, the trace is printed and 0 is returned, so every text measures as empty.
     */
    private static int getCustomByteLen(String text) {
        int len = 0;
        try {
            len = text.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * 打印单张图片
     *
     * @param bitmap 需要打印的图片bitmap
     */
    public void printBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        Log.e("Printer","打印图片 》》》width = "+bitmap.getWidth() +" height = "+bitmap.getHeight());
        // Wider images are scaled down to 350 px (58 mm) or 500 px (80 mm), keeping the aspect
        // ratio with integer math: 700x400 on 58 mm becomes 350x200.
        int max_w = mTicketSpec == TicketSpec.SPEC_58_MM ? 350 : 500;
        if (bitmap.getWidth() > max_w) {
            bitmap = ImageUtils.compressByScale(bitmap, max_w, max_w * h / w);
            Log.e("Printer","打印图片 》》》width = "+bitmap.getWidth() +" height = "+bitmap.getHeight());
        }
        // Checked again on the scaled result, before any bytes are sent.
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e("Printer","打印bitmap已经被回收，打印失败");
            return;
        }
        // Sends clear, center alignment, the image bytes and a 50-dot feed, in that order. An
        // exception from any step is printed, and the remaining steps are skipped.
        try {
            mPrinter.print(PrintCmd.SetClean());
            mPrinter.print(PrintCmd.SetAlignment(1));//设置居中
            mPrinter.print(draw2PxPoint(bitmap));
            mPrinter.print(PrintCmd.PrintFeedDot(50));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取二进制点
     *
     * @param x
     * @param y
     * @param bit
     * @return
     */
    public static byte px2Byte(int x, int y, Bitmap bit) {
        int b = 0;
        // Pixels outside the bitmap give 0 (no dot), which fills the last 24-dot band when the
        // height is not a multiple of 24.
        if (x < bit.getWidth() && y < bit.getHeight()) {
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16;
            int green = (pixel & 0x0000ff00) >> 8;
            int blue = (pixel & 0x000000ff);
            int gray = RGB2Gray(red, green, blue);
            int alpha = pixel >>> 24;
            // Blends gray toward white by alpha, so transparent pixels print blank: gray 0 with
            // alpha 0 becomes 255, and with alpha 255 it stays 0.
            gray = 255 - (255 - gray) * alpha / 255;
            // A gray value below 128 counts as dark and prints a dot.
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
        }
        return (byte) b;
    }

    /**
     * 打印照片
     *
     * @param mBitmap
     */
    public static byte[] draw2PxPoint(Bitmap mBitmap) {
        // Room for the 3-byte header plus, per band, 5 header bytes, 3 bytes per column and a line
        // feed. Example: 384x100 needs 3 + 5 bands * 1158 = 5793 bytes.
        byte[] maker = new byte[3 + (mBitmap.getHeight() + 23) / 24
                * (mBitmap.getWidth() * 3 + 6)];

        // ESC 3 0 sets zero line spacing, so consecutive 24-dot bands print without gaps.
        maker[0] = 0x1B;
        maker[1] = 0x33;
        maker[2] = 0;

        int k = 3;
        // The float division counts a partial band, so a 100-row image makes 5 passes.
        for (int jj = 0; jj < mBitmap.getHeight() / 24f; jj++) {
            // The ESC * header in mode 33 uses 24 dots per column, matching the 3 bytes written
            // per column below.
            maker[k] = 0x1B;
            maker[k + 1] = 0x2A;
            maker[k + 2] = 33;
            maker[k + 3] = (byte) (mBitmap.getWidth() % 256); // nL
            maker[k + 4] = (byte) (mBitmap.getWidth() / 256); // nH
            k += 5;
            // 每一列的字节数

            for (int i = 0; i < mBitmap.getWidth(); i++) {
                for (int m = 0; m < 3; m++) {
                    // 一个字节的点
                    for (int n = 0; n < 8; n++) {
                        // The row inside the band is m * 8 + n from the top, so the topmost pixel
                        // of each byte ends up in its highest bit.
                        byte bit = px2Byte(i, jj * 24 + m * 8 + n, mBitmap);
                        // Doubling the byte and adding the bit shifts it left by one. Eight pixels
                        // 1,0,0,0,0,0,0,1 give 0x81.
                        maker[k] += maker[k] + bit;
                    }
                    k++;
                }
            }
            // A line feed closes each band; it is the sixth per-band byte counted in the array
            // size.
            maker[k++] = 10;
        }
        return maker;
    }

    /**
     * 灰度值计算
     */
    private static int RGB2Gray(int r, int g, int b) {
        // The weights sum to 1, so the result stays in 0 to 255; pure red gives 76.
        return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);
    }
}
