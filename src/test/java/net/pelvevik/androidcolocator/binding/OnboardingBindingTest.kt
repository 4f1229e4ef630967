package net.pelvevik.androidcolocator.binding

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.onboarding.FormData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingBindingTest {

    private val component = object : DataBindingComponent {}

    private val page = FormData(
        title = "Share your location",
        description = "See what plays near you",
        primaryButtonText = "Allow",
        secondaryButtonText = "Not now",
        tertiaryButtonVisibility = View.GONE,
        privacyText = "Privacy policy",
        titleColor = Color.RED,
        bodyTextColor = Color.BLUE,
        buttonTextColor = Color.GREEN
    )

    private fun inflate(layout: Int): View {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light)
        return LayoutInflater.from(context).inflate(layout, null)
    }

    @Test
    fun onboardingPageShowsTheBoundPage() {
        val root = inflate(R.layout.onboarding_page)
        val binding = OnboardingBindingImpl(component, root)
        assertSame(binding, DataBindingUtil.getBinding<OnboardingBinding2>(root))
        binding.setVariable(45, page)
        binding.executePendingBindings()

        assertEquals("Share your location", binding.titleText.text.toString())
        assertEquals(Color.RED, binding.titleText.currentTextColor)
        assertEquals("See what plays near you", binding.descriptionText.text.toString())
        assertEquals("Allow", binding.primaryButton.text.toString())
        assertEquals(Color.BLUE, binding.primaryButton.currentTextColor)
        assertEquals("Not now", binding.secondaryButton.text.toString())
        assertEquals(Color.GREEN, binding.secondaryButton.currentTextColor)
        assertEquals(View.GONE, binding.tertiaryButton.visibility)
        assertEquals("Privacy policy", binding.privacyText.text.toString())
        assertSame(root.findViewById(R.id.onboarding_body_container), binding.bodyContainer)
    }

    @Test
    fun dialogPageBindsEachTextToItsSlotAndANullPageClearsThem() {
        val binding = OnboardingContentBindingImpl(component, inflate(R.layout.onboarding_dialog_page))
        binding.setOnboardingPage(page)
        binding.executePendingBindings()
        assertEquals("Allow", binding.submitButton.text.toString())
        assertEquals("See what plays near you", binding.errorText.text.toString())
        assertEquals("Not now", binding.cancelButton.text.toString())
        assertEquals("Privacy policy", binding.footerText.text.toString())

        binding.setOnboardingPage(null)
        binding.executePendingBindings()
        assertEquals("", binding.titleText.text.toString())
        assertEquals("", binding.cancelButton.text.toString())
    }

    @Test
    fun progressTextIsSetThroughItsVariableId() {
        val binding = SingleTextBindingImpl(component, inflate(R.layout.progressbar))
        assertEquals(false, binding.setVariable(45, "x"))
        binding.setVariable(19, "Loading the programme")
        binding.executePendingBindings()
        assertEquals("Loading the programme", binding.textView.text.toString())
    }
}
