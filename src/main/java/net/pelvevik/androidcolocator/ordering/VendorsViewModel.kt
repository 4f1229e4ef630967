package net.pelvevik.androidcolocator.ordering

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.allevan.android.goevent.modules.ordering.model.Vendor

/**
 * Holds the fetched vendors by id for the vendor list.
 */
class VendorsViewModel(vendors: Map<String, Vendor>) : ViewModel() {
    val vendors: LiveData<Map<String, Vendor>> = MutableLiveData(vendors)
}
