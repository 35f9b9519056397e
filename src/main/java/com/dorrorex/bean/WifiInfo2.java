/*
 * Plain holder of a network's SSID, BSSID, password and name.
 */
package com.dorrorex.bean;

public final class WifiInfo2 {
    public String ssid;
    public String bssid;
    public String password;
    public String name;
}
