/*
 * A base fragment that gives subclasses three services: callbacks delivered to the host activity
 * and to every other fragment in the activity's fragment tree that implements a given interface,
 * coroutine launches tied to a per-fragment SupervisorJob on the main dispatcher, and view-model
 * lookup that attaches a fetcher from the arguments. The job is created in onCreate and cancelled
 * in onDestroy, so the onUI helpers only run work between those two calls. onStart uses the tree
 * walk to report a screen view named after the concrete subclass.
 */
package com.telrenia.module.ptcore.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.logging.debug
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.media.PTMediaLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.ReceiveChannel

open class PTBaseFragment : Fragment() {

    /**
     * The walk is depth-first. Each fragment is tested first and then its children are searched,
     * so nested matches are called too. This fragment is skipped, but its children are still
     * visited.
     */
    fun <Listener> checkFragments(
        f: (Listener) -> Unit,
        fs: List<Fragment>,
        clazz: Class<Listener>
    ) {
        fs.forEach { innerFragment ->
            if (innerFragment != this && clazz.isAssignableFrom(innerFragment.javaClass)) {
                f.invoke(clazz.cast(innerFragment)!!)
            }
            val innerFragments = innerFragment.childFragmentManager.fragments
            checkFragments(f, innerFragments, clazz)
        }
    }

    // Walks the fragment tree and stops as soon as a listener reports the event as handled
    fun <Listener> checkFragmentsFlow(
        f: (Listener) -> Boolean,
        fs: List<Fragment>,
        clazz: Class<Listener>
    ): Boolean {
        fs.forEach { innerFragment ->
            if (innerFragment != this && clazz.isAssignableFrom(innerFragment.javaClass)) {
                if (f.invoke(clazz.cast(innerFragment)!!))
                    return true
            }
            val innerFragments = innerFragment.childFragmentManager.fragments
            // A hit in a nested subtree ends the whole walk. If a child of the first fragment
            // returns true, later top-level fragments are never checked.
            if (checkFragmentsFlow(f, innerFragments, clazz))
                return true
        }
        return false
    }

    /**
     * Because this is lateinit, reading coroutineContext before onCreate throws.
     */
    private lateinit var job: Job

    protected fun ml(): PTMediaLoader = core.mediaLoader()

    protected val core: PTCore = PTCore.core

    /**
     * The getter rebuilds the context on every read, so a launch after onDestroy gets the
     * cancelled job and never runs its body.
     */
    private val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a SupervisorJob, one failing launch does not cancel the other launches.
        job = SupervisorJob()
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The activity is notified first, then each matching fragment in the tree.
        val notifyEvent: (IPTScreenEvents) -> Unit = { it.onScreenViewed(this.javaClass.simpleName) }

        (activity as? IPTScreenEvents)?.let { notifyEvent.invoke(it) }
        (activity?.supportFragmentManager?.fragments)?.let {
            this.checkFragments(
                notifyEvent,
                it,
                IPTScreenEvents::class.java
            )
        }
    }

    /**
     * The activity gets the first chance to handle the event; the tree is searched only if it
     * returns false. With no activity attached the result is false.
     */
    protected inline fun <reified Listener> withAnyFlowListener(noinline f: (Listener) -> Boolean): Boolean {
        (activity as? Listener)?.let { if (f.invoke(it)) return true }
        (activity?.supportFragmentManager?.fragments)?.let {
            return this.checkFragmentsFlow(
                f,
                it,
                Listener::class.java
            )
        }

        return false
    }

    protected inline fun <reified Listener> withAnyListener(noinline f: (Listener) -> Unit) {
        (activity as? Listener)?.let { f.invoke(it) }
        (activity?.supportFragmentManager?.fragments)?.let {
            this.checkFragments(
                f,
                it,
                Listener::class.java
            )
        }
    }

    fun <T> onUI(
        f: suspend () -> T,
        onSuccess: ((T) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null
    ) {
        // The fragment's job is the parent here, so the job.cancel() in onDestroy stops this
        // coroutine despite GlobalScope.
        GlobalScope.launch(coroutineContext) {
            try {
                f.invoke().let { onSuccess?.invoke(it) }
            } catch (e: CancellationException) {
                debug("Job was cancelled")
            } catch (e: Throwable) {
                // error(e) runs only when onError is null. A supplied handler returns Unit, so the
                // elvis branch is skipped.
                onError?.invoke(e) ?: error(e)
            }
        }
    }

    fun <T> onUI(
        f: suspend () -> T
    ) = onUI(f, null, null)

    fun <T> onUIChannel(
        f: suspend () -> ReceiveChannel<T>,
        onSuccess: ((T) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null
    ) {
        GlobalScope.launch(coroutineContext) {
            try {
                // The loop receives items until the channel is closed, and each item is delivered
                // on the main thread.
                for (item in f.invoke()) {
                    onSuccess?.invoke(item)
                }
            } catch (e: CancellationException) {
                debug("Job was cancelled")
            } catch (e: Throwable) {
                onError?.invoke(e) ?: error(e)
            }
        }
    }

    fun <T> onUIFlow(
        f: suspend () -> Flow<T>,
        onSuccess: ((T) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null
    ) {
        GlobalScope.launch(coroutineContext) {
            try {
                f.invoke().collect { onSuccess?.invoke(it) }
            } catch (e: CancellationException) {
                debug("Job was cancelled")
            } catch (e: Throwable) {
                onError?.invoke(e) ?: error(e)
            }
        }
    }

    fun <T : PTBaseViewModel<*>> getConfiguredViewModel(
        type: Class<T>,
        factory: ViewModelProvider.Factory? = null
    ): T {
        // The value is null when there are no arguments or the key is absent.
        val templateFetcher: IJsonConfigFetcher? = arguments?.getParcelable("TEMPLATE_FETCHER")
        // The view model is scoped to this fragment and survives configuration changes. Its
        // templateFetcher is overwritten on every call.
        val viewModel = ViewModelProviders.of(this, factory).get(type)
        viewModel.templateFetcher = templateFetcher
        return viewModel
    }

    protected inline fun <reified T : PTBaseViewModel<*>> getConfiguredViewModel(factory: ViewModelProvider.Factory? = null): T =
        getConfiguredViewModel(T::class.java, factory)

}
