/*
 * Builds and manages a custom bar inside the activity's Toolbar. It is a RelativeLayout holding an
 * optional left menu button, a centered LinearLayout for a title view and an optional right menu
 * button, plus a star image laid over the window's decor view. R.id.toolbar is looked up at
 * construction, so the activity's content view must already contain it. Secondary left and right
 * views are placed next to the menu buttons by resource id, so the menu buttons must carry those
 * ids. The left menu button can be swapped for a temporary one that brings the original back after
 * one click, and its icon follows the fragment back stack depth.
 */
package com.allevan.android.goevent.root.mobile.menubar

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.allevan.android.goevent.gcframework.util.ViewUtils
import com.allevan.android.goevent.gcframework.widget.PopupDisplayHelper
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.goframework.widget.StatusBarBackgroundDrawable
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.allevan.android.summerfest.R
import java.util.Locale
import net.pelvevik.androidcolocator.drawable.MenuBarIconDrawable
import net.pelvevik.androidcolocator.common.LinkOpener

/**
 * Pixels added on each side of the center view, on top of the margin taken from the left button in
 * init.
 */
private const val CENTER_VIEW_MARGIN = 10

/**
 * Either menu button may be null; that side then gets no menu button, and secondary views on that
 * side align to the parent edge instead.
 */
