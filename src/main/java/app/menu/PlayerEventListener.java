package app.menu;

import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.renlerel.videolivewallpaper.VideoPlayerActivity;

/**
 * The preview player's states: the screen stays on while playing, an ended video rewinds and
 * pauses, and the loading view shows while buffering.
 */
public class PlayerEventListener implements Player.EventListener {

    public final VideoPlayerActivity activity;

    public PlayerEventListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        activity.playerView.setKeepScreenOn(playbackState != Player.STATE_IDLE
                && playbackState != Player.STATE_ENDED && playWhenReady);
        if (playbackState == Player.STATE_ENDED) {
            activity.player.seekTo(0, 0L);
            activity.player.setPlayWhenReady(false);
        }
        activity.binding.loading.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("play", "player error=" + error);
    }
}
