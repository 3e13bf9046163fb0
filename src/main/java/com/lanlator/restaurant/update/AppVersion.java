package com.lanlator.restaurant.update;

/**
 * The latest app version offered by the server: name, code, whether the update is forced (1),
 * the apk's url and size in bytes, and the change log.
 */
public class AppVersion {
    private String versionName;
    private Integer versionCode;
    private int isForce;
    private String path;
    private long size;
    private String updateLog;

    public String getVersionName() {
        return versionName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}
