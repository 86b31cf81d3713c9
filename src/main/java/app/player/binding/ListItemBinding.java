package app.player.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Immutable holder for the views of one list row, all passed in by the caller; this class never
 * looks views up or checks them for null.
 */
public final class ListItemBinding {
	
	public final RelativeLayout topLayout;
	public final RelativeLayout bottomLayout;
	public final ImageView icon;
	public final ImageView thumbnail;
	public final LinearLayout leftLayout;
	public final LinearLayout rightLayout;
	public final TextView title;
	public final TextView subtitle;
	
	/**
	 * Arguments are positional and several share a type, so swapping two of the same type compiles
	 * and goes unnoticed.
	 */
	public ListItemBinding(RelativeLayout topLayout,RelativeLayout bottomLayout,ImageView icon,
	                       ImageView thumbnail,LinearLayout leftLayout,LinearLayout rightLayout,
	                       TextView title,TextView subtitle) {
		this.topLayout = topLayout;
		this.bottomLayout = bottomLayout;
		this.icon = icon;
		this.thumbnail = thumbnail;
		this.leftLayout = leftLayout;
		this.rightLayout = rightLayout;
		this.title = title;
		this.subtitle = subtitle;
	}
	
}
