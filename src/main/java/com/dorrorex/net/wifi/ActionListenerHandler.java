/*
 * Acts as the InvocationHandler behind a dynamic proxy that stands in for a platform listener
 * interface, so every call on that proxy ends up in invoke. While a listener is held, invoke
 * builds a message from the called method's name and compares that name with the two callback
 * names.
 */
package com.dorrorex.net.wifi;

import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ActionListenerHandler implements InvocationHandler {

    private static String TAG = "ActionListenerHandler";
    /**
     * May be null; invoke then skips the name checks.
     */
    private ActionListener listener;

    public ActionListenerHandler(ActionListener actionListener) {
        this.listener = actionListener;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] objArr) {
        if (this.listener != null) {
            try {
                StringBuilder sb = new StringBuilder("invoke, method: ");
                sb.append(method.getName());
                if (TextUtils.equals(method.getName(), "onFailure")) {
                }
                if (TextUtils.equals(method.getName(), "onSuccess")) {
                }
            } catch (Exception unused) {

            }
        }
        // Hands the proxy back as the result; for a void interface method the proxy discards this
        // value.
        return proxy;
    }


    public interface ActionListener {
    }
}
