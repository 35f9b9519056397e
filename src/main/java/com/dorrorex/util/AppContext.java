/*
 * Holds a Context in a static field that other utilities read directly.
 */
package com.dorrorex.util;

import android.content.Context;

/**
 * 全局Context
 * 
 *
 */
public final class AppContext {
    public static Context appContext;
}
