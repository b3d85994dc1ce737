/*
 * Static helpers that read the telephony, connectivity and Wi-Fi system services and the network
 * interfaces, and that time a name lookup. When a service or its data is missing they return "",
 * null or false instead of throwing, so results can go straight into a log line.
 */
package com.pelnonor.netdoctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Device and network facts for the network doctor's log, and a timed DNS lookup.
 */
public class NetworkUtils {

    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE" (with its subtype, e.g. "MOBILE LTE"), another type name, or "" when
     * offline.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE " + info.getSubtypeName();
        }
        return info.getTypeName();
    }

    public static String getWifiIp(Context context) {
        DhcpInfo dhcp = dhcp(context);
        return dhcp == null ? "" : ipText(dhcp.ipAddress);
    }

    public static String getWifiGateway(Context context) {
        DhcpInfo dhcp = dhcp(context);
        return dhcp == null ? "" : ipText(dhcp.gateway);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback; "" when none.
     */
    public static String getLocalIp() {
        try {
            // Interfaces are walked in enumeration order and the first IPv4 address wins;
            // interfaces with only IPv6 addresses are passed over. getNetworkInterfaces may return
            // null, which Collections.list turns into the NullPointerException caught below.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            return "";
        }
        return "";
    }

    /**
     * Resolves host. "useTime" is the lookup time in ms (as text); "remoteInet" the addresses,
     * or null when the lookup failed.
     */
    public static Map<String, Object> dnsLookup(String host) {
        Map<String, Object> result = new HashMap<>();
        // The elapsed time is recorded whether or not the lookup succeeds, so a failed lookup
        // still reports how long it took to fail.
        long start = System.currentTimeMillis();
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException | SecurityException e) {
            addresses = null;
        }
        result.put("useTime", String.valueOf(System.currentTimeMillis() - start));
        // The two values have different types, String and InetAddress[], so callers must cast. On
        // failure, remoteInet is present with the value null.
        result.put("remoteInet", addresses);
        return result;
    }

    @SuppressLint("MissingPermission")
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static DhcpInfo dhcp(Context context) {
        // The Wi-Fi service is taken from the application context; both Wi-Fi getters return ""
        // when there is no Wi-Fi manager.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getDhcpInfo();
    }

    /**
     * DhcpInfo keeps addresses as little-endian ints.
     */
    private static String ipText(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
