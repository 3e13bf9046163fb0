/*
 * Every add… method passes its text to add(), which appends it as bytes to one Vector that is
 * never cleared, so an instance holds one job and getCommand() hands out that Vector itself. The
 * printer runs the lines in the order they were added. Setup lines such as SIZE and GAP therefore
 * come before CLS, the TEXT and BARCODE lines follow, and PRINT ends the job. The enums only
 * supply the numbers and names written into those lines.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.label;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Builds a label job in the TSPL label printer language: each add… appends one command line
 * ending in CR LF. getCommand() returns the bytes collected so far; text is encoded as GBK.
 */
public class LabelCommand {

    private static final Charset CHARSET = Charset.forName("GBK");

    private final Vector<Byte> command = new Vector<>();

    /** 打印方向：正常 / 镜像 */
    public enum MIRROR {
        NORMAL(0), MIRROR(1);

        private final int value;

        MIRROR(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 旋转角度 */
    public enum ROTATION {
        ROTATION_0(0);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 一维条码类型 */
    public enum BARCODETYPE {
        CODE128("128");

        private final String value;

        BARCODETYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** 条码下方是否打印可识别字符 */
    public enum READABEL {
        EANBEL(1);

        private final int value;

        READABEL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 字体放大倍数 */
    public enum FONTMUL {
        MUL_1(1), MUL_2(2), MUL_3(3), MUL_4(4), MUL_5(5);

        private final int value;

        FONTMUL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 字体：简体中文 24x24 点阵 */
    public enum FONTTYPE {
        SIMPLIFIED_CHINESE("TSS24.BF2"),
        /**
         * Both constants write the same font name.
         */
        SIMPLIFIED_CHINESE_ST("TSS24.BF2");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public LabelCommand() {
    }

    private void add(String line) {
        // In GBK a Chinese character takes two bytes and an ASCII character one, so the command
        // keywords and numbers keep their plain bytes.
        for (byte b : (line + "\r\n").getBytes(CHARSET)) {
            command.add(b);
        }
    }

    /** 标签尺寸，单位 mm */
    public void addSize(int width, int height) {
        add("SIZE " + width + " mm," + height + " mm");
    }

    /** 间隙纸的间隙，单位 mm */
    public void addGap(int gap) {
        // E.g. addGap(2) writes "GAP 2 mm,0 mm"; the second value is always 0 here.
        add("GAP " + gap + " mm,0 mm");
    }

    /** 黑标纸：黑标高度和偏移，单位 mm */
    public void addBLine(int height, int offset) {
        add("BLINE " + height + " mm," + offset + " mm");
    }

    public void addDirection(MIRROR mirror) {
        // The first value is always written as 0; only the mirror flag varies.
        add("DIRECTION 0," + mirror.getValue());
    }

    /** 原点坐标，单位点 */
    public void addReference(int x, int y) {
        add("REFERENCE " + x + "," + y);
    }

    public void addTear(LabelUtils.ENABLE enable) {
        add("SET TEAR " + enable.getValue());
    }

    /** 清除打印缓冲区 */
    public void addCls() {
        add("CLS");
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScale, FONTMUL yScale, String text) {
        // E.g. addText(10, 20, SIMPLIFIED_CHINESE, ROTATION_0, MUL_2, MUL_2, "A1") writes TEXT
        // 10,20,"TSS24.BF2",0,2,2,"A1".
        add("TEXT " + x + "," + y + ",\"" + font.getValue() + "\"," + rotation.getValue() + ","
                + xScale.getValue() + "," + yScale.getValue() + ",\"" + text + "\"");
    }

    /** 一维条码，窄/宽条均为 2 点 */
    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation, String content) {
        // E.g. a CODE128 bar code of height 60 at 10,50 with content 123 writes BARCODE
        // 10,50,"128",60,1,0,2,2,"123".
        add("BARCODE " + x + "," + y + ",\"" + type.getValue() + "\"," + height + "," + readable.getValue() + ","
                + rotation.getValue() + ",2,2,\"" + content + "\"");
    }

    /** 打印 sets 份，每份 copies 张 */
    public void addPrint(int sets, int copies) {
        // E.g. addPrint(1, 2) writes PRINT 1,2.
        add("PRINT " + sets + "," + copies);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
