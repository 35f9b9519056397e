/*
 * Holds one shared Context in a mutable public static field.
 */
package com.dorrorex.network;

import android.content.Context;

public final class AppContext {
    public static Context context;
}
