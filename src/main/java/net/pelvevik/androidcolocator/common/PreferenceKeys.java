/*
 * Builds the string keys for stored values, plus lookups between content type ids and their
 * singular and plural names. Most keys join a fixed prefix, an underscore and a suffix. The suffix
 * is either a literal, identical on every call, or MultiProjectManager.getGomanagerProject() read
 * at call time, so those keys change when the current project changes. A few keys carry no suffix
 * and are the same across projects. The two name tables are filled once in the static initializer
 * at class load and are only read afterwards.
 */
package net.pelvevik.androidcolocator.common;

import android.util.SparseArray;

import com.allevan.android.goevent.modules.multiproject.MultiProjectManager;

/**
 * All members are static, so nothing here needs an instance.
 */
public class PreferenceKeys {


    public interface IdProvider {
        int getId();
    }


    /**
     * Scans entries in ascending key order and returns the first id whose singular matches, so
     * "venue" gives 4, never 6. An unknown name or null gives 0, the same id as "event", so a
     * caller cannot tell a miss from an event.
     */
    public static int keyOfSingular(String singular) {
        for (int i = 0; i < singularNames.size(); i++) {
            if (singularNames.valueAt(i).equals(singular)) {
                // keyAt returns the stored id, not the position: because id 5 is missing, position
                // 5 holds id 6.
                return singularNames.keyAt(i);
            }
        }
        return 0;
    }

    /**
     * Returns null for an id with no entry, such as 5, which is absent from both tables.
     */
    public static String singularName(int key) {
        return singularNames.get(key);
    }

    // Content type id to its singular and plural names
    private static SparseArray<String> singularNames = new SparseArray<>();
    /**
     * Assigned in the static block below, so both tables are ready before any static method here
     * can run.
     */
    private static SparseArray<String> pluralNames;

    static {
        // Ids 4 and 6 map to the same names and id 5 is absent, so a name lookup never leads back
        // to 6.
        singularNames.put(0, "event");
        singularNames.put(1, "show");
        singularNames.put(2, "artist");
        singularNames.put(3, "performance");
        singularNames.put(4, "venue");
        singularNames.put(6, "venue");
        singularNames.put(7, "html");
        singularNames.put(8, "allevanAd");

        pluralNames = new SparseArray<>();
        pluralNames.put(0, "events");
        pluralNames.put(1, "shows");
        pluralNames.put(2, "artists");
        pluralNames.put(3, "performances");
        pluralNames.put(4, "venues");
        pluralNames.put(6, "venues");
        pluralNames.put(7, "htmls");
        // Plurals come from this table rather than from adding a suffix to the singular; id 8
        // pairs its singular with a different word.
        pluralNames.put(8, "ads");
    }

    public static String pluralName(int key) {
        // Behaves like singularName on a miss: id 5 gives null.
        return pluralNames.get(key);
    }

    /**
     * Example: if the current project is P, the key is "language_P"; switching projects yields a
     * different key, so each project keeps its own value.
     */
    public static String languageKey() {
        return "language_" + MultiProjectManager.getGomanagerProject();
    }

    public static String notificationSoundKey() {
        // Keys with the literal suffix stay the same whatever project is current.
        return "notification_sound" + "_" + "summerfest-2022";
    }

    public static String notificationVibrationKey() {
        return "notification_vibration" + "_" + "summerfest-2022";
    }

