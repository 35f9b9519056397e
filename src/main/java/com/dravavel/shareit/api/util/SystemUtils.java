/*
 * Collects small system helpers: full-length stream reads, quiet closing of streams and cursors,
 * binding the process to a Wi-Fi network, building a MAC-based device id, and pulling a file
 * extension. bindProcessToWifi and getWlanMacAddress swallow every Throwable, so failures there
 * show up only as no binding or an empty string. getDeviceId depends on getWlanMacAddress and the
 * IdPrefix enum.
 */
package com.dravavel.shareit.api.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public final class SystemUtils {

    /**
     * Keeps reading until count bytes arrive or the stream ends. It returns the number of bytes
     * actually read, which is smaller than count only at end of stream. For example, asking for 10
     * bytes from a stream holding 6 returns 6.
     */
    public static int readFully(InputStream in, byte[] buffer, int offset, int count) throws IOException {
        int readCount = 0;
        int left = count;
        while (left > 0) {
            int read = in.read(buffer, offset, left);
            // End of stream stops the loop. Bytes already read stay in the buffer.
            if (read == -1) {
                break;
            } else {
                readCount += read;
                offset += read;
                left -= read;
            }
        }
        return readCount;
    }

    public static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
            // stream closing
        }
    }

    /**
     * Does nothing below API 21, or when there is no active network.
     */
    public static void bindProcessToWifi(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return; // only for >= 5.0
        }
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                // found WIFI network and bind process to WiFi
                Network[] networks = cm.getAllNetworks();
                if (networks == null || networks.length == 0) {
                    return;
                }
                for (Network network : networks) {
                    NetworkInfo item = cm.getNetworkInfo(network);
                    // Only the first Wi-Fi network found is considered. The loop breaks after it
                    // even if that network is not connected, so no other Wi-Fi network is tried.
                    if (item != null && ConnectivityManager.TYPE_WIFI == item.getType()) {
                        // API 23 and later use bindProcessToNetwork. API 21 and 22 use the static
                        // setProcessDefaultNetwork.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (item.isConnected()) {
                                cm.bindProcessToNetwork(network);
                            }
                        } else { // fallback to deprecated method
                            if (item.isConnected()) {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
            // cyclopedic catch throwable. do not concern.
        }
    }

    /**
     * Returns "m." followed by the MAC without colons. If WifiInfo is null, the concatenation
     * gives "m.null".
     */
    public static String getDeviceId(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String wifiMac = null;
        if (wifiInfo != null) {
            wifiMac = wifiInfo.getMacAddress();
            if (!TextUtils.isEmpty(wifiMac)) {
                wifiMac = wifiMac.replace(":", "");
            }
        }
        // 02:00:00:00:00:00
        if (TextUtils.equals("020000000000", wifiMac)) {
            // 020000000000 is the placeholder MAC that newer Android versions report to apps. In
            // that case the code reads the wlan0 interface instead.
            wifiMac = getWlanMacAddress();
            if (!TextUtils.isEmpty(wifiMac)) {
                wifiMac = wifiMac.replace(":", "");
            }
        }
        // Only the MAC prefix is used here, so the result always starts with 'm'.
        return IdPrefix.MAC.prefix + "." + wifiMac;
    }

    /**
     * Reads the MAC address of the wlan0 network interface
     */
    private static String getWlanMacAddress() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces != null) {
                while (ifaces.hasMoreElements()) {
                    NetworkInterface iface = ifaces.nextElement();
                    String name = iface.getName();
                    // The match is a case-insensitive substring test on "wlan0", and the first
                    // matching interface wins.
                    if (!TextUtils.isEmpty(name) && name.toLowerCase(Locale.US).contains("wlan0")) {
                        byte[] bytes = iface.getHardwareAddress();//mac address
                        StringBuilder sb = new StringBuilder();
                        for (byte b : bytes) {
                            // Each byte becomes two uppercase hex digits plus a colon. The
                            // trailing colon is then removed, giving the usual colon-separated
                            // form.
                            sb.append(String.format("%02X:", b));
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (Throwable ignored) {
            // cyclopedic catch. do not concern.
        }
        // Returned when no interface matches or any Throwable occurs, including a null hardware
        // address.
        return "";
    }

    /**
     * Single-character tags put in front of device ids.
     */
    public enum IdPrefix {
        IMEI('i'),
        SOC('s'),
        MAC('m'),
        UUID('u'),
        ANDROID('a'),
        BUILD('b'),
        /**
         * UNKNOWN shares 'u' with UUID, so the prefix alone cannot tell the two apart.
         */
        UNKNOWN('u');

        IdPrefix(char c) {
            prefix = c;
        }

        char prefix;
    }

    /**
     * Returns the text after the last dot. "a.txt" gives "txt", "a.tar.gz" gives "gz", and "a." or
     * a path without a dot gives "".
     */
    public static String getFileExtension(String filePath) {
        String extension = "";
        if (filePath != null && filePath.length() > 0) {
            int pos = filePath.lastIndexOf('.');
            if (pos >= 0 && pos < filePath.length() - 1) {
                extension = filePath.substring(pos + 1);
            }
        }
        return extension;
    }

    /**
     * Ignores null and swallows any exception from close, so it can run on every exit path.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
                // nothing
            }
        }
    }
}
