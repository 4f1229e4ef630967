/*
 * Lists ordering vendors inside the view supplied by the base class, switching between a loading
 * shimmer, the list and an error view. onCreateView builds the list binding, starts the shimmer
 * and registers a network callback. onViewCreated then starts observeVendors and puts the binding
 * root into the base view. observeVendors subscribes to the shared repository's vendors LiveData
 * and asks the repository to fetch; each posted result reaches onVendorsResult, which picks the
 * state and fills the list. Regaining a network repeats the fetch, losing one shows the error
 * view, and onDestroy unregisters the callback and resets the shared ordering state.
 */
package com.allevan.android.goevent.modules.ordering

import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.allevan.android.goevent.gcframework.util.NetworkHelper
import com.allevan.android.goevent.gcframework.widget.StatefulView
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.modules.ordering.model.Vendor
import com.allevan.android.summerfest.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.pelvevik.androidcolocator.binding.ShimmerListBindingBase
import net.pelvevik.androidcolocator.listeners.VendorDetailListener
import net.pelvevik.androidcolocator.listeners.VendorListener
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.ordering.VendorAdapter
import net.pelvevik.androidcolocator.ordering.VendorCoordinator
import net.pelvevik.androidcolocator.ordering.VendorsViewModel
import net.pelvevik.androidcolocator.orderviewdata.VendorItemListModel

class OrderingVendorFragment : OrderingSubFragment() {

    private lateinit var dataBinding: ShimmerListBindingBase
    private lateinit var shimmerViewContainer: ShimmerFrameLayout
    private lateinit var statefulView: StatefulView

    private var adapter: VendorAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var viewModel: VendorsViewModel? = null
    private lateinit var coordinator: VendorCoordinator

    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    /**
     * Tapping a vendor row goes through the coordinator to that vendor's item list, while the
     * listener below opens the vendor's details. Both rely on coordinator, which onCreate sets
     * before any view or click exists.
     */
    private val vendorDetailListener = object : VendorListener {
        override fun onVendorClick(vendor: Vendor) {
            coordinator.showVendorItems(this@OrderingVendorFragment, vendor)
        }
    }

    private val vendorOrderListener = object : VendorDetailListener {
        override fun onVendorDetailClick(vendor: Vendor) {
            coordinator.showVendor(vendor)
        }
    }

    override val viewMetric: ViewMetric
        get() = ViewMetric.Ordering.vendorList()

    private fun observeVendors() {
        context?.let { c ->
            val repository = Ordering.OrderingState.getRepository(c)

            // Observing with the fragment as lifecycle owner stops delivery once the fragment is
            // destroyed.
            repository.getVendorsResult().observe(this, { r ->
                onVendorsResult(r)
            })

            // postValue lets the fetch callback run on any thread. The observer above still
            // receives the pair on the main thread.
            repository.fetchVendors { vendors, error ->
                repository.getVendorsResult().postValue(Pair(vendors, error))
            }
        }
    }

    enum class LoadState(val value: String) {
        LOADING("loading"),
        LOADED("loaded"),
        ERROR("error")
    }

