package net.pelvevik.androidcolocator.whatson;

import com.allevan.android.goevent.gcframework.util.DateFormatter;

import java.util.Date;

/**
 * One row of the What's On list, filled from the joined shows and venues query.
 */
public class Show {
    public Date startDateTime;  // date only part is used from this one
    public Date startTime; // time only part is used from this one
    public Date endTime; // time only part is used from this one
    public int tagColor;
    public int objectType;
    public int objectId;
    public String title;
    public String venueTitle;
    public String photoSuffix;
    public boolean hasCoordinates;
    public boolean hasTimeEnd;

    /**
     * Orders by the date part of startDateTime joined with the time part of startTime; both must
     * be set, or the combine or compare may fail.
     */
    public int compareStartTime(Show rhs) {
        Date lhsDateTime = DateFormatter.combineDateAndTime(startDateTime, startTime);
        Date rhsDateTime = DateFormatter.combineDateAndTime(rhs.startDateTime, rhs.startTime);

        return lhsDateTime.compareTo(rhsDateTime);
    }
}
