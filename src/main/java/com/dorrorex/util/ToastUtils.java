package com.dorrorex.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    /**
     * One Toast is reused so a new message replaces the current one instead of queueing behind it.
     */
    private static Toast lastToast;

    /**
     * Display toast with text.
     *
     * @param context  The context used to get Toast
     * @param text     The text
     * @param duration The duration
     */
    public static void showToast(Context context, CharSequence text, int duration) {
        Toast toast = obtainToast(context, text, duration);
        toast.show();
    }

    /**
     * Display toast with text id.
     *
     * @param context  The context used to get Toast
     * @param resId    The text res id.
     * @param duration The duration
     */
    public static void showToast(Context context, int resId, int duration) {
        Toast toast = obtainToast(context, resId, duration);
        toast.show();
    }

    /**
     * Obtain Toast with text.
     *
     * @param context  The context used to get Toast
     * @param text     The text
     * @param duration The duration
     * @return The Toast
     */
    private static Toast obtainToast(Context context, CharSequence text, int duration) {
        if (lastToast == null) {
            // The application context keeps this static field from holding an Activity. Later
            // calls ignore the context passed in.
            lastToast = Toast.makeText(context.getApplicationContext(), text, duration);
        } else {
            // Changes text and duration in place, so showing it again updates what is on screen.
            lastToast.setText(text);
            lastToast.setDuration(duration);
        }
        return lastToast;
    }

    /**
     * Obtain Toast with text id.
     *
     * @param context  The context used to get Toast
     * @param resId    The text res id.
     * @param duration The duration
     * @return The Toast
     */
    private static Toast obtainToast(Context context, int resId, int duration) {
        // The text is resolved with this context's resources, so it follows that context's locale.
        return obtainToast(context, context.getResources().getText(resId), duration);
    }
}
