/*
 * A ViewFactory that is also told, with a point, when a trigger fires or turns active or inactive.
 */
package net.pelvevik.androidcolocator.marker;

import android.graphics.PointF;

public interface TouchListener extends ViewFactory {

    void onTrigger(TriggerType trigger, PointF point);

    void onTriggerChanged(TriggerType trigger, boolean active, PointF point);
}
