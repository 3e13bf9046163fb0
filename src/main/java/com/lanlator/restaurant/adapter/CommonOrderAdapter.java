/*
 * Binds one order card from an OrderCard into a list row held by a BaseViewHolder. The same row
 * switches between an order layout and a table-reservation layout. showOrderItemAll is the entry
 * point: an order with no transaction id goes to showBookingItem. Otherwise it resets the shared
 * row views, picks the order-type label, then fills the contact, fee, payment, delivery-fee and
 * coupon rows, several of them only for admin users. The phone_style string steers phone display
 * and is passed to the booking path as its tip mode, with "old" and "on" the values tested.
 * PayType maps payment codes to labels and colors, and getDishware joins a remark with a dishware
 * count.
 */
package com.lanlator.restaurant.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlator.restaurant.Config;
import com.lanlator.restaurant.R;
import com.lanlator.restaurant.entity.OrderCard;
import com.lanlator.restaurant.entity.Promotion;
import com.vbes.util.VbeUtil;
import com.vbes.util.list.BaseViewHolder;

/**
 * Has no fields, only static helpers; the binders take the Activity to read strings, inflate
 * coupon rows and load images.
 */
public class CommonOrderAdapter {
	
	/**
	 * Passes an empty phone_style, which matches neither "old" nor "on", so the default phone
	 * layout applies and the booking tip branches are skipped.
	 */
	static void showOrderItem(Activity mContext, BaseViewHolder holder, OrderCard itemData) {
		showOrderItemAll(mContext, holder, itemData, "");
	}
	
	static void showOrderItem(Activity mContext, BaseViewHolder holder, OrderCard itemData, String phone_style) {
		showOrderItemAll(mContext, holder, itemData, phone_style);
	}
	
