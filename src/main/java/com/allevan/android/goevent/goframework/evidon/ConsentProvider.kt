package com.allevan.android.goevent.goframework.evidon

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.pelvevik.androidcolocator.preferences.PreferenceStore

/**
 * The user's consent per vendor, kept in the "evidon" preferences as the set of accepted vendor
 * ids. Essential vendors are always allowed; the others only once accepted.
 */
class ConsentProvider private constructor(context: Context) {
  private val prefs = PreferenceStore("evidon", context)

  /**
   * Every vendor, in declaration order, so the essential ones come last.
   */
  val vendors: List<Vendor>
    get() = Vendor.values().toList()

  /**
   * Vendors of the saved consent; empty while none is saved.
   */
  val acceptedVendors: List<Vendor>
    get() {
      val ids = prefs.getStringSet(ACCEPTED_VENDORS_KEY, null) ?: return emptyList()
      return vendors.filter { ids.contains(it.id.toString()) }
    }

  fun hasConsent(): Boolean = prefs.contains(ACCEPTED_VENDORS_KEY)

  fun isVendorAllowed(vendor: Vendor): Boolean = vendor.isEssential || acceptedVendors.contains(vendor)

  /**
   * Writes off the main thread and waits for it, so a failed write reaches the caller.
   */
  suspend fun saveConsent(vendors: List<Vendor>, scope: CoroutineScope) {
    scope.async(Dispatchers.IO) {
      val ids = vendors.map { it.id.toString() }.toSet()
      if (!prefs.edit().putStringSet(ACCEPTED_VENDORS_KEY, ids).commit()) {
        throw IllegalStateException("Consent not saved")
      }
    }.await()
  }

  /**
   * Accepts every vendor.
   */
  fun grantConsent(scope: CoroutineScope) {
    scope.launch { saveConsent(vendors, this) }
  }

  /**
   * Asks the consent service for the user's choices. That service is not rebuilt, so nothing is
   * saved: consent stays unanswered until the user submits the consent screen.
   */
  fun requestConsent(scope: CoroutineScope) {
  }

  companion object {
    private const val ACCEPTED_VENDORS_KEY = "accepted_vendors"

    @Volatile
    private var instance: ConsentProvider? = null

    @JvmStatic
    fun from(context: Context): ConsentProvider =
      instance ?: synchronized(this) {
        instance ?: ConsentProvider(context.applicationContext).also { instance = it }
      }
  }
}
