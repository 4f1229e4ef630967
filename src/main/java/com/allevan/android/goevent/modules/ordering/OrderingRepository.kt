package com.allevan.android.goevent.modules.ordering

import androidx.lifecycle.MutableLiveData
import com.allevan.android.goevent.modules.ordering.model.Vendor

/**
 * Vendors from the ordering backend, with the last result (vendors or error text) kept for the
 * screens that observe it.
 */
class OrderingRepository(val client: OrderingClient) {
    private val vendorsResult = MutableLiveData<Pair<HashMap<String, Vendor>?, String?>>()

    fun getVendorsResult() = vendorsResult

    fun fetchVendors(callback: (HashMap<String, Vendor>?, String?) -> Unit) {
        client.fetchVendors(callback)
    }
}
