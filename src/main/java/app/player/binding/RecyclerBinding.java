package app.player.binding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Immutable holder for a list screen's views; emptyLayout sits beside recyclerView, and which one
 * is visible is left to the caller.
 */
public final class RecyclerBinding {
	
	public final LinearLayout topLayout;
	public final LinearLayout bottomLayout;
	public final RelativeLayout emptyLayout;
	public final RecyclerView recyclerView;
	
	public RecyclerBinding(LinearLayout topLayout,LinearLayout bottomLayout,RelativeLayout emptyLayout,RecyclerView recyclerView) {
		this.topLayout = topLayout;
		this.bottomLayout = bottomLayout;
		this.emptyLayout = emptyLayout;
		this.recyclerView = recyclerView;
	}
	
}
