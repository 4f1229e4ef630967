package com.allevan.android.goevent.modules.ordering

interface ResultCallback<T> {
    fun onResult(result: T)
}
