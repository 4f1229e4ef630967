/*
 * Keeps the app's notification list: the constructor starts a history fetch from the server and
 * loads the notifications already stored as JSON in a preference store. Server items not stored
 * yet get their rich content fetched, and each result is saved into the in-memory map, the
 * displayable list and the preference store, after which listeners get a sorted copy. New
 * notifications come from builders through requestNotification, and the inBackground flag picks
 * the next step: a system notification when no activity is in front, or a dialog on the current
 * activity. The activity lifecycle callbacks keep inBackground and currentActivity up to date.
 * Opening a notification marks it seen, routes either to a linked screen or to the detail screen,
 * and records an analytics event.
 */
package com.allevan.android.goevent.goframework.manager

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.gcframework.util.NetworkHelper
import com.allevan.android.goevent.goframework.notification.BaseNotificationBuilder
import com.allevan.android.goevent.goframework.notification.NotificationAdapter
import com.allevan.android.goevent.goframework.notification.NotificationCallback
import com.allevan.android.goevent.goframework.notification.ReminderNotificationBuilder
import com.allevan.android.goevent.goframework.notification.RichContentNotificationBuilder
import com.allevan.android.goevent.goframework.notification.model.notification.AdvancedNotificationItem
import com.allevan.android.goevent.goframework.notification.model.notification.GCAdvancedNotification
import com.allevan.android.goevent.goframework.notification.model.notification.NotificationItem
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.common.ApiUrls
import net.pelvevik.androidcolocator.common.AuthHeaders
import net.pelvevik.androidcolocator.common.ConsentProviderFactory
import net.pelvevik.androidcolocator.common.InternalLinkRouter
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.common.UrlIntentFactory
import net.pelvevik.androidcolocator.detail.NotificationDetailActivity
import net.pelvevik.androidcolocator.navigation.ActivityLauncher
import net.pelvevik.androidcolocator.server.ServerNotificationItem
import net.pelvevik.androidcolocator.server.ServerNotificationResponse
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import okhttp3.OkHttpClient
import okhttp3.Request
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Instances are made only through the companion factory, which receives the private constructor,
 * so building one always runs the init block below.
 */
class GONotificationManager private constructor(private val context: Context) : CacheFlushable, Application.ActivityLifecycleCallbacks {

    /**
     * onNotificationsChanged gets a newly sorted copy after each save, and onListUpdated is called
     * once per server item in setNotificationList.
     */
    interface NotificationListener {
        fun onNotificationsChanged(notifications: ArrayList<NotificationItem>)
        fun onListUpdated()
    }

    /**
     * Set when an activity starts or resumes and cleared on pause; while it is null, no dialog is
     * shown and no screen is started from openNotification.
     */
    private var currentActivity: Activity? = null
    /**
     * Replaced with the item list of each parsed server response.
     */
    private var serverNotifications: List<ServerNotificationItem>? = null

    /**
     * addListener does not check for duplicates, so a listener added twice is called twice, and
     * ArrayList.remove drops only one occurrence.
     */
    private val listeners = ArrayList<NotificationListener>()
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main

    /**
     * Parent job of the coroutines launched by this manager
     */
    private var job: Job = SupervisorJob()

    /**
     * Keyed by notification id, the same key used in notificationPrefs; openNotification looks
     * items up here, and setNotificationList uses it to skip server ids that are already stored.
     */
    private val notificationsById = HashMap<String, NotificationItem>()
    /**
     * Holds only items whose isDisplayable is true, checked with contains so an equal item is not
     * added twice; this class never removes items from it.
     */
    private val displayableNotifications: MutableList<NotificationItem> = ArrayList()

    /**
     * The date pattern is used when NotificationAdapter and the rich-content parser read date
     * fields.
     */
    private val baseGson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
    /**
     * The hierarchy adapter sends NotificationItem and every subclass through NotificationAdapter,
     * both when stored entries are read and when they are written.
     */
    private val notificationGson = GsonBuilder().registerTypeHierarchyAdapter(NotificationItem::class.java, NotificationAdapter(baseGson)).create()
    /**
     * Holds the sound setting read in postSystemNotification.
     */
    private val settingsPrefs: SharedPreferences = PreferenceStore("goevent", context)
    /**
     * Holds one JSON string per notification, keyed by id.
     */
    private val notificationPrefs: SharedPreferences = PreferenceStore("notifications_725ce8f5071276699ec1be75ceb21f44", context)
    /**
     * Starts as true, so until an activity starts or resumes, requests are built synchronously and
     * posted as system notifications.
     */
    private var inBackground: Boolean = true

