/*
 * Builds the friend status panel from a layout, wiring a horizontal bubble list, a fold arrow, a
 * refresh icon, an open-or-refresh button, a download line and a list entry row. Clicks on the
 * refresh icon, open button, download line, list row and bubbles go to the FriendStatusPresenter
 * given through setFriendStatusPresenter. The presenter drives the panel back through
 * FriendStatusUi: setStatusList switches between the bubble list and an empty-state refresh
 * prompt, showOpenWhatsAppState shows the open prompt, and expand and collapse share one height
 * animator with the arrow. The flags expanded, hasNewStatus and hasShownList are shared by these
 * paths and decide when the new-status dot appears and which stats events fire. The presenter must
 * be set before any click or empty list arrives, since those paths call it with no null check.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.friend;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.ResultCallback;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.WhatsAppStatusLoader;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareSettings;
import com.ai.vshare.home.sharecenter.status.vmate.status.api.ConfigStore.Config2;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.roundlinearlayout.RoundLinearLayout;
import com.share.aio.R;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend status UI.
 */
public final class FriendStatusView extends FrameLayout implements View.OnClickListener, FriendStatusUi {

    /**
     * The one list instance given to the adapter at construction; setStatusList refills it in
     * place rather than assigning a new list.
     */
    private List<StatusItem> statuses = new ArrayList<>();
    private Context context;
    private StatusFriendsAdapter adapter;
    public FriendStatusPresenter presenter;

    public RecyclerView recyclerView;
    public final StatusWatcher statusWatcher = new StatusWatcher();
    private View bottomLine;
    private FrameLayout listContainer;
    private TextView openMsgText;
    private ImageView refreshIcon;
    private ImageView arrowIcon;
    private TextView downloadMsgText;
    private View openMoreContainer;
    private View openWhatsAppContainer;
    private View pointView;
    private GradiendLinearLayout openStatusLayout;
    private TextView openWhatsAppText;
    private ImageView openWhatsAppBtn;


    /**
     * When true, the height animator shrinks listContainer from collapsedHeight to 0; when false,
     * it grows it from 0 to collapsedHeight.
     */
    private boolean expanded;
    /**
     * Set when a list arrives that is longer than a non-empty previous one; cleared only once the
     * dot is actually shown.
     */
    private boolean hasNewStatus;
    /**
     * Makes reportFriendsShownOnce fire for the first non-empty list only.
     */
    private boolean hasShownList;
    /**
     * Makes reportEmptyStatus report at most once while it stays true.
     */
    public boolean statsReported;
    /**
     * The full height of listContainer in the fold animation, 95dp in pixels, and the animator's
     * end value.
     */
    private int collapsedHeight;
    private ValueAnimator expandAnimator;
    private ObjectAnimator refreshAnimator;
    private AnimatorSet openPulseAnimator;

