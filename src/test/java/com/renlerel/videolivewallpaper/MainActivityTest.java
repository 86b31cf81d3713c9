/*
 * These tests check MainActivity: the launcher intent resolves to it, its latest list fills from
 * the server, it saves display metrics to App prefs, it adds a banner ad, its tabs switch pager
 * pages, and its menu opens settings. They also check how the launch extras "launch_url" and
 * "video" route to a browser or the downloaded-video player. They use the same TestServer and its
 * looper-pumping waitFor as the other tests.
 */
package com.renlerel.videolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.menu.LatestFragment;
import app.model.Wallpaper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void startShowsTheServersLatestWallpapers() throws Exception {
        // The launcher intent comes from the package manager, so this checks that the manifest
        // marks MainActivity as the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renlerel.videolivewallpaper");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // App.instance is the application object itself, which later tests read prefs and the
        // selected item from.
        assertSame(RuntimeEnvironment.getApplication(), App.instance);

        final LatestFragment latest = (LatestFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TestServer.waitFor(() -> latest.items.size() > 1);
        // the banners row, the first page of 26 wallpapers, the loading row
        assertEquals(2, ((List<?>) latest.items.get(0)).size());
        assertEquals(1, ((Wallpaper) latest.items.get(1)).id);
        assertEquals(28, latest.items.size());
        // The loading row is a null entry at the end of items, index 27 here.
        assertNull(latest.items.get(27));
    }

    @Test
    public void mainScreenKeepsTheDisplayShowsTheBannerAndSwitchesTabs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Width and density are stored as floats with exact equality (delta 0); a missing key
        // would read back the default 0 and fail.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, App.instance.prefs.getFloat("width", 0), 0);
        assertEquals(activity.getResources().getDisplayMetrics().density, App.instance.prefs.getFloat("density", 0), 0);
        final RelativeLayout banner = activity.findViewById(R.id.banner_container);
        // The AdView is added to the container asynchronously, so the test waits until it holds
        // one child.
        TestServer.waitFor(() -> banner.getChildCount() == 1);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        ViewPager pager = activity.findViewById(R.id.pager);
        TextView latestTab = activity.findViewById(R.id.latest), categoriesTab = activity.findViewById(R.id.categories);
        // A tab click selects its page (latest 0, categories 1); the selected tab gets white text
        // and a background, the other black text and none.
        categoriesTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, categoriesTab.getCurrentTextColor());
        assertTrue(categoriesTab.getBackground() != null && latestTab.getBackground() == null);
        latestTab.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Color.WHITE, latestTab.getCurrentTextColor());
        assertEquals(Color.BLACK, categoriesTab.getCurrentTextColor());

        // Pages 2 to 4 each show a label reading "Section" plus page + 1, so page 2 reads "Section
        // 3".
        for (int page = 2; page < 5; page++) {
            pager.setCurrentItem(page);
            // A condition that is already true still idles the looper once, letting the pager
            // create the page's fragment before it is looked up.
            TestServer.waitFor(() -> true);
            TextView label = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.section_label);
            assertEquals("Section " + (page + 1), label.getText().toString());
        }

        shadowOf(activity).clickMenuItem(R.id.menu);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchUrlOpensTheBrowserAndCloses() {
        // A "launch_url" extra opens that address with ACTION_VIEW and then finishes MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("launch_url", "https://example.com/offer");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/offer"), browser.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plainVideoExtraOpensTheDownloadedPlayer() {
        // With encrypted false and a video path, both extras are passed on to
        // DownloadedVideoPlayerActivity, and unlike launch_url MainActivity stays open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("encrypted", false).putExtra("video", "/sdcard/clip.mp4");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadedVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertFalse(player.getBooleanExtra("encrypted", true));
        assertEquals("/sdcard/clip.mp4", player.getStringExtra("video"));
        assertFalse(activity.isFinishing());
    }
}
