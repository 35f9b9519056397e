/*
 * Connects the device to a configured Wi-Fi network id and blocks the caller until that network is
 * reported connected or five seconds pass. enableNetwork registers a receiver for state-change
 * broadcasts, asks the platform to enable the network, and then calls the subclass's startConnect.
 * The receiver callback sets connected and wakes the waiter through mLock when the connected
 * network's id equals networkId. The result is read back from WifiManager after unregistering, so
 * it reflects the actual connection rather than the flag.
 */
package com.dorrorex.wifi2;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dorrorex.util.WifiHelper;
import com.dorrorex.wifi.WifiStateReceiver;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWifiConnector implements NetworkEnabler {
    protected Context context;
    protected int networkId = -1;
    protected WifiManager wifiManager = null;
    /**
     * Set only by the state callback when the requested network connects, and reset at the start
     * of each connection attempt.
     */
    protected boolean connected = false;
    final Object mLock = new Object();
    private WifiStateReceiver.WifiStateCallback mStateListener = new WifiStateReceiver.WifiStateAdapter() {
        @Override
        public final void onNetworkStateChange(NetworkInfo networkInfo, WifiInfo wifiInfo) {
            NetworkInfo.State state = networkInfo.getState();
            switch (state) {
                case CONNECTED:
                    String tag = AbstractWifiConnector.TAG;
                    new StringBuilder("notifyAll with ").append(state).append(" wifiInfo:").append(wifiInfo);
                    // A connected event for a different network is ignored, so the waiter keeps
                    // waiting until the timeout.
                    if (AbstractWifiConnector.this.matchesCurrentNetwork(wifiInfo)) {
                        AbstractWifiConnector.this.connected = true;
                        String tag2 = AbstractWifiConnector.TAG;
                        new StringBuilder("notifyAll with ").append(state).append(" wifiInfo:").append(wifiInfo);
                        AbstractWifiConnector connector = AbstractWifiConnector.this;
                        synchronized (connector.mLock) {
                            connector.mLock.notifyAll();
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    static final String TAG = "com.dorrorex.e.b.a";

    abstract void startConnect(int i);

    AbstractWifiConnector(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
    }

    @Override
    public final boolean enableNetwork(int i) {
        // networkId is set to the requested id before checking the current connection.
        this.networkId = i;
        if (matchesCurrentNetwork(this.wifiManager.getConnectionInfo())) {
            return true;
        }
        this.networkId = i;
        // Reset before registering, so a true left over from an earlier call cannot skip the wait.
        this.connected = false;
        WifiStateReceiver receiver = new WifiStateReceiver(this.context, this.mStateListener);
        List<String> actions = new ArrayList<>();
        actions.add("android.net.wifi.STATE_CHANGE");
        receiver.registerActions(actions);
        WifiHelper instance = WifiHelper.getInstance();
        if (instance.wifiManager != null) {
            // Passing true asks the platform to disable the other configured networks. The step is
            // skipped when WifiHelper has no WifiManager.
            instance.wifiManager.enableNetwork(i, true);
        }
        startConnect(i);
        // Wait up to five seconds for the connected broadcast of the requested network.
        if (!this.connected) {
            synchronized (this.mLock) {
                try {
                    this.mLock.wait(5000);
                } catch (InterruptedException e) {
                    e.getLocalizedMessage();
                }
            }
        }
        receiver.unregister();
        // The result is true only if the current connection has the requested id, whether or not
        // the callback fired.
        return matchesCurrentNetwork(this.wifiManager.getConnectionInfo());
    }

    /**
     * -1 means no network was requested, so it never matches, even when WifiInfo reports -1
     * because the device is not associated.
     */
    private boolean isCurrentNetworkId(int i) {
        int id = this.networkId;
        return id != -1 && id == i;
    }

    private boolean matchesCurrentNetwork(WifiInfo wifiInfo) {
        // A null WifiInfo counts as no match.
        boolean isCurrentNetworkId = wifiInfo != null ? isCurrentNetworkId(wifiInfo.getNetworkId()) : false;
        new StringBuilder("mNetworkId:").append(this.networkId).append(" wifiInfo:").append(wifiInfo);
        return isCurrentNetworkId;
    }
}
