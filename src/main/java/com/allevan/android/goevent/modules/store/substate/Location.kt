package com.allevan.android.goevent.modules.store.substate

enum class Location { ALWAYS, DENIED }
