package com.ai.vshare.home.sharecenter.status.vmate.status.api.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ai.vshare.home.sharecenter.status.vmate.status.util.CommonParams;

import java.util.UUID;

/**
 * Gives the device a lasting id (utdid) in CommonParams when it has none.
 */
public final class UtdidTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        String utdid = CommonParams.getParam("utdid");
        if (TextUtils.isEmpty(utdid)) {
            utdid = UUID.randomUUID().toString().replace("-", "");
            CommonParams.putParam("utdid", utdid);
        }
        return utdid;
    }
}
