package net.pelvevik.androidcolocator.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.TagManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.pelvevik.androidcolocator.search.Venue;

import java.io.Serializable;

/**
 * A venue marker on the map: the Google marker and what the map footer and the search show of the
 * venue. The search screen gets a copy without the Google marker.
 */
public class MapModels implements Venue, Serializable {

    /** A venue given by its position, for a map opened on one venue. */
    public static class VenueInfo implements Serializable {
        private final double latitude;
        private final double longitude;
        private final Integer venueId;
        private final String title;
        private final String subtitle;
        private final String photoSuffix;
        private final String pinImage;
        private final String pinColor;
        private final boolean rateable;

        public VenueInfo(double latitude, double longitude, Integer venueId, String title, String subtitle,
                         String photoSuffix, String pinImage, String pinColor, boolean rateable) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.venueId = venueId;
            this.title = title;
            this.subtitle = subtitle;
            this.photoSuffix = photoSuffix;
            this.pinImage = pinImage;
            this.pinColor = pinColor;
            this.rateable = rateable;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /** Null for a position that is no venue of the project. */
        public Integer getVenueId() {
            return venueId;
        }
    }

    protected final transient Marker marker;
    private final double latitude;
    private final double longitude;
    private boolean visible = true;
    private int venueId = -1;
    private String title;
    private String subtitle;
    private String photoSuffix;
    private int detailViewType;
    private boolean landmark;
    private TagManager.Tag tagItem;
    private String pinImage;
    private String pinColor;
    private boolean rateable;
    private int sortOrder;

    protected MapModels(Marker marker, double latitude, double longitude) {
        this.marker = marker;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static MapModels create(GoogleMap map, LatLng position) {
        return new MapModels(map.addMarker(new MarkerOptions().position(position)),
                position.latitude, position.longitude);
    }

    public static MapModels createForVenue(GoogleMap map, VenueInfo info) {
        MapModels model = create(map, new LatLng(info.latitude, info.longitude));
        model.fill(info);
        return model;
    }

    protected void fill(VenueInfo info) {
        if (info.venueId != null) {
            setVenueId(info.venueId);
        }
        setTitle(info.title);
        setSubtitle(info.subtitle);
        setPhotoSuffix(info.photoSuffix);
        setPinImage(info.pinImage);
        setPinColor(info.pinColor);
        setRateable(info.rateable);
    }

    public Marker getMarker() {
        return marker;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /** What the search screen gives back with the id: 0 for a venue. */
    public int getType() {
        return 0;
    }

    /** The key of the marker in the fragment's tables: the Google marker's id. */
    public String getMapKey() {
        return marker.getId();
    }

    /** What the search screen gives back for this marker: the venue id. */
    public String getSearchId() {
        return String.valueOf(venueId);
    }

    public int getVenueId() {
        return venueId;
    }

    public void setVenueId(int venueId) {
        this.venueId = venueId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        marker.setTitle(title);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPhotoSuffix() {
        return photoSuffix;
    }

    public void setPhotoSuffix(String photoSuffix) {
        this.photoSuffix = photoSuffix;
    }

    public int getDetailViewType() {
        return detailViewType;
    }

    public void setDetailViewType(int detailViewType) {
        this.detailViewType = detailViewType;
    }

    public void setLandmark(boolean landmark) {
        this.landmark = landmark;
    }

    public void setTagItem(TagManager.Tag tagItem) {
        this.tagItem = tagItem;
    }

    public void setPinImage(String pinImage) {
        this.pinImage = pinImage;
    }

    public void setPinColor(String pinColor) {
        this.pinColor = pinColor;
    }

    public boolean isRateable() {
        return rateable;
    }

    public void setRateable(boolean rateable) {
        this.rateable = rateable;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        marker.setVisible(visible);
    }

    // What the search matches and shows of the venue

    public String getName() {
        return title;
    }

    public String getDescription() {
        return subtitle == null ? "" : subtitle;
    }

    /** The name of the venue's tag, or an empty string without one. */
    public String getTags() {
        return tagItem == null ? "" : tagItem.getName();
    }

    public int getRank() {
        return sortOrder;
    }

    public String getValue() {
        return getSearchId();
    }

    public Drawable getImage(Context context) {
        return getIcon(context);
    }

    public void remove() {
        marker.remove();
    }

    /** The venue's own pin image, or null. */
    public Drawable getIcon(Context context) {
        if (TextUtils.isEmpty(pinImage)) {
            return null;
        }
        return GOImageManager.getInstance(context).getDrawableFromDisk(pinImage);
    }

    /**
     * Draws the pin in the venue's colour (hex without '#'); the selected marker is drawn above the
     * others at full opacity.
     */
    public void setSelected(Context context, boolean selected) {
        float hue = BitmapDescriptorFactory.HUE_RED;
        if (!TextUtils.isEmpty(pinColor)) {
            try {
                float[] hsv = new float[3];
                Color.colorToHSV(Color.parseColor("#" + pinColor), hsv);
                hue = hsv[0];
            } catch (IllegalArgumentException e) {
            }
        }
        marker.setIcon(BitmapDescriptorFactory.defaultMarker(hue));
        marker.setZIndex(selected ? 1f : 0f);
        marker.setAlpha(selected ? 1f : 0.8f);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MapModels && getSearchId().equals(((MapModels) other).getSearchId());
    }

    @Override
    public int hashCode() {
        return getSearchId().hashCode();
    }
}
