package net.pelvevik.androidcolocator.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.widget.ListItemSize;

import net.pelvevik.androidcolocator.fancam.CursorUtils;

/**
 * Rows straight from a cursor: each row's Title, Subtitle and thumbnail (ObjectType, the id column
 * and PhotoSuffix), with the id column as the row id.
 */
public class CursorListAdapter extends BaseAdapter {

    private final Context context;
    private final String idColumn;
    private Cursor cursor;

    public CursorListAdapter(Context context, Cursor cursor, String idColumn) {
        this.context = context;
        this.cursor = cursor;
        this.idColumn = idColumn;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Shows the rows of this cursor; the loader that made the old one closes it. */
    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    protected String getIdColumn() {
        return idColumn;
    }

    protected ListItemSize createItemView(Context context) {
        ListItemSize item = new ListItemSize(context);
        ThemeManager theme = ThemeManager.getInstance(context);
        item.setTitleColor(theme.getColorWithPressedAndFallback("list_cell_title", "list_cell_title_pressed", "list_cell_title"));
        item.setSubtitleColor(theme.getColorWithPressedAndFallback("list_cell_text", "list_cell_text_pressed", "list_cell_text"));
        return item;
    }

    @Override
    public int getCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    /** The cursor, moved to the row. */
    @Override
    public Object getItem(int position) {
        return cursor.moveToPosition(position) ? cursor : null;
    }

    @Override
    public long getItemId(int position) {
        return cursor.moveToPosition(position) ? CursorUtils.getInt(cursor, getIdColumn()) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemSize item = convertView instanceof ListItemSize ? (ListItemSize) convertView : createItemView(context);
        if (cursor.moveToPosition(position)) {
            item.setTitle(CursorUtils.getString(cursor, "Title"));
            item.setSubtitle(CursorUtils.getString(cursor, "Subtitle"));
            GOImageManager.getInstance(context).loadThumbnail(item.getImageView(),
                    CursorUtils.getInt(cursor, "ObjectType"), CursorUtils.getInt(cursor, getIdColumn()),
                    CursorUtils.getString(cursor, "PhotoSuffix"));
        }
        return item;
    }
}
