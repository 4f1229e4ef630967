package com.allevan.android.goevent.modules.musicquiz

import com.allevan.android.goevent.goframework.GOBaseFragment

/**
 * The music quiz screen. Its game is not in the code; the main screen only needs to know the
 * screen, to hide the bottom player while it shows.
 */
class MusicQuizFragment : GOBaseFragment()
