// Backend stand-in: one handler per endpoint the app calls, each reading or changing the stored records.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.s;

/**
 * Maps each endpoint path to a handler that reads or changes the Store records. The constructor
 * fills routes one group at a time, and Stats adds its own paths between the dish and voucher
 * groups. A handler either returns its JSON result, JsonNull when there is no data, or throws
 * ApiError to refuse the request. Nothing here persists a refused request's partial state, so most
 * handlers check their input before they write anything.
 */
final class Api {
    /**
     * One route's code: takes the parsed request and gives the JSON result, or throws ApiError
     * with the message to show.
     */
    interface Handler {
        JsonElement handle(Req r);
    }

    /** Paths answered without a token. */
    static final Set<String> PUBLIC = Set.of("declogin/api/restaurant/login", "declogin/api/appwx/restaurant/login",
            "decorder/wxapi/api/getLastVersion", "dectechmarket/app/bootScreen/get");
    /**
     * Page size for the order lists; the review list takes its page size from the request instead.
     */
    static final int PAGE = 20;

    /**
     * Filled only through on(); a path registered twice keeps the handler registered last, since
     * this is a plain HashMap put.
     */
    final Map<String, Handler> routes = new HashMap<>();
    private final Store st;
    private final Stats stats;

    Api(Store st) {
        this.st = st;
        // Stats shares this Store, so its figures see the same records these handlers change.
        this.stats = new Stats(st);
        session();
        restaurant();
        orders();
        delivery();
        bookings();
        dishes();
        stats.register(routes);
        vouchers();
        reviews();
        printingAndMisc();
    }

    /**
     * Replaces any handler already stored for the same path.
     */
    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    // ================= A: login and session =================
    private void session() {
        // loginId is trimmed but the password is not. The loop has no break, so when several
        // accounts match, the last one in the list wins. The password is compared ignoring case
        // because password/update stores it upper-cased, so a lower-case hex digest still logs in.
        on("declogin/api/restaurant/login", r -> {
            String loginId = r.p("loginId", "").trim(), pw = r.p("password", "");
            if (loginId.isEmpty() || pw.isEmpty()) throw new ApiError("Please enter your account and password");
            JsonObject acc = null;
            for (JsonObject a : st.list("accounts"))
                if (loginId.equalsIgnoreCase(s(a, "loginId")) || loginId.equals(s(a, "mobile"))) acc = a;
            if (acc == null) throw new ApiError("Account does not exist");
            if (!pw.equalsIgnoreCase(s(acc, "password"))) throw new ApiError("Incorrect account or password");
            return loginData(acc);
        });
        // Accounts are tried in list order, and each is checked by code before unionId. The
        // unionId branch also needs the openid to equal the openId parameter, and a missing openId
        // never matches.
        on("declogin/api/appwx/restaurant/login", r -> {
            String code = r.p("weixin"), union = r.p("unionId"), open = r.p("openId");
            for (JsonObject a : st.list("accounts")) {
                if (code != null && !code.isEmpty() && code.equals(s(a, "_weixinCode"))) return loginData(a);
                if (union != null && !union.isEmpty() && union.equals(s(a, "unionId")) && s(a, "openid").equals(open)) return loginData(a);
            }
            throw new ApiError("This WeChat account is not bound to a restaurant");
        });
        // The target user defaults to the caller's own userId when no userId parameter is sent.
        on("decrestaurant/wxapi/restaurant/password/update", r -> {
            JsonObject acc = st.account(r.p("userId", s(r.account, "userId")));
            String pw = r.p("password", "");
            if (acc == null) throw new ApiError("User not found");
            // Only a 32-digit hex string is accepted. It is stored upper-cased, and both login
            // checks compare it ignoring case.
            if (!pw.matches("[0-9a-fA-F]{32}")) throw new ApiError("Bad password");
            acc.addProperty("password", pw.toUpperCase(Locale.ROOT));
            return JsonNull.INSTANCE;
        });
    }

