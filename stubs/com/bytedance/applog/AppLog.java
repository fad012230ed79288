/*
 * Stand-in for the AppLog library's static entry point. Its statics act on one default instance.
 */
package com.bytedance.applog;

public class AppLog {

    private static final AppLogInstance DEFAULT_INSTANCE = new AppLogInstance();

    public static void addDataObserver(IDataObserver observer) {
        DEFAULT_INSTANCE.addDataObserver(observer);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        DEFAULT_INSTANCE.setOaidObserver(observer);
    }

    public static String getDid() {
        return DEFAULT_INSTANCE.getDid();
    }

    public static void start() {
        DEFAULT_INSTANCE.start();
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
