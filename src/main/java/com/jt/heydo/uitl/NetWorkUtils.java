/*
 * Walks the device's network interfaces and their addresses in the order the system lists them and
 * returns the first IPv4 address that is not loopback, as dotted text.
 */
package com.jt.heydo.uitl;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetWorkUtils {

    /**
     * The first IPv4 address of this device that is not a loopback address, or null.
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, so a device that has only IPv6 yields null.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing the interfaces gives null, the same answer as finding
            // none.
            return null;
        }
        return null;
    }
}
