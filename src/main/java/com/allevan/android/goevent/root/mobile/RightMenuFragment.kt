/*
 * Builds a side-menu panel with a top bar holding an account widget and a settings button, an
 * optional cashless footer that shows a Weezevent balance, and a two-page pager for favorites and
 * notifications driven by a custom tab bar. A Weezevent listener is registered in onCreate and
 * writes its results into balanceView, which onViewCreated sets only when cashless is enabled. Tab
 * clicks and selectPage both move the pager and then call updateTabSelection. TabPagerAdapter
 * records each instantiated page so that OTA broadcasts and onPageSelected can reach it. Listeners
 * and receivers registered in onCreate and onViewCreated are all removed in onDestroy.
 */
package com.allevan.android.goevent.root.mobile

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.allevan.android.goevent.gcframework.util.BaseClickListener
import com.allevan.android.goevent.gcframework.widget.segmented.SegmentedItem
import com.allevan.android.goevent.gcframework.GCFragmentActivity
import com.allevan.android.goevent.goframework.GOViewDecorator
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.ReminderManager
import com.allevan.android.goevent.goframework.manager.SessionManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.goframework.widget.pager.RightMenuViewPager
import com.allevan.android.goevent.modules.base.settings.SettingsActivity
import com.allevan.android.goevent.modules.login.AccountView
import com.allevan.android.summerfest.R
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.pelvevik.androidcolocator.drawable.MenuBarIconDrawable
import net.pelvevik.androidcolocator.metrics.MetricsComponent
import net.pelvevik.androidcolocator.metrics.ViewMetricProvider
import java.util.Locale
import net.pelvevik.androidcolocator.weezevent.Weezevent
import net.pelvevik.androidcolocator.weezevent.WeezeventListener

