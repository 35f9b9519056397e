/*
 * Global Android Context slot, null until assigned; ParamUtils reads it.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.api;

import android.content.Context;

public final class AppContext {

    public static Context context = null;

}
