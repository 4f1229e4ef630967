package net.pelvevik.androidcolocator.lists;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.widget.ListItemSize;

import net.pelvevik.androidcolocator.model.TypedMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter of the content lists: one ListItemSize per row, with the row's title, a subtitle made of
 * the venue, the date text and the distance, and its thumbnail. Subclasses give those texts and
 * may build other row views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;
    // thumbnails are loaded through this handler, after the row is bound
    private final Handler imageLoadHandler;

    public BaseListAdapter(Context context, List<T> items, Handler imageLoadHandler) {
        this.context = context;
        this.items = new ArrayList<>(items);
        this.imageLoadHandler = imageLoadHandler;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        items.clear();
    }

    public void addAll(Collection<? extends T> newItems) {
        items.addAll(newItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = convertView instanceof ListItemSize ? convertView : createWidget(context, viewType);
        bindView(context, view, position, viewType);
        return view;
    }

    protected ListItemSize createWidget(Context context, int viewType) {
        return new ListItemSize(context);
    }

    public void bindView(Context context, View view, int position, int viewType) {
        Object item = getItem(position);
        if (!(view instanceof ListItemSize) || !(item instanceof TypedMap)) {
            return;
        }
        final ListItemSize row = (ListItemSize) view;
        TypedMap data = (TypedMap) item;

        row.setTitle(data.getString("Title"));

        List<String> parts = new ArrayList<>();
        for (String part : new String[]{getVenueTitle(data), getDateText(data), getDistanceLabel(data)}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        row.setSubtitle(parts.isEmpty() ? data.getString("Subtitle") : TextUtils.join(" - ", parts));

        final String photoSuffix = data.getString("PhotoSuffix");
        if (TextUtils.isEmpty(photoSuffix)) {
            row.hideImage();
            return;
        }
        row.getImageView().setVisibility(View.VISIBLE);
        // Rows pointing at an object (shows) carry its type and id; other rows are the object.
        final int objectType = data.getInt("ObjectType");
        final int objectId = data.isNull("ObjectId") ? data.getInt("Id") : data.getInt("ObjectId");
        imageLoadHandler.post(new Runnable() {
            @Override
            public void run() {
                GOImageManager.getInstance(row.getContext()).loadThumbnail(row.getImageView(), objectType, objectId, photoSuffix);
            }
        });
    }

    protected String getDateText(TypedMap row) {
        return null;
    }

    protected String getVenueTitle(TypedMap row) {
        return null;
    }

    protected String getDistanceLabel(TypedMap row) {
        return null;
    }
}