	static void showOrderItemAll(Activity mContext, BaseViewHolder holder, OrderCard itemData, String phone_style) {
		// Rows without a transaction id are reservations, and the booking path receives
		// phone_style as its tip mode.
		if (VbeUtil.isNullOrEmpty(itemData.getOrderTransactionId())) {
			//无交易号的按订座显示
			showBookingItem(mContext, holder, itemData, phone_style);
			return;
		}
		
		// Resets views that the booking layout also changes, so a holder bound earlier as a
		// booking shows the order header, type and number again; here setGone(id, true) shows a
		// view and false hides it.
		holder.setGone(R.id.tv_dingzuo_name, false);//预约名称
		// With the "old" style the head row is neither shown nor hidden here, so it keeps its
		// earlier state.
		if (!"old".equals(phone_style)) {
			holder.setGone(R.id.rl_head, true);
		}
		holder.setGone(R.id.tv_order_type, true);//订单信息
		holder.setGone(R.id.tv_order_sn, true);
		holder.setGone(R.id.img_book_status, false);//预约状态
		holder.setGone(R.id.layout_type_order, true);
		holder.setGone(R.id.layout_type_booking, false);//订座item，不显示
		holder.setGone(R.id.row_buffetNo, false);//order的自助用餐buffetNo默认隐藏
		
		// Each order type sets its own label: vouchers also hide the accept button and phone, and
		// buffet shows the diner count, e.g. 4 diners gives "4人".
		if (itemData.getOrderType().equals("offline_vouchers")) {
			holder.setText(R.id.tv_order_type, R.string.order_vouchers);
			
			holder.setGone(R.id.row_accept_button, false);
			holder.setGone(R.id.tv_phone, false);
		} else if (itemData.getOrderType().equals("buffet")) {
			holder.setText(R.id.tv_order_type, R.string.order_buffet);
			
			if (itemData.getNumberOfDiners() != null) {
				holder.setGone(R.id.row_buffetNo, true);
				holder.setText(R.id.tv_buffetNo, itemData.getNumberOfDiners() + "人");
			}
		} else if (itemData.getOrderType().equals("flashe_order")) {
			holder.setText(R.id.tv_order_type, R.string.order_flashex);
		} else {
			// Any other type is treated as delivery or pickup: self-pickup shows the self-pickup
			// head, otherwise "shop" gets the mart label and the rest the takeout label.
			holder.setGone(R.id.tv_phone, true);
			if (itemData.isSelfPickup()) {
				holder.setGone(R.id.tv_head_self, true);
			} else {
				holder.setGone(R.id.tv_head_self, false);
				if (itemData.getOrderType().equals("shop")) {
					holder.setText(R.id.tv_order_type, mContext.getString(R.string.et_mart));
				} else {
					holder.setText(R.id.tv_order_type, mContext.getString(R.string.order_takeout));
				}
			}
		}
		holder.setText(R.id.tv_order_sn, itemData.getOrderSn());
		holder.setVisible(R.id.layout_order_user, true);
		holder.setText(R.id.tv_consignee, itemData.getConsignee());
		// From here the phone text starts hidden whatever the type branch did, and the block below
		// decides whether it shows.
		holder.setGone(R.id.tv_phone, false);
		
		// Customer address and phone are filled only when a self-run rider applies, either through
		// the delivery platform or the owner plus first restaurant, or when the order is flagged
		// "Y" for display.
		if (Config.hasSelfRider2(itemData.getDeliveryPlatform())
				|| Config.hasSelfRider(itemData.getBelongTo(), String.valueOf(itemData.getFirstRestaurant().getRestaurantId()))
				|| (!TextUtils.isEmpty(itemData.getIsDisplayMobileAndAddress()) && "Y".equals(itemData.getIsDisplayMobileAndAddress()))) {
			holder.setText(R.id.txt_deliveryAddress, itemData.getDeliveryAddress());
			
			// Admins see the tv_phone text with ll_phone_new hidden. For other users, "old" style
			// shows ll_phone_new instead of tv_phone and any other style shows tv_phone. With no
			// mobile both stay hidden.
			if (Config.isAdminUser() && !VbeUtil.isNullOrEmpty(itemData.getMobile())) {
				holder.setGone(R.id.tv_phone, true);
				holder.setGone(R.id.ll_phone_new, false);
				holder.setText(R.id.tv_phone, itemData.getMobile());
			} else if (!VbeUtil.isNullOrEmpty(itemData.getMobile())) {
				holder.setText(R.id.tv_phone, itemData.getMobile());
				if ("old".equals(phone_style)) {
					holder.setGone(R.id.ll_phone_new, true);
					holder.setGone(R.id.tv_phone, false);
				} else {
					holder.setGone(R.id.ll_phone_new, false);
					holder.setGone(R.id.tv_phone, true);
				}
			} else {
				holder.setGone(R.id.tv_phone, false);
				holder.setGone(R.id.ll_phone_new, false);
			}
		}
		// ll_phone_need is shown for every style except "old".
		if ("old".equals(phone_style)) {
			holder.setGone(R.id.ll_phone_need, false);
		} else {
			holder.setGone(R.id.ll_phone_need, true);
		}
		
		// Non-admin users get the hotline text when Config.is_vn is set; everyone else gets the
		// contact-customer text.
		if (!Config.isAdminUser() && Config.is_vn) {
			holder.setText(R.id.tv_vnHotline, mContext.getString(R.string.order_vn_hotline));
		} else {
			holder.setText(R.id.tv_vnHotline, mContext.getString(R.string.phone_contact_customer));
		}
		
		// Amounts are the currency prefix joined to the raw value, with no decimal formatting.
		holder.setText(R.id.txt_dishAmount, Config.currency + itemData.getDishAmount());
		
		TextView isbook = holder.getView(R.id.tv_head_type);
		// Pre-orders get the reservation head label and the preOrder card background; other orders
		// get the prepare label on white.
		if (itemData.isPreOrder()) {
			isbook.setText(mContext.getString(R.string.ft_reservation));
			holder.setBackgroundResource(R.id.layout_order_card, R.color.preOrder);
		} else {
			isbook.setText(mContext.getString(R.string.et_prepare));
			holder.setBackgroundResource(R.id.layout_order_card, R.color.white);
		}
		// The marker row and the dishware number appear only when a delivery time is present.
		if (VbeUtil.isNullOrEmpty(itemData.getDeliveryTime())) {
			holder.getView(R.id.ll_marker).setVisibility(View.GONE);
			holder.getView(R.id.tv_dishwareNumber).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.ll_marker).setVisibility(View.VISIBLE);
			holder.getView(R.id.tv_dishwareNumber).setVisibility(View.VISIBLE);
		}
		
		
		if (VbeUtil.isNullOrEmpty(itemData.getOrderRemark())) {
			holder.setText(R.id.tv_remark, mContext.getString(R.string.order_nothing));
		} else {
			holder.setText(R.id.tv_remark, itemData.getOrderRemark());
		}
		holder.setText(R.id.tv_dishwareNumber, VbeUtil.isNullOrEmpty(itemData.getDishwareNumber()) ? mContext.getString(R.string.order_nothing) : itemData.getDishwareNumber());
		
