package net.pelvevik.androidcolocator.content;

import com.allevan.android.goevent.goframework.audio.AudioType;

import java.util.Date;

/**
 * One tile of the discover grid: an event, artist, venue or show, with the first playable link
 * among its links. Items with a sort order are the headliners (type 3), the others plain tiles
 * (type 1).
 */
public class AudioItem extends ContentItem {

    private int id;
    private String photoSuffix;
    // rank is the row id, position the object type (0 event, 2 artist, 4 venue)
    private int rank;
    private int position;
    private String title;
    // the line under the title: the subtitle, or "time - venue" during the festival
    private String url;
    private boolean downloaded;
    // the show's on-air state (ContentTypes.FestivalState value)
    private int duration;
    private Date releaseDate;
    private Date updateDate;
    private Date startTime;
    private Date endTime;
    // the playable link and its player
    private String summary;
    private AudioType audio;
    private int sizeBytes;
    // the tag value of the row
    private int sequence;

    @Override
    public int getType() {
        return downloaded ? 3 : 1;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getPhotoSuffix() {
        return photoSuffix;
    }

    public void setPhotoSuffix(String photoSuffix) {
        this.photoSuffix = photoSuffix;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public AudioType getAudio() {
        return audio;
    }

    public void setAudio(AudioType audio) {
        this.audio = audio;
    }

    public int getSizeBytes() {
        return sizeBytes;
    }

    public void setSizeBytes(int sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
