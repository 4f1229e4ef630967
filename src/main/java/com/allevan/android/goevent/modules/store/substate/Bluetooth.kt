package com.allevan.android.goevent.modules.store.substate

enum class Bluetooth { ON, OFF }
