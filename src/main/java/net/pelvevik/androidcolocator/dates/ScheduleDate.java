package net.pelvevik.androidcolocator.dates;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of the programme: its reference date and the first start and last end of its shows.
 */
public class ScheduleDate implements Serializable {
    public Date date;
    public Date minDateTime;
    public Date maxDateTime;
}
