/*
 * Base activity for the share-center screens. It seals onCreate and onDestroy and gives subclasses
 * the onSetup and onCleanup hooks in their place. onCreate sets a window flag, fills the shared
 * AppContext if it is empty, registers for home-key events and then calls onSetup. onDestroy
 * clears the callback, unregisters, resets running and then calls onCleanup. The home and
 * recent-apps keys only set flags (stopped, finishOnResume), which subclasses check in onResume.
 */
package com.ai.vshare.home.sharecenter.local;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.util.LocaleHelper;
import com.share.aio.R;
import com.dorrorex.home.HomeKeyReceiver;
import com.dorrorex.util.AppContext;

public abstract class BaseSwofActivity extends BaseActivity implements View.OnClickListener, HomeKeyReceiver.HomeKeyListener {
    /**
     * Created once in the static block on the main looper and shared by every instance through
     * getAppHandler.
     */
    private static final Handler mainHandler;

    /**
     * Set to true by onRecentApps; subclasses check it in onResume and finish when it is set.
     */
    protected boolean finishOnResume = false;

    private boolean stopped = false;
    private boolean initialized = false;
    protected boolean navigating = false;
    protected boolean running = false;

    private com.ai.vshare.home.sharecenter.local.BaseSwofActivity.LifecycleCallback callback;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Subclass could use this method instead of #onCreate to do their
     * initialization appropriately.
     */
    protected void onSetup(Bundle savedInstanceState) {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The same bit is passed as value and mask, so only that bit changes; it is set before
        // super.onCreate runs.
        getWindow().setFlags(0x1000000, 0x1000000);
        super.onCreate(savedInstanceState);
        // Only the first activity to get here fills the shared context; later ones leave it as it
        // is.
        if (AppContext.appContext == null) {
            AppContext.appContext = getApplicationContext();
        }
        HomeKeyReceiver.register(this, this);
        // onSetup runs last, so subclass setup can rely on the home-key receiver already being
        // registered.
        onSetup(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.callback != null) {
            this.callback = null;
        }
        // Pairs with the register call in onCreate; onCleanup runs only after this and after
        // running is reset.
        HomeKeyReceiver.unregister(this, this);

        this.running = false;
        onCleanup();
    }

    /**
     * Subclass could use this method instead of #onDestroy to do their
     * cleanup work appropriately.
     */
    protected void onCleanup() {
    }

    @Override
    public void onClick(View v) {
        // Tapping the title text behaves like the back key; other clicks do nothing here.
        if (v.getId() == R.id.title_text) {
            onBackPressed();
        }
    }

    @Override
    public final void onHomeKey() {
        // Only marks the page stopped; onResume clears the mark again.
        this.stopped = true;
    }

    @Override
    public final void onRecentApps() {
        this.finishOnResume = true;
    }

    public interface LifecycleCallback {
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Deliberately empty: the persistable state is not saved.
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    protected final void setTextColorRes(int id, int colorId) {
        ((TextView) this.findViewById(id)).setTextColor(colorId);
    }

    protected final void setBackgroundColorRes(int id, int colorId) {
        this.findViewById(id).setBackgroundColor(colorId);
    }

    @Override
    public final Handler getAppHandler() {
        return mainHandler;
    }

    @Override
    public final String getPageId() {
        return null;
    }

    @Override
    public final String getCategory() {
        return null;
    }
}
