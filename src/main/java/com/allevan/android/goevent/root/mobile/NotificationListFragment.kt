/*
 * Shows the app's notifications in a list, and switches to a placeholder view when there are none.
 * onViewCreated binds the placeholder's texts, builds an adapter from the manager's sorted
 * notifications, and registers the fragment with the notification manager and the preference
 * store; onDestroy removes both registrations. Updates arrive as whole lists, either through
 * onNotificationsChanged, which refills the adapter, or through onListUpdated, which replaces it,
 * both on the UI thread. After each change updateState picks the placeholder's mode from the
 * opt-in setting, then shows either the list or the placeholder depending on whether the adapter
 * holds any rows.
 */
package com.allevan.android.goevent.root.mobile

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.format.DateUtils
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.allevan.android.goevent.gcframework.widget.StatefulView
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GONotificationManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.goframework.notification.model.notification.NotificationItem
import com.allevan.android.goevent.goframework.widget.ListCellView
import com.allevan.android.goevent.goframework.widget.ListItemSize
import com.allevan.android.goevent.modules.base.settings.SettingsActivity
import com.allevan.android.summerfest.R
import android.graphics.drawable.ColorStateListDrawable
import androidx.core.content.res.ResourcesCompat
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.metrics.ViewMetricProvider
import net.pelvevik.androidcolocator.preferences.PreferenceStore

/**
 * Acts as its own notification, item-click and preference listener, so this one instance is
 * registered in onViewCreated and removed in onDestroy.
 */
class NotificationListFragment : RightMenuFragment2(), GONotificationManager.NotificationListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener, ViewMetricProvider {

    private var listView: ListView? = null

    /**
     * Null until onViewCreated has a context, so every use is null-safe, and updateState treats a
     * null adapter as empty. onListUpdated swaps in a new instance instead of mutating this one.
     */
    private var adapter: ArrayAdapter<NotificationItem>? = null


    /**
     * Needs statefulView to be set by bindContent first. It makes two separate choices: opt-in
     * decides between the empty and error modes, while row count alone decides which view is
     * visible, so with rows present the mode is chosen but hidden.
     */
    private fun updateState() {
        context?.let {
            with(GONotificationManager.from(it)) {
                val isOptedIn = isNotificationsEnabled()
                // The empty state pairs with the "empty" texts and image bound in bindContent, and
                // the error state with the "error" ones that link to settings.
                if (isOptedIn) {
                    statefulView.state = StatefulView.STATE_EMPTY
                } else if (!isOptedIn) {
                    statefulView.state = StatefulView.STATE_ERROR
                }
                // A missing adapter yields false, so the placeholder shows; for example, zero rows
                // sets the list to GONE and the placeholder to VISIBLE.
                val notEmpty = adapter?.let { !it.isEmpty } ?: false
                statefulView.visibility = if (notEmpty) View.GONE else View.VISIBLE
                listView?.visibility =  if (notEmpty) View.VISIBLE else View.GONE
            }
        }
    }

