package net.pelvevik.androidcolocator.onboarding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.privacy.PrivacyPolicyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The onboarding of a first run opens on the privacy step; accepting the policy is kept, and the
 * onboarding goes on to its next step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyOnboardingTest {

    @Test
    public void acceptingThePolicyIsKeptAndTheOnboardingGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        try (ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            OnboardingActivity activity = controller.get();

            Fragment step = activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager);
            assertTrue(String.valueOf(step), step instanceof PrivacyOnboardingFragment);
            View accept = step.getView().findViewById(R.id.onboarding_step_positive);
            // The policy has to be read first: the button waits for the end of the page or a delay.
            assertFalse(accept.isEnabled());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(accept.isEnabled());

            accept.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(PrivacyPolicyStore.hasAccepted(app));
            assertTrue(new PreferenceStore("goevent", app).getBoolean(PreferenceKeys.privacyAcceptedKey(), false));
            assertFalse(((PrivacyOnboardingFragment) step).isOnboardingNeeded(app));
            Fragment next = activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager);
            assertTrue(String.valueOf(next), next instanceof LocationOnboardingFragment);
        }
    }
}
