package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.goframework.manager.AdManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.summerfest.R;

import java.util.ArrayList;

import net.pelvevik.androidcolocator.ads.Ad;
import net.pelvevik.androidcolocator.common.LinkOpener;
import net.pelvevik.androidcolocator.config.ContentTypes;
import net.pelvevik.androidcolocator.content.AudioItem;
import net.pelvevik.androidcolocator.content.ContentItem;
import net.pelvevik.androidcolocator.content.DateHeaderItem;
import net.pelvevik.androidcolocator.content.HeaderItem;
import net.pelvevik.androidcolocator.content.SpecialItem;

/**
 * The discover grid: the header image (type 0), the tiles (1, headliners 3), the day rows during
 * the festival (2) and the ad slot (8). A tile with a playable link shows a play button; the
 * playing tile shows the player's state.
 */
public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnPlaybackListener {
        void onPlay(AudioItem audioItem);
    }

    public interface OnItemClickListener {
        void onItemClick(AudioItem audioItem);
    }

    private final Context context;
    private final String headerLinkKey;
    private final String headerVisibleKey;

    private ArrayList<ContentItem> items = new ArrayList<>();
    private ContentTypes.FestivalState playbackState = ContentTypes.FestivalState.Before;
    private OnPlaybackListener playbackListener;
    private OnItemClickListener itemClickListener;
    private int playingPosition = -1;
    private int playingState = 0;

    /**
     * The wide-image settings and the category size nothing here: the grid's span lookup makes
     * wide tiles fill the row.
     */
    public DiscoverAdapter(Context context, boolean wideImages, boolean wideHeadlinerImages, String headerLinkKey,
                           String headerVisibleKey, DiscoverFragment.DiscoverCategory category) {
        this.context = context;
        this.headerLinkKey = headerLinkKey;
        this.headerVisibleKey = headerVisibleKey;
    }

    public void setPlaybackListener(OnPlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(ArrayList<ContentItem> items) {
        this.items = items;
    }

    /** The festival's state: during it, the tiles on air are marked. */
    public void setPlaybackState(ContentTypes.FestivalState playbackState) {
        this.playbackState = playbackState;
    }

    /** The player's state (0 stopped, 2 playing, 3 done) for the tile last played. */
    public void updatePlayingState(int state) {
        playingState = state;
        if (playingPosition >= 0 && playingPosition < items.size()) {
            notifyItemChanged(playingPosition);
        }
    }

    public void clearPlayingPosition() {
        int previous = playingPosition;
        playingPosition = -1;
        if (previous >= 0 && previous < items.size()) {
            notifyItemChanged(previous);
        }
    }

    /** Shares the link of the tile being played; null when none is. */
    public Intent getPlayingIntent() {
        if (playingPosition < 0 || playingPosition >= items.size() || !(items.get(playingPosition) instanceof AudioItem)) {
            return null;
        }
        AudioItem item = (AudioItem) items.get(playingPosition);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, item.getLink());
        return intent;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout;
        switch (viewType) {
            case 0:
            case 8:
                layout = R.layout.discover_header;
                break;
            case 2:
                layout = R.layout.discover_date_header;
                break;
            default:
                layout = R.layout.discover_item;
                break;
        }
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContentItem item = items.get(position);
        View view = holder.itemView;
        if (item instanceof HeaderItem) {
            bindHeader(view, (HeaderItem) item);
        } else if (item instanceof SpecialItem) {
            bindAd(view, (SpecialItem) item);
        } else if (item instanceof DateHeaderItem) {
            ((TextView) view.findViewById(R.id.discover_title)).setText(((DateHeaderItem) item).getTitle());
        } else if (item instanceof AudioItem) {
            bindTile(view, (AudioItem) item, position);
        }
    }

    private void bindHeader(View view, HeaderItem item) {
        ImageView image = view.findViewById(R.id.discover_image);
        boolean visible = ConfigManager2.getInstance(context).getBoolean(headerVisibleKey);
        image.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && item.getTitle() != null) {
            GOImageManager.getInstance(context).loadImageByName(item.getTitle(), image);
        }
        final String link = ConfigManager2.getInstance(context).getString(headerLinkKey);
        view.setOnClickListener(TextUtils.isEmpty(link) ? null : v -> context.startActivity(new LinkOpener().createIntent(context, link)));
    }

    private void bindAd(View view, SpecialItem item) {
        ImageView image = view.findViewById(R.id.discover_image);
        Ad ad = item.getAd() != null ? item.getAd() : AdManager.AdManagerCompanion.obtain(context).pickAdForPlace(Ad.Place.Discover);
        Drawable drawable = ad != null ? ad.getImage(context) : null;
        image.setImageDrawable(drawable);
        image.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        view.setOnClickListener(null);
    }

    private void bindTile(View view, final AudioItem item, final int position) {
        ImageView image = view.findViewById(R.id.discover_image);
        GOImageManager.getInstance(context).loadDiscoverImage(image, item.getObjectType(), item.getId(), item.getPhotoSuffix());
        ((TextView) view.findViewById(R.id.discover_title)).setText(item.getTitle());
        TextView subtitle = view.findViewById(R.id.discover_subtitle);
        subtitle.setText(item.getSubtitle());
        subtitle.setVisibility(TextUtils.isEmpty(item.getSubtitle()) ? View.GONE : View.VISIBLE);
        view.setActivated(playbackState == ContentTypes.FestivalState.During
                && item.getFestivalState() == ContentTypes.FestivalState.During.value);
        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item);
            }
        });

        View play = view.findViewById(R.id.discover_play);
        play.setVisibility(item.getAudio() != null ? View.VISIBLE : View.GONE);
        play.setSelected(position == playingPosition && playingState == 2);
        play.setOnClickListener(v -> {
            int previous = playingPosition;
            playingPosition = position;
            if (previous >= 0 && previous != position && previous < items.size()) {
                notifyItemChanged(previous);
            }
            if (playbackListener != null) {
                playbackListener.onPlay(item);
            }
        });
    }
}
