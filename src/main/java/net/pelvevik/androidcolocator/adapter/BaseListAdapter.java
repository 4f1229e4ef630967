package net.pelvevik.androidcolocator.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allevan.android.goevent.goframework.widget.ListItemSize;

import java.util.ArrayList;
import java.util.List;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.content.ContentKinds;
import net.pelvevik.androidcolocator.model.TypedMap;

/**
 * Rows of a content list: one list item per database row, with the row's title, its date or
 * subtitle, its venue, and a section header where the sort key's title changes.
 */
public class BaseListAdapter<T extends PreferenceKeys.IdProvider> extends BaseAdapter {

    protected final Context context;
    protected final Handler handler;
    private final List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context, List<T> items, Handler handler) {
        this.context = context;
        this.handler = handler;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void clear() {
        items.clear();
    }

    public void addAll(List<T> newItems) {
        items.addAll(newItems);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemSize view = convertView instanceof ListItemSize ? (ListItemSize) convertView : createItemView(context, 0);
        bindView(context, view, position, 0);
        return view;
    }

    protected ListItemSize createItemView(Context context, int viewType) {
        return new ListItemSize(context);
    }

    /**
     * Fills the row; the header shows the sort key's section title on the first row of each
     * section.
     */
    public void bindView(Context context, View view, int position, int viewType) {
        Object item = getItem(position);
        if (!(view instanceof ListItemSize) || !(item instanceof TypedMap)) {
            return;
        }
        ListItemSize row = (ListItemSize) view;
        TypedMap data = (TypedMap) item;
        String section = data.getTitle();
        Object previous = getItem(position - 1);
        boolean newSection = !(previous instanceof TypedMap) || !TextUtils.equals(section, ((TypedMap) previous).getTitle());
        row.setHeader(newSection ? section : null);
        row.setTitle(data.getString("Title"));
        row.setSubtitle(getDateText(data));
        String distance = getDistanceLabel(data);
        row.setSubtitle2(distance != null ? distance : getVenueTitle(data));
    }

    /** The second line: the row's subtitle unless a list shows dates there. */
    protected String getDateText(TypedMap data) {
        return data.getString("Subtitle");
    }

    protected String getVenueTitle(TypedMap data) {
        return null;
    }

    /** The distance to the row's place, for lists sorted by distance; null for none. */
    protected String getDistanceLabel(TypedMap data) {
        return null;
    }

    /** The kind of content the rows show; each list names its own. */
    public ContentKinds.ContentKind getContentKind() {
        return null;
    }
}
