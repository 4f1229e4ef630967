/*
 * Shows a progress screen while switching to the project named in the hosting activity's launch
 * extras. After the view is created, it registers a local OTA receiver and then resolves the
 * requested project. A different project goes to MultiProjectManager.updateProjectSelection, while
 * the already active one closes the selection screen by broadcast and finishes the activity. The
 * receiver ends the flow when an OTA broadcast marks a subproject as finished, by broadcasting a
 * project reload and finishing the activity; it is unregistered along with the view.
 */
package com.allevan.android.goevent.modules.multiproject

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.GOBlurModalActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.summerfest.R

import net.pelvevik.androidcolocator.binding.SingleTextBinding

class ProjectLoaderFragment : GOBaseFragment() {
    private fun openRequestedProject() {
        // If the activity, intent, extras or EXTRA_ARGS entry is missing, the cast to Bundle
        // throws; a missing project key becomes an empty string below.
        val requestedProject = (activity?.intent?.extras?.let {
            it["com.allevan.android.goevent.activity.EXTRA_ARGS"]
        } as Bundle).getString("project")

        MultiProjectManager.findProjectPair(requestedProject.orEmpty()).let { projectPair ->
            context?.let {
                // When no pair is found, a null first is compared with the current path and, if
                // they differ, nulls are passed on.
                if (projectPair?.first != MultiProjectManager.projectPath) {
                    MultiProjectManager.updateProjectSelection(it, projectPair?.first, projectPair?.second)
                } else {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(
                        Intent("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_SELECTION_CLOSE")
                    )
                    activity?.finish()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<SingleTextBinding>(inflater, R.layout.progressbar, container, false)
        binding.setText(ConfigManager.getInstance(context).getString(110))

        (activity as? GOBlurModalActivity)?.setBlurColor(Color.BLACK)

        return binding.root
    }

    private val otaReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED_SUBPROJECT", false)) {
                val reloadIntent = Intent("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_RELOAD")
                LocalBroadcastManager.getInstance(context).sendBroadcast(reloadIntent)
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(otaReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered before openRequestedProject so that OTA broadcasts following a selection
        // change are caught.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            otaReceiver,
            IntentFilter("com.allevan.android.goevent.gcframework.action.OTA")
        )

        openRequestedProject()
    }
}
