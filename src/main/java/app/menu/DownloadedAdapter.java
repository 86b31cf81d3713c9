/*
 * Lists downloaded wallpapers as thumbnail rows. Tapping a row opens its video in a player
 * activity, and each row's delete button removes both stored files after a Yes/No dialog. The
 * constructor attaches a scroll listener that calls loadMoreListener when the end of the list
 * comes near, then sets isLoading so it does not fire again until the owner clears the flag. Each
 * row's position is stored in its view tags at bind time, and the click handlers read it back when
 * clicked.
 */
package app.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DownloadedWallpaper;

import com.bumptech.glide.Glide;

import com.renlerel.videolivewallpaper.App;
import com.renlerel.videolivewallpaper.DownloadedVideoPlayerActivity;
import com.renlerel.videolivewallpaper.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one constant type lets RecyclerView reuse any holder
        // for any position.
        return 1;
    }

    public ArrayList<DownloadedWallpaper> items;

    public boolean isLoading;
    public Callback loadMoreListener;
    /**
     * Number of rows from the end at which loading starts, e.g. 20 items with last visible
     * position 15 triggers, because 20 <= 15 + 5.
     */
    public int visibleThreshold = 5;
    public int lastVisibleItem, totalItemCount;

    public Context context;

    public DownloadedAdapter(Context context, ArrayList<DownloadedWallpaper> items, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        App app = App.instance;

        // Only a LinearLayoutManager, or a GridLayoutManager, which extends it, gets the load-more
        // listener; with any other manager loadMoreListener is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (loadMoreListener != null) {
                            loadMoreListener.onDone();
                        }
                        // Set even when no listener is attached; it stays true until the owner
                        // resets it, so the many scroll events near the end cause only one call.
                        isLoading = true;
                    }
                }
            });

        }


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.downloaded_item, parent, false);
        return new DownloadedViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof DownloadedViewHolder) {
            // thumbPath is a local file path passed to Glide as a string; the placeholder shows
            // while it loads and also when loading fails.
            String url = items.get(position).thumbPath;
            // thumbnail(0.1F) first shows a tenth-size version of the image while the full one
            // loads.
            Glide.with(context).load(url).placeholder(R.drawable.loading_vertical).thumbnail(0.1F)
                    .error(R.drawable.loading_vertical).into(((DownloadedViewHolder)holder).thumbnail);

            ((DownloadedViewHolder) holder).itemView.setTag(position);
            ((DownloadedViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    // The tag holds the position from the last bind, so if the list has shrunk it
                    // can be past the end: with 3 items and tag 2, after a removal leaves size 2,
                    // 2 > 1 and the toast is shown instead.
                    if(pos > items.size()-1){
                        Toast.makeText(context, "Please refresh page. Some error occured", Toast.LENGTH_SHORT).show();
                        return;
                    }

                   Intent intent = new Intent(context, DownloadedVideoPlayerActivity.class);
                    intent.putExtra("video",items.get(pos).videoPath);
                    context.startActivity(intent);




                }
            });

            ((DownloadedViewHolder) holder).deleteButton.setTag(position);
            ((DownloadedViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Final so the dialog's Yes listener can use it; it shadows the bind parameter
                    // with the position read from the tag at click time.
                    final int position = Integer.parseInt(v.getTag().toString());
                    if(position > items.size()-1){
                        Toast.makeText(context, "Please refresh page. Some error occured", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Delete Wallpaper");
                    builder.setMessage("Do you really want to delete wallpaper?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File file = new File(items.get(position).thumbPath);
                            // Only the thumbnail's delete result decides whether the toast is
                            // shown.
                            boolean deleted = file.delete();

                            File cacheFile = new File(items.get(position).videoPath);
                            cacheFile.delete();

                            if(deleted){
                                Toast.makeText(context, "Wallpaper Deleted", Toast.LENGTH_LONG).show();
                            }

                            // The entry is removed whatever the delete results were, and
                            // notifyDataSetChanged rebinds every row so the position tags match
                            // the shortened list.
                            items.remove(position);
                            notifyDataSetChanged();

                        }
                    });
                    // The No button only closes the dialog and leaves files and list untouched.
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });

                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();




                }
            });


        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the thumbnail and delete views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class DownloadedViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * Holds the same view that super stores in RecyclerView.ViewHolder.itemView.
         */
        public final View itemView;
        public ImageView thumbnail;

        public TextView deleteButton;

        public DownloadedViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);

            deleteButton = (TextView)itemView.findViewById(R.id.delete);

        }



    }


}
