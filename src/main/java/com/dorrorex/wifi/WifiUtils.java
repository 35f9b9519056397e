/*
 * Static Wi-Fi helpers: a cached device support check, SSID quote trimming, and calls that reach
 * WifiManager and WifiConfiguration members by reflection. Those reflective calls forget a
 * network, assign a static IP and start an async connect. Their failures are caught and turned
 * into false, -1 or no effect instead of being thrown.
 */
package com.dorrorex.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.net.wifi.WifiApCompat;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;

public final class WifiUtils {
    /**
     * Null until the first check; after that it holds the answer for the rest of the process.
     */
    private static Boolean cachedSupport;
    public static final String[] unsupportedModels = {""};

    public static final boolean isSupportedDevice() {
        if (cachedSupport != null) {
            return cachedSupport.booleanValue();
        }
        // Stores false before the checks, so each early return leaves false cached; only a run
        // that passes every check caches true.
        cachedSupport = Boolean.valueOf(false);
        if (Build.VERSION.SDK_INT < 8) {
            return false;
        }
        // On API 15 one extra model is rejected here, compared ignoring case like the list below.
        if (Build.VERSION.SDK_INT == 15 && Build.MODEL.equalsIgnoreCase("")) {
            return false;
        }
        boolean z2 = false;
        String str = Build.MODEL;
        for (int i = 0; i < unsupportedModels.length; i++) {
            if (unsupportedModels[i].equalsIgnoreCase(str)) {
                z2 = true;
                break;
            }
        }
        if (z2) {
            return false;
        }
        cachedSupport = Boolean.valueOf(true);
        return true;
    }

    public static String trimQuotes(String str) {
        if (str == null) {
            return null;
        }
        // A lone quote would pass the test below with first and last index 0 and then fail in
        // substring(1, 0), so it is returned as is.
        if (!TextUtils.equals("\"", str)) {
            int indexOf = str.indexOf(34);
            int lastIndexOf = str.lastIndexOf(34);
            // Strips only one outer pair: "\"Home\"" becomes "Home", while "Ho\"me", or a string
            // quoted on one side only, comes back unchanged. 34 is the double quote char.
            if (indexOf == 0 && lastIndexOf == str.length() - 1) {
                return str.substring(1, str.length() - 1);
            }
        }
        return str;
    }

    /**
     * Returns -1 for a null WifiInfo or when the call throws.
     */
    public static int getNetworkId(WifiInfo wifiInfo) {
        if (wifiInfo != null) {
            try {
                return wifiInfo.getNetworkId();
            } catch (Exception e) {
            }
        }
        return -1;
    }

    public static void forgetNetwork(WifiManager wifiManager, int i) {
        try {
            // Invokes forget(int, WifiManager.ActionListener) by reflection with a null listener,
            // so no result callback arrives; errors are swallowed.
            WifiManager.class.getMethod("forget", new Class[]{Integer.TYPE, Class.forName("android.net.wifi.WifiManager$ActionListener")}).invoke(wifiManager, new Object[]{Integer.valueOf(i), null});
        } catch (Exception e) {
            new StringBuilder().append(e);
        }
    }

