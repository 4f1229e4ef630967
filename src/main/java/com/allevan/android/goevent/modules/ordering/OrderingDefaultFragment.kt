package com.allevan.android.goevent.modules.ordering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.OrderingLandingBinding

/**
 * The ordering landing page shown until ordering is confirmed: what ordering offers, and a button
 * that opens the info given through setOnInfoClickListener.
 */
class OrderingDefaultFragment : GOBaseFragment() {

    private var infoClickListener: ((View) -> Unit)? = null

    /**
     * May be set before the view exists; the button reads it on each tap.
     */
    fun setOnInfoClickListener(listener: (View) -> Unit) {
        infoClickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<OrderingLandingBinding>(
            inflater, R.layout.ordering_landing_view, container, false
        )
        binding.actionButton.setOnClickListener { v -> infoClickListener?.invoke(v) }
        return binding.root
    }
}
