// Backend stand-in: the in-memory records (loaded from data.json) and the helpers that read and build them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All records live in {@link #data}, one JSON array per kind (accounts, restaurants, categories, dishes,
 * orders, riders, vouchers, voucherCodes, reviews, tableTypes, tables, ads, ...). Orders and bookings are
 * kept in the OrderCard shape, dishes in the DishInfo shape, restaurants in the RestaurantInfo shape; keys
 * that start with "_" are the server's own notes and are never sent. Lock on the store to read it while
 * the server runs.
 */
public final class Store {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    /** The whole database. */
    public final JsonObject data;
    /** accessToken -> account record. Clear it to expire every session. */
    public final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    /** Stored files (uploads and sample images), served at {@code <url>files/<name>}. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The server's own address, ending in "/". */
    public final String baseUrl;
    private long nextId = 100000;

    private Store(JsonObject data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    /** Reads the data file: "{base}" becomes the server address, relative dates become real ones. */
    public static Store load(Path file, String baseUrl) throws IOException {
        String text = Files.readString(file).replace("{base}", baseUrl);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        resolveDates(root);
        Store s = new Store(root, baseUrl);
        s.init();
        return s;
    }

    private void init() {
        for (String k : new String[]{"accounts", "restaurants", "categories", "dishes", "orders", "riders", "vouchers",
                "voucherCodes", "reviews", "tableTypes", "tables", "ads", "dishTags", "callLogs", "issueLogs", "statements"}) {
            arr(k);
        }
        for (JsonObject r : list("restaurants")) completeRestaurant(r);
        for (JsonObject d : list("dishes")) completeDish(d);
        for (JsonObject o : list("orders")) completeOrder(o);
        // every image the records name on this server is stored as a small picture
        Matcher m = Pattern.compile(Pattern.quote(baseUrl) + "files/([A-Za-z0-9_.-]+)").matcher(data.toString());
        while (m.find()) {
            String name = m.group(1);
            files.computeIfAbsent(name, n -> Images.tile(96, 96, 0x406080 + (n.hashCode() & 0x7f7f7f)));
        }
    }

    // ---------- relative dates ----------
    private static final Pattern REL_DAY = Pattern.compile("^D([+-]\\d+)(?: (.*))?$");
    private static final Pattern REL_MONTH = Pattern.compile("^M([+-]\\d+)/(\\d{1,2})(?: (.*))?$");

    /** "D+1 18:30" = tomorrow 18:30, "D-3" = three days ago, "M-2/15 12:00" = the 15th, two months ago. */
    static String resolveDate(String s) {
        Matcher m = REL_DAY.matcher(s);
        if (m.matches()) {
            LocalDate d = LocalDate.now().plusDays(Integer.parseInt(m.group(1)));
            return d.format(DAY) + (m.group(2) == null ? "" : " " + m.group(2));
        }
        m = REL_MONTH.matcher(s);
        if (m.matches()) {
            YearMonth ym = YearMonth.now().plusMonths(Integer.parseInt(m.group(1)));
            LocalDate d = ym.atDay(Math.min(Integer.parseInt(m.group(2)), ym.lengthOfMonth()));
            return d.format(DAY) + (m.group(3) == null ? "" : " " + m.group(3));
        }
        return s;
    }

    static void resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    String r = resolveDate(v.getAsString());
                    if (!r.equals(v.getAsString())) en.setValue(new JsonPrimitive(r));
                } else resolveDates(v);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) a.set(i, new JsonPrimitive(resolveDate(v.getAsString())));
                else resolveDates(v);
            }
        }
    }

    // ---------- access ----------
    public JsonArray arr(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    public List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(name)) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    public List<JsonObject> list(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list(name)) if (p.test(o)) l.add(o);
        return l;
    }

    /** First record of the list whose key equals value (compared as text), or null. */
    public JsonObject find(String name, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list(name)) if (value.equals(s(o, key))) return o;
        return null;
    }

    public boolean remove(String name, JsonObject o) {
        return arr(name).remove(o);
    }

    public JsonObject restaurant(String id) {
        return find("restaurants", "restaurantId", id);
    }

    /** A real order (with a transaction id) by its id. */
    public JsonObject order(String orderTransactionId) {
        if (orderTransactionId == null || orderTransactionId.isEmpty()) return null;
        return find("orders", "orderTransactionId", orderTransactionId);
    }

    /** A table booking by its id. */
    public JsonObject booking(String id) {
        for (JsonObject o : list("orders")) if (isBooking(o) && s(o, "id").equals(id)) return o;
        return null;
    }

    public JsonObject dish(String dishId) {
        return find("dishes", "dishId", dishId);
    }

    public JsonObject category(String categoryId) {
        return find("categories", "categoryId", categoryId);
    }

    public JsonObject account(String userId) {
        return find("accounts", "userId", userId);
    }

    synchronized long newId() {
        return nextId++;
    }

    static boolean isBooking(JsonObject o) {
        return s(o, "orderTransactionId").isEmpty();
    }

    // ---------- value helpers ----------
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try {
            String v = s(o, k);
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) {
        return (int) Math.round(d(o, k));
    }

    static double r2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return LocalDateTime.now().format(DT);
    }

    static void def(JsonObject o, String k, String v) {
        if (!o.has(k) || o.get(k).isJsonNull()) o.addProperty(k, v);
    }

    static void def(JsonObject o, String k, Number v) {
        if (!o.has(k) || o.get(k).isJsonNull()) o.addProperty(k, v);
    }

    static void defArr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
    }

    /** The day of a "yyyy-MM-dd ..." text, or null. */
    static LocalDate day(String t) {
        if (t == null || t.length() < 10) return null;
        try {
            return LocalDate.parse(t.substring(0, 10), DAY);
        } catch (Exception e) {
            return null;
        }
    }

    static LocalDateTime time(String t) {
        try {
            return LocalDateTime.parse(t.length() > 16 ? t.substring(0, 16) : t, DT);
        } catch (Exception e) {
            LocalDate d = day(t);
            return d == null ? null : d.atStartOfDay();
        }
    }

    /** A deep copy without the server's "_" notes: what goes on the wire. */
    static JsonElement out(JsonElement e) {
        if (e == null) return JsonNull.INSTANCE;
        if (e.isJsonObject()) {
            JsonObject c = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                if (!en.getKey().startsWith("_")) c.add(en.getKey(), out(en.getValue()));
            return c;
        }
        if (e.isJsonArray()) {
            JsonArray c = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) c.add(out(x));
            return c;
        }
        return e;
    }

    // ---------- restaurants ----------
    /** The GST rate of the restaurant's country, from the data file's gstRates. */
    double gstRate(JsonObject rest) {
        return gstRate(s(rest, "_countryCode").isEmpty() ? "SG" : s(rest, "_countryCode"));
    }

    /** The data file's GST rate of a country code; 0 where it names none. */
    double gstRate(String countryCode) {
        JsonObject rates = data.has("gstRates") ? data.getAsJsonObject("gstRates") : new JsonObject();
        return rates.has(countryCode) ? rates.get(countryCode).getAsDouble() : 0;
    }

    void completeRestaurant(JsonObject r) {
        def(r, "owerId", 1);
        def(r, "restaurantNameEn", s(r, "restaurantName"));
        def(r, "address", "");
        def(r, "regionId", 1);
        def(r, "imgBrand", "");
        def(r, "rating", "4.8");
        def(r, "minOrderAmount", "0");
        def(r, "lng", "103.8198");
        def(r, "lat", "1.3521");
        def(r, "inBusiness", "Y");
        def(r, "platformAllowService", "Y");
        def(r, "sortWeight", 0);
        def(r, "registrationTime", "2021-03-01 10:00");
        def(r, "canReserve", 1);
        def(r, "contactNo", "");
        def(r, "contactNoNew", s(r, "contactNo"));
        def(r, "deliveryTimeExpect", "30");
        def(r, "canEnjoyInRestaurant", 1);
        def(r, "area", "");
        def(r, "haveConsumeTax", "N");
        def(r, "businessStatus", "Y".equals(s(r, "inBusiness")) ? "inBusiness" : "outOfBusiness");
        def(r, "outOfBusinessWarnSwitch", "close");
        def(r, "outOfBusinessWarnText", "");
        defArr(r, "businessTimes");
        def(r, "businessTimeDesc", "");
        def(r, "restaurantDesc", "");
        def(r, "restaurantDescEn", "");
        def(r, "businessMode", "platform");
        def(r, "printTimes", 0);
        def(r, "_dishPrepareTime", 20);
        def(r, "_dishPrepareTimeExtra", 0);
        def(r, "_outOfBusinessTime", 0);
        def(r, "_outOfBusinessTimeUnit", "hour");
        def(r, "_consumeTaxRate", gstRate(r));
        def(r, "_platformChargeRate", 0.15);
        def(r, "_premium", 0.1);
        def(r, "_walletBalance", 0.0);
        def(r, "_snooze", 0);
        def(r, "_ticketLogo", "");
        defArr(r, "_restDates");
        if (!r.has("deliveryTime")) {
            JsonObject dt = new JsonObject();
            dt.addProperty("dishPrepareTime", s(r, "_dishPrepareTime"));
            r.add("deliveryTime", dt);
        }
        fixBusinessTimes(r);
    }

    /** startTimeInt/endTimeInt follow the "HH:mm" texts (minutes of the day). */
    static void fixBusinessTimes(JsonObject r) {
        for (JsonElement b : r.getAsJsonArray("businessTimes")) {
            JsonObject bo = b.getAsJsonObject();
            defArr(bo, "times");
            for (JsonElement t : bo.getAsJsonArray("times")) {
                JsonObject to = t.getAsJsonObject();
                to.addProperty("startTimeInt", minutes(s(to, "startTime")));
                to.addProperty("endTimeInt", minutes(s(to, "endTime")));
            }
        }
    }

    static int minutes(String hm) {
        try {
            String[] p = hm.split(":");
            return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The RestaurantInfo subset an order card carries in orderRestaurantList. */
    JsonObject restaurantSummary(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"restaurantId", "restaurantName", "restaurantNameEn", "address", "imgBrand", "contactNo",
                "contactNoNew", "inBusiness", "haveConsumeTax", "lng", "lat", "businessMode"})
            if (r.has(k)) o.add(k, r.get(k).deepCopy());
        o.addProperty("printTimes", 0);
        return o;
    }

    // ---------- dishes ----------
    void completeDish(JsonObject d) {
        if (!d.has("dishId")) d.addProperty("dishId", newId());
        JsonObject r = restaurant(s(d, "restaurantId"));
        def(d, "dishNameEn", s(d, "dishName"));
        def(d, "dishPrice", 0.0);
        double premium = r == null ? 0 : d(r, "_premium");
        def(d, "dishRestaurantPrice", money(d(d, "dishPrice") / (1 + premium)));
        def(d, "inRestaurantPrice", s(d, "dishRestaurantPrice"));
        def(d, "prepareTime", 10);
        def(d, "dishBrief", "");
        def(d, "dishBriefEn", "");
        def(d, "keywords", "");
        def(d, "pictureLabel", "");
        def(d, "type", "FIXED");
        def(d, "dishImgs", "");
        def(d, "dishThumbs", s(d, "dishImgs"));
        def(d, "isOnSale", "Y");
        def(d, "sortWeight", d(d, "dishId"));
        defArr(d, "detailList");
        defArr(d, "items");
        completeSpecsAndItems(d);
    }

    void completeSpecsAndItems(JsonObject d) {
        for (JsonElement e : d.getAsJsonArray("detailList")) {
            JsonObject sp = e.getAsJsonObject();
            if (s(sp, "specId").isEmpty()) sp.addProperty("specId", String.valueOf(newId()));
            def(sp, "detailName", "");
            def(sp, "detailNameEn", s(sp, "detailName"));
            def(sp, "detailDefine", "");
            def(sp, "dishPrice", "0");
            def(sp, "dishRestaurantPrice", s(sp, "dishPrice"));
            def(sp, "inRestaurantPrice", s(sp, "dishRestaurantPrice"));
            def(sp, "keywords", "");
            def(sp, "type", "");
            def(sp, "isOnSale", "Y");
            if (s(sp, "isOnSale").isEmpty()) sp.addProperty("isOnSale", "Y");
        }
        for (JsonElement e : d.getAsJsonArray("items")) {
            JsonObject g = e.getAsJsonObject();
            def(g, "itemType", "");
            def(g, "itemTypeEn", s(g, "itemType"));
            def(g, "isMandatory", "N");
            def(g, "maxNumber", "1");
            def(g, "minNumber", "");
            def(g, "havePrice", "N");
            def(g, "chooseType", 1);
            def(g, "optionSelectType", "selectMax");
            defArr(g, "itemList");
            for (JsonElement x : g.getAsJsonArray("itemList")) {
                JsonObject it = x.getAsJsonObject();
                if (s(it, "itemId").isEmpty()) it.addProperty("itemId", String.valueOf(newId()));
                def(it, "itemName", "");
                def(it, "itemNameEn", s(it, "itemName"));
                def(it, "itemPrice", "");
                def(it, "itemRestaurantPrice", s(it, "itemPrice"));
                def(it, "inRestaurantPrice", s(it, "itemRestaurantPrice"));
                def(it, "isOnSale", "Y");
            }
        }
    }

    // ---------- orders ----------
    static final String[][] ORDER_STATUS = {{"2", "New order"}, {"4", "Accepted"}, {"6", "Rider assigned"},
            {"7", "Picked up"}, {"9", "Completed"}, {"10", "Cancelled"}};
    static final String[][] PAY_TYPES = {{"WALLET_PAY", "Wallet"}, {"WECHAT_PAY", "WeChat Pay"}, {"PAY_NOW", "PayNow"},
            {"CASH_PAY", "Cash on delivery"}, {"CREDITCARD_PAY", "Credit card"}, {"CASH_PAY_ON_PICK", "Cash"},
            {"BANK_TRANSFER", "Bank transfer"}, {"ALIPAY", "Alipay"}};
    static final String[][] ORDER_TYPES = {{"takeout_food", "Delivery"}, {"tastech", "Pick-up"}, {"scan_tastech", "Dine-in"},
            {"offline_vouchers", "Voucher order"}, {"buffet", "Buffet"}, {"flashe_order", "FlashEx"}, {"shop", "Mart"},
            {"seckillProduct", "Flash sale"}, {"reservation", "Table booking"}};

    static String lookup(String[][] table, String key, String dflt) {
        for (String[] row : table) if (row[0].equals(key)) return row[1];
        return dflt;
    }

    /** Sets the description texts from the codes; called after every change of an order. */
    static void refreshDescs(JsonObject o) {
        if (isBooking(o)) return;
        o.addProperty("orderStatusDesc", lookup(ORDER_STATUS, s(o, "orderStatus"), ""));
        o.addProperty("payStatusDesc", i(o, "payStatus") == 1 ? "Paid" : "Unpaid");
        o.addProperty("payTypeDesc", lookup(PAY_TYPES, s(o, "payType"), s(o, "payType")));
        o.addProperty("orderTypeDesc", lookup(ORDER_TYPES, s(o, "orderType"), s(o, "orderType")));
        String p = s(o, "deliveryPlatform");
        o.addProperty("deliveryPlatformDesc", "SELF_PICKUP".equals(s(o, "deliveryType")) ? "Self pick-up"
                : p.matches("100[4-7]") ? "Restaurant rider" : p.isEmpty() ? "" : "Platform rider");
    }

    /** Fills every OrderCard field that the record leaves out; builds dish lines and amounts from "items". */
    void completeOrder(JsonObject o) {
        JsonObject r = restaurant(s(o, "restaurantId"));
        if (r == null) throw new IllegalArgumentException("order for unknown restaurant: " + o);
        o.addProperty("restaurantId", Long.parseLong(s(r, "restaurantId")));
        def(o, "restaurantName", s(r, "restaurantName"));
        def(o, "restaurantType", "restaurant");
        def(o, "logo", s(r, "imgBrand"));
        def(o, "userId", "c" + (1000 + Math.abs(s(o, "consignee").hashCode() % 9000)));
        def(o, "avatarUrl", "");
        def(o, "sex", "");
        def(o, "mobile", "");
        def(o, "remark", "");
        def(o, "deliveryStatus", 0);
        def(o, "distance", 0.0);
        defArr(o, "orderRestaurantList");
        if (o.getAsJsonArray("orderRestaurantList").size() == 0) o.getAsJsonArray("orderRestaurantList").add(restaurantSummary(r));
        if (o.has("_printTimes"))
            for (JsonElement e : o.getAsJsonArray("orderRestaurantList")) e.getAsJsonObject().addProperty("printTimes", i(o, "_printTimes"));
        o.remove("_printTimes");
        if (isBooking(o)) {
            o.addProperty("orderTransactionId", "");
            if (!o.has("id")) o.addProperty("id", newId());
            def(o, "orderType", "reservation");
            def(o, "payType", "");
            def(o, "status", "1");
            def(o, "numberOfDiners", 2);
            def(o, "reservationPerson", "");
            def(o, "reservationCode", "");
            def(o, "reservationTime", now());
            def(o, "tableType", "");
            def(o, "discount", "");
            defArr(o, "orderDishLists");
            return;
        }
        def(o, "orderType", "takeout_food");
        def(o, "payType", "WECHAT_PAY");
        def(o, "payStatus", 1);
        def(o, "orderStatus", 2);
        def(o, "deliveryType", "DELIVERY");
        def(o, "deliveryPlatform", "SELF_PICKUP".equals(s(o, "deliveryType")) ? "" : "1001");
        def(o, "deliveryStatusDesc", "");
        def(o, "belongTo", "");
        def(o, "isPreOrder", "N");
        def(o, "isStepOrder", "N");
        def(o, "tableNo", "");
        def(o, "tableType", "");
        def(o, "dishwareNumber", "");
        def(o, "orderRemark", "");
        def(o, "consignee", "");
        def(o, "deliveryAddress", "");
        def(o, "isDisplayMobileAndAddress", "N");
        def(o, "deliveryManName", "");
        def(o, "deliveryManMobile", "");
        def(o, "restaurantManualPromotionDesc", "");
        def(o, "utmSource", "app");
        def(o, "gst", Math.round(d(r, "_consumeTaxRate") * 100) + "%");
        def(o, "discount", "");
        def(o, "deliveryTime", now());
        LocalDateTime dt = time(s(o, "deliveryTime"));
        def(o, "orderTime", dt == null ? now() : dt.minusMinutes(45).format(DT));
        LocalDateTime ot = time(s(o, "orderTime"));
        def(o, "orderTimeHHmm", ot == null ? "" : ot.format(HM));
        def(o, "reachTimeHHmm", dt == null ? "" : dt.format(HM));
        int status = i(o, "orderStatus");
        def(o, "dishPickTime", status >= 4 && dt != null ? dt.minusMinutes(15).format(HM) : "");
        def(o, "payTime", i(o, "payStatus") == 1 ? s(o, "orderTime") : "");
        for (String k : new String[]{"packageFee", "platformPackageFee", "deliveryFee", "smallOrderAmountExtraCharge",
                "dishCouponCardAmount", "deliveryFeeCouponCardAmount", "walletPayAmount"})
            def(o, k, 0.0);
        def(o, "restaurantCount", 1);
        def(o, "autoAccept", 0);
        def(o, "orderDishRefundStatus", 0);
        defArr(o, "orderPromotionList");
        defArr(o, "orderRefundList");
        defArr(o, "orderItemList");
        if (o.has("items")) {
            o.add("orderDishLists", dishLines(o.remove("items").getAsJsonArray(), s(o, "consignee"), s(r, "restaurantName")));
        }
        defArr(o, "orderDishLists");
        for (JsonElement e : o.getAsJsonArray("orderPromotionList")) {
            JsonObject p = e.getAsJsonObject();
            def(p, "promotionAmount", 0.0);
            def(p, "promotionAmountStr", "-" + money(d(p, "promotionAmount")));
        }
        double refunded = 0;
        for (JsonElement e : o.getAsJsonArray("orderRefundList")) refunded += d(e.getAsJsonObject(), "refundAmount");
        def(o, "_refundAmount", r2(refunded));
        computeAmounts(o, r);
        refreshDescs(o);
    }

    /**
     * OrderDishList rows from [[dishId, count, "spec"?, refunded?], ...] or [{dishId, count, spec, refunded}, ...].
     * Only a line with refunded dishes carries orderDishRefundInfo (the app takes its presence as "refunded").
     */
    JsonArray dishLines(JsonArray items, String nickName, String restaurantName) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : items) {
            String dishId, spec = "";
            int count = 1, refunded = 0;
            if (e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                dishId = a.get(0).getAsString();
                if (a.size() > 1) count = a.get(1).getAsInt();
                if (a.size() > 2) spec = a.get(2).getAsString();
                if (a.size() > 3) refunded = a.get(3).getAsInt();
            } else if (e.isJsonObject()) {
                JsonObject x = e.getAsJsonObject();
                dishId = s(x, "dishId");
                if (x.has("count")) count = i(x, "count");
                else if (x.has("dishCount")) count = i(x, "dishCount");
                spec = s(x, "spec");
                refunded = i(x, "refunded");
            } else {
                dishId = e.getAsString();
            }
            JsonObject dish = dish(dishId);
            if (dish == null) throw new IllegalArgumentException("no dish " + dishId);
            double price = d(dish, "dishPrice");
            for (JsonElement sp : dish.getAsJsonArray("detailList")) {
                JsonObject spo = sp.getAsJsonObject();
                if (!spec.isEmpty() && (spec.equals(s(spo, "detailName")) || spec.equals(s(spo, "detailNameEn")))) price = d(spo, "dishPrice");
            }
            JsonObject l = new JsonObject();
            l.addProperty("id", newId());
            l.addProperty("_dishId", dishId);
            l.addProperty("dishName", s(dish, "dishName"));
            l.addProperty("type", "");
            l.addProperty("dishExtra", "");
            l.addProperty("dishPrice", price);
            l.addProperty("dishSelfPrice", price);
            l.addProperty("dishCount", count);
            l.addProperty("prepareTime", i(dish, "prepareTime"));
            l.addProperty("nickName", nickName);
            l.addProperty("dishRemark", "");
            l.addProperty("dishRestaurantName", restaurantName);
            l.addProperty("dishSpecName", spec);
            l.addProperty("refundStatus", refunded > 0 ? "Refunded" : "");
            l.addProperty("refundDishCount", refunded);
            l.add("dishItemList", new JsonArray());
            if (refunded > 0) {
                JsonObject ri = new JsonObject();
                ri.addProperty("dishRefundCount", refunded);
                ri.addProperty("dishRefundAmount", r2(refunded * price));
                ri.addProperty("dishRefundStatus", 2);
                ri.addProperty("dishRefundMethod", 2);
                l.add("orderDishRefundInfo", ri);
            }
            lines.add(l);
        }
        return lines;
    }

    /** dishAmount, consumeTax, payAmount and totalAmount from the lines, fees and promotions. */
    static void computeAmounts(JsonObject o, JsonObject r) {
        double dishAmount = 0;
        for (JsonElement e : o.getAsJsonArray("orderDishLists")) {
            JsonObject l = e.getAsJsonObject();
            dishAmount += d(l, "dishPrice") * i(l, "dishCount");
        }
        dishAmount = r2(dishAmount);
        def(o, "dishAmount", dishAmount);
        if (!o.has("consumeTax")) o.addProperty("consumeTax", "Y".equals(s(r, "haveConsumeTax")) ? r2(dishAmount * d(r, "_consumeTaxRate")) : 0.0);
        double promo = promotionTotal(o);
        double pay = d(o, "dishAmount") + d(o, "packageFee") + d(o, "deliveryFee") + d(o, "consumeTax")
                + d(o, "smallOrderAmountExtraCharge") - promo - d(o, "dishCouponCardAmount")
                - d(o, "deliveryFeeCouponCardAmount") - d(o, "walletPayAmount");
        def(o, "payAmount", r2(Math.max(pay, 0)));
        def(o, "totalAmount", r2(d(o, "payAmount") + d(o, "walletPayAmount")));
    }

    static double promotionTotal(JsonObject o) {
        double t = 0;
        if (o.has("orderPromotionList"))
            for (JsonElement e : o.getAsJsonArray("orderPromotionList")) t += d(e.getAsJsonObject(), "promotionAmount");
        return r2(t);
    }
}
