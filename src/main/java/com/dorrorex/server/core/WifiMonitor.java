package com.dorrorex.server.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dorrorex.http.handler.ResponseWaiter;
import com.dorrorex.util.AppContext;

/**
 * Singleton that monitors WiFi state changes.
 * Detects when WiFi disconnects and updates the ServerHolder accordingly.
 */
public final class WifiMonitor {

  static private WifiMonitor instance = new WifiMonitor();

  public volatile ResponseWaiter currentState;

  private WifiStateReceiver wifiReceiver = new WifiStateReceiver();

  /**
   * Receiver that listens for WiFi state change broadcasts.
   * Notifies ServerHolder when WiFi disconnects.
   */
  final class WifiStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        String action_ = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action_)) {
          NetworkInfo netInfo_ = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
          if (netInfo_.getState() == NetworkInfo.State.DISCONNECTED) {
            ServerHolder server_ = ServerHolder.getInstance();
            server_.notifyStatus(null);
          }
        }
      } catch(Exception ex) {
        // ignore
      }
    }
  }

  static public WifiMonitor getInstance() {
    return instance;
  }

  private WifiMonitor() {
    IntentFilter filter_ = new IntentFilter();
    filter_.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    AppContext.appContext.registerReceiver(wifiReceiver, filter_);
  }

}
