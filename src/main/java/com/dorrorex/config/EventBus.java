/*
 * Fans transfer, file, task and item events out to registered listeners on the main thread.
 * Listeners join and leave through the add, remove and clear methods, and the sets holding them
 * are static, so the whole process shares them. A notify method may be called from any thread. It
 * captures its arguments and posts a Runnable to a main-looper Handler, so callbacks run later,
 * after the call has returned, in the order the posts were made. All instance methods lock the
 * single instance, so registration and posting never interleave.
 */
package com.dorrorex.config;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.callback.FileTransferListener;
import com.dorrorex.callback.ItemCallback;
import com.dorrorex.callback.TaskListener;
import com.dorrorex.callback.TransferListener;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * EventBus.
 */
public final class EventBus {
    /**
     * Cached reference to the holder's instance; once set it never changes.
     */
    private static EventBus INSTANCE;

    /**
     * Bound to the main looper, so every posted dispatch runs on the UI thread whatever thread
     * called notify.
     */
    private Handler mainHandlerTwo = new Handler(Looper.getMainLooper());
    /**
     * Static sets shared by all callers. CopyOnWriteArraySet drops duplicate adds and iterates
     * over a snapshot, so a listener that removes itself inside a callback neither throws
     * ConcurrentModificationException nor changes the round in progress.
     */
    private static CopyOnWriteArraySet<TransferListener> mTransferListener = new CopyOnWriteArraySet<>();
    private static CopyOnWriteArraySet<FileTransferListener> mFileListener = new CopyOnWriteArraySet<>();
    private static CopyOnWriteArraySet<TaskListener> sTaskListeners = new CopyOnWriteArraySet<>();
    private static CopyOnWriteArraySet<Object> mBitmapListeners = new CopyOnWriteArraySet<>();
    private static CopyOnWriteArraySet<ItemCallback> mItemListener = new CopyOnWriteArraySet<>();
    private static CopyOnWriteArraySet<Object> mObjectListeners = new CopyOnWriteArraySet<>();

    /**
     * Getting the instance.
     *
     * @return instance
     */
    public static EventBus getInstance() {
        // Not synchronized, yet concurrent callers still get one object, because each reads the
        // same holder field.
        if (INSTANCE == null) {
            INSTANCE = SingletonHolder.instance;
        }
        return INSTANCE;
    }

    /**
     * Singleton.
     */
    static final class SingletonHolder {
        /**
         * Built once, when the JVM first initializes this holder class; class initialization runs
         * a single time even when the first calls are concurrent.
         */
        public static final EventBus instance = new EventBus();
    }

    /**
     * Adding listener.
     *
     * @param  listener listener added
     */
    public final synchronized void addFileListener(FileTransferListener listener) {
        // A listener added twice is stored once, so it is called once per event.
        mFileListener.add(listener);
    }

    /**
     * Removing listener.
     *
     * @param listener listener removed
     */
    public final synchronized void removeFileListener(FileTransferListener listener) {
        // A listener removed before a posted event runs misses that event, since dispatch reads
        // the set only at run time.
        mFileListener.remove(listener);
    }

    /**
     * Clear all listeners.
     */
    public final synchronized void clearFileListeners() {
        // Also silences events already posted but not yet run, because their Runnables read the
        // set when they execute.
        mFileListener.clear();
    }

    public final synchronized void addTransferListener(TransferListener listener) {
        mTransferListener.add(listener);
    }

    public final synchronized void removeTransferListener(TransferListener listener) {
        mTransferListener.remove(listener);
    }

    public final synchronized void addTaskListener(TaskListener listener) {
        sTaskListeners.add(listener);
    }

    public final synchronized void removeTaskListener(TaskListener listener) {
        sTaskListeners.remove(listener);
    }

    /**
     * Has the same run-time effect as clearFileListeners, for the transfer set.
     */
    public final synchronized void clearTransferListeners() {
        mTransferListener.clear();
    }

