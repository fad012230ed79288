package com.bytedance.ads.convert;

/**
 * The click ID kept for this app, with the host package it came from.
 */
public class BDConvertInfo {

    public String clickId;
    public String clickIdNature;
    public String humeChannelId;
    private final String source;

    public BDConvertInfo(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
