// Stand-in for the events-platform SDK's fan-cam capture screens (the SDK is not served): the camera itself is not
// part of the stand-in.
package com.telrenia.module.fancammodule.camera.capture

import com.telrenia.module.ptcore.base.PTBaseActivity
import com.telrenia.module.ptcore.base.PTBaseFragment

class CameraCaptureFragment : PTBaseFragment()

class PTCameraActivity : PTBaseActivity()
