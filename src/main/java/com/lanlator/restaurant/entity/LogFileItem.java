package com.lanlator.restaurant.entity;

/**
 * One entry of the log file list: a file or a folder.
 */
public class LogFileItem {
    private String name;
    private boolean isFolder;

    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return isFolder;
    }
}
