/*
 * Drives a grid RecyclerView from one shared list in which each entry picks its row: a Wallpaper,
 * null for the loading row, or a list of banners. The constructor makes non-wallpaper rows span
 * the whole grid and installs the scroll check. Binding fills in a thumbnail or a row of banner
 * views. isLoading gates paging: it is set after each request for more and must be reset by the
 * owner before the next one.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Banner;
import app.model.Wallpaper;

import com.bumptech.glide.Glide;
import com.renlerel.videolivewallpaper.App;
import com.renlerel.videolivewallpaper.R;
import com.renlerel.videolivewallpaper.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpaper grid: the banners row (a list of Banner), the wallpapers' thumbnails, and a
 * loading row (null) while more can be loaded. Scrolling near the end asks loadMoreListener for
 * the next page.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_BANNERS = 0, TYPE_WALLPAPER = 1, TYPE_LOADING = 2;

    /**
     * Kept by reference, not copied, so the owner adds or removes entries here and then notifies
     * the adapter.
     */
    public ArrayList<Object> items;
    public Context context;
    public boolean isLoading;
    public Callback loadMoreListener;
    /**
     * How many rows before the end the next page is asked for.
     */
    public int visibleThreshold = 5;

    public WallpaperAdapter(Context context, ArrayList<Object> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The banners and loading rows take the whole width of the grid.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == TYPE_WALLPAPER ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For example, with 30 items and row 25 the last visible, 30 <= 25 + 5 holds and
                // one page is asked for; isLoading then blocks further calls until it is cleared.
                if (!isLoading && layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + visibleThreshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onDone();
                    }
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item == null) {
            return TYPE_LOADING;
        }
        // Any non-null entry that is not a Wallpaper is taken as a banners row, so entries must be
        // a Wallpaper, null or a List of Banner for the cast in onBindViewHolder to hold.
        return item instanceof Wallpaper ? TYPE_WALLPAPER : TYPE_BANNERS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_WALLPAPER ? R.layout.item_wallpaper
                : viewType == TYPE_BANNERS ? R.layout.item_banners : R.layout.item_loading;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // An anonymous holder is enough, since the views are looked up by id at each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Wallpaper) {
            final Wallpaper wallpaper = (Wallpaper) item;
            loadImage(wallpaper.thumbUrl, (ImageView) holder.itemView.findViewById(R.id.imageView));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wallpaper reaches VideoPlayerActivity through App.instance.selectedItem,
                    // not through the intent.
                    App.instance.selectedItem = wallpaper;
                    context.startActivity(new Intent(context, VideoPlayerActivity.class));
                }
            });
        } else if (item != null) {
            LinearLayout row = (LinearLayout) holder.itemView;
            // A recycled row can still hold banner views from its last bind, so they are removed
            // before the current list is added.
            row.removeAllViews();
            for (final Banner banner : (List<Banner>) item) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_banner, row, false);
                loadImage(banner.image, (ImageView) view.findViewById(R.id.imageView));
                ((TextView) view.findViewById(R.id.title)).setText(banner.title);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.link)));
                    }
                });
                row.addView(view);
            }
        }
    }

    public void loadImage(String url, ImageView imageView) {
        // The placeholder also stands in on error; thumbnail(0.1F) first shows a copy at a tenth
        // of the size.
        Glide.with(context).load(url).placeholder(R.drawable.loading_vertical).thumbnail(0.1F)
                .error(R.drawable.loading_vertical).into(imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
