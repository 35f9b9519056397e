// Stand-in for the Apollo SDK's reflection helper (SDK not available): finds a public or
// declared method, and calls it, giving the type's default value when the call cannot be made.
package com.uc.apollo.util;

import java.lang.reflect.Method;

public final class ReflectUtil {
    private ReflectUtil() {
    }

    public static Method getMethod2(Class<?> cls, String name, Class<?>... types) throws NoSuchMethodException {
        try {
            return cls.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            Method method = cls.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T call(Class<T> resultType, Object target, Method method, Object... args) {
        Object result = null;
        if (method != null) {
            try {
                result = method.invoke(target, args);
            } catch (Exception ignored) {
            }
        }
        if (result == null && resultType == boolean.class) {
            result = Boolean.FALSE;
        }
        return (T) result;
    }
}
