/*
 * Shows the transfer history in two tabs, received and sent, each with its own ListView and
 * HistoryAdapter, and swaps which one is visible and which is the base class's active adapter. The
 * starting tab comes from the bundle flag read in setArguments. onViewCreated then binds the views
 * and asks the loader Y for that tab's records. Results come back through onSendRequest tagged
 * with a record type, and only the current tab's results are shown; an empty result shows the
 * empty-page text instead. Reloads are also triggered by tab clicks, becoming user-visible,
 * select-all changes and connection callbacks, which are registered while attached.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.filemanager.FileManagerActivity;
import com.ai.vshare.home.sharecenter.local.adapter.HistoryAdapter;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.loader.RecordTypeLoader;
import com.ai.vshare.home.sharecenter.local.loader2.RecordTypeUseCase;
import com.ai.vshare.contract.ColumnCountProvider;
import com.ai.vshare.skin.SkinViews;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.callback.ConnectionListener;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;

import java.util.ArrayList;

public final class HistoryFragment extends BaseFileFragment<SimpleTransportBean> implements ColumnCountProvider,
        ConnectionListener {
    private TextView V;
    private ListView W;
    private ListView X;
    /**
     * P层
     */
    private RecordTypeLoader Y;
    /**
     * 当前选中的tab: 0 接收, 1 发送
     */
    private int ab = 0;
    /**
     * Z backs the send list X and aa backs the receive list W; whichever matches ab is also stored
     * in the inherited adapter field.
     */
    private HistoryAdapter Z;
    private HistoryAdapter aa;
    private TextView ac;
    private TextView ad;
    private View ap;

    /**
     * Moves the tab highlight from textView1 to textView2: the first loses selection and bold
     * type, the second gains both.
     */
    private static void switchTab(TextView textView1, TextView textView2) {
        textView1.setSelected(false);
        textView2.setSelected(true);
        textView1.setTypeface(Typeface.DEFAULT);
        textView2.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Passing true starts on the receive tab and false starts on send, as decided in setArguments
     * below.
     */
    public static HistoryFragment newInstance(boolean z) {
        HistoryFragment historyFragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("first_select_receive", z);
        historyFragment.setArguments(bundle);
        return historyFragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.swof_fragment_history;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ad = (TextView) view.findViewById(R.id.swof_history_receive_tv);
        ad.setText(AppContext.appContext.getResources().getString(R.string.swof_tab_receive));
        ac = (TextView) view.findViewById(R.id.swof_history_send_tv);
        ac.setText(AppContext.appContext.getResources().getString(R.string.swof_tab_send));
        ac.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Send tab: its adapter becomes active, list X shows and ab becomes 1 before the
                // reload, so the request targets sent records. If the adapter still holds no rows,
                // the progress view is shown and loadData requests the same type again.
                adapter = Z;
                HistoryFragment.switchTab(ad, ac);
                X.setVisibility(View.VISIBLE);
                W.setVisibility(View.GONE);
                ab = 1;
                Y.loadByRecordType(ab);
                HistoryFragment historyFragment = HistoryFragment.this;
                if (historyFragment.adapter.isEmpty()) {
                    historyFragment.onShowProgress();
                    historyFragment.loadData();
                }
                // Click analytics; action records whether TransferManager reports a connection,
                // and ckUrl differs between the two tabs.
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "home";
                builder.page = "hist";
                builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                builder.ckUrl = "h_dl";
                builder.send();
            }
        });
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Mirror of the send handler for the receive tab: adapter aa, list W, and ab set
                // to 0.
                adapter = aa;
                HistoryFragment.switchTab(ac, ad);
                X.setVisibility(View.GONE);
                W.setVisibility(View.VISIBLE);
                ab = 0;
                Y.loadByRecordType(ab);
                HistoryFragment historyFragment = HistoryFragment.this;
                if (historyFragment.adapter.isEmpty()) {
                    historyFragment.onShowProgress();
                    historyFragment.loadData();
                }
                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "home";
                builder.page = "hist";
                builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                builder.ckUrl = "h_re";
                builder.send();
            }
        });
        W = (ListView) view.findViewById(R.id.swof_tab_history_receive_listview);
        W.setSelector(AppUtils.createItemClickDrawable());
        X = (ListView) view.findViewById(R.id.swof_tab_history_send_listview);
        X.setSelector(AppUtils.createItemClickDrawable());
        this.V = (TextView) view.findViewById(R.id.swof_history_empty_textview);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized explicitly to
        // 130 by 90 dp.
        Drawable drawable = SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable.skin_default_swof_icon_empty_page);
        int height = CommonUtils.dpToPx(90.0f);
        drawable.setBounds(0, 0, CommonUtils.dpToPx(130.0f), height);
        this.V.setCompoundDrawables(null, drawable, null, null);
        Z = new HistoryAdapter(AppContext.appContext, Y, X);
        aa = new HistoryAdapter(AppContext.appContext, Y, W);
        // Footers are added before setAdapter, which older ListView versions require; the false
        // argument makes them unselectable.
        X.addFooterView(createFooterView(), null, false);
        W.addFooterView(createFooterView(), null, false);
        X.setAdapter(Z);
        W.setAdapter(aa);
        // ab was already set by setArguments, so the initial tab follows the newInstance flag.
        if (ab == 0) {
            HistoryFragment.switchTab(ac, ad);
            this.adapter = aa;
        } else {
            HistoryFragment.switchTab(ad, ac);
            this.adapter = Z;
        }
        // Y is only assigned in createPresenter, so this first load is skipped if that has not run
        // yet.
        if (this.Y != null) {
            this.Y.loadByRecordType(ab);
        }
        this.ap = view.findViewById(R.id.progress);
        SkinViews.applyThemeToTextGroup((ViewGroup) view.findViewById(R.id.swof_history_select_container));
        this.V.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
    }

    @Override
    public final void onShowProgress() {
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        ap.setVisibility(0);
    }

    @Override
    public final void onHideProgress() {
        this.ap.setVisibility(8);
    }

    @Override
    public final void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Missing arguments or a false flag select the send tab (1); only an explicit true selects
        // receive (0).
        this.ab = (getArguments() == null || !getArguments().getBoolean("first_select_receive")) ? 1 : 0;
    }

    @Override
    public final void onSendRequest(ArrayList<SimpleTransportBean> arrayList, Intent intent) {
        // The recordType extra, defaulting to 0, tags which tab a result belongs to, and results
        // for the other tab are dropped. For example, if the user switched to send (ab 1) before a
        // result with recordType 0 arrives, nothing changes. A null or empty list for the current
        // tab shows the empty text through resetStates.
        if (intent != null) {
            int intExtra = intent.getIntExtra("recordType", 0);
            if (intExtra == this.ab) {
                if (arrayList == null || arrayList.size() == 0) {
                    resetStates();
                } else if (intExtra == 0) {
                    W.setVisibility(View.VISIBLE);
                    X.setVisibility(View.GONE);
                    V.setVisibility(View.GONE);
                    // The list is copied into a new ArrayList typed as TransportBean to fit the
                    // adapter.
                    aa.setItems(new ArrayList<TransportBean>(arrayList));
                } else {
                    W.setVisibility(View.GONE);
                    V.setVisibility(View.GONE);
                    X.setVisibility(View.VISIBLE);
                    Z.setItems(new ArrayList<TransportBean>(arrayList));
                }
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here is paired with removal in onDetach, so onConnect is only delivered
        // while the fragment is attached.
        TransferManager3.getInstance().addStateListener(this);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        TransferManager3.getInstance().removeStateListener(this);
    }

    @Override
    public final void onVisibilityChanged(boolean z) {
        // Only the adapter of the current tab refreshes its selection state; the null checks cover
        // calls made before onViewCreated creates the adapters.
        if (ab == 0) {
            if (aa != null) {
                aa.updateSelectStates(true);
            }
        } else if (Z != null) {
            Z.updateSelectStates(true);
        }
    }

    @Override
    public final void setUserVisibleHint(boolean visiable) {
        super.setUserVisibleHint(visiable);
        // Becoming visible reloads the current tab, except when the host activity is a
        // FileManagerActivity.
        if (visiable && Y != null) {
            Activity activity = getActivity();
            if (!(activity instanceof FileManagerActivity)) {
                Y.loadByRecordType(ab);
            }
        }
    }

    /**
     * 传输的状态更改
     */
    @Override
    public final void onConnect(int connectState, int p1, TransportBean swofItem, boolean b) {
        // Only connect state 1 triggers a reload of the current tab; other states and the
        // remaining arguments are ignored.
        if (connectState == 1) {
            if (Y != null) {
                Y.loadByRecordType(ab);
            }
        }

    }

    @Override
    public final void setAllSelected(boolean z) {
        super.setAllSelected(z);
        // After the base class applies the selection, the current tab is reloaded.
        Y.loadByRecordType(ab);
    }

    @Override
    protected final LoadListener createPresenter() {
        // Creates the loader once and reuses it, so repeated calls return the same Y that the
        // reload calls in this class use.
        if (Y == null) {
            Y = new RecordTypeLoader(this, new RecordTypeUseCase());
        }
        return Y;
    }

    @Override
    protected final void resetStates() {
        // The views are null before onViewCreated, so the empty state is only applied once they
        // exist.
        if (isViewReady()) {
            V.setVisibility(View.VISIBLE);
            W.setVisibility(View.GONE);
            X.setVisibility(View.GONE);
            V.setText(getEmptyHint(V.getContext()));
        }
    }

    @Override
    protected final String getEmptyHint(Context context) {
        // Fills the empty_content format with the label of the current tab: receive for 0, send
        // otherwise.
        return String.format(AppContext.appContext.getResources().getString(R.string.empty_content),
                getResources().getString(ab == 0 ? R.string.swof_tab_receive : R.string.swof_tab_send));
    }

    /**
     * Loads the records of the current tab.
     */
    private void loadData() {
        Y.loadByRecordType(ab);
    }

    /**
     * True once onViewCreated has bound the views.
     */
    private boolean isViewReady() {
        // V is assigned in onViewCreated after the lists and tabs, so a non-null V means those
        // views are bound.
        return V != null;
    }

    @Override
    public final int getColumnCount() {
        // Returns one of two fixed values, depending on whether the send or receive tab is
        // current.
        if (ab != 0) {
            return -222;
        }
        return -223;
    }

    @Override
    public final String getTitle() {
        return "hist";
    }

    @Override
    public final String getSubtitle() {
        return "0";
    }

    @Override
    public final String getHint() {
        return "26";
    }

    @Override
    public final String getTip() {
        // The current tab index, which is only ever set to 0 or 1, returned as text.
        return String.valueOf(ab);
    }
}
