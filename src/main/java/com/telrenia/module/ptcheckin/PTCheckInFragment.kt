/*
 * Shows a check-in screen for the module id passed in the fragment arguments, filling its image,
 * background, title and subtitle from what PTCheckInViewModel.load returns. Tapping anywhere on
 * the root view dismisses through the hosting activity and fragments that are CheckInHost. When
 * tap2Dismiss is set, the tap also finishes them. After the content is applied, a positive dur
 * posts closeAction on the fragment's handler so the check-in finishes by itself.
 */
package com.telrenia.module.ptcheckin

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.media.PTMediaTarget

class PTCheckInFragment: PTBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checkin, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments bundle and module_id are required, and a missing one throws here; a
        // missing dur reads as 0 and a missing tap2Dismiss as false.
        val args = arguments!!
        val moduleId = args.getString("module_id")!!
        val dur = args.getLong("dur")
        val tap2Dismiss = args.getBoolean("tap2Dismiss", false)
        // The custom factory lets the view model take moduleId through its constructor.
        val viewModel = getConfiguredViewModel(PTCheckInViewModel::class.java, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = PTCheckInViewModel(moduleId) as T
        })

        view.setOnClickListener {
            activity?.let {
                if (it is CheckInHost) {
                    it.dismiss()
                }
            }

            // The same dismiss is handed to checkFragments for the activity's fragments, with
            // CheckInHost as the target type.
            activity?.supportFragmentManager?.fragments?.let { fragments ->
                checkFragments({ host: CheckInHost -> host.dismiss() }, fragments, CheckInHost::class.java)
            }

            if (tap2Dismiss) {
                activity?.let {
                    if (it is CheckInHost) {
                        it.finish()
                    }
                }

                activity?.supportFragmentManager?.fragments?.let { fragments ->
                    checkFragments({ host: CheckInHost -> host.finish() }, fragments, CheckInHost::class.java)
                }
            }
        }
        
        onUI(
                viewModel::load,
                {
                    it.aqImg?.img?.let { url ->
                        ml().load(url, PTMediaTarget.Into(requireView().findViewById<ImageView>(R.id.img))).asDrawable()
                    }

                    it.bg?.img?.let { url ->
                        ml().load(url, PTMediaTarget.Into(requireView().findViewById<ImageView>(R.id.bg))).asDrawable()
                    }

                    it.title?.let { txt -> txt.applyTo(view.findViewById<TextView>(R.id.title)) }
                    it.subtitle?.let { txt -> txt.applyTo(view.findViewById<TextView>(R.id.subtitle)) }

                    handler.removeCallbacks(ActionRunnable(closeAction))

                    // A dur of 0 or less leaves the check-in open until tapped. With dur 5000,
                    // closeAction runs after five seconds, because postDelayed counts
                    // milliseconds.
                    if (dur > 0) {
                        handler.postDelayed(ActionRunnable(closeAction), dur)
                    }
                }
        )
    }

    /**
     * Created at construction, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private val handler = Handler()

    // Closes the check-in on the hosting activity and fragments once the display duration has passed.
    val closeAction: ()->Unit = {
        activity?.let {
            if (it is CheckInHost) {
                it.finish()
            }
        }
        activity?.supportFragmentManager?.fragments?.let { fragments ->
            checkFragments({ host: CheckInHost -> host.finish() }, fragments, CheckInHost::class.java)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
