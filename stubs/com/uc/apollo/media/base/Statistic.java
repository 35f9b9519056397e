// Stand-in for the Apollo player SDK's statistics upload (SDK and its stats service not
// available): the last figures of each statistic id are kept in memory, nothing is sent.
package com.uc.apollo.media.base;

import android.util.SparseArray;

import java.util.HashMap;

public final class Statistic {
    private static final SparseArray<HashMap<String, String>> latest = new SparseArray<>();

    private Statistic() {
    }

    public static void onStatisticUpdate(int statId, int type, HashMap<String, String> statistics) {
        synchronized (latest) {
            latest.put(statId, new HashMap<>(statistics));
        }
    }
}
