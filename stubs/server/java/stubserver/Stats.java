// Backend stand-in: statistics, monthly bill and dashboard figures, computed from the stored orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.money;
import static stubserver.Store.r2;
import static stubserver.Store.s;

final class Stats {
    static final int PAGE = 50;
    private final Store st;

    Stats(Store st) {
        this.st = st;
    }

    void register(Map<String, Api.Handler> routes) {
        routes.put("decrestaurant/wxapi/restaurant/business/statistics/timerange", this::timeRange);
        routes.put("decrestaurant/wxapi/restaurant/business/statistics", r -> statistics(r, false));
        routes.put("decrestaurant/wxapi/restaurant/business/statistics/canceled", r -> statistics(r, true));
        routes.put("decrestaurant/api/getBusinessStatistics", this::bill);
        routes.put("decreport/wxapi/report/statements/send", this::sendStatement);
        routes.put("decrestaurant/wxapi/restaurant/currentmonth/business/summary", r -> {
            YearMonth now = YearMonth.now();
            return summary(rest(r.rid()), orders(r.rid(), o -> now.equals(month(o))));
        });
        routes.put("decrestaurant/api/restaurant/dashboard/getOrderCount", this::orderCount);
        routes.put("decrestaurant/api/restaurant/dashboard/getMonthSummary", this::monthSummary);
        routes.put("decrestaurant/api/restaurant/dashboard/getFansCount", r -> {
            Set<String> fans = new HashSet<>();
            for (JsonObject o : orders(r.rid(), o -> true)) fans.add(s(o, "userId"));
            JsonObject res = new JsonObject();
            res.addProperty("fansCount", String.valueOf(fans.size()));
            return res;
        });
        routes.put("decrestaurant/api/restaurant/dashboard/getAgeCount", r -> {
            Map<String, String> sexByUser = new LinkedHashMap<>();
            for (JsonObject o : orders(r.rid(), o -> true)) sexByUser.put(s(o, "userId"), s(o, "sex"));
            int male = 0, female = 0;
            for (String sex : sexByUser.values()) {
                if ("1".equals(sex)) male++;
                if ("0".equals(sex)) female++;
            }
            JsonObject res = new JsonObject();
            res.addProperty("maleCount", String.valueOf(male));
            res.addProperty("femaleCount", String.valueOf(female));
            return res;
        });
        routes.put("decrestaurant/api/restaurant/dashboard/getDishSummary", this::dishSummary);
    }

    private JsonObject rest(String rid) {
        JsonObject r = st.restaurant(rid);
        if (r == null) throw new ApiError("Restaurant not found");
        return r;
    }

    /** The restaurant's real orders (no bookings, no flash-sale vouchers) that pass the test. */
    private List<JsonObject> orders(String rid, Predicate<JsonObject> p) {
        return st.list("orders", o -> rid.equals(s(o, "restaurantId")) && !Store.isBooking(o)
                && !"seckillProduct".equals(s(o, "orderType")) && p.test(o));
    }

    static YearMonth month(JsonObject o) {
        LocalDate d = Store.day(s(o, "orderTime"));
        return d == null ? null : YearMonth.from(d);
    }

    private static boolean typeMatches(JsonObject o, String type) {
        String t = s(o, "orderType");
        if (type == null || type.isEmpty()) return true;
        if (type.equals("takeout_food")) return !t.equals("tastech") && !t.equals("scan_tastech");
        return t.equals(type);
    }

    // ---- per order ----
    static double promo(JsonObject o) {
        return Store.promotionTotal(o);
    }

    static double charge(JsonObject o, JsonObject rest) {
        return r2(d(o, "dishAmount") * d(rest, "_platformChargeRate"));
    }

    /** What the order brings the restaurant before platform charges. */
    static double income(JsonObject o) {
        return r2(d(o, "dishAmount") + d(o, "packageFee") + d(o, "consumeTax") - promo(o) - d(o, "_refundAmount"));
    }

