package com.ai.vshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.home.history.view.HistoryUserFragment;
import com.ai.vshare.home.me.MeFragment;
import com.ai.vshare.home.sharecenter.ShareCenterFragment;
import com.share.aio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app starts as the launcher starts it (AppStartTest.start) on home with its three tabs, and
 * each bottom tab opens its screen and hides the others.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private HomeActivity home;

    @Before
    public void startApp() throws Exception {
        home = (HomeActivity) AppStartTest.start().get();
    }

    private Fragment open(int tabId, int index, Class<? extends Fragment> screen) {
        home.findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("fragment_tab_" + index);
        assertTrue(screen.isInstance(shown));
        assertTrue(shown.isVisible() && shown.getView().isShown());
        assertTrue(home.findViewById(tabId).isSelected());
        for (int other = 0; other < 3; other++) {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag("fragment_tab_" + other);
            if (other != index && f != null) {
                assertFalse(f.isVisible());
            }
        }
        return shown;
    }

    @Test
    public void appStartsOnHomeWithItsThreeTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VShareApplication);
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.home_bottom_tab);
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(tabs.getChildAt(i).isShown());
        }
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag(home.getFragmentTag());
        assertTrue(shown instanceof ShareCenterFragment && shown.isVisible());
    }

    @Test
    public void friendsTabOpensTheFriendsList() {
        open(R.id.tab_friend, 0, HistoryUserFragment.class);
        assertEquals(home.getString(R.string.swof_tab_name_friends), ((TextView) home.findViewById(R.id.text_top_title)).getText().toString());
    }

    @Test
    public void shareTabOpensTheShareCenter() {
        open(R.id.tab_me, 2, MeFragment.class);
        open(R.id.tab_connect, 1, ShareCenterFragment.class);
        assertTrue(home.findViewById(R.id.pager_tab).isShown());
    }

    @Test
    public void meTabOpensTheProfile() {
        open(R.id.tab_me, 2, MeFragment.class);
        assertEquals(home.getString(R.string.home_tab_name_me), ((TextView) home.findViewById(R.id.text_top_title)).getText().toString());
    }
}
