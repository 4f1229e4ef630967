/*
 * Shows a PTForm passed in the fragment arguments and hands it back to the host once submitted.
 * onViewCreated reads the form and an optional cache namespace, switches to the progress state and
 * queues showForm. showForm restores cached values into the form, binds it with the view model's
 * style, applies the background image and submit button styling, and wires the submit click. On
 * submit the form is saved to the cache, checked item by item, and if the check passes, a FormHost
 * activity and fragments are told about it. The form the view still holds is also saved when the
 * view is destroyed.
 */
package com.telrenia.module.formmodule.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.allevan.android.summerfest.R
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.media.PTMediaTarget
import kotlinx.coroutines.runBlocking

class FormFragment : PTBaseFragment() {

    /**
     * Stays null when no CACHE_NAMESPC argument is given; every restore and save then does nothing
     * through the safe call.
     */
    private var formSource: FormCache? = null

    /**
     * Starts with a single FormItemHandler; fillFormItems asks every handler about every item, so
     * each added handler adds a check per item.
     */
    private val handlers: ArrayList<FormItemHandler> = arrayListOf(FormItemHandler())

    fun showForm(form: PTForm) = onUI {
        val viewModel = getConfiguredViewModel(FormViewModel::class.java, null)

        val style = viewModel.getStyleTemplate()

        // Leaves the progress state set in onViewCreated, showing the form and the submit button.
        updateProgressViews(false)

        // Blocks until the cache has restored the form, so the bind below sees the restored
        // values.
        runBlocking { formSource?.restore(form) }

        requireView().findViewById<PTFormView>(R.id.formView).bind(form, style)

        style?.backgroundImage()?.let { imageName ->
            PTCore.core.mediaLoader()
                .load(imageName, PTMediaTarget.MatchView(requireView().findViewById<LinearLayout>(R.id.layout)))
                .asDrawable().get({ requireView().findViewById<LinearLayout>(R.id.layout).background = it })
        }

        // If the let yields null, including when the style has no submit button, the elvis branch
        // gives the button the default submit label instead.
        style?.submitButton()?.let {
            it.styleButton(requireView().findViewById(R.id.submitBtn))
        } ?: run {
            requireView().findViewById<Button>(R.id.submitBtn).setText(R.string.submit)

        }

        requireView().findViewById<Button>(R.id.submitBtn).setOnClickListener {
            submitForm(form)
        }

    }

    private fun submitForm(form: PTForm) {
        // Saving comes before the check, so the cache keeps the entered values even when
        // submission stops.
        runBlocking { formSource?.save(form) }
        if (fillFormItems(form)) {
            // One callback is shared between the activity and the fragment list, so each FormHost
            // gets the same form.
            val setForm: (FormHost) -> Unit = { it.onFormSubmitted(form) }

            (activity as? FormHost)?.let { formHost ->
                setForm(formHost)
            }

            activity?.supportFragmentManager?.fragments?.let {
                fragmentList -> checkFragments(setForm, fragmentList, FormHost::class.java)
            }
        }
    }

    private fun updateProgressViews(isProgress: Boolean) {
        // The two states are exclusive: either the progress bar alone is visible, or the form and
        // the button are.
        if (isProgress) {
            requireView().findViewById<PTFormView>(R.id.formView).visibility = View.GONE
            requireView().findViewById<Button>(R.id.submitBtn).visibility = View.GONE
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressView).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<PTFormView>(R.id.formView).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.submitBtn).visibility = View.VISIBLE
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressView).visibility =
                View.GONE
        }
    }

    // Returns true when no handler reported a text for any of the form's items.
    private fun fillFormItems(form: PTForm): Boolean {
        var isEverythingSet = true
        form.items().forEach { item ->
            handlers.forEach { handler ->
                val text = handler.textFor(item)
                // Each reported text marks the form as incomplete and is added to the form view
                // for that item; with three items and text only for the second, one entry is added
                // and false is returned.
                text?.let {
                    isEverythingSet = false
                    requireView().findViewById<PTFormView>(R.id.formView).addItem(item, it)
                }
            }
        }

        return isEverythingSet
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_form, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        runBlocking {
            // Hands over whatever form the view still holds when the fragment's view is destroyed;
            // nothing happens if the view is already gone.
            view?.findViewById<PTFormView>(R.id.formView)?.form?.let {
                formSource?.save(it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form is read under "FORM"; if it is missing, showForm is never called and the
        // progress bar stays visible.
        val form = arguments!!.getParcelable<PTForm>("FORM")
        arguments!!.getString("CACHE_NAMESPC")?.let {
            formSource = FormCache(it)
        }

        updateProgressViews(true)

        form?.let {
            onUI { showForm(it) }
        }
    }

}