    /**
     * Each login mints a new 32-hex-character token from a random UUID with its dashes removed.
     * The token maps to the account object itself, so later edits to that account are seen through
     * it. Earlier tokens stay in the map.
     */
    private JsonObject loginData(JsonObject acc) {
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, acc);
        JsonObject d = new JsonObject();
        d.addProperty("restaurantId", s(acc, "restaurantId"));
        d.addProperty("isNewUser", false);
        for (String k : new String[]{"avatarUrl", "nickName", "userId", "jpushAlias", "city", "userType", "countryCode",
                "unionId", "openid", "appLoginReferer", "restaurantType", "inRestaurantDomain", "inRestaurantFlag"})
            d.addProperty(k, s(acc, k));
        // Sub-restaurant ids that no longer resolve to a restaurant are left out instead of
        // failing the login.
        JsonArray subs = new JsonArray();
        if (acc.has("subRestaurants"))
            for (JsonElement id : acc.getAsJsonArray("subRestaurants")) {
                JsonObject rest = st.restaurant(id.getAsString());
                if (rest != null) subs.add(restInfo(rest));
            }
        d.add("subRestaurants", subs);
        d.addProperty("accessToken", token);
        d.addProperty("pushServerIP", "127.0.0.1");
        d.addProperty("pushHeartbeatInterval", 60000L);
        return d;
    }

    // ================= B: restaurant info, state, settings, tables =================
    private JsonObject needRest(String id) {
        JsonObject rest = st.restaurant(id);
        if (rest == null) throw new ApiError("Restaurant not found");
        return rest;
    }

    /** RestaurantInfo as sent: reopens a paused shop whose time is up and counts the sales. */
    JsonObject restInfo(JsonObject rest) {
        reopenIfDue(rest);
        JsonObject o = Store.out(rest).getAsJsonObject();
        String rid = s(rest, "restaurantId");
        LocalDate today = LocalDate.now();
        int month = 0, total = 0;
        for (JsonObject ord : st.list("orders", x -> rid.equals(s(x, "restaurantId")) && i(x, "orderStatus") == 9)) {
            total++;
            LocalDate d = Store.day(s(ord, "orderTime"));
            if (d != null && d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) month++;
        }
        o.addProperty("monthSaleNumber", month);
        o.addProperty("totalSaleNumber", total);
        return o;
    }

    /**
     * A pause ends lazily: no timer runs, and this check on restInfo and restState reads flips the
     * shop back to inBusiness once _reopenAt is not after now. An unparsable _reopenAt leaves the
     * shop paused.
     */
    private void reopenIfDue(JsonObject rest) {
        String at = s(rest, "_reopenAt");
        if (!at.isEmpty() && "outOfBusiness".equals(s(rest, "businessStatus"))) {
            LocalDateTime t = Store.time(at);
            if (t != null && !t.isAfter(LocalDateTime.now())) setState(rest, "inBusiness");
        }
    }

    /**
     * Keeps the derived fields in step with businessStatus. inBusiness is "N" only while paused.
     * Leaving busy mode zeroes the extra preparation time, and any state but paused clears the
     * pause warning and _reopenAt.
     */
    private void setState(JsonObject rest, String status) {
        rest.addProperty("businessStatus", status);
        rest.addProperty("inBusiness", "outOfBusiness".equals(status) ? "N" : "Y");
        if (!"busyBusiness".equals(status)) rest.addProperty("_dishPrepareTimeExtra", 0);
        if (!"outOfBusiness".equals(status)) {
            rest.addProperty("outOfBusinessWarnSwitch", "close");
            rest.addProperty("outOfBusinessWarnText", "");
            rest.addProperty("_outOfBusinessTime", 0);
            rest.remove("_reopenAt");
        }
    }

    /**
     * setState must run first: for outOfBusiness it clears nothing, and the fields written after
     * it would be wiped if the order were swapped. For example, a 2-hour pause set at 10:00 stores
     * amount 2, unit hour and a _reopenAt of 12:00.
     */
    private void pause(JsonObject rest, LocalDateTime reopenAt, int amount, String unit) {
        setState(rest, "outOfBusiness");
        rest.addProperty("_outOfBusinessTime", amount);
        rest.addProperty("_outOfBusinessTimeUnit", unit);
        rest.addProperty("_reopenAt", reopenAt.format(Store.DT));
        rest.addProperty("outOfBusinessWarnSwitch", "open");
        rest.addProperty("outOfBusinessWarnText", "The shop is closed and takes no orders until " + reopenAt.format(Store.DT) + ".");
    }

    /**
     * Reopens a due pause first, so the status sent is the current one. The busy note adds base
     * and extra, so 20 plus 10 shows "Preparation time 30 min". The rest-day count reads
     * _restDates as the array that restDate/set stores.
     */
    private JsonObject restState(JsonObject rest) {
        reopenIfDue(rest);
        JsonObject o = new JsonObject();
        String status = s(rest, "businessStatus");
        int base = i(rest, "_dishPrepareTime"), extra = i(rest, "_dishPrepareTimeExtra");
        o.addProperty("businessStatus", status);
        o.addProperty("dishPrepareTime", base);
        o.addProperty("dishPrepareTimeExtra", extra);
        o.addProperty("outOfBusinessTime", i(rest, "_outOfBusinessTime"));
        o.addProperty("outOfBusinessTimeUnit", s(rest, "_outOfBusinessTimeUnit"));
        JsonObject t = new JsonObject();
        t.addProperty("businessStatusSetPageTitleText", "Restaurant status");
        t.addProperty("inBusinessStatusText", "Open");
        t.addProperty("busyBusinessStatusText", "Busy");
        t.addProperty("busyBusinessNoteText", "busyBusiness".equals(status)
                ? "Preparation time " + (base + extra) + " min" : "Longer preparation time");
        t.addProperty("busyBusinessSetPageTitleText", "Busy mode");
        t.addProperty("busyBusinessSetPageNoteText", "Normal preparation time is " + base + " minutes; add extra minutes while busy.");
        t.addProperty("outOfBusinessStatusText", "Paused");
        t.addProperty("outOfBusinessNoteText", "outOfBusiness".equals(status) && rest.has("_reopenAt")
                ? "until " + s(rest, "_reopenAt") : "Take no orders for a while");
        t.addProperty("outOfBusinessSetPageNoteText", "Choose how long the shop stays closed.");
        int days = rest.getAsJsonArray("_restDates").size();
        t.addProperty("restCalenderText", "Rest days");
        t.addProperty("restCalenderNoteText", days == 0 ? "none set" : days + " day(s) set");
        t.addProperty("restCalenderPageTitleText", "Choose rest days");
        o.add("showText", t);
        return o;
    }

    /**
     * Index 0 is blank so that the day numbers 1 (Monday) to 7 (Sunday) index the array directly.
     */
    private static String[] DAYS = {"", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    /** "Mon-Fri 10:00-14:00, 17:00-21:00; Sat-Sun 10:00-22:00" from the businessTimes list. */
    static String hoursDesc(JsonArray times) {
        List<String> parts = new ArrayList<>();
        for (JsonElement e : times) {
            JsonObject b = e.getAsJsonObject();
            int from = Math.max(1, Math.min(7, i(b, "dayOfWeekFrom"))), to = Math.max(1, Math.min(7, i(b, "dayOfWeekTo")));
            List<String> spans = new ArrayList<>();
            for (JsonElement t : b.getAsJsonArray("times"))
                spans.add(s(t.getAsJsonObject(), "startTime") + "-" + s(t.getAsJsonObject(), "endTime"));
            parts.add((from == to ? DAYS[from] : DAYS[from] + "-" + DAYS[to]) + " " + String.join(", ", spans));
        }
        return String.join("; ", parts);
    }

    private void restaurant() {
        on("decrestaurant/wxapi/restaurant/info", r -> restInfo(needRest(r.rid())));
        on("decrestaurant/api/merchant/restaurant/info", r -> restInfo(needRest(r.rid())));
        // Both checks run before any field is copied, so a refused update leaves the record
        // unchanged. Only the listed keys are taken, null values are skipped, and deep copies keep
        // the stored record from sharing objects with the request body.
        on("decrestaurant/api/merchant/restaurant/update", r -> {
            JsonObject rest = needRest(r.rid()), b = r.obj();
            if (!b.has("businessTimes") || !b.get("businessTimes").isJsonArray() || b.getAsJsonArray("businessTimes").size() == 0)
                throw new ApiError("Please set the business hours");
            if (s(b, "restaurantName").isBlank()) throw new ApiError("Please enter the restaurant name");
            for (String k : new String[]{"restaurantName", "restaurantNameEn", "restaurantDesc", "restaurantDescEn", "address",
                    "contactNo", "contactNoNew", "minOrderAmount", "imgBrand", "area", "lng", "lat", "deliveryTimeExpect", "businessTimes"})
                if (b.has(k) && !b.get(k).isJsonNull()) rest.add(k, b.get(k).deepCopy());
            if (s(rest, "minOrderAmount").isBlank()) rest.addProperty("minOrderAmount", "0");
            Store.fixBusinessTimes(rest);
            // the description the shop wrote (BusinessActivity) is kept; a blank one is made from the hours
            String desc = s(b, "businessTimeDesc").trim();
            rest.addProperty("businessTimeDesc", desc.isEmpty() ? hoursDesc(rest.getAsJsonArray("businessTimes")) : desc);
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/api/restaurant/businessStatus/get", r -> restState(needRest(r.rid())));
        // In busy mode the request gives the whole preparation time, and only the part above the
        // normal time is stored. With a normal time of 20, busyPreparationTime 35 stores extra 15,
        // and 15 stores 0. For a pause the amount is at least 1. The unit "day" counts days, and
        // any other unit counts hours, though the unit text is stored as sent.
        on("decrestaurant/api/restaurant/businessStatus/set", r -> {
            JsonObject rest = needRest(r.rid());
            String status = r.p("businessStatus", "");
            switch (status) {
                case "inBusiness":
                    setState(rest, status);
                    break;
                case "busyBusiness":
                    setState(rest, status);
                    rest.addProperty("_dishPrepareTimeExtra", Math.max(0, r.i("busyPreparationTime", 0) - i(rest, "_dishPrepareTime")));
                    break;
                case "outOfBusiness": {
                    int n = Math.max(1, r.i("outOfBusinessTime", 1));
                    String unit = r.p("outOfBusinessTimeUnit", "hour");
                    LocalDateTime at = "day".equals(unit) ? LocalDateTime.now().plusDays(n) : LocalDateTime.now().plusHours(n);
                    pause(rest, at, n, unit);
                    break;
                }
                default:
                    throw new ApiError("Unknown business status: " + status);
            }
            return JsonNull.INSTANCE;
        });
        // Reads the caller account's restaurant rather than r.rid(). Each stored day goes out as
        // an all-day span, under the key spelled "entTime".
        on("decrestaurant/api/restaurant/restDate/get", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : needRest(s(r.account, "restaurantId")).getAsJsonArray("_restDates")) {
                JsonObject o = new JsonObject();
                o.addProperty("day", e.getAsString());
                o.addProperty("startTime", "00:00");
                o.addProperty("entTime", "23:59");
                out.add(o);
            }
            return out;
        });
        // Replaces the whole list, so a missing or empty restTime clears all rest days. Every date
        // is checked before the list is stored, so one bad date leaves the old list in place.
        // Repeated dates are kept once.
        on("decrestaurant/api/restaurant/restDate/set", r -> {
            JsonObject rest = needRest(r.rid());
            JsonArray days = new JsonArray();
            JsonElement given = r.obj().get("restTime");
            if (given != null && given.isJsonArray())
                for (JsonElement e : given.getAsJsonArray()) {
                    if (Store.day(e.getAsString()) == null) throw new ApiError("Bad date: " + e.getAsString());
                    if (!days.contains(e)) days.add(e.getAsString());
                }
            rest.add("_restDates", days);
            return JsonNull.INSTANCE;
        });
        // "N" picks the reopening time from automaticOpenTime. closeForTomorrow reopens at
        // midnight at the start of the next day but records 1 day, and any unknown value falls
        // back to a 2-hour pause.
        on("decrestaurant/wxapi/restaurant/inoroffbusiness", r -> {
            JsonObject rest = needRest(r.rid());
            if ("Y".equals(r.p("inOrOffBusiness"))) {
                setState(rest, "inBusiness");
            } else if ("N".equals(r.p("inOrOffBusiness"))) {
                String when = r.p("automaticOpenTime", "twoHours");
                LocalDateTime now = LocalDateTime.now();
                switch (when) {
                    case "oneDay": pause(rest, now.plusDays(1), 1, "day"); break;
                    case "threeDays": pause(rest, now.plusDays(3), 3, "day"); break;
                    case "closeForTomorrow": pause(rest, LocalDate.now().plusDays(1).atStartOfDay(), 1, "day"); break;
                    default: pause(rest, now.plusHours(2), 2, "hour");
                }
            } else throw new ApiError("inOrOffBusiness must be Y or N");
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/restaurant/reserve/canornot", r -> flag(r, "canReserve", "canReserve", true));
        on("decrestaurant/wxapi/restaurant/enjoyinrestaurant/canornot", r -> flag(r, "canEnjoyInRestaurant", "canEnjoyInRestaurant", true));
        on("decrestaurant/wxapi/restaurant/consumetax/haveornot", r -> flag(r, "haveConsumeTax", "haveConsumeTax", false));
        // A negative snooze counts as 0. A value of 0 also removes the end time, so the snooze is
        // off.
        on("decrestaurant/wxapi/restaurant/snooze/update", r -> {
            JsonObject rest = needRest(r.rid());
            int m = Math.max(0, r.i("snooze", 0));
            rest.addProperty("_snooze", m);
            if (m > 0) rest.addProperty("_snoozeUntil", LocalDateTime.now().plusMinutes(m).format(Store.DT));
            else rest.remove("_snoozeUntil");
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/restaurant/order/qrcode", r -> qr(st.baseUrl + "h5/order?restaurantId=" + s(needRest(r.rid()), "restaurantId")));
        on("decrestaurant/wxapi/restaurant/h5/qrcode", r -> {
            JsonObject rest = needRest(r.p("id", r.rid()));
            return qr(st.baseUrl + "h5/" + r.p("type", "restaurant") + "?id=" + s(rest, "restaurantId"));
        });
        tables();
    }

    /**
     * Numeric flags accept only "1" or "0" and are stored as numbers. The others accept only "Y"
     * or "N" and are stored as text. All three callers pass the same name for the parameter and
     * the record key.
     */
    private JsonElement flag(Req r, String param, String key, boolean numeric) {
        JsonObject rest = needRest(r.rid());
        String v = r.p(param, "");
        if (numeric) {
            if (!v.equals("1") && !v.equals("0")) throw new ApiError(param + " must be 1 or 0");
            rest.addProperty(key, Integer.parseInt(v));
        } else {
            if (!v.equals("Y") && !v.equals("N")) throw new ApiError(param + " must be Y or N");
            rest.addProperty(key, v);
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Returns the PNG from Images.qrPng as standard Base64, together with the text it encodes, so
     * the app can show or share either.
     */
    private static JsonObject qr(String content) {
        JsonObject o = new JsonObject();
        o.addProperty("base64QRcode", Base64.getEncoder().encodeToString(Images.qrPng(content, 8)));
        o.addProperty("content", content);
        return o;
    }

    private void tables() {
        // Builds one entry per table type of the restaurant, with that type's tables under
        // itemTabs. Tables are matched to a type by comparing the ids as strings, because
        // tableTypeId is stored as a number.
        on("decrestaurant/wxapi/restaurant/table/selectTableByRestaurantIdAndTypeId", r -> {
            String rid = r.rid();
            String name = s(needRest(rid), "restaurantName");
            JsonArray out = new JsonArray();
            for (JsonObject type : st.list("tableTypes", t -> rid.equals(s(t, "restaurantId")))) {
                JsonObject bean = new JsonObject(), tt = new JsonObject();
                tt.addProperty("id", i(type, "id"));
                tt.addProperty("tableTypeName", s(type, "tableTypeName"));
                tt.addProperty("restaurantId", s(type, "restaurantId"));
                tt.addProperty("restaurantName", name);
                bean.add("tableType", tt);
                JsonArray items = new JsonArray();
                for (JsonObject t : st.list("tables", x -> s(x, "tableTypeId").equals(s(type, "id")))) {
                    JsonObject it = new JsonObject();
                    it.addProperty("id", i(t, "id"));
                    it.addProperty("tableNumber", s(t, "tableNumber"));
                    it.addProperty("maxCapacity", s(t, "maxCapacity"));
                    it.addProperty("restaurantId", s(type, "restaurantId"));
                    it.addProperty("restaurantName", name);
                    it.addProperty("tableTypeName", s(type, "tableTypeName"));
                    items.add(it);
                }
                bean.add("itemTabs", items);
                out.add(bean);
            }
            return out;
        });
        // The copies are taken before any write. On an ApiError the live arrays are refilled in
        // place from them, and the error is then rethrown so the app still sees the message.
        on("decrestaurant/wxapi/restaurant/table/addOrUpdateTable", r -> {
            // all or nothing: a refused row leaves the stored tables as they were
            JsonArray types = st.arr("tableTypes").deepCopy(), tables = st.arr("tables").deepCopy();
            try {
                return saveTables(r);
            } catch (ApiError e) {
                restore(st.arr("tableTypes"), types);
                restore(st.arr("tables"), tables);
                throw e;
            }
        });
        // The type's tables are removed before the type itself, so no table is left pointing at a
        // deleted type.
        on("decrestaurant/wxapi/restaurant/table/deleteTableType", r -> {
            JsonObject type = st.find("tableTypes", "id", r.p("tableTypeId"));
            if (type == null) throw new ApiError("Table type not found");
            for (JsonObject t : st.list("tables", x -> s(x, "tableTypeId").equals(s(type, "id")))) st.remove("tables", t);
            st.remove("tableTypes", type);
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/restaurant/table/deleteTable", r -> {
            JsonObject t = st.find("tables", "id", r.p("tableId"));
            if (t == null) throw new ApiError("Table not found");
            st.remove("tables", t);
            return JsonNull.INSTANCE;
        });
    }


    /**
     * Empties and refills the same array instance rather than replacing it, so the Store keeps the
     * object that st.arr returns.
     */
    private static void restore(JsonArray live, JsonArray saved) {
        while (live.size() > 0) live.remove(0);
        live.addAll(saved);
    }

    /**
     * Handles each posted table type in turn. A type is found by its id, and a missing or unknown
     * id creates a new type with a fresh id. Its tables come from itemTabs or, failing that,
     * tableList. Without either, only the type is saved. Tables are written as they are read,
     * which is why the caller must undo them on an error.
     */
    private JsonElement saveTables(Req r) {
        if (!r.body.isJsonArray()) throw new ApiError("A list of table types is expected");
        for (JsonElement e : r.body.getAsJsonArray()) {
            JsonObject bean = e.getAsJsonObject();
            JsonObject tt = bean.has("tableType") && bean.get("tableType").isJsonObject() ? bean.getAsJsonObject("tableType") : new JsonObject();
            String name = s(tt, "tableTypeName").trim();
            if (name.isEmpty()) throw new ApiError("Please enter the table type name");
            // A type with no restaurantId of its own belongs to the caller account's restaurant.
            String rid = s(tt, "restaurantId").isEmpty() ? s(r.account, "restaurantId") : s(tt, "restaurantId");
            JsonObject type = s(tt, "id").isEmpty() ? null : st.find("tableTypes", "id", String.valueOf(i(tt, "id")));
            if (type == null) {
                type = new JsonObject();
                type.addProperty("id", st.newId());
                type.addProperty("restaurantId", rid);
                st.arr("tableTypes").add(type);
            }
            type.addProperty("tableTypeName", name);
            JsonElement items = bean.has("itemTabs") ? bean.get("itemTabs") : bean.get("tableList");
            if (items == null || !items.isJsonArray()) continue;
            for (JsonElement x : items.getAsJsonArray()) {
                JsonObject it = x.getAsJsonObject();
                String num = s(it, "tableNumber").trim();
                if (num.isEmpty()) throw new ApiError("Please enter the table number");
                JsonObject t = s(it, "id").isEmpty() ? null : st.find("tables", "id", String.valueOf(i(it, "id")));
                String typeRid = s(type, "restaurantId");
                // Table numbers are unique per restaurant, ignoring case, across all its types.
                // The table being edited is skipped, so saving it under its own number passes.
                // Tables saved earlier in the same request already count, so two rows "A1" and
                // "a1" for one restaurant are refused.
                for (JsonObject other : st.list("tables", o -> num.equalsIgnoreCase(s(o, "tableNumber"))))
                    if (other != t && typeRid.equals(s(st.find("tableTypes", "id", s(other, "tableTypeId")), "restaurantId")))
                        throw new ApiError("Table " + num + " already exists");
                if (t == null) {
                    t = new JsonObject();
                    t.addProperty("id", st.newId());
                    st.arr("tables").add(t);
                }
                // An existing table is moved to the type it was posted under. A blank capacity
                // becomes "0".
                t.addProperty("tableTypeId", i(type, "id"));
                t.addProperty("tableNumber", num);
                t.addProperty("maxCapacity", s(it, "maxCapacity").isEmpty() ? "0" : s(it, "maxCapacity"));
            }
        }
        return JsonNull.INSTANCE;
    }

    // ================= C: orders =================
    JsonObject needOrder(String id) {
        JsonObject o = st.order(id);
        if (o == null) throw new ApiError("Order not found");
        return o;
    }

    /**
     * today / tomorrow / future for open orders (overdue ones count as today); "past" for finished ones.
     * New orders and bookings still to answer are today's work whatever day they are for: the app
     * lists them under Today only (a later day has no New page).
     */
    static String tab(JsonObject o, boolean finished) {
        if (!finished && "pending".equals(stage(o))) return "today";
        LocalDate d = Store.day(s(o, Store.isBooking(o) ? "dinnerTime" : "deliveryTime"));
        LocalDate today = LocalDate.now();
        if (d == null) return "today";
        if (d.isBefore(today)) return finished ? "past" : "today";
        if (d.equals(today)) return "today";
        return d.equals(today.plusDays(1)) ? "tomorrow" : "future";
    }

    /** pending (new orders, bookings to answer), accepted (in progress) or complete; "" for the rest. */
    static String stage(JsonObject o) {
        if (Store.isBooking(o)) {
            switch (s(o, "status")) {
                case "1": return "pending";
                case "2": return "accepted";
                case "3": return "complete";
                default: return "";
            }
        }
        int st = i(o, "orderStatus");
        if (st == 2) return "pending";
        if (st == 4 || st == 6 || st == 7) return "accepted";
        return st == 9 ? "complete" : "";
    }

    /** The orders and bookings of the request's restaurant in the delivery lists or (orderType=scan_tastech) the dine-in lists. */
    private List<JsonObject> scope(Req r) {
        String rid = r.rid();
        boolean dineIn = "scan_tastech".equals(r.p("orderType"));
        return st.list("orders", o -> rid.equals(s(o, "restaurantId")) && !"seckillProduct".equals(s(o, "orderType"))
                && dineIn == "scan_tastech".equals(s(o, "orderType")));
    }

    /**
     * The sort key is the raw text, so lists sort correctly only while every time uses the same
     * format.
     */
    private static String when(JsonObject o) {
        return s(o, Store.isBooking(o) ? "dinnerTime" : "deliveryTime");
    }

    /**
     * Pages start at 1, and page 0 or below reads as the first page. With a size of 20, page 2
     * holds items 20 to 39, and a page past the end is empty.
     */
    private static JsonArray page(List<JsonObject> l, int page, int size) {
        JsonArray a = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int k = from; k < Math.min(l.size(), from + size); k++) a.add(l.get(k));
        return a;
    }

    private List<JsonObject> pending(Req r, String tab) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : scope(r)) if ("pending".equals(stage(o)) && tab(o, false).equals(tab)) l.add(o);
        l.sort(Comparator.comparing(Api::when));
        return l;
    }

    private List<JsonObject> accepted(Req r, String tab) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : scope(r)) if ("accepted".equals(stage(o)) && tab(o, false).equals(tab)) l.add(o);
        l.sort(Comparator.comparing(Api::when));
        return l;
    }

    private void orders() {
        // Counts come from the same stage() and tab() rules as the lists, so badges match what the
        // lists show. Completed orders are placed with finished=true, so one from an earlier day
        // counts as past and shows in none of the three tabs.
        on("decrestaurant/wxapi/order/restaurant/list/size", r -> {
            JsonObject c = new JsonObject();
            for (String t : new String[]{"today", "tomorrow", "future"}) {
                int p = 0, a = 0, done = 0;
                for (JsonObject o : scope(r)) {
                    String stg = stage(o);
                    if (stg.equals("pending") && tab(o, false).equals(t)) p++;
                    if (stg.equals("accepted") && tab(o, false).equals(t)) a++;
                    if (stg.equals("complete") && tab(o, true).equals(t)) done++;
                }
                c.addProperty(t + "_pendingListSize", p);
                c.addProperty(t + "_acceptedListSize", a);
                c.addProperty(t + "_completeListSize", done);
            }
            return c;
        });
        on("decrestaurant/wxapi/order/reservation/pending/list", r ->
                page(pending(r, r.p("timeTabType", "today")), r.i("pageNumber", 1), PAGE));
        // The counts are taken over every accepted entry of the tab before the filters apply, so
        // the filter badges do not shrink when one filter is chosen. Bookings count toward
        // allCount only, and any filter drops them. Filters compare the stored values as text, so
        // orderStatus "6" matches a stored 6.
        on("decrestaurant/wxapi/order/reservation/processed/list/v2", r -> {
            List<JsonObject> all = accepted(r, r.p("timeTabType", "today"));
            String os = r.p("orderStatus", ""), ds = r.p("deliveryStatus", ""), dt = r.p("deliveryType", "");
            List<JsonObject> shown = new ArrayList<>();
            int noDriver = 0, driver = 0, picked = 0, self = 0, arrived = 0;
            for (JsonObject o : all) {
                boolean b = Store.isBooking(o);
                if (!b) {
                    int status = i(o, "orderStatus");
                    if (status == 4) noDriver++;
                    if (status == 6) driver++;
                    if (status == 7) picked++;
                    if ("SELF_PICKUP".equals(s(o, "deliveryType"))) self++;
                    if (i(o, "deliveryStatus") == 1) arrived++;
                }
                if (!os.isEmpty() && (b || !s(o, "orderStatus").equals(os))) continue;
                if (!ds.isEmpty() && (b || !s(o, "deliveryStatus").equals(ds))) continue;
                if (!dt.isEmpty() && (b || !s(o, "deliveryType").equals(dt))) continue;
                shown.add(o);
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("allCount", String.valueOf(all.size()));
            bean.addProperty("noDriverCount", String.valueOf(noDriver));
            bean.addProperty("haveDriverCount", String.valueOf(driver));
            bean.addProperty("dishPickedCount", String.valueOf(picked));
            bean.addProperty("selfPickupCount", String.valueOf(self));
            bean.addProperty("arrivedCount", String.valueOf(arrived));
            bean.add("orderList", page(shown, r.i("pageNumber", 1), PAGE));
            return bean;
        });
        // orderDate takes precedence over timeTabType. The key matches part of orderSn ignoring
        // case, the whole tableNo ignoring case, or part of the transaction id. Results come
        // newest first.
        on("decrestaurant/wxapi/order/reservation/completed/list", r -> {
            String tabWanted = r.p("timeTabType"), date = r.p("orderDate"), key = r.p("orderNoOrTableNo", "").trim();
            boolean refundedOnly = "Y".equals(r.p("refundOrderFlag"));
            LocalDate onDay = null;
            if (date != null && !date.isBlank()) {
                try {
                    // Only the first ten characters are parsed, with pattern yyyy-M-d, so both
                    // padded and unpadded month and day parse, and a timestamp with a full
                    // yyyy-MM-dd date start is cut to its date.
                    onDay = LocalDate.parse(date.trim().substring(0, Math.min(10, date.trim().length())), DateTimeFormatter.ofPattern("yyyy-M-d"));
                } catch (Exception e) {
                    throw new ApiError("Bad date: " + date);
                }
            }
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : scope(r)) {
                if (!"complete".equals(stage(o))) continue;
                if (onDay != null) {
                    if (!onDay.equals(Store.day(when(o)))) continue;
                } else if (tabWanted != null && !tabWanted.isEmpty() && !tab(o, true).equals(tabWanted)) continue;
                if (refundedOnly && !refunded(o)) continue;
                if (!key.isEmpty() && !(s(o, "orderSn").toLowerCase().contains(key.toLowerCase())
                        || s(o, "tableNo").equalsIgnoreCase(key) || s(o, "orderTransactionId").contains(key))) continue;
                l.add(o);
            }
            l.sort(Comparator.comparing(Api::when).reversed());
            return page(l, r.i("pageNumber", 1), PAGE);
        });
        // Looks the order up by id across all restaurants, and gives an empty list rather than an
        // error when nothing matches.
        on("decrestaurant/wxapi/order/processed/list", r -> {
            JsonArray a = new JsonArray();
            JsonObject o = st.order(r.p("orderTransactionId"));
            if (o != null) a.add(o);
            return a;
        });
        // Spaces are removed from the id, so a grouped number typed with spaces still matches. An
        // order of another restaurant, or a seckill order, gives an empty list.
        on("decrestaurant/api/stop/order/processed/list", r -> {
            JsonArray a = new JsonArray();
            JsonObject o = st.order(r.p("orderTransactionId", "").replace(" ", ""));
            if (o != null && s(o, "restaurantId").equals(r.rid()) && !"seckillProduct".equals(s(o, "orderType"))) a.add(o);
            return a;
        });
        // Keys the order lacks come out as JSON null. The restaurant's delivery fee is 0 for
        // platform "1001", and issueType is only echoed back.
        on("decrestaurant/wxapi/order/detail/single/restaurant", r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            JsonObject d = new JsonObject();
            for (String k : new String[]{"orderTransactionId", "orderSn", "payAmount", "orderDishLists", "orderTimeHHmm", "dishAmount", "orderPromotionList"})
                d.add(k, o.get(k));
            d.addProperty("packageFee", Store.money(d(o, "packageFee")));
            d.addProperty("consumeTax", Store.money(d(o, "consumeTax")));
            d.addProperty("deliveryFeeRestaurant", Store.money("1001".equals(s(o, "deliveryPlatform")) ? 0 : d(o, "deliveryFee")));
            d.addProperty("cancelTime", s(o, "cancelTime"));
            d.addProperty("cancelReason", s(o, "cancelReason"));
            d.addProperty("issueType", r.p("issueType", ""));
            return d;
        });
        // Exactly four characters are required after trimming. An empty restaurant id searches
        // every restaurant. Bookings are excluded, and the newest order comes first.
        on("decrestaurant/wxapi/order/search/by/sn", r -> {
            String sn = r.p("orderSn", "").trim();
            if (sn.length() != 4) throw new ApiError("Please enter the 4-character order number");
            String rid = r.rid();
            List<JsonObject> l = st.list("orders", o -> !Store.isBooking(o) && sn.equalsIgnoreCase(s(o, "orderSn"))
                    && (rid.isEmpty() || rid.equals(s(o, "restaurantId"))));
            l.sort(Comparator.comparing(Api::when).reversed());
            JsonArray a = new JsonArray();
            l.forEach(a::add);
            return a;
        });
        // Only a new order (status 2) can be accepted. The pick-up time is now plus prepareTime,
        // which defaults to 20. When delivery is due on a later day, it is the due time minus
        // prepareTime instead, so a delivery tomorrow at 12:00 with 20 minutes gives 11:40 and is
        // shown with its date. A same-day time is shown as hours and minutes.
        on("decrestaurant/wxapi/order/dish/cookstart", r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            if (i(o, "orderStatus") != 2)
                throw new ApiError(i(o, "orderStatus") == 10 ? "The order was cancelled" : "The order has already been accepted");
            int prep = r.i("prepareTime", 20);
            LocalDateTime due = Store.time(s(o, "deliveryTime"));
            LocalDateTime pick = LocalDateTime.now().plusMinutes(prep);
            if (due != null && due.toLocalDate().isAfter(LocalDate.now())) pick = due.minusMinutes(prep);
            String pickText = pick.toLocalDate().equals(LocalDate.now()) ? pick.format(Store.HM) : pick.format(Store.DT);
            o.addProperty("orderStatus", 4);
            o.addProperty("dishPickTime", pickText);
            o.addProperty("_acceptedAt", Store.now());
            o.addProperty("_acceptedBy", s(r.account, "userId"));
            if ("Y".equals(r.p("isRestaurantDelivery"))) {
                o.addProperty("belongTo", s(o, "restaurantId"));
                o.addProperty("deliveryPlatform", "1004");
            }
            // Runs after the status change so the description fields follow the new status.
            Store.refreshDescs(o);
            JsonObject res = new JsonObject();
            res.addProperty("dishPickUpTime", pickText);
            return res;
        });
        // Unknown ids in the comma list are skipped. The call fails only when none of them is
        // found.
        on("decorder/wxapi/order/notify/restaurant/accept", r -> {
            int n = 0;
            for (String id : r.p("orderIdList", "").split(",")) {
                JsonObject o = st.order(id.trim());
                if (o != null) {
                    o.addProperty("_reminderConfirmedAt", Store.now());
                    n++;
                }
            }
            if (n == 0) throw new ApiError("Order not found");
            return JsonNull.INSTANCE;
        });
        // Shared by two paths. Unlike the tastech operation, it refuses an order that is already
        // paid.
        Handler paid = r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            if (i(o, "payStatus") == 1) throw new ApiError("The order is already paid");
            markPaid(o, r);
            return JsonNull.INSTANCE;
        };
        on("decrestaurant/wxapi/order/paid/superuser", paid);
        on("decorder/wxapi/order/restaurant/vip/updateOrderToPaidSuperUser", paid);
        // Any payStatus other than "1" succeeds without changing the order.
        on("decrestaurant/wxapi/crm/order/operation", r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            if ("1".equals(r.p("payStatus"))) {
                if (i(o, "payStatus") == 1) throw new ApiError("The order is already paid");
                markPaid(o, r);
            }
            return JsonNull.INSTANCE;
        });
        // The target status defaults to 9. Completed and cancelled orders are final. A new order
        // may skip straight to completed only when it is a self-pickup, and other target statuses
        // are written unchecked. Paying here silently skips an order already paid.
        on("decrestaurant/wxapi/tastech/order/operation", r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            int to = r.i("orderStatus", 9);
            int now = i(o, "orderStatus");
            if (now == 9) throw new ApiError("The order has already been completed");
            if (now == 10) throw new ApiError("The order was cancelled");
            if (to == 9 && now == 2 && !"SELF_PICKUP".equals(s(o, "deliveryType"))) throw new ApiError("Accept the order first");
            o.addProperty("orderStatus", to);
            if (to == 9) o.addProperty("_completedAt", Store.now());
            if ("1".equals(r.p("payStatus")) && i(o, "payStatus") != 1) markPaid(o, r);
            Store.refreshDescs(o);
            return JsonNull.INSTANCE;
        });
        on("decaftersale/api/aftersale/merchantSubmitAftersale", this::refund);
        // A delivery order must have a rider (status 6). A self-pickup may also be ready right
        // after acceptance, at status 4.
        on("decrestaurant/wxapi/order/reminder", r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            boolean self = "SELF_PICKUP".equals(s(o, "deliveryType"));
            if (!(i(o, "orderStatus") == 6 || (self && i(o, "orderStatus") == 4))) throw new ApiError("The order is not waiting for pick-up");
            o.addProperty("_foodReadyAt", Store.now());
            o.addProperty("orderStatusDesc", self ? "Ready for pick-up" : "Food ready");
            return JsonNull.INSTANCE;
        });
        // The order number is stored as given, without checking that such an order exists.
        on("decrestaurant/wxapi/order/issue/log", r -> {
            String sn = r.p("orderSn", ""), text = r.p("issueLog", "");
            if (text.isBlank()) throw new ApiError("Please describe the issue");
            JsonObject log = new JsonObject();
            log.addProperty("orderSn", sn);
            log.addProperty("issueLog", text);
            log.addProperty("userId", s(r.account, "userId"));
            log.addProperty("time", Store.now());
            st.arr("issueLogs").add(log);
            return JsonNull.INSTANCE;
        });
    }

    /**
     * Either the per-dish refund status is set, or at least one refund entry exists.
     */
    static boolean refunded(JsonObject o) {
        return i(o, "orderDishRefundStatus") > 0 || (o.has("orderRefundList") && o.getAsJsonArray("orderRefundList").size() > 0);
    }

    private void markPaid(JsonObject o, Req r) {
        o.addProperty("payStatus", 1);
        o.addProperty("payTime", Store.now());
        o.addProperty("_paidMarkedBy", s(r.account, "userId"));
        Store.refreshDescs(o);
    }

    /**
     * Only paid orders with a reason can be refunded. Without items, everything still unrefunded
     * on each line is refunded. Otherwise the quantities are summed per orderItemId, negatives
     * count as 0, and each is capped at what is left. For example, dishCount 3 with 1 refunded and
     * a request for 5 refunds 2, worth twice dishPrice. The order status becomes 2 when every line
     * is fully refunded, and 1 otherwise.
     */
    private JsonElement refund(Req r) {
        JsonObject b = r.obj();
        JsonObject o = needOrder(s(b, "orderId"));
        if (i(o, "payStatus") != 1) throw new ApiError("Only a paid order can be refunded");
        String reason = s(b, "refundReason");
        if (reason.isBlank()) throw new ApiError("Please give a refund reason");
        Map<String, Integer> want = new HashMap<>();
        if (b.has("items") && b.get("items").isJsonArray())
            for (JsonElement e : b.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                want.merge(s(it, "orderItemId"), Math.max(0, i(it, "quantity")), Integer::sum);
            }
        double amount = 0;
        boolean all = true;
        for (JsonElement e : o.getAsJsonArray("orderDishLists")) {
            JsonObject l = e.getAsJsonObject();
            int left = i(l, "dishCount") - i(l, "refundDishCount");
            int q = want.isEmpty() ? left : Math.min(left, want.getOrDefault(s(l, "id"), 0));
            if (q > 0) {
                // Each line's share is rounded before it is added, and the total is rounded again
                // at the end.
                double a = Store.r2(q * d(l, "dishPrice"));
                amount += a;
                l.addProperty("refundDishCount", i(l, "refundDishCount") + q);
                l.addProperty("refundStatus", "Refunded");
                if (!l.has("orderDishRefundInfo")) l.add("orderDishRefundInfo", new JsonObject());
                JsonObject info = l.getAsJsonObject("orderDishRefundInfo");
                info.addProperty("dishRefundCount", i(l, "refundDishCount"));
                info.addProperty("dishRefundAmount", Store.r2(d(info, "dishRefundAmount") + a));
                info.addProperty("dishRefundStatus", 1);
                info.addProperty("dishRefundMethod", 2);
            }
            if (i(l, "refundDishCount") < i(l, "dishCount")) all = false;
        }
        if (amount <= 0) throw new ApiError("Nothing left to refund");
        amount = Store.r2(amount);
        JsonObject entry = new JsonObject();
        entry.addProperty("refundType", "2");
        entry.addProperty("createdBy", s(r.account, "nickName"));
        entry.addProperty("refundTime", Store.now());
        entry.addProperty("reason", reason);
        entry.addProperty("refundAmount", amount);
        o.getAsJsonArray("orderRefundList").add(entry);
        o.addProperty("orderDishRefundStatus", all ? 2 : 1);
        o.addProperty("_refundAmount", Store.r2(d(o, "_refundAmount") + amount));
        JsonObject res = new JsonObject();
        res.addProperty("refundAmount", amount);
        return res;
    }

    // ================= D: riders =================
    private static final Set<String> THIRD_PARTY = Set.of("all", "lalaMove", "FlashEx", "KinShun", "milkRun");

    private void delivery() {
        // Takes the first online rider of the order's restaurant who has no order at status 6 or
        // 7. When none is free, the order stays at status 4 and is only marked as looking for a
        // rider.
        on("decdelivery/wxapi/order/delivery/pickdish/deliveryman/v3", r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            if (i(o, "orderStatus") != 4) throw new ApiError("A rider can only be requested for an accepted order without rider");
            String rid = s(o, "restaurantId");
            JsonObject rider = null;
            for (JsonObject x : st.list("riders", x -> rid.equals(s(x, "_restaurantId")) && "Y".equals(s(x, "isOnline"))))
                if (busyOrders(s(x, "userId")).isEmpty()) {
                    rider = x;
                    break;
                }
            o.addProperty("_pickupRequestedAt", Store.now());
            if (rider == null) {
                o.addProperty("deliveryStatusDesc", "Looking for a rider");
            } else assign(o, rider, "");
            return JsonNull.INSTANCE;
        });
        // Names are matched ignoring case, and mobiles by plain substring, which still works
        // because the query was lower-cased and digits are unaffected. An empty query lists every
        // rider.
        on("decdelivery/wxapi/delivery/user/working", r -> {
            String q = r.p("mobileOrName", "").trim().toLowerCase();
            JsonArray a = new JsonArray();
            for (JsonObject x : st.list("riders"))
                if (q.isEmpty() || s(x, "name").toLowerCase().contains(q) || s(x, "mobile").contains(q)) {
                    JsonObject o = Store.out(x).getAsJsonObject();
                    if (!THIRD_PARTY.contains(s(x, "userId"))) {
                        int busy = busyOrders(s(x, "userId")).size();
                        o.addProperty("workStatus", !"Y".equals(s(x, "isOnline")) ? "off duty" : busy > 0 ? "delivering (" + busy + ")" : "idle");
                    }
                    a.add(o);
                }
            return a;
        });
        on("decorder/wxapi/order/isDistributedToThirdPart", r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            JsonObject res = new JsonObject();
            res.addProperty("isDistributedToLalaMove", "Y".equals(s(o, "_lalaMove")));
            res.addProperty("isDistributedToMilkRun", "Y".equals(s(o, "_milkRun")));
            return res;
        });
        on("decdelivery/wxapi/order/deliveryman/notreached", r -> {
            JsonArray a = new JsonArray();
            busyOrders(r.p("userId", "")).forEach(a::add);
            return a;
        });
        // Allowed from status 4 through 7, so a rider can also be replaced after pick-up.
        on("decorder/wxapi/order/redistribute", r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            int status = i(o, "orderStatus");
            if (status < 4 || status > 7) throw new ApiError("A rider can only be assigned to an order in progress");
            JsonObject rider = st.find("riders", "userId", r.p("userId"));
            if (rider == null) throw new ApiError("Rider not found");
            assign(o, rider, r.p("deliveryFee", ""));
            JsonObject res = new JsonObject();
            res.addProperty("success", 1);
            return res;
        });
        on("decdelivery/wxapi/order/delivery/lalamove/refno/update", r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            String ref = r.p("lalaMoveRefNo", "").trim();
            if (ref.isEmpty()) throw new ApiError("Please enter the reference number");
            o.addProperty("lalaMoveRefNo", ref);
            return JsonNull.INSTANCE;
        });
    }

    /**
     * A rider is busy while an order carries their id at status 6 (assigned) or 7 (picked up).
     */
    private List<JsonObject> busyOrders(String riderId) {
        return st.list("orders", o -> riderId.equals(s(o, "_riderId")) && (i(o, "orderStatus") == 6 || i(o, "orderStatus") == 7));
    }

    /**
     * Moves an order waiting at status 4 to 6. Orders already at 6 or 7 keep their status and only
     * change rider. The delivery status is reset to 0 each time. A blank fee keeps any fee stored
     * before.
     */
    private void assign(JsonObject o, JsonObject rider, String fee) {
        String id = s(rider, "userId");
        o.addProperty("_riderId", id);
        o.addProperty("deliveryManName", s(rider, "name"));
        o.addProperty("deliveryManMobile", s(rider, "mobile"));
        if (THIRD_PARTY.contains(id)) {
            if (id.equals("lalaMove")) o.addProperty("_lalaMove", "Y");
            if (id.equals("milkRun")) o.addProperty("_milkRun", "Y");
            o.addProperty("deliveryStatusDesc", "Sent to " + s(rider, "name"));
        } else {
            o.addProperty("deliveryStatusDesc", "Rider " + s(rider, "name") + " is on the way");
        }
        if (!fee.isBlank()) {
            try {
                o.addProperty("_riderFee", Double.parseDouble(fee.trim()));
            } catch (NumberFormatException e) {
                throw new ApiError("Bad delivery fee: " + fee);
            }
        }
        if (i(o, "orderStatus") == 4) o.addProperty("orderStatus", 6);
        o.addProperty("deliveryStatus", 0);
        Store.refreshDescs(o);
    }

    // ================= E: bookings =================
    private void bookings() {
        // The booking id comes as a JSON number and is cast to long before the lookup, so 12 and
        // 12.0 both find booking "12". Only a booking still at status 1 can be handled. Status 2
        // accepts it with an optional seat, and 3 rejects it with a required reason.
        on("decrestaurant/wxapi/reservation/processing", r -> {
            JsonObject detail = r.json("reservationDetail").getAsJsonObject();
            JsonObject b = st.booking(String.valueOf((long) d(detail, "id")));
            if (b == null) throw new ApiError("Booking not found");
            if (!"1".equals(s(b, "status"))) throw new ApiError("This booking has already been handled");
            String status = s(detail, "status");
            if ("2".equals(status)) {
                b.addProperty("status", "2");
                b.addProperty("seatPlace", r.p("seatPlace", ""));
            } else if ("3".equals(status)) {
                if (s(detail, "rejectReason").isBlank()) throw new ApiError("Please give a reason");
                b.addProperty("status", "3");
                b.addProperty("rejectReason", s(detail, "rejectReason"));
            } else throw new ApiError("Unknown booking status: " + status);
            b.addProperty("_handledAt", Store.now());
            return JsonNull.INSTANCE;
        });
        // A cancelled booking is refused with the distinct code "2000". Only an accepted booking
        // can then be marked, and only with reservationStatus 3, which records a no-show under the
        // cancelled status.
        on("decrestaurant/api/reserve/changeReservationStatus", r -> {
            JsonObject b = st.booking(r.p("reservationId", ""));
            if (b == null) throw new ApiError("Booking not found");
            if ("3".equals(s(b, "status"))) throw new ApiError("2000", "The booking is already cancelled");
            if (!"2".equals(s(b, "status"))) throw new ApiError("Only an accepted booking can be marked");
            if (r.i("reservationStatus", 0) != 3) throw new ApiError("Unknown reservation status");
            b.addProperty("status", "3");
            b.addProperty("_noShow", true);
            b.addProperty("_handledAt", Store.now());
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/reservation/pending/list", r -> bookingRows(r, "1"));
        on("decrestaurant/wxapi/reservation/processed/list", r -> bookingRows(r, "2", "3"));
    }

    /**
     * Bookings live in the orders list and are picked out with Store.isBooking. Only the listed
     * fields are sent, and a missing one comes out as JSON null.
     */
    private JsonArray bookingRows(Req r, String... statuses) {
        String rid = r.rid();
        JsonArray a = new JsonArray();
        for (JsonObject b : st.list("orders", o -> Store.isBooking(o) && rid.equals(s(o, "restaurantId"))))
            if (List.of(statuses).contains(s(b, "status"))) {
                JsonObject row = new JsonObject();
                for (String k : new String[]{"id", "restaurantName", "dinnerTime", "reservationPerson", "mobile", "numberOfDiners",
                        "remark", "avatarUrl", "status", "reservationCode", "reservationTime"})
                    row.add(k, b.get(k));
                a.add(row);
            }
        return a;
    }

    // ================= F: dishes and categories =================
    private JsonObject needDish(String id) {
        JsonObject d = st.dish(id);
        if (d == null) throw new ApiError("Dish not found");
        return d;
    }

    private JsonObject dishOut(JsonObject d) {
        JsonObject o = Store.out(d).getAsJsonObject();
        o.addProperty("categoryName", s(st.category(s(d, "categoryId")), "categoryName"));
        return o;
    }

    /**
     * Categories come ordered by seqN, lowest first.
     */
    private List<JsonObject> categories(String rid) {
        List<JsonObject> l = st.list("categories", c -> rid.equals(s(c, "restaurantId")));
        l.sort(Comparator.comparingInt(c -> i(c, "seqN")));
        return l;
    }

    /**
     * The ids are sent as numbers. dishCount counts every dish of the category, on sale or not.
     */
    private JsonObject categoryOut(JsonObject c) {
        JsonObject o = Store.out(c).getAsJsonObject();
        o.addProperty("categoryId", i(c, "categoryId"));
        o.addProperty("restaurantId", i(c, "restaurantId"));
        Store.def(o, "categoryNameEn", s(c, "categoryName"));
        Store.def(o, "status", "1");
        o.addProperty("dishCount", st.list("dishes", d -> s(d, "categoryId").equals(s(c, "categoryId"))).size());
        return o;
    }

    private void dishes() {
        // isOnSale "N" lists the dishes taken off sale, and any other value lists those on sale.
        // Dishes are ordered by sortWeight, lowest first. Empty categories are still sent for the
        // on-sale list but dropped from the off-sale one.
        on("decrestaurant/wxapi/restaurant/onSale/dishs", r -> {
            boolean onSale = !"N".equals(r.p("isOnSale", "Y"));
            JsonArray out = new JsonArray();
            for (JsonObject c : categories(r.rid())) {
                JsonArray dl = new JsonArray();
                List<JsonObject> ds = st.list("dishes", d -> s(d, "categoryId").equals(s(c, "categoryId"))
                        && "Y".equals(s(d, "isOnSale")) == onSale);
                ds.sort(Comparator.comparingDouble(d -> d(d, "sortWeight")));
                for (JsonObject d : ds) dl.add(dishOut(d));
                if (!onSale && dl.size() == 0) continue;
                JsonObject row = new JsonObject();
                row.add("category", categoryOut(c));
                row.addProperty("categoryNameEn", s(c, "categoryNameEn").isEmpty() ? s(c, "categoryName") : s(c, "categoryNameEn"));
                row.add("dishList", dl);
                out.add(row);
            }
            return out;
        });
        // An empty keyword returns nothing rather than every dish. Name, English name and keywords
        // are all matched ignoring case.
        on("decrestaurant/wxapi/restaurant/search/dishs", r -> {
            String rid = r.rid(), k = r.p("keyword", "").trim().toLowerCase();
            JsonArray a = new JsonArray();
            if (k.isEmpty()) return a;
            for (JsonObject d : st.list("dishes", d -> rid.equals(s(d, "restaurantId"))))
                if (s(d, "dishName").toLowerCase().contains(k) || s(d, "dishNameEn").toLowerCase().contains(k)
                        || s(d, "keywords").toLowerCase().contains(k)) a.add(dishOut(d));
            return a;
        });
        on("decrestaurant/wxapi/restaurant/dish/offloading", r -> {
            needDish(r.p("dishId")).addProperty("isOnSale", "N");
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/restaurant/dish/reloading", r -> {
            needDish(r.p("dishId")).addProperty("isOnSale", "Y");
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/restaurant/dish/delete", r -> {
            st.remove("dishes", needDish(r.p("dishId")));
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/restaurant/dish/info/get", r -> dishOut(needDish(r.p("dishId"))));
        // writeDish runs before the dish is added, so a refused dish is never stored.
        on("decrestaurant/wxapi/restaurant/dish/save/v2", r -> {
            JsonObject b = r.obj(), d = new JsonObject();
            d.addProperty("dishId", st.newId());
            d.addProperty("restaurantId", Integer.parseInt(r.rid()));
            writeDish(d, b);
            st.arr("dishes").add(d);
            JsonObject res = new JsonObject();
            res.addProperty("dishId", i(d, "dishId"));
            return res;
        });
        on("decrestaurant/wxapi/restaurant/dish/update/v2", r -> {
            JsonObject b = r.obj();
            writeDish(needDish(s(b, "dishId")), b);
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/restaurant/dish/category", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : categories(r.rid())) a.add(categoryOut(c));
            return a;
        });
        // The restaurant is taken from categoryInfo, or else from the request. A restaurant holds
        // at most 20 categories. Without seqN a new category goes last, so with 3 categories it
        // gets 4.
        on("decrestaurant/wxapi/restaurant/dish/category/save", r -> {
            JsonObject info = r.json("categoryInfo").getAsJsonObject();
            String rid = s(info, "restaurantId").isEmpty() ? r.rid() : s(info, "restaurantId");
            needRest(rid);
            if (s(info, "categoryName").isBlank()) throw new ApiError("Please enter the category name");
            if (categories(rid).size() >= 20) throw new ApiError("At most 20 categories");
            JsonObject c = new JsonObject();
            c.addProperty("categoryId", st.newId());
            c.addProperty("restaurantId", Integer.parseInt(rid));
            c.addProperty("categoryName", s(info, "categoryName"));
            c.addProperty("categoryNameEn", s(info, "categoryNameEn"));
            c.addProperty("seqN", info.has("seqN") ? i(info, "seqN") : categories(rid).size() + 1);
            c.addProperty("status", "1");
            st.arr("categories").add(c);
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/restaurant/dish/category/update", r -> {
            JsonObject info = r.json("categoryInfo").getAsJsonObject();
            JsonObject c = st.category(String.valueOf(i(info, "categoryId")));
            if (c == null) throw new ApiError("Category not found");
            if (s(info, "categoryName").isBlank()) throw new ApiError("Please enter the category name");
            c.addProperty("categoryName", s(info, "categoryName"));
            if (info.has("categoryNameEn")) c.addProperty("categoryNameEn", s(info, "categoryNameEn"));
            if (info.has("seqN")) c.addProperty("seqN", i(info, "seqN"));
            return JsonNull.INSTANCE;
        });
        // Refused while any dish, on sale or not, still belongs to the category.
        on("decrestaurant/wxapi/restaurant/dish/category/delete", r -> {
            JsonObject c = st.category(r.p("categoryId"));
            if (c == null) throw new ApiError("Category not found");
            if (!st.list("dishes", d -> s(d, "categoryId").equals(s(c, "categoryId"))).isEmpty())
                throw new ApiError("Remove the dishes of this category first");
            st.remove("categories", c);
            return JsonNull.INSTANCE;
        });
        // Entries naming an unknown category are skipped without an error.
        on("decrestaurant/wxapi/restaurant/dish/category/seq/adjust", r -> {
            JsonElement list = r.json("categoryList");
            if (!list.isJsonArray()) throw new ApiError("A list of categories is expected");
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject();
                JsonObject c = st.category(String.valueOf(i(x, "categoryId")));
                if (c != null) c.addProperty("seqN", i(x, "seqN"));
            }
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/restaurant/dish/tag/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement t : st.arr("dishTags")) {
                JsonObject o = new JsonObject();
                o.addProperty("name", t.getAsString());
                a.add(o);
            }
            return a;
        });
        on("decrestaurant/api/crm/premium/by/restaurantId", r -> new JsonPrimitive(d(needRest(r.rid()), "_premium")));
    }

    /** Copies a posted dish (save or update) into the stored DishInfo record. */
    private void writeDish(JsonObject d, JsonObject b) {
        String name = s(b, "dishName").trim();
        if (name.isEmpty()) throw new ApiError("Please enter the dish name");
        JsonObject cat = st.category(String.valueOf(i(b, "categoryId")));
        if (cat == null || !s(cat, "restaurantId").equals(s(d, "restaurantId"))) throw new ApiError("Please choose a category");
        double price;
        try {
            price = Double.parseDouble(s(b, "dishPrice").trim());
        } catch (NumberFormatException e) {
            throw new ApiError("Please enter the price");
        }
        d.addProperty("categoryId", i(cat, "categoryId"));
        d.addProperty("dishName", name);
        d.addProperty("dishNameEn", s(b, "dishNameEn").isBlank() ? name : s(b, "dishNameEn"));
        d.addProperty("dishPrice", Store.r2(price));
        // no old price (the app sends 0.0 for a blank one) is kept as none, as the editor shows it
        if (d(b, "oldDishPrice") > 0) d.addProperty("oldDishPrice", Store.r2(d(b, "oldDishPrice")));
        else d.remove("oldDishPrice");
        d.addProperty("dishRestaurantPrice", s(b, "dishRestaurantPrice").isBlank() ? Store.money(price) : s(b, "dishRestaurantPrice"));
        d.addProperty("inRestaurantPrice", s(b, "inRestaurantPrice"));
        d.addProperty("prepareTime", b.has("prepareTime") ? i(b, "prepareTime") : 10);
        for (String k : new String[]{"dishBrief", "dishBriefEn", "keywords", "pictureLabel", "type", "dishImgs", "dishThumbs"})
            d.addProperty(k, s(b, k));
        if (s(d, "type").isEmpty()) d.addProperty("type", "FIXED");
        if (s(d, "dishThumbs").isEmpty()) d.addProperty("dishThumbs", s(d, "dishImgs"));
        // isOnSale changes only when the request sends it, so a plain edit does not put a dish
        // back on sale or take it off.
        if (b.has("isOnSale") && !s(b, "isOnSale").isEmpty()) d.addProperty("isOnSale", s(b, "isOnSale"));
        if (b.has("sortWeight")) d.addProperty("sortWeight", d(b, "sortWeight"));
        d.add("detailList", b.has("detailList") && b.get("detailList").isJsonArray() ? b.get("detailList").deepCopy() : new JsonArray());
        d.add("items", b.has("items") && b.get("items").isJsonArray() ? b.get("items").deepCopy() : new JsonArray());
        st.completeDish(d);
    }

    // ================= H: vouchers and write-off =================
    private JsonObject promotion(String id) {
        JsonObject p = st.find("vouchers", "promotionId", id);
        if (p == null) throw new ApiError("Voucher not found");
        return p;
    }

    /** A voucher code by what the app sends: the 12-char code, its last 8 chars, or those without leading zeros. */
    private JsonObject code(String given) {
        String g = given == null ? "" : given.replace(" ", "").replace("-", "").trim();
        if (g.isEmpty()) return null;
        for (JsonObject c : st.list("voucherCodes"))
            if (g.equals(s(c, "vid")) || g.equals(shortCode(s(c, "vid")))) return c;
        if (g.length() == 12) g = g.substring(4);
        String stripped = g.replaceFirst("^0+(?=.)", "");
        for (JsonObject c : st.list("voucherCodes")) if (stripped.equals(shortCode(s(c, "vid")))) return c;
        return null;
    }

    /**
     * Drops the first four characters of a 12-character code, then any leading zeros, always
     * keeping one character. "123400000567" gives "567", and "123400000000" gives "0".
     */
    static String shortCode(String vid) {
        String tail = vid.length() == 12 ? vid.substring(4) : vid;
        return tail.replaceFirst("^0+(?=.)", "");
    }

    /**
     * Refunded codes count as neither sold nor used.
     */
    private JsonObject voucherInfo(JsonObject p) {
        JsonObject o = new JsonObject();
        String id = s(p, "promotionId");
        List<JsonObject> codes = st.list("voucherCodes", c -> id.equals(s(c, "promotionId")) && !"Y".equals(s(c, "isRefund")));
        for (String k : new String[]{"vouchersName", "promotionId", "givenAmount", "purchasePrice", "totalNumber", "useRules", "couponType"})
            o.add(k, p.get(k));
        o.addProperty("sellTotal", codes.size());
        o.addProperty("useTotal", (int) codes.stream().filter(c -> "Y".equals(s(c, "isUsed"))).count());
        o.add("productList", p.has("productList") ? p.get("productList") : new JsonArray());
        o.add("moreRules", p.has("moreRules") ? p.get("moreRules") : new JsonArray());
        return o;
    }

    /**
     * The count is at least 1. A 12-character code is shown in groups of four. A refunded code
     * shows REFUNDED even if it was also used.
     */
    private JsonObject logInfo(JsonObject c, JsonObject p) {
        JsonObject o = new JsonObject();
        String vid = s(c, "vid");
        for (String k : new String[]{"nickName", "orderTime", "userHeadImg", "useTime", "isUsed", "orderTransactionId"}) o.addProperty(k, s(c, k));
        o.addProperty("vouchersName", s(p, "vouchersName"));
        o.addProperty("promotionId", s(p, "promotionId"));
        o.addProperty("vouchersCount", String.valueOf(Math.max(1, i(c, "couponCount"))));
        o.addProperty("vouchersCodeId", vid);
        o.addProperty("vouchersCodeIdDesc", vid.length() == 12 ? vid.substring(0, 4) + " " + vid.substring(4, 8) + " " + vid.substring(8) : vid);
        o.addProperty("couponStatus", "Y".equals(s(c, "isRefund")) ? "REFUNDED" : "Y".equals(s(c, "isUsed")) ? "USED" : "UNUSED");
        return o;
    }

    private void vouchers() {
        // The account's own restaurant comes first, then its sub-restaurants without repeats. Ids
        // that no longer resolve are skipped.
        on("decrestaurant/wxapi/restaurant/vouchers/getRestaurantListForVoucher", r -> {
            JsonArray a = new JsonArray();
            List<String> ids = new ArrayList<>();
            ids.add(s(r.account, "restaurantId"));
            if (r.account.has("subRestaurants"))
                for (JsonElement e : r.account.getAsJsonArray("subRestaurants")) if (!ids.contains(e.getAsString())) ids.add(e.getAsString());
            for (String id : ids) {
                JsonObject rest = st.restaurant(id);
                if (rest == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("restaurantId", id);
                o.addProperty("restaurantName", s(rest, "restaurantName"));
                a.add(o);
            }
            return a;
        });
        on("decrestaurant/wxapi/restaurant/vouchers/list", r -> {
            String rid = r.rid();
            JsonArray a = new JsonArray();
            for (JsonObject p : st.list("vouchers", p -> rid.equals(s(p, "restaurantId")))) a.add(voucherInfo(p));
            return a;
        });
        // An unknown code gives an empty object rather than an error. A deadline on the code
        // itself overrides the promotion's.
        on("decrestaurant/wxapi/restaurant/vouchers/getVouchersInfo", r -> {
            JsonObject c = code(r.p("vouchersCodeId"));
            if (c == null) return new JsonObject();
            JsonObject p = promotion(s(c, "promotionId")), rest = st.restaurant(s(p, "restaurantId"));
            JsonObject o = new JsonObject();
            o.addProperty("vouchersId", s(p, "promotionId"));
            o.addProperty("promotionId", s(p, "promotionId"));
            o.addProperty("vouchersCodeId", s(c, "vid"));
            o.addProperty("voucherQRCode", "dcvh://voucher?rid=" + s(p, "restaurantId") + "&vid=" + s(c, "vid"));
            o.addProperty("couponCount", Math.max(1, i(c, "couponCount")));
            o.addProperty("payAmount", d(c, "payAmount"));
            o.addProperty("deadlineDate", s(c, "deadlineDate").isEmpty() ? s(p, "deadlineDate") : s(c, "deadlineDate"));
            o.addProperty("isUsed", s(c, "isUsed").isEmpty() ? "N" : s(c, "isUsed"));
            o.addProperty("isRefund", s(c, "isRefund").isEmpty() ? "N" : s(c, "isRefund"));
            o.addProperty("restaurantId", s(p, "restaurantId"));
            JsonObject det = new JsonObject();
            det.addProperty("vouchersName", s(p, "vouchersName"));
            det.addProperty("restaurantName", s(rest, "restaurantName"));
            det.addProperty("restaurantBrand", s(rest, "imgBrand"));
            for (String k : new String[]{"useType", "useDaysStr", "useRules", "useMultiply", "needOrder", "currencySign"}) det.addProperty(k, s(p, k));
            det.add("useDays", p.has("useDays") ? p.get("useDays") : new JsonArray());
            det.addProperty("saleAmount", d(p, "purchasePrice"));
            det.addProperty("replaceAmount", d(p, "givenAmount"));
            det.addProperty("discount", d(p, "discount"));
            det.add("moreRules", p.has("moreRules") ? p.get("moreRules") : new JsonArray());
            det.add("productList", p.has("productList") ? p.get("productList") : new JsonArray());
            o.add("vouchersDetail", det);
            return o;
        });
        // userType "3" may write off a voucher of any restaurant. The checks run in order:
        // refunded, already used, expired. A voucher is still valid on its deadline day, and a
        // deadline that does not parse never expires.
        on("decrestaurant/wxapi/restaurant/vouchers/doUseVouchers", r -> {
            JsonObject c = code(r.p("vouchersCodeId"));
            if (c == null) throw new ApiError("Voucher code not found");
            JsonObject p = promotion(s(c, "promotionId"));
            if (!"3".equals(s(r.account, "userType")) && !s(p, "restaurantId").equals(r.rid()))
                throw new ApiError("This voucher is not for this restaurant");
            if ("Y".equals(s(c, "isRefund"))) throw new ApiError("This voucher has been refunded");
            if ("Y".equals(s(c, "isUsed"))) throw new ApiError("This voucher has already been used");
            LocalDate deadline = Store.day(s(c, "deadlineDate").isEmpty() ? s(p, "deadlineDate") : s(c, "deadlineDate"));
            if (deadline != null && deadline.isBefore(LocalDate.now())) throw new ApiError("This voucher has expired");
            c.addProperty("isUsed", "Y");
            c.addProperty("useTime", Store.now());
            c.addProperty("_usedBy", s(r.account, "userId"));
            JsonObject res = new JsonObject();
            res.addProperty("success", true);
            return res;
        });
        // The same handler answers two paths.
        Handler byPromotion = r -> voucherInfo(promotion(r.p("promotionId")));
        on("decrestaurant/wxapi/restaurant/vouchers/getVouchersByPromotionId", byPromotion);
        on("restaurant/vouchers/getVouchersByPromotionId", byPromotion);
        // The sold list holds every code, refunded ones included, and used codes also appear in
        // the used list. Both lists come newest order first.
        on("decrestaurant/wxapi/restaurant/vouchers/log", r -> {
            JsonObject p = promotion(r.p("promotionId"));
            JsonArray used = new JsonArray(), sold = new JsonArray();
            List<JsonObject> codes = st.list("voucherCodes", c -> s(p, "promotionId").equals(s(c, "promotionId")));
            codes.sort(Comparator.comparing((JsonObject c) -> s(c, "orderTime")).reversed());
            for (JsonObject c : codes) {
                sold.add(logInfo(c, p));
                if ("Y".equals(s(c, "isUsed"))) used.add(logInfo(c, p));
            }
            JsonObject o = new JsonObject();
            o.add("usedDetailList", used);
            o.add("soldDetailList", sold);
            return o;
        });
        on("decrestaurant/api/seckill/order/findSeckillOrderById", r -> seckill(r));
        // Status 9 makes the order complete, but scope() drops seckill orders, so it still appears
        // in no order list.
        on("decrestaurant/api/seckill/order/doUsedSeckillOrder", r -> {
            JsonObject o = seckill(r);
            if ("2".equals(s(o, "seckillProductStatus"))) throw new ApiError("This order has already been written off");
            o.addProperty("seckillProductStatus", "2");
            o.addProperty("orderStatus", 9);
            o.addProperty("_usedAt", Store.now());
            Store.refreshDescs(o);
            return JsonNull.INSTANCE;
        });
    }

    /**
     * Spaces are removed from vid. Only seckill orders are found here, and userType "3" may reach
     * those of any restaurant.
     */
    private JsonObject seckill(Req r) {
        JsonObject o = st.order(r.p("vid", "").replace(" ", ""));
        if (o == null || !"seckillProduct".equals(s(o, "orderType"))) throw new ApiError("Order not found");
        if (!s(o, "restaurantId").equals(r.rid()) && !"3".equals(s(r.account, "userType")))
            throw new ApiError("This order is not for this restaurant");
        return o;
    }

    // ================= I: reviews =================
    static String grade(JsonObject c) {
        int sc = i(c, "commentScore");
        return sc >= 4 ? "good" : sc == 3 ? "mid" : "bad";
    }

    static boolean replied(JsonObject c) {
        return c.has("restaurantReply") && c.getAsJsonArray("restaurantReply").size() > 0;
    }

    private void reviews() {
        // An empty or "all" comments value takes every grade. reply "notReply" or "haveReply"
        // filters on replies, and any other value takes both. The page size is at least 1. Each
        // row is sent without restaurantId.
        on("decrestaurant/wxapi/restaurant/comment/list/app", r -> {
            String rid = r.rid(), g = r.p("comments", ""), rep = r.p("reply", "all");
            List<JsonObject> l = st.list("reviews", c -> rid.equals(s(c, "restaurantId")) && (g.isEmpty() || g.equals("all") || g.equals(grade(c)))
                    && (rep.equals("notReply") ? !replied(c) : !rep.equals("haveReply") || replied(c)));
            l.sort(Comparator.comparing((JsonObject c) -> s(c, "commentDate")).reversed());
            JsonArray out = new JsonArray();
            for (JsonElement e : page(l, r.i("pageNo", 1), Math.max(1, r.i("pageSize", 20)))) {
                JsonObject c = Store.out(e).getAsJsonObject();
                c.remove("restaurantId");
                out.add(c);
            }
            return out;
        });
        on("decrestaurant/wxapi/restaurant/comment/total", r -> {
            String rid = r.rid();
            JsonObject o = new JsonObject();
            for (String g : new String[]{"good", "mid", "bad"}) {
                int has = 0, not = 0;
                for (JsonObject c : st.list("reviews", c -> rid.equals(s(c, "restaurantId")) && g.equals(grade(c))))
                    if (replied(c)) has++;
                    else not++;
                JsonObject n = new JsonObject();
                n.addProperty("notreply", not);
                n.addProperty("hasreply", has);
                o.add(g, n);
            }
            return o;
        });
        // New non-blank texts are appended after any earlier replies. The call fails when the
        // request adds none.
        on("decrestaurant/wxapi/restaurant/comment/reply", r -> {
            JsonObject b = r.obj();
            JsonObject c = st.find("reviews", "orderTransactionId", s(b, "orderTransactionId"));
            if (c == null) throw new ApiError("Review not found");
            JsonArray texts = b.has("restaurantReply") && b.get("restaurantReply").isJsonArray() ? b.getAsJsonArray("restaurantReply") : new JsonArray();
            boolean any = false;
            if (!c.has("restaurantReply") || !c.get("restaurantReply").isJsonArray()) c.add("restaurantReply", new JsonArray());
            for (JsonElement t : texts)
                if (!t.isJsonNull() && !t.getAsString().isBlank()) {
                    c.getAsJsonArray("restaurantReply").add(t.getAsString());
                    any = true;
                }
            if (!any) throw new ApiError("Please enter a reply");
            return JsonNull.INSTANCE;
        });
    }

    // ================= J, K: printing and the rest =================
    private void printingAndMisc() {
        on("deccommon/api/platform/gstConfig/get", r -> {
            return new JsonPrimitive(st.gstRate(r.p("countryCode", "MY")));
        });
        on("decrestaurant/api/restaurant/ticketLogo/get", r -> new JsonPrimitive(s(needRest(r.rid()), "_ticketLogo")));
        // Every restaurant entry of the order gets one more print, and the reply gives the highest
        // count among them. For example, counts 0 and 2 become 1 and 3, and 3 is returned.
        on("decrestaurant/wxapi/order/dish/updatePrintTimes", r -> {
            JsonObject o = needOrder(r.p("orderTransactionId"));
            int n = 0;
            for (JsonElement e : o.getAsJsonArray("orderRestaurantList")) {
                JsonObject x = e.getAsJsonObject();
                x.addProperty("printTimes", i(x, "printTimes") + 1);
                n = Math.max(n, i(x, "printTimes"));
            }
            JsonObject res = new JsonObject();
            res.addProperty("printTimes", n);
            return res;
        });
        on("decorder/wxapi/api/getLastVersion", r -> st.data.has("appVersion") ? st.data.get("appVersion") : new JsonObject());
        // Ads without a restaurantId go to every restaurant, next to the ones for this restaurant,
        // ordered by seq.
        on("decorder/wxapi/merchant/app/adinfo", r -> {
            String rid = r.rid();
            JsonArray a = new JsonArray();
            List<JsonObject> ads = st.list("ads", ad -> s(ad, "restaurantId").isEmpty() || rid.equals(s(ad, "restaurantId")));
            ads.sort(Comparator.comparingInt(ad -> i(ad, "seq")));
            for (JsonObject ad : ads) {
                JsonObject o = Store.out(ad).getAsJsonObject();
                o.remove("restaurantId");
                a.add(o);
            }
            return a;
        });
        on("dectechmarket/app/bootScreen/get", r -> st.data.has("bootScreen") ? st.data.get("bootScreen") : new JsonObject());
        // The same URL serves as both image and thumbnail, since no thumbnail is made.
        on("decrestaurant/wxapi/restaurant/dish/img/upload", r -> {
            String url = upload(r);
            JsonObject o = new JsonObject();
            o.addProperty("filePath", url);
            o.addProperty("thumbFilePath", url);
            return o;
        });
        // The reply is a JSON text inside a string, {"code":"1","data":{"filePath":...}}, not a
        // nested object.
        on("decrestaurant/wxapi/restaurant/brand/img/upload", r -> {
            String url = upload(r);
            JsonObject inner = new JsonObject(), data = new JsonObject();
            data.addProperty("filePath", url);
            inner.addProperty("code", "1");
            inner.add("data", data);
            return new JsonPrimitive(inner.toString());
        });
        // The body is logged without its access token, together with the time and the calling
        // user.
        on("decrestaurant/wxapi/restaurant/saveRestaurantToShop", r -> {
            JsonObject log = r.obj().deepCopy();
            log.remove("accessToken");
            log.addProperty("time", Store.now());
            log.addProperty("byUserId", s(r.account, "userId"));
            st.arr("callLogs").add(log);
            return JsonNull.INSTANCE;
        });
        on("decrestaurant/wxapi/wallet/restaurantuser/detail", r -> {
            JsonObject rest = needRest(s(r.account, "restaurantId"));
            JsonObject o = new JsonObject();
            o.addProperty("userId", s(r.account, "userId"));
            o.addProperty("restaurantId", s(rest, "restaurantId"));
            o.addProperty("balance", Store.money(d(rest, "_walletBalance")));
            return o;
        });
    }

    /**
     * The extension comes from the last dot in the sent name, lower-cased, and must be a dot
     * followed by 1 to 5 letters or digits. Otherwise it is ".jpg". "photo.JPEG" gives ".jpeg",
     * "a.tar.gz" gives ".gz", and "x.my-img" gives ".jpg". The bytes are kept in st.files and
     * served under files/ at the base URL.
     */
    private String upload(Req r) {
        byte[] f = r.files.get("file");
        if (f == null || f.length == 0) throw new ApiError("No file uploaded");
        String given = r.fileNames.getOrDefault("file", "");
        String ext = given.contains(".") ? given.substring(given.lastIndexOf('.')).toLowerCase() : ".jpg";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".jpg";
        String name = "up" + st.newId() + ext;
        st.files.put(name, f);
        return st.baseUrl + "files/" + name;
    }

    // ================= customer side =================

    /** POST stub/order: a customer places a new order (orderStatus 2) for restaurantId. */
    JsonObject placeOrder(JsonObject b) {
        JsonObject rest = needRest(s(b, "restaurantId"));
        String rid = s(rest, "restaurantId");
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : b.entrySet())
            if (!e.getKey().equals("dishes") && !e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue().deepCopy());
        Store.resolveDates(o);
        JsonArray items = b.has("dishes") && b.get("dishes").isJsonArray() ? b.getAsJsonArray("dishes") : new JsonArray();
        if (items.size() == 0) {
            JsonObject first = st.list("dishes", d -> rid.equals(s(d, "restaurantId")) && "Y".equals(s(d, "isOnSale")))
                    .stream().findFirst().orElseThrow(() -> new ApiError("The restaurant has no dish on sale"));
            items.add(s(first, "dishId"));
        }
        for (JsonElement e : items) {
            String id = e.isJsonObject() ? s(e.getAsJsonObject(), "dishId") : e.isJsonArray() ? e.getAsJsonArray().get(0).getAsString() : e.getAsString();
            JsonObject d = st.dish(id);
            if (d == null || !rid.equals(s(d, "restaurantId"))) throw new ApiError("Dish " + id + " is not on this restaurant's menu");
            if (!"Y".equals(s(d, "isOnSale"))) throw new ApiError(s(d, "dishName") + " is not on sale");
        }
        long n = st.newId();
        o.addProperty("orderTransactionId", String.valueOf(200000000000L + n));
        // The order number starts at 6000 plus the new id modulo 4000 and steps up past numbers
        // any order already uses, wrapping from 9999 to 6000. An id of 12345 gives 6345, or 6346
        // when 6345 is taken.
        int sn = 6000 + (int) (n % 4000);
        while (st.find("orders", "orderSn", String.valueOf(sn)) != null) sn = sn >= 9999 ? 6000 : sn + 1;
        o.addProperty("orderSn", String.valueOf(sn));
        o.addProperty("restaurantId", rid);
        // Defaults given through Store.def. An id of 12345 makes the mobile "90012345", and the
        // delivery time is 40 minutes after now.
        Store.def(o, "orderStatus", 2);
        Store.def(o, "consignee", "Customer " + (n % 1000));
        Store.def(o, "mobile", "9" + String.format("%07d", n % 10000000));
        Store.def(o, "deliveryAddress", "1 Example Road #01-01");
        LocalDateTime now = LocalDateTime.now();
        Store.def(o, "orderTime", now.format(Store.DT));
        Store.def(o, "deliveryTime", now.plusMinutes(40).format(Store.DT));
        o.add("items", items);
        st.completeOrder(o);
        st.arr("orders").add(o);
        return o;
    }
}
