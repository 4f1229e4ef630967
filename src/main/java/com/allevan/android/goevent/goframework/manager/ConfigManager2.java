package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import net.pelvevik.androidcolocator.common.StorageUtils;
import net.pelvevik.androidcolocator.config.ContentTypes;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The project's config values by name, as the project's config.json holds them; a name that the
 * config lacks reads as empty, false or 0.
 */
public class ConfigManager2 {

    private static ConfigManager2 instance;

    private JSONObject values = new JSONObject();

    private ConfigManager2(Context context) {
        File downloaded = downloadedConfig(context);
        try (InputStream input = downloaded.isFile() ? new FileInputStream(downloaded) : context.getAssets().open("config.json")) {
            load(new JSONObject(new String(readAll(input), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            // No bundled config: every value reads as unset until the content update brings one.
        }
    }

    /** Where the content update keeps the config that it brings, which then replaces the bundled one. */
    public static File downloadedConfig(Context context) {
        return new File(StorageUtils.getBaseDir(context), "config.json");
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
        return output.toByteArray();
    }

    public static synchronized ConfigManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager2(context.getApplicationContext());
        }
        return instance;
    }

    /** Replaces the values with those of a config object. */
    public synchronized void load(JSONObject config) {
        values = config;
    }

    public synchronized String getString(String name) {
        return values.optString(name, "");
    }

    public synchronized boolean getBoolean(String name) {
        return values.optBoolean(name, false);
    }

    public synchronized int getInt(String name) {
        return values.optInt(name, 0);
    }

    /** How the programme is listed: by day, or as the one list of shows. */
    public enum ListingType {
        SHOWS,
        DAILY_LISTING
    }

    /** The order of a discover grid's rows, for the query's ##SORT_ORDER##. */
    public static class SortConfig {
        public final String requestSortOrder;

        SortConfig(String requestSortOrder) {
            this.requestSortOrder = requestSortOrder;
        }
    }

    /** The headliners (rows with a sort order) first when the key is set, else by title. */
    private SortConfig sortConfig(String name) {
        return new SortConfig(getBoolean(name)
                ? "SortOrder IS NULL ASC, SortOrder ASC, TitleOrder COLLATE LOCALIZED ASC"
                : "TitleOrder COLLATE LOCALIZED ASC");
    }

    public SortConfig getDiscoverSortConfig() {
        return sortConfig("discover_headliner_sorting");
    }

    public SortConfig getVenuesSortConfig() {
        return sortConfig("discover_headliner_sorting_venue");
    }

    /** "daily" in schedule_listing_type lists the programme by day. */
    public ListingType getListingType() {
        return "daily".equals(getString("schedule_listing_type")) ? ListingType.DAILY_LISTING : ListingType.SHOWS;
    }

    /**
     * Before the day of general_date_start, after the day of general_date_end, during in between;
     * before when the dates are not set.
     */
    public ContentTypes.FestivalState getState() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date start = format.parse(getString("general_date_start"));
            Calendar end = Calendar.getInstance();
            end.setTime(format.parse(getString("general_date_end")));
            end.add(Calendar.DAY_OF_MONTH, 1);
            Date now = new Date();
            if (now.before(start)) {
                return ContentTypes.FestivalState.Before;
            }
            return now.before(end.getTime()) ? ContentTypes.FestivalState.During : ContentTypes.FestivalState.After;
        } catch (ParseException e) {
            return ContentTypes.FestivalState.Before;
        }
    }
}
