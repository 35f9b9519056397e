package com.ai.vshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.vshare.util.LocaleHelper;

/**
 * On a system locale change, puts the language chosen in the app back on the resources.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            LocaleHelper.applyLanguage(context);
        }
    }
}
