// Stand-in for the events-platform SDK's PTHub (the SDK is not served): what module builders need from the app.
package com.telrenia.module.ptcore

import android.content.Context

class PTHub(val context: Context)
