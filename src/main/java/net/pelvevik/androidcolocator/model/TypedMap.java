/*
 * Holds string column values keyed by name and offers typed readers. getInt and getDouble parse on
 * every call and return 0 when the value is missing or cannot be parsed. getDate, getTime and
 * getTimestamp parse once per column through DatabaseQueries and keep the result in their own
 * cache maps. getId reports the object type given to the constructor, and the title and tag item
 * id are separate fields set through their setters.
 */
package net.pelvevik.androidcolocator.model;

import java.util.Date;
import java.util.HashMap;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.sql.DatabaseQueries;

/**
 * TypedMap provides a wildcard dictionary object
 */
public class TypedMap extends HashMap<String,String> implements PreferenceKeys.IdProvider {

    private HashMap<String, Date> cachedTimes;
    private HashMap<String, Date> cachedDates;
    private HashMap<String, Date> cachedTimestamps;

    private int tagItemId;
    private int objectType;
    private String title;

    public TypedMap(int objectType) {
        super();

        this.objectType = objectType;

        cachedTimes = new HashMap<>();
        cachedDates = new HashMap<>();
        cachedTimestamps = new HashMap<>();
    }

    @Override
    public int getId() {
        return objectType;
    }

    /**
     * The first result for a column is cached, including a null one, since containsKey is checked;
     * a later put of a new string for that column is not parsed again.
     */
    public Date getDate(String column) {
        String value = get(column);
        if(!cachedDates.containsKey(column)) {
            cachedDates.put(column, DatabaseQueries.parseDate(value));
        }
        return cachedDates.get(column);
    }

    public Date getTime(String column) {
        String value = get(column);
        if(!cachedTimes.containsKey(column)) {
            cachedTimes.put(column, DatabaseQueries.parseTime(value));
        }
        return cachedTimes.get(column);
    }

    public double getDouble(String column) {
        // A missing column makes Double.valueOf throw NullPointerException and text such as "abc"
        // throws NumberFormatException; both give 0, the same as a stored "0", so use isNull to
        // tell them apart.
        try { return Double.valueOf(get(column)); } catch (NumberFormatException | NullPointerException e) {}
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public int  getInt(String column) {
        // Integer parsing rejects decimals, so a stored "12.5" returns 0 here rather than 12.
        try { return Integer.valueOf(get(column)); } catch (NumberFormatException | NullPointerException e) {}
        return 0;
    }

    public String getString(String column) {
        return get(column);
    }

    public int getTagItemId() {
        return tagItemId;
    }

    /**
     * Cached per column like getDate and getTime, but in its own map, so reading one column as a
     * date and as a timestamp keeps two separate results.
     */
    public Date getTimestamp(String column) {
        String value = get(column);
        if(!cachedTimestamps.containsKey(column)) {
            cachedTimestamps.put(column, DatabaseQueries.parseTimestamp(value));
        }
        return cachedTimestamps.get(column);
    }

    public boolean isNull(String column) {
        String value = get(column);
        return value == null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTagItemId(int tagItemId) {
        this.tagItemId = tagItemId;
    }
}
