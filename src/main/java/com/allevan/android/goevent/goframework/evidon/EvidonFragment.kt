/*
 * Shows a list of consent vendors with a submit button, and saves the chosen ones before closing
 * the host activity. The provider is created in onAttach and the views and adapter in
 * onViewCreated, so the adapter always reads vendors and acceptedVendors from an initialized
 * provider. Pressing submit hides the list behind a progress view and saves the adapter's
 * selection in a lifecycle-bound coroutine. It then finishes the activity, or on an exception
 * brings the list back.
 */
package com.allevan.android.goevent.goframework.evidon

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.summerfest.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EvidonFragment : Fragment() {
  /**
   * Set in onAttach, which the fragment lifecycle runs before onViewCreated reads it; reading it
   * earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var consentProvider: ConsentProvider

  private lateinit var progressView: View
  private lateinit var recyclerView: RecyclerView
  private lateinit var submitBtn: Button
  private lateinit var adapter: VendorAdapter

  override fun onAttach(context: Context) {
    super.onAttach(context)
    consentProvider = ConsentProvider.from(context)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.evidon_view, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    progressView = view.findViewById(R.id.progress_view)
    recyclerView = view.findViewById(R.id.recycler_view)
    submitBtn = view.findViewById(R.id.submit_button)

    // Starts in the list state, so the vendors and button are visible until a save begins.
    showLoading(false)

    adapter = VendorAdapter(
      manager = ConfigManager.getInstance(view.context),
      vendors = consentProvider.vendors,
      acceptedVendors = consentProvider.acceptedVendors
    )

    recyclerView.adapter = adapter

    // The button label comes from ConfigManager by numeric key rather than from Android string
    // resources.
    submitBtn.text = ConfigManager.getInstance(view.context).getString(501611)
    submitBtn.setOnClickListener(::onSubmitClicked)
  }

  private fun onSubmitClicked(view: View) {
    updateVendors()
  }

  private fun showLoading(loading: Boolean) {
    if (loading) {
      progressView.visibility = View.VISIBLE
      recyclerView.visibility = View.GONE
      submitBtn.visibility = View.GONE
    } else {
      progressView.visibility = View.GONE
      recyclerView.visibility = View.VISIBLE
      submitBtn.visibility = View.VISIBLE
    }
  }

  private fun updateVendors() {
    // Hides the list and button first so the selection cannot be submitted a second time while the
    // save is running.
    showLoading(true)



    // Bound to the fragment's lifecycle, so the save coroutine is cancelled if the fragment is
    // destroyed first.
    lifecycleScope.launch(Dispatchers.Main) {
      try {
        // Suspends until the selection is saved; if it throws, finish is skipped and the catch
        // restores the list so the user can submit again.
        consentProvider.saveConsent(adapter.getSelectedVendors(), this)

        // activity is null once the fragment is detached, and then nothing is finished.
        activity?.finish()
      } catch (exception: Exception) {
        showLoading(false)
      }
    }
  }
}
