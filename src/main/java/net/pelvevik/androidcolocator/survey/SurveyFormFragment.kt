/*
 * Shows a survey form, or a "survey already taken" panel when the loaded result carries completion
 * info. On view creation it reads two required string arguments, builds the view model through the
 * nested factory, adds a child form fragment that loads templates through the view model's
 * fetcher, observes the survey result and then starts loading. A submitted form goes to the view
 * model for upload. Both submission and the completed panel's button then notify the host activity
 * when it implements CompletionListener and pass the fragment manager's fragments to
 * checkFragments.
 */
package net.pelvevik.androidcolocator.survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telrenia.module.formmodule.form.FormFragment
import com.telrenia.module.formmodule.form.FormHost
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptcore.models.PTResult
import net.pelvevik.androidcolocator.formfactory.createFormFragment
import net.pelvevik.androidcolocator.surveydata.SurveyCompletedInfo
import net.pelvevik.androidcolocator.surveydata.SurveyFormResult
import com.allevan.android.summerfest.R

class SurveyFormFragment : PTBaseFragment(), FormHost {
    /**
     * Assigned in onViewCreated before the observer is registered, so showSurveyForm can always
     * reach it.
     */
    private lateinit var formFragment: FormFragment

    private lateinit var vm: SurveyViewModel

    /**
     * Swaps the form container for the completed panel. Title and message are nullable, so a
     * missing one sets null text and leaves that TextView empty; the button text is always set.
     */
    private fun showCompletedState(completedInfo: SurveyCompletedInfo) {
        requireView().findViewById<FrameLayout>(R.id.formContainer).apply {
            visibility = View.GONE
        }

        requireView().findViewById<LinearLayout>(R.id.surveyTakenContainer).apply {
            visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.surveyTakenTitle).apply {
            text = completedInfo.title?.text
        }

        requireView().findViewById<TextView>(R.id.surveyTakenText).apply {
            text = completedInfo.message?.text
        }

        requireView().findViewById<Button>(R.id.surveyTakenBtn).apply {
            text = completedInfo.buttonText.text
        }
    }

    /**
     * Logs the failure and shows the throwable's toString in a long toast; the form stays as it
     * was.
     */
    private fun showLoadError(throwable: Throwable) = error(throwable, "Error while loading Survey").also {
        Toast.makeText(context, "Error while loading survey: $throwable", Toast.LENGTH_LONG).show()
    }

    /**
     * A null completedInfo means the survey is still open and the form is shown; any non-null
     * value skips the form entirely.
     */
    private fun showSurveyForm(surveyForm: SurveyFormResult) {
        verbose("Showing surveys form: $surveyForm")

        val completedInfo = surveyForm.completedInfo

        if (completedInfo == null) {
            formFragment.showForm(surveyForm.form)
        } else {
            showCompletedState(completedInfo)
        }
    }

    /**
     * Called through FormHost. The upload is only queued here, so listeners are notified at once
     * rather than after the answers reach the server.
     */
    override fun onFormSubmitted(form: PTForm) {
        vm.submitSurvey(form)

        // Tell the host activity and any listening fragments that the survey is done.
        val onCompleted: (CompletionListener) -> Unit = { it.onCompleted() }
        val hostActivity = activity
        if (hostActivity is CompletionListener) {
            onCompleted(hostActivity)
        }

        // If the fragment is detached, activity is null and no fragments are notified.
        activity?.supportFragmentManager?.fragments?.let { fragments ->
            checkFragments(onCompleted, fragments, CompletionListener::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_survey_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each requireNotNull throws IllegalArgumentException, so whoever creates this fragment
        // must supply both "CONFIG_ID" and "PLATFORM_SURVEY_ID".
        val args = requireNotNull(arguments)
        val moduleConfigId = args.getString("CONFIG_ID")
        val eventPlatformSurveyId = args.getString("PLATFORM_SURVEY_ID")
        requireNotNull(moduleConfigId)
        requireNotNull(eventPlatformSurveyId)

        // The factory carries the two ids into the view model's constructor.
        vm = getConfiguredViewModel(
            SurveyViewModel::class.java, SurveyViewModelFactory(moduleConfigId, eventPlatformSurveyId)
        )

        val core = PTCore.hub()

        formFragment = core.createFormFragment(fetcher = vm.templateFetcher)

        // Commit is asynchronous, so the child fragment is attached after this method returns.
        childFragmentManager.beginTransaction().apply {
            add(R.id.formContainer, formFragment)
            commit()
        }

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed. Loading is
        // ignored and leaves the current UI unchanged.
        vm.getSurveyResults().observe(viewLifecycleOwner, Observer { result ->
            verbose("Survey result: $result")

            when (result) {
                is PTResult.Data -> showSurveyForm(result.data)
                is PTResult.Error -> showLoadError(result.error)
                is PTResult.Loading -> Unit
            }
        })

        // Each call to onViewCreated starts a new fetch, for example when the fragment returns
        // from the back stack.
        vm.loadSurveyForm()

        // Sends the same completion notice as a submission but submits nothing.
        view.findViewById<Button>(R.id.surveyTakenBtn).apply {
            setOnClickListener {
                val onCompleted: (CompletionListener) -> Unit = { it.onCompleted() }
                val hostActivity = activity
                if (hostActivity is CompletionListener) {
                    onCompleted(hostActivity)
                }

                activity?.supportFragmentManager?.fragments?.let { fragments ->
                    checkFragments(onCompleted, fragments, CompletionListener::class.java)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Ignores modelClass and always builds a SurveyViewModel, with an unchecked cast to T.
     */
    class SurveyViewModelFactory(
        private val moduleConfigId: String, private val eventPlatformSurveyId: String
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SurveyViewModel(moduleConfigId, eventPlatformSurveyId) as T
        }
    }
}
