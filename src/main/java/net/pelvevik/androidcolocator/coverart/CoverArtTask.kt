/*
 * Resolves a Deezer URL to a cover-art string off the main thread. It builds a cover request from
 * the URL, runs it through the ServiceConnector and pulls the art out of the JSON reply.
 * onPostExecute then reports a non-blank result as loaded and anything else as failed.
 */
package net.pelvevik.androidcolocator.coverart

import android.os.AsyncTask
import android.os.Bundle
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils
import net.pelvevik.androidcolocator.h7.ServiceConnector
import org.json.JSONObject

class CoverArtTask(
    private val goDeezer: ServiceConnector,
    private val listener: CoverArtListener
) : AsyncTask<String, Void, String>() {

    interface CoverArtListener {
        fun onCoverLoaded(url: String)
        fun onCoverFailed()
    }

    override fun doInBackground(vararg params: String?): String {
        val deezerUrl = params[0]

        // Only multi-item URLs get an nb_items=150 argument; every other URL sends null args.
        val args = if (DeezerUtils.isMultiItemUrl(deezerUrl)) {
            val params = Bundle()
            params.putString("nb_items", "150")
            params
        } else {
            null
        }

        // Any throwable, including a JSON parse error, ends at the empty-string return, which
        // onPostExecute reports as a failure.
        try {
            val request = DeezerUtils.getDeezerCoverRequestFromUrl(deezerUrl)
            val result = goDeezer.executeRequest(request, args)
            return DeezerUtils.computeJSONForAlbumArt(deezerUrl, JSONObject(result))
        } catch (err: Throwable) {
            err.message
        }

        return ""
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        if (!result.isNullOrBlank()) {
            listener.onCoverLoaded(result)
        } else {
            listener.onCoverFailed()
        }
    }

}
