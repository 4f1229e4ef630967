/*
 * Exposes the dp-to-pixel conversion from DimensBase as a static method for Java callers.
 */
package net.pelvevik.androidcolocator.dimens

class Dimens : DimensBase() {

    companion object {
        @JvmStatic
        fun dpToPx(dp : Float): Int {
            return DimensBase.dpToPx(dp)
        }
    }
}
