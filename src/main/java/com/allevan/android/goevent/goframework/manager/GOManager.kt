package com.allevan.android.goevent.goframework.manager

/**
 * A service that the application hands out by name (getGoeventService).
 */
interface GOManager
