package com.allevan.android.goevent.modules.store.substate

enum class Camera { AUTHORIZED, DENIED }
