/*
 * Static helpers for a file-sharing app: connecting and disconnecting a peer, device, network and
 * storage queries, drawable builders, reflection access, timing, hashing and version comparison.
 * Connection calls take one of two routes. When the hotspot is open or ShareManager reports a
 * connection, they drive the ShareSender channel directly; otherwise they hand an Intent with an
 * action code to TransportManager. Shared static state is held in currentKey, hostCode, the
 * startTimes map and the userCache map. recordStartTime must run before getElapsedTime or
 * reportConnectTime for the same tag, because the start time is consumed on read.
 */
package com.dorrorex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.dravavel.shareit.UserSession;
import com.dravavel.shareit.api.channel.ChannelListener;
import com.dravavel.shareit.api.channel.ConnectTask;
import com.dravavel.shareit.api.channel.ConnectionManager;
import com.dravavel.shareit.api.channel.ShareChannel;
import com.dravavel.shareit.api.channel.ShareSender;
import com.dravavel.shareit.api.channel.SocketEndpoint;
import com.dravavel.shareit.api.presence.ConnectStarter;
import com.dravavel.shareit.api.util.ThreadUtil;
import com.device.id.storage.ExternalStorage;
import com.share.aio.R;
import com.dorrorex.ShareConfig;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.ReceiveService;
import com.dorrorex.transport.TransportManager;
import com.dorrorex.transport.manager.ShareManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CommonUtils {
    /**
     * Key looked up in ShareConfig.appIconCodes by getCurrentKeyValue; it stays null until
     * setCurrentKey is called.
     */
    private static String currentKey;

    /**
     * With the hotspot open, this joins the gateway endpoint (setting hotspot_ip) directly, and ip, port and
     * userInfo go unused. Otherwise the request goes to TransportManager as an intent with action
     * 101.
     */
    public static void connectServer(String ip, int port, String userInfo) {
        // The caller's thread pauses for 800 ms on the hotspot route before the channel is
        // touched, so this should not run on the UI thread.
        final ShareManager manager = ShareManager.Holder.INSTANCE;
        if (ShareManager.isHotspotOpen()) {
            MobclickAgent.onEvent(UserSession.appContext, "si_connect_server");
            SystemClock.sleep(800);
            // The manager's connect listener is installed on the shared sender before any
            // connection attempt, so connection events reach ShareManager.
            ChannelListener handler = manager.sendConnectListener;
            ShareSender.SingletonHolder.instance.setHandler(handler);
            ShareSender sender = ShareSender.SingletonHolder.instance;
            if (!sender.service.isActive()) {
                ShareChannel channel = sender.service;
                // Only the caller that flips sharing from false to true starts a connection, so
                // concurrent calls cannot start two attempts.
                if (channel.sharing.compareAndSet(false, true)) {
                    ConnectionManager connectionManager = channel.channelManager.connectionManager;
                    // the hotspot gateway address (setting hotspot_ip, default 192.168.43.1)
                    SocketEndpoint endpoint = new SocketEndpoint(ReceiveService.hotspotIp(), ShareChannel.PORTS);
                    new StringBuilder("connect to ").append(endpoint);
                    // A ConnectTask is started only when no pipe exists for the gateway IP. The
                    // message listener and ConnectStarter are registered in either case.
                    if (connectionManager.pipes.get(endpoint.ip) == null) {
                        ThreadUtil.execute(new ConnectTask(connectionManager, endpoint, channel));
                    }
                    connectionManager.addMessageListener(channel);
                    ConnectStarter.start(channel);
                }
            }
            // running is cleared on the hotspot route whether or not a new attempt was started.
            manager.running.set(false);
        } else {
            // Action 101 carries the target IP, port, the local avatar name and the remote user id
            // for TransportManager to act on.
            Intent intent = new Intent();
            intent.putExtra("action_name", 101);
            intent.putExtra("transfer_to_ip", ip);
            intent.putExtra("port", port);
            intent.putExtra("user_name", TransferManager.getInstance().getUserInfo().avatarName);
            intent.putExtra("server_user_id", userInfo);
            TransportManager.getInstance().handleIntent(intent);
        }
    }

    /**
     * When connected, this clears all four task and record collections, detaches the handler and
     * both listeners, stops the channel and restarts TransferManager. It then reports completion
     * with the previous value of running, which getAndSet reads and resets to false in one step.
     * Otherwise it sends action 105 with the IP and port to TransportManager.
     */
    public static void disconnectServer(String ip, int port) {
        final ShareManager manager = ShareManager.Holder.INSTANCE;
        if (manager.isConnected()) {
            MobclickAgent.onEvent(UserSession.appContext, "si_disconnect_server");
            manager.sendTasks.clear();
            manager.sendRecords.clear();
            manager.receiveTasks.clear();
            manager.receiveRecords.clear();
            ShareSender.SingletonHolder.instance.setHandler((ChannelListener) null);
            ShareSender.SingletonHolder.instance.removePresenceListener(manager.recvCallback);
            ShareSender.SingletonHolder.instance.removeMessageListener(manager.sendCallback);
            ShareSender.SingletonHolder.instance.service.stop();
            TransferManager.getInstance().restart();
            EventBus.getInstance().notifyCompleteDetailed(
                    manager.running.getAndSet(false),
                    TransferManager.getInstance().disconnected, true, null);
        } else {
            Intent intent = new Intent();
            intent.putExtra("action_name", 105);
            intent.putExtra("port", port);
            intent.putExtra("transfer_to_ip", ip);
            TransportManager.getInstance().handleIntent(intent);
        }
    }

    public static String getWifiIpAddress(final Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            String ip;
            if (ipAddress != 0) {
                // The int from WifiInfo holds the address low byte first. For example, 0x0100A8C0
                // gives C0=192, A8=168, 00=0, 01=1, which reads as 192.168.0.1.
                ip = (ipAddress & 0xFF) + "." +
                        ((ipAddress >> 8) & 0xFF) + "." +
                        ((ipAddress >> 16) & 0xFF) + "." +
                        (ipAddress >> 24 & 0xFF);
            } else {
                ip = "127.0.0.1";
            }
            return ip;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Any exception while reading the storage state counts as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        boolean mounted = false;
        try {
            mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            // ignore
        }
        return mounted;
    }

    /**
     * Returns null when storage is not mounted or the directory lookup throws; the byte-size
     * helpers then report -1.
     */
    private static File getExternalStorageDir() {
        if (isExternalStorageMounted()) {
            try {
                return Environment.getExternalStorageDirectory();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    /**
     * @return the external storages' available size in bytes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static final long getExternalAvailableSize() {
        return getStorageAvailableBytes(getExternalStorageDir());
    }

    /**
     * @return the external storages' total size in bytes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static final long getExternalTotalSize() {
        return getStorageTotalBytes(getExternalStorageDir());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getStorageTotalBytes(File dir) {
        // -1 signals no directory or a StatFs failure, so callers must check for it before using
        // the size.
        long bytes = -1;
        if (dir != null) {
            try {
                StatFs sf = new StatFs(dir.getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // The long getters avoid int overflow on large volumes. The older branch
                    // widens to long before multiplying for the same reason.
                    bytes = sf.getBlockSizeLong() * sf.getBlockCountLong();
                } else {
                    bytes = (long) sf.getBlockSize() * sf.getBlockCount();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return bytes;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getStorageAvailableBytes(File dir) {
        // Same -1 convention as getStorageTotalBytes, but this counts only the blocks available to
        // the app.
        long bytes = -1;
        if (dir != null) {
            try {
                StatFs sf = new StatFs(dir.getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    bytes = sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
                } else {
                    bytes = (long) sf.getBlockSize() * sf.getAvailableBlocks();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return bytes;
    }

    private static String getAppVersionName() {
        String version;
        try {
            PackageManager pm = AppContext.appContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(AppContext.appContext.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception ignore) {
            // Any failure, such as a missing package entry, yields an empty version string, which
            // then appears as an empty segment in the APK file names.
            version = "";
        }
        return version;
    }

    public static int getTargetSdkVersion(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.targetSdkVersion;
    }

    public static boolean isLocationEnabled() {
        // On KitKat and later, a missing LOCATION_MODE setting counts as disabled. On older
        // releases, location counts as enabled when the list of allowed providers is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode;
            try {
                mode = Settings.Secure.getInt(AppContext.appContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
            return mode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(AppContext.appContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    public static boolean isMobileNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Only the type of the active network is checked, so this does not test whether that
            // network is actually connected.
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) AppContext.appContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) AppContext.appContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public static int dpToPx(float dp) {
        DisplayMetrics dm = AppContext.appContext.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which casts to 26.
        return (int) (dp * dm.density + 0.5f);
    }

    public static float spToPx(float sp) {
        DisplayMetrics dm = AppContext.appContext.getResources().getDisplayMetrics();
        return sp * dm.scaledDensity;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Reads the platform dimension by name and returns 0 when the resource id is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static StateListDrawable createPressableBackground(int radius, int color) {
        // The pressed state keeps the RGB but halves the alpha. For example, alpha 255 becomes
        // 127.5, which the cast turns into 127.
        float alpha = Color.alpha(color) * 0.5f;
        Drawable pressed = createRoundRectDrawable(radius, Color.argb((int) alpha, Color.red(color), Color.green(color), Color.blue(color)));
        Drawable normal = createRoundRectDrawable(radius, color);
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching state, so the pressed entry must come before
        // the empty set, which matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    public static ShapeDrawable createRoundRectDrawable(int radius, int argb) {
        return createRoundRectShape(radius, radius, radius, radius, argb);
    }

    private static ShapeDrawable createRoundRectShape(final int topLeftRadius, final int topRightRadius, final int bottomRightRadius, final int bottomLeftRadius, final int color) {
        // RoundRectShape takes x/y radius pairs clockwise from the top-left corner, so each corner
        // fills two slots with the same value.
        float[] radius = new float[8];
        radius[0] = radius[1] = topLeftRadius;
        radius[2] = radius[3] = topRightRadius;
        radius[4] = radius[5] = bottomRightRadius;
        radius[6] = radius[7] = bottomLeftRadius;
        RoundRectShape rr = new RoundRectShape(radius, null, null);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setShape(rr);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    public static Drawable createPressedColorDrawable(int color) {
        StateListDrawable drawable = new StateListDrawable();
        ColorDrawable pressedColor = new ColorDrawable(color);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedColor);
        // Outside the pressed state no drawable is supplied, so nothing is drawn behind the view.
        drawable.addState(new int[]{0}, null);
        return drawable;
    }


    public static Drawable createRippleBackground() {
        // The value from TransferManager.getBufferSize is masked with 0x20ffffff and used as the
        // ripple or pressed color, so its alpha is capped at 0x20.
        int color = 0x20ffffff & TransferManager.getInstance().getBufferSize();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return createPressedColorDrawable(color);
        } else {
            ColorStateList rippleColor = ColorStateList.valueOf(color);
            return new RippleDrawable(rippleColor, null, new ColorDrawable(Color.WHITE));
        }
    }

    public static String formatMillisToSeconds(long millis) {
        // Divides in float. For example, 1500 ms becomes "1.5".
        float sec = millis / 1000.0f;
        return String.valueOf(sec);
    }

    /**
     * Guarded by the class lock through the two synchronized static methods. An entry for a tag is
     * overwritten on each record and removed on each read.
     */
    private static Map<String, Long> startTimes = new HashMap<>();

    public static synchronized void recordStartTime(String tag, long when) {
        startTimes.put(tag, when);

    }

    public static synchronized long getElapsedTime(String tag, long when) {
        // remove makes each start time usable once, so a second read for the same tag returns -1.
        Long startTime = startTimes.remove(tag);
        if (startTime == null) {
            new StringBuilder().append(tag).append(" no start");
            return -1;
        }
        return when - startTime;
    }

    public static String getAppIdentifier() {
        final String app = ExternalStorage.getIdentifier(AppContext.appContext);
        // Base 36 of the identifier's hashCode. A negative hash yields a leading minus sign.
        return Integer.toString(app.hashCode(), 36);
    }

    public static void setCurrentKey(String code) {
        currentKey = code;
    }

    public static String getCurrentKeyValue() {
        String value = ShareConfig.appIconCodes.get(currentKey);
        // A key that is missing or unmapped yields "!".
        value = value == null ? "!" : value;
        return value;
    }

    private static String hostCode = "UNKNOW_HOST_CODE";

    public static String getHostCode() {
        return hostCode;
    }

    public static void setHostCode(final String hostCode) {
        // A null code is stored as "!". Any stored code longer than one character sends an error
        // event through WaLog.
        CommonUtils.hostCode = hostCode == null ? "!" : hostCode;
        if (CommonUtils.hostCode.length() > 1) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.action = "t_error";
            builder.errorMsg = "host code error";
            builder.send();
        }
    }

    public static String truncateText(String text) {

        if (text == null) {
            return "";
        }
        text = text.trim();
        // Trimming happens before the length check, so the result holds at most the first 200
        // characters of the trimmed text.
        if (text.length() > 200) {
            return text.substring(0, 200);
        }
        return text;
    }

    public static Object getFieldValue(Object object, String name) throws IllegalAccessException, NoSuchFieldException {
        Class<?> clazz = object.getClass();
        // Only fields declared on the runtime class itself are searched. A field from a superclass
        // throws NoSuchFieldException; use findField for those.
        Field field = clazz.getDeclaredField(name);
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        Object value = field.get(object);
        return value;
    }

    public static Field findField(Object object, String fieldName) {
        Class<?> clazz = object.getClass();
        Field field = null;
        // The search walks up the superclass chain until a match or Object's parent, and returns
        // null when no class declares the field.
        while (clazz != null && field == null) {
            try {
                field = clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
                clazz = clazz.getSuperclass();
            }
        }
        if (field != null) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
        }
        return field;
    }

    public static Object getFieldValueSafe(Object object, String name) {
        Object value = null;
        try {
            // Any Throwable, including a null object, is swallowed and reported as null. A field
            // whose value really is null gives the same result.
            value = getFieldValue(object, name);
        } catch (Throwable ignored) {
        }
        return value;
    }

    public static void setFieldValue(Object object, String name, Object value) throws IllegalAccessException, NoSuchFieldException {
        Class<?> clazz = object.getClass();
        Field field = clazz.getDeclaredField(name);
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        field.set(object, value);
    }

    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    public static boolean isStringEqual(final String str1, final String str2) {
        // Null-safe equality: two nulls are equal, one null is unequal, otherwise String.equals
        // decides.
        if (str1 == null && str2 != null) {
            return false;
        }
        if (str1 != null && str2 == null) {
            return false;
        }
        if (str1 == null && str2 == null) {
            return true;
        }
        return str1.equals(str2);
    }

    public static boolean isMotoG4Device() {
        String manufacturer = Build.MANUFACTURER;
        String mModel = Build.MODEL;
        try {
            if (!"motorola".equalsIgnoreCase(manufacturer)) {
                return false;
            }
            if (TextUtils.isEmpty(mModel)) {
                return false;
            }

            // The model is lowercased with a fixed locale so the prefix match does not depend on
            // the device language.
            mModel = mModel.toLowerCase(Locale.US);
            return mModel.startsWith("xt1650") || mModel.startsWith("moto g (4)");
        } catch (Exception exp) {
            return false;
        }
    }

    public static String getFileMd5(File file) {
        return computeFileDigest(file, "MD5");
    }

    private static String computeFileDigest(File file, String algorithm) {
        MessageDigest messageDigest;
        try {
            // Returns null when the algorithm is unavailable, the file cannot be opened, or a read
            // fails. The stream is closed in the finally block on every path after it opens.
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                int read = is.read(buffer);
                // Reading continues until read returns no bytes, which at end of file is -1. The
                // digest is then completed and hex-encoded.
                if (read > 0) {
                    messageDigest.update(buffer, 0, read);
                } else {
                    return bytesToHex(messageDigest.digest());
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            StringBuffer hexString = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                // Bytes below 0x10 get a leading zero so each byte always takes two hex
                // characters. For example, 0x0A becomes "0a", and a 16-byte MD5 becomes 32
                // characters.
                if ((bytes[i] & 0xFF) < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Long.toString(bytes[i] & 0xFF, 16));
            }
            return hexString.toString();
        }
        return null;
    }

    public static void reportConnectTime() {
        // Uses the "Connect" tag, which recordStartTime must have set with the same clock,
        // System.currentTimeMillis. Without it, the result is -1 and nothing is logged.
        long spentTime = CommonUtils.getElapsedTime("Connect", System.currentTimeMillis());
        if (spentTime > -1) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = "t_ling";
            builder.action = "t_lin_ca";
            builder.time = CommonUtils.formatMillisToSeconds(spentTime);
            builder.send();
        }
    }

    public static void cacheUserInfo(final String userId, final String userInfo) {
        // Blank ids or info are ignored. Otherwise the write runs on the thread pool under the
        // cache's lock, so the map and the "swof_conn_user" preference are updated together.
        if (StringUtils.isBlank(userId) || StringUtils.isBlank(userInfo)) {
            return;
        }
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (userCache) {
                    String userKey = "cun_" + userId;
                    userCache.put(userKey, userInfo);
                    SettingsPrefs.putString("swof_conn_user", userKey, userInfo);
                }
            }
        });
    }

    /**
     * Keys are "cun_" plus the user id. It is only written here, and its own monitor guards it.
     */
    private static final Map<String, String> userCache = new HashMap<>();

    public static void setStatusBarTint(Activity activity, boolean full) {
        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        final int port = TransferManager.getInstance().getPort();
        // The value from TransferManager.getPort is treated as a color. When every RGB channel is
        // within 10 of 255, the grey resource is used instead.
        boolean isDark = (255 - Color.red(port) < 10) && (255 - Color.green(port) < 10) && (255 - Color.blue(port) < 10);
        int statusBarColor = isDark ? activity.getResources().getColor(R.color.swof_color_grey) : port;
        if (full) {
            int grey = activity.getResources().getColor(R.color.swof_color_grey);
            int baseColorA = Color.alpha(statusBarColor);
            int blendColorA = Color.alpha(grey);

            // Composites grey over the base color. The result alpha is 255 − (255−a1)(255−a2)/255;
            // for example, two alphas of 128 give 255 − 16129/255 = 255 − 63 = 192. An opaque base
            // always yields 255.
            int alpha = 255 - ((255 - baseColorA) * (255 - blendColorA)) / 255;
            int red = AlphaBlendUtils.blendChannel(Color.red(grey), blendColorA,
                    Color.red(statusBarColor), baseColorA, alpha);
            int green = AlphaBlendUtils.blendChannel(Color.green(grey), blendColorA,
                    Color.green(statusBarColor), baseColorA, alpha);
            int blue = AlphaBlendUtils.blendChannel(Color.blue(grey), blendColorA,
                    Color.blue(statusBarColor), baseColorA, alpha);

            statusBarColor = Color.argb(alpha, red, green, blue);
        }


        Window window = activity.getWindow();
        // Lollipop and later set the window color directly. KitKat uses a StatusBarTint overlay,
        // and earlier releases returned above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(statusBarColor);

        } else {
            StatusBarTint statusBarTint = new StatusBarTint(activity);
            statusBarTint.show();
            statusBarTint.setTintColor(statusBarColor);

        }
    }

    public static String buildApkFileName(final String getLocalName) throws UnsupportedEncodingException {
        // The URL encoding turns spaces into '+' and escapes other reserved characters in the name
        // and version.
        String apkName = getDisplayName(getLocalName) + "_" + getAppVersionName() + "_b" + ".apk";
        return URLEncoder.encode(apkName, "utf-8");
    }

    public static String buildApFileName(final String getLocalName) throws UnsupportedEncodingException {
        String apkName = getDisplayName(getLocalName) + "_" + getAppVersionName() + "_ap" + ".apk";
        return URLEncoder.encode(apkName, "utf-8");
    }

    private static String getDisplayName(String getLocalName) {
        String displayName;
        // When TransferManager's local name equals this fixed label, the label is used and the
        // argument is ignored.
        if ("AllInOne Share".equals(TransferManager.getInstance().getLocalName())) {
            displayName = "AllInOne Share";
        } else {
            displayName = getLocalName;
        }
        return displayName;
    }

    public static String getFormattedNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date nowNow = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(nowNow);
    }

    public static <T extends TransportBean> void removeMatchingItem(List<T> list, TransportBean bean) {
        int match = -1;

        // Items with a null filePath are skipped. Only the first item whose getHashCode matches
        // the bean's is removed, so duplicates after it remain.
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            if (item.filePath == null) {
                continue;
            }

            if (list.get(i).getHashCode() == bean.getHashCode()) {
                match = i;
                break;
            }
        }

        if (match >= 0 && match < list.size()) {
            list.remove(match);
        }
    }

    public static void loadChildFiles(SimpleTransportBean category) {
        if (!category.isCategory)
            return;
        ArrayList<TransportBean> files = new ArrayList<>();
        // Children are replaced with an empty list before the query, so a null result leaves the
        // category with no children rather than stale ones.
        category.children = files;
        List<SimpleTransportBean> list =
                RecordDbManager.getInstance().queryFilesByFolderId(category.hashId);

        if (list == null) return;

        for (SimpleTransportBean bean : list) {
            // Each child is tagged with the category's hash so it can be traced back to its
            // folder.
            bean.taskId = category.getHashCode();
        }
        files.addAll(list);
    }

    public static String formatDate(long timeMills) {

        Date dtDate = new Date(timeMills);

        // Uses the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String strDate = simpleDateFormat.format(dtDate);
        return strDate;
    }

    public static boolean isContextDestroyed(Context context) {

        // Null and finishing activities count as destroyed. isDestroyed is consulted only from API
        // 17, and contexts that are not activities are never reported as destroyed.
        if (context == null) {
            return true;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            if (activity.isFinishing()) {
                return true;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                return activity.isDestroyed();

            }
        }

        return false;
    }


    public static int compareVersions(String version1, String version2) {

        // Nulls and blank strings sort before any real version, and two nulls or two blanks
        // compare equal.
        if (version1 == null && version2 == null) {
            return 0;
        } else if (version2 == null) {
            return 1;
        } else if (version1 == null) {
            return -1;
        }

        if ("".equals(version1.trim()) && "".equals(version2.trim())) {
            return 0;
        }

        if ("".equals(version1.trim())) {
            return -1;
        } else if ("".equals(version2.trim())) {
            return 1;
        }

        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int count = Math.min(vals1.length, vals2.length);

        for (int i = 0; i < count; i++) {
            // Each segment must parse as an int, or a NumberFormatException propagates. The result
            // is the difference, not just its sign; for example, "1.2.10" against "1.2.9" returns
            // 1.
            int v1 = Integer.parseInt(vals1[i]);
            int v2 = Integer.parseInt(vals2[i]);

            if (v1 != v2) {
                return v1 - v2;
            }

        }

        // When the shared segments are equal, the version with more segments is greater. For
        // example, "1.2" against "1.2.0" returns −1.
        return vals1.length - vals2.length;
    }

    public static boolean isIndiaLocale(Context context) {
        if (context == null) {
            return false;
        }

        try {
            String locale;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String simCode = null;

            if (tm != null) {
                simCode = tm.getSimCountryIso();
            }

            // A SIM country code decides on its own: it is checked for "IN" after upper-casing,
            // for example "in" becomes "IN", which matches.
            if (!TextUtils.isEmpty(simCode)) {
                locale = simCode;
                return locale.toUpperCase(Locale.US).contains("IN");
            }

            if (!TextUtils.isEmpty(ShareConfig.currentValue)) {
                locale = ShareConfig.currentValue;

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = LocaleList.getDefault().get(0).toString();
                } else {
                    locale = Locale.getDefault().toString();
                }
            }

            // Without a SIM code, ShareConfig.currentValue or else the default locale must contain
            // "EN_IN". For example, "en_IN" matches, but "hi_IN" does not.
            return locale.toUpperCase(Locale.US).contains("EN_IN");

        } catch (Exception e) {

        }
        return false;
    }
}
