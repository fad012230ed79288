/*
 * Stand-in for the AppLog library's log instance, the one an app creates. start() plays the
 * library's device registration: it gives the device a did (made once) and an OAID, then calls
 * the registered observers as the real library does.
 */
package com.bytedance.applog;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

public class AppLogInstance implements IAppLogInstance {

    private final List<IDataObserver> dataObservers = new CopyOnWriteArrayList<>();
    private final List<IOaidObserver> oaidObservers = new CopyOnWriteArrayList<>();
    private volatile String did = "";
    private volatile String oaid;

    @Override
    public void addDataObserver(IDataObserver observer) {
        dataObservers.add(observer);
    }

    @Override
    public void setOaidObserver(IOaidObserver observer) {
        oaidObservers.add(observer);
    }

    @Override
    public String getDid() {
        return did;
    }

    public void start() {
        start(did.isEmpty() ? String.valueOf(ThreadLocalRandom.current().nextLong(1L, Long.MAX_VALUE)) : did,
                oaid == null ? UUID.randomUUID().toString() : oaid);
    }

    /**
     * As start(), with the did and OAID that the caller gives.
     */
    public void start(String did, String oaid) {
        this.did = did;
        this.oaid = oaid;
        for (IOaidObserver observer : oaidObservers) {
            observer.onOaidLoaded(new IOaidObserver.Oaid(oaid));
        }
        for (IDataObserver observer : dataObservers) {
            observer.onIdLoaded(did, null, null);
            observer.onRemoteIdGet(false, did, null, null, null, null, null);
        }
    }
}
