/*
 * Sets up process-wide state in a fixed order before any screen runs. attachBaseContext records a
 * start timestamp first; onCreate then publishes this object and a main-thread Handler through
 * static getters, starts analytics, points shared context holders at this object, clears temporary
 * video files and, when needed, extracts the native player library on a background pool. It goes
 * on to set the config store, file-scanning URIs, the user session, the presence connection and
 * share channel, and the app language, and ends with a guarded reflective clipboard call.
 */
package com.ai.vshare;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.UCMobile.Apollo.Apollo;
import com.UCMobile.Apollo.Global;
import com.UCMobile.Apollo.util.CPU;
import com.UCMobile.Apollo.util.ContextUtils;
import com.ai.vshare.home.sharecenter.status.apollo.ApolloLoader;
import com.ai.vshare.home.sharecenter.status.config.LocaleConfig;
import com.ai.vshare.util.LocaleHelper;
import com.dravavel.shareit.UserSession;
import com.dravavel.shareit.api.channel.ShareChannel;
import com.dravavel.shareit.api.channel.ShareSender;
import com.dravavel.shareit.api.presence.ConnectStarter;
import com.dravavel.shareit.api.util.PrefsHelper;
import com.dravavel.shareit.api.util.SystemUtils;
import com.sdk.startup.Initializer;
import com.dorrorex.config.TransferManager;
import com.dorrorex.file.SwofConfig;
import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.sync.ContentResolverHolder;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.uc.base.config.store.ConfigStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

public class VShareApplication extends Application {
    /**
     * Set at the start of onCreate, so getContext returns null to anything that runs earlier in
     * start-up, such as attachBaseContext.
     */
    private static VShareApplication instance;
    /**
     * Bound to the main looper, so Runnables posted through it from any thread run on the UI
     * thread.
     */
    private static Handler mainHandler;

    public boolean started = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "9Apps", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // The second assignment replaces the first, so the stored context is this Application
        // object itself.
        AppContext.appContext = getApplicationContext();
        AppContext.appContext = this;

        // A new loader is reset here before the checks below read its loading flag; applySoPath
        // runs now and again from the callback once extraction finishes.
        ApolloLoader apolloThreadLoader = new ApolloLoader();
        ApolloLoader.applySoPath(this);
        apolloThreadLoader.retryCount = 0;
        apolloThreadLoader.loading = false;
        apolloThreadLoader.expectedHashes.clear();
        // Temporary and cached video data left from earlier runs is removed on each start.
        FileUtils.deleteFileQuietlyAsync(ContextUtils.getDataDir(AppContext.appContext) + "VitamioTemp/");
        ApolloLoader.deleteVideoCache();
        ApolloLoader.LoadCallback loadCallback = new ApolloLoader.LoadCallback() {
            @Override
            public final void onLoaded() {
                ApolloLoader.applySoPath(VShareApplication.this);
            }
        };
        // Extraction starts when neither library file exists or the library is not initialized; a
        // file that exists but is not initialized still triggers it.
        boolean isInit = Apollo.isInitialized(AppContext.appContext);
        String soApolloFile = ContextUtils.getDataDir(AppContext.appContext) + Global.LIBS_PATHS[0];
        String noApolloFile = ContextUtils.getDataDir(AppContext.appContext) + Global.LIBS_PATHS[1];
        boolean hasApolloSo = new File(soApolloFile).exists() || new File(noApolloFile).exists();
        if (!hasApolloSo || !isInit) {
            if (!apolloThreadLoader.loading) {
                // Any one of three feature bits suffices: a value of 0x42 passes via the 0x02 and
                // 0x40 bits, while 0x01 sets none and skips loading.
                int feature = CPU.getFeature();
                boolean parameter = (feature & 8) > 0;
                boolean parameter2 = (feature & 2) > 0;
                boolean parameter3 = (feature & 0x40) > 0;

                // Only load Apollo on a supported CPU architecture
                if (parameter | parameter2 | parameter3) {
                    String so = ContextUtils.getDataDir(this) + Global.LIBS_PATHS[0];
                    // The flag is raised before the task is queued, and only the first LIBS_PATHS
                    // entry is the extraction target.
                    apolloThreadLoader.loading = true;
                    ThreadPools.execute(new ApolloLoader.SoExtractTask(apolloThreadLoader, this, so, loadCallback));
                }
            }
        }

        ConfigStore.config = new LocaleConfig(getFilesDir().getAbsolutePath());

        // Bootstrap init
        com.ai.vshare.home.sharecenter.status.vmate.status.share.Bootstrap.init();

