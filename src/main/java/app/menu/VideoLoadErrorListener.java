/*
 * Logs the preview's media load errors under the tag "play"; only onLoadError is overridden.
 */
package app.menu;

import android.util.Log;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.renlerel.videolivewallpaper.VideoPlayerActivity;

/**
 * Logs a preview video that fails to load.
 */
public class VideoLoadErrorListener implements MediaSourceEventListener {

    public final VideoPlayerActivity activity;

    public VideoLoadErrorListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, java.io.IOException error, boolean wasCanceled) {
        // Canceled loads are logged as well, since wasCanceled is not checked, and nothing here
        // stops or retries playback.
        Log.d("play", "player error=" + error);
    }
}
