package com.allevan.android.goevent.gcframework;

import androidx.appcompat.app.AppCompatActivity;

import com.allevan.android.goevent.goframework.manager.LocationTracker;
import com.allevan.android.goevent.root.GoeventApplication;

/**
 * Base of the app's activities: hands out the application's services and lets a screen set up
 * its menu bar.
 */
public class GCFragmentActivity extends AppCompatActivity {

    /** Called by a subclass once its content view is set; the base has no menu bar. */
    protected void setupMenuBar() {
    }

    /** Whether the screens of this activity draw their own background instead of the window. */
    public boolean onFastBackgroundDrawingRequested() {
        return true;
    }

    public Object getGoeventService(String name) {
        if ("location".equals(name)) {
            // the location service asks for its permission through the activity that uses it
            LocationTracker.getInstance(this);
        }
        return ((GoeventApplication) getApplication()).getGoeventService(name);
    }
}
