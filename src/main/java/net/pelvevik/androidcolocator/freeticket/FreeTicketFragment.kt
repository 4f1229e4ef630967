/*
 * Inflates the free-ticket layout, binds it to a view model scoped to the host activity, then
 * initializes that view model with the fragment's context once the view exists.
 */
package net.pelvevik.androidcolocator.freeticket

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.allevan.android.goevent.goframework.GOBaseFragment

import net.pelvevik.androidcolocator.binding.FreeTicketBinding

class FreeTicketFragment : GOBaseFragment() {

    lateinit var freeTicketViewModel: FreeTicketViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        val binding = FreeTicketBinding.inflate(inflater, container, false)
        
        activity?.let {
            // Using the activity as owner lets fragments of that activity share one view model
            // instance.
            freeTicketViewModel = ViewModelProvider(it).get(FreeTicketViewModel::class.java)

            binding.viewModel = freeTicketViewModel

        }

        // Returned even when activity was null, leaving the binding without a view model.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This relies on onCreateView having set freeTicketViewModel, which happens only when
        // activity was non-null.
        context?.let { freeTicketViewModel.initialize(it) }
    }

}
