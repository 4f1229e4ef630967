// Stand-in for the events-platform SDK's photo review view model (the SDK is not served): photo uploads to the
// platform are not part of it; the public setting and the tutorial flag are kept on the device.
package com.telrenia.module.fancammodule.camera.review

import android.content.Context
import androidx.lifecycle.ViewModel
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTCore

class ReviewViewModel : ViewModel() {
    lateinit var photo: PTPhoto

    private val prefs get() = PTCore.core.context.getSharedPreferences("pt_fancam_review", Context.MODE_PRIVATE)

    suspend fun initialize() {}

    /** Whether the photo is shared publicly. */
    suspend fun loadDetails(): Boolean = prefs.getBoolean("public_" + photo.localFile?.name, false)

    /** True while the user has not chosen to skip the prompt. */
    suspend fun checkUploadStatus(): Boolean = !prefs.getBoolean("dont_prompt", false)

    suspend fun upload(dontPromptAgain: Boolean) {
        prefs.edit().putBoolean("dont_prompt", dontPromptAgain).putBoolean("public_" + photo.localFile?.name, true).apply()
    }

    suspend fun finishUpload() {}

    fun deletePhoto() {
        photo.localFile?.delete()
    }

    suspend fun resumeCheck(): Boolean = !prefs.getBoolean("tutorial_shown", false)

    suspend fun setTutorialShown(shown: Boolean) {
        prefs.edit().putBoolean("tutorial_shown", shown).apply()
    }
}
