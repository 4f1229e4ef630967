package net.pelvevik.androidcolocator.cursor;

import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.sortkey.SortKey;

/**
 * The section key of a row sorted by title: the first letter of its title column, "#" for titles
 * that start with anything else.
 */
public class TitleCursorItem extends SortKey<String> {

    public TitleCursorItem(Cursor cursor, String alias) {
        super(CursorUtils.getString(cursor, alias));
    }

    @Override
    public boolean hasTitle() {
        return value != null && !value.isEmpty();
    }

    @Override
    public StringBuilder appendTitle(Context context, Cursor cursor, StringBuilder sb) {
        char first = value.charAt(0);
        return sb.append(Character.isLetter(first) ? String.valueOf(first).toUpperCase(Locale.getDefault()) : "#");
    }
}
