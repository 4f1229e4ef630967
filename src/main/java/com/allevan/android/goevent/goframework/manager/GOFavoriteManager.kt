/*
 * Keeps the user's favorite ids for performances, shows, artists and events as string sets read
 * from comma-separated preference values, plus a map from each favorite to the friends who share
 * it, built from a stored friends JSON. One cached instance loads everything when built and
 * reloads on local broadcasts for OTA content updates and project changes. Changes go through an
 * Editor, which copies the manager's sets chosen by the flags bitmask and changes its copies with
 * add, remove, queue or clear. Its commit writes only the changed sets back to preferences and to
 * the manager, then notifies change listeners, while add and remove also log analytics and post
 * store actions to the main thread.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.allevan.android.goevent.gcframework.util.FavoriteTracker
import com.allevan.android.goevent.modules.store.AddFavorite
import com.allevan.android.goevent.modules.store.ClearFavorite
import com.allevan.android.goevent.modules.store.RemoveFavorite
import com.allevan.android.goevent.modules.store.StoreManager

import net.pelvevik.androidcolocator.analytics.metrics.Event
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.config.AppConfig
import net.pelvevik.androidcolocator.config.ContentTypes
import net.pelvevik.androidcolocator.database.DatabaseManager
import net.pelvevik.androidcolocator.model.Favorite
import net.pelvevik.androidcolocator.model.Friend
import net.pelvevik.androidcolocator.model.FriendList
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.sql.DatabaseQueries

class GOFavoriteManager
/**
 * The default flags of 15 set all four bits (1 + 2 + 4 + 8), and getInstance always uses the
 * default, so its editors copy every set.
 */