        // Runs only when enabled; a failure to attach the resolver is logged and the log delegate
        // resolved instead of stopping start-up.
        if (GlobalConfig.isEnabled()) {
            GlobalConfig.init(this);
            ContentResolverHolder holder = ContentResolverHolder.getInstance();
            try{
                holder.attachInfo(this, null);
            }catch (Exception e){
                Log.e("VShareApplication", "Failed to attach content resolver", e);
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
        }

        // Builder values are copied field by field into a new SwofConfig; extra1 and extra2 are
        // never set here, so they carry the builder's initial values, and the file URI comes from
        // secondaryUri rather than uri.
        SwofConfig.Builder mBuilder = new SwofConfig.Builder();
        mBuilder.audioUri = MediaUris.AudioUris.uri;
        mBuilder.videoUri = MediaUris.VideoUris.uri;
        mBuilder.imageUri = MediaUris.ImageUris.uri;
        mBuilder.packageUri = MediaUris.PackageUris.uri;
        mBuilder.documentUri =  MediaUris.DocumentUris.uri;
        mBuilder.archiveUri = MediaUris.ArchiveUris.uri;
        mBuilder.textUri = MediaUris.TextUris.uri;
        mBuilder.fileUri = MediaUris.FileUris.secondaryUri;
        SwofConfig mConfig = new SwofConfig();
        mConfig.audioUri = mBuilder.audioUri;
        mConfig.videoUri = mBuilder.videoUri;
        mConfig.imageUri = mBuilder.imageUri;
        mConfig.packageUri = mBuilder.packageUri;
        mConfig.archiveUri = mBuilder.archiveUri;
        mConfig.documentUri = mBuilder.documentUri;
        mConfig.textUri = mBuilder.textUri;
        mConfig.fileUri = mBuilder.fileUri;
        mConfig.extra1 = mBuilder.extra1;
        mConfig.extra2 = mBuilder.extra2;
        FileScanner.setConfig(mConfig);
        com.dorrorex.junkclean.AppContext.context = getApplicationContext();

        String sId = TransferManager.getInstance().getUserInfo().avatarName;
        // appContext is set before setUserName, and the name is set before ConnectStarter.start
        // below reads it back through getUserName.
        UserSession.appContext = this;
        UserSession.setUserName(sId);
        // A new random id is made on every launch and becomes UserSession.sid only when storing it
        // under "sid" reports success; otherwise sid keeps its earlier value.
        String sId1 = UUID.randomUUID().toString();
        if(!TextUtils.isEmpty(sId1)) {
            if(PrefsHelper.putString("sid", sId1)) {
                UserSession.sid = sId1;
            }
        }

        ShareSender sender = ShareSender.SingletonHolder.instance;
        // The second random id drops its hyphens, turning the 36-character UUID string into 32 hex
        // characters; width and height come from the default display at this moment.
        ConnectStarter.start("1", "user_presence", "presence", SystemUtils.getDeviceId(this), UserSession.getUserName(),
                UUID.randomUUID().toString().replaceAll("-", ""), "com.lenovo.anyshare.gps", Build.VERSION.SDK_INT, "android", "android",
                ((WindowManager) this.getSystemService("window")).getDefaultDisplay().getWidth(),
                ((WindowManager) this.getSystemService("window")).getDefaultDisplay().getHeight(), "phone", Build.MODEL, "GOOGLEPLAY", "chat,5g_scan"
                , "514", ShareChannel.SECONDARY_PORT, ShareChannel.PRIMARY_PORT);

        // The channel is attached only after the presence connection has been started.
        sender.service = new ShareChannel(this);

        LocaleHelper.applyLanguage(this);

        // Initializes Samsung's clipboard manager with the application context
        try {
            String manufacturer = Build.MANUFACTURER;
            if ("samsung".equalsIgnoreCase(manufacturer)) {
                // Reflection is limited to SDK 19 to 21, and any Throwable, such as a missing
                // class or method, is swallowed so start-up continues.
                if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 21) {
                    Class<?> spenManagerClz = Class.forName("android.sec.clipboard.ClipboardUIManager");
                    Method instanceMethod = spenManagerClz.getDeclaredMethod("getInstance", Context.class);
                    instanceMethod.setAccessible(true);
                    instanceMethod.invoke(null, getApplicationContext());
                }
            }
        } catch (Throwable e) {
        }

        // Reading this static field forces class initialization of Initializer if it has not
        // already happened.
        Initializer initializer = Initializer.instance;

    }

    public static Context getContext() {
        return instance;
    }
    public static Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the stored wall-clock time is taken at the earliest point this
        // class sees during start-up.
        CommonUtils.recordStartTime("appVshareStartTime", System.currentTimeMillis());
    }
}
