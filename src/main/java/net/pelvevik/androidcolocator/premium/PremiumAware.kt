/*
 * Base class exposing a premium flag fixed at construction.
 */
package net.pelvevik.androidcolocator.premium

abstract class PremiumAware(
    private val isUserPremium: Boolean
) {

    fun isPremium(): Boolean = isUserPremium

}
