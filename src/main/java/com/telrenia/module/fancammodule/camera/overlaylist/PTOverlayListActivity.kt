/*
 * Hosts OverlayListFragment in a container layout under a toolbar whose back arrow finishes the
 * activity, and receives the fragment's overlay selections through OverlaySelectionListener.
 * onCreate forwards the provider, template and work directory from its intent to the fragment. A
 * selection is sent back to the caller as the activity result and the activity finishes.
 */
package com.telrenia.module.fancammodule.camera.overlaylist

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.telrenia.module.fancammodule.support.PTOverlayProvider
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseActivity
import com.telrenia.module.ptcore.withParams
import net.pelvevik.androidcolocator.fancam.R
import net.pelvevik.androidcolocator.fancam.overlayListFragment
import java.io.File

class PTOverlayListActivity : PTBaseActivity(), OverlaySelectionListener {

    /**
     * Read from the "retOverlay" extra, default false, and returned by onOverlaySelected; when
     * false the fragment goes on to offer the overlay to other fragments and then the camera.
     */
    private var returnOverlay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24px)
        toolbar.setNavigationOnClickListener { finish() }

        val overlayProvider = intent.getParcelableExtra<PTOverlayProvider>("overlayProvider")
        val template = intent.getParcelableExtra<IJsonConfigFetcher>("template")
        // Only "dir" is required here; the provider and template are passed to the fragment as
        // read, possibly null.
        val workDir = requireNotNull(intent.getSerializableExtra("dir")) as File
        returnOverlay = intent.getBooleanExtra("retOverlay", false)

        val overlayFragment = overlayListFragment(PTCore.hub(), workDir, template, overlayProvider)
        supportFragmentManager.beginTransaction()
            .add(R.id.content, overlayFragment)
            .commit()
    }

    override fun onOverlaySelected(overlay: PTOverlay): Boolean {
        // The overlay is put in the result under "overlay", and the activity finishes whether or
        // not the selection counts as handled.
        setResult(RESULT_OK, Intent().withParams("overlay" to overlay))
        finish()
        return returnOverlay
    }
}
