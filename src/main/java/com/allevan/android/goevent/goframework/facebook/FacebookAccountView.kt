/*
 * Shows the Facebook account area of a menu: a framed user image, user name and favorites text
 * when logged in, or a Facebook login button when logged out. Each of the three constructors
 * inflates the same layout into this view and applies themed colors and images from the manager
 * singletons, so their bodies must be kept in step. setState then switches which children are
 * visible and fills them from the current Facebook profile. updateFavoriteText only replaces the
 * favorites text and its color.
 */
package com.allevan.android.goevent.goframework.facebook

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.Profile
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.modules.login.AccountView
import com.allevan.android.goevent.modules.login.AccountView.AccountState
import com.allevan.android.summerfest.R
import kotlinx.coroutines.launch
import java.util.Locale

class FacebookAccountView : AccountView {

  /**
   * Used when the view is created in code; the other two constructors serve layout inflation and
   * repeat this same setup.
   */
  constructor(context: Context) : super(context) {
    LayoutInflater.from(context).inflate(R.layout.facebook_account_layout, this)

    // The language name selects the localized login button image below.
    val language = GOLocaleManager.obtain(context).languageName

    val userImageOverlay = findViewById<AppCompatImageView>(R.id.user_image_overlay)
    // Overlay drawn over the user image to frame it.
    userImageOverlay.setImageDrawable(GOImageManager.getInstance(context).getDrawable("rightmenu_userinfozone_userimageborder"))

    val userName = findViewById<AppCompatTextView>(R.id.user_name)
    // Name and favorites share one theme color until updateFavoriteText recolors the favorites.
    userName.setTextColor(ThemeManager.getInstance(context).getColor("rightMenu_userInfoZone_text"))
    val userFavorite = findViewById<AppCompatTextView>(R.id.user_favorites)
    userFavorite.setTextColor(ThemeManager.getInstance(context).getColor("rightMenu_userInfoZone_text"))

    val facebookLoginButton = findViewById<AppCompatImageView>(R.id.facebook_login_button)
    // Builds the image name by appending the language, so a language name of en gives
    // rightmenu_userinfozone_button_facebooklogin_en; Locale.US keeps the formatting independent
    // of the device locale.
    facebookLoginButton.setImageDrawable(
            GOImageManager.getInstance(facebookLoginButton.context).createAutoColorImage(
                    String.format(
                            Locale.US,
                            "rightmenu_userinfozone_button_facebooklogin_%s",
                            language
                    )
            )
    )
    // Accessibility label for the image-only button, taken from ConfigManager by numeric key.
    facebookLoginButton.contentDescription =
      ConfigManager.getInstance(facebookLoginButton.context).getString(100518)
  }

  /**
   * Called by layout inflation with XML attributes; the body matches the one-argument constructor.
   */
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    LayoutInflater.from(context).inflate(R.layout.facebook_account_layout, this)

    val language = GOLocaleManager.obtain(context).languageName

    val userImageOverlay = findViewById<AppCompatImageView>(R.id.user_image_overlay)
    userImageOverlay.setImageDrawable(GOImageManager.getInstance(context).getDrawable("rightmenu_userinfozone_userimageborder"))

    val userName = findViewById<AppCompatTextView>(R.id.user_name)
    userName.setTextColor(ThemeManager.getInstance(context).getColor("rightMenu_userInfoZone_text"))
    val userFavorite = findViewById<AppCompatTextView>(R.id.user_favorites)
    userFavorite.setTextColor(ThemeManager.getInstance(context).getColor("rightMenu_userInfoZone_text"))

