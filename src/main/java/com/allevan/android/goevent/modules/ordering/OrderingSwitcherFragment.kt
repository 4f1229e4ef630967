/*
 * Hosts the ordering tabs behind a compact segmented control and swaps the visible sub fragment
 * when a segment is picked. Each enum value pairs a config title id with a fragment class, and
 * getCurrentFragment caches the built fragment per index so returning to a tab reuses it.
 * onViewCreated fills the segment titles and registers this fragment as listener. Selection
 * changes update selectedIndex before switchFragment runs. The menu bar title is set again on view
 * creation, resume and activation.
 */
package com.allevan.android.goevent.modules.ordering

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allevan.android.goevent.gcframework.GCFragment
import com.allevan.android.goevent.gcframework.widget.segmented.GCCompactSegmentedView
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.web.WebContentFragment

class OrderingSwitcherFragment : GCFragment(), GCCompactSegmentedView.SegmentListener {

    private var segmentView: GCCompactSegmentedView? = null

    private var selectedIndex = 0
    private var fragments = SparseArray<GOBaseFragment>()

    /**
     * Sub fragments are placed in the switcher container of the inflated layout.
     */
    private var switcherId = R.id.sub_fragment_switcher
    override fun getContainerId() = switcherId

    /**
     * Sets a centered TextView with the text for config id 250025, the bold reading style and the
     * theme's button_text color, and only when a menu bar exists.
     */
    private fun addMenuTitle() {
        menuBar?.also { bar ->
            bar.setCenterView(
                    TextView(context).also{ textView ->
                        textView.text = ConfigManager.getInstance(textView.context).getString(250025)
                        // The style setter without a Context is available from API 23 on; older
                        // devices use the two-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            textView.setTextAppearance( R.style.FontTextReading_Bold)
                        } else {
                            textView.setTextAppearance( textView.context,  R.style.FontTextReading_Bold)
                        }

                        textView.setTextColor(ThemeManager.getInstance(textView.context).getColor("button_text"))
                    }
            )
        }
    }


    // selection syncing

    fun selectNextTab() {
        // Wraps past the last tab: with two tabs, index 1 goes to 0 and index 0 goes to 1.
        val nextIndex = if (selectedIndex >= OrderingTab.values().size - 1) 0 else selectedIndex + 1

        onSegmentSelected(nextIndex)

        // The radio button is checked after the switch; if that reports back through the listener,
        // the equality guard in onSegmentSelected makes the repeat call do nothing.
        val radioButton = segmentView?.radioButtons?.get(nextIndex)
        radioButton?.isChecked = true
    }

    override fun onSegmentSelected(selectedIndex: Int) {
        // Reselecting the current segment leaves the shown fragment untouched.
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex
            switchFragment()
        }
    }

    override fun getCurrentFragment(): GOBaseFragment? {

        // if there is no cached fragment, create one
        if (fragments.size() <= selectedIndex || fragments.valueAt(selectedIndex) == null) {
            // With a null context nothing is created or cached, and the lookup below then yields
            // null.
            context?.also { ctx: Context ->
                val tab = selectedIndex
                val fragment = OrderingTab.createFragment(tab, ctx)
                fragments.put(selectedIndex, fragment)
            }
        }

        return fragments.get(selectedIndex)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        super.onCreateView(inflater, container, savedInstanceState)
        addMenuTitle()

        // The segment view is kept so selectNextTab can check the matching radio button.
        return inflate(inflater,  R.layout.ordering_vendor_order_view, container).apply {
            segmentView = findViewById(R.id.segment_view) as GCCompactSegmentedView?
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view?.findViewById<GCCompactSegmentedView>(R.id.segment_view)?.apply {
            // Titles follow enum order, so segment position n maps to OrderingTab value n and to
            // createFragment index n.
            val titles = OrderingTab.values().map { tab ->
                ConfigManager.getInstance(this@OrderingSwitcherFragment.context).getString(tab.titleId)
            }
            setupButtons(ArrayList(titles))
            setListener(this@OrderingSwitcherFragment)
        }
    }

    override fun onResume() {
        super.onResume()

        addMenuTitle()
    }

    override fun onFragmentActive() {
        super.onFragmentActive()

        addMenuTitle()
    }

    enum class OrderingTab(val titleId: Int, private val fragmentClass: Class<out GOBaseFragment>) {
        Vendor (250011, OrderingVendorFragment::class.java),
        Order(250012, OrderHistoryFragment::class.java);

        companion object {

            /**
             * Builds a new fragment for an index; indexes other than 0 and 1 give null.
             */
            fun createFragment(index: Int, currentContext: Context): GOBaseFragment? {
                var fragment: GOBaseFragment? = null
                when (index) {
                    0 -> {
                        // When the text for 250065 contains "android" in any case, the first tab
                        // shows the web content fragment instead of the vendor list.
                        val surveyMonkeyKey = ConfigManager.getInstance(currentContext).getString(250065).lowercase()
                        if (surveyMonkeyKey.contains("android")) {
                            fragment = WebContentFragment()
                            val bundle = Bundle()
                            // The text for 250068 is parsed to an Int and passed as the id extra
                            // of the web fragment.
                            val surveyId = ConfigManager.getInstance(currentContext).getString(250068).toInt()
                            bundle.putInt("com.allevan.android.goevent.extra.ID", surveyId)
                            fragment.arguments = bundle
                        } else {
                            fragment = Vendor.fragmentClass.newInstance()
                        }
                    }
                    1 -> fragment = Order.fragmentClass.newInstance()
                }
                return fragment
            }
        }
    }
}
