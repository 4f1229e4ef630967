package com.allevan.android.goevent.goframework.audio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable track: its audio type and playable url, the source (album, playlist, radio) it was
 * loaded from, and what the player shows about it.
 */
public class GOAudioTrackItem implements Parcelable {

    private final AudioType type;
    private final String url;
    private int id;
    private String sourceId;
    private String title;
    private String previewUrl;
    private String artistName;
    private String albumName;
    private String sourceUrl;
    private String artworkUrl;
    private String thumbnailUrl;
    private String dayLabel;
    private long duration;

    public GOAudioTrackItem(AudioType type, String url) {
        this.type = type;
        this.url = url;
    }

    protected GOAudioTrackItem(Parcel in) {
        type = (AudioType) in.readSerializable();
        url = in.readString();
        id = in.readInt();
        sourceId = in.readString();
        title = in.readString();
        previewUrl = in.readString();
        artistName = in.readString();
        albumName = in.readString();
        sourceUrl = in.readString();
        artworkUrl = in.readString();
        thumbnailUrl = in.readString();
        dayLabel = in.readString();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(url);
        dest.writeInt(id);
        dest.writeString(sourceId);
        dest.writeString(title);
        dest.writeString(previewUrl);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeString(sourceUrl);
        dest.writeString(artworkUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(dayLabel);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GOAudioTrackItem> CREATOR = new Creator<GOAudioTrackItem>() {
        @Override
        public GOAudioTrackItem createFromParcel(Parcel in) {
            return new GOAudioTrackItem(in);
        }

        @Override
        public GOAudioTrackItem[] newArray(int size) {
            return new GOAudioTrackItem[size];
        }
    };

    public AudioType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTrackName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /** The source this track was loaded from, as AudioUtils.getSourceType numbers it. */
    public int sourceType() {
        return AudioUtils.getSourceType(sourceUrl);
    }

    public String getImageUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** The festival day the artist plays, shown under the track; null when not known. */
    public String getDayLabel() {
        return dayLabel;
    }

    /** Length in milliseconds, 0 when unknown. */
    public long duration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
