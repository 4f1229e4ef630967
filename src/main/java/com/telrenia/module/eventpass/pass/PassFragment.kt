/*
 * Shows an event pass whose images arrive through the view model. onActivityCreated assigns
 * viewModel and binds three LiveData streams through wrap, which sends failures to showError.
 * onViewCreated fetches the style template and applies it, which sets up the scanner button, the
 * spinner, a layout listener and optional swipe dismissal. The onUI block reads the lateinit
 * viewModel, which is assigned only in onActivityCreated, so that block must run after
 * onActivityCreated.
 */
package com.telrenia.module.eventpass.pass

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.Observer

import com.telrenia.module.eventpass.models.DataWrapper
import com.telrenia.module.eventpass.models.PTEventPassTemplate
import com.telrenia.module.eventpass.models.PositionedBitmap
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.error

import com.allevan.android.summerfest.R

class PassFragment : PTBaseFragment() {

    internal lateinit var viewModel: PassViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = getConfiguredViewModel(PassViewModel::class.java, null)

        // The drawable replaces the layout root's background. The !! throws if there is no view,
        // but observers tied to viewLifecycleOwner are removed when the view is destroyed.
        viewModel.backgroundData.observe(viewLifecycleOwner, wrap { background: Drawable ->
            view?.findViewById<LinearLayout>(R.id.layout)!!.background = background
        })

        // A delivered bitmap ends the loading state started in applyConfiguration, then both the
        // activity and any matching fragments get onLoaded().
        viewModel.frameData.observe(viewLifecycleOwner, wrap { bitmap: Bitmap ->
            view?.findViewById<PTPassView>(R.id.eventpassView)!!.setBackground(bitmap)

            setLoading(false)

            (activity as? PassListener)?.onLoaded()
            // A null activity or fragment list skips only the fragment notification, because the
            // activity call above has already run.
            activity?.supportFragmentManager?.fragments?.let { fragments ->
                checkFragments({ target: PassListener -> target.onLoaded() }, fragments, PassListener::class.java)
            }
        })

        // The positioned barcode is handed to the pass view separately from the frame bitmap.
        viewModel.barcodeData.observe(viewLifecycleOwner, wrap { barcode: PositionedBitmap ->
            view?.findViewById<PTPassView>(R.id.eventpassView)!!.setBarcode(barcode)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_eventpass, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onUI {
            viewModel.getStyleTemplate()?.let { applyConfiguration(it) }
        }

        // If either the activity's or a fragment's onScanRequested() returns true, the scan counts as
        // handled; a null activity or fragment list counts as unhandled.
        this.view?.findViewById<ImageButton>(R.id.scannerButton)!!.setOnClickListener {
            // The parent is only notified when neither the activity nor a fragment handles the scan
            if ((activity as? PassListener)?.onScanRequested() == true ||
                activity?.supportFragmentManager?.fragments?.let { fragments ->
                    checkFragmentsFlow({ target: PassListener -> target.onScanRequested() }, fragments, PassListener::class.java)
                } == true) {
                // Do nothing
            } else {
                notifyParentScanner()
            }
        }
    }

    private fun applyConfiguration(config: PTEventPassTemplate) {
        // Without a scanner, the button is hidden and takes no layout space. With one, it is
        // shown, and it is styled only when the scanner template has a scan button entry.
        if (!config.hasScanner()) {
            view?.findViewById<ImageButton>(R.id.scannerButton)!!.visibility = View.GONE
        } else {
            view?.findViewById<ImageButton>(R.id.scannerButton)!!.visibility = View.VISIBLE
            config.scannerTemplate?.scanButton?.also { template ->
                template.styleButton(view?.findViewById<ImageButton>(R.id.scannerButton)!!)
            }
        }

        // The spinner stays visible until frameData delivers or an error arrives through wrap.
        setLoading(true)

        view?.findViewById<PTPassView>(R.id.eventpassView)!!.run {
            // Global layout callbacks fire once the view tree has been laid out and widths and
            // heights are known. The listener receives the observer it is registered on, the pass
            // view, this fragment and the config.
            viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(viewTreeObserver, this, this@PassFragment, config))
        }

        if (config.allowSwipeDownToDismiss) {
            view?.findViewById<PTPassView>(R.id.eventpassView)!!.run {
                // Touches on the pass view go to a PassDialog, whose dismiss notifies the activity
                // and any PassListener fragments. context!! throws if the fragment is detached.
                setOnTouchListener(PassDialog(this@PassFragment, this@PassFragment.context!!))
            }
        }
    }

    /**
     * Does nothing when there is no parent fragment or the parent is not a ScannerHost.
     */
    private fun notifyParentScanner() {
        (parentFragment as? ScannerHost)?.showScanner(true)
    }

    /**
     * Hides the spinner first so that a failure does not leave it showing, then shows the message
     * in a long toast and logs the throwable.
     */
    private fun showError(e: Throwable) {
        setLoading(false)
        Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
        error(e)
    }

    /**
     * Adapts a typed success handler to DataWrapper observers. A successful wrapper must carry
     * data and a failed one an error, or !! throws. For example, a failed wrapper holding an
     * exception with message "timeout" hides the spinner, toasts "timeout" and logs the exception.
     */
    private fun <T> wrap(success: (T) -> Unit): Observer<DataWrapper<T>> {
        return Observer { wrapper ->
            if (wrapper.isSuccessful) success(wrapper.data!!) else showError(wrapper.error!!)
        }
    }

    private fun setLoading(loading: Boolean) {
        // GONE rather than INVISIBLE means the hidden spinner takes no layout space.
        view?.findViewById<ProgressBar>(R.id.progressView)!!.visibility = when {
            loading -> View.VISIBLE
            else -> View.GONE
        }
    }
}
