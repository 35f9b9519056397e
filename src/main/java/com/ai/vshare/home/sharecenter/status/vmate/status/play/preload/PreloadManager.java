/*
 * Preloads video through the PreLoader library, handing out one task at a time. addTask checks a
 * task and replaces the pending list with it. runNext takes the pending task and rechecks the
 * network rule, expiry and validity. startPreload then sets the byte limit, passes the URLs to
 * PreLoader and arms a timeout. Whichever of the PreLoader callback or the timeout comes first is
 * handled by preloadCompleted, which marks the task done, caches it on success and calls runNext.
 * The constructor also posts the device network type to global player options.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.preload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.uc.apollo.Settings;
import com.uc.apollo.preload.PreLoader;
import com.uc.apollo.preload.PreloadListener;
import com.uc.a.a.thread.HandlerDispatcher;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PreloadManager {

    private LruCache<String,PreloadTask> cache;
    private LinkedList<PreloadTask> pending = new LinkedList<>();
    private AtomicBoolean running = new AtomicBoolean(false);
    private int lastResult;
    private long lastTime;

    private PreloadManager() {
        // Holds up to 3 successfully preloaded tasks keyed by pageUrl, since LruCache counts each
        // entry as size 1 by default.
        cache = new LruCache<String,PreloadTask>(3) {
        };

        // Network type and subtype are read on a dispatcher thread and stored as strings. With no
        // active network only the type is set, to -1.
        HandlerDispatcher.postToThread(1, new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connManager = (ConnectivityManager) com.dorrorex.util.AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager != null) {
                    NetworkInfo info = connManager.getActiveNetworkInfo();
                    if (info != null) {
                        setGlobalOption("rw.global.connectivity_network_type", String.valueOf(info.getType()));
                        setGlobalOption("rw.global.connectivity_network_subtype", String.valueOf(info.getSubtype()));
                    } else {
                        setGlobalOption("rw.global.connectivity_network_type", String.valueOf(-1));
                    }
                }
            }
        });
    }

    public static final class ManagerHolder {
        private static PreloadManager INSTANCE = new PreloadManager();

        public static PreloadManager getInstance() {
            return INSTANCE;
        }
    }

    public interface TaskListener {
    }

    public static final class PreloadTask {
        public String pageUrl = null;
        public String videoUri = null;
        public String articleId = null;
        public String ruleKey;
        public TaskListener listener;
        public boolean cacheable = true;
        public boolean enabled = true;
        public long expireTime;
        boolean completed;

        public PreloadTask() {
            // A task expires five minutes after creation on the uptime clock: 5 * 60 * 1000 =
            // 300,000 ms.
            expireTime = SystemClock.uptimeMillis() + 5 * 60 * 1000;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            // A task equals a String that matches its pageUrl, and otherwise only itself.
            // String.equals never matches a task, so the relation is one-way, and hashCode keeps
            // identity.
            if (o instanceof String) {
                String key = (String) o;
                return key.equals(pageUrl);
            }

            return super.equals(o);
        }

        @Override
        public final String toString() {
            return new StringBuilder("[pageUrl: ").append(pageUrl)
                    .append(", videoUri: ").append(videoUri)
                    .append(", articleId: ").append(articleId)
                    .append("]").toString();
        }
    }

    public final boolean addTask(final PreloadTask task) {
        new StringBuilder("add task:").append(task);
        com.uc.common.util.debug.DebugChecker.check();
        // Both rejections notify failure and return false without touching the pending list or the
        // running flag.
        if (TextUtils.isEmpty(task.pageUrl)) {
            notifyListener(task, false);
            return false;
        }

        if (!PreloadConfig.ConfigHolder.INSTANCE.canPreload(task.ruleKey)) {
            notifyListener(task, false);
            return false;
        }

        // Clearing first keeps at most one waiting task: while a task runs, a newer addTask
        // replaces the waiting one. So true only means the task was queued.
        pending.clear();
        pending.addFirst(task);

        // Only the call that flips running from false starts runNext; otherwise the current task's
        // completion picks this task up.
        if (!running.getAndSet(true)) {
            runNext();
        } else {
            new StringBuilder("add task current is running, mActive:").append(running.get());
        }

        return true;
    }

    private void runNext() {
        if (pending.isEmpty()) {
            running.set(false);
            return;
        } else {
            PreloadTask task = pending.removeFirst();
            // The network may have changed since addTask, so the rule is checked again; this path
            // clears running without calling runNext.
            if (!PreloadConfig.ConfigHolder.INSTANCE.canPreload(task.ruleKey)) {
                running.set(false);
                notifyListener(task, false);
                return;
            }

            // For example, a task made at uptime 1,000 ms still runs at 301,000 ms and fails as
            // expired at 301,001 ms.
            if (SystemClock.uptimeMillis() <= task.expireTime) {
                new StringBuilder("runInner task:").append(task);
                if (isValid(task)) {
                    startPreload(task);
                } else {
                    // A disabled task or one without a URL fails at once, so the queue moves on.
                    preloadCompleted(task, false);
                }
            } else {
                new StringBuilder("runInner task is expired, expired time:").append(SystemClock.uptimeMillis() - task.expireTime);
                preloadCompleted(task, false);
            }
        }
    }

    private void startPreload(final PreloadTask task) {
        if (!PreloadConfig.ConfigHolder.INSTANCE.canPreload(task.ruleKey)) {
            preloadCompleted(task, false);
            return;
        }

        // Limits come from the actual network type, not task.ruleKey. canPreload has just
        // confirmed a rule for it, so with the built-in config they are 327,680 bytes and 60,000
        // ms.
        String netType = com.uc.common.util.net.NetworkUtil.getNetworkType();
        final long startTime = SystemClock.uptimeMillis();
        final long limitBytes = PreloadConfig.ConfigHolder.INSTANCE.getSizeBytes(netType);
        long timeout = PreloadConfig.ConfigHolder.INSTANCE.getTimeoutMillis(netType);

        //设置超时定时器
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // The timeout is not removed when the preload finishes, so this check makes it do
                // nothing once a result has been handled. Otherwise lastResult -1 marks a timeout.
                if (task.completed) return;

                lastResult = -1;
                lastTime = SystemClock.uptimeMillis();

                preloadCompleted(task, false);
            }

        };
        HandlerDispatcher.postToMainDelayed(timeoutRunnable, timeout);

        //设置指标
        if (limitBytes > 0) {
            PreLoader.setOption("rw.instance.ap_pl_bytes", String.valueOf(limitBytes));
            PreLoader.setOption("rw.instance.playdl_multi_segment_strategy", "1");
        }
        PreLoader.add(task.pageUrl, task.videoUri, null, new PreloadListener() {
            @Override
            public void onInfo(String videoId, int info, int extra) {
                new StringBuilder("addTaskToApollo preload completed. videoId:").append(videoId).append(", info:").append(info).append(", ext:").append(extra);

                // Only info 100 counts as success. The cost goes to lastResult: a start at 10,000
                // ms and a callback at 12,500 ms give 2,500.
                boolean success = info == 100;
                final int costTime = (int) (SystemClock.uptimeMillis() - startTime);

                lastResult = costTime;
                lastTime = SystemClock.uptimeMillis();

                preloadCompleted(task, success);
            }
        });
    }

    final void preloadCompleted(final PreloadTask task, final boolean completed) {
        // Off the main thread the call re-posts itself through HandlerDispatcher and returns, so
        // the state below is changed only by the posted run.
        if (!HandlerDispatcher.isMainThread()) {
            HandlerDispatcher.postToThread(2, new Runnable() {
                @Override
                public void run() {
                    preloadCompleted(task, completed);
                }
            });

            return;
        }

        // Caching happens before the completed check, so a success that arrives after the timeout
        // has already failed the task still enters the cache.
        if (completed && task.cacheable) {
            cache.put(task.pageUrl, task);
        }

        if (task.completed) {
            new StringBuilder("preloadCompleted the task had completed, isSuccess:").append(completed).append(", task:").append(task);
        } else {
            new StringBuilder("preloadCompleted isSuccess:").append(completed).append(",task:").append(task);

            // Marking before notifyListener and runNext means a second result for this task only
            // reaches the log branch above.
            task.completed = true;
            notifyListener(task, completed);
            runNext();
        }
    }

    private void notifyListener(final PreloadTask task, final boolean isSuccess) {
        if (null == task) {
            return;
        }

        TaskListener listener = task.listener;
        if(listener != null) {
            HandlerDispatcher.postToThread(2, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * pageUrl is not checked here because addTask already rejects an empty one.
     */
    private static boolean isValid(final PreloadTask task) {
        return null != task && task.enabled && !android.text.TextUtils.isEmpty(task.videoUri);
    }

    public static void setGlobalOption(final String key, final String value) {
        // Empty keys or values are dropped. The constructor's -1 becomes "-1", so it is forwarded.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            new StringBuilder("setGlobalOption key or value is empty! key:").append(key).append(", value:").append(value);
            return;
        }

        Settings.setGlobalOption(key, value);
    }
}
