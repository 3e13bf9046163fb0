package com.lanlator.restaurant.util;

/**
 * Configuration reply bean; the attribute screen only keeps a list of its DatasBean entries.
 */
public class GetConfigReq {

    public static class DatasBean {
    }
}
