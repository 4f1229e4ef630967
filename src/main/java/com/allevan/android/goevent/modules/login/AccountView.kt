/*
 * Base view for an account area that reacts to login service connections and to favourites count
 * broadcasts, and leaves the drawing to subclasses through setState and updateFavoriteText.
 * Connection callbacks map to LOGGED_IN or LOGGED_OUT, and the receiver turns a count into bold
 * formatted text. The view is also a coroutine scope whose work runs on the main dispatcher under
 * one job.
 */
package com.allevan.android.goevent.modules.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.Spanned
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.allevan.android.goevent.goframework.authentication.provider.AuthenticationProviderInterface
import com.allevan.android.goevent.goframework.manager.ConfigManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import kotlin.coroutines.CoroutineContext

abstract class AccountView : ConstraintLayout, CoroutineScope, AuthenticationProviderInterface.OnLogin {

    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    var favoritesCountReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing count extra is read as 0.
            val favcount = intent.getIntExtra("com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT_KEY", 0)

            // The count both selects the plural form and fills the format argument.
            var msg = ConfigManager.getInstance(context)
                .getQuantityString(100500, favcount, favcount)

            // Make the favourites number bold
            if (msg.contains(favcount.toString())) {
                // Every occurrence of the digits is wrapped, e.g. count 3 turns "3 favourites"
                // into "<b>3</b> favourites".
                msg = msg.replace(
                    favcount.toString(),
                    "<b>${favcount}</b>"
                )
            }

            // fromHtml turns the b tags into bold spans.
            updateFavoriteText(Html.fromHtml(msg))
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    enum class AccountState {
        LOGGED_IN,
        LOGGED_OUT
    }

    abstract fun setState(state: AccountState)

    abstract fun updateFavoriteText(message: Spanned)

    override fun onServiceConnected() {
        setState(AccountState.LOGGED_IN)
    }

    override fun onServiceDisconnected() {
        setState(AccountState.LOGGED_OUT)
    }
}
