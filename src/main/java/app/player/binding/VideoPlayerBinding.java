/*
 * Inflates the video player layout and gathers its views into final fields, failing early if the
 * layout lacks any expected child. inflate looks up each child by ID and checks it. It then passes
 * the root, cast to LinearLayout, together with those children to the constructor. Callers
 * afterwards read views only through the fields.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlerel.videolivewallpaper.R;
import com.google.android.exoplayer2.ui.PlayerView;

public final class VideoPlayerBinding {
	
	public final LinearLayout root;
	public final LinearLayout splash;
	public final ImageView back;
	public final TextView download;
	public final LinearLayout loading;
	public final TextView name;
	public final LinearLayout overlayLayout;
	public final PlayerView player;
	
	public VideoPlayerBinding(LinearLayout root, LinearLayout splash, ImageView back, TextView download,
	                          LinearLayout loading, TextView name , LinearLayout overlayLayout, PlayerView player) {
		this.root = root;
		this.splash = splash;
		this.back = back;
		this.download = download;
		this.loading = loading;
		this.name = name;
		this.overlayLayout = overlayLayout;
		this.player = player;
	}
	
	public static VideoPlayerBinding inflate(LayoutInflater inflater) {
		// A null parent with attachToRoot false returns the layout's root view unattached, so the
		// caller is responsible for attaching it to the screen.
		View view = inflater.inflate(R.layout.activity_video_player, null, false);
		LinearLayout splashLayout = (LinearLayout) view.findViewById(R.id.activity_splash);
		if(splashLayout == null) {
			// Each lookup throws at once, naming the missing ID, so a layout edit that drops a
			// view fails here rather than as a later null dereference in a caller.
			throw new NullPointerException("Missing required view with ID: " + "activitySplash");
		}
		ImageView backButton = (ImageView) view.findViewById(R.id.back);
		if(backButton == null) {
			throw new NullPointerException("Missing required view with ID: " + "back");
		}
		TextView downloadTextView = (TextView) view.findViewById(R.id.download);
		if(downloadTextView == null) {
			throw new NullPointerException("Missing required view with ID: " + "download");
		}
		LinearLayout loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
		if(loadingLayout == null) {
			throw new NullPointerException("Missing required view with ID: " + "loading");
		}
		TextView nameTextView = (TextView) view.findViewById(R.id.name);
		if(nameTextView == null) {
			throw new NullPointerException("Missing required view with ID: " + "name");
		}
		LinearLayout overlayLayout = (LinearLayout) view.findViewById(R.id.overlay_layout);
		if(overlayLayout == null) {
			throw new NullPointerException("Missing required view with ID: " + "overlayLayout");
		}
		PlayerView playerView = (PlayerView) view.findViewById(R.id.player);

		if(playerView == null) {
			throw new NullPointerException("Missing required view with ID: " + "player");
		}
		// The root is cast without a check, so the layout's top element must stay a LinearLayout
		// or this line throws ClassCastException.
		return new VideoPlayerBinding((LinearLayout) view, splashLayout, backButton, downloadTextView, loadingLayout,
				nameTextView, overlayLayout, playerView);
	}
	
}
