// Stand-in for the events-platform SDK's fan-cam gallery screens (the SDK is not served): the gallery itself is not
// part of the stand-in.
package com.telrenia.module.fancammodule.gallery

import com.telrenia.module.ptcore.base.PTBaseFragment

open class GalleryFragment : PTBaseFragment()

class GalleryModeFragment : GalleryFragment()

class GalleryDefaultFragment : GalleryFragment()
