/*
 * Converts a server AppVersion record into the fields the update dialog reads, and compares its
 * version code with the installed one.
 */
package com.lanlator.restaurant.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vbes.util.FileSizeUtil;
import com.vbes.util.MD5Util;

public class UpdateResponse {
    public String format_size = null;
    public String version = null;
    public String path = null;
    public String path_md5 = null;
    public long target_size = 0; // 单位为字节
    public String updateLog = null;
    public Integer version_i = 0;
    public Boolean isForce;

    public UpdateResponse(AppVersion data) {
        this.updateLog = data.getUpdateLog();
        this.version = data.getVersionName();
        this.version_i = data.getVersionCode();
        // A missing version code becomes 0, which hasUpdate never treats as newer.
        if (this.version_i == null) {
            this.version_i = 0;
        }
        // Any value other than 1 makes the update optional.
        this.isForce = data.getIsForce() == 1 ? true : false;
        if (data.getPath() != null) {
            this.path = data.getPath();
            // The version code is appended to the path before hashing, so the same URL for a new
            // release still gives a new cache name.
            this.path_md5 = MD5Util.getMD5(path + version_i);
        }

        try {
            this.target_size = data.getSize();
            this.format_size = FileSizeUtil.getFormatSize(target_size);
        } catch (Exception e) {
            this.target_size = 0;
        }
    }

    /**
     * Returns true only when the server code is strictly greater than the installed versionCode.
     * An equal code, a lower code, or a package lookup failure all return false.
     */
    public boolean hasUpdate(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (this.version_i > info.versionCode) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
