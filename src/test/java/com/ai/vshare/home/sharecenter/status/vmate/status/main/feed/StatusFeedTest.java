package com.ai.vshare.home.sharecenter.status.vmate.status.main.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ai.vshare.home.sharecenter.status.vmate.status.api.StatusRepository;
import com.ai.vshare.home.sharecenter.status.vmate.status.main.ActivityProvider;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.dorrorex.data.SettingsPrefs;
import com.share.aio.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import feedserver.FeedServer;
import fi.iki.elonen.NanoHTTPD;

/**
 * The video feed as the status page joins it (StatusFeedLayout with FeedPresenterImpl), from the
 * feed server's stand-in on 127.0.0.1 serving a folder of three videos two a page: the first page,
 * the next one appended as scrolling near the end asks for it, a play URL, and a share report.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusFeedTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void feedPagesFromTheServerAndReportsAreTaken() throws Exception {
        File folder = tmp.newFolder("videos");
        String[] names = {"a.mp4", "b.mp4", "c.mp4"};
        for (int i = 0; i < names.length; i++) {
            File video = new File(folder, names[i]);
            Files.write(video.toPath(), ("video " + names[i]).getBytes("UTF-8"));
            video.setLastModified(1_600_000_000_000L - i * 60_000L);
        }
        FeedServer server = new FeedServer(folder, 0, 2, "YOUR_SIGN_SECRET");
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        try {
            SettingsPrefs.putString("swof_setting", "status_api_url", "http://127.0.0.1:" + server.getListeningPort());
            final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            StatusFeedLayout feed = new StatusFeedLayout(activity, 1);
            FeedPresenterImpl presenter = new FeedPresenterImpl(new ActivityProvider() {
                @Override
                public Activity getActivity() {
                    return activity;
                }
            });
            feed.setStatusFeedPresent(presenter);

            presenter.start();
            List<StatusItem> first = shown(feed, 2);
            new ScrollCheckTask(feed).run();
            List<StatusItem> all = shown(feed, 3);
            assertEquals(first.get(0).getUrl(), all.get(0).getUrl());
            assertEquals(first.get(1).getUrl(), all.get(1).getUrl());

            StatusItem last = all.get(2);
            try (InputStream in = new URL(last.getSummary()).openStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                assertArrayEquals(Files.readAllBytes(new File(folder, "c.mp4").toPath()), body.toByteArray());
            }
            // The share report, as StatusReporter.reportWhatsAppShare sends it for the item.
            assertTrue(StatusRepository.getInstance().reportShare(last.getUrl(), "WhatsApp", last.getDate(),
                    last.getCategory(), last.getThumbPath()));
        } finally {
            server.stop();
        }
    }

    /** The feed's items once a load has ended with at least count of them shown. */
    private static List<StatusItem> shown(StatusFeedLayout feed, int count) throws InterruptedException {
        RecyclerView list = feed.findViewById(R.id.rv_ugc_videos);
        StatusFeedAdapter adapter = (StatusFeedAdapter) list.getAdapter();
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (!feed.loading && adapter.getItems().size() >= count) {
                break;
            }
        }
        assertEquals(count, adapter.getItems().size());
        return new ArrayList<>(adapter.getItems());
    }
}
