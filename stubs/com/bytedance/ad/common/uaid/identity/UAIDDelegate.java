/*
 * Stand-in for the UAID service, which asks the carrier for a token that identifies the device.
 * No carrier service is reachable here: it reports the SIM operator that TelephonyManager gives
 * and that no token was obtained.
 */
package com.bytedance.ad.common.uaid.identity;

import android.content.Context;
import android.telephony.TelephonyManager;

public enum UAIDDelegate {
    INSTANCE;

    public UAIDResult getUAIDInfoSync(Context context, long timeoutMs) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return new UAIDResult(tm == null ? "" : tm.getSimOperator(), "no carrier service reachable");
    }
}
