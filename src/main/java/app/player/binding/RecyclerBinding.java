package app.player.binding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Immutable holder for a list screen's views; bannerContainer holds the ad below the list.
 */
public final class RecyclerBinding {
	
	public final LinearLayout topLayout;
	public final LinearLayout bottomLayout;
	public final RelativeLayout bannerContainer;
	public final RecyclerView recyclerView;
	
	public RecyclerBinding(LinearLayout topLayout,LinearLayout bottomLayout,RelativeLayout bannerContainer,RecyclerView recyclerView) {
		this.topLayout = topLayout;
		this.bottomLayout = bottomLayout;
		this.bannerContainer = bannerContainer;
		this.recyclerView = recyclerView;
	}
	
}
