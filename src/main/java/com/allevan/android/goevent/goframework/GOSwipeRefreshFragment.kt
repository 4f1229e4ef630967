/*
 * Adds pull-to-refresh to a SyncFragment screen. inflate looks up swipe_to_refresh in the new
 * view, themes it and makes a pull call startRefresh, which shows the spinner and starts a sync.
 * The sync callbacks onNewItemsChanged and onCreatedChanged hide the spinner only when they report
 * true. Layouts without a SwipeRefreshLayout under that id get no refresh behavior, and the
 * reference is dropped in onDestroyView.
 */
package com.allevan.android.goevent.goframework

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R

abstract class GOSwipeRefreshFragment : SyncFragment() {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * The spinner is shown before the sync starts, so a callback that arrives quickly can hide it.
     */
    private fun startRefresh() {
        swipeRefreshLayout?.setRefreshing(true)
        startSync()
    }

    /**
     * Only a true result clears the spinner; for example, onNewItemsChanged(false) leaves it
     * showing until a later true callback.
     */
    private fun updateRefreshState(success: Boolean) {
        swipeRefreshLayout?.let { layout ->
            if (success && layout.isRefreshing) {
                layout.setRefreshing(false)
            }
        }
    }

    override fun onNewItemsChanged(newItems: Boolean, arguments: Bundle?) {
        super.onNewItemsChanged(newItems, arguments)
        updateRefreshState(newItems)
    }

    override fun onCreatedChanged(created: Boolean, arguments: Bundle?) {
        super.onCreatedChanged(created, arguments)
        updateRefreshState(created)
    }

    override fun inflate(inflater: LayoutInflater, resource: Int, root: ViewGroup?): View {
        val view = super.inflate(inflater, resource, root)
        val refreshLayout = view.findViewById<View>(R.id.swipe_to_refresh)

        // The id may be missing or point to another view type; in either case swipeRefreshLayout
        // stays null and refresh is off.
        if (refreshLayout is SwipeRefreshLayout) {
            swipeRefreshLayout = refreshLayout
            swipeRefreshLayout?.apply {
                setBackgroundColor(ThemeManager.getInstance(view.context).getColor("application_general_background"))
                setColorSchemeColors(
                    ThemeManager.getInstance(view.context).getColor("text"),
                    ThemeManager.getInstance(view.context).getColor("list_cell_pressed")
                )
                // A pull gesture goes through startRefresh, the same path that shows the spinner
                // and starts the sync.
                setOnRefreshListener { startRefresh() }
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The layout belongs to the destroyed view, so later sync callbacks find null and do
        // nothing.
        swipeRefreshLayout = null
    }
}
