// Stand-in for the events-platform SDK's code scanner screen (the SDK is not served): the camera scanner is not
// part of the stand-in.
package com.telrenia.module.eventpass.scanner

import com.telrenia.module.ptcore.base.PTBaseFragment

class ScannerFragment : PTBaseFragment()
