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

import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.GOBlurModalActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.summerfest.R

import net.pelvevik.androidcolocator.binding.c2

class ProjectLoaderFragment : GOBaseFragment() {
    private fun openRequestedProject() {
        // Throws if the activity extras lack the args bundle, since the cast is not nullable.
        val requestedProject = (lifecycleActivity?.intent?.extras?.let {
            it["com.allevan.android.goevent.activity.EXTRA_ARGS"]
        } as Bundle).getString("project")

        // An unknown or missing project name is looked up as an empty string.
        MultiProjectManager.findProjectPair(requestedProject.orEmpty()).let { projectPair ->
            context?.let {
                // Switch only when the requested project differs from the current one; otherwise
                // close the selection screen and this activity.
                if (projectPair?.first != MultiProjectManager.getProjectPath()) {
                    MultiProjectManager.updateProjectSelection(it, projectPair?.first, projectPair?.second)
                } else {
                    net.pelvevik.androidcolocator.s1.a.b(it).d(
                        Intent("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_SELECTION_CLOSE")
                    )
                    lifecycleActivity?.finish()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<c2>(inflater, R.layout.progressbar, container, false)
        binding.d0(ConfigManager.getInstance(context).getString(110))

        (lifecycleActivity as? GOBlurModalActivity)?.setBlurColor(Color.BLACK)

        return binding.D()
    }

    private val otaReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // Only a finished subproject update triggers a reload, which the selection screen
            // listens for.
            if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED_SUBPROJECT", false)) {
                val reloadIntent = Intent("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_RELOAD")
                net.pelvevik.androidcolocator.s1.a.b(context).d(reloadIntent)
                lifecycleActivity?.finish()
            }
        }
    }

    /**
     * Unregisters the receiver added in onViewCreated so it does not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        net.pelvevik.androidcolocator.s1.a.b(requireContext())
            .e(otaReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered before the project is opened so the completion broadcast from the update is
        // not missed.
        net.pelvevik.androidcolocator.s1.a.b(requireContext()).c(
            otaReceiver,
            IntentFilter("com.allevan.android.goevent.gcframework.action.OTA")
        )

        openRequestedProject()
    }
}
