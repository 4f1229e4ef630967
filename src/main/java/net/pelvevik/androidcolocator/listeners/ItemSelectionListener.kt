package net.pelvevik.androidcolocator.listeners

import android.os.Bundle
import com.allevan.android.goevent.goframework.GOBaseFragment

/** A row asks its screen to open a fragment with these arguments. */
interface ItemSelectionListener {
    fun onFragmentSelected(fragmentClass: Class<out GOBaseFragment>, args: Bundle)
}
