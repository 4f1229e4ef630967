package net.pelvevik.androidcolocator.callbacks

/**
 * A screen that hosts the events platform's pages: it shows the page of its feature, with or
 * without the feature's params, and hears the pages' messages, back presses and refreshes.
 */
interface ContentHost {
    fun showDefaultFragment()
    fun showParamsFragment()
    fun onMessage2(url: String)
    fun onBackPressed2()
    fun onRefresh()
}
