package net.pelvevik.androidcolocator.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.widget.ListItemSize;

import net.pelvevik.androidcolocator.adapter.CursorListAdapter;
import net.pelvevik.androidcolocator.fancam.CursorUtils;

/**
 * Cursor rows as list items of one size, and the share line of a row.
 */
public abstract class ItemCursorAdapter extends CursorListAdapter {

    /** Appends the share line of the cursor's row: its title, and its subtitle when it has one. */
    public interface LineFormatter {
        void appendLine(Context context, StringBuilder line, Cursor cursor);
    }

    private final ListItemSize.SizeOption size;

    protected ItemCursorAdapter(Context context, Cursor cursor, String idColumn, ListItemSize.SizeOption size) {
        super(context, cursor, idColumn);
        this.size = size;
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

    /** The row's item, with the cursor left on that row. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemSize item = (ListItemSize) super.getView(position, convertView, parent);
        item.setSize(size);
        return item;
    }
}
