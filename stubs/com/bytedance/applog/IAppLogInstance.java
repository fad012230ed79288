/*
 * Stand-in for the AppLog library (com.bytedance.applog), which this library runs inside: an
 * instance of the analytics log that tells its observers about the device's ids.
 */
package com.bytedance.applog;

public interface IAppLogInstance {

    void addDataObserver(IDataObserver observer);

    void setOaidObserver(IOaidObserver observer);

    /**
     * The device id, "" until the device is registered.
     */
    String getDid();
}
