/*
 * Calls WifiManager hotspot and connect methods that are not public API, finding them by name
 * through reflection. Each wrapper catches every exception and returns a fixed fallback instead:
 * false, null or 4. disableWifiAp chains isWifiApEnabled, getWifiApConfiguration and
 * setWifiApEnabled in that order. The two connect variants look up hidden nested types by name and
 * pass a dynamic proxy backed by ActionListenerHandler. connectWithChannel also obtains a channel
 * from initialize, using the main looper, before connecting.
 */
package com.dorrorex.net.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WifiApCompat {

    private static final String TAG = "c";

    /**
     * getMethod finds only public methods, including inherited ones. A missing method, a null
     * manager or a non-Boolean result all end in the catch and report false.
     */
    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        try {
            Method declaredMethod = wifiManager.getClass().getMethod("isWifiApEnabled", new Class[0]);
            declaredMethod.setAccessible(true);
            return ((Boolean) declaredMethod.invoke(wifiManager, new Object[0])).booleanValue();
        } catch (Exception unused) {
            return false;
        }
    }

    public static int getWifiApState(WifiManager wifiManager) {
        try {
            Method declaredMethod = wifiManager.getClass().getMethod("getWifiApState", new Class[0]);
            declaredMethod.setAccessible(true);
            return ((Integer) declaredMethod.invoke(wifiManager, new Object[0])).intValue();
        } catch (Exception unused) {
            // A failed lookup or call gives 4, so a caller cannot tell a failure apart from a real
            // state of 4.
            return 4;
        }
    }

    public static boolean disableWifiAp(WifiManager wifiManager) {
        boolean z = false;
        // An already disabled hotspot reports false, not success.
        if (!isWifiApEnabled(wifiManager)) {
            return false;
        }
        try {
            // Reads the current configuration and hands it back together with false; if that read
            // failed, null is passed as the configuration.
            z = setWifiApEnabled(wifiManager, getWifiApConfiguration(wifiManager), false);
        } catch (Exception unused) {
        }
        return z;
    }

    public static boolean setWifiApEnabled(WifiManager wifiManager, WifiConfiguration wifiConfiguration, boolean z) {
        boolean z2 = false;
        try {
            // Boolean.TYPE matches a primitive boolean parameter; the boxed Boolean class would
            // not match it.
            Method method = WifiManager.class.getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, Boolean.TYPE});
            if (method != null) {
                method.setAccessible(true);
                z2 = ((Boolean) method.invoke(wifiManager, new Object[]{wifiConfiguration, Boolean.valueOf(z)})).booleanValue();
            }
        } catch (Exception unused) {
        }
        return z2;
    }


    public static boolean setWifiApConfiguration(WifiManager wifiManager, WifiConfiguration wifiConfiguration) {
        boolean z = false;
        try {
            Method declaredMethod = wifiManager.getClass().getMethod("setWifiApConfiguration", new Class[]{WifiConfiguration.class});
            if (declaredMethod != null) {
                declaredMethod.setAccessible(true);
                // Returns the hidden setter's own Boolean result. It is false when the lookup or
                // the call throws.
                z = ((Boolean) declaredMethod.invoke(wifiManager, new Object[]{wifiConfiguration})).booleanValue();
            }
        } catch (Exception unused) {
        }
        return z;
    }

    /**
     * Returns null both when the hidden call fails and when it returns null itself.
     */
    public static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
        WifiConfiguration wifiConfiguration = null;
        try {
            Method declaredMethod = wifiManager.getClass().getMethod("getWifiApConfiguration", new Class[0]);
            if (declaredMethod != null) {
                declaredMethod.setAccessible(true);
                wifiConfiguration = (WifiConfiguration) declaredMethod.invoke(wifiManager, new Object[0]);
            }
        } catch (Exception unused) {
        }
        return wifiConfiguration;
    }

    public static boolean connectNetwork(WifiManager wifiManager, int i) {
        try {
            // The hidden method's return value is never read, so true only means the call did not
            // throw.
            WifiManager.class.getMethod("connectNetwork", new Class[]{Integer.TYPE}).invoke(wifiManager, new Object[]{Integer.valueOf(i)});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Class getActionListenerClass() {
        Class actionListenerClass = null;
        try {
            // '$' is the binary-name separator for a nested type. The result is null when the
            // platform has no such interface.
            actionListenerClass = Class.forName("android.net.wifi.WifiManager$ActionListener");
        } catch (Exception e) {
        }
        return actionListenerClass;
    }

    /**
     * Looks for connect(int, ActionListener). The listener argument is a proxy created with the
     * interface's own class loader, so every callback on it runs ActionListenerHandler.invoke.
     * True means the call was issued, not that a connection was made.
     */
    public static boolean connect(WifiManager wifiManager, int i, ActionListenerHandler.ActionListener actionListener) {
        try {
            Class[] clsArr = new Class[2];
            clsArr[0] = Integer.TYPE;
            Class actionListenerClass = getActionListenerClass();
            clsArr[1] = actionListenerClass;
            // Without the interface type no matching overload can be looked up, so the method
            // stops here.
            if (clsArr[1] == null) {
                return false;
            }
            Method method =
                    WifiManager.class.getMethod("connect",
                            new Class[]{Integer.TYPE, actionListenerClass});
            method.invoke(wifiManager, new Object[]{Integer.valueOf(i), Proxy.newProxyInstance(
                    actionListenerClass.getClassLoader(),
                    new Class[]{actionListenerClass},
                    new ActionListenerHandler(actionListener))});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Class getChannelClass() {
        Class channelClass = null;
        try {
            channelClass = Class.forName("android.net.wifi.WifiManager$Channel");
        } catch (Exception e) {
        }
        return channelClass;
    }

    private static Class getChannelListenerClass() {
        Class channelListenerClass = null;
        try {
            channelListenerClass = Class.forName("android.net.wifi.WifiManager$ChannelListener");
        } catch (Exception e) {
        }
        return channelListenerClass;
    }

    /**
     * Calls the hidden initialize(Context, Looper, ChannelListener) with a null listener. It
     * returns the channel object, or null when the listener type is absent or the call throws.
     */
    private static Object initialize(WifiManager wifiManager, Context context, Looper looper) {
        Object obj = null;
        try {
            Class[] clsArr = new Class[3];
            clsArr[0] = Context.class;
            clsArr[1] = Looper.class;
            Class channelListenerClass = getChannelListenerClass();
            clsArr[2] = channelListenerClass;

            if (clsArr[2] != null) {
                obj = WifiManager.class.getMethod("initialize", new Class[]{Context.class, Looper.class, channelListenerClass}).invoke(wifiManager, new Object[]{context, looper, null});
            }
        } catch (Exception e) {
        }
        return obj;
    }

    /**
     * Both the Channel and the ActionListener types must resolve, or the method returns false.
     */
    public static boolean connectWithChannel(WifiManager wifiManager, Context context, int networkId, ActionListenerHandler.ActionListener actionListener) {
        try {
            Class[] clsArr = new Class[3];
            clsArr[0] = getChannelClass();
            clsArr[1] = Integer.TYPE;
            Class actionListenerClass = getActionListenerClass();
            clsArr[2] = actionListenerClass;

            if (clsArr[0] != null) {
                if (clsArr[2] != null) {
                    // The connect overload is looked up before initialize runs, so a missing
                    // overload fails without creating a channel.
                    Method method =
                            WifiManager.class.getMethod("connect", new Class[]{clsArr[0], clsArr[1], clsArr[2]});
                    // If initialize returned null, that null is passed on as the channel argument
                    // of connect.
                    Object initialize = initialize(wifiManager, context, context.getMainLooper());
                    method.invoke(wifiManager, new Object[]{initialize, Integer.valueOf(networkId), Proxy.newProxyInstance(
                            actionListenerClass.getClassLoader(),
                            new Class[]{actionListenerClass},
                            new ActionListenerHandler(actionListener))});
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
