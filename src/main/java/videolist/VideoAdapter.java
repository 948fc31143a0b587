/*
 * Binds each VideoData to a row showing its title in the current language, a star drawn from
 * whether its id is in favoriteIds, and a share button. Taps go to the VideoActionListener. The
 * adapter keeps the caller's list and set rather than its own copies, so the owner changes them
 * and tells the adapter to redraw. setListener must be called before any row can be tapped.
 */
package videolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.youtube.model.VideoData;

import java.util.List;
import java.util.Set;

/**
 * Rows of Shorts: the title in the chosen language, a favourite star and a share button. Draws
 * the list and favourite set it is given, as their owner changes them.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    public interface VideoActionListener {
        void onFavoriteChanged(VideoData video, boolean isFavorite);

        void onVideoClick(VideoData video);

        void onShareClick(VideoData video);
    }

    private final LayoutInflater inflater;
    private final List<VideoData> videos;
    private final Set<String> favoriteIds;
    private String language;
    private VideoActionListener listener;

    public VideoAdapter(Context context, List<VideoData> videos, Set<String> favoriteIds, String language) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is held as given; when the owner adds or removes items, it must make
        // the matching notify call.
        this.videos = videos;
        this.favoriteIds = favoriteIds;
        this.language = language;
    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only rows bound afterwards use the new language; titles already shown stay until the owner
     * notifies a change.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(inflater.inflate(R.layout.item_short_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoData video = videos.get(position);
        // The star state is read at bind time and captured by the click handler below.
        boolean favorite = favoriteIds.contains(video.getVideoId());
        holder.title.setText(video.getLocalizedTitle(language));
        holder.favorite.setImageResource(favorite
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        holder.itemView.setOnClickListener(v -> listener.onVideoClick(video));
        holder.share.setOnClickListener(v -> listener.onShareClick(video));
        holder.favorite.setOnClickListener(v -> {
            // Reports the flipped state, then rebinds the row so the star is redrawn from
            // favoriteIds. The star therefore changes only if the listener updated that set.
            listener.onFavoriteChanged(video, !favorite);
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Looks up the three views once per row, so binding does not search the layout again.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageButton favorite;
        final ImageButton share;

        VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.videoTitle);
            favorite = view.findViewById(R.id.favoriteButton);
            share = view.findViewById(R.id.shareButton);
        }
    }
}
