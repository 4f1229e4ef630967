package net.pelvevik.androidcolocator.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.util.MessageUtils;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.GOBlurModalActivity;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.modules.multiproject.ProjectLoaderFragment;
import com.allevan.android.goevent.modules.videoatlaunch.TeaserLauncher;
import com.telrenia.PTGOFactory;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.database.EntryType;
import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.sql.DatabaseQueries;
import net.pelvevik.androidcolocator.freeticket.FreeTicketFragment;
import net.pelvevik.androidcolocator.maps.MapFragment;
import net.pelvevik.androidcolocator.maps.MapModels;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.venuedetails.ShowListFragment;
import net.pelvevik.androidcolocator.web.WebContentFragment;
import net.pelvevik.androidcolocator.weezevent.Weezevent;

/**
 * Resolves internal:// links into intents and checks whether their targets exist.
 */
public class InternalLinkRouter {

    private static final Pattern internalLinkPattern = Pattern.compile("internal://([^/]+)/(.*)"); //$NON-NLS-1$

    public static boolean hasInternalTarget(final Context context, final String internalUrl) {
        try {
            if (!internalUrl.startsWith("internal://")) {
                return false;
            }
            Matcher matcher = internalLinkPattern.matcher(internalUrl);
            while (matcher.find()) {
                final String contentType = matcher.group(1);
                if ("artist".equals(contentType)) { //$NON-NLS-1$
                    // The id is parsed as an int before formatting, so %d only ever inserts
                    // digits; a value like "12abc" throws NumberFormatException and the method
                    // returns false.
                    return hasDatabaseRow(context, String.format(Locale.US, "SELECT Artists._id FROM Artists " //$NON-NLS-1$
                            + "WHERE Artists._id = %1$d  ", Integer.parseInt(matcher.group(2)))); //$NON-NLS-1$
                } else if ("event".equals(contentType)) { //$NON-NLS-1$
                    return hasDatabaseRow(context, String.format(Locale.US, "SELECT Events._id FROM Events " //$NON-NLS-1$
                            + "WHERE Events._id = %1$d  ", Integer.parseInt(matcher.group(2)))); //$NON-NLS-1$
                } else if ("venue".equals(contentType)) { //$NON-NLS-1$
                    return hasDatabaseRow(context, String.format(Locale.US, "SELECT Venues._id FROM Venues " //$NON-NLS-1$
                            + "WHERE Venues._id = %1$d  ", Integer.parseInt(matcher.group(2)))); //$NON-NLS-1$
                } else if ("html".equals(contentType)) { //$NON-NLS-1$
                    // An html target counts as present only when the config manager returns
                    // non-empty content for that numeric id.
                    return !TextUtils.isEmpty(ConfigManager.getInstance(context).getContent(Integer.parseInt(matcher.group(2)), 5, context));
                } else if ("feature".equals(contentType)) { //$NON-NLS-1$
                    String feature = matcher.group(2);
                    // For a feature, the whole path and its first path segment are compared, except
                    // for "url" and "html", where only the whole path is compared; "html/101" must
                    // match exactly, while "artists/F:9" also matches as "artists".
                    feature = feature.split("/")[0];  //$NON-NLS-1$
                    if (feature.equalsIgnoreCase("url") || feature.equalsIgnoreCase("html")) { //$NON-NLS-1$ //$NON-NLS-2$
                        feature = matcher.group(2);
                    }
                    // Fixed allow-list of feature paths. Entries with a slash, such as
                    // "venues/F:100002|E:100003", can only match the full path, because the
                    // reduced name never contains a slash.
                    final String[] explicitFeatureValuesSplit = TextUtils.split("artists,shows,artists/F:100001,discover,html/101,html/1657,venues/R:100005,html/1663,maps,html/1658,network,venues/F:100002|E:100003,html/1664,html/1660,html/1659,infos,html/1661,html/1662", ",");
                    for (String feat : explicitFeatureValuesSplit) {
                        // A match on either the reduced name or the full path is enough; e.g.
                        // "artists/anything" matches "artists" by its first segment. With no match
                        // the loop ends and the method falls through to false.
                        if (feat.equals(feature) || feat.equals(matcher.group(2))) {
                            return true;
                        }
                    }
                } else if ("googlemap".equals(contentType)) { //$NON-NLS-1$
                    // googlemap and the types after it up to freetickets are treated as resolvable
                    // without looking at their path.
                    return true;

                } else if ("simplegooglemap".equals(contentType)) { //$NON-NLS-1$
                    return true;

                } else if ("market".equals(contentType)) { //$NON-NLS-1$
                    return true;

                } else if ("rateapp".equals(contentType)) { //$NON-NLS-1$
                    return true;

                } else if ("shareapp".equals(contentType)) { //$NON-NLS-1$
                    return true;

                } else if ("teaser".equals(contentType)) { //$NON-NLS-1$
                    return true;

                } else if ("maps".equals(contentType)) { //$NON-NLS-1$
                    return true;

                } else if ("deviceidwebview".equals(contentType)) { //$NON-NLS-1$
                    return true;

                } else if ("ptroute".equals(contentType)) { //$NON-NLS-1$
                    return true;

                } else if ("freetickets".equals(contentType)) { //$NON-NLS-1$
                    return true;
                } else {
                    final ActivityLauncher.NavigationTarget target = ActivityLauncher.resolveTarget(context, internalUrl.replace("internal://", ""));
                    return target != null;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when a feature path is not in the list, or after a swallowed exception.
        return false;
    }

    /**
     * Reports whether the query returned at least one row. The cursor is closed in finally even
     * when the query throws, and exceptions pass to the caller, where hasInternalTarget catches
     * them.
     */
    private static boolean hasDatabaseRow(final Context context, final String sqlQuery) {
        Cursor cursor = null;
        boolean hasData = false;
        try {
            final SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
            cursor = DatabaseQueries.query(db, sqlQuery);
            if (cursor != null && cursor.moveToFirst()) {
                hasData = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasData;
    }

    /**
     * Returns null for a non-internal URL, an unknown type, an unsupported ptroute feature,
     * shareapp (which starts its own activity), or any exception, such as a non-numeric id.
     */
    public static Intent resolveInternalLink(final Context context, final String internalUrl) {
        Intent intent = null;
        try {
            if (!internalUrl.startsWith("internal://")) {
                return null;
            }
            Matcher matcher = internalLinkPattern.matcher(internalUrl);
            while (matcher.find()) {
                final String contentType = matcher.group(1);
                if ("feature".equals(contentType)) { //$NON-NLS-1$
                    String featureName = matcher.group(2);
                    // Feature paths go to the navigation resolver. When it has no route, the
                    // launcher's fallback intent for the same feature name is used instead.
                    final ActivityLauncher.NavigationTarget target = ActivityLauncher.resolveTarget(context, featureName);
                    if (target != null) {
                        intent = ActivityLauncher.intentFor(context, target.targetClass, target.arguments);
                    } else {
                        intent = ActivityLauncher.fallbackIntent(context, featureName);
                    }
                } else if ("artist".equals(contentType)) { //$NON-NLS-1$
                    intent = DetailIntentFactory.create(context, 2, Integer.parseInt(matcher.group(2)));
                } else if ("freetickets".equals(contentType)) { //$NON-NLS-1$
                    intent = ActivityLauncher.intentFor(context, FreeTicketFragment.class);
                } else if ("weezevent".equals(contentType)) { //$NON-NLS-1$
                    intent = Weezevent.Companion.getInstance(context).createLoginIntent();
                } else if ("event".equals(contentType)) { //$NON-NLS-1$
                    intent = DetailIntentFactory.create(context, 0, Integer.parseInt(matcher.group(2)));
                } else if ("venue".equals(contentType)) { //$NON-NLS-1$

                    // Venues whose row has any link, a description or a photo suffix open the
                    // detail screen. All others open the show list for that venue id.
                    if (hasVenueDetailView(matcher.group(2), context)) { //Detail, launch the detail screen
                        intent = DetailIntentFactory.create(context, 4, Integer.parseInt(matcher.group(2)));
                    } else { //Launch Shows List by default.
                        Bundle bundle = new Bundle();
                        bundle.putInt(ShowListFragment.Companion.getVenueIdKey(), Integer.parseInt(matcher.group(2)));
                        bundle.putBoolean(ShowListFragment.Companion.getHasDataKey(), true);
                        intent = ActivityLauncher.intentFor(context, ShowListFragment.class, bundle);
                    }
                } else if ("html".equals(contentType)) { //$NON-NLS-1$
                    final int id = Integer.parseInt(matcher.group(2));
                    Bundle bundle = new Bundle();
                    // The web content screen receives the id and the config content for that id
                    // under these extra keys.
                    bundle.putInt("com.allevan.android.goevent.extra.ID", id); //$NON-NLS-1$
                    bundle.putString("com.allevan.android.goevent.extra.CONTENT", ConfigManager.getInstance(context).getContent(id, 4, context)); //$NON-NLS-1$
                    intent = ActivityLauncher.intentFor(context, WebContentFragment.class, bundle);
                } else if ("simplegooglemap".equals(contentType)) { //$NON-NLS-1$
                    // The path is expected as lat$lng$short or lat$lng$short$long. When it does
                    // not split into 3 or 4 parts, buildMapArgs returns null and the map screen
                    // gets a null argument bundle.
                    intent = ActivityLauncher.intentFor(context, MapFragment.class, buildMapArgs(contentType, matcher.group(2)));
                } else if ("googlemap".equals(contentType)) { //$NON-NLS-1$
                    // googlemap and maps paths both go through the same map target resolver.
                    final ActivityLauncher.NavigationTarget target = ActivityLauncher.resolveMapTarget(context, matcher.group(2));
                    intent = ActivityLauncher.intentFor(context, target.targetClass, target.arguments);
                } else if ("market".equals(contentType)) { //$NON-NLS-1$
                    Uri marketURI = Uri.parse("market://" + matcher.group(2));
                    intent = new Intent(Intent.ACTION_VIEW, marketURI);
                } else if ("rateapp".equals(contentType)) { //$NON-NLS-1$
                    String rateUrl = AppInfo.INSTANCE.rateUrl(context);
                    Uri marketURI = Uri.parse(rateUrl);
                    intent = new Intent(Intent.ACTION_VIEW, marketURI);
                } else if ("shareapp".equals(contentType)) { //$NON-NLS-1$
                    // The share analytics event is logged before the chooser starts, so it is
                    // recorded even when no app can handle the share.
                    Bundle bundle = new Bundle();
                    bundle.putString("event_service", "mail");
                    bundle.putString("event_type", "share_app");
                    bundle.putString("event_identifier", null);
                    GOAnalyticsManager.Companion.from(context).logEvent("share", bundle);

                    ConfigManager config = ConfigManager.getInstance(context);
                    String appLink = AppInfo.INSTANCE.shareUrl(context);
                    String appName = AppInfo.INSTANCE.appName(context);
                    // Config string 5 is used as the format template, filled in order with the app
                    // name and then the share link.
                    String message = String.format(Locale.US, config.getString(5), appName, appLink);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                    try {
                        // The chooser is started here and intent stays null, so the caller
                        // receives null and starts nothing more.
                        context.startActivity(Intent.createChooser(shareIntent, config.getString(114)));
                    } catch (ActivityNotFoundException e) {
                        MessageUtils.showError(context, config.getString(51602),
                                "ERROR_DEFAULT");
                    }

                } else if ("teaser".equals(contentType)) { //$NON-NLS-1$
                    intent = TeaserLauncher.createIntent(context);
                } else if ("maps".equals(contentType)) { //$NON-NLS-1$
                    ActivityLauncher.NavigationTarget target = ActivityLauncher.resolveMapTarget(context, matcher.group(2));
                    intent = ActivityLauncher.intentFor(context, target.targetClass, target.arguments);
                } else if ("deviceidwebview".equals(contentType)) { //$NON-NLS-1$
                    ActivityLauncher.NavigationTarget target = PTGOFactory.Companion.from(context).buildLaunchInfo(contentType, matcher.group(2));
                    intent = ActivityLauncher.intentFor(context, target.targetClass, target.arguments);
                } else if ("ptroute".equals(contentType)) { //$NON-NLS-1$
                    PTGOFactory factory = PTGOFactory.Companion.from(context);

                    final String route = matcher.group(2);
                    // The feature, then the rest of the path: its params, split again by the factory.
                    String[] params = route.split("/", 2); //$NON-NLS-1$

                    final String featureName = params[0];
                    final String featureParams;
                    // A route with no slash, such as "tickets", gives one element and null params;
                    // "tickets/a/b" gives "tickets" and "a/b".
                    if (params.length > 1) {
                        featureParams = params[1];
                    } else {
                        featureParams = null;
                    }

                    // A feature the factory does not support leaves intent null.
                    if (factory.isSupported(featureName)) {
                        ActivityLauncher.NavigationTarget target = factory.buildLaunchInfo(featureName, featureParams);
                        intent = ActivityLauncher.intentFor(context, target.targetClass, target.arguments);
                    } else {
                        String message = "ptroute selected with an unsupported feature: " + featureName;
                    }
                } else if ("project".equals(contentType)) { //$NON-NLS-1$
                    // Only project links carry their first path segment, to the project loader
                    Bundle bundle = new Bundle();
                    // e.g. "42/extra" passes "42" to the loader under the key "project".
                    final String stringParam = matcher.group(2).split("/")[0];
                    bundle.putString(contentType, stringParam);
                    intent = ActivityLauncher.intentFor(context, GOBlurModalActivity.class, ProjectLoaderFragment.class, bundle);
                }
            }
        } catch (Exception ignored) {
            //do nothing
        }
        // Branches assign instead of returning. Since the pattern matches only once, this is the
        // intent from the one branch taken, or null.
        return intent;
    }

    /**
     * Returns true only when the row's computed DetailViewType (0 if any link, description or
     * photo column is non-null, else 1) equals the code of EntryType.DETAIL. A missing row gives
     * false. The id is quoted with sqlEscapeString, so it is compared as a string literal.
     */
    private static boolean hasVenueDetailView(final String venueId, final Context context) {
        Cursor cursor = null;
        boolean hasDetailView = false;
        final DatabaseManager dbManager = DatabaseManager.getInstance(context);
        final SQLiteDatabase db = dbManager.getDatabase();
        try {
            cursor = DatabaseQueries.query(db, String.format(
                    Locale.US,
                    "SELECT " //$NON-NLS-1$
                            + "CASE WHEN Venues.link1 IS NOT NULL " //$NON-NLS-1$
                            + "OR Venues.link2 IS NOT NULL " //$NON-NLS-1$
                            + "OR Venues.link3 IS NOT NULL " //$NON-NLS-1$
                            + "OR Venues.link4 IS NOT NULL " //$NON-NLS-1$
                            + "OR Venues.link5 IS NOT NULL " //$NON-NLS-1$
                            + "OR Venues.link6 IS NOT NULL " //$NON-NLS-1$
                            + "OR Venues.description IS NOT NULL " //$NON-NLS-1$
                            + "OR Venues.photo_suffix IS NOT NULL " //$NON-NLS-1$
                            + "THEN 0 ELSE 1 END AS DetailViewType " //$NON-NLS-1$
                            + "FROM Venues " //$NON-NLS-1$
                            + "WHERE Venues._id = %s", //$NON-NLS-1$
                    DatabaseUtils.sqlEscapeString(venueId)
            ));

            if (cursor != null && cursor.moveToFirst()) {
                hasDetailView = CursorUtils.getInt(cursor, "DetailViewType") == EntryType.DETAIL.getType(); //$NON-NLS-1$
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasDetailView;
    }

    private static Bundle buildMapArgs(String type, String url) {
        Bundle bundle = null;
        if ("simplegooglemap".equals(type)) {
            // '$' is escaped because split takes a regex; e.g. "48.85$2.35$Hall" gives three
            // parts: lat 48.85, lng 2.35, short name "Hall" and no long name.
            String[] split = url.split("\\$");  //$NON-NLS-1$
            if (split.length == 4 || split.length == 3) {
                // A non-numeric coordinate throws NumberFormatException, which resolveInternalLink
                // catches, so the link yields null.
                double lat = Double.parseDouble(split[0]);
                double lng = Double.parseDouble(split[1]);
                // Passing names through Uri.parse(...).getPath() decodes percent escapes, e.g.
                // "Main%20Hall" becomes "Main Hall".
                String shortName = Uri.parse(split[2]).getPath();
                String longName = null;
                if (split.length == 4) {
                    longName = Uri.parse(split[3]).getPath();
                }
                MapModels.VenueInfo venueInfo = new MapModels.VenueInfo(lat, lng, null, shortName, longName, null, null, null, false);
                bundle = new Bundle();
                bundle.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", venueInfo); //$NON-NLS-1$
            }
        }
        // Null for any other type or any other part count.
        return bundle;
    }
}
