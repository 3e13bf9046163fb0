/*
 * Translates fixed string or integer codes into a button flag, a choose-type index and localized
 * labels. Each method builds a new lookup map on every call and falls back to a default for any
 * key it does not hold, null included.
 */
package com.lanlator.restaurant.util;

import android.content.Context;

import com.lanlator.restaurant.R;

import java.util.HashMap;
import java.util.Map;

public class Enumm {

    public static Boolean getBtnFirst(String str) {
        Map<String, Boolean> map = new HashMap<String, Boolean>() {
            {
                put("1005", true);
                put("1006", true);
                put("1007", true);
            }
        };
        // Only "1005", "1006" and "1007" give true; any other code, such as "1004", gives false.
        return !map.containsKey(str) ? false : map.get(str);
    }

    public static int getChooseType(String type) {
        Map<String, Integer> map = new HashMap<String, Integer>() {
            {
                put("selectMax", 0);
                put("selectMin", 1);
            }
        };
        // "selectMin" gives 1 and anything else gives 0, matching the integer keys getChooseName
        // accepts, so getChooseName(context, getChooseType("selectMin")) yields the min-choose
        // string.
        return !map.containsKey(type) ? 0 : map.get(type);
    }

    public static int getDefaultChooseType(String type) {
        Map<String, Integer> map = new HashMap<String, Integer>() {
            {
                put("selectMax", 0);
                put("selectMin", 1);
            }
        };
        return !map.containsKey(type) ? 0 : map.get(type);
    }

    public static String getChooseName(Context context, Integer type) {
        Map<Integer, String> map = new HashMap<Integer, String>() {
            {
                put(0, context.getString(R.string.st_max_choose));
                put(1, context.getString(R.string.st_min_choose));
            }
        };
        return !map.containsKey(type) ? context.getString(R.string.st_max_choose) : map.get(type);
    }

    public static String getReplyLevel(Context context, Integer type) {
        Map<Integer, String> map = new HashMap<Integer, String>() {
            {
                put(1, context.getString(R.string.fto_bad));
                put(2, context.getString(R.string.fto_difference));
                put(3, context.getString(R.string.fto_general));
                put(4, context.getString(R.string.fto_pleased));
                put(5, context.getString(R.string.fto_awesome));
            }
        };
        // Ratings 1 to 5 each get their own string; 0, 6 or null fall back to the same string as
        // 5.
        return !map.containsKey(type) ? context.getString(R.string.fto_awesome) : map.get(type);
    }

}
