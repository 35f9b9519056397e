// Stand-in for the Apollo SDK's statistics uploader (SDK and its statistics service not
// available): the figures go to the in-memory Statistic store; nothing is sent.
package com.uc.apollo.preload;

import com.uc.apollo.media.base.Statistic;

import java.util.HashMap;

final class StatisticUploadHandler implements StatisticUploadListener {
    @Override
    public boolean onUpload(HashMap<String, String> data) {
        Statistic.onStatisticUpdate(0, 0, data);
        return true;
    }
}
