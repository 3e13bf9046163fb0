/*
 * Collection checks that tolerate null: null counts as empty, so isNotEmpty(null) is false.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