    public FriendStatusView(Context context) {
        super(context);
        this.context = context;
        // Inflates with this view as root, so the findViewById calls below find the layout's
        // children.
        LayoutInflater.from(context).inflate(R.layout.vmate_friend_status, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview1);
        bottomLine = findViewById(R.id.ViewBottomline);
        bottomLine.setBackgroundColor(getResources().getColor(R.color.default_gray10));
        TextView tvFriendStatus = (TextView) findViewById(R.id.tvFrendsStatus);
        tvFriendStatus.setText(getResources().getString(R.string.friend_status));
        tvFriendStatus.setTextColor(getResources().getColor(R.color.default_title_white));

        adapter = new StatusFriendsAdapter(this.context, statuses);
        adapter.listener = new StatusFriendsAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // Passes the adapter's own item list with the position, not this.statuses.
                presenter.onStatusClick(adapter.items, position);
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // horizontal orientation
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        listContainer = (FrameLayout) findViewById(R.id.frameLayout);
        openMsgText = (TextView) findViewById(R.id.tvOpenMsg);
        downloadMsgText = (TextView) findViewById(R.id.tvDownloadMsg);
        refreshIcon = (ImageView) findViewById(R.id.ivRefresh);
        arrowIcon = (ImageView) findViewById(R.id.ivArrow);
        openMoreContainer = findViewById(R.id.rlOpenMoreContainer);
        pointView = findViewById(R.id.pointView);


        arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.whatsapp_status_arrow));
        arrowIcon.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clicks during a run are ignored, so the flag and the height animation cannot get
                // out of step.
                if ( expandAnimator != null && !expandAnimator.isRunning()) {
                    // Only animate the rotation when the following animation isn't running
                    arrowIcon.animate().rotation( expanded ? 180.0f : 0.0f);

                    // The update listener reads expanded on each frame, so flipping it right after
                    // start decides this run's direction.
                    expandAnimator.start();
                    expanded = !expanded;
                    // Here expanded is the new state: false means the list is growing, so the dot
                    // is cleared and "0" is reported; true reports "1".
                    if (!expanded) {
                        hideNewStatusHint();
                        StatsReporter.reportWhatsappFolder("0");
                    } else {
                        StatsReporter.reportWhatsappFolder("1");
                    }
                }
            }
        });
        refreshIcon.setImageDrawable(getResources().getDrawable(R.drawable.whatsapp_status_refresh));
        refreshIcon.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Ignores taps while the spin from an earlier tap is still running.
                if (refreshAnimator.isRunning()) {
                    return;
                }
                refreshAnimator.start();
                presenter.onRefresh();
                StatsReporter.reportWhatsappRefresh("1", "1");
            }
        });
        openWhatsAppContainer = findViewById(R.id.rlOpenWhatsAppContainer);
        openWhatsAppContainer.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // This container doubles as the refresh button, which showRefreshState relabels;
                // when WhatsApp is reported open, a tap refreshes instead of opening.
                if (presenter.isWhatsAppOpen()) {
                    StatsReporter.reportWhatsappRefresh("1", "0");
                    presenter.onRefresh();
                    return;
                }
                ShareSettings.setFlag("flag_status_has_click_open_btn");
                List<StatusItem> statuses = WhatsAppStatusLoader.LoaderHolder.getInstance().statuses;
                // Counts the loader's shared cache, not this view's list, treating null as empty;
                // 0 items gives is_content "0".
                int itemCount = statuses == null ? 0 : statuses.size();
                StatEvent.Builder builder = StatsReporter.newVmStatusBuilder();
                builder.action = "2101";
                builder.addParam("spm", "1242.status.whatsapp.open")
                        .addParam("is_content", itemCount > 0 ? "1" : "0")
                        .addParam("stage", "0").build();
                // Both stat events are built around the open request, and the queue is flushed
                // last.
                presenter.openWhatsApp(view.getContext(), "open");
                StatEvent.Builder clickBuilder = StatsReporter.newStatusBuilder();
                clickBuilder.module = "wsa";
                clickBuilder.action = "open";
                clickBuilder.build();
                StatReceiver.flush();
            }
        });
        openStatusLayout = (GradiendLinearLayout) findViewById(R.id.llOpenStatus);
        // 18dp corners, the same radius later given to openStatusLayout through setRadius.
        int radius = CommonUtils.dpToPx(18);
        int[] colors = new int[]{getResources().getColor(R.color.open_whatsapp_btn_bg_start),
                getResources().getColor(R.color.open_whatsapp_btn_bg_end)};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(radius);
        openStatusLayout.setBackgroundDrawable(gd);
        findViewById(R.id.viewDr).setBackgroundColor(getResources().getColor(R.color.default_gray10));
        openWhatsAppText = (TextView) findViewById(R.id.open_whatsapp_text);
        openWhatsAppText.setTextColor(getResources().getColor(R.color.default_title_white));
        openWhatsAppText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        openWhatsAppText.setText(getResources().getString(R.string.vmate_open));
        openMsgText.setTextColor(getResources().getColor(R.color.default_gray));
        downloadMsgText.setTextColor(getResources().getColor(R.color.default_gray));
        downloadMsgText.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                presenter.onDownloadClick();
            }
        });
        RoundLinearLayout linearLayout = (RoundLinearLayout) findViewById(R.id.llOpenStatusList);
        // This view is the row's click listener; onClick dispatches by view id.
        linearLayout.setOnClickListener(this);
        // The pressed gradient uses the same two colours as the normal one, so pressing does not
        // change the row's background.
        linearLayout.setNormalGradient(getResources().getColor(R.color.friend_status_item_start_color),
                getResources().getColor(R.color.friend_status_item_end_color));
        linearLayout.setPressedGradient(getResources().getColor(R.color.friend_status_item_start_color),
                getResources().getColor(R.color.friend_status_item_end_color));
        linearLayout.refreshBackground();
        openWhatsAppBtn = (ImageView) findViewById(R.id.open_whatsapp_btn);
        openWhatsAppBtn.setImageDrawable(getResources().getDrawable(R.drawable.whatsapp_status_open));
        ImageView openFriendStatus = (ImageView) findViewById(R.id.open_friend_status);
        openFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.whatsapp_status_openlist));
        collapsedHeight = CommonUtils.dpToPx(95);
        // Counts 0 to collapsedHeight over 200 ms in both directions; the update listener turns
        // the value into a growing or shrinking height.
        expandAnimator = ValueAnimator.ofInt(0, collapsedHeight);
        expandAnimator.setDuration(200);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) FriendStatusView.this.expandAnimator.getAnimatedValue();
                // With collapsedHeight 285 px, a mid-run value of 140 gives height 145 when
                // expanded is true (shrinking) and 140 when false (growing).
                listContainer.getLayoutParams().height = expanded ? collapsedHeight - value : value;
                listContainer.requestLayout();
            }
        });
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // Reports only after a growing run, when the list has reached full height.
                if (!expanded) {
                    reportFriendsShown();
                }
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        // 1080 degrees is three full turns in 1000 ms; the linear interpolator keeps the speed
        // steady.
        refreshAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0f, 1080f);
        refreshAnimator.setDuration(1000);
        refreshAnimator.setInterpolator(new LinearInterpolator());
        refreshAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation, boolean isReverse) {
            }

            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }

        });
        openPulseAnimator = new AnimatorSet();
        // Five evenly spaced keyframes over a 2000 ms cycle: 500 ms up to 1.06, 500 ms back to 1,
        // then 1000 ms held at 1.
        ObjectAnimator animatorX = ObjectAnimator
                .ofFloat(openStatusLayout, "scaleX", 1f, 1.06f, 1f
                        , 1f, 1f);
        ObjectAnimator animatorY = ObjectAnimator
                .ofFloat(openStatusLayout, "scaleY", 1f, 1.06f, 1f
                        , 1f, 1f);
        // Repeat count 2 means three cycles per axis; openStatusLayout gets the same count and the
        // same 1000 ms start delay.
        openStatusLayout.setRepeatCount(2);
        animatorX.setRepeatCount(2);
        animatorY.setRepeatCount(2);
        // The set's duration applies to each child, so after the 1000 ms delay the three cycles
        // take about 6000 ms.
        openPulseAnimator.setDuration(2000);
        openPulseAnimator.setInterpolator(new LinearInterpolator());
        openPulseAnimator.play(animatorX).with(animatorY);
        openPulseAnimator.setStartDelay(1000);
        openStatusLayout.setStartDelayTime(1000);
        openStatusLayout.setRadius(CommonUtils.dpToPx(18));

    }

    @Override
    public final void collapse() {
        // A call during a run, or when already false, does nothing.
        if ( expandAnimator.isRunning() || !expanded) {
            return;
        }
        hideNewStatusHint();
        // Only animate the rotation when the following animation isn't running
        arrowIcon.animate().rotation( expanded ? 180.f : 0.0f);

        // Clears the flag before starting, so the run grows the list from 0 to full height.
        expanded = false;
        expandAnimator.start();
    }

    @Override
    public final void expand() {
        // A call during a run, or when already true, does nothing.
        if ( expandAnimator.isRunning() || expanded) {
            return;
        }
        // Only animate the rotation when the following animation isn't running
        arrowIcon.animate().rotation( expanded ? 180.f : 0.0f);

        // Sets the flag before starting, so the run shrinks the list from full height to 0.
        expanded = true;
        expandAnimator.start();
    }

    @Override
    public final void showOpenWhatsAppState() {
        // The loader's result only decides whether an event is reported; it fires just when
        // isChanged is true, counting the loader's cache with null as zero.
        WhatsAppStatusLoader.LoaderHolder.getInstance().refresh(new ResultCallback() {
            @Override
            public final void onResult(boolean isChanged) {
                if (isChanged) {
                    List<StatusItem> lastStatuses = WhatsAppStatusLoader.LoaderHolder.getInstance().statuses;
                    int itemCount = lastStatuses != null ? lastStatuses.size() : 0;
                    StatsReporter.reportActionEvent("1242.status.whatsapp.open",
                            "is_bubble", "false",
                            "video_num", String.valueOf(itemCount),
                            "is_content", itemCount > 0 ? "1" : "0");
                }
            }
        });
        // The panel switches to the open prompt at once, without waiting for the loader callback.
        listContainer.setVisibility(GONE);
        bottomLine.setVisibility(GONE);
        openMsgText.setText(getResources().getString(R.string.vmate_status_whatsapp_open));
        openMoreContainer.setVisibility(GONE);
        openWhatsAppContainer.setVisibility(VISIBLE);
        startOpenAnimation();
    }

    @Override
    public final boolean isFeatureEnabled() {
        return Config2.enabled;
    }

    /**
     * Stores the presenter, then hands it this view through attachView; both must be done before
     * any click.
     */
    public final void setFriendStatusPresenter(FriendStatusPresenter presenter) {
        this.presenter = presenter;
        presenter.attachView(this);
    }

    /**
     * Set the status list show
     *
     * @param items status item list
     */
    @Override
    public final void setStatusList(List<StatusItem> items) {
        // With 3 items shown and 5 arriving, the flag is set; after an empty list, or with an
        // equal or smaller size, it is not, so a first load never counts as new.
        if (!this.statuses.isEmpty() && items.size() > this.statuses.size()) {
            hasNewStatus = true;
        }
        // Refills the shared list in place, then has the adapter rebind it.
        this.statuses.clear();
        this.statuses.addAll(items);
        adapter.notifyDataSetChanged();

        if (items.isEmpty()) {
            showRefreshState();
        } else {
            listContainer.setVisibility(VISIBLE);
            // The container was just made visible, so reportFriendsShownOnce's own visibility
            // check passes on this first non-empty list.
            if (!hasShownList) {
                reportFriendsShownOnce();
                hasShownList = true;
            }
            bottomLine.setVisibility(VISIBLE);
            downloadMsgText.setText(getResources().getString(R.string.vmate_status_whatsapp_msg));
            openMoreContainer.setVisibility(VISIBLE);
            openWhatsAppContainer.setVisibility(GONE);
        }
        // The dot shows only with a pending new status, expanded true and the view on screen;
        // otherwise the dot is hidden but hasNewStatus stays set for a later call.
        if (hasNewStatus && expanded && isShown()) {
            showNewStatusHint();
        } else {
            pointView.setVisibility(GONE);
        }
    }


    /**
     * Relabels the open button as a refresh button, with 14sp text against the constructor's 16sp
     * and a refresh icon, and hides the list.
     */
    private void showRefreshState() {
        listContainer.setVisibility(GONE);
        bottomLine.setVisibility(GONE);
        openMsgText.setText(getResources().getString(R.string.vmate_status_whatsapp_refresh_text));
        openWhatsAppText.setText(getResources().getString(R.string.vmate_status_refresh));
        openWhatsAppText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        openWhatsAppBtn.setImageDrawable(getResources().getDrawable(R.drawable.whatsapp_status_open_refresh));
        openMoreContainer.setVisibility(GONE);
        openWhatsAppContainer.setVisibility(VISIBLE);
        reportEmptyStatus();
    }

    /**
     * 报告空状态下的刷新
     */
    public final void reportEmptyStatus() {
        // Needs no earlier report, an empty list and WhatsApp reported open; the flag then blocks
        // any repeat.
        if (!statsReported && statuses.isEmpty() && presenter.isWhatsAppOpen()) {
            StatsReporter.reportWhatsappRefreshSilent("0");
            statsReported = true;
        }
    }

    private void showNewStatusHint() {
        // Clearing hasNewStatus means each growth in the list shows the dot once.
        if (!hasNewStatus) {
            return;
        }
        downloadMsgText.setText(getResources().getString(R.string.vmate_status_whatsapp_new));
        pointView.setVisibility(VISIBLE);
        hasNewStatus = false;
    }

    private void hideNewStatusHint() {
        // The dot's visibility serves as the state, so a hidden dot means the default message is
        // already shown.
        if (pointView.getVisibility() == GONE) {
            return;
        }
        downloadMsgText.setText(getResources().getString(R.string.vmate_status_whatsapp_msg));
        pointView.setVisibility(GONE);
    }

    @Override
    public final void onClick(View v) {
        // The list entry row is the only view the constructor registers with this listener.
        if (v.getId() == R.id.llOpenStatusList) {
            presenter.onListClick();
        }
    }

    /** Binds the bubbles again, so read and saved marks show their current state. */
    public final void refreshVisibleItems() {
        adapter.notifyDataSetChanged();
    }

    public final FriendStatusPresenter getPresenter() {
        return presenter;
    }

    public final void startOpenAnimation() {
        // A tap during a run does not restart the pulse.
        if (openPulseAnimator.isRunning()) {
            return;
        }
        openPulseAnimator.start();
        // The inner layout's own animation starts only while the open container is visible and the
        // feature is enabled.
        if (openWhatsAppContainer.getVisibility() == VISIBLE && Config2.enabled) {
            openStatusLayout.start();
        }
    }

    public final void reportFriendsShown() {
        // Requires the parent to be a View; reports only while the parent and the list are both
        // visible.
        if (((View) getParent()).getVisibility() == VISIBLE
                && (listContainer.getVisibility() == VISIBLE)) {
            StatsReporter.reportActionEvent("1242.status.whatsapp.friends",
                    "video_num", String.valueOf(statuses.size()));
        }
    }

    private void reportFriendsShownOnce() {
        // Checks only the list's visibility, not the parent's as reportFriendsShown does.
        if (listContainer.getVisibility() == VISIBLE) {
            StatsReporter.reportActionEvent("1242.status.whatsapp.friends",
                    "video_num", String.valueOf(statuses.size()));
        }
    }

}
