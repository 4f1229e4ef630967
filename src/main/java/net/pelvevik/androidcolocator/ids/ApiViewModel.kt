/*
 * Hands UI code the event API from the PTCore singleton's core, asking the core again on each call
 * rather than caching it.
 */
package net.pelvevik.androidcolocator.ids

import androidx.lifecycle.ViewModel
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi

class ApiViewModel : ViewModel() {
    fun getApi(): PTApi = PTCore.core.getApiForEvent()
}
