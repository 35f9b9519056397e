/*
 * Base for the share-center pages. It wires an invite button that logs a stat event and opens
 * ShareActivity. It removes the fragment on a touch released above a threshold, and calls the
 * invite callback on detach. Every TransferListener method has an empty body here. Four of them
 * are final, so no subclass can give those behaviour; the rest may be overridden.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ai.vshare.home.ShareActivity;
import com.ai.vshare.skin.SkinResources;
import com.share.aio.R;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.callback.DebouncedClickListener;
import com.dorrorex.callback.TransferListener;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;

import java.util.Map;

// Fragment基类
public abstract class BaseShareFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, TransferListener {

    /**
     * Called from onDetach each time this fragment is detached, when a callback is set.
     */
    public interface InviteCallback {
        void onInvite();
    }

    /**
     * Raw screen Y threshold for onTouch. With the default 0, a release at a non-negative Y never
     * removes the fragment.
     */
    protected int awaitingSelection = 0;
    /**
     * Sent as the "page" parameter of the invite click event.
     */
    protected String currentPath = "";
    protected String extraText = "";
    protected InviteCallback inviteCallback;
    protected TextView inviteButton;
    protected String rootPath = "";

    // 初始化邀请好友按钮
    protected final void initInviteButton(View view) {
        this.inviteButton = (TextView) view.findViewById(R.id.swof_invite_friends_btn);
        this.inviteButton.setText(AppContext.appContext.getResources().getString(R.string.swof_share_entry_text));
        int color2 = SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_orange);
        this.inviteButton.setBackgroundDrawable(CommonUtils.createPressableBackground(CommonUtils.dpToPx(16.0f), color2));
        this.inviteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick() {
                // Does nothing when getActivity() returns null, since that value is passed to
                // ShareActivity.start.
                if (BaseShareFragment.this.getActivity() != null) {
                    StatEvent.Builder event = new StatEvent.Builder();
                    event.action = "ck";
                    event.addParam("target", "link");
                    event.addParam("page", BaseShareFragment.this.currentPath);
                    event.module = "share";
                    event.type = "method";
                    event.build();
                    // true for any fragment other than HotspotReceiveFragment. It selects which
                    // start argument and which logged code pair are used.
                    boolean z = !(BaseShareFragment.this instanceof HotspotReceiveFragment);
                    ShareActivity.start(BaseShareFragment.this.getActivity(), z ? "2" : "1");
                    StatLogger.logFuncInfil("2", z ? "39" : "38", "2");
                }
            }
        });
    }

    public final String getCurrentPath() {
        return this.currentPath;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 1 is ACTION_UP. Only a release above awaitingSelection removes this fragment, and
        // only when a fragment manager is available.
        if (motionEvent.getAction() == 1 && motionEvent.getRawY() < ((float) this.awaitingSelection) && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        // Always returns true, so every touch on the view is consumed.
        return true;
    }

    public final void setInviteCallback(InviteCallback inviteCallback2) {
        this.inviteCallback = inviteCallback2;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (this.inviteCallback != null) {
            this.inviteCallback.onInvite();
        }
    }

    /**
     * The empty bodies below let subclasses implement only the transfer events they need.
     */
    @Override
    public void onCode(int i) {

    }

    @Override
    public void onProgress(int i, int i2) {

    }

    @Override
    public void onError(int i, int i2, int i3, String str) {

    }

    @Override
    public void onMessage(int i, String str) {

    }

    @Override
    public final void onFilesChanged(Map<String, DeviceInfo> map) {

    }

    @Override
    public void onResult(boolean z, int i, String str) {

    }

    @Override
    public void onComplete(boolean z, String s, Map<String, DeviceInfo> devices) {

    }

    @Override
    public final void onCompleteDetailed(boolean z, String str, Map<String, DeviceInfo> devices, boolean z2, boolean z3, String str2) {

    }

    @Override
    public final void onHint(String hint) {

    }

    @Override
    public final void onToggle(boolean toggle) {

    }

    @Override
    public void onClosed() {

    }


    /**
     * True while this page is attached and shown.
     */
    public boolean isShowing() {
        return isVisible();
    }
}