    init {
        // Only a coroutine is launched here; the stored entries below are loaded in the
        // constructor itself.
        notifications()

        // Add stored notifications to list
        notificationPrefs.all.forEach { entry ->
            var notification: NotificationItem?
            val item = entry.value
            // Every value is expected to be a JSON string written by saveNotification, because the
            // cast to String would throw for any other type.
            if (null != item) {
                notification = notificationGson.fromJson(item as String, NotificationItem::class.java)
                if (notification != null) {
                    notificationsById[entry.key] = notification
                    if (notification.isDisplayable && !displayableNotifications.contains(notification)) {
                        displayableNotifications.add(notification)
                    }
                }
            }
        }
    }

    /**
     * A null listener is ignored.
     */
    fun addListener(listener: NotificationListener?) {
        listener?.let {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: NotificationListener?) {
        listener?.let {
            listeners.remove(listener)
        }
    }

    /**
     * Calls come from IO coroutines and from the main thread, so the lock on this instance keeps
     * the map, the list and the preference writes together; listeners are called on the thread
     * that saved.
     */
    @Synchronized
    private fun saveNotification(notification: NotificationItem) {
        notificationsById[notification.id] = notification
        if (notification.isDisplayable && !displayableNotifications.contains(notification)) {
            displayableNotifications.add(notification)
        }
        // Serializing with the runtime class lets the adapter write the subclass, and apply()
        // writes to disk in the background.
        notificationPrefs.edit().putString(notification.id, notificationGson.toJson(notification, notification.javaClass)).apply()
        notifyListeners()
    }

    /**
     * Newest first, sorted by date in descending order: dates 2000 and 1000 come out as 2000, then
     * 1000. A new list is returned, so callers cannot change the internal one.
     */
    fun getSortedNotifications(): ArrayList<NotificationItem> {
        return ArrayList(displayableNotifications.sortedWith(Comparator { a: NotificationItem, b: NotificationItem -> b.date.compareTo(a.date) }).toMutableList())
    }

    fun requestNotification(notificationBuilder: BaseNotificationBuilder<*>) {
        // A reminderTime of -1 means no favorites reminder is set.
        val favoritesReminder: Boolean = ReminderManager.getInstance(context).reminderTime != -1L

        // When notifications are turned off, only a ReminderNotificationBuilder gets through, and
        // only with a reminder set; for example, notifications off, a reminder builder and
        // reminderTime -1 means the request is dropped.
        if (!isNotificationsEnabled() && (notificationBuilder !is ReminderNotificationBuilder || !favoritesReminder)) {
            return
        }

        // On build, the item is saved, tracked when displayable, and then either posted or shown,
        // depending on inBackground at that moment; build errors are ignored.
        val callback = object : NotificationCallback {
            override fun onBuilt(notification: NotificationItem) {
                saveNotification(notification)

                if (notification.isDisplayable) {
                    trackNotification(notification)
                }

                if (inBackground) {
                    postSystemNotification(notification)
                } else if (!inBackground) {
                    showDialogOnUiThread(notification)
                }
            }

            override fun onError(exception: NotificationCallback.Error) {
                // NO OP
            }
        }

        // In the background the build runs synchronously; in the foreground it runs
        // asynchronously, and the callback checks the flag again when it finishes.
        if (inBackground) {
            notificationBuilder.buildSync(context, callback)
        } else if (!inBackground) {
            notificationBuilder.buildAsync(context, callback)
        }
    }

    /**
     * Does nothing without a current activity. The dialog cannot be cancelled, and its negative
     * button only closes it; the button that opens the notification is added only when there is a
     * body or a button URL.
     */
    private fun showDialogOnUiThread(notification: NotificationItem) {
        currentActivity?.runOnUiThread {
            val builder = AlertDialog.Builder(currentActivity)

            val alertDialog = builder.create()
            alertDialog.setTitle(notification.title)
            alertDialog.setCancelable(false)
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, notificationManager.getString(105), DialogInterface.OnClickListener {
                _, _ ->
            })
            if (notification.body.isNullOrEmpty() && notification.buttonUrl.isNullOrEmpty()) {
                alertDialog.show()
                return@runOnUiThread
            } else {
                // Opens with openSettings false, so the right menu is not shown from a dialog.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, notificationManager.getString(120), DialogInterface.OnClickListener {
                    _, _ ->
                    openNotification(notification.id, false)
                })
            }

