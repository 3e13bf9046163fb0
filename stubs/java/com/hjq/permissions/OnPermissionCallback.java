// Stand-in for the XXPermissions library (not served): the result of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions: those granted; all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: those denied; never: at least one of them is denied for good (no more asking). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
