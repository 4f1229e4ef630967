package com.allevan.android.goevent.modules.multiproject

import android.content.Context
import android.content.Intent
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.GONotificationManager
import com.allevan.android.goevent.goframework.manager.ProjectStateManager
import com.allevan.android.goevent.root.ProjectLoadRegistry
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.common.PushRegistration
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps track of the selected project of the multi project app (project path, GoManager project,
 * project id, menu urls and editorial content) and applies project changes once the project is loaded.
 */
object MultiProjectManager : ProjectLoadRegistry.ProjectListener {

    @JvmStatic
    var projectPath: String = "summerfest/2022"
        private set

    @JvmStatic
    var gomanagerProject: String = "summerfest-2022"
        private set
    @JvmStatic
    var currentProjectId = "4898"
        private set

    private var projectChanged = false
    private var gomanagerChanged = false
    /**
     * Comma-separated menu entries; the entry venues/F:100002|E:100003 holds a pipe inside one
     * item.
     */
    private var mainUrls:  String = "artists,shows,artists/F:100001,discover,html/101,html/1657,venues/R:100005,html/1663,maps,html/1658,network,venues/F:100002|E:100003,html/1664,html/1660,html/1659,infos,html/1661,html/1662"
    private var editorialContent: String? = null
    private val projectMap: Map<String, String>

    init {
        // Create the multi project map
        projectMap = parseLegacyProjectKeys().zip(parseMainProjectKeys()).toMap()
    }

    /**
     * Restores the permanent selection that is preserved into the app from the previous selection
     * made.
     * @param context - App context.
     */
    @JvmStatic
    fun restoreSelection(context: Context) {
        val preferenceStore = PreferenceStore("goevent", context)
        // Restoring goes through the same setters as a user selection, so a restored pair is
        // applied and announced once the project is loaded. Keys absent from the store give null
        // and are skipped.
        setProject(context, preferenceStore.getString(PreferenceKeys.multiProjectPathKey(), null))
        setGomanagerProject(context, preferenceStore.getString(PreferenceKeys.multiProjectKey(), null))
        saveEditorialContent(
                context,
                preferenceStore.getString(
                        PreferenceKeys.multiProjectEditorialKey(),
                        "<h3 style=\"text-align: center;\"><span style=\"color: #ffffff;\">An error happened while loading the project selection screen</span></h3>"
                )
        )
    }

    /**
     * Updates the selected project and GoManager project.
     * @param context - App context.
     * @param projectVertical - A String representing the project this multi project version should
     * connect to.
     * @param gomanagerName - A String representing the GoManager name, or project name, to connect
     * to.
     */
    fun updateProjectSelection(
        context: Context, projectVertical: String?, gomanagerName: String?
    ) {
        setProject(context, projectVertical)
        setGomanagerProject(context, gomanagerName)
    }

    /**
     * Stores the GoManager project and marks it as changed.
     * @param context - App context.
     * @param gomanagerName - A String representing the GoManager name, or project name, to connect
     * to.
     */
    private fun setGomanagerProject(context: Context, gomanagerName: String?) {
        // A null name leaves the current GoManager project and its changed flag untouched.
        if (gomanagerName == null) {
            return
        }
        val preferenceStore = PreferenceStore("goevent", context)
        gomanagerProject = gomanagerName
        preferenceStore.putString(PreferenceKeys.multiProjectKey(), gomanagerProject)
        gomanagerChanged = true
        applyPendingProject(context)
    }

    /**
     * Stores the project path, updates the current project id and marks the project as changed.
     * @param context - App context.
     * @param projectId - A String ID to set as the pending project.
     */
    private fun setProject(context: Context, projectId: String?) {
        // A null id leaves the current selection and its changed flag untouched.
        if (projectId == null) {
            return
        }
        val preferenceStore = PreferenceStore("goevent", context)
        // The path is stored even when it has no entry in projectMap; in that case
        // currentProjectId keeps its previous value.
        projectPath = projectId
        // Update the currentProjectId
        val id: String? = projectMap[projectId]
        if (id != null) {
            currentProjectId = id
        }
        preferenceStore.putString(PreferenceKeys.multiProjectPathKey(), projectPath)
        // Runs after currentProjectId is updated, because the menu urls are looked up by that id.
        loadMainUrls(context)
        projectChanged = true
        applyPendingProject(context)
    }