            alertDialog.show()
        }
    }

    /**
     * Sends system notification
     */
    private fun postSystemNotification(notification: NotificationItem) {
        // MainMobileActivity receives the notification id and a sent flag; CLEAR_TOP brings an
        // existing instance to the front instead of stacking a new one.
        val intent = Intent(context, MainMobileActivity::class.java)
        intent.putExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID", notification.id)
        intent.putExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_SENT", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // A random request code gives each PendingIntent its own extras, and reusing it as the
        // notify id keeps one post from replacing another.
        val pendingIntentId = UUID.randomUUID().hashCode()
        // Sound is on by default; when it is off, setSound(null) leaves the notification silent.
        val soundEnabled = settingsPrefs.getBoolean(PreferenceKeys.soundKey(), true)

        val mBuilder = NotificationCompat.Builder(context, notification.getChannel(context))

        mBuilder.setSmallIcon(com.allevan.android.summerfest.R.drawable.ic_stat_bar)
        mBuilder.setWhen(System.currentTimeMillis())
        mBuilder.setAutoCancel(true)
        // The first value is the start delay of 0 ms, then four 600 ms vibrations separated by 400
        // ms pauses.
        mBuilder.setVibrate(longArrayOf(0, 600, 400, 600, 400, 600, 400, 600))
        mBuilder.setSound(if (soundEnabled) Uri.parse("android.resource://" + context.packageName + "/" + com.allevan.android.summerfest.R.raw.reminder) else null)
        mBuilder.setContentTitle(context.getString(com.telrenia.module.ptcore.R.string.app_name))
        mBuilder.setContentText(notification.title)
        mBuilder.setTicker(notification.title)
        mBuilder.setContentIntent(PendingIntent.getActivity(context, pendingIntentId, intent, PendingIntent.FLAG_MUTABLE))

        val mNotification = mBuilder.build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(pendingIntentId, mNotification)
    }

    /**
     * An unknown id gives a null notification: the body is then empty and the URL check fails, so
     * neither branch below runs and only the view event is tracked, with a null id.
     */
    fun openNotification(notificationId: String, openSettings: Boolean) {
        val notification = notificationsById[notificationId]

        if (notification != null) {
            // Re-saving persists the seen state and sends an updated list to listeners.
            notification.markSeen()
            saveNotification(notification)
        }

        // Only for link-only notifications opened with openSettings. It shows the right menu at
        // segment 1 on MainMobileActivity, then shows it again after 1000 ms, using a Handler
        // bound to the calling thread's looper.
        if (notification?.body.isNullOrEmpty() && !notification?.buttonUrl.isNullOrEmpty() && openSettings) {
            val activity = currentActivity

            if (activity is MainMobileActivity) {
                activity.setRightMenuActiveSegment(1)
                activity.showRightMenu()
                val handler = Handler()
                handler.postDelayed({ activity.showRightMenu() }, 1000)
            }
        }

        when {
            // Internal links are tried first, with a web page target as the fallback. Both returns
            // skip the tracking at the end of the method, so each path tracks the view once;
            // without a current activity, the event is tracked but no screen opens.
            notification?.body.isNullOrEmpty() && !notification?.buttonUrl.isNullOrEmpty() -> {
                // No body but a button URL: open the linked screen
                var targetIntent = InternalLinkRouter.resolveInternalLink(context, notification?.buttonUrl)
                if (targetIntent == null) {
                    val target = UrlIntentFactory.createWebPageTarget(context, notification?.buttonUrl, true)
                    targetIntent = when (target) {
                        null -> null
                        else -> ActivityLauncher.intentFor(context, target.targetClass, target.arguments)
                    }
                }
                if (currentActivity == null) {
                    val goAnalyticsManager = GOAnalyticsManager.from(context)
                    goAnalyticsManager.track(ViewMetric.Notification.event(notification?.id, notification?.provider))
                    return
                }
                if (targetIntent != null) {
                    currentActivity?.startActivity(targetIntent)
                }

                val goAnalyticsManager = GOAnalyticsManager.from(context)
                goAnalyticsManager.track(ViewMetric.Notification.event(notification?.id, notification?.provider))
                return
            }
            // A body that is not empty means the notification is not null here, so the -1 defaults
            // below apply only to missing fields.
            !notification?.body.isNullOrEmpty() -> {
                // Notification with a body: open the notification detail view
                val bundle = Bundle()
                bundle.putString("com.allevan.android.goevent.extra.GCM_ID", notification?.id)
                bundle.putString("com.allevan.android.goevent.extra.EXTRA_MESSAGE", notification?.title)
                bundle.putString("com.allevan.android.goevent.extra.EXTRA_BODY", notification?.body)
                bundle.putString("com.allevan.android.goevent.extra.EXTRA_BUTTON_URL", notification?.buttonUrl)
                bundle.putString("com.allevan.android.goevent.extra.EXTRA_BUTTON_LABEL", notification?.buttonLabel)
                bundle.putLong("com.allevan.android.goevent.extra.DATE", notification?.date ?: -1L)
                bundle.putInt("com.allevan.android.goevent.extra.GCM_TYPE", notification?.type ?: -1)
                bundle.putString("com.allevan.android.goevent.extra.PROVIDER", notification?.provider)

                // The detail screen gets every field through the bundle; nothing starts if no
                // activity is current.
                val targetIntent: Intent = when {
                    else -> Intent(context, NotificationDetailActivity::class.java).putExtras(bundle)
                }

                currentActivity?.startActivity(targetIntent)
            }
        }

        // Reached by the body branch and by the case where no branch matched.
        val goAnalyticsManager = GOAnalyticsManager.from(context)
        goAnalyticsManager.track(ViewMetric.Notification.event(notification?.id, notification?.provider))
    }

    /**
     * Looked up on each access; it supplies the dialog button labels.
     */
    private val notificationManager: ConfigManager
        get() = ConfigManager.getInstance(context)

    /**
     * Each listener gets its own sorted copy.
     */
    private fun notifyListeners() {
        for (listener in listeners) {
            listener.onNotificationsChanged(getSortedNotifications())
        }
    }

    private fun notifications() {
        // The fetch is skipped when offline or when notifications are turned off.
        if (!NetworkHelper.isNetworkAvailable(context) || !isNotificationsEnabled()) {
            return
        }

        val res = buildNotificationRequest()

        // The coroutine runs under job on the main dispatcher, the HTTP call runs on the IO
        // dispatcher, and errors are logged without being rethrown.
        GlobalScope.launch(mainDispatcher + job) {
            // Do the long running operation in Dispatchers.IO thread
            val notifJob = async(Dispatchers.IO) {
                try {
                    val response = OkHttpClient().newCall(res).execute()
                    // An empty response body leaves the list unchanged.
                    val value = response.body?.string()
                    if (value != null) {
                        setNotificationList(value)
                    }
                } catch (e: Exception) {
                    // Timeouts and unreachable hosts are logged as connection errors
                    var errorMessage = "Caught error, "
                    // Timeouts, unknown hosts and refused connections are logged as connection
                    // errors; everything else is logged as a generic error.
                    if (e is SocketTimeoutException || e is UnknownHostException ||
                            e is ConnectException) errorMessage = "Connection error, "
                    Log.d(this@GONotificationManager.javaClass.simpleName, errorMessage + e.localizedMessage)
                }
            }
            notifJob.await()
        }
    }

    private fun setNotificationList(result: String) {
        // The JSON is parsed into a ServerNotificationResponse, and its item list replaces the
        // previous one.
        serverNotifications = Gson().fromJson(result, ServerNotificationResponse::class.java).items

        serverNotifications?.forEach { item ->
            // Fetch only notifications that are not stored yet
            if (!notificationsById.containsKey(item.id.toString())) {
                val req = Request.Builder()
                        .url(RichContentNotificationBuilder.buildRichContentUrl(GOLocaleManager.obtain(context).languageIndex, item.id.toString()))
                        .build()

                // Each missing item gets its own coroutine, so these saves finish after the
                // timestamp update below has run for the same item.
                GlobalScope.launch(mainDispatcher + job) {
                    // Do the long running operation in Dispatchers.IO thread
                    val notifJob = async(Dispatchers.IO) {
                        try {
                            val response = GCSyncService.getHttpClient(context).newCall(req).execute()
                            val body = response.body
                            val string = body?.string()
                            // A null body makes Gson return null, and then nothing is saved.
                            val gCloudNotifications: List<GCAdvancedNotification>? = baseGson.fromJson(string, Array<GCAdvancedNotification>::class.java)?.toList()

                            gCloudNotifications?.forEach { notification ->
                                notification.apply {
                                    // Kept under its id and told to the listeners.
                                    saveNotification(AdvancedNotificationItem(deliveryUid, notification.title, notification.date.time, this, debug = false))
                                }
                            }
                        } catch (e: Exception) {
                            // Timeouts and unreachable hosts are logged as connection errors
                            var errorMessage = "Caught error, "
                            if (e is SocketTimeoutException || e is UnknownHostException ||
                                    e is ConnectException) errorMessage = "Connection error, "
                            Log.d(this@GONotificationManager.javaClass.simpleName, errorMessage + e.localizedMessage)
                        }
                    }
                    notifJob.await()
                }
            }

            // Updating with server timestamp

            getSortedNotifications().forEach { fullNotification ->

                if (fullNotification.id.toInt() == item.id) {
                    val timestamp = item.timestamp
                    if (timestamp != null) {
                        // Server timestamps are converted to milliseconds
                        fullNotification.date = timestamp.toInt().toLong() * 1000
                    }
                }
            }
            getSortedNotifications().sortedWith(Comparator { a: NotificationItem, b: NotificationItem -> b.date.compareTo(a.date) }).toMutableList()

            // Runs once for every server item, inside the loop.
            for (listener in listeners) {
                listener.onListUpdated()
            }
        }
    }
    /**
     * The authorization header falls back to an empty string when AuthHeaders returns null.
     */
    private fun buildNotificationRequest() : Request {
        return Request.Builder()
                .header("Authorization", AuthHeaders.get(context, "YOUR_CLIENT_SECRET") ?: "")
                .header("Accept", "application/json")
                .url(ApiUrls.historyUrl)
                .build()
    }
    /**
     * Records the tracking event for a new notification, which is separate from the view event
     * recorded when it is opened.
     */
    private fun trackNotification(notification: NotificationItem) {
        val goAnalyticsManager = GOAnalyticsManager.from(context)
        goAnalyticsManager.track(ViewMetric.Notification.trackingEvent(notification.id, notification.provider))
    }



    /**
     * Nothing is cleared on flush, so stored notifications stay in memory and in preferences.
     */
    override fun flush(context: Context) {

    }

    override fun onActivityPaused(activity: Activity) {
        // When one activity pauses and another resumes, the resume sets both values back.
        inBackground = true
        currentActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        inBackground = false
        currentActivity = activity
    }

    /**
     * Start sets the same state as resume, so an activity counts as being in front as soon as it
     * starts.
     */
    override fun onActivityStarted(activity: Activity) {
        inBackground = false
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityCreated(activity: Activity, savedinstancestate: Bundle?) {}

    /**
     * Opens the same store as settingsPrefs on each call; notifications are enabled by default.
     */
    fun isNotificationsEnabled(): Boolean {
        val prefs = PreferenceStore("goevent", context)
        return prefs.getBoolean(PreferenceKeys.notificationKey(), true)
    }

    companion object : ConsentProviderFactory<GONotificationManager, Context>(::GONotificationManager)

}
