/*
 * Downloads a URL's content into app storage off the main thread and, for a source ending in .pdf,
 * renders each page to a JPEG in a freshly cleared content directory. loadPdf fetches the data,
 * calls renderPages, hands the sorted directory listing to onSuccess, and calls onFinished whether
 * or not it failed. renderPages writes into contentDir, so it relies on loadPdf having set that
 * field first.
 */
package net.pelvevik.androidcolocator.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.allevan.android.goevent.goframework.evidon.GOCrashTracker
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PdfViewerViewModel: ViewModel() {

    private var contentDir: File? = null

    fun loadPdf(
        context: Context,
        source: String?,
        onSuccess: (files: Array<File>) -> Unit,
        onFinished: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            contentDir = File(context.filesDir, "content")
            contentDir?.deleteRecursively()
            if (contentDir?.exists() == false) contentDir?.mkdir()

            // A non-PDF source is saved as this single file inside the content directory, so it
            // becomes the only listed entry.
            val temp = File(contentDir, "temp")
            // A downloaded PDF is kept outside the content directory so that only its rendered pages get listed
            var file = if (source?.endsWith(".pdf") == true) File(context.filesDir, "temp") else temp

            try {
                val url = URL(source)
                url.openConnection().connect()
                FileOutputStream(file).use { output -> url.openStream().use { input -> input.copyTo(output) } }

                if (source?.endsWith(".pdf") == true) {
                    renderPages(file)
                }

                // Sorting by name gives page order because page files are named by zero-padded
                // index, e.g. page 3 becomes 0000000003.
                contentDir?.listFiles()?.sortedArray()?.let {
                    // The callback is relaunched in viewModelScope, which runs on the main thread,
                    // instead of being called on the IO thread.
                    viewModelScope.launch { onSuccess(it) }
                }
            } catch (e: Exception) {
                GOCrashTracker.from(context).logException(e)
            } finally {
                viewModelScope.launch { onFinished() }
            }
        }

    }

    fun renderPages(file: File) {
        val fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        fileDescriptor.use {
            val pdfRenderer = PdfRenderer(it)
            val pageCount = pdfRenderer.pageCount
            for (i in 0 until pageCount) {
                val page = pdfRenderer.openPage(i)
                page.use {
                    // Each bitmap is four times the page size in points, so a 612x792 page gives
                    // 2448x3168 pixels.
                    val scale = 4
                    val bitmap = Bitmap.createBitmap(page.width * scale, page.height * scale, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // The white fill gives transparent page areas a white background, since JPEG
                    // stores no alpha.
                    canvas.drawColor(Color.WHITE)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    val outputFile = File(contentDir, "%010d".format(i))

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, FileOutputStream(outputFile))
                }
            }
        }
    }
}
