/*
 * Binds one OrderCard into a recycled list row. A card with a transaction id fills the order
 * layout, and a card without one goes to the reservation layout. Both showOrderItem overloads go
 * through showOrderItemAll, which sets visibility, text and colours on the holder from the card's
 * fields, the admin flag and the delivery-rider checks in Config. Because holders are reused, rows
 * are switched both on and off, and the layout's original type label is cached on its view so a
 * seckill binding can be undone later. PayType turns payment codes into a label and colour,
 * getDishware joins a remark with a tableware count, and getCouponView builds one row per
 * promotion.
 */
package com.lanlator.restaurant.ui.fragment.doshoku;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.adapter.OrderDishItemList;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.OrderDishList;
import com.lanlator.restaurant.entity.Promotion;
import com.lanlator.restaurant.entity.RestaurantInfo;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseViewHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CommonOrderDoAdapter {

    /**
     * Package-private overload that passes "" as phone_new_old, so for non-admin users the
     * ll_phone_new row stays hidden.
     */
    static void showOrderItem(Activity context, BaseViewHolder holder, OrderCard ev) {
        showOrderItemAll(context, holder, ev, "");
    }

    public static void showOrderItem(Activity context, BaseViewHolder holder, OrderCard ev, String phone_new_old) {
        showOrderItemAll(context, holder, ev, phone_new_old);
    }

    static void showOrderItemAll(Activity context, BaseViewHolder holder, OrderCard ev, String phone_new_old) {
        // An order is a reservation exactly when its transaction id is null or empty. That path
        // returns early, so none of the order rows below are touched for reservations.
        if (VbeUtil.isNullOrEmpty(ev.getOrderTransactionId())) {
            showBookingItem(context, holder, ev, phone_new_old);
            return;
        } else {
            // As used throughout, setGone with true goes with showing a view (it is followed by
            // setText on the same view) and false with hiding it. Here the reservation-only views
            // are hidden and the order header is shown.
            holder.setGone(R.id.tv_dingzuo_name, false);
            holder.setGone(R.id.rl_head, true);
            holder.setGone(R.id.tv_order_type, true);
            holder.setGone(R.id.tv_order_sn, true);
            holder.setGone(R.id.img_book_status, false);
            holder.setGone(R.id.layout_type_order, true);
            holder.setGone(R.id.layout_type_booking, false);
            holder.setGone(R.id.row_buffetNo, false);
            holder.setText(R.id.tv_order_sn, ev.getOrderSn());
            // The subtotal row and the layout's type label are restored here, since only
            // seckillProduct changes them.
            holder.setGone(R.id.row_subTotal, true);
            // The first bind stores the layout's own label as a tag, and every later bind copies
            // it back. Without this, a holder last used for a seckillProduct order would keep the
            // order_sha label on an ordinary order.
            TextView tvOrderType = (TextView) holder.getView(R.id.tv_order_type);
            if (tvOrderType.getTag(R.id.tv_order_type) == null)
                tvOrderType.setTag(R.id.tv_order_type, tvOrderType.getText());
            tvOrderType.setText((CharSequence) tvOrderType.getTag(R.id.tv_order_type));
            // getOrderType must not be null, since equals is called on it. Any type other than the
            // four literals, such as ordinary delivery or pickup, falls to the last branch, which
            // shows the phone and picks tv_head_self from isSelfPickup.
            if (ev.getOrderType().equals("offline_vouchers")) {
                holder.setGone(R.id.row_accept_button, false);
                holder.setGone(R.id.tv_phone, false);
            } else if (ev.getOrderType().equals("buffet")) {
                if (ev.getNumberOfDiners() != null) {
                    holder.setGone(R.id.row_buffetNo, true);
                    holder.setText(R.id.tv_buffetNo, ev.getNumberOfDiners() + "人");
                }
            } else if (ev.getOrderType().equals("flashe_order")) {
                // flash orders need no extra header rows
            } else if (ev.getOrderType().equals("seckillProduct")) {
                holder.setText(R.id.tv_order_type, R.string.order_sha);
                holder.setGone(R.id.row_subTotal, false);
                holder.setText(R.id.tv_order_sn, "DC" + ev.getOrderSn());
            } else {
                holder.setGone(R.id.tv_phone, true);
                if (ev.isSelfPickup()) {
                    holder.setGone(R.id.tv_head_self, true);
                } else {
                    holder.setGone(R.id.tv_head_self, false);
                }
            }

            holder.setGone(R.id.layout_order_user, false);
            // When the consignee is empty, the address and phone views below are not set on this
            // bind.
            if (!VbeUtil.isNullOrEmpty(ev.getConsignee())) {
                holder.setText(R.id.tv_consignee, ev.getConsignee());
                if (!VbeUtil.isNullOrEmpty(ev.getDeliveryAddress())) {
                    // The address is shown only to admins or when the delivery platform or the
                    // first restaurant uses its own riders. getFirstRestaurant must not be null
                    // here, and its id is turned into a string by joining it with "".
                    if (Config.isAdminUser()
                            || Config.hasSelfRider2(ev.getDeliveryPlatform())
                            || Config.hasSelfRider(ev.getBelongTo(), ev.getFirstRestaurant().getRestaurantId() + "")) {
                        holder.setGone(R.id.txt_deliveryAddress, true);
                        holder.setText(R.id.txt_deliveryAddress, ev.getDeliveryAddress());
                    } else holder.setGone(R.id.txt_deliveryAddress, false);
                } else holder.setGone(R.id.txt_deliveryAddress, false);

                holder.setGone(R.id.ll_phone_need, false);
                // Admins see the raw mobile number in tv_phone. Other users never get tv_phone
                // here, but they do get ll_phone_new when phone_new_old is "old". A null
                // phone_new_old would fail on equals.
                if (Config.isAdminUser() && !VbeUtil.isNullOrEmpty(ev.getMobile())) {
                    holder.setGone(R.id.tv_phone, true);
                    holder.setGone(R.id.ll_phone_new, false);
                    holder.setText(R.id.tv_phone, ev.getMobile());
                } else {
                    if (!VbeUtil.isNullOrEmpty(ev.getMobile())) {
                        holder.setGone(R.id.tv_phone, false);
                        if (phone_new_old.equals("old")) {
                            holder.setGone(R.id.ll_phone_new, true);
                        } else
                            holder.setGone(R.id.ll_phone_new, false);
                    } else {
                        holder.setGone(R.id.tv_phone, false);
                        holder.setGone(R.id.ll_phone_new, false);
                    }
                }
            }
            // Amounts are joined to Config.currency as they come from the card, without
            // formatting.
            holder.setText(R.id.txt_dishAmount, Config.currency + ev.getDishAmount());
            TextView tvHeadType = (TextView) holder.getView(R.id.tv_head_type);

            if (ev.isPreOrder()) {
                holder.setBackgroundResource(R.id.layout_order_card, R.color.preOrder);
            } else {
                holder.setBackgroundResource(R.id.layout_order_card, R.color.white);
            }

            // The marker and the tableware count appear only when the order has a delivery time.
            if (VbeUtil.isNullOrEmpty(ev.getDeliveryTime())) {
                holder.getView(R.id.ll_marker).setVisibility(View.GONE);
                holder.getView(R.id.tv_dishwareNumber).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.ll_marker).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_dishwareNumber).setVisibility(View.VISIBLE);
            }

            if (VbeUtil.isNullOrEmpty(ev.getOrderRemark()))
                holder.setText(R.id.tv_remark, context.getString(R.string.order_nothing));
            else
                holder.setText(R.id.tv_remark, ev.getOrderRemark());

            // An empty tableware count falls back to the order_nothing string, just as the remark
            // does above.
            holder.setText(R.id.tv_dishwareNumber, VbeUtil.isNullOrEmpty(ev.getDishwareNumber()) ? context.getString(R.string.order_nothing) : ev.getDishwareNumber());
            if (!VbeUtil.isNullOrEmpty(ev.getRestaurantManualPromotionDesc())) {
                holder.setGone(R.id.row_promotion, true);
                holder.setText(R.id.tv_promotion, ev.getRestaurantManualPromotionDesc());
            } else
                holder.setGone(R.id.row_promotion, false);

            if (VbeUtil.isNullOrEmpty(ev.getConsumeTax())) {
                holder.getView(R.id.row_consumeTax).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.row_consumeTax).setVisibility(View.VISIBLE);
                holder.setText(R.id.txt_consumeTax, Config.currency + ev.getConsumeTax());
            }

            if (VbeUtil.isNullOrEmpty(ev.getPackageFee())) {
                holder.getView(R.id.row_packageFee).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.row_packageFee).setVisibility(View.VISIBLE);
                holder.setText(R.id.txt_packageFee, Config.currency + ev.getPackageFee());
            }

            // For seckill orders the total is rebuilt from the items instead of using the pay
            // amount. "#.##" with '.' as the separator prints at most two decimals whatever the
            // device locale, and drops trailing zeros. For example, 2 × 3.5 plus 1 × 4.25 gives
            // 11.25 and prints "11.25", while a sum of 11.0 prints "11".
            if (ev.getOrderType().equals("seckillProduct")) {
                holder.setVisible(R.id.tv_hasRefund, false);
                DecimalFormat df = new DecimalFormat('#' + ".##");
                DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                dfs.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(dfs);
                double num = 0;
                for (OrderDishItemList dt : ev.getOrderItemList()) {
                    // Null entries in the item list are skipped, so they add nothing to the sum.
                    if (dt != null)
                        num += dt.getItemCount() * dt.getDishPriceValue();
                }
                holder.setText(R.id.txt_totalAmount, Config.currency + df.format(num));
            } else {
                // Counts the dishes that carry refund info. With none the badge is hidden, with
                // every dish refunded it reads order_refunded_, and otherwise it reads
                // order_refunded_part. For example, 1 of 3 refunded gives the partial text. An
                // empty list gives 0 and hides the badge before the size check is reached.
                int dfnum = 0;
                for (OrderDishList dl : ev.getOrderDishLists()) {
                    if (dl.getOrderDishRefundInfo() != null) {
                        dfnum += 1;
                    }
                }
                holder.setText(R.id.txt_totalAmount, Config.currency + ev.getPayAmount());
                if (dfnum == 0) {
                    holder.setVisible(R.id.tv_hasRefund, false);
                } else if (dfnum == ev.getOrderDishLists().size()) {
                    holder.setText(R.id.tv_hasRefund, context.getString(R.string.order_refunded_));
                    holder.setVisible(R.id.tv_hasRefund, true);
                } else {
                    holder.setText(R.id.tv_hasRefund, context.getString(R.string.order_refunded_part));
                    holder.setVisible(R.id.tv_hasRefund, true);
                }
            }

            // Rows in this block are set only for admins. For other users they keep whatever state
            // the layout or the previous binding left them in.
            if (Config.isAdminUser()) {
                holder.setVisible(R.id.row_payStatus, true);
                holder.setText(R.id.tv_pay_status, ev.getPayStatusDesc());

                if (!VbeUtil.isNullOrEmpty(ev.getDeliveryPlatformDesc())) {
                    holder.setText(R.id.tv_delivery_platform, ev.getDeliveryPlatformDesc());
                    holder.setVisible(R.id.row_platform, true);
                } else
                    holder.setGone(R.id.row_platform, false);

                holder.setVisible(R.id.img_step, false);

                if (VbeUtil.isPlusDouble(ev.getPlatformPackageFee())) {
                    holder.setVisible(R.id.row_dpackageFee, true);
                    holder.setText(R.id.txt_dpackageFee, Config.currency + ev.getPlatformPackageFee());
                } else
                    holder.setGone(R.id.row_dpackageFee, false);

                if (VbeUtil.isPlusDouble(ev.getSmallOrderAmountExtraCharge())) {
                    holder.setVisible(R.id.row_smallerFee, true);
                    holder.setText(R.id.txt_smallerFee, Config.currency + ev.getSmallOrderAmountExtraCharge());
                } else
                    holder.setGone(R.id.row_smallerFee, false);

                // A wallet payment replaces the total set above with getTotalAmount. For example,
                // wallet 5 and pay amount 10 makes hasPayType false, which shows row_wallet_pay2
                // with the external method's name and "10".
                if (ev.getWalletPayAmount() > 0) {
                    holder.setVisible(R.id.row_wallet_pay, true);
                    holder.setText(R.id.item_wallet_pay, "-" + Config.currency + ev.getWalletPayAmount());
                    holder.setText(R.id.txt_totalAmount, Config.currency + ev.getTotalAmount());
                    boolean hasPayType = true;
                    if (ev.getPayAmount() > 0) {
                        hasPayType = false;
                    }
                    // the second payment row is shown only when part was paid outside the wallet
                    holder.setGone(R.id.row_wallet_pay2, !hasPayType);
                    holder.setVisible(R.id.txt_payType, false);
                    if (!hasPayType) {
                        PayType.getPayTypeName((TextView) holder.getView(R.id.order_pay_type), ev.getPayType());
                        holder.setText(R.id.order_wallet_pay, Config.currency + ev.getPayAmount());
                    }
                } else {
                    holder.setGone(R.id.row_wallet_pay, false);
                    holder.setGone(R.id.row_wallet_pay2, false);
                    // With is_Sg set, the pay type code is looked up in PayType's tables.
                    // Otherwise the server-supplied description is shown as is.
                    if (Config.is_Sg) {
                        // The view is hidden first because getPayType leaves it untouched when the
                        // code matches none of the known codes.
                        holder.setGone(R.id.txt_payType, false);
                        PayType.getPayType((TextView) holder.getView(R.id.txt_payType), ev.getPayType());
                    } else {
                        PayType.getPayTypeDec((TextView) holder.getView(R.id.txt_payType), ev.getPayTypeDesc());
                    }
                }
                // The contact row, and its click handler, apply only when the order has exactly
                // one restaurant with a non-empty contact number.
                if (ev.getOrderRestaurantList() != null && ev.getOrderRestaurantList().size() == 1) {
                    if (VbeUtil.isNullOrEmpty(((RestaurantInfo) ev.getOrderRestaurantList().get(0)).getContactNoNew())) {
                        holder.setGone(R.id.row_contact, false);
                    } else {
                        holder.setGone(R.id.row_contact, true);
                        holder.setText(R.id.tv_contactNo, ((RestaurantInfo) ev.getOrderRestaurantList().get(0)).getContactNoNew());
                        holder.addClick(R.id.row_contact);
                    }
                } else
                    holder.setGone(R.id.row_contact, false);
            }
            //显示配送费
            if (Config.hasSelfRider2(ev.getDeliveryPlatform())
                    || "buffet".equals(ev.getOrderType())
                    || Config.hasSelfRider(ev.getBelongTo(), ev.getFirstRestaurant().getRestaurantId() + "")) {
                // The delivery fee row is shown for buffet orders or rider-delivered orders
                // whether or not the user is an admin.
                holder.setGone(R.id.row_deliveryFee, true);
                holder.setText(R.id.txt_deliveryFee, Config.currency + ev.getDeliveryFee());
            } else
                holder.setGone(R.id.row_deliveryFee, false);

            LinearLayout coupon_layout = (LinearLayout) holder.getView(R.id.order_coupon_layout);
            if (ev.getOrderPromotionList() != null && ev.getOrderPromotionList().size() > 0) {
                coupon_layout.setVisibility(View.VISIBLE);
                // Old coupon rows are cleared before adding new ones, so a recycled holder does
                // not pile up rows from earlier orders. Null promotions are skipped.
                coupon_layout.removeAllViews();
                for (Promotion p : ev.getOrderPromotionList()) {
                    if (p != null) {
                        coupon_layout.addView(getCouponView(context, p));
                    }
                }
            } else
                coupon_layout.setVisibility(View.GONE);

        }
    }

    private static void showBookingItem(Activity context, BaseViewHolder holder,
                                        OrderCard ev, String phone_new_old) {
        // A null or non-positive id sets nothing, so the row keeps whatever the holder last
        // showed.
        if (ev.getId() != null && ev.getId() > 0) {
            holder.setGone(R.id.layout_type_order, false);
            holder.setGone(R.id.layout_type_booking, true);
            holder.setGone(R.id.tv_preTips, false);
            holder.setGone(R.id.rl_head, false);
            holder.setGone(R.id.tv_dingzuo_name, true);
            holder.setGone(R.id.tv_order_type, false);
            holder.setGone(R.id.tv_order_sn, false);
            if (Config.isAdminUser()) {
                // Admins see the restaurant name cut to 8 characters. For example, a 10-character
                // name becomes its first 8 characters plus "...". getRestaurantName must not be
                // null.
                holder.setText(R.id.tv_dingzuo_name, ev.getRestaurantName().length() > 8 ? ev.getRestaurantName().substring(0, 8) + "..." : ev.getRestaurantName());
            } else {
                holder.setText(R.id.tv_dingzuo_name, R.string.order_reservation);
            }
            //---------------时间和人头----------
            holder.setText(R.id.tv_orderTime, context.getString(R.string.ttf_commitTime) + "：" + ev.getReservationTime());
            holder.setText(R.id.tv_time, context.getString(R.string.ttf_scheduled_time) + "：" + ev.getDinnerTime());
            //--------------客户名称------
            String genderStr = "";
            // getSex must not be null. Only "0" and "1" give a label, and any other value leaves
            // the name without a suffix.
            if (ev.getSex().equals("0")) { //girl
                genderStr = context.getString(R.string.box_girl);
            } else if (ev.getSex().equals("1")) {
                genderStr = context.getString(R.string.box_boy);
            }

            // The label is wrapped in full-width brackets only when one was found.
            if (!VbeUtil.isNullOrEmpty(genderStr))
                genderStr = "（" + genderStr + "）";
            holder.setText(R.id.book_name, context.getString(R.string.customer_name) + "：" + ev.getReservationPerson() + genderStr);
            if (Config.isAdminUser()) {
                // Admins get the mobile number, while other users see ll_phone_dz in its place.
                holder.setGone(R.id.ll_phone_dz, false);
                holder.setGone(R.id.book_mobile, true);
                holder.setText(R.id.book_mobile, ev.getMobile());
            } else {
                holder.setGone(R.id.ll_phone_dz, true);
                holder.setGone(R.id.book_mobile, false);
            }
            holder.setText(R.id.book_count, context.getString(R.string.ttf_meals) + "：" + ev.getNumberOfDiners());
            if (VbeUtil.isNullOrEmpty(ev.getTableType())) {
                holder.setGone(R.id.book_tabtype, false);
            } else {
                holder.setGone(R.id.book_tabtype, true);
                holder.setText(R.id.book_tabtype, context.getString(R.string.nn_tab_type) + "：" + ev.getTableType());
            }
            //备注
            if (VbeUtil.isNullOrEmpty(ev.getRemark())) {
                holder.setGone(R.id.row_book_remark, false);
            } else {
                holder.setGone(R.id.row_book_remark, true);
                holder.setText(R.id.book_remark, ev.getRemark());
            }
            ImageView imgAvatar = (ImageView) holder.getView(R.id.book_avatar);
            // Glide loads the avatar asynchronously and ties the request to the activity's
            // lifecycle.
            Glide.with(context).load(ev.getAvatarUrl()).into(imgAvatar);
            //订位状态： 2表示已同意， 3表示拒绝
            ImageView imgStatus = (ImageView) holder.getView(R.id.img_book_status);
            if (ev.getStatus().equals("2")) {
                imgStatus.setImageResource(R.drawable.dingzuo_tongyi);
                imgStatus.setVisibility(View.VISIBLE);
            } else if (ev.getStatus().equals("3")) {
                imgStatus.setImageResource(R.drawable.dingzuo_jujue);
                imgStatus.setVisibility(View.VISIBLE);
            } else {
                imgStatus.setVisibility(View.GONE);
            }
            holder.setBackgroundResource(R.id.layout_order_card, R.color.preBooking);
        }
    }

    /**
     * True when there is a tableware value or a manual promotion description, or always for
     * admins.
     */
    private static boolean isShowRemark(String dishware, OrderCard ev) {
        return !VbeUtil.isNullOrEmpty(dishware) || !VbeUtil.isNullOrEmpty(ev.getRestaurantManualPromotionDesc()) || Config.isAdminUser();
    }

    /**
     * True for admins, or when a package fee or consumption tax is present.
     */
    private static boolean isShowAmount(OrderCard ev) {
        return Config.isAdminUser() || !VbeUtil.isNullOrEmpty(ev.getPackageFee()) || !VbeUtil.isNullOrEmpty(ev.getConsumeTax());
    }


    /**
     * Maps payment codes to a display name and colour through three parallel arrays read with the
     * same index.
     */
    static class PayType {

        final static String WALLET_PAY = "WALLET_PAY";
        final static String WECHAT_PAY = "WECHAT_PAY";
        final static String ALIPAY = "ALIPAY";
        final static String CREDITCARD_PAY = "CREDITCARD_PAY";
        final static String PAY_NOW = "PAY_NOW";
        final static String CASH_PAY = "CASH_PAY";
        final static String CASH_PAY_ON_PICK = "CASH_PAY_ON_PICK";
        final static String BANK_TRS = "BANK_TRANSFER";


        /**
         * spCode, spName and spColor must stay the same length and in the same order: entry i of
         * each describes one payment method. For example, index 1 pairs WECHAT_PAY with its name
         * and "#24a838".
         */
        final static String[] spCode = new String[]{WALLET_PAY, WECHAT_PAY, PAY_NOW, CASH_PAY, CREDITCARD_PAY,
                CASH_PAY_ON_PICK, BANK_TRS, ALIPAY};
        final static String[] spName = new String[]{"余额支付", "微信支付", "PayNow", "货到付款", "信用卡支付", "现金支付", "银行转账", "支付宝支付"};
        final static String[] spColor = new String[]{"#ef2612", "#24a838", "#7b1b76", "#fcb62e", "#016aae", "#fcb62e", "#fb7000","#1476FE"};


        /**
         * An empty name hides the view. Otherwise the free-text description is shown as is, always
         * on the first colour in spColor.
         */
        static void getPayTypeDec(TextView tv, String name) {
            if (VbeUtil.isNullOrEmpty(name) || tv == null) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(name);
                tv.setBackgroundColor(Color.parseColor(spColor[0]));
                tv.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A linear search sets the matching name, background colour and visibility. An unknown or
         * empty code changes nothing on the view.
         */
        static void getPayType(TextView tv, String pay_type) {
            if (!VbeUtil.isNullOrEmpty(pay_type) && tv != null) {
                for (int i = 0; i < spCode.length; i++) {
                    if (spCode[i].equals(pay_type)) {
                        tv.setText(spName[i]);
                        tv.setBackgroundColor(Color.parseColor(spColor[i]));
                        tv.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }

        /**
         * Unlike getPayType, this colours the text rather than the background and leaves
         * visibility alone.
         */
        static void getPayTypeName(TextView tv, String pay_type) {
            if (!VbeUtil.isNullOrEmpty(pay_type) && tv != null) {
                for (int i = 0; i < spCode.length; i++) {
                    if (spCode[i].equals(pay_type)) {
                        tv.setText(spName[i]);
                        tv.setTextColor(Color.parseColor(spColor[i]));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Joins an order remark and a tableware count on two lines, adding the "餐具" suffix unless the
     * count already contains it. For example, remark "no chili\n" with count "2" gives "no
     * chili\n2餐具", and an empty remark with "2" gives "2餐具". Both empty gives "".
     */
    public static String getDishware(String remark, String dishware) {
        String str = "";
        if (!VbeUtil.isNullOrEmpty(remark)) {
            // For a string ending in a newline, lastIndexOf finds that final newline, so exactly
            // one trailing newline is removed. For example, "a\n\n" becomes "a\n".
            if (remark.endsWith("\n"))
                remark = remark.substring(0, remark.lastIndexOf("\n"));
            str = remark;
            if (!VbeUtil.isNullOrEmpty(dishware)) {
                if (dishware.contains("餐具"))
                    str += "\n" + dishware;
                else
                    str += "\n" + dishware + "餐具";
            }
        } else {
            if (!VbeUtil.isNullOrEmpty(dishware)) {
                if (dishware.contains("餐具"))
                    str = dishware;
                else
                    str = dishware + "餐具";
            } else
                str = "";
        }
        return str;
    }

    private static View getCouponView(Activity context, Promotion promotion) {
        // Inflating with a null parent returns the row detached, and the layout params of its root
        // element are not applied until addView attaches it to the coupon layout.
        View view = context.getLayoutInflater().inflate(R.layout.item_order_coupon, null, false);
        TextView textView = (TextView) view.findViewById(R.id.item_coupon_name);
        textView.setText(promotion.getPromotionName());
        TextView priceView = (TextView) view.findViewById(R.id.item_coupon_amount);
        priceView.setText(promotion.getPromotionAmountStr());
        return view;
    }
}
