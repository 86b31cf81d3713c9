package app.menu;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.renlerel.videolivewallpaper.VideoPlayerActivity;

/**
 * Shows the preview's overlay (back, name, download) together with the player's controller.
 */
public class PlayerControllerVisibilityListener implements PlayerControlView.VisibilityListener {

    public final VideoPlayerActivity activity;

    public PlayerControllerVisibilityListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        activity.binding.overlayLayout.setVisibility(visibility);
    }
}
