/*
 * Screen that hosts a StatusFeedLayout driven by a FriendsFeedPresenter. onSetup inflates the
 * page, makes the back control finish the activity, creates the feed, hands it the presenter, and
 * starts the presenter. Only then does it add the feed to fill the root container. Activity
 * results are forwarded to the shared ActivityResultRouter, so flows started from the feed can
 * react to them.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.BaseSwofActivity;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.ActivityProvider;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.feed.FeedPresenter;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.feed.StatusFeedLayout;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ActivityResultRouter;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;

/**
 * A page which shows recent status items.
 */
public class FriendsFeedListActivity extends BaseSwofActivity {

    /**
     * Created in onSetup; nothing reads it before then.
     */
    StatusFeedLayout feedView;

    private FrameLayout rootContainer;
    private TextView backButton;

    @Override
    public final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);

        setContentView(R.layout.activity_friends_feeds);
        rootContainer = findViewById(R.id.root_container);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AppUtils.styleBackTextView(backButton);
        // A ripple drawable gives the text-only back control touch feedback.
        backButton.setBackgroundDrawable(CommonUtils.createRippleBackground());

        // Created with mode argument 0; StatusMainView builds its feed with 1.
        feedView = new StatusFeedLayout(this,0);
        // The presenter reaches this activity only through this provider, which it uses to share
        // and to launch the player.
        ActivityProvider provider = new ActivityProvider() {

            @Override
            public Activity getActivity() {
                return FriendsFeedListActivity.this;
            }
        };

        FeedPresenter presenter = new FriendsFeedPresenter(provider);
        // The presenter is handed to the layout before start(), since start() calls into the
        // FeedView recorded by attachView.
        feedView.setStatusFeedPresent(presenter);
        presenter.start();
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootContainer.addView(feedView, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes are forwarded; the returned Intent is not passed on.
        ActivityResultRouter.getInstance().dispatchResult(requestCode, resultCode);
    }
}
