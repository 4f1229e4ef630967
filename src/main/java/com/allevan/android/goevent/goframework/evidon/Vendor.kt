/*
 * Lists the consent vendors, each with a numeric id, a display title and an essential flag; six
 * are non-essential and three essential.
 */
package com.allevan.android.goevent.goframework.evidon

enum class Vendor(
  val id: Int,
  val title: String,
  val isEssential: Boolean
) {
  FIREBASE(5250, "Firebase Analytics", false),
  SEGMENT(1440, "Segment", false),
  QUANTCAST(139, "Quantcast", false),
  WELREDOR(5088, "Welredor", false),
  CROWD_CONNECTED(6387, "Crowd Connected", false),
  ADMOB(464, "AdMob", false),

  GMAPS(6423, "Google Maps", true),
  CRASHLYTICS(3140, "Crashlytics", true),
  SPOTIFY(1816, "Spotify", true);
}
