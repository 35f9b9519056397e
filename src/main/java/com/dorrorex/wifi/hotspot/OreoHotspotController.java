/*
 * Starts a local-only hotspot through WifiManager on API 26 and up, where the system picks the
 * configuration and reports it back. Enabling first stops any running access point and reports a
 * stored config again if one exists. Otherwise it registers a LocalOnlyHotspotCallback that keeps
 * the reservation and routes outcomes to setConfig, reset or fail. It also swaps the callback of
 * the framework's internal handler by reflection so configuration messages reach setConfig
 * directly. Disabling closes the reservation and reports stopped, and doEnable returns true on
 * every path.
 */
package com.dorrorex.wifi.hotspot;

import android.annotation.TargetApi;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.wifi.HotspotStats;

import java.lang.reflect.Field;

public class OreoHotspotController extends HotspotController {
    static String TAG = "com.dorrorex.e.a.c";
    /**
     * Set when the system starts the hotspot; the hooked handler accepts configurations only while
     * it is non-null.
     */
    WifiManager.LocalOnlyHotspotReservation reservation;

    public OreoHotspotController(HotspotCallback listener) {
        super(listener);
    }

    @Override
    protected final boolean doEnable(final WifiConfiguration config, boolean enable) {
        // Below API 26 nothing is started or stopped, yet the call returns true.
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        if (enable) {
            // turn off a running access point first
            waitForDisabled();
            // A configuration kept from an earlier start is reported again instead of asking for a
            // new hotspot; waitForDisabled has already run by then.
            if (this.config != null) {
                setConfig(this.config);
                HotspotStats.getInstance();
                HotspotStats.reportTlingAlt();
                return true;
            }

            final WifiManager.LocalOnlyHotspotCallback cb = new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                    super.onStarted(reservation);
                    if (reservation != null) {
                        // Stored before setConfig so the hooked handler's reservation check passes
                        // for later configuration messages.
                        OreoHotspotController.this.reservation = reservation;
                        WifiManager.LocalOnlyHotspotReservation res = OreoHotspotController.this.reservation;
                        if (res != null) {
                            WifiConfiguration config = res.getWifiConfiguration();
                            setConfig(config);
                        }
                    }
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    // reset clears config afterwards, so the next enable asks for a new hotspot
                    // instead of reporting the old one.
                    closeReservation();
                    reset();
                }

                @Override
                public void onFailed(int reason) {
                    super.onFailed(reason);
                    fail();
                }
            };
            try {
                WifiHelper wifiHelper = WifiHelper.getInstance();
                if (wifiHelper.wifiManager != null && Build.VERSION.SDK_INT >= 26) {
                    // With a null Handler the callbacks arrive on the main looper.
                    wifiHelper.wifiManager.startLocalOnlyHotspot(cb, null);
                }
                // hook the framework's callback handler to receive the configuration message directly
                Object mCallbackProxy = CommonUtils.getFieldValue(WifiHelper.getInstance().wifiManager, "mLOHSCallbackProxy");
                Object mHandler = CommonUtils.getFieldValue(mCallbackProxy, "mHandler");
                Field mCallbackField = CommonUtils.findField(mHandler, "mCallback");
                if (mCallbackField != null) {
                    final Handler.Callback original = (Handler.Callback) mCallbackField.get(mHandler);
                    Handler.Callback callback = new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            // Only a what-0 message holding a WifiConfiguration, after a
                            // reservation exists, is consumed; everything else goes to the
                            // original callback, and returning false lets the Handler run its own
                            // handleMessage.
                            if (message.what == 0) {
                                if (message.obj instanceof WifiConfiguration && reservation != null) {
                                    setConfig((WifiConfiguration) message.obj);
                                    return true;
                                }
                            }
                            return original != null && original.handleMessage(message);
                        }
                    };
                    mCallbackField.set(mHandler, callback);
                }
            } catch (Throwable error) {
                // A SecurityException reports onPermissionDenied and leaves config as it was; any
                // other throwable goes through fail.
                if (error instanceof SecurityException) {
                    if (listener != null) {
                        listener.onPermissionDenied();
                    }
                } else {
                    fail();
                }
            }
        } else {
            // Exceptions from closing or reset are swallowed, and the call still returns true.
            try {
                closeReservation();
                reset();
            } catch (Exception e) {
                // ignore
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void closeReservation() {
        WifiManager.LocalOnlyHotspotReservation reservation = this.reservation;
        if (reservation != null) {
            reservation.close();
        }
    }
}
