/*
 * Modal host that shows one fragment in the blurred modal layout and closes through a
 * drag-to-close container. onCreate hides the action bar, wires the close button to the
 * DragToCloseLayout, gives it an auto-colored image and a content description, and sets a black
 * window background. onPause plays the fade-out exit transition. setBlurColor and setCloseButton
 * let callers restyle the modal after onCreate has found the views.
 */
package com.allevan.android.goevent.goframework

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.allevan.android.goevent.gcframework.util.BlurUtils
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.widget.dragtoclose.DragToCloseLayout
import com.allevan.android.summerfest.R

class GOBlurModalActivity : GOOneFragmentActivity() {

    private var closeButton: ImageView? = null

    /**
     * The button closes through the drag layout, the same object that handles drag gestures.
     */
    private fun onCloseButtonClicked(dragToCloseLayout: DragToCloseLayout, view: View) {
        dragToCloseLayout.close()
    }

    /**
     * Turns off fast background drawing for this host.
     */
    override fun onFastBackgroundDrawingRequested(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val actionBar = actionBar
        actionBar?.hide()

        val dragToCloseLayout = findViewById<DragToCloseLayout>(R.id.drag_to_close)
        closeButton = findViewById(R.id.close)

        closeButton?.apply {
            val closeAutoColorImage = GOImageManager.getInstance(context).createAutoColorImage("modaldialog_button_close")
            setImageDrawable(closeAutoColorImage)
            setOnClickListener { view -> onCloseButtonClicked(dragToCloseLayout, view) }
            contentDescription = ConfigManager.getInstance(context).getString(105)
        }

        // The black window shows behind the modal layout.
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
    }

    override fun onPause() {
        super.onPause()
        // No enter animation; the leaving screen fades out with drag_fade_out.
        overridePendingTransition(0, R.anim.drag_fade_out)
    }

    override fun getLayoutId(): Int {
        return R.layout.go_modal_blurred_base_fragment
    }

    /**
     * Applies the tint to R.id.frame, which must exist in the modal layout.
     */
    fun setBlurColor(color: Int) {
        val frameLayout = findViewById<View>(R.id.frame)
        BlurUtils.setBlurColor(frameLayout, color)
    }

    /**
     * Has no effect before onCreate, while closeButton is still null.
     */
    fun setCloseButton(imageName: String) {
        closeButton?.setImageDrawable(GOImageManager.getInstance(this).createAutoColorImage(imageName))
    }
}
