package com.lanlator.restaurant.printer.zijiang;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * ESC/POS command builders for the Bluetooth printer. Each returns a new array.
 */
public class PrinterCommand {

    /** 初始化打印机 ESC @ */
    public static byte[] POS_Set_PrtInit() {
        return Command.ESC_Init.clone();
    }

    /** 走纸 cut 点后半切 GS V 66 n */
    public static byte[] POS_Set_Cut(int cut) {
        return new byte[]{0x1D, 0x56, 0x42, (byte) cut};
    }

    /** 打印并走纸 feed 点 ESC J n */
    public static byte[] POS_Set_PrtAndFeedPaper(int feed) {
        return new byte[]{0x1B, 0x4A, (byte) feed};
    }

    /**
     * Text in the given charset, after ESC t codePage, GS ! (widthTimes / heightTimes, 0 = normal,
     * 1 = double, up to 7) and ESC M fontType (0 = font A, 1 = font B). null when the charset is
     * unknown.
     */
    public static byte[] POS_Print_Text(String text, String charset, int codePage, int widthTimes, int heightTimes, int fontType) {
        byte[] data;
        try {
            data = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x74);
        out.write(codePage);
        out.write(0x1D);
        out.write(0x21);
        out.write(((widthTimes & 0x07) << 4) | (heightTimes & 0x07));
        out.write(0x1B);
        out.write(0x4D);
        out.write(fontType);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /**
     * A QR code (GS ( k) holding text in GBK: model 2, the given error correction level (0 = L,
     * 1 = M, 2 = Q, 3 = H) and module size (1 to 16 dots), then print. The symbol version is
     * chosen by the printer from the data, so version is only checked.
     */
    public static byte[] getBarCommand(String text, int version, int errorCorrectionLevel, int magnification) {
        if (version < 0 || version > 40 || errorCorrectionLevel < 0 || errorCorrectionLevel > 3
                || magnification < 1 || magnification > 16) {
            return null;
        }
        byte[] data = text.getBytes(Charset.forName("GBK"));
        int len = data.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 选择模型 2
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00}, 0, 9);
        // 模块大小
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) magnification}, 0, 8);
        // 纠错等级 48 + n
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + errorCorrectionLevel)}, 0, 8);
        // 存储数据
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (len & 0xFF), (byte) ((len >> 8) & 0xFF), 0x31, 0x50, 0x30}, 0, 8);
        out.write(data, 0, data.length);
        // 打印
        out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30}, 0, 8);
        return out.toByteArray();
    }
}
