package com.allevan.android.goevent.root;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.manager.AdManager;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

/**
 * The main screen's part in the start: the splash screen, the interstitial ad and the onboarding,
 * which its MainState runs one after another before the screen is handed over.
 */
public interface RootCallbacks {

    View getInterstitialAdView();

    View getSplashscreenView();

    View inflateInterstitialAdView();

    View inflateSplashscreenView();

    void onAllStateProcessed();

    void startOnboarding();

    /** The context that the start's steps read their settings with. */
    Context getDialogOnboardingContext();

    /**
     * The start's progress, kept across configuration changes. Each call to processPending runs
     * the steps that can run now; a step that waits (a timed screen, the onboarding activity)
     * resumes on a later call.
     */
    class MainState {

        static final int STATE_SPLASH = 0;
        static final int STATE_INTERSTITIAL = 1;
        static final int STATE_ONBOARDING = 2;
        static final int STATE_WAITING_ONBOARDING = 3;
        static final int STATE_DONE = 4;
        /** The device language is being selected: nothing runs until the activity starts again. */
        public static final int STATE_SELECT_LANGUAGE = 7;

        static final long SPLASH_DURATION_MS = 1500;
        static final long INTERSTITIAL_DURATION_MS = 3000;

        private static final String STATE_KEY = "com.allevan.android.goevent.root.MainState.STATE";

        public RootCallbacks host;
        public int stateCode = STATE_SPLASH;
        public boolean ready = true;
        public final Processor processor = new Processor();

        /** Runs the timed steps on the main thread; detached, it drops the steps still waiting. */
        public static class Processor {
            private final Handler handler = new Handler(Looper.getMainLooper());
            boolean waiting;

            void postDelayed(Runnable step, long delayMs) {
                waiting = true;
                handler.postDelayed(() -> {
                    waiting = false;
                    step.run();
                }, delayMs);
            }

            public void detach() {
                handler.removeCallbacksAndMessages(null);
                waiting = false;
            }
        }

        public void restoreState(Bundle bundle) {
            if (bundle != null) {
                stateCode = bundle.getInt(STATE_KEY, stateCode);
            }
        }

        public void saveState(Bundle bundle) {
            // A timed step cut short by the restart is run again from its start.
            bundle.putInt(STATE_KEY, stateCode);
        }

        /** Only a start from the launcher shows the splash screen and the interstitial ad. */
        public void handleIntent(Intent intent) {
            boolean fromLauncher = intent != null && Intent.ACTION_MAIN.equals(intent.getAction());
            if (!fromLauncher && stateCode < STATE_ONBOARDING) {
                stateCode = STATE_ONBOARDING;
            }
        }

        public void processPending() {
            if (host == null || !ready || processor.waiting) {
                return;
            }
            switch (stateCode) {
                case STATE_SPLASH:
                    host.inflateSplashscreenView();
                    processor.postDelayed(() -> {
                        removeView(host == null ? null : host.getSplashscreenView());
                        stateCode = STATE_INTERSTITIAL;
                        processPending();
                    }, SPLASH_DURATION_MS);
                    break;
                case STATE_INTERSTITIAL:
                    if (AdManager.AdManagerCompanion.obtain(host.getDialogOnboardingContext()).pickInterstitialAd() != null) {
                        host.inflateInterstitialAdView();
                        processor.postDelayed(() -> {
                            removeView(host == null ? null : host.getInterstitialAdView());
                            stateCode = STATE_ONBOARDING;
                            processPending();
                        }, INTERSTITIAL_DURATION_MS);
                    } else {
                        stateCode = STATE_ONBOARDING;
                        processPending();
                    }
                    break;
                case STATE_ONBOARDING:
                case STATE_WAITING_ONBOARDING:
                    if (isOnboardingFinished()) {
                        stateCode = STATE_DONE;
                        host.onAllStateProcessed();
                    } else if (stateCode == STATE_ONBOARDING) {
                        stateCode = STATE_WAITING_ONBOARDING;
                        host.startOnboarding();
                    }
                    break;
                default:
                    break;
            }
        }

        private boolean isOnboardingFinished() {
            return new PreferenceStore("goevent", host.getDialogOnboardingContext())
                    .getBoolean(PreferenceKeys.onboardingIsFinishedKey(), false);
        }

        private static void removeView(View view) {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
