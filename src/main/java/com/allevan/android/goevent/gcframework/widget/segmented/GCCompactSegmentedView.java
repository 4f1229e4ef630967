package com.allevan.android.goevent.gcframework.widget.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A compact row of segments, one checked at a time. The listener hears the position of each newly
 * checked segment.
 */
public class GCCompactSegmentedView extends RadioGroup {

    public interface SegmentListener {
        void onSegmentSelected(int selectedIndex);
    }

    private final List<RadioButton> radioButtons = new ArrayList<>();
    private SegmentListener listener;

    public GCCompactSegmentedView(Context context) {
        this(context, null);
    }

    public GCCompactSegmentedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < radioButtons.size(); i++) {
                    if (radioButtons.get(i).getId() == checkedId && listener != null) {
                        listener.onSegmentSelected(i);
                    }
                }
            }
        });
    }

    /** One segment per title, in order; the first one is checked. */
    public void setupButtons(List<String> titles) {
        removeAllViews();
        radioButtons.clear();
        for (String title : titles) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setText(title);
            button.setGravity(Gravity.CENTER);
            button.setButtonDrawable(null);
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            radioButtons.add(button);
        }
        if (!radioButtons.isEmpty()) {
            radioButtons.get(0).setChecked(true);
        }
    }

    public void setListener(SegmentListener listener) {
        this.listener = listener;
    }

    public List<RadioButton> getRadioButtons() {
        return radioButtons;
    }
}
