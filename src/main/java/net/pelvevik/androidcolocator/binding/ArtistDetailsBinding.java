package net.pelvevik.androidcolocator.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.pelvevik.androidcolocator.listeners.ArtistActionListener;
import net.pelvevik.androidcolocator.model.Artist2;

import java.util.List;

/**
 * Base for the artist detail layout binding; the subclass fills the view fields and rebinds what
 * its setters mark.
 */
public abstract class ArtistDetailsBinding extends ViewDataBinding {

    public final RecyclerView coverLinksList;

    public final AppCompatTextView descriptionText;

    public final RecyclerView relatedList;

    public final AppCompatImageView rootImage;

    public final RecyclerView optionsList;

    public final AppCompatImageView artistImage;

    public final RecyclerView linksList;

    public final RecyclerView listenLinksList;

    public final RecyclerView extrasList;

    public final LinearLayout favoriteLayout;

    public final RecyclerView tagsList;

    public final AppCompatTextView overlayText;

    protected Artist2 artist;

    protected List optionItems;

    protected ArtistActionListener artistActionListener;

    protected Boolean showDescription;

    protected Boolean showFavorite;

    protected Boolean showShare;

    protected List relatedItems;

    protected List extras;

    protected ArtistDetailsBinding(Object bindingComponent, View root, int localFieldCount,
            RecyclerView coverLinksList, AppCompatTextView descriptionText, RecyclerView relatedList,
            AppCompatImageView rootImage, RecyclerView optionsList, AppCompatImageView artistImage,
            RecyclerView linksList, RecyclerView listenLinksList, RecyclerView extrasList,
            LinearLayout favoriteLayout, RecyclerView tagsList, AppCompatTextView overlayText) {
        super(bindingComponent, root, localFieldCount);
        this.coverLinksList = coverLinksList;
        this.descriptionText = descriptionText;
        this.relatedList = relatedList;
        this.rootImage = rootImage;
        this.optionsList = optionsList;
        this.artistImage = artistImage;
        this.linksList = linksList;
        this.listenLinksList = listenLinksList;
        this.extrasList = extrasList;
        this.favoriteLayout = favoriteLayout;
        this.tagsList = tagsList;
        this.overlayText = overlayText;
    }

    public Artist2 getItem() {
        return artist;
    }

    public abstract void setItem(Artist2 item);

    public abstract void setOptionItems(List optionItems);

    public abstract void setItemActions(ArtistActionListener itemActions);

    public abstract void setShowDescription(Boolean showDescription);

    public abstract void setShowFavorite(Boolean showFavorite);

    public abstract void setShowShare(Boolean showShare);

    public abstract void setRelatedItems(List relatedItems);

    public abstract void setExtras(List extras);
}
