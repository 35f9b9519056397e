/*
 * Hosts the "me" drawer panel in a fragment. It inflates the panel layout, fills in the user name
 * and the settings red dot each time it starts, and logs page views and visible time. onStart
 * stores a start timestamp under the "fraMeStartTime" key. Both onPause and hiding pass that key
 * to trackDuration, and showing again resets the timestamp, so each visible span is measured from
 * its own start.
 */
package com.ai.vshare.home.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.util.SharePrefs;
import com.share.aio.R;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;

public final class MeFragment extends BaseFragment {
    /**
     * 功能面板.
     */
    private FunctionPanelView functionPanel;

    /**
     * 构造.
     */
    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.drawer_panel_layout;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 布局加载
        View root = inflater.inflate(R.layout.drawer_panel_layout, container, false);
        // 初始化面板
        functionPanel = (FunctionPanelView) root.findViewById(R.id.dl_content);
        return root;
    }

    @Override
    public final String getPageId() {
        return "me";
    }

    @Override
    public final int getColumnCount() {
        return 6;
    }

    @Override
    public final String getCategory() {
        return "me";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "view";
        builder.module = "me";
        builder.page = "me";
        // The action records the transfer connection state when the fragment is created: "lk" when
        // connected, "uk" otherwise.
        builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
        builder.send();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // track duration when hidden
        if (hidden) {
            // Hiding ends a visible span and showing starts a new one, so time spent hidden is not
            // counted.
            trackDuration("fraMeStartTime", "fra_me");
        } else {
            CommonUtils.recordStartTime("fraMeStartTime", System.currentTimeMillis());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // track the time since onStart or a show recorded fraMeStartTime
        trackDuration("fraMeStartTime", "fra_me");
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // refresh functional panel
        if (functionPanel != null) {
            functionPanel.userNameView.setText(TransferManager.getInstance().getUserInfo().avatarName);
            // 设置项小红点
            if (functionPanel.getContext() != null) {
                String newVersion = SharePrefs.getString("key_red_head");
                // The dot shows for any stored value except the empty string and "0". For example,
                // "2" shows it and "0" hides it.
                boolean showRedPoint = true;
                if ("".equals(newVersion)) {
                    showRedPoint = false;
                } else if (newVersion.equals("0")) {
                    showRedPoint = false;
                }
                functionPanel.findViewById(R.id.drawer_setting_red_point).setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
            }
        }

        // record fraMeStartTime
        CommonUtils.recordStartTime("fraMeStartTime", System.currentTimeMillis());
    }

}
