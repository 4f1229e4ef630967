package net.pelvevik.androidcolocator.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.summerfest.BR
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.listeners.FavoriteListener
import net.pelvevik.androidcolocator.listeners.ShowClickListener
import net.pelvevik.androidcolocator.model.Show

/**
 * The shows of a detail screen, one data-bound row each; the row gets the screen's listeners, the
 * screen's title and its position.
 */
class ShowAdapter(
    private val layoutId: Int = R.layout.details_show_item,
    private val showListener: ShowClickListener? = null,
    private val favoriteListener: FavoriteListener? = null,
    private val title: String? = null,
    items: List<Show>? = null
) : BaseItemAdapter<Show>(items) {

    private var shows: List<Show> = items ?: emptyList()

    override fun setItems(items: List<Show>?) {
        shows = items ?: emptyList()
        notifyDataSetChanged()
    }

    /** Only the rows of the show with this id are bound again. */
    override fun notifyFavoriteChanged(id: Int?) {
        shows.forEachIndexed { index, show ->
            if (show.id == id) {
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), layoutId, parent, false)
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding()
        binding.setVariable(BR.show, shows[position])
        binding.setVariable(BR.handler, showListener)
        binding.setVariable(BR.clickHandler, favoriteListener)
        binding.setVariable(BR.title, title)
        binding.setVariable(BR.position, position)
        binding.executePendingBindings()
    }

    override fun getItemCount(): Int = shows.size
}
