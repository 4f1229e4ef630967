package com.allevan.android.goevent.root.mobile;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.gcframework.util.BundleUtils;
import com.allevan.android.goevent.gcframework.util.MessageUtils;
import com.allevan.android.goevent.gcframework.util.ViewUtils;
import com.allevan.android.goevent.gcframework.widget.PopupManager;
import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.NavigationListener;
import com.allevan.android.goevent.goframework.audio.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.evidon.GOCrashTracker;
import com.allevan.android.goevent.goframework.facebook.FacebookManager;
import com.allevan.android.goevent.goframework.firebase.messaging.MessagingHelper;
import com.allevan.android.goevent.goframework.manager.AudioService;
import com.allevan.android.goevent.modules.base.audio.BottomPlayerFragment;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.ConfigRegistry;
import com.allevan.android.goevent.goframework.manager.FavoritesSettings;
import com.allevan.android.goevent.goframework.manager.FeatureResolver;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.PartnerType;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.manager.gimbal.GoGimbalManager;
import com.allevan.android.goevent.modules.base.audio.AudioCallback;
import com.allevan.android.goevent.modules.base.audio.AudioDialogHelper;
import com.allevan.android.goevent.modules.base.audio.AudioHelper;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.journey.FanJourneyManager;
import com.allevan.android.goevent.modules.musicquiz.MusicQuizFragment;
import com.allevan.android.goevent.modules.recommender.ui.RecommenderIntroFragment;
import com.allevan.android.goevent.modules.recommender.ui.RecommenderResultsFragment;
import com.allevan.android.goevent.modules.recommender.ui.RecommenderSearchFragment;
import com.allevan.android.goevent.modules.store.RootState;
import com.allevan.android.goevent.modules.store.SetAgeRange;
import com.allevan.android.goevent.modules.store.SetGender;
import com.allevan.android.goevent.modules.store.StoreManager;
import com.allevan.android.goevent.modules.store.UpdateBluetoothPermission;
import com.allevan.android.goevent.modules.store.UpdateCameraPermission;
import com.allevan.android.goevent.modules.store.UpdateLocationPermission;
import com.allevan.android.goevent.modules.store.UpdateNotificationPermission;
import com.allevan.android.goevent.modules.store.substate.Bluetooth;
import com.allevan.android.goevent.modules.store.substate.Camera;
import com.allevan.android.goevent.modules.store.substate.Location;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.RootCallbacks;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarHost;
import com.allevan.android.summerfest.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.meldevan.Store;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import net.pelvevik.androidcolocator.analytics.MetricsProvider;
import net.pelvevik.androidcolocator.common.AppHelper;
import net.pelvevik.androidcolocator.common.LocationPermissionHelper;
import net.pelvevik.androidcolocator.weezevent.Weezevent;
import net.pelvevik.androidcolocator.common.InternalLinkRouter;
import net.pelvevik.androidcolocator.common.PackageUtils;
import net.pelvevik.androidcolocator.common.PermissionManager;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.common.UrlIntentFactory;
import net.pelvevik.androidcolocator.config.AppConfig;
import net.pelvevik.androidcolocator.config.ContentTypes;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.drawable.MenuBarIconDrawable;
import net.pelvevik.androidcolocator.maps.MapManager;
import net.pelvevik.androidcolocator.ordering.OrderingNavigator;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.onboarding.FacebookOnboardingFragment;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.whatson.WhatsOnFragment;
import net.pelvevik.androidcolocator.whatson.WhatsOnPopup;

/**
 * Implements the listener interfaces it registers itself for: the left menu fragment's width and
 * feature callbacks, the drawer layout, the fragment back stack, MapManager, GOFavoriteManager and
 * ConfigRegistry. Each registration is made in setupDrawerMenus, onCreate or onboardingIsFinished,
 * and the MapManager and favorite listeners are removed again in onDestroy.
 */
