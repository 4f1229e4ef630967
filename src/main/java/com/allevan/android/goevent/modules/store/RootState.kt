package com.allevan.android.goevent.modules.store

import com.allevan.android.goevent.modules.store.substate.Bluetooth
import com.allevan.android.goevent.modules.store.substate.Camera
import com.allevan.android.goevent.modules.store.substate.Location
import org.meldevan.StateType

/**
 * The app's shared state: permissions, the user's profile, favourites (ids by object type),
 * ticket types and the custom values set by the modules.
 */
data class RootState(
    val location: Location = Location.DENIED,
    val notification: Boolean = false,
    val camera: Camera = Camera.DENIED,
    val bluetooth: Bluetooth = Bluetooth.OFF,
    val gender: String? = null,
    val ageRange: String? = null,
    val favorites: Map<Int, Set<Int>> = emptyMap(),
    val ticketTypes: Set<String> = emptySet(),
    val customValues: Map<String, String> = emptyMap()
) : StateType
