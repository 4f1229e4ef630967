package com.allevan.android.goevent.gcframework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.widget.segmented.SegmentedControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupAndStateViewsTest {

    public static class ListeningFragment extends Fragment implements GCPopup.PopupListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onPopupShown() {
            calls.add("shown");
        }

        @Override
        public void onClose() {
            calls.add("closed");
        }
    }

    @Test
    public void onePopupShowsAtATimeAndTellsItsContent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        PopupManager manager = new PopupManager(frame);
        GCPopup first = new GCPopup(activity);
        GCPopup second = new GCPopup(activity);
        manager.addPopup(first, 1);
        manager.addPopup(second, 2);
        ListeningFragment content = new ListeningFragment();
        first.setContent(content, activity);
        ShadowLooper.idleMainLooper();

        manager.showAt(1, 40);
        assertTrue(manager.isShowing(1));
        assertEquals(View.VISIBLE, frame.getVisibility());
        manager.showAt(2, 40);
        assertFalse(manager.isShowing(1));
        assertTrue(manager.isShowing(2));
        assertEquals(List.of("shown", "closed"), content.calls);

        frame.performClick();
        assertFalse(manager.isShowing(2));
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void statefulViewShowsThePanelOfItsState() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StatefulView view = new StatefulView(activity);
        view.setLoadingText("Loading");
        view.setEmptyTitle("Nothing here");
        view.setErrorTitle("No network");
        view.setImageResources(null);

        view.setState(StatefulView.STATE_LOADING);
        assertEquals(View.VISIBLE, view.getProgressLabel().getVisibility());
        assertEquals("Loading", view.getProgressLabel().getTextView().getText().toString());
        assertEquals(View.GONE, view.getEmptyErrorView().getVisibility());
        view.setState(StatefulView.STATE_ERROR);
        assertEquals("No network", view.getEmptyErrorView().getTitleView().getText().toString());
        view.setState(StatefulView.STATE_EMPTY);
        assertEquals("Nothing here", view.getEmptyErrorView().getTitleView().getText().toString());
        view.setState(StatefulView.STATE_CONTENT);
        assertEquals(View.GONE, view.getProgressLabel().getVisibility());
        assertEquals(View.GONE, view.getEmptyErrorView().getVisibility());
    }

    @Test
    public void aClickedSegmentIsTheOnlySelectedOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Integer> clicked = new ArrayList<>();
        SegmentedControl control = new SegmentedControl(activity, new SegmentedControl.Listener() {
            @Override
            public void onSetup(SegmentedControl segmentedControl) {
                segmentedControl.addSegment("Artists", 0, "Artists");
                segmentedControl.addSegment("Shows", 1, "Shows").setSelected(true);
            }

            @Override
            public void onSegmentClicked(View view, int position) {
                clicked.add(position);
            }
        });
        FrameLayout root = new FrameLayout(activity);
        control.bind(root);

        control.getChildAt(0).performClick();
        assertEquals(List.of(0), clicked);
        assertTrue(control.getChildAt(0).isSelected());
        assertFalse(control.getChildAt(1).isSelected());
        assertEquals(control, root.getChildAt(0));
    }
}
