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

    private int count;
    private int limit;
    private String title;

    /**
     * The limit is also returned by getId, so it serves as this map's id.
     */
    public TypedMap(int limit) {
        super();

        this.limit = limit;

        cachedTimes = new HashMap<>();
        cachedDates = new HashMap<>();
        cachedTimestamps = new HashMap<>();
    }

    @Override
    public int getId() {
        return limit;
    }

    public Date getDate(String product) {
        String productString = get(product);
        // Parsed results, including null ones, are cached per key and never refreshed; a later put
        // for the same key keeps returning the old Date until the map is recreated.
        if(!cachedDates.containsKey(product)) {
            cachedDates.put(product, DatabaseQueries.parseDate(productString));
        }
        return cachedDates.get(product);
    }

    public Date getTime(String product) {
        String productString = get(product);
        if(!cachedTimes.containsKey(product)) {
            cachedTimes.put(product, DatabaseQueries.parseTime(productString));
        }
        return cachedTimes.get(product);
    }

    public double getDouble(String product) {
        // A missing key or unparsable text yields 0, so 0 cannot be told apart from absent; isNull
        // checks for a missing value.
        try { return Double.valueOf(get(product)); } catch (NumberFormatException | NullPointerException e) {}
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public int  getInt(String product) {
        // Same fallback as getDouble: a missing key or text like "1.5" returns 0.
        try { return Integer.valueOf(get(product)); } catch (NumberFormatException | NullPointerException e) {}
        return 0;
    }

    public String getString(String product) {
        return get(product);
    }

    public int getCount() {
        return count;
    }

    public Date getTimestamp(String product) {
        String productString = get(product);
        // Timestamps get their own cache so one key can be read as a date, a time and a timestamp
        // without clashing.
        if(!cachedTimestamps.containsKey(product)) {
            cachedTimestamps.put(product, DatabaseQueries.parseTimestamp(productString));
        }
        return cachedTimestamps.get(product);
    }

    public boolean isNull(String product) {
        String productString = get(product);
        return productString == null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
