/*
 * Puts the percent held in the first slot of a shared array into the progress text; the array is
 * read at run time, so the latest value written there shows.
 */
package app.menu;

import com.renlerel.videolivewallpaper.DownloadProgressActivity;

/**
 * Shows a download's percent in its screen's progress text.
 */
public class ProgressUpdater implements Runnable {

    public final DownloadProgressActivity activity;
    public final String[] progress;

    public ProgressUpdater(DownloadProgressActivity activity, String[] progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        activity.binding.progressText.setText(progress[0] + "%");
    }
}
