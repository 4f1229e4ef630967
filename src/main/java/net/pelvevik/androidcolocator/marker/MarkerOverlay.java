/*
 * Frame layout that keeps at most one marker view per integer id, each built by a ViewFactory, and
 * moves only the id 1 view so it is centered on a given point.
 */
package net.pelvevik.androidcolocator.marker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

public class MarkerOverlay extends FrameLayout {

    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, View> views = new HashMap<>();

    public MarkerOverlay(Context context) {
        super(context);
    }

    public void setView(int id, ViewFactory factory) {
        // The old view for this id is removed from the layout first, so a replacement never stacks
        // two views.
        View existing = views.get(id);
        if (existing != null) {
            removeView(existing);
        }

        if (factory == null) return;

        View newView = factory.createView(getContext(), this);
        if (newView != null) {
            views.put(id, newView);
            addView(newView);
        }
    }

    public void moveView(int id, PointF[] mapPoints) {
        View view = views.get(id);

        if (view == null) {
            return;
        }

        view.clearAnimation();
        // Only the view with id 1 is centered on the first point.
        if (id == 1) {
            PointF position = mapPoints[0];
            // getWidth() / 2 is integer division, and the result is truncated to an int: x 100.7
            // with width 41 gives 100.7 - 20 = 80.7, which becomes 80.
            float x = (int) (position.x - view.getWidth() / 2);
            float y = (int) (position.y - view.getHeight() / 2);
            view.setTranslationX(x);
            view.setTranslationY(y);
        }
    }
}
