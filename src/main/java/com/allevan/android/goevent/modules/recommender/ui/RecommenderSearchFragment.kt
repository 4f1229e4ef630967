package com.allevan.android.goevent.modules.recommender.ui

import com.allevan.android.goevent.goframework.GOBaseFragment

/**
 * The music recommender's search screen. Its content is not in the code; the main screen only
 * needs to know the screen, to hide the bottom player while it shows.
 */
class RecommenderSearchFragment : GOBaseFragment()
