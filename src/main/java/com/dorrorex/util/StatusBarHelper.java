/*
 * Colours the status bar and chooses light or dark status bar text. setStatusBarColor first asks
 * isLightColor whether the colour is light. A light colour requests dark text where
 * isDarkModeSupported allows it, and is replaced by a gray resource colour otherwise. The bar is
 * painted through the window on API 21+ or through a StatusBarTint on API 19–20. Dark text is then
 * set either through MIUI's extra window flags by reflection or through the decor view's system UI
 * visibility on API 23+. MIUI and build version strings are read once and cached in static fields.
 */
package com.dorrorex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.share.aio.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StatusBarHelper
{
    private static int miuiVersion;
    private static String buildIncremental = "";

    @TargetApi(19)
    public static void setStatusBarColor(int color, Activity activity)
    {
        if (Build.VERSION.SDK_INT < 19)
            return;

        if (activity == null)
            return;

        // enableDarkMode is set only for a light colour on a device that isDarkModeSupported
        // accepts; a light colour anywhere else is swapped for the gray resource colour.
        boolean enableDarkMode = false;
        if ((isLightColor(color)) && (!(isDarkModeSupported())))
            color = activity.getResources().getColor(R.color.color_gray_CCCCCC);
        else if ((isLightColor(color)) && (isDarkModeSupported()))
            enableDarkMode = true;

        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21)
        {
            window.clearFlags(67108864);
            window.getDecorView().setSystemUiVisibility(1280);
            window.addFlags(-2147483648);
            window.setStatusBarColor(color);

        } else if (Build.VERSION.SDK_INT >= 19)
        {
            Window translucentWindow = activity.getWindow();
            WindowManager.LayoutParams layoutParams = translucentWindow.getAttributes();
            layoutParams.flags |= 67108864;
            translucentWindow.setAttributes(layoutParams);
            StatusBarTint tint = new StatusBarTint(activity);
            tint.show();
            tint.setTintColor(color);
        }

        // MIUI 6+ uses its own extra window flag for dark status bar text,
        // unless it is SDK 23+ with build 7.7.13+ or MIUI 9+
        boolean useMiuiFlags = (Build.VERSION.SDK_INT >= 19) && (isMiuiVersionAtLeast(6))
                && !((Build.VERSION.SDK_INT >= 23) && (isMiuiVersionAtLeast(6)) && ((isIncrementalVersionAtLeast("7.7.13")) || (isMiuiVersionAtLeast(9))));

        if (useMiuiFlags)
        {
            Class windowClass = activity.getWindow().getClass();
            try
            {
                Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
                int flagValue = 0;
                if (enableDarkMode)
                    flagValue = darkModeFlag;
                // The call passes either the dark-mode flag or 0, together with the flag itself.
                // Success and failure both return here, so the API 23 branch below is never
                // reached on this path.
                windowClass.getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(activity.getWindow(), new Object[]{Integer.valueOf(flagValue), Integer.valueOf(darkModeFlag)});
                return;
            } catch (Exception e)
            {
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= 23)
        {
            Window decorWindow = activity.getWindow();
            if (enableDarkMode)
            {
                decorWindow.addFlags(-2147483648);
                decorWindow.clearFlags(67108864);
                int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                // Dark text sets bit 8192 of the decor view's system UI visibility; the else
                // branch clears that same bit with its complement, -8193.
                visibility |= 8192;
                decorWindow.getDecorView().setSystemUiVisibility(visibility);

            } else
            {
                int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                visibility &= -8193;
                decorWindow.getDecorView().setSystemUiVisibility(visibility);
            }
        }
    }

    /**
     * True on MIUI 6 or later at any API level; otherwise true only from API 23.
     */
    private static boolean isDarkModeSupported()
    {
        return (!(isMiuiVersionAtLeast(6)) ? Build.VERSION.SDK_INT >= 23 : true);
    }

    /**
     * Parses "ro.miui.ui.version.name", for example "V10" to 10, and caches the number in
     * miuiVersion. A blank value or one not starting with "V" returns false without caching, so it
     * is read again next time. A value that is not a whole number after the V, such as "V10.5",
     * throws inside the try and also gives false.
     */
    private static boolean isMiuiVersionAtLeast(int version)
    {
        try
        {
            if (miuiVersion == 0)
            {
                String versionName = getSystemProperty("ro.miui.ui.version.name");
                if ((!(StringUtils.isBlank(versionName))) && (versionName.startsWith("V")))
                {
                    versionName = versionName.substring(1);
                    if (!(StringUtils.isBlank(versionName)))
                        miuiVersion = Integer.valueOf(versionName.trim()).intValue();
                    else
                        return false;
                } else
                {
                    return false;
                }
            }
            if (miuiVersion >= version)
                return true;
        } catch (Exception e)
        {

        }
        return false;
    }

    /**
     * Calls the static SystemProperties.get(key, default) by reflection, so null is passed as the
     * receiver, and an unset key yields the "" default.
     */
    private static String getSystemProperty(String keyName) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
        Method getMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
        String value = (String) getMethod.invoke(null, new Object[]{keyName, ""});
        return value;
    }

    /**
     * The trimmed "ro.build.version.incremental" value is cached in buildIncremental; a blank
     * value is not cached and gives false.
     */
    private static boolean isIncrementalVersionAtLeast(String requiredVersion)
    {
        try
        {
            if ("".equals(buildIncremental))
            {
                String incremental = getSystemProperty("ro.build.version.incremental");
                if (StringUtils.isBlank(incremental))
                    return false;
                buildIncremental = incremental.trim();
            }
            // The build's version goes first, and the check passes when it is the required one or
            // newer.
            if (CommonUtils.compareVersions(buildIncremental, requiredVersion) >= 0)
                return true;
        } catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Light means HSV saturation of at most 0.5 and value of at least 0.7. White has saturation 0
     * and value 1, so it is light. Pure red has saturation 1, so it is not. Gray 0x808080 has
     * value 128/255, about 0.50, so it is not light either.
     */
    private static boolean isLightColor(int color)
    {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);

        float saturation = hsv[1];
        float value = hsv[2];
        return ((saturation <= 0.5F) && (value >= 0.7F));
    }
}
