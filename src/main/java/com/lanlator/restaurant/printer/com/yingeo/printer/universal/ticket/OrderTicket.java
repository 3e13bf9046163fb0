/*
 * Renders either a restaurant order or a voucher as an ESC/POS receipt. printData checks the
 * ticket param and passes the order card, or else the voucher, to one of two printOrder overloads.
 * Each overload streams its receipt top to bottom through the inherited mPrinter and mPrinterUtil:
 * alignment and font-size commands, text, column rows, separator lines and logos, then trailing
 * feed and a paper cut. Multi-column rows are turned into single padded strings by inherited
 * helpers. Images are scaled, converted to grey, then dithered to pure black and white before
 * printing. Alignment and font size set by one call stay in force on the printer until a later
 * command changes them, so the order of calls decides how each line looks.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.App;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.CommonOrderAdapter;
import com.lanlator.restaurant.adapter.OrderDishItemList;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.Promotion;
import com.lanlator.restaurant.entity.VoucherDetail;
import com.lanlator.restaurant.entity.VoucherProduct;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.TicketSpec;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.usb.EscPosCmd;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.BaseTicket;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.base.PrinterType;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.ticket.param.OrderTicketParam;
import com.imin.printer.PrinterHelper;
import com.pixplicity.easyprefs.library.Prefs;
import com.vbes.util.VbeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderTicket extends BaseTicket<OrderTicketParam> {
    public static String TAG = "OrderTicket";
    /**
     * Reached only through getOrderCard and setOrderCard; the printing path reads the order from
     * mTicketParam instead.
     */
    OrderCard orderCard;

    /**
     * Alignment codes passed to printText and printLogo. printLogo compares against the literals
     * 0, 1 and 2, which are the same values.
     */
    private final int LEFT = 0;
    private final int CENTER = 1;
    private final int RIGHT = 2;

    public OrderTicket(PrinterType type, OrderTicketParam ticketParam) {
        super(type, ticketParam);
    }

    public boolean saveLog = true;

    /**
     * Sends the alignment command before the text so that it applies to this text. Any other
     * alignment value sends no command, and the previous alignment stays in effect. No line break
     * is added, so callers follow with lineWrap or put a newline in the text.
     */
    public void printText(String text, int alignment) {
        Log.i(TAG, "printText text:" + text + " alignment:" + alignment);

        // 对齐方式
        if (alignment == LEFT) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_LEFT);
        } else if (alignment == CENTER) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
        } else if (alignment == RIGHT) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_RIGHT);
        }
        mPrinter.print(getBytes(text));
    }

    /**
     * Like the two-argument form, but it also sends a size command first. Values above 48 select
     * the big font; anything up to 48 selects the normal one. Example: the order number at 50 +
     * boldNum is big whenever boldNum is zero or more, while the restaurant name at 36 + boldNum
     * only turns big when boldNum exceeds 12.
     */
    public void printText(String text, int textSize, int alignment) {
        Log.i(TAG, "printText text:" + text + " textSize:" + textSize + " alignment:" + alignment);

        // 对齐方式
        if (alignment == LEFT) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_LEFT);
        } else if (alignment == CENTER) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
        } else if (alignment == RIGHT) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_RIGHT);
        }

        // 字体大小
        if (textSize < 28) {
            mPrinter.print(getBytes(EscPosCmd.STR_CMD_FONT_SIZE_NORMAL()));
        } else if (textSize <= 48) {
            mPrinter.print(getBytes(EscPosCmd.STR_CMD_FONT_SIZE_NORMAL()));
        } else {
            mPrinter.print(getBytes(EscPosCmd.STR_CMD_FONT_SIZE_BIG()));
        }
        mPrinter.print(getBytes(text));
    }

    public void feedPaper(int lines) {
        Log.i(TAG, "feedPaper logs:" + lines);
        int maxNum = mPrinterUtil.getTicketSpec() == TicketSpec.SPEC_58_MM ? 32 : 48;

        for (int i = 0; i < maxNum; i++) {
        }
        // Advances by the inherited mNextLine sequence, the same bytes lineWrap sends.
        mPrinter.print(mNextLine);
    }

    /**
     * Ends the current printed line. Text sent by printText stays on one line until this call or
     * an embedded newline.
     */
    public void lineWrap() {
        Log.i(TAG, "lineWrap");
        int maxNum = mPrinterUtil.getTicketSpec() == TicketSpec.SPEC_58_MM ? 32 : 48;
        for (int i = 0; i < maxNum; i++) {
        }
        mPrinter.print(mNextLine);
    }

    /**
     * Draws a dash separator on a line of its own. The leading lineWrap closes any pending text.
     * The dash count is the characters per line: 32 on 58 mm paper, 48 otherwise.
     */
    public void printLine() {
        Log.i(TAG, "printLine");
        lineWrap();
        int maxNum = mPrinterUtil.getTicketSpec() == TicketSpec.SPEC_58_MM ? 32 : 48;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < maxNum; i++) {
            sb.append("-");
        }
        // Resets to the normal font, so the 32/48 dash count matches the character width after a
        // large heading.
        mPrinter.print(getBytes(EscPosCmd.STR_CMD_FONT_SIZE_NORMAL()));
        mPrinter.print(getBytes(sb.toString()));
        lineWrap();
    }

    /**
     * Pushes a blank full-width row and two CRLFs as trailing feed. Both printOrder overloads call
     * this four times just before the cut.
     */
    public void printLines() {
        int maxNum = mPrinterUtil.getTicketSpec() == TicketSpec.SPEC_58_MM ? 32 : 48;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < maxNum; i++) {
            sb.append(" ");
        }
        mPrinter.print(getBytes(EscPosCmd.STR_CMD_FONT_SIZE_NORMAL()));
        mPrinter.print(getBytes(sb.toString()));
        mPrinter.print(getBytes("\r\n\r\n"));
        // ESC 2 selects the printer's default line spacing.
        mPrinter.print(new byte[] { 0x1B, 0x32 });
    }

    public void normalStyle() {
        Log.i(TAG, "normalStyle");
        mPrinter.print(getBytes(EscPosCmd.STR_CMD_FONT_SIZE_NORMAL()));
    }

    /**
     * Sends the same normal-size command as normalStyle. Bold itself is turned on by
     * CMD_FONT_BOLD_ON at the start of each printOrder.
     */
    public void boldStyle() {
        Log.i(TAG, "boldStyle");
        mPrinter.print(getBytes(EscPosCmd.STR_CMD_FONT_SIZE_NORMAL()));
    }

    public void italicStyle() {
    }

    @Override
    protected void printData() {
        Log.i("TAG", "printData " + mTicketParam.getOrderCard() + " " + mTicketParam.getVoucherDetail());
        if (mTicketParam.getOrderCard() != null) {
            printOrder(null, mTicketParam.getOrderCard());
        } else if (mTicketParam.getVoucherDetail() != null) {
            printOrder(null, mTicketParam.getVoucherDetail());
        }
    }

    /**
     * Chooses the layout by column count. Three texts go through getGoodsLine (name, quantity,
     * price), and two texts go through getGoodsLineWithBigFontSize. Any other count prints no row
     * but still feeds a line.
     */
    public void printColumnsText(String[] colsText, int[] colsWidth, int[] colsAlign, int[] colsTextSize) {
        Log.i(TAG, "printColumnsText " + colsText);

        // Starts the row at the left margin whatever alignment an earlier centered heading left
        // behind.
        mPrinter.print(EscPosCmd.CMD_ALIGNMENT_LEFT);

        String line;
        if (colsText.length == 3) {
            line = getGoodsLine(colsText[0], colsText[1], colsText[2]);
            Log.i(TAG, "getGoodsLine3 " + line);
            mPrinter.print(getBytes(line));
        } else if (colsText.length == 2) {
            line = getGoodsLineWithBigFontSize(colsText[0], colsText[1]);
            Log.i(TAG, "getGoodsLine2 " + line);
            mPrinter.print(getBytes(line));
        }

        // Each row ends here, so an extra lineWrap by a caller after a row produces a blank line.
        lineWrap();
    }

    /**
     * Prints a full order receipt in this order: shop logo, order number, restaurant, dine-in or
     * pickup details, remarks, item count and consignee, the dish table grouped by shop, fees,
     * promotions, total, an optional delivery block, footer and cut. Any exception stops the rest
     * of the receipt and is only printed to the log. A partial receipt may then have been sent
     * without the cut.
     */
    public void printOrder(Context context, OrderCard orderCard) {
        try {
            boolean isDo = orderCard.isDo();
            Log.i(TAG, "printOrder " + orderCard + " isDo " + isDo);

            // Two buffer-clear commands come before the job. Bold is then enabled, and nothing
            // later in this method turns it off.
            mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
            mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
            mPrinter.print(EscPosCmd.CMD_FONT_BOLD_ON);

            context = App.getInstance();
            // boldNum is an offset added to every size below. It is read from the
            // array_print_bold_num resource at the index stored under the Print_bold preference,
            // which defaults to 0. An index outside the array, or an entry that is not an integer,
            // throws and ends the print in the catch.
            int boldNum = Integer.valueOf(context.getResources().getStringArray(R.array.array_print_bold_num)[Prefs.getInt("Print_bold", 0)]);

            PrinterHelper.getInstance().getPrinterStatus();

            // The order's logo string is loaded as an image URI. An empty value prints nothing and
            // moves on.
            printLogo(context, orderCard.getLogo(), CENTER);
            mPrinter.print(EscPosCmd.CMD_FONT_BOLD_ON);
            boldStyle();

            int size = 50 + boldNum;
            printText(orderCard.getOrderSn(), size, CENTER);  // 订单号
            printLine();  // 黑线

            size = 36 + boldNum;
            printText(orderCard.getRestaurantName(), size, LEFT);
            lineWrap();

            normalStyle();
            // Dine-in orders print a fixed label and the table number. Otherwise a pickup line
            // appears only when a dish pick time exists, and self-pickup orders show the delivery
            // time in its place.
            if (isDo) {  // Do堂吃
                String text;
                size = 30 + boldNum;

                text = context.getString(R.string.nf_in_order);
                printText(text, size, LEFT);
                lineWrap();

                text = context.getString(R.string.nn_tab_num) + "：" + orderCard.getTableNo();
                printText(text, size, LEFT);
                lineWrap();
            } else if (!VbeUtil.isNullOrEmpty(orderCard.getDishPickTime())) {
                String text;
                size = 30 + boldNum;

                text = context.getString(R.string.sn_pickup_time) + (orderCard.isSelfPickup() ? orderCard.getDeliveryTime() : orderCard.getDishPickTime());
                // No line break follows here. The next block's leading lineWrap, or the one inside
                // printLine, ends this line.
                printText(text, size, LEFT);
            }
            // The adapter builds the dishware text from the order remark and the dishware count.
            // The remark line is printed only when that text is non-empty.
            String dishwareStr = CommonOrderAdapter.getDishware(orderCard.getOrderRemark(), orderCard.getDishwareNumber());
            if (!VbeUtil.isNullOrEmpty(dishwareStr)) {
                String text;
                size = 30 + boldNum;
                lineWrap();
                text = context.getString(R.string.order_remarks) + dishwareStr;
                printText(text, size, LEFT);
            }
            if (!VbeUtil.isNullOrEmpty(orderCard.getRestaurantManualPromotionDesc())) {
                String text;
                size = 24 + boldNum;
                lineWrap();
                text = context.getString(R.string.manual_activity) + orderCard.getRestaurantManualPromotionDesc();
                printText(text, size, LEFT);
            }

            printLine();  // 黑线
            String text;
            // Adds up the quantities of all dish lines, so a line with quantity 3 adds 3. The
            // singular template is used only for a total of exactly 1; for example, lines of 1 and
            // 2 give 3 and the plural template. A null count throws on unboxing.
            int dishCount = 0;
            for (int i = 0; i < orderCard.getOrderDishLists().size(); i++) {
                dishCount += orderCard.getOrderDishLists().get(i).getDishCount();
            }
            size = 26 + boldNum;
            if (dishCount == 1) {
                text = String.format(context.getString(R.string.print_1_item_for_consignee), orderCard.getConsignee());
                printText(text, size, CENTER);
            } else {
                text = String.format(context.getString(R.string.print_x_items_for_consignee), dishCount, orderCard.getConsignee());
                printText(text, size, CENTER);
            }

            printLine();  // 黑线
            boldStyle();
            String[] texts;
            // Header columns are goods, quantity and price. boldNum is added to each base size in
            // place, so the same arrays serve the header and every dish row.
            int[] colWidth = {4, 3, 3};
            int[] colAlign = {LEFT, CENTER, RIGHT};
            int[] colSize = {26, 28, 28};

            texts = new String[]{context.getString(R.string.ttf_commodity), context.getString(R.string.ttf_num), context.getString(R.string.ttf_price)};
            for (int i = 0; i < colSize.length; i++) {
                colSize[i] += boldNum;
            }
            printColumnsText(texts, colWidth, colAlign, colSize);
            normalStyle();
            lineWrap();
            for (int t = 0; t < orderCard.getOrderDishLists().size(); t++) {
                // 统计同一店铺的商品数
                int num = 0;
                try {
                    for (int j = 0; j < orderCard.getOrderDishLists().size(); j++) {
                        if (!TextUtils.isEmpty(orderCard.getOrderDishLists().get(t).getNickName()) && !TextUtils.isEmpty(orderCard.getOrderDishLists().get(j).getNickName()) && orderCard.getOrderDishLists().get(t).getNickName().equals(orderCard.getOrderDishLists().get(j).getNickName())) {
                            num++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OrderDishList dish = orderCard.getOrderDishLists().get(t);

                // A shop header is printed before the first line and whenever the nickname differs
                // from the previous line. So lines of one shop are expected to be adjacent. A shop
                // whose lines are split gets its header again, each time with the full count.
                if (!VbeUtil.isNullOrEmpty(dish.getNickName())) {
                    if (t == 0) {
                        boldStyle();
                        printText("【" + dish.getNickName() + "】" + String.format(context.getString(R.string.stt_some_shop), num + ""), CENTER);
                        normalStyle();
                    } else if (!dish.getNickName().equals(orderCard.getOrderDishLists().get(t - 1).getNickName())) {
                        boldStyle();
                        // The leading newline leaves a blank line between shop groups.
                        printText("\n【" + dish.getNickName() + "】" + String.format(context.getString(R.string.stt_some_shop), num + ""), CENTER);
                        normalStyle();
                    }
                }
                // Dishes with sub-items print a main row from getDishNew (name plus spec), then
                // the remark, then one row per sub-item with quantity and price scaled by the dish
                // count. Plain dishes use getDish (name plus extra) and the remark.
                if (dish.getDishItemList() != null && dish.getDishItemList().size() > 0) {

                    boldStyle();
                    texts = getDishNew(dish);
                    printColumnsText(texts, colWidth, colAlign, colSize);
                    if (!TextUtils.isEmpty(dish.getDishRemark())) {
                        printText(context.getString(R.string.order_remark) + dish.getDishRemark() + "\n", LEFT);
                    }
                    normalStyle();

                    for (int i = 0; i < dish.getDishItemList().size(); i++) {
                        OrderDishItemList item = dish.getDishItemList().get(i);
                        texts = getDishItem(item, dish.getDishCount());
                        printColumnsText(texts, colWidth, colAlign, colSize);
                    }
                } else {
                    boldStyle();
                    texts = getDish(dish);
                    printColumnsText(texts, colWidth, colAlign, colSize);

                    if (!TextUtils.isEmpty(dish.getDishRemark())) {
                        printText(context.getString(R.string.order_remark) + dish.getDishRemark() + "\n", LEFT);
                    }

                    normalStyle();
                }
                // Adds a blank line after each dish to separate entries.
                lineWrap();
            }
            printLine();

            // Fee rows come from getFee, whose middle column is a single space. The label sits
            // left and the amount right in the three-column line.
            colWidth = new int[]{1, 1, 1};
            colAlign = new int[]{LEFT, CENTER, RIGHT};
            colSize = new int[]{28 + boldNum, 29 + boldNum, 29 + boldNum};
            // Set only by the optional fee rows, so the separator after the fees is drawn only
            // when at least one of them printed. The subtotal row alone does not set it.
            boolean hasFee = false;
            texts = getFee(context.getString(R.string.order_dish_count2), Config.currency + orderCard.getDishAmount());
            printColumnsText(texts, colWidth, colAlign, colSize);

            // GST
            if (!VbeUtil.isNullOrEmpty(orderCard.getConsumeTax())) {
                hasFee = true;
                // The label template takes the rate from getGst, and the amount comes from
                // getConsumeTax.
                texts = getFee(String.format(context.getString(R.string.print_GST), orderCard.getGst()), Config.currency + orderCard.getConsumeTax());
                printColumnsText(texts, colWidth, colAlign, colSize);
            }

            // 包装费
            if (!VbeUtil.isNullOrEmpty(orderCard.getPackageFee())) {
                hasFee = true;
                texts = getFee(context.getString(R.string.ware_amount), Config.currency + orderCard.getPackageFee());
                printColumnsText(texts, colWidth, colAlign, colSize);
            }

            // The delivery fee row is allowed for buffet orders and for platforms or restaurants
            // that pass either Config self-rider check. It still needs a non-empty fee.
            if (Config.hasSelfRider2(orderCard.getDeliveryPlatform()) || "buffet".equals(orderCard.getOrderType()) || Config.hasSelfRider(orderCard.getBelongTo(), String.valueOf(orderCard.getFirstRestaurant().getRestaurantId()))) {
                if (!VbeUtil.isNullOrEmpty(orderCard.getDeliveryFee())) {
                    hasFee = true;
                    texts = getFee(context.getString(R.string.delivery_fee), Config.currency + orderCard.getDeliveryFee());
                    printColumnsText(texts, colWidth, colAlign, colSize);
                }
            }
            // The plate packaging fee shows only for admin users, and only when the amount passes
            // VbeUtil.isPlusDouble.
            if (Config.isAdminUser() && VbeUtil.isPlusDouble(orderCard.getPlatformPackageFee())) {// 盘子打包费
                hasFee = true;
                texts = getFee(context.getString(R.string.plate_package), Config.currency + orderCard.getPlatformPackageFee());
                printColumnsText(texts, colWidth, colAlign, colSize);
            }
            if (hasFee) {
                printLine();
            }

            if (orderCard.getOrderPromotionList() != null && orderCard.getOrderPromotionList().size() > 0) {
                for (Promotion promotion : orderCard.getOrderPromotionList()) {
                    if (promotion != null) {
                        // Promotion amounts are printed as the promotion supplies them, with no
                        // currency prefix added.
                        texts = getFee(promotion.getPromotionName(), promotion.getPromotionAmountStr());
                        printColumnsText(texts, colWidth, colAlign, colSize);
                    }
                }
            }

            boldStyle();
            texts = getFee(context.getString(R.string.order_dish_count), Config.currency + orderCard.getTotalAmount());
            printColumnsText(texts, colWidth, colAlign, colSize);
            normalStyle();

            // The address and contact block needs a non-dine-in order, plus either self-rider
            // check or the display flag equal to Y. Because && binds tighter than ||, the
            // non-empty and Y tests together form one alternative.
            if (!isDo && (Config.hasSelfRider2(orderCard.getDeliveryPlatform()) ||
                    Config.hasSelfRider(orderCard.getBelongTo(), String.valueOf(orderCard.getFirstRestaurant().getRestaurantId())) ||
                    !TextUtils.isEmpty(orderCard.getIsDisplayMobileAndAddress()) &&
                            "Y".equals(orderCard.getIsDisplayMobileAndAddress())
            )) {
                boldStyle();
                size = 30 + boldNum;

                lineWrap();
                text = context.getString(R.string.se_address);
                printText(text, size, LEFT);
                lineWrap();
                text = orderCard.getDeliveryAddress();
                printText(text, size, LEFT);
                lineWrap();
                text = context.getString(R.string.se_people);
                printText(text, size, LEFT);
                lineWrap();
                text = orderCard.getConsignee();
                printText(text, size, LEFT);
                lineWrap();
                text = orderCard.getMobile();
                printText(text, size, LEFT);
                lineWrap();

                normalStyle();
            }

            feedPaper(30);

            // Cash orders whose pay status is not 1 get an extra centered notice line.
            if ("CASH_PAY".equals(orderCard.getPayType()) && orderCard.getPayStatus() != 1) {
                text = "（" + context.getString(R.string.ttf_delivery) + "）";
                printText(text, CENTER);
                lineWrap();
                feedPaper(20);
            }
            // Code 2 selects the QR image in printLogo, scaled to 200 pixels wide.
            printLogo(context, 2, CENTER);
            feedPaper(20);

            boldStyle();
            // Fixed footer slogan. At 28 + boldNum it uses the big font only when boldNum exceeds
            // 20.
            printText("吃点好的，就用样板快送", 28 + boldNum, CENTER);
            feedPaper(20);

            printLine();
            normalStyle();

            text = context.getString(R.string.ttf_printing_time) + "：" + getNowDate();
            // The print-time line uses the smallest base size, which stays in the normal font
            // unless boldNum exceeds 32.
            size = 16 + boldNum;
            printText(text, size, CENTER);

            // Trailing feed plus four blank rows, so the printed content clears the cutter before
            // cutPaper.
            feedPaper(150);
            printLines();
            printLines();
            printLines();
            printLines();
            mPrinterUtil.cutPaper();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a voucher receipt: restaurant name, voucher name, a two-column goods and quantity
     * table grouped by product group, the sale amount total, footer and cut. Unlike the order
     * receipt, there is no logo at the top. Any exception outside a group stops the rest of the
     * receipt, which is then only logged.
     */
    public void printOrder(Context context, VoucherDetail voucher) {
        try {
            Log.i(TAG, "printOrder " + voucher);

            mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
            mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
            mPrinter.print(EscPosCmd.CMD_FONT_BOLD_ON);


            String text;
            String[] texts = new String[2];
            int[] colWidth;
            int[] colAlign;
            int[] colSize = new int[2];

            context = App.getInstance();
            int boldNum = Integer.valueOf(context.getResources().getStringArray(R.array.array_print_bold_num)[Prefs.getInt("Print_bold", 0)]);
            int size;
            boldStyle();
            printText(voucher.getVouchersDetail().getRestaurantName(), 36 + boldNum, LEFT);
            lineWrap();
            normalStyle();
            lineWrap();
            printText(voucher.getVouchersDetail().getVouchersName(), 26 + boldNum, CENTER);
            printLine();

            boldStyle();
            texts[0] = context.getString(R.string.ttf_commodity);
            texts[1] = context.getString(R.string.ttf_num);
            // Two-column rows go through getGoodsLineWithBigFontSize in printColumnsText.
            colWidth = new int[]{1, 1};
            colAlign = new int[]{LEFT, RIGHT};
            colSize[0] = 26 + boldNum;
            colSize[1] = 26 + boldNum;
            printColumnsText(texts, colWidth, colAlign, colSize);
            normalStyle();
            lineWrap();
            for (int i = 0; i < voucher.getVouchersDetail().getProductList().size(); i++) {
                VoucherProduct vp = voucher.getVouchersDetail().getProductList().get(i);
                lineWrap();
                printText(vp.getGroupName(), 26 + boldNum, LEFT);
                lineWrap();

                // 单个分组出错时跳过该分组，继续打印后续分组
                try {
                    for (int j = 0; j < vp.getProductList().size(); j++) {
                        VoucherProduct.ProductDetail pd = vp.getProductList().get(j);
                        String name = pd.getName();
                        // Each product shows count and unit in parentheses. The SKU follows after
                        // a comma when present: count 2, unit kg and SKU ABC give (2kg,ABC).
                        boolean hasBarcode = !TextUtils.isEmpty(pd.getSku());
                        if (!hasBarcode) {
                            texts = new String[]{name, "(" + pd.getCount() + pd.getUnit() + ")"};
                            printColumnsText(texts, colWidth, colAlign, colSize);
                        } else {
                            texts = new String[]{name, "(" + pd.getCount() + pd.getUnit() + "," + pd.getSku() + ")"};
                            printColumnsText(texts, colWidth, colAlign, colSize);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            printLine();
            // Switches back to three columns so the total row uses getFee like the order receipt.
            colWidth = new int[]{1, 1, 1};
            colAlign = new int[]{LEFT, CENTER, RIGHT};
            colSize = new int[]{28 + boldNum, 29 + boldNum, 29 + boldNum};

            boldStyle();
            texts = getFee(context.getString(R.string.order_dish_count), Config.currency + voucher.getVouchersDetail().getSaleAmount());
            printColumnsText(texts, colWidth, colAlign, colSize);
            normalStyle();

            feedPaper(30);

            printLogo(context, 2, CENTER);
            feedPaper(20);

            boldStyle();
            printText("吃点好的，就用样板快送", 28 + boldNum, CENTER);
            feedPaper(20);
            printLine();

            normalStyle();
            text = context.getString(R.string.ttf_printing_time) + "：" + getNowDate();
            size = 16 + boldNum;
            printText(text, size, CENTER);

            feedPaper(150);
            printLines();
            printLines();
            printLines();
            printLines();
            mPrinterUtil.cutPaper();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印本地Logo
     *
     * @param context 上下文
     * @param logo    0：打印logo_01；1：打印logo_02；其他：打印logo_qr
     */
    private void printLogo(Context context, int logo, int align) {
        // 获取图片
        int resId;
        boolean isQr = false;
        if (logo == 0) {
            resId = R.drawable.logo_01;
        } else if (logo == 1) {
            resId = R.drawable.logo_02;
        } else {
            resId = R.drawable.logo_qr;
            isQr = true;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

        // 重新计算图片的长宽
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        // The QR image is always scaled to exactly 200 wide with its aspect kept. Other logos
        // shrink to 434 wide only when they are wider, and otherwise keep their size. Examples: a
        // 600x300 logo becomes 434x217, a 300x150 logo stays 300x150, and a 400x400 QR becomes
        // 200x200. The height uses integer division and is truncated.
        int destWidth = isQr ? 200 : 434;
        int destHeight = bitmapHeight * destWidth / bitmapWidth;
        bitmap = Bitmap.createScaledBitmap(bitmap, isQr ? destWidth : Math.min(bitmapWidth, destWidth), isQr || bitmapWidth > destWidth ? destHeight : bitmapHeight, true);

        // 打印图片
        Bitmap mBitmap = getBlackWhiteBitmap(bitmap);
        // The literals 0, 1 and 2 are the LEFT, CENTER and RIGHT codes.
        if (align == 0) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_LEFT);
        } else if (align == 1) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
        } else if (align == 2) {
            mPrinter.print(EscPosCmd.CMD_ALIGNMENT_RIGHT);
        }
        mPrinterUtil.printBitmap(mBitmap);
        // Only logo_02 is followed by two extra line breaks.
        if (logo == 1) {
            lineWrap();
            lineWrap();
        }
    }

    /**
     * Loads the shop logo from the given URI string through Glide. The blocking submit().get()
     * waits for the bitmap, and Glide requires that wait to be off the main thread. Any failure,
     * including a bad URI or a failed load, is caught. The logo is then skipped and the receipt
     * continues.
     */
    private void printLogo(Context context, String logo, int align) {
        try {
            if (!TextUtils.isEmpty(logo)) {
                // 获取图片
                Bitmap bitmap = Glide.with(context)
                        .asBitmap()
                        .load(Uri.parse(logo))
                        .submit()
                        .get();

                // 重新计算图片的长宽
                int bitmapHeight = bitmap.getHeight();
                int bitmapWidth = bitmap.getWidth();
                // Same shrink rule as the drawable logos: only images wider than 434 are scaled,
                // keeping their aspect ratio.
                int destWidth = 434;
                int destHeight = bitmapHeight * destWidth / bitmapWidth;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.min(bitmapWidth, destWidth), bitmapWidth > destWidth ? destHeight : bitmapHeight, true);

                // 打印图片
                Bitmap mBitmap = getBlackWhiteBitmap(bitmap);
                if (align == 0) {
                    mPrinter.print(EscPosCmd.CMD_ALIGNMENT_LEFT);
                } else if (align == 1) {
                    mPrinter.print(EscPosCmd.CMD_ALIGNMENT_CENTER);
                } else if (align == 2) {
                    mPrinter.print(EscPosCmd.CMD_ALIGNMENT_RIGHT);
                }
                mPrinterUtil.printBitmap(mBitmap);
                lineWrap();
                lineWrap();

                // Clears the buffer twice after the image, as printOrder does at its start.
                mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
                mPrinter.print(EscPosCmd.CMD_CLEAN_BUFFER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取商品明细子项行
     */
    private String[] getDishItem(OrderDishItemList item, int dishCount) {
        // A dish count of zero or less is treated as 1, so sub-item rows are never zeroed.
        // Example: item count 2, price 3.5 and dish count 3 give quantity 6 and the currency plus
        // Config.sprice of 10.5. The leading space indents the item name under its dish.
        int dishNum = dishCount <= 0 ? 1 : dishCount;
        String price = "";
        if (item != null) {
            // 0\商品    1\数量     2\价格
            return new String[]{" " + item.getItemName(),
                    item.getItemCount() * dishNum + "",
                    // 如果为免费商品 不显示价格。
                    Config.hasNum(item.getItemPrice()) ? Config.currency + Config.sprice(Double.valueOf(item.getItemPrice()) * dishNum) : price
            };
        } else {
            return new String[]{"",
                    "",
                    ""};
        }
    }

    /**
     * 获取商品明细行
     */
    private String[] getDish(OrderDishList dish) {
        // The name gets a fixed prefix marker when isms() is true, then the dish extra after a
        // space. getDishCount().toString() throws if the count is null.
        String price = "";
        if (dish != null) {
            return new String[]{
                    // 商品名
                    (dish.isms() ? "【秒杀】" : "") + dish.getDishName() + " " + dish.getDishExtra(),
                    dish.getDishCount().toString(),
                    // 如果为免费商品 不显示价格。
                    Config.hasNum(dish.getDishPrice()) ? Config.currency + dish.getDishPrice() : price

            };
        } else {
            // 0\商品    1\数量     2\价格
            return new String[]{"",
                    "",
                    ""};
        }
    }

    /**
     * 获取商品明细行
     */
    private String[] getDishNew(OrderDishList dish) {
        // Same as getDish, except the spec name is joined straight onto the dish name with no
        // separator, and there is no extra.
        String price = "";
        if (dish != null) {
            return new String[]{
                    // 商品名
                    (dish.isms() ? "【秒杀】" : "") + dish.getDishName() + dish.getDishSpecName(),
                    dish.getDishCount().toString(),
                    // 如果为免费商品 不显示价格。
                    Config.hasNum(dish.getDishPrice()) ? Config.currency + dish.getDishPrice() : price

            };
        } else {
            // 0\商品    1\数量     2\价格
            return new String[]{"",
                    "",
                    ""};
        }
    }

    /**
     * 获取费用行
     * 订单总额/包装费/配送费
     */
    private String[] getFee(String key, String fee) {
        return new String[]{
                key,
                " ",
                fee
        };
    }

    //获取当前日期时间
    @SuppressLint("SimpleDateFormat")
    public String getNowDate() {
        // Minute-precision timestamp in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String ctime = sdf.format(new Date());
        return ctime;
    }

    /**
     * 黑白图处理 降低打印阀值
     */
    public static Bitmap getBlackWhiteBitmap(Bitmap bitmap) {
        // First stage of the image pipeline. Each pixel is weighted to grey and written into a new
        // RGB_565 bitmap, which getGreyBitmap then dithers. Example: pure red 255,0,0 gives 84.
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        // 背景图
        Bitmap blackBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);
        int area = imgWidth * imgHeight;
        int[] pixArray = new int[area];
        int[] outPixArray = new int[area];
        bitmap.getPixels(pixArray, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        for (int i = 0; i < area; i++) {
            int clr = pixArray[i];

            int red = (clr & 0x00ff0000) >> 16; // 取高两位
            int green = (clr & 0x0000ff00) >> 8; // 取中两位
            int blue = clr & 0x000000ff; // 取低两位
            // 算成灰度化
            int gray = (int) ((float) red * 0.33 + (float) green * 0.59 + (float) blue * 0.11);
            // The weights add up to 1.03, so bright pixels can exceed 255. White computes to 262
            // and is clamped to 255.
            gray = gray > 0xFF ? 0xFF : gray;
            int alpha = (clr & 0xff000000) >> 24;
            outPixArray[i] = Color.argb(alpha, gray > 0xFF ? 0xFF : gray, gray > 0xFF ? 0xFF
                    : gray, gray > 0xFF ? 0xFF : gray);
        }
        blackBitmap.setPixels(outPixArray, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        return getGreyBitmap(blackBitmap);
    }

    /**
     * Bitmap to greyBitmap
     */
    public static Bitmap getGreyBitmap(Bitmap origBitmap) {
        // Turns a grey image into pure black and white with error diffusion, which spreads each
        // pixel's rounding error to its neighbours. A null input returns null.
        if (origBitmap == null) {
            return null;
        }
        int origWidth = origBitmap.getWidth();
        int origHeight = origBitmap.getHeight();

        int area = origWidth * origHeight;
        int[] pixArray = new int[area];
        // 取出映射图
        origBitmap.getPixels(pixArray, 0, origWidth, 0, 0, origWidth, origHeight);
        int[] grayPixArray = new int[area];
        for (int i = 0; i < origHeight; i++) {
            for (int j = 0; j < origWidth; j++) {
                // 取红色分量作为灰度
                grayPixArray[origWidth * i + j] = (pixArray[origWidth * i + j] & 0xff0000) >> 16;
            }
        }

        // 二值化并做误差扩散
        for (int i = 0; i < origHeight; i++) {
            for (int j = 0; j < origWidth; j++) {
                int e = grayPixArray[origWidth * i + j];
                // 大于等于128为白色，否则为黑色，e 为量化误差
                if (e >= 128) {
                    pixArray[origWidth * i + j] = 0xFFFFFFFF;
                    e -= 255;
                } else {
                    pixArray[origWidth * i + j] = 0xFF000000;
                }

                // Interior pixels spread 3/8 right, 3/8 down and 1/4 diagonally. The last column
                // only pushes 3/8 down, the last row only 1/4 right, and the bottom-right pixel
                // spreads nothing, so no index leaves the array.
                if (j < origWidth - 1 && i < origHeight - 1) {
                    // 右1
                    grayPixArray[origWidth * i + j + 1] += 3 * e / 8;
                    // 下1
                    grayPixArray[origWidth * (i + 1) + j] += 3 * e / 8;
                    // 右下1
                    grayPixArray[origWidth * (i + 1) + j + 1] += e / 4;
                } else if (j == origWidth - 1 && i < origHeight - 1) {
                    // 下1
                    grayPixArray[origWidth * (i + 1) + j] += 3 * e / 8;
                } else if (j < origWidth - 1 && i == origHeight - 1) {
                    // 右1
                    grayPixArray[origWidth * i + j + 1] += e / 4;
                }

            }
        }
        // The dithered pixels are only pure black or pure white, so RGB_565 stores them without
        // loss.
        Bitmap targetBitmap = Bitmap.createBitmap(origWidth, origHeight, Bitmap.Config.RGB_565);

        targetBitmap.setPixels(pixArray, 0, origWidth, 0, 0, origWidth, origHeight);
        targetBitmap = ThumbnailUtils.extractThumbnail(targetBitmap, origWidth, origHeight);
        return targetBitmap;
    }

    public OrderCard getOrderCard() {
        return orderCard;
    }

    public void setOrderCard(OrderCard orderCard) {
        this.orderCard = orderCard;
    }
}