    /**
     * Returns true without calling the manager when it is null or already in the requested state.
     * Otherwise it returns setWifiEnabled's result, or false if that call throws. The hotspot
     * check uses WifiHelper's manager, not the argument.
     */
    public static boolean setWifiEnabled(WifiManager wifiManager, boolean z) {
        // A running hotspot blocks Wi-Fi from being turned on
        if (z && WifiApCompat.isWifiApEnabled(WifiHelper.getInstance().wifiManager)) {
            WifiHelper.getInstance().disableHotspot();
        }
        if (wifiManager != null && wifiManager.isWifiEnabled() != z) {
            try {
                return wifiManager.setWifiEnabled(z);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Points the config at a static setup built from wifiHotspotManager: randomIp with a /24
     * prefix as the address, defaultGateway as the gateway and gatewayIp as the only DNS server.
     * Returns false for a null config or on any Throwable. Fields already written before a failure
     * keep their new values.
     */
    public static boolean setStaticIp(WifiConfiguration wifiConfiguration, WifiHotspotManager wifiHotspotManager) {
        if (wifiConfiguration == null) {
            return false;
        }
        // Before Lollipop the static IP lives in the hidden linkProperties
        if (Build.VERSION.SDK_INT < 21) {
            try {
                setIpAssignment(wifiConfiguration, "STATIC");
                InetAddress byName = InetAddress.getByName(wifiHotspotManager.randomIp);
                Object fieldValue = CommonUtils.getFieldValue(wifiConfiguration, "linkProperties");
                if (fieldValue == null) {
                    throw new NoSuchFieldException("Unsupport linkProperties!");
                }
                // Each list is cleared before the add, so when those lists exist the config ends
                // with exactly one address, one route and one DNS entry.
                Object newInstance = Class.forName("android.net.LinkAddress").getConstructor(new Class[]{InetAddress.class, Integer.TYPE}).newInstance(new Object[]{byName, Integer.valueOf(24)});
                Object fieldValueSafe = CommonUtils.getFieldValueSafe(fieldValue, "mLinkAddresses");
                if (fieldValueSafe != null) {
                    ArrayList arrayList = (ArrayList) fieldValueSafe;
                    arrayList.clear();
                    arrayList.add(newInstance);
                }
                byName = InetAddress.getByName(wifiHotspotManager.defaultGateway);
                Object fieldValue2 = CommonUtils.getFieldValue(wifiConfiguration, "linkProperties");
                if (fieldValue2 == null) {
                    throw new NoSuchFieldException("Unsupport linkProperties!");
                }
                newInstance = Class.forName("android.net.RouteInfo").getConstructor(new Class[]{InetAddress.class}).newInstance(new Object[]{byName});
                ArrayList arrayList2 = (ArrayList) CommonUtils.getFieldValueSafe(fieldValue2, "mRoutes");
                arrayList2.clear();
                arrayList2.add(newInstance);
                InetAddress byName2 = InetAddress.getByName(wifiHotspotManager.gatewayIp);
                Object fieldValue3 = CommonUtils.getFieldValue(wifiConfiguration, "linkProperties");
                if (fieldValue3 == null) {
                    throw new NoSuchFieldException("Unsupport linkProperties!");
                }
                Object fieldValueSafe2 = CommonUtils.getFieldValueSafe(fieldValue3, "mDnses");
                if (fieldValueSafe2 != null) {
                    ArrayList arrayList3 = (ArrayList) fieldValueSafe2;
                    arrayList3.clear();
                    arrayList3.add(byName2);
                }
                return true;
            } catch (Throwable th) {
                return false;
            }
        }
        try {
            // From API 21 the settings go into a fresh StaticIpConfiguration stored inside
            // mIpConfiguration. ipAssignment is then set on the mIpConfiguration object rather
            // than on the WifiConfiguration.
            Object fieldValue4 = CommonUtils.getFieldValue(wifiConfiguration, "mIpConfiguration");
            Object newInstance2 = Class.forName("android.net.StaticIpConfiguration").getConstructor(new Class[0]).newInstance(new Object[0]);
            CommonUtils.setFieldValue(fieldValue4, "staticIpConfiguration", newInstance2);
            setIpAssignment(fieldValue4, "STATIC");
            InetAddress byName3 = InetAddress.getByName(wifiHotspotManager.randomIp);
            Object newInstance3 = Class.forName("android.net.LinkAddress").getConstructor(new Class[]{InetAddress.class, Integer.TYPE}).newInstance(new Object[]{byName3, Integer.valueOf(24)});
            CommonUtils.setFieldValue(newInstance2, "ipAddress", newInstance3);
            CommonUtils.setFieldValue(newInstance2, "gateway", InetAddress.getByName(wifiHotspotManager.defaultGateway));
            InetAddress byName4 = InetAddress.getByName(wifiHotspotManager.gatewayIp);
            Object fieldValueSafe3 = CommonUtils.getFieldValueSafe(newInstance2, "dnsServers");
            if (fieldValueSafe3 != null) {
                ArrayList arrayList4 = (ArrayList) fieldValueSafe3;
                arrayList4.clear();
                arrayList4.add(byName4);
            }
            return true;
        } catch (Throwable th2) {
            return false;
        }
    }

    /**
     * Looks up a public field named ipAssignment, inherited ones included, and sets it to the enum
     * constant with the given name; Enum.valueOf throws IllegalArgumentException if no constant
     * has that name.
     */
    private static void setIpAssignment(Object obj, String str) throws IllegalAccessException, NoSuchFieldException {
        Field field = obj.getClass().getField("ipAssignment");
        field.set(obj, Enum.valueOf((Class) field.getType(), str));
    }

    /**
     * Only API 11 to 15 invoke asyncConnect; other versions do nothing. new Handler() needs a
     * Looper on the calling thread, and a failure there is caught the same way as a missing
     * method.
     */
    static void connectAsync(WifiManager wifiManager, Context context) {
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 15) {
            try {
                WifiManager.class.getMethod("asyncConnect", new Class[]{Context.class, Handler.class}).invoke(wifiManager, new Object[]{context, new Handler()});
            } catch (Exception e) {
                new StringBuilder().append(e);
            }
        }
    }
}
