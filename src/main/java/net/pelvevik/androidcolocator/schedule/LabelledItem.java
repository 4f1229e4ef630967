/*
 * Holds a fixed id and name and serves them through the Venue interface, so a plain labelled entry
 * can stand in for a venue; it returns null for the icon and -1 for the badge resource.
 */
package net.pelvevik.androidcolocator.schedule;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import net.pelvevik.androidcolocator.filter.Venue;

public class LabelledItem implements Venue {

    private int id;
    private String name;

    public LabelledItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public BitmapDrawable getIcon(Context context) {
        return null;
    }

    @Override
    public int getBadgeRes() {
        return -1;
    }
}
