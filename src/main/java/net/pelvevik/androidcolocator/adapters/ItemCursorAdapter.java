package net.pelvevik.androidcolocator.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allevan.android.goevent.goframework.widget.ListItemSize;
import com.allevan.android.goevent.goframework.widget.ListItemView;

import net.pelvevik.androidcolocator.fancam.CursorUtils;

/**
 * A list of cursor rows shown as list items with their Title and Subtitle columns. The id of a
 * row is its id column, so the query needs no _id.
 */
public abstract class ItemCursorAdapter extends BaseAdapter {

    /** Appends the share line of the cursor's row: its title, and its subtitle when it has one. */
    public interface LineFormatter {
        void appendLine(Context context, StringBuilder line, Cursor cursor);
    }

    private final Context context;
    private final String idColumn;
    private final ListItemSize.SizeOption size;
    private Cursor cursor;

    protected ItemCursorAdapter(Context context, Cursor cursor, String idColumn, ListItemSize.SizeOption size) {
        this.context = context;
        this.cursor = cursor;
        this.idColumn = idColumn;
        this.size = size;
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

    public LineFormatter getLineFormatter() {
        return (context, line, row) -> {
            line.append(CursorUtils.getString(row, "Title"));
            String subtitle = CursorUtils.getString(row, "Subtitle");
            if (subtitle != null && !subtitle.isEmpty()) {
                line.append(", ").append(subtitle);
            }
        };
    }

    protected ListItemSize createItemView(Context context) {
        return new ListItemView(context);
    }

    @Override
    public int getCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return cursor != null && cursor.moveToPosition(position) ? cursor : null;
    }

    @Override
    public long getItemId(int position) {
        return cursor != null && cursor.moveToPosition(position) ? CursorUtils.getInt(cursor, getIdColumn()) : -1;
    }

    /** The row's item, with the cursor left on that row. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemSize item = convertView instanceof ListItemSize ? (ListItemSize) convertView : createItemView(context);
        cursor.moveToPosition(position);
        item.setSize(size);
        item.setTitle(CursorUtils.getString(cursor, "Title"));
        item.setSubtitle(CursorUtils.getString(cursor, "Subtitle"));
        return item;
    }
}