    /**
     * Any non-empty error string wins over the vendor map, so Pair(map, "timeout") shows the error
     * view. A null pair, a null error or an empty error all count as loaded. The list is refilled
     * only when the map is non-null, so Pair(null, null) just hides the shimmer and shows the
     * existing list.
     */
    private fun onVendorsResult(result: Pair<HashMap<String, Vendor>?, String?>?) {

        if (result?.second?.isNotEmpty() == true) {
            applyState(LoadState.ERROR)
        } else {
            applyState(LoadState.LOADED)

            // The factory hands the fetched map to a new VendorsViewModel scoped to this fragment.
            result?.first?.let { vendors ->
                viewModel = ViewModelProviders.of(
                    this, object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            @Suppress("UNCHECKED_CAST")
                            return VendorsViewModel(vendors) as T
                        }
                    }
                ).get(VendorsViewModel::class.java)

                // The list data is the view model's map values as a list, or an empty list when
                // the view model holds no vendors.
                updateAdapter(VendorItemListModel(viewModel?.vendors?.value?.values?.toList() ?: listOf()))

                // Hands the same fetched map to the base class's orderingConfig.
                orderingConfig.setVendors(vendors)
            }
        }
    }

    /**
     * LOADING only hides the error view and starts the shimmer. It does not change the list's
     * visibility, so the list keeps whatever state the last result left it in.
     */
    private fun applyState(state: LoadState) {
        when (state) {
            LoadState.LOADED -> {
                statefulView.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                shimmerViewContainer.stopShimmer()
                shimmerViewContainer.visibility = View.GONE
            }
            LoadState.LOADING -> {
                statefulView.visibility = View.GONE
                shimmerViewContainer.startShimmer()
            }
            LoadState.ERROR -> {
                shimmerViewContainer.stopShimmer()
                shimmerViewContainer.visibility = View.GONE
                statefulView.setState(StatefulView.STATE_ERROR)
                statefulView.visibility = View.VISIBLE
                // The list is hidden on error; the loaded state makes it visible again.
                recyclerView?.visibility = View.GONE
            }
        }
    }

    private fun updateAdapter(data: VendorItemListModel) {
        // Rows reach the RecyclerView through the binding's list model; notifying the adapter then
        // redraws them.
        dataBinding.setListModel(data)
        adapter?.notifyDataSetChanged()
    }

    private fun updateMenuTitle() {
        context?.let { context ->
            menuBar?.apply {
                getRightMenuButton()?.visibility = View.VISIBLE
                val title = ConfigManager.getInstance(context)
                    .getString(ConfigManager.StringKey.ordering_majority_ordering_title)
                setCenteredText(context, title)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // navigator comes from the base class. The coordinator is built here, before onCreateView
        // attaches the listeners that use it.
        coordinator = VendorCoordinator(navigator)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class's view, with the cart footer, is the fragment's view; the vendor list
        // goes into its container through setContentView.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        dataBinding = DataBindingUtil.inflate(
            inflater, R.layout.ordering_vendor_view, null, false
        )

        // The activity, not the fragment, serves as the lifecycle owner for the binding's LiveData
        // observations.
        dataBinding.lifecycleOwner = activity
        shimmerViewContainer = dataBinding.shimmerViewContainer
        statefulView = dataBinding.statefulView

        val configManager = ConfigManager.getInstance(context)

        statefulView.setImageResources("ordering_no_internet_connection_icon")
        statefulView.setErrorTitle(configManager.getString(50701))
        statefulView.setErrorSubtitle(configManager.getString(250075))

        // The shimmer runs from the start and stays until the first result or a network loss
        // changes the state.
        applyState(LoadState.LOADING)

        adapter = VendorAdapter(
            vendorListener = vendorDetailListener, detailListener = vendorOrderListener
        )

        recyclerView = dataBinding.placeholderList
        recyclerView?.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(
                it.context, RecyclerView.VERTICAL, false
            )
            it.setHasFixedSize(false)
            it.isNestedScrollingEnabled = false
        }

        updateMenuTitle()

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // ConnectivityManager delivers callbacks off the main thread, so each callback
            // launches on the main dispatcher. Views may be changed and LiveData observed only
            // there.
            private val scope = CoroutineScope(Job() + Dispatchers.Main)

            // A regained network repeats the subscribe-and-fetch step in observeVendors.
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                scope.launch {
                    observeVendors()
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                scope.launch {
                    // Losing a network shows the error view even if a list is already loaded.
                    applyState(LoadState.ERROR)
                }
            }
        }

        context?.let {
            NetworkHelper.registerNetworkCallback(it, networkCallback)
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops network events from reaching a destroyed fragment; the shared
        // OrderingState is reset afterwards.
        context?.let {
            NetworkHelper.unregisterNetworkCallback(it, networkCallback)
        }
        Ordering.OrderingState.reset()
    }

    override fun onFragmentActive() {
        super.onFragmentActive()
        updateMenuTitle()
    }

    override fun onResume() {
        super.onResume()
        updateMenuTitle()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fetching starts only here, once the binding views used by applyState exist.
        // setContentView then places the list inside the view returned by the base class.
        observeVendors()
        setContentView(dataBinding.root)
    }
}
