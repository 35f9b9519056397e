/*
 * Installs a native library shipped in the app's assets. SoExtractTask copies the asset to a file
 * under ShareConfig.soDir. Apollo.extractLibs unpacks that archive into a temporary directory, and
 * the unpacked files are checked against expectedHashes. On success the temporary directory is
 * renamed onto the target, with up to three tries. The result reaches the main thread through
 * loading and LoadCallback, and the copied archive, its numbered parts and the Video entry are
 * then deleted. applySoPath separately points Global.gApolloSoPath at a library that is already
 * installed.
 */
package com.ai.vshare.home.sharecenter.status.apollo;

import android.content.Context;
import android.text.TextUtils;

import com.UCMobile.Apollo.Apollo;
import com.UCMobile.Apollo.Global;
import com.UCMobile.Apollo.util.ContextUtils;
import com.dorrorex.ShareConfig;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;
import com.uc.a.a.digest.FileMd5Verifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class ApolloLoader {
    /**
     * Attempts made by extractWithRetry. The count is kept on the instance across calls and reset
     * to 0 only after a success, so once it reaches 3 the loop there makes no further attempt.
     */
    public int retryCount = 0;

    /**
     * Cleared on the main thread by SoExtractTask when it finishes, whether or not it succeeded.
     */
    public boolean loading = false;

    /**
     * Maps a file name to its expected MD5 for verifyHashes; a name missing here is not checked,
     * and an empty map turns checking off.
     */
    public HashMap<String, String> expectedHashes = new HashMap<>();

    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * Sets the global path only when the file exists, so an absent install leaves any earlier
     * value in place.
     */
    public static void applySoPath(Context context) {
        String soPath = ContextUtils.getDataDir(context) + Global.LIBS_PATHS[0];
        if (TextUtils.isEmpty(soPath)) {
            return;
        }
        File apolloFile = new File(soPath);
        if (apolloFile.exists()) {
            Global.gApolloSoPath = soPath;
        }
    }

    static File extractSoFromAssets(Context context) {
        // Any old copy is deleted first so the archive always comes fresh from assets; returns
        // null on IOException, which the task treats as a failed load.
        File dest = new File(ShareConfig.soDir + "/" + "video.so");
        if (dest.exists()) {
            dest.delete();
        }
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        try {
            InputStream soFromAssets = context.getAssets().open("ApolloSo.so");
            FileUtils.writeStreamToFile(soFromAssets, dest);
            return dest;
        } catch (IOException ignored) {
            return null;
        }
    }

    private boolean verifyHashes(String extractDir) {
        // Passes by default: no hashes, no directory or an empty directory all return true. Only a
        // file that has an expected hash and a mismatching MD5 fails. Example: with an entry only
        // for a.so, a directory holding a.so and b.so checks a.so alone.
        if (expectedHashes == null || expectedHashes.size() == 0) return true;
        File dir = new File(extractDir);
        if (!dir.exists() || !dir.isDirectory()) return true;
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) return true;
        for (File file : files) {
            if (!file.exists()) continue;
            String expectMd5 = expectedHashes.get(file.getName());
            if (TextUtils.isEmpty(expectMd5)) continue;
            if (!FileMd5Verifier.verifyFile(file, expectMd5)) {
                return false;
            }
        }
        return true;
    }

    final boolean extractWithRetry(String zipPath, String soDir, String tmpDir, String version) {
        try {
            File tmpDirFile = new File(tmpDir);
            // Clearing leftovers first keeps an earlier run's files from being verified or moved.
            if (tmpDirFile.exists()) {
                FileUtils.deleteDirectory(tmpDirFile);
            }
            // A failed pass deletes the temporary directory so the next one starts empty; any
            // exception ends all passes and returns false.
            while (retryCount < 3) {
                boolean ret = Apollo.extractLibs(zipPath, tmpDir, version);
                retryCount++;
                if (ret && verifyHashes(tmpDir)) {
                    if (tmpDirFile.exists() && tmpDirFile.isDirectory()) {
                        File soDirFile = new File(soDir);
                        // The old target is removed first so the unpacked directory can take its
                        // name.
                        if (soDirFile.exists()) {
                            FileUtils.deleteDirectory(soDirFile);
                        }
                        tmpDirFile.renameTo(soDirFile);
                    }
                    retryCount = 0;
                    return true;
                }
                FileUtils.deleteDirectory(tmpDirFile);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void deleteVideoCache() {
        File video = new File(ContextUtils.getDataDir(AppContext.appContext) + "Video");
        if (video.exists()) {
            video.delete();
        }
    }

    // Deletes the extracted archive together with its numbered "-N.so" parts.
    static void deleteSoFiles(String path) {
        FileUtils.deleteFileQuietlyAsync(path);
        String baseName = FileUtils.stripExtension(path);
        for (int i = 0; i < 10; i++) {
            FileUtils.deleteFileQuietlyAsync(baseName + "-" + i + ".so");
        }
    }

    public static final class SoExtractTask implements Runnable {
        final ApolloLoader loader;
        final Context context;
        final String targetPath;
        final ApolloLoader.LoadCallback callback;

        public SoExtractTask(ApolloLoader loader, Context context, String targetPath, ApolloLoader.LoadCallback callback) {
            this.loader = loader;
            this.context = context;
            this.targetPath = targetPath;
            this.callback = callback;
        }

        /**
         * On success, callback.onLoaded runs on the main thread and then loading is cleared; on
         * failure only loading is cleared. A failed asset copy returns at once with no cleanup.
         * Otherwise the deletes run on this thread, possibly before the posted runnables.
         */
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
                    // A failed extraction removes whatever is left in the target directory.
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
}