class MenuBar(private val activity: AppCompatActivity,
              leftMenuButton: ImageView?,
              rightMenuButton: ImageView?,
              showCustomRightButton: Boolean) {

    private val toolbar: Toolbar = activity.findViewById(R.id.toolbar)

    private var defaultRightButton: ImageView? = null
    private var whatsOnButton: ImageView? = null
    /**
     * leftButton is the menu button at the far left (id R.id.leftmenu_button), and leftButtonView
     * is the secondary view placed to its right; the right-hand pair is split the same way.
     */
    private var leftButton: View? = null
    private var rightButton: View? = null
    private var leftButtonView: View? = null
    private var rightButtonView: ImageView? = null
    private lateinit var leftMenuIcon: MenuBarIconDrawable
    private lateinit var leftArrowIcon: MenuBarIconDrawable
    /**
     * Both are set only between replaceLeftButton and restoreLeftButton: tempLeftButton is the
     * temporary button on show, and previousLeftButton is the one it replaced.
     */
    private var tempLeftButton: View? = null
    private var previousLeftButton: View? = null
    private lateinit var centerViewLayout: LinearLayout
    private lateinit var rootLayout: RelativeLayout
    /**
     * Lives in the window's decor view, not in rootLayout, and stays hidden except while
     * animateFavoriteStar runs.
     */
    private var favoriteStar: ImageView? = null

    /**
     * Sets the layout params first, so they also apply to a view added on this call. If the view
     * is already a child of rootLayout, it stays. Otherwise the child carrying childId is removed,
     * and addView with index -1 appends the view as the last child.
     */
    private fun toggleChildView(view: View, childId: Int, params: RelativeLayout.LayoutParams) {

        view.layoutParams = params

        var childIndex = rootLayout.indexOfChild(view)
        if (childIndex == -1) {
            val viewId = indexOfChildId(childId)
            if (viewId != -1) {
                rootLayout.removeViewAt(viewId)
            }
            rootLayout.addView(view, childIndex)
        }

    }

    /**
     * toolbar.findViewById searches the whole toolbar tree, including rootLayout; the result is -1
     * when the matching view is not a direct child of rootLayout.
     */
    private fun indexOfChildId(id: Int): Int {
        return rootLayout.indexOfChild(toolbar.findViewById(id))
    }

    /**
     * Returns the single view most recently passed to setCenterView.
     */
    fun getCenterView(): View {
        return centerViewLayout.getChildAt(0)
    }

    /**
     * Repeat calls with the same view are ignored. The RIGHT_OF rule names R.id.leftmenu_button,
     * so it relies on the current menu button carrying that id, which init and replaceLeftButton
     * ensure. A null view clears leftButtonView but leaves any earlier view in rootLayout.
     */
    fun setLeftButtonView(view: View?) {
        if (view != leftButtonView){
            view?.id = R.id.menubar_left_button
            val params = RelativeLayout.LayoutParams(WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            leftButton?.let {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.leftmenu_button)
            } ?: params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)

            view?.let { toggleChildView(it, R.id.menubar_left_button, params) }

            leftButtonView = view
        }
    }

    /**
     * Mirrors setLeftButtonView: the view anchors LEFT_OF R.id.rightmenu_button when a right menu
     * button exists, otherwise it aligns to the parent's right edge.
     */
    fun setRightButtonView(view: ImageView?) {
        if (view != rightButtonView){
            view?.id = R.id.menubar_right_button
            val params = RelativeLayout.LayoutParams(WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            rightButton?.let {
                params.addRule(RelativeLayout.LEFT_OF, R.id.rightmenu_button)
            } ?: params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)

            view?.let { toggleChildView(it, R.id.menubar_right_button, params) }

            rightButtonView = view
        }
    }

    /**
     * Only stores the reference; it does not add, remove or re-anchor any view.
     */
    fun setLeftMenuButton(view: View?) {
        leftButton = view
    }

    fun setRightMenuButton(view: View?) {
        rightButton = view
    }

    fun getLeftButtonView() = leftButtonView

    fun getLeftMenuButton() = leftButton

    fun getRightMenuButton() = rightButton

    fun getWhatsOnButton() = whatsOnButton

    /**
     * Children are added in the order left button, center container, right button. Views added
     * later through toggleChildView or replaceLeftButton are appended after these and so draw on
     * top of them.
     */
    init {

        leftMenuIcon = MenuBarIconDrawable(activity, "menubar_button_leftmenu", "menubar_global")
        leftArrowIcon = MenuBarIconDrawable(activity, "menubar_button_leftarrow", "menubar_global")

        centerViewLayout = LinearLayout(activity).apply {
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            id = R.id.menubar_center_view
            orientation = LinearLayout.HORIZONTAL
        }

        rootLayout = RelativeLayout(activity).apply {
            layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        }

        // Must run before supportActionBar is read further down, because it has no toolbar to
        // return until one is set here.
        activity.setSupportActionBar(toolbar)

        // The menu button gets R.id.leftmenu_button so that secondary left views can anchor
        // RIGHT_OF it.
        leftMenuButton?.let { leftButton ->

            setLeftMenuButton(leftButton)
            val leftbutton = getLeftMenuButton()
            getLeftMenuButton()?.let { button ->

                button.id = R.id.leftmenu_button
                leftbutton?.let {
                    val params = RelativeLayout.LayoutParams(WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                    button.layoutParams = params
                }
            }

            rootLayout.addView(leftbutton)
        }

        // The center container fills the bar. Equal side margins of twice the left button's bitmap
        // width plus CENTER_VIEW_MARGIN keep it clear of both edges while it stays centered. For
        // example, a 48 px bitmap gives 96 + 10 = 106 px per side. A non-bitmap image gives 10 px
        // per side, and a button that is not an ImageView leaves the margins at 0.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        (leftButton as? ImageView)?.let {
            val offset = ((it.drawable as? BitmapDrawable)?.bitmap?.width ?: 0) * 2
            params.setMargins(offset + CENTER_VIEW_MARGIN, 0, offset + CENTER_VIEW_MARGIN, 0)
        }

        centerViewLayout.layoutParams = params

        // Hidden until setCenterView supplies content.
        centerViewLayout.visibility = View.INVISIBLE
        centerViewLayout.gravity = Gravity.CENTER
        rootLayout.addView(centerViewLayout)

        rightMenuButton?.let { rightButton ->

            setRightMenuButton(rightButton)
            val rightbutton = getRightMenuButton()

            rightbutton?.let {

                // This id lets setRightButtonView anchor LEFT_OF this button.
                rightMenuButton.id = R.id.rightmenu_button

                val params = RelativeLayout.LayoutParams(WRAP_CONTENT,

                        RelativeLayout.LayoutParams.MATCH_PARENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                rightMenuButton.layoutParams = params

                rootLayout.addView(rightbutton)
            }
        }

        toolbar.addView(rootLayout)

        activity.supportActionBar?.setBackgroundDrawable(StatusBarBackgroundDrawable(
                GOImageManager.getInstance(activity).loadBitmap("menubar_background"), activity.resources.getDimensionPixelSize(R.dimen.ios_status_bar_size)))

        // favoriteStar is always null at this point in construction, so each MenuBar creates and
        // attaches its own star.
        if (favoriteStar == null) {
            // Inflating against the decor view with attachToRoot false gives the star that
            // parent's layout params without attaching it, and the FrameLayout.LayoutParams cast
            // below depends on this.
            favoriteStar = LayoutInflater.from(activity).inflate(R.layout.menubar_favorite_star, activity.window.decorView as ViewGroup, false) as ImageView
            favoriteStar?.let {
                it.setImageDrawable(GOImageManager.getInstance(activity).createTintedImage("menubar_button_rightmenu_star", "menubar_global", "menubar_global"))
                it.visibility = View.GONE
                val params = it.layoutParams as FrameLayout.LayoutParams
                // Moves the star down by the status bar height, so its margin from the layout is
                // measured from below the status bar.
                params.topMargin += ViewUtils.getStatusBarHeight(activity)
                (activity.window.decorView as ViewGroup).addView(it)
            }
        }

        // Config key 100203 holds the URL; an empty value, or showCustomRightButton set to false,
        // skips the button.
        val headerRightButtonUrl = ConfigManager.getInstance(activity).getString(100203)
        if (headerRightButtonUrl.isNotEmpty() && showCustomRightButton) {
            //create a simple imageview that opens the configured header url
            val rightMenuImageView = ImageView(activity).apply {
                val imageManager = GOImageManager.getInstance(activity)
                setImageDrawable(imageManager.getCachedDrawable("menubar_button_header_right"))
                setOnClickListener {
                    LinkOpener().openUrl(activity, headerRightButtonUrl)
                }
            }
            // Runs after the right menu button was added, so this view is anchored LEFT_OF it when
            // one exists.
            setRightButtonView(rightMenuImageView)
        }

    }

    /**
     * On click the popup is shown only in MainMobileActivity, at the button's horizontal center in
     * rootLayout coordinates: left 300 and width 60 give x 330. The click also hides
     * streamingPopupZone. The button is then installed as the secondary left view.
     */
    fun addWhatsOnButton(popupDisplayHelper: PopupDisplayHelper, streamingPopupZone: View){
        val whatsOnImgView = ImageView(activity).apply {
            setImageDrawable(MenuBarIconDrawable(activity, "menubar_button_whatson", "menubar_global"))
            setOnClickListener {
                if (activity is MainMobileActivity) {
                    popupDisplayHelper.showAt(R.id.popup_whatson, left + width / 2)
                    streamingPopupZone.visibility = View.INVISIBLE
                }
            }
            contentDescription = ConfigManager.getInstance(activity).getString(100102)
        }
        whatsOnButton = whatsOnImgView
        setLeftButtonView(whatsOnButton)
    }

    /**
     * bringToFront moves the star above decor-view siblings added after it. The listener hides it
     * again when the animation ends, so it is visible only during playback.
     */
    fun animateFavoriteStar() {
        favoriteStar?.let {
            it.bringToFront()
            it.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(activity, R.anim.menu_favorite_star)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    favoriteStar?.run { visibility = View.GONE }
                }

                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            it.startAnimation(animation)
        }
    }

    /**
     * The temporary button passes its click on to the original button's click listener, and then
     * the original is brought back.
     */
    fun overrideLeftButtonForClick(tempLeftButton: View) {
        replaceLeftButton(tempLeftButton, this::leftButtonCallOnClick)
    }

    /**
     * Ignored when mTempLeftButton is already previousLeftButton. The temporary button takes
     * R.id.leftmenu_button so that views anchored RIGHT_OF it keep their place, and it is appended
     * to rootLayout after the current button is removed.
     */
    fun replaceLeftButton(mTempLeftButton: View, onClicked: () -> Unit) {
        if (previousLeftButton != mTempLeftButton) {
            previousLeftButton = leftButton
            tempLeftButton = mTempLeftButton
            tempLeftButton?.let {
                it.id = R.id.leftmenu_button

                val params = RelativeLayout.LayoutParams(WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                it.layoutParams = params
            }

            rootLayout.removeView(leftButton)

            rootLayout.addView(tempLeftButton)

            leftButton = tempLeftButton

            // onClicked must run before restoreLeftButton, because restore clears
            // previousLeftButton; leftButtonCallOnClick reads that field and would find null if
            // the order were swapped.
            leftButton?.setOnClickListener {
                onClicked.invoke()
                restoreLeftButton()
            }
        }
    }

    private fun leftButtonCallOnClick() {
        previousLeftButton?.callOnClick()
    }

    /**
     * Does nothing unless a replacement is active. The temporary button is removed before the
     * original is re-added, so only one child carries R.id.leftmenu_button. The original keeps the
     * layout params it had before.
     */
    fun restoreLeftButton() {
        if (previousLeftButton != null && tempLeftButton != null) {
            leftButton = previousLeftButton
            rootLayout.removeView(tempLeftButton)
            tempLeftButton = null
            rootLayout.addView(previousLeftButton)
            previousLeftButton = null
        }
    }

    /**
     * With an empty fragment back stack the button shows the menu icon without padding. With one
     * or more entries (for example 2) it shows the arrow, padded horizontally by the inset
     * dimension. Content descriptions come from config keys 100100 and 100101. A button that is
     * not an ImageView is left unchanged.
     */
    fun updateLeftButtonIcon() {
        leftButton?.let { leftButton ->
            when (activity.supportFragmentManager.backStackEntryCount) {
                0 -> (leftButton as? ImageView)?.apply {
                    setImageDrawable(leftMenuIcon)
                    setPadding(0, 0, 0, 0)
                    contentDescription = ConfigManager.getInstance(activity).getString(100100)
                }
                else -> (leftButton as? ImageView)?.apply {
                    val insetPixelSize = activity.resources.getDimensionPixelSize(R.dimen.menubar_leftmenu_button_inset)
                    setImageDrawable(leftArrowIcon)
                    setPadding(insetPixelSize, 0, insetPixelSize, 0)
                    contentDescription = ConfigManager.getInstance(activity).getString(100101)
                }
            }
        }
    }

    /**
     * New drawables are built so current images and colors are picked up. updateLeftButtonIcon
     * must then run, because the button still holds the old drawable.
     */
    fun refreshIcons() {
        whatsOnButton?.setImageDrawable(MenuBarIconDrawable(activity, "menubar_button_whatson", "menubar_global"))
        leftMenuIcon = MenuBarIconDrawable(activity, "menubar_button_leftmenu", "menubar_global")
        leftArrowIcon = MenuBarIconDrawable(activity, "menubar_button_leftarrow", "menubar_global")
        updateLeftButtonIcon()

        MenuBarIconDrawable(activity, "menubar_button_audioplayer_playing", "menubar_global")
        MenuBarIconDrawable(activity, "menubar_button_audioplayer_idle", "menubar_global")
    }

    /**
     * Hides only the center child, not the container. It also brings back the default right view
     * and the whats-on left view where other views have replaced them.
     */
    fun resetViews() {

        centerViewLayout.getChildAt(0)?.visibility = View.INVISIBLE

        if (rightButtonView != defaultRightButton && defaultRightButton != null) {
            setRightButtonView(defaultRightButton)
        }

        if (getLeftButtonView() != whatsOnButton && whatsOnButton != null) {
            setLeftButtonView(whatsOnButton)
        }
    }

    /**
     * The image name ends with the current language name, and Locale.US keeps the formatting
     * independent of the device locale. A drawable that is not a BitmapDrawable becomes null,
     * leaving the view empty. FIT_END aligns the scaled image to the view's end.
     */
    fun setCenteredHeader() {
        val centerImageView = ImageView(activity).apply {
            layoutParams = LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            val imageManager = GOImageManager.getInstance(context)
            val centeredHeaderLangSpecificName = String.format(Locale.US, "menubar_centeredheader_%s", GOLocaleManager.obtain(context).languageName)
            setImageDrawable(imageManager.getDrawable(centeredHeaderLangSpecificName) as? BitmapDrawable)
            scaleType = ImageView.ScaleType.FIT_END
        }

        setCenterView(centerImageView)
    }

    /**
     * The text stays on one line with an ellipsis at the end. API 23 and above use the
     * setTextAppearance overload without a context, while older versions need the context
     * overload. The theme color is set after the style so it overrides the style's text color.
     */
    fun setCenteredText(context: Context, textCentered: String) {

        val title = TextView(context).apply {
            text = textCentered
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.END
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTextAppearance(R.style.FontTextReading_Bold)
            } else {
                setTextAppearance(context, R.style.FontTextReading_Bold)
            }
            setTextColor(ThemeManager.getInstance(context).getColor("button_text"))
        }
        setCenterView(title)
    }

    /**
     * Keeps at most one child, which getCenterView and resetViews read at index 0. It also reveals
     * the container that init left invisible.
     */
    fun setCenterView(centerView: View) {
        centerViewLayout.removeAllViews()
        centerViewLayout.addView(centerView)
        centerViewLayout.visibility = View.VISIBLE
    }
}
