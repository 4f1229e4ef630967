package net.pelvevik.androidcolocator.dimens

import android.content.res.Resources
import kotlin.math.roundToInt

open class DimensBase {

    companion object {
        /**
         * Uses the system display density, so no context is needed.
         */
        fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
    }
}