    override fun bindContent(view: View, context: Context?) {
        val configMgr = ConfigManager.getInstance(context)
        statefulView = (view.findViewById<View>(R.id.stateful_view) as StatefulView).apply {
            emptyImageResource = "design_notification_empty_on"
            emptyTitle = configMgr.getString(106802)
            emptySubtitle = configMgr.getString(106803)
            errorImageResource = "design_notification_empty_off"
            errorTitle = configMgr.getString(106804)
            // The span covers the whole subtitle, from 0 to its length, so a tap anywhere on it
            // opens settings as a modal.
            errorSubtitle = SpannableString(configMgr.getString(106805)).apply {
                setSpan(object: ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity(Intent(activity, SettingsActivity::class.java).apply {
                            putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true)
                        })
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // super applies the standard link styling first, and the color set after
                        // it replaces the link color with the theme's text color.
                        super.updateDrawState(ds)
                        ds.color = ThemeManager.getInstance(context).getColor("text")
                    }
                }, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun onContentReset() {
        super.onContentReset()
        // Re-evaluates the state and makes the adapter rebuild its rows, which recomputes the
        // relative dates and theme colors in getView.
        updateState()
        adapter?.apply {
            notifyDataSetChanged()
        }
    }

    override fun onNotificationsChanged(notifications: ArrayList<NotificationItem>) {
        activity?.runOnUiThread {
            // An empty list clears the adapter, so the empty state is shown when every
            // notification is removed.
            if (!notifications.isEmpty()) {
                // ArrayAdapter notifies the list on clear and addAll by default, so the rows
                // refresh without an explicit notify call.
                adapter?.clear()
                adapter?.addAll(notifications)
                updateState()
            } else {
                adapter?.clear()
                updateState()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.notification_list, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        context?.let {
            // Undoes the two registrations made in onViewCreated.
            GONotificationManager.from(it).removeListener(this)
            PreferenceStore("goevent", it).unregisterOnSharedPreferenceChangeListener(this)
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val item = adapter?.getItem(position)
        // Rows without details are drawn disabled in getView and are also ignored here. The check
        // also guarantees item is non-null for the item!! below.
        if (item?.hasDetails ?: false) {
            GONotificationManager.from(view.context).openNotification(item!!.id, false)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Other keys are ignored; a change to this key re-runs updateState so the placeholder mode
        // is chosen again.
        if (key == PreferenceKeys.notificationKey()) {
            updateState()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listView = getView()?.findViewById(R.id.notifications_list)

        listView?.let { ThemeManager.getInstance(context).styleListView(it) }

        // bindContent must run before the adapter is built, because the adapter's init calls
        // updateState, which reads statefulView.
        bindContent(view, activity)
        context?.let {
            menuContainer = getView()?.findViewById(R.id.empty_or_one_frame)
            adapter = NotificationAdapter2(it, GONotificationManager.from(it).getSortedNotifications())
            listView?.adapter = adapter
            listView?.onItemClickListener = this
            GONotificationManager.from(it).addListener(this)
            PreferenceStore("goevent", it).registerOnSharedPreferenceChangeListener(this)
        }

        // Runs again now that adapter is assigned, since the call from the adapter's init still
        // saw the previous value.
        updateState()
    }

    /**
     * Passes 0 as the layout resource because getView builds ListCellView rows itself.
     */
    private inner class NotificationAdapter2(mContext: Context, objects: List<NotificationItem>) : ArrayAdapter<NotificationItem>(mContext, 0, objects) {

        private val context: Context = mContext

        init {
            // Runs while the adapter is still being constructed, before the caller stores it in
            // adapter, so it evaluates the previous adapter. Both callers follow with their own
            // updateState.
            updateState()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycles only views that are already ListCellView, but both accessory views are
            // recreated on every call.
            val cell: ListCellView = if (convertView is ListCellView) convertView else ListCellView(context)
            getItem(position)?.let {
                // A minResolution of 0 allows second-level granularity, and spans longer than a
                // week fall back to the date and time flags. For example, an item three hours old
                // reads as "3 hours ago".
                cell.subtitle = DateUtils.getRelativeTimeSpanString(it.date, System.currentTimeMillis(), 0, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
                cell.subtitleColor = ThemeManager.getInstance(context).getColor("text_hint")
                cell.subtitle2 = it.text
                cell.subtitle2Color = ThemeManager.getInstance(context).getColor("text")
                cell.subtitle2LineCount = 5
                cell.setSize(ListItemSize.SizeOption.Adaptative)
                // Arrow
                val moreInfoView = ImageView(context)
                moreInfoView.setImageDrawable(GOImageManager.getInstance(context).createTintedImage("rightmenu_notification_more_infos", "text", "text"))
                moreInfoView.visibility = View.GONE
                cell.setRightAccessoryView(moreInfoView)

                // Unread indicator
                val unreadIndicatorView = ImageView(context)
                unreadIndicatorView.setImageDrawable(ResourcesCompat.getDrawable(unreadIndicatorView.context.resources, R.drawable.unread_indicator, null))
                // INVISIBLE keeps the indicator's space so texts line up across rows; nothing in
                // this method makes it visible.
                unreadIndicatorView.visibility = View.INVISIBLE
                cell.setLeftAccessoryView(unreadIndicatorView)
                // Items with details get the arrow and a pressed-state background. Others are
                // disabled with a transparent background, matching the check in onItemClick.
                if (it.hasDetails) {
                    moreInfoView.visibility = View.VISIBLE
                    cell.background = ColorStateListDrawable(ThemeManager.getInstance(context).getColorWithPressed("transparent", "list_cell_pressed"))
                }
                else {
                    cell.isEnabled = false
                    cell.setBackgroundColor(ThemeManager.getInstance(context).getColor("transparent"))
                }
            }

            return cell
        }

    }

    override fun onListUpdated() {
        // Told off the main thread: on the UI thread, a fresh adapter replaces the list's one.
        activity?.runOnUiThread {
        context?.let { context ->
            adapter = NotificationAdapter2(context, GONotificationManager.from(context).getSortedNotifications()).apply {
                notifyDataSetChanged()
            }
            // Setting the new adapter makes the list redraw from the fresh data, and updateState
            // then uses the new row count.
            listView?.adapter = adapter
            updateState()
        }
        }
    }

    /**
     * Identifies this screen to the metrics provider as the notification list view.
     */
    override val viewMetric: ViewMetric
        get() = ViewMetric.Notification.listView()

    override fun loadContent() {
    }

}
