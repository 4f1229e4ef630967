package net.pelvevik.androidcolocator.freeticket

import android.content.Context
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.allevan.android.goevent.goframework.manager.ConfigManager

/**
 * State of the free ticket screen, shared by the fragments of one activity.
 */
class FreeTicketViewModel : ViewModel() {

    val isLoading = ObservableBoolean(false)
    val loadingText = ObservableField<String>()

    /**
     * Takes the texts from the project config (110 is the loading text).
     */
    fun initialize(context: Context) {
        loadingText.set(ConfigManager.getInstance(context).getString(110))
    }
}
