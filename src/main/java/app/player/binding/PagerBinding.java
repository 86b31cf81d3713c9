/*
 * Immutable holder for the views of a screen built around a ViewPager, kept in final fields that
 * are set once by the constructor so every caller shares the same references.
 */
package app.player.binding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlerel.videolivewallpaper.RoundedCornerLayout;

public final class PagerBinding {
	
	public final LinearLayout tabLayout;
	public final RelativeLayout bannerContainer;
	public final TextView categories;
	public final TextView latest;
	public final ViewPager pager;
	public final RoundedCornerLayout roundedLayout;
	
	/**
	 * Takes views the caller has already found and checks none of them for null.
	 */
	public PagerBinding(LinearLayout tabLayout,RelativeLayout bannerContainer,TextView categories,TextView latest,ViewPager pager,RoundedCornerLayout roundedLayout) {
		this.tabLayout = tabLayout;
		this.bannerContainer = bannerContainer;
		this.categories = categories;
		this.latest = latest;
		this.pager = pager;
		this.roundedLayout = roundedLayout;
	}
	
}
