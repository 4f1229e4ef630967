package net.pelvevik.androidcolocator.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.bumptech.glide.Glide;

import net.pelvevik.androidcolocator.content.ContentItem;
import net.pelvevik.androidcolocator.model.ScheduleItem;

/**
 * Binding adapters for images: an app drawable by name, a picture loaded from its URL, a favourite state.
 */
public class ImageViewBindings {

    /** The app drawable with this name; a null or unknown name clears the image. */
    public static void setIcon(ImageView view, String name) {
        view.setImageDrawable(getDrawable(view.getContext(), name));
    }

    static Drawable getDrawable(Context context, String name) {
        int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme());
    }

    public static void loadImage(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    /** The picture from its URL, with the named app drawable until it loads or when there is none. */
    public static void loadImage(ImageView view, String url, String placeholderName) {
        Glide.with(view).load(url).placeholder(getDrawable(view.getContext(), placeholderName)).into(view);
    }

    /** The favourite button shows its selected (on) state while the object is a favourite. */
    public static void setFavorite(ImageView view, boolean favorite) {
        view.setSelected(favorite);
    }

    /** The theme colour of this name laid over the header picture. */
    public static void setOverlayColor(ImageView view, String colorName) {
        view.setImageDrawable(new ColorDrawable(ThemeManager.getInstance(view.getContext()).getColor(colorName)));
    }

    /** The detail picture of the object (its type, id and photo suffix); none clears the view. */
    public static void setDetailImage(ImageView view, ContentItem item) {
        if (item == null) {
            GOImageManager.getInstance(view.getContext()).clearImage(view);
        } else {
            GOImageManager.getInstance(view.getContext()).loadDetailImage(view, item.getType(), item.getId(), item.getPhotoSuffix());
        }
    }

    /** The row thumbnail of a show's artist or event; an item without pictures clears the view. */
    public static void setImage(ImageView view, ScheduleItem item) {
        if (item instanceof ContentItem) {
            GOImageManager.getInstance(view.getContext()).loadThumbnail(view, item.getType(), item.getId(), ((ContentItem) item).getPhotoSuffix());
        } else {
            GOImageManager.getInstance(view.getContext()).clearImage(view);
        }
    }
}