		// The promotion row appears only when a manual promotion description exists.
		if (!VbeUtil.isNullOrEmpty(itemData.getRestaurantManualPromotionDesc())) {
			holder.setGone(R.id.row_promotion, true);
			holder.setText(R.id.tv_promotion, itemData.getRestaurantManualPromotionDesc());
		} else {
			holder.setGone(R.id.row_promotion, false);
		}
		
		// 消费税
		if (VbeUtil.isNullOrEmpty(itemData.getConsumeTax())) {
			holder.getView(R.id.row_consumeTax).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.row_consumeTax).setVisibility(View.VISIBLE);
			holder.setText(R.id.txt_consumeTax, Config.currency + itemData.getConsumeTax());
		}
		
		//包装费
		if (VbeUtil.isNullOrEmpty(itemData.getPackageFee())) {
			holder.getView(R.id.row_packageFee).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.row_packageFee).setVisibility(View.VISIBLE);
			holder.setText(R.id.txt_packageFee, Config.currency + itemData.getPackageFee());
		}
		
		// By default this shows the paid amount; an admin wallet payment below replaces it with
		// the total amount.
		holder.setText(R.id.txt_totalAmount, Config.currency + itemData.getPayAmount());//实付款

        // The admin-only block covers pay status, delivery platform, step marker, extra fees, the
        // payment split and the restaurant contact.
        if (Config.isAdminUser()) {
            holder.setVisible(R.id.row_payStatus, true);
            holder.setText(R.id.tv_pay_status, itemData.getPayStatusDesc());

            if (null != itemData.getDeliveryPlatformDesc() && !VbeUtil.isNullOrEmpty(itemData.getDeliveryPlatformDesc())) {
                holder.setText(R.id.tv_delivery_platform, itemData.getDeliveryPlatformDesc());
                holder.setVisible(R.id.row_platform, true);
            } else {
                holder.setGone(R.id.row_platform, false);
            }

            holder.setVisible(R.id.img_step, itemData.isStepOrder());

            //平台打包费
            if (VbeUtil.isPlusDouble(itemData.getPlatformPackageFee())) {
                holder.setVisible(R.id.row_dpackageFee, true);
                holder.setText(R.id.txt_dpackageFee, Config.currency + itemData.getPlatformPackageFee());
            } else {
                holder.setGone(R.id.row_dpackageFee, false);
            }

            //小额订单费
            if (VbeUtil.isPlusDouble(itemData.getSmallOrderAmountExtraCharge())) {
                holder.setVisible(R.id.row_smallerFee, true);
                holder.setText(R.id.txt_smallerFee, Config.currency + itemData.getSmallOrderAmountExtraCharge());
            } else {
                holder.setGone(R.id.row_smallerFee, false);
            }

            //余额支付
            if (itemData.getWalletPayAmount() > 0) {
                holder.setVisible(R.id.row_wallet_pay, true);
                holder.setText(R.id.item_wallet_pay, "-" + Config.currency + itemData.getWalletPayAmount());
                holder.setText(R.id.txt_totalAmount, Config.currency + itemData.getTotalAmount());

                holder.setGone(R.id.row_wallet_pay2, itemData.getPayAmount() > 0);//余额支付后，还要区其他方式支付的剩余款, 表示再使用余额支付后的剩余金额和其他支付方式
                holder.setVisible(R.id.txt_payType, false);

                if (itemData.getPayAmount() > 0) {
                    TextView payType2 = (TextView) holder.getView(R.id.order_pay_type);
                    PayType.getPayTypeName(payType2, itemData.getPayType());//其他支付方式
                    holder.setText(R.id.order_wallet_pay, Config.currency + itemData.getPayAmount());
                }
            } else {
                holder.setGone(R.id.row_wallet_pay, false);
                holder.setGone(R.id.row_wallet_pay2, false);
                // When Config.is_Sg is set, the pay-type tag starts hidden and getPayType shows it
                // only for a known code; otherwise the server's pay-type description is shown.
                if (Config.is_Sg) {
                    TextView payType = (TextView) holder.getView(R.id.txt_payType);
                    payType.setVisibility(View.GONE);
                    PayType.getPayType(payType, itemData.getPayType());
                } else {
                    TextView payType = (TextView) holder.getView(R.id.txt_payType);
                    PayType.getPayTypeDec(payType, itemData.getPayTypeDesc());
                }
            }

            //拨打商家电话
            if (itemData.getOrderRestaurantList() != null && itemData.getOrderRestaurantList().size() == 1) {
                if (VbeUtil.isNullOrEmpty(itemData.getOrderRestaurantList().get(0).getContactNoNew())) {
                    holder.setGone(R.id.row_contact, false);
                } else {
                    holder.setGone(R.id.row_contact, true);
                    holder.setText(R.id.tv_contactNo, itemData.getOrderRestaurantList().get(0).getContactNoNew());
                    holder.addClick(R.id.row_contact);
                }
            } else {
                holder.setGone(R.id.row_contact, false);
            }
        }

        //配送费
        if (Config.hasSelfRider2(itemData.getDeliveryPlatform())
                || "buffet".equals(itemData.getOrderType())
                || Config.hasSelfRider(itemData.getBelongTo(), String.valueOf(itemData.getFirstRestaurant().getRestaurantId()))) {
			holder.setGone(R.id.row_deliveryFee, true);
			holder.setText(R.id.txt_deliveryFee, Config.currency + itemData.getDeliveryFee());
		} else {
			holder.setGone(R.id.row_deliveryFee, false);
		}
		
		//优惠卡
		LinearLayout orderCouponLayout = (LinearLayout) holder.getView(R.id.order_coupon_layout);
		// Old coupon views are removed before new ones are added, so rebinding the holder does not
		// duplicate them; null promotions are skipped.
		if (null != itemData.getOrderPromotionList() && itemData.getOrderPromotionList().size() > 0) {
			orderCouponLayout.setVisibility(View.VISIBLE);
			orderCouponLayout.removeAllViews();
			for (Promotion promotion : itemData.getOrderPromotionList()) {
				if (null == promotion) {
					continue;
				}
				orderCouponLayout.addView(getCouponView(mContext, promotion));
			}
		} else {
			orderCouponLayout.setVisibility(View.GONE);
		}
	}
	
	/* 订座item */
	private static void showBookingItem(Activity mContext, BaseViewHolder holder, OrderCard itemData, String bookingTip) {
		// Returns at once for a missing or non-positive id, so the row keeps whatever it showed
		// before.
		if (null == itemData.getId() || itemData.getId() <= 0) {
			return;
		}
		
		holder.setGone(R.id.layout_type_order, false);
		holder.setGone(R.id.layout_type_booking, true);
		holder.setGone(R.id.tv_preTips, false);
		holder.setGone(R.id.rl_head, false);
		holder.setGone(R.id.tv_dingzuo_name, true);//预约名称
		holder.setGone(R.id.tv_order_type, false);//订单信息
		holder.setGone(R.id.tv_order_sn, false);
		if (Config.isAdminUser()) {
			// Admins see the restaurant name cut to 8 characters, e.g. an 11-character name
			// becomes its first 8 plus "..."; other users get the fixed reservation label.
			holder.setText(R.id.tv_dingzuo_name, itemData.getRestaurantName().length() > 8 ? itemData.getRestaurantName().substring(0, 8) + "..." : itemData.getRestaurantName());
		} else {
			holder.setText(R.id.tv_dingzuo_name, R.string.order_reservation);
		}
		
		holder.setText(R.id.tv_orderTime, mContext.getString(R.string.ttf_commitTime) + "：" + itemData.getReservationTime());//提交时间
		holder.setText(R.id.tv_time, mContext.getString(R.string.ttf_scheduled_time) + "：" + itemData.getDinnerTime());//预订时间
		// Sex "0" and "1" map to the two labels, and any other value gives no suffix; only a
		// non-empty label is wrapped in full-width brackets.
		String strSex = "";
		if (itemData.getSex().equals("0")) {
            strSex = mContext.getString(R.string.box_girl);//女
        } else if (itemData.getSex().equals("1")) {
            strSex = mContext.getString(R.string.box_boy);//男
        }
		strSex = VbeUtil.isNullOrEmpty(strSex) ? strSex : "（" + strSex + "）";
		holder.setText(R.id.book_name, mContext.getString(R.string.customer_name) + "：" + itemData.getReservationPerson() + strSex);//姓名
		// Only admins see the mobile number; other users get the ll_phone_dz group instead.
		if (Config.isAdminUser()) {
			holder.setGone(R.id.ll_phone_dz, false);
			holder.setGone(R.id.book_mobile, true);
			holder.setText(R.id.book_mobile, itemData.getMobile());
		} else {
			holder.setGone(R.id.ll_phone_dz, true);
			holder.setGone(R.id.book_mobile, false);
		}
		
		
		holder.setText(R.id.book_count, mContext.getString(R.string.ttf_meals) + "：" + itemData.getNumberOfDiners());//就餐人数
		if (VbeUtil.isNullOrEmpty(itemData.getTableType())) {
			holder.setGone(R.id.book_tabtype, false);
		} else {
			holder.setGone(R.id.book_tabtype, true);
			holder.setText(R.id.book_tabtype, mContext.getString(R.string.nn_tab_type) + "：" + itemData.getTableType());//桌型
		}
		// The discount is hidden when empty or "0"; e.g. "15" shows the discount label followed by
		// "：15%".
		if (TextUtils.isEmpty(itemData.getDiscount())
				|| "0".equals(itemData.getDiscount())) {
			holder.setGone(R.id.tv_discount, false);
		} else {
			holder.setGone(R.id.tv_discount, true);
			holder.setText(R.id.tv_discount, mContext.getString(R.string.nn_tab_discount) + "：" + itemData.getDiscount() + "%");
		}
		
		// The code text is cleared when hidden, so no earlier code lingers in the view.
		if (TextUtils.isEmpty(itemData.getReservationCode())) {
			holder.setGone(R.id.tv_bookingCode, false);
			holder.setText(R.id.tv_bookingCode, "");
		} else {
			holder.setGone(R.id.tv_bookingCode, true);
			holder.setText(R.id.tv_bookingCode, mContext.getString(R.string.reservationCode) + itemData.getReservationCode());
		}
		if (TextUtils.isEmpty(itemData.getRemark())) {
			holder.setText(R.id.book_remark, "");
		} else {
			holder.setText(R.id.book_remark, itemData.getRemark());
		}
		ImageView headImage = (ImageView) holder.getView(R.id.book_avatar);
		Glide.with(mContext).load(itemData.getAvatarUrl()).into(headImage);
		
		ImageView bookStatus = (ImageView) holder.getView(R.id.img_book_status);
		// The badge image is chosen by the ending of the locale's language code: "zh", then "vi",
		// otherwise English.
		String lan = mContext.getResources().getConfiguration().locale.getLanguage();
		// With "on", the not-present button becomes visible and clickable and the reservation
		// badge shows. With "old", the button is hidden, status "2" shows as cancelled, "3" as
		// no-show, and other statuses hide the badge. Any other tip changes neither.
		if ("on".equals(bookingTip)) {
			holder.setVisible(R.id.tv_not_present, true);
			holder.addClick(R.id.tv_not_present);
			if (lan.endsWith("zh")) {
				bookStatus.setImageResource(R.drawable.preorder_reservation_zh);
			} else if (lan.endsWith("vi")) {
				bookStatus.setImageResource(R.drawable.preorder_reservation_vi);
			} else {
				bookStatus.setImageResource(R.drawable.preorder_reservation_en);
			}
			bookStatus.setVisibility(View.VISIBLE);
		} else if ("old".equals(bookingTip)) {
			holder.setVisible(R.id.tv_not_present, false);
			if ("2".equals(itemData.getStatus())) {
				bookStatus.setVisibility(View.VISIBLE);
				if (lan.endsWith("zh")) {
					bookStatus.setImageResource(R.drawable.preorder_cancelled_zh);
				} else if (lan.endsWith("vi")) {
					bookStatus.setImageResource(R.drawable.preorder_cancelled_vi);
				} else {
					bookStatus.setImageResource(R.drawable.preorder_cancelled_en);
				}
			} else if ("3".equals(itemData.getStatus())) {
				bookStatus.setVisibility(View.VISIBLE);
				if (lan.endsWith("zh")) {
					bookStatus.setImageResource(R.drawable.preorder_noshow_zh);
				} else if (lan.endsWith("vi")) {
					bookStatus.setImageResource(R.drawable.preorder_noshow_vi);
				} else {
					bookStatus.setImageResource(R.drawable.preorder_noshow_en);
				}
			} else {
				bookStatus.setVisibility(View.GONE);
			}
			
		}
		
		// The booking background is set last, replacing the order card's preOrder or white
		// background.
		holder.setBackgroundResource(R.id.layout_order_card, R.color.preBooking);
	}
	
	/**
	 * Returns true when there is a remark, a manual promotion description, or the user is an
	 * admin.
	 */
	private static boolean isShowRemark(String currentRemark, OrderCard itemData) {
		if (!VbeUtil.isNullOrEmpty(currentRemark) ||
				!VbeUtil.isNullOrEmpty(itemData.getRestaurantManualPromotionDesc()) ||
				Config.isAdminUser()) {
			return true;
		}
		return false;
		
	}
	
	/**
	 * Returns true for admins, or when a packing fee or consumption tax is present.
	 */
	private static boolean isShowAmount(OrderCard itemData) {
		if (Config.isAdminUser()
				|| !VbeUtil.isNullOrEmpty(itemData.getPackageFee())
				|| !VbeUtil.isNullOrEmpty(itemData.getConsumeTax())
		) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Joins a remark and a dishware count on separate lines, dropping one trailing newline from
	 * the remark and adding "餐具" to the count unless it already contains it. For example, "no
	 * ice\n" with "2" gives "no ice\n2餐具", an empty remark with "2" gives "2餐具", and both empty
	 * give "".
	 */
	public static String getDishware(String remark, String dishware) {
		String consumables = remark;
		if (!VbeUtil.isNullOrEmpty(consumables)) {
			if (consumables.endsWith("\n")) {
				consumables = consumables.substring(0, consumables.lastIndexOf("\n"));
			}
			if (!VbeUtil.isNullOrEmpty(dishware)) {
				if (dishware.contains("餐具")) {
					consumables = consumables + "\n" + dishware;
				} else {
					consumables = consumables + "\n" + dishware + "餐具";
				}
			}
			return consumables;
		} else {
			if (!VbeUtil.isNullOrEmpty(dishware)) {
				if (dishware.contains("餐具")) {
					return dishware;
				} else {
					return dishware + "餐具";
				}
			} else {
				return "";
			}
		}
		
		
	}
	
	private static View getCouponView(Activity context, Promotion promotion) {
		// Inflated without a parent, so the layout's root layout_* attributes are not applied; the
		// caller adds the view to the coupon container.
		View view = context.getLayoutInflater().inflate(R.layout.item_order_coupon, null, false);
		((TextView) view.findViewById(R.id.item_coupon_name)).setText(promotion.getPromotionName());
		((TextView) view.findViewById(R.id.item_coupon_amount)).setText(promotion.getPromotionAmountStr());
		return view;
	}
	
	/**
	 * The arrays are parallel: a code's index in payTypeCode picks its name and color. For
	 * example, "CASH_PAY" at index 3 uses the fourth name and color. Matching is exact, so
	 * "CASH_PAY_ON_PICK" is its own entry.
	 */
	static class PayType {
		
		final static String PAY_NOW = "PAY_NOW";
		final static String BANK_TRS = "BANK_TRANSFER";
		final static String[] payTypeCode = {"WALLET_PAY", "WECHAT_PAY", "PAY_NOW", "CASH_PAY", "CREDITCARD_PAY", "CASH_PAY_ON_PICK", BANK_TRS, "ALIPAY"};
		final static String[] payTypeName = {"余额支付", "微信支付", "PayNow", "货到付款", "信用卡支付", "现金支付", "银行转账", "支付宝支付"};
		final static String[] payTypeColor = {"#ef2612", "#24a838", "#7b1b76", "#fcb62e", "#016aae", "#fcb62e", "#fb7000", "#1476FE"};
		
		/**
		 * Shows the given description on a fixed background color, and hides the view when the
		 * description is empty.
		 */
		final static void getPayTypeDec(TextView tv, String decstr) {
			if (VbeUtil.isNullOrEmpty(decstr) || tv == null) {
				tv.setVisibility(View.GONE);
				return;
			}
			tv.setText(decstr);
			tv.setBackgroundColor(Color.parseColor("#ef2612"));
			tv.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Sets the matched name and background color and makes the view visible; an empty or
		 * unknown code leaves the view untouched, so a view the caller hid stays hidden.
		 */
		final static void getPayType(TextView tv, String payCode) {
			if (!VbeUtil.isNullOrEmpty(payCode) && tv != null) {
				for (int i = 0; i < payTypeCode.length; i++) {
					if (payTypeCode[i].equals(payCode)) {
						tv.setText(payTypeName[i]);
						tv.setBackgroundColor(Color.parseColor(payTypeColor[i]));
						tv.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}
		
		/**
		 * Uses the same lookup, but colors the text instead of the background and never changes
		 * visibility.
		 */
		final static void getPayTypeName(TextView tv, String payCode) {
			if (!VbeUtil.isNullOrEmpty(payCode) && tv != null) {
				for (int i = 0; i < payTypeCode.length; i++) {
					if (payTypeCode[i].equals(payCode)) {
						tv.setText(payTypeName[i]);
						tv.setTextColor(Color.parseColor(payTypeColor[i]));
						break;
					}
				}
			}
		}
	}
}