    public static String orderingHistoryKey() {
        // Project-suffixed keys call getGomanagerProject on every call, so a key cached before a
        // project switch still points at the previous project.
        return "ordering_history" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String multiProjectKey() {
        return "multiProject" + "_" + "summerfest-2022";
    }

    public static String multiProjectLeftMenuKey() {
        // The left-menu and editorial keys share the multiProject prefix with multiProjectKey but
        // end in a fixed name, not a project.
        return "multiProject" + "_" + "multiproject_left_menu";
    }

    public static String multiProjectEditorialKey() {
        return "multiProject" + "_" + "editorial";
    }

    public static String musicRecommenderHasBeenUsedKey() {
        return "music_recommender_has_been_used" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String audioQuizBestScoreKey() {
        return "audio_quiz_best_score" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String qrCodeGenericKey() {
        return "qr_code_generic" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String mapSearchResultIdKey() {
        return "map_search_result_id" + "_" + "summerfest-2022";
    }

    public static String mapSearchResultTypeKey() {
        return "map_search_result_type" + "_" + "summerfest-2022";
    }

    public static String notificationPermissionKey() {
        return "notification_permission" + "_" + "summerfest-2022";
    }

    public static String spotifyRefreshTokenKey() {
        // The Spotify token and expiry keys all use the literal suffix, so they do not follow
        // project switches.
        return "spotifyRefreshToken" + "_" + "summerfest-2022";
    }

    public static String newPushMetricsKey() {
        return "new_push_metrics" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String locationPermissionIsSetKey() {
        return "location_permission_is_set" + "_" + "summerfest-2022";
    }

    public static String spotifyTokenExpirationKey() {
        return "spotifyTokenExpiration" + "_" + "summerfest-2022";
    }

    public static String tokenBagKey() {
        return "token_bag" + "_" + "summerfest-2022";
    }

    public static String photoPermissionKey() {
        return "photo_permission" + "_" + "summerfest-2022";
    }

    public static String favoriteReminderAnimationPerformedKey() {
        return "favorite_reminder_animation_performed" + "_" + "summerfest-2022";
    }

    public static String applicationVersionKey() {
        return "application_version" + "_" + "summerfest-2022";
    }

    public static String privacyAcceptedKey() {
        return "privacy_accepted" + "_" + "summerfest-2022";
    }

    public static String locationNeverAskAgainKey() {
        // With no suffix, one value is shared by every project.
        return "location_never_ask_again";
    }

    public static String consentKey() {
        return "consent" + "_" + "summerfest-2022";
    }

    public static String onboardingIsFinishedKey() {
        return "onboarding_is_finished" + "_" + "summerfest-2022";
    }

    public static String deezerKey() {
        return "deezer" + "_" + "summerfest-2022";
    }

    public static String facebookKey() {
        return "facebook" + "_" + "summerfest-2022";
    }

    public static String teaserDisplayedKey() {
        return "teaser_displayed" + "_" + "summerfest-2022";
    }

    public static String metricsKey() {
        return "metrics" + "_" + "summerfest-2022";
    }

    public static String stateKey() {
        // The bare "state" key is distinct from projectStateKey and rootStateKey, which both add
        // suffixes.
        return "state";
    }

    public static String spotifyClientTokenExpirationKey() {
        return "spotifyClientTokenExpiration" + "_" + "summerfest-2022";
    }

    public static String showVerifyLinkDialogKey() {
        return "show_verify_link_dialog" + "_" + "summerfest-2022";
    }

    public static String multiProjectPathKey() {
        // Uses a slash where multiProjectKey's suffix has a hyphen, so the two methods return
        // different keys.
        return "multiProject" + "_" + "summerfest/2022";
    }

    public static String bluetoothIsSetKey() {
        return "bluetooth_is_set" + "_" + "summerfest-2022";
    }

    public static String mapPersonalMarkersKey() {
        return "map_personal_markers" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String optInsNotificationsKey() {
        // Unsuffixed, like the backoff, registration and user-id keys further down.
        return "opt_ins_notifications";
    }

    public static String showclixKey() {
        return "showclix" + "_" + "summerfest-2022";
    }

    public static String spotifyClientAccessTokenKey() {
        return "spotifyClientAccessToken" + "_" + "summerfest-2022";
    }

    public static String spotifyIsPremiumKey() {
        return "spotifyIsPremium" + "_" + "summerfest-2022";
    }

    public static String projectStateKey() {
        // Differs from stateKey only by the literal suffix, and from rootStateKey by not following
        // the current project.
        return "state" + "_" + "summerfest-2022";
    }

    public static String notificationKey() {
        return "notification" + "_" + "summerfest-2022";
    }

    public static String soundKey() {
        return "sound" + "_" + "summerfest-2022";
    }

    public static String orderingLandingShownKey() {
        return "ordering_landing_shown" + "_" + "summerfest-2022";
    }

    public static String weezeventAccessTokenKey() {
        return "weezeventAccessToken" + "_" + "summerfest-2022";
    }

    public static String newBasicMetricsKey() {
        return "new_basic_metrics" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String bgLocationPerformedKey() {
        return "bg_location_performed" + "_" + "summerfest-2022";
    }

    public static String shareFavoritesKey() {
        return "share_favorites" + "_" + "summerfest-2022";
    }

    public static String showclixAccountInfoKey() {
        return "showclix_account_info";
    }

    public static String colocatorDisableKey() {
        return "colocatorDisable" + "_" + "summerfest-2022";
    }

    public static String photoPermissionIsSetKey() {
        return "photo_permission_is_set" + "_" + "summerfest-2022";
    }

    public static String weezeventSessionIdKey() {
        return "weezeventSessionId" + "_" + "summerfest-2022";
    }

    public static String notificationIsSetKey() {
        return "notification_is_set" + "_" + "summerfest-2022";
    }

    public static String advertisingIdKey() {
        return "advertising_id" + "_" + "summerfest-2022";
    }

    public static String rootStateKey() {
        return "root_state" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String termsOfUseKey() {
        return "termsofuse" + "_" + "summerfest-2022";
    }

    public static String registeringBackoffKey() {
        // The backoff and registration-id keys carry no suffix, so they are shared by every
        // project.
        return "registering_backoff";
    }

    public static String unregisteringBackoffKey() {
        return "unregistering_backoff";
    }

    public static String registrationIdKey() {
        return "registration_id";
    }

    public static String friendsFavoritesPrefsKey() {
        return "friends_favorites_prefs_key" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String lastAlertDateKey() {
        return "last_alert_date" + "_" + "summerfest-2022";
    }

    public static String deezerPopupShownKey() {
        return "deezer_popup_shown" + "_" + "summerfest-2022";
    }

    public static String gcmKey() {
        return "gcm" + "_" + "summerfest-2022";
    }

    public static String journeyIsRunningKey() {
        return "journey_is_running" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String locationPermissionKey() {
        return "location_permission" + "_" + "summerfest-2022";
    }

    public static String spotifyAccessTokenKey() {
        return "spotifyAccessToken" + "_" + "summerfest-2022";
    }

    public static String deezerVipLoungeFormCompletedKey() {
        return "deezerVipLoungeFormCompleted" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String journeyShowsKey() {
        // All journey keys follow the current project, so each project tracks its own journey
        // shows, events and removals.
        return "journey_shows" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String journeyEventsKey() {
        return "journey_events" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String journeyShowsRemovedKey() {
        return "journey_shows_removed" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String ratingKey() {
        return "rating" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String pushTargetKey() {
        return "push_target" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String alertTimeBeforeKey() {
        return "alert_time_before" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String bluetoothActivatedKey() {
        return "bluetooth_activated" + "_" + "summerfest-2022";
    }

    public static String gcUserIdKey() {
        // Unsuffixed, unlike gcUserKey below, which adds the literal suffix, so the two never
        // collide.
        return "gc_user_id";
    }

    public static String orderingCurrentBasketKey() {
        return "ordering_current_basket" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String favoritesKey() {
        // Favorites are kept per project, since the suffix is the current project.
        return "favorites" + "_" + MultiProjectManager.getGomanagerProject();
    }

    public static String gcUserKey() {
        return "gc_user" + "_" + "summerfest-2022";
    }

    public static String journeyIsEnabledKey() {
        return "journey_is_enabled" + "_" + MultiProjectManager.getGomanagerProject();
    }
}
