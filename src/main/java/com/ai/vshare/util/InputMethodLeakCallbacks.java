package com.ai.vshare.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Works around the InputMethodManager leak of API 19-22: when an activity is destroyed while the
 * input method manager still serves one of its views, the served views are cleared and the input
 * finished, so the activity can be collected.
 */
public final class InputMethodLeakCallbacks implements Application.ActivityLifecycleCallbacks {
    private final InputMethodManager inputMethodManager;
    private final Field nextServedViewField;
    private final Field servedViewField;
    private final Method finishInputLockedMethod;

    public InputMethodLeakCallbacks(InputMethodManager inputMethodManager, Field nextServedViewField,
                                    Field servedViewField, Method finishInputLockedMethod) {
        this.inputMethodManager = inputMethodManager;
        this.nextServedViewField = nextServedViewField;
        this.servedViewField = servedViewField;
        this.finishInputLockedMethod = finishInputLockedMethod;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            synchronized (inputMethodManager) {
                if (!servesActivity(servedViewField, activity) && !servesActivity(nextServedViewField, activity)) {
                    return;
                }
                nextServedViewField.set(inputMethodManager, null);
                servedViewField.set(inputMethodManager, null);
                finishInputLockedMethod.invoke(inputMethodManager);
            }
        } catch (Exception e) {
        }
    }

    private boolean servesActivity(Field field, Activity activity) throws IllegalAccessException {
        Object view = field.get(inputMethodManager);
        return view instanceof View && ((View) view).getContext() == activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
