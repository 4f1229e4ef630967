package com.welredor.android.common

/**
 * Holds the state of one caller; StateHolderFactory gives each caller a new one.
 */
class StateHolder