public class MainMobileActivity
        extends GCFragmentActivity
        implements RootCallbacks,
        LeftMenuFragment.WidthListener,
        NavigationListener,
        FragmentManager.OnBackStackChangedListener,
        MenuBarHost,
        LeftMenuFragment.FeatureListener,
        DrawerLayout.DrawerListener,
        MapManager.LocationUpdateListener,
        GOFavoriteManager.UserAddedListener {


    private static final String TAG = MainMobileActivity.class.getSimpleName();

    // Fragments for which the bottom player is hidden
    private static final Class<?>[] NO_PLAYER_FRAGMENTS = {MusicQuizFragment.class,
            RecommenderResultsFragment.class,
            RecommenderSearchFragment.class,
            RecommenderIntroFragment.class};

    /**
     * Taken from the retained non-configuration instance in onCreate when one exists, otherwise
     * created fresh. Its host field points back to this activity and is cleared in onDestroy and
     * in onRetainCustomNonConfigurationInstance, so the retained object does not keep the old
     * activity instance after a configuration change.
     */
    private RootCallbacks.MainState mainState;
    private View splashscreenView;
    private View interstitialAdView;

    private MenuBar menuBar;
    private DrawerLayout drawerLayout;
    private FrameLayout leftDrawer;

    private LeftMenuFragment leftMenuFragment;
    private FrameLayout rightDrawer;

    private RightMenuFragment rightMenuFragment;

    private ViewStub streamingPopupStub;
    private View streamingPopup;
    private WhatsOnFragment whatsOnFragment;
    private PopupManager popupManager;
    private AudioService audioService;
    /**
     * Weak reference to the fragment treated as active. Every navigation method assigns it before
     * committing its transaction, and onBackStackChanged reassigns it after a back navigation. It
     * is null before the first navigation and after a restore from saved state, and its referent
     * can be cleared, so every reader checks both the reference and get() for null.
     */
    private WeakReference<GOBaseFragment> currentFragment;
    private View bottomPlayer;
    private BottomPlayerFragment playerFragment;
    private GOAudioTrackItem currentTrack;
    private ViewGroup fragmentContainer;
    /**
     * Read from the bottom_player_height dimension in onCreate before setupBottomPlayer runs. The
     * same value is used as the player's height and as the content container's bottom margin, so
     * the content ends exactly where the player begins.
     */
    private int bottomPlayerHeight;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; runnables posted from the audio callbacks and the delayed favorite prompt therefore
     * run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Starts as true unless the content type is Disabled. onCreate can narrow it further from the
     * left menu background width, and canShowPopups reads it.
     */
    private boolean popupsEnabled = AppConfig.contentType
            != ContentTypes.ContentType.Disabled;

    private SharedPreferences preferences;
    /**
     * Cache of fragments reused by replaceSegmentedFragment. Lookup is by class name before
     * anything is added, so the list holds at most one instance per fragment class.
     */
    private ArrayList<GOBaseFragment> segmentedFragments;
    /**
     * Built in onCreate with this activity and set to null in onDestroy, so it is only usable
     * while the activity is alive.
     */
    public OrderingNavigator orderingNavigator;

    /**
     * Tells onBackStackChanged to leave currentFragment alone because a navigation method has
     * already set it. doPushFragment and openFeature set it to true; onLeftMenuButtonClick and
     * onBackPressed clear it just before a user-driven pop, so that pop's callback adopts the
     * fragment that is now shown.
     */
    private boolean navigationInProgress = false;
    /**
     * Position of the last left-menu feature opened. onLeftMenuFeatureSelected skips reopening
     * when the same position comes in again. The initial value 0 matches the start feature opened
     * in onCreate, and the project reload path sets it to -1.
     */
    private int selectedFeaturePosition = 0;


    /**
     * Registered in onCreate for the OTA action and removed in onDestroy. It reads two extras: the
     * OTA type picks which refresh steps run, and the finished flag re-registers config and Gimbal
     * listeners.
     */
    private BroadcastReceiver otaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra gives -1, which falls to the default branch. Only the
            // otaFinished check below then has any effect.
            int otaType = intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1);
            boolean otaFinished = intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED", false);
            switch (otaType) {
                // Case 0 has no break, so a type 0 update refreshes the segment provider and then
                // runs all of the type 1 steps as well. A type 1 update runs only those steps.
                case 0:
                    trackOtaSegment();
                case 1:
                    setupDrawerMenus();
                    menuBar.refreshIcons();
                    refreshFragmentsAfterOTA();
                    updateWhatsOnButton();
                    startCrashTracker();

                    // Passing true makes updateFanJourney reset monitoring instead of starting it.
                    updateFanJourney(true);

                    break;
                default:
                    break;
            }

            // Does the same work as addConfigListener and startGimbal, reached through the
            // application object.
            if (otaFinished) {
                ConfigRegistry.from(MainMobileActivity.this.getApplication()).addListener(MainMobileActivity.this);
                GoGimbalManager.Companion.from(MainMobileActivity.this.getApplication()).updateService();
            }

        }
    };

    // Project reload
    private BroadcastReceiver projectReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean onboardingFinished = preferences.getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false);

            if (onboardingFinished) {

                // CLEAR_TASK together with NEW_TASK drops the current task's activities and starts
                // a fresh one. FORCE_RELOAD_CONTENT is the extra that onNewIntent checks to reopen
                // the resolved feature and rebuild the menus.
                Intent i = new Intent(context, MainMobileActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("com.allevan.android.goevent.FORCE_RELOAD_CONTENT", true);
                startActivity(i);

                // The cast relies on the context passed to onReceive being the application.
                // LocalBroadcastManager delivers its application context to receivers.
                DatabaseManager.getInstance(context).reset();
                ((GoeventApplication) context).resetApplication();
            } else {
                // No position counts as selected, so the reloaded project's feature is opened
                // even when position 0 was the last one.
                selectedFeaturePosition = -1;
                onLeftMenuFeatureSelected(FeatureResolver.from(context).resolve(new Date()), 0);
            }

        }
    };


    /**
     * Registered with the system in onStart and unregistered in onStop. Each playback state change
     * recomputes the bottom player through updateBottomPlayer.
     */
    private final BroadcastReceiver playbackStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBottomPlayer();
        }
    };


    /**
     * Registered twice with LocalBroadcastManager in onStart, once for each streaming action
     * filter. It dispatches by the action string, and the single unregisterReceiver call in onStop
     * removes both registrations.
     */
    private final BroadcastReceiver streamingPopupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP".equals(action)) {
                onQobuzPopupRequested(MainMobileActivity.this);
            } else if ("com.allevan.android.goevent.gcframework.audio.action.STREAMING_DEEZER_POPUP".equals(action)) {
                showDeezerPopup();
            }
        }
    };

    /**
     * Registered in onCreate. A project change rebuilds both drawer menus as new fragment
     * instances.
     */
    private BroadcastReceiver projectChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupDrawerMenus();
        }
    };

    private View.OnClickListener streamingLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = ConfigManager.getInstance(getApplicationContext()).getString(503003);
            streamingPopup.setVisibility(View.INVISIBLE);

            try {
                if (url.startsWith("internal://")) {
                    if (InternalLinkRouter.hasInternalTarget(getApplicationContext(), url)) {
                        Intent intent = InternalLinkRouter.resolveInternalLink(getApplicationContext(), url);
                        startActivity(intent);
                    }
                } else {
                    startActivity(UrlIntentFactory.createUrlIntent(getApplicationContext(), url));
                }
            } catch (Exception e) {
            }

        }
    };

    /**
     * INVISIBLE keeps the popup's layout space, so showStreamingPopup can reveal it again without
     * a relayout.
     */
    private View.OnClickListener streamingCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            streamingPopup.setVisibility(View.INVISIBLE);
        }
    };


    private BroadcastReceiver deezerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (currentFragment != null && currentFragment.get() != null) {
                Class clazz = currentFragment.get().getClass();
                int i = 0;
                for (int length = NO_PLAYER_FRAGMENTS.length; i < length; i++) {
                    if (clazz == NO_PLAYER_FRAGMENTS[i]) {

                        return;
                    }
                }
            }

        }
    };

    /**
     * Builds a one-off PopupWindow above the bottom player, records that it was shown, and closes
     * it after a fixed delay. bottomPlayer and drawerLayout must already be set, so this can only
     * run after onCreate has finished its setup.
     */
    private void showDeezerPopup() {
        final int margin = getResources().getDimensionPixelSize(R.dimen.deezer_popup_margin);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View layout = layoutInflater.inflate(R.layout.deezer_popup, null, false);

        TextView textView = (TextView) layout.findViewById(com.facebook.R.id.text);
        textView.setText(ConfigManager.getInstance(this).getString(502307));

        // The width is forced to the display width minus a margin on both sides, and the height
        // may grow up to the window height. For example, a 1080 px display with a 32 px margin
        // gives exactly 1016 px. The measured size then becomes the popup's fixed size.
        layout.measure(View.MeasureSpec.makeMeasureSpec(getDisplayWidth() - margin * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getWindowHeight(), View.MeasureSpec.AT_MOST));

        // The last argument makes the popup focusable, so it takes input focus and the back key
        // dismisses it.
        final PopupWindow popupWindow = new PopupWindow(layout, layout.getMeasuredWidth(), layout.getMeasuredHeight(), true);

        // The background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(ThemeManager.getInstance(this).getColor("black_33")));
        popupWindow.setOutsideTouchable(true);

        // Drawers are closed first so the popup is not shown on top of an open menu.
        drawerLayout.closeDrawers();

        // With BOTTOM gravity, the y value is an offset up from the bottom edge. It adds the
        // player height, the margin and the system navigation bar height, so the popup sits above
        // both. For example, 160 + 32 + 126 = 318 px.
        popupWindow.showAtLocation(bottomPlayer,
                Gravity.BOTTOM,
                0,
                bottomPlayer.getHeight() + margin + getResources().
                        getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height", "dimen", "android")));

        GOAnalyticsManager.Companion.from(MainMobileActivity.this).track(ViewMetric.Popup.deezerShown());

        // Closes the popup after 15000 ms unless the user has already dismissed it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 15000);

        layout.setOnClickListener(new View.OnClickListener() {

            // Built once, when the layout's click listener is created, so every tap reuses the
            // same connect listener. A tap anywhere on the popup layout starts the connect flow.
            View.OnClickListener clickListener = AudioHelper.createConnectClickListener(MainMobileActivity.this,
                    AudioType.AudioTypeDeezerPlaylist,
                    new AudioCallback() {
                        @Override
                        public void onComplete(final Bundle status) {
                            // The callbacks are posted to the main-thread handler because they
                            // dismiss views and show dialogs.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    popupWindow.dismiss();

                                    // The audio dialog is shown only when the returned "status" is
                                    // anything other than 2 and the package named here is not
                                    // installed.
                                    if (status.getInt("status") != 2 &&
                                            !PackageUtils.isPackageInstalled(MainMobileActivity.this, "deezer.android.app")) {
                                        AudioDialogHelper.Companion.from(MainMobileActivity.this).show();
                                    }

                                }
                            });
                        }

                        @Override
                        public void onError() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MessageUtils.showError(
                                            MainMobileActivity.this,
                                            ConfigManager.getInstance(MainMobileActivity.this).getString(50701),
                                            "ERROR_DEFAULT");
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });

        // The shown flag is saved as soon as the popup appears, whether or not the user taps it.
        preferences.edit().putBoolean(PreferenceKeys.deezerPopupShownKey(), true).apply();
    }

    /**
     * Requires setupStreamingPopup to have inflated the stub first; otherwise streamingPopup is
     * null.
     */
    private void showStreamingPopup() {
        streamingPopup.setVisibility(View.VISIBLE);
    }

    /**
     * A feature counts as current only when the shown fragment has exactly the target class and
     * BundleUtils.areEqual accepts the two argument bundles. onLeftMenuFeatureSelected adds
     * OPEN_FROM_LEFTMENU to the target before calling this, so it matches fragments that were also
     * opened from the left menu.
     */
    private boolean isCurrentFeature(ActivityLauncher.NavigationTarget navigationTarget) {
        GOBaseFragment fragment = findCurrentFragment();
        if (fragment == null) {
            return false;
        } else {
            return fragment.getClass().equals(navigationTarget.targetClass) && BundleUtils.areEqual(navigationTarget.arguments, fragment.getArguments());
        }
    }

    private ViewGroup getDecorViewGroup() {
        return (ViewGroup) getWindow().getDecorView();
    }

    /**
     * Returns whatever fragment is attached to the content container, or null when none is
     * attached. The cast assumes that container only ever holds GOBaseFragment instances.
     */
    private GOBaseFragment findCurrentFragment() {
        return (GOBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * The width in pixels from the default display's size, used to size the popup from
     * showDeezerPopup.
     */
    private int getDisplayWidth() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Are we currently during the festival?
     */
    private boolean isDuringFestival() {
        // Checks the festival state through ConfigManager2.getState(). Both
        // isDuringFestival and the What's On button logic depend on this.
        return ConfigManager2.getInstance(this).getState() == ContentTypes.FestivalState.During;
    }

    /**
     * Creates the fragment through its no-argument constructor and adds a back stack entry named
     * after its class, so a back press returns to the previous fragment. With replace false, the
     * previous fragment is only hidden and keeps its state. previousFragment must be non-null,
     * because it is hidden and marked inactive here. Any exception stops the push silently.
     */
    private void doPushFragment(Class clazz, Bundle bundle, boolean replace, GOBaseFragment previousFragment) {
        try {
            GOBaseFragment newFragment = (GOBaseFragment) clazz.getConstructor().newInstance();
            newFragment.setHasOptionsMenu(false);
            newFragment.setArguments(bundle);
            // The new fragment is marked active before the transaction is committed, so this
            // happens ahead of its view lifecycle.
            newFragment.onFragmentActive();

            FragmentTransaction frgMngrTransaction = getSupportFragmentManager().beginTransaction();
            // Set before the commit, so the back stack callback that this entry triggers does not
            // overwrite currentFragment, which is assigned below.
            navigationInProgress = true;
            frgMngrTransaction.addToBackStack(clazz.getName());

            // Animations run unless the bundle asks to skip them. All four animators are given
            // here, so popping this entry back also fades.
            if (bundle == null ? true : !bundle.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false)) {
                frgMngrTransaction.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set, R.animator.fade_in_set, R.animator.fade_out_set);
            }
            currentFragment = new WeakReference<>(newFragment);
            if (replace) {
                // The tag is the full class name, matching the back stack entry name.
                // refreshFragmentsAfterOTA relies on this to find pushed fragments by tag.
                frgMngrTransaction.replace(R.id.fragment, newFragment, clazz.getName());
            } else {
                frgMngrTransaction.add(R.id.fragment, newFragment, clazz.getName());
                frgMngrTransaction.hide(previousFragment);
            }
            frgMngrTransaction.commit();
            previousFragment.onFragmentInactive();
            updatePlayerVisibility(clazz);
        } catch (Exception e) {
        }
    }

    /**
     * Besides toggling the end drawer, it hides the streaming popup so the popup does not stay
     * over the menu.
     */
    private void onRightMenuButtonClick(View view) {
        toggleDrawer(Gravity.END);
        streamingPopup.setVisibility(View.INVISIBLE);
    }

    private void addConfigListener() {
        ConfigRegistry.from(this).addListener(this);
    }

    private void startGimbal() {
        GoGimbalManager.Companion.from(getApplication()).updateService();
    }

    /**
     * Makes the target the new root feature. It pops every back stack entry immediately, then
     * replaces the container content without adding a back stack entry. For example, with three
     * pushed fragments there are three synchronous pops before the replace. A null target does
     * nothing, and any exception, such as a missing no-argument constructor, leaves the screen as
     * it was after the pops.
     */
    private void openFeature(ActivityLauncher.NavigationTarget navigationTarget) {
        if (navigationTarget == null) {
            return;
        }

        try {
            if (findCurrentFragment() != null) {
                findCurrentFragment().onFragmentInactive();
            }

            // Stays true after this method returns, so back-stack callbacks from the pops below,
            // and later ones, skip their currentFragment update until onLeftMenuButtonClick or
            // onBackPressed clears the flag.
            navigationInProgress = true;
            // The count is read once and the loop calls popBackStackImmediate that many times.
            // Each pop runs synchronously, so the stack is empty before the new transaction
            // starts.
            for (int count = getSupportFragmentManager().getBackStackEntryCount();
                 count > 0;
                 count--) {
                getSupportFragmentManager().popBackStackImmediate();

            }

            FragmentTransaction frgMngrTransaction = getSupportFragmentManager().beginTransaction();

            Class fragmentClass = navigationTarget.targetClass;
            Constructor constructor;
            constructor = fragmentClass.getConstructor();
            Bundle arguments = navigationTarget.arguments;

            GOBaseFragment fragment = (GOBaseFragment) constructor.newInstance();

            // Root features get an options menu, while fragments pushed through doPushFragment and
            // replaceFragment do not.
            fragment.setHasOptionsMenu(true);
            fragment.setArguments(arguments);

            currentFragment = new WeakReference<>(fragment);


            // Tagged with the simple class name and not added to the back stack, so
            // refreshFragmentsAfterOTA reaches this fragment only through currentFragment.
            frgMngrTransaction.replace(R.id.fragment, fragment, fragmentClass.getSimpleName());

            // Only enter and exit animations are set, since this transaction is never popped.
            if (arguments == null ? true : !arguments.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false)) {
                frgMngrTransaction.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
            }
            frgMngrTransaction.commit();

            updatePlayerVisibility(fragmentClass);
        } catch (Exception e) {
        }
    }

    /**
     * Requires bottomPlayerHeight and the content view to be set. The player fragment is added to
     * the bottom_player container without a back stack entry, so back navigation never removes it.
     */
    private void setupBottomPlayer() {
        bottomPlayer = findViewById(R.id.bottom_player);
        ViewGroup.LayoutParams playerLayoutParams = bottomPlayer.getLayoutParams();
        playerLayoutParams.height = bottomPlayerHeight;
        bottomPlayer.setLayoutParams(playerLayoutParams);
        try {
            playerFragment = new BottomPlayerFragment();
            FragmentTransaction frgMngrTransaction = getSupportFragmentManager().beginTransaction();
            frgMngrTransaction.add(R.id.bottom_player, playerFragment);
            frgMngrTransaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Walks the back stack from the top entry down to the bottom one. Each entry's name is looked
     * up as a fragment tag, which finds fragments pushed by doPushFragment because the name and
     * the tag are the same class name. The root fragment is not on the back stack, so it is
     * refreshed through currentFragment afterwards.
     */
    private void refreshFragmentsAfterOTA() {
        int i = getSupportFragmentManager().getBackStackEntryCount() - 1;
        while (i >= 0) {
            String name = getSupportFragmentManager().getBackStackEntryAt(i).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment instanceof GOBaseFragment) {
                ((GOBaseFragment) fragment).refreshAfterOTA();
            }
            i--;
        }
        WeakReference<GOBaseFragment> weakReference = this.currentFragment;
        if (weakReference != null) {
            GOBaseFragment activeFragment = weakReference.get();
            if (activeFragment != null) {
                activeFragment.refreshAfterOTA();
            }
        }
    }

    private void trackOtaSegment() {
        GOAnalyticsManager.Companion.from(this).refreshProvider(MetricsProvider.Provider.SEGMENT);
    }

    /**
     * Has three outcomes. When the festival is running and the button is missing or hidden, it
     * creates the What's On fragment once and shows the button. When the festival is over and the
     * button is visible, it closes the What's On popup if it is open and hides the button.
     * Otherwise it only reloads data while that popup is showing. onResume and the OTA receiver
     * call it.
     */
    private void updateWhatsOnButton() {
        // If the button is null here, the setVisibility call below still dereferences it unless
        // createWhatsOnFragment has created it.
        if (isDuringFestival() && (menuBar.getWhatsOnButton() == null || menuBar.getWhatsOnButton().getVisibility() != View.VISIBLE)) {
            if (whatsOnFragment == null) {
                whatsOnFragment = createWhatsOnFragment();
            }
            // Relies on createWhatsOnFragment having added the button when whatsOnFragment was
            // still null.
            menuBar.getWhatsOnButton().setVisibility(View.VISIBLE);
        } else if (!isDuringFestival() && menuBar.getWhatsOnButton() != null && menuBar.getWhatsOnButton().getVisibility() == View.VISIBLE) {
            if (popupManager.isShowing(R.id.popup_whatson)) {
                popupManager.dismiss();
                streamingPopup.setVisibility(View.INVISIBLE);
            }
            menuBar.getWhatsOnButton().setVisibility(View.INVISIBLE);
        } else if (whatsOnFragment != null && popupManager.isShowing(R.id.popup_whatson)) {
            whatsOnFragment.loadData();
        }
    }

    private void startCrashTracker() {
        GOCrashTracker.Companion.from(getApplicationContext()).start();

    }

    /**
     * Creates new left and right menu fragments on every call and replaces the drawer contents
     * with them, so the earlier menu instances are discarded. The left menu's width and feature
     * listeners are attached again each time. An alpha of 100 out of 255 gives a black scrim at
     * about 39% opacity.
     */
    private void setupDrawerMenus() {
        drawerLayout.setScrimColor(Color.argb(100, 0, 0, 0));

        // Left menu
        leftMenuFragment = new LeftMenuFragment();
        leftMenuFragment.setWidthListener(this);
        leftMenuFragment.setFeatureListener(this);
        FragmentTransaction frgMngrTransaction = getSupportFragmentManager().beginTransaction();
        frgMngrTransaction.replace(R.id.left_drawer, leftMenuFragment);
        frgMngrTransaction.commit();

        Bundle bundle = new Bundle();
        bundle.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU", true);

        // The right menu is told it is in show mode only when the content type is Show.
        if (AppConfig.contentType == ContentTypes.ContentType.Show) {
            bundle.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", true);
        } else {
            bundle.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", false);
        }

        // Right menu
        rightMenuFragment = new RightMenuFragment();
        rightMenuFragment.setArguments(bundle);
        frgMngrTransaction = getSupportFragmentManager().beginTransaction();
        frgMngrTransaction.replace(R.id.right_drawer, rightMenuFragment);
        frgMngrTransaction.commit();
    }

    /**
     * Config key 600108 turns the whole feature on or off, and 600109 gives the default for the
     * user's journey preference when the user has not set one. Boolean.parseBoolean returns true
     * only for the text "true" in any letter case, so a missing value means off.
     */
    private void updateFanJourney(boolean afterOta) {
        if (Boolean.parseBoolean(ConfigManager.getInstance(this).getString(600108))) {
            boolean colocatorState = Boolean.parseBoolean(ConfigManager.getInstance(this).getString(600109));
            if (preferences.getBoolean(PreferenceKeys.journeyIsEnabledKey(), colocatorState)) {
                // After an OTA, monitoring is reset. Otherwise it is started only if the
                // PreferenceKeys.colocatorDisableKey() preference is not set.
                if (afterOta) {
                    FanJourneyManager.Companion.from(this).resetMonitoringAfterOTA(this);
                } else if (!preferences.getBoolean(PreferenceKeys.colocatorDisableKey(), false)) {
                    FanJourneyManager.Companion.from(this).startIfDuringFestival(this);
                }
            }
        }
    }

    /**
     * Decides from the current fragment's class whether the player should be shown. When the
     * fragment is in NO_PLAYER_FRAGMENTS, this method leaves the player untouched;
     * updatePlayerVisibility is the code that hides it. When the player is shown, it also reserves
     * the bottom margin and may show the Facebook onboarding dialog.
     */
    private void updateBottomPlayer() {
        Boolean showPlayer = Boolean.valueOf(true);
        WeakReference<GOBaseFragment> weakReference = this.currentFragment;
        if (!(weakReference == null || weakReference.get() == null)) {
            Class clazz = this.currentFragment.get().getClass();
            int i = 0;
            int length = NO_PLAYER_FRAGMENTS.length;
            while (true) {
                if (i >= length) {
                    break;
                } else if (clazz == NO_PLAYER_FRAGMENTS[i]) {
                    showPlayer = Boolean.valueOf(false);
                    break;
                } else {
                    i++;
                }
            }
        }

        if (showPlayer.booleanValue()) {
            bottomPlayer.setVisibility(View.VISIBLE);
            ((FrameLayout.LayoutParams) fragmentContainer.getLayoutParams()).bottomMargin = bottomPlayerHeight;
            // Compares the item by reference with the last remembered track. When a different,
            // non-null item is playing, the player fragment's user-visible hint is reset and the
            // new item is remembered, so the same item does not repeat this step.
            if (!(audioService.getCurrentItem() == null || currentTrack == audioService.getCurrentItem())) {
                playerFragment.setUserVisibleHint(false);
                currentTrack = audioService.getCurrentItem();

            }

            // The dialog is marked as shown before its transaction is committed, and it is shown
            // only while the manager is enabled and still reports onboarding as required.
            FacebookManager facebookManager = FacebookManager.INSTANCE;
            if (facebookManager.isEnabled() && facebookManager.isOnboardingRequired()) {
                facebookManager.markOnboardingShown(getApplicationContext());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                FacebookOnboardingFragment fragment = new FacebookOnboardingFragment();
                fragment.show(ft, FacebookOnboardingFragment.Companion.getTag());
            }
        }
    }

    private void toggleDrawer(int gravity) {
        if (drawerLayout.isDrawerOpen(gravity)) {
            drawerLayout.closeDrawer(gravity);
        } else {
            drawerLayout.openDrawer(gravity);
        }
    }

    /**
     * Starts from config key 502101; Boolean.valueOf gives true only for the text "true" in any
     * letter case. Fragments in NO_PLAYER_FRAGMENTS force it to false. Visibility changes only
     * when there is some audio source: a current item, a Spotify partner or a music URL. For
     * example, with config "true" and MusicQuizFragment, the player becomes GONE and the margin
     * becomes 0.
     */
    private void updatePlayerVisibility(Class clazz) {
        Boolean playerEnabled = Boolean.valueOf(ConfigManager.getInstance(this).getString(502101));
        int length = NO_PLAYER_FRAGMENTS.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            } else if (clazz == NO_PLAYER_FRAGMENTS[i]) {
                playerEnabled = Boolean.valueOf(false);
                break;
            } else {
                i++;
            }
        }
        if (audioService.getCurrentItem() != null || PartnerType.isSpotify() || hasMusicUrl()) {

            // The bottom margin follows visibility so that content is not hidden under the player.
            bottomPlayer.setVisibility(playerEnabled ? View.VISIBLE : View.GONE);
            ((FrameLayout.LayoutParams) fragmentContainer.getLayoutParams()).bottomMargin = playerEnabled ? bottomPlayerHeight : 0;
        }

    }

    /**
     * At the root, with no back stack entries, the button toggles the left drawer and activates
     * the left menu. Otherwise it acts as back: it clears navigationInProgress so the resulting
     * onBackStackChanged adopts the revealed fragment, pops one entry, and dismisses any open
     * popup.
     */
    private void onLeftMenuButtonClick(View view) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            toggleDrawer(Gravity.START);

            leftMenuFragment.onFragmentActive();
        } else {
            navigationInProgress = false;
            getSupportFragmentManager().popBackStackImmediate();

            popupManager.dismiss();
        }
        streamingPopup.setVisibility(View.INVISIBLE);
    }

    static void onQobuzPopupRequested(MainMobileActivity mainMobileActivity) {
        mainMobileActivity.showStreamingPopup();
    }

    /**
     * Popups are allowed only when popupsEnabled is true, the call is on the main thread, and both
     * drawers are closed.
     */
    private boolean canShowPopups() {
        return popupsEnabled && Looper.getMainLooper().getThread() == Thread.currentThread() &&
                !drawerLayout.isDrawerOpen(leftDrawer) && !drawerLayout.isDrawerOpen(rightDrawer);
    }

    /**
     * Always dispatches the live location, notification, camera and Bluetooth states to the store.
     * Only after onboarding does it compare each live value with the saved one and, on a change or
     * when nothing was saved yet, store the new value and send a permission-changed event. For
     * example, location granted now but saved as false sets both location keys and tracks LOCATION
     * with true.
     */
    private void updatePermissionState() {
        boolean isProgrammedOnboardingDone = preferences.getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false);
        boolean isLocationEnabledManufacturer = PermissionManager.getInstance(this).isPermissionGrantedFor(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isNotificationEnabledManufacturer = MessagingHelper.hasRegistrationId(this);
        boolean isCameraEnabledManufacturer = PermissionManager.getInstance(this).isPermissionGrantedFor(Manifest.permission.CAMERA);
        // Location
        boolean isLocationEnabledLastSaved = preferences.getBoolean(PreferenceKeys.locationPermissionKey(), false);
        // Notification
        boolean isNotificationEnabledLastSaved = preferences.getBoolean(PreferenceKeys.notificationPermissionKey(), false);
        // Camera
        boolean isCameraEnabledLastSaved = preferences.getBoolean(PreferenceKeys.photoPermissionKey(), false);
        // Bluetooth
        boolean isBluetoothEnableLastSaved = preferences.getBoolean(PreferenceKeys.bluetoothActivatedKey(), false);


        boolean isLocationStateSavedLastSaved = preferences.getBoolean(PreferenceKeys.locationPermissionIsSetKey(), false);
        boolean isNotificationStateSetLastSaved = preferences.getBoolean(PreferenceKeys.notificationIsSetKey(), false);
        boolean isCameraStateSetLastSaved = preferences.getBoolean(PreferenceKeys.photoPermissionIsSetKey(), false);
        boolean isBluetoothStateSetLastSaved = preferences.getBoolean(PreferenceKeys.bluetoothIsSetKey(), false);


        // The store receives the live values on every call, before the onboarding check.
        Store<RootState> store = StoreManager.Companion.from(getApplicationContext()).getStore();
        store.dispatch(new UpdateLocationPermission(isLocationEnabledManufacturer ? Location.ALWAYS : Location.DENIED));
        store.dispatch(new UpdateNotificationPermission(isNotificationEnabledManufacturer));
        store.dispatch(new UpdateCameraPermission(isCameraEnabledManufacturer ? Camera.AUTHORIZED : Camera.DENIED));
        store.dispatch(new UpdateBluetoothPermission(isBluetoothEnable() ? Bluetooth.ON : Bluetooth.OFF));

        if (isProgrammedOnboardingDone) {
            if (isLocationEnabledManufacturer != isLocationEnabledLastSaved || !isLocationStateSavedLastSaved) {
                preferences.edit().putBoolean(PreferenceKeys.locationPermissionIsSetKey(), true).apply();
                preferences.edit().putBoolean(PreferenceKeys.locationPermissionKey(), isLocationEnabledManufacturer).apply();

                GOAnalyticsManager.Companion.from(this).track(ViewMetric.Permission.changed(
                        ViewMetric.Permission.PermissionType.LOCATION.getKey(),
                        isLocationEnabledManufacturer,
                        null));
            }

            if (isNotificationEnabledManufacturer != isNotificationEnabledLastSaved || !isNotificationStateSetLastSaved) {
                preferences.edit().putBoolean(PreferenceKeys.notificationIsSetKey(), true).apply();
                preferences.edit().putBoolean(PreferenceKeys.notificationPermissionKey(), isNotificationEnabledManufacturer).apply();
                GOAnalyticsManager.Companion.from(this).track(ViewMetric.Permission.changed(
                        ViewMetric.Permission.PermissionType.NOTIFICATION.getKey(),
                        isNotificationEnabledManufacturer,
                        null));
            }

            // Camera uses && rather than ||, and this block never sets the
            // PreferenceKeys.photoPermissionIsSetKey() flag. So camera changes are tracked only if
            // that flag was set somewhere else.
            if (isCameraEnabledManufacturer != isCameraEnabledLastSaved && isCameraStateSetLastSaved) {
                preferences.edit().putBoolean(PreferenceKeys.photoPermissionKey(), isCameraEnabledManufacturer).apply();

                GOAnalyticsManager.Companion.from(this).track(ViewMetric.Permission.changed(
                        ViewMetric.Permission.PermissionType.CAMERA.getKey(),
                        isCameraEnabledManufacturer,
                        null));
            }
            if (isBluetoothEnable() != isBluetoothEnableLastSaved || !isBluetoothStateSetLastSaved) {
                preferences.edit().putBoolean(PreferenceKeys.bluetoothIsSetKey(), true).apply();
                preferences.edit().putBoolean(PreferenceKeys.bluetoothActivatedKey(), isBluetoothEnable()).apply();

                GOAnalyticsManager.Companion.from(this).track(ViewMetric.Permission.changed(
                        ViewMetric.Permission.PermissionType.BLUETOOTH.getKey(),
                        isBluetoothEnable(),
                        null));
            }
            // Gender and age range come from a separate preference store and default to "" and "-"
            // when they were never saved.
            SharedPreferences sharedPreferences = new PreferenceStore(PreferenceKeys.facebookKey(), this);
            String gender = sharedPreferences.getString("user_gender", "");
            String ageRange = sharedPreferences.getString("user_age_range", "-");

            store.dispatch(new SetGender(gender));
            store.dispatch(new SetAgeRange(ageRange));
        }
    }

    /**
     * Inflating the ViewStub swaps it for the streaming_popup layout, so the child views can be
     * found only afterwards. The logo and the main button become clickable only when config key
     * 503003 is non-empty. The popup starts hidden. This must run before setupMenuBar, which
     * passes streamingPopup to the What's On button.
     */
    private void setupStreamingPopup() {
        streamingPopupStub = (ViewStub) findViewById(R.id.streaming_popup_zone);
        streamingPopupStub.setLayoutResource(R.layout.streaming_popup);
        streamingPopup = streamingPopupStub.inflate();

        ImageView imageView = (ImageView) findViewById(R.id.streaming_popup_logo);
        imageView.setImageDrawable(AudioHelper.getLogo(getApplicationContext(), AudioType.AudioTypeQobuz));
        if (TextUtils.isEmpty(ConfigManager.getInstance(this).getString(503003))) {
            imageView.setClickable(false);
        } else {
            imageView.setOnClickListener(streamingLinkClickListener);
        }

        TextView textView = (TextView) findViewById(R.id.streaming_popup_text);
        textView.setVisibility(View.VISIBLE);
        textView.setText(ConfigManager.getInstance(this).getString(503001));

        Button button = (Button) findViewById(R.id.streaming_popup_button);
        button.setText(ConfigManager.getInstance(this).getString(503002));
        if (TextUtils.isEmpty(ConfigManager.getInstance(this).getString(503003))) {
            button.setClickable(false);
        } else {
            button.setOnClickListener(streamingLinkClickListener);
        }

        Button closeButton = (Button) findViewById(R.id.streaming_popup_close_button);
        closeButton.setText("X");
        closeButton.setOnClickListener(streamingCloseClickListener);

        streamingPopup.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the What's On button if it is missing, reuses the existing popup and refreshes it
     * with setButtonText(), then binds a new fragment to that popup.
     */
    private WhatsOnFragment createWhatsOnFragment() {
        if (menuBar.getWhatsOnButton() == null) {
            menuBar.addWhatsOnButton(popupManager, streamingPopup);
        }

        menuBar.getWhatsOnButton().setVisibility(View.VISIBLE);

        // The popup is registered once with popupManager under R.id.popup_whatson and reused on
        // later calls, so popupManager must already exist. onCreate builds it before it calls this
        // method.
        WhatsOnPopup whatsOnPopup = (WhatsOnPopup) popupManager.getPopup(R.id.popup_whatson);
        if (whatsOnPopup == null) {
            whatsOnPopup = new WhatsOnPopup(this);
            popupManager.addPopup(whatsOnPopup, R.id.popup_whatson);
        } else {
            whatsOnPopup.setButtonText();
        }

        WhatsOnFragment whatsOn = new WhatsOnFragment();
        whatsOn.setPopup(whatsOnPopup);
        whatsOnPopup.setContent(whatsOn, this);

        return whatsOn;
    }

    /**
     * Checks if there is a valid music URL or not
     */
    private Boolean hasMusicUrl() {
        if (ConfigManager2.getInstance(getApplicationContext()).getString("radio_url") != null) {
            return !ConfigManager2.getInstance(getApplicationContext()).getString("radio_url").isEmpty();
        } else if (ConfigManager2.getInstance(getApplicationContext()).getString("playlist_url") != null) {
            return !ConfigManager2.getInstance(getApplicationContext()).getString("playlist_url").isEmpty();
        }
        return false;
    }

    /**
     * Shows the dialog only when onboarding is finished, the battery prompt is enabled in config,
     * the festival is running, enough time has passed since the last prompt, the battery is
     * neither charging nor full, and the level is at or below the threshold from config key
     * 110113.
     */
    private void showLowBatteryDialog(final Context context) {
        String popupTitle = ConfigManager.getInstance(context).getString(110114);
        String popupMsg = ConfigManager.getInstance(context).getString(110115);
        String popupNoText = ConfigManager.getInstance(context).getString(110116);
        String popupYesText = ConfigManager.getInstance(context).getString(110117);
        boolean popupEnabled = ConfigManager2.getInstance(context).getBoolean("batterycharging_enabled");
        boolean festivalIsOnGoing = (ConfigManager2.getInstance(context).getState() == ContentTypes.FestivalState.During);

        if (preferences.getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false)
                && popupEnabled
                && festivalIsOnGoing) {


            // A stored time of -1 means the dialog was never shown, so the interval check is
            // skipped.
            long lastPopupTs = preferences.getLong(PreferenceKeys.lastAlertDateKey(), -1);
            // The config value is in seconds and is turned into milliseconds; for example, 3600
            // becomes 3,600,000 ms, which is one hour between prompts.
            long popupInterval = 1000 * Long.parseLong(
                    ConfigManager.getInstance(context)
                            .getString(110112));
            long now = new GregorianCalendar().getTimeInMillis();
            int lowBatteryThreshold =
                    Integer.parseInt(ConfigManager.getInstance(context).getString(110113));

            if (lastPopupTs == -1 || now - lastPopupTs > popupInterval) {

                // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky
                // battery broadcast without registering anything.
                Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // Battery status, 0 when no battery information is available
                int status = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : 0;
                boolean statusUnknown = status == BatteryManager.BATTERY_STATUS_UNKNOWN;
                //it's full or charging
                boolean statusCharging = ((status == BatteryManager.BATTERY_STATUS_FULL) || (status == BatteryManager.BATTERY_STATUS_CHARGING));

                if (!statusUnknown && !statusCharging) {
                    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // The level is divided by the scale and then rounded to a percentage. For
                    // example, level 15 with scale 100 gives 0.15, which is 15; with a threshold
                    // of 20, the dialog is shown.
                    float batteryPct = level / (float) scale;
                    int batteryPctRounded = Math.round(batteryPct * 100);

                    if (batteryPctRounded <= lowBatteryThreshold) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(popupMsg)
                                .setTitle(popupTitle)
                                .setNegativeButton(popupNoText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setPositiveButton(popupYesText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        String link = ConfigManager2.getInstance(context)
                                                .getString("batterycharging_link");

                                        try {
                                            if (link.startsWith("internal://")) {
                                                if (InternalLinkRouter.hasInternalTarget(context, link)) {
                                                    Intent intent = InternalLinkRouter.resolveInternalLink(context, link);
                                                    context.startActivity(intent);
                                                }
                                            } else {
                                                context.startActivity(UrlIntentFactory.createUrlIntent(context, link));
                                            }
                                        } catch (Exception e) {
                                        }

                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // The time is stored only when the dialog is actually shown, so the
                        // interval counts from the last prompt the user saw.
                        preferences.edit().putLong(PreferenceKeys.lastAlertDateKey(), now).apply();

                    }
                }
            }
        }
    }

    /**
     * Returns early without a toolbar, which leaves menuBar null. Otherwise it builds the two icon
     * buttons, whose taps go to onLeftMenuButtonClick and onRightMenuButtonClick, and the What's
     * On button. onCreate calls it after popupManager and streamingPopup are set because
     * addWhatsOnButton receives both.
     */
    @Override
    protected void setupMenuBar() {

        if (findViewById(R.id.toolbar) == null) {
            return;
        }

        ImageView leftButton = new ImageView(this);
        leftButton.setImageDrawable(new MenuBarIconDrawable(this,
                        "menubar_button_leftmenu",
                        "menubar_global")
        );

        leftButton.setOnClickListener(
                view -> onLeftMenuButtonClick(view));

        leftButton.setContentDescription(ConfigManager.getInstance(this).getString(100100));

        ImageView rightButton = new ImageView(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageDrawable(new MenuBarIconDrawable(this,
                "menubar_button_rightmenu",
                "menubar_global"));
        rightButton.setContentDescription(ConfigManager.getInstance(this).getString(100103));
        rightButton.setOnClickListener(view -> onRightMenuButtonClick(view));

        menuBar = new MenuBar(this, leftButton, rightButton, true);
        menuBar.addWhatsOnButton(popupManager, streamingPopup);
        menuBar.setCenteredHeader();
    }


    /**
     * The menu key goes straight to onKeyDown or onKeyUp, depending on whether the key is pressed
     * or released, instead of the default dispatch. Its release therefore reaches onKeyUp, which
     * clicks the left menu button.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        final boolean isKeyDown = (event.getAction() == KeyEvent.ACTION_DOWN);
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return isKeyDown ? onKeyDown(keyCode, event) : onKeyUp(keyCode, event);
        }
        return super.dispatchKeyEvent(event);
    }

    public Context getDialogOnboardingContext() {
        return getApplicationContext();
    }

    @Override
    public View getInterstitialAdView() {
        return interstitialAdView;
    }

    @Override
    public MenuBar getMenuBar() {
        return menuBar;
    }

    @Override
    public View getSplashscreenView() {
        return splashscreenView;
    }

    /**
     * The height in pixels from the default display's size; showDeezerPopup uses it as the maximum
     * popup height.
     */
    public int getWindowHeight() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * Dismisses the open popup only when that popup is the audio player, so any other popup stays
     * open.
     */
    public void hidePlayerPopup() {
        if (popupManager.isShowing(R.id.popup_audio_player)) {
            popupManager.dismiss();
        }
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }

    /**
     * Inflating with the decor view as parent gives the view proper layout params, but it is
     * attached separately so it sits above all window content. Top padding of the status bar
     * height keeps its content below the status bar. inflateSplashscreenView follows the same
     * steps.
     */
    @Override
    public View inflateInterstitialAdView() {
        LayoutInflater layoutInflater = getLayoutInflater();

        interstitialAdView = layoutInflater.inflate(R.layout.interstitial_ad, getDecorViewGroup(), false);
        interstitialAdView.setPadding(0, ViewUtils.getStatusBarHeight(this), 0, 0);
        getDecorViewGroup().addView(interstitialAdView);
        return interstitialAdView;
    }

    @Override
    public View inflateSplashscreenView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        splashscreenView = layoutInflater.inflate(R.layout.go_splashscreen, getDecorViewGroup(), false);
        splashscreenView.setPadding(0, ViewUtils.getStatusBarHeight(this), 0, 0);
        getDecorViewGroup().addView(splashscreenView);
        return splashscreenView;
    }

    /**
     * Returns false when the device has no Bluetooth adapter as well as when the adapter is off.
     */
    public boolean isBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * FacebookManager sees every result first. For request code 7767, pending main-state work is
     * processed instead of passing the result to the current fragment; every other code goes to
     * the fragment. An onboarding result (8002, from startOnboarding) that is not RESULT_OK still
     * marks onboarding as finished.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7767) {
            mainState.processPending();
        } else {
            GOBaseFragment fragment = findCurrentFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == 8002 && resultCode != RESULT_OK) {
            onboardingIsFinished();
        }
    }

    /**
     * When config asks for the left menu to be open, the drawer is opened and the menu activated.
     * Otherwise the current fragment is made active again. The permission state is synced in both
     * cases.
     */
    @Override
    public void onAllStateProcessed() {
        if (ConfigManager2.getInstance(this).getBoolean("left_menu_open")) {
            drawerLayout.openDrawer(Gravity.START);
            leftMenuFragment.activateFragmentIfInactive();
        } else if (currentFragment != null) {
            GOBaseFragment fragment = currentFragment.get();
            if (fragment != null) {
                fragment.onFragmentActive();
            }
        }
        updatePermissionState();

    }

    /**
     * The shown fragment gets the first chance to handle back. If there is none or it does not
     * consume the event, navigationInProgress is cleared so the pop's back stack callback adopts
     * the revealed fragment.
     */
    @Override
    public void onBackPressed() {
        GOBaseFragment fragment = (GOBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment == null || !fragment.onBackPressed()) {
            navigationInProgress = false;
            super.onBackPressed();
        }
    }

    /**
     * Outside programmatic navigation, the fragment now in the container becomes current, is made
     * active and sets the player visibility; this path assumes a fragment is attached. The menu
     * bar is reset on every change.
     */
    @Override
    public void onBackStackChanged() {
        if (!navigationInProgress) {
            GOBaseFragment fragment = findCurrentFragment();
            currentFragment = new WeakReference<>(fragment);
            fragment.onFragmentActive();
            updatePlayerVisibility(fragment.getClass());
        }
        menuBar.resetViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so that views created from here on use it.
        setTheme(R.style.GoeventTheme);
        super.onCreate(savedInstanceState);


        segmentedFragments = new ArrayList<>();
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this);
        localBroadcaster.registerReceiver(deezerReceiver, new IntentFilter("deezer_broadcast"));
        // Created before the receivers can fire and before updateFanJourney, both of which read
        // preferences.
        preferences = new PreferenceStore("goevent", getApplicationContext());
        orderingNavigator = new OrderingNavigator(this);

        localBroadcaster.registerReceiver(otaReceiver, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
        localBroadcaster.registerReceiver(projectReloadReceiver, new IntentFilter("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_RELOAD"));
        localBroadcaster.registerReceiver(projectChangedReceiver, new IntentFilter("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_CHANGED"));


        updateFanJourney(false);
        // Uses the standard retained instance if it is a MainState, otherwise the custom one
        // returned by onRetainCustomNonConfigurationInstance.
        Object lastInstance = getLastNonConfigurationInstance();
        mainState = lastInstance instanceof RootCallbacks.MainState
                ? (RootCallbacks.MainState) lastInstance
                : (RootCallbacks.MainState) getLastCustomNonConfigurationInstance();

        if (mainState == null) {
            mainState = new RootCallbacks.MainState();
        }

        // The retained state gets this activity as host before it restores its fields from the
        // saved bundle.
        mainState.host = this;
        mainState.restoreState(savedInstanceState);

        if (AppHelper.isScreengrabTest()) {
            mainState.stateCode = RootCallbacks.MainState.STATE_SELECT_LANGUAGE;
            GOLocaleManager.GOLocaleManagerCompanion.obtain(this).selectDeviceLanguage();
        }

        // The state is ready unless language selection is still pending, which the screengrab test
        // branch forces.
        mainState.ready = mainState.stateCode != RootCallbacks.MainState.STATE_SELECT_LANGUAGE;

        Drawable leftMenuBackgroundDrawable = GOImageManager.getInstance(this).getDrawable("leftmenu_background");
        if (leftMenuBackgroundDrawable != null) {
            // Popups stay enabled only when the left menu background is narrower than the
            // full-width threshold and the content type is not Disabled. For example, a drawable
            // as wide as the threshold turns them off.
            popupsEnabled = (leftMenuBackgroundDrawable.getIntrinsicWidth() < getResources().getDimensionPixelSize(R.dimen.left_menu_full_width_threshold))
                    && AppConfig.contentType != ContentTypes.ContentType.Disabled;
        }

        // The content view must be set before any findViewById call below.
        setContentView(R.layout.main_activity_layout);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(this);
        }

        leftDrawer = (FrameLayout) findViewById(R.id.left_drawer);
        rightDrawer = (FrameLayout) findViewById(R.id.right_drawer);
        // The order matters: the streaming popup before the menu bar, bottomPlayerHeight before
        // setupBottomPlayer, and popupManager before setupMenuBar and createWhatsOnFragment.
        setupStreamingPopup();
        bottomPlayerHeight = getResources().getDimensionPixelSize(R.dimen.bottom_player_height);
        fragmentContainer = (ViewGroup) findViewById(R.id.fragment);
        setupBottomPlayer();

        setupDrawerMenus();

        popupManager = new PopupManager((ViewGroup) findViewById(R.id.popup_frame));
        setupMenuBar();
        if (isDuringFestival()) {
            whatsOnFragment = createWhatsOnFragment();
        }

        // Fetched before the start-feature block, whose updatePlayerVisibility call reads
        // audioService.
        audioService = (AudioService) getGoeventService("audio");

        // On a restore the FragmentManager brings back the fragments itself, so no start feature
        // is opened and only the menu bar is reset.
        if (savedInstanceState != null) {
            menuBar.resetViews();
        } else {
            String selectedFeature = FeatureResolver.from(this).resolve(new Date());
            try {
                ActivityLauncher.NavigationTarget navigationTarget;
                navigationTarget = ActivityLauncher.resolveTarget(getApplicationContext(), selectedFeature);
                if (navigationTarget == null) {
                    // Codes that do not resolve but begin with "url" become a web page target.
                    // Only the second slash-separated segment is used, so "url/page" opens "page".
                    String[] splitCode = selectedFeature.split("/");
                    if ("url".equalsIgnoreCase(splitCode[0])) {
                        navigationTarget = UrlIntentFactory.createWebPageTarget(getApplicationContext(), splitCode[1], true);
                    }
                }
                if (navigationTarget != null) {
                    Class fragmentClass = navigationTarget.targetClass;
                    Constructor constructor = fragmentClass.getConstructor();
                    Bundle arguments = navigationTarget.arguments;

                    if (arguments == null) {
                        arguments = new Bundle();
                    }
                    // The start fragment is flagged as opened from the left menu, as if the user
                    // had picked it there.
                    arguments.putBoolean("com.allevan.android.goevent.OPEN_FROM_LEFTMENU", true);

                    GOBaseFragment fragment = (GOBaseFragment) constructor.newInstance();
                    fragment.setHasOptionsMenu(true);
                    fragment.setArguments(arguments);

                    FragmentTransaction frgMngrTransaction = getSupportFragmentManager().beginTransaction();
                    currentFragment = new WeakReference<>(fragment);


                    frgMngrTransaction.replace(R.id.fragment, fragment, fragment.getClass().getName());
                    frgMngrTransaction.commit();
                    updatePlayerVisibility(fragmentClass);
                    currentFragment = new WeakReference<>(fragment);
                }
            } catch (Exception e) {
            }
        }

        // The listeners are registered after the initial commit.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        MapManager.getInstance(this).addListener(this);
        GOFavoriteManager.getInstance(this).addUserAddedListener(this);

        // The id is sent when the preference is missing or true.
        if (preferences.getBoolean("weezevent_should_send_id_pref", true)) {
            Weezevent.Companion.getInstance(this).sendId();
        }


        boolean firstOnboardingAlreadyDone = preferences.getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false);
        LocationPermissionHelper backgroundLocationHelper = new LocationPermissionHelper(this);
        // The background-location prompt runs only after onboarding. The background request is
        // limited to API 29 and above, where a separate background location permission exists.
        if (firstOnboardingAlreadyDone && !backgroundLocationHelper.hasBackgroundLocationPermission() && backgroundLocationHelper.hasLocationPermission()) {
            if (!backgroundLocationHelper.shouldOpenSettings()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    backgroundLocationHelper.requestBackgroundLocationPermission();
                }
            } else {
                // When shouldOpenSettings is true, the app settings screen opens on every API
                // level.
                backgroundLocationHelper.openAppSettings();
            }
        }

        startGimbal();
    }

    /**
     * Removes the four local receivers registered in onCreate and the map and favorite listeners.
     * It also clears mainState.host so a retained state does not point at this destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        orderingNavigator = null;
        mainState.host = null;
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this);
        localBroadcaster.unregisterReceiver(deezerReceiver);
        localBroadcaster.unregisterReceiver(otaReceiver);
        localBroadcaster.unregisterReceiver(projectReloadReceiver);
        localBroadcaster.unregisterReceiver(projectChangedReceiver);
        MapManager.getInstance(this).unregisterListener(this);
        GOFavoriteManager.getInstance(this).removeUserAddedListener(this);
    }

    /**
     * Closing the left drawer deactivates the left menu, and closing the right drawer refreshes
     * the right menu. The current fragment is then made active again, which pairs with
     * onDrawerOpened marking it inactive.
     */
    @Override
    public void onDrawerClosed(View view) {
        if (view == leftDrawer) {
            leftMenuFragment.deactivate();
        } else if (view == rightDrawer) {
            rightMenuFragment.refresh();
        }
        if (currentFragment != null) {
            GOBaseFragment fragment = currentFragment.get();
            if (fragment != null) {
                fragment.onFragmentActive();
            }
        }
    }

    /**
     * Opening the left drawer activates the left menu and tracks the open; opening the right
     * drawer refreshes the account views. The shown fragment is marked inactive while the drawer
     * covers it.
     */
    @Override
    public void onDrawerOpened(View view) {
        if (view == leftDrawer) {
            leftMenuFragment.activate();
            GOAnalyticsManager.Companion.from(getDialogOnboardingActivity())
                    .track(ViewMetric.LeftMenu.opened());
        } else if (view == rightDrawer) {
            rightMenuFragment.onAccountUpdated();
        }
        if (currentFragment != null && findCurrentFragment() != null) {
            findCurrentFragment().onFragmentInactive();

        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }


    /**
     * After a delay of 1564 ms, opens the right menu on page 0 and fades in the favorites.
     * rightMenuFragment is checked when the runnable runs, not when it is posted.
     */
    public void onFirstFavoriteAdded() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rightMenuFragment != null) {
                    showRightMenu();
                    rightMenuFragment.selectPage(0);
                    rightMenuFragment.fadeInFavorites();
                }
            }
        }, 1564);
    }


    /**
     * Releasing the menu key clicks the left menu button, so it behaves exactly like tapping it,
     * and the event is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            View view = getMenuBar().getLeftMenuButton();
            if (view != null) {
                view.performClick();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }


    /**
     * Resolves the feature to a fragment target. If that fails, it starts the fallback activity
     * instead, for a result when the intent carries a request code. A target whose existing
     * arguments ask for modal presentation opens as its own activity. Selecting the same position
     * again does not reopen the feature, but it still closes the drawer, dismisses popups and
     * tracks the selection. Exceptions end the method silently.
     */
    @Override
    public void onLeftMenuFeatureSelected(String feature, int position) {
        try {
            ActivityLauncher.NavigationTarget navigationTarget = ActivityLauncher.resolveTarget(getApplicationContext(), feature);
            if (navigationTarget == null) {
                Intent intent = ActivityLauncher.fallbackIntent(this, feature);
                if (intent == null) {
                    return;
                } else if (intent.hasExtra("com.allevan.android.goevent.extra.REQUEST_CODE")) {
                    startActivityForResult(intent, intent.getIntExtra("com.allevan.android.goevent.extra.REQUEST_CODE", 0));
                    return;
                } else {
                    startActivity(intent);
                    return;
                }
            }
            // A new Bundle never carries the modal flag, so only targets that already have
            // arguments can open modally.
            if (selectedFeaturePosition != position) {
                if (navigationTarget.arguments == null) {
                    navigationTarget.arguments = new Bundle();
                } else if (navigationTarget.arguments.getBoolean("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL")) {
                    startActivity(ActivityLauncher.intentFor(this, navigationTarget.targetClass, navigationTarget.arguments));
                    return;
                }
                navigationTarget.arguments.putBoolean("com.allevan.android.goevent.OPEN_FROM_LEFTMENU", true);
                // The feature is reopened unless it is already the one shown while the left drawer
                // is open. In that case the drawer is only closed and nothing is tracked.
                if (!isCurrentFeature(navigationTarget) || !drawerLayout.isDrawerOpen(Gravity.START)) {
                    openFeature(navigationTarget);
                    selectedFeaturePosition = position;
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                    return;
                }
            }

            drawerLayout.closeDrawer(Gravity.START);
            popupManager.dismiss();
            streamingPopup.setVisibility(View.INVISIBLE);
            GOAnalyticsManager.Companion.from(this).track(ViewMetric.LeftMenu.featureSelected(feature, position));
        } catch (Exception e) {
        }
    }


    /**
     * Only a width below the full-width threshold is applied to the drawer; otherwise the layout's
     * own width is kept.
     */
    @Override
    public void onLeftMenuWidthComputed(int width) {
        if (width < getResources().getDimensionPixelSize(R.dimen.left_menu_full_width_threshold)) {
            ViewGroup.LayoutParams layoutParams = leftDrawer.getLayoutParams();
            layoutParams.width = width;
            leftDrawer.setLayoutParams(layoutParams);
        }
    }


    public void onMapUpdated() {
        startCrashTracker();
    }

    /**
     * setIntent runs first so that getIntent here and mainState.handleIntent in onResume see the
     * new intent. The notification extra is removed after use so it opens the right menu's page 1
     * only once. A forced reload reopens the resolved feature, rebuilds the menus, and recreates
     * What's On only if it already existed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
        if (getIntent().hasExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_SENT")) {

            getIntent().removeExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_SENT");
            RightMenuFragment rightMenu = rightMenuFragment;
            if (rightMenu != null) {
                rightMenu.selectPage(1);
                showRightMenu();
            }
        }
        if (intent.getBooleanExtra("com.allevan.android.goevent.FORCE_RELOAD_CONTENT", false)) {


            String feature = FeatureResolver.from(this).resolve(new Date());

            ActivityLauncher.NavigationTarget navigationTarget = ActivityLauncher.resolveTarget(getApplicationContext(), feature);
            openFeature(navigationTarget);
            setupDrawerMenus();
            if (whatsOnFragment != null) {
                whatsOnFragment = createWhatsOnFragment();
            }
            invalidateOptionsMenu();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to PermissionManager, which backs the permission checks
        // in updatePermissionState.
        PermissionManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Lets mainState handle the current intent and pending work, refreshes the What's On button
     * and the options menu, and updates the player when something is playing. The low-battery
     * check and the permission sync run only after onboarding.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mainState.handleIntent(getIntent());
        mainState.processPending();

        updateWhatsOnButton();
        invalidateOptionsMenu();
        if (audioService.getCurrentItem() != null) {
            updateBottomPlayer();
        }

        Boolean isProgrammedOnboardingDone = preferences.getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false);

        if (isProgrammedOnboardingDone) {
            showLowBatteryDialog(this);
            updatePermissionState();
        }

        com.telrenia.PTExtensionsKtKt.fetchTags(true);
    }

    /**
     * Detaches the state processor and clears the host before handing mainState over, so the
     * retained object keeps no link to this activity. The next instance reattaches itself in
     * onCreate.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        super.onRetainCustomNonConfigurationInstance();
        mainState.processor.detach();

        mainState.host = null;
        return mainState;
    }


    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // mainState writes its fields into the bundle that restoreState reads back in onCreate.
        mainState.saveState(bundle);
    }


    /**
     * Registers the playback receiver with the system and the streaming receiver twice with
     * LocalBroadcastManager, once per action. Each filter lists the package name and the audio
     * service category. It then reserves or releases the player's space and handles a pending
     * notification extra the same way onNewIntent does.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED");
        intentFilter.addCategory(getPackageName());
        intentFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
        registerReceiver(playbackStateReceiver, intentFilter);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP");
        intentFilter.addCategory(getPackageName());
        intentFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(streamingPopupReceiver, intentFilter);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.STREAMING_DEEZER_POPUP");
        intentFilter.addCategory(getPackageName());
        intentFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(streamingPopupReceiver, intentFilter);


        // Space is reserved whenever any audio source exists. Otherwise the player is hidden and
        // the margin is removed, provided setupBottomPlayer has set bottomPlayer.
        if (PartnerType.isDeezer() || PartnerType.isSpotify() ||
                audioService.getCurrentItem() != null || hasMusicUrl()) {

            ((FrameLayout.LayoutParams) fragmentContainer.getLayoutParams()).bottomMargin = bottomPlayerHeight;
        } else if (bottomPlayer != null) {

            bottomPlayer.setVisibility(View.GONE);
            ((FrameLayout.LayoutParams) fragmentContainer.getLayoutParams()).bottomMargin = 0;
        }

        if (getIntent().hasExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_SENT")) {

            getIntent().removeExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_SENT");
            RightMenuFragment rightMenu = rightMenuFragment;
            if (rightMenu != null) {
                rightMenu.selectPage(1);
                showRightMenu();
            }
        }
    }


    /**
     * Undoes the onStart registrations, then persists the store so its state survives the activity
     * going to the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(playbackStateReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(streamingPopupReceiver);
        StoreManager.Companion.from(getApplicationContext()).persist();

    }

    /**
     * Nothing happens, not even the star animation, unless canShowPopups allows it. The reminder
     * flag is saved before the delayed prompt is scheduled, so a second favorite cannot schedule
     * it again.
     */
    @Override
    public void onUserAddedAFavorite() {
        if (canShowPopups()) {
            menuBar.animateFavoriteStar();

            // The first-favorite prompt runs once, guarded by
            // PreferenceKeys.favoriteReminderAnimationPerformedKey(). It fires when favorites exist
            // with a change time set, or when there are none.
            boolean hasFavoriteInFavoriteManager = FavoritesSettings.Companion.from(this).hasFavorites() && FavoritesSettings.Companion.from(this).getLastChangedTime() > 0;
            boolean noFavoriteDuringOnBoarding = !FavoritesSettings.Companion.from(this).hasFavorites();
            if (hasFavoriteInFavoriteManager || noFavoriteDuringOnBoarding) {
                if (!preferences.getBoolean(PreferenceKeys.favoriteReminderAnimationPerformedKey(), false)) {

                    preferences.edit().putBoolean(PreferenceKeys.favoriteReminderAnimationPerformedKey(), true).apply();
                    onFirstFavoriteAdded();
                }
            }
        }
    }

    /**
     * Saves the onboarding flag, processes pending main-state work, starts the fan journey when
     * enabled, registers for config updates and updates the Gimbal service.
     */
    public void onboardingIsFinished() {
        preferences.edit().putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true).apply();
        mainState.processPending();

        updateFanJourney(false);
        addConfigListener();
        startGimbal();
    }

    /**
     * Adds the new fragment over the given one, which is hidden rather than removed, and adds a
     * back stack entry.
     */
    public void pushFragment(GOBaseFragment fragment, Class<? extends GOBaseFragment> cls, Bundle bundle) {
        pushFragment(fragment, cls, bundle, false);
    }

    /**
     * Replaces the container content without a back stack entry, unlike pushFragment. Returns the
     * new fragment, or null if creating or committing it threw.
     */
    public Fragment replaceFragment(Class<? extends GOBaseFragment> cls, Bundle bundle) {
        try {
            GOBaseFragment previousFragment = findCurrentFragment();
            if (previousFragment != null) {
                previousFragment.onFragmentInactive();
            }
            GOBaseFragment newFragment = (GOBaseFragment) cls.getConstructor().newInstance();
            newFragment.setHasOptionsMenu(false);
            newFragment.setArguments(bundle);
            newFragment.onFragmentActive();

            FragmentTransaction frgMngrTransaction = getSupportFragmentManager().beginTransaction();
            if (bundle == null ? true : !bundle.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false)) {
                frgMngrTransaction.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
            }
            currentFragment = new WeakReference<>(newFragment);
            frgMngrTransaction.replace(R.id.fragment, newFragment, cls.getName());
            frgMngrTransaction.commit();
            updatePlayerVisibility(cls);
            return newFragment;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the given fragment, but through doPushFragment, so a back stack entry is still
     * added.
     */
    public void replaceFragment(GOBaseFragment fragment, Class<? extends GOBaseFragment> cls, Bundle bundle) {
        pushFragment(fragment, cls, bundle, true);
    }

    /**
     * Reuses one cached instance per class. A cached instance is put back with its old arguments
     * and without onFragmentActive or animations, so the bundle applies only on first creation.
     * Returns null if anything throws.
     */
    @Override
    public Fragment replaceSegmentedFragment(Class<? extends GOBaseFragment> cls, Bundle bundle) {
        try {
            // This local variable shadows the currentFragment field, which is updated through
            // this.currentFragment below.
            GOBaseFragment currentFragment = (GOBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (currentFragment != null) {
                currentFragment.onFragmentInactive();

            }
            Constructor<? extends GOBaseFragment> constructor = cls.getConstructor();
            FragmentTransaction frgMngrTransaction = getSupportFragmentManager().beginTransaction();
            for (GOBaseFragment fragment : segmentedFragments) {
                if (fragment.getClass().getName().equals(cls.getName())) {
                    frgMngrTransaction.replace(R.id.fragment, fragment, cls.getName());
                    frgMngrTransaction.commit();
                    this.currentFragment = new WeakReference<>(fragment);
                    updatePlayerVisibility(cls);
                    return fragment;
                }
            }
            GOBaseFragment newFragment = constructor.newInstance();
            segmentedFragments.add(newFragment);
            newFragment.setHasOptionsMenu(false);
            newFragment.setArguments(bundle);
            newFragment.onFragmentActive();

            if (bundle == null ? true : !bundle.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false)) {
                frgMngrTransaction.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
            }
            frgMngrTransaction.replace(R.id.fragment, newFragment, cls.getName());
            frgMngrTransaction.commit();
            this.currentFragment = new WeakReference<>(newFragment);
            updatePlayerVisibility(cls);
            return newFragment;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void resetMenuBar() {
        menuBar.resetViews();
    }

    /**
     * Ignored until setupDrawerMenus has created the right menu.
     */
    public void setRightMenuActiveSegment(int segment) {
        RightMenuFragment rightMenu = rightMenuFragment;
        if (rightMenu != null) {
            rightMenu.selectPage(segment);
        }
    }

    public void showLeftMenu() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void showRightMenu() {
        drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void startOnboarding() {
        // Request code 8002 is the one onActivityResult checks for the onboarding result.
        startActivityForResult(new Intent(this, OnboardingActivity.class), 8002);
    }

    /**
     * runOnUiThread runs the push at once on the UI thread and posts it otherwise, so pushFragment
     * can be called from any thread.
     */
    public void pushFragment(GOBaseFragment fragment, Class<? extends GOBaseFragment> cls, Bundle bundle, boolean replace) {
        runOnUiThread(() -> doPushFragment(cls, bundle, replace, fragment));
    }

    public AppCompatActivity getDialogOnboardingActivity() {
        return this;
    }


}
