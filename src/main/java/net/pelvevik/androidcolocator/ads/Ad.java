package net.pelvevik.androidcolocator.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One ad of the project's ad config: its design image, where and when it shows, and its weight
 * in the random pick.
 */
public class Ad {

    public enum Type {
        Banner(0),
        Interstitial(1),
        /** A type of ad that the app does not show. */
        Other(-1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The screens that show banner ads. */
    public enum Place {
        Events,
        Venues,
        Artists,
        Discover,
        Schedule
    }

    @SerializedName("type")
    private int type;
    @SerializedName("image")
    private String image;
    @SerializedName("weight")
    private int weight;
    @SerializedName("start")
    private Date start;
    @SerializedName("end")
    private Date end;
    @SerializedName("events")
    public boolean showOnEvents;
    @SerializedName("venues")
    public boolean showOnVenues;
    @SerializedName("artists")
    public boolean showOnArtists;
    @SerializedName("discover")
    public boolean showOnDiscover;
    @SerializedName("schedule")
    public boolean showOnSchedule;

    public Type getType() {
        for (Type candidate : Type.values()) {
            if (candidate.getValue() == type) {
                return candidate;
            }
        }
        return Type.Other;
    }

    public int getWeight() {
        return weight;
    }

    /** The ad's image while the ad runs and the image is there, else null. */
    public Drawable getImage(Context context) {
        Date now = new Date();
        if ((start != null && now.before(start)) || (end != null && now.after(end))) {
            return null;
        }
        return GOImageManager.getInstance(context).getDrawable(image);
    }
}