    val facebookLoginButton = findViewById<AppCompatImageView>(R.id.facebook_login_button)
    facebookLoginButton.setImageDrawable(
            GOImageManager.getInstance(facebookLoginButton.context).createAutoColorImage(
                    String.format(
                            Locale.US,
                            "rightmenu_userinfozone_button_facebooklogin_%s",
                            language
                    )
            )
    )
    facebookLoginButton.contentDescription =
            ConfigManager.getInstance(facebookLoginButton.context).getString(100518)
  }

  /**
   * Also takes a default style attribute; the body matches the one-argument constructor.
   */
  constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int) : super(
          context,
          attrs,
          attributeSetId
  ) {
    LayoutInflater.from(context).inflate(R.layout.facebook_account_layout, this)

    val language = GOLocaleManager.obtain(context).languageName

    val userImageOverlay = findViewById<AppCompatImageView>(R.id.user_image_overlay)
    userImageOverlay.setImageDrawable(GOImageManager.getInstance(context).getDrawable("rightmenu_userinfozone_userimageborder"))

    val userName = findViewById<AppCompatTextView>(R.id.user_name)
    userName.setTextColor(ThemeManager.getInstance(context).getColor("rightMenu_userInfoZone_text"))
    val userFavorite = findViewById<AppCompatTextView>(R.id.user_favorites)
    userFavorite.setTextColor(ThemeManager.getInstance(context).getColor("rightMenu_userInfoZone_text"))

    val facebookLoginButton = findViewById<AppCompatImageView>(R.id.facebook_login_button)
    facebookLoginButton.setImageDrawable(
            GOImageManager.getInstance(facebookLoginButton.context).createAutoColorImage(
                    String.format(
                            Locale.US,
                            "rightmenu_userinfozone_button_facebooklogin_%s",
                            language
                    )
            )
    )
    facebookLoginButton.contentDescription =
            ConfigManager.getInstance(facebookLoginButton.context).getString(100518)
  }

  /**
   * The update runs in a coroutine launched on this view, which therefore acts as a
   * CoroutineScope.
   */
  override fun setState(state: AccountState) {
    launch {
      when (state) {
        AccountState.LOGGED_IN -> {
          // Logged in: show the image frame, favorites and name, and hide the login button.
          findViewById<ConstraintLayout>(R.id.image_frame_layout).apply { visibility = View.VISIBLE }
          findViewById<AppCompatTextView>(R.id.user_favorites).apply { visibility = View.VISIBLE }
          findViewById<AppCompatTextView>(R.id.user_name).apply { visibility = View.VISIBLE }
          findViewById<AppCompatImageView>(R.id.facebook_login_button).apply { visibility = View.GONE }

          val profile = Profile.getCurrentProfile()
          // With no current profile the name is left unchanged, which after a logout means empty.
          profile?.let { findViewById<AppCompatTextView>(R.id.user_name).text = it.name }
          val profilePicture = findViewById<AppCompatImageView>(R.id.user_image)
          // FacebookManager fills this image view with the profile picture.
          FacebookManager.loadProfileImage(profilePicture)
        }

        AccountState.LOGGED_OUT -> {
          // Logged out: hide and clear the user fields so no previous user's image, name or
          // favorites remain on screen.
          findViewById<ConstraintLayout>(R.id.image_frame_layout).apply { visibility = View.GONE }
          findViewById<AppCompatImageView>(R.id.user_image).setImageDrawable(null)
          findViewById<AppCompatTextView>(R.id.user_name).apply { visibility = View.GONE }
          findViewById<AppCompatTextView>(R.id.user_name).text = null
          findViewById<AppCompatTextView>(R.id.user_favorites).apply { visibility = View.GONE }
          findViewById<AppCompatTextView>(R.id.user_favorites).text = null

          // The login button is offered only while at least one Facebook feature is active;
          // otherwise every child handled here stays hidden.
          val hasActiveFeature = FacebookFeatureChecker(context).hasActiveFeature()
          if (hasActiveFeature) {
            findViewById<AppCompatImageView>(R.id.facebook_login_button).visibility = View.VISIBLE
          } else if (!hasActiveFeature) {
            findViewById<AppCompatImageView>(R.id.facebook_login_button).visibility = View.GONE
          }
        }

        else -> Unit
      }
    }
  }

  /**
   * Replaces the favorites text without touching visibility, which stays as setState last left it;
   * the color switches from the constructor's rightMenu_userInfoZone_text theme color to
   * menubar_global.
   */
  override fun updateFavoriteText(text: Spanned) {
    findViewById<AppCompatTextView>(R.id.user_favorites).text = text
    findViewById<AppCompatTextView>(R.id.user_favorites).setTextColor(ThemeManager.getInstance(context).getColor("menubar_global"))
  }
}
