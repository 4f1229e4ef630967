package com.allevan.android.goevent.goframework.evidon

import android.widget.FrameLayout
import com.allevan.android.goevent.goframework.manager.ConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConsentTest {

    /** The consent provider of an earlier test's application goes. */
    @Before
    fun forgetEarlierConsent() {
        ConsentProvider::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun onlyEssentialAndAcceptedVendorsAreAllowed() {
        val consent = ConsentProvider.from(RuntimeEnvironment.getApplication())
        assertFalse(consent.hasConsent())
        assertFalse(consent.isVendorAllowed(Vendor.FIREBASE))
        assertTrue(consent.isVendorAllowed(Vendor.CRASHLYTICS))

        runBlocking { consent.saveConsent(listOf(Vendor.FIREBASE), CoroutineScope(Dispatchers.Unconfined)) }

        assertTrue(consent.hasConsent())
        assertEquals(listOf(Vendor.FIREBASE), consent.acceptedVendors)
        assertTrue(consent.isVendorAllowed(Vendor.FIREBASE))
        assertFalse(consent.isVendorAllowed(Vendor.QUANTCAST))
    }

    @Test
    fun unchecksDropVendorsButEssentialOnesStaySelected() {
        val app = RuntimeEnvironment.getApplication()
        val vendors = Vendor.values().toList()
        val adapter = VendorAdapter(ConfigManager.getInstance(app), vendors, listOf(Vendor.FIREBASE, Vendor.SEGMENT))
        val parent = FrameLayout(app)

        val firebaseRow = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(firebaseRow, vendors.indexOf(Vendor.FIREBASE))
        firebaseRow.checkBox.performClick()
        val gmapsRow = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(gmapsRow, vendors.indexOf(Vendor.GMAPS))

        assertFalse(gmapsRow.checkBox.isEnabled)
        assertEquals(listOf(Vendor.SEGMENT, Vendor.GMAPS, Vendor.CRASHLYTICS, Vendor.SPOTIFY), adapter.getSelectedVendors())
    }
}
