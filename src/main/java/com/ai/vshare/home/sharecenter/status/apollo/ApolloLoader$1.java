package com.ai.vshare.home.sharecenter.status.apollo;

import android.content.Context;

import com.UCMobile.Apollo.util.ContextUtils;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;

import java.io.File;

public final class ApolloLoader$1 implements Runnable {
    final ApolloLoader loader;
    final Context context;
    final String targetPath;
    final ApolloLoader.LoadCallback callback;

    public ApolloLoader$1(ApolloLoader loader, Context context, String targetPath, ApolloLoader.LoadCallback callback) {
        this.loader = loader;
        this.context = context;
        this.targetPath = targetPath;
        this.callback = callback;
    }

    @Override
    public final void run() {
        File src = ApolloLoader.extractSoFromAssets(context);
        if (src == null || !src.exists()) {
            ThreadPools.postToMain(new Runnable() {
                @Override
                public final void run() {
                    loader.loading = false;
                }
            });
            return;
        }

        String tmpPath = ContextUtils.getDataDir(AppContext.appContext) + "VitamioTemp/";
        boolean success = this.loader.extractWithRetry(src.getAbsolutePath(), targetPath, tmpPath, "2.15.4.477");
        if (success) {
            ThreadPools.postToMain(new Runnable() {
                @Override
                public final void run() {
                    callback.onLoaded();
                    loader.loading = false;
                }
            });
        } else {
            try {
                File targetDir = new File(targetPath);
                if (targetDir.exists()) {
                    FileUtils.deleteDirectory(targetDir);
                }
            } catch (Exception ignored) {}
            ThreadPools.postToMain(new Runnable() {
                @Override
                public final void run() {
                    loader.loading = false;
                }
            });
        }

        ApolloLoader.deleteSoFiles(src.getAbsolutePath());
        ApolloLoader.deleteVideoCache();
    }
}
