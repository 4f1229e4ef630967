package net.pelvevik.androidcolocator.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;

import net.pelvevik.androidcolocator.artist.ArtistListFragment;
import net.pelvevik.androidcolocator.event.EventListFragment;
import net.pelvevik.androidcolocator.f8.TagIdParser;
import net.pelvevik.androidcolocator.maps.MapFragment;
import net.pelvevik.androidcolocator.maps.MapManager;
import net.pelvevik.androidcolocator.schedule2.ScheduleShowsFragment;
import net.pelvevik.androidcolocator.venuedetails.VenueListFragment;
import net.pelvevik.androidcolocator.web.WebContentFragment;

/**
 * The feature router: turns a feature key of the menus and links ("html/101", "maps", ...) into
 * the screen that shows it, and screens into intents for the one-screen activity.
 */
public class ActivityLauncher {

    private static final String EXTRA_PRESENT_AS_MODAL = "com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL";
    private static final String EXTRA_BLUR_BACKGROUND = "com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND";

    private static String currentScreenName;

    /** The name of the screen last shown (its screen view's screen_name), or null before the first. */
    public static String currentScreenName() {
        return currentScreenName;
    }

    public static void setCurrentScreenName(String screenName) {
        currentScreenName = screenName;
    }

    /** A screen and its arguments. */
    public static class NavigationTarget {
        public Class<? extends Fragment> targetClass;
        public Bundle arguments;

        public NavigationTarget(Class<? extends Fragment> targetClass) {
            this(targetClass, null);
        }

        public NavigationTarget(Class<? extends Fragment> targetClass, Bundle arguments) {
            this.targetClass = targetClass;
            this.arguments = arguments;
        }
    }

    /** The screen of a feature key, or null when the project has none for it. */
    public static NavigationTarget resolveTarget(Context context, String feature) {
        if (feature == null) {
            return null;
        }
        String[] parts = feature.split("/", 2);
        if ("html".equals(parts[0]) && parts.length == 2) {
            int id;
            try {
                id = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                return null;
            }
            String content = ConfigManager.getInstance(context).getContent(id, 4, context);
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("com.allevan.android.goevent.extra.ID", id);
            bundle.putString("com.allevan.android.goevent.extra.CONTENT", content);
            return new NavigationTarget(WebContentFragment.class, bundle);
        }
        if ("maps".equals(parts[0])) {
            return resolveMapTarget(context, parts.length == 2 ? parts[1] : "");
        }
        if ("artists".equals(parts[0]) || "venues".equals(parts[0]) || "events".equals(parts[0])) {
            // "venues/R:100005", "venues/F:100002|E:100003": text ids holding the restricted,
            // filter and excluded tag ids of the list.
            Bundle bundle = new Bundle();
            for (String param : parts.length == 2 ? parts[1].split("\\|") : new String[0]) {
                String[] pair = param.split(":", 2);
                if (pair.length == 2 && TextUtils.isDigitsOnly(pair[1]) && !pair[1].isEmpty()) {
                    String key = "R".equals(pair[0]) ? "RESTRICTED_TAG_IDS" : "E".equals(pair[0]) ? "EXCLUDE_TAG_IDS" : "FILTER_TAG_IDS";
                    String ids = ConfigManager.getInstance(context).getString(Integer.parseInt(pair[1]));
                    bundle.putIntArray("com.allevan.android.goevent.goframework.args." + key, TagIdParser.parseIds(ids));
                }
            }
            return new NavigationTarget("artists".equals(parts[0]) ? ArtistListFragment.class
                    : "venues".equals(parts[0]) ? VenueListFragment.class : EventListFragment.class, bundle);
        }
        if ("shows".equals(parts[0])) {
            return new NavigationTarget(ScheduleShowsFragment.class);
        }
        if ("discover".equals(parts[0])) {
            return new NavigationTarget(DiscoverFragment.class);
        }
        return null;
    }

    /** The map screen, on the map whose id the path starts with ("3", "3/..."), else the default map. */
    public static NavigationTarget resolveMapTarget(Context context, String path) {
        Bundle bundle = new Bundle();
        String mapId = path == null ? "" : path.split("/")[0];
        bundle.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", TextUtils.isDigitsOnly(mapId) && !mapId.isEmpty()
                ? Integer.parseInt(mapId) : MapManager.getInstance(context).getDefaultMapId());
        return new NavigationTarget(MapFragment.class, bundle);
    }

    /** An intent for a feature that no screen shows, or null. */
    public static Intent fallbackIntent(Context context, String feature) {
        return null;
    }

    /** Whether a feature key leads anywhere, so that a menu can show it. */
    public static boolean isAvailable(Context context, String feature) {
        return resolveTarget(context, feature) != null || fallbackIntent(context, feature) != null;
    }

    public static Intent intentFor(Context context, Class<? extends Fragment> fragmentClass) {
        return intentFor(context, fragmentClass, null);
    }

    /** An intent that shows the screen in the one-screen activity. */
    public static Intent intentFor(Context context, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        return intentFor(context, GOOneFragmentActivity.class, fragmentClass, arguments);
    }

    /** An intent that shows the screen in the given host, modal and blurred if the arguments ask. */
    public static Intent intentFor(Context context, Class<? extends Activity> hostClass, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        Intent intent = new Intent(context, hostClass);
        intent.putExtra(GOOneFragmentActivity.EXTRA_FRAGMENT, fragmentClass.getName());
        if (arguments != null) {
            intent.putExtra(GOOneFragmentActivity.EXTRA_ARGS, arguments);
            intent.putExtra(EXTRA_PRESENT_AS_MODAL, arguments.getBoolean(EXTRA_PRESENT_AS_MODAL, false));
            intent.putExtra(EXTRA_BLUR_BACKGROUND, arguments.getBoolean(EXTRA_BLUR_BACKGROUND, false));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
