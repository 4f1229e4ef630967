package net.pelvevik.androidcolocator.drawable

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.DrawableWrapper
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.ThemeManager

/**
 * A menu-bar icon: the design image of that name in the theme colour of the menu bar; empty when
 * the project has no such image.
 */
class MenuBarIconDrawable(context: Context, imageName: String, colorName: String) :
    DrawableWrapper(GOImageManager.getInstance(context).getDrawable(imageName)?.mutate()) {

    init {
        drawable?.colorFilter = PorterDuffColorFilter(ThemeManager.getInstance(context).getColor(colorName), PorterDuff.Mode.SRC_IN)
    }
}
