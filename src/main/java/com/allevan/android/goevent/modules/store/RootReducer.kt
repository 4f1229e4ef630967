package com.allevan.android.goevent.modules.store

import net.pelvevik.androidcolocator.functions.Function2
import org.meldevan.Action

/**
 * Turns each store action into the next RootState; other actions leave the state as it is.
 */
object RootReducer : Function2<Action, RootState, RootState> {

    override fun invoke(p1: Action, p2: RootState): RootState = when (p1) {
        is UpdateLocationPermission -> p2.copy(location = p1.location)
        is UpdateNotificationPermission -> p2.copy(notification = p1.enabled)
        is UpdateCameraPermission -> p2.copy(camera = p1.camera)
        is UpdateBluetoothPermission -> p2.copy(bluetooth = p1.bluetooth)
        is SetGender -> p2.copy(gender = p1.gender)
        is SetAgeRange -> p2.copy(ageRange = p1.ageRange)
        is AddFavorite -> p2.copy(favorites = p2.favorites + (p1.type to (p2.favorites[p1.type].orEmpty() + p1.id)))
        is RemoveFavorite -> p2.copy(favorites = p2.favorites + (p1.type to (p2.favorites[p1.type].orEmpty() - p1.id)))
        is ClearFavorite -> p2.copy(favorites = emptyMap())
        is UpdateTicketTypes -> p2.copy(ticketTypes = p1.ticketTypes)
        is SetCustomValue -> p2.copy(customValues = p2.customValues + (p1.key to p1.value))
        else -> p2
    }
}
