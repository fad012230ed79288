/*
 * Stand-in for the AppLog library's provider of network ids: a client id made once per process,
 * and the device's IPv6 addresses.
 */
package com.bytedance.applog.convert;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class IPIDProvider {

    private static final String CLIENT_ANPI = UUID.randomUUID().toString();

    public static String getClientAnpi() {
        return CLIENT_ANPI;
    }

    /**
     * The device's IPv6 addresses, joined by commas; "" when it has none.
     */
    public static String getAllIPV6Address() throws SocketException {
        List<String> addresses = new ArrayList<>();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet6Address) {
                    addresses.add(address.getHostAddress());
                }
            }
        }
        return String.join(",", addresses);
    }
}
