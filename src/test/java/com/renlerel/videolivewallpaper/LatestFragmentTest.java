/*
 * These tests drive MainActivity under Robolectric against the local server that TestServer
 * starts, and check the latest-wallpapers fragment. They cover its grid rows and their clicks,
 * paging on scroll until the server has no more, pull-to-refresh starting over, a failing server,
 * and the categories tab opening one category's screen. Every test enters through startMain, which
 * takes the fragment manager's first fragment as LatestFragment and waits until its first load
 * stops the spinner. TestServer.waitFor pumps the main looper, so responses posted there are
 * handled between checks. The counts asserted (26 per page, 30 wallpapers, 3 categories, 10
 * Abstract ones) come from the data the server serves.
 */
package com.renlerel.videolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.menu.CategoryListFragment;
import app.menu.LatestFragment;
import app.menu.WallpaperListFragment;
import app.model.Wallpaper;

@RunWith(RobolectricTestRunner.class)
public class LatestFragmentTest {

    MainActivity activity;
    LatestFragment latest;

    /**
     * Runs before every test, but TestServer.start creates the server only when none exists, so
     * one server serves every test in the run.
     */
    @Before
    public void startApp() throws Exception {
        TestServer.start();
    }

    LatestFragment startMain() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Relies on LatestFragment being the first fragment the manager lists once setup has run,
        // that is, the pager's first page.
        latest = (LatestFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Waiting on the spinner rather than on items also returns when a failed load leaves the
        // list empty, which aServerErrorOnlyStopsTheSpinner depends on.
        TestServer.waitFor(() -> !latest.swipeRefresh.isRefreshing());
        return latest;
    }

    @Test
    public void gridShowsBannersAndThumbnailsAndOpensThem() throws Exception {
        startMain();
        // An explicit measure and layout at 480 by 4000 pixels makes the RecyclerView bind holders
        // for its top rows, so findViewHolderForAdapterPosition below finds them instead of
        // returning null.
        latest.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        latest.recyclerView.layout(0, 0, 480, 4000);
        // Adapter position 0 is the banners row, a LinearLayout holding one child per banner, two
        // here.
        LinearLayout banners = (LinearLayout) latest.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(2, banners.getChildCount());
        assertEquals("New wallpapers every week", ((TextView) banners.getChildAt(0).findViewById(R.id.title)).getText());
        // The shadow records the started intent instead of launching it, so the banner's
        // ACTION_VIEW link can be read back.
        banners.getChildAt(1).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/premium"), link.getData());

        // Because items index 0 is the banners row, adapter position 3 and items.get(3) are the
        // same wallpaper, with id 3 since ids start at 1 at index 1.
        assertNotNull(latest.recyclerView.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imageView));
        latest.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The clicked wallpaper reaches the player through the shared App.instance.selectedItem,
        // not through the intent.
        assertSame(latest.items.get(3), App.instance.selectedItem);
        assertEquals(3, App.instance.selectedItem.id);
        // Banners row plus 26 wallpapers fill positions 0 to 26, so position 27 is the null
        // loading row, drawn with TYPE_LOADING.
        assertEquals(app.menu.WallpaperAdapter.TYPE_LOADING, latest.adapter.getItemViewType(27));
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheEndAndRefreshStartsOver() throws Exception {
        startMain();
        // offset counts wallpapers fetched so far: 26 after the first page.
        assertEquals(26, latest.offset);
        // Bringing the loading row into view is what asks for the next page.
        latest.recyclerView.scrollToPosition(27);
        TestServer.waitFor(() -> latest.endReached && latest.items.size() == 31);
        // 26 + the last 4 wallpapers, the loading row gone once the end is reached
        assertEquals(30, ((Wallpaper) latest.items.get(30)).id);
        assertEquals(30, latest.offset);
        // Finishing a load again by hand, once the end is reached, must still leave the refresh
        // spinner off.
        latest.adapter.isLoading = false;
        latest.adapter.loadMoreListener.onDone();
        assertFalse(latest.swipeRefresh.isRefreshing());

        latest.recyclerView.scrollToPosition(0);
        // Refresh is fired below only after the list is back at its top, where a real pull would
        // start.
        TestServer.waitFor(() -> !latest.recyclerView.canScrollVertically(-1));
        pullToRefresh(latest.swipeRefresh);

        // A refresh starts over: offset back to 26, endReached cleared, and 28 rows again
        // (banners, 26 wallpapers, loading row).
        TestServer.waitFor(() -> !latest.endReached && latest.items.size() == 28);
        assertEquals(26, latest.offset);
        assertFalse(latest.refreshing);
        assertEquals(1, ((Wallpaper) latest.items.get(1)).id);
    }

    @Test
    public void aServerErrorOnlyStopsTheSpinner() throws Exception {
        // The base URL is pointed at a path the server does not serve, so the first load fails;
        // startMain still returns because it only waits for the spinner.
        App.instance.cachedUrl = App.url() + "missing/";
        startMain();
        assertFalse(latest.swipeRefresh.isRefreshing());
        assertTrue(latest.items.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void categoriesOpenThatCategorysWallpapers() throws Exception {
        startMain();
        // FragmentPagerAdapter tags each page "android:switcher:" plus pager id plus position, so
        // ":1" finds the categories page.
        activity.findViewById(R.id.categories).performClick();
        final CategoryListFragment categories = (CategoryListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        TestServer.waitFor(() -> categories.names.size() == 3);
        ListView list = (ListView) categories.getView();
        // Position 1 is the second category, expected to be Abstract.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Abstract", intent.getStringExtra("title"));

        // Building CategoryActivity from the very intent the click started passes its extras as
        // the app would.
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class, intent).setup();
        assertEquals("Abstract", controller.get().getSupportActionBar().getTitle());
        assertListsOnlyAbstract(controller.get());
        // a rotation re-creates the activity and its list, which still asks for that category
        assertListsOnlyAbstract(controller.recreate().get());
    }

    /**
     * Counts WallpaperListFragment instances only; each must load 10 wallpapers, all Abstract, and
     * reach the end, and exactly one must exist, so a re-created activity that added a second list
     * fails.
     */
    static void assertListsOnlyAbstract(CategoryActivity category) throws Exception {
        int lists = 0;
        for (Fragment fragment : category.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof WallpaperListFragment)) continue; // Glide's own
            lists++;
            final WallpaperListFragment wallpapers = (WallpaperListFragment) fragment;
            TestServer.waitFor(() -> wallpapers.items.size() == 10);
            for (Object item : wallpapers.items) {
                assertEquals("Abstract", ((Wallpaper) item).categoryName);
            }
            assertTrue(wallpapers.endReached);
        }
        assertEquals(1, lists);
    }

    /** What a pull down does once the spinner has settled: the layout calls its refresh listener. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener lives in SwipeRefreshLayout's private mListener field; if the library
        // renames it, getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