private constructor(context: Context, private val flags: Int = 15) : CacheFlushable {
  private var preferences: PreferenceStore
  // These sets are replaced whole, never changed in place here, because Editor.commit assigns its
  // own sets to them.
  private var performances: Set<String> = emptySet()
  private var shows: Set<String> = emptySet()
  private var artists: Set<String> = emptySet()
  private var events: Set<String> = emptySet()
  // Maps a Shows table _id to Favorite(object_id, object_type); loadShowObjects fills it and the
  // reload paths clear it first.
  private var showObjects = HashMap<Int, Favorite>()
  // getFavoriteSets looks up with a newly built Favorite, so a hit depends on Favorite comparing
  // by its fields.
  private val friendsFavorites = HashMap<Favorite, Set<Friend>>()

  private val changeListeners = mutableListOf<FavoriteChangeListener>()
  private val userAddedListeners = mutableListOf<UserAddedListener>()

  private val appContext: Context = context.applicationContext

  private val otaReceiver: BroadcastReceiver =
      object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          // An intent without the extra reads as -1 and is ignored; only type 0 with Show content
          // reloads.
          if (intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1) ==
              0) {
            if (AppConfig.contentType === ContentTypes.ContentType.Show) {
              // Clearing first makes loadShowObjects, called inside applyFriendsJson, rebuild the
              // rows from the current Shows table. friendsFavorites is not cleared here, so
              // friends are added into the existing sets.
              showObjects.clear()
              applyFriendsJson(preferences.getString("friends_favorites_json", ""))
            }
          }
        }
      }

  private val projectChangedReceiver: BroadcastReceiver =
      object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          // The store is rebuilt from PreferenceKeys.favoritesKey(), so the sets reload from
          // whatever store that key names now, after the friend map and show rows are emptied.
          preferences = PreferenceStore(PreferenceKeys.favoritesKey(), appContext)
          friendsFavorites.clear()
          showObjects.clear()
          loadFavorites()
        }
      }

  init {
    preferences = PreferenceStore(PreferenceKeys.favoritesKey(), appContext)
    LocalBroadcastManager.getInstance(context)
        .registerReceiver(
            otaReceiver, IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"))
    LocalBroadcastManager.getInstance(context)
        .registerReceiver(
            projectChangedReceiver,
            IntentFilter("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_CHANGED"))
    // Must run after preferences is assigned on the line above, since loadFavorites reads from it.
    loadFavorites()
  }

  private fun dispatchFavoritesChanged(plannedFavoritesMore: Boolean) {
    changeListeners.forEach { it.onFavoritesChanged(plannedFavoritesMore) }
  }

  private fun dispatchUserAdded() {
    userAddedListeners.forEach { it.onUserAddedAFavorite() }
  }

  // Reloads show rows first, because the friend mapping below looks them up. A blank string skips
  // parsing, while malformed JSON makes Gson throw and a null friends list throws at the !! below.
  private fun applyFriendsJson(json: String) {
    if (AppConfig.contentType === ContentTypes.ContentType.Show) {
      loadShowObjects()
    }

    if (json.isNotBlank()) {
      val gson = Gson()
      val friendList = gson.fromJson(json, FriendList::class.java)

      // Sharing counts as available when shareFavorites is absent or exactly "1"; any other value
      // turns it off.
      SessionManager.getInstance(appContext)
          .setFavoritesAvailable(
              friendList.shareFavorites === null || friendList.shareFavorites == "1")

      friendList.friends!!.forEach { user ->
        user.favorites?.forEach { favorite ->

          // Friends' show favorites are mapped onto the local show rows
          val isShow =
              AppConfig.contentType == ContentTypes.ContentType.Show &&
                  showObjects.containsKey(favorite.objectId) &&
                  favorite.objectType == 1

          val referenceFavorite: Favorite =
              when {
                isShow -> showObjects[favorite.objectId]!!
                else -> favorite
              }

          // A copy is built and put back because map values are read-only Sets; this merges a
          // friend into any set already there.
          val userList: MutableSet<Friend> =
              friendsFavorites[referenceFavorite]?.toMutableSet() ?: HashSet()
          userList.add(user)
          friendsFavorites[referenceFavorite] = userList
        }
      }
    }
  }

  // Friends come first so the show rows exist before the four id sets are read.
  private fun loadFavorites() {
    applyFriendsJson(preferences.getString("friends_favorites_json", ""))

    shows = readFavoriteSet("shows")
    artists = readFavoriteSet("artists")
    events = readFavoriteSet("events")
    performances = readFavoriteSet("performances")
  }

  private fun loadShowObjects() {
    val db = DatabaseManager.getInstance(appContext).database
    val cursor = DatabaseQueries.query(db, "SELECT _id, object_id, object_type FROM Shows")
    if (cursor != null) {
      while (cursor.moveToNext()) {
        val id = cursor.getInt(0)
        val showKey = cursor.getInt(1)
        val showType = cursor.getInt(2)

        showObjects[id] = Favorite(showKey, showType)
      }
      cursor.close()
    }
  }

  // Example: "12,,7" gives {"12", "7"}; null or "" gives an empty set. Non-numeric entries are
  // kept, but containsId never matches them.
  private fun readFavoriteSet(key: String) =
      when (val string = preferences.getString(key, null)) {
        null, "" -> HashSet<String>()
        else -> string.split(",").filter { id -> id.isNotBlank() }.toSet()
      }

  fun addChangeListener(listener: FavoriteChangeListener) {
    changeListeners.add(listener)
  }

  fun removeChangeListener(listener: FavoriteChangeListener) {
    changeListeners.remove(listener)
  }

  fun addUserAddedListener(listener: UserAddedListener) {
    userAddedListeners.add(listener)
  }

  fun removeUserAddedListener(listener: UserAddedListener) {
    userAddedListeners.remove(listener)
  }

  fun edit(): Editor = Editor(this)

  fun getArtists() = artists

  fun getEvents() = events

  // The arguments come type first, but Favorite is built as (object, type).
  fun getFavoriteSets(referenceType: Int, referenceObject: Int): Set<Friend>? {
    return friendsFavorites[Favorite(referenceObject, referenceType)]
  }

  fun getPerformances() = performances

  fun getShows() = shows

  fun isArtistFavorite(artistId: Int) = containsId(getArtists(), artistId)

  // Types: 0 = event, 1 = show, 2 = artist
  fun isFavorite(type: Int, id: Int): Boolean =
      when (type) {
        // Type 3 (performance, as the Editor uses it) has no case here, so it returns false like
        // any other unlisted type.
        0 -> isEventFavorite(id)
        1 -> isShowFavorite(id)
        2 -> isArtistFavorite(id)
        else -> false
      }

  fun isEventFavorite(eventId: Int) = containsId(getEvents(), eventId)

  fun isShowFavorite(showId: Int) = containsId(getShows(), showId)

  // Records the change in SessionManager, then sends both a metric and a named analytics event.
  // The removal metric carries no type, but the bundle does.
  fun logFavoriteChange(
      title: String,
      referenceObject: Int,
      referenceType: Int,
      isFavToAdd: Boolean
  ) {
    val sessionManager = SessionManager.getInstance(appContext)
    sessionManager.recordFavorite(referenceObject, referenceType, isFavToAdd)

    val bundle = Bundle()
    bundle.putString("event_type", PreferenceKeys.singularName(referenceType))
    bundle.putInt("event_identifier", referenceObject)
    bundle.putString("event_title", title)

    if (isFavToAdd) {
      GOAnalyticsManager.from(appContext)
          .recordMetric(
              Event.favoriteAdded(
                  title, referenceObject.toString(), PreferenceKeys.singularName(referenceType)))

      GOAnalyticsManager.from(appContext).logEvent("favorite_added", bundle)
    } else {
      GOAnalyticsManager.from(appContext)
          .recordMetric(Event.favoriteRemoved(title, referenceObject.toString()))

      GOAnalyticsManager.from(appContext).logEvent("favorite_removed", bundle)
    }
  }

  override fun flush(context: Context) {
    // Currently does nothing
  }

  // Persists first, then clears the map before rebuilding, so friends from the previous JSON are
  // dropped.
  fun saveFriendsFavorites(friendsFavoritesJson: String) {
    preferences.putString("friends_favorites_json", friendsFavoritesJson)
    friendsFavorites.clear()
    applyFriendsJson(friendsFavoritesJson)
  }

  interface UserAddedListener {
    fun onUserAddedAFavorite()
  }

  interface FavoriteChangeListener {
    /**
     * Called when the favorites have changed.
     *
     * @param plannedFavoritesMore - true would mean that the planned favorites have been
     *   increased.
     */
    fun onFavoritesChanged(plannedFavoritesMore: Boolean)
  }

  // Nothing reaches the manager or preferences until commit, but store actions are posted as soon
  // as add, remove, queue or clear is called, even if commit never follows.
  class Editor(favoriteManager: GOFavoriteManager) {
    private val manager: GOFavoriteManager = favoriteManager
    private var artists: MutableSet<String> = HashSet()
    private var events: MutableSet<String> = HashSet()
    /**
     * The originals hold the manager's own set references from construction, and commit compares
     * against them.
     */
    private var originalArtists: Set<String> = HashSet()
    private var originalEvents: Set<String> = HashSet()
    private var originalPerformances: Set<String> = HashSet()
    private var originalShows: Set<String> = HashSet()
    private var performances: MutableSet<String> = HashSet()
    private var shows: MutableSet<String> = HashSet()

    // Flags: 1 = performances, 2 = shows, 4 = artists, 8 = events
    init {
      // When a bit is unset, that copy and its original both start empty, so commit writes that
      // key only if this editor changed it, and it then replaces the stored list with the editor's
      // contents alone.
      if ((manager.flags and 1) != 0) {
        performances.addAll(manager.getPerformances())
        originalPerformances = manager.getPerformances()
      }
      if ((manager.flags and 2) != 0) {
        shows.addAll(manager.getShows())
        originalShows = manager.getShows()
      }
      if ((manager.flags and 4) != 0) {
        artists.addAll(manager.getArtists())
        originalArtists = manager.getArtists()
      }
      if ((manager.flags and 8) != 0) {
        events.addAll(manager.getEvents())
        originalEvents = manager.getEvents()
      }
    }

    // Types: 0 = event, 1 = show, 2 = artist, 3 = performance
    fun add(title: String?, referenceType: Int, referenceObject: Int): Editor =
        when (referenceType) {
          // Performances post no store action; types 0 to 2 post AddFavorite on the main looper,
          // so it runs after this call returns.
          3 -> addInternal(title, referenceType, referenceObject)
          1 ->
              addInternal(title, referenceType, referenceObject).also {
                Handler(Looper.getMainLooper()).post {
                  dispatchAdd(referenceObject, referenceType)
                }
              }
          2 ->
              addInternal(title, referenceType, referenceObject).also {
                Handler(Looper.getMainLooper()).post {
                  dispatchAdd(referenceObject, referenceType)
                }
              }
          0 ->
              addInternal(title, referenceType, referenceObject).also {
                Handler(Looper.getMainLooper()).post {
                  dispatchAdd(referenceObject, referenceType)
                }
              }
          else -> this
        }.also {
          // Runs at once on the calling thread for types 0 to 3, before any posted store action;
          // an unknown type changes nothing and notifies no one.
          if (arrayOf(2, 0, 3, 1).contains(referenceType)) manager.dispatchUserAdded()
        }

    /**
     * Sets compare by content. Example: only shows and events differ gives 2 or 8 = 10, so just
     * those two keys are written.
     */
    fun commit() {
      val change =
          (if (performances != originalPerformances) 1 else 0) or
              (if (shows != originalShows) 2 else 0) or
              (if (artists != originalArtists) 4 else 0) or
              (if (events != originalEvents) 8 else 0)

      change
          .takeIf { it != 0 }
          ?.let {
            val editor = manager.preferences.edit()

            if (it and 1 != 0) {
              editor.putString("performances", performances.joinToString(","))
            }

            if (it and 2 != 0) {
              editor.putString("shows", shows.joinToString(","))
            }

            if (it and 4 != 0) {
              editor.putString("artists", artists.joinToString(","))
            }

            if (it and 8 != 0) {
              editor.putString("events", events.joinToString(","))
            }

            // The lock covers the preferences apply and the swap of the manager's sets; listeners
            // are called after unlock.
            val lock = SyncLock.from(manager.appContext)
            // The lock is taken for the write and the in-memory update, and released afterwards.
            lock.lock()

            editor.apply()

            // Must be computed before the manager's sets are replaced, since countOriginal reads
            // them. Example: 3 stored ids in all and 4 in the editor gives true.
            val plannedFavoritesUp = countFavorites() > countOriginal()

            if (it and 1 != 0) {
              // The manager takes this editor's set itself, so later edits through the same editor
              // change the manager's set directly, while the originals stay at the old snapshot.
              manager.performances = performances
            }

            if (it and 2 != 0) {
              // Newly favourited shows get their reminder alarm.
              (shows - originalShows).mapNotNull { id -> id.toIntOrNull() }.forEach { id ->
                ReminderManager.getInstance(manager.appContext).scheduleShowReminder(id)
              }
              manager.shows = shows
            }

            if (it and 4 != 0) {
              manager.artists = artists
            }

            if (it and 8 != 0) {
              manager.events = events
            }

            lock.unlock()

            manager.dispatchFavoritesChanged(plannedFavoritesUp)
          }
    }

    /**
     * Analytics and the tracker log run even when the id is already present, because set.add only
     * reports duplicates and the result is ignored.
     */
    private fun addInternal(title: String?, referenceType: Int, referenceObject: Int) = apply {
      logFavoritesState(true)

      when (referenceType) {
        3 -> performances.add(referenceObject.toString())
        1 -> shows.add(referenceObject.toString())
        2 -> artists.add(referenceObject.toString())
        0 -> events.add(referenceObject.toString())
      }

      manager.logFavoriteChange(title ?: "Unknown title", referenceObject, referenceType, true)
    }

    private fun dispatchAdd(referenceObject: Int, referenceType: Int) {
      StoreManager.from(manager.appContext)
          .store
          .dispatch(AddFavorite(referenceObject, referenceType))
    }

    private fun dispatchAddArtist(referenceObject: Int) {
      dispatchAdd(referenceObject, 2)
    }

    private fun dispatchAddEvent(referenceObject: Int) {
      dispatchAdd(referenceObject, 0)
    }

    private fun dispatchAddShow(referenceObject: Int) {
      dispatchAdd(referenceObject, 1)
    }

    /**
     * Counts all four copies, including ones left empty by unset flag bits.
     */
    private fun countFavorites(): Int {
      val favorites = listOf(performances, shows, artists, events)

      return favorites.sumOf { it.size }
    }

    private fun countOriginal(): Int {
      val favorites =
          listOf(
              manager.getPerformances(),
              manager.getShows(),
              manager.getArtists(),
              manager.getEvents())

      return favorites.sumOf { it.size }
    }

    private fun logFavoritesState(isFavIn: Boolean) {
      FavoriteTracker.log(
          manager.appContext,
          if (isFavIn) FavoriteTracker.FavoriteState.FavoritesIn
          else FavoriteTracker.FavoriteState.FavoritesOut,
      )
    }

    /**
     * Mirrors addInternal: the tracker logs FavoritesOut and analytics logs a removal even if the
     * id was absent.
     */
    private fun removeInternal(title: String?, referenceType: Int, referenceObject: Int) = apply {
      logFavoritesState(false)
      when (referenceType) {
        3 -> performances.remove(referenceObject.toString())
        1 -> shows.remove(referenceObject.toString())
        2 -> artists.remove(referenceObject.toString())
        0 -> events.remove(referenceObject.toString())
      }

      manager.logFavoriteChange(title ?: "Unknown title", referenceObject, referenceType, false)
    }

    private fun dispatchClear() {
      StoreManager.from(manager.appContext).store.dispatch(ClearFavorite())
    }

    private fun dispatchRemove(referenceObject: Int, referenceType: Int) {
      StoreManager.from(manager.appContext)
          .store
          .dispatch(RemoveFavorite(referenceObject, referenceType))
    }

    /**
     * Empties all four copies whatever the flags, logs no analytics, and is persisted only by
     * commit. The ClearFavorite action is posted regardless.
     */
    fun clear() {
      performances.clear()
      shows.clear()
      artists.clear()
      events.clear()

      Handler(Looper.getMainLooper()).post { dispatchClear() }
    }

    /**
     * Adds without analytics or user-added notification. Performances post no store action, and an
     * unknown type adds to a throwaway set, so nothing changes.
     */
    fun queue(type: Int, id: Int) {
      val set: MutableSet<String> = when (type) {
        3 -> performances
        1 -> shows.also {
          Handler(Looper.getMainLooper()).post { dispatchAddShow(id) }
        }
        2 -> artists.also {
          Handler(Looper.getMainLooper()).post { dispatchAddArtist(id) }
        }
        0 -> events.also {
          Handler(Looper.getMainLooper()).post { dispatchAddEvent(id) }
        }
        else -> HashSet()
      }

      set.add(id.toString())
    }

    /**
     * Same dispatch pattern as add, posting RemoveFavorite for types 0 to 2, but it does not
     * notify user-added listeners.
     */
    fun remove(title: String?, referenceType: Int, referenceObject: Int): Editor =
        when (referenceType) {
          3 -> removeInternal(title, referenceType, referenceObject)
          1 ->
              removeInternal(title, referenceType, referenceObject).also {
                Handler(Looper.getMainLooper()).post {
                  dispatchRemove(referenceObject, referenceType)
                }
              }
          2 ->
              removeInternal(title, referenceType, referenceObject).also {
                Handler(Looper.getMainLooper()).post {
                  dispatchRemove(referenceObject, referenceType)
                }
              }
          0 ->
              removeInternal(title, referenceType, referenceObject).also {
                Handler(Looper.getMainLooper()).post {
                  dispatchRemove(referenceObject, referenceType)
                }
              }
          else -> this
        }

  }

  companion object {
    private var instance: GOFavoriteManager? = null

    /**
     * Scans linearly and parses each entry. Example: {"7", "x"} with id 7 is true, "x" counts as
     * no match, and a null set is false.
     */
    private fun containsId(set: Set<String>?, id: Int): Boolean =
        set?.any {
          try {
            it.toInt() == id
          } catch (e: Exception) {
            false
          }
        } ?: false

    @JvmStatic
    fun getInstance(context: Context): GOFavoriteManager =
        instance ?: GOFavoriteManager(context.applicationContext).also { instance = it }
  }
}
