package com.allevan.android.goevent.gcframework.widget;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the screen's popups by id in one frame and shows one at a time; a tap on the frame
 * outside the popup dismisses it.
 */
public class PopupManager implements PopupDisplayHelper {

    private final ViewGroup frame;
    private final SparseArray<GCPopup> popups = new SparseArray<>();
    private GCPopup current;

    public PopupManager(ViewGroup frame) {
        this.frame = frame;
        frame.setVisibility(View.GONE);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public GCPopup getPopup(int id) {
        return popups.get(id);
    }

    public void addPopup(GCPopup popup, int id) {
        popup.setVisibility(View.GONE);
        popups.put(id, popup);
        frame.addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean isShowing(int id) {
        return current != null && current == popups.get(id) && current.isShowing();
    }

    @Override
    public void showAt(int popupId, int x) {
        GCPopup popup = popups.get(popupId);
        if (popup == null) {
            return;
        }
        if (current != null && current != popup) {
            current.dismiss();
        }
        current = popup;
        frame.setVisibility(View.VISIBLE);
        popup.show(x);
    }

    public void dismiss() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
        frame.setVisibility(View.GONE);
    }
}
