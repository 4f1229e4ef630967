/*
 * Lays out eight equally weighted text rows vertically and animates two interleaved sets of names.
 * Even rows hold the compared names, which slide right to left. Odd rows hold the source names,
 * which slide left to right. setComparedNames and setSourceNames pack their list into four lines
 * with layoutNames, store the strings in nameTexts, and schedule each row to appear after a random
 * delay. Saved state keeps the texts and which sets have started, so a restore replays those
 * animations. Packing measures against the width of row 0, so it needs the view to be laid out
 * first.
 */
package com.allevan.android.goevent.modules.recommender.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.summerfest.R;

import java.util.LinkedList;
import java.util.List;

public class NamesAnimatedView extends LinearLayout {
    
    /**
     * Index parity decides the role: even indices are compared rows and odd indices are source
     * rows. nameTexts uses the same indices.
     */
    private TextView[] nameViews = new TextView[8];
    private String[] nameTexts = new String[8];
    
    /**
     * These flags record which set has been laid out, so onRestoreInstanceState knows which
     * animations to replay.
     */
    private boolean sourceAnimStarted = false;
    private boolean comparedAnimStarted = false;
    
    public NamesAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setOrientation(LinearLayout.VERTICAL);
        
        createNameViews();
    }
    
    private void createNameViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        
        for (int i = 0; i < nameViews.length; i++) {
            TextView textView = null;

            // Odd rows use the source layout and title colour; even rows use the compared layout
            // and text colour.
            if ((i % 2) == 1) {
                textView = (TextView)layoutInflater.inflate(R.layout.music_recommender_source_name, this, false);
                textView.setTextColor(ThemeManager.getInstance(getContext()).getColor("list_cell_title"));
            } else {
                textView = (TextView)layoutInflater.inflate(R.layout.music_recommender_compared_name, this, false);
                textView.setTextColor(ThemeManager.getInstance(getContext()).getColor("list_cell_text"));
            }
            
            // Rows start INVISIBLE rather than GONE, so they keep their share of the height until
            // their animation runs.
            textView.setVisibility(View.INVISIBLE);
            nameViews[i] = textView;
            // The row is inflated with this view as parent but not attached, so its params are
            // LinearLayout ones. A weight of 1 gives all eight rows an equal share of the space.
            LayoutParams lp = (LayoutParams) textView.getLayoutParams();
            lp.weight = 1;
            addView(textView);
        }
    }
    
    private void restartAnimations() {
        if (sourceAnimStarted) {
            animateNames(1);
        }
        
        if (comparedAnimStarted) {
            animateNames(0);
        }
    }
    
    /**
     * start is 0 for the compared rows (0, 2, 4, 6) or 1 for the source rows (1, 3, 5, 7). Each
     * row gets its own delayed runnable.
     */
    private void animateNames(final int start) {
        for (int i = start; i < nameViews.length; i = i + 2) {
            final int index = i;
            
            final Runnable animationRunnable = new Runnable() {
                final int nameIndex = index;
                
                @Override
                public void run() {
                    TextView textView = nameViews[nameIndex];
                    textView.setVisibility(View.VISIBLE);
                    
                    textView.setText(nameTexts[nameIndex]);
                    
                    int gravity = Gravity.LEFT;
                    // Source rows are right-aligned and use pass_left_to_right. Compared rows are
                    // left-aligned and use pass_right_to_left.
                    if (start != 0) {
                        gravity = Gravity.RIGHT;
                    }
                    gravity |= Gravity.CENTER_VERTICAL;
                    textView.setGravity(gravity);
                    
                    int animationId = R.anim.pass_left_to_right;
                    if (start == 0) {
                        animationId = R.anim.pass_right_to_left;
                    }
                    
                    Animation animation = AnimationUtils.loadAnimation(getContext(), animationId);
                    textView.startAnimation(animation);
                }
            };
            
            // Math.random() * 10 floors to an integer from 0 to 9, so each row waits 500 ms plus 0
            // to 1800 ms in 200 ms steps. For example, 0.73 gives 7 and a delay of 1900 ms.
            int durationToWait = (int) Math.round(Math.floor(Math.random() * 10));
            postDelayed(animationRunnable, 500 + (durationToWait * 200));
        }
    }
    
    // Packs the names into four lines that each fit within the view width
    private void layoutNames(int start, List<String> namesText) {
        // A null or empty list schedules nothing, but the calling setter still marks its set as
        // started.
        if (namesText == null || namesText.isEmpty()) {
            return;
        }
        
        // Works on a copy, so names can be removed from the front without touching the caller's
        // list.
        LinkedList<String> names = new LinkedList<String>(namesText);
        
        View firstNameView = nameViews[start];
        TextPaint textPaint = ((TextView) firstNameView).getPaint();
        
        String middleSpacing = "          ";
        StringBuilder[] currentNamesText = new StringBuilder[4];
        for (int i = 0; i  < currentNamesText.length; i++) {
            currentNamesText[i] = new StringBuilder();
        }
        
        // The gap between names is ten spaces, measured with row paint so it adds up with the name
        // widths.
        float middleSpacingSize = textPaint.measureText(middleSpacing);
        float[] currentStringSize = new float[currentNamesText.length];
        // The width of row 0 is the limit for every line. Before layout this is 0, so each line
        // then gets only its first name.
        float containerWitdth = nameViews[0].getWidth();
        
        boolean addedSomething;
        
        // Each pass offers the next name to each of the four lines in turn. An empty line always
        // takes it; a non-empty line takes it only if its width plus the gap plus the name is
        // under the limit. If a line refuses, the same name is offered to the next line. Example:
        // limit 300, gap 40, line at 200, name of 80 gives 320, so that line is skipped. The loop
        // ends after a pass that adds nothing, and leftover names are not shown.
        do {
            addedSomething = false;
            
            for (int i = 0; i < currentNamesText.length; i++) {
                if (names.isEmpty()) {
                    break;
                }
                
                if (currentNamesText[i].length() == 0) {
                    // Names are uppercased with the app locale before measuring, so the widths
                    // match the displayed text.
                    String name = names.removeFirst().toUpperCase(GOLocaleManager.GOLocaleManagerCompanion.obtain(getContext()).getLocale());
                    currentNamesText[i].append(name);
                    currentStringSize[i] = textPaint.measureText(name);
                    addedSomething = true;
                } else {
                    String name = names.getFirst().toUpperCase(GOLocaleManager.GOLocaleManagerCompanion.obtain(getContext()).getLocale());
                    float nameSize = textPaint.measureText(name);
                    
                    if (currentStringSize[i] + nameSize + middleSpacingSize < containerWitdth ) {
                        addedSomething = true;
                        names.removeFirst();
                        currentNamesText[i].append(middleSpacing);
                        currentNamesText[i].append(name);
                        currentStringSize[i] += textPaint.measureText(name) + middleSpacingSize;
                    }
                }
            }
        } while (addedSomething);
        
        for (int i = start; i < nameViews.length; i = i + 2) {
            nameTexts[i] = currentNamesText[(i - start) / 2].toString();
        }
        
        animateNames(start);
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The superclass receives the empty state because the Parcelable saved by this view is a
        // plain Bundle, not the superclass's own state.
        super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        
        // Expects the Bundle built in onSaveInstanceState, then replays whichever sets had
        // started.
        Bundle bundle = (Bundle) state;
        nameTexts = bundle.getStringArray("linseText");
        sourceAnimStarted = bundle.getBoolean("sourceAnimStarted");
        comparedAnimStarted = bundle.getBoolean("comparedAnimStarted");
        
        restartAnimations();
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        
        // Only the row texts and the two flags are kept in the returned Bundle.
        Bundle state = new Bundle();
        state.putStringArray("linseText", nameTexts);
        state.putBoolean("sourceAnimStarted", sourceAnimStarted);
        state.putBoolean("comparedAnimStarted", comparedAnimStarted);
        
        return state;
    }
    
    public void setComparedNames(List<String> names) {
        // Compared names fill the even rows. The flag is set even for an empty list.
        layoutNames(0, names);
        comparedAnimStarted = true;
    }
    
    public void setSourceNames(List<String> names) {
        // Source names fill the odd rows.
        layoutNames(1, names);
        sourceAnimStarted = true;
    }
}