    public final synchronized void notifyHint(final String str) {
        // The string is captured now; the listener set is read later on the main thread.
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        listener.onHint(str);
                    }
                }
            }
        });
    }

    public final synchronized void notifyComplete(final boolean z, final String str, final
    Map<String, DeviceInfo> map) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        // The map goes to each listener as the same reference, not a copy, so
                        // changes the caller makes before the post runs are what listeners see.
                        listener.onComplete(z, str, map);
                    }
                }
            }
        });
    }

    public final synchronized void notifyCompleteDetailed(final boolean z, final boolean z2, final
    boolean z3, final String str) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        // Only four arguments are forwarded, and the string and map slots get
                        // null. Example: notifyCompleteDetailed(true, false, true, "x") calls
                        // onCompleteDetailed(true, null, null, false, true, "x"), so listeners
                        // must accept nulls here.
                        listener.onCompleteDetailed(z, null, null, z2, z3, str);
                    }
                }
            }
        });
    }

    public final synchronized void notifyFilesChanged(final Map<String, DeviceInfo> map) {
        // Like notifyComplete, this shares the map by reference with every listener.
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        listener.onFilesChanged(map);
                    }
                }
            }
        });
    }

    public final synchronized void notifyResult(final boolean z, final int i, final String str) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        listener.onResult(z, i, str);
                    }
                }
            }
        });
    }

    public final synchronized void notifyFileStateChanged(final boolean isReceived, final FileBean filename,
                                                          final boolean state) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                // File events use their own set, so transfer listeners never see them, and file
                // listeners never see transfer events.
                if (mFileListener.size() != 0) {
                    for (FileTransferListener listener : mFileListener) {
                        listener.onFileStateChanged(isReceived, filename, state);
                    }
                }
            }
        });
    }

    public final synchronized void notifyProgressChanged(final boolean isReceived, final FileBean filename,
                                                         final float revise) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mFileListener.size() != 0) {
                    for (FileTransferListener listener : mFileListener) {
                        // The float goes through unchanged; no range is enforced here.
                        listener.onProgressChanged(isReceived, filename, revise);
                    }
                }
            }
        });
    }

    public final synchronized void notifyFileSelected(final boolean isReceived, final FileBean filename, final boolean isSelected) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mFileListener.size() != 0) {
                    for (FileTransferListener listener : mFileListener) {
                        // Selection changes follow the same post-then-dispatch path, so several
                        // quick calls from one thread arrive in call order.
                        listener.onFileSelected(isReceived, filename, isSelected);
                    }
                }
            }
        });
    }

    public final synchronized void notifyFileFinished(final boolean isReceived, final FileBean filename, final int state, final String
            str, final boolean flag) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mFileListener.size() != 0) {
                    for (FileTransferListener listener : mFileListener) {
                        // state arrives as the error argument, str as the message, and flag as the
                        // final state.
                        listener.onFileFinished(isReceived, filename, state, str, flag);
                    }
                }
            }
        });
    }

    public final synchronized void notifyCountChanged(final boolean isReceived, final int state, final int i) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mFileListener.size() != 0) {
                    for (FileTransferListener listener : mFileListener) {
                        // The second argument becomes receivedCount and the third totalCount:
                        // notifyCountChanged(true, 3, 10) reaches onCountChanged(true, 3, 10).
                        listener.onCountChanged(isReceived, state, i);
                    }
                }
            }
        });
    }

    public final synchronized void notifyCode(final int i) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        // Transfer codes are forwarded as raw ints; no mapping happens here.
                        listener.onCode(i);
                    }
                }
            }
        });
    }

    public final synchronized void notifyProgress(final int current, final int total) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        // Values are not checked, so a current above total, or a zero total,
                        // reaches listeners as given.
                        listener.onProgress(current, total);
                    }
                }
            }
        });
    }

    public final synchronized void notifyError(final int type, final int code, final int i3, final String
            str) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        // i3 is delivered as the operation argument and str as the phone argument.
                        listener.onError(type, code, i3, str);
                    }
                }
            }
        });
    }

    public final synchronized void notifyToggle(final boolean z) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        // The same boolean reaches every transfer listener, in set iteration
                        // order.
                        listener.onToggle(z);
                    }
                }
            }
        });
    }

    public final synchronized void notifyTaskFinished() {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                // onFinish takes no arguments, so nothing about which task finished is passed.
                if (sTaskListeners.size() != 0) {
                    for (TaskListener listener : sTaskListeners) {
                        listener.onFinish();
                    }
                }
            }
        });
    }

    public final synchronized void notifyBitmap(final Bitmap bitmap) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mBitmapListeners.size() != 0) {
                    for (Object listener : mBitmapListeners) {
                    }
                }
            }
        });
    }

    public final synchronized void addItemListener(ItemCallback listener) {
        // Item listeners form their own set, reached only through notifyItem.
        mItemListener.add(listener);
    }

    public final synchronized void removeItemListener(ItemCallback listener) {
        mItemListener.remove(listener);
    }

    public final synchronized void notifyItem(final AvatarInfo avatarInfo) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mItemListener.size() != 0) {
                    for (ItemCallback listener : mItemListener) {
                        // Each item listener receives the same AvatarInfo reference.
                        listener.onItem(avatarInfo);
                    }
                }
            }
        });
    }

    public final void notifyObjects() {
        synchronized (this) {
            if (mObjectListeners.size() != 0) {
                for (Object listener : mObjectListeners) {
                }
            }
        }
    }

    public final synchronized void notifyQuit() {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        // This only notifies; registered listeners stay in the set afterwards.
                        listener.onClosed();
                    }
                }
            }
        });
    }

    public final synchronized void notifyMessage(final int flag, final String str) {
        mainHandlerTwo.post(new Runnable() {
            @Override
            public final void run() {
                if (mTransferListener.size() != 0) {
                    for (TransferListener listener : mTransferListener) {
                        // flag is delivered as the status code and str as the device name.
                        listener.onMessage(flag, str);
                    }
                }
            }
        });
    }
}
