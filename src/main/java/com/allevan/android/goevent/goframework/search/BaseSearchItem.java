package com.allevan.android.goevent.goframework.search;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A search result row over the item that it found.
 */
public class BaseSearchItem<T extends Searchable> implements Serializable {

    protected final T content;

    public BaseSearchItem(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public String getName() {
        return content.getName();
    }

    public String getDescription() {
        return content.getDescription();
    }

    public String getTags() {
        return content.getTags();
    }

    public int getType() {
        return content.getType();
    }

    public int getRank() {
        return content.getRank();
    }

    public String getTitle() {
        return content.getTitle();
    }

    public String getSubtitle() {
        return content.getSubtitle();
    }

    public String getValue() {
        return content.getValue();
    }

    public Drawable getImage(Context context) {
        return content.getImage(context);
    }
}
