/*
 * Displays a PDF, whose address comes from the "url" argument, as swipeable page images. Once the
 * view exists, a PdfViewerViewModel is fetched and bound as the layout's view state. The
 * StatefulView is then styled and set to loading, and loadPdf is started. The first callback
 * installs a PdfPageAdapter with a PagerSnapHelper so each fling settles on one page, and the
 * second switches the StatefulView to content.
 */
package net.pelvevik.androidcolocator.pdf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.allevan.android.goevent.gcframework.widget.StatefulView
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R

import net.pelvevik.androidcolocator.binding.StatefulListBinding

class PdfViewerFragment : GOBaseFragment() {

  /**
   * Both stay null until onCreateView and onViewCreated run, which is why every access uses safe
   * calls.
   */
  private var viewModel: PdfViewerViewModel? = null
  private var binding: StatefulListBinding? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pdf_viewer, container, false)
    return binding?.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    context?.let { context ->
      viewModel = ViewModelProvider(this).get(PdfViewerViewModel::class.java)
      binding?.viewState = viewModel
      // The loading text comes from config key 110 and the progress label colour from the theme's
      // "text" colour.
      this.view?.findViewById<StatefulView>(R.id.stateView)?.let { stateView ->
        stateView.loadingText = ConfigManager.getInstance(context).getString(110)

        stateView.progressLabel?.textView?.setTextColor(ThemeManager.getInstance(context).getColor("text"))
      }

      // With no "url" argument, nothing is loaded and the state view keeps the state set by its
      // layout.
      arguments?.getString("url")?.let { url ->
        this.view?.findViewById<StatefulView>(R.id.stateView)?.state = StatefulView.STATE_LOADING
        // The callbacks look views up through this.view, so if the view is gone by then they do
        // nothing.
        viewModel?.loadPdf(context, url, {
          this.view?.findViewById<RecyclerView>(R.id.pages)?.adapter = PdfPageAdapter(it)
          PagerSnapHelper().attachToRecyclerView(this.view?.findViewById(R.id.pages))
        }) {
          this.view?.findViewById<StatefulView>(R.id.stateView)?.state = StatefulView.STATE_CONTENT
        }
      }
    }
  }

}
