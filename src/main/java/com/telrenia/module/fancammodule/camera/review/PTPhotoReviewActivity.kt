/*
 * Shows one photo for review and lets the user share it through a chooser, delete it after
 * confirmation, or mark it for public upload. onCreate copies the PTPhoto from the launching
 * intent into a ReviewViewModel, and every handler reads the photo from there. Work on the view
 * model goes through onUI. Where a second lambda is given, it receives the result and updates the
 * views. Sharing uses the photo's local file, or first fetches the original image as a file
 * through ml(). On each resume, a tutorial hint may be shown, depending on resumeCheck.
 */
package com.telrenia.module.fancammodule.camera.review

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import com.telrenia.module.fancammodule.support.OverlayImageLoader
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.base.PTBaseActivity
import com.telrenia.module.ptcore.media.PTMediaTarget
import net.pelvevik.androidcolocator.fancam.R
import java.io.File

class PTPhotoReviewActivity : PTBaseActivity() {

    /**
     * Assigned in onCreate before any listener can fire. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ReviewViewModel

    private fun sharePhoto() {
        val localFile = viewModel.photo.localFile
        // Without a local file, the chooser opens only from the get callback, once the
        // original-size image has been delivered as a file.
        if (localFile != null) {
            shareFile(localFile)
        } else {
            ml().load(viewModel.photo.image, PTMediaTarget.ORIGINAL)
                    .asFile().get({
                        shareFile(it)
                    })
        }
    }

    private fun shareFile(file: File) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // The authority is the package name plus ".pt.fancam", so package com.example gives
        // com.example.pt.fancam. If no FileProvider is declared with that authority, getUriForFile
        // throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, packageName + ".pt.fancam", file)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "image/jpeg"

        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_photo)))
    }

    private fun showUploadDialog() {
        // The checkUploadStatus result decides whether to prompt. When it is false, the upload
        // goes ahead at once with true.
        onUI({ viewModel.checkUploadStatus() }, { isPublic ->
            if (isPublic) {
                // Declining unchecks the share switch, which does not reopen this dialog because
                // the listener reacts only to checked. OK uploads with false, and the
                // don't-prompt-again button uploads with true.
                AlertDialog.Builder(this)
                        .setTitle(R.string.share_publically)
                        .setMessage(R.string.pt_share_msg)
                        .setNegativeButton(R.string.dont_allow) { _, _ ->
                            findViewById<Switch>(R.id.switch_share).isChecked = false
                        }
                        .setNeutralButton(android.R.string.ok) { _, _ ->
                            uploadPhoto(false)
                        }
                        .setPositiveButton(R.string.ok_dont_prompt_again) { _, _ ->
                            uploadPhoto(true)
                        }
                        .show()
            } else {
                uploadPhoto(true)
            }
        })
    }

    private fun uploadPhoto(setting: Boolean) {
        // upload and finishUpload are passed to onUI as two separate calls, upload first.
        onUI ({viewModel.upload(setting)})
        onUI ({viewModel.finishUpload()})
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review)

        viewModel = ViewModelProviders.of(this).get(ReviewViewModel::class.java)
        // requireNotNull throws IllegalArgumentException when the intent has no "photo" extra, so
        // the activity cannot run without one.
        viewModel.photo = requireNotNull(intent.getParcelableExtra<PTPhoto>("photo"))

        //region Setup toolbar
        val navIcon = resources.getDrawable(R.drawable.ic_arrow_back_24px)
        // SRC_ATOP recolours the arrow's opaque pixels and keeps its transparent ones.
        navIcon.setColorFilter(
                resources.getColor(R.color.quantum_black_100),
                PorterDuff.Mode.SRC_ATOP)
        findViewById<Toolbar>(R.id.toolbar).apply {
            navigationIcon = navIcon
            setNavigationOnClickListener { finish() }
        }
        //endregion

        //region Click listeners
        findViewById<ImageButton>(R.id.btn_share).setOnClickListener {
            sharePhoto()
        }

        val btnDelete = findViewById<ImageButton>(R.id.btn_delete)
        btnDelete.setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle(R.string.delete_title)
                    .setMessage(R.string.delete_prompt)
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton(R.string.delete) { _, _ ->
                        viewModel.deletePhoto()
                        // The toast and finish run as soon as deletePhoto returns, without
                        // checking any result.
                        Toast.makeText(this, R.string.photo_was_deleted, Toast.LENGTH_SHORT)
                                .show()
                        finish()
                    }
                    .show()
        }
        //endregion

        //region Set image
        val photo = viewModel.photo
        val loader = OverlayImageLoader(this)
        loader.display(photo.image,
                findViewById<ImageView>(R.id.image_view))
        //endregion

        //region asset is pre-saved
        if (viewModel.photo.hasFile()) {
            findViewById<Switch>(R.id.switch_share).visibility = View.VISIBLE
            btnDelete.visibility = View.VISIBLE
        } else {
            findViewById<Switch>(R.id.switch_share).visibility = View.GONE
            btnDelete.visibility = View.GONE
        }
        //endregion

        //Keep the share switch hidden
        findViewById<Switch>(R.id.switch_share).visibility = View.GONE

        //region Photo details
        findViewById<TextView>(R.id.photo_details).text = viewModel.photo.detailsSpannable
        //endregion

        //region Setup switch
        onUI({ viewModel.loadDetails() }, { isPublic ->
            findViewById<Switch>(R.id.switch_share).apply {
                // isChecked is restored before the listener is attached, so restoring a public
                // state never opens the upload dialog. Only a later switch to on does.
                isChecked = isPublic
                setOnCheckedChangeListener { _, checked ->
                    if (checked) {
                        showUploadDialog()
                    }
                }
            }
        })
        //endregion

        onUI({ viewModel.initialize() })
    }

    override fun onResume() {
        super.onResume()

        // On a first visit the hint stays visible for 5000 ms, and setTutorialShown(true) records
        // that it was shown. Otherwise the hint stays invisible.
        onUI ({viewModel.resumeCheck()}, { firstTime ->
            if (firstTime) {
                val tutorial = findViewById<TextView>(R.id.tutorial_review) as TextView
                tutorial.visibility = View.VISIBLE
                tutorial.postDelayed({ tutorial.visibility = View.INVISIBLE }, 5000)

                onUI ({viewModel.setTutorialShown(true)})
            } else {
                findViewById<TextView>(R.id.tutorial_review).visibility = View.INVISIBLE
            }
        })
    }
}
