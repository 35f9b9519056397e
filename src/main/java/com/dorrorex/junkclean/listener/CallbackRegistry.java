/*
 * Static registry that fans scan events out to listeners. Path, complete, finish and progress
 * events are posted to the main thread through ThreadPools.postToMain, while notifyItem calls its
 * listeners directly on the caller's thread. Listeners are kept in copy-on-write sets, so adding
 * one twice keeps a single entry. A listener may also add or remove listeners during a callback
 * without disturbing the loop in progress.
 */
package com.dorrorex.junkclean.listener;

import com.dorrorex.bean.TransportBean;
import com.dorrorex.thumb.ThreadPools;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CallbackRegistry {
    /**
     * Each set is iterated over a snapshot, so a change made while a notification runs takes
     * effect from the next notification.
     */
    private static CopyOnWriteArraySet<ItemListener> itemListeners = new CopyOnWriteArraySet();
    private static CopyOnWriteArraySet<PathListener> pathListeners = new CopyOnWriteArraySet();
    private static CopyOnWriteArraySet<CompleteListener> completeListeners = new CopyOnWriteArraySet();
    private static CopyOnWriteArraySet<FinishListener> finishListeners = new CopyOnWriteArraySet();
    private static CopyOnWriteArraySet<Object> anyListeners = new CopyOnWriteArraySet();

    public static void addPathListener(PathListener pathListener) {
        pathListeners.add(pathListener);
    }

    public static void removePathListener(PathListener pathListener) {
        pathListeners.remove(pathListener);
    }

    public static void notifyPath(final String str) {
        // The string is captured now and delivered later. The set is read inside run, so a
        // listener registered after this call but before the post runs still receives it.
        ThreadPools.postToMain(new Runnable() {
            public final void run() {
                Iterator it = pathListeners.iterator();
                while (it.hasNext()) {
                    ((PathListener) it.next()).onPath(str);
                }
            }
        });
    }

    public static void addCompleteListener(CompleteListener completeListener) {
        completeListeners.add(completeListener);
    }

    public static void removeCompleteListener(CompleteListener completeListener) {
        completeListeners.remove(completeListener);
    }

    public static void notifyComplete() {
        ThreadPools.postToMain(new Runnable() {
            public final void run() {
                Iterator it = completeListeners.iterator();
                while (it.hasNext()) {
                    ((CompleteListener) it.next()).onComplete();
                }
            }
        });
    }

    public static void addFinishListener(FinishListener finishListener) {
        finishListeners.add(finishListener);
    }

    public static void removeFinishListener(FinishListener finishListener) {
        finishListeners.remove(finishListener);
    }

    public static void notifyFinish() {
        ThreadPools.postToMain(new Runnable() {
            public final void run() {
                Iterator it = finishListeners.iterator();
                while (it.hasNext()) {
                    ((FinishListener) it.next()).onFinish();
                }
            }
        });
    }

    public static void addItemListener(ItemListener itemListener) {
        itemListeners.add(itemListener);
    }

    public static void removeItemListener(ItemListener itemListener) {
        itemListeners.remove(itemListener);
    }

    public static void notifyStart(int i) {
        ThreadPools.postToMain(new Runnable() {
            public final void run() {
                // Walks the listeners without notifying any of them.
                for (Object listener : CallbackRegistry.itemListeners) {
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, unlike the other notify methods. Each listener's
     * onItem must return before the next is called and before this method returns.
     */
    public static void notifyItem(int i, TransportBean transportBean) {
        Iterator it = itemListeners.iterator();
        while (it.hasNext()) {
            ((ItemListener) it.next()).onItem(i, transportBean);
        }
    }

    public static void notifyProgress(final int i, boolean z) {
        // Delivers i to every item listener's onStart3 on the main thread.
        ThreadPools.postToMain(new Runnable() {
            public final void run() {
                Iterator it = itemListeners.iterator();
                while (it.hasNext()) {
                    ((ItemListener) it.next()).onStart3(i);
                }
            }
        });
    }
}
