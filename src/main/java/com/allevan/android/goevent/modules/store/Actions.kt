package com.allevan.android.goevent.modules.store

import com.allevan.android.goevent.modules.store.substate.Bluetooth
import com.allevan.android.goevent.modules.store.substate.Camera
import com.allevan.android.goevent.modules.store.substate.Location
import org.meldevan.Action

data class UpdateLocationPermission(val location: Location) : Action

data class UpdateNotificationPermission(val enabled: Boolean) : Action

data class UpdateCameraPermission(val camera: Camera) : Action

data class UpdateBluetoothPermission(val bluetooth: Bluetooth) : Action

data class SetGender(val gender: String?) : Action

data class SetAgeRange(val ageRange: String?) : Action

data class AddFavorite(val id: Int, val type: Int) : Action

data class RemoveFavorite(val id: Int, val type: Int) : Action

class ClearFavorite : Action

data class UpdateTicketTypes(val ticketTypes: Set<String>) : Action

data class SetCustomValue(val key: String, val value: String) : Action
