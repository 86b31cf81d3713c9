/*
 * The test server is started before the activity is built, so it is up when the screen loads. The
 * printed list sorts LatestFragment's items as WallpaperAdapter does: a Wallpaper, null for the
 * loading row, or a list of banners.
 */
package com.renlerel.videolivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import app.menu.LatestFragment;
import app.model.Wallpaper;

/**
 * Starts the program under Robolectric, its host here (README: `mvn test -Dtest=AppLauncher`): the
 * server stand-in, then App and MainActivity from the manifest; prints what the main screen shows
 * and saves it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the first fragment of the main screen to be the LatestFragment.
        final LatestFragment latest = (LatestFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // More than one entry and a stopped refresh indicator mark the first page as shown.
        TestServer.waitFor(() -> latest.items.size() > 1 && !latest.swipeRefresh.isRefreshing());
        // A fixed pause gives later loads, such as images, time to land before the screen is read.
        Thread.sleep(1500);
        TestServer.waitFor(() -> true);
        System.out.println("Screen: " + activity.getTitle());
        System.out.println("Tabs: [" + ((TextView) activity.findViewById(R.id.latest)).getText() + "] ["
                + ((TextView) activity.findViewById(R.id.categories)).getText() + "]");
        System.out.println("Latest wallpapers from " + App.instance.getUrl() + ":");
        for (Object item : latest.items) {
            if (item instanceof Wallpaper) {
                Wallpaper wallpaper = (Wallpaper) item;
                System.out.println("  #" + wallpaper.id + " " + wallpaper.categoryName + "  " + wallpaper.videoUrl);
            } else {
                System.out.println(item == null ? "  (loading more)" : "  banners: " + ((java.util.List<?>) item).size());

            }
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view must already have a size, since Bitmap.createBitmap rejects a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Written under Maven's target directory; FileOutputStream fails if that directory is
        // absent.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