    static boolean settled(JsonObject o) {
        LocalDate d = Store.day(s(o, "orderTime"));
        return d != null && d.isBefore(LocalDate.now().minusDays(7));
    }

    // ---- months with statistics ----
    private JsonElement timeRange(Req r) {
        String rid = r.rid();
        rest(rid);
        TreeSet<YearMonth> months = new TreeSet<>();
        months.add(YearMonth.now());
        for (JsonObject o : orders(rid, o -> i(o, "orderStatus") == 9 || i(o, "orderStatus") == 10)) {
            YearMonth m = month(o);
            if (m != null && !m.isAfter(YearMonth.now())) months.add(m);
        }
        TreeMap<Integer, List<String>> byYear = new TreeMap<>();
        for (YearMonth m : months) byYear.computeIfAbsent(m.getYear(), y -> new ArrayList<>()).add(String.format("%02d", m.getMonthValue()));
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, List<String>> e : byYear.entrySet()) {
            JsonObject y = new JsonObject();
            y.addProperty("year", String.valueOf(e.getKey()));
            JsonArray ms = new JsonArray();
            e.getValue().forEach(ms::add);
            y.add("months", ms);
            list.add(y);
        }
        JsonObject res = new JsonObject();
        res.add("yearMonth", list);
        return res;
    }

    // ---- order statistics, completed and cancelled ----
    private JsonElement statistics(Req r, boolean cancelled) {
        String rid = r.rid();
        JsonObject rest = rest(rid);
        YearMonth ym;
        try {
            ym = YearMonth.parse(r.p("orderTime", ""), DateTimeFormatter.ofPattern("yyyy-MM"));
        } catch (Exception e) {
            throw new ApiError("Bad month: " + r.p("orderTime"));
        }
        String type = cancelled ? "takeout_food" : r.p("orderType", "takeout_food");
        List<JsonObject> inMonth = orders(rid, o -> ym.equals(month(o)) && typeMatches(o, type));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : inMonth) if (i(o, "orderStatus") == (cancelled ? 10 : 9)) rows.add(o);
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "orderTime")).reversed());
        JsonArray list = new JsonArray();
        int pageNum = Math.max(0, r.i("pageNum", 0));
        for (int k = pageNum * PAGE; k < Math.min(rows.size(), (pageNum + 1) * PAGE); k++) {
            JsonObject o = rows.get(k), row = new JsonObject();
            row.addProperty("orderTransactionId", s(o, "orderTransactionId"));
            row.addProperty("orderSn", s(o, "orderSn"));
            if (cancelled) {
                row.addProperty("settlementStatus", "2");
                row.addProperty("settlementStatusDesc", "Cancelled");
                row.addProperty("amount", money(d(o, "payAmount")));
                row.addProperty("issueType", "cancel");
            } else {
                row.addProperty("settlementStatus", settled(o) ? "1" : "0");
                row.addProperty("settlementStatusDesc", settled(o) ? "Settled" : "To be settled");
                row.addProperty("amount", money(income(o) - charge(o, rest)));
                row.addProperty("issueType", Api.refunded(o) ? "refund" : d(o, "deliveryFee") > 0 && !s(o, "belongTo").isEmpty() ? "deliveryfee" : "");
            }
            row.addProperty("orderTime", s(o, "orderTime"));
            list.add(row);
        }
        JsonObject sum = summary(rest, inMonth);
        JsonObject res = new JsonObject();
        res.add("businessStatisticsSummary", sum);
        res.add("businessStatisticsList", list);
        res.addProperty("canceledOrderCount", i(sum, "canceledOrderCount"));
        res.addProperty("platformChargesPercent", Math.round(d(rest, "_platformChargeRate") * 100) + "%");
        res.addProperty("consumeTaxRate", d(rest, "_consumeTaxRate"));
        return res;
    }

    /** StatisticData.Summary over the given orders (completed ones count, cancelled ones are counted apart). */
    private JsonObject summary(JsonObject rest, List<JsonObject> orders) {
        double dish = 0, pack = 0, tax = 0, prom = 0, refund = 0, charges = 0, deliveryFee = 0, restAmount = 0, settledPay = 0;
        int total = 0, cancelled = 0;
        YearMonth ym = null;
        for (JsonObject o : orders) {
            ym = month(o);
            if (i(o, "orderStatus") == 10) {
                cancelled++;
                continue;
            }
            if (i(o, "orderStatus") != 9) continue;
            total++;
            dish += d(o, "dishAmount");
            pack += d(o, "packageFee");
            tax += d(o, "consumeTax");
            prom += promo(o);
            refund += d(o, "_refundAmount");
            charges += charge(o, rest);
            deliveryFee += d(o, "deliveryFee");
            restAmount += income(o);
            if (settled(o)) settledPay += income(o) - charge(o, rest);
        }
        double gst = st.gstRate(rest);
        double platformTax = r2(charges * gst);
        JsonObject s = new JsonObject();
        s.addProperty("totalOrder", total);
        s.addProperty("settlementedAmount", money(settledPay));
        s.addProperty("walletBalance", money(d(rest, "_walletBalance")));
        s.addProperty("totalDishRestaurantAmount", r2(dish));
        s.addProperty("totalRestaurantAmount", r2(restAmount));
        s.addProperty("totalPlatformChargeAmount", r2(charges));
        s.addProperty("totalConsumeTax", r2(tax));
        s.addProperty("payToRestaurantAmount", r2(restAmount - charges - platformTax));
        s.addProperty("totalDeliveryFee", r2(deliveryFee));
        s.addProperty("deliveryFeeSubsidy", 0.0);
        s.addProperty("platformConsumeTax", platformTax);
        s.addProperty("refundAmount", r2(refund));
        s.addProperty("promotionAmount", r2(prom));
        s.addProperty("redPackageAmount", 0.0);
        s.addProperty("platformConsumeTaxRate", Math.round(gst * 100) + "%");
        final YearMonth month = ym == null ? YearMonth.now() : ym;
        s.addProperty("vouchersTotal", soldCodes(s(rest, "restaurantId"), c -> month.equals(monthOf(s(c, "orderTime")))).size());
        s.addProperty("canceledOrderCount", cancelled);
        return s;
    }

    static YearMonth monthOf(String t) {
        LocalDate d = Store.day(t);
        return d == null ? null : YearMonth.from(d);
    }

    private List<JsonObject> soldCodes(String rid, Predicate<JsonObject> p) {
        Set<String> promos = new HashSet<>();
        for (JsonObject v : st.list("vouchers", v -> rid.equals(s(v, "restaurantId")))) promos.add(s(v, "promotionId"));
        return st.list("voucherCodes", c -> promos.contains(s(c, "promotionId")) && !"Y".equals(s(c, "isRefund")) && p.test(c));
    }

    // ---- monthly bill ----
    private JsonElement bill(Req r) {
        String rid = r.p("shopId", r.rid());
        JsonObject rest = rest(rid);
        LocalDateTime from = Store.time(r.p("startDate", "")), to = Store.time(r.p("endDate", ""));
        if (from == null || to == null) throw new ApiError("Bad date range");
        LocalDateTime end = to.withSecond(59);
        Predicate<String> inRange = t -> {
            LocalDateTime x = Store.time(t);
            return x != null && !x.isBefore(from) && !x.isAfter(end);
        };
        double food = 0, pack = 0, discount = 0, refund = 0, delivery = 0, channel = 0, gateway = 0, deliveryExpense = 0;
        int count = 0;
        for (JsonObject o : orders(rid, o -> i(o, "orderStatus") == 9 && inRange.test(s(o, "orderTime")))) {
            count++;
            food += d(o, "dishAmount");
            pack += d(o, "packageFee");
            discount += promo(o);
            refund += d(o, "_refundAmount");
            boolean ownRider = s(o, "belongTo").equals(rid) || s(o, "deliveryPlatform").matches("100[4-7]");
            if (ownRider) delivery += d(o, "deliveryFee");
            else deliveryExpense += d(o, "_riderFee");
            channel += charge(o, rest);
            gateway += d(o, "payAmount") * 0.02;
        }
        int bookings = st.list("orders", o -> Store.isBooking(o) && rid.equals(s(o, "restaurantId")) && "2".equals(s(o, "status"))
                && inRange.test(s(o, "dinnerTime"))).size();
        double voucherSales = 0;
        List<JsonObject> codes = soldCodes(rid, c -> inRange.test(s(c, "orderTime")));
        for (JsonObject c : codes) voucherSales += d(c, "payAmount");
        double gst = st.gstRate(rest);
        double income = food + pack + delivery - discount - refund;
        double brokerage = bookings * 1.0, vChannel = voucherSales * d(rest, "_platformChargeRate"), vGateway = voucherSales * 0.02;
        double fees = channel + gateway + deliveryExpense + brokerage + vChannel + vGateway;
        JsonObject b = new JsonObject();
        b.addProperty("foodSales", money(food));
        b.addProperty("foodSalesGst", money(food * gst / (1 + gst)));
        b.addProperty("packagingFee", money(pack));
        b.addProperty("packagingFeeGst", money(pack * gst / (1 + gst)));
        b.addProperty("discount", money(discount));
        b.addProperty("discountGst", money(discount * gst / (1 + gst)));
        b.addProperty("refund", money(refund));
        b.addProperty("refundGst", money(refund * gst / (1 + gst)));
        b.addProperty("deliveryIncome", money(delivery));
        b.addProperty("income", money(income));
        b.addProperty("incomeGst", money(income * gst / (1 + gst)));
        b.addProperty("orderCount", String.valueOf(count));
        b.addProperty("orderChannelFee", money(channel));
        b.addProperty("orderPaymentGatewayFee", money(gateway));
        b.addProperty("orderServiceChargeFee", money(0));
        b.addProperty("orderDeliveryExpense", money(deliveryExpense));
        b.addProperty("reservationOrderCount", String.valueOf(bookings));
        b.addProperty("reservationBrokerage", money(brokerage));
        b.addProperty("voucherOrderCount", String.valueOf(codes.size()));
        b.addProperty("voucherSales", money(voucherSales));
        b.addProperty("voucherChannelFee", money(vChannel));
        b.addProperty("voucherPaymentGatewayFee", money(vGateway));
        b.addProperty("fees", money(fees));
        b.addProperty("feesGst", money(fees * gst));
        b.addProperty("balance", money(income + voucherSales - fees - fees * gst));
        return b;
    }

    // ---- statement by e-mail ----
    private JsonElement sendStatement(Req r) {
        String email = r.p("email", "").trim(), time = r.p("time", "");
        String rid = r.rid();
        rest(rid);
        JsonObject res = new JsonObject();
        YearMonth ym;
        try {
            ym = YearMonth.parse(time, DateTimeFormatter.ofPattern("yyyy-MM"));
        } catch (Exception e) {
            throw new ApiError("Bad month: " + time);
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            res.addProperty("errorMessage", "Invalid email address");
            return res;
        }
        if (orders(rid, o -> ym.equals(month(o)) && i(o, "orderStatus") == 9).isEmpty()) {
            res.addProperty("errorMessage", "No statement for " + time);
            return res;
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("email", email);
        rec.addProperty("time", time);
        rec.addProperty("restaurantId", rid);
        rec.addProperty("sentAt", Store.now());
        st.arr("statements").add(rec);
        res.addProperty("email", email);
        res.addProperty("time", time);
        return res;
    }

    // ---- dashboard ----
    private JsonElement orderCount(Req r) {
        String rid = r.rid();
        JsonObject rest = rest(rid);
        LocalDate today = LocalDate.now();
        int wait = 0, cooking = 0, picked = 0, done = 0;
        double profit = 0, minutes = 0;
        for (JsonObject o : orders(rid, o -> true)) {
            int status = i(o, "orderStatus");
            String tab = Api.tab(o, status == 9);
            if (!tab.equals("today")) continue;
            if (status == 2) wait++;
            if (status == 4) cooking++;
            if (status == 7) picked++;
            if (status == 9) {
                done++;
                profit += income(o) - charge(o, rest);
                // the time the order took: from placing it to completing it (or its due time)
                LocalDateTime from = Store.time(s(o, "orderTime"));
                LocalDateTime to = Store.time(s(o, o.has("_completedAt") ? "_completedAt" : "deliveryTime"));
                if (from != null && to != null) minutes += java.time.Duration.between(from, to).toMinutes();
            }
        }
        JsonObject b = new JsonObject();
        b.addProperty("waitRestaurantCount", String.valueOf(wait));
        b.addProperty("cookStartCount", String.valueOf(cooking));
        b.addProperty("dishPickedCount", String.valueOf(picked));
        b.addProperty("orderAvg", String.valueOf(done == 0 ? 0 : Math.round(minutes / done)));
        b.addProperty("prepareAvg", String.valueOf(i(rest, "_dishPrepareTime") + i(rest, "_dishPrepareTimeExtra")));
        b.addProperty("dailyProfit", money(profit));
        return b;
    }

    private JsonElement monthSummary(Req r) {
        String rid = r.rid();
        rest(rid);
        YearMonth now = YearMonth.now();
        int delivery = 0, shop = 0, good = 0, bad = 0;
        for (JsonObject o : orders(rid, o -> i(o, "orderStatus") == 9 && now.equals(month(o)))) {
            String t = s(o, "orderType");
            if (t.equals("tastech") || t.equals("scan_tastech") || "SELF_PICKUP".equals(s(o, "deliveryType"))) shop++;
            else delivery++;
        }
        for (JsonObject c : st.list("reviews", c -> rid.equals(s(c, "restaurantId")) && now.equals(monthOf(s(c, "commentDate"))))) {
            String g = Api.grade(c);
            if (g.equals("good")) good++;
            if (g.equals("bad")) bad++;
        }
        int reserve = st.list("orders", o -> Store.isBooking(o) && rid.equals(s(o, "restaurantId")) && now.equals(monthOf(s(o, "dinnerTime")))).size();
        JsonObject b = new JsonObject();
        b.addProperty("deliveryCount", String.valueOf(delivery));
        b.addProperty("shopCount", String.valueOf(shop));
        b.addProperty("vouchersCount", String.valueOf(soldCodes(rid, c -> now.equals(monthOf(s(c, "orderTime")))).size()));
        b.addProperty("goodCount", String.valueOf(good));
        b.addProperty("badCount", String.valueOf(bad));
        b.addProperty("reserveCount", String.valueOf(reserve));
        return b;
    }

    private JsonElement dishSummary(Req r) {
        String rid = r.rid();
        rest(rid);
        YearMonth now = YearMonth.now();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject o : orders(rid, o -> i(o, "orderStatus") == 9 && now.equals(month(o))))
            for (JsonElement e : o.getAsJsonArray("orderDishLists")) {
                JsonObject l = e.getAsJsonObject();
                counts.merge(s(l, "dishName"), i(l, "dishCount") - i(l, "refundDishCount"), Integer::sum);
            }
        List<Map.Entry<String, Integer>> l = new ArrayList<>(counts.entrySet());
        Comparator<Map.Entry<String, Integer>> byCount = Map.Entry.comparingByValue();
        l.sort("asc".equalsIgnoreCase(r.p("rankBy", "desc")) ? byCount : byCount.reversed());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : l.subList(0, Math.min(5, l.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("dishName", e.getKey());
            row.addProperty("dishCount", e.getValue());
            list.add(row);
        }
        JsonObject res = new JsonObject();
        res.add("dishList", list);
        return res;
    }
}
