/*
 * A single-method contract for switching to a network id and reporting success.
 */
package com.dorrorex.wifi2;

public interface NetworkEnabler {
    boolean enableNetwork(int i);
}
