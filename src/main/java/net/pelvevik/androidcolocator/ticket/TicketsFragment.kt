/*
 * Shows tickets as a swipeable pager with a dot indicator, a no-tickets message and an optional
 * support button. onCreateView picks the provider, inflates the binding, caches the views, sets up
 * the button and starts loading. The load callback stores the list and then hands updateViews to
 * the UI thread. updateViews reveals the layout, hides the progress bar, and wires up the adapter,
 * indicator and page transformer. onResume checks the session on every resume and replaces this
 * screen when no one is logged in.
 */
package net.pelvevik.androidcolocator.ticket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.gcframework.util.DateFormatter
import com.allevan.android.goevent.goframework.manager.SessionManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.goframework.provider.TicketProvider
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.TicketsViewpagerBinding
import net.pelvevik.androidcolocator.common.LinkOpener
import net.pelvevik.androidcolocator.navigation.ActivityLauncher
import java.util.Date

class TicketsFragment : GOBaseFragment() {
    private lateinit var ticketsLayout: androidx.constraintlayout.widget.ConstraintLayout
    private lateinit var loadingProgressBar: android.widget.ProgressBar
    private lateinit var noTicketsText: android.widget.TextView

    private var ticketProvider: TicketProvider? = null
    private lateinit var tickets: List<Ticket>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no attached context the provider stays null, so no load starts and updateViews
        // never runs for this view.
        this.ticketProvider = if (getContext() != null) TicketProviders.getProvider(requireContext()) else null
        val binding = DataBindingUtil.inflate<TicketsViewpagerBinding>(inflater, R.layout.tickets_viewpager, container, false)
        this.ticketsLayout = binding.ticketsLayout
        this.loadingProgressBar = binding.loadingPanel
        this.noTicketsText = binding.noTicketsText
        setupSupportButton(binding)
        loadTickets(binding)
        return binding.root
    }

    private fun loadTickets(binding: TicketsViewpagerBinding) {
        ticketProvider?.loadTickets {
            // The list is stored before the UI update is requested, since updateViews and
            // bindPageIndicator both read this field.
            this@TicketsFragment.tickets = it
            this@TicketsFragment.showTicketsOnUiThread(binding)
        }
    }

    private fun setupSupportButton(binding: TicketsViewpagerBinding) {
        val button = binding.supportButton
        val url = ConfigManager.getInstance(button.context).getString(800104)
        // The button shows only when the string read for 800104 is non-empty. That string becomes
        // the link, and the string for 800103 supplies the label.
        if (!(url == null || url.isEmpty())) {
            button.visibility = View.VISIBLE
            button.text = ConfigManager.getInstance(button.context).getString(800103)
            button.setTextColor(ThemeManager.getInstance(button.context).getButtonTextColor())
            button.background = ThemeManager.getInstance(button.context).getButtonBackground(R.dimen.button_radius_size)
            button.setOnClickListener { openSupportUrl(button, url, it) }
            return
        }
        button.visibility = View.GONE
    }

    private fun openSupportUrl(button: android.widget.Button, url: String, view: View) {
        LinkOpener().openUrl(button.context, url)
    }

    private fun bindPageIndicator(pageIndicator: DotPageIndicatorView?) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentDotIndex(0)
            pageIndicator.setCurrentDotColor(ThemeManager.getInstance(pageIndicator.context).getColor("text"))
            pageIndicator.setDotsColor(ThemeManager.getInstance(pageIndicator.context).getColor("text_hint"))
            // There is one dot per ticket, so an empty list yields no dots.
            pageIndicator.setDotsCount(tickets.size)
        }
    }

    private fun showTicketsOnUiThread(binding: TicketsViewpagerBinding) {
        // If the fragment has no activity when the callback fires, the update is skipped.
        getActivity()?.runOnUiThread {
            updateViews(binding)
        }
    }

    private fun updateViews(binding: TicketsViewpagerBinding) {
        ticketsLayout.visibility = View.VISIBLE
        loadingProgressBar.visibility = View.GONE
        // The layout and message are both shown for an empty list, so the no-tickets text appears
        // where the pager would be.
        noTicketsText.visibility = if (tickets.isEmpty()) View.VISIBLE else View.GONE
        // Without a fragment manager the pager gets a null adapter and shows no pages.
        val adapter = if (fragmentManager != null) TicketAdapter(tickets) else null
        val pageIndicator = binding.ticketPageIndicator
        bindPageIndicator(pageIndicator)
        // The listener moves the indicator's current dot whenever the pager selects a page.
        val pageIndicatorListener = PageIndicatorListener(pageIndicator)
        val pagerMargin = resources.getDimensionPixelOffset(R.dimen.ticketsMargin)
        val pagerOffset = resources.getDimensionPixelOffset(R.dimen.ticketsOffset)
        val pager = binding.ticketsPager
        // ViewPager2 keeps up to three pages laid out on each side of the current one.
        pager.setOffscreenPageLimit(3)
        pager.registerOnPageChangeCallback(pageIndicatorListener)
        pager.setAdapter(adapter)
        // The margin and offset dimensions are read in whole pixels and passed to the transformer
        // as floats.
        pager.setPageTransformer(TicketPageTransformer(pagerMargin.toFloat(), pagerOffset.toFloat()))
    }

    override fun onResume() {
        super.onResume()
        // Without a session the tickets are cleared and the screen is replaced
        if (!SessionManager.getInstance(context).isLoggedIn()) {
            ticketProvider?.clearTickets()
            // The current date, formatted by DateFormatter, is what ActivityLauncher.resolveTarget
            // uses to pick the fragment class that takes this screen's place.
            val twelveHourDate = DateFormatter.getInstance(getContext()).format(Date())
            var mainPageClass = ActivityLauncher.resolveTarget(context, twelveHourDate)?.targetClass
            replaceFragment(mainPageClass as Class<out GOBaseFragment>, Bundle.EMPTY)
        }
    }
}
