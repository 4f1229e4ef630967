/*
 * Base activity that ties coroutine work to its lifecycle and hands subclasses shared core
 * services. onCreate creates a Job. onUI and onUIChannel launch coroutines on the main dispatcher
 * as children of that Job, so the cancel in onDestroy stops them. getConfiguredViewModel passes
 * the template fetcher from the intent to the view model. The deeplink helpers resolve a fragment
 * from the intent's data URI.
 */
package com.telrenia.module.ptcore.base

import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.logging.debug
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.media.PTMediaLoader
import java.io.UnsupportedEncodingException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

open class PTBaseActivity : AppCompatActivity() {
    /**
     * Created in onCreate. Because the property is lateinit, launching work before that throws.
     */
    private lateinit var job: Job
    /**
     * Adding the job makes each coroutine launched with this context its child, so cancelling it
     * in onDestroy cancels them. Dispatchers.Main runs their bodies and callbacks on the UI
     * thread.
     */
    private val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    protected fun getCore(): PTCore {
        return core
    }

    fun getFragmentFromDeeplinkOrNull(): PTBaseFragment? {
        // If the intent has no data URI, this logs a warning and returns null without asking the
        // handler.
        val deeplink = intent?.data ?: run {
            warn("No deeplink provided")
            return null
        }
        return PTCore.core.deeplinkHandler().getFragmentOrNull(deeplink)
    }

    @Throws(UnsupportedEncodingException::class)
    fun getFragmentFromDeeplinkOrThrow(): PTBaseFragment {
        // Missing data throws IllegalArgumentException here. Failures from the handler itself
        // propagate to the caller.
        val deeplink = intent?.data ?: throw IllegalArgumentException("Deeplink must be defined in Intent's Data")
        return PTCore.core.deeplinkHandler().getFragmentOrThrow(deeplink)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
    }

    protected fun ml() : PTMediaLoader = core.mediaLoader()

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    private val core: PTCore = PTCore.core

    protected inline fun <reified T: PTBaseViewModel<*>> getConfiguredViewModel(factory: ViewModelProvider.Factory? = null): T =
    getConfiguredViewModel(T::class.java, factory)

    protected fun <T: PTBaseViewModel<*>> getConfiguredViewModel(type: Class<T>, factory: ViewModelProvider.Factory? = null): T {
        // If the extra is missing, the fetcher is null, and assigning null clears any loader on
        // the view model.
        val fetcher = intent?.getParcelableExtra<Parcelable>("TEMPLATE_FETCHER") as IJsonConfigFetcher?

        return ViewModelProviders.of(this, factory).get(type).also {
            it.templateFetcher = fetcher
        }
    }

    fun <T> onUIChannel(f: suspend (() -> ReceiveChannel<T>), r: ((T) -> Unit)? = null, err: ((Throwable) -> Unit)? = null) : Unit {
        GlobalScope.launch(coroutineContext) {
            try {
                val itemsChannel = f()
                // Runs until the channel is closed. Each item reaches r on the main thread, and
                // items are still consumed when r is null.
                for (item in itemsChannel) {
                    r?.invoke(item)
                }
            } catch (e: CancellationException) {
                debug("Job was cancelled")
            } catch (e: Throwable) {
                if (err != null) {
                    err(e)
                } else {
                    error(e)
                }
            }
        }
    }

    fun <T> onUI(f: suspend (() -> T), r: ((T) -> Unit)? = null, err: ((Throwable) -> Unit)? = null) : Unit {
        GlobalScope.launch(coroutineContext) {
            try {
                val result = f()
                r?.invoke(result)
            } catch (e: CancellationException) {
                debug("Job was cancelled")
            } catch (e: Throwable) {
                if (err != null) {
                    err(e)
                } else {
                    error(e)
                }
            }
        }
    }

    /**
     * Fire-and-forget form: the result is dropped and failures only reach the error log.
     */
    fun <T> onUI(f: suspend (() -> T)) {
        onUI(f,
            r = null,
            err = null)
    }
}
