/*
 * Immutable holder that keeps the views of one list item together, so callers reach each view
 * through a final field instead of looking it up again.
 */
package app.player.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ListItemBinding {
	
	public final RelativeLayout topLayout;
	public final RelativeLayout bannerContainer;
	public final ImageView icon;
	public final ImageView cross1;
	public final LinearLayout downloadedLayout;
	public final LinearLayout progressLayout;
	public final TextView progressText;
	public final TextView set;
	
	/**
	 * Stores each argument exactly as given, with no null check, so a missing view only shows up
	 * when a caller first uses that field.
	 */
	public ListItemBinding(RelativeLayout topLayout,RelativeLayout bannerContainer,ImageView icon,
	                       ImageView cross1,LinearLayout downloadedLayout,LinearLayout progressLayout,
	                       TextView progressText,TextView set) {
		this.topLayout = topLayout;
		this.bannerContainer = bannerContainer;
		this.icon = icon;
		this.cross1 = cross1;
		this.downloadedLayout = downloadedLayout;
		this.progressLayout = progressLayout;
		this.progressText = progressText;
		this.set = set;
	}
	
}