class RightMenuFragment : Fragment(),
    ViewPager.OnPageChangeListener,
    DrawerLayout.DrawerListener {

    /**
     * Keyed by tab index (0 favorites, 1 notifications) and filled by createTab;
     * updateTabSelection reads both keys, so it must not run before onViewCreated has created both
     * tabs.
     */
    private val tabViews = SparseArray<SegmentedItem>()
    /**
     * Assigned in onViewCreated; until then otaReceiver and onPageSelected find no pages through
     * it.
     */
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Assigned only when weezevent_enabled is true; otherwise it stays null, and every balance
     * write (listener callbacks, drawer opening, footer click) does nothing.
     */
    private var balanceView: TextView? = null
    /**
     * Cleared by the first selectPage call, after which onAccountUpdated no longer forces the
     * favorites page.
     */
    private var shouldSelectDefault = true
    private var isRightMenu = false

    /**
     * Created in onViewCreated and passed to the adapter, which registers each instantiated page;
     * onPageSelected reports the visible page to it.
     */
    private var metricsComponent: MetricsComponent? = null
    /**
     * Holds the exact instance added in onCreate so onDestroy can remove it; it stays null if no
     * context was attached in onCreate.
     */
    private var registeredListener: WeezeventListener? = null


    //---------------------------------------------------------------------------------------------
    // Creation
    //---------------------------------------------------------------------------------------------

    private fun buildFavoritesText(): String {
        // Builds the reminder popup text: a reminder time of -1 picks fixed string 51804,
        // otherwise string 100514 is used as a format with the formatted reminder inserted, e.g. a
        // time of 15 is passed through formatReminder and substituted into it.
        val configMngr = ConfigManager.getInstance(activity)
        val minuteBefore = ReminderManager.getInstance(activity).reminderTime
        val minuteBeforeString: String

        minuteBeforeString = if (minuteBefore == -1L) {
            configMngr.getString(51804)

        } else {
            String.format(
                Locale.US,
                configMngr.getString(100514),
                ReminderManager.formatReminder(activity, minuteBefore)
            )
        }

        return minuteBeforeString
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing key both give false.
        isRightMenu = arguments?.getBoolean("com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU", false) ?: false

        // Maps error states to messages: state 3 shows 200002, the same default text set in
        // onViewCreated, while state 2 and every other state show 200005. A received balance is
        // formatted through updateBalance only while a context is attached.
        val weezeventListener: WeezeventListener = object : WeezeventListener {
            override fun onError(state: Int) {
                when (state) {
                    2 -> balanceView?.text = ConfigManager.getInstance(
                        context
                    ).getString(200005)
                    3 -> balanceView?.text = ConfigManager.getInstance(
                        context
                    ).getString(200002)
                    else -> balanceView?.text = ConfigManager.getInstance(
                        context
                    ).getString(200005)
                }
            }

            override fun onBalanceReceived(balance: Float) {
                context?.let {
                    updateBalance(
                        it,
                        balance
                    )
                }
            }
        }

        // Adding the listener is paired with removal in onDestroy rather than with view callbacks,
        // so it survives view recreation and always writes to whatever balanceView currently
        // holds.
        context?.let {
            Weezevent.getInstance(it).addListener(weezeventListener)
            registeredListener = weezeventListener
        }
    }

    /**
     * Call this to programatically select a given page.
     */
    fun selectPage(page: Int) {
        // The flag is cleared even when there is no view yet, so a call made too early still
        // disables the default selection.
        shouldSelectDefault = false

        view?.findViewById<RightMenuViewPager>(R.id.pager)?.run {
            setCurrentItem(page, false)
            // The tab highlight is set here explicitly because onPageSelected only notifies the
            // page and never touches the tabs.
            updateTabSelection(page)
        }
    }

    fun refresh() {}

    fun onAccountUpdated() {
        (getServiceByName("account") as SessionManager).favoritesUpdated = true
        // Returns to favorites after an account change unless a page was already chosen
        // programmatically.
        if (shouldSelectDefault) {
            selectPage(0)
        }
    }

    fun updateBalance(context: Context, balance: Float) {
        // Uses config string 200004 as the format, falling back to "%.2f €". For example, 7.5
        // gives "7.50 €" followed by two spaces and string 200003 because it is below 10, while 12
        // gives only "12.00 €". Locale.US keeps the decimal point as a dot.
        var configText = ConfigManager.getInstance(context).getString(200004)
        if (configText.isNullOrEmpty()) {
            configText = "%.2f €"
        }

        var text = String.format(
            Locale.US,
            configText,
            balance
        )
        text += if (balance < 10f) {
            "  " + ConfigManager.getInstance(context).getString(200003)
        } else {
            ""
        }
        balanceView?.text = text
    }

    private fun getServiceByName(name: String): Any {
        // Requires the host activity to be a GCFragmentActivity; any other host makes the cast
        // fail.
        return (activity as GCFragmentActivity).getGoeventService(name)
    }

    //---------------------------------------------------------------------------------------------
    // View lifecycle
    //---------------------------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent, so the root gets no layout params from the container; the
        // cast requires the right_menu root to be a RelativeLayout.
        return inflater.inflate(R.layout.right_menu, null) as RelativeLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Top bar.
        requireView().findViewById<ConstraintLayout>(R.id.top_bar_layout).let {
            it.background = GOImageManager.getInstance(it.context).getCachedDrawable("rightmenu_userinfozone_background")
            it.layoutParams?.height = it.resources.getDimensionPixelSize(R.dimen.toolbar_height)
        }

        // Cashless setup, tabs, the pager and the OTA receiver are all skipped when no context is
        // attached.
        context?.let {
            // Cashless area.
            // If Weezevent is enabled show this area.
            val weezeventView = view.findViewById<LinearLayout>(R.id.weezevent_footer)
            if (weezeventView != null) {
                // When disabled, the footer is hidden and balanceView stays null.
                if (ConfigManager2.getInstance(it).getBoolean("weezevent_enabled")) {
                    weezeventView.background = GOImageManager.getInstance(it).getDiskDrawable("rightmenu_cashless_button", true)
                    weezeventView.contentDescription = ConfigManager.getInstance(it).getString(200001)
                    weezeventView.setOnClickListener(object : BaseClickListener() {
                        override fun onViewClicked(view: View) {
                            // Update balance text.
                            balanceView?.text = ConfigManager
                                .getInstance(it)
                                .getString(200006)

                            startActivity(Weezevent.getInstance(it).createLoginIntent())
                        }
                    })

                    // Add weezevent balance text
                    balanceView = view.findViewById(R.id.weezevent_text)

                    balanceView?.let { view ->
                        // Set the default text.
                        view.text = ConfigManager.getInstance(it).getString(200002)

                        // Text color of the cashless entry.
                        val cashlessItemTextColor = ThemeManager.getInstance(it).getColorStateList("barcontainer_text")
                        cashlessItemTextColor?.let { colors ->
                            view.setTextColor(colors)
                        }
                    }

                } else {
                    weezeventView.visibility = View.GONE
                }
            }

            // TABS.
            metricsComponent = MetricsComponent(it)

            // Track cashless provider.
            GOAnalyticsManager.from(requireContext()).logEvent("cashless_provider_info", Bundle())

            // metricsComponent was assigned just above, so the non-null assertion holds.
            pagerAdapter = TabPagerAdapter(childFragmentManager, metricsComponent!!)
            with(requireView().findViewById<RightMenuViewPager>(R.id.pager)) {
                addOnPageChangeListener(this@RightMenuFragment)
                setAdapter(pagerAdapter)
            }

            GOViewDecorator.decorate(requireView().findViewById(R.id.pager), it)

            val layout = requireView().findViewById<LinearLayout>(R.id.tabbar)
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                gravity = Gravity.CENTER
            }
            // Tabs are added in index order, and each tab's id equals its pager position, which
            // onTabClicked relies on.
            layout.addView(createTab(TAB_IDX_FAVORITES), params)
            layout.addView(createTab(TAB_IDX_NOTIFICATIONS), params)

            // Unregistered in onDestroy.
            LocalBroadcastManager.getInstance(it).registerReceiver(otaReceiver, IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"))
        }

        // Settings button.
        requireView().findViewById<ImageView>(R.id.settings).apply {
            setImageDrawable(
                MenuBarIconDrawable(
                    context,
                    "rightmenu_userinfozone_button_settings",
                    "menubar_global"
                )
            )
            // settingsClickListener is a property initialised during construction, so it already
            // exists when this runs.
            setOnClickListener(settingsClickListener)
            contentDescription = ConfigManager.getInstance(activity).getString(100513)
        }

        // Account widget.
        activity?.let {
            val service = SessionManager.getInstance(it)
            // The also block stores the view in the fragment's accountView property so onDestroy
            // can unregister its favorites-count receiver.
            val accountView = service.getAccountView(it).also { accountView = it }
            // Index 0 places the account view first among the top bar's children, which puts it
            // beneath the others in drawing order.
            requireView().findViewById<ConstraintLayout>(R.id.top_bar_layout).addView(accountView, 0)

            accountView?.let { view ->
                val receiver = view.favoritesCountReceiver
                LocalBroadcastManager.getInstance(it).registerReceiver(receiver, IntentFilter("com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT"))
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val currentContext = activity
        if (currentContext != null) {

            // Resuming without a stored access token triggers no session check.
            val weezevent = Weezevent.getInstance(currentContext)
            // Only triggers the refresh when an access token is stored.
            if (weezevent.hasAccessToken()) {
                weezevent.onSessionCheck()
            }
        }
    }

    /**
     * Unregistration is tied to fragment destruction. This pairs with the onCreate listener and
     * with the receivers registered in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()

        val currentContext = context
        val accountView = accountView
        if (currentContext != null) {
            if (accountView != null) {
                LocalBroadcastManager.getInstance(currentContext).unregisterReceiver(accountView.favoritesCountReceiver)
            }
            LocalBroadcastManager.getInstance(currentContext).unregisterReceiver(otaReceiver)
            registeredListener?.let { listener ->
                Weezevent.getInstance(currentContext).removeListener(listener)
            }
            registeredListener = null
        }
    }

    override fun onStop() {
        super.onStop()

        context?.let {
            // Pending Weezevent jobs are cancelled at every stop; onResume starts a new session
            // check if a token is stored.
            Weezevent.getInstance(it).cancelJobs()
        }
    }


    //---------------------------------------------------------------------------------------------
    // Tab management.
    //---------------------------------------------------------------------------------------------

    /**
     * Creates a new tab for the top bar.
     */
    private fun createTab(idx: Int): SegmentedItem {
        // Favorites starts selected and notifications unselected; any other index gets no text or
        // selection state but still gets its id, click handler and styling.
        val tab = SegmentedItem(context).apply {
            if (idx == TAB_IDX_FAVORITES) {
                val text = ConfigManager.getInstance(context).getString(100501)
                setText(text)
                contentDescription = text
                setSelected(true)
            } else if (idx == TAB_IDX_NOTIFICATIONS) {
                val text = ConfigManager.getInstance(context).getString(106801)
                setText(text)
                contentDescription = text
                setSelected(false)
            }
            setTextColor(ThemeManager.getInstance(context).getColor("barcontainer_text"))
            setId(idx)
            setOnClickListener(View.OnClickListener { view -> onTabClicked(view) })
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_small_alt).toFloat())
        }

        // put replaces any earlier tab stored under the same index.
        tabViews.put(idx, tab)
        return tab
    }

    private fun updateTabSelection(idx: Int) {
        // Clears both tabs and then selects one, so exactly one highlight remains; a missing tab
        // entry makes these lookups fail.
        tabViews[TAB_IDX_FAVORITES].isSelected = false
        tabViews[TAB_IDX_NOTIFICATIONS].isSelected = false
        tabViews[idx].isSelected = true
    }

    //---------------------------------------------------------------------------------------------
    // Favorites animation.
    //---------------------------------------------------------------------------------------------

    fun fadeInFavorites() {
        // First set the tab on favorites.
        selectPage(RightMenuFragment.TAB_IDX_FAVORITES)

        // Then apply the animation on the favorite list.
        view?.let { view ->
            view.findViewById<View>(R.id.fav_list)?.let {
                // Assumes fav_list is a ListView.
                val listView = it as ListView
                val animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
                // The fade-in applies to the list's children on the next layout pass, and the
                // listener shows the reminder popup when it ends.
                listView.layoutAnimation = LayoutAnimationController(animation)
                listView.setLayoutAnimationListener(AnimationEndListener(listView, this))
            }
        }
    }

    /**
     * Shows the reminder popup once the favorites fade-in has ended.
     */
    private class AnimationEndListener(private val listView: ListView, private val fragment: RightMenuFragment) : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation) {
            // Clearing the listener and animation keeps later layouts from replaying the fade or
            // showing the popup again.
            listView.setLayoutAnimationListener(null)
            listView.layoutAnimation = null

            // Show popup about reminders if necessary.
            if (ReminderManager.getInstance(listView.context).isEnabled && ReminderManager.getInstance(listView.context).reminderTime > 0) {
                // The positive button (string 100) has a null listener, so it only dismisses the
                // dialog.
                AlertDialog.Builder(fragment.activity)
                    .setMessage(fragment.buildFavoritesText())
                    .setPositiveButton(
                        ConfigManager.getInstance(fragment.activity).getString(100),
                        null
                    )
                    .create()
                    .show()
            }
        }

        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationStart(animation: Animation) {}

    }


    //---------------------------------------------------------------------------------------------
    // Tab listeners.
    //---------------------------------------------------------------------------------------------

    private inner class SettingsClickListener : BaseClickListener() {
        override fun onViewClicked(view: View) {
            startActivity(Intent(activity, SettingsActivity::class.java).apply {
                // Asks SettingsActivity to present itself modally.
                putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true)
            })
        }
    }

    private val settingsClickListener = SettingsClickListener()

    private val otaReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Visits pages 0 and 1; pages that are not instantiated or not RightMenuPage are
            // skipped by the safe cast.
            for (i in 0..1) {
                (pagerAdapter?.getPage(i) as? RightMenuPage)?.refreshAfterOTA()
            }
        }
    }

    private fun onTabClicked(view: View) {
        // The tab's id is its page index.
        this.view?.findViewById<RightMenuViewPager>(R.id.pager)?.setCurrentItem(view.id, false)
        updateTabSelection(view.id)
    }


    //---------------------------------------------------------------------------------------------
    // View Pager.
    //---------------------------------------------------------------------------------------------

    inner class TabPagerAdapter(manager: FragmentManager, private val metricsComponent: MetricsComponent) : FragmentPagerAdapter(
        manager
    ) {

        /**
         * Holds only the pages that are currently instantiated: instantiateItem adds them and
         * destroyItem removes them.
         */
        private val pageFragments = SparseArray<Fragment>(2)

        override fun getCount(): Int {
            return 2
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Assumes every page implements ViewMetricProvider, as instantiateItem does when
            // registering it.
            metricsComponent.unregister(pageFragments[position] as ViewMetricProvider)
            pageFragments.delete(position)
            super.destroyItem(container, position, obj)
        }

        /**
         * Position 0 picks a shows or favorites fragment from the parent's EXTRA_IS_SHOW_MODE
         * argument and marks it as right-menu; every other position gets a
         * NotificationListFragment with an empty bundle.
         */
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            val arguments = Bundle()

            when (position) {
                TAB_IDX_FAVORITES -> {
                    val isShowMode = this@RightMenuFragment.arguments
                        ?.getBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", false) ?: false
                    fragment = if (isShowMode) {
                        FavoriteShowsFragment()
                    } else {
                        GOFavoritesFragment()
                    }
                    arguments.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU", true)
                }
                else -> fragment = NotificationListFragment()
            }

            fragment.arguments = arguments
            return fragment
        }

        fun getPage(position: Int): Fragment? {
            return pageFragments[position]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The superclass may return an existing fragment from the FragmentManager instead of
            // calling getItem; it is recorded and registered either way, so getPage also works
            // after a restore.
            val fragment = super.instantiateItem(container, position) as Fragment
            pageFragments.append(position, fragment)
            metricsComponent.register(fragment as ViewMetricProvider)

            return fragment
        }

    }

    /**
     * OnPageChangeListener: When a tab is selected from pager navigation.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageSelected(position: Int) {
        // Update fragment visible state.
        val fragment = pagerAdapter?.getPage(position)

        // Only RightMenuPage pages are notified, and metrics are reported only for pages that are
        // also ViewMetricProvider.
        if (fragment is RightMenuPage) {
            if (fragment is ViewMetricProvider) {
                metricsComponent?.pageSelected(fragment)
            }
            fragment.onPageVisible()
        }
    }

    //---------------------------------------------------------------------------------------------
    // DrawerListener.
    //---------------------------------------------------------------------------------------------

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
    override fun onDrawerOpened(drawerView: View) {
        context?.let {
            // Opening the drawer shows the pending text 200006; the new balance or error arrives
            // later through the listener added in onCreate.
            balanceView?.text = ConfigManager.getInstance(it).getString(200006)
            Weezevent.getInstance(it).onSessionCheck()
        }
    }

    override fun onDrawerClosed(drawerView: View) {}
    override fun onDrawerStateChanged(newState: Int) {}

    companion object {

        /**
         * These values serve as pager positions, tab view ids and tabViews keys.
         */
        const val TAB_IDX_FAVORITES = 0
        const val TAB_IDX_NOTIFICATIONS = 1
    }

    /**
     * Declared last but starts as null during construction; onViewCreated assigns it and onDestroy
     * reads it.
     */
    private var accountView: AccountView? = null
}
