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
    private int rowId;
    private int objectType;
    private String title;
    // the line under the title: the subtitle, or "time - venue" during the festival
    private String subtitle;
    private boolean headliner;
    private int festivalState;
    private Date startDate;
    private Date start;
    private Date endDate;
    private Date end;
    // the playable link and its player
    private String link;
    private AudioType audio;
    private int sizeBytes;
    private int tagValue;

    @Override
    public int getType() {
        return headliner ? 3 : 1;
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

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean getHeadliner() {
        return headliner;
    }

    public void setHeadliner(boolean headliner) {
        this.headliner = headliner;
    }

    public int getFestivalState() {
        return festivalState;
    }

    public void setFestivalState(int festivalState) {
        this.festivalState = festivalState;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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

    public int getTagValue() {
        return tagValue;
    }

    public void setTagValue(int tagValue) {
        this.tagValue = tagValue;
    }
}