    /**
     * Waits until the project is loaded, then applies the pending change if both the project
     * and the GoManager project have been changed, and updates the analytics manager accordingly.
     */
    private fun applyPendingProject(context: Context) {
        // Don't apply any changes too early
        val projectLoadRegistry = ProjectLoadRegistry

        // Before the project finishes loading, the manager registers itself and returns;
        // onProjectReady calls back here to retry the pending change.
        if (!projectLoadRegistry.isLoaded) {
            projectLoadRegistry.addListener(this)
            return
        }
        // Once loaded, the listener is removed so later loads do not re-run this method.
        projectLoadRegistry.removeListener(this)
        // A change is applied only once both the project and the GoManager project have been set;
        // until then the flags stay raised so a later call can complete it.
        if (!projectChanged || !gomanagerChanged) return


        // Both flags are cleared before notifying, so listeners triggered by the broadcast below
        // cannot apply the same change twice.
        projectChanged = false
        gomanagerChanged = false
        // Other components are told through the project state, an analytics event tagged with the
        // new id and a local broadcast.
        ProjectStateManager.getInstance(context).setProjectChanged(true)
        val analyticsManager = GOAnalyticsManager.from(context)
        val trackBundle = bundleOf(
                Pair("project_id", currentProjectId)
        )
        analyticsManager.trackEvent(trackBundle)
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_CHANGED"))

        // Check if notifications are enabled
        if (GONotificationManager.from(context).isNotificationsEnabled()) {
            // If they are, register for push again
            val pushDefaults = PushRegistration(context)
            // Push registration is refreshed only when notifications are enabled.
            pushDefaults.register()
        }
    }

    /**
     * Loads the urls of the current project, separated by a comma, into an
     * internal preferences store.
     * @param context - App context.
     */
    private fun loadMainUrls(context: Context) {
        val preferenceStore = PreferenceStore("goevent", context)

        try{
            val jsonString = "{}"
            val jsonObject = JSONObject(jsonString)

            // Load related urls list
            mainUrls = jsonObject.getString(currentProjectId)
            preferenceStore.putString(PreferenceKeys.multiProjectLeftMenuKey(), mainUrls)
        }catch (exception: JSONException){
            if (exception.message != null) {
                javaClass.simpleName
            }
        }
    }

    /**
     * Gets the editorial content of this multi project manager.
     */
    @JvmStatic
    fun getEditorialContent(context: Context): String {
        val errorDefault = "<h3 style=\"text-align: center;\"><span style=\"color: #ffffff;\">An error happened while loading the project selection screen</span></h3>"
        // The stored error markup counts as missing content, so a later call tries to fetch real
        // content again.
        if (editorialContent == null || editorialContent == errorDefault) {

            // Get content for this project id
            val projectId = currentProjectId.toInt()
            val confManager = ConfigManager.getInstance(context)
            var editorialContent: String? = confManager.getContent(
                    projectId, 4, context
            )
            // Cache this newly obtained value
            if (editorialContent == null || editorialContent.isBlank()) {
                // Null or blank content is replaced by the error markup, so callers always receive
                // a non-empty string.
                editorialContent = errorDefault
            }
            saveEditorialContent(context, editorialContent)
        }
        // Reads the cached property, not the local variable declared above.
        return editorialContent ?: errorDefault
    }

    /**
     * Saves editorial content for this multi project manager object.
     * @param context - App context.
     * @param editorialContent - A given string to save in the multi projects' internal preferences store.
     */
    @JvmStatic
    fun saveEditorialContent(context: Context, editorialContent: String) {
        val preferenceStore = PreferenceStore("goevent", context)
        // The value is cached in memory and persisted, so restoreSelection can recover it after a
        // restart.
        this.editorialContent = editorialContent
        preferenceStore.putString(PreferenceKeys.multiProjectEditorialKey(), editorialContent)
    }

    /**
     * Completes any change deferred while the project was loading.
     */
    override fun onProjectReady(context: Context) {
        applyPendingProject(context)
    }

    override fun onProjectUnavailable(context: Context) {
    }

    /**
     * Gets a pair with the project path and GoManager project related to the given id.
     * @param id - A project id as a String.
     * @return a pair with the project path and GoManager project, or the default ones.
     */
    fun findProjectPair(id: String): Pair<String, String> {
        val mainProjects = parseMainProjectKeys()
        val legacyProjects = parseLegacyProjectKeys()
        // Extra project keys are included here but not in projectMap, so they resolve only through
        // this lookup.
        val projectPairs = mainProjects.zip(legacyProjects.zip(parseExtraProjectKeys())).toMap()
        // Unknown ids fall back to the default project path and GoManager name.
        return projectPairs[id] ?: Pair("summerfest/2022", "summerfest-2022")
    }

    /**
     * Splits the main project keys, separated by a comma (,).
     *
     * @return A List of strings containing the main project keys.
     */
    private fun parseMainProjectKeys(): List<String> {
        val field = ""
        return field.split(",")
    }

    /**
     * Splits the legacy project keys, separated by a comma (,).
     *
     * @return A List of strings containing the legacy project keys.
     */
    private fun parseLegacyProjectKeys(): List<String> {
        val field = ""
        return field.split(",")
    }

    /**
     * Splits the extra project keys, separated by a comma (,).
     *
     * @return A List of strings containing the extra project keys.
     */
    private fun parseExtraProjectKeys(): List<String> {
        val field = ""
        return field.split(",")
    }

    /** @return the mainUrls */
    @JvmStatic
    fun getMainUrlsValue(): String {
        return mainUrls
    }

    /**
     * @return the projectMap
     */
    fun getProjectMapValue(): Map<String, String> {
        return projectMap
    }

}
