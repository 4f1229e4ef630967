package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TidalOpenClickListenerTest {

    @Test
    fun theButtonOpensTheStorePageThenTheInstalledApp() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val listener = TidalOpenClickListener(activity)

        listener.onClick(View(activity))
        assertEquals("https://play.google.com/store/apps/details?id=com.aspiro.tidal",
                shadowOf(activity).nextStartedActivity.dataString)

        val packageManager = shadowOf(activity.packageManager)
        packageManager.installPackage(PackageInfo().apply { packageName = "com.aspiro.tidal" })
        packageManager.addActivityIfNotPresent(ComponentName("com.aspiro.tidal", "com.aspiro.tidal.Main"))
        packageManager.addIntentFilterForActivity(ComponentName("com.aspiro.tidal", "com.aspiro.tidal.Main"),
                android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

        listener.onClick(View(activity))
        assertEquals("com.aspiro.tidal", shadowOf(activity).nextStartedActivity.component?.packageName)
    }
}
